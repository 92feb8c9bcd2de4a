/*
 * Connects the SuperAwesome SDK to the mediation layer, with one agent per banner, interstitial or
 * rewarded placement. Interstitial and rewarded agents are kept in maps keyed by placement id. The
 * SDK's static interstitial and video listeners point at this adapter, which posts each event to
 * the CAS handler and passes it to whichever agent owns that id. Each banner agent listens to its
 * own SABannerAd view and filters events by its three placement ids. Fullscreen agents load on the
 * main thread and count show-stage events only after showAd has been called.
 */
package com.cleversolutions.internal.adapters

import android.util.Log
import android.view.ViewGroup
import com.cleversolutions.ads.mediation.MediationAdapter
import com.cleversolutions.ads.mediation.MediationAgent
import com.cleversolutions.ads.mediation.MediationBannerAgent
import com.cleversolutions.ads.mediation.MediationInfo
import com.cleversolutions.basement.CASHandler
import tv.superawesome.lib.sautils.SAUtils
import tv.superawesome.sdk.publisher.AwesomeAds
import tv.superawesome.sdk.publisher.SABannerAd
import tv.superawesome.sdk.publisher.SAEvent
import tv.superawesome.sdk.publisher.SAInterface
import tv.superawesome.sdk.publisher.SAInterstitialAd
import tv.superawesome.sdk.publisher.SAVersion
import tv.superawesome.sdk.publisher.SAVideoAd
import java.util.LinkedHashMap

class SuperAwesomeAdapter : MediationAdapter("SuperAwesome"), SAInterface {

    /**
     * Interstitial agents by placement id; because the SDK listener is shared, this map is the
     * only route from an event to its agent.
     */
    private val agents = LinkedHashMap<Int, SuperAwesomeFullscreenAgent>()
    private val rewardedAgents = LinkedHashMap<Int, SuperAwesomeFullscreenAgent>()

    override fun getVersionAndVerify(): String {
        // Reads the version through reflection, so Class.forName throws ClassNotFoundException
        // when the SDK is not on the classpath.
        val buildConfigClass = Class.forName("tv.superawesome.sdk.BuildConfig")
        return buildConfigClass.getField("VERSION_NAME")[null] as String
    }

    override fun initBanner(info: MediationInfo): MediationBannerAgent {
        return if (info.isDemo) {
            SuperAwesomeBannerAgent(30471, 30475, 30472)
        } else {
            val settings = info.readSettings()
            // A missing key reads as 0, and requestAd later answers onAdWrongSize for any chosen
            // id below 1.
            val banner = settings.optInt("banner_Id")
            val tablet = settings.optInt("banner_tablet")
            val mpu = settings.optInt("banner_mpu")
            SuperAwesomeBannerAgent(banner, tablet, mpu)
        }
    }

    override fun initInterstitial(info: MediationInfo): MediationAgent {
        var isVideo = true
        val id: Int
        if (info.isDemo) {
            // Demo mode turns on SDK test mode and forces the non-video interstitial path.
            SAInterstitialAd.enableTestMode()
            isVideo = false
            id = 30473
        } else {
            val settings = info.readSettings()
            id = settings.optInt("inter_Id")
            // Only real settings are checked; an id of 0 or below, or a missing key, stops
            // creation with an Error.
            if (id < 1) throw Error("Empty ID")
            isVideo = settings.optInt("isInterVideo") > 0
        }
        // Two agents may not share a placement id, because one map entry would hide the other from
        // event routing.
        if (agents.containsKey(id)) throw Error("Placement already exist")

        return SuperAwesomeFullscreenAgent(id, isVideo, false).also { agents[id] = it }
    }

    override fun initMain() {
        val context = contextService.application
        // Both listeners are set before AwesomeAds.init, so load events from any later request
        // reach onEvent.
        SAInterstitialAd.setListener(this)
        SAVideoAd.setListener(this)
        AwesomeAds.init(context, settings.debugMode)
        SAVideoAd.disableCloseAtEnd()
        SAVideoAd.setCloseButton(true)
        onInitializeDelayed()
    }

    override fun initRewarded(info: MediationInfo): MediationAgent {
        if (info.isDemo) SAVideoAd.enableTestMode()
        val id = info.getInt("reward_Id", 30479, 0)

        if (rewardedAgents.containsKey(id)) throw Error("Placement already exist")

        return SuperAwesomeFullscreenAgent(id, true, true).also { rewardedAgents[id] = it }
    }

    override fun onEvent(id: Int, event: SAEvent?) {
        // The SDK may call back on any thread, so routing runs on the CAS handler. The same id is
        // looked up in both maps, so an agent in each map would receive the event.
        CASHandler.post {
            agents[id]?.handleEvent(event)
            rewardedAgents[id]?.handleEvent(event)
        }
    }

    override fun prepareSettings(info: MediationInfo) {
        info.loadingModeDefault = 2
    }

    override fun getRequiredVersion(): String {
        return "7.2.19"
    }

