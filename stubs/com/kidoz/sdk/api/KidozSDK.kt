// Stand-in for the Kidoz SDK, which is not to be had here: only the members that KidozAdapter
// calls. It answers on the main thread: initialization succeeds unless initError is set, loads
// fill unless noOffers is set, a show opens, rewards where rewarded and closes.
package com.kidoz.sdk.api

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.kidoz.sdk.api.interfaces.SDKEventListener
import com.kidoz.sdk.api.ui_views.interstitial.BaseInterstitial
import com.kidoz.sdk.api.ui_views.new_kidoz_banner.KidozBannerView

internal fun onMain(action: () -> Unit) = Handler(Looper.getMainLooper()).post(action)

internal fun log(message: String) = Log.d("KidozSDK", message)

object KidozSDK {
    /** Test switches. */
    var initError: String? = null
    var noOffers = false
    var initialised = false
    private var listener: SDKEventListener? = null

    fun getSDKVersion() = "8.9.2"

    fun setSDKListener(listener: SDKEventListener) {
        this.listener = listener
    }

    // The appId and token are only logged, and the result depends on initError alone. The real
    // SDK's result depends on how its servers answer those credentials.
    fun initialize(activity: Activity, appId: String, token: String) {
        log("initialize appId=$appId token=$token")
        onMain {
            val error = initError
            initialised = error == null
            if (error == null) listener?.onInitSuccess() else listener?.onInitError(error)
        }
    }

    fun isInitialised() = initialised

    fun setLoggingEnabled(enabled: Boolean) = log("setLoggingEnabled $enabled")

    fun getKidozBanner(activity: Activity) = KidozBannerView(activity)
}

class KidozInterstitial(activity: Activity, private val adType: AD_TYPE) : BaseInterstitial {
    enum class AD_TYPE { INTERSTITIAL, REWARDED_VIDEO }

    private var listener: BaseInterstitial.IOnInterstitialEventListener? = null
    private var rewardedListener: BaseInterstitial.IOnInterstitialRewardedEventListener? = null
    var isLoaded = false

    fun setOnInterstitialEventListener(listener: BaseInterstitial.IOnInterstitialEventListener) {
        this.listener = listener
    }

    fun setOnInterstitialRewardedEventListener(listener: BaseInterstitial.IOnInterstitialRewardedEventListener) {
        rewardedListener = listener
    }

    /**
     * A load here ends only in onReady or onNoOffers, never in onLoadFailed, which the real SDK
     * uses to report failed loads.
     */
    fun loadAd() {
        log("$adType loadAd")
        onMain {
            isLoaded = !KidozSDK.noOffers
            if (isLoaded) listener?.onReady() else listener?.onNoOffers()
        }
    }

    fun show() {
        log("$adType show")
        if (!isLoaded) return
        isLoaded = false
        onMain {
            listener?.onOpened()
            rewardedListener?.onRewardedStarted()
            rewardedListener?.onRewardReceived()
            listener?.onClosed()
        }
    }
}
