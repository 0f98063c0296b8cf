/*
 * Loads waivers from the server. fetchWaiverIds turns a callback-based list request into a suspend
 * call that resumes with the ids of one page, and posts the whole page as an event. getDetail
 * fetches one waiver's content and wraps it as a RemoteDoc.
 */
package com.obmenia.waiverforever.recentlysigned.repository

import app.account.RequestRemoteDocListParams as RemoteDocListParams
import app.account.SignedDocSource
import app.api.WaiverApi
import com.obmenia.rn.tab.templates.WaiverPage
import com.obmenia.utils.postEvent
import com.obmenia.waiverforever.api.response.BusinessException
import com.obmenia.waiverforever.api.response.ErrorInfo
import com.obmenia.waiverforever.bean.RemoteDoc
import com.obmenia.waiverforever.ktx.extension.apiService
import com.obmenia.waiverforever.ktx.extension.callOrThrow
import com.obmenia.waiverforever.recentlysigned.WaiverDetailViewModel
import coroutine.resumeWithError
import coroutine.resumeWithValue
import app.waiver.event.WaiverListDataLoadedEvent
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.suspendCancellableCoroutine
import app.network.BaseCallback
import retrofit2.Call

class RemoteWaiverRepository(val requestParams: WaiverDetailViewModel.RequestParams) : WaiverRepository {
    override suspend fun fetchWaiverIds(index: Int): List<String> {
        // Without remote params there is nothing to request, so this throws before any network
        // call.
        val remoteParams = requestParams.remoteRequestParams
            ?: throw BusinessException(null, "params is null")
        // Only the page index changes; all other filters come from the stored params.
        val params = remoteParams.copy(pageIndex = index)
        // Suspends until WaiverFetchCallback resumes the continuation with ids or an error.
        return suspendCancellableCoroutine {
            WaiverApi.listWaivers(
                params.templateIds,
                params.groupId,
                params.keyword,
                params.pageIndex,
                params.perPage,
                params.startTimeInMillis,
                params.endTimeInMillis,
                params.status,
                params.sources,
                params.sorts,
                WaiverFetchCallback(params, it),
            )
        }
    }

    override suspend fun getDetail(id: String): SignedDocSource {
        val apiData = apiService().getWaiverContent(id).callOrThrow()
        return RemoteDoc.createFrom(apiData!!)
    }

    /**
     * An empty list gives 0. Otherwise indexOf gives -1 when startDocId is absent.
     */
    override fun getCurrentIndex(): Int =
        requestParams.initialDocIds.run { if(isEmpty()) 0 else indexOf(requestParams.startDocId) }

    class WaiverFetchCallback(
        private val params: RemoteDocListParams,
        private val continuation: CancellableContinuation<List<String>>,
    ) : BaseCallback<WaiverPage>() {
        /**
         * Turns the API error into a BusinessException thrown from the suspended fetchWaiverIds.
         */
        override fun onError(call: Call<WaiverPage>, error: ErrorInfo) {
            super.onError(call, error)
            continuation.resumeWithError(BusinessException(error))
        }

        override fun onSuccess(
            call: Call<WaiverPage>,
            response: WaiverPage
        ) {
            // The full page goes out as an event first, then only its ids are returned. For
            // example, three waivers return three ids in response order.
            postEvent(WaiverListDataLoadedEvent(params, response))
            continuation.resumeWithValue(response.waivers.map {
                it.id
            })
        }

    }
}
