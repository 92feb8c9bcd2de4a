/*
 * Drives one adapter end to end. It hands ContextService an Activity, makes the adapter by name
 * and initializes it. Then, for banner, interstitial and rewarded, it requests and shows an ad,
 * and for a banner also hides and disposes it. Finally it turns on each AdsSettings option. Each
 * step prints a numbered line, and a step that gives nothing usable ends the run or skips the type
 * without failing the test.
 */
package com.cleversolutions.internal.adapters

import android.app.Activity
import android.os.Looper
import android.util.Size
import com.cleversolutions.ads.AdsSettings
import com.cleversolutions.ads.mediation.ContextService
import com.cleversolutions.ads.mediation.MediationAgent
import com.cleversolutions.ads.mediation.MediationBannerAgent
import com.cleversolutions.ads.mediation.MediationInfo
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import java.time.Duration

/**
 * The README's example: plays the host of one network's adapter and prints each step and callback.
 * Properties: net (the network's name), settings (its JSON; absent means demo mode), size (WxH).
 */
@RunWith(RobolectricTestRunner::class)
class AdsExample {
    /**
     * Advances the main looper 100 ms per round, with a short real sleep for other threads. It
     * runs up to times rounds (5 s of looper time by default) or until the condition, checked
     * before each round, holds.
     */
    private fun runLooper(times: Int = 50, until: () -> Boolean = { false }) {
        repeat(times) {
            if (until()) return
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
        }
    }

    @Test
    fun run() {
        ShadowLog.stream = System.out
        val net = System.getProperty("net", "Unity")
        val json = System.getProperty("settings")
        // "728x90" gives 728 and 90; a malformed value throws here.
        val (width, height) = System.getProperty("size", "320x50").split("x").map { it.toInt() }
        ContextService.INSTANCE.activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        println("1. Activity handed to ContextService")
        val adapter = try {
            DefaultAdapterFactory().createFor(net)
        } catch (e: Throwable) {
            println("2. createFor($net) threw $e")
            return
        }
        println("2. createFor($net) gave ${adapter?.net}")
        if (adapter == null) return
        // No settings property means an empty JSON and demo mode.
        val info = MediationInfo(JSONObject(json ?: "{}"), json == null)
        adapter.initialize(info) { success, error -> println("3. initialized: $success $error") }
        // initialized stays null until onInitialized runs, so this waits for either result.
        runLooper { adapter.initialized != null }
        if (adapter.initialized != true) return
        for (type in listOf("banner", "interstitial", "rewarded")) {
            val agent = try {
                when (type) {
                    "banner" -> adapter.initBanner(info).also { it.size = Size(width, height) }
                    "interstitial" -> adapter.initInterstitial(info)
                    else -> adapter.initRewarded(info)
                }
            } catch (e: Throwable) {
                println("4. $type: init threw $e")
                continue
            }
            // The listener sets this when loading ends either way, which ends the wait below.
            var loadEnded = false
            agent.info = info
            agent.listener = MediationAgent.Listener { event, message, value ->
                println("4. $type: $event" + if (message.isEmpty()) "" else " $message $value")
                if (event == "onAdLoaded" || event == "onAdFailedToLoad") loadEnded = true
            }
            println("4. $type: requestAd")
            agent.requestAd()
            runLooper { loadEnded }
            // A failed load skips showing this type.
            if (!agent.isAdReady) continue
            println("4. $type: showAd")
            agent.showAd()
            runLooper(10)
            if (agent is MediationBannerAgent) {
                println("4. $type: hideAd, disposeAd")
                agent.hideAd()
                agent.disposeAd()
                runLooper(2)
            }
        }
        // Each change reaches any listener the adapter added to AdsSettings; the last looper run
        // lets posted reactions finish.
        println("5. consent = true")
        AdsSettings.consent = true
        println("5. doNotSell = true")
        AdsSettings.doNotSell = true
        println("5. debugMode = true")
        AdsSettings.debugMode = true
        runLooper(2)
    }
}
