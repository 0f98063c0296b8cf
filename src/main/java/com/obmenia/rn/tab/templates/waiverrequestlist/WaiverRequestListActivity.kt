/*
 * Shows a paged, searchable list of waiver request groups for one template, which arrives as JSON
 * in the intent, and lets the user pause, resume, delete or open each group. Search submit, the
 * filter bar callbacks, pull-to-refresh, the cancel button and load-more all lead into fetchData.
 * fetchData resets or keeps GroupListState, updates the loading and empty views, cancels any
 * earlier reloadJob and runs loadGroups in lifecycleScope. loadGroups replaces or appends groups
 * and uses a full page of 20 to decide whether more can load. Pause, resume and delete call the
 * API and then post bus events; the delete event is collected here to remove the row.
 */
package com.obmenia.rn.tab.templates.waiverrequestlist

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.os.SystemClock
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import app.binding.ActivityWaiverRequestListBinding
import app.log.LogUtil
import app.ui.AppContext
import app.ui.JsonParser
import app.ui.KeyboardUtils
import app.ui.ThreadUtils
import app.ui.ToastUtils
import app.dialog.ProgressDialogHelper
import app.waiver.event.WaiverRequestGroupChangedEvent
import com.obmenia.rn.tab.templates.waiverrequestlist.model.WaiverRequestGroupOption
import com.obmenia.rn.tab.templates.waiverrequestlist.model.WaiverRequestGroupStatus
import com.obmenia.template.component.TextDialog
import com.obmenia.utils.postEvent
import com.obmenia.waiverforever.R
import com.obmenia.waiverforever.api.response.BusinessException
import com.obmenia.waiverforever.app.BaseFragmentActivity
import com.obmenia.waiverforever.ktx.extension.apiService
import com.obmenia.waiverforever.ktx.extension.callWithRetry
import com.obmenia.waiverforever.ktx.extension.toRequestBody
import com.obmenia.waiverforever.utils.SharedPrefsUtils
import com.obmenia.waiverforever.waivermanager.model.Template
import com.bumptech.glide.Glide
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import waiver.model.SearchRequestWaiverResultGroup
import analytics.Analytics
import app.ui.DisposableManager
import app.ui.EventBus
import app.waiver.event.DeleteWaiverRequestGroupEvent
import io.reactivex.android.schedulers.AndroidSchedulers
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.channels.trySendBlocking
import kotlinx.coroutines.flow.channelFlow

class WaiverRequestListActivity : BaseFragmentActivity(), WaiverRequestListFilterBar.FilterBarDelegate {
    private lateinit var binding: ActivityWaiverRequestListBinding
    /**
     * Set once in onCreate from the parsed intent extra; every API call below reads its id from
     * it.
     */
    internal lateinit var template: Template
    /**
     * Holds paging state and the adapter; RefreshStateTask reaches it through its activity
     * reference rather than a copy.
     */
    internal val listState = GroupListState()
    /**
     * The same object is handed to the filter bar in onCreate, so filter changes made there are
     * read directly by loadGroups.
     */
    private val searchParams = WaiverRequestListFilterBar.SearchParams()
    /**
     * Lazy, so the helper is created only on the first pause, resume or delete.
     */
    private val progressDialogHandler by lazy { ProgressDialogHelper(this) }
    /**
     * Holds only the latest list request; fetchData cancels the previous one before starting a new
     * one, so an older search is not left running alongside a newer one.
     */
    private var reloadJob: Job? = null

    companion object

    /**
     * page is the last page number loaded. isRequesting is set true only when the last response
     * held exactly 20 groups, and that is what lets RefreshStateTask ask for another page.
     */
    internal class GroupListState {
        lateinit var viewAdapter: WaiverRequestListAdapter
        var isRequesting: Boolean = false
        var page: Int = 1
        var lastRefreshTime: Long = 0L

        /**
         * Goes back to page 1 and empties the adapter; viewAdapter must already be assigned, as
         * onCreate does, or the lateinit access throws.
         */
        fun reset() {
            page = 1
            isRequesting = false
            viewAdapter.setItems(null)
        }

        fun setGroups(groups: List<SearchRequestWaiverResultGroup>?) {
            viewAdapter.setItems(groups)
        }
    }

