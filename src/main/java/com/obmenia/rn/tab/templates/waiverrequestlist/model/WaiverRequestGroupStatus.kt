/*
 * Maps the status strings in JSON, through Gson's serialized names, to a label, a color and a sort
 * priority for waiver request groups.
 */
package com.obmenia.rn.tab.templates.waiverrequestlist.model

import com.obmenia.waiverforever.R
import com.google.gson.annotations.SerializedName

enum class WaiverRequestGroupStatus(
    val nameResId: Int, val color: Int, val orderPriority: Int
) {
    @SerializedName("open")
    OPEN(R.string.waiver_request_status_collecting, 0xFF40B528.toInt(), 0),

    /**
     * Shares OPEN's label, color and priority, so the two statuses show and sort alike.
     */
    @SerializedName("partly_accepted")
    PARTLY_ACCEPTED(R.string.waiver_request_status_collecting, 0xFF40B528.toInt(), 0),

    @SerializedName("accepted")
    ACCEPTED(R.string.waiver_request_status_paused, 0xFFFF6528.toInt(), 1),
}
