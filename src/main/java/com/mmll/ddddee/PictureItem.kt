/*
 * A picture URL with a mutable checked flag that PictureGridAdapter shows as its check icon.
 */
package com.mmll.ddddee

/** A gallery picture of the puzzle's picker and whether it is chosen. */
class PictureItem(val url: String, val type: Int) {
    var isChecked = false
}
