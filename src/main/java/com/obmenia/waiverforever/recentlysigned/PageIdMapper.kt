/*
 * Maps a page list to its ids in the same order, and an empty list gives an empty list.
 */
package com.obmenia.waiverforever.recentlysigned

import com.obmenia.waiverforever.recentlysigned.repository.WaiverDetailPage

internal object PageIdMapper : (List<WaiverDetailPage>) -> List<String> {
    override fun invoke(doc: List<WaiverDetailPage>) = doc.map { it.id }
}
