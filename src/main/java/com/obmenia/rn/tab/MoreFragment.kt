/*
 * Builds the "More" tab, where each row opens an account, help, scanning, settings or web screen
 * through a handler in the companion object, and some handlers record an analytics event first.
 * onCreateView inflates the binding, shows or hides rows from the current user's plan and waiver
 * permissions, wires the listeners, and registers for upgrade events. Upgrade events from the
 * event bus are turned into a conflated flow, which is collected through
 * launchRepeatOnLifecycleResumed and calls refreshState. Opening About also schedules an update
 * check one second later.
 */
package com.obmenia.rn.tab

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.binding.MoreTabBinding
import app.ui.DisposableManager
import app.ui.EventBus
import app.ui.ThreadUtils
import com.obmenia.appuprade.AppUpgradeManager
import com.obmenia.appuprade.UpgradeConstants
import com.obmenia.extensions.launchRepeatOnLifecycleResumed
import com.obmenia.rn.components.TabItem
import com.obmenia.router.commands.AttachPictureActivity
import com.obmenia.router.commands.ScanToCheckInActivity
import com.obmenia.waiverforever.R
import com.obmenia.waiverforever.console.AccountActivity
import com.obmenia.waiverforever.recentlysigned.GetMoreSheetsActivity
import com.obmenia.waiverforever.settings.AboutActivity
import com.obmenia.waiverforever.settings.KioskSettingsActivity
import com.obmenia.waiverforever.utils.ActivityLauncher
import com.obmenia.waiverforever.widget.web.WebActivity
import user.CurrentUser
import analytics.Analytics
import helpdesk.HelpDesk
import io.reactivex.android.schedulers.AndroidSchedulers
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.channels.trySendBlocking
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.conflate

class MoreFragment : BaseTab() {

    companion object {

        /**
         * Handlers take the fragment as an explicit parameter, so each listener passes `this` and
         * the companion keeps no fragment reference of its own.
         */
        private fun onUpdateAvailable(fragment: MoreFragment) {
            fragment.refreshState()
        }

        private fun openAccount(fragment: MoreFragment, v: View) {
            fragment.startActivity(Intent(fragment.context, AccountActivity::class.java))
        }

        private fun openVoteFeatures(fragment: MoreFragment, v: View) {
            WebActivity.start(fragment.context, null, fragment.getString(R.string.vote_features_url))
        }

        private fun openGetMoreSheets(fragment: MoreFragment, v: View) {
            ActivityLauncher.launch(fragment.requireContext(), GetMoreSheetsActivity::class.java)
        }

        private fun openTutorial(fragment: MoreFragment, v: View) {
            WebActivity.startWithUrl(fragment.context, fragment.requireContext().getString(R.string.tutorial_url))
        }

        private fun openScanToAttachPic(fragment: MoreFragment, v: View) {
            Analytics.event("more_scanToAttachPic").track()
            ActivityLauncher.launch(fragment.requireContext(), AttachPictureActivity::class.java)
        }

        private fun openScanAndCheckIn(fragment: MoreFragment, v: View) {
            Analytics.event("more_ScanAndCheck-in").track()
            ScanToCheckInActivity.launch(fragment.requireContext())
        }

        private fun openHelpCenter(fragment: MoreFragment, v: View) {
            Analytics.event("more_helpCenter").track()
            HelpDesk.showHelpCenter(fragment.requireActivity())
        }

        private fun openAcknowledgements(fragment: MoreFragment, v: View) {
            WebActivity.start(
                fragment.context,
                fragment.resources.getString(R.string.acknowledgements),
                "file:///android_asset/acknowledgements/acknowledgements.html"
            )
        }

        private fun openKioskSettings(fragment: MoreFragment, v: View) {
            Analytics.event("more_KioskSetting").track()
            ActivityLauncher.launch(fragment.requireContext(), KioskSettingsActivity::class.java)
        }

        private fun onAboutClick(fragment: MoreFragment, v: View) {
            fragment.showAboutDialog()
        }

        private fun openSupportChat(fragment: MoreFragment, v: View) {
            HelpDesk.showSupportChat(fragment.requireActivity())
        }

        /**
         * requireActivity throws if the fragment is detached, which is why showAboutDialog checks
         * isAdded before calling this.
         */
        private fun checkForUpdates(fragment: MoreFragment) {
            val activity = fragment.requireActivity()
            AppUpgradeManager.checkUpdateIfNeeded(
                activity,
                true,
                false
            )
        }

    }

