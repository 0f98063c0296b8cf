/*
 * Shows and edits one waiver request group inside a host activity's fragment container. The group
 * arrives as JSON in the arguments and is held in groupState, a MutableStateFlow, and one
 * long-running collector redraws contact, notes, dates, counts and the status controls each time a
 * new value is set. Refreshes on start, on pull-to-refresh and after an edit query the server,
 * replace groupState with the matching group and post WaiverRequestGroupChangedEvent. Edits,
 * pause, resume and delete run in lifecycleScope behind a loading indicator, log BusinessException
 * failures and always call hideLoading in a finally block. Navigation adds child screens onto the
 * back stack, or pops this one and finishes the activity when the stack is empty.
 */
package com.obmenia.rn.tab.templates.waiverrequestlist

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Outline
import android.os.Bundle
import android.text.InputFilter
import android.text.InputType
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewOutlineProvider
import android.widget.EditText

import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope

import app.log.LogUtil
import app.ui.JsonParser
import app.ui.ToastUtils
import app.waiver.event.DeleteWaiverRequestGroupEvent
import app.waiver.event.WaiverRequestGroupChangedEvent

import com.obmenia.rn.tab.templates.WaiverListFragment
import com.obmenia.rn.tab.templates.waiverrequestlist.model.WaiverRequestGroupOption
import com.obmenia.rn.tab.templates.waiverrequestlist.model.WaiverRequestGroupStatus
import com.obmenia.template.component.TextDialog
import com.obmenia.utils.postEvent
import com.obmenia.waiverforever.R
import com.obmenia.waiverforever.api.response.BusinessException
import com.obmenia.waiverforever.extension.addFilter
import com.obmenia.waiverforever.extension.withAlpha
import com.obmenia.waiverforever.ktx.extension.apiService
import com.obmenia.waiverforever.ktx.extension.callOrNull
import com.obmenia.waiverforever.ktx.extension.callWithRetry
import com.obmenia.waiverforever.ktx.extension.toRequestBody
import com.obmenia.waiverforever.utils.ShareUtil
import com.obmenia.waiverforever.widget.view.ScrollViewEx

import e2.setRoundedBackground

import dimen.dpToPx

import base.BaseFragment

import analytics.Analytics

import waiver.model.SearchRequestWaiverResultGroup

import app.binding.FragmentWaiverRequestGroupDetailBinding

import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import java.text.SimpleDateFormat
import java.util.Locale

class WaiverRequestGroupDetailFragment : BaseFragment() {

    /**
     * Assigned in onCreateView, so it must not be touched before the view is created.
     */
    internal lateinit var binding: FragmentWaiverRequestGroupDetailBinding

    /**
     * Holds the current group for the whole screen. The collector in setupView re-renders on every
     * assignment, and because a StateFlow skips values equal to the current one, setting an
     * identical group triggers no redraw.
     */
    internal lateinit var groupState: MutableStateFlow<SearchRequestWaiverResultGroup>

    private lateinit var templateId: String

