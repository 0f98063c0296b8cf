/*
 * Runs the main console screen, which hosts five tab pages in a non-swipeable ViewPager with a
 * custom TabLayout strip. onCreate builds the tab list (dashboard, templates with a split layout
 * on tablets, waiver list, more, kiosk), then wires the pager adapter and tab views, registers
 * with the core bus, subscribes to billing's owned-purchase bus and selects any tab named in the
 * launching intent. Onboarding GuideEvents show a GuideView highlight over a tab item, and the
 * guide's delegate callbacks then switch the pager or open DocumentActivity. The tab list's order
 * matches pager positions and tab strip entries, and every lookup by index or class depends on
 * that.
 */
package com.obmenia.rn;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.Keep;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.dialog.SurveyDialog;
import app.dialog.AccountSuspendDialog;
import app.onboarding.OnBoardingManager;
import app.report.EventTracker;
import user.CurrentUser;
import app.ui.KeyboardUtils;
import app.ui.ToastUtils;
import app.waiver.core.UnuploadedBadgeNotifier;

import com.obmenia.appuprade.AppUpgradeManager;
import com.obmenia.rn.components.TabItem;
import com.obmenia.rn.components.ViewPagerEx;
import com.obmenia.rn.tab.MoreFragment;
import com.obmenia.rn.tab.NativeKioskFragment;
import com.obmenia.rn.tab.DashboardTabFragment;
import com.obmenia.rn.tab.TabPage;
import com.obmenia.rn.tab.templates.WaiverListFragment;
import com.obmenia.rn.tab.TemplatesTabFragment;
import com.obmenia.rn.tab.TemplatesSplitTabFragment;
import com.obmenia.waiverforever.R;
import com.obmenia.waiverforever.app.BaseFragmentActivity;
import com.obmenia.waiverforever.bonussheets.BonusSheetsActivity;
import com.obmenia.waiverforever.guide.GuideEvent;
import com.obmenia.waiverforever.guide.GuideView;
import com.obmenia.waiverforever.guide.MoreFeaturesActivity;
import com.obmenia.waiverforever.home.DocumentActivity;
import com.obmenia.waiverforever.utils.DeviceUtil;
import com.obmenia.waiverforever.utils.CoreHolder;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

import billing.BillingManager;

public class AppConsoleActivity extends BaseFragmentActivity {

    private ViewPager viewPager;

    /**
     * Follows the page last selected in the pager and starts as the dashboard tab at position 0.
     */
    private TabPage currentTabFragment;

    /**
     * Holds the elapsedRealtime milliseconds of the previous unconsumed back press; it starts at
     * 0, so the first press normally only shows the toast.
     */
    private long lastBackPressTime;

    private List<TabPage> tabFragments;

    private GuideView guideView;

    private TabPage createHomeTab() {
        if (DeviceUtil.isTablet(this)) {
            return new TemplatesSplitTabFragment();
        }
        return new TemplatesTabFragment();
    }

    /**
     * Matches the "tabName" extra against each tab's simple class name, e.g. "MoreFragment"
     * selects index 3 without animation; the guide is hidden whenever a name is given, even if no
     * tab matches.
     */
    private void selectTabFromIntent(Intent intent) {

        if (intent == null) {
            return;
        }

        String tabName = intent.getStringExtra("tabName");

        if (TextUtils.isEmpty(tabName)) {
            return;
        }

        guideView.setVisibility(View.INVISIBLE);

        for (int i = 0; i < tabFragments.size(); i++) {
            if (tabFragments.get(i).getClass().getSimpleName().equals(tabName)) {
                viewPager.setCurrentItem(i, false);
                break;
            }
        }
    }

    /**
     * Is true only for an EditText when the touch lies strictly outside its window rectangle; a
     * null or non-EditText view gives false, and a touch exactly on an edge counts as outside.
     */
    private boolean isTouchOutsideEditText(View view, MotionEvent ev) {
        if (view instanceof EditText) {
            int[] coordinate = {0, 0};
            view.getLocationInWindow(coordinate);
            int left = coordinate[0];
            int top = coordinate[1];
            int bottom = top + view.getHeight();
            int right = left + view.getWidth();
            return !((ev.getX() > left && ev.getX() < right) && (ev.getY() > top && ev.getY() < bottom));
        }
        return false;
    }

    /**
     * Returns Unit so the method can serve as a Kotlin function for the billing bus; the
     * isDestroyed check keeps the dialog from being attached to a finished activity.
     */
    private Unit showOwnedPurchaseDialog(Boolean owned) {
        if (owned && !isDestroyed()) {
            new AlertDialog.Builder(AppConsoleActivity.this)
                    .setMessage(R.string.has_owned_purchase_tip)
                    .setPositiveButton(R.string.exchange, AppConsoleActivity.this::onExchangeClicked)
                    .setNegativeButton(R.string.cancel, null)
                    .create()
                    .show();
        }
        return null;
    }

