/*
 * Single text check; isBlank already covers the empty string, so only null needs its own test.
 */
package app.location.util

object StringUtil {
    /** Null, empty and blank text count as empty. */
    fun isEmpty(text: CharSequence?): Boolean = text == null || text.isBlank()
}
