/*
 * Compares dot-separated version strings numerically, one part at a time.
 */
package com.obmenia.waiverforever.utils

import kotlin.math.max

object VersionComparator {
    /**
     * compare two versions
     *
     * @return positive if srcVersionName > dstVersionName, 0 if srcVersionName = dstVersionName, negative value if srcVersionName < dstVersionName.
     */
    fun compareVersions(srcVersionName: String, dstVersionName: String, maxParts: Int = Int.MAX_VALUE): Int {
        val srcParts = srcVersionName.split(".")
        val dstParts = dstVersionName.split(".")

        // Only the first maxParts parts are compared, and missing or non-numeric parts count as 0.
        // So "1.2" equals "1.2.0", and "1.10" is greater than "1.9" (10 - 9 = 1).
        val size = maxParts.coerceAtMost(max(srcParts.size, dstParts.size))

        for (i in 0 until size) {
            val srcPart = srcParts.elementAtOrNull(i)?.toIntOrNull() ?: 0
            val dstPart = dstParts.elementAtOrNull(i)?.toIntOrNull() ?: 0

            if (srcPart != dstPart) {
                return srcPart - dstPart
            }
        }

        return 0
    }
}
