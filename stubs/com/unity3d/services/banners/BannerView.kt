// Stand-in for the Unity Ads SDK's banner: a View of the size asked for; a load fills on the main
// thread unless BannerView.failWith is set.
package com.unity3d.services.banners

import android.app.Activity
import android.view.View
import com.unity3d.ads.log
import com.unity3d.ads.onMain

enum class BannerErrorCode { UNKNOWN, NATIVE_ERROR, WEBVIEW_ERROR, NO_FILL }

class BannerErrorInfo(val errorMessage: String, val errorCode: BannerErrorCode)

class UnityBannerSize(val width: Int, val height: Int)

class BannerView(activity: Activity, val placementId: String, val size: UnityBannerSize) : View(activity) {
    interface IListener {
        fun onBannerLoaded(view: BannerView?)
        fun onBannerClick(view: BannerView?)
        fun onBannerFailedToLoad(view: BannerView?, errorInfo: BannerErrorInfo?)
        fun onBannerLeftApplication(view: BannerView?)
    }

    var listener: IListener? = null
    var destroyed = false

    fun load() {
        log("BannerView load $placementId ${size.width}x${size.height}")
        val error = failWith
        onMain {
            if (error == null) listener?.onBannerLoaded(this)
            else listener?.onBannerFailedToLoad(this, BannerErrorInfo("Banner failed", error))
        }
    }

    fun destroy() {
        log("BannerView destroy $placementId")
        destroyed = true
    }

    companion object {
        /** Test switch: banner loads fail with this code. */
        var failWith: BannerErrorCode? = null
    }
}
