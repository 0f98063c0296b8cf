/*
 * A ViewModel backing a swipeable list of waiver detail pages, with all screen state kept in one
 * StateFlow that is replaced through copy-on-update. initialize picks a local or remote repository
 * once and seeds placeholder pages from the initial ids. loadPageDetail later fills one page, and
 * onPageChanged fetches more ids as the user nears the end. Page removal comes from two sources
 * started at construction: delete events on the event bus and database-change callbacks from the
 * registered core. initialize must run before any loading, because repo assumes a repository
 * exists.
 */
package com.obmenia.waiverforever.recentlysigned

import androidx.annotation.Keep
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import app.account.RequestRemoteDocListParams as RemoteDocListParams
import app.account.SignedDocSource
import app.ui.DisposableManager
import app.ui.EventBus
import app.waiver.event.EditRemoteWaiverEvent
import app.log.LogUtil
import json.JsonData
import io.reactivex.android.schedulers.AndroidSchedulers
import app.template.TemplateConfigProcessor
import database.DocDatabase

import com.obmenia.rn.tab.templates.OnlineDoc
import com.obmenia.waiverforever.api.response.BusinessException
import com.obmenia.waiverforever.recentlysigned.repository.LocalWaiverRepository
import com.obmenia.waiverforever.recentlysigned.repository.RemoteWaiverRepository
import com.obmenia.waiverforever.recentlysigned.repository.WaiverDetailPage
import com.obmenia.waiverforever.recentlysigned.repository.WaiverRepository
import com.obmenia.waiverforever.utils.CoreHolder
import com.obmenia.waiverforever.utils.KeepField
import com.tencent.mmkv.MMKV

import kotlin.math.ceil