    private class SuperAwesomeFullscreenAgent(private val placementId: Int,
                                              private val isVideo: Boolean,
                                              private val closeButtonWarning: Boolean)
        : MediationAgent(), () -> Unit {

        /**
         * Set in showAd and cleared on close or failed show, so shown, click, end and close events
         * only count while a show is in progress.
         */
        private var showRequested = false

        fun handleEvent(event: SAEvent?) {
            when (event) {
                null -> return
                SAEvent.adAlreadyLoaded, SAEvent.adLoaded -> onAdLoaded()
                SAEvent.adEmpty -> onAdFailedToLoad("No Fill")
                SAEvent.adFailedToLoad -> onAdFailedToLoad("Load failed")
                SAEvent.adShown -> if (showRequested) onAdShown()
                SAEvent.adClicked -> if (showRequested) onAdClicked()
                // Completion is only reported when closeButtonWarning is true, which only
                // initRewarded passes.
                SAEvent.adEnded -> if (showRequested && closeButtonWarning){
                    onAdCompleted()
                }
                SAEvent.adFailedToShow -> if (showRequested) {
                    showRequested = false
                    Log.e("CAS", "Catched SuperAwesome", Error())
                    showFailed("Internal", -1)
                }
                SAEvent.adClosed -> if (showRequested) {
                    showRequested = false
                    onAdClosed()
                }
                else -> {
                }
            }
        }

        fun load() {
            // A placement that already holds an ad reports loaded at once instead of calling load
            // again.
            if (isAdReadyMainThread()) {
                onAdLoaded()
                return
            }
            try {
                // SDK exceptions, for example when no activity is available, become load failures
                // and are not rethrown.
                if (isVideo) SAVideoAd.load(placementId, contextService.activity)
                else SAInterstitialAd.load(placementId, contextService.activity)

            } catch (th: Throwable) {
                onAdFailedToLoad(th.toString())
            }
        }

        override fun getVersionInfo(): String = SAVersion.getSDKVersion(null)

        override fun isAdReady(): Boolean {
            return super.isAdReady() && checkAdReadyMainThread()
        }

        override fun isAdReadyMainThread(): Boolean {
            return if (isVideo) SAVideoAd.hasAdAvailable(placementId)
            else SAInterstitialAd.hasAdAvailable(placementId)
        }

        /**
         * The agent itself is the function handed to CASHandler.main, so invoke is how load gets
         * onto the main thread.
         */
        override fun invoke() {
            load()
        }

        override fun requestAd() {
            CASHandler.main(0L, this)
        }

        override fun showAd() {
            showRequested = true
            if (isVideo) {
                SAVideoAd.setCloseButtonWarning(closeButtonWarning)
                SAVideoAd.play(placementId, contextService.activity)
            } else SAInterstitialAd.play(placementId, contextService.activity)
        }

    }

    private class SuperAwesomeBannerAgent(private val bannerId: Int,
                                          private val tabletId: Int,
                                          private val mpuId: Int)
        : MediationBannerAgent(), SAInterface {

        private var banner: SABannerAd? = null
        private var showPending = false
        /**
         * A random view id between 1000000 and 1500000 is set on each SABannerAd this agent
         * creates.
         */
        private val adId = SAUtils.randomNumberBetween(1000000, 1500000)

        fun setBanner(value: SABannerAd?) {
            banner = value
        }

        override fun disposeAd() {
            super.disposeAd()
            destroyMainThread(view)
            setBanner(null)
        }

        override fun getView(): SABannerAd?  = banner

        override fun getVersionInfo(): String = SAVersion.getSDKVersion(null)

        override fun isAdReady(): Boolean {
            return super.isAdReady() && view?.hasAdAvailable() == true
        }

        override fun onDestroyMainThread(adObject: Any) {
            super.onDestroyMainThread(adObject)
            if (adObject is SABannerAd) {
                adObject.close()
            }
        }

        override fun onEvent(id: Int, event: SAEvent?) {
            // Events for ids outside this agent's three placements are dropped.
            if (id != bannerId && id != tabletId && id != mpuId) return
            when(event) {
                SAEvent.adAlreadyLoaded, SAEvent.adLoaded -> onAdLoaded()
                SAEvent.adEmpty -> onAdFailedToLoad("No Fill")
                SAEvent.adFailedToLoad -> onAdFailedToLoad("Load failed")
                SAEvent.adFailedToShow -> showFailed("Internal", 4000)
                SAEvent.adClicked -> onAdClicked()
                else -> log("Unknown event: $event")
            }
        }

        override fun requestAd() {
            if (!validateSize()) return
            if (isAdReady()) {
                onAdLoaded()
                return
            }
            // Index 1 picks the tablet id and 2 the MPU id; anything else uses the standard
            // banner. With index 2 and mpuId 0, the check below reports onAdWrongSize.
            val placementId = when(loadedSizeIndex) {
                1 -> tabletId
                2 -> mpuId
                else -> bannerId
            }
            if (placementId < 1) {
                onAdWrongSize()
                return
            }

            // Create new ad
            val ad = SABannerAd(contextService.activity)
            ad.id = adId
            ad.setListener(this)
            if (isDemo()) {
                ad.setTestMode(true)
            }
            ad.setColorTransparent()
            ad.layoutParams = ViewGroup.LayoutParams(loadedSize.width,
                    loadedSize.height)
            ad.load(placementId)
            setBanner(ad)
            // Marks the new view as not yet played, so only the first showAd after this request
            // calls play.
            showPending = true
            super.requestAd()
        }

        override fun showAd() {
            super.showAd()
            if (showPending) {
                showPending = false
                view!!.play(contextService.activity)
            }
        }

    }

}
