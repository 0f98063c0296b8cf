/*
 * Runs a login screen where the user signs in with an email and password or, in SSO mode, with
 * only the email field, which is then labelled as an identity provider name. Text edits and focus
 * changes go into viewModel, and two collectors on lifecycleScope react to its uiState by changing
 * the layout for the sign-in mode or by showing the email-not-verified dialog. A sign-in press
 * passes through the terms agreement helper, a network check and input validation. If the typed
 * email differs from the saved one, the code then checks for unsynced local waivers before doLogin
 * runs. doLogin's coroutine either reports success to the callback or writes the failure into the
 * error tip, and the tip is visible only while its text is non-empty.
 */
package com.obmenia.waiverforever.login

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.transition.TransitionManager
import com.obmenia.waiverforever.R
import com.obmenia.waiverforever.api.response.BusinessException
import com.obmenia.waiverforever.forgetpassword.ResetPasswordActivity
import com.obmenia.waiverforever.login.core.LoginParams
import com.obmenia.waiverforever.login.core.SignInMode
import com.obmenia.waiverforever.utils.BackgroundExecutor
import com.obmenia.waiverforever.utils.NetworkUtil
import app.binding.LoginBinding
import app.dialog.ProgressDialogHelper
import app.dialog.UnsyncedWaiverDialog
import app.report.EventTracker
import app.ui.ClickableUrlSpan
import app.ui.HtmlLinkifier
import app.ui.KeyboardUtils
import app.ui.ThreadUtils
import user.CurrentUser
import database.DocDatabase
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

/**
 * Login fragment: email + password login and SSO sign-in.
 * Uses a ViewModel for state; the error tip is hidden while it is empty.
 */
class LoginFragment : Fragment() {

    /**
     * Host hooks: onEmailChanged fires on every edit of the email field, onSignInModeChanged fires
     * each time applySignInMode runs, and onLoginSucceeded fires after LoginManager.login returns.
     */
    interface LoginCallback {
        fun onLoginSucceeded()
        fun onSignInModeChanged(mode: SignInMode)
        fun onEmailChanged(email: String?)
    }

