/*
 * Shows a popup of two status toggles whose picks are reported to a FilterCallback. The
 * constructor inflates the layout, wires the clear and confirm buttons, and gives each radio
 * button a click handler that keeps selectedButtons in step with what is checked. selectTags can
 * pre-check buttons from earlier tags before the popup is shown. Both clear and confirm end in
 * applySelection, which dismisses the popup and hands the callback the tags and texts of the
 * selected buttons.
 */
package com.obmenia.rn.tab.templates.waiverrequestlist;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import androidx.annotation.Nullable;

import com.obmenia.waiverforever.R;

import java.util.ArrayList;
import java.util.List;

import base.BasePopupWindow;

/** 申请单状态过滤选择 菜单
 * */
public class StatusFilterPopup extends BasePopupWindow {
    private final Context context;
    /**
     * Receives the confirmed tag and text lists; it is called on every clear or confirm.
     */
    private final FilterCallback callback;

    /**
     * Holds rb_1 and rb_2 in that order; selectTags and the toggle handlers look only at these
     * buttons.
     */
    private final List<RadioButton> allButtons;
    /**
     * Selected buttons in the order they were picked, so the callback's lists follow that order:
     * clicking rb_2 and then rb_1 reports [tag of rb_2, tag of rb_1].
     */
    private final List<RadioButton> selectedButtons;

    public StatusFilterPopup(Context context, int width, FilterCallback callback) {
        super(context);

        this.context = context;
        this.callback = callback;

        // A focusable popup with a background drawable set, not closed by outside touches, as wide
        // as the caller asks and as tall as its content.
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable());
        setOutsideTouchable(false);
        setWidth(width);
        setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);

        View view = LayoutInflater.from(context).inflate(R.layout.popup_waiver_request_list_status_filter, null);
        setContentView(view);
        view.findViewById(R.id.btn_clear).setOnClickListener(this::onClearClicked);
        view.findViewById(R.id.btn_confirm).setOnClickListener(this::onConfirmClicked);

        allButtons = new ArrayList<>();
        selectedButtons = new ArrayList<>();

        allButtons.add(view.findViewById(R.id.rb_1));
        allButtons.add(view.findViewById(R.id.rb_2));
        for (RadioButton radio : allButtons) {
            radio.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A RadioButton checks itself on click but never unchecks itself, so a second
                    // click on a selected button unchecks it by hand and drops it, which lets
                    // these act as independent toggles.
                    if (selectedButtons.contains(radio)) {
                        radio.setChecked(false);
                        selectedButtons.remove(radio);
                    } else {
                        selectedButtons.add(radio);
                    }
                }
            });
        }

        // A tap on the content view itself, outside any child that handles the click, closes the
        // popup without calling the callback.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }


    /**
     * For each tag, the first button whose view tag equals it is checked and recorded; tags that
     * match no button are ignored, and a null list leaves the popup unchanged; returns this for
     * chaining.
     */
    public StatusFilterPopup selectTags(@Nullable List<String> tags) {
        if (tags == null) {
            return this;
        }
        for (String tag: tags) {
            for (RadioButton button: allButtons) {
                if (tag.equals(button.getTag())) {
                    button.setChecked(true);
                    selectedButtons.add(button);
                    break;
                }
            }
        }
        return this;
    }

    /**
     * Empties the recorded selection and confirms at once, so the callback gets two empty lists.
     */
    private void clearSelection() {
        selectedButtons.clear();
        applySelection();
    }

    /**
     * Dismisses first, then builds the parallel lists; each button's view tag must be a String or
     * the cast fails.
     */
    private void applySelection() {
        dismiss();

        List<String> tags = new ArrayList<>();
        List<String> texts = new ArrayList<>();
        for (RadioButton button: selectedButtons) {
            tags.add((String) button.getTag());
            texts.add(button.getText().toString());
        }

        callback.onSelectionConfirmed(tags, texts);
    }

    // 事件处理
    private void onClearClicked(View view) {
        clearSelection();
    }

    private void onConfirmClicked(View view) {
        applySelection();
    }

    public interface FilterCallback {
        void onSelectionConfirmed(List<String> tags, List<String> texts);
    }
}
