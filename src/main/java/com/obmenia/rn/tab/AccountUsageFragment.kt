/*
 * Shows the account's plan name, usage, bonus and sheet quota, fetched once each time the view is
 * created. onCreateView binds the layout, onViewCreated wires the buttons and starts the request,
 * and the response callback fills the text views while the loading view is hidden in the finished
 * callback. The buy-bonus row is hidden for subscribed users, and when it is tapped it opens the
 * bonus sheet screen only for a logged-in user.
 */
package com.obmenia.rn.tab

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.api.WaiverApi
import app.binding.BonusDetailBinding
import app.network.LifecycleCallback
import com.obmenia.waiverforever.R
import base.BaseFragment
import com.obmenia.waiverforever.bean.accountinfo.GetAccountInfoResponse
import com.obmenia.waiverforever.bonussheets.BonusSheetsActivity
import user.CurrentUser as LoginHelper
import user.CurrentUser
import retrofit2.Call

class AccountUsageFragment : BaseFragment() {

    private lateinit var binding: BonusDetailBinding


    private fun launchBonusSheets() {
        val loginHelper = LoginHelper.getInstance()
        // A logged-out user gets no feedback; the tap simply does nothing.
        if (!loginHelper.isLoggedIn) return
        BonusSheetsActivity.start(this.requireContext(), "LaunchBonusSheetsCommand")
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val v = inflater.inflate(R.layout.fragment_account_usage, container, false)
        // binding is lateinit, so it must be set here before onViewCreated and the network
        // callbacks touch it.
        binding = BonusDetailBinding.bind(v)
        return v;
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.llBuyBonus.setOnClickListener(this::onBuyBonusClick)
        binding.tvBack.setOnClickListener { onBackClick(it) }
        // Subscribers cannot buy bonus sheets, so the entry is removed rather than disabled.
        if (CurrentUser.getInstance().isSubscribed) {
            binding.llBuyBonus.visibility = View.GONE
        }
        loadAccountInfo()
    }

    private fun loadAccountInfo() {
        // Shown before the request and hidden in onAttachedFinished, so the two must stay paired.
        binding.waiverLoadingView.show()

        WaiverApi.getAccountInfo(object : LifecycleCallback<GetAccountInfoResponse>(this) {
            override fun onAttachedSuccess(
                call: Call<GetAccountInfoResponse?>,
                response: GetAccountInfoResponse
            ) {
                super.onAttachedSuccess(call, response)
                bindAccountInfo(response)
            }

            override fun onAttachedFinished() {
                binding.waiverLoadingView.hide()
            }
        })
    }

    /**
     * When plan is null, the type and quota views get null text, which a TextView shows as empty.
     */
    private fun bindAccountInfo(response: GetAccountInfoResponse) {
        val subscription = response.plan
        binding.tvType.text = subscription?.displayName
        binding.tvUsage.text = response.usage.toString()
        binding.tvBonus.text = response.bonus.toString()
        binding.tvQuota.text = subscription?.sheetCount?.toString()
    }

    private fun onBuyBonusClick(it: View) {
        launchBonusSheets()
    }

    private fun onBackClick(it: View) {
        this.parentFragmentManager.popBackStack()
    }

}
