/*
 * Settings screen for kiosk mode. onCreate loads the layout and then wires the rows: switch rows
 * through SwitchItemHolder, some with overrides that send analytics events or take extra steps; a
 * seek bar that stores a text scale; and click rows for choosing a splash page and removing
 * uploaded waivers. The passcode switch is tied to PasswordStore: turning it on opens
 * PasswordManagerActivity, turning it off clears the passcode, and onResume resets the switch to
 * whether a passcode exists. getTextScale lets other code read the stored scale with the same
 * formula.
 */
package com.obmenia.waiverforever.settings;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.account.WaiverSummary;
import analytics.Analytics;
import database.DocDatabase;
import app.dialog.ProgressDialogHelper;
import feature.FeatureConfig;
import splash.SplashPageManager;
import app.ui.AppContext;
import app.ui.ThreadUtils;
import app.ui.ToastUtils;
import app.waiver.core.WaiverCacheManager;

import com.obmenia.waiverforever.R;
import com.obmenia.waiverforever.app.BaseActivity;
import com.obmenia.waiverforever.splashpage.model.SplashPage;
import com.obmenia.waiverforever.utils.BackgroundExecutor;
import com.obmenia.waiverforever.utils.Callback2;
import com.obmenia.waiverforever.utils.SharedPrefsUtils;

import java.util.List;
import java.util.Locale;

