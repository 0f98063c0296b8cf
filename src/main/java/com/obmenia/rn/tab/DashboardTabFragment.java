/*
 * Dashboard tab that shows usage counts and, while onboarding is due, a second sub-tab with
 * onboarding steps. onCreateView binds the layout and redraws any cached summary. It then uses
 * OnBoardingManager to choose between a welcome panel, the onboarding sub-tab or a usage-only
 * view. onResume and becoming visible refetch the summary. showTab swaps a freshly built child
 * fragment into the content frame and records it in tabContentFragment or summaryFragment, while
 * overviewShown tracks which sub-tab is current. Leaving the welcome panel, by Get started or by
 * the onboarding sub-tab, marks onboarding as entered and clears the highlight overlay.
 */
package com.obmenia.rn.tab;

import user.CurrentUser;

import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import app.account.UsageStats;
import app.api.WaiverApi;
import app.binding.WelcomeTabBinding;
import app.network.LifecycleCallback;
import app.onboarding.OnBoardingFragment;
import app.onboarding.OnBoardingManager;
import app.onboarding.UsageChartFragment;
import app.report.EventTracker;
import app.ui.DensityUtils;
import app.ui.ThreadUtils;

import com.obmenia.rn.components.TabItem;
import com.obmenia.waiverforever.R;
import com.obmenia.waiverforever.api.response.ErrorInfo;
import com.obmenia.waiverforever.guide.HighlightView;

import retrofit2.Call;

public class DashboardTabFragment extends Fragment implements TabPage {
    private WelcomeTabBinding binding;
    /**
     * Last summary from the server, null until the first success; while it is null, loadSummary
     * shows the loading spinner.
     */
    private UsageStats dashboardSummary;
    /**
     * True while the usage sub-tab is selected. A summary arriving then rebuilds the usage chart,
     * while one arriving during onboarding only updates the counts.
     */
    private boolean overviewShown = true;
    /**
     * Non-null only while the onboarding sub-tab is shown, because showTab(true) resets it to
     * null; setUserVisibleHint and onResume use this to tell which sub-tab is active.
     */
    private OnBoardingFragment tabContentFragment;
    /**
     * Set each time the usage sub-tab is shown, and left in place when onboarding replaces it.
     */
    private UsageChartFragment summaryFragment;

    /**
     * Caches the summary, swaps the loader for the content frame and writes the three counts. With
     * the usage sub-tab selected, it rebuilds the chart fragment so the chart shows the new data.
     */
    private void showSummary(UsageStats summary) {
        dashboardSummary = summary;
        binding.llLoading.setVisibility(View.GONE);
        binding.flContent.setVisibility(View.VISIBLE);
        binding.tvDeviceCount.setText(String.valueOf(summary.deviceCount));
        binding.tvTemplatesCount.setText(String.valueOf(summary.templatesCount));
        binding.tvUsage.setText(String.valueOf(summary.usage));
        if (overviewShown) {
            showTab(true);
        }
    }

    /**
     * Selecting the onboarding sub-tab has the same effect as Get started: onboarding is marked
     * entered, so later setupTabs calls skip the welcome panel and keep the new mark hidden.
     */
    private void onLeftTabClick(View view) {
        showTab(false);
        OnBoardingManager.getInstance().setEntered(true);
        binding.vNewMark.setVisibility(View.GONE);
        binding.flWelcomeContainer.setVisibility(View.GONE);
        HighlightView.instance.setHighlightRect(null);
    }

    @Override
    public int getName() {
        return R.string.dashboard;
    }

    // Highlights the "get started" button with a small margin around it.
    private void highlightGetStarted() {
        Rect rect = new Rect();
        // Reads on-screen coordinates, so it must run after layout; showWelcome schedules this
        // with a delay.
        binding.flWelcomeContainer.findViewById(R.id.tv_get_started).getGlobalVisibleRect(rect);
        // 5 dp in pixels; at a density of 2 this is 10 px, added on every side of the rectangle.
        int padding = DensityUtils.dpToPx(getContext(), 5.0F);
        rect.left -= padding;
        rect.top -= padding;
        rect.right += padding;
        rect.bottom += padding;
        HighlightView.instance.setHighlightRect(rect);
    }

    private void loadSummary() {
        // The spinner appears only for a first load; later refreshes keep the current counts
        // visible while fetching.
        if (dashboardSummary == null) {
            binding.llLoading.setVisibility(View.VISIBLE);
            ((AnimationDrawable) binding.ivLoading.getDrawable()).start();
        }
        WaiverApi.getDashboardStatus(new LifecycleCallback<UsageStats>(this) {
            @Override
            public void showError(@NonNull Call<UsageStats> call, @NonNull ErrorInfo info) {
                // Only the spinner is hidden on error; the content frame's visibility is not
                // changed here.
                binding.llLoading.setVisibility(View.GONE);
            }

            @Override
            public void onAttachedSuccess(@NonNull Call<UsageStats> call, @NonNull UsageStats response) {
                showSummary(response);
            }
        });
    }

