/*
 * Kiosk tab that lists the waivers stored on the device that are not yet fully synced, and lets
 * the user upload, inspect or delete them. The list is read from the local database on a
 * background thread, with sync-complete entries filtered out, cut into pages of 20 and posted back
 * to the UI thread. A separate background count feeds the tab badge and the manual upload button.
 * While resumed, the fragment receives database change events and patches the adapter row by row,
 * and upload-queue, upload-state and network callbacks refresh the matching views.
 */
package com.obmenia.rn.tab;

import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obmenia.rn.components.TabItem;
import com.obmenia.waiverforever.R;
import com.obmenia.waiverforever.guide.GuideView;
import com.obmenia.waiverforever.home.DocumentActivity;
import com.obmenia.waiverforever.recentlysigned.LocalUploadedWaiversActivity;
import com.obmenia.waiverforever.recentlysigned.WaiversDetailActivity;
import com.obmenia.waiverforever.settings.KioskSettingsActivity;
import com.obmenia.waiverforever.utils.ActivityLauncher;
import com.obmenia.waiverforever.utils.BackgroundExecutor;
import com.obmenia.waiverforever.utils.CoreHolder;
import com.obmenia.waiverforever.utils.NetworkUtil;
import com.obmenia.waiverforever.utils.WaiverUtil;
import com.obmenia.waiverforever.waivermanager.upload.ErrorCode;
import com.obmenia.waiverforever.widget.receiver.NetworkChangedReceiver;
import com.bumptech.glide.Glide;

