/*
 * Shows a four-digit passcode pad that either creates a passcode, entered twice and required to
 * match, or checks the stored one. The passcode can also be cleared after the account password is
 * confirmed by a server login. The mode comes from the launching intent. Each key press goes
 * through appendDigit, and the fourth digit triggers verifyPasscodeDelayed, which calls setMode to
 * reset the entry for the next step or finishes the screen. PasswordStore holds the passcode
 * itself. The caller gets RESULT_OK only after a correct passcode or a successful clear. Creating
 * a passcode finishes without setting a result.
 */
package com.obmenia.waiverforever.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.obmenia.waiverforever.R;
import com.obmenia.waiverforever.api.response.ErrorInfo;
import com.obmenia.waiverforever.app.BaseActivity;
import com.obmenia.waiverforever.bean.token.GetTokenResponse;
import com.obmenia.waiverforever.widget.view.StepView;

import user.CurrentUser;

import app.api.WaiverApi;
import app.network.BaseCallback;
import app.ui.ThreadUtils;
import app.ui.ToastUtils;

import retrofit2.Call;

public class PasswordManagerActivity extends BaseActivity {

    private static final int MODE_NOT_HAVE_PASSCODE = 0;
    /**
     * The second entry while creating a passcode, checked against savedPasscode.
     */
    private static final int MODE_VERIFY_PASSCODE = 100; // 当密码首次创建时，需要输入重复时使用
    private static final int MODE_VERIFY_PASSCODE_NOT_MATCH = 101;  // 当密码首次创建时，需要输入重复时，密码不一致

    /**
     * A passcode already exists and must be typed to pass.
     */
    private static final int MODE_ENTER_PASSCODE = 200;   // 当密码已创建时，需要输入旧密码
    private static final int MODE_ENTER_PASSCODE_NOT_MATCH = 201;

    private StepView stepView;
    private TextView tipView;
    private TextView deleteButton;
    /**
     * Holds the first entry during creation until the repeat is compared.
     */
    private String savedPasscode;
    /**
     * The digits typed so far. setMode empties it, so each mode change starts a fresh entry.
     */
    private String passcode = "";
    private int mode;

    /**
     * The login call in flight from the clear-passcode dialog. It is cancelled in onDestroy and
     * before any new attempt.
     */
    private Call<GetTokenResponse> tokenRequest;

