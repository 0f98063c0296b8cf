/*
 * Confirms a reset request with a tip that embeds the email passed to start, using a phone or
 * tablet layout in the same way as the reset form.
 */
package com.obmenia.waiverforever.forgetpassword;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.obmenia.waiverforever.R;
import com.obmenia.waiverforever.app.BaseActivity;
import com.obmenia.waiverforever.utils.DeviceUtil;
import com.obmenia.waiverforever.utils.ActivityLauncher;

import java.util.Locale;

import app.ui.ScreenOrientationUtil;

public class ResetPasswordSuccessActivity extends BaseActivity {
    private TextView tipView;

    public static void start(@NonNull Context context,@NonNull String email) {
        Intent intent = new Intent(context, ResetPasswordSuccessActivity.class);
        intent.putExtra("email", email);
        ActivityLauncher.startActivity(context, intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be in place before the title bar is adjusted and tv_tip is looked up.
        setupContentView();
        setTitle(R.string.forget_password);
        setupTitleBar();
        tipView = (TextView) findViewById(R.id.tv_tip);

        // The resource string is filled with the email and then parsed as HTML, so markup in it
        // shows as styled text. Locale.ENGLISH keeps the formatting independent of the device
        // language, and a missing extra prints as "null".
        tipView.setText(Html.fromHtml(String.format(Locale.ENGLISH,getString(R.string.reset_password_tip),getIntent().getStringExtra("email"))));
    }

    private void setupTitleBar() {
        setLeftText(null);
        if (DeviceUtil.isTablet(this)) {
            int deviceTopPadding = getResources().getDimensionPixelOffset(R.dimen.title_bar_padding_top);
            setTopPadding(deviceTopPadding);
            refreshNavigationBar();
        }
    }

    private void setupContentView() {
        if (DeviceUtil.isTablet(this)) {
            int layoutResId = R.layout.activity_reset_password_success_large;
            setContentView(layoutResId);
            // As on the form, only tablets below large-screen size are locked to portrait.
            if (!DeviceUtil.isLargeScreen(this)) {
                ScreenOrientationUtil.setOrientation(this, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            return;
        }

        setContentView(R.layout.activity_reset_password_success);
    }
}
