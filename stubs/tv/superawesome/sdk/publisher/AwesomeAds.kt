// Stand-in for the SuperAwesome SDK, which is not to be had here: only the members that
// SuperAwesomeAdapter calls. It answers on the main thread through SAInterface.onEvent: loads
// fill unless noFill is set, a play shows, ends where a video, and closes.
package tv.superawesome.sdk.publisher

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.widget.FrameLayout
import tv.superawesome.sdk.BuildConfig

private fun onMain(action: () -> Unit) = Handler(Looper.getMainLooper()).post(action)

private fun log(message: String) = Log.d("AwesomeAds", message)

enum class SAEvent {
    adLoaded, adEmpty, adFailedToLoad, adAlreadyLoaded, adShown, adFailedToShow, adClicked, adEnded, adClosed
}

interface SAInterface {
    fun onEvent(id: Int, event: SAEvent?)
}

object AwesomeAds {
    /** Test switch: loads answer adEmpty. */
    var noFill = false

    fun init(context: Context, debug: Boolean) = log("init debug=$debug")
}

object SAVersion {
    fun getSDKVersion(pluginName: String?) = BuildConfig.VERSION_NAME
}

/** The fullscreen ads: each placement id loads and plays at most one ad at a time. */
open class SAFullscreenAd(private val isVideo: Boolean) {
    private var listener: SAInterface? = null
    private val ready = mutableSetOf<Int>()

    fun enableTestMode() = log("${javaClass.simpleName} test mode")

    fun setListener(listener: SAInterface) {
        this.listener = listener
    }

    fun load(placementId: Int, context: Context) {
        log("${javaClass.simpleName} load $placementId")
        onMain {
            val event = when {
                placementId in ready -> SAEvent.adAlreadyLoaded
                AwesomeAds.noFill -> SAEvent.adEmpty
                else -> SAEvent.adLoaded.also { ready.add(placementId) }
            }
            listener?.onEvent(placementId, event)
        }
    }

    fun hasAdAvailable(placementId: Int) = placementId in ready

    fun play(placementId: Int, context: Context) {
        log("${javaClass.simpleName} play $placementId")
        val events = if (!ready.remove(placementId)) listOf(SAEvent.adFailedToShow)
        else if (isVideo) listOf(SAEvent.adShown, SAEvent.adEnded, SAEvent.adClosed)
        else listOf(SAEvent.adShown, SAEvent.adClosed)
        onMain { events.forEach { listener?.onEvent(placementId, it) } }
    }
}

object SAInterstitialAd : SAFullscreenAd(false)

object SAVideoAd : SAFullscreenAd(true) {
    fun disableCloseAtEnd() = log("SAVideoAd disableCloseAtEnd")

    fun setCloseButton(value: Boolean) = log("SAVideoAd setCloseButton $value")

    fun setCloseButtonWarning(value: Boolean) = log("SAVideoAd setCloseButtonWarning $value")
}

/** The banner: a View that loads one placement and plays it once loaded. */
class SABannerAd(context: Context) : FrameLayout(context) {
    private var listener: SAInterface? = null
    private var placementId = 0
    private var loaded = false

    fun setListener(listener: SAInterface) {
        this.listener = listener
    }

    fun setTestMode(value: Boolean) = log("SABannerAd test mode $value")

    fun setColorTransparent() = setBackgroundColor(0)

    fun load(placementId: Int) {
        this.placementId = placementId
        log("SABannerAd load $placementId ${layoutParams?.width}x${layoutParams?.height}")
        onMain {
            loaded = !AwesomeAds.noFill
            listener?.onEvent(placementId, if (loaded) SAEvent.adLoaded else SAEvent.adEmpty)
        }
    }

    fun hasAdAvailable() = loaded

    fun play(activity: Activity) {
        log("SABannerAd play $placementId")
        val event = if (loaded) SAEvent.adShown else SAEvent.adFailedToShow
        onMain { listener?.onEvent(placementId, event) }
    }

    fun close() {
        log("SABannerAd close $placementId")
        loaded = false
    }
}
