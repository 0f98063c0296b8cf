/*
 * Shows a three-step onboarding checklist whose rows reflect the step held by OnBoardingManager,
 * and spotlights rows through HighlightView. onCreateView builds the step list and registers as a
 * listener; onViewCreated inflates, binds and wires one row per step; onStepChanged rebinds every
 * row when the manager advances. advanceStep takes whether a step was completed and, 300 ms later,
 * highlights the following row or clears the highlight. The listener is removed again in
 * onDestroyView.
 */
package app.onboarding;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.obmenia.waiverforever.R;
import com.obmenia.waiverforever.guide.GuideEvent;
import com.obmenia.waiverforever.guide.HighlightView;
import com.obmenia.waiverforever.utils.CoreHolder;

import app.ui.DensityUtils;
import app.ui.ThreadUtils;

import java.util.ArrayList;
import java.util.List;

public class OnBoardingFragment extends Fragment implements OnBoardingManager.OnBoardingListener {
    /**
     * Holds one inflated row per step, each added with weight 1 so the rows share the space
     * evenly.
     */
    private LinearLayout itemContainer;
    /**
     * List index equals each item's stepIndex, which highlightStep relies on when it matches by
     * position.
     */
    private List<StepItem> steps;

    private void highlightStep(int step) {
        // The call can arrive 300 ms late, after the fragment is detached; returning here avoids
        // using a missing context.
        if (!isAdded()) {
            return;
        }
        for (int i = 0; i < this.steps.size(); i++) {
            StepItem item = this.steps.get(i);
            if (step != i) {
                continue;
            }
            // Takes the row's on-screen bounds and trims 10 dp from each side; at density 3 a row
            // spanning x 0–1080 becomes 30–1050.
            Rect rect = new Rect();
            item.view.getGlobalVisibleRect(rect);
            rect.left = rect.left + DensityUtils.dpToPx(getContext(), 10f);
            rect.right = rect.right - DensityUtils.dpToPx(getContext(), 10f);
            HighlightView.instance.setHighlightRect(rect);
            break;
        }
    }

    /**
     * Rows not yet inflated have a null view, which bind ignores, so this is harmless before
     * onViewCreated.
     */
    private void updateSteps() {
        for (StepItem i : steps) {
            i.bind(i.view, OnBoardingManager.getInstance().getCurrentStep());
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_on_boarding, container, false);
        itemContainer = view.findViewById(R.id.ll_items);
        // Rebuilt on every view creation, so rows from an earlier view are no longer referenced.
        steps = new ArrayList<>();
        steps.add(new StepItem(getResources().getString(R.string.onboarding_step_sign),
                0,
                R.drawable.ic_guide_sign_form_done,
                R.drawable.ic_guide_sign_form_not_started,
                R.drawable.ic_guide_sign_form_done_left,
                R.drawable.bg_guide_sign_form_done));
        steps.add(new StepItem(getResources().getString(R.string.onboarding_step_check_templates),
                1,
                R.drawable.ic_guide_check_templates_done,
                R.drawable.ic_guide_check_templates_not_started,
                R.drawable.ic_guide_check_templates_done_left,
                R.drawable.bg_guide_check_templates_done));
        steps.add(new StepItem(getResources().getString(R.string.onboarding_step_more_feature),
                2,
                R.drawable.ic_guide_more_features_done,
                R.drawable.ic_guide_more_features_not_started,
                R.drawable.ic_guide_more_features_done_left,
                R.drawable.bg_guide_more_features_done));
        // Paired with removeListener in onDestroyView, so callbacks only arrive while this view
        // exists.
        OnBoardingManager.getInstance().addListener(this);
        return view;
    }

