/*
 * Connects Unity Ads to the mediation layer with one banner agent class and one fullscreen agent
 * class for both interstitial and rewarded. The adapter takes its game id from the mediation info,
 * checks that Unity is supported and registers itself for settings changes. It then posts its own
 * invoke to the main thread, where Unity is initialized and the GDPR and CCPA flags are written as
 * metadata. Later consent changes arrive through the options listener and are written as new
 * metadata. Agents load on the main thread through CASHandler.main. Fullscreen agents add a Unity
 * listener only while an ad is showing.
 */
package com.cleversolutions.internal.adapters

import android.graphics.Point
import com.cleversolutions.ads.AdsSettings
import com.cleversolutions.ads.android.CAS
import com.cleversolutions.ads.mediation.MediationAdapter
import com.cleversolutions.ads.mediation.MediationAgent
import com.cleversolutions.ads.mediation.MediationBannerAgent
import com.cleversolutions.ads.mediation.MediationInfo
import com.cleversolutions.basement.CASHandler
import com.unity3d.ads.IUnityAdsInitializationListener
import com.unity3d.ads.IUnityAdsLoadListener
import com.unity3d.ads.UnityAds
import com.unity3d.ads.mediation.IUnityAdsExtendedListener
import com.unity3d.ads.metadata.MediationMetaData
import com.unity3d.ads.metadata.MetaData
import com.unity3d.services.banners.BannerErrorCode
import com.unity3d.services.banners.BannerErrorInfo
import com.unity3d.services.banners.BannerView
import com.unity3d.services.banners.UnityBannerSize
import com.unity3d.services.core.properties.SdkProperties

