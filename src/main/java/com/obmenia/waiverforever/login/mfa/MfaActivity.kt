/*
 * Runs a multi-factor verification screen. It reads a challenge, an email and a password from
 * intent extras, builds an MfaViewModel from them, and renders the view model's uiState through
 * flows collected while the activity is resumed. Each collector maps one slice of the state to
 * views: loading, active factor, alternative factors, error, resend countdown and success. User
 * actions go back through validate, resendCode and sendVerifyCode. The companion launch stores a
 * static callback before starting the activity, and onDestroy reports the outcome to it once and
 * then clears it.
 */
package com.obmenia.waiverforever.login.mfa

import android.content.Intent
import android.graphics.Paint
import android.net.Uri
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import com.obmenia.extensions.launchRepeatOnLifecycleResumed
import com.obmenia.waiverforever.R
import com.obmenia.waiverforever.app.BaseFragmentActivity
import com.obmenia.waiverforever.bean.login.MfaType
import com.obmenia.waiverforever.utils.Callback2
import app.login.model.MfaChallenge
import app.binding.ActivityFactorAuthenticationBinding
import app.account.Error as ApiError
import app.dialog.ProgressDialogHelper
import app.ui.AppContext
import app.ui.ClickableUrlSpan
import app.ui.HtmlLinkifier
import app.ui.JsonParser
import app.ui.ToastUtils
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.mapNotNull
import kotlinx.coroutines.launch

class MfaActivity : BaseFragmentActivity() {
    private lateinit var viewModel: MfaViewModel
    private lateinit var binding: ActivityFactorAuthenticationBinding

    private val progressDialogHandler: ProgressDialogHelper by lazy {
        ProgressDialogHelper(this@MfaActivity)
    }


    private fun initNavigationBar() {
        setTitle(getString(R.string.mfa_page_title))
        binding.btnSignIn.setOnClickListener { submitCode() }
        setupCodeFinishListener()
    }

    /**
     * A null error hides the tip and resets the code view's error look. Only VERIFY_CODE_INCORRECT
     * also wipes the typed digits and marks the view as errored; other errors keep the input.
     */
    private fun showErrorTip(error: ApiError?) {
        if (error == null) {
            binding.tvErrorTip.visibility = View.GONE
            binding.verificationCodeView.setError(false)
        } else {
            binding.tvErrorTip.visibility = View.VISIBLE
            binding.tvErrorTip.text = error.msg
            if (error.code == "VERIFY_CODE_INCORRECT") {
                binding.verificationCodeView.clearCode()
                binding.verificationCodeView.setError(true)
            } else {
                binding.verificationCodeView.setError(false)
            }
        }
    }

    private fun updateOtherMfa(list: List<MfaType>?) {
        if (list.isNullOrEmpty()) {
            binding.tvOtherWay.visibility = View.GONE
            return
        }

        binding.tvOtherWay.visibility = View.VISIBLE
        // Each alternative MFA type becomes a wfapp:// link handled below
        val types = list.joinToString(" / ") { type ->
            val link =
                "<a href=\"wfapp://mfa?type=${type.type}\">${type.desc}</a>"
            link
        }
        // Only wfapp links become clickable spans. A tap reads the link's type query parameter and
        // asks the view model to resend for that type, and a link without the parameter is
        // ignored.
        val ht = HtmlLinkifier.linkify(getString(R.string.mfa_other_way, types), object :
            ClickableUrlSpan.LinkHandler {
            override fun getAllowedSchemes(): List<String> {
                return listOf("wfapp")
            }

            override fun getColor(): Int {
                return resources.getColor(R.color.text_color_primary)
            }

            override fun openLink(url: String) {
                val uri = Uri.parse(url)
                val mfaType = uri.getQueryParameter("type")
                if (mfaType != null)
                    viewModel.resendCode(mfaType)
            }

        })

        // The movement method is what lets the clickable spans receive taps inside the TextView.
        binding.tvOtherWay.movementMethod = LinkMovementMethod.getInstance()
        binding.tvOtherWay.text = ht
    }


    /**
     * A non-positive durationInSecond hides both resend views. A countdown of 0 shows the resend
     * link and a tip in whole minutes, so 90 seconds becomes "1" by integer division. Any other
     * countdown hides the link and shows the remaining count instead.
     */
    private fun updateResend(data: MfaType, countDown: Long) {
        if (data.durationInSecond <= 0) {
            binding.tvResend.visibility = View.GONE
            binding.tvTip.visibility = View.GONE
        } else {
            if (countDown == 0L) {
                binding.tvResend.visibility = View.VISIBLE
                val tipStr = (data.durationInSecond / 60).toString()
                binding.tvTip.visibility = View.VISIBLE
                binding.tvTip.text =
                    HtmlLinkifier.colorText(
                        getString(R.string.didnt_get_within, tipStr),
                        resources.getColor(R.color.text_color_primary), tipStr
                    )
            } else {
                binding.tvResend.visibility = View.GONE
                val tipStr = countDown.toString()
                binding.tvTip.visibility = View.VISIBLE
                binding.tvTip.text =
                    HtmlLinkifier.colorText(
                        getString(R.string.resend_after, tipStr),
                        resources.getColor(R.color.text_color_primary), tipStr
                    )
            }
        }
        // Assigning paint.flags replaces every other paint flag with underline alone. The listener
        // is re-set on each call, so a tap sends a code for the latest data.type.
        binding.tvResend.paint.flags = Paint.UNDERLINE_TEXT_FLAG
        binding.tvResend.setOnClickListener {
            viewModel.sendVerifyCode(data.type)
        }
    }

