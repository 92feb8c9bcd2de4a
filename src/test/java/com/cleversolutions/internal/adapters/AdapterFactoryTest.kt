/*
 * Checks how DefaultAdapterFactory maps names: each listed name yields an adapter whose net equals
 * it, and an unknown name gives null. Two other names throw ClassNotFoundException because their
 * classes are absent here.
 */
package com.cleversolutions.internal.adapters

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Test

class AdapterFactoryTest : AdsHost() {
    @Test
    fun eachListedNameGivesItsAdapterAndAnUnknownNameNull() {
        val factory = DefaultAdapterFactory()
        for (net in listOf("AdMob", "InMobi", "Unity", "Kidoz", "SuperAwesome", "LastPage")) {
            assertEquals(net, factory.createFor(net)!!.net)
        }
        assertNull(factory.createFor("Teen"))
        // The AdMob adapter is made, but its initialize reports failure with this message instead
        // of throwing.
        val adMob = initialize("AdMob", "{}")
        assertEquals(false, adMob.initialized)
        assertEquals("AdMob SDK is not in this build", adMob.initError)
    }

    @Test
    fun reflectedAdaptersThrowWhenTheirClassesAreAbsent() {
        for (net in listOf("VAST", "PSVTarget")) {
            assertThrows(ClassNotFoundException::class.java) { DefaultAdapterFactory().createFor(net) }
        }
    }
}
