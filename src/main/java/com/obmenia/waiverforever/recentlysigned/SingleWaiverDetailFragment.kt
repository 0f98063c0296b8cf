/*
 * Shows the detail page for one signed waiver, which it finds among the pages in an
 * activity-scoped view model by its "id" argument. When the view is created, it starts a load step
 * on the fragment's scope and launches three jobs on the view's scope, each given this fragment.
 * The options menu is built from the current page's doc, and a chosen option is sent through
 * handleOption. Attachments, pictures and delete work for both doc kinds; every other action runs
 * only for a RemoteDoc. Remote actions go through WaiverUtil with one listener that shows the
 * progress dialog on start and dismisses it on success or error.
 */
package com.obmenia.waiverforever.recentlysigned

import analytics.Analytics
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import app.binding.RecyclerDialogBinding
import app.binding.SingleWaiverDetailBinding
import com.obmenia.appuprade.AppUpgradeManager
import com.obmenia.rn.tab.templates.OnlineDoc
import com.obmenia.template.component.BaseView
import com.obmenia.template.component.FieldViewFactory
import com.obmenia.utils.postEvent
import com.obmenia.waiverforever.R
import com.obmenia.waiverforever.api.response.BusinessException
import com.obmenia.waiverforever.bean.RemoteDoc
import com.obmenia.waiverforever.bean.ResultDoc
import com.obmenia.waiverforever.ktx.extension.apiService
import com.obmenia.waiverforever.ktx.extension.callWithRetry
import com.obmenia.waiverforever.recentlysigned.repository.WaiverDetailPage
import com.obmenia.waiverforever.utils.WaiverUtil
import com.bumptech.glide.Glide
import com.json.JSONException
import database.DocDatabase
import app.dialog.ProgressDialogHelper
import app.account.SignedDocSource
import app.waiver.event.EditRemoteWaiverEvent
import app.waiver.event.ReviewWaiverDetailEvent
import app.document.DocumentSection
import json.JsonData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.log.LogUtil
import dialog.ChoiceDialog
import app.template.TemplateConfigProcessor
import app.ui.DateUtils
import app.ui.ToastUtils

/**
 * Acts as the ChoiceDialog's item listener, so a clicked position is an index into getOptions().
 */
class SingleWaiverDetailFragment : Fragment(), AdapterView.OnItemClickListener {
    /**
     * Scoped to the activity, so the state holds every page, and each lookup filters by waiverId.
     */
    internal val viewModel by activityViewModels<WaiverDetailViewModel>()
    private lateinit var binding: SingleWaiverDetailBinding
    /**
     * Assigned in onViewCreated; any use before that throws UninitializedPropertyAccessException.
     */
    private lateinit var progressDialogHandler: ProgressDialogHelper

