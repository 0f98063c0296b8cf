/*
 * Optional error code and message, timestamped in epoch milliseconds when constructed.
 */
package app.account

data class Error(val code: String? = null, val msg: String? = null, val time: Long = System.currentTimeMillis())
