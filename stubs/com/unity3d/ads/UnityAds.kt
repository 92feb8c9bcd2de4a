// Stand-in for the Unity Ads SDK, which is not to be had here: only the members that UnityAdapter
// calls. It answers on the main thread: initialization succeeds, a load fills, a show finishes.
package com.unity3d.ads

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.unity3d.ads.mediation.IUnityAdsExtendedListener

internal fun onMain(action: () -> Unit) = Handler(Looper.getMainLooper()).post(action)

internal fun log(message: String) = Log.d("UnityAds", message)

interface IUnityAdsInitializationListener {
    fun onInitializationComplete()
    fun onInitializationFailed(error: UnityAds.UnityAdsInitializationError?, message: String?)
}

interface IUnityAdsLoadListener {
    fun onUnityAdsAdLoaded(placementId: String?)
    fun onUnityAdsFailedToLoad(placementId: String?)
}

object UnityAds {
    enum class UnityAdsInitializationError { INTERNAL_ERROR }
    enum class UnityAdsError { SHOW_ERROR }
    enum class PlacementState { READY, NO_FILL }
    enum class FinishState { ERROR, SKIPPED, COMPLETED }

    /** Test switch: a show that plays ends with finishState. */
    var finishState = FinishState.COMPLETED
    var initialized = false
    private val ready = mutableSetOf<String>()
    private val listeners = mutableListOf<IUnityAdsExtendedListener>()

    /**
     * This is always true here, whereas Unity Ads reports false on devices it does not support.
     */
    fun isSupported() = true

    fun isInitialized() = initialized

    fun setDebugMode(debug: Boolean) = log("setDebugMode $debug")

    fun initialize(context: Context, gameId: String, testMode: Boolean, perPlacementLoad: Boolean,
                   listener: IUnityAdsInitializationListener) {
        log("initialize gameId=$gameId testMode=$testMode")
        initialized = true
        onMain { listener.onInitializationComplete() }
    }

    /**
     * Every load fills here, unlike Unity Ads, which calls onUnityAdsFailedToLoad on failure.
     */
    fun load(placementId: String, listener: IUnityAdsLoadListener) {
        log("load $placementId")
        onMain {
            ready.add(placementId)
            listener.onUnityAdsAdLoaded(placementId)
        }
    }

    fun isReady(placementId: String) = placementId in ready

    fun addListener(listener: IUnityAdsExtendedListener) {
        listeners.add(listener)
    }

    fun removeListener(listener: IUnityAdsExtendedListener) {
        listeners.remove(listener)
    }

    /**
     * Only onUnityAdsFinish is sent here, while Unity Ads also calls onUnityAdsStart when playback
     * begins.
     */
    fun show(activity: Activity, placementId: String) {
        val state = if (ready.remove(placementId)) finishState else FinishState.ERROR
        log("show $placementId: $state")
        onMain { listeners.toList().forEach { it.onUnityAdsFinish(placementId, state) } }
    }
}
