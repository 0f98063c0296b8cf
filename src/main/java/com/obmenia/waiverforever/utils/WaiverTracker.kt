package com.obmenia.waiverforever.utils

object WaiverTracker {
    @JvmStatic
    fun logInfo(listener: WaiverUtil.OperationListener) {
    }

    @JvmStatic
    fun handleFailure(listener: WaiverUtil.OperationListener, part1: String?, part2: String?) {
    }
}
