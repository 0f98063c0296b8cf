/*
 * Repository backed by DocDatabase. The ordered ids come only from the request params, so
 * fetchWaiverIds returns an empty list. Details are read from the local database by id.
 */
package com.obmenia.waiverforever.recentlysigned.repository

import app.account.SignedDocSource
import com.obmenia.waiverforever.recentlysigned.WaiverDetailViewModel
import database.DocDatabase

class LocalWaiverRepository(val requestParams: WaiverDetailViewModel.RequestParams) : WaiverRepository {
    /**
     * Gives -1 when startDocId is not in initialDocIds, including when that list is empty.
     */
    override fun getCurrentIndex(): Int =
        requestParams.initialDocIds.indexOfFirst { it == requestParams.startDocId  }
    override suspend fun fetchWaiverIds(index: Int): List<String> {
        return listOf()
    }
    override suspend fun getDetail(id: String): SignedDocSource {
        return DocDatabase.getInstance().getDoc(id)
    }
}