import app.account.WaiverSummary;
import analytics.Analytics;
import base.BaseFragment;
import base.BaseListAdapter;
import app.binding.HistoryBinding;
import app.binding.ItemNativeKioskDocBinding;
import database.DocDatabase;
import app.ui.AppContext;
import app.ui.DateUtils;
import app.ui.HtmlLinkifier;
import app.ui.ThreadUtils;
import app.upload.UploadManager;
import app.waiver.core.TemplateManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class NativeKioskFragment extends BaseFragment implements TabPage, NetworkChangedReceiver.NetworkListener, UploadManager.Listener {
    private HistoryBinding binding;
    private WaiverAdapter adapter;
    private TabItem tabItem;
    /**
     * Set by pageAfter on a background thread and read by onLoadMore to decide whether another
     * page exists.
     */
    private boolean hasMore;
    /**
     * Number of unsynced waivers from the last badge count; zero hides the manual upload button.
     */
    private int count = 0;

    private abstract static class WaiverAdapter extends BaseListAdapter<WaiverSummary> {
        /**
         * Row ids whose error tip is expanded, shared by every holder this adapter creates, so the
         * expanded state survives recycling and rebinding.
         */
        private final Set<Long> selectedIds = new HashSet<>();

        @Override
        public RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
            return new WaiverViewHolder(ItemNativeKioskDocBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false), selectedIds,
                    this) {

                @Override
                public void onWaiverClick(WaiverSummary waiver) {
                    // The detail screen receives the row ids of all items currently loaded, in
                    // list order, along with the tapped one, so rows on pages not yet loaded are
                    // not included.
                    List<String> rowIds = new ArrayList<>();
                    for (WaiverSummary waiverSummary : items) {
                        rowIds.add(String.valueOf(waiverSummary.getRowId()));
                    }
                    WaiversDetailActivity.Companion.launchForRow(parent.getContext(), String.valueOf(waiver.getRowId()), rowIds);
                }
            };
        }

        @Override
        protected void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
            WaiverViewHolder waiverViewHolder = (WaiverViewHolder) holder;
            waiverViewHolder.bind(items.get(position), selectedIds);
        }
    }

    abstract static class WaiverViewHolder extends RecyclerView.ViewHolder {
        private final ItemNativeKioskDocBinding binding;
        private WaiverSummary waiver;

        public WaiverViewHolder(@NonNull ItemNativeKioskDocBinding binding, @NonNull Set<Long> selectedIds,
                                RecyclerView.Adapter adapter) {
            super(binding.getRoot());
            this.binding = binding;

            itemView.findViewById(R.id.cl_content).setOnClickListener(this::onContentClick);
            itemView.findViewById(R.id.tv_menu_0).setOnClickListener(this::onMenuClick);
            // Tapping the error icon toggles this row's tip, and rebinding the item applies the
            // new visibility through bind.
            binding.errorIcon.setOnClickListener(v -> toggleSelection(selectedIds, adapter, v));
            binding.icon.setOnClickListener(this::onUploadClick);
            binding.errorText.setOnClickListener(v -> clearSelection(binding, selectedIds, adapter, v));
        }

        private void toggleSelection(Set<Long> selectedIds, RecyclerView.Adapter adapter, View v) {
            long rowId = waiver.getRowId();
            if (selectedIds.contains(rowId)) {
                selectedIds.remove(rowId);
            } else {
                selectedIds.add(rowId);
            }
            adapter.notifyItemChanged(getAdapterPosition());
        }

        private void onUploadClick(View view) {
            Analytics.event("kioskPage_clickUploadTheUnsyncedWaiver").send();
            // Uploads only this row, unlike uploadAll in the fragment.
            UploadManager.getInstance().upload(Collections.singletonList(waiver.getRowId()));
        }

        private void clearSelection(ItemNativeKioskDocBinding binding, Set<Long> selectedIds, RecyclerView.Adapter adapter, View v) {
            // Keep the tip open while the user is selecting text in it.
            if (binding.errorText.getSelectionStart() >= 0 || binding.errorText.getSelectionEnd() >= 0) {
                return;
            }

            selectedIds.remove(waiver.getRowId());
            adapter.notifyItemChanged(getAdapterPosition());
        }

        public void bind(WaiverSummary waiver, @NonNull Set<Long> selectedIds) {
            this.waiver = waiver;

            // status counts sync steps: 1 for the waiver itself, plus 1 when all its pictures are
            // synced or, for a waiver without pictures, 1 more when it is synced. For example, a
            // synced waiver with no pictures gives 2, a synced one with an unsynced picture gives
            // 1, and an unsynced one with no pictures gives 0.
            int status = waiver.isSynced() ? 1 : 0;
            if (waiver.hasPictures()) {
                if (waiver.allPicturesSynced()) {
                    status++;
                }
            } else {
                if (waiver.isSynced()) {
                    status++;
                }
            }

            // Only status 2 counts as fully synced, and that hides the error parts below.
            boolean allSynced = status >= 2;
            if (UploadManager.getInstance().isUploading(this.waiver.getRowId())) {
                // While the row is uploading, Glide plays the animated progress resource into the
                // icon.
                Glide.with(binding.icon)
                        .load(R.raw.ic_progress)
                        .into(binding.icon);
            } else {
                // Clearing the Glide request first stops an earlier progress load from overwriting
                // the static icon on a recycled holder. The icon name is built from status, e.g.
                // status 1 looks up waiver_status_1, so drawables 0 to 2 must exist.
                Glide.with(binding.icon).clear(binding.icon);
                binding.icon.setImageResource(itemView.getResources().
                        getIdentifier("waiver_status_" + status, "drawable", itemView.getContext()
                        .getPackageName()));
            }

            binding.titleText.setText(waiver.getTitle());
            // The timestamp is multiplied by 1000L in long arithmetic before formatting, so large
            // values do not overflow int.
            binding.subTitleText.setText(DateUtils.formatTimeWithSeconds(waiver.getTimestamp() * 1000L));

            String errorCode = waiver.getFirstErrorCode();
            // The early return leaves errorText holding whatever text it had before, and only the
            // tip and icon are hidden.
            if (allSynced || TextUtils.isEmpty(errorCode)) {
                binding.tipLayout.setVisibility(View.GONE);
                binding.errorIcon.setVisibility(View.GONE);
                return;
            }

            binding.errorIcon.setVisibility(View.VISIBLE);
            String errorMsg = getErrorMessage(errorCode);
            // A known error code maps to a local message; otherwise the waiver's own first error
            // message is shown.
            if (TextUtils.isEmpty(errorMsg)) {
                errorMsg = waiver.getFirstErrorMsg();
            }
            binding.errorText.setText(HtmlLinkifier.linkify(errorMsg));
            // LinkMovementMethod makes the links produced by the linkifier tappable inside the
            // tip.
            binding.errorText.setMovementMethod(LinkMovementMethod.getInstance());
            binding.tipLayout.setVisibility(selectedIds.contains(waiver.getRowId()) ? View.VISIBLE : View.GONE);
        }

        private void confirmDelete() {
            WaiverUtil.showConfirmDialog(itemView.getContext(), "Are you sure to delete the selected waiver?",
                    "Deleted waivers cannot be recovered any more.", R.string.delete, R.color.font_color_FE3724
                    , this::deleteWaiver);
        }

        @Nullable
        private String getErrorMessage(String errorCode) {
            return ErrorCode.getErrorMsg(errorCode);
        }

        private void deleteWaiver() {
            // Only the database row is removed here, and nothing in this method changes the
            // adapter.
            DocDatabase.getInstance().delete(waiver.getRowId());
        }

        private void onContentClick(View v) {
            onWaiverClick(waiver);
        }

        private void onMenuClick(View view) {
            confirmDelete();
        }

        public abstract void onWaiverClick(WaiverSummary waiver);
    }

    @Override
    public void setTabItem(TabItem tabItem) {
        this.tabItem = tabItem;
        // Badge counting can start only once the tab item is attached, since updateBadge does
        // nothing while it is null.
        updateBadge();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The network listener is registered for the fragment's whole life, before any view
        // exists, which is why updateNetworkTip checks binding for null.
        NetworkChangedReceiver.addListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_native_kiosk_tab, container, false);
        binding = HistoryBinding.bind(view);
        // The upload listener is set with the view and cleared in onDestroyView, so its callbacks
        // run only while binding exists.
        UploadManager.getInstance().setListener(this);

        return view;
    }

    @Override
    public void onDestroy() {
        NetworkChangedReceiver.removeListener(this);
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        UploadManager.getInstance().setListener(null);
        super.onDestroyView();
    }

    @Keep
    public void onEventMainThread(CoreHolder.TaskParams params) {
        // Only database change events are handled, and the badge is recounted for every one before
        // the list is patched.
        if (params.code != DocDatabase.CHANGED) {
            return;
        }

        updateBadge();

        long rowId = params.extras.getLong("rowId");
        int action = params.extras.getInt("action");
        // The arrow cases do not fall through, and an action value not listed here changes nothing
        // but the empty tip.
        switch (action) {
            // Waiver added
            case 1000 -> {
                WaiverSummary waiver = DocDatabase.getInstance().getById(rowId);
                // A new waiver is inserted at the top only if it still needs syncing, matching the
                // filter in loadWaivers.
                if (waiver != null && !waiver.isSyncComplete()) {
                    adapter.getItems().add(0, waiver);
                    adapter.notifyItemInserted(0);
                    binding.recyclerView.scrollToPosition(0);
                }
            }

            // Waiver changed
            case 2000 -> {
                // The scan stops at the first match. A row that has vanished from the database is
                // left in place, one that is now sync-complete is removed, and any other is
                // replaced with its fresh summary.
                for (int i = adapter.getItems().size() - 1; i >= 0; --i) {
                    WaiverSummary waiver = adapter.getItems().get(i);
                    if (waiver.getRowId() == rowId) {
                        WaiverSummary curr = DocDatabase.getInstance().getById(rowId);
                        if (curr == null) {
                            break;
                        }
                        if (curr.isSyncComplete()) {
                            adapter.getItems().remove(i);
                            // An emptied list gets a full data-set refresh instead of a single
                            // removal.
                            if (adapter.getItems().isEmpty()) {
                                adapter.notifyDataSetChanged();
                            } else {
                                adapter.notifyItemRemoved(i);
                            }
                        } else {
                            adapter.getItems().set(i, curr);
                            adapter.notifyItemChanged(i);
                        }
                        break;
                    }
                }
            }

            // Waiver deleted
            case 3000 -> {
                int index = -1;
                for (int i = 0; i < adapter.getItems().size(); ++i) {
                    WaiverSummary waiver = adapter.getItems().get(i);
                    if (waiver.getRowId() == rowId) {
                        index = i;
                        break;
                    }
                }
                if (index != -1) {
                    adapter.getItems().remove(index);
                    if (adapter.getItems().isEmpty()) {
                        adapter.notifyDataSetChanged();
                    } else {
                        adapter.notifyItemRemoved(index);
                    }
                }
            }

            // This action rebuilds the list from the first page.
            case 4000 -> reload();
        }

        binding.tvEmptyTip.setVisibility(adapter.getItems().isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onPause() {
        super.onPause();
        CoreHolder.getCore().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Events arrive only between onResume and onPause, and each resume also reloads from the
        // first page to pick up changes made while paused.
        CoreHolder.getCore().register(this);
        reload();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        updateNetworkTip();
        binding.recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL,
                false));
        // The adapter calls onLoadMore near the end of the list. With hasMore set, a load state of
        // 0 blocks a second request until showPage sets it to 2; with no more pages, the state
        // goes straight to 2.
        adapter = new WaiverAdapter() {
            @Override
            protected void onLoadMore() {
                if (hasMore) {
                    if (adapter.getLoadState() == 0) {
                        return;
                    }
                    adapter.setLoadState(0);
                    loadNextPage();
                } else {
                    adapter.setLoadState(2);
                }
            }
        };
        binding.recyclerView.setAdapter(adapter);
        binding.swipeRefreshLayout.setOnRefreshListener(() -> reload());

        // The kiosk entry button is published as the static anchor for the guide overlay.
        GuideView.anchorView = view.findViewById(R.id.ll_enter_kiosk);

        // The refresh spinner is turned on by hand for the first load and turned off in showPage.
        binding.swipeRefreshLayout.setRefreshing(true);
        reload();
        updateBadge();

        bindClickListeners();
    }

    public TabItem getTabItem() {
        return tabItem;
    }

    private void bindClickListeners() {
        binding.llManuallyUpload.setOnClickListener(this::onUploadClick);
        binding.llEnterSplash.setOnClickListener(this::onDocumentsClick);
        binding.llEnterKiosk.setOnClickListener(this::onEnterClick);

        binding.flSettings.setOnClickListener(this::onSettingsClick);
        binding.tvHistory.setOnClickListener(this::onUploadedClick);
    }

    private void onUploadClick(View v) {
        uploadAll();
    }

    private void onDocumentsClick(View v) {
        openDocumentList();
    }

    private void onEnterClick(View v) {
        openDocumentActivity();
    }

    private void onSettingsClick(View v) {
        openKioskSettings();
    }

    private void onUploadedClick(View v) {
        openLocalUploaded();
    }

    private void openKioskSettings() {
        ActivityLauncher.launch(getContext(), KioskSettingsActivity.class);
    }

    private void openDocumentList() {
        DocumentActivity.startForSplash(getContext());
    }

    private void openLocalUploaded() {
        ActivityLauncher.launch(getContext(), LocalUploadedWaiversActivity.class);
    }

    private void openDocumentActivity() {
        Analytics.event("kioskPage_enter").send();
        ActivityLauncher.launch(getContext(), DocumentActivity.class);
    }

    private List<WaiverSummary> loadWaivers() {
        List<WaiverSummary> summaries = DocDatabase.getInstance().getAllWaivers();
        // Walking backwards lets removal by index proceed without skipping elements.
        for (int i = summaries.size() - 1; i >= 0; --i) {
            WaiverSummary summary = summaries.get(i);
            if (summary.isSyncComplete()) {
                summaries.remove(i);
            }
        }
        return summaries;
    }

    /**
     * A reload replaces the list, while a next page is appended and resets the load state to 2,
     * which lets onLoadMore request again.
     */
    private void showPage(boolean reload, @NonNull List<WaiverSummary> summaries) {
        binding.swipeRefreshLayout.setRefreshing(false);
        if (reload) {
            adapter.setItems(summaries);
        } else {
            adapter.addItems(summaries);
            adapter.setLoadState(2);
        }
        binding.tvEmptyTip.setVisibility(adapter.getItems().isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void loadPageAsync(long lastRowId, boolean reload) {
        List<WaiverSummary> summaries = pageAfter(lastRowId);
        // The page is computed on the calling background thread, and only the view update is
        // posted to the UI thread.
        ThreadUtils.runOnUiThread(() -> showPage(reload, summaries));
    }

    private void loadPage(long lastRowId, boolean reload) {
        BackgroundExecutor.execute(() -> loadPageAsync(lastRowId, reload));
    }

    @Override
    public void onNetworkChanged(boolean connected) {
        updateNetworkTip();
    }

    @Override
    public void onQueueChanged() {
        // Both upload callbacks post their view work to the UI thread instead of touching views
        // directly.
        ThreadUtils.runOnUiThread(this::refreshViews);
    }

    private void refreshViews() {
        updateNetworkTip();
        updateUploadButton();
    }

    @Override
    public void onUploadStateChanged(long rowId, boolean uploading) {
        ThreadUtils.runOnUiThread(() -> refreshItem(rowId));
    }

    /**
     * Only the matching row is rebound, and bind then reads the upload state again to pick the
     * spinner or the status icon.
     */
    private void refreshItem(long rowId) {
        for (int i = adapter.getItems().size() - 1; i >= 0; --i) {
            WaiverSummary waiver = adapter.getItems().get(i);
            if (waiver.getRowId() == rowId) {
                adapter.notifyItemChanged(i);
                break;
            }
        }
    }

    private void updateCount(List<WaiverSummary> waivers) {
        // The badge, count and upload button all come from the full unsynced list rather than the
        // paged adapter, so the badge can exceed the number of loaded rows.
        tabItem.setCount(waivers.size());
        count = waivers.size();
        updateUploadButton();
    }

    private void loadCount() {
        List<WaiverSummary> waivers = loadWaivers();
        ThreadUtils.runOnUiThread(() -> updateCount(waivers));
    }

    // Returns up to 20 waivers following the one with the given row id, or the first page if it is negative or not found.
    private List<WaiverSummary> pageAfter(long lastRowId) {
        // Example with 45 unsynced waivers: -1 gives rows 0 to 19 with hasMore true, and the row
        // id of item 19 gives rows 20 to 39. The id of item 39 gives rows 40 to 44, where end
        // equals the size, so hasMore becomes false. An empty list gives end 0 and hasMore false.
        List<WaiverSummary> summaries = loadWaivers();
        int pos = 0;
        if (lastRowId >= 0) {
            for (int i = 0; i < summaries.size(); ++i) {
                WaiverSummary summary = summaries.get(i);
                if (summary.getRowId() == lastRowId) {
                    pos = i + 1;
                    break;
                }
            }
        }

        int end = Math.min(pos + 20, summaries.size());
        hasMore = end != 0 && end != summaries.size();

        // The returned list is a subList view backed by the freshly loaded list.
        return summaries.subList(pos, Math.min(pos + 20, summaries.size()));
    }

    private void loadNextPage() {
        // With nothing loaded yet, there is no last row id to page after.
        if (adapter.getDataCount() <= 0) {
            return;
        }

        // If the last loaded row is no longer among the unsynced waivers, pageAfter falls back to
        // the first page, and that page is appended again.
        loadPage(adapter.getItem(adapter.getDataCount() - 1).getRowId(), false);
    }

    private void reload() {
        updateBadge();
        // -1 asks pageAfter for the first page, and true makes showPage replace the items.
        loadPage(-1, true);
    }

    private void updateNetworkTip() {
        if (binding == null) {
            return;
        }

        if (NetworkUtil.isNetworkConnected(AppContext.getApplication())) {
            binding.tvErrorTip.setVisibility(View.GONE);
        } else {
            binding.tvErrorTip.setVisibility(View.VISIBLE);
            binding.tvErrorTip.setText(R.string.kiosk_network_error_tip);
        }
    }

    private void updateBadge() {
        if (tabItem == null) {
            return;
        }

        BackgroundExecutor.execute(this::loadCount);
    }

    private void updateUploadButton() {
        if (binding == null) {
            return;
        }

        if (count == 0) {
            binding.llManuallyUpload.setVisibility(View.GONE);
        } else {
            binding.llManuallyUpload.setVisibility(View.VISIBLE);
            // While any upload task is active, the tip says it is uploading; otherwise it shows
            // the unsynced count.
            if (UploadManager.getInstance().hasActiveTask()) {
                binding.tvManuallyUploadTip.setText(R.string.kiosk_tip_uploading);
            } else {
                binding.tvManuallyUploadTip.setText(formatString(R.string.f_manually_upload_docs, count));
            }
        }
    }

    private void uploadAll() {
        Analytics.event("kioskPage_clickUploadUnsyncedWaivers").send();
        // uploadAll triggers a template fetch and then starts the upload manager, tagged with this
        // method's name.
        TemplateManager.getInstance().fetchTemplates(null);
        UploadManager.getInstance().startUpload("NativeKioskFragment-uploadAll");
    }

    @Override
    public int getIconRes() {
        return R.drawable.ic_kiosk;
    }

    @Override
    public int getName() {
        return R.string.kiosk;
    }

    @Override
    public boolean hasPendingActions() {
        return false;
    }
}