    /**
     * Every call builds a new child fragment and replaces whatever is in fl_content.
     * commitAllowingStateLoss lets the swap go through even after the state has been saved, such
     * as when called from a network callback.
     */
    private void showTab(boolean overview) {
        overviewShown = overview;
        if (overviewShown) {
            // The usage sub-tab becomes the selected one: the onboarding label gets white text and
            // no background, and the usage label gets the sub-tab drawable and color 0xFF00DABB.
            binding.tvTabOnBoarding.setBackground(null);
            binding.tvTabOnBoarding.setTextColor(Color.WHITE);
            binding.tvTabUsage.setBackgroundResource(R.drawable.bg_dashboard_sub_tab);
            binding.tvTabUsage.setTextColor(0xFF00DABB);

            summaryFragment = new UsageChartFragment();
            // Passes the cached summary, which is still null if setupTabs shows this sub-tab
            // before the first load completes.
            summaryFragment.showUsage(dashboardSummary);
            getChildFragmentManager().beginTransaction().replace(R.id.fl_content, summaryFragment).commitAllowingStateLoss();
            tabContentFragment = null;
        } else {
            binding.tvTabUsage.setBackground(null);
            binding.tvTabUsage.setTextColor(Color.WHITE);
            binding.tvTabOnBoarding.setBackgroundResource(R.drawable.bg_dashboard_sub_tab);
            binding.tvTabOnBoarding.setTextColor(0xFF00DABB);
            tabContentFragment = new OnBoardingFragment();
            getChildFragmentManager().beginTransaction().replace(R.id.fl_content, tabContentFragment).commitAllowingStateLoss();
            // Tells the new onboarding fragment whether this tab is currently visible to the user.
            tabContentFragment.advanceStep(getUserVisibleHint());
        }
    }

    private void setupTabs(View view) {
        // When onboarding is due, the sub-tab bar stays and the welcome panel shows until the user
        // has entered once. Otherwise the bar is hidden and only usage is shown.
        if (OnBoardingManager.getInstance().shouldShowOnBoarding()) {
            if (OnBoardingManager.getInstance().isEntered()) {
                binding.flWelcomeContainer.setVisibility(View.GONE);
                showTab(false);
            } else {
                showWelcome();
            }
            // The new mark stays visible only until onboarding has been entered.
            binding.vNewMark.setVisibility(OnBoardingManager.getInstance().isEntered() ? View.GONE : View.VISIBLE);
            binding.tvTabOnBoarding.setOnClickListener(this::onLeftTabClick);
            binding.tvTabUsage.setOnClickListener(this::onRightTabClick);
        } else {
            view.findViewById(R.id.ll_tab_bar).setVisibility(View.GONE);
            binding.flWelcomeContainer.setVisibility(View.GONE);
            showTab(true);
        }
    }

    private void showWelcome() {
        binding.flWelcomeContainer.setVisibility(View.VISIBLE);
        // Passing the container with attach set to false gives the view layout params from the
        // container without adding it; addView below attaches it.
        View welcomeView = LayoutInflater.from(getContext()).inflate(R.layout.view_dashboard_welcome, binding.flWelcomeContainer, false);
        ImageView ivLogo = welcomeView.findViewById(R.id.iv_logo);
        ivLogo.setColorFilter(Color.WHITE);
        binding.flWelcomeContainer.addView(welcomeView);
        binding.flWelcomeContainer.findViewById(R.id.tv_get_started).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new EventTracker("ONBOARING_GET_STARTED").send();
                HighlightView.instance.setHighlightRect(null);
                onGetStartedClicked();
            }
        });
        ((TextView) binding.flWelcomeContainer.findViewById(R.id.tv_name)).setText(getResources().getString(R.string.welcome_somebody, CurrentUser.getInstance().name));
        // The 300 ms delay lets the button be laid out before highlightGetStarted reads its
        // on-screen bounds.
        ThreadUtils.postDelayed(this::highlightGetStarted, 300L);

        new EventTracker("ONBOARING_GET_STARTED_SHOWN").send();
    }

    /**
     * Same effect as onLeftTabClick, ending on the onboarding sub-tab; the click handler clears
     * the highlight before calling this.
     */
    private void onGetStartedClicked() {
        OnBoardingManager.getInstance().setEntered(true);
        binding.vNewMark.setVisibility(View.GONE);
        binding.flWelcomeContainer.setVisibility(View.GONE);
        showTab(false);
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        refreshLayout();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dashboard_tab, container, false);
        binding = WelcomeTabBinding.bind(view);
        // A summary cached from an earlier view is drawn into the new binding at once, before any
        // refresh arrives.
        if (dashboardSummary != null) {
            showSummary(dashboardSummary);
        }
        setupTabs(view);
        refreshLayout();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The summary is refetched on every resume, and the onboarding fragment, if shown, is told
        // the current visibility.
        loadSummary();
        if (tabContentFragment != null) {
            tabContentFragment.advanceStep(getUserVisibleHint());
        }
    }

    private void refreshLayout() {

    }

    @Override
    public void setTabItem(TabItem tabItem) {

    }

    private void onRightTabClick(View view) {
        showTab(true);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Visibility changes go to the onboarding fragment when it is shown. Otherwise, once the
        // usage chart exists, becoming visible triggers a summary reload.
        if (tabContentFragment != null) {
            tabContentFragment.advanceStep(isVisibleToUser);
        } else if (summaryFragment != null) {
            if (isVisibleToUser) {
                loadSummary();
            }
        }
    }

    @Override
    public int getIconRes() {
        return R.drawable.ic_dashboard;
    }

    @Override
    public boolean hasPendingActions() {
        return false;
    }
}
