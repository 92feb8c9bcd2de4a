/*
 * Tests the SuperAwesome adapter through its SDK's log lines and the events AdsHost records. It
 * covers the debug flag at init, one banner placement per size, interstitial events routed through
 * the adapter, rewarded ads in demo mode, and failures and rejected placements.
 */
package com.cleversolutions.internal.adapters

import android.util.Size
import com.cleversolutions.ads.AdsSettings
import com.cleversolutions.ads.mediation.MediationInfo
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import tv.superawesome.sdk.publisher.AwesomeAds
import tv.superawesome.sdk.publisher.SAEvent
import tv.superawesome.sdk.publisher.SAInterface

class SuperAwesomeAdapterTest : AdsHost() {
    private fun sdkLog() = logs("AwesomeAds")

    @Test
    fun initializesWithTheDebugFlag() {
        AdsSettings.debugMode = true
        initialize("SuperAwesome", "{}")
        assertEquals(listOf("initialized true"), events)
        assertTrue("init debug=true" in sdkLog())
    }

    @Test
    fun bannerLoadsTheIdOfItsSizePlaysOnceAndCloses() {
        // Each standard size has its own id key: 320x50 uses banner_Id, 728x90 uses banner_tablet
        // and 300x250 uses banner_mpu.
        val adapter = initialize("SuperAwesome", """{"banner_Id":11,"banner_tablet":12,"banner_mpu":13}""")
        events.clear()
        val sizes = listOf(Size(320, 50) to 11, Size(728, 90) to 12, Size(300, 250) to 13)
        val agents = sizes.map { (size, id) ->
            load(adapter.initBanner(info).also { it.size = size }).also {
                assertTrue("SABannerAd load $id $size" in sdkLog())
            }
        }
        val agent = agents.last()
        // The second showAd plays nothing more, yet both calls report onAdShown; the click that
        // follows carries this banner's id 13, so it is reported.
        agent.showAd()
        agent.showAd()
        (agent as SAInterface).onEvent(13, SAEvent.adClicked)
        // Disposing closes the SDK banner of id 13 once idle runs.
        agent.disposeAd()
        idle()
        assertEquals(1, sdkLog().count { it == "SABannerAd play 13" })
        assertTrue("SABannerAd close 13" in sdkLog())
        assertEquals(listOf("onAdLoaded", "onAdLoaded", "onAdLoaded", "onAdShown", "onAdShown", "onAdClicked"), events)
    }

    @Test
    fun interstitialEventsReachTheHostThroughTheAdapter() {
        // An isInterVideo of 1 makes the interstitial load as a video ad, as the SAVideoAd line
        // shows.
        val adapter = initialize("SuperAwesome", """{"inter_Id":21,"isInterVideo":1}""")
        events.clear()
        val agent = load(adapter.initInterstitial(info))
        assertTrue("SAVideoAd load 21" in sdkLog())
        // The click below goes to the adapter, which passes it to the agent of placement 21; it
        // lands before onAdShown because the show's callbacks wait for idle.
        agent.showAd()
        (adapter as SAInterface).onEvent(21, SAEvent.adClicked)
        idle()
        assertEquals(listOf("onAdLoaded", "onAdClicked", "onAdShown", "onAdClosed"), events)
    }

    @Test
    fun rewardedVideoWarnsOnCloseAndCompletes() {
        val adapter = initialize("SuperAwesome", null)
        events.clear()
        // Demo mode loads a fixed rewarded placement and turns on the close button warning.
        load(adapter.initRewarded(info)).showAd()
        idle()
        assertTrue(sdkLog().containsAll(listOf("SAVideoAd load 30479", "SAVideoAd setCloseButtonWarning true")))
        assertEquals(listOf("onAdLoaded", "onAdShown", "onAdCompleted", "onAdClosed"), events)
    }

    @Test
    fun failuresAreReportedAndOtherPlacementsIgnored() {
        val adapter = initialize("SuperAwesome", """{"banner_Id":31,"inter_Id":32,"reward_Id":32}""")
        events.clear()
        val banner = host(adapter.initBanner(info))
        // Here 728x90 fails like 200x50; the banner test loaded 728x90 with a banner_tablet id,
        // which these settings lack.
        for (size in listOf(Size(728, 90), Size(200, 50))) {
            banner.size = size
            banner.requestAd()
        }
        banner.size = Size(320, 50)
        AwesomeAds.noFill = true
        banner.requestAd()
        // Placement 99 below has no agent, so its click adds no event.
        idle()
        (banner as SAInterface).onEvent(99, SAEvent.adClicked)
        // Without inter_Id, the adapter throws Error "Empty ID" instead of making an agent.
        assertEquals("Empty ID", assertThrows(Error::class.java) {
            adapter.initInterstitial(MediationInfo(JSONObject(), false))
        }.message)
        val interstitial = host(adapter.initInterstitial(info))
        adapter.initRewarded(info)
        // A second agent of one type on the same id throws, while the interstitial and the
        // rewarded agent share id 32.
        for (make in listOf({ adapter.initInterstitial(info) }, { adapter.initRewarded(info) })) {
            assertEquals("Placement already exist", assertThrows(Error::class.java) { make() }.message)
        }
        interstitial.showAd()
        idle()
        (adapter as SAInterface).onEvent(32, SAEvent.adFailedToShow)
        // A failure to show, sent as an event for id 32, becomes showFailed with message Internal
        // and code -1.
        idle()
        assertEquals(listOf("onAdFailedToLoad Size 728x90 is not supported -1.0",
                "onAdFailedToLoad Size 200x50 is not supported -1.0",
                "onAdFailedToLoad No Fill -1.0", "showFailed Internal -1.0"), events)
    }
}
