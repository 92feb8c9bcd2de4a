// Stand-in for the SuperAwesome SDK's build facts, which SuperAwesomeAdapter reads by reflection.
package tv.superawesome.sdk

object BuildConfig {
    const val VERSION_NAME = "7.2.19"
}
