// Stand-in for the Kidoz SDK's banner: a View that loads on the main thread, fills unless
// KidozSDK.noOffers is set, and shows, hides and is destroyed.
package com.kidoz.sdk.api.ui_views.new_kidoz_banner

import android.app.Activity
import android.view.View
import com.kidoz.sdk.api.KidozSDK
import com.kidoz.sdk.api.log
import com.kidoz.sdk.api.onMain
import com.kidoz.sdk.api.ui_views.kidoz_banner.KidozBannerListener

class KidozBannerView(activity: Activity) : View(activity) {
    private var listener: KidozBannerListener? = null
    var destroyed = false

    fun setKidozBannerListener(listener: KidozBannerListener) {
        this.listener = listener
    }

    fun setLayoutWithoutShowing() {
        visibility = GONE
    }

    fun load() {
        log("banner load")
        onMain { if (KidozSDK.noOffers) listener?.onBannerNoOffers() else listener?.onBannerReady() }
    }

    fun show() {
        log("banner show")
        visibility = VISIBLE
    }

    fun hide() {
        log("banner hide")
        visibility = GONE
    }

    fun destroy() {
        log("banner destroy")
        destroyed = true
    }
}
