/*
 * Base activity for fragment hosts, with the same locale, font-scale, portrait and navigation-bar
 * setup as the sibling base activity, plus tap-outside keyboard hiding that a subclass can enable.
 * The methods ending in 2 pass icon, text and visibility changes straight to the navigation bar.
 * Both setTitle overloads keep the bar's title in step with the activity title. Unlike the
 * sibling, touch dispatch here lets exceptions propagate, and the portrait lock is also skipped on
 * API 26.
 */
package com.obmenia.waiverforever.app;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;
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

public class BaseFragmentActivity extends FragmentActivity
        implements NavigationBarView.NavigationDelegate, CancelAdapt {
    private NavigationBarView navigationBar;
    /**
     * Handles the delayed message 1000 posted on touch up. It hides the keyboard only if the last
     * down fell outside the field and the same EditText still holds focus, so moving focus to
     * another field cancels it.
     */
    private final Handler keyboardHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            View focus = getCurrentFocus();
            if (!touchInsideEditText && focus != null && focus == focusedEditText) {
                KeyboardUtils.hideKeyboard(BaseFragmentActivity.this, focus.getWindowToken());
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
     * Like the other navigation-bar forwarders here, this needs setContentView to have found
     * R.id.navigation_bar; otherwise navigationBar is null.
     */
    public View getRightView2() {
        return navigationBar.getRightView();
    }

    /**
     * A null view or one that is not an EditText is never a hit. The bounds are strict: for a
     * field at left 10 with width 100, x must lie strictly between 10 and 110.
     */
    private boolean isPointInEditText(@Nullable View view, float x, float y) {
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

    /**
     * Called after each setContentView, so it finds the bar in the new content and seeds the bar's
     * title from the current activity title.
     */
    private void initNavigationBar() {
        navigationBar = findViewById(R.id.navigation_bar);
        if (navigationBar != null) {
            navigationBar.setDelegate(this);
            navigationBar.setTitle(getTitle());
        }
        StatusBarUtils.setTranslucentStatus(this);
    }

    public void setLeftBtnIcon2(int leftBtnIcon) {
        navigationBar.setLeftBtnIcon(leftBtnIcon);
    }

    /**
     * 顶部填充
     */
    public void setTopPadding(int top) {
        navigationBar.setPaddingTop(top);
    }

    public void setLeftBtnText2(String leftBtnText) {
        navigationBar.setLeftBtnText(leftBtnText);
    }

    public void setLeftBtnVisibility2(int visibility) {
        navigationBar.setLeftBtnVisibility(visibility);
    }

    public void setRightBtnIcon2(int rightBtnIcon) {
        navigationBar.setRightBtnIcon(rightBtnIcon);
    }

    public void setRightBtnIcon2(@Nullable Drawable drawable) {
        navigationBar.setRightBtnIcon(drawable);
    }

    public void setRightBtnText2(String rightBtnText) {
        navigationBar.setRightBtnText(rightBtnText);
    }

    public void setRightBtnVisibility2(int visibility) {
        navigationBar.setRightBtnVisibility(visibility);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Down clears any pending check and records the focused field. Up schedules a new check
        // 500 ms later, so repeated taps keep pushing the check back.
        if (isKeyboardAutoHideEnabled()) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                keyboardHandler.removeMessages(1000);
                View focused = getCurrentFocus();
                if (focused instanceof EditText) {
                    focusedEditText = focused;
                }
                touchInsideEditText = isPointInEditText(focused, event.getX(), event.getY());
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                keyboardHandler.removeMessages(1000);
                keyboardHandler.sendEmptyMessageDelayed(1000, 500);
            }
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public Resources getResources() {
        Resources resources = super.getResources();
        try {
            Configuration configuration = resources.getConfiguration();
            // Pins fontScale to getFontScale, 1.0 by default, and only updates when the values
            // differ. Errors are reported and the resources are returned anyway.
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
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Tablets keep their orientation. Other devices are locked to portrait except on API 26,
        // where no lock is applied.
        if (!DeviceUtil.isTablet(this) && Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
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

    /**
     * Passes the resolved string to the bar so both titles match.
     */
    @Override
    public void setTitle(int titleId) {
        super.setTitle(titleId);
        if (navigationBar != null) {
            navigationBar.setTitle(getString(titleId));
        }
    }

    protected float getFontScale() {
        return 1.0f;
    }

    public void refreshNavigationBar() {
        navigationBar.hideDivider();
    }

    /**
     * 子类重载 虚假点击键盘外hide键盘行为
     */
    protected boolean isKeyboardAutoHideEnabled() {
        return false;
    }

    /**
     * Delegates to the bar's stopRadar; nothing else is changed here.
     */
    public void hideNavigationBar() {
        navigationBar.stopRadar();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Applies the locale configuration to the incoming context before attaching it, so
        // resource lookups use the app locale.
        Context applied = LocaleManager.instance.applyLocaleConfig(newBase);
        super.attachBaseContext(applied);
    }
}
