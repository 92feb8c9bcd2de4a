/*
 * Gives the fixed SDK version string that networks receive as the mediation version.
 */
package com.cleversolutions.ads.android

object CAS {
    fun getSDKVersion() = "1.0.0"
}