    /**
     * Coroutine that keeps the rounded border of tvOption in sync with its size. It is kept here
     * so the next status update can cancel it before starting another.
     */
    private var optionBorderJob: Job? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Both arguments are required: a missing or unparsable group or a missing template id
        // makes the !! below throw, so the screen cannot open without them.
        val data = JsonParser.fromJson(arguments?.getString(EXTRA_OBJ_GROUP), SearchRequestWaiverResultGroup::class.java)
        // groupState is created here, before onViewCreated, because setupView starts collecting it
        // at once.
        groupState = MutableStateFlow(data!!)
        templateId = arguments?.getString(EXTRA_STR_TEMPLATE_ID)!!
        binding = FragmentWaiverRequestGroupDetailBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupView()
    }

    private fun setupView() {
        binding.tvBack.setOnClickListener {
            // An empty back stack means this fragment is the activity's first screen, so going
            // back has to close the activity instead of popping.
            if (parentFragmentManager.backStackEntryCount == 0) {
                activity?.finish()
            } else {
                parentFragmentManager.popBackStack()
            }
        }

        binding.vEditContact.setOnClickListener {
            this@WaiverRequestGroupDetailFragment.lifecycleScope.launch {
                editContactInfo()
            }
        }
        binding.vEditNotes.setOnClickListener {
            this@WaiverRequestGroupDetailFragment.lifecycleScope.launch {
                editNote()
            }
        }
        binding.vEditSize.setOnClickListener {
            this@WaiverRequestGroupDetailFragment.lifecycleScope.launch {
                editGroupSize()
            }
        }

        binding.llViewForms.setOnClickListener {
            openViewForms()
        }
        binding.llParticipants.setOnClickListener {
            openViewParticipants()
        }
        
        // 设置圆角
        binding.ivCopy.outlineProvider = object : ViewOutlineProvider() {
            override fun getOutline(view: View, outline: Outline) {
                // A radius of half the height makes the ends fully round; for example, a view 40
                // px tall gets a 20 px radius.
                outline.setRoundRect(0, 0, view.width, view.height, view.height / 2f)
            }
        }
        // The outline only shapes the view's drawing once clipToOutline is on; without it, the
        // content keeps square corners.
        binding.ivCopy.clipToOutline = true
        for (layout in arrayOf(
            binding.llStatus,
            binding.llUrl,
            binding.llDetailInfo,
            binding.llParticipantsContainer,
            binding.llSendMoreRequest
        )) {
            layout.outlineProvider = object : ViewOutlineProvider() {
                override fun getOutline(view: View, outline: Outline) {
                    // Each card section gets 8 dp corners. The outline is read from the view's
                    // current size, so it follows later resizes.
                    outline.setRoundRect(0, 0, view.width, view.height, resources.dpToPx(8))
                }
            }
            layout.clipToOutline = true
        }
        
        binding.ivCopy.setOnClickListener {
            copyLink()
        }
        binding.ivShare.setOnClickListener {
            share()
        }
        
        binding.swipeRefreshLayout.setOnRefreshListener {
            this@WaiverRequestGroupDetailFragment.lifecycleScope.launch {
                requestLatestGroupInfo()
            }
        }
        binding.scrollView.setOnScrollChangedListenerCompact(object : ScrollViewEx.OnScrollChangedListener {
            override fun onScrolled(left: Int, top: Int, oldLeft: Int, oldTop: Int) {
                // Pull-to-refresh is enabled only when the scroll view sits at its very top.
                // Otherwise a downward drag in the middle of the content would start a refresh
                // instead of scrolling.
                binding.swipeRefreshLayout.isEnabled = (binding.scrollView.scrollY == 0)
            }
        })
        
        // The four child jobs start in parallel with the collector below. collectLatest never
        // completes on a StateFlow, so this parent coroutine runs until lifecycleScope is
        // cancelled.
        this@WaiverRequestGroupDetailFragment.lifecycleScope.launch {
            launch {
                updateGroupInfo()
            }
            launch {
                updateParticipants()
            }
            launch {
                requestLatestGroupInfoFetchUrl(this@WaiverRequestGroupDetailFragment)
            }
            launch {
                refreshParticipantsOnEmailSent(this@WaiverRequestGroupDetailFragment)
            }
            groupState.collectLatest { group ->
                binding.tvContact.text = group.contactInfo
                binding.tvNotes.text = group.groupNote
                // SimpleDateFormat.format treats a number as epoch milliseconds, so datetime is
                // multiplied by 1000; a value of 60 becomes 60000 ms.
                binding.tvCreate.text = getString(R.string.waiver_request_create_at, SimpleDateFormat("MMM dd, yyyy", Locale.getDefault()).format(group.datetime * 1000))
                binding.tvReceived.text = getString(R.string.waiver_request_received, group.count.toString())
                // A null status stops this emission only after the text fields above have been
                // set, so the status badge and option buttons keep their previous state.
                updateStatusOption(group.status ?: return@collectLatest, group.availableOptions)
            }
        }
    }

    private fun share() {
        Analytics.trackEvent("RequestDetail_ClickShare").send()
        ShareUtil.shareText(requireContext(), binding.tvUrl.text.toString())
    }

    /**
     * Module-visible wrapper so code outside the class can run the same group refresh that
     * setupView and pull-to-refresh use.
     */
    internal suspend fun requestLatestGroupInfoUpdate() = updateGroupInfo()

    /**
     * Module-visible wrapper around the participant-count refresh.
     */
    internal suspend fun requestLatestGroupInfoUpdateParticipants() = updateParticipants()

    /**
     * Requests a single tracking row because only the processed and total counts from the response
     * are shown. When callOrNull yields null, the label keeps its old text.
     */
    private suspend fun updateParticipants() {
        apiService()
            .getGroupTrackings(templateId, groupState.value.id, mapOf("page" to "1", "perPage" to "1"))
            .callOrNull()
            ?.let { response ->
                binding.tvParticipants.text = getString(
                    R.string.view_participants_signed_count,
                    response.processedCount.toString(),
                    response.total.toString(),
                )
            }
    }

    /**
     * The search is by group name with fixed paging, page 1 with 20 rows, and no status or time
     * filter. The result is then matched by id, so the state changes only when this group appears
     * among those first 20 results.
     */
    private suspend fun updateGroupInfo() {
        val params = mapOf(
            "page" to 1,
            "perPage" to 20,
            "status" to listOf<String>(),
            "start_ts" to 0,
            "end_ts" to 0,
            "group_name" to groupState.value.name,
        )
        apiService().searchGroup(templateId, params.toRequestBody())
            .callOrNull()?.also { response ->
                val latest = response.groups?.find { it.id == groupState.value.id }
                if (latest != null) {
                    // Assigning the new value makes the collector in setupView redraw the screen.
                    // The event is posted only when a match was found.
                    groupState.value = latest
                    postEvent(WaiverRequestGroupChangedEvent(latest))
                }
            }
    }

    /**
     * Called on every groupState emission, so visibility, listeners and colors are reapplied each
     * time from the latest status and options.
     */
    private fun updateStatusOption(status: WaiverRequestGroupStatus, options: List<WaiverRequestGroupOption>) {
        // The send-more entry is hidden only for ACCEPTED, which is also the status pauseGroup
        // sets locally.
        binding.llSendMoreRequest.isVisible = status != WaiverRequestGroupStatus.ACCEPTED
        binding.llSendMoreRequest.setOnClickListener {
            startSendMoreRequest()
        }

        binding.ivDelete.isVisible = options.contains(WaiverRequestGroupOption.DELETE)
        binding.ivDelete.setOnClickListener {
            deleteGroup()
        }

        binding.tvStatus.text = resources.getString(status.nameResId)
        binding.tvStatus.setTextColor(status.color)
        // The badge background is the status color at 10% alpha, behind text drawn in the full
        // color.
        binding.tvStatus.setBackgroundColor(status.color.withAlpha(0.1f))
        binding.tvStatus.outlineProvider = object : ViewOutlineProvider() {
            override fun getOutline(view: View, outline: Outline) {
                outline.setRoundRect(0, 0, view.width, view.height, resources.dpToPx(3))
            }
        }
        binding.tvStatus.clipToOutline = true

        // Pause/Resume
        val ops = options.find {
            // Only the first of RESUME or PAUSE in the options list drives the toggle button.
            it == WaiverRequestGroupOption.RESUME || it == WaiverRequestGroupOption.PAUSE
        }
        // Cancelled before the null check, so a status with neither option also stops the previous
        // border coroutine.
        optionBorderJob?.cancel()
        if (ops != null) {
            binding.tvOption.setTextColor(ops.bgColor)
            binding.tvOption.setText(ops.nameResId)
            binding.tvOption.setOnClickListener {
                when (ops) {
                    WaiverRequestGroupOption.PAUSE -> pauseGroup()
                    WaiverRequestGroupOption.RESUME -> resumeGroup()
                    else -> null
                }
            }
            // The listener stays attached until the job is cancelled; the finally block
            // detaches it so it doesn't outlive the view. Each call of updateStatusOption cancels
            // the previous such coroutine before starting a new one.
            optionBorderJob = lifecycleScope.launch {
                // The height is not known until layout, so the pill border is rebuilt on every
                // layout pass; a 36 px tall button gets an 18 px corner radius and a 1 dp stroke
                // in the option's color.
                val listener = View.OnLayoutChangeListener { _, _, _, _, _, _, _, _, _ ->
                    val strokeColor = ops.bgColor
                    val strokeWidth = resources.dpToPx(1).toInt()
                    binding.tvOption.setRoundedBackground(strokeColor, 0, strokeWidth, binding.tvOption.height / 2)
                }
                // Keep the border in sync with the view size until the scope is cancelled
                try {
                    binding.tvOption.addOnLayoutChangeListener(listener)
                    // Suspends forever. The coroutine exists only so that cancelling it runs the
                    // finally block below.
                    awaitCancellation()
                } finally {
                    binding.tvOption.removeOnLayoutChangeListener(listener)
                }
            }
        }
    }

    /**
     * Shows the refresh spinner, runs both refreshes in parallel and hides the spinner only after
     * every child has finished.
     */
    internal suspend fun requestLatestGroupInfo() {
        binding.swipeRefreshLayout.isRefreshing = true

        // coroutineScope returns only when all three children complete.
        coroutineScope {
            launch {
                updateGroupInfo()
            }
            launch {
                updateParticipants()
            }
            launch {
                // Sets a minimum spinner time: if both requests finish in 100 ms, the spinner
                // still stays for 500 ms and does not just flash.
                delay(500)
            }
        }

        binding.swipeRefreshLayout.isRefreshing = false
    }

    private fun openViewForms() {
        Analytics.trackEvent("RequestDetail_ClickViewForms").send()
        // The screen is added instead of replacing this one, so this fragment stays underneath and
        // popBackStack returns to it. The slide-in animation plays on enter and slide-out on pop.
        parentFragmentManager.beginTransaction()
            .setCustomAnimations(R.anim.slide_right_in, 0, 0, R.anim.slide_right_out)
            .add(R.id.fl_content, WaiverListFragment::class.java, Bundle().apply {
                putString("EXTRA_TITLE", resources.getString(R.string.view_forms))
                // The group id and template id tell the list which group's forms to show.
                putString("EXTRA_SPECIFIED_GROUP_ID", groupState.value.id)
                putString("EXTRA_SPECIFIED_TEMPLATE_ID", templateId)
            })
            .addToBackStack("test")
            .commit()
    }

    private fun openViewParticipants() {
        Analytics.trackEvent("RequestDetail_ClickViewParticipants").send()
        parentFragmentManager.beginTransaction()
            .setCustomAnimations(R.anim.slide_right_in, 0, 0, R.anim.slide_right_out)
            .add(R.id.fl_content, ViewParticipantsFragment::class.java, Bundle().apply {
                putString("EXTRA_TEMPLATE_ID", templateId)
                // The participants screen gets a JSON snapshot of the group as it is now. Later
                // changes to groupState do not reach it.
                putString("EXTRA_GROUP", JsonParser.toJson(groupState.value))
            })
            .addToBackStack("test")
            .commit()
    }

    private fun copyLink() {
        Analytics.trackEvent("RequestDetail_ClickCopyLink").send()
        val cm = requireContext().getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
        // Copies and shows the toast only when the clipboard service is available; otherwise the
        // click does nothing.
        if (cm != null) {
            val clip = ClipData.newPlainText("text", binding.tvUrl.text.toString())
            cm.setPrimaryClip(clip)
            ToastUtils.showShort(R.string.copied)
        }
    }

    private fun deleteGroup() {
        Analytics.trackEvent("RequestDetail_ClickDel").send()
        // The group is captured when the dialog opens, so the delete targets this snapshot even if
        // groupState changes while the dialog is showing.
        val group = groupState.value

        // A group with no received waivers gets the plain confirmation. Otherwise the message
        // includes the pending count, for example 3 when three requests are still pending.
        val desc = if (group.count == 0) {
            resources.getString(R.string.waiver_request_delete_group_tip)
        } else {
            resources.getString(R.string.waiver_request_delete_group_tip_2, group.pendingCount.toString())
        }
        val dialog = TextDialog(context)
        dialog.setMessage(desc)
        dialog.setNegativeButton(R.string.cancel, null)
        dialog.setPositiveButton(resources.getString(R.string.delete)) { dialog, which ->
            dialog.dismiss()

            this@WaiverRequestGroupDetailFragment.lifecycleScope.launch {
                try {
                    showLoading(getString(R.string.loading), false)
                    val params = mapOf("groupId" to group.id)
                    apiService().deleteGroup(templateId, params.toRequestBody()).callWithRetry()
                    // Listeners are told about the deletion before this screen closes. The
                    // navigation below mirrors the back button.
                    postEvent(DeleteWaiverRequestGroupEvent(group))
                    if (parentFragmentManager.backStackEntryCount == 0) {
                        activity?.finish()
                    } else {
                        parentFragmentManager.popBackStack()
                    }
                } catch (e: BusinessException) {
                    LogUtil.errorWithCause("WaiverRequestGroupDetailFragment", "[deleteGroup] error", e)
                } finally {
                    hideLoading()
                }
            }
        }
        dialog.setNegativeTextColor(resources.getColor(R.color.color_FE3724))
        dialog.show()
    }

    private fun editContactInfo() {
        Analytics.trackEvent("RequestDetail_EditContactInfo").send()
        val dialogView = LayoutInflater.from(requireContext())
            .inflate(R.layout.dialog_save_something, null)
        val editText = dialogView.findViewById<EditText>(R.id.et_content)

        // The field is pre-filled only when contact info exists; append leaves the cursor after
        // the text.
        if (!TextUtils.isEmpty(groupState.value.contactInfo)) {
            editText.append(groupState.value.contactInfo)
        }
        editText.minLines = ChoiceDialogHelper.visibleCount

        val dialog = TextDialog(context)
        dialog.setTitle(getString(R.string.contact_info))
        dialog.setIconVisible(true)
        dialog.setContentView(dialogView)

        dialogView.findViewById<View>(R.id.btn_confirm).setOnClickListener {
            val contactInfo = editText.text.toString().trim()
            // The comparison is on trimmed input. TextUtils.equals treats two nulls as equal but
            // null and an empty string as different, so confirming an empty field when the stored
            // value is null still sends a request.
            if (TextUtils.equals(contactInfo, groupState.value.contactInfo)) {
                dialog.dismiss()
            } else {
                this@WaiverRequestGroupDetailFragment.lifecycleScope.launch {
                    try {
                        showLoading(getString(R.string.loading), false)
                        val params = buildParams(groupState.value, "contactInfo", contactInfo)
                        apiService().editGroup(templateId, params.toRequestBody()).callWithRetry()
                        // The dialog closes only after the edit succeeds, so on a logged failure
                        // the user keeps the typed text. The refresh that follows reloads the
                        // whole group from the server.
                        dialog.dismiss()
                        updateGroupInfo()
                    } catch (e: BusinessException) {
                        LogUtil.errorWithCause("WaiverRequestGroupDetailFragment", "[editContactInfo] error", e)
                    } finally {
                        hideLoading()
                    }
                }
            }
        }

        dialog.setCanceledOnTouchOutside(false)
        dialog.show()
        editText.requestFocus()
    }

    private fun editGroupSize() {
        Analytics.trackEvent("RequestDetail_EditReceived").send()
        val dialogView = LayoutInflater.from(requireContext())
            .inflate(R.layout.dialog_save_something, null)

        val editText = dialogView.findViewById<EditText>(R.id.et_content)
        editText.gravity = Gravity.CENTER
        editText.hint = "0"
        // The hint "0" shows only if the field is empty, which cannot happen here because the
        // current size is always appended.
        editText.append(groupState.value.groupSize.toString())
        // The keyboard is limited to digits with no sign flag.
        editText.inputType = InputType.TYPE_CLASS_NUMBER

        val dialog = TextDialog(context)
        dialog.setTitle(getString(R.string.group_size))
        dialog.setIconVisible(true)
        dialog.setContentView(dialogView)

        dialogView.findViewById<View>(R.id.btn_confirm).setOnClickListener {
            // Empty input, and digits too large for an Int, both give null from toIntOrNull and so
            // become 0, which then goes through the same range check.
            val groupSize = editText.text.toString().toIntOrNull() ?: 0
            if (groupSize == groupState.value.groupSize) {
                dialog.dismiss()
            } else {
                val valueRange = ChoiceDialogHelper.valueRange
                // A size outside ChoiceDialogHelper.valueRange shows the limit toast and keeps the
                // dialog open without any request.
                if (groupSize !in valueRange) {
                    ToastUtils.showShort(R.string.waiver_request_group_size_limit)
                    return@setOnClickListener
                }
                this@WaiverRequestGroupDetailFragment.lifecycleScope.launch {
                    try {
                        showLoading(getString(R.string.loading), false)
                        val params = buildParams(groupState.value, "groupSize", groupSize)
                        apiService().editGroup(templateId, params.toRequestBody()).callWithRetry()
                        dialog.dismiss()
                        updateGroupInfo()
                    } catch (e: BusinessException) {
                        LogUtil.errorWithCause("WaiverRequestGroupDetailFragment", "[editGroupSize] error", e)
                    } finally {
                        hideLoading()
                    }
                }
            }
        }

        dialog.setCanceledOnTouchOutside(false)
        dialog.show()
        editText.requestFocus()
    }

    private fun editNote() {
        Analytics.trackEvent("RequestDetail_EditNote").send()
        val dialogView = LayoutInflater.from(requireContext())
            .inflate(R.layout.dialog_save_something, null)

        val editText = dialogView.findViewById<EditText>(R.id.et_content)
        editText.setHint(R.string.waiver_request_notes_hint)
        // Caps input at 500 characters; longer pasted text is cut by the filter.
        editText.addFilter(InputFilter.LengthFilter(500))
        if (!TextUtils.isEmpty(groupState.value.groupNote)) {
            editText.append(groupState.value.groupNote)
        }
        editText.minLines = 3

        val dialog = TextDialog(context)
        dialog.setTitle(getString(R.string.notes))
        dialog.setIconVisible(true)
        dialog.setContentView(dialogView)

        dialogView.findViewById<View>(R.id.btn_confirm).setOnClickListener {
            val groupNote = editText.text.toString().trim()
            // Same change check as contact info: an unchanged trimmed note closes the dialog
            // without a request.
            if (TextUtils.equals(groupNote, groupState.value.groupNote)) {
                dialog.dismiss()
            } else {
                this@WaiverRequestGroupDetailFragment.lifecycleScope.launch {
                    try {
                        showLoading(getString(R.string.loading), false)
                        val params = buildParams(groupState.value, "groupNote", groupNote)
                        apiService().editGroup(templateId, params.toRequestBody()).callWithRetry()
                        dialog.dismiss()
                        updateGroupInfo()
                    } catch (e: BusinessException) {
                        LogUtil.errorWithCause("WaiverRequestGroupDetailFragment", "[editNote] error", e)
                    } finally {
                        hideLoading()
                    }
                }
            }
        }

        dialog.setCanceledOnTouchOutside(false)
        dialog.show()
        editText.requestFocus()
    }

    /**
     * The edit endpoint is sent every editable field, so one changed field can be saved without
     * clearing the others. Null contact info or note is sent as an empty string.
     */
    private fun buildParams(group: SearchRequestWaiverResultGroup, key: String, value: Any): Map<String, Any?> {
        val params = linkedMapOf<String, Any>(
            "contactInfo" to (group.contactInfo ?: ""),
            "groupId" to group.id,
            "groupName" to group.name,
            "groupNote" to (group.groupNote ?: ""),
            "groupSize" to group.groupSize,
        )
        // Overwrites one field while keeping the map's insertion order; for example, key groupSize
        // with 12 yields the current contact, id, name and note plus groupSize 12.
        params[key] = value
        return params

    }

    private fun pauseGroup() {
        Analytics.trackEvent("RequestDetail_ClickPause").send()
        // Snapshot taken before the request. The event below is built from it, so only its status
        // differs from the group as it was at click time.
        val group = groupState.value
        this@WaiverRequestGroupDetailFragment.lifecycleScope.launch {
            try {
                showLoading(getString(R.string.loading), false)
                val params = mapOf("groupId" to group.id)
                apiService().pauseGroup(templateId, params.toRequestBody()).callWithRetry()
                
                // The new status is set locally without a server reload; the collector then
                // re-runs updateStatusOption and hides the send-more entry.
                groupState.update {
                    it.copy(status = WaiverRequestGroupStatus.ACCEPTED)
                }
                postEvent(WaiverRequestGroupChangedEvent(group.copy(status = WaiverRequestGroupStatus.ACCEPTED)))
            } catch (e: BusinessException) {
                LogUtil.errorWithCause("WaiverRequestGroupDetailFragment", "[pauseGroup] error", e)
            } finally {
                hideLoading()
            }
        }
    }

    /**
     * Mirror of pauseGroup, calling the resume endpoint and setting the local status to OPEN.
     */
    private fun resumeGroup() {
        Analytics.trackEvent("RequestDetail_ClickResume").send()
        val group = groupState.value
        this@WaiverRequestGroupDetailFragment.lifecycleScope.launch {
            try {
                showLoading(getString(R.string.loading), false)
                val params = mapOf("groupId" to group.id)
                apiService().resumeGroup(templateId, params.toRequestBody()).callWithRetry()

                groupState.update {
                    it.copy(status = WaiverRequestGroupStatus.OPEN)
                }
                postEvent(WaiverRequestGroupChangedEvent(group.copy(status = WaiverRequestGroupStatus.OPEN)))
            } catch (e: BusinessException) {
                LogUtil.errorWithCause("WaiverRequestGroupDetailFragment", "[resumeGroup] error", e)
            } finally {
                hideLoading()
            }
        }
    }

    private fun startSendMoreRequest() {
        Analytics.trackEvent("RequestDetail_ClickSendMore").send()
        // The other screen gets the template and group ids, not the full group object.
        val intent = Intent(requireContext(), SendMoreWaiverRequestActivity::class.java)
        intent.putExtra("EXTRA_TEMPLATE_ID", templateId)
        intent.putExtra("EXTRA_GROUP_ID", groupState.value.id)
        startActivity(intent)
    }

    companion object {
        /**
         * These keys are private, so only code in this class can refer to them by name.
         */
        private const val EXTRA_OBJ_GROUP = "EXTRA_OBJ_GROUP"
        private const val EXTRA_STR_TEMPLATE_ID = "EXTRA_STR_TEMPLATE_ID"
    }

}
