/*
 * Shows a popup that lets the user pick several templates from the enabled ones, with a keyword
 * search and Clear and Confirm buttons. The constructor takes a snapshot of the enabled templates
 * into allTemplates, and every list the adapter shows is built from that snapshot. Taps on rows
 * toggle membership in the shared selectedTemplates list, which the row holders read when they
 * bind. Search text changes are batched through a main-thread Handler message and then run through
 * filterTemplates. Confirm and Clear both dismiss the popup and pass selectedTemplates to the
 * listener.
 */
package com.obmenia.rn.tab.templates;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import base.BasePopupWindow;
import app.waiver.core.TemplateManager;
import com.obmenia.waiverforever.R;
import com.obmenia.waiverforever.waivermanager.model.Template;
import com.obmenia.waiverforever.widget.view.SearchBar;

import java.util.ArrayList;
import java.util.List;

import app.binding.SearchSheetBinding;

public class TemplateFilterPopup extends BasePopupWindow implements SearchBar.SearchDelegate, Handler.Callback {

    /**
     * Handler on the main looper that calls back into handleMessage, so the delayed search refresh
     * runs on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper(), this);
    private final List<Template> allTemplates;
    private final List<Template> selectedTemplates;
    private final TemplateFilterAdapter adapter;
    private final SearchSheetBinding binding;
    private final OnTemplatesSelectedListener listener;

    public TemplateFilterPopup( Context context, int width, OnTemplatesSelectedListener listener) {
        super(context);
        this.listener = listener;
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable());
        setOutsideTouchable(false);
        setWidth(width);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        View view = LayoutInflater.from(context).inflate(R.layout.popup_waiver_template_filter, null);
        binding = SearchSheetBinding.bind(view);
        setContentView(view);
        binding.btnClear.setOnClickListener(this::onClearClick);
        binding.btnConfirm.setOnClickListener(this::onConfirmClick);
        // Copies the manager's enabled templates once, so later changes in the manager do not show
        // up while this popup is open.
        allTemplates = new ArrayList<>(TemplateManager.getInstance().getEnabledTemplates());
        selectedTemplates = new ArrayList<>();
        binding.rv.setLayoutManager(new LinearLayoutManager(context));
        adapter = new TemplateFilterAdapter();
        binding.rv.setAdapter(adapter);
        List<Template> filteredTemplate = filterTemplates(new ArrayList<>(allTemplates));
        adapter.setData(filteredTemplate);
        // Tapping the root view, outside the content controls, closes the popup without notifying
        // the listener.
        view.setOnClickListener(this::onCloseClick);
        binding.searchBar.setDelegate(this);
        binding.searchBar.getEtSearchKeyword().setHint(R.string.search_hint_by_template);
    }

    private void onClearClick(View view) {
        clearSelection();
    }

    private void onConfirmClick(View view) {
        confirmSelection();
    }

    private void onCloseClick(View view) {
        dismiss();
    }

    /**
     * Clearing also confirms, so the listener receives an empty list and the popup closes.
     */
    private void clearSelection() {
        selectedTemplates.clear();
        adapter.notifyDataSetChanged();
        confirmSelection();
    }

    /**
     * The listener receives the popup's own selectedTemplates list, not a copy, and it is called
     * after the popup has been dismissed.
     */
    private void confirmSelection() {
        dismiss();
        listener.onTemplatesSelected(selectedTemplates);
    }

    private class TemplateFilterAdapter extends RecyclerView.Adapter<TemplateFilterItemViewHolder> {
        private final List<Template> items = new ArrayList<>();

