/*
 * Search response: an overall total and the matching request groups.
 */
package waiver.model

import com.obmenia.waiverforever.utils.KeepField

@KeepField
data class SearchRequestWaiverResult(val total:Int, val groups:List<SearchRequestWaiverResultGroup>)
