/*
 * An abstract dialog that shows a list of organizations as one inflated row each, marks the row
 * whose id matches a given organization, and passes the tapped organization to a subclass through
 * onOrganizationSelected. The constructor reads the row container from the inherited contentView
 * right after super(context), so the layout from getLayoutResId must contain ll_items. populate
 * can be called again at any time because it rebuilds the list from scratch.
 */
package com.obmenia.waiverforever.login;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obmenia.template.component.TextDialog;
import com.obmenia.waiverforever.R;
import com.obmenia.waiverforever.bean.Organization;

import java.util.List;
import java.util.Locale;

/**
 * 简介 : 选择店铺Dialog
 */
public abstract class ChooseOrganizationDialog extends TextDialog {

    private final LinearLayout itemContainer;

    public ChooseOrganizationDialog(Context context) {
        super(context);
        itemContainer = contentView.findViewById(R.id.ll_items);
    }

    public void populate(List<Organization> dataList, Organization highlightItem) {
        // Clearing first makes each call replace the rows rather than append; a null list leaves
        // the dialog with no rows.
        itemContainer.removeAllViews();
        if (dataList != null) {
            for (int i = 0; i < dataList.size(); i++) {
                Organization item = dataList.get(i);
                View view = LayoutInflater.from(itemContainer.getContext()).inflate(R.layout.item_organization, itemContainer, false);
                ((TextView) view.findViewById(R.id.tv_title)).setText(item.name);
                ((TextView) view.findViewById(R.id.tv_sub_title)).setText(String.format(Locale.ENGLISH, "ID: %s", item.id));
                // The last row hides its divider, e.g. with 3 items only the row at index 2 loses
                // v_line.
                if (i == dataList.size() - 1) {
                    view.findViewById(R.id.v_line).setVisibility(View.GONE);
                }
                itemContainer.addView(view);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // item is a fresh local in each iteration, so each listener reports its
                        // own organization.
                        ChooseOrganizationDialog.this.onOrganizationSelected(item);
                    }
                });
                // Ids are compared with the null-aware TextUtils.equals; with a null highlightItem
                // only rows whose id is also null get the highlight colour.
                view.setBackgroundColor(TextUtils.equals(highlightItem == null ? null : highlightItem.id, item.id) ? view.getResources().getColor(R.color.template_list_highlight_item_bg) : Color.TRANSPARENT);
            }
        }
    }

    public abstract void onOrganizationSelected(Organization organization);

    @Override
    protected int getLayoutResId() {
        return R.layout.dialog_choose_organization;
    }
}
