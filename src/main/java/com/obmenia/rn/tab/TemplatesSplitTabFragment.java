/*
 * Two-pane templates tab. onCreateView puts a tablet-mode template list on the left and a
 * split-mode detail fragment on the right, and a click on a template passes it to the detail pane.
 * Pending actions are reported from the detail pane.
 */
package com.obmenia.rn.tab;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.obmenia.rn.tab.templates.TemplateDetailFragment;
import com.obmenia.rn.tab.templates.TemplateListFragment;
import com.obmenia.waiverforever.R;
import com.obmenia.waiverforever.waivermanager.model.Template;

public class TemplatesSplitTabFragment extends TemplatesTabFragment {
    /**
     * Kept so hasPendingActions can query the detail pane; it is null until the view is first
     * created.
     */
    private TemplateDetailFragment previewFragment;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The parent's single-list setup is not run, since this override does not call super; it
        // inflates its own two-pane layout instead.
        View view = inflater.inflate(R.layout.fragment_templates_tab_2, container, false);
        TemplateListFragment list = new TemplateListFragment();
        list.setTablet(true);
        getChildFragmentManager().beginTransaction().replace(R.id.fl_left, list).commit();
        TemplateDetailFragment detail = new TemplateDetailFragment();
        previewFragment = detail;
        detail.setSplit(true);
        getChildFragmentManager().beginTransaction().replace(R.id.fl_right, detail).commit();
        // The listener captures the detail instance built in this call, so after a view
        // re-creation, clicks go to the newest detail pane.
        list.setOnTemplateClickListener(new TemplateListFragment.OnTemplateClickListener() {
            @Override
            public void onTemplateClick(Template template) {
                detail.setTemplate(template);
            }
        });
        return view;
    }

    @Override
    public boolean hasPendingActions() {
        return previewFragment != null && previewFragment.hasPendingActions();
    }
}
