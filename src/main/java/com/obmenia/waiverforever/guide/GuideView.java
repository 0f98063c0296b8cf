/*
 * Full-screen overlay that blocks taps to the screen underneath and walks the user through two
 * onboarding steps. In mode 0, showKioskTabGuide places a marker over a tab anchor. Tapping the
 * marker reveals a mask around the static anchorView, and tapping the mask notifies the delegate.
 * In mode 1, showCheckTemplateGuide centers a callout on its anchor; tapping it notifies the
 * delegate, hides the overlay and advances onboarding to step 1. While attached, the view is the
 * static instance and an onboarding listener, and it hides when the current step equals its mode.
 * setDelegate must be called before any tap, since the handlers call the delegate without a null
 * check.
 */
package com.obmenia.waiverforever.guide;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.obmenia.waiverforever.R;

import app.ui.DensityUtils;
import app.ui.ThreadUtils;

import app.onboarding.OnBoardingManager;

public class GuideView extends FrameLayout implements OnBoardingManager.OnBoardingListener {

    private View tabAnchor;
    private View checkAnchor;
    /**
     * 0 while the kiosk tab guide is shown, 1 for the check-templates guide; compared with the
     * onboarding step in onStepChanged and used to pick the re-layout after a configuration
     * change.
     */
    private int guideMode;
    /**
     * Read only inside the tab click handler to size the mask, so it must be assigned before the
     * tab marker is tapped.
     */
    public static View anchorView;
    /**
     * Set when attached to a window and cleared when detached.
     */
    public static GuideView instance;

    private GuideDelegate delegate;

    public GuideView(@NonNull Context context, @NonNull AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.view_guide, this);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // do nothing; just to avoid click the page under the guide view
            }
        });
    }

    /**
     * Reads this view's height and the anchor's on-screen rect, so it should run after layout;
     * otherwise the margins are computed from zero sizes.
     */
    public void showCheckTemplateGuide(View anchorView) {
        guideMode = 1;
        checkAnchor = anchorView;
        findViewById(R.id.fl_enter_kiosk_mask).setVisibility(View.GONE);
        findViewById(R.id.tv_click_to_sign).setVisibility(View.GONE);
        findViewById(R.id.v_tab_kiosk).setVisibility(View.GONE);

        findViewById(R.id.ll_guide_check_templates).setVisibility(View.VISIBLE);
        findViewById(R.id.ll_guide_check_templates).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                findViewById(R.id.ll_guide_check_templates).setVisibility(View.GONE);
                delegate.onCheckTemplatesTapped();
                setVisibility(GONE);
                // After this, onStepChanged sees step 1, which equals guideMode, and hides the
                // view again, which is harmless since it was just hidden.
                OnBoardingManager.getInstance().advanceTo(1);
            }
        });
        Rect rect = new Rect();
        anchorView.getGlobalVisibleRect(rect);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) findViewById(R.id.ll_guide_check_templates).getLayoutParams();
        // Centers the callout on the anchor, assuming a fixed pixel width in its params; e.g.
        // anchor left 100, width 80 gives center 140, and a callout 200 wide gets leftMargin 40.
        int center = rect.left + rect.width() / 2;
        layoutParams.leftMargin = center - layoutParams.width / 2;
        layoutParams.bottomMargin = getHeight() - rect.bottom;
        findViewById(R.id.ll_guide_check_templates).setLayoutParams(layoutParams);
    }

    public void showKioskTabGuide(View anchorView) {
        guideMode = 0;
        tabAnchor = anchorView;
        findViewById(R.id.ll_guide_check_templates).setVisibility(View.GONE);
        findViewById(R.id.fl_enter_kiosk_mask).setVisibility(View.GONE);
        findViewById(R.id.tv_click_to_sign).setVisibility(View.VISIBLE);
        findViewById(R.id.v_tab_kiosk).setVisibility(View.VISIBLE);

        findViewById(R.id.v_tab_kiosk).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                findViewById(R.id.fl_enter_kiosk_mask).setVisibility(View.VISIBLE);
                findViewById(R.id.tv_click_to_sign).setVisibility(GONE);
                findViewById(R.id.v_tab_kiosk).setVisibility(View.GONE);
                delegate.onTabHighlighted();

                // the mask is positioned around the statically registered anchor view
                Rect rect = new Rect();
                GuideView.anchorView.getGlobalVisibleRect(rect);
                // The mask is inset by 5dp beyond the anchor; e.g. anchor left 20 with margin 5
                // gives equal left and right margins of 15, and the bottom margin reaches 5 pixels
                // below the anchor's bottom.
                int margin = DensityUtils.dpToPx(getContext(), 5.0F);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) findViewById(R.id.fl_enter_kiosk_mask).getLayoutParams();
                layoutParams.bottomMargin = getHeight() - rect.bottom - margin;
                layoutParams.rightMargin = layoutParams.leftMargin = rect.left - margin;
                findViewById(R.id.fl_enter_kiosk_mask).setLayoutParams(layoutParams);
            }
        });

        findViewById(R.id.fl_enter_kiosk_mask).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Negative steps leave the overlay visible, but the delegate is notified either
                // way.
                if (OnBoardingManager.getInstance().getCurrentStep() >= 0) {
                    setVisibility(GONE);
                }
                delegate.onMaskTapped();
            }
        });

        Rect rect = new Rect();
        anchorView.getGlobalVisibleRect(rect);

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) findViewById(R.id.v_tab_kiosk).getLayoutParams();
        // Centers the marker on the anchor horizontally; e.g. width 1080, anchor right 1000 and
        // width 200, marker width 100 gives 80 + 50 = 130, so the marker spans 850 to 950 around
        // the anchor center 900.
        layoutParams.rightMargin = getWidth() - rect.right + (rect.width() - layoutParams.width) / 2;
        layoutParams.bottomMargin = getHeight() - rect.bottom;
        findViewById(R.id.v_tab_kiosk).setLayoutParams(layoutParams);
    }

    @Override
    public void onStepChanged() {
        // Hides only the guide whose mode matches the step just reached.
        if (OnBoardingManager.getInstance().getCurrentStep() == guideMode) {
            setVisibility(GONE);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        instance = this;
        OnBoardingManager.getInstance().addListener(this);
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // A hidden guide is not repositioned after rotation or resize.
        if (getVisibility() != View.VISIBLE) {
            return;
        }
        // The anchors' rects and this view's size are measured 500 ms after the change rather than
        // immediately.
        ThreadUtils.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (guideMode == 0) {
                    if (tabAnchor != null) {
                        // Once the tab is tapped the marker is gone and the mask is shown, so only
                        // the marker stage is redone.
                        if (findViewById(R.id.v_tab_kiosk).getVisibility() == View.VISIBLE) {
                            showKioskTabGuide(tabAnchor);
                        }
                    }
                } else if (guideMode == 1) {
                    if (checkAnchor != null) {
                        showCheckTemplateGuide(checkAnchor);
                    }
                }
            }
        }, 500L);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Unregistered before the detach completes, so a later step change no longer reaches this
        // view; the static instance is then cleared.
        OnBoardingManager.getInstance().removeListener(this);
        super.onDetachedFromWindow();
        instance = null;
    }

    public void setDelegate(GuideDelegate delegate) {
        this.delegate = delegate;
    }

    public interface GuideDelegate {
        void onCheckTemplatesTapped();
        void onTabHighlighted();
        void onMaskTapped();
    }
}