    /**
     * If the template extra does not parse, the activity finishes before inflating anything, so
     * every later method can rely on template and binding being set.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val templateJson = intent.getStringExtra("EXTRA_OBJ_TEMPLATE")
        val parsedTemplate = JsonParser.fromJson(templateJson, Template::class.java)
        if (parsedTemplate == null) {
            ToastUtils.showShort(R.string.invalid_bundle_data)
            finish()
            return
        }
        template = parsedTemplate
        binding = ActivityWaiverRequestListBinding.inflate(LayoutInflater.from(this))
        setContentView(binding.root)

        binding.filterBar.searchParams = searchParams
        binding.filterBar.delegate = this

        // Searches on the IME search action or on any key-up event from the field; returning true
        // consumes the event.
        binding.searchInput.setOnEditorActionListener(TextView.OnEditorActionListener { _, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH ||
                (event != null && event.action == KeyEvent.ACTION_UP)) {
                Analytics.event("RequestList_ClickSearch").send()
                onSearchSubmitted()
                return@OnEditorActionListener true
            }
            false
        })
        binding.searchInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }

            // The cancel button is shown once text exists; in this class it is hidden again only
            // by resetSearchBar, not when the user deletes the text by hand.
            override fun afterTextChanged(s: Editable) {
                if (binding.searchInput.length() > 0) {
                    binding.cancelText.visibility = View.VISIBLE
                }
            }
        })
        // With focus or existing text the input is start-aligned with left padding; otherwise it
        // is centered with no padding. The keyboard is requested only when focus is gained.
        binding.searchInput.setOnFocusChangeListener { v, hasFocus ->
            val isHasText = binding.searchInput.text.length > 0
            binding.searchInput.let {
                it.gravity = if (hasFocus || isHasText) Gravity.CENTER_VERTICAL or Gravity.START else Gravity.CENTER
                it.setPadding(if (hasFocus || isHasText) resources.getDimensionPixelOffset(R.dimen.waiver_list_search_bar_padding_left) else 0, 0, 0, 0)
            }
            if (hasFocus) {
                val manager = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
                manager.showSoftInput(binding.searchInput, InputMethodManager.SHOW_IMPLICIT)
            }
        }
        // The adapter subclass gets the activity itself so its load-more hook can read listState
        // and call refreshData.
        listState.viewAdapter = RefreshStateTask(object : WaiverRequestListAdapter.OptionClickListener {
            override fun onOptionSelected(position: Int, data: SearchRequestWaiverResultGroup, action: WaiverRequestGroupOption) {
                handleGroupOption(data, action)
            }
            override fun onItemClick(data: SearchRequestWaiverResultGroup) {
                openGroupDetail(data)
            }
        }, this)
        binding.recyclerView.layoutManager = LinearLayoutManager(this)
        binding.recyclerView.adapter = listState.viewAdapter

        // Reloads page 1 with showLoadingView false, so the current rows stay visible under the
        // refresh spinner instead of being cleared.
        binding.refreshLayout.setOnRefreshListener {
            refreshData(true, false)
        }
        // The input is cleared first, so the reload of page 1 carries no group_name filter.
        binding.cancelText.setOnClickListener {
            resetSearchBar()
            fetchData(true, true, true)
        }
        binding.titleText.text = template.title
        binding.titleText.setOnClickListener {
            KeyboardUtils.hideKeyboard(this, binding.searchInput.windowToken)
            finish()
        }
        binding.newRequestLayout.setOnClickListener {
            Analytics.event("RequestList_ClickNewRequest").send()
            startActivity(Intent(this, CreateWaiverRequestGroupActivity::class.java).apply {
                putExtra("EXTRA_TEMPLATE_ID", template.id)
            })
        }

        refreshData(true)
        // Each collector gets its own child coroutine because collect suspends until cancellation;
        // all three stop when lifecycleScope is cancelled.
        lifecycleScope.launch {
            launch { observeGroupCreations() }
            launch { observeGroupChanges() }
            launch { observeGroupDeletes() }
        }
    }

    /**
     * One-time flag in shared preferences; once set, loadGroups no longer auto-selects the first
     * row.
     */
    private fun hasKnownExpandMenu(): Boolean {
        return SharedPrefsUtils.getPrefs(AppContext.getApplication())
            .getBoolean("has_known_expand_waiver_request_list_menu", false)
    }

