package base;

import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.obmenia.waiverforever.R;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter over a list of items with one footer row after them while the list is not
 * empty. The footer shows the load state (0 = loading, -1 = more may follow, 2 = no more) and,
 * each time it is bound, calls onLoadMore, where the subclass decides whether to fetch the next
 * page.
 */
public abstract class BaseListAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_FOOTER = Integer.MIN_VALUE;

    protected final List<T> items = new ArrayList<>();
    private int loadState = -1;
    @Nullable
    private TextView footerView;

    protected abstract RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType);

    protected abstract void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position);

    protected void onLoadMore() {
    }

    public List<T> getItems() {
        return items;
    }

    public T getItem(int position) {
        return items.get(position);
    }

    public int getDataCount() {
        return items.size();
    }

    /** Replaces the rows; null clears them. */
    public void setItems(@Nullable List<T> list) {
        items.clear();
        if (list != null) {
            items.addAll(list);
        }
        notifyDataSetChanged();
    }

    public void addItems(@Nullable List<T> list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        int start = items.size();
        items.addAll(list);
        if (start == 0) {
            notifyDataSetChanged();
        } else {
            notifyItemRangeInserted(start, list.size());
        }
    }

    public int getLoadState() {
        return loadState;
    }

    /** Shown on the footer at once, without rebinding it, so a state set from onLoadMore ends there. */
    public void setLoadState(int state) {
        loadState = state;
        updateFooter();
    }

    private void updateFooter() {
        if (footerView == null) {
            return;
        }
        if (loadState == 0) {
            footerView.setText(R.string.list_footer_loading);
        } else if (loadState == 2) {
            footerView.setText(R.string.list_footer_no_more);
        } else {
            footerView.setText(null);
        }
    }

    @Override
    public int getItemCount() {
        return items.isEmpty() ? 0 : items.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        return position == items.size() ? TYPE_FOOTER : super.getItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType != TYPE_FOOTER) {
            return onCreateItemViewHolder(parent, viewType);
        }
        TextView view = new TextView(parent.getContext());
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        view.setGravity(Gravity.CENTER);
        view.setMinHeight(parent.getResources().getDimensionPixelSize(R.dimen.list_footer_height));
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder.getItemViewType() != TYPE_FOOTER) {
            onBindItemViewHolder(holder, position);
            return;
        }
        footerView = (TextView) holder.itemView;
        updateFooter();
        // Posted: the subclass may change the adapter, which RecyclerView forbids during a bind.
        holder.itemView.post(this::onLoadMore);
    }
}
