/*
 * Runs the sign-up screen from one email field. Each edit goes into emailFlow; after a one-second
 * pause, the server is asked through addDevice whether the address belongs to an unverified
 * account, and if so sign-in is offered. Once the terms are agreed, the register button runs
 * processRegisterFlow. The flow does local form checks, checks for unsynced local data of another
 * signed-in user, repeats the server check, and makes a one-time trip to
 * AdditionalInformationActivity whose result re-enters the flow. It then registers and signs in
 * with the returned token, which is kept in a field so a later attempt skips registering again.
 * Outcomes reach the host only through Listener.
 */
package com.obmenia.waiverforever.login

import user.CurrentUser
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import app.api.ParamsBuilder
import com.obmenia.template.component.TextDialog
import com.obmenia.waiverforever.R
import com.obmenia.waiverforever.api.response.BusinessException
import com.obmenia.waiverforever.ktx.extension.apiService
import com.obmenia.waiverforever.ktx.extension.callWithRetry
import com.obmenia.waiverforever.login.core.LoginParams
import com.obmenia.waiverforever.login.core.SignInMode
import com.obmenia.waiverforever.utils.DeviceIdUtil
import com.obmenia.waiverforever.utils.DeviceUtil
import com.obmenia.waiverforever.utils.EmailParser
import com.obmenia.waiverforever.utils.NetworkUtil
import coroutine.resumeWithValue
import database.DocDatabase
import databinding.FragmentRegisterBinding
import app.dialog.ProgressDialogHelper
import app.dialog.UnsyncedWaiverDialog
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.mapNotNull
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import app.log.LogUtil
import app.report.EventTracker
import app.ui.ClickableUrlSpan
import app.ui.HtmlLinkifier
import app.ui.JsonParser
import app.ui.KeyboardUtils
import app.ui.ToastUtils
import java.util.Locale

/**
 * 注册
 */
class RegisterFragment : Fragment() {

    /**
     * Set at the very start of processRegisterFlow, even when validation then fails. onDestroy
     * reports a cancel only while it is still false.
     */
    private var signUpStarted: Boolean = false // 是否点击了注册按钮
    private var presetEmail: String? = null // 预置邮箱
    /**
     * Survives a failed login, so the next pass through processRegisterFlow goes straight to login
     * instead of calling freeTrialRegister again.
     */
    private var token: String? = null // 接口注册成功返回的 token
    /**
     * Set in onCreateView. setPresetEmail checks it to decide whether to fill the field now or
     * leave that to onViewCreated.
     */
    private var viewBinding: FragmentRegisterBinding? = null // 非空表示页面已经加载完成
    private lateinit var binding: FragmentRegisterBinding
    private var termsView: TermsAgreementView? = null

    /**
     * Becomes true only on an OK result from the info screen. Once true, ensureInfoCollected lets
     * the flow through without reopening that screen.
     */
    private var infoCollected: Boolean = false
    /**
     * When null, register sends no name, phone, company or sources.
     */
    private var registrationInfo: AdditionalInformationActivity.RegistrationInfo? = null

    /**
     * 用于 DEBOUNCE 校验邮箱是否已注册
     */
    private val emailFlow = MutableStateFlow<String?>(null)

