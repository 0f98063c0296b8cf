/*
 * Prefixes a token for use as an Authorization value, so "abc" becomes "Bearer abc".
 */
package app.network

fun String.bearer(): String = "Bearer $this"
