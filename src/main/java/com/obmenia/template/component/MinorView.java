/*
 * A repeating group of sub-fields, where each "pair" is one copy of every template in "fields".
 * The copies are built through FieldViewFactory and added flat into one container, so pair counts
 * are derived from child count divided by template count. Editable mode builds count pairs,
 * prefilled from "result_list" when present, with add and remove buttons bounded by min_count and
 * max_count. Read-only mode renders "result_list" directly. This view is the delegate of its
 * children and forwards their changes upward. getJSONObject writes the current children back as
 * "result_list" and "count". setJSONObject must run first, because it reads the config the other
 * methods rely on.
 */
package com.obmenia.template.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.obmenia.template.LayoutIds;
import com.obmenia.template.ViewIds;
import com.json.JSONException;

import java.util.ArrayList;
import java.util.List;

import json.JsonArray;
import json.JsonData;
import app.log.LogUtil;

public class MinorView extends BaseView implements BaseView.ViewChangeListener {
    /**
     * Number of pairs to build. It comes from "count", is replaced by the size of saved results
     * when there are any, and is raised to at least minCount.
     */
    private int count;
    private JsonArray fields;
    /**
     * When true, the add and remove buttons are hidden, just as in read-only mode.
     */
    private boolean fixed;
    private Button addButton;
    private Button removeButton;
    private int maxCount;
    private int minCount;
    private TextView countView;
    private LinearLayout container;
    @Nullable
    private JsonArray resultList;
    private String title;
    private TextView titleView3;

