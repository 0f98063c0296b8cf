/*
 * Shows the template list for a tab and drives it from a TemplateFilter, which calls back through
 * showTemplates, setLoading and showError. Search text, swipe-to-refresh and the menu's
 * show/hide-disabled toggle are all forwarded to that filter. Before display, prepareTemplates
 * assigns each template its icon colour and keeps the tablet selection. Tapping a template either
 * goes to an outside listener or pushes a TemplateDetailFragment onto the child back stack.
 * setTablet, setItemBackground and setOnTemplateClickListener must be called before onCreateView,
 * because the adapter and its layout are chosen there.
 */
package com.obmenia.rn.tab.templates;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.obmenia.rn.tab.templates.filter.TemplateFilter;
import com.obmenia.waiverforever.R;
import com.obmenia.waiverforever.utils.SharedPrefUtils;
import com.obmenia.waiverforever.waivermanager.model.Template;
import com.obmenia.waiverforever.widget.view.SearchBar;

import analytics.Analytics;
import app.binding.FragmentWaiverSearchBinding;
import app.ui.DateUtils;
import app.ui.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class TemplateListFragment extends Fragment implements SearchBar.SearchDelegate, TemplateFilter.Callback2 {

    /**
     * Null until onCreateView creates it. Methods such as reloadFilter and onTextChange assume the
     * view has already been created.
     */
    @Nullable
    private TemplateFilter templateFilter;
    private FragmentWaiverSearchBinding binding;
    private TemplateListAdapter adapter;
    private final List<Template> templates = new ArrayList<>();
    private TemplateDetailFragment detailFragment;

    private OnTemplateClickListener onTemplateClickListener;
    private boolean isTablet;

    /**
     * Default row background. setItemBackground can change it, but only before the adapter is
     * built.
     */
    private int itemBackgroundRes = R.drawable.list_item_bg;

    /**
     * In tablet mode the tapped template is also highlighted. Without a listener, the detail
     * screen is added over R.id.fl_content in the child fragment manager and placed on the back
     * stack, so handleBackPress can pop it.
     */
    private void onTemplateSelected(Template item) {
        if (isTablet) {
            adapter.setSelectedTemplate(item);
        }
        if (onTemplateClickListener != null) {
            onTemplateClickListener.onTemplateClick(item);
        } else {
            detailFragment = new TemplateDetailFragment();
            detailFragment.setTemplate(item);
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.setCustomAnimations(R.anim.slide_right_in, 0, 0, R.anim.slide_right_out);
            transaction.add(R.id.fl_content, detailFragment).addToBackStack("test").commit();
        }
    }

    /**
     * isShow is the preference value read when the menu opened. The handler stores the opposite
     * value and passes it to the filter, so each tap flips the setting. The analytics event is
     * sent only when disabled templates are being hidden.
     */
    private boolean onHideDisabledMenuClick(boolean isShow, MenuItem item) {
        if (isShow) {
            Analytics.event("temlist_clickHideDisabledTemplate").send();
        }
        SharedPrefUtils.setBoolean(getContext(), "show_disabled_template", !isShow);
        templateFilter.setShowDisabled(!isShow);

        return true;
    }

    /**
     * Changes colour and icon fields on the shared Template objects, since the list copy is
     * shallow. Disabled templates get the grey resources and do not use up a palette slot. Enabled
     * ones cycle through the five resources template_icon_bg_0 to _4, looked up by name. For
     * enabled, disabled, enabled, the indices are 0, grey, 1, and the sixth enabled template wraps
     * back to 0.
     */
    private void prepareTemplates(List<Template> templates) {
        List<Template> newTemplates = new ArrayList<>(templates);
        int colorIndex = 0;
        for (int i = 0; i < newTemplates.size(); i++) {
            Template t = newTemplates.get(i);
            if (t.isDisabled) {
                t.color = getResources().getColor(R.color.template_icon_bg_disable);
                t.iconResId = R.drawable.template_icon_bg_disable;
            } else {
                int idx = colorIndex % 5;
                colorIndex++;
                String icon = "template_icon_bg_" + idx;
                String colorName = "template_icon_bg_" + idx;

                t.color = getResources().getColor(getResources().getIdentifier(colorName, "color", getContext().getPackageName()));
                t.iconResId = getResources().getIdentifier(icon, "drawable", getContext().getPackageName());
            }
        }
        // In tablet mode the previous selection is matched by id, and the new list's instance
        // replaces it. If it is gone, both the adapter and the listener receive null. This path
        // calls onTemplateClickListener directly, so tablet mode requires that listener to be set.
        if (isTablet) {
            // Keep the previous selection only if it is still in the list
            Template selectedTemplate = null;
            Template previousTemplate = adapter.getSelectedTemplate();
            if (previousTemplate != null) {
                for (Template t : newTemplates) {
                    if (TextUtils.equals(previousTemplate.id, t.id)) {
                        selectedTemplate = t;
                        break;
                    }
                }
            }
            adapter.setSelectedTemplate(selectedTemplate);
            onTemplateClickListener.onTemplateClick(selectedTemplate);
        }
        adapter.setItems(newTemplates);
    }

    /**
     * Reads the show_disabled_template preference (default true) and labels the menu item with the
     * action that a tap would take.
     */
    private void showMenu() {
        boolean s_hide = SharedPrefUtils.getBoolean(getContext(), "show_disabled_template", true);
        PopupMenu menu = new PopupMenu(getContext(), getView().findViewById(R.id.iv_menu));
        menu.getMenuInflater().inflate(R.menu.templates_menu, menu.getMenu());
        menu.setOnMenuItemClickListener((item) -> onHideDisabledMenuClick(s_hide, item));
        menu.getMenu().findItem(R.id.show_hide_disabled_templates).setTitle(s_hide ? R.string.hide_disabled_templates : R.string.show_disabled_templates);
        menu.show();
    }

    private void updateEmptyState() {
        // The empty tip appears only when there are no rows and the loading panel is hidden, so it
        // never shows during a load.
        if (adapter.getItemCount() <= 0 && binding.llLoading.getVisibility() != View.VISIBLE) {
            binding.tvEmptyTip.setVisibility(View.VISIBLE);
        } else {
            binding.tvEmptyTip.setVisibility(View.GONE);
        }
    }

    @Override
    public void setLoading(boolean loading) {
        if (loading) {
            binding.llLoading.setVisibility(View.VISIBLE);
            Glide.with(binding.ivLoading).load(R.raw.ic_progress).into(binding.ivLoading);
            binding.tvLoading.setText(R.string.progress_loading);
        } else {
            binding.swipeRefreshLayout.setRefreshing(false);
            binding.llLoading.setVisibility(View.GONE);
            binding.ivLoading.setImageDrawable(null);
        }
        // Delays the empty-state check by 500 ms, so it runs after the visibility changes above
        // and after any list delivered alongside them.
        binding.tvEmptyTip.postDelayed(() -> updateEmptyState(), 500);

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_template_list, container, false);
        binding = FragmentWaiverSearchBinding.bind(view);
        binding.searchBar.setDelegate(this);
        binding.swipeRefreshLayout.setOnRefreshListener(this::reloadFilter);
        int itemViewRes = isTablet ? R.layout.list_item_template_tab_for_tablet : R.layout.list_item_template_tab;
        adapter = new TemplateListAdapter(itemViewRes, itemBackgroundRes);
        adapter.setOnTemplateClickListener(this::onTemplateSelected);
        binding.recyclerView.setLayoutManager(new LinearLayoutManager(view.getContext()));
        binding.recyclerView.setAdapter(adapter);
        templateFilter = new TemplateFilter(view, this, this);
        // Starts the first load as soon as the views and the filter exist.
        reloadFilter();
        setupMenuButton();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels the filter's work, since its callbacks touch the binding of the view being
        // destroyed.
        if (templateFilter != null) {
            templateFilter.cancel();
        }
    }

    /**
     * Back presses are consumed in this order: first an open filter panel, then the detail
     * fragment's own handling, then popping the child back stack. Returns false so the host
     * handles the press when none of these apply or the fragment is not attached.
     */
    public boolean handleBackPress() {
        if (!isAdded()) {
            return false;
        }
        if (templateFilter != null && templateFilter.hidePanel()) {
            return true;
        }
        if (detailFragment != null && detailFragment.handleBackPress()) {
            return true;
        } else if (getChildFragmentManager().getBackStackEntryCount() > 0) {
            getChildFragmentManager().popBackStack();
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void showTemplates(@NonNull List<? extends Template> templates) {
        this.templates.clear();
        this.templates.addAll(templates);
        prepareTemplates(this.templates);
        updateEmptyState();
    }

    private void reloadFilter() {
        templateFilter.reload();
    }

    private static class TemplateListAdapter extends RecyclerView.Adapter<TemplateItemViewHolder> {
        private final List<Template> items = new ArrayList<>();
        private OnTemplateClickListener listener;
        private Template selectedTemplate;
        private final int layoutRes;
        private final int backgroundRes;

        public TemplateListAdapter(int itemLayoutRes, int itemBackgroundRes) {
            this.layoutRes = itemLayoutRes;
            this.backgroundRes = itemBackgroundRes;
        }

        @Override
        public void onBindViewHolder(@NonNull TemplateItemViewHolder holder, int position) {
            Template item = items.get(position);
            // The selection is matched by id with TextUtils.equals, so a reloaded instance of the
            // same template stays highlighted.
            boolean isSelected = selectedTemplate != null && TextUtils.equals(item.id, selectedTemplate.id);
            holder.bind(item, isSelected);
        }

        @NonNull
        @Override
        public TemplateItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            int layoutRes = this.layoutRes;
            View itemView = LayoutInflater.from(parent.getContext()).inflate(layoutRes, parent, false);
            // The click listener is passed into each holder when it is created, so it must be set
            // before the RecyclerView creates any holders.
            return new TemplateItemViewHolder(itemView, listener, backgroundRes);
        }

        public void setItems(List<Template> templates) {
            items.clear();
            if (templates != null) {
                items.addAll(templates);
            }
            notifyDataSetChanged();
        }

        public void setSelectedTemplate(Template item) {
            this.selectedTemplate = item;
            notifyDataSetChanged();
        }

        public Template getSelectedTemplate() {
            return this.selectedTemplate;
        }

        public void setOnTemplateClickListener(OnTemplateClickListener listener) {
            this.listener = listener;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    static final class TemplateItemViewHolder extends RecyclerView.ViewHolder {
        private final LinearLayout container;
        private final TextView iconText;
        private final TextView titleText;
        private final TextView subtitleText;
        private final int defaultBackground;
        private Template template;

        public TemplateItemViewHolder(@NonNull View itemView, OnTemplateClickListener listener, int backgroundRes) {
            super(itemView);
            container = itemView.findViewById(R.id.ll_content);
            iconText = itemView.findViewById(R.id.tv_icon);
            titleText = itemView.findViewById(R.id.tv_title);
            subtitleText = itemView.findViewById(R.id.tv_sub_title);
            this.defaultBackground = backgroundRes;
            itemView.setOnClickListener(v -> onItemClick(listener, v));
        }

        private void onItemClick(OnTemplateClickListener listener, View v) {
            Analytics.event("templist_clickTemplate").send();
            listener.onTemplateClick(this.template);
        }

        /**
         * Both the text colours and the background are set in every branch, so a recycled row does
         * not keep the colours or highlight of a template it showed earlier. The stored
         * updatedTimestamp is multiplied by 1000 as a long before DateUtils formats it.
         */
        public void bind(Template template, boolean isSelected) {
            this.template = template;
            iconText.setBackgroundResource(template.iconResId);
            titleText.setText(template.title);
            iconText.setText(template.getTitleAbbr());
            subtitleText.setText(itemView.getResources().getString(R.string.f_console_template_update_time_desc, DateUtils.formatMonthDayYear(template.updatedTimestamp * 1000L)));
            if (template.isDisabled) {
                titleText.setTextColor(itemView.getResources().getColor(R.color.template_icon_bg_disable));
                subtitleText.setTextColor(itemView.getResources().getColor(R.color.template_icon_bg_disable));
            } else {
                titleText.setTextColor(itemView.getResources().getColor(R.color.title_blue));
                subtitleText.setTextColor(itemView.getResources().getColor(R.color.title_sub));
            }
            if (isSelected) {
                container.setBackgroundColor(container.getResources().getColor(R.color.template_list_highlight_item_bg));
            } else {
                container.setBackgroundResource(this.defaultBackground);
            }
        }
    }

    private void setupMenuButton() {
        binding.ivMenu.setOnClickListener(this::onMenuClick);
    }

    private void onMenuClick(View v) {
        showMenu();
    }

    public void setOnTemplateClickListener(OnTemplateClickListener onTemplateClickListener) {
        this.onTemplateClickListener = onTemplateClickListener;
    }

    public void setTablet(boolean tablet) {
        isTablet = tablet;
    }

    public void setItemBackground(@DrawableRes int backgroundRes) {
        this.itemBackgroundRes = backgroundRes;
    }

    @Override
    public void onSearch(@Nullable String keyword) {

    }

    @Override
    public void onTextChange(@Nullable String keyword) {
        // Every keystroke goes to the filter. Unlike the popup, this path does no delaying of its
        // own.
        templateFilter.setSearchQuery(keyword);
    }

    @Override
    public void onCancel() {
        // Cancelling the search passes null to clear the query.
        templateFilter.setSearchQuery(null);
    }

    public interface OnTemplateClickListener {
        void onTemplateClick(Template template);
    }

    @Override
    public void showError(@Nullable String name, @Nullable String description) {
        // Only the description is shown, in a short toast. The name is not used.
        ToastUtils.showShort(description);
    }
}
