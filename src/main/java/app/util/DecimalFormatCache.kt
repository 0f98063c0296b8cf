/*
 * Holds four per-thread DecimalFormat slots and a flag that get() always reports as false.
 */
package app.util

import java.text.DecimalFormat

object DecimalFormatCache {
    private val enabled = false

    // 每个槽位一个 ThreadLocal，按线程保存 DecimalFormat
    private val formatters = Array(4) { ThreadLocal<DecimalFormat?>() }


    /**
     * 返回启用标志（固定为 false）
     */
    fun get() = enabled
}
