/*
 * Holds the app's privacy and debug options; each setter stores the value, then calls the
 * listeners in list order on the caller's thread, even when the value is unchanged.
 */
package com.cleversolutions.ads

/** The app-wide ad options: each change is handed on to every listener added. */
object AdsSettings {
    interface OptionsListener {
        fun onGDPRStateChanged(hasConsent: Boolean?)
        fun onCCPAStateChanged(hasConsent: Boolean?)
        fun onTaggedForChildrenChanged(isTagged: Boolean?)
        fun onMuteAdSoundsChanged(muteAdSounds: Boolean)
        fun onDebugModeChanged(isDebug: Boolean)
    }

    val optionChangedEvent = mutableListOf<OptionsListener>()

    var debugMode = false
        set(value) {
            field = value
            optionChangedEvent.forEach { it.onDebugModeChanged(value) }
        }

    var consent: Boolean? = null
        set(value) {
            field = value
            optionChangedEvent.forEach { it.onGDPRStateChanged(value) }
        }

    var doNotSell: Boolean? = null
        set(value) {
            field = value
            // Listeners get the consent to sell, not the flag: true arrives as false, and null
            // stays null.
            optionChangedEvent.forEach { it.onCCPAStateChanged(value?.not()) }
        }
}
