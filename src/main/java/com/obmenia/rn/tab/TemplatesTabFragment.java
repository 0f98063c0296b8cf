/*
 * Templates tab that hosts one template list fragment in its content frame, with rows given a
 * tab-specific background. It stores the TabItem it is given and answers the pending-actions query
 * by asking the list to handle a back press.
 */
package com.obmenia.rn.tab;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.obmenia.rn.components.TabItem;
import com.obmenia.rn.tab.templates.TemplateListFragment;
import com.obmenia.waiverforever.R;

public class TemplatesTabFragment extends Fragment implements TabPage {
    /**
     * Null until onCreateView runs, and replaced by a new list on each view creation.
     */
    private TemplateListFragment templateListFragment;
    private TabItem tabItem;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_templates_tab, container, false);
        templateListFragment = new TemplateListFragment();
        templateListFragment .setItemBackground(R.drawable.bg_template_tab_template_item );
        getChildFragmentManager().beginTransaction().replace(R.id.fl_content, templateListFragment).commit();
        return view;
    }

    @Override
    public int getName() {
        return R.string.templates;
    }

    public TabItem getTabItem() {
        return tabItem;
    }

    @Override
    public void setTabItem(TabItem tabItem) {
        this.tabItem = tabItem;
    }

    @Override
    public boolean hasPendingActions() {
        // Delegates to the list's handleBackPress; before the view exists, the answer is false.
        return templateListFragment != null && templateListFragment.handleBackPress();
    }

    @Override
    public int getIconRes() {
        return R.drawable.ic_templates;
    }
}