    public MinorView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        LinearLayout.inflate(context, LayoutIds.view_minor, this);
        container = findViewById(ViewIds.minor_container);
        titleView3 = findViewById(ViewIds.minor_title);
        countView = findViewById(ViewIds.minor_count);
        addButton = findViewById(ViewIds.minor_add);
        removeButton = findViewById(ViewIds.minor_remove);
    }

    /**
     * Shows the pair count and enables add only below maxCount and remove only above minCount. For
     * example, with min 1, max 3 and 1 pair, remove is disabled and add is enabled.
     */
    private void refreshCounts() {
        int pairCount = getPairCount();
        countView.setText(String.valueOf(pairCount));
        addButton.setEnabled(pairCount < maxCount);
        removeButton.setEnabled(pairCount > minCount);
        findViewById(ViewIds.minor_actions).setVisibility(fixed || readOnly ? GONE : VISIBLE);
    }

    /**
     * Appends one view per template. With mark set, each template is prefilled from the saved
     * result at the same flat position, copying only the keys that a view built from that result
     * reports. Without mark, plain template copies are added.
     */
    private void addPair(boolean mark) {
        for (int index = 0; index < fields.length() ; index++) {
            try {
                JsonData cloned = new JsonData(fields.getString(index));
                if (mark && (resultList != null)) {
                    // The saved index is the container's current child count, which grows as each
                    // view is added. So the second pair of a 3-template group reads results 3, 4
                    // and 5.
                    if (resultList.length() > container.getChildCount()) {
                        JsonData array = new JsonData(resultList.getString(container.getChildCount()));
                        // This view is built from the saved entry only to learn which keys it
                        // owns, and is never added.
                        BaseView createdView = FieldViewFactory.create(getContext(), array, true);
                        if (createdView != null) {
                            for (String key : createdView.getKeys()) {
                                cloned.put(key, array.optString(key));
                            }
                        }
                    }
                }
                BaseView view = FieldViewFactory.create(getContext(), cloned, false);
                if (view != null) {
                    // Children report their changes back through this view's onViewChanged.
                    view.setParentBaseView(this);

                    view.setDelegate(this);
                    container.addView(view);
                }
            } catch (JSONException e) {
                LogUtil.errorWithCause("MinorView", "[addAPair] error", e);
            }
        }
        // When highlighting is already on, validation is refreshed so the new fields are marked at
        // once.
        if (highlighted) {
            this.refreshValidation();
        }
        refreshCounts();
        this.notifyDelegate();
    }

    /**
     * Read-only mode: each saved entry becomes a read-only view, with no templates and no button
     * listeners. refreshCounts then hides the actions because readOnly is set.
     */
    private void buildFromResults() {
        titleView3.setText(title);
        for (int i = 0; resultList != null && i < resultList.length(); i++) {
            try {
                BaseView v = FieldViewFactory.create(getContext(), resultList.getObject(i), true);
                if (v != null) {
                    container.addView(v);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        refreshCounts();
    }

    /**
     * Editable mode builds count pairs, each prefilled from results where they exist, then wires
     * the add and remove buttons.
     */
    private void buildEmpty() {
        titleView3.setText(title);
        for (int index = 0; index < count; index++) {
            addPair(true);
        }
        addButton.setOnClickListener(clicked -> onAddClick(clicked));
        removeButton.setOnClickListener(clicked -> onRemoveClick(clicked));
        refreshCounts();
    }

    private void rebuild() {
        container.removeAllViews();
        if (readOnly) {
            buildFromResults();
        } else {
            buildEmpty();
        }
    }

    private void readConfig(JsonData jsonData) {
        fixed = jsonData.optBoolean("fixed");
        title = jsonData.optString("title");
        maxCount = jsonData.optInt("max_count");
        minCount = jsonData.optInt("min_count");
        fields = jsonData.optJsonArray("fields");
        resultList = jsonData.optJsonArray("result_list");
        this.count = jsonData.optInt("count");

        if ((resultList != null) && (resultList.length() > 0)) {
            // Saved results decide the pair count by integer division. For example, 6 results over
            // 3 templates give 2 pairs, replacing "count".
            this.count = resultList.length() / fields.length();
        }
        // For example, count 0 with min_count 1 still builds one pair.
        count = Math.max(count, minCount);
    }

    /**
     * Drops the last fields.length children, which is exactly the last pair. It relies on the
     * remove button being enabled only above minCount.
     */
    private void removePair() {
        for (int index = 0; index < fields.length(); index++) {
            container.removeViewAt(container.getChildCount() - 1);
        }
        refreshCounts();
        notifyDelegate();
    }

    @Override
    public boolean isFilled() {
        // The group counts as filled as soon as any one child is filled.
        List<BaseView> views = getFields();
        for (BaseView v : views) {
            if (v.isFilled()) return true;
        }
        return false;
    }

    public List<BaseView> getFields() {
        List<BaseView> fieldList = new ArrayList<>();
        for (int i = 0; i < container.getChildCount(); i++) {
            BaseView v = (BaseView) container.getChildAt(i);
            fieldList.add(v);
        }
        return fieldList;
    }

    @NonNull
    public List<BaseView> getInvalidFields() {
        // Every child's validate is called, so each also updates its own highlight, and the
        // failing ones are collected.
        List<BaseView> invalidList = new ArrayList<>();
        List<BaseView> fieldList = getFields();
        for (BaseView field : fieldList) {
            boolean validate = field.validate();
            if (!validate) {
                invalidList.add(field);
            }
        }
        return invalidList;
    }

    @Override
    public JsonData getJSONObject() {
        // "result_list" is rebuilt from the current children in order and the pair count is
        // stored, so the saved data matches the screen each time this is read.
        JsonArray array = new JsonArray();
        List<BaseView> fields = getFields();
        for (BaseView v : fields) {
            array.add(v.getJSONObject());
        }
        JsonData jsonObject = super.getJSONObject();
        try {
            jsonObject.putInt("count", getPairCount());
            jsonObject.put("result_list", array);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    @Override
    void applyDefaults(@NonNull JsonData jsonData) throws JSONException {

    }

    @Override
    public void onViewChanged(@Nullable BaseView baseView) {
        if (delegate != null) {
            delegate.onViewChanged(baseView);
        }
    }

    @Override
    public boolean validate() {
        boolean isValid = true;
        List<BaseView> fields = getFields();
        for (BaseView field : fields) {
            // validate runs on hidden children too, so their marks are refreshed, but only visible
            // children affect the result.
            boolean isFieldValid = field.validate();
            if (field.isHidden()) {
                continue;
            }
            isValid &= isFieldValid;
        }
        return isValid;
    }

    @Override
    public void setJSONObject(JsonData jsonObject) {
        super.setJSONObject(jsonObject);
        readConfig(jsonObject);
        rebuild();
    }

    private int getPairCount() {
        // Children divided by templates per pair; for example, 6 children over 3 templates is 2
        // pairs.
        return container.getChildCount() / fields.length();
    }

    private void onAddClick(View view) {
        addPair(false);
    }

    private void onRemoveClick(View view) {
        removePair();
    }
}
