// Stand-in for the Kidoz SDK's initialization listener.
package com.kidoz.sdk.api.interfaces

interface SDKEventListener {
    fun onInitSuccess()
    fun onInitError(errorMessage: String?)
}
