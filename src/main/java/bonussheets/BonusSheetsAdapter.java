/*
 * The subclass supplies the two click callbacks; setItems fills the rows, onCreateViewHolder
 * inflates one row layout per holder, and onBindViewHolder fills it and picks the button's action
 * from the item's receipt. The adapter shares no state with the store beyond the item objects it
 * is handed.
 */
package bonussheets;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obmenia.waiverforever.R;

import java.util.ArrayList;
import java.util.List;

import billing.ListItem;

/**
 * The store's rows: name, description and one button, which exchanges an owned purchase (a
 * product with a receipt) or else buys the product at its price.
 */
public abstract class BonusSheetsAdapter extends RecyclerView.Adapter<BonusSheetsAdapter.ViewHolder> {
    /**
     * The adapter keeps its own list, so a caller changing its list afterwards does not change the
     * rows until setItems is called again.
     */
    private final List<ListItem> items = new ArrayList<>();

    /**
     * Every row may change, so the whole list is redrawn rather than a range.
     */
    public void setItems(List<? extends ListItem> items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    public abstract void onExchangeClick(ListItem item);

    public abstract void onBuyClick(ListItem item);

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_bonus_sheet, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        ListItem item = items.get(position);
        holder.name.setText(item.getName());
        holder.description.setText(item.getDescription());
        // Holders are reused, so both branches set the text and the listener; a recycled row never
        // keeps an earlier product's button.
        if (item.getReceipt() != null) {
            holder.action.setText(R.string.exchange);
            holder.action.setOnClickListener(v -> onExchangeClick(item));
        } else {
            holder.action.setText(item.getPriceForDisplay());
            holder.action.setOnClickListener(v -> onBuyClick(item));
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * The three views are looked up once when the row is inflated, not on each bind.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView description;
        final TextView action;

        ViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.tv_name);
            description = itemView.findViewById(R.id.tv_description);
            action = itemView.findViewById(R.id.btn_action);
        }
    }
}