    @Override
    public void onDestroyView() {
        OnBoardingManager.getInstance().removeListener(this);
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        LayoutInflater inflater = LayoutInflater.from(view.getContext());
        for (StepItem item : this.steps) {
            // Inflated without attaching so the layout params built below take effect in addView.
            View child = inflater.inflate(R.layout.view_on_boarding_guide_item, itemContainer, false);
            item.bind(child, OnBoardingManager.getInstance().getCurrentStep());
            child.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Done steps and the single next step post a GuideEvent named by the title;
                    // with current step 0, rows 0 and 1 post, row 2 does not.
                    if (item.stepIndex <= OnBoardingManager.getInstance().getCurrentStep() || item.stepIndex == OnBoardingManager.getInstance().getCurrentStep() + 1) {
                        GuideEvent e = new GuideEvent();
                        e.name = item.title;
                        CoreHolder.getCore().post(e);
                    }
                    // The highlight is cleared on every click, whether or not an event was posted.
                    HighlightView.instance.setHighlightRect(null);
                }
            });
            LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            p.weight = 1;
            itemContainer.addView(child, p);
        }
        updateSteps();
    }

    /**
     * With true and current step -1 this highlights row 0, with 1 it highlights row 2, and at 2
     * (the last step) it clears the highlight; false always clears it.
     */
    public void advanceStep(boolean hasCompletedChangedStep) {
        if (hasCompletedChangedStep) {
            int step = OnBoardingManager.getInstance().getCurrentStep();
            if (step < 2) {
                step++;
                highlightStepDelayed(Math.max(0, step));
            } else {
                HighlightView.instance.setHighlightRect(null);
            }
        } else {
            HighlightView.instance.setHighlightRect(null);
        }
    }

    private void highlightStepDelayed(int step) {
        // highlightStep runs through ThreadUtils 300 ms later and rechecks isAdded at that point.
        ThreadUtils.postDelayed(() -> highlightStep(step), 300L);
    }

    @Override
    public void onStepChanged() {
        updateSteps();
    }

    /**
     * One checklist row: its title, index, drawables, and the view it was last bound to.
     */
    public static class StepItem {
        public String title;
        public int stepIndex;

        public int doneIconRes, waitIconRes, doneInfoBgRes, doneLeftBgRes;

        public View view;

        public StepItem(String title, int stepIndex, int doneIconRes, int waitIconRes, int doneInfoBgRes, int doneLeftBgRes) {
            this.title = title;
            this.stepIndex = stepIndex;
            this.doneIconRes = doneIconRes;
            this.waitIconRes = waitIconRes;
            this.doneInfoBgRes = doneLeftBgRes;
            this.doneLeftBgRes = doneInfoBgRes;
        }


        // Shows the step as done, next (waiting) or locked relative to the current step.
        public void bind(View child, int currentStep) {
            if (child == null) {
                return;
            }
            // Keeps the view so updateSteps and highlightStep can reuse it without inflating
            // again.
            this.view = child;
            TextView tvTitle = child.findViewById(R.id.tv_title);
            tvTitle.setText(title);
            View v_left = child.findViewById(R.id.v_left);
            ImageView iv_wait = child.findViewById(R.id.iv_wait);
            ImageView iv_done = child.findViewById(R.id.iv_done);
            ImageView iv_locked = child.findViewById(R.id.iv_locked);
            View ll_done_info = child.findViewById(R.id.ll_done_info);
            // All three icons are hidden first so exactly one is made visible below; with current
            // step 0, row 0 shows done, row 1 waiting and row 2 locked.
            iv_wait.setVisibility(View.GONE);
            iv_locked.setVisibility(View.GONE);
            iv_done.setVisibility(View.GONE);
            if (stepIndex <= currentStep) {
                v_left.setBackgroundResource(doneLeftBgRes);
                iv_done.setVisibility(View.VISIBLE);
                iv_done.setImageResource(doneIconRes);
                ll_done_info.setBackgroundResource(doneInfoBgRes);
            } else if (stepIndex == currentStep + 1) {
                v_left.setBackgroundResource(R.drawable.ic_guide_item_not_started_bg_left);
                iv_wait.setVisibility(View.VISIBLE);
                iv_wait.setImageResource(waitIconRes);
                ll_done_info.setBackgroundColor(0xff4b4e63);
            } else {
                iv_locked.setVisibility(View.VISIBLE);
                v_left.setBackgroundResource(R.drawable.ic_guide_item_not_started_bg_left);
                ll_done_info.setBackgroundColor(0xff4b4e63);
            }
        }
    }
}