@Suppress("unused")
class UnityAdapter: MediationAdapter("Unity"),
        IUnityAdsInitializationListener, AdsSettings.OptionsListener, () -> Unit {

    override fun getVersionAndVerify(): String = SdkProperties.getVersionName()

    override fun initBanner(info: MediationInfo): MediationBannerAgent {
        val placementId = info.getString("banner_PlacementID", "banner", null)
        return UnityBannerAgent(placementId)
    }

    override fun initInterstitial(info: MediationInfo): MediationAgent {
        val placementId = info.getString("inter_PlacementID", "video", null)
        return UnityFullscreenAgent(placementId)
    }

    override fun initMain() {
        // With no game id, or on an unsupported device, initialization is reported as failed and
        // invoke is never scheduled.
        if (appID.isEmpty()) {
            onInitialized(false, "Game ID Not Found")
        } else if (!UnityAds.isSupported()) {
            onInitialized(false, "Not supported for API")
        } else {
            settings.optionChangedEvent.add(this)
            CASHandler.main(0L, this)
        }
    }

    override fun initRewarded(info: MediationInfo): MediationAgent {
        val placementId = info.getString("reward_PlacementID", "rewardedVideo", null)
        return UnityFullscreenAgent(placementId)
    }

    override fun prepareSettings(info: MediationInfo) {
        info.loadingModeDefault = 2

        if (appID.isEmpty()) {
            // A game id already set elsewhere is kept; only an empty one is filled from the
            // "GameID" entry of the mediation info.
            appID = info.getString("GameID", "1384702", "")
        }
   }

    override fun getRequiredVersion(): String {
        return "3.6.0"
    }

    override fun onCCPAStateChanged(hasConsent: Boolean?) {
        // A null consent means unknown state, and nothing is written. The same rule holds for GDPR
        // below.
        if (hasConsent != null) {
            contextService.contextOrNull?.let {
                val data = MetaData(it)
                data["privacy.consent"] = hasConsent
                data.commit()
            }
        }
    }

    override fun onDebugModeChanged(isDebug: Boolean) {
        UnityAds.setDebugMode(isDebug)
    }

    override fun onGDPRStateChanged(hasConsent: Boolean?) {
        if (hasConsent != null) {
            contextService.contextOrNull?.let {
                val data = MetaData(it)
                data["gdpr.consent"] = hasConsent
                data.commit()
            }
        }
    }

    override fun onInitializationComplete() = onInitialized(true, "")

    override fun onInitializationFailed(error: UnityAds.UnityAdsInitializationError?, message: String?) {
        onInitialized(false, message ?: "Unknown")
    }

    override fun onMuteAdSoundsChanged(muteAdSounds: Boolean) {}

    override fun onTaggedForChildrenChanged(isTagged: Boolean?) {}

    override fun invoke() {
        // Unity keeps its initialized state process-wide, so a second call does nothing.
        if (UnityAds.isInitialized()) return
        val context = contextService.context
        log("Initialize Unity Ads")
        onDebugModeChanged(settings.debugMode)

        // Set mediation data.
        MediationMetaData(context).apply {
            setName("CAS")
            setVersion(CAS.getSDKVersion())
            commit()
        }

        // Initialize Unity.
        UnityAds.initialize(context, appID, isDemoAdMode, true, this)

        MetaData(context).let {
            // Start setting meta data for privacy flags.
            val U_gdpr = getMetaData("U_gdpr")
            if (U_gdpr != null) {
                it["gdpr.consent"] = (U_gdpr == "1")
            } else {
                // Set consent state for GDPR.
                it["gdpr.consent"] = settings.consent == true
            }
            val U_ccpa = getMetaData("U_ccpa")
            if (U_ccpa != null) {
                it["privacy.consent"] = (U_ccpa == "1")
            } else {
                // Set consent state for CCPA.
                it["privacy.consent"] = settings.doNotSell == false
            }
            it.commit()
        }
    }

    private class UnityBannerAgent constructor(private val placement: String)
        : MediationBannerAgent(), BannerView.IListener, () -> Unit {

        private var bannerView: BannerView? = null

        fun setBannerView(value: BannerView?) {
            bannerView = value
        }

        override fun disposeAd() {
            super.disposeAd()
            destroyMainThread(view)
            setBannerView(null)
        }

        override fun getView() = bannerView

        override fun getVersionInfo() = SdkProperties.getVersionName()

        override fun onBannerClick(view: BannerView?) {
            onAdClicked()
        }

        override fun onBannerFailedToLoad(view: BannerView?, errorInfo: BannerErrorInfo?) {
            if (errorInfo == null)
                onAdFailedToLoad("Unknown error")
            else if (errorInfo.errorCode === BannerErrorCode.NO_FILL)
                onAdFailedToLoad("No Fill")
            else onAdFailedToLoad(errorInfo.errorCode.name + ": "
                    + errorInfo.errorMessage, 120f)
        }

        override fun onBannerLoaded(view: BannerView?) {
            onAdLoaded()
        }

        override fun onBannerLeftApplication(view: BannerView?) {}

        override fun onDestroyMainThread(adObject: Any) {
            super.onDestroyMainThread(adObject)
            if (adObject is BannerView) {
                adObject.destroy()
            }
        }

        fun load() {
            try {
                // An existing view is reused with the size it was built with; a new BannerView is
                // only created when none is stored.
                var bnView = view
                if (bnView == null) {
                    bnView = BannerView(contextService.activity, placement,
                            UnityBannerSize(loadedSize.width, loadedSize.height))
                    setBannerView(bnView)
                }
                // The listener is set again on each load, so a reused view still reports to this
                // agent.
                bnView.listener = this
                bnView.load()
            } catch (th: Throwable) {
                onAdFailedToLoad(th.toString())
            }
        }

        override fun invoke() {
            load()
        }

        override fun requestAd() {
            if (loadedSize != size || loadedSizeIndex < 0) {
                // Find new closest size for retry loading
                if (findClosestSize(arrayOf(Point(320, 50), Point(728, 90))) < 0) return
            }
            if (isAdReady()) {
                onAdLoaded()
                return
            }
            // The load is queued on the main thread before super.requestAd runs, so load callbacks
            // can only come after the base request step.
            CASHandler.main(0L, this)
            super.requestAd()
        }
    }

    private class UnityFullscreenAgent constructor(private val placementId: String)
        : MediationAgent(), IUnityAdsLoadListener, IUnityAdsExtendedListener, () -> Unit {

        fun load() {
            // A placement Unity already reports as ready is sent straight to onAdLoaded; otherwise
            // load results come back through IUnityAdsLoadListener.
            if (isAdReadyMainThread()) onAdLoaded()
            else UnityAds.load(placementId, this)
        }

        override fun getVersionInfo(): String  = SdkProperties.getVersionName()

        override fun isAdReady(): Boolean {
            return super.isAdReady() && checkAdReadyMainThread()
        }

        override fun isAdReadyMainThread(): Boolean {
            return UnityAds.isReady(placementId)
        }

        override fun onUnityAdsPlacementStateChanged(
                placementId: String?,
                oldState: UnityAds.PlacementState?,
                newState: UnityAds.PlacementState?) {
        }

        override fun onUnityAdsReady(placementId: String?) {}

        override fun onUnityAdsStart(placementId: String?) {}

        override fun onUnityAdsAdLoaded(placementId: String?) {
            onAdLoaded()
        }

        override fun onUnityAdsClick(placementId: String?) {
            onAdClicked()
        }

        override fun onUnityAdsError(unityAdsError: UnityAds.UnityAdsError?, errorCode: String?) {
            // The listener is removed here and in onUnityAdsFinish, so each show holds it only
            // until its first error or finish.
            UnityAds.removeListener(this)
            showFailed(errorCode ?: "Unknown", 0)
        }

        override fun onUnityAdsFailedToLoad(placementId: String?) {
            onAdFailedToLoad("No Fill")
        }

        override fun onUnityAdsFinish(placementId: String?, finishState: UnityAds.FinishState?) {
            UnityAds.removeListener(this)
            // An error finish reports a failed show and skips onAdClosed.
            if (finishState == UnityAds.FinishState.ERROR) {
                showFailed("Ads Finish with error", 0)
                return
            }
            // Only COMPLETED reports completion before close; any other non-error state, such as
            // skipped, only closes.
            if (finishState == UnityAds.FinishState.COMPLETED) {
                onAdCompleted()
            }
            onAdClosed()
        }

        override fun invoke() {
            load()
        }

        override fun requestAd() {
            CASHandler.main(0L, this)
        }

        override fun showAd() {
            val activity = contextService.activity

            // A finishing activity makes the show throw before any listener is added, so no
            // callbacks stay registered.
            if (activity.isFinishing)
                throw Exception("Target activity is finishing")

            // Add listener to track callbacks
            UnityAds.addListener(this)
            UnityAds.show(activity, placementId)
            // Shown is reported right after UnityAds.show returns, without waiting for a start
            // callback; onUnityAdsStart does nothing.
            onAdShown()
        }
    }
}
