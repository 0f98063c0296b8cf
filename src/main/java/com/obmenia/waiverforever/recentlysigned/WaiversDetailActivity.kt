/*
 * Shows a set of signed waiver documents as a swipeable ViewPager2 carousel, with previous and
 * next arrows, a one-time swipe guide, a title taken from the current document's timestamp, and
 * check-in buttons. onCreate reads a RequestParams JSON from the "data" extra, passes it to
 * WaiverDetailViewModel, and builds the pager. From then on the screen follows collectors on
 * viewModel.uiState running in lifecycleScope. Page changes go back to the view model through
 * onPageChanged, which keeps its currentIndex and the pager in step. The companion launchers write
 * the "data" extra that onCreate expects.
 */
package com.obmenia.waiverforever.recentlysigned

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieDrawable
import com.obmenia.template.component.TextDialog
import com.obmenia.utils.toJson
import com.obmenia.waiverforever.R
import com.obmenia.waiverforever.app.BaseFragmentActivity
import com.obmenia.waiverforever.bean.RemoteDoc
import com.obmenia.waiverforever.bean.ResultDoc
import com.obmenia.waiverforever.ktx.extension.findAdapterFragment
import app.account.RequestRemoteDocListParams as RemoteDocListParams
import app.account.SignedDocSource
import analytics.Analytics
import app.binding.ActivityWaiversDetailBinding
import app.dialog.ProgressDialogHelper
import json.JsonData
import app.ui.DateUtils
import app.ui.JsonParser
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

/**
 * [WaiversDetailActivity]
 * Role: Detailed waiver viewer supporting horizontal carousel navigation and check-in actions.
 */
class WaiversDetailActivity : BaseFragmentActivity() {

    /**
     * Assigned in onCreate before any collector or listener uses it.
     */
    internal lateinit var binding: ActivityWaiversDetailBinding
    internal val viewModel: WaiverDetailViewModel by viewModels()
    internal val loadingHelper = ProgressDialogHelper(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityWaiversDetailBinding.inflate(LayoutInflater.from(this))
        setContentView(binding.root)

        // The "data" extra is the JSON written by launchForRow or launchForDoc; if parsing gives
        // null, the !! throws and the activity fails on start.
        val params = JsonParser.fromJson(intent.getStringExtra("data"), WaiverDetailViewModel.RequestParams::class.java)
        // Must run before collectFlows so the collectors observe state built from these params.
        viewModel.initialize(params!!)

        initNavigationBar()
        collectFlows()
    }

    // region UI Initialization

