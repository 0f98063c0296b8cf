/*
 * Tracking list with totals; processedCount sums pending and fulfilled, so 3 and 5 give 8.
 */
package waiver.model

import com.obmenia.waiverforever.utils.KeepField

@KeepField
data class GroupTrackingResult(val trackings: List<GroupTracking>, val total:Int, val pending:Int, val fulfilled:Int){
    val processedCount get() = pending + fulfilled
}
