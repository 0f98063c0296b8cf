/*
 * Binds waiver documents to list rows that show status, summary text, note, tags, the template
 * name and swipe-menu actions. The adapter creates one DocViewHolder per row, passes it the shared
 * OnDocActionListener, and calls bind with the item, its position and whether the row's share menu
 * should open. Each holder keeps the bound position and document so its click handlers report them
 * to the listener. After a layout change the holder re-splits the bottom row's width among the
 * name, note and tag labels. Id-based helpers refresh or remove single rows without rebuilding the
 * whole list.
 */
package com.obmenia.rn.tab.templates;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import base.BaseListAdapter;
import app.binding.TemplateTabItemBinding;
import app.ui.CollectionUtils;
import app.ui.DateUtils;
import app.waiver.core.TemplateManager;

import com.obmenia.waiverforever.R;
import com.obmenia.waiverforever.utils.Joiner;
import com.obmenia.waiverforever.waivermanager.model.Template;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class WaiverDocAdapter extends BaseListAdapter<OnlineDoc> {
    private final WaiverDocAdapter.OnDocActionListener listener;
    /**
     * Position whose row should open its swipe menu on the next bind; -1 means none. It is used
     * once and then reset.
     */
    private int selectedPosition = -1;

    public interface OnDocActionListener {
        void onDocClick(OnlineDoc doc);
        void onViewClick(int position, OnlineDoc doc);
        void onTagClick(int position, OnlineDoc doc, OnlineDoc.WaiverAction action);
        void onShareClick(int position, OnlineDoc doc);
        /**
         * Asked on every bind to decide whether rows show their template name.
         */
        boolean isTemplateNameVisible();
    }

    public static class DocViewHolder extends RecyclerView.ViewHolder implements View.OnLayoutChangeListener {
        /**
         * Holders are recycled, so bind resets every view it changes before applying the new
         * document's values.
         */
        private final TemplateTabItemBinding binding;
        private final List<TextView> tagViews = new ArrayList<>();
        private WaiverDocAdapter.OnDocActionListener listener;

        /**
         * Set by bind and read by the click handlers, so callbacks always report the document
         * currently shown.
         */
        private int position;
        private OnlineDoc doc;

        public DocViewHolder(@NonNull TemplateTabItemBinding b, WaiverDocAdapter.OnDocActionListener listener) {
            super(b.getRoot());
            binding = b;
            this.listener = listener;
            itemView.findViewById(R.id.rl_item_content).setOnClickListener(v -> handleDocClick(listener, v));
            binding.flNoteMarkContainer.setOnClickListener(v -> handleViewClick(listener, v));
            binding.flTagMarkContainer.setOnClickListener(v -> handleShareClick(listener, v));
            View.OnClickListener lis = (v) -> handleTagClick(listener, v);
            binding.tvMenu0.setOnClickListener(lis);
            binding.tvMenu1.setOnClickListener(lis);
            binding.tvMenu2.setOnClickListener(lis);
            tagViews.add(binding.tvMenu0);
            tagViews.add(binding.tvMenu1);
            tagViews.add(binding.tvMenu2);
        }

        // Splits the free width of the bottom row among the template name, note and tag labels.
        private void updateNameWidths() {

            // The width left for the three labels is the bottom row's width minus the status
            // label, the two mark icons and an 80 px margin.
            int availableWidth = binding.clBottom.getWidth() - binding.tvStatus.getWidth()
                    - binding.ivTagMark.getWidth() - binding.ivNoteMark.getWidth()
                    - 80;

            int nameWidth = (int) binding.tvTemplate.getPaint().measureText(binding.tvTemplate.getText().toString())
                    + binding.tvTemplate.getPaddingStart() + binding.tvTemplate.getPaddingEnd();
            int noteWidth = (int) binding.tvNote.getPaint().measureText(binding.tvNote.getText().toString());
            int tagWidth = (int) binding.tvTag.getPaint().measureText(binding.tvTag.getText().toString());

            int oldNameWidth = binding.tvTemplate.getMaxWidth();

            // Example: a 1000 px row with a 200 px status and two 50 px marks leaves 620 px. If
            // name, note and tag measure 300, 200 and 200, their 700 px sum overflows, so the name
            // is limited to the dimension resource; if that is 240 px, 380 px remain. Note and tag
            // then need 400 px, so each gets 190 px.
            if (nameWidth + noteWidth + tagWidth >= availableWidth) {
                nameWidth = binding.tvTemplate.getResources().getDimensionPixelOffset(R.dimen.waiver_list_template_name_max_width);
            }

            int restWidth = availableWidth - nameWidth;

            int oldTagWidth = binding.tvTag.getMaxWidth();
            int oldNoteWidth = binding.tvNote.getMaxWidth();

            if (noteWidth + tagWidth > restWidth) {
                noteWidth = restWidth / 2;
                tagWidth = noteWidth;
            }

            // Returning when nothing changed avoids another requestLayout, which would fire
            // onLayoutChange and schedule this method again.
            if (oldTagWidth == tagWidth && oldNoteWidth == noteWidth && oldNameWidth == nameWidth) {
                return;
            }

            binding.tvTemplate.setMaxWidth(nameWidth);
            binding.tvNote.setMaxWidth(noteWidth);
            binding.tvTag.setMaxWidth(tagWidth);

            binding.getRoot().requestLayout();
        }

        /**
         * Resets strike-through and colours first so a recycled row loses the expired style of the
         * document it showed before. Expired documents get strike-through and grey text on title,
         * subtitle and time.
         */
        private void applyExpiredStyle(boolean expired) {
            Context context = itemView.getContext();
            binding.tvTitle.setPaintFlags(binding.tvTitle.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
            binding.tvSubTitle.setPaintFlags(binding.tvSubTitle.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
            binding.tvTime.setPaintFlags(binding.tvTime.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
            binding.tvTitle.setTextColor(context.getResources().getColor(R.color.font_color_333333));
            binding.tvSubTitle.setTextColor(context.getResources().getColor(R.color.font_color_717B96));
            binding.tvTime.setTextColor(context.getResources().getColor(R.color.font_color_717B96));
            if (expired) {
                binding.tvTitle.setPaintFlags(binding.tvTitle.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                binding.tvSubTitle.setPaintFlags(binding.tvSubTitle.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                binding.tvTime.setPaintFlags(binding.tvTime.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                int color = context.getResources().getColor(R.color.font_color_c6c6c6);
                binding.tvTitle.setTextColor(color);
                binding.tvSubTitle.setTextColor(color);
                binding.tvTime.setTextColor(color);
            }
        }

        public void bind(@Nullable OnlineDoc last, @NonNull OnlineDoc d, int position, boolean showShareMenu) {
            this.position = position;
            this.doc = d;

            // datetime is in seconds and is turned into milliseconds for the formatter.
            binding.tvTime.setText(DateUtils.formatTime(d.datetime * 1000L));

            binding.tvTitle.setText(null);
            binding.tvSubTitle.setText(null);

            // The first item becomes the title and the rest are joined with " | " into the
            // subtitle; for items A, B and C the title is A and the subtitle reads "B | C". An
            // empty list leaves both blank.
            List<String> showItems = d.getShowItems();
            if (!showItems.isEmpty()) {
                binding.tvTitle.setText(showItems.get(0));
                if (showItems.size() > 1) {
                    StringBuilder sb = new StringBuilder();
                    for (int i = 1; i < showItems.size(); ++i) {
                        if (1 != i) {
                            sb.append(" | ");
                        }
                        sb.append(showItems.get(i));
                    }
                    binding.tvSubTitle.setText(sb);
                }
            }

            if (TextUtils.isEmpty(d.note)) {
                binding.ivNoteMark.setImageResource(R.drawable.ic_waiver_note_normal);
                binding.tvNote.setVisibility(View.GONE);
                binding.tvNote.setText(null);
            } else {
                binding.ivNoteMark.setImageResource(R.drawable.ic_waiver_note_highlight);
                binding.tvNote.setVisibility(View.VISIBLE);
                binding.tvNote.setText(d.note);
            }

            // Tag names are joined with " | " into one label, and the tag mark is highlighted.
            if (CollectionUtils.isEmpty(d.tags)) {
                binding.ivTagMark.setImageResource(R.drawable.ic_waiver_tag_normal);
                binding.tvTag.setVisibility(View.GONE);
                binding.tvTag.setText(null);
            } else {
                binding.ivTagMark.setImageResource(R.drawable.ic_waiver_tag_highlight);
                binding.tvTag.setVisibility(View.VISIBLE);
                List<CharSequence> tags = new ArrayList<>();
                for (OnlineDoc.WaiverTag tag : d.tags) {
                    tags.add(tag.name);
                }
                binding.tvTag.setText(Joiner.on(" | ").joinIterable(tags));
            }

            Context context = itemView.getContext();

            // The state is lower-cased with Locale.ROOT so matching does not depend on the device
            // locale; a null state becomes empty.
            String state = d.state == null ? "" : d.state.toLowerCase(Locale.ROOT);
            binding.tvStatus.setText(d.getStateLabel(context));
            if ("accepted".equals(state)) {
                binding.tvStatus.setBackgroundResource(R.drawable.bg_waiver_status_approved);
                binding.tvStatus.setTextColor(context.getResources().getColor(R.color.waiver_status_approved));
            } else if ("pending".equals(state)) {
                binding.tvStatus.setBackgroundResource(R.drawable.bg_waiver_status_pending);
                binding.tvStatus.setTextColor(context.getResources().getColor(R.color.waiver_status_pending));
            } else if ("revoked".equals(state)) {
                binding.tvStatus.setBackgroundResource(R.drawable.bg_waiver_status_revoked);
                binding.tvStatus.setTextColor(context.getResources().getColor(R.color.waiver_status_revoked));
            }

            if (listener.isTemplateNameVisible()) {
                // The name shows only when TemplateManager returns an enabled template for the
                // document's template id; otherwise the label is hidden.
                Template t = TemplateManager.getInstance().findEnabledTemplateById(d.templateId);
                binding.tvTemplate.setVisibility(t == null ? View.GONE : View.VISIBLE);
                binding.tvTemplate.setText(t == null ? null : t.title);
            } else {
                binding.tvTemplate.setVisibility(View.GONE);
            }

            applyExpiredStyle(d.expired);

            // All three menu labels are hidden first, then one is shown per action that needs no
            // input.
            binding.tvMenu0.setVisibility(View.GONE);
            binding.tvMenu1.setVisibility(View.GONE);
            binding.tvMenu2.setVisibility(View.GONE);

            List<OnlineDoc.WaiverAction> actions = d.getActions();
            List<OnlineDoc.WaiverAction> tagActions = new ArrayList<>();
            for (OnlineDoc.WaiverAction a: actions) {
                if (!a.requiresInput) {
                    tagActions.add(a);
                }
            }
            for (int i = 0; i < tagActions.size(); ++i) {
                TextView v = tagViews.get(i);
                v.setVisibility(View.VISIBLE);
                OnlineDoc.WaiverAction action = tagActions.get(i);
                // Each label gets the action's icon, colour and title, and the action is stored as
                // its view tag so handleTagClick can read it back.
                v.setCompoundDrawablesWithIntrinsicBounds(0, action.iconRes, 0, 0);
                v.setBackgroundColor(action.color);
                v.setText(action.titleRes);
                v.setTag(action);
            }

            // The note and tag containers show only when the document offers the edit-note or
            // edit-tags action.
            binding.flNoteMarkContainer.setVisibility(actions.contains(OnlineDoc.WaiverAction.editNote) ? View.VISIBLE : View.GONE);
            binding.flTagMarkContainer.setVisibility(actions.contains(OnlineDoc.WaiverAction.editTags) ? View.VISIBLE : View.GONE);

            if (showShareMenu) {
                // Posted so the swipe menu expands after the row has been laid out.
                binding.swipeMenuLayout.post(binding.swipeMenuLayout::smoothExpand);
            }

            // Layout changes trigger updateNameWidths, since the label widths can only be measured
            // after layout.
            binding.getRoot().addOnLayoutChangeListener(this);
        }

        private void handleDocClick(WaiverDocAdapter.OnDocActionListener listener, View v) {
            listener.onDocClick(doc);
        }

        private void handleViewClick(WaiverDocAdapter.OnDocActionListener listener, View v) {
            listener.onViewClick(position, doc);
        }

        private void handleShareClick(WaiverDocAdapter.OnDocActionListener listener, View v) {
            listener.onShareClick(position, doc);
        }

        private void handleTagClick(WaiverDocAdapter.OnDocActionListener listener, View v) {
            listener.onTagClick(position, doc, (OnlineDoc.WaiverAction) v.getTag());
        }

        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            // Runs 100 ms later, after the layout pass has settled the widths that are measured.
            binding.tvTemplate.postDelayed(DocViewHolder.this::updateNameWidths, 100);
        }
    }

    public WaiverDocAdapter(WaiverDocAdapter.OnDocActionListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        OnlineDoc doc = items.get(position);
        boolean shareMenu = (selectedPosition == position);
        ((DocViewHolder) holder).bind(position == 0 ? null : items.get(position - 1), doc, position, shareMenu);
        if (shareMenu) {
            // Cleared after use, so the share menu opens only on the bind right after
            // setSelectedPosition and not when the row is bound again.
            selectedPosition = -1;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        return new DocViewHolder(TemplateTabItemBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false), listener);
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        // The position is stored even when out of range, but the list is only redrawn for a valid
        // position.
        if (position >= 0 && position < items.size()) {
            notifyDataSetChanged();
        }
    }

    /**
     * Returns the index of the first item whose id matches, using TextUtils.equals so null ids
     * compare too; -1 when none does, which the callers ignore.
     */
    private int findPositionById(String id) {
        for (int i = 0; i < items.size(); ++i) {
            if (TextUtils.equals(items.get(i).id, id)) {
                return i;
            }
        }
        return -1;
    }

    private void removeAt(int position) {
        items.remove(position);
        if (items.isEmpty()) {
            notifyDataSetChanged();
        } else {
            // After the removal the item that moved into this slot is also rebound, so its holder
            // gets its new position for click callbacks. When the list becomes empty, the whole
            // list is refreshed instead.
            notifyItemRemoved(position);
            notifyItemChanged(position);
        }
    }

    public void refreshItem(String id) {
        int position = findPositionById(id);
        if (position >= 0) {
            notifyItemChanged(position);
        }
    }

    public void removeItem(String id) {
        int position = findPositionById(id);
        if (position >= 0) {
            removeAt(position);
        }
    }
}