    private fun markKnownExpandMenu() {
        SharedPrefsUtils.getPrefs(AppContext.getApplication())
            .putBoolean("has_known_expand_waiver_request_list_menu", true)
    }

    private fun onSearchSubmitted() {
        reloadList()
    }

    override fun onDateFilterChanged() {
        reloadList()
    }

    override fun onStatusFilterChanged() {
        reloadList()
    }

    /**
     * With resetPage and showLoadingView both true, the list is cleared and the refresh spinner
     * stopped before the loading layout appears. With resetPage true and showLoadingView false
     * (pull-to-refresh), the rows stay and the loading layout is hidden. With resetPage false
     * (load-more), neither view changes. Example: reloadList passes true, true, true, so the list
     * empties, the searching text shows and page 1 is requested.
     */
    @SuppressLint("CheckResult")
    private fun fetchData(resetPage: Boolean, showLoadingView: Boolean, showSearchingText: Boolean = false) {
        val now = SystemClock.elapsedRealtime()
        listState.lastRefreshTime = now

        if (resetPage) {
            if (showLoadingView) {
                listState.reset()
                binding.refreshLayout.isRefreshing = false
            }
            updateLoadingState(showLoadingView, showSearchingText)
        }
        // Recomputed before the request, while the loading layout may be visible, so a
        // just-cleared list shows the loader instead of the empty view.
        updateEmptyState()

        reloadJob?.cancel()
        reloadJob = lifecycleScope.launch {
            loadGroups(resetPage, showSearchingText)
        }
    }

    private fun updateEmptyState() {
        val listSize = listState.viewAdapter.itemCount
        // The empty layout shows only when the adapter has no items and the loading layout is not
        // visible.
        val isEmpty = listSize <= 0 && binding.loadingLayout.visibility != View.VISIBLE
        binding.emptyLayout.visibility = if (isEmpty) View.VISIBLE else View.GONE
    }

    /**
     * true starts the progress animation through Glide and picks the searching or loading text;
     * false hides the layout and clears the icon's drawable.
     */
    private fun updateLoadingState(show: Boolean, showSearchingText: Boolean) {
        if (show) {
            binding.loadingLayout.visibility = View.VISIBLE
            Glide.with(binding.loadingIcon)
                .load(R.raw.ic_progress)
                .into(binding.loadingIcon)
            binding.loadingText.setText(if (showSearchingText) R.string.progress_searching else R.string.progress_loading)
        } else {
            binding.loadingLayout.visibility = View.GONE
            binding.loadingIcon.setImageDrawable(null)
        }
    }

    private fun openGroupDetail(group: SearchRequestWaiverResultGroup) {
        // The whole group travels as JSON, together with the template id.
        startActivity(Intent(this, WaiverRequestGroupDetailActivity::class.java).also {
            it.putExtra("EXTRA_OBJ_GROUP", JsonParser.toJson(group))
            it.putExtra("EXTRA_STR_TEMPLATE_ID", template.id)
        })
    }

    private fun handleGroupOption(group: SearchRequestWaiverResultGroup, option: WaiverRequestGroupOption) {
        // Any other option is ignored here.
        when (option) {
            WaiverRequestGroupOption.PAUSE -> pauseGroup(group)
            WaiverRequestGroupOption.RESUME -> resumeGroup(group)
            WaiverRequestGroupOption.DELETE -> confirmDeleteGroup(group)
            else -> {}
        }
    }

    private fun pauseGroup(group: SearchRequestWaiverResultGroup) {
        Analytics.event("RequestList_ClickPause").send()
        lifecycleScope.launch {
            try {
                // The dialog appears before the request; the finally block schedules its dismissal
                // 1000 ms later, whether the call succeeded or threw a BusinessException.
                progressDialogHandler.showProgressCancelable(getString(R.string.loading), false)
                val service = apiService()
                service.pauseGroup(template.id, mapOf(
                    "groupId" to group.id
                ).toRequestBody()).callWithRetry()
                // No field of the API result is read; a local copy with status ACCEPTED is posted
                // as a change event.
                postEvent(WaiverRequestGroupChangedEvent(group.copy(status = WaiverRequestGroupStatus.ACCEPTED)))
            } catch (e: BusinessException) {
                LogUtil.errorWithCause("WaiverRequestListFragment", "[pauseGroup] error", e)
            } finally {
                postDelayedReset(1000)
            }
        }
    }

