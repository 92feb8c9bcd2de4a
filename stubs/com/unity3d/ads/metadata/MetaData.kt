// Stand-in for the Unity Ads SDK's metadata: what is committed goes to one store, the SDK's.
package com.unity3d.ads.metadata

import android.content.Context
import com.unity3d.ads.log

open class MetaData(context: Context) {
    private val entries = mutableMapOf<String, Any?>()

    operator fun set(key: String, value: Any?) {
        entries[key] = value
    }

    fun commit() {
        log("MetaData commit $entries")
        committed.putAll(entries)
    }

    companion object {
        /** Everything committed so far. */
        val committed = mutableMapOf<String, Any?>()
    }
}

class MediationMetaData(context: Context) : MetaData(context) {
    fun setName(name: String) = set("mediation.name", name)

    fun setVersion(version: String) = set("mediation.version", version)
}
