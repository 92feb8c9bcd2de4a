/*
 * Maps a network name to a mediation adapter. Most known names construct an adapter directly, and
 * two names load a provider class by reflection. Any other name goes to an optional factory that
 * is loaded reflectively when this factory is built; if that factory is absent, unknown names
 * yield null.
 */
package com.cleversolutions.internal.adapters

import com.cleversolutions.ads.mediation.AdapterFactory
import com.cleversolutions.ads.mediation.MediationAdapter
import com.cleversolutions.lastpagead.LastPageAdapter

internal class DefaultAdapterFactory : AdapterFactory {

    /**
     * Any Throwable is caught here, so a missing class and a failed instantiation both leave this
     * null; a class that isn't an AdapterFactory also gives null through the safe cast.
     */
    private val fallbackFactory: AdapterFactory? = try {
        Class.forName("com.cleversolutions.ads.mediation.TeenFactory")
            .newInstance() as? AdapterFactory
    } catch (ex: Throwable) {
        null
    }

    /**
     * Exceptions are not caught here, so a missing class throws out of createFor; an instance of
     * another type yields null.
     */
    private fun loadAdapter(className: String): MediationAdapter? {
        return Class.forName(className).newInstance() as? MediationAdapter
    }

    /**
     * Names are matched exactly, including case; "admob" falls through to the fallback factory.
     */
    override fun createFor(net: String): MediationAdapter? {
        return when (net) {
            "AdMob" -> AdMobAdapter()
            "AdColony" -> AdColonyAdapter()
            "IronSource" -> IronSourceAdapter()
            "Vungle" -> VungleAdapter()
            "Chartboost" -> ChartboostAdapter()
            "AppLovin" -> AppLovinAdapter()
            "StartApp" -> StartAppAdapter()
            "InMobi" -> InMobiAdapter()
            "Unity" -> UnityAdapter()
            "Kidoz" -> KidozAdapter()
            "SuperAwesome" -> SuperAwesomeAdapter()
            "VAST" -> loadAdapter("com.cleversolutions.ads.android.vastplayer.VASTProvider")
            "LastPage" -> LastPageAdapter()
            "PSVTarget" -> loadAdapter("com.cleversolutions.targetad.TargetAdProvider")
            else -> fallbackFactory?.createFor(net)
        }
    }
}