    /**
     * Null until onCreateView runs; updateWaiverButtons uses safe calls, so reading it earlier
     * just does nothing.
     */
    private var binding: MoreTabBinding? = null

    /**
     * The vote-features row is shown or hidden only here, at view creation, so a plan change is
     * not reflected until the view is inflated again.
     */
    private fun bindListeners(w: MoreTabBinding) {
        w.llAccount.setOnClickListener { v -> openAccount(this, v) }
        w.llQuickStart.setOnClickListener { v -> openTutorial(this, v) }
        w.llAttach.setOnClickListener { v -> openScanToAttachPic(this, v) }
        w.llCheckIn.setOnClickListener { v -> openScanAndCheckIn(this, v) }
        w.llHelp.setOnClickListener { v -> openHelpCenter(this, v) }
        w.llContact.setOnClickListener { v -> openSupportChat(this, v) }
        w.llAck.setOnClickListener { v -> openAcknowledgements(this, v) }
        w.llSettings.setOnClickListener { v -> openKioskSettings(this, v) }
        w.llAbout.setOnClickListener { v -> onAboutClick(this, v) }
        w.llVoteFeatures.setOnClickListener { v -> openVoteFeatures(this, v) }
        w.llGetFree.setOnClickListener { v -> openGetMoreSheets(this, v) }
        w.llVoteFeatures.visibility =
            if (!CurrentUser.plan().isVoteFeaturesHidden) View.VISIBLE else View.GONE
    }

    /**
     * Attach needs edit permission and check-in needs view permission. For example, a user who can
     * view but not edit sees check-in but not attach.
     */
    private fun updateWaiverButtons(view: View) {
        binding?.llAttach?.visibility = if (CurrentUser.accountInfo().canEditWaiver()) View.VISIBLE else View.GONE
        binding?.llCheckIn?.visibility = if (!CurrentUser.accountInfo().canViewWaiver()) View.GONE else View.VISIBLE
    }

    private fun showAboutDialog() {
        AboutActivity.startAbout(requireContext())
        // The check runs 1000 ms after About is launched. By then the fragment may have been
        // removed, so isAdded guards the requireActivity inside checkForUpdates.
        ThreadUtils.postDelayed({
            if (isAdded) checkForUpdates(this@MoreFragment)
        }, 1000)
    }

    /**
     * onTabShown is called after the base class has stored the item.
     */
    override fun setTabItem(tabItem: TabItem) {
        super.setTabItem(tabItem)
        onTabShown()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val newBinding = MoreTabBinding.inflate(inflater)
        // binding must be assigned before updateWaiverButtons, because that method reads the
        // field, not its parameter.
        binding = newBinding
        updateWaiverButtons(newBinding.root)
        bindListeners(newBinding)
        // This runs on every view creation, so each new view registers its own collector.
        registerUpdateReceiver()
        return binding?.root
    }

    override fun onResume() {
        super.onResume()
        refreshState()
    }

    override fun onShow() {
        super.onShow()
        refreshState()
    }

    private fun registerUpdateReceiver() {
        launchRepeatOnLifecycleResumed {
            // The event-bus subscription is created only when the flow is collected. awaitClose
            // keeps it alive until the collector is cancelled, then removes the disposable from
            // DisposableManager.
            val registerUpdate = callbackFlow {
                val disposable = EventBus.getInstance().toObservable(UpgradeConstants::class.java)
                    .subscribeOn(AndroidSchedulers.mainThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe {
                        // Because conflate fuses with callbackFlow into a conflated channel, this
                        // send never waits; it overwrites an event that has not yet been taken.
                        trySendBlocking(it)
                    }
                DisposableManager.add(disposable)
                awaitClose {
                    DisposableManager.remove(disposable)
                }
            }

            // The event payload is ignored: only the arrival matters. collectLatest cancels a
            // handler still running if a newer event arrives.
            registerUpdate.conflate().collectLatest {
                onUpdateAvailable(this@MoreFragment)
            }
        }
    }

    private fun refreshState() {

    }

    private fun onTabShown() {

    }

    /**
     * The tab's label and icon are resource IDs. This tab reports no pending actions.
     */
    override fun getName(): Int {
        return R.string.more
    }

    override fun hasPendingActions(): Boolean {
        return false
    }

    override fun getIconRes(): Int {
        return R.drawable.ic_more
    }

}
