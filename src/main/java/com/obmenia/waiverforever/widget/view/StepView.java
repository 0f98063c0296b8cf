/*
 * Shows a horizontal, centered row of step markers, one inflated item per step. Markers up to the
 * current index are painted as completed and the rest as uncompleted. Both counters start at -1,
 * meaning no steps and nothing completed, until setTotalStepCount builds the row.
 */
package com.obmenia.waiverforever.widget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.obmenia.waiverforever.R;

public class StepView extends LinearLayout {

    private int totalStepCount = -1;

    private int currentStepIndex = -1;

    public StepView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    private void addStepViews() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (int i = 0; i < totalStepCount; ++i) {
            View view = inflater.inflate(R.layout.step_view_item, this, false);
            addView(view);
        }
    }

    private void updateStepViews() {
        for (int i = 0; i < totalStepCount; ++i) {
            View view = getChildAt(i);

            // With 4 steps and current index 1, markers 0 and 1 show completed and markers 2 and 3
            // show uncompleted.
            view.setBackgroundResource(i <= currentStepIndex ? R.drawable.step_completed : R.drawable.step_uncompleted);
        }
    }

    public void setCurrentStepIndex(int currentStepIndex) {
        // -1 is accepted and shows every marker as uncompleted; an index at or past the step count
        // is ignored rather than stored.
        if (currentStepIndex >= totalStepCount || currentStepIndex < -1) return;

        this.currentStepIndex = currentStepIndex;
        updateStepViews();
    }

    public void setCurrentStepIndexAndAddIfNotExist(int currentStepIndex) {
        if (currentStepIndex >= this.totalStepCount) {
            // Grows the row so the index fits: index 5 on a 3-step view rebuilds it with 6
            // markers, then marks 0 through 5.
            this.setTotalStepCount(currentStepIndex + 1);
        }

        this.setCurrentStepIndex(currentStepIndex);
    }

    public void setTotalStepCount(int totalStepCount) {
        // Old markers are removed first, so the child count matches the step count that
        // updateStepViews indexes by.
        removeAllViews();
        this.totalStepCount = totalStepCount;
        addStepViews();
        updateStepViews();
    }

    public int getCurrentStepIndex() {
        return currentStepIndex;
    }

    public int getStepCount() {
        return totalStepCount;
    }
}
