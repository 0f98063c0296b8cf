/*
 * Gson-mapped request group returned by a search, carrying counts, optional contact info and note,
 * and its documents. Groups sort by their status's orderPriority, with ties broken newest first.
 * availableOptions derives the actions a group allows from its status and its counts.
 */
package waiver.model

import com.obmenia.rn.tab.templates.OnlineDoc
import com.obmenia.rn.tab.templates.waiverrequestlist.model.WaiverRequestGroupOption
import com.obmenia.rn.tab.templates.waiverrequestlist.model.WaiverRequestGroupStatus
import com.obmenia.waiverforever.utils.KeepField
import com.google.gson.annotations.SerializedName

@KeepField
data class SearchRequestWaiverResultGroup(val id:String,
                                          val status: WaiverRequestGroupStatus?,
                                          @SerializedName("group_size")val groupSize:Int,
                                          val name:String,
                                          val datetime:Long,
                                          val count:Int,
                                          @SerializedName("accepted_count")val acceptedCount:Int,
                                          @SerializedName("pending_count")val pendingCount:Int,
                                          @SerializedName("revoked_count")val revokedCount:Int,
                                          @SerializedName("contact_info")val contactInfo:String?,
                                          @SerializedName("group_note")val groupNote:String?,
                                          val waivers:List<OnlineDoc>):Comparable<SearchRequestWaiverResultGroup>{

    // Ordered by status priority, then newest first
    override fun compareTo(other: SearchRequestWaiverResultGroup): Int {
        // A null status counts as priority 0, so it sorts alongside any status whose orderPriority
        // is 0.
        val byStatus = (status?.orderPriority ?: 0).compareTo(other.status?.orderPriority ?: 0)
        // Negating the datetime comparison puts larger timestamps first: 200 against 100 gives -1,
        // so the later group sorts earlier.
        return if (byStatus != 0) byStatus else -datetime.compareTo(other.datetime)
    }

    /**
     * Recomputed on each read; pause and resume never both appear, and delete can be added to
     * either or stand alone.
     */
    val availableOptions get(): List<WaiverRequestGroupOption> {
        val list = ArrayList<WaiverRequestGroupOption>()
        if(status == WaiverRequestGroupStatus.OPEN || status == WaiverRequestGroupStatus.PARTLY_ACCEPTED){
            list.add(WaiverRequestGroupOption.PAUSE)
        }else if(status == WaiverRequestGroupStatus.ACCEPTED){
            list.add(WaiverRequestGroupOption.RESUME)
        }
        // Delete is offered only when every request is still pending: count 4 with pendingCount 4
        // allows it, while pendingCount 3 does not.
        if(count == pendingCount){
            list.add(WaiverRequestGroupOption.DELETE)
        }
        return list
    }

    val isAccepted get() = status == WaiverRequestGroupStatus.ACCEPTED
}