    /**
     * Always opens in verify mode, so the caller gets RESULT_OK only when the right passcode is
     * entered or the passcode is cleared.
     */
    public static void startForResult(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, PasswordManagerActivity.class);
        intent.putExtra("mode", MODE_ENTER_PASSCODE);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * The result intent carries no extras. Callers learn only from the result code.
     */
    private void finishWithResult() {
        Intent intent = new Intent();
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Must run after setContentView. setupNumberKeyboard has to come before setMode, because
     * setMode writes to deleteButton. Any mode other than MODE_NOT_HAVE_PASSCODE falls into
     * MODE_ENTER_PASSCODE here and shows the clear-passcode link.
     */
    private void initNavigationBar() {
        tipView = (TextView) findViewById(R.id.tip);
        stepView = (StepView) findViewById(R.id.step_view);
        setupNumberKeyboard();
        View clearPasscode = findViewById(R.id.clear_passcode);
        if (mode != MODE_NOT_HAVE_PASSCODE) {
            clearPasscode.setVisibility(View.VISIBLE);
            clearPasscode.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showVerifyAccountDialog();
                }
            });
            setMode(MODE_ENTER_PASSCODE);
        } else {
            clearPasscode.setVisibility(View.GONE);
            setMode(MODE_NOT_HAVE_PASSCODE);
        }
    }

    private void shakeStepView() {
        // The view starts shifted left by 5% of its width. CycleInterpolator(3) makes it swing
        // back and forth three times over the 300 ms duration.
        TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -0.05f, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
        translateAnimation.setDuration(300);
        translateAnimation.setInterpolator(new CycleInterpolator(3));
        stepView.startAnimation(translateAnimation);
    }

    /**
     * Clears the entry and sets the step index to -1 so that no dots show filled. The title stays
     * enter_passcode except in MODE_VERIFY_PASSCODE. Both NOT_MATCH modes show the mismatch tip,
     * which the next key press hides again.
     */
    private void setMode(int modeNotHavePasscode) {
        passcode = "";
        mode = modeNotHavePasscode;
        stepView.setTotalStepCount(4);
        stepView.setCurrentStepIndex(-1);
        int title = R.string.enter_passcode;
        switch (mode) {
            case MODE_NOT_HAVE_PASSCODE:
                break;
            case MODE_VERIFY_PASSCODE:
                title = R.string.verify_passcode;
                break;
            case MODE_VERIFY_PASSCODE_NOT_MATCH:
                tipView.setVisibility(View.VISIBLE);
                tipView.setText(R.string.passcode_not_match);
                break;

            case MODE_ENTER_PASSCODE:
                break;
            case MODE_ENTER_PASSCODE_NOT_MATCH:
                tipView.setVisibility(View.VISIBLE);
                tipView.setText(R.string.passcode_not_match);
                break;
        }
        TextView numberKeyboardTitle = (TextView) findViewById(R.id.number_keyboard_title);
        numberKeyboardTitle.setText(title);
        // passcode was just emptied, so this always shows cancel.
        deleteButton.setText(passcode.length() == 0 ? android.R.string.cancel : R.string.delete);
    }

    private boolean readModeExtra() {
        // If the extra is missing, the mode is 0 (MODE_NOT_HAVE_PASSCODE), so the screen creates a
        // new passcode.
        mode = getIntent().getIntExtra("mode", 0);
        return true;
    }

    @Override
    public void finish() {
        super.finish();
        // Runs on every way out of the screen, so the exit always plays the present_out animation.
        overridePendingTransition(0, R.anim.present_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!readModeExtra()) {
            finish();
            return;
        }
        setContentView(R.layout.activity_password_manager);
        initNavigationBar();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (tokenRequest != null) {
            tokenRequest.cancel();
        }
    }

    /**
     * Expects the first ten children of number_keyboard to be TextViews. Children 0 to 8 are
     * labelled 1 to 9 and child 9 is labelled 0, like a phone keypad. Each key appends its own
     * label.
     */
    private void setupNumberKeyboard() {
        ViewGroup keyboard = (ViewGroup) findViewById(R.id.number_keyboard);
        for (int i = 0; i < 10; i++) {
            TextView child = (TextView) keyboard.getChildAt(i);
            if (i == 9) {
                child.setText(String.valueOf(0));
            } else {
                child.setText(String.valueOf(i + 1));
            }
            child.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    appendDigit(((TextView) v).getText().toString());
                }
            });
        }
        deleteButton = (TextView) findViewById(R.id.delete);
        deleteButton.setText(android.R.string.cancel);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One button serves as both delete and cancel, told apart by its current label.
                // When no digits are typed it reads cancel and closes the screen.
                if (TextUtils.equals(deleteButton.getText(), getString(R.string.delete))) {
                    deleteLastDigit();
                } else {
                    finish();
                }
            }
        });
    }

    /**
     * The 300 ms delay lets the fourth dot appear before the result. The runnable reads mode and
     * passcode when it runs, not when it is posted.
     */
    private void verifyPasscodeDelayed() {
        ThreadUtils.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mode == MODE_NOT_HAVE_PASSCODE) {   // 首次创建
                    // The first entry is kept, then setMode clears the pad for the repeat.
                    savedPasscode = passcode;
                    setMode(MODE_VERIFY_PASSCODE);
                } else if (mode == MODE_VERIFY_PASSCODE || mode == MODE_VERIFY_PASSCODE_NOT_MATCH) { // 首次创建
                    if (TextUtils.equals(passcode, savedPasscode)) {
                        // Matching entries save the passcode. finish() follows without a result,
                        // so the caller sees RESULT_CANCELED.
                        PasswordStore.setPasscode(PasswordManagerActivity.this, passcode);
                        finish();
                    } else {
                        shakeStepView();
                        setMode(MODE_VERIFY_PASSCODE_NOT_MATCH);
                    }
                } else if (mode == MODE_ENTER_PASSCODE || mode == MODE_ENTER_PASSCODE_NOT_MATCH) {
                    // In both enter modes the passcode is checked against the stored hash. A wrong
                    // entry shakes the pad and shows the mismatch tip.
                    if (PasswordStore.checkPasscode(PasswordManagerActivity.this, passcode)) {
                        finishWithResult();
                    } else {
                        shakeStepView();
                        setMode(MODE_ENTER_PASSCODE_NOT_MATCH);
                    }
                }
            }
        }, 300);
    }

    private void deleteLastDigit() {
        tipView.setVisibility(View.INVISIBLE);
        if (passcode.length() > 0) {
            passcode = passcode.substring(0, passcode.length() - 1);
            // The index of the last filled dot is length minus one. For example, going from "123"
            // to "12" sets index 1, and emptying it sets -1.
            stepView.setCurrentStepIndex(passcode.length() - 1);
        }
        deleteButton.setText(passcode.length() == 0 ? android.R.string.cancel : R.string.delete);
    }

    private void appendDigit(String text) {
        tipView.setVisibility(View.INVISIBLE);
        // Once four digits are in, further taps are ignored while verification is pending.
        if (passcode.length() == 4) return;
        if (passcode.length() < 4) {
            passcode += text;
            stepView.setCurrentStepIndex(passcode.length() - 1);
        }
        deleteButton.setText(passcode.length() == 0 ? android.R.string.cancel : R.string.delete);
        if (passcode.length() == 4) {
            verifyPasscodeDelayed();
        }
    }

    /**
     * Confirms the account password by logging in again with the current account name. A
     * successful login clears the passcode and finishes with RESULT_OK.
     */
    private void showVerifyAccountDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_verify_account, null);
        TextView accountView = view.findViewById(R.id.account);
        final String accountName = CurrentUser.getAccount().name;
        accountView.setText(accountName);
        final EditText passwordInput = view.findViewById(R.id.password);
        builder.setTitle(R.string.verify_account);
        builder.setView(view);
        builder.setPositiveButton(R.string.verify, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                // An AlertDialog positive button closes the dialog after its listener runs, so an
                // empty password shows the toast and the user must reopen the dialog.
                if (TextUtils.isEmpty(passwordInput.getText())) {
                    ToastUtils.showShort(R.string.toast_login_password_empty);
                    return;
                }
                final ProgressDialog dialog = new ProgressDialog(PasswordManagerActivity.this);
                dialog.show();
                dialog.setMessage(getString(R.string.please_wait));
                // Cancels any earlier attempt so that only one login callback is pending at a
                // time.
                if (tokenRequest != null) {
                    tokenRequest.cancel();
                }
                tokenRequest = WaiverApi.login(accountName, passwordInput.getText().toString(), new BaseCallback<GetTokenResponse>() {

                    @Override
                    public void onError(@NonNull Call<GetTokenResponse> call, @NonNull ErrorInfo error) {
                        // Shows the server's message when there is one, otherwise a generic
                        // failure toast.
                        if (TextUtils.isEmpty(error.msg)) {
                            ToastUtils.showShort(R.string.request_fail);
                        } else {
                            ToastUtils.showLong(error.msg);
                        }
                    }

                    @Override
                    public void onFinished() {
                        // Any exception from dismiss is caught and printed rather than allowed to
                        // propagate from the callback.
                        try {
                            dialog.dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onSuccess(@NonNull Call<GetTokenResponse> call, @NonNull GetTokenResponse response) {
                        ToastUtils.showShort(R.string.toast_settings_passcode_cleared);
                        // Passing null stores no passcode, so hasPasscode returns false
                        // afterwards.
                        PasswordStore.setPasscode(PasswordManagerActivity.this, null);
                        finishWithResult();
                    }
                });
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.create().show();
    }

}
