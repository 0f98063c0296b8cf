package app.waiver.event

import app.account.RemoteDocListParams
import com.obmenia.rn.tab.templates.WaiverPage

/**
 * Equality covers both the request params and the loaded page.
 */
data class WaiverListDataLoadedEvent(val params: RemoteDocListParams, val searchWaiverResponse: WaiverPage)
