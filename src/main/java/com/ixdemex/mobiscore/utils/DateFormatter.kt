/*
 * Each call builds its own SimpleDateFormat, so concurrent callers share no formatter state;
 * seconds times 1000 gives the milliseconds Date takes, e.g. 90 becomes 90000.
 */
package com.ixdemex.mobiscore.utils

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object DateFormatter {

    /** The moment given in seconds since 1970, written in the pattern in the device's zone and language (or the locale's). */
    @JvmStatic
    @JvmOverloads
    fun format(seconds: Long, pattern: String, locale: Locale = Locale.getDefault()): String =
        SimpleDateFormat(pattern, locale).format(Date(seconds * 1000))
}
