/*
 * Connects the Kidoz SDK to the mediation layer. prepareSettings fills appID and token, and
 * initMain checks them, applies the debug flag, starts the SDK with the adapter as listener and
 * subscribes to option changes. Each banner, interstitial or rewarded agent checks
 * KidozSDK.isInitialised before loading. If the SDK isn't ready, the agent passes itself to
 * initSdk so its own onInitSuccess resumes the load. The awaitingLoad and requestPending flags
 * stop later failure callbacks from reporting another failure for a request that has already
 * failed.
 */
package com.cleversolutions.internal.adapters

import com.cleversolutions.ads.AdsSettings
import com.cleversolutions.ads.mediation.MediationAdapter
import com.cleversolutions.ads.mediation.MediationAgent
import com.cleversolutions.ads.mediation.MediationBannerAgent
import com.cleversolutions.ads.mediation.MediationInfo
import com.cleversolutions.basement.CASHandler
import com.kidoz.sdk.api.KidozInterstitial
import com.kidoz.sdk.api.KidozInterstitial.AD_TYPE
import com.kidoz.sdk.api.KidozSDK
import com.kidoz.sdk.api.interfaces.SDKEventListener
import com.kidoz.sdk.api.ui_views.interstitial.BaseInterstitial
import com.kidoz.sdk.api.ui_views.kidoz_banner.KidozBannerListener
import com.kidoz.sdk.api.ui_views.new_kidoz_banner.KidozBannerView

