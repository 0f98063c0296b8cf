/*
 * Shorthand getters for a Calendar's day of month, its zero-based month (January is 0) and its
 * year.
 */
package app.ui

import java.util.Calendar

val Calendar.dayOfMonth: Int
    get() = this[Calendar.DAY_OF_MONTH]

val Calendar.month: Int
    get() = this[Calendar.MONTH]

val Calendar.year: Int
    get() = this.get(Calendar.YEAR)