    /**
     * Read from the arguments on every access; throws a NullPointerException if "id" was never
     * set.
     */
    internal val waiverId get() = arguments?.getString("id")!!

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_single_waiver_detail, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        LogUtil.info(TAG, "[onDestroyView] id: $waiverId")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        LogUtil.info(TAG, "[onViewCreated] waiverId: $waiverId")
        progressDialogHandler = ProgressDialogHelper(requireActivity())
        binding = SingleWaiverDetailBinding.bind(view)
        // Reload is only the first handler; onLoadingStateChanged later replaces it with upgrade
        // or retry.
        binding.btnAction.setOnClickListener(::onReloadClick)
        loadData()
        collect()
    }

    /**
     * The collectors run on the view lifecycle scope and are cancelled with the view, while
     * loadData runs on the fragment scope and keeps going across view recreation.
     */
    private fun collect() {
        viewLifecycleOwner.lifecycleScope.launch {
            // All three are children of one coroutine, so they are cancelled together.
            launch { LoadingStateJob(this@SingleWaiverDetailFragment).run() }
            launch { RenderDocJob(this@SingleWaiverDetailFragment).run() }
            launch { ReviewEventJob(this@SingleWaiverDetailFragment).run() }
        }

    }

    private fun loadData() {
        // Dispatched, so the load starts after the transaction that creates this page's view: its
        // first state change makes the activity rebind the pager adapter, which commits fragments.
        lifecycleScope.launch(Dispatchers.Main) {
            LoadPageDetailStep(this@SingleWaiverDetailFragment).run()
        }

    }
    /**
     * Runs the whole load step again; the error-state retry button calls viewModel.loadPageDetail
     * directly instead.
     */
    private fun onReloadClick(view: View) {
        loadData()

    }

    /**
     * repeatOnLifecycle posts the event again each time the fragment reaches RESUMED, and it
     * suspends the caller until the lifecycle is destroyed.
     */
    internal suspend fun sendReviewWaiverDetailEvent() {
        this.lifecycle.repeatOnLifecycle(Lifecycle.State.RESUMED) {
            postEvent(ReviewWaiverDetailEvent(waiverId))
        }

    }

    /**
     * Fetches a fresh copy by signedDocKey with retries behind a progress dialog, which the
     * finally block dismisses on success and on any exception. Only BusinessException is caught
     * and shown as a toast; other exceptions reach the launching coroutine.
     */
    private suspend fun showCheckInHistory(doc: RemoteDoc) {
        val dialog = CheckInHistoryDialog(requireContext())

        progressDialogHandler.showProgressCancelable(null, false)
        var targetDoc: RemoteDoc
        try {
            targetDoc = RemoteDoc.createFrom(callWithRetry(apiService().getWaiverContent(doc.signedDocKey))!!)
        } catch (e: BusinessException) {
            ToastUtils.showShort(e.errorCode + " " + e.errorMsg)
            return
        } finally {
            progressDialogHandler.dismissProgress()
        }

        val binding = RecyclerDialogBinding.bind(dialog.getContentView())

        binding.ivClose.setOnClickListener { onDialogCloseClick(dialog, it) }
        // A null list is treated as empty and shows the empty layout instead of the list.
        val timestamps = targetDoc.checkedInTimestamps ?: emptyList()
        if (timestamps.isEmpty()) {
            binding.llEmpty.visibility = View.VISIBLE
            binding.recyclerView.visibility = View.GONE
        } else {
            binding.llEmpty.visibility = View.GONE
            binding.recyclerView.visibility = View.VISIBLE
            binding.recyclerView.layoutManager = LinearLayoutManager(requireContext())
            binding.recyclerView.adapter =
                CheckInTimestampAdapter(timestamps, this)
        }

        dialog.show()
    }

    private fun onDialogCloseClick(dialog: CheckInHistoryDialog, view: View) {
        dialog.dismiss()
    }

    /**
     * expiredTime is held in seconds and the dialog works in milliseconds: 1,000 s goes in as
     * 1,000,000 ms, and a saved 2,000,000 ms is stored back as 2,000 s.
     */
    private fun showSetExpirationDialog(doc: RemoteDoc) {
        Analytics.track("waiverDetail_setExpiration").send()
        object : WaiverExpirationDialog(
            requireActivity(), doc.signedDocKey!!, doc.expiredTime * 1000
        ) {
            override fun onExpirationSaved(expiredTime: Long) {
                doc.expiredTime = expiredTime / 1000
                postEvent(EditRemoteWaiverEvent(doc, OnlineDoc.WaiverAction.SET_EXPIRATION))
                // Refreshes the tip from the current page's doc rather than from the doc argument.
                updateExpiredTip(getCurrentItem()!!.doc!!)
            }

            override fun onSaveFinished() {
                progressDialogHandler.dismissProgress()
            }

            override fun showProgress() {
                progressDialogHandler.showProgressCancelable(null, false)
            }
        }.show()
    }

    /**
     * Only a RemoteDoc that reports isExpired shows the tip, with the time formatted from seconds
     * times 1000. Any other doc, including a ResultDoc, hides it. Tapping the tip opens the
     * expiration dialog for that doc.
     */
    internal fun updateExpiredTip(doc: SignedDocSource) {

        if (doc is RemoteDoc && doc.isExpired) {

            binding.root.findViewById<View>(R.id.ll_waiver_expired_tip).visibility = View.VISIBLE

            val text = getString(
                R.string.f_waiver_expired_tip,
                DateUtils.formatMonthDayYearTime(doc.expiredTime * 1000L)
            )

            binding.root.findViewById<TextView>(R.id.tv_waiver_expired_tip).text = text
            binding.root.findViewById<View>(R.id.ll_waiver_expired_tip).setOnClickListener {
                onExpiredTipClick(doc, it)
            }
        } else {
            binding.root.findViewById<View>(R.id.ll_waiver_expired_tip).visibility = View.GONE
        }
    }

    private fun onExpiredTipClick(doc: RemoteDoc, view: View) {
        showSetExpirationDialog(doc)
    }

    /**
     * Does nothing when there are no options, for example when the page is not in the state yet or
     * its doc has no options.
     */
    fun showOptionsMenu() {

        val titles = getOptions().map { getString(it.titleRes) }
        if (titles.isEmpty()) {
            return
        }
        ChoiceDialog(requireActivity())
            .setItems(*titles.toTypedArray())
            .setOnItemClickListener(this)
            .create()
            .show()
    }

    /**
     * Options are read again when the click happens; if the list has shrunk, getOrNull drops an
     * out-of-range position.
     */
    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        lifecycleScope.launch {
            val option = getOptions().getOrNull(position) ?: return@launch
            handleOption(option)
        }
    }

    private fun createSeparatorView(): View {
        val layoutInflater = LayoutInflater.from(context)
        return layoutInflater.inflate(R.layout.view_page_separator, binding.fieldsContainer, false)
    }

    /**
     * Needs the page for waiverId to be in the state; otherwise the !! throws. attachmentList,
     * attachPicture and delete are handled for both doc kinds and return early. All other options
     * go to the remote overload, so a ResultDoc ignores them.
     */
    private fun handleOption(option: OnlineDoc.WaiverAction) {

        val page = viewModel.uiState.value.pages.firstOrNull { it.id == waiverId }!!
        val doc = page.doc

        if (option == OnlineDoc.WaiverAction.attachmentList) {
            Analytics.track("waiverDetail_clickAttachmentList").send()
            // Tells the attachments screen whether attachPicture is among the current options.
            val hasAttachPictureAction =
                getOptions().contains(OnlineDoc.WaiverAction.attachPicture)

            if (doc is RemoteDoc) {
                AttachmentsActivity.startBySyncedKey(
                    requireContext(), doc.signedDocKey,
                    hasAttachPictureAction
                )
            } else if (doc is ResultDoc) {
                AttachmentsActivity.startByRowId(
                    requireContext(), doc.rowid,
                    hasAttachPictureAction
                )
            }
            return
        }

        if (option == OnlineDoc.WaiverAction.attachPicture) {
            Analytics.track("waiverDetail_attachPic").send()
            if (doc is RemoteDoc) {
                UploadPictureActivity.startBySignedDocKey(
                    requireActivity(),
                    doc.signedDocKey,
                    0
                )
            } else if (doc is ResultDoc) {
                UploadPictureActivity.startByResultDocRowid(
                    requireActivity(),
                    doc.rowid,
                    0
                )
            }
            return
        }

        if (option == OnlineDoc.WaiverAction.delete) {
            if (doc is RemoteDoc) {
                WaiverUtil.confirmDelete(requireContext(), doc.signedDocKey, createCallback(WaiverDeleteAction(doc)))
            } else if (doc is ResultDoc) {
                // A local doc is deleted straight away, with no confirmation, callback or event.
                DocDatabase.getInstance().delete(doc.rowid)
            }
            return
        }
        if (doc is RemoteDoc) {
            handleOption(doc, option)
        }

    }

    /**
     * Handles one action per call; an action that matches no branch does nothing.
     */
    private fun handleOption(remoteDoc: RemoteDoc, option: OnlineDoc.WaiverAction) {

        if (option == OnlineDoc.WaiverAction.download) {
            WaiverUtil.viewPdf(requireContext(), remoteDoc.signedDocKey!!, progressDialogHandler)
        } else if (option == OnlineDoc.WaiverAction.editNote) {
            Analytics.track("waiverDetail_waiverDetail_editNote").send()
            WaiverUtil.editNote(
                requireContext(),
                remoteDoc.signedDocKey!!,
                remoteDoc.note,
                remoteDoc.canEditNote(),
                progressDialogHandler,
                NoteEditAction(remoteDoc)
            )
        } else if (option == OnlineDoc.WaiverAction.editTags) {
            WaiverUtil.editTags(
                requireContext(),
                remoteDoc.signedDocKey!!,
                remoteDoc.tags,
                remoteDoc.canEditTag(),
                progressDialogHandler,
                TagEditAction(remoteDoc)
            )
        } else if (option == OnlineDoc.WaiverAction.SET_EXPIRATION) {
            showSetExpirationDialog(remoteDoc)
        } else if (option == OnlineDoc.WaiverAction.archive) {
            Analytics.track("waiverDetail_archive").send()
            // The actions change the local copy before the event is posted, so listeners receive
            // the updated doc.
            WaiverUtil.confirmArchive(requireContext(), remoteDoc.signedDocKey, createCallback(ArchiveAction(remoteDoc)))
        } else if (option == OnlineDoc.WaiverAction.accept) {
            Analytics.track("waiverDetail_accept").send()
            WaiverUtil.confirmAccept(requireContext(), remoteDoc.signedDocKey, createCallback(AcceptAction(remoteDoc)))
        } else if (option == OnlineDoc.WaiverAction.reinstate) {
            WaiverUtil.confirmReinstate(requireContext(), remoteDoc.signedDocKey, createCallback(ReinstateAction(remoteDoc)))
        } else if (option == OnlineDoc.WaiverAction.revoke) {
            // The state is set to "revoked" locally only after success, before the event is
            // posted.
            WaiverUtil.confirmRevoke(requireContext(), remoteDoc.signedDocKey, createCallback {
                remoteDoc.state = "revoked"
                postEvent(EditRemoteWaiverEvent(remoteDoc, OnlineDoc.WaiverAction.revoke))
            })
        } else if (option == OnlineDoc.WaiverAction.restore) {
            // The current state is localized and passed to the restore confirmation.
            WaiverUtil.confirmRestore(requireContext(), remoteDoc.signedDocKey, WaiverUtil.localizeStatus(requireContext(), remoteDoc.state), createCallback(RestoreAction(remoteDoc)))
        } else if (option == OnlineDoc.WaiverAction.renew) {
            Analytics.track("waiverDetail_renew").send()
            // The account is read from the signed doc JSON with optString. A callback with no
            // runnable only handles the progress dialog and errors.
            WaiverUtil.renewWaiver(
                context,
                JsonData(remoteDoc.signedDoc).optString("account"),
                remoteDoc.signedDocKey,
                createCallback()
            )
        } else if (option == OnlineDoc.WaiverAction.checkInHistory) {
            // Launched because showCheckInHistory suspends on the network call.
            lifecycleScope.launch {
                showCheckInHistory(remoteDoc)
            }
        }
    }

    /**
     * onStart shows the progress dialog. onSuccess runs the runnable first and then dismisses it.
     * onError shows "message errorCode" as a toast, with null parts printed as "null", and then
     * dismisses it.
     */
    private fun createCallback(runnable: (() -> Unit)? = null): WaiverUtil.OperationListener {
        return object : WaiverUtil.OperationListener {
            override fun onSuccess() {
                runnable?.invoke()
                progressDialogHandler.dismissProgress()
            }

            override fun onError(message: String?, errorCode: String?) {
                ToastUtils.showShort("$message $errorCode")
                progressDialogHandler.dismissProgress()
            }

            // onSuccess and onError already dismiss the progress.
            override fun onComplete() {}

            override fun onStart() {
                progressDialogHandler.showProgressCancelable(null, false)
            }
        }
    }

    /**
     * Returns an empty list when there is no page, no doc or no options.
     */
    private fun getOptions(): List<OnlineDoc.WaiverAction> {
        val page = getCurrentItem()
        return page?.doc?.options?.toList() ?: listOf()
    }

    /**
     * Reads a snapshot of the current state; returns null until a page with this id is present.
     */
    internal fun getCurrentItem(): WaiverDetailPage? {
        val uiState = viewModel.uiState.value
        return uiState.pages.firstOrNull { it.id == waiverId }
    }

    /**
     * While loading, it shows the animated progress image and hides the error. Once loading ends,
     * an unsupported waiver takes precedence and turns the button into upgrade. Otherwise, with no
     * error message it returns early, leaving the error layout hidden from the loading pass.
     */
    internal fun onLoadingStateChanged(page: WaiverDetailPage) {
        if (page.isLoading) {
            binding.llLoading.visibility = View.VISIBLE
            Glide.with(binding.ivLoading).load(R.raw.ic_progress).into(binding.ivLoading)
            binding.tvLoading.setText(R.string.progress_loading)
            binding.llError.visibility = View.GONE
        } else {
            binding.llLoading.visibility = View.GONE
            // Clears the image Glide loaded while loading.
            binding.ivLoading.setImageDrawable(null)
            if (page.isUnsupportedWaiver) {
                binding.llError.visibility = View.VISIBLE
                binding.tvError.text = resources.getString(R.string.tip_not_supported_template)
                binding.btnAction.text = resources.getString(R.string.app_upgrade_now)
                binding.btnAction.setOnClickListener(::onUpgradeClick)
            } else {
                // Without a message, the error layout stays as the loading pass left it.
                if (page.loadErrorMsg.isNullOrEmpty()) return
                binding.llError.visibility = View.VISIBLE
                binding.tvError.text = page.loadErrorMsg
                binding.btnAction.text = resources.getString(R.string.retry)
                binding.btnAction.setOnClickListener(::onLoadingRetryClick)
            }
        }
    }
    private fun onUpgradeClick(view: View) {
        AppUpgradeManager.checkUpdateIfNeeded(requireActivity(), true, true)
    }

    /**
     * Calls the view model directly, unlike the reload button, which reruns the load step.
     */
    private fun onLoadingRetryClick(view: View) {
        lifecycleScope.launch {
            viewModel.loadPageDetail(waiverId)
        }
    }
    /**
     * Parses the fields JSON, lets TemplateConfigProcessor process it, and then walks
     * "doc_content" in order. A hidden separator hides the fields after it until a visible
     * separator appears. For example, [visible sep, f1, hidden sep, f2, visible sep, f3] adds a
     * separator, f1, a separator and f3. A visible separator also goes on to FieldViewFactory.
     */
    internal fun renderFields(fieldsData: String?) {

        // The container is cleared on every render, so re-rendering never duplicates views. Null
        // or empty data leaves it empty.
        binding.fieldsContainer.removeAllViews()
        // Runs after the clear, so empty data leaves no stale fields.
        if (fieldsData.isNullOrEmpty()) {
            return
        }
        try {
            val docJson = JsonData(fieldsData)
            TemplateConfigProcessor.processDocContent(docJson)
            val docContent = docJson.getArray("doc_content")
            // Fields following a hidden separator stay hidden until the next visible separator
            var lastHidden = false

            // A JSONException stops the loop and keeps the views added so far.
            for (i in 0 until docContent.length()) {
                val fieldConfig = docContent.getObject(i)
                // A separator's config becomes the header of a DocumentSection, which decides
                // whether it is hidden.
                if (isSeparatorField(fieldConfig)) {
                    val section = DocumentSection()
                    section.header = fieldConfig
                    if (section.isHidden) {
                        lastHidden = true
                        continue
                    }
                    binding.fieldsContainer.addView(createSeparatorView())
                    lastHidden = false
                }

                // The factory may return null; that field is only logged and skipped.
                val fieldView: BaseView? = FieldViewFactory.create(context, fieldConfig, true)
                if (fieldView == null) {
                    LogUtil.error(TAG, "fieldView is null")
                } else if (!lastHidden && !fieldView.isHidden()) {
                    binding.fieldsContainer.addView(fieldView)
                }
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }
    /**
     * TextUtils.equals compares the strings without throwing on null, so a config with no type is
     * not a separator.
     */
    private fun isSeparatorField(fieldConfig: JsonData): Boolean {
        return TextUtils.equals("separator_field", fieldConfig.optString("type"))
    }


    companion object {
        private const val TAG = "SingleWaiverDetailFragment"
    }
}
