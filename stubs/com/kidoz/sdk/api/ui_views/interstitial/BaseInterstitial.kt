// Stand-in for the Kidoz SDK's interstitial listeners.
package com.kidoz.sdk.api.ui_views.interstitial

interface BaseInterstitial {
    interface IOnInterstitialEventListener {
        fun onClosed()
        fun onOpened()
        fun onReady()
        fun onLoadFailed()
        fun onNoOffers()
    }

    interface IOnInterstitialRewardedEventListener {
        fun onRewardReceived()
        fun onRewardedStarted()
    }
}
