/*
 * Shows a screen where the user can earn extra free submissions. It has a donut chart and text
 * summarising plan usage, plus a list of award entries built from server review awards, one chosen
 * survey and a local refer-a-friend entry. onCreate builds the local entry, then one coroutine
 * draws the list, loads usage, and syncs review awards and then survey awards, with each sync
 * rebuilding the list. Tapping an entry opens the survey dialog, shares a referral link or opens
 * the entry's link.
 */
package com.obmenia.waiverforever.recentlysigned

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.AdapterView
import android.widget.ListView
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.obmenia.waiverforever.R
import com.obmenia.waiverforever.api.response.BusinessException
import com.obmenia.waiverforever.app.BaseActivity
import com.obmenia.waiverforever.bean.accountinfo.GetAccountInfoResponse
import com.obmenia.waiverforever.bean.listreviewawads.ReviewAwardItem
import com.obmenia.waiverforever.ktx.extension.apiService
import com.obmenia.waiverforever.ktx.extension.callWithRetry
import com.obmenia.waiverforever.utils.ActivityLauncher
import com.obmenia.waiverforever.utils.ShareUtil
import com.github.lzyzsd.circleprogress.DonutProgress
import app.account.SurveyList
import app.binding.GetMoreSheetsBinding
import app.dialog.ProgressDialogHelper
import app.dialog.SurveyDialog
import app.log.LogUtil
import app.network.TokenStore
import app.ui.ToastUtils
import user.CurrentUser
import kotlinx.coroutines.launch
import analytics.Analytics
import java.util.Locale

class GetMoreSheetsActivity : BaseActivity() {

    companion object {
        private const val TAG = "GetMoreSheetsActivity"
    }

    private lateinit var binding: GetMoreSheetsBinding
    private val awardAdapter = ReviewAwardAdapter()
    /**
     * Review and survey entries are kept apart so each sync can replace its own part before
     * refreshAwardList merges them.
     */
    private val reviewAwards = ArrayList<ReviewAwardItem>()
    private val surveyAwards = ArrayList<ReviewAwardItem>()
    /**
     * Set by syncSurveyAwards; its url also identifies the survey's list entry when clicks are
     * handled.
     */
    private var selectedSurvey: SurveyList.Survey? = null
    /**
     * lateinit because getString needs the activity, so it is built in onCreate before the first
     * list refresh reads it.
     */
    private lateinit var referFriendItem: ReviewAwardItem
    private lateinit var progressDialogHandler: ProgressDialogHelper

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = GetMoreSheetsBinding.inflate(layoutInflater)
        setContentView(binding.root)