    private fun submitCode() {
        // Both the sign-in button and the code-finish listener come here. Fewer than six
        // characters shows a toast, and six or more go to validate.
        if (binding.verificationCodeView.inputCode.length < 6) {
            ToastUtils.showShort(R.string.pls_enter_verification_code)
        } else {
            val code = binding.verificationCodeView.inputCode
            viewModel.validate(this@MfaActivity, code)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityFactorAuthenticationBinding.inflate(LayoutInflater.from(this))
        setContentView(binding.root)
        // Every extra is required. A challenge that parses to null, or a missing email or
        // password, throws a NullPointerException at the !! assertions.
        val mfaChallenge = JsonParser.fromJson(
            intent.getStringExtra("EXTRA_MFA"),
            MfaChallenge::class.java
        )!!

        val email = intent.getStringExtra("EXTRA_EMAIL")!!
        val password = intent.getStringExtra("EXTRA_PASSWORD")!!

        // binding and viewModel must both be assigned before initNavigationBar and collectFlows,
        // because the listeners and collectors read them.
        viewModel = MfaViewModel(mfaChallenge, email, password)
        initNavigationBar()
        collectFlows()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The static callback gets exactly one result per final destroy: true only if verification
        // succeeded, otherwise an error. It is then cleared so a later launch cannot reuse it.
        if (isChangingConfigurations) {
            return
        }
        if (viewModel.uiState.value.verifySuccess) {
            resultCallback?.onSuccess(true)
        } else {
            resultCallback?.onError("0", "", null)
        }
        resultCallback = null
    }


    /**
     * Each inner launch collects one projection of uiState. distinctUntilChanged skips updates
     * when unrelated fields change, and collectLatest cancels an unfinished handler when a newer
     * value arrives.
     */
    private fun collectFlows() {
        launchRepeatOnLifecycleResumed {
            launch {
                // A true value shows a progress dialog, and false dismisses it.
                viewModel.uiState.map { it.loading }.distinctUntilChanged().collectLatest { running: Boolean ->
                    if (running) {
                        progressDialogHandler.showProgressCancelable(
                            null,
                            false
                        )
                    } else {
                        progressDialogHandler.dismissProgress()
                    }
                }
            }

            launch {
                // mapNotNull skips states with no active factor, and each new factor clears the
                // typed code. OATH and GOOGLE_AUTH get the authenticator-app tip. Other types show
                // the credential highlighted, with a null credential treated as an empty string.
                viewModel.uiState.mapNotNull { it.mfa }.distinctUntilChanged().collectLatest { mfa ->
                    binding.verificationCodeView.clearCode()
                    val noticeText: String = mfa.credential ?: ""
                    if (mfa.type == MfaType.OATH || mfa.type == MfaType.GOOGLE_AUTH) {
                        binding.tvPageTitle.text = getString(R.string.mfa_send_tip_auth_app)
                    } else {
                        val tipStr = getString(
                            R.string.mfa_send_tip_other,
                            noticeText
                        )
                        binding.tvPageTitle.text =
                            HtmlLinkifier.colorText(
                                tipStr,
                                resources.getColor(R.color.text_color_primary), noticeText
                            )
                    }
                }
            }

            launch {
                viewModel.uiState.map { it.otherMfaTypes }.distinctUntilChanged().collectLatest {
                    updateOtherMfa(it)
                }
            }

            launch {
                viewModel.uiState.map { it.error }.distinctUntilChanged().collectLatest {
                    showErrorTip(it)
                }
            }

            launch {
                // The !! assertion requires mfa to be set in every state this collector sees, or
                // it throws. The pair reruns updateResend when either the type or the countdown
                // changes.
                viewModel.uiState.map { Pair(it.mfa!!.type, it.resendCountdown) }.distinctUntilChanged().collectLatest {
                    updateResend(it.first, it.second)
                }
            }

            launch {
                viewModel.uiState.map { it.verifySuccess }.distinctUntilChanged().collectLatest {
                    // Finishing after a successful verification is what leads onDestroy to report
                    // success to the callback.
                    if (it) {
                        finish()
                    }
                }
            }
        }
    }

    private fun setupCodeFinishListener() {
        binding.verificationCodeView.setOnCodeFinishListener {
            submitCode()
        }
    }

    companion object {
        /**
         * The callback lives in a static field because it cannot travel in the intent. A second
         * launch before the first screen is destroyed overwrites the earlier callback.
         */
        private var resultCallback: Callback2<Boolean>?  = null

        fun launch(
            email: String,
            password: String,
            mfa: MfaChallenge,
            cb: Callback2<Boolean>?
        ) {
            resultCallback = cb

            // The activity is started from the application context, so FLAG_ACTIVITY_NEW_TASK is
            // added. The challenge travels as a JSON string that onCreate parses back.
            val intent = Intent()
            intent.setClass(AppContext.getApplication(), MfaActivity::class.java)
            intent.putExtra("EXTRA_EMAIL", email)
            intent.putExtra("EXTRA_PASSWORD", password)
            intent.putExtra("EXTRA_MFA", JsonParser.toJson(mfa))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            AppContext.getApplication().startActivity(intent)
        }
    }

}
