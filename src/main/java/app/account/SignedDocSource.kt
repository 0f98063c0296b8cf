/*
 * Supplies a signed document's JSON content, its actions and an optional key.
 */
package app.account

import com.obmenia.rn.tab.templates.OnlineDoc

interface SignedDocSource {
    val contentJSON: String
    val options: List<OnlineDoc.WaiverAction>
    val signedDocKey: String?
}
