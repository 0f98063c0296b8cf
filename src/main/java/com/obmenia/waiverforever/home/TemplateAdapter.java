/*
 * Backs a list view of templates, showing each template's title and highlighting the one whose
 * docKey equals the selected key. setTemplates and setSelectedDocKey each store their input and
 * call notifyDataSetChanged so the list redraws. getView reuses recycled rows through a holder
 * kept in the row's tag, then binds the template at that position, comparing its docKey with the
 * selected key at bind time.
 */
package com.obmenia.waiverforever.home;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.obmenia.waiverforever.R;
import com.obmenia.waiverforever.waivermanager.model.Template;

import java.util.ArrayList;
import java.util.List;

public class TemplateAdapter extends BaseAdapter {

    /**
     * The adapter owns this list: setTemplates clears it and copies the caller's entries in, so
     * later changes to the caller's list are not seen until setTemplates is called again.
     */
    private final List<Template> templates = new ArrayList<>();
    /**
     * A null key matches no template unless a template's docKey is also null, because
     * TextUtils.equals treats two nulls as equal.
     */
    private String selectedDocKey;

    /**
     * A null argument leaves the adapter empty and still triggers a redraw.
     */
    public void setTemplates(@Nullable List<Template> templates) {
        this.templates.clear();
        if (templates != null) {
            this.templates.addAll(templates);
        }
        notifyDataSetChanged();
    }


    public void setSelectedDocKey(String selectedDocKey) {
        this.selectedDocKey = selectedDocKey;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return templates.size();
    }

    @Override
    public Object getItem(int position) {
        return templates.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift whenever setTemplates changes the order or
        // size.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.waiver_list_item, parent, false);
        }
        TemplateViewHolder viewHolder;
        // A recycled row normally carries its holder in its tag; the instanceof check also covers
        // a freshly inflated row, whose tag is unset, by building a holder and attaching it.
        Object tag = convertView.getTag();
        if (tag instanceof TemplateViewHolder) {
            viewHolder = (TemplateViewHolder) tag;
        } else {
            viewHolder = new TemplateViewHolder(convertView);
            convertView.setTag(viewHolder);
        }
        viewHolder.bind(templates.get(position));
        return convertView;
    }

    private class TemplateViewHolder {
        public View itemView;
        public TextView titleView;

        public TemplateViewHolder(View itemView) {
            this.itemView = itemView;
            this.titleView = (TextView) itemView.findViewById(R.id.label1);
        }

        public void bind(Template template) {
            // Both branches set every color, because a recycled row may still show the selected
            // background; unselected rows fall back to the selector drawable.
            if (TextUtils.equals(selectedDocKey, template.docKey)) {
                titleView.setTextColor(titleView.getResources().getColor(R.color.waiver_template_name_text_color_selected));
                itemView.setBackgroundColor(titleView.getResources().getColor(R.color.waiver_template_name_bg_color_selected));
            } else {
                titleView.setTextColor(titleView.getResources().getColor(R.color.waiver_template_name_text_color_normal));
                itemView.setBackgroundResource(R.drawable.activity_document_drawer_waiver_selector);
            }
            titleView.setText(template.title);
        }

    }
}
