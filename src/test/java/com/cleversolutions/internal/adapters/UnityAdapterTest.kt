/*
 * Tests the Unity adapter through the SDK classes' switches, their log lines and
 * MetaData.committed. It covers game id and test mode at init, privacy values committed as
 * metadata and updated from AdsSettings, and banner sizing and destruction. It also covers
 * interstitial and rewarded finish states and failures.
 */
package com.cleversolutions.internal.adapters

import android.util.Size
import com.cleversolutions.ads.AdsSettings
import com.cleversolutions.ads.android.CAS
import com.cleversolutions.ads.mediation.MediationAdapter
import com.cleversolutions.ads.mediation.MediationInfo
import com.unity3d.ads.UnityAds
import com.unity3d.ads.metadata.MetaData
import com.unity3d.services.banners.BannerErrorCode
import com.unity3d.services.banners.BannerView
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test

class UnityAdapterTest : AdsHost() {
    private val ids = """{"GameID":"g1","banner_PlacementID":"b1","inter_PlacementID":"i1","reward_PlacementID":"r1"}"""

    @Test
    fun initializesWithTheGameIdAndWritesPrivacyMetaData() {
        // With consent false and doNotSell true, the stored "U_gdpr" value "1" yields gdpr.consent
        // true, while privacy.consent is false.
        MediationAdapter.appMetaData["U_gdpr"] = "1"
        AdsSettings.consent = false
        AdsSettings.doNotSell = true
        initialize("Unity", ids)
        assertEquals(listOf("initialized true"), events)
        assertTrue("initialize gameId=g1 testMode=false" in logs("UnityAds"))
        assertEquals(mapOf("mediation.name" to "CAS", "mediation.version" to CAS.getSDKVersion(),
                "gdpr.consent" to true, "privacy.consent" to false), MetaData.committed)
        UnityAds.initialized = false
        // Demo mode uses a built-in game id with test mode on.
        initialize("Unity", null)
        assertTrue("initialize gameId=1384702 testMode=true" in logs("UnityAds"))
    }

    @Test
    fun privacyAndDebugChangesReachTheSdk() {
        initialize("Unity", ids)
        MetaData.committed.clear()
        // A null consent commits nothing; consent true and doNotSell false each commit a consent
        // of true.
        AdsSettings.consent = null
        assertTrue(MetaData.committed.isEmpty())
        AdsSettings.consent = true
        AdsSettings.doNotSell = false
        // This reaches the SDK through the adapter's listener, after initialization.
        AdsSettings.debugMode = true
        assertEquals(mapOf("gdpr.consent" to true, "privacy.consent" to true), MetaData.committed)
        assertTrue("setDebugMode true" in logs("UnityAds"))
    }

    @Test
    fun bannerLoadsInTheRequestedSizeShowsAndIsDestroyed() {
        val adapter = initialize("Unity", ids)
        events.clear()
        val agent = host(adapter.initBanner(info))
        agent.size = Size(728, 90)
        agent.requestAd()
        idle()
        val view = agent.view as BannerView
        assertEquals(listOf(728, 90), listOf(view.size.width, view.size.height))
        agent.showAd()
        (agent as BannerView.IListener).onBannerClick(view)
        // Disposing posts the destruction to the main thread, so the view is destroyed only after
        // idle runs it.
        agent.disposeAd()
        assertFalse(view.destroyed)
        idle()
        assertTrue(view.destroyed)
        assertEquals(listOf("onAdLoaded", "onAdShown", "onAdClicked"), events)
    }

    @Test
    fun interstitialAndRewardedLoadShowAndFinish() {
        val adapter = initialize("Unity", ids)
        events.clear()
        // A skipped finish closes with no onAdCompleted; the completed rewarded ad reports
        // onAdCompleted before onAdClosed.
        UnityAds.finishState = UnityAds.FinishState.SKIPPED
        val interstitial = load(adapter.initInterstitial(info))
        assertTrue(interstitial.isAdReady)
        interstitial.showAd()
        // Ready drops as soon as showAd is called, before any callback.
        assertFalse(interstitial.isAdReady)
        idle()
        UnityAds.finishState = UnityAds.FinishState.COMPLETED
        load(adapter.initRewarded(info)).showAd()
        idle()
        assertEquals(listOf("onAdLoaded", "onAdShown", "onAdClosed",
                "onAdLoaded", "onAdShown", "onAdCompleted", "onAdClosed"), events)
    }

    @Test
    fun failuresAreReported() {
        initialize("Unity", "{}")
        assertEquals(listOf("initialized false Game ID Not Found"), events)
        val adapter = initialize("Unity", """{"GameID":"g1","inter_PlacementID":"i1"}""")
        // Without banner_PlacementID, initBanner throws for real settings, yet a demo-mode info
        // below still makes a banner.
        assertThrows(IllegalArgumentException::class.java) { adapter.initBanner(info) }
        events.clear()
        val banner = host(adapter.initBanner(MediationInfo(JSONObject(), true)))
        // 300x50 fits none of 320x50, 728x90 and 300x250, since each is wider or taller, so the
        // load fails and no view is made.
        banner.size = Size(300, 50)
        banner.requestAd()
        idle()
        assertNull(banner.view)
        banner.size = Size(320, 50)
        // NO_FILL becomes No Fill with delay -1; NATIVE_ERROR becomes its name and message with
        // delay 120.
        BannerView.failWith = BannerErrorCode.NO_FILL
        banner.requestAd()
        idle()
        BannerView.failWith = BannerErrorCode.NATIVE_ERROR
        banner.requestAd()
        idle()
        val interstitial = host(adapter.initInterstitial(info))
        // Showing before a load reports onAdShown, then the SDK's finish error as showFailed with
        // code 0.
        interstitial.showAd()
        idle()
        interstitial.requestAd()
        idle()
        // On a finishing Activity, showAd throws and adds no event; the direct SDK show after it
        // adds none either.
        activity.finish()
        assertEquals("Target activity is finishing",
                assertThrows(Exception::class.java) { interstitial.showAd() }.message)
        UnityAds.show(activity, "i1")
        idle()
        assertEquals(listOf("onAdFailedToLoad Size 300x50 is not supported -1.0",
                "onAdFailedToLoad No Fill -1.0", "onAdFailedToLoad NATIVE_ERROR: Banner failed 120.0",
                "onAdShown", "showFailed Ads Finish with error 0.0", "onAdLoaded"), events)
    }
}