import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.channels.trySendBlocking
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class WaiverDetailViewModel : ViewModel() {

    private val _uiState = MutableStateFlow(UiState())
    val uiState: StateFlow<UiState> = _uiState.asStateFlow()
    private var repository: WaiverRepository? = null
    /**
     * Throws if read before initialize has assigned a repository.
     */
    private val repo: WaiverRepository
        get() = repository!!
    /**
     * Held so that loadMorePages never starts a second fetch while one is still active.
     */
    private var loadJob: Job? = null

    init {
        // Starts delete monitoring at construction; it runs until viewModelScope is cancelled.
        collect()
    }

    fun initialize(requestParams: RequestParams) {
        // Repeat calls keep the existing repository and state untouched.
        if (repository != null) return
        repository = if (requestParams.local) {
            LocalWaiverRepository(requestParams)
        } else {
            RemoteWaiverRepository(requestParams)
        }
        val docIds = requestParams.initialDocIds
        // The guide shows only if its persisted flag is unset and there are at least two pages.
        // hasMore is set only for remote lists seeded with 20 or more ids, e.g. 20 gives true and
        // 19 gives false.
        _uiState.update {
            it.copy(
                pages = docIds.map { docId ->
                    WaiverDetailPage(id = docId, doc = null)
                },
                currentIndex = repo.getCurrentIndex(),
                showSwitchGuide = !MMKV.defaultMMKV()
                    .decodeBool(SCROLL_TO_SWITCH_WAIVERS_GUIDE_SHOWN) && docIds.size > 1,
                hasMore = if (!requestParams.local && docIds.size >= 20) true else false
            )
        }
    }

    suspend fun loadPageDetail(docId: String) {
        // The docId must already be among the pages.
        val currentPage = _uiState.value.pages.indexOfFirst { it.id == docId }
        val page = _uiState.value.pages[currentPage]

        if (page.doc != null) return

        LogUtil.debugFormat("WaiverDetailViewModel", "[loadPageDetail] id: %s", docId)
        // Marks the page loading and clears any previous error or unsupported flag before the
        // suspending fetch.
        updatePage(currentPage, page.copy(isLoading = true, loadErrorMsg = null, isUnsupportedWaiver = false))

        val newPage = try {
            val doc = repo.getDetail(page.id)
                ?: throw BusinessException(null, "waiver not found")

            // Docs failing the version check are flagged unsupported and stored without doc, so a
            // later call for the same id fetches again.
            if (TemplateConfigProcessor.instance.isVersionAtLeast70(JsonData(doc.contentJSON))) {
                page.copy(
                    doc = doc,
                    isLoading = false,
                    loadErrorMsg = null,
                    isUnsupportedWaiver = false
                )
            } else {
                page.copy(
                    isLoading = false,
                    loadErrorMsg = null,
                    isUnsupportedWaiver = true
                )
            }
        } catch (error: BusinessException) {
            page.copy(
                isLoading = false,
                loadErrorMsg = "${error.errorCode} ${error.errorMsg}",
                isUnsupportedWaiver = false
            )
        }
        // The index is looked up again because pages may have been removed or appended while
        // suspended; if the page is gone, the result is dropped.
        val latestIndex = _uiState.value.pages.indexOfFirst { it.id == docId }
        if (latestIndex >= 0) updatePage(latestIndex, newPage)
    }

    private fun loadMorePages() {
        if (loadJob?.isActive != true && _uiState.value.hasMore) {
            loadJob = viewModelScope.launch {
                // ids are fetched 20 per page
                val pageIndex = ceil((_uiState.value.pages.size + 1.0) / 20).toInt()
                val remoteWaiver = try {
                    repo.fetchWaiverIds(pageIndex)
                } catch (err: BusinessException) {
                    // A failed fetch leaves hasMore unchanged, so the next qualifying page change
                    // retries.
                    return@launch
                }
                val newPages = _uiState.value.pages.toMutableList()
                for (id in remoteWaiver) {
                    // Ids already present are skipped, keeping page ids unique and the existing
                    // order intact.
                    if (newPages.all { it.id != id }) {
                        newPages.add(WaiverDetailPage(id = id))
                    }
                }
                _uiState.update {
                    // A short batch ends paging.
                    it.copy(pages = newPages, hasMore = remoteWaiver.size == 20)
                }
            }
        }
    }

    private fun removePage(docId: String?) {
        val removeIndex = _uiState.value.pages.indexOfFirst {
            it.id == docId
        }
        if (removeIndex >= 0) {
            val pages = _uiState.value.pages.toMutableList()
            pages.removeAt(removeIndex)
            // Clamps the index into the shorter list, e.g. 5 pages at index 4, remove one, and the
            // index becomes 3.
            val newIndex = minOf(pages.size - 1, _uiState.value.currentIndex)
            _uiState.update { it.copy(pages = pages, currentIndex = newIndex) }
        }
    }

    /**
     * update retries the lambda on concurrent change, so the copy is rebuilt from the latest list.
     */
    private fun updatePage(index: Int, newPage: WaiverDetailPage) {
        _uiState.update {
            val newList = it.pages.toMutableList()
            newList[index] = newPage
            it.copy(pages = newList)
        }
    }

    fun markCheckedIn(signedDoc: SignedDocSource) {
        _uiState.update {
            val newSet = it.checkedInAfterEnter.toMutableSet()
            // The key must be non-null; the set ignores repeated check-ins of the same doc.
            newSet.add(signedDoc.signedDocKey!!)
            it.copy(checkedInAfterEnter = newSet)
        }
    }

    fun dismissSwitchGuide() {
        // Persisted so the guide stays hidden on later visits too.
        MMKV.defaultMMKV().encode(SCROLL_TO_SWITCH_WAIVERS_GUIDE_SHOWN, true)
        _uiState.update {
            it.copy(showSwitchGuide = false)
        }
    }

    fun onPageChanged(index: Int) {
        _uiState.update { it.copy(currentIndex = index) }
        // Prefetch starts within 10 pages of the end, e.g. with 20 pages any index from 10 up
        // triggers it.
        if (index >= _uiState.value.pages.size - 10) {
            loadMorePages()
        }
    }

    private fun collect() {
        viewModelScope.launch {
            monitorWaiverDelete()
        }
    }

    /**
     * Kept from code shrinking, since it is reached through the core registered in
     * monitorWaiverDelete rather than by a direct call.
     */
    @Keep
    fun onEventMainThread(event: CoreHolder.TaskParams?) {
        if (event == null) {
            return
        }
        if (event.code == DocDatabase.CHANGED) {
            val rowId = event.extras.getLong("rowId")
            val action = event.extras.getInt("action")
            // action 3000 removes the page of this row
            if (action == 3000) {
                // The row id is compared as a string, so it only matches pages whose id is that
                // number.
                removePage(rowId.toString())
            }
        }
    }

    /**
     * Bridges the RxJava event bus into a Flow. The subscription is tracked in DisposableManager
     * and removed once the collector is cancelled.
     */
    private fun CoroutineScope.eventFlow() = callbackFlow<EditRemoteWaiverEvent> {
        val subscription = EventBus.getInstance().toObservable(
            EditRemoteWaiverEvent::class.java
        ).subscribeOn(AndroidSchedulers.mainThread()).observeOn(AndroidSchedulers.mainThread()).subscribe {
            trySendBlocking(it)
        }
        DisposableManager.add(subscription)

        awaitClose {
            DisposableManager.remove(subscription)
        }
    }

    private suspend fun monitorWaiverDelete() {
        // Suspends until both children end, which happens only when viewModelScope is cancelled.
        coroutineScope {
            launch {
                eventFlow()
                    .filter { it.option == OnlineDoc.WaiverAction.delete }
                    .collectLatest {
                        removePage(it.waiver.signedDocKey)
                    }
            }
            launch {
                try {
                    // The finally block pairs unregister with register when the ViewModel is
                    // cleared.
                    CoreHolder.getCore().register(this@WaiverDetailViewModel)
                    awaitCancellation()
                } finally {
                    CoreHolder.getCore().unregister(this@WaiverDetailViewModel)
                }
            }
        }
    }

    /**
     * Immutable snapshot emitted by uiState; currentIndex points into pages.
     */
    data class UiState(
        // 所有页面及详情，滑动切换
        val pages: List<WaiverDetailPage> = emptyList(),
        val currentIndex: Int = 0,
        val checkedInAfterEnter: Set<String> = emptySet(),
        val showSwitchGuide: Boolean = true,
        val hasMore: Boolean = true,
    )

    /**
     * local selects the repository type, and initialDocIds seeds the pages in order.
     */
    @KeepField
    data class RequestParams(
        val local: Boolean = false,
        val startDocId: String = "",
        val initialDocIds: List<String> = emptyList(),
        val remoteRequestParams: RemoteDocListParams? = null,
    )

    companion object {
        /**
         * MMKV key recording that the swipe guide was dismissed.
         */
        private const val SCROLL_TO_SWITCH_WAIVERS_GUIDE_SHOWN = "scroll_to_switch_waivers_guide_shown"
    }
}
