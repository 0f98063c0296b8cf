package app.ui

import java.text.SimpleDateFormat
import java.util.Locale

object DateStringConverter {
    /**
     * Formats the timestamp as a date only and parses it back, which gives midnight of that day in
     * the default time zone.
     */
    fun normalizeDateMillis(utcMillis: Long): Long {
        val sdf = SimpleDateFormat("yyyy_MM_dd", Locale.ENGLISH)

        return sdf.parse(sdf.format(utcMillis)).time
    }
}
