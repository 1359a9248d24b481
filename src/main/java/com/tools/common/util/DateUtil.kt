/*
 * Creates a new SimpleDateFormat in Locale.CHINA on every call, so no formatter is shared between
 * threads. A null text is parsed as "", which throws ParseException and so gives null.
 */
package com.tools.common.util

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object DateUtil {
    /** The date that [text] names in [pattern]; null when it doesn't parse. */
    fun strToDate(text: String?, pattern: String): Date? = try {
        SimpleDateFormat(pattern, Locale.CHINA).parse(text ?: "")
    } catch (e: ParseException) {
        null
    }

    /** [date] in [pattern]; "" for none. */
    fun dateToStr(date: Date?, pattern: String): String = date?.let { SimpleDateFormat(pattern, Locale.CHINA).format(it) } ?: ""
}
