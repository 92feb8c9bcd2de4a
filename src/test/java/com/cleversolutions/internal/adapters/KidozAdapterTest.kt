/*
 * Tests the Kidoz adapter through the lines its SDK logs and the events AdsHost records. It covers
 * initialization from settings or demo ids, debug logging, banner show, hide and refresh,
 * interstitial and rewarded flows, and failures that must be reported once.
 */
package com.cleversolutions.internal.adapters

import android.content.Context
import android.net.ConnectivityManager
import android.util.Size
import android.view.View
import com.cleversolutions.ads.AdsSettings
import com.cleversolutions.ads.mediation.MediationInfo
import com.kidoz.sdk.api.KidozSDK
import com.kidoz.sdk.api.ui_views.interstitial.BaseInterstitial
import com.kidoz.sdk.api.ui_views.kidoz_banner.KidozBannerListener
import com.kidoz.sdk.api.ui_views.new_kidoz_banner.KidozBannerView
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

@Suppress("DEPRECATION")
class KidozAdapterTest : AdsHost() {
    private val ids = """{"AppID":"a1","Token":"t1"}"""

    private fun initializeCalls() = logs("KidozSDK").count { it.startsWith("initialize") }

    @Test
    fun initializesWithAppIdAndTokenAndKeepsACompletePair() {
        val adapter = initialize("Kidoz", ids)
        // A second initialize with other ids still logs a1 and t1, so the first complete pair is
        // kept.
        adapter.initialize(MediationInfo(JSONObject("""{"AppID":"a2","Token":"t2"}"""), false)) { _, _ -> }
        idle()
        // Demo mode uses the placeholder ids in the expected log.
        initialize("Kidoz", null)
        KidozSDK.initError = "Bad token"
        initialize("Kidoz", ids)
        assertEquals(listOf("initialize appId=a1 token=t1", "initialize appId=a1 token=t1",
                "initialize appId=YOUR_KIDOZ_APP_ID token=YOUR_KIDOZ_TOKEN", "initialize appId=a1 token=t1"),
                logs("KidozSDK").filter { it.startsWith("initialize") })
        // There are three events for four initialize lines, because the re-initialize above passes
        // a callback that records nothing.
        assertEquals(listOf("initialized true", "initialized true", "initialized false Bad token"), events)
    }

    @Test
    fun debugModeReachesTheSdkLogging() {
        // Set before initialize, while no listener exists yet, so true reaches the SDK at init;
        // the later false arrives through the adapter's listener.
        AdsSettings.debugMode = true
        initialize("Kidoz", ids)
        AdsSettings.debugMode = false
        assertEquals(listOf("setLoggingEnabled true", "setLoggingEnabled false"),
                logs("KidozSDK").filter { it.startsWith("setLogging") })
    }

    @Test
    fun bannerInitializesTheSdkLoadsShowsHidesAndRefreshes() {
        val adapter = initialize("Kidoz", ids)
        events.clear()
        // With the SDK's flag cleared, the banner's load initializes the SDK again, so two
        // initialize lines are logged.
        KidozSDK.initialised = false
        val agent = load(adapter.initBanner(info))
        assertEquals(2, initializeCalls())
        val view = agent.view as KidozBannerView
        agent.showAd()
        assertEquals(View.VISIBLE, view.visibility)
        agent.hideAd()
        assertEquals(View.GONE, view.visibility)
        // A refresh destroys the view once the main looper runs; the next request builds a new
        // view and loads again.
        agent.onRefreshed()
        idle()
        assertTrue(view.destroyed)
        agent.requestAd()
        idle()
        assertNotSame(view, agent.view)
        (agent as KidozBannerListener).onBannerClose()
        // The SDK's close callback reaches the host as a load failure with delay 0, the last event
        // here.
        assertEquals(listOf("onAdLoaded", "onAdShown", "onAdLoaded", "onAdFailedToLoad Internal closed 0.0"), events)
    }

    @Test
    fun interstitialAndRewardedLoadShowAndReward() {
        val adapter = initialize("Kidoz", ids)
        events.clear()
        KidozSDK.initialised = false
        val interstitial = load(adapter.initInterstitial(info))
        assertEquals(2, initializeCalls())
        // The expected list holds two onAdLoaded before the interstitial's onAdShown, and no
        // failure for this repeated request.
        interstitial.requestAd()
        interstitial.showAd()
        idle()
        val rewarded = load(adapter.initRewarded(info))
        val connectivity = activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val network = connectivity.activeNetworkInfo
        // Without an active network, the loaded rewarded ad reports not ready; restoring the
        // network makes it ready again.
        shadowOf(connectivity).setActiveNetworkInfo(null)
        assertFalse(rewarded.isAdReady)
        shadowOf(connectivity).setActiveNetworkInfo(network)
        assertTrue(rewarded.isAdReady)
        rewarded.showAd()
        idle()
        assertEquals(listOf("onAdLoaded", "onAdLoaded", "onAdShown", "onAdClosed",
                "onAdLoaded", "onAdShown", "onAdCompleted", "onAdClosed"), events)
    }

    @Test
    fun failuresAreReportedOnce() {
        // AppID without Token fails before the SDK is called, so no initialize line is logged.
        initialize("Kidoz", """{"AppID":"a1"}""")
        assertEquals(listOf("initialized false App ID or Token Not Found"), events)
        assertEquals(0, initializeCalls())
        val adapter = initialize("Kidoz", ids)
        events.clear()
        val banner = host(adapter.initBanner(info))
        // 300x250 is rejected at request; 320x50 passes the size check, but the SDK then has no
        // offers.
        banner.size = Size(300, 250)
        banner.requestAd()
        banner.size = Size(320, 50)
        KidozSDK.noOffers = true
        banner.requestAd()
        idle()
        (banner as KidozBannerListener).onBannerNoOffers()
        val interstitial = load(adapter.initInterstitial(info))
        (interstitial as BaseInterstitial.IOnInterstitialEventListener).onNoOffers()
        interstitial.requestAd()
        // Of the two load-failed callbacks after the new request, only one is reported.
        interstitial.onLoadFailed()
        interstitial.onLoadFailed()
        assertEquals(listOf("onAdFailedToLoad Size 300x250 is not supported -1.0", "onAdFailedToLoad No Fill -1.0",
                "onAdFailedToLoad No Fill -1.0", "onAdFailedToLoad Load Failed -1.0"), events)
    }
}
