/*
 * Filter, paging and sort options for listing remote documents; defaults are page 1, 20 per page,
 * zero time bounds, no filters.
 */
package app.account

import com.obmenia.rn.tab.templates.SortType

data class RequestRemoteDocListParams(val templateIds: List<String> = emptyList(), val groupId: String? = null, val keyword: String? = null, val pageIndex: Int = 1, val perPage: Int = 20, val startTimeInMillis: Long = 0L, val endTimeInMillis: Long = 0L, val status: String? = null, val sources: List<String>? = null, val sorts: List<SortType> = emptyList())
