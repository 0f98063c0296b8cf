/*
 * Shows a scrollable list of announcements with a back control. onCreateView wires the list to an
 * adapter, and onViewCreated then starts a request for announcements with a loading indicator
 * shown. On success the adapter is filled. When the request finishes, the indicator hides and an
 * empty-state tip appears only if the adapter holds no rows. Each row renders its message as HTML
 * and, on tap, opens the row's link through the application context when that link is non-empty.
 */
package com.obmenia.rn.tab;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.account.LinkMessage;
import app.api.WaiverApi;
import app.binding.ListPageBinding;
import app.network.LifecycleCallback;
import app.ui.AppContext;

import com.obmenia.waiverforever.R;
import com.obmenia.waiverforever.utils.ActivityLauncher;

import java.util.List;

import base.BaseFragment;
import base.BaseListAdapter;

import retrofit2.Call;

/**
 * Back-navigable list of announcements fetched with WaiverApi.getAnnouncements. Tapping an item opens
 * its link.
 */
public class AnnouncementsFragment extends BaseFragment {
    /**
     * Set in onCreateView; loadAnnouncements and its callback read it, so they depend on the view
     * having been created first.
     */
    private ListPageBinding binding;
    private AnnouncementAdapter adapter;

    /**
     * The callback is built with this fragment, and its results are handled in its
     * onAttachedSuccess and onAttachedFinished hooks.
     */
    private void loadAnnouncements() {
        binding.waiverLoadingView.show();
        WaiverApi.getAnnouncements(new LifecycleCallback<List<LinkMessage>>(this) {
            @Override
            public void onAttachedSuccess(@NonNull Call<List<LinkMessage>> call, @NonNull List<LinkMessage> response) {
                showAnnouncements(response);
            }

            @Override
            public void onAttachedFinished() {
                binding.waiverLoadingView.hide();
                // Runs after success has filled the adapter. If the adapter is still empty here,
                // for example because the response was an empty list, the count is 0 and the tip
                // shows; otherwise it is hidden.
                binding.tvEmptyTip.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * Replaces the adapter's rows with the response, then passes a load state to the adapter.
     */
    private void showAnnouncements(List<LinkMessage> response) {
        adapter.setItems(response);
        adapter.setLoadState(2);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_account_notifications, container, false);
        binding = ListPageBinding.bind(view);
        // Vertical linear layout, built from the container's context.
        binding.recyclerView.setLayoutManager(new LinearLayoutManager(container.getContext()));
        adapter = new AnnouncementAdapter();
        binding.recyclerView.setAdapter(adapter);
        binding.tvBack.setOnClickListener(this::onBackClicked);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The load starts only here, after onCreateView has assigned the binding and adapter that
        // the callback touches.
        loadAnnouncements();
    }

    /**
     * Pops the top entry of this fragment's manager back stack, returning to what was shown
     * before.
     */
    private void popBack() {
        getFragmentManager().popBackStack();
    }

    private void onBackClicked(View view) {
        popBack();
    }

    /**
     * Rows live in the inherited items list, which showAnnouncements replaces through setItems.
     */
    static class AnnouncementAdapter extends BaseListAdapter<LinkMessage> {

        @Override
        public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
            return new AnnouncementViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_item_announcement, parent, false));
        }

        @Override
        protected void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
            AnnouncementViewHolder antViewHolder = (AnnouncementViewHolder) holder;
            // The cast holds because onCreateItemViewHolder is the only place these holders are
            // created.
            antViewHolder.bind(items.get(position));
        }
    }

    /**
     * The bound message is kept in a field so the click listener, registered once in the
     * constructor, acts on whichever message the recycled view currently shows.
     */
    static class AnnouncementViewHolder extends RecyclerView.ViewHolder {
        private LinkMessage announcement;

        public AnnouncementViewHolder(@NonNull View itemView) {
            super(itemView);

            itemView.setOnClickListener(this::onItemClick);
        }

        private void onItemClick(View view) {
            // A tap before any bind, or on a message with a null or empty link, does nothing.
            if (announcement != null && !TextUtils.isEmpty(announcement.link)) {
                ActivityLauncher.openUrl(AppContext.getApplication(), announcement.link);
            }
        }

        public void bind(LinkMessage message) {
            // The message is stored before the text is set, and its text is parsed as HTML so
            // markup renders as styled text.
            announcement = message;
            ((TextView) itemView.findViewById(R.id.tv_title)).setText(Html.fromHtml(message.message));
        }
    }
}
