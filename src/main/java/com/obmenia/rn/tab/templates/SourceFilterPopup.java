/*
 * Shows a popup of five source buttons that work as a multi-select filter and reports the choice
 * to an OnFilterAppliedListener. Taps on a button add or remove it from a selection list that
 * keeps the order in which buttons were picked. Confirm dismisses the popup and passes the tags
 * and labels of the selected buttons, in that order, to the listener. Clear empties the selection
 * and reports two empty lists. setSelectedTags can preload a selection and should be called before
 * the user interacts, since it adds to whatever is already selected.
 */
package com.obmenia.rn.tab.templates;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import androidx.annotation.Nullable;

import base.BasePopupWindow;
import app.binding.RadioSelectBinding;

import com.obmenia.waiverforever.R;

import java.util.ArrayList;
import java.util.List;

public class SourceFilterPopup extends BasePopupWindow {

    private final Context context;
    private final RadioSelectBinding binding;
    private final List<RadioButton> radioButtons;
    /**
     * Buttons in the order the user selected them; applySelection reports tags and names in this
     * order, not layout order.
     */
    private final List<RadioButton> selectedButtons;
    private final OnFilterAppliedListener callback;

    public SourceFilterPopup(Context context, int width, OnFilterAppliedListener callback) {
        super(context);
        this.context = context;
        this.callback = callback;
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable());
        setOutsideTouchable(false);
        setWidth(width);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        View cv = LayoutInflater.from(context).inflate(R.layout.popup_waiver_source_filter, null);
        binding = RadioSelectBinding.bind(cv);
        setContentView(cv);

        binding.btnClear.setOnClickListener(this::onClearClick);
        binding.btnConfirm.setOnClickListener(this::onApplyClick);

        radioButtons = new ArrayList<>();
        selectedButtons = new ArrayList<>();

        radioButtons.add(cv.findViewById(R.id.rb_1));
        radioButtons.add(cv.findViewById(R.id.rb_2));
        radioButtons.add(cv.findViewById(R.id.rb_3));
        radioButtons.add(cv.findViewById(R.id.rb_4));
        radioButtons.add(cv.findViewById(R.id.rb_5));

        for (RadioButton button : radioButtons) {
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A RadioButton does not uncheck itself when tapped while checked, so a second
                    // tap is handled here: it unchecks the button and drops it from the selection,
                    // making each button a toggle.
                    if (selectedButtons.contains(button)) {
                        button.setChecked(false);
                        selectedButtons.remove(button);
                    } else {
                        selectedButtons.add(button);
                    }
                }
            });
        }

        // A tap on the content view outside any child that handles its own clicks closes the popup
        // without reporting anything to the callback.
        cv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    private void clearSelection() {
        // The listener then receives two empty lists, which it can treat as no filter.
        selectedButtons.clear();
        applySelection();
    }

    private void applySelection() {
        // The popup closes before the callback runs, so the listener sees it already dismissed.
        dismiss();
        List<String> tags = new ArrayList<>();
        List<String> names = new ArrayList<>();
        for (RadioButton button : selectedButtons) {
            // The tag is cast to String, so a button whose tag is another type throws
            // ClassCastException here.
            tags.add((String) button.getTag());
            names.add(button.getText().toString());
        }
        callback.onFilterApplied(tags, names);
    }

    /**
     * Each tag checks the first button whose view tag equals it; unknown tags are skipped and a
     * null list changes nothing. Returns this so the call can be chained after the constructor.
     */
    public SourceFilterPopup setSelectedTags(@Nullable List<String> tags) {
        if (tags != null) {
            for (String tag : tags) {
                for (RadioButton button : radioButtons) {
                    if (tag.equals(button.getTag())) {
                        button.setChecked(true);
                        selectedButtons.add(button);
                        break;
                    }
                }
            }
        }
        return this;
    }

    private void onClearClick(View v) {
        clearSelection();
    }

    private void onApplyClick(View v) {
        applySelection();
    }

    public interface OnFilterAppliedListener {
        void onFilterApplied(List<String> tags, List<String> names);
    }

}
