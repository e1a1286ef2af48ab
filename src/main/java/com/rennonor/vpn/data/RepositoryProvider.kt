/*
 * Gives one access point to three repositories; each method returns that repository's getInstance
 * result, and the ads and config ones pass the caller's Context through.
 */
package com.rennonor.vpn.data

import android.content.Context

import com.rennonor.vpn.repository.AdsRepository
import com.rennonor.vpn.repository.ConfigRepository
import com.rennonor.vpn.repository.ConnectRepository

object RepositoryProvider {

    fun providerConnectInfoRepository(): ConnectRepository {
        return ConnectRepository.getInstance()
    }

    fun providerAdsRepository(context: Context): AdsRepository {
        return AdsRepository.getInstance(context)
    }

    fun providerConfigRepository(context: Context): ConfigRepository {
        return ConfigRepository.getInstance(context)
    }
}
