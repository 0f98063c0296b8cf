/*
 * Base activity that applies the app locale to its context, pins the font scale and locks phones
 * to portrait. After each setContentView it finds the navigation bar and makes this activity its
 * delegate. When a subclass enables it, a tap outside the focused EditText hides the soft
 * keyboard. The down event records the focused field, the up event schedules a delayed check on
 * the main-thread handler, and the check acts only if focus has not moved. Exceptions during touch
 * dispatch are reported rather than thrown.
 */
package com.obmenia.waiverforever.app;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.LayoutRes;
import androidx.core.view.WindowCompat;
import androidx.fragment.app.FragmentActivity;

import com.obmenia.waiverforever.R;
import com.obmenia.waiverforever.utils.DeviceUtil;
import com.obmenia.waiverforever.utils.StatusBarUtils;
import com.obmenia.waiverforever.widget.view.NavigationBarView;

import crash.CrashLogger;
import app.report.ActiveAppReporter;
import app.ui.KeyboardUtils;
import app.ui.LocaleManager;
import app.ui.ScreenOrientationUtil;

import me.jessyan.autosize.internal.CancelAdapt;

public class BaseActivity extends FragmentActivity implements NavigationBarView.NavigationDelegate, CancelAdapt {
    private NavigationBarView navigationBar;
    /**
     * Message 1000 is the delayed keyboard check. It hides the keyboard only when the last down
     * landed outside the field and the same EditText is still focused, so tapping into another
     * field keeps the keyboard open.
     */
    private final Handler keyboardHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            View focus = getCurrentFocus();
            if (!touchInsideEditText && focus != null && focus == focusedEditText) {
                KeyboardUtils.hideKeyboard(BaseActivity.this, focus.getWindowToken());
            }
            return true;
        }
    });
    private View focusedEditText;
    private boolean touchInsideEditText;

    /**
     * 右上角按钮点击事件
     */
    @Override
    public void onRightAction() {
    }

    /**
     * 返回键点击事件,默认为关闭当前页面
     */
    @Override
    public void onBack() {
        this.finish();
    }

    /**
     * Runs after every setContentView variant, so the lookup sees the new content. A layout
     * without navigation_bar leaves the field null, and only the status bar is made translucent.
     */
    private void initNavigationBar() {
        navigationBar = findViewById(R.id.navigation_bar);
        if (navigationBar != null) {
            navigationBar.setDelegate(this);
            navigationBar.setTitle(getTitle());
        }
        StatusBarUtils.setTranslucentStatus(this);
    }

    /**
     * The bounds use strict comparisons, so a touch exactly on an edge counts as outside. A null
     * view or a view that is not an EditText is always outside.
     */
    private boolean isPointInEditText(View view, float x, float y) {
        if (view instanceof EditText) {
            int[] location = new int[]{0, 0};
            view.getLocationInWindow(location);
            int left = location[0];
            int top = location[1];
            int bottom = top + view.getHeight();
            int right = left + view.getWidth();

            if (x > left && x < right && y > top && y < bottom) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Down cancels any pending check, and up restarts the 500 ms delay, so a quick second tap
        // postpones the hiding.
        if (isKeyboardAutoHideEnabled()) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                keyboardHandler.removeMessages(1000);
                View focused = getCurrentFocus();
                if (focused instanceof EditText) {
                    focusedEditText = focused;
                }
                // Tested against whatever view held focus at down time, even when it is not an
                // EditText.
                touchInsideEditText = isPointInEditText(focused, event.getX(), event.getY());
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                keyboardHandler.removeMessages(1000);
                keyboardHandler.sendEmptyMessageDelayed(1000, 500);
            }
        }
        // Exceptions thrown during dispatch are logged, and the event is reported as unhandled.
        try {
            return super.dispatchTouchEvent(event);
        } catch (Exception e) {
            CrashLogger.report(e);
            return false;
        }
    }

    @Override
    public Resources getResources() {
        // Forces the configuration's fontScale to getFontScale, which is 1.0 unless overridden, so
        // the system font size setting does not scale text. The update runs only when the values
        // differ. Failures are reported, and the resources are still returned.
        Resources resources = super.getResources();
        try {
            Configuration configuration = resources.getConfiguration();
            if (configuration.fontScale != getFontScale()) {
                configuration.fontScale = getFontScale();
                resources.updateConfiguration(configuration, resources.getDisplayMetrics());
            }
        } catch (Throwable throwable) {
            CrashLogger.report(throwable);
        }
        return resources;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Tablets keep their orientation; every other device is locked to portrait.
        if (!DeviceUtil.isTablet(this)) {
            ScreenOrientationUtil.setOrientation(this, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // Light appearance for the system bars
        WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView()).setAppearanceLightStatusBars(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        new ActiveAppReporter().reportActive();
    }

    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        super.setContentView(layoutResID);
        initNavigationBar();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        initNavigationBar();
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        initNavigationBar();
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        if (navigationBar != null) {
            navigationBar.setTitle(title);
        }
    }

    protected float getFontScale() {
        return 1.0f;
    }

    /**
     * This and the two setters below need setContentView to have found a navigation bar first.
     */
    public void refreshNavigationBar() {
        navigationBar.hideDivider();
    }

    /**
     * 设置左边按钮文字
     */
    public void setLeftText(String text) {
        navigationBar.setLeftBtnText(text);
    }

    /**
     * 顶部填充
     */
    public void setTopPadding(int top) {
        navigationBar.setPaddingTop(top);
    }

    /**
     * 子类重载 虚假点击键盘外hide键盘行为
     */
    protected boolean isKeyboardAutoHideEnabled() {
        return false;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with the app locale before the framework attaches it, so
        // resources resolve in that language.
        Context applied = LocaleManager.instance.applyLocaleConfig(newBase);
        super.attachBaseContext(applied);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
