/*
 * Gives a delayed post to the main looper and one single-thread executor, so background tasks run
 * one at a time in the order posted.
 */
package com.cleversolutions.basement

import android.content.Context
import android.net.ConnectivityManager
import android.os.Handler
import android.os.Looper
import com.cleversolutions.ads.mediation.ContextService
import java.util.concurrent.Executors

/** Runs work on the main thread, or on its own background thread. */
object CASHandler {
    private val background = Executors.newSingleThreadExecutor()

    fun main(delayMillis: Long, action: () -> Unit) {
        Handler(Looper.getMainLooper()).postDelayed(action, delayMillis)
    }

    fun post(action: () -> Unit) {
        background.execute(action)
    }

    /**
     * False when no Activity was handed in, the service is missing, or no network is active and
     * connected.
     */
    @Suppress("DEPRECATION")
    val isNetworkConnected: Boolean
        get() = (ContextService.INSTANCE.contextOrNull?.getSystemService(Context.CONNECTIVITY_SERVICE)
                as? ConnectivityManager)?.activeNetworkInfo?.isConnected == true
}
