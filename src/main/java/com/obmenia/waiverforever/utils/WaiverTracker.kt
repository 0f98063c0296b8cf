/*
 * Two static entry points that take an operation listener and optional text parts, both with empty
 * bodies.
 */
package com.obmenia.waiverforever.utils

object WaiverTracker {
    @JvmStatic
    fun logInfo(listener: WaiverUtil.OperationListener) {
    }

    @JvmStatic
    fun logDetails(listener: WaiverUtil.OperationListener, part1: String?, part2: String?) {
    }
}
