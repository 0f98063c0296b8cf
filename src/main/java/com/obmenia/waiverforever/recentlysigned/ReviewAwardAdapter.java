/*
 * List adapter that shows review-award items as rows, each inflated from award_item_view with the
 * item's title and text filled in; callers replace the whole data set through setItems.
 */
package com.obmenia.waiverforever.recentlysigned;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.obmenia.waiverforever.R;
import com.obmenia.waiverforever.bean.listreviewawads.ReviewAwardItem;

import java.util.ArrayList;
import java.util.List;

public class ReviewAwardAdapter extends BaseAdapter {
    private final List<ReviewAwardItem> items = new ArrayList<>();

    /**
     * Copies the given entries into the adapter's own list, so later changes to the caller's list
     * are not seen; null just empties it. Returns this for chaining.
     */
    public ReviewAwardAdapter setItems(@Nullable List<ReviewAwardItem> items) {
        this.items.clear();
        if (items != null) {
            this.items.addAll(items);
        }
        return this;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids do not stay tied to an item across setItems
        // calls.
        return position;
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {
        if (v== null){
            v= LayoutInflater.from(parent.getContext()).inflate(R.layout.award_item_view,parent,false);

        }
        ReviewAwardItem item=items.get(position);
        TextView titleView=v.findViewById(R.id.title);
        titleView.setText(item.title);
        TextView tipView=v.findViewById(R.id.tip);
        tipView.setText(item.text);
        return v;
    }
}
