/*
 * Base of the adapter tests. Before each test it resets the static state of AdsSettings, the
 * metadata map and the SDK classes. It then offers helpers that initialize an adapter, attach an
 * agent and load it. Callbacks are collected as strings in events, and the tests compare those
 * strings and the SDK log lines with expected lists.
 */
package com.cleversolutions.internal.adapters

import android.app.Activity
import android.os.Looper
import com.cleversolutions.ads.AdsSettings
import com.cleversolutions.ads.mediation.ContextService
import com.cleversolutions.ads.mediation.MediationAdapter
import com.cleversolutions.ads.mediation.MediationAgent
import com.cleversolutions.ads.mediation.MediationInfo
import com.cleversolutions.basement.CASHandler
import com.kidoz.sdk.api.KidozSDK
import com.unity3d.ads.UnityAds
import com.unity3d.ads.metadata.MetaData
import com.unity3d.services.banners.BannerView
import org.json.JSONObject
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import tv.superawesome.sdk.publisher.AwesomeAds
import java.time.Duration
import java.util.Collections
import java.util.concurrent.CountDownLatch

/** The host's part in tests: an Activity, adapters made by DefaultAdapterFactory, recorded callbacks. */
@RunWith(RobolectricTestRunner::class)
abstract class AdsHost {
    val events: MutableList<String> = Collections.synchronizedList(mutableListOf())
    lateinit var activity: Activity
    lateinit var info: MediationInfo

    @Before
    fun setUpHost() {
        // Listeners are cleared first, so resetting the values below reaches no adapter from an
        // earlier test.
        AdsSettings.optionChangedEvent.clear()
        AdsSettings.consent = null
        AdsSettings.doNotSell = null
        AdsSettings.debugMode = false
        MediationAdapter.appMetaData.clear()
        // These static switches decide how the SDK classes answer; resetting them keeps one test's
        // failures out of the next.
        MetaData.committed.clear()
        UnityAds.initialized = false
        UnityAds.finishState = UnityAds.FinishState.COMPLETED
        BannerView.failWith = null
        KidozSDK.initialised = false
        KidozSDK.noOffers = false
        KidozSDK.initError = null
        AwesomeAds.noFill = false
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        ContextService.INSTANCE.activity = activity
    }

    /** Runs the main looper and CASHandler's background thread until both are idle. */
    fun idle() {
        // Two rounds, so work that either side posts to the other during the first round also
        // runs.
        repeat(2) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            val done = CountDownLatch(1)
            // The single background thread runs this latch task after all earlier ones, so
            // awaiting it drains that queue.
            CASHandler.post { done.countDown() }
            done.await()
        }
    }

    /** What the stand-in SDK logged under its tag. */
    fun logs(tag: String) = ShadowLog.getLogsForTag(tag).map { it.msg }

    /** Initializes the adapter of net with these settings; null settings mean demo mode. */
    fun initialize(net: String, settings: String?): MediationAdapter {
        info = MediationInfo(JSONObject(settings ?: "{}"), settings == null)
        val adapter = DefaultAdapterFactory().createFor(net)!!
        // Records "initialized true" or "initialized false <error>"; trim drops the space an empty
        // error leaves.
        adapter.initialize(info) { success, error -> events += "initialized $success $error".trim() }
        idle()
        return adapter
    }

    /** Hands the agent its info and a listener that records each callback. */
    fun <T : MediationAgent> host(agent: T): T = agent.also {
        it.info = info
        // With a message, the entry reads, for example, "onAdFailedToLoad No Fill -1.0"; without
        // one, only the name is kept and the value is dropped.
        it.listener = MediationAgent.Listener { event, message, value ->
            events += if (message.isEmpty()) event else "$event $message $value"
        }
    }

    fun <T : MediationAgent> load(agent: T): T = host(agent).also {
        it.requestAd()
        idle()
    }
}
