/*
 * Gson-mapped record of one tracked request within a group, with the snake_case JSON keys mapped
 * to camelCase properties; waiver is the only nullable property.
 */
package waiver.model

import com.obmenia.waiverforever.utils.KeepField
import com.google.gson.annotations.SerializedName

@KeepField
data class GroupTracking(val id:String,
                         val email:String,
                         val status:String,
                         val datetime: Long,
                         @SerializedName("human_name")val humanName:String,
                         @SerializedName("fulfilled_datetime") val fulfilledDatetime:Long,
                         @SerializedName("signed_datetime")val signedDatetime:Long,
                         val waiver:String?
){
    /**
     * Exact, case-sensitive match, so any other status text, including "Expired", counts as not
     * expired.
     */
    val isExpired: Boolean get() = "expired" == status
}
