/*
 * Immutable event pairing RequestRemoteDocListParams with a WaiverPage; data-class equality
 * compares both.
 */
package app.waiver.event

import app.account.RequestRemoteDocListParams
import com.obmenia.rn.tab.templates.WaiverPage

data class WaiverListDataLoadedEvent(val params: RequestRemoteDocListParams, val searchWaiverResponse: WaiverPage)