    @Suppress("DEPRECATION", "OVERRIDE_DEPRECATION")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request code 1842 matches the one ensureInfoCollected starts with. A cancelled result
        // leaves the flow stopped where it returned.
        if (
            1842 == requestCode &&
            Activity.RESULT_OK == resultCode
        ) {
            infoCollected = true
            val infoJson = data?.getStringExtra("info")
            registrationInfo = JsonParser.fromJson(infoJson, AdditionalInformationActivity.RegistrationInfo::class.java)
            // Restarts the whole flow from validation, so the email and conflict checks run again
            // before registering. This time ensureInfoCollected returns true.
            processRegisterFlow()

        }
    }

    /**
     * Returns true once info is collected. Otherwise it starts the info screen and returns false
     * so the caller stops, and the flow resumes from onActivityResult.
     */
    private fun ensureInfoCollected(): Boolean {
        if (infoCollected) return true
        val intent = Intent(requireActivity(), AdditionalInformationActivity::class.java)
        intent.putExtra("mode", 1)
        startActivityForResult(intent, 1842)
        return false
    }

    /**
     * onGoToLogin receives either the typed email or, after an account conflict, the signed-in
     * username.
     */
    interface Listener {
        fun onEmailChanged(email: String?)
        fun onSuccess()
        fun onGoToLogin(email: String?)
    }

    var listener: Listener? = null

    /**
     * lazy caches the first result. If first used while the fragment has no activity, it stays
     * null and no progress is ever shown.
     */
    private val progressHelper: ProgressDialogHelper? by lazy {
        activity?.let { ProgressDialogHelper(it) }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        val view = inflater.inflate(R.layout.fragment_register, container, false)
        this.binding = FragmentRegisterBinding.bind(view)
        viewBinding = binding

        // The flow runs only from the callback given to requireAgreement.
        binding.btnRegister.setOnClickListener {
            termsView?.requireAgreement {
                processRegisterFlow()
            }
        }

        val tvErrorTip = binding.tvErrorTip
        tvErrorTip.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                // do nothing
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // do nothing
            }

            override fun afterTextChanged(s: Editable) {
                // Hides the tip whenever its text is cleared, so validateEmail and register only
                // set text and never toggle visibility themselves.
                tvErrorTip.visibility = if (s.isEmpty()) View.GONE else View.VISIBLE
            }
        })

        val agreementView = TermsAgreementView(binding.root)
        termsView = agreementView

        val prefix = resources.getString(R.string.already_has_account)
        val onClick = prefix + " <a href=\"wfapp://x\">" + resources.getString(R.string.sign_in) + "</a>"

        binding.tvTerms.movementMethod = LinkMovementMethod.getInstance()
        binding.tvTerms.text = HtmlLinkifier.linkify(onClick, object : ClickableUrlSpan.LinkHandler {
            override fun getColor(): Int {
                return requireActivity().resources.getColor(R.color.text_color_primary)
            }

            // Any link click opens LoginActivity with the current trimmed email.
            override fun openLink(url: String) {
                LoginActivity.launching = false
                LoginActivity.start(requireActivity(), email, null, 0)
            }

            // Lists wfapp as the only allowed scheme, matching the href above.
            override fun getAllowedSchemes(): List<String> {
                val schemes = ArrayList<String>()
                schemes.add("wfapp")
                return schemes
            }
        })
        return view
    }

    override fun onDestroy() {
        // A visit in which processRegisterFlow never ran is reported as a cancelled sign-up.
        if (!signUpStarted) {
            EventTracker("CANCEL_SIGNUP").send()
        }
        super.onDestroy()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.etEmail.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                // do nothing
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // do nothing
            }

            override fun afterTextChanged(s: Editable) {
                // Every edit, valid or not, is pushed into emailFlow and reported to the host.
                emailFlow.value = s.toString()
                listener?.onEmailChanged(s.toString())
            }
        })

        // Runs after the watcher is attached, so a preset email also reaches emailFlow and the
        // listener.
        fillPresetEmail()

        // 在主线程中进行
        viewLifecycleOwner.lifecycleScope.launch {
            /**
             * 如果是已注册的邮箱，不需要点击注册按钮，在输入完邮箱后立即提示 email 已注册
             */
            emailFlow
                .mapNotNull { if (EmailParser.isValidEmail(email)) email else null }
                .distinctUntilChanged()
                .debounce { 1000L }
                .collect {
                    val isVerified = checkIfEmailVerified()
                    // An answer for an address the user has since changed is dropped.
                    if (!isVerified && it == email) {
                        showAlreadyRegistered()
                    }
                }
        }
    }

    /**
     * Trimmed field text, read fresh on each use. An edit between steps therefore changes what
     * later steps check and send.
     */
    val email: String
        get() {
            return binding.etEmail.text.toString().trim()
        }

    /**
     * 是否已经接收邮件
     */
    private suspend fun checkIfEmailVerified(): Boolean {
        // Uses addDevice as a probe, and a successful call yields true. A BusinessException yields
        // false only for code USER_NOT_VERIFIED, so any other business error counts as verified
        // and lets the flow continue. Other exception types reach the caller.
        try {
            // 尝试登录，测试 email 是否已经接收邮箱
            callWithRetry(apiService().addDevice(email, null, null, null, null, DeviceIdUtil.getDeviceId(), DeviceUtil.getBluetoothName(), DeviceUtil.getDeviceModel()))
            // 登录成功，邮件已接收
            return true
        } catch (e: BusinessException) {
            // 判断 code
            return TextUtils.equals(e.errorInfo.code, "USER_NOT_VERIFIED").not()
        }
    }

    /**
     * 检查是否有未同步的数据，如果有，提示使用原账号登录
     * @return 是否可以继续注册
     */
    private suspend fun checkUnsynced(): Boolean {
        val currentUsername = CurrentUser.getUsername()
        if (!currentUsername.isNullOrEmpty() && currentUsername != email) {
            val unsyncedWaiverDocOutlines = DocDatabase.getInstance().unSyncedWaivers
            if (unsyncedWaiverDocOutlines.isNotEmpty()) {
                return confirmAccountConflict()
            }

            // Pictures are checked only when no waivers are unsynced, so the dialog appears at
            // most once.
            val unsyncedPictures = DocDatabase.getInstance().unSyncedPictures
            if (unsyncedPictures.isNotEmpty()) {
                return confirmAccountConflict()
            }
        }
        return true
    }

    private fun validateEmail(): Boolean {
        // Clearing first hides the tip through its watcher. The order then matters: an empty field
        // reports empty rather than invalid, and the network is tested only for a well-formed
        // address.
        binding.tvErrorTip.text = null
        return when {
            TextUtils.isEmpty(email) -> {
                logFormError("WRONG_EMAIL")
                binding.tvErrorTip.text = getString(R.string.toast_register_email_empty)
                binding.etEmail.requestFocus()
                false
            }

            !EmailParser.isValidEmail(email) -> {
                logFormError("WRONG_EMAIL")
                binding.tvErrorTip.text = getString(R.string.toast_register_email_invalid)
                binding.etEmail.requestFocus()
                binding.etEmail.setSelection(binding.etEmail.length())
                false
            }

            // Unlike the two email cases, this one sends no FORM_ERROR event.
            !NetworkUtil.isNetworkConnected(activity) -> {
                binding.tvErrorTip.text = getString(R.string.toast_check_network)
                false
            }

            else -> true
        }
    }

    private suspend fun confirmAccountConflict(): Boolean {
        // Suspends the caller until the dialog answers. The first callback resumes with false, and
        // the flow goes to login; the second resumes with true, and registration continues.
        return suspendCancellableCoroutine { cont ->
            UnsyncedWaiverDialog(requireContext())
                .promptAccountConflict(
                    {
                        cont.resumeWithValue(false)
                    },
                    {
                        cont.resumeWithValue(true)
                    }
                )
        }
    }

    /**
     * 重新进入注册页面后，填充预置邮箱
     */
    private fun fillPresetEmail() {
        // A null or empty preset leaves the field as it is, so typed text is never cleared.
        if (TextUtils.isEmpty(presetEmail)) {
            return
        }
        binding.etEmail.setText(presetEmail)
    }

    fun setPresetEmail(email: String?) {
        this.presetEmail = email

        // Before the view exists, the email is only stored and is applied in onViewCreated.
        if (viewBinding != null) {
            fillPresetEmail()
        }
    }

    private suspend fun login(): Boolean {
        LogUtil.debugFormat("RegisterProcess", "[login] email: %s", email)
        // The token!! relies on processRegisterFlow calling login only after token is non-empty.
        try {
            val params = LoginParams(
                requireActivity(),
                SignInMode.TOKEN, token!!,
                email
            )
            LoginManager.login(params)
            return true
        } catch (e: BusinessException) {
            LogUtil.errorWithCause("RegisterProcess", "[login] error", e)
            // The caller then sends the user to login, keeping the token.
            ToastUtils.showShort(e.errorInfo.getErrorMsg())
            return false
        }
    }

    private fun showAlreadyRegistered() {
        // Back and outside taps cannot close the dialog. Sign-in dismisses it and hands the
        // current email to the host.
        TextDialog(requireActivity())
            .setMessageRes(R.string.toast_register_email_already_register)
            .setPositiveButton(R.string.sign_in) { dialog, _ ->
                dialog.dismiss()
                listener?.onGoToLogin(email)
            }
            .setNegativeButton(R.string.cancel) { false }
            .setCancelable(false)
            .show()
    }

    private suspend fun register(): String? {
        // Shows its own progress dialog, and finally always dismisses it, on success or on a
        // business error.
        progressHelper?.showProgressCancelable(resources.getString(R.string.tip_registering), false)

        val currentISOCountryCode = Locale.getDefault().country
        // With a default locale of zh_CN, the country is "CN" and marketplace is "china". With
        // en_US, marketplace is empty.
        val marketplace = if ("CN".equals(currentISOCountryCode, ignoreCase = true)) {
            "china"
        } else {
            ""
        }
        val paramsBuilder = ParamsBuilder()
            .add("email", email)
            .add("platform", "android")
            .add("identifier", DeviceIdUtil.getDeviceId())
            .add("device_name", DeviceUtil.getBluetoothName())
            .add("device_model", DeviceUtil.getDeviceModel())
            .add("marketplace", marketplace)

        // Added only when the info screen returned data. Sources are joined with commas, so [Web,
        // Friend] becomes "Web,Friend".
        registrationInfo?.also {
            paramsBuilder.add("human_name", it.fullName)
            paramsBuilder.add("phone_number", it.phone)
            paramsBuilder.add("company_name", it.company)
            paramsBuilder.add("sources", it.selectedSources.joinToString(","))
        }

        try {
            val map = callWithRetry(apiService().freeTrialRegister(paramsBuilder.build()))!!
            // The token is the string form of the response map's api_key entry.
            val token = "${map["api_key"]}"
            LogUtil.debugFormat("RegisterProcess", "[register] success")
            ToastUtils.showShort(R.string.tip_register_success)
            return token
        } catch (e: BusinessException) {
            LogUtil.errorWithCause("RegisterProcess", "[register] error", e)

            val errorInfo = e.errorInfo
            val msg = errorInfo.msg

            // An empty message is sent as "-".
            EventTracker("DO_SIGNUP_FAIL")
                .param("errorMsg", if (TextUtils.isEmpty(msg)) "-" else msg)
                .send()

            // Only an already-registered code opens the sign-in dialog. Other codes write into the
            // tip, which its watcher then shows.
            when {
                TextUtils.equals(errorInfo.code, "EMAIL_ALREADY_REGISTERED") -> {
                    showAlreadyRegistered()
                }

                TextUtils.equals(errorInfo.code, "INVALID_EMAIL") -> {
                    binding.tvErrorTip.text = resources.getString(R.string.toast_register_email_invalid)
                }

                else -> {
                    binding.tvErrorTip.text = resources.getString(R.string.tip_register_failed)
                }
            }
            // null leaves token empty, so the next press registers again.
            return null
        } finally {
            progressHelper?.dismissProgress()
        }
    }

    /**
     * 开始登录注册流程
     */
    private fun processRegisterFlow() {
        LogUtil.debug("RegisterProcess", "[processRegisterFlow] start")

        // Set before validation, so even a rejected attempt counts as started for onDestroy.
        signUpStarted = true

        EventTracker("DO_SIGNUP").send()

        // 校验邮箱
        if (!validateEmail()) {
            LogUtil.error("RegisterProcess", "[processRegisterFlow] invalid email, can not register")
            return
        }

        KeyboardUtils.hideKeyboard(requireActivity(), requireActivity().window.decorView.windowToken)

        // Runs in the fragment's lifecycleScope, so it is cancelled when the fragment is
        // destroyed, not when the view is.
        lifecycleScope.launch {
            // 检验是否有未同步数据
            if (!checkUnsynced()) {
                // 跳转到登录页面，并提示使用旧的用户名登录
                LogUtil.debug("RegisterProcess", "[processRegisterFlow] gotoLogin with old username")
                // Goes to login with the username that is currently signed in.
                listener?.onGoToLogin(CurrentUser.getUsername())
                return@launch
            }

            try {
                // Progress covers only the server probe. finally closes it even when
                // showAlreadyRegistered ends the flow early.
                progressHelper?.showProgressCancelable(resources.getString(R.string.tip_registering), false)
                // 测试是否已经接收了 email，如果未接收，提示邮箱已注册
                val isVerified = checkIfEmailVerified()
                if (!isVerified) {
                    // 提示邮箱已注册
                    showAlreadyRegistered()
                    return@launch
                }
            } finally {
                progressHelper?.dismissProgress()
            }

            // On the first pass the flow stops here and resumes from onActivityResult.
            if (!ensureInfoCollected()) return@launch

            // 如果没有 token，重新注册
            if (token.isNullOrEmpty()) {
                LogUtil.debug("RegisterProcess", "[processRegisterFlow] register")
                // Registers only when no earlier pass produced a token.
                token = register()
            }

            if (token.isNullOrEmpty()) {
                // 注册失败
                return@launch
            }

            // A failed login keeps the token, so a retry skips registration.
            if (login()) {
                // 登录成功
                listener?.onSuccess()
            } else {
                // 登录失败，跳转到登录页面
                listener?.onGoToLogin(email)
            }
        }
    }

    /**
     * Events are tagged with the signup path so form errors from this screen can be told apart.
     */
    private fun logFormError(type: String) {
        EventTracker("FORM_ERROR")
            .param("error_type", type)
            .param("path", "signup")
            .send()
    }

    @Suppress("DEPRECATION")
    companion object {
    }
}
