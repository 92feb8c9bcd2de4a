// Stand-in for the Kidoz SDK's banner listener.
package com.kidoz.sdk.api.ui_views.kidoz_banner

interface KidozBannerListener {
    fun onBannerReady()
    fun onBannerNoOffers()
    fun onBannerError(errorMessage: String?)
    fun onBannerClose()
}