        referFriendItem = ReviewAwardItem().apply {
            title = getString(R.string.refer_friends)
            text = getString(R.string.refer_friends_tip)
            // This sentinel link is matched in onAwardItemClick to start sharing instead of
            // opening a URL.
            link = "LINK_REFER_FRIENDS"
        }
        progressDialogHandler = ProgressDialogHelper(this@GetMoreSheetsActivity)
        initView()
        // The calls run one after another in a single lifecycle-bound coroutine, so the refer
        // entry is shown before any network reply arrives. An exception other than
        // BusinessException ends the remaining steps.
        lifecycleScope.launch {
            refreshAwardList()
            loadUsageInfo()
            loadAwards()
        }
    }

    private fun initView() {
        setTitle(R.string.get_free_sub)
        val awardListView = findViewById<ListView>(R.id.award_list_view)
        awardListView.adapter = awardAdapter
        awardListView.setOnItemClickListener { parent, view, position, id  ->
            onAwardItemClick(parent, view, position, id)
        }
    }

    private fun onAwardItemClick(parent: AdapterView<*>, view: View, position: Int, id: Long) {
        val item = awardAdapter.getItem(position) as ReviewAwardItem
        // Entries are told apart only by link: the selected survey's url opens the survey dialog,
        // the sentinel shares a referral link, and any other link is opened as a URL.
        if (selectedSurvey != null && TextUtils.equals(item.link, selectedSurvey!!.url)) {
            SurveyDialog.show(this@GetMoreSheetsActivity, selectedSurvey, true)
        } else if (TextUtils.equals(item.link, "LINK_REFER_FRIENDS")) {
            lifecycleScope.launch {
                referFriends()
            }
        } else {
            ActivityLauncher.openUrl(this, item.link)
        }
    }

    private suspend fun loadAwards() {
        syncReviewAwards()
        syncSurveyAwards()
    }

    private suspend fun loadUsageInfo() {
        binding.usageInfoText.setText(R.string.tip_refreshing_usage)
        try {
            val service = apiService()
            // A BusinessException replaces the refreshing message with a failure message and
            // leaves the chart untouched.
            val response = service.getAccountInfo(TokenStore.getToken()).callWithRetry()!!
            renderUsage(response)
        } catch (e: BusinessException) {
            binding.usageInfoText.setText(R.string.tip_refresh_usage_fail)
        }
    }

    private suspend fun referFriends() {
        // The finally block hides the dialog both after sharing and after a failure, which shows a
        // toast with the error code and message.
        progressDialogHandler.showProgress(null)
        try {
            val service = apiService()
            val response = service.referralId.callWithRetry()!!
            Analytics.event("account_refer").log()
            val url = "https://www.signup-portal.example?referral=${response.referralId}"
            ShareUtil.shareText(this, url)
        } catch (e: BusinessException) {
            ToastUtils.showLong("${e.errorCode} ${e.errorMsg}")
        } finally {
            progressDialogHandler.hideProgress()
        }
    }

    private fun renderUsage(response: GetAccountInfoResponse) {
        // Without a plan the method returns and neither the text nor the chart changes.
        val plan = response.plan ?: return
        val usage = response.usage.toInt()
        val sheetCount = plan.sheetCount
        // A plan with zero sheets shows a full ring. For example, usage 10 of 100 gives 0.1, which
        // is raised to 0.3 and drawn as 30. Usage 60 of 1000 gives 0.06 and is kept, because usage
        // is not below 50, so it is drawn as 6.
        var usagePercent = if (sheetCount == 0) 1.0f else usage.toFloat() / sheetCount.toFloat()
        if (usage < 50 && usagePercent < 0.3f) usagePercent = 0.3f
        findViewById<TextView>(R.id.usage_info).text =
            getString(R.string.f_usage_info, plan.displayName, usage)
        findViewById<DonutProgress>(R.id.usage_progress).progress = (usagePercent.toFloat() * 100)
    }

    private suspend fun syncReviewAwards() {
        try {
            val service = apiService()
            val awards = service.listReviewAwards().callWithRetry()!!
            // Clearing before adding makes a repeated sync replace the entries instead of
            // duplicating them.
            reviewAwards.clear()
            reviewAwards.addAll(awards)
            refreshAwardList()
        } catch (e: BusinessException) {
            LogUtil.error(TAG, "")
        }
    }

    private suspend fun syncSurveyAwards() {
        try {
            val service = apiService()
            val surveyList = service.surveys.callWithRetry()!!
            surveyAwards.clear()
            // Reset first so a click cannot match a survey left over from an earlier sync.
            selectedSurvey = null
            if (surveyList.surveys.isNullOrEmpty()) return
            var dismissedSurvey: SurveyList.Survey? = null
            // Prefer an open survey; otherwise fall back to the last dismissed one.
            for (survey in surveyList.surveys) {
                if (survey.isOpen()) {
                    selectedSurvey = survey
                    break
                } else if (survey.isDismissed()) {
                    dismissedSurvey = survey
                }
            }
            // A dismissed candidate only matters when the loop found no open survey.
            if (selectedSurvey == null) {
                selectedSurvey = dismissedSurvey
            }
            if (selectedSurvey != null) {
                surveyAwards.add(ReviewAwardItem().apply {
                    title = "Take the User Survey"
                    link = selectedSurvey!!.url
                    // Locale.ENGLISH keeps the reward text's formatting the same whatever the
                    // device locale.
                    text = String.format(
                        Locale.ENGLISH,
                        "Each Valid survey would get %s free submissions as a reward!",
                        selectedSurvey!!.rewardSheet
                    )
                })
            }
            refreshAwardList()
        } catch (e: BusinessException) {
            LogUtil.errorWithCause(TAG, "[syncSurveyAwards] error", e)
        }
    }

    /**
     * Items are ordered as review awards, then the survey entry, then the refer entry, which is
     * added only when isAccountExists is false. An empty result hides the container and returns
     * before the adapter is updated, so the adapter keeps its earlier items.
     */
    private fun refreshAwardList() {
        val items = ArrayList<ReviewAwardItem>()
        items.addAll(reviewAwards)
        items.addAll(surveyAwards)
        val isAccountExists = CurrentUser.getInstance().isAccountExists()
        if (!isAccountExists) {
            items.add(referFriendItem)
        }
        if (items.isEmpty()) {
            binding.awardContainer.visibility = View.GONE
            return
        }
        binding.awardContainer.visibility = View.VISIBLE
        awardAdapter.setItems(items)
        awardAdapter.notifyDataSetChanged()
    }
}