public class KioskSettingsActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Kept as a field so syncPasscodeSwitch can reset it after the passcode changes.
     */
    private SwitchItemHolder passcodeSwitch;
    /**
     * Shared by the splash page load and the waiver removal; both show it and dismiss it when
     * done.
     */
    private final ProgressDialogHelper loadingDialog = new ProgressDialogHelper(this);




    /**
     * Must run after setContentView, since every lookup here uses the loaded layout.
     */
    private void initNavigationBar() {
        setTitle(R.string.kiosk_settings);
        // Remove uploaded waivers
        findViewById(R.id.rl_remove_uploaded_waivers).setOnClickListener(this);//移除上传成功的waiver


        // automatically upload confirmed waivers.
        new SwitchItemHolder(findViewById(R.id.auto_upload), findViewById(R.id.auto_upload_switch), "auto_upload", true) {
            @Override
            protected void onValueChanged(boolean value) {
                // Only turning the switch on triggers an upload run; turning it off does nothing
                // extra.
                if (value) {
                    WaiverCacheManager.getInstance().scheduleUpload("autoUploadSettingsChanged");
                }
            }
        };


        new SwitchItemHolder(findViewById(R.id.highlight_required_field),
                findViewById(R.id.sw_highlight_required_fields),
                "highlight_required_fields",
                false) {
            @Override
            protected void onValueChanged(boolean value) {
                if (value) {
                    Analytics.event("kioskSet_enabletoHighlightRequiredFields").send();
                } else {
                    Analytics.event("kioskSet_disabletoHighlightRequiredFields").send();
                }


            }
        };
        new SwitchItemHolder(findViewById(R.id.rl_auto_launch_kiosk_mode),
                findViewById(R.id.sw_auto_launch_kiosk_mode),
                "sw_auto_launch_kiosk_mode",
                true) {
            @Override
            protected void onValueChanged(boolean value) {
                if (value) {
                    Analytics.event("kioskSet_enabletoEnterKioskModeAtferAppLaunch").send();

                } else {
                    Analytics.event("kioskSet_disabletoEnterKioskModeAtferAppLaunch").send();
                }
            }
        };

        //多个waiver签名
        new SwitchItemHolder(findViewById(R.id.multiple_waivers), findViewById(R.id.multiple_waivers_switch), "multiple_waivers", true);

        //总是显示SplashPage

        new SwitchItemHolder(findViewById(R.id.always_show_splash),
                findViewById(R.id.always_show_splash_switch), "splash_page", false) {
            @Override
            protected void onValueChanged(boolean value) {
                if (value) {
                    Analytics.event("kioskSet_enabletoShowSplashPage").send();
                } else {
                    Analytics.event("kioskSet_disabletoShowSplashPage").send();
                }
            }
        };

        //自动显示SplashPage
        new SwitchItemHolder(findViewById(R.id.auto_show_splash),
                findViewById(R.id.sw_auto_show_splash), "auto_show_splash_page", false);


        //Scan ID 选项
        if (!FeatureConfig.Companion.getInstance().isScanIdEnabled()) {
            // The row is hidden when the feature is off, but its switch holder is still created
            // below.
            findViewById(R.id.scan_id).setVisibility(View.GONE);
        }
        new SwitchItemHolder(findViewById(R.id.scan_id), findViewById(R.id.scan_id_switch), "scan_id", true);


        new SwitchItemHolder(findViewById(R.id.rl_scan_barcode), findViewById(R.id.sw_scan_barcode), "scan_barcode", true);

        new SwitchItemHolder(findViewById(R.id.scan_with_front_camera),
                findViewById(R.id.scan_with_front_camera_switch),
                "scan_with_front_camera", false);


        // The last argument comes from whether a passcode is already stored.
        passcodeSwitch = new SwitchItemHolder(findViewById(R.id.kiosk_mode_passcode), findViewById(R.id.settings_passcode_switch), "settings_passcode", PasswordStore.hasPasscode(KioskSettingsActivity.this)) {
            @Override
            protected void onValueChanged(boolean value) {
                if (value) {
                    Analytics.event("kioskSet_enableToPasscodeForConsole").send();
                    // Enabling only opens the passcode screen; onResume later resets the switch to
                    // whether a passcode was actually saved, so leaving that screen without one
                    // turns it back off.
                    openPasswordManager();
                } else {
                    Analytics.event("kioskSet_disableToPasscodeForConsole").send();
                    clearPasscode();
                }
            }
        };


        //选择splashPages
        findViewById(R.id.rl_choose_splash_pages).setOnClickListener(this);

        //保存text scale设置
        SeekBar textScaleSeek = findViewById(R.id.seek_bar_text_scale);
        // The default of 50 gives a scale of 1.00.
        int progress = SharedPrefsUtils.getPrefs(AppContext.getApplication()).getInt("kiosk_text_weight", 50);
        textScaleSeek.setProgress(progress);
        ((TextView) findViewById(R.id.tv_font_scale_value)).setText(String.format(Locale.ENGLISH, "%.2f", 0.7f + (0.3f * progress / 50f)));

        textScaleSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Every change, including ones not made by the user, is written at once, so no
                // save on stop is needed.
                SharedPrefsUtils.getPrefs(AppContext.getApplication()).putInt("kiosk_text_weight", progress);
                ((TextView) findViewById(R.id.tv_font_scale_value)).setText(String.format(Locale.ENGLISH, "%.2f", 0.7f + (0.3f * progress / 50f)));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        refreshSplashPageLabel();
    }

    private void showSplashPageChooser() {
        final List<SplashPage> pages = SplashPageManager.getInstance().getPages();
        // Nothing is shown for an empty list; the success path in chooseSplashPage shows a toast
        // for that case.
        if (pages.isEmpty()) {
            return;
        }

        final String[] arrays = new String[pages.size()];
        // Stays -1 when there is no current page or it is not in the list, so no item starts
        // checked.
        int selected = -1;
        SplashPage current = SplashPageManager.getInstance().getCurrentPage();
        for (int i = 0, c = pages.size(); i < c; i++) {
            SplashPage splashPage = pages.get(i);
            arrays[i] = splashPage.title;
            if (current != null && TextUtils.equals(current.id, splashPage.id)) {
                selected = i;
            }
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setSingleChoiceItems(arrays, selected, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                //选中
                SplashPageManager.getInstance().setCurrentPage(pages.get(which));
                refreshSplashPageLabel();
            }
        });
        builder.setTitle(R.string.set_current_splash_page);
        builder.create().show();
    }


    private void clearPasscode() {
        // Resyncs the switch from the store right away.
        PasswordStore.setPasscode(this, null);
        syncPasscodeSwitch();
    }


    //清空已经提交的waivers
    private void confirmRemoveWaivers() {
        new AlertDialog.Builder(this)
                .setMessage(R.string.confirm_to_remove_uploaded_waivers)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Removal starts only after this confirmation; Cancel just closes the
                        // dialog.
                        removeUploadedWaivers();
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create().show();
    }


    /**
     * 返回字体缩放比例
     *
     * @return float
     */
    public static float getTextScale() {
        int progress = SharedPrefsUtils.getPrefs(AppContext.getApplication()).getInt("kiosk_text_weight", 50);
        // The default of 50 gives 1.0, and each step adds 0.006.
        return 0.7f + (0.3f * progress / 50f);

    }


    private void chooseSplashPage() {
        // The progress dialog appears before loading and is dismissed on both outcomes.
        loadingDialog.showProgress(null);
        SplashPageManager.getInstance().loadPages(new Callback2<Boolean>() {
            @Override
            public void onError(String code, String message, Throwable throwable) {
                ToastUtils.showShort(message);
                loadingDialog.dismissProgress();
                // After an error the chooser still opens from whatever pages the manager already
                // holds, and does nothing if it holds none.
                showSplashPageChooser();

            }

            @Override
            public void onSuccess(Boolean aBoolean) {
                loadingDialog.dismissProgress();
                List<SplashPage> pages = SplashPageManager.getInstance().getPages();
                if (pages.isEmpty()) {
                    // The label is refreshed so it matches the manager's current page after the
                    // load.
                    refreshSplashPageLabel();
                    ToastUtils.showShort(R.string.tip_no_splash_pages);
                } else {
                    showSplashPageChooser();
                }
            }
        });
    }


    //移除已经上传成功的waivers
    private void removeUploadedWaivers() {
        loadingDialog.showProgress(getString(R.string.pls_wait));
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Runs through BackgroundExecutor; the dismissal is posted back with
                // ThreadUtils.runOnUiThread because the dialog is a UI element.
                for (WaiverSummary s : DocDatabase.getInstance().getAllWaivers()) {
                    //禁止删除未上传的签名
                    if (s.isSynced() && s.allPicturesSynced()) {
                        s.deleteWithPictures();
                    }
                }

                //刷新
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingDialog.dismissProgress();
                    }
                });
            }
        });
    }


    private void openPasswordManager() {
        Intent intent = new Intent(KioskSettingsActivity.this, PasswordManagerActivity.class);
        // After this screen closes, onResume refreshes the switch from PasswordStore.
        intent.putExtra("mode", 0);
        startActivityForResult(intent, 1);
    }

    private void refreshSplashPageLabel() {
        SplashPage page = SplashPageManager.getInstance().getCurrentPage();
        ((TextView) findViewById(R.id.tv_current_splash_page)).setText(page == null ? null : page.title);
    }

    private void syncPasscodeSwitch() {
        // Suppression is turned on around setChecked so this programmatic change does not run
        // onValueChanged and open or clear the passcode again; it is turned back off for user
        // toggles.
        passcodeSwitch.setSuppressCallback(true);
        passcodeSwitch.setChecked(PasswordStore.hasPasscode(this));
        passcodeSwitch.setSuppressCallback(false);

    }

    @Override
    public void onClick(View v) {
        // Only the two click rows registered with this listener are handled; other ids fall
        // through.
        switch (v.getId()) {


            case R.id.rl_choose_splash_pages:
                chooseSplashPage();
                break;
            case R.id.rl_remove_uploaded_waivers:
                confirmRemoveWaivers();
                break;
        }

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_advanced_settings);
        initNavigationBar();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every return to the screen, including after PasswordManagerActivity closes.
        syncPasscodeSwitch();
    }
}