    /**
     * Must run after the adapter is set, because setupWithViewPager creates one tab per adapter
     * page and getTabAt(i) relies on that count.
     */
    private void setupTabs() {
        TabLayout tl = (TabLayout) findViewById(R.id.tl);
        tl.setupWithViewPager(viewPager);

        int padding = getResources().getDimensionPixelOffset(R.dimen.console_tab_padding_horizontal);

        for (int i = 0; i < tabFragments.size(); i++) {
            // Inflated with no parent; the view is attached to the tab by setCustomView below.
            TabItem tabItem = (TabItem) LayoutInflater.from(AppConsoleActivity.this).inflate(R.layout.tab_item, null);
            tabItem.setIcon(tabFragments.get(i).getIconRes());
            tabItem.setName(getString(tabFragments.get(i).getName()));

            // The kiosk tab alone gets a circular icon background and icon mode.
            if (tabFragments.get(i) instanceof NativeKioskFragment) {
                tabItem.setIconBg(R.drawable.ic_primary_circle);
                tabItem.setIconMode(true);
            }
            TabLayout.Tab tab = tl.getTabAt(i);
            tab.setCustomView(tabItem);

            final int tabIndex = i;
            tabItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(tabIndex, false);
                }
            });

            // The page keeps its TabItem so onEventMainThread can point the guide at it.
            tabFragments.get(i).setTabItem(tabItem);

            if (DeviceUtil.isTablet(this)) {
                tabItem.setPadding(padding, tabItem.getPaddingTop(), padding, tabItem.getPaddingBottom());
            }
        }

        // Phones stretch tabs to fill the width, while tablets keep their own gravity and get the
        // extra horizontal padding set above.
        if (!DeviceUtil.isTablet(this)) {
            tl.setTabGravity(TabLayout.GRAVITY_FILL);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // On ACTION_DOWN outside the focused EditText, this hides the keyboard and clears focus;
        // the event is still dispatched normally.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            View view = getCurrentFocus();
            if (isTouchOutsideEditText(view, event)) {
                KeyboardUtils.hideKeyboard(AppConsoleActivity.this, view.getWindowToken());
                view.clearFocus();
            }
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void onBackPressed() {
        // Only the first visible tab may consume the back press
        for (TabPage tab : tabFragments) {
            // Only the tab reporting itself visible is asked; if it has pending actions, the press
            // is consumed and the timestamp stays unchanged.
            if (!tab.getUserVisibleHint()) {
                continue;
            }
            if (tab.hasPendingActions()) {
                return;
            }
            break;
        }
        // Exit only when back is pressed twice within 2 seconds
        if (SystemClock.elapsedRealtime() - lastBackPressTime < 2000) {
            super.onBackPressed();
        } else {
            ToastUtils.showShort(R.string.click_back_again_to_exit_app);
        }
        // Updated after every unconsumed press: a press at 10,000 ms shows the toast, one at
        // 11,500 ms exits, but one at 13,000 ms shows the toast again and restarts the window.
        lastBackPressTime = SystemClock.elapsedRealtime();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Rebroadcasts the change as action "onConfigurationChanged" with the new Configuration,
        // so other components can react.
        Intent intent = new Intent("onConfigurationChanged");
        intent.putExtra("newConfig", newConfig);
        AppConsoleActivity.this.sendBroadcast(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_app_console);
        // guideView must be bound before setupGuideDelegate and before selectTabFromIntent,
        // because both use it.
        guideView = findViewById(R.id.guideView);
        setupGuideDelegate();

        viewPager = (ViewPagerEx) findViewById(R.id.vp);
        ((ViewPagerEx) viewPager).setScrollable(false);
        tabFragments = new ArrayList<>();
        tabFragments.add(new DashboardTabFragment());
        // Set right after the dashboard is added, so it matches the pager's initial position 0.
        currentTabFragment = tabFragments.get(0);
        tabFragments.add(createHomeTab());
        tabFragments.add(new WaiverListFragment());
        tabFragments.add(new MoreFragment());
        tabFragments.add(new NativeKioskFragment());

        // The limit equals the tab count, so every page stays created when switching tabs.
        viewPager.setOffscreenPageLimit(tabFragments.size());
        viewPager.setAdapter(createPagerAdapter(tabFragments));
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                TabPage fragment = tabFragments.get(position);
                if (fragment != currentTabFragment) {
                    currentTabFragment = fragment;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Runs after the adapter is set, because setupTabs needs the pager's pages to exist.
        setupTabs();

        observeOwnedPurchase();

        // Registration lets onEventMainThread receive GuideEvents; onDestroy unregisters.
        CoreHolder.getCore().register(this);

        // Runs after the tabs exist, so the requested index is valid in the pager.
        selectTabFromIntent(getIntent());
        SurveyDialog.checkAndShow(this);

        AppUpgradeManager.INSTANCE.checkUpdateIfNeeded(this, true, false);
    }

    @Override
    protected void onDestroy() {
        // The badge notifier and bus unregistration run before super.onDestroy.
        UnuploadedBadgeNotifier.getInstance().onAppExit(this);
        CoreHolder.getCore().unregister(this);
        super.onDestroy();
    }

    @Keep
    public void onEventMainThread(final GuideEvent event) {
        // Event names are compared case-insensitively with string resources; the sign step
        // highlights the kiosk tab, the templates step highlights the templates tab, and the
        // more-feature step opens MoreFeaturesActivity and advances onboarding.
        if (getString(R.string.onboarding_step_sign).equalsIgnoreCase(event.name)) {
            new EventTracker("ONBOARING_SIGN_THE_FORM").track();
            guideView.setVisibility(View.VISIBLE);

            for (TabPage fragment : tabFragments) {
                if (fragment instanceof NativeKioskFragment) {
                    guideView.showKioskTabGuide(((NativeKioskFragment) fragment).getTabItem());
                    break;
                }
            }
        } else if (getString(R.string.onboarding_step_check_templates).equalsIgnoreCase(event.name)) {
            new EventTracker("ONBOARING_CHECK_TEMPLATES").track();
            guideView.setVisibility(View.VISIBLE);

            for (TabPage tabPage : tabFragments) {
                if (tabPage instanceof TemplatesTabFragment) {
                    guideView.showCheckTemplateGuide(((TemplatesTabFragment) tabPage).getTabItem());
                    break;
                }
            }
        } else if (getString(R.string.onboarding_step_more_feature).equalsIgnoreCase(event.name)) {
            new EventTracker("ONBOARING_EXPLORE").track();
            startActivity(new Intent(this, MoreFeaturesActivity.class));
            OnBoardingManager.getInstance().advanceTo(2);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Uses the delivered intent directly; getIntent() still returns the launching intent,
        // because setIntent is not called.
        selectTabFromIntent(intent);
        SurveyDialog.checkAndShow(this);

        AppUpgradeManager.INSTANCE.checkUpdateIfNeeded(this, true, false);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Checked on every resume, so a suspension found while the app was in the background is
        // handled on return; the dialog is built and bound to the current user.
        if (CurrentUser.get().isSuspended() || CurrentUser.get().willBeSuspended()) {
            new AccountSuspendDialog(this)
                    .bindUserConfig(CurrentUser.get());
        }

        AppUpgradeManager.INSTANCE.checkUpdateIfNeeded(this, false, false);
    }

    private void observeOwnedPurchase() {
        // The method reference is passed to the billing bus as the observer, so
        // showOwnedPurchaseDialog runs with each owned-purchase value.
        BillingManager.Companion.getBus().observe(this::showOwnedPurchaseDialog);
    }

    private FragmentPagerAdapter createPagerAdapter(final List<TabPage> tabFragments) {
        return new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public int getCount() {
                return tabFragments.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(tabFragments.get(position).getName());
            }

            @Override
            public Fragment getItem(int position) {
                // Returns the pre-built instances, so the adapter holds the same objects as
                // tabFragments.
                return (Fragment) tabFragments.get(position);
            }

            @Override
            public long getItemId(int position) {
                // Item ids come from each instance's hashCode, and FragmentPagerAdapter uses them
                // to tag and look up its fragments.
                return tabFragments.get(position).hashCode();
            }
        };
    }

    private void onExchangeClicked(DialogInterface dialog, int which) {
        // The exchange button opens the bonus sheets screen with the "un_exchanged" filter.
        BonusSheetsActivity.start(this, "un_exchanged");
    }

    private void setupGuideDelegate() {

        // The delegate turns guide taps into navigation: the tab highlight switches to the kiosk
        // tab, the templates prompt switches to the templates tab, and a mask tap opens
        // DocumentActivity with the back-to-console guide flag.
        guideView.setDelegate(new GuideView.GuideDelegate() {
            @Override
            public void onTabHighlighted() {
                for (int i = 0; i < tabFragments.size(); ++i) {
                    if (tabFragments.get(i) instanceof NativeKioskFragment) {
                        viewPager.setCurrentItem(i, false);
                        break;
                    }
                }
            }

            @Override
            public void onCheckTemplatesTapped() {
                for (int i = 0; i < tabFragments.size(); ++i) {
                    if (tabFragments.get(i) instanceof TemplatesTabFragment) {
                        viewPager.setCurrentItem(i, false);
                        break;
                    }
                }
            }

            @Override
            public void onMaskTapped() {
                Intent intent = new Intent(AppConsoleActivity.this, DocumentActivity.class);
                intent.putExtra("showBackToConsoleGuide", true);
                startActivity(intent);
            }
        });
    }
}
