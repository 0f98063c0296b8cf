/*
 * Shows a dialog that asks a user with an unverified email to resend the verification mail. The
 * companion's showIfNeeded decides whether to show it: the local user config must be unverified
 * and at least seven days past registration, and then the user is fetched again from the server
 * before the dialog appears. A companion-level isShowing flag is shared by every instance. show()
 * sets it and the dismiss listener clears it, so a second dialog is not stacked while one is open.
 * Tapping confirm runs sendVerifyEmail, which closes the dialog only after a successful request.
 */
package com.obmenia.waiverforever.login

import user.CurrentUser
import android.content.Context
import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import app.report.EventTracker
import app.ui.HtmlLinkifier
import app.ui.ToastUtils
import com.obmenia.template.component.TextDialog
import com.obmenia.waiverforever.R
import com.obmenia.waiverforever.api.response.BusinessException
import com.obmenia.waiverforever.ktx.extension.apiService
import com.obmenia.waiverforever.ktx.extension.awaitResponse
import com.obmenia.waiverforever.ktx.extension.callOrNull
import com.obmenia.waiverforever.ktx.extension.toRequestBody
import app.network.bearer
import app.network.TokenStore
import app.binding.ConfirmTipDialogBinding
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlin.math.abs

class EmailNotVerifiedDialog(context: Context) : TextDialog(context) {
    private lateinit var binding: ConfirmTipDialogBinding

    override fun getLayoutResId(): Int {
        return R.layout.dialog_email_not_verified
    }

    /**
     * Binding is created here, so sendVerifyEmail's error toast, which reads binding, depends on
     * show having run first.
     */
    fun show(email: String, canCancel: Boolean = true) {
        binding = ConfirmTipDialogBinding.bind(mRootView)

        val resources = mRootView.context.resources
        //使用占位符进行多语言适配
        val verifyEmailTip: String = resources.getString(R.string.verify_email_tip, email)
        // The tip is the localized string with the email substituted in, and the email part is
        // colored with the primary text color.
        binding.tvTip.text = HtmlLinkifier.colorText(
            verifyEmailTip,
            resources.getColor(R.color.text_color_primary),
            email
        )

        binding.ivClose.setOnClickListener { dismiss() }
        // With canCancel false the close icon is hidden and outside taps are also blocked below,
        // so only a successful resend closes the dialog.
        binding.ivClose.visibility = if (canCancel) View.VISIBLE else View.GONE
        binding.tvConfirm.setOnClickListener {
            // Each tap starts its own coroutine on the main dispatcher.
            MainScope().launch { sendVerifyEmail(email) }
        }

        //禁止这个弹框点外面消失
        setCancelable(false)

        //标记弹框是否显示
        dialog.setOnDismissListener {
            isShowing = false
        }

        isShowing = true
        show()
    }

    /**
     * A logged-in user gets the free-trial verification mail resent; otherwise the reset-password
     * endpoint is called with the email as username. Only BusinessException is caught, and the
     * dialog stays open on it so the user can retry.
     */
    private suspend fun sendVerifyEmail(email: String) {
        try {
            EventTracker("verifyPage_clickResendEmail").track()

            // The dialog shows its own error toast, so the call's error handling is turned off
            if (LoginManager.isLoggedIn()) {
                apiService().resendFreeTrialVerifyEmail().awaitResponse(showError = false)
            } else {
                apiService().requestResetPassword(mapOf("username" to email).toRequestBody())
                    .awaitResponse(showError = false)
            }

            ToastUtils.showShort(R.string.verify_email_sent)
            this.dismiss()
        } catch (e: BusinessException) {
            ToastUtils.showShort("${binding.root.resources.getString(R.string.verify_email_sent_error)} ${e.errorInfo.errorMsg}")
        }
    }

    companion object {
        //标记弹框是否显示
        private var isShowing = false

        /**
         * callack is invoked exactly once on every path: synchronously with false when a check
         * fails early, or later from the coroutine with the fetch result.
         */
        fun showIfNeeded(activity: FragmentActivity, canCancel: Boolean, callack: (Boolean) -> Unit) {
            //若用户没有去激活邮箱，弹窗引导用户去激活邮箱
            var userConfig = CurrentUser.getUserConfig()
            if (!userConfig.isVerified && !isShowing) {
                //注册后，第七天后开始弹窗提示激活邮箱
                val hasRegisterForTooLongTime: Boolean = abs(System.currentTimeMillis() - userConfig.registerTime) >= 24 * 60 * 60 * 1000L * 7
                if (hasRegisterForTooLongTime)  {
                    activity.lifecycleScope.launch {
                        //先到服务端重新请求一遍数据确认状态是对的
                        val response = apiService().getUser(TokenStore.getTokenV3().bearer()).callOrNull()

                        // callack gets true when the dialog is shown; an empty or failed fetch, or
                        // a user found verified, gives false.
                        val strUserInfo: String? = response
                        if (!strUserInfo.isNullOrEmpty()) {
                            // Reloading CurrentUser from the server response makes the next check,
                            // and every later reader, see the fresh verification state.
                            CurrentUser.load(strUserInfo)
                            userConfig = CurrentUser.getUserConfig()
                            if (!userConfig.isVerified) {
                                val dialog = EmailNotVerifiedDialog(activity)
                                // The config's name is passed as the address shown in the tip and
                                // sent to the resend call.
                                dialog.show(CurrentUser.getUserConfig().name, canCancel)
                                callack(true)
                            } else {
                                callack(false)
                            }
                        } else {
                            callack(false)
                        }
                    }
                }
                else {
                    callack(false)
                }
            }
            else
            {
                callack(false)
            }
        }
    }
}
