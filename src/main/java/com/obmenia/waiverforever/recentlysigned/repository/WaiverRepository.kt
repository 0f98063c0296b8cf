/*
 * Contract shared by the local and remote sources. getCurrentIndex gives the starting position,
 * fetchWaiverIds loads ids for a page index, and getDetail loads one doc by id and may throw
 * BusinessException.
 */
package com.obmenia.waiverforever.recentlysigned.repository

import app.account.SignedDocSource
import com.obmenia.waiverforever.api.response.BusinessException

interface WaiverRepository {
    suspend fun fetchWaiverIds(index: Int): List<String>
    @Throws(BusinessException::class)
    suspend fun getDetail(id: String): SignedDocSource
    fun getCurrentIndex(): Int
}