internal class KidozAdapter : MediationAdapter("Kidoz"), SDKEventListener,
    AdsSettings.OptionsListener {

    override fun getRequiredVersion() = "8.9.0"
    override fun getVersionAndVerify() = KidozSDK.getSDKVersion()

    /**
     * Empty until prepareSettings fills it; initMain refuses to start while it or appID is empty.
     */
    private var token = ""

    override fun prepareSettings(info: MediationInfo) {
        // Values are read only while either one is empty, so a later call does not overwrite a
        // complete pair.
        if (appID.isEmpty() || token.isEmpty()) {
            if (info.isDemo) {
                // Test AppID and token
                appID = "YOUR_KIDOZ_APP_ID"
                token = "YOUR_KIDOZ_TOKEN"
            } else {
                val settings = info.readSettings()
                // A missing key gives an empty string, which makes initMain report failure.
                appID = settings.optString("AppID", "")
                token = settings.optString("Token", "")
            }
        }
    }

    override fun initMain() {
        // Check is get required data
        if (appID.isEmpty() || token.isEmpty()) {
            onInitialized(false, "App ID or Token Not Found")
            return
        }

        // Apply SDK settings
        onDebugModeChanged(settings.debugMode)

        // Request initialization of SDK
        initSdk(this)

        // Add listeners for callback from SDK
        settings.optionChangedEvent.add(this)
    }

    /**
     * Shared by initMain and the agents; whichever listener is passed receives onInitSuccess or
     * onInitError.
     */
    private fun initSdk(listener: SDKEventListener) {
        // Setup listener
        KidozSDK.setSDKListener(listener)

        // Init SDK
        KidozSDK.initialize(contextService.activity, appID, token)
    }

    override fun onInitSuccess() {
        // Adapter initialization successfully
        onInitialized(true, "")
    }

    /**
     * A null SDK message is passed on as an empty string.
     */
    override fun onInitError(errorMessage: String?) {
        // Adapter initialization failed
        onInitialized(false, errorMessage ?: "")
    }

    /**
     * Consent, child-tagging and mute changes are ignored; only debug mode is forwarded to the
     * SDK.
     */
    override fun onGDPRStateChanged(hasConsent: Boolean?) {}

    override fun onCCPAStateChanged(hasConsent: Boolean?) {}

    override fun onTaggedForChildrenChanged(isTagged: Boolean?) {}

    override fun onMuteAdSoundsChanged(mute: Boolean) {}

    /**
     * Also called directly from initMain to apply the current setting before the SDK starts.
     */
    override fun onDebugModeChanged(debugMode: Boolean) {
        KidozSDK.setLoggingEnabled(debugMode)
    }

    /**
     * Implementing Function0 lets the agent be posted to CASHandler.main, where invoke runs
     * createBanner.
     */
    private inner class BannerAgent : MediationBannerAgent(), KidozBannerListener,
        SDKEventListener, Function0<Unit> {
        private var bannerView: KidozBannerView? = null
        /**
         * Set by each request and cleared by the first failure callback, so at most one failure is
         * reported per request.
         */
        private var awaitingLoad = false

        override fun getView(): KidozBannerView? = bannerView

        override fun getVersionInfo(): String = KidozSDK.getSDKVersion()

        override fun requestAd() {
            // Slots under 320x50 are rejected; for example, a 300x250 slot fails on width.
            if (size.width < 320 || size.height < 50) {
                onAdWrongSize()
                return
            }
            loadedSize = size
            awaitingLoad = true
            if (KidozSDK.isInitialised()) {
                loadBanner()
            } else {
                // When the SDK is not ready, this agent becomes the init listener, and
                // onInitSuccess then continues in loadBanner.
                initSdk(this)
            }
        }

        /**
         * With no banner yet, creation is scheduled on the main thread with zero delay; an
         * existing banner is reloaded and, if already ready, reported at once.
         */
        private fun loadBanner() {
            // Init banner in Main thread
            val kidozBanner = view
            if (kidozBanner == null) {
                CASHandler.main(0L, this)
            } else {
                // Reload Banner
                kidozBanner.load()
                // Check banner loaded
                if (isAdReady) {
                    // Provide loaded ad to app
                    onAdLoaded()
                    return
                }
            }

            super.requestAd()
        }

        override fun invoke() = createBanner()

        private fun createBanner() {
            try {
                // The listener is attached before load so readiness or error callbacks reach this
                // agent, and bannerView is stored first so getView returns it.
                val kidozBanner = KidozSDK.getKidozBanner(contextService.activity)
                kidozBanner.setKidozBannerListener(this)
                kidozBanner.setLayoutWithoutShowing()
                bannerView = kidozBanner
                kidozBanner.load()
            } catch (e: Throwable) {
                // Any failure during creation drops the view and is reported as a load failure.
                bannerView = null
                onAdFailedToLoad(e.toString())
            }
        }

        override fun onInitSuccess() = loadBanner()

        override fun onInitError(errorMessage: String?) {
            if (awaitingLoad) {
                awaitingLoad = false
                onAdFailedToLoad(errorMessage)
            }
        }

        /**
         * Disposing here leaves bannerView null, so the next loadBanner creates a fresh banner.
         */
        override fun onRefreshed(): Float {
            // Destroy previous loaded banner
            disposeAd()

            return super.onRefreshed()
        }

        override fun onBannerViewAdded() {}

        override fun showAd() {
            super.showAd()
            view!!.show()
        }

        override fun hideAd() {
            super.hideAd()
            view?.hide()
        }

        /**
         * Only a KidozBannerView target gets the SDK destroy call.
         */
        override fun onDestroyMainThread(target: Any) {
            super.onDestroyMainThread(target)
            if (target is KidozBannerView) {
                target.destroy()
            }
        }

        override fun disposeAd() {
            super.disposeAd()
            // Destruction is handed to the main thread, and the reference is cleared right away.
            destroyMainThread(bannerView)
            bannerView = null
        }

        override fun onBannerReady() = onAdLoaded()

        override fun onBannerNoOffers() {
            if (awaitingLoad) {
                awaitingLoad = false
                onAdFailedToLoad("No Fill")
            }
        }

        override fun onBannerError(errorMessage: String?) {
            if (awaitingLoad) {
                awaitingLoad = false
                onAdFailedToLoad(errorMessage)
            }
        }

        /**
         * A banner close is reported through the failure path whether or not a request is
         * awaiting.
         */
        override fun onBannerClose() = onAdFailedToLoad("Internal closed", 0f)
    }

    /**
     * One class serves both interstitial and rewarded ads; adType picks the Kidoz format and
     * whether reward callbacks are wired.
     */
    private inner class InterstitialAgent(private val adType: KidozInterstitial.AD_TYPE) :
        MediationAgent(), BaseInterstitial.IOnInterstitialEventListener, SDKEventListener,
        BaseInterstitial.IOnInterstitialRewardedEventListener {
        /**
         * Always assigned by the init block during construction, so requestAd and isAdReady can
         * use it immediately.
         */
        private lateinit var interstitial: KidozInterstitial
        private var requestPending = false

        /**
         * Replaces any previous instance; only REWARDED_VIDEO gets the reward listener.
         */
        private fun createInterstitial() {
            // Create new interstitial
            interstitial = KidozInterstitial(contextService.activity, adType)
            interstitial.setOnInterstitialEventListener(this)
            // If rewarded then add rewarded listener
            if (adType === AD_TYPE.REWARDED_VIDEO) {
                interstitial.setOnInterstitialRewardedEventListener(this)
            }
        }

        override fun getVersionInfo(): String = KidozSDK.getSDKVersion()

        override fun requestAd() {
            // An ad that is already loaded is reported without another load.
            if (isAdReady) {
                onAdLoaded()
                return
            }
            requestPending = true
            if (KidozSDK.isInitialised()) {
                interstitial.loadAd()
            } else {
                initSdk(this)
            }
        }

        /**
         * An interstitial needs only isLoaded, while a rewarded ad also needs a network
         * connection; for example, a loaded rewarded ad reports false while offline.
         */
        override fun isAdReady(): Boolean {
            return interstitial.isLoaded && (adType === AD_TYPE.INTERSTITIAL
                    || CASHandler.isNetworkConnected)
        }

        override fun showAd() {
            interstitial.show()
        }

        /**
         * After SDK init, a new instance replaces the one built in the constructor before loading.
         */
        override fun onInitSuccess() {
            createInterstitial()
            interstitial.loadAd()
        }

        /**
         * Unlike the load failures, an init error is reported whether or not a request is pending.
         */
        override fun onInitError(errorMessage: String?) = onAdFailedToLoad(errorMessage)

        override fun onClosed() = onAdClosed()

        override fun onOpened() = onAdShown()

        /**
         * Guarded by requestPending so only the first failure for a request is reported.
         */
        override fun onLoadFailed() {
            if (requestPending) {
                requestPending = false
                onAdFailedToLoad("Load Failed")
            }
        }

        override fun onReady() = onAdLoaded()

        override fun onNoOffers() {
            if (requestPending) {
                requestPending = false
                onAdFailedToLoad("No Fill")
            }
        }

        /**
         * Receiving the reward marks the rewarded ad as completed.
         */
        override fun onRewardReceived() = onAdCompleted()

        override fun onRewardedStarted() = log("Rewarded Started")

        init {
            createInterstitial()
        }
    }

    /**
     * Each call builds a new agent with its own banner view and flags.
     */
    override fun initBanner(info: MediationInfo): MediationBannerAgent {
        return BannerAgent()
    }

    override fun initInterstitial(info: MediationInfo): MediationAgent {
        return InterstitialAgent(AD_TYPE.INTERSTITIAL)
    }

    /**
     * Rewarded ads reuse InterstitialAgent with the rewarded-video type.
     */
    override fun initRewarded(info: MediationInfo): MediationAgent {
        return InterstitialAgent(AD_TYPE.REWARDED_VIDEO)
    }
}