    private fun resumeGroup(group: SearchRequestWaiverResultGroup) {
        Analytics.event("RequestList_ClickResume").send()
        lifecycleScope.launch {
            try {
                progressDialogHandler.showProgressCancelable(getString(R.string.loading), false)
                val service = apiService()
                service.resumeGroup(template.id, mapOf(
                    "groupId" to group.id
                ).toRequestBody()).callWithRetry()
                // Same flow as pauseGroup, but the posted copy is marked OPEN.
                postEvent(WaiverRequestGroupChangedEvent(group.copy(status = WaiverRequestGroupStatus.OPEN)))
            } catch (e: BusinessException) {
                LogUtil.errorWithCause("WaiverRequestListFragment", "[resumeGroup] error", e)
            } finally {
                postDelayedReset(1000)
            }
        }
    }

    private fun confirmDeleteGroup(group: SearchRequestWaiverResultGroup) {
        Analytics.event("RequestList_ClickDel").send()
        // A count of 0 uses the plain tip; otherwise pendingCount is formatted into the second
        // tip, e.g. count 5 and pendingCount 2 passes "2".
        val message = if (group.count == 0) {
            getString(R.string.waiver_request_delete_group_tip)
        } else {
            getString(
                R.string.waiver_request_delete_group_tip_2,
                group.pendingCount.toString()
            )
        }
        TextDialog(this)
            .setMessage(message)
            .setNegativeButton(R.string.cancel, null)
            .setPositiveButton(
                getString(R.string.delete)) { dialog, _ ->
                dialog.dismiss()
                // Deletion starts only after the dialog is dismissed and runs in lifecycleScope,
                // so it is cancelled with the activity.
                lifecycleScope.launch {
                    deleteGroupAsync(group)
                }
            }
            .setNegativeTextColor(resources.getColor(R.color.color_FE3724))
            .show()
    }

    /**
     * Shared by search submit and both filter callbacks: hides the keyboard, then does a full
     * reload of page 1 with the searching text.
     */
    internal fun reloadList() {
        KeyboardUtils.hideKeyboard(this, binding.searchInput.windowToken)
        fetchData(resetPage = true, showLoadingView = true, showSearchingText = true)
    }

    private fun resetSearchBar() {
        KeyboardUtils.hideKeyboard(this, binding.searchInput.windowToken)
        binding.cancelText.visibility = View.GONE
        // Clearing the text fires afterTextChanged, but that shows the button only when length is
        // above 0, so it stays hidden.
        binding.searchInput.text = null
        binding.searchInput.gravity = Gravity.CENTER
        binding.searchInput.clearFocus()
    }

    /**
     * Dismissal is posted through ThreadUtils after the delay instead of running at once.
     */
    private fun postDelayedReset(delay: Long) {
        ThreadUtils.postDelayed({
            progressDialogHandler.dismissProgress()
        }, delay)
    }

    /**
     * Public entry point that never shows the searching text.
     */
    fun refreshData(resetPage: Boolean, showLoadingView: Boolean = true) {
        fetchData(resetPage, showLoadingView)
    }

    private class RefreshStateTask(private val listener: WaiverRequestListAdapter.OptionClickListener, private val activity: WaiverRequestListActivity) :
        WaiverRequestListAdapter(listener) {
            /**
             * isRequesting true means the last page was full. If loadState is not already 0, it is
             * set to 0 and the next page is requested; a repeat call while it is 0 does nothing,
             * which avoids duplicate requests. Otherwise loadState becomes 2. loadGroups later
             * sets it to -1 or 2 on success, or -1 on BusinessException.
             */
            override fun onLoadMore() {
                if (activity.listState.isRequesting) {
                    if (activity.listState.viewAdapter.loadState != 0) {
                        activity.listState.viewAdapter.loadState = 0
                        activity.refreshData(false)
                    }
                } else {
                    activity.listState.viewAdapter.loadState = 2
                }
            }
        }

