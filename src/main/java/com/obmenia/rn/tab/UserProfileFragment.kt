/*
 * Shows the signed-in company's profile. onCreateView binds the layout; onViewCreated sets the
 * title from the current account, wires back and billing, and starts loading. The profile request
 * uses a LifecycleCallback tied to this fragment: it shows the loading view, fills the text fields
 * on success and hides the loader when finished. Billing opens the web console's sign-in URL
 * carrying the current token.
 */
package com.obmenia.rn.tab

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.account.CompanyInfo
import app.api.WaiverApi
import app.binding.AccountInfoBinding
import app.network.LifecycleCallback
import app.network.TokenStore
import com.obmenia.waiverforever.R
import com.obmenia.waiverforever.app.AppUrls
import com.obmenia.waiverforever.widget.web.WebActivity
import user.CurrentUser
import retrofit2.Call
import java.util.Locale
import base.BaseFragment

class UserProfileFragment : BaseFragment() {

    /**
     * Assigned in onCreateView; any access before that throws.
     */
    private lateinit var binding: AccountInfoBinding

    companion object {

        private fun onProfileLoaded(fragment: UserProfileFragment, info : CompanyInfo) {
            fragment.showProfile(info)
        }

        private fun onBackClicked(fragment: UserProfileFragment, view: View) {
            // Returns to the previous back-stack entry of the parent manager.
            fragment.parentFragmentManager.popBackStack()
        }

        private fun onBillingClick(fragment: UserProfileFragment, v: View) {
            fragment.openBillingPage()
        }

    }

    private fun openBillingPage() {
        // The URL is the console base, then "/auth/signin?access_token=", the token and
        // "&from=plan_and_billing". For example, base B and token T give
        // "B/auth/signin?access_token=T&from=plan_and_billing". A fixed locale keeps the
        // formatting the same on every device.
        val url = String.format(Locale.ENGLISH,
            "%s/auth/signin?access_token=%s&from=plan_and_billing",
            AppUrls.getConsoleUrl(requireContext()),
            TokenStore.getTokenV3()
        )
        WebActivity.startWithUrl(requireContext(), url)
    }

    private fun loadProfile() {
        val loading = binding.loadingView
        loading.show()
        // The callback is bound to this fragment. The loader is hidden in onAttachedFinished
        // rather than only on success.
        WaiverApi.getAccountProfile(object: LifecycleCallback<CompanyInfo>(this) {
            override fun onAttachedSuccess(call: Call<CompanyInfo>, response: CompanyInfo) {
                super.onAttachedSuccess(call, response)
                onProfileLoaded(this@UserProfileFragment, response)
            }

            override fun onAttachedFinished() {
                loading.hide()
            }
        })
    }

    private fun showProfile(info: CompanyInfo) {
        binding.tvContact.text = info.humanName
        binding.tvPhone.text = info.phoneNumber
        binding.tvBusinessName.text = info.companyName
        binding.tvSize.text = info.companySize
        binding.tvIndustry.text = info.companyIndustry
        // The address line is built by CompanyInfo, not here.
        binding.tvAddress.text = info.getFullAddress()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_user_profile, container, false)
        binding = AccountInfoBinding.bind(view)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.tvPageTitle.text = CurrentUser.accountInfo().name

        binding.tvBack.setOnClickListener { v -> onBackClicked(this, v) }
        binding.tvCancelAccount.setOnClickListener { v -> onBillingClick(this, v) }
        loadProfile()
    }

}
