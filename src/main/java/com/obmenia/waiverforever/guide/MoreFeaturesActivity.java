/*
 * Shows a three-page swipeable feature tour with a row of dot indicators. The close button shows a
 * welcome toast and finishes the activity. On tablets, the pager container is sized to a fraction
 * of the smallest screen dimension. Each page is inflated on demand, and any page that contains
 * ll_help opens the pricing URL and logs a tracking event. Selecting a page widens its indicator
 * and shrinks the rest.
 */
package com.obmenia.waiverforever.guide;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.obmenia.app.BaseOldActivity;
import com.obmenia.waiverforever.R;
import com.obmenia.waiverforever.utils.ActivityLauncher;
import com.obmenia.waiverforever.utils.DeviceUtil;
import com.obmenia.waiverforever.utils.StatusBarUtils;

import app.report.EventTracker;
import app.ui.DensityUtils;
import app.ui.ToastUtils;

import me.jessyan.autosize.internal.CancelAdapt;

/**
 * CancelAdapt tells the AndroidAutoSize library to skip its density adaptation for this activity.
 */
public class MoreFeaturesActivity extends BaseOldActivity implements CancelAdapt {

    private ViewPager viewPager;

    private void onDoneClicked(View view) {
        ToastUtils.showLong(getString(R.string.you_are_all_set) + "\n" + getString(R.string.welcome_to_wf));
        finish();
    }

    /**
     * Assumes the indicator children are in page order. The selected one becomes 22dp wide and the
     * rest 5dp, and an out-of-range index leaves all of them narrow.
     */
    private void updateIndicators(int selected) {
        LinearLayout ll = findViewById(R.id.ll_indicators);
        for (int i = 0; i < ll.getChildCount(); i++) {
            View view = ll.getChildAt(i);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
            if (i == selected) {
                layoutParams.width = DensityUtils.dpToPx(view.getContext(), 22.0F);
                view.setBackgroundResource(R.drawable.bg_more_feature_indicator_current);
            } else {
                layoutParams.width = DensityUtils.dpToPx(view.getContext(), 5.0F);
                view.setBackgroundResource(R.drawable.bg_more_feature_indicator_not_current);
            }
            view.setLayoutParams(layoutParams);
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Replaces the exit transition with no enter animation and the no_anim resource for the
        // closing activity.
        overridePendingTransition(0, R.anim.no_anim);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_features);
        viewPager = findViewById(R.id.view_pager);
        StatusBarUtils.setTranslucentStatus(this);
        // Uses the short side in both orientations; e.g. a smallest side of 1200px gives 720px in
        // landscape and 1080px in portrait.
        if (DeviceUtil.isTablet(this)) {
            int width;
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                width = Math.round(DeviceUtil.getSmallestScreenSizePx(this) * 0.6f);
            } else {
                width = Math.round(DeviceUtil.getSmallestScreenSizePx(this) * 0.9f);
            }
            View viewPagerContainer = findViewById(R.id.view_pager_container);
            RelativeLayout.LayoutParams rll = (RelativeLayout.LayoutParams) viewPagerContainer.getLayoutParams();
            rll.width = width;
            viewPagerContainer.setLayoutParams(rll);
        }
        viewPager.setAdapter(new PagerAdapter() {

            private void openPricing(View view) {
                new EventTracker("ONBOARING_EXPLORE_LINK").track();
                ActivityLauncher.openUrl(MoreFeaturesActivity.this, getString(R.string.pricing_url));
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                LayoutInflater inflater = LayoutInflater.from(container.getContext());
                View view;
                // Position 2, and anything beyond it, uses the third layout; getCount limits
                // positions to 0 through 2.
                if (position == 0) {
                    view = inflater.inflate(R.layout.view_more_feature_1, container, false);
                } else if (position == 1) {
                    view = inflater.inflate(R.layout.view_more_feature_2, container, false);
                } else {
                    view = inflater.inflate(R.layout.view_more_feature_3, container, false);
                }
                View llHelp = view.findViewById(R.id.ll_help);
                // Only page layouts that contain ll_help get the pricing link.
                if (llHelp != null) {
                    llHelp.setOnClickListener(v -> openPricing(v));
                }
                // The adapter must add the page itself, and the returned view is the key that
                // isViewFromObject matches by identity.
                container.addView(view);
                return view;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                // Removes by child index, treating the page position as the container index.
                container.removeViewAt(position);
            }

            @Override
            public int getCount() {
                return 3;
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view == object;
            }
        });
        // A limit of 3 covers every other page from any position, so once created, all three pages
        // stay instantiated while paging.
        viewPager.setOffscreenPageLimit(3);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                updateIndicators(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // onPageSelected does not fire for the initial page, so the first indicator is set up
        // here.
        updateIndicators(0);
        findViewById(R.id.iv_close).setOnClickListener(this::onDoneClicked);
    }
}
