/*
 * Creates a SplashModel from the activity plus the connect, ads and config repositories passed in
 * by CustomViewModelProvider.
 */
package com.rennonor.vpn.viewmodel.factory

import android.app.Activity

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.rennonor.vpn.repository.AdsRepository
import com.rennonor.vpn.repository.ConfigRepository
import com.rennonor.vpn.repository.ConnectRepository
import com.rennonor.vpn.viewmodel.model.SplashModel

class SplashModelFactory(
    private val context: Activity,
    private val connectRepository: ConnectRepository,
    private val adsRepository: AdsRepository,
    private val configRepository: ConfigRepository
) : ViewModelProvider.NewInstanceFactory() {

    /**
     * modelClass is not read: whatever type is asked for, a new SplashModel is built and cast to
     * T.
     */
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return SplashModel(
            context,
            connectRepository,
            adsRepository,
            configRepository
        ) as T
    }

}
