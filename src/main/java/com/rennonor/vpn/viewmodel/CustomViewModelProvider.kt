/*
 * Builds the ViewModel factories for the home and splash screens from repositories supplied by
 * RepositoryProvider; the ads and config repositories get the application-wide context, while the
 * passed Activity goes only into the factory.
 */
package com.rennonor.vpn.viewmodel

import android.app.Activity

import com.rennonor.vpn.RennoNorApplication
import com.rennonor.vpn.data.RepositoryProvider
import com.rennonor.vpn.viewmodel.factory.HomeModelFactory
import com.rennonor.vpn.viewmodel.factory.SplashModelFactory

object CustomViewModelProvider {
    fun providerHomeModel(context: Activity): HomeModelFactory {
        return HomeModelFactory(
            context,
            RepositoryProvider.providerConnectInfoRepository(),
            RepositoryProvider.providerAdsRepository(RennoNorApplication.applicationContext)
        )
    }

    /**
     * Splash adds the config repository to the two repositories the home factory gets.
     */
    fun providerSplashModel(context: Activity): SplashModelFactory {
        return SplashModelFactory(
            context,
            RepositoryProvider.providerConnectInfoRepository(),
            RepositoryProvider.providerAdsRepository(RennoNorApplication.applicationContext),
            RepositoryProvider.providerConfigRepository(RennoNorApplication.applicationContext)
        )
    }
}