    private suspend fun loadGroups(isFirstPage: Boolean, keepContentWhenRefreshing: Boolean) {
        try {
            // Example: after pages 1 and 2 have loaded, page is 2, so load-more requests page 3
            // with perPage 20, while a first-page request always sends 1.
            val data = mapOf(
                "page" to if (isFirstPage) 1 else listState.page + 1,
                "perPage" to 20,
                "status" to if (searchParams.statuses.isEmpty()) {
                    WaiverRequestGroupStatus.values().map { it.name.lowercase() }
                } else if (searchParams.statuses.contains("OPEN".lowercase())) {
                    searchParams.statuses.toMutableList().apply { add("PARTLY_ACCEPTED".lowercase()) }
                } else {
                    searchParams.statuses
                },
                "start_ts" to searchParams.startDate / 1000,
                "end_ts" to searchParams.endDate / 1000,
            ).toMutableMap().apply {
                // group_name is added only when the search input is not empty.
                binding.searchInput.text.toString().takeIf { it.isNotEmpty() }?.let { put("group_name", it) }
            }
            val response = apiService().searchGroup(template.id, data.toRequestBody()).callWithRetry()!!
            // The first page replaces the groups and resets the page counter to 1; a later page is
            // appended. A full page means more may follow.
            if (isFirstPage) {
                listState.page = 1
                listState.setGroups(response.groups)
            } else {
                listState.page++
                listState.viewAdapter.addItems(response.groups)
            }
            // Example: 20 groups sets isRequesting true and loadState -1; 13 groups sets false and
            // 2, so load-more stops.
            listState.isRequesting = response.groups.size == 20
            listState.viewAdapter.loadState = if (listState.isRequesting) -1 else 2
            // With show false the second argument is not used; the loading layout is simply
            // hidden.
            updateLoadingState(false, keepContentWhenRefreshing)
            binding.refreshLayout.isRefreshing = false
            updateEmptyState()
            // Only on the first load with rows since the flag was unset, and only once, because
            // the flag is saved before the delayed selection.
            if (listState.viewAdapter.itemCount > 0 && !hasKnownExpandMenu()) {
                markKnownExpandMenu()
                // The first row is selected 600 ms later rather than at once.
                ThreadUtils.postDelayed({ listState.viewAdapter.setSelectedPosition(0) }, 600)
            }
        } catch (e: BusinessException) {
            // The current rows are left as they were; only the loading views are cleared and
            // loadState is set to -1.
            ToastUtils.showShort("${e.errorCode} ${e.errorMsg}")
            updateLoadingState(false, keepContentWhenRefreshing)
            binding.refreshLayout.isRefreshing = false
            updateEmptyState()
            binding.refreshLayout.isRefreshing = false
            listState.viewAdapter.loadState = -1
        }

    }

    /**
     * Bridges the RxJava event bus into a flow. The subscription is registered with
     * DisposableManager and removed in awaitClose when the collecting coroutine is cancelled.
     * Events are received on the main thread and forwarded with trySendBlocking.
     */
    private suspend fun observeGroupDeletes() {
        channelFlow<DeleteWaiverRequestGroupEvent> {
            val subscription = EventBus.getInstance().toObservable(DeleteWaiverRequestGroupEvent::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe { event -> trySendBlocking(event) }
            DisposableManager.add(subscription)
            awaitClose {
                DisposableManager.remove(subscription)
            }
        }.collect { event ->
            listState.viewAdapter.removeItem(event.group.id)
            updateEmptyState()
        }
    }

    /**
     * The delete event is posted only if the API call returns without a BusinessException;
     * observeGroupDeletes then removes the row from the list.
     */
    private suspend fun deleteGroupAsync(group: SearchRequestWaiverResultGroup) {
        try {
            progressDialogHandler.showProgressCancelable(getString(R.string.loading), false)
            val data = mapOf("groupId" to group.id)
            apiService().deleteGroup(template.id, data.toRequestBody()).callWithRetry()
            postEvent(DeleteWaiverRequestGroupEvent(group))
        } catch (e: BusinessException) {
            LogUtil.errorWithCause("WaiverRequestListFragment", "[deleteGroup] error", e)
        } finally {
            postDelayedReset(1000L)
        }

    }
}
