package com.obmenia.rn.tab.templates.waiverrequestlist

import app.log.LogUtil
import app.ui.DisposableManager
import app.ui.EventBus
import app.ui.ThreadUtils
import app.ui.ToastUtils
import app.waiver.event.DeleteWaiverRequestGroupEvent
import com.obmenia.rn.tab.templates.waiverrequestlist.model.WaiverRequestGroupStatus
import com.obmenia.utils.postEvent
import com.obmenia.waiverforever.R
import com.obmenia.waiverforever.api.response.BusinessException
import com.obmenia.waiverforever.ktx.extension.apiService
import com.obmenia.waiverforever.ktx.extension.callWithRetry
import com.obmenia.waiverforever.ktx.extension.toRequestBody
import io.reactivex.android.schedulers.AndroidSchedulers
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.channels.trySendBlocking
import kotlinx.coroutines.flow.channelFlow
import waiver.model.SearchRequestWaiverResultGroup

private class RefreshStateTask(private val listener: RequestGroupAdapter.RequestGroupAdapterListener, private val activity: WaiverRequestListActivity) :
    RequestGroupAdapter(requestGroupAdapterListener = listener) {
            override fun refreshState() {
                if (activity.listState.isRequesting) {
                    // Setting the footer to 0 before fetching means a repeat call while it is
                    // still 0 starts no second fetch.
                    if (activity.listState.viewAdapter.getFooterState() != 0) {
                        activity.listState.viewAdapter.setFooterState(0)
                        activity.fetchData(false)
                    }
                } else {
                    activity.listState.viewAdapter.setFooterState(2)
                }
            }
        }

private suspend fun fetchData(isFirstPage: Boolean, keepContentWhenRefreshing: Boolean) {
    try {
        val data = mapOf(
            "page" to if (isFirstPage) 1 else listState.page,
            "perPage" to 20,
            "status" to if (searchParams.statuses.isEmpty()) {
                // An empty filter sends every status name, lowercased.
                WaiverRequestGroupStatus.values().map { it.name.lowercase() }
            } else if (searchParams.statuses.contains("OPEN".lowercase())) {
                // Picking OPEN also asks for PARTLY_ACCEPTED groups. The list is a copy, so
                // searchParams.statuses is left unchanged.
                searchParams.statuses.toMutableList().apply { add("PARTLY_ACCEPTED".lowercase()) }
            } else {
                searchParams.statuses
            },
            "start_ts" to searchParams.startTime / 1000,
            "end_ts" to searchParams.endTime / 1000,
        ).toMutableMap().apply {
            // group_name is sent only when the search text is non-empty.
            binding.searchInput.text.toString().takeIf { it.isNotEmpty() }?.let { put("group_name", it) }
        }
        // A null response throws NullPointerException, which the BusinessException catch below
        // does not handle.
        val response = apiService().searchGroup(requestId = template.id, requestBody = data.toRequestBody()).callWithRetry()!!
        // The first page replaces the groups and resets the page counter to 1.
        if (isFirstPage) {
            listState.page = 1
            listState.setGroups(response.groups)
        } else {
            listState.page++
        }
        updateLoadingStateStatic(false, keepContentWhenRefreshing)
        binding.refreshLayout.isRefreshing = false
        updateEmptyStateStatic()
        // Marked before the delayed select, so the tip runs once even if another fetch lands
        // within 600 ms.
        if (listState.viewAdapter.itemCount > 0 && !hasShownExpandMenuTipStatic()) {
            markExpandMenuTipShownStatic()
            ThreadUtils.postDelayed({ listState.viewAdapter.setSelectedPosition(0) }, 600)
        }
    } catch (e: BusinessException) {
        ToastUtils.showShort("${e.errorCode} ${e.errorMsg}")
        updateLoadingStateStatic(false, keepContentWhenRefreshing)
        binding.refreshLayout.isRefreshing = false
        updateEmptyStateStatic()
        binding.refreshLayout.isRefreshing = false
        listState.viewAdapter.setFooterState(-1)
    }

}

private suspend fun observeGroupDeletes() {
    channelFlow<DeleteWaiverRequestGroupEvent> {
        val subscription = EventBus.getInstance().toObservable(DeleteWaiverRequestGroupEvent::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(AndroidSchedulers.mainThread())
            .subscribe { event -> trySendBlocking(event) }
        DisposableManager.add(subscription)
        // Runs when the collector is cancelled. collect suspends until then.
        awaitClose {
            DisposableManager.remove(subscription)
        }
    }.collect { event ->
        listState.viewAdapter.removeItem(event.group.id)
        updateEmptyStateStatic()
    }
}

private suspend fun deleteGroup(group: SearchRequestWaiverResultGroup) {
    try {
        progressDialogHandler.show(getString(R.string.loading), false)
        val data = mapOf("groupId" to group.id)
        apiService().deleteGroup(template.id, data.toRequestBody()).callWithRetry()
        // Posted only after the delete succeeds; observeGroupDeletes then removes the row.
        postEvent(DeleteWaiverRequestGroupEvent(group))
    } catch (e: BusinessException) {
        LogUtil.errorWithCause("WaiverRequestListFragment", "[deleteGroup] error", e)
    } finally {
        // Runs after both success and failure.
        postDelayedReset(1000L)
    }

}
