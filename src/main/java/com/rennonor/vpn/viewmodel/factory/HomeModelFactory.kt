/*
 * Creates a HomeModel from the activity and the repositories this factory was built with.
 */
package com.rennonor.vpn.viewmodel.factory

import android.app.Activity

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.rennonor.vpn.repository.AdsRepository
import com.rennonor.vpn.repository.ConnectRepository
import com.rennonor.vpn.viewmodel.model.HomeModel

class HomeModelFactory (
    private val context: Activity,
    private val connectRepository: ConnectRepository,
    private val adsRepository: AdsRepository
) :
    ViewModelProvider.NewInstanceFactory() {
    @Suppress("unchecked_cast")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return HomeModel(
            context,
            connectRepository,
            adsRepository) as T
    }
}