        @NonNull
        @Override
        public TemplateFilterItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new TemplateFilterItemViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.popup_waiver_template_filter_item, parent, false));
        }

        public void setData(@Nullable List<Template> items) {
            this.items.clear();
            if (items != null) {
                this.items.addAll(items);
            }
            notifyDataSetChanged();
        }

        @Override
        public void onBindViewHolder(@NonNull TemplateFilterItemViewHolder holder, int index) {
            holder.bind(items.get(index));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    private class TemplateFilterItemViewHolder extends RecyclerView.ViewHolder {

        public TemplateFilterItemViewHolder(@NonNull View itemView) {
            super(itemView);
        }

        /**
         * The click listener is set again on every bind because recycled holders move between
         * templates. The checked state comes from selectedTemplates, so it survives scrolling.
         */
        public void bind(Template item) {
            RadioButton radioButton = (RadioButton) itemView;
            radioButton.setChecked(selectedTemplates.contains(item));
            radioButton.setOnClickListener(v -> toggleTemplate(item, radioButton, v));
            radioButton.setText(item.title);
        }

        private void toggleTemplate(Template item, RadioButton itemView, View v) {
            if (selectedTemplates.contains(item)) {
                itemView.setChecked(false);
                selectedTemplates.remove(item);
            } else {
                selectedTemplates.add(item);
            }
        }
    }

    /**
     * Removes items from the given list in place and returns that same list, so callers pass a
     * fresh copy of allTemplates. Both loops run backwards so that a removal does not shift
     * indices still to be checked. Matching is a case-insensitive substring test: the keyword
     * "Rent" keeps a title "Car rental". A null title is dropped whenever a keyword is set.
     */
    private List<Template> filterTemplates(List<Template> items) {
        // Keyword
        String keyword = binding.searchBar.getKeyword();
        if (!TextUtils.isEmpty(keyword)) {
            keyword = keyword.toLowerCase();
            for (int i = items.size() - 1; i >= 0; i--) {
                String title = items.get(i).title;
                if (title == null || !title.toLowerCase().contains(keyword)) {
                    items.remove(i);
                }
            }
        }

        // Disabled templates
        for (int i = items.size() - 1; i >= 0; i--) {
            if (items.get(i).isDisabled) {
                items.remove(i);
            }
        }

        return items;
    }

    /**
     * Selects the templates from allTemplates whose id appears in templateIds. Null or an empty
     * list clears the selection. Returns this so the call can be chained after construction.
     */
    public TemplateFilterPopup selectTemplatesByIds(@Nullable List<String> templateIds) {
        selectedTemplates.clear();
        if (templateIds != null) {
            for (Template t : allTemplates) {
                if (templateIds.contains(t.id)) {
                    selectedTemplates.add(t);
                }
            }
        }
        adapter.notifyDataSetChanged();
        if (!selectedTemplates.isEmpty()) {
            // Scrolls to the position of the first selected template within allTemplates.
            binding.rv.scrollToPosition(allTemplates.indexOf(selectedTemplates.get(0)));
        }
        return this;
    }

    @Override
    public boolean handleMessage(@NonNull Message msg) {
        // Message 2000 is the delayed refresh posted by onTextChange. It is ignored once the popup
        // has closed, so a late message does not update a hidden list.
        if (msg.what == 2000 && isShowing()) {
            List<Template> filteredTemplate = filterTemplates(new ArrayList<>(allTemplates));
            adapter.setData(filteredTemplate);
        }
        return false;
    }

    @Override
    public void onTextChange(@Nullable String keyword) {
        // Only the first change in a burst schedules a refresh. Later keystrokes within the 600 ms
        // window are covered by it, because filterTemplates reads the search bar's current keyword
        // when the message runs.
        if (!handler.hasMessages(2000)) {
            handler.sendEmptyMessageDelayed(2000, 600L);
        }
    }

    @Override
    public void onCancel() {
        // Drops any pending refresh so it cannot overwrite the reset list.
        handler.removeMessages(2000);
        adapter.setData(allTemplates);
    }

    @Override
    public void onSearch(@Nullable String keyword) {

    }

    public interface OnTemplatesSelectedListener {

        void onTemplatesSelected(List<Template> selectedTemplates);
    }
}