    private fun initNavigationBar() {
        setupToolbar()
        with(binding.pager) {
            // Set before collectFlows runs, because updatePages casts pager.adapter to
            // WaiverPagerAdapter.
            adapter = WaiverPagerAdapter(this@WaiversDetailActivity)
            // ViewPager2 also reports programmatic moves here, so swipes, arrow taps and
            // setCurrentItem in updatePages all reach viewModel.onPageChanged.
            this.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                override fun onPageSelected(position: Int) {
                    super.onPageSelected(position)
                    this@WaiversDetailActivity.setCurrentPage(position)
                }
            })
            // Keeps one built page on each side of the visible one.
            offscreenPageLimit = 1
        }
        binding.previousIcon.setOnClickListener(this::onPreviousClick)
        binding.nextIcon.setOnClickListener(this::onNextClick)
    }

    private fun setupToolbar() {
        setLeftBtnText2(getString(R.string.recently_signed))
        setRightBtnIcon2(R.drawable.ic_menu)
    }

    /**
     * The right toolbar icon opens the options menu of the page now on screen.
     */
    override fun onRightAction() {
        refreshCurrentFragment()
    }

    private fun refreshCurrentFragment() {
        val adapter = binding.pager.adapter as FragmentStateAdapter
        // The fragment for a page may not exist yet or may be another type, so the type check
        // guards the call.
        val fragment = adapter.findAdapterFragment(supportFragmentManager, binding.pager.currentItem)
        if (fragment is SingleWaiverDetailFragment) {
            fragment.showOptionsMenu()
        }
    }

    // endregion

    // region Event Handlers

    private fun onPreviousClick(view: View) {
        val pager = binding.pager
        // Clamped at the first page: at index 0 the result stays 0.
        pager.currentItem = maxOf(pager.currentItem - 1, 0)
    }

    private fun onNextClick(view: View) {
        val pager = binding.pager
        val itemCount = pager.adapter!!.itemCount
        // Clamped at the last page: with 3 items at index 2, minOf(3, 2) keeps index 2.
        pager.currentItem = minOf(pager.currentItem + 1, itemCount - 1)
    }

    private fun onCheckInClick(doc: RemoteDoc) {
        Analytics.event("waiverDetail_checkIn").log()
        loadingHelper.showProgressCancelable(null, false)
        // checkIn (WaiversDetailActivityCheckIn.kt) closes the progress and shows the limit dialog
        // when the server refuses.
        lifecycleScope.launch {
            // Runs in lifecycleScope, so the check-in is cancelled if the activity is destroyed.
            checkIn(doc)
        }
    }

    /**
     * The message shows the document's checkInLimit, and the dialog offers only an OK button that
     * does nothing more.
     */
    internal fun showCheckInLimitDialog(doc: RemoteDoc) {
        TextDialog(this)
            .setTitleRes(R.string.check_in_not_allowed)
            .setMessage(getString(R.string.check_in_limit, doc.checkInLimit.toString()))
            .setNegativeButton(null, null)
            .setPositiveButton(R.string.ok) { _, _ -> }
            .show()
    }

    // endregion

    // region StateFlow Collectors

    private fun collectFlows() {
        // Each collector gets its own child coroutine so that one suspended collect does not block
        // the others; all of them end with lifecycleScope.
        lifecycleScope.launch {
            launch { finishIfEmpty() }
            launch { updateGuide() }
            launch { updatePageIndicator() }
            launch { updatePages() }
            launch { monitorCurrentDoc() }
        }
    }

    /**
     * Finishes activity if there are no waivers to display.
     */
    private suspend fun finishIfEmpty() {
        // Calls finish whenever the page list is empty, including at first emission; a non-empty
        // list never passes the filter.
        viewModel.uiState.map { it.pages.isEmpty() }.filter { it }.collectLatest { finish() }
    }

    internal fun updateTitle(doc: SignedDocSource?) {
        // Timestamps are in seconds and are multiplied by 1000 to get milliseconds, e.g.
        // 1700000000 becomes 1700000000000; a RemoteDoc reads doc_timestamp from its signedDoc
        // JSON, and any other value clears the title.
        title = when (doc) {
            is ResultDoc -> DateUtils.formatMonthDayTime(doc.timestamp * 1000)
            is RemoteDoc -> {
                val timestamp = JsonData(doc.signedDoc).getLong("doc_timestamp")
                DateUtils.formatMonthDayTime(timestamp * 1000)
            }
            else -> null
        }
    }

    private suspend fun updatePages() {
        // Compares by reference (===), so only a new list instance resets the adapter, even if it
        // has equal contents.
        viewModel.uiState.map { it.pages }
            .distinctUntilChanged { old, new -> old === new }
            .collectLatest { waivers ->
                (binding.pager.adapter as WaiverPagerAdapter).setWaivers(waivers)
                // After new pages are set, jumps without animation to the view model's index;
                // onPageSelected then reports that index back.
                binding.pager.setCurrentItem(viewModel.uiState.value.currentIndex, false)
            }
    }

    private fun setCurrentPage(index: Int) {
        viewModel.onPageChanged(index)
    }

    private suspend fun updateGuide() {
        // distinctUntilChanged shows the guide once per change to true; the dialog cannot be
        // cancelled, so only the confirm button closes it and tells the view model.
        viewModel.uiState.map { it.showSwitchGuide }.distinctUntilChanged().collectLatest { shouldShow ->
            if (shouldShow) {
                val dialog = SwitchGuideDialog(this)
                dialog.setCanceledOnTouchOutside(false)
                dialog.setCancelable(false)
                val contentView = dialog.getContentView()
                
                val lottieView: LottieAnimationView = contentView.findViewById(R.id.lv_guide)
                lottieView.setAnimation(R.raw.lottie_waiver_detail_switch_guide)
                lottieView.setRepeatCount(LottieDrawable.INFINITE)
                lottieView.setRepeatMode(LottieDrawable.RESTART)
                lottieView.playAnimation()
                
                val confirmButton = contentView.findViewById<View>(R.id.tv_confirm)
                // The outline provider combined with clipToOutline clips the button to a round
                // shape.
                confirmButton.outlineProvider = RoundOutlineProvider()
                confirmButton.clipToOutline = true
                confirmButton.setOnClickListener {
                    viewModel.dismissSwitchGuide()
                    dialog.dismiss()
                }
                dialog.show()
            }
        }
    }

    private suspend fun updatePageIndicator() {
        // Arrows are hidden for a single page and enabled only where a move is possible; e.g.
        // total 3, current 0 disables previous and enables next.
        viewModel.uiState.map { Pair(it.pages.size, it.currentIndex) }.distinctUntilChanged()
            .collectLatest { (total, current) ->
                binding.previousIcon.visibility = if (total > 1) View.VISIBLE else View.GONE
                binding.nextIcon.visibility = if (total > 1) View.VISIBLE else View.GONE

                binding.previousIcon.isEnabled = total > 1 && current > 0
                binding.nextIcon.isEnabled = total > 1 && current < total - 1

                binding.previousIcon.setBackgroundResource(
                    if (binding.previousIcon.isEnabled) R.drawable.ic_page_pre_enable else R.drawable.ic_page_pre_disable
                )
                binding.nextIcon.setBackgroundResource(
                    if (binding.nextIcon.isEnabled) R.drawable.ic_page_pre_enable else R.drawable.ic_page_pre_disable
                )
            }
    }


    private suspend fun monitorCurrentDoc() {
        // collectLatest cancels the previous document's work when the current document changes;
        // coroutineScope holds the collector until that work finishes or is cancelled.
        MonitorCurrentDocFlow(viewModel.uiState).distinctUntilChanged().collectLatest { doc ->
            coroutineScope {
                launchCurrentDocWork(this@WaiversDetailActivity, doc)
            }
        }
    }

    // endregion

    // region View Updates

    /**
     * Binds the check-in buttons to the given document and updates them while it stays current.
     */
    internal suspend fun updateCheckInStatus(doc: SignedDocSource?) {
        // The listeners are replaced on each call, so taps act on the document passed most
        // recently.
        binding.checkInButton.setOnClickListener { onCheckInClick(doc as RemoteDoc) }
        binding.checkedInButton.setOnClickListener { onCheckInClick(doc as RemoteDoc) }
        
        // Suspends until both child jobs end; cancelling the caller stops both.
        coroutineScope {
            launch {
                collectCheckInStatus(doc)
            }
            launch {
                CheckInStatusWatcher(this@WaiversDetailActivity, doc).watch()
            }
        }
    }

    // endregion

    companion object {
        /**
         * Launches detail view for a recently signed row.
         */
        fun launchForRow(context: Context, rowId: String, initialDocIds: List<String>) {
            val intent = Intent(context, WaiversDetailActivity::class.java)
            // Row launches use local data, starting at rowId among the given ids.
            val params = WaiverDetailViewModel.RequestParams(
                local = true,
                startDocId = rowId,
                initialDocIds = initialDocIds
            )
            intent.putExtra("data", params.toJson())
            context.startActivity(intent)
        }

        /**
         * Launches detail view for a specific document.
         */
        fun launchForDoc(context: Context, startDocId: String, docIds: ArrayList<String>? = null, docListParams: RemoteDocListParams? = null) {
            // Without docIds the carousel holds only the start document, e.g. "a" gives ["a"].
            val initialDocIds = docIds?.toList() ?: listOf(startDocId)
            val intent = Intent(context, WaiversDetailActivity::class.java)
            val params = WaiverDetailViewModel.RequestParams(
                local = false,
                startDocId = startDocId,
                initialDocIds = initialDocIds,
                remoteRequestParams = docListParams
            )
            // The key must match the "data" extra read in onCreate.
            intent.putExtra("data", params.toJson())
            context.startActivity(intent)
        }
    }
}
