// Stand-in for the SuperAwesome SDK's utilities: the one that SuperAwesomeAdapter calls.
package tv.superawesome.lib.sautils

object SAUtils {
    fun randomNumberBetween(min: Int, max: Int) = (min..max).random()
}