    private var callback: LoginCallback? = null
    private lateinit var binding: LoginBinding
    /**
     * Constructed directly rather than through a provider, so its state belongs to this fragment
     * instance alone.
     */
    private val viewModel = LoginViewModel()
    private var layoutHelper: TermsAgreementView? = null
    /**
     * Holds the latest sign-in coroutine so that a new doLogin call can cancel the earlier one.
     */
    private var loginJob: Job? = null
    /**
     * Built on first use; if activity is null at that moment, the lazy value stays null for the
     * fragment's lifetime and every progress call is skipped.
     */
    private val progressDialog by lazy { activity?.let { ProgressDialogHelper(it) } }


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        binding = LoginBinding.inflate(inflater, container, false)
        layoutHelper = TermsAgreementView(binding.root)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Pressing Done on the password field, or any key-up it receives, starts the same path as
        // the sign-in button, without the terms agreement step.
        binding.etPassword.setOnEditorActionListener { v, actionId, event -> handleEditorAction(v, actionId, event) }
        binding.etEmail.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable) {
                // The raw, untrimmed text is forwarded; the trimming happens only in
                // getTrimmedEmail.
                viewModel.setEmail(s.toString())
                callback?.onEmailChanged(s.toString())
            }
        })
        binding.etEmail.setOnFocusChangeListener { v, hasFocus -> onEmailFocusChanged(v, hasFocus) }
        binding.tvErrorTip.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable) {
                // Views never hide the tip directly; they clear its text, and this watcher hides
                // it.
                binding.tvErrorTip.visibility = if (s.isNotEmpty()) View.VISIBLE else View.GONE
            }
        })
        binding.btnForgetPassword.setOnClickListener { onForgotPasswordClick(it) }
        binding.btnSignIn.setOnClickListener { onLoginButtonClick(it) }
        // The watchers above are already registered, so the setText calls inside bindViews also
        // push the bound email to viewModel and to the callback.
        bindViews()
        collectViewModel()
    }

    private fun collectViewModel() {
        lifecycleScope.launch {
            launch {
                // The dialog appears once for each new positive time. For example, values 0, 5, 5,
                // 9 show it for 5 and then for 9; the repeated 5 and the zero are dropped.
                viewModel.uiState.map { it.emailNotVerifiedTime }.distinctUntilChanged().filter { it > 0 }.collectLatest {
                    EmailNotVerifiedDialog(requireActivity()).show(getTrimmedEmail())
                }
            }
            launch {
                // Only changes of mode reach applySignInMode, so unrelated uiState updates do not
                // restart the layout transition.
                viewModel.uiState.map { it.signInMode }.distinctUntilChanged().collectLatest { mode -> applySignInMode(mode) }
            }
        }
    }

    private fun onEmailFocusChanged(v: View?, hasFocus: Boolean) {
        viewModel.setEmailFieldFocus(hasFocus)
    }

    private fun onForgotPasswordClick(v: View?) {
        ResetPasswordActivity.start(requireActivity(), getTrimmedEmail())
    }

    private fun onLoginButtonClick(v: View?) {
        // The login attempt is handed to the terms agreement helper as the action to run.
        layoutHelper?.requireAgreement { attemptLogin() }
    }

    private fun attemptLogin() {
        // The offline case returns before logLoginClick, so no click event is tracked for it.
        if (!NetworkUtil.isNetworkConnected(activity)) {
            binding.tvErrorTip.setText(getString(R.string.toast_check_network))
            return
        }
        val isValidInput = validateInput()
        if (isValidInput) {
            // The untrimmed field text is sent as the username; only the saved-email comparison in
            // signInWithChecks uses the trimmed value.
            signInWithChecks(binding.etEmail.text.toString(), binding.etPassword.text.toString())
        }
        // The click is tracked for both valid and invalid input, after the sign-in has already
        // started.
        logLoginClick(isValidInput)
    }

    private fun logLoginClick(validInput: Boolean) {
        EventTracker("login")
            .put("clickLogin", validInput.toString())
            .track()
    }

    fun getTrimmedEmail(): String = binding.etEmail.text.toString().trim()

    fun setCallback(callback: LoginCallback?) { this.callback = callback }

    fun updateCredentials(email: String?, password: String?, remember: Boolean) {
        viewModel.setCredentials(email, password, remember)
        // A screen already shown (a reused LoginActivity) takes the new credentials into its fields.
        if (::binding.isInitialized) bindViews()
    }

    private fun bindViews() {
        // The email is written first, so the focus check below sees both fields already filled
        // from the current state.
        binding.etEmail.setText(viewModel.uiState.value.email)
        binding.etPassword.setText(viewModel.uiState.value.password)
        // Focus the first empty field
        if (binding.etEmail.length() <= 0) {
            binding.etEmail.requestFocus()
        } else if (binding.etPassword.length() <= 0) {
            binding.etPassword.requestFocus()
        }
        // When this is false, the email field is locked to the bound value.
        binding.etEmail.isEnabled = viewModel.uiState.value.emailEditable
        binding.tvSignUp.movementMethod = LinkMovementMethod.getInstance()
        // The link's URL is only a marker. A tap on a link with the allowed scheme opens
        // RegisterActivity with no arguments and finishes the current activity.
        binding.tvSignUp.text = HtmlLinkifier.linkify(
            "${resources.getString(R.string.dont_have_account)} <a href=\"wfapp://x\">${resources.getString(R.string.sign_up)}</a>",
            object : ClickableUrlSpan.LinkHandler {
                override fun getAllowedSchemes(): List<String> = arrayListOf("wfapp")
                override fun openLink(url: String) {
                    RegisterActivity.start(requireActivity(), null)
                    requireActivity().finish()
                }
                override fun getColor(): Int = requireActivity().resources.getColor(R.color.text_color_primary)
            }
        )
        binding.tvSwitchSignInMode.setOnClickListener { view -> toggleSignInMode(view) }
        binding.tvSwitchSignInMode.paint.isUnderlineText = true
    }

    private fun toggleSignInMode(view: View?) {
        // Clearing the fields also sends an empty email through the watcher, and clearing the tip
        // hides it, before the new mode is stored.
        val mode = if (viewModel.uiState.value.signInMode == SignInMode.EMAIL_PASSWORD) SignInMode.SSO else SignInMode.EMAIL_PASSWORD
        binding.etEmail.setText(null)
        binding.etPassword.setText(null)
        binding.tvErrorTip.setText(null)
        viewModel.setSignInMode(mode)
    }

    private fun signInWithChecks(userName: String, password: String) {
        // Close the software keyboard
        KeyboardUtils.hideKeyboard(requireActivity(), requireActivity().window.decorView.windowToken)
        // The progress dialog is shown before branching; every branch below either dismisses it or
        // reaches doLogin, whose finally dismisses it.
        progressDialog?.showProgressCancelable(resources.getString(R.string.tip_sign_in), false)
        val userNameVal = getTrimmedEmail()
        // Email is new and local database is not empty, warn user
        val userNameInDatabase = CurrentUser.savedEmail
        val isEmailEmpty = TextUtils.isEmpty(userNameInDatabase)
        val emailIsChanged = userNameVal != userNameInDatabase
        if (!isEmailEmpty && emailIsChanged) {
            BackgroundExecutor.execute {
                // The database is read on the background executor, and the warning is needed only
                // if unsynced waivers or pictures exist.
                val databaseIsEmpty = DocDatabase.getInstance().getUnSyncedWaivers().isEmpty() &&
                    DocDatabase.getInstance().getUnSyncedPictures().isEmpty()
                if (databaseIsEmpty) doLogin(userName, password)
                else ThreadUtils.runOnUiThread {
                    progressDialog?.dismissProgress()
                    val unsyncedWaiverDialog = UnsyncedWaiverDialog(context)
                    unsyncedWaiverDialog.promptAccountConflict(
                        {
                            // This choice returns to the saved account: password mode, saved
                            // email, empty focused password field, and the keyboard shown.
                            viewModel.setSignInMode(SignInMode.EMAIL_PASSWORD)
                            binding.etEmail.setText(CurrentUser.savedEmail)
                            binding.etPassword.setText(null)
                            binding.etPassword.requestFocus()
                            val inputMethodManager = requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                            inputMethodManager.showSoftInput(binding.etPassword, InputMethodManager.SHOW_IMPLICIT)
                        },
                        {
                            // This choice keeps the new account, so progress is shown again and
                            // the same credentials are submitted.
                            progressDialog?.showProgressCancelable(resources.getString(R.string.tip_sign_in), false)
                            doLogin(userName, password)
                        })
                }
            }
        } else doLogin(userName, password)
    }

    // Starts the sign-in request, cancelling any previous one, and dismisses the progress dialog when it ends
    private fun doLogin(email: String, password: String) {
        loginJob?.cancel()
        loginJob = lifecycleScope.launch {
            try {
                LoginManager.login(
                    LoginParams(
                        activity = requireActivity(),
                        signInMode = viewModel.uiState.value.signInMode,
                        username = email,
                        password = password
                    )
                )
                callback!!.onLoginSucceeded()
            } catch (e: BusinessException) {
                // A null or empty server message falls back to the generic failure text.
                if (e.errorMsg.isNullOrEmpty()) {
                    binding.tvErrorTip.text = resources.getString(R.string.tip_sigin_in_fail)
                } else {
                    binding.tvErrorTip.text = e.errorMsg
                }
            } finally {
                // This also runs when the job is cancelled by a newer doLogin call or when another
                // exception escapes, so the dialog never stays open after the coroutine ends.
                progressDialog?.dismissProgress()
            }
        }
    }

    private fun applySignInMode(signInMode: SignInMode) {
        callback?.onSignInModeChanged(signInMode)
        // The transition root is the forgot-password button's parent, so the visibility and text
        // changes below animate within that container.
        val rootView = binding.btnForgetPassword.parent as ViewGroup
        TransitionManager.beginDelayedTransition(rootView)
        if (signInMode == SignInMode.SSO) {
            binding.tvSwitchSignInMode.setText(resources.getString(R.string.sign_in_with_password))
            // Hiding the password field also turns off its check in validateInput, so SSO needs
            // only the email field.
            binding.etPassword.visibility = View.GONE
            binding.etEmail.hint = resources.getString(R.string.idp_name)
            binding.btnForgetPassword.visibility = View.GONE
            binding.btnSignIn.text = resources.getString(R.string.text_continue)
        } else {
            binding.tvSwitchSignInMode.setText(resources.getString(R.string.sign_in_with_sso))
            binding.etPassword.visibility = View.VISIBLE
            binding.etEmail.hint = resources.getString(R.string.email_or_uname)
            binding.btnForgetPassword.visibility = View.VISIBLE
            binding.btnSignIn.text = resources.getString(R.string.sign_in)
            binding.tvSwitchSignInMode.paint.isUnderlineText = true
        }
    }

    private fun handleEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        // Done on the keyboard, or any key-up event, counts as a submit and is consumed; other
        // actions are left to the default handling.
        if (actionId == EditorInfo.IME_ACTION_DONE ||
            (event != null && event.action == KeyEvent.ACTION_UP)) {
            attemptLogin()
            return true
        }
        return false
    }

    /**
     * Checks that the visible fields are filled in; on the first empty one it
     * requests focus, shows an error tip and returns false.
     */
    private fun validateInput(): Boolean {
        binding.tvErrorTip.text = null
        // This checks the raw text, so an email of only spaces passes here and is trimmed later.
        if (binding.etEmail.text.isEmpty()) {
            binding.etEmail.requestFocus()
            if (viewModel.uiState.value.signInMode == SignInMode.SSO) {
                binding.tvErrorTip.text = resources.getString(R.string.some_is_requried, resources.getString(R.string.idp_name))
            } else {
                binding.tvErrorTip.text = resources.getString(R.string.toast_login_email_empty)
            }
            return false
        }
        if (binding.etPassword.visibility == View.VISIBLE) {
            if (binding.etPassword.text.isEmpty()) {
                binding.etPassword.requestFocus()
                binding.tvErrorTip.text = resources.getString(R.string.toast_login_password_empty)
                return false
            }
        }
        return true
    }
}
