/*
 * Shows a paged, searchable list of waivers, grouped under sticky section headers, with status
 * tabs, filters and sorting, and keeps the tab counts in step with actions taken on single rows.
 * onCreateView reads the fragment arguments into searchParams, specifiedTemplateId and
 * specifiedGroupId, then wires the search box, filter bar, tabs, adapter and header decoration,
 * and loads the first page. Every load goes through loadWaivers, which merges a page request with
 * a tab-count request. A page or error is applied only if its request is still the latest, checked
 * against WaiverListState.requestTime. Row actions confirm through WaiverUtil and, on success,
 * adjust the tab counts and update or remove the row locally. Scanned barcodes arrive as a local
 * broadcast, registered in onCreateView and unregistered in onDestroyView, and are turned into a
 * name search.
 */
package com.obmenia.rn.tab.templates;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.obmenia.barcodereader.ScanDelegateActivity;
import com.obmenia.barcodereader.model.ScanResult;
import com.obmenia.rn.tab.BaseTab;
import com.obmenia.waiverforever.R;
import com.obmenia.waiverforever.api.response.ErrorInfo;
import com.obmenia.waiverforever.recentlysigned.WaiversDetailActivity;
import com.obmenia.waiverforever.utils.BarcodeMapper;
import com.obmenia.waiverforever.utils.SharedPrefsUtils;
import com.obmenia.waiverforever.utils.WaiverTracker;
import com.obmenia.waiverforever.utils.WaiverUtil;
import com.bumptech.glide.Glide;

import app.api.WaiverApi;
import app.account.RequestRemoteDocListParams;
import app.binding.WaiverListBinding;
import app.dialog.ProgressDialogHelper;
import app.document.ScannedData;
import app.network.LifecycleCallback;
import app.ui.AppContext;
import app.ui.DateUtils;
import app.ui.HtmlLinkifier;
import app.ui.KeyboardUtils;
import app.ui.ThreadUtils;

import io.reactivex.ObservableEmitter;
import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableOnSubscribe;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kotlin.Unit;

import retrofit2.Call;

import ui.ScrollUtil;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.ui.DensityUtils;
import analytics.Analytics;
import crash.CrashLogger;
import user.CurrentUser;

/**
 * The filter bar calls back into this fragment through FilterListener whenever the date, template
 * or source filter changes, and each of those callbacks reloads from page 1.
 */
public class WaiverListFragment extends BaseTab implements WaiverListFilterBar.FilterListener {

    /**
     * Assigned in onCreateView. Every view access in this class goes through it, so methods that
     * touch views assume the view has been created.
     */
    WaiverListBinding binding;

    /**
     * Holds the paging counters, the adapter and the section keys. The adapter's load-more hook,
     * the sticky header decoration and the load callbacks all read and write this one instance.
     */
    final WaiverListState state = new WaiverListState();

    /**
     * Filled by initTabs in display order, with index 0 being the All tab (key "").
     * resetToSpecifiedTemplate relies on that by selecting tabs.get(0).
     */
    private final List<WaiverListTab> tabs = new ArrayList<>();
    /**
     * Key of the active tab. It is sent as the status filter in both loadWaivers and buildQuery,
     * and "" stands for All.
     */
    private String selectedTab = "";

    /**
     * Shared by reference with the filter bar through setSearchParams, so filter edits made there
     * are already in place when loadWaivers reads them.
     */
    private final WaiverListFilterBar.SearchParams searchParams = new WaiverListFilterBar.SearchParams();

    /**
     * When set, the template is added to searchParams' template ids, the sort button is hidden,
     * and resetToSpecifiedTemplate adds it back after the filter bar is cleared.
     */
    @Nullable
    private String specifiedTemplateId = null;
    /**
     * A non-null value hides the tab strip and the filter views in hideGroupViews, and is passed
     * as the group filter to listWaivers and buildQuery.
     */
    @Nullable
    private String specifiedGroupId = null;
    private String title;

    private ProgressDialogHelper progressDialog;

    private WaiverListEventMonitor eventMonitor = new WaiverListEventMonitor(this);

    /**
     * Only an OK result with request code 1214 causes a reload. That reload starts at page 1 and
     * shows the loading overlay. Any other code or result leaves the list as it is.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode!= Activity.RESULT_OK) {
            return ;
        }
        if (1214 == requestCode) {
            reloadWaivers(true);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Created up front and shared by editNote and editTags.
        progressDialog = new ProgressDialogHelper(requireActivity());
        View view = inflater.inflate(R.layout.fragment_template_waiver_list, container, false);
        binding = WaiverListBinding.bind(view);

        // Without arguments the list covers all templates, and the title falls back to the default
        // string further down.
        Bundle arguments = getArguments();
        if (arguments != null) {
            specifiedTemplateId = arguments.getString("EXTRA_SPECIFIED_TEMPLATE_ID");
            if (specifiedTemplateId != null) {
                // Adding the template to the shared template id list scopes both the page request
                // and the tab-count request, since both read searchParams.getTemplateIds().
                searchParams.getTemplateIds().add(specifiedTemplateId);
            }

            specifiedGroupId = arguments.getString("EXTRA_SPECIFIED_GROUP_ID");

            title = arguments.getString("EXTRA_TITLE");
        }

        // The scan icon appears only for users with scanning enabled. clearSearch applies the same
        // rule again when the search is cleared.
        binding.scanQrCodeImage.setVisibility(CurrentUser.Companion.getInstance().isScanEnabled() ? View.VISIBLE : View.GONE);
        binding.filterBar.setSearchParams(searchParams);
        binding.filterBar.setDelegate(this);
        binding.searchInput.setOnEditorActionListener((view1, actionId, event) -> onSearchAction(view1, actionId, event));
        binding.searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The cancel button appears, and the scan icon hides, once any text is present.
                // Deleting the text by typing does not reverse this; only clearSearch restores the
                // icons.
                if (binding.searchInput.length() > 0) {
                    binding.cancelText.setVisibility(View.VISIBLE);
                    binding.scanQrCodeImage.setVisibility(View.GONE);
                }
            }
        });
        binding.searchInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The text sits left-aligned with left padding while the box is focused or holds
                // text. It is centred without padding only when the box is unfocused and empty.
                if (hasFocus || binding.searchInput.getText().length() > 0) {
                    binding.searchInput.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                    binding.searchInput.setPadding(getResources().getDimensionPixelOffset(R.dimen.waiver_list_search_bar_padding_left), 0, 0, 0);
                } else {
                    binding.searchInput.setGravity(Gravity.CENTER);
                    binding.searchInput.setPadding(0, 0, 0, 0);
                }

                if (hasFocus) {
                    // Asks for the soft keyboard whenever the box gains focus, including focus
                    // requested from onScanResult.
                    InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.showSoftInput(binding.searchInput, InputMethodManager.SHOW_IMPLICIT);
                }
            }
        });

        WaiverDocAdapter.OnDocActionListener docActionListener = new WaiverDocAdapter.OnDocActionListener() {
            @Override
            public void onDocClick(OnlineDoc doc) {
                if (isSpecifiedGroup()) {
                    Analytics.event("Request_ViewForm_ClickWaiver").log();
                } else {
                    Analytics.event("waiverList_clickWaiver").log();
                }

                // Collects the ids of every loaded row, in list order. They go to the detail
                // screen together with the clicked id and a query built for the next page.
                ArrayList<String> ids = new ArrayList<>();
                for (OnlineDoc d : state.adapter.getItems()) {
                    ids.add(d.id);
                }
                WaiversDetailActivity.Companion.launchForDoc(requireActivity(), doc.id, ids, buildQuery(false));
            }

            @Override
            public void onViewClick(int position, OnlineDoc doc) {
                editNote(doc);
            }

            @Override
            public void onTagClick(int position, OnlineDoc doc, OnlineDoc.WaiverAction action) {
                onWaiverAction(doc, action);
            }

            @Override
            public void onShareClick(int position, OnlineDoc doc) {
                editTags(doc);
            }

            @Override
            public boolean isTemplateNameVisible() {
                // Template names are shown on rows unless the list is pinned to a single template
                // outside a group.
                return specifiedTemplateId == null || specifiedGroupId != null;
            }
        };

        state.totalView = binding.totalCountText;
        // onLoadMore starts a request only when the load state is not already 0. Because the state
        // is set to 0 before the request, repeated calls skip until onWaiversLoaded or onError
        // sets it to -1 or 2. With no more pages, the state goes straight to 2.
        state.adapter = new WaiverDocAdapter(docActionListener) {
            @Override
            protected void onLoadMore() {
                if (state.hasMore) {
                    if (state.adapter.getLoadState() != 0) {
                        state.adapter.setLoadState(0);
                        reloadWaivers(false);
                    }
                } else {
                    state.adapter.setLoadState(2);
                }
            }
        };
        binding.recyclerView.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        binding.recyclerView.setAdapter(state.adapter);
        // A swipe refresh reloads page 1 without the overlay. The current rows stay visible until
        // the new page replaces them.
        binding.swipeRefreshLayout.setOnRefreshListener(() -> onSwipeRefresh());

        // The header decoration asks the shared state for each position's section title, section
        // index and month subtitle. The section index must be stable across positions in the same
        // section.
        binding.recyclerView.addItemDecoration(new StickyHeaderDecoration(new StickyHeaderDecoration.HeaderCallback() {
            @NonNull
            @Override
            public String getTitle(int position) {
                return state.getSectionKey(position);
            }

            @Override
            public int getSectionId(int position) {
                return state.getSectionIndex(position);
            }

            @NonNull
            @Override
            public String getSubtitle(int position) {
                return state.getDateHeader(position);
            }
        }));

        // With a pinned template, the title comes from the arguments and sorting is not offered.
        // Otherwise the default title is used with no compound drawables.
        if (specifiedTemplateId != null) {
            binding.titleText.setText(title);
            binding.filterBar.hideSortButton();
        } else {
            binding.titleText.setText(R.string.waiver_list);
            binding.titleText.setCompoundDrawables(null, null, null, null);
        }

        // initTabs selects All, which already calls reloadWaivers(true). The reload on the next
        // line replaces requestTime, so only the later request's page is applied.
        initTabs(view);
        reloadWaivers(true);

        // Runs after initTabs, so the tab strip is built before it is hidden for group lists.
        hideGroupViews(view);

        binding.sortLayout.setOnClickListener(v -> onFilterClicked(v));
        ScrollUtil.setRoundedBackground(
                binding.sortLayout,
                getResources().getColor(R.color.colorPrimary),
                Color.WHITE,
                (int) DensityUtils.dpToPx(getResources(), 1),
                (int) DensityUtils.dpToPx(getResources(), 4)
        );

        // Paired with the unregister in onDestroyView. The receiver only reacts to intents whose
        // requestId matches the one passed in startBarcodeScan.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(scanReceiver, new IntentFilter("com.obmenia.waiverforever.action.scan_result"));

        bindActions();
        return view;
    }

    /**
     * The title acts as a back button. The cancel text clears the search and reloads, and the
     * clear-filters text resets to the pinned template.
     */
    private void bindActions() {
        binding.titleText.setOnClickListener(v -> onBackClicked(v));
        binding.clearFiltersText.setOnClickListener(v -> onResetClicked(v));
        binding.cancelText.setOnClickListener(v -> onRefreshClicked(v));
        binding.scanQrCodeImage.setOnClickListener(v -> onScanClicked(v));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(scanReceiver);
    }

    private void onBackClicked(View v) {
        goBack();
    }

    private void onResetClicked(View v) {
        resetToSpecifiedTemplate();
    }

    private void onRefreshClicked(View v) {
        resetAndReload();
    }

    private void onScanClicked(View v) {
        startBarcodeScan();
    }

    private void onFilterClicked(View v) {
        showSortDialog();
    }

    private void onSwipeRefresh() {
        reloadWaiverPage(true, false);
    }

    /**
     * A search is submitted either on a key-up event or on the IME search action. In those cases
     * the event is consumed. Key-down events and other actions return false, so the default
     * handling continues.
     */
    private boolean onSearchAction(TextView view, int actionId, KeyEvent event) {
        if ((event != null && event.getAction() == KeyEvent.ACTION_UP)
                || actionId == EditorInfo.IME_ACTION_SEARCH) {
            Analytics.event("waiverList_clickSearch").log();
            submitSearch();
            return true;
        }
        return false;
    }

    /**
     * Dispatches row actions to their confirm flows. Note that the delete action goes through
     * confirmDelete and then onWaiverUnarchived on success.
     */
    private void onWaiverAction(final OnlineDoc doc, OnlineDoc.WaiverAction action) {
        if (action == OnlineDoc.WaiverAction.accept) {    // 接受
            acceptWaiver(doc);
        } else if (action == OnlineDoc.WaiverAction.download) { //下载
            downloadWaiver(doc);
        } else if (action == OnlineDoc.WaiverAction.reinstate) { // 重新发送
            resendWaiver(doc);
        } else if (action == OnlineDoc.WaiverAction.revoke) { // 撤回
            revokeWaiver(doc);
        } else if (action == OnlineDoc.WaiverAction.delete) { // 取消
            unarchiveWaiver(doc);
        } else if (action == OnlineDoc.WaiverAction.archive) { // 归档
            archiveWaiver(doc);
        } else if (action == OnlineDoc.WaiverAction.restore) { //恢复
            restoreWaiver(doc);
        }
    }

    /**
     * Builds a search from the scanned name parts, skipping empty ones, each later part prefixed
     * by a space. For example, first "Ann" and last "Lee" give "Ann Lee". A scan with no name
     * parts, or one that fails to convert, changes nothing.
     */
    private void onScanResult(Intent intent) {
        if ("waiver_list_scan".equals(intent.getStringExtra("requestId"))) {
            boolean success = intent.getBooleanExtra("success", false);
            if (success) {
                ScanResult result = (ScanResult) intent.getSerializableExtra("data");
                ScannedData data = BarcodeMapper.convert(result);
                if (data == null) {
                    return;
                }

                StringBuilder sb = new StringBuilder();
                if (!TextUtils.isEmpty(data.firstName)) sb.append(data.firstName);
                if (!TextUtils.isEmpty(data.middleName)) sb.append(" ").append(data.middleName);
                if (!TextUtils.isEmpty(data.lastName)) sb.append(" ").append(data.lastName);
                if (sb.length() > 0) {
                    // Clearing and then appending, rather than setting the text, leaves the cursor
                    // at the end of the name. The text watcher then shows the cancel button.
                    binding.searchInput.setText(null);
                    binding.searchInput.append(sb.toString());
                    binding.searchInput.requestFocus();
                    submitSearch();
                }
            }
        }
    }

    /**
     * filterBar.reset clears the shared searchParams, so the pinned template id must be added back
     * afterwards. Selecting the first tab then reloads, even when All was already active.
     */
    private void resetToSpecifiedTemplate() {
        binding.filterBar.reset();
        if (specifiedTemplateId != null) {
            searchParams.getTemplateIds().add(specifiedTemplateId);
        }
        clearSearch();
        selectTab(tabs.get(0));
    }

    /**
     * Hides the keyboard, restores the scan and cancel icons, and empties and unfocuses the box.
     * It does not reload by itself.
     */
    private void clearSearch() {
        KeyboardUtils.hideKeyboard(getContext(), binding.searchInput.getWindowToken());
        binding.cancelText.setVisibility(View.GONE);
        binding.scanQrCodeImage.setVisibility(CurrentUser.Companion.getInstance().isScanEnabled() ? View.VISIBLE : View.GONE);
        binding.searchInput.setText(null);
        binding.searchInput.setGravity(Gravity.CENTER);
        binding.searchInput.clearFocus();
    }

    private void submitSearch() {
        refreshWaiverList();
    }

    /**
     * The string request id here must equal the one checked in onScanResult, or the scan result is
     * ignored.
     */
    private void startBarcodeScan() {
        Analytics.event("waiverList_clickScan").log();
        ScanDelegateActivity.start(getContext(),
                2048,
                getResources().getString(R.string.waiver_list_scan_barcode_tip),
                "waiver_list_scan");
    }

    /**
     * Reloads from page 1 with the list reset and the overlay showing the searching text.
     */
    private void refreshWaiverList() {
        KeyboardUtils.hideKeyboard(getContext(), binding.searchInput.getWindowToken());
        loadWaivers(true, true, true);
    }

    /**
     * Returns null to satisfy the Kotlin Unit callback type. A cancelled dialog (ok false) keeps
     * the current sort and does not reload.
     */
    private Unit applyFilterSelection(Boolean ok, List<SortType> result) {
        if (ok) {
            searchParams.setSortTypes(result);
            refreshWaiverList();
        }
        return null;
    }

    private void showSortDialog() {
        SortOptions.instance.showSortDialog(
                requireContext(),
                searchParams.getSortTypes(),
                (ok, result) -> applyFilterSelection(ok, result)
        );
    }

    /**
     * Both null and empty count as no group here, whereas hideGroupViews tests only for null.
     */
    private boolean isSpecifiedGroup() {
        return !TextUtils.isEmpty(specifiedGroupId);
    }

    /**
     * The confirm flow calls onStart to show loading, onSuccess to adjust counts and the row
     * locally, and onComplete to hide loading after one second. refreshAfterDelay does not fetch
     * the list again.
     */
    private void acceptWaiver(OnlineDoc doc) {
        if (isSpecifiedGroup()) {
            Analytics.event("Request_ViewForm_AcceptWaiver").log();
        } else {
            Analytics.event("waiverList_Accept").log();
        }
        WaiverUtil.confirmAccept(getContext(), doc.id, new WaiverUtil.OperationListener() {
            @Override
            public void onStart() {
                showLoading(false);
            }

            @Override
            public void onSuccess() {
                onWaiverAccepted(doc);
            }

            @Override
            public void onError(String requestId, String code) {
                WaiverTracker.logDetails(this, requestId, code);
            }

            @Override
            public void onComplete() {
                refreshAfterDelay(1000L);
            }
        });
    }

    /**
     * Uses the application context and a fresh ProgressDialogHelper, rather than the shared
     * progressDialog field.
     */
    private void downloadWaiver(OnlineDoc doc) {
        Analytics.event("waiverList_clickDownload").log();
        WaiverUtil.viewPdf(AppContext.getApplication(), doc.id, new ProgressDialogHelper(getActivity()));
    }

    /**
     * On save, the callback writes the new note into the row's object and refreshes only that row.
     */
    private void editNote(OnlineDoc doc) {
        Analytics.event("waiverList_editNote").log();
        WaiverUtil.INSTANCE.editNote(
                requireContext(),
                doc.id,
                doc.note,
                doc.isEditable(),
                progressDialog,
                remark -> onNoteSaved(doc, remark));
    }

    /**
     * Returns null to satisfy the Kotlin Unit return type of the save callback.
     */
    private Unit onNoteSaved(OnlineDoc doc, String remark) {
        updateNote(doc, remark);
        return null;
    }

    private void editTags(OnlineDoc doc) {
        Analytics.event("waiverList_editTags").log();
        WaiverUtil.INSTANCE.editTags(
                requireContext(),
                doc.id,
                doc.tags,
                doc.isEditAllowed(),
                progressDialog,
                tags -> onTagsSaved(doc, tags));
    }

    /**
     * Returns null to satisfy the Kotlin Unit callback type, after updating the row's tags.
     */
    private Unit onTagsSaved(OnlineDoc doc, List<OnlineDoc.WaiverTag> tags) {
        updateTags(doc, tags);
        return null;
    }

    /**
     * Group lists show neither status tabs nor filters nor empty prompts, so these views are
     * hidden for the life of the view.
     */
    private void hideGroupViews(View view) {
        if (specifiedGroupId != null) {
            view.findViewById(R.id.hsv_tab_layout).setVisibility(View.GONE);
            binding.filterBar.setVisibility(View.GONE);
            view.findViewById(R.id.ll_filter_container).setVisibility(View.GONE);
            view.findViewById(R.id.tv_clear_filters).setVisibility(View.GONE);
            view.findViewById(R.id.tv_empty_prompt).setVisibility(View.GONE);
            view.findViewById(R.id.tv_empty_prompt_1).setVisibility(View.GONE);
        }
    }

    /**
     * Tabs that are already selected ignore clicks, so tapping the active tab does not reload. The
     * status keys must match the keys in the tab-count map and the values of doc.state, because
     * findTab looks tabs up by them.
     */
    private void initTabs(View view) {
        WaiverListTab.TabClickListener listener = new WaiverListTab.TabClickListener() {
            @Override
            public void onTabClicked(WaiverListTab tab) {
                if (tab.key.equals(selectedTab)) {
                    return;
                }
                selectTab(tab);
            }
        };
        Resources resources = view.getResources();
        tabs.clear();
        //All
        tabs.add(new WaiverListTab("", resources.getString(R.string.all), LayoutInflater.from(view.getContext()).inflate(R.layout.view_waiver_list_tab, binding.tabsLayout, false)).setListener(listener));
        //Accepted
        tabs.add(new WaiverListTab("accepted", WaiverUtil.localizeStatus(getContext(), "accepted"), LayoutInflater.from(view.getContext()).inflate(R.layout.view_waiver_list_tab, binding.tabsLayout, false)).setListener(listener));
        //Pending
        tabs.add(new WaiverListTab("pending", WaiverUtil.localizeStatus(getContext(), "pending"), LayoutInflater.from(view.getContext()).inflate(R.layout.view_waiver_list_tab, binding.tabsLayout, false)).setListener(listener));
        //Revoked
        tabs.add(new WaiverListTab("revoked", WaiverUtil.localizeStatus(getContext(), "revoked"), LayoutInflater.from(view.getContext()).inflate(R.layout.view_waiver_list_tab, binding.tabsLayout, false)).setListener(listener));
        //Expired
        tabs.add(new WaiverListTab("expired", WaiverUtil.localizeStatus(getContext(), "expired"), LayoutInflater.from(view.getContext()).inflate(R.layout.view_waiver_list_tab, binding.tabsLayout, false)).setListener(listener));
        //Archived
        tabs.add(new WaiverListTab("archived", WaiverUtil.localizeStatus(getContext(), "archived"), LayoutInflater.from(view.getContext()).inflate(R.layout.view_waiver_list_tab, binding.tabsLayout, false)).setListener(listener));

        // Each tab view is inflated without attaching, then added here in list order, so the
        // strip's order matches tabs.
        for (int i = 0; i < tabs.size(); ++i) {
            binding.tabsLayout.addView(tabs.get(i).view);
        }
        // Starts on the All tab. This also triggers the first reload.
        for (WaiverListTab tab : tabs) {
            if ("".equals(tab.key)) {
                selectTab(tab);
                break;
            }
        }
    }

    /**
     * Marks exactly one tab active by key. It then scrolls the strip so that a tab partly
     * off-screen is shown from its left edge. For example, with scrollX 0 and width 300, a tab
     * spanning 250–350 overflows, so the strip scrolls to 250.
     */
    private void selectTab(WaiverListTab tab) {
        for (int i = 0; i < tabs.size(); ++i) {
            WaiverListTab t = tabs.get(i);
            t.setActive(t.key.equals(tab.key));
        }
        HorizontalScrollView parent = (HorizontalScrollView) binding.tabsLayout.getParent();
        if (tab.view.getLeft() < parent.getScrollX()
                || tab.view.getRight() > parent.getScrollX() + parent.getWidth()) {
            parent.scrollTo(tab.view.getLeft(), 0);
        }
        selectedTab = tab.key;

        // Switching tabs always resets to page 1 with the overlay, since the status filter
        // changed.
        reloadWaivers(true);
    }

    /**
     * Loads a page with the overlay shown. When reset is true the list is cleared first.
     */
    private void reloadWaivers(boolean reset) {
        reloadWaiverPage(reset, true);
    }

    /**
     * Leaves inSearch false, so the overlay text reads loading rather than searching.
     */
    private void reloadWaiverPage(boolean firstPage, boolean showLoading) {
        loadWaivers(firstPage, showLoading, false);
    }

    /**
     * Every list load funnels through here. firstPage with showLoading clears the list first,
     * while firstPage without it keeps the rows until the reply arrives. The page and tab-count
     * requests run together, and a failure in either reaches onError.
     */
    @SuppressLint("CheckResult")
    private void loadWaivers(boolean firstPage, boolean showLoading, boolean inSearch) {
        // Only the first sort type drives the label and the arrow, so the sort list is expected to
        // hold at least one entry. A descending sort turns the arrow 180 degrees.
        SortType sortType = searchParams.getSortTypes().get(0);
        binding.sortText.setText(getResources().getString(R.string.sort) +
                ": " + getResources().getString(sortType.getSortParam().getNameResId()));
        if (sortType.getDesc()) {
            binding.sortTypeImage.setRotation(180);
        } else {
            binding.sortTypeImage.setRotation(0);
        }

        // This timestamp acts as the token for this request. Any later call overwrites
        // requestTime, so the callbacks below can detect that a newer load has started.
        final long now = SystemClock.elapsedRealtime();
        state.requestTime = now;

        if (firstPage) {
            if (showLoading) {
                state.resetState();
                binding.swipeRefreshLayout.setRefreshing(false);
            }
            setLoadingVisible(showLoading, inSearch);
        }
        // Runs after the overlay is set, so a cleared list does not flash the empty prompt while
        // loading.
        updateEmptyState();

        // Fetch waiver data
        ObservableSource<WaiverPage> ovWaivers = fetchWaiverPage(
                searchParams.getTemplateIds(),
                binding.searchInput.getText().toString(),
                firstPage ? 1 : state.page,
                20,
                searchParams.getStartDate(),
                searchParams.getEndDate(),
                selectedTab,
                searchParams.getSourceIds(),
                searchParams.getSortTypes()
        );

        // Fetch tab counts
        ObservableSource<Map<String, Integer>> ovStatCounts = fetchTabCounts();

        Observable.merge(
                ovWaivers,
                ovStatCounts
        ).subscribe(new Observer<Object>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(Object data) {
                if (data instanceof WaiverPage) {
                    // A page from an older request is dropped whole, so a slow reply cannot
                    // overwrite newer results.
                    if (state.requestTime != now) {
                        return;
                    }
                    WaiverPage page = (WaiverPage) data;
                    setLoadingVisible(false, inSearch);
                    binding.swipeRefreshLayout.setRefreshing(false);
                    onWaiversLoaded(page, firstPage);
                } else if (data instanceof Map) {
                    try {
                        updateTabCounts((Map<String, Integer>) data);
                    } catch (Exception e) {
                        CrashLogger.report(e);
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                // Only the latest request may mark the load as failed. Setting the state to -1
                // also lets onLoadMore try again.
                if (state.requestTime != now) {
                    return;
                }
                setLoadingVisible(false, inSearch);
                binding.swipeRefreshLayout.setRefreshing(false);
                state.adapter.setLoadState(-1);
            }

            @Override
            public void onComplete() {
            }
        });
    }

    /**
     * Zeroes every tab first, so statuses missing from the reply show 0. All is then the sum of
     * every entry except archived and expired. For example, {accepted:5, pending:2, archived:3,
     * expired:1} gives All 7.
     */
    private void updateTabCounts(Map<String, Integer> counts) {
        int total = 0;
        for (WaiverListTab tab : tabs) {
            tab.setCount(0);
        }
        for (Map.Entry<String, Integer> entry : counts.entrySet()) {
            if (!"archived".equals(entry.getKey())
                    && !"expired".equals(entry.getKey())) {
                total += entry.getValue();
            }
            WaiverListTab tab = findTab(entry.getKey());
            if (tab != null) {
                tab.setCount(entry.getValue());
            }
        }
        findTab("").setCount(total);
    }

    /**
     * Adapts the callback API into an Observable that emits once on success and errors on failure.
     * The counts are scoped by template ids only, not by tab, search or date.
     */
    private Observable<Map<String, Integer>> fetchTabCounts() {
        return Observable.create(new ObservableOnSubscribe<Map<String, Integer>>() {
            @Override
            public void subscribe(final ObservableEmitter<Map<String, Integer>> e) throws Exception {
                WaiverApi.getTemplateCounts(searchParams.getTemplateIds(), new LifecycleCallback<Map<String, Integer>>(WaiverListFragment.this) {
                    @Override
                    public void showError(@NonNull Call<Map<String, Integer>> call, @NonNull ErrorInfo errorInfo) {
                        e.onError(new RuntimeException(errorInfo.getErrorMsg()));
                    }

                    @Override
                    public void onAttachedSuccess(@NonNull Call<Map<String, Integer>> call, @NonNull Map<String, Integer> data) {
                        e.onNext(data);
                    }
                });
            }
        });
    }

    /**
     * The request starts only when the merged Observable is subscribed in loadWaivers. On success
     * it emits a single page, and it signals an error with the server message otherwise.
     */
    private Observable<WaiverPage> fetchWaiverPage(
            List<String> templateIds,
            @Nullable String keyword,
            int page,
            int perPage,
            long startDate,
            long endDate,
            @OnlineDoc.Status String status,
            @Nullable List<String> sourceIds,
            @Nullable List<SortType> sorts) {
        return Observable.create(new ObservableOnSubscribe<WaiverPage>() {
            @Override
            public void subscribe(final ObservableEmitter<WaiverPage> e) throws Exception {
                WaiverApi.listWaivers(searchParams.getTemplateIds(), specifiedGroupId, keyword, page, perPage, startDate, endDate, status, sourceIds, sorts, new LifecycleCallback<WaiverPage>(WaiverListFragment.this) {
                    @Override
                    public void showError(@NonNull Call<WaiverPage> call, @NonNull ErrorInfo errorInfo) {
                        e.onError(new RuntimeException(errorInfo.getErrorMsg()));
                    }

                    @Override
                    public void onAttachedSuccess(@NonNull Call<WaiverPage> call, @NonNull WaiverPage data) {
                        e.onNext(data);
                    }
                });
            }
        });
    }

    /**
     * Despite its name, this only hides the loading indicator after the delay. The list is not
     * fetched again.
     */
    private void refreshAfterDelay(long millis) {
        ThreadUtils.postDelayed(new Runnable() {
            @Override
            public void run() {
                hideLoading();
            }
        }, millis);
    }

    /**
     * Applies a received page. The first page resets the page counter. A later page must match the
     * page number it was requested for, and rows already loaded are dropped.
     */
    void onWaiversLoaded(WaiverPage page, boolean firstPage) {
        // Counted before duplicates are removed, so hasMore and the page advance follow what the
        // server returned.
        int fetched = page.waivers.size();
        if (firstPage) {
            state.page = 1;
        } else if (page.page != state.page) { // 如果请求的页码不一致，不处理请求
            return;
        } else { // 过滤掉重复的项
            Set<String> ids = new HashSet<>();
            for (OnlineDoc doc : state.adapter.getItems()) {
                ids.add(doc.id);
            }
            // Walks backwards so that each removal does not shift the indices still to be visited.
            for (int i = page.waivers.size() - 1; i >= 0; --i) {
                if (ids.contains(page.waivers.get(i).id)) {
                    page.waivers.remove(i);
                }
            }
        }

        // A page holding exactly the 20 requested items is taken to mean more may follow. The size
        // is taken before duplicates are dropped. The 20 must match the per-page size passed in
        // loadWaivers and buildQuery.
        state.hasMore = fetched == 20;

        if (fetched > 0) {
            // state.page only advances when the server returned rows, so an empty page leaves the
            // next request at the same page number.
            state.page++;
        }

        // The total stays blank when the server reports none, or when no filter beyond templates
        // is set and the search box is empty. Totals above 9999 show the too-many string.
        // Otherwise the count is inserted, so 250 shows in the total string as "250".
        if (page.total == 0 || ((searchParams.isEmpty() || searchParams.isEmptyExceptTemplates()) && binding.searchInput.getText().length() <= 0)) {
            binding.totalCountText.setText(null);
        } else {
            if (page.total > 9999) {
                binding.totalCountText.setText(R.string.total_too_many);
            } else {
                binding.totalCountText.setText(getResources().getString(R.string.total_f, String.valueOf(page.total)));
            }
        }

        // Must be set before rows are added, because sectionKeyOf reads it to choose between first
        // letters and days.
        boolean sortByFirstName = false;
        for (SortType sortType : searchParams.getSortTypes()) {
            if (sortType.getSortParam() == SortParam.FIRST_NAME) {
                sortByFirstName = true;
                break;
            }
        }
        state.sortByFirstName = sortByFirstName;

        // A first page replaces the rows, so the section keys are rebuilt. A later page sets the
        // footer state to -1 when more may follow and to 2 otherwise, then appends.
        if (firstPage) {
            state.replaceWaivers(page.waivers, page.total);
        } else {
            if (state.hasMore) {
                state.adapter.setLoadState(-1);
            } else {
                state.adapter.setLoadState(2);
            }
            state.addWaivers(page.waivers);
        }

        updateEmptyState();

        // The first time a tab shows rows, as stored in shared preferences per tab key, the first
        // row is selected after 600 ms. Later loads of that tab skip this.
        if (state.adapter.getItemCount() > 0
                && !isExpandMenuKnown(selectedTab)
        ) {
            markExpandMenuKnown(selectedTab);
            ThreadUtils.postDelayed(new Runnable() {
                @Override
                public void run() {
                    state.adapter.setSelectedPosition(0);
                }
            }, 600);
        }
    }

    /**
     * Writes the note into the row's own object. If the row is no longer loaded, only the object
     * changes and nothing is redrawn.
     */
    void updateNote(OnlineDoc doc, String note) {
        doc.note = note;
        int pos = state.adapter.getItems().indexOf(doc);
        if (pos < 0) {
            return;
        }
        state.adapter.notifyItemChanged(pos);
    }

    /**
     * Same as updateNote, but for the tag list.
     */
    void updateTags(OnlineDoc doc, List<OnlineDoc.WaiverTag> tags) {
        doc.tags = tags;
        int pos = state.adapter.getItems().indexOf(doc);
        if (pos < 0) {
            return;
        }
        state.adapter.notifyItemChanged(pos);
    }

    /**
     * The empty prompt shows only when there are no rows and the loading overlay is hidden. Two
     * key phrases in the tip are coloured by HtmlLinkifier. Otherwise the sort bar is shown.
     */
    private void updateEmptyState() {
        if (state.adapter.getItemCount() <= 0
                && binding.loadingLayout.getVisibility() != View.VISIBLE) {
            binding.sortLayout.setVisibility(View.GONE);
            binding.emptyLayout.setVisibility(View.VISIBLE);

            CharSequence message = getResources().getString(R.string.waiver_search_tip);
            HtmlLinkifier linkifier = HtmlLinkifier.instance;
            message = linkifier.applySpans(message, getResources().getString(R.string.waiver_search_tip_key_1), new ForegroundColorSpan(0xff365392), new BackgroundColorSpan(0xffd8e2f2));
            message = linkifier.applySpans(message, getResources().getString(R.string.waiver_search_tip_key_2), new ForegroundColorSpan(0xff365392), new BackgroundColorSpan(0xffd8e2f2));
            ((TextView) requireView().findViewById(R.id.tv_empty_prompt)).setText(message);
        } else {
            binding.emptyLayout.setVisibility(View.GONE);
            binding.sortLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Clears the search text, then reloads page 1 with the overlay showing searching, so the list
     * returns to its unsearched state.
     */
    private void resetAndReload() {
        clearSearch();
        loadWaivers(true, true, true);
    }

    /**
     * Hides the keyboard before popping, so it does not stay open over the previous screen.
     */
    private void goBack() {
        KeyboardUtils.hideKeyboard(getContext(), binding.searchInput.getWindowToken());
        getFragmentManager().popBackStack();
    }

    /**
     * The animated progress image is loaded through Glide when shown, and the image drawable is
     * set to null when hidden.
     */
    private void setLoadingVisible(boolean visible, boolean inSearch) {
        if (visible) {
            binding.loadingLayout.setVisibility(View.VISIBLE);
            Glide.with(binding.loadingImage).load(R.raw.ic_progress).into(binding.loadingImage);
            binding.loadingText.setText(inSearch ? R.string.progress_searching : R.string.progress_loading);
        } else {
            binding.loadingLayout.setVisibility(View.GONE);
            binding.loadingImage.setImageDrawable(null);
        }
    }

    /**
     * Each tab has its own flag. The All tab's empty key gives the bare prefix as its key.
     */
    private void markExpandMenuKnown(String tabKey) {
        SharedPrefsUtils.PrefsEditor utils = SharedPrefsUtils.getPrefs(AppContext.getApplication());
        utils.putBoolean("has_known_expand_waiver_list_menu_" + tabKey, true);
    }

    private boolean isExpandMenuKnown(String tabKey) {
        SharedPrefsUtils.PrefsEditor utils = SharedPrefsUtils.getPrefs(AppContext.getApplication());
        return utils.getBoolean("has_known_expand_waiver_list_menu_" + tabKey, false);
    }

    @Override
    public int getName() {
        return R.string.waiver_list_tab_name;
    }

    /**
     * The list keeps nothing open that back should close first.
     */
    @Override
    public boolean hasPendingActions() {
        // Always false, so back is never held back by this tab.
        return false;
    }

    @Override
    public int getIconRes() {
        return R.drawable.ic_tab_waiver_list;
    }

    /**
     * Adjusts counts from the doc's old state, which is why the decrement comes before the state
     * is overwritten. On All, the row stays and is redrawn as accepted, and the All count is
     * unchanged. On any other tab, the row leaves the list.
     */
    void onWaiverAccepted(OnlineDoc doc) {
        findTab(doc.state).setCount(findTab(doc.state).getCount() - 1);
        if ("".equals(getSelectedTab().key)) {
            doc.state = "accepted";
            state.adapter.refreshItem(doc.id);
        } else {
            state.adapter.removeItem(doc.id);
            updateEmptyState();
        }
        findTab("accepted").setCount(findTab("accepted").getCount() + 1);
    }

    /**
     * Follows the same pattern as onWaiverAccepted: the old state's tab goes down and revoked goes
     * up. The row is redrawn on All and removed elsewhere.
     */
    void onWaiverRevoked(OnlineDoc doc) {
        findTab(doc.state).setCount(findTab(doc.state).getCount() - 1);
        if ("".equals(getSelectedTab().key)) {
            doc.state = "revoked";
            state.adapter.refreshItem(doc.id);
        } else {
            state.adapter.removeItem(doc.id);
            updateEmptyState();
        }
        findTab("revoked").setCount(findTab("revoked").getCount() + 1);
    }

    /**
     * Archiving a waiver counted in All also lowers the All count, because All excludes archived
     * and expired waivers (see updateTabCounts). An expired waiver keeps its state but is counted
     * under the expired tab only.
     */
    void onWaiverArchived(OnlineDoc doc) {
        String tab = doc.expired ? "expired" : doc.state;
        findTab(tab).setCount(findTab(tab).getCount() - 1);
        if (!doc.expired) {
            findTab("").setCount(findTab("").getCount() - 1);
        }
        findTab("archived").setCount(findTab("archived").getCount() + 1);
        // The row leaves whichever tab is showing, including All.
        state.adapter.removeItem(doc.id);
        updateEmptyState();
    }

    /**
     * Lowers only the archived count and removes the row. No other tab is raised.
     */
    void onWaiverUnarchived(OnlineDoc doc) {
        findTab("archived").setCount(findTab("archived").getCount() - 1);
        state.adapter.removeItem(doc.id);
        updateEmptyState();
    }

    /**
     * Follows the same pattern as onWaiverAccepted, moving the doc into pending. It is reached
     * when a reinstate succeeds.
     */
    void onWaiverPended(OnlineDoc doc) {
        findTab(doc.state).setCount(findTab(doc.state).getCount() - 1);
        if ("".equals(getSelectedTab().key)) {
            doc.state = "pending";
            state.adapter.refreshItem(doc.id);
        } else {
            state.adapter.removeItem(doc.id);
            updateEmptyState();
        }
        findTab("pending").setCount(findTab("pending").getCount() + 1);
    }

    /**
     * Reverses onWaiverArchived. The doc's tab (expired, or its current state) and, unless it is
     * expired, All go up; archived goes down, and the row leaves the list.
     */
    void onWaiverRestored(OnlineDoc doc) {
        String tab = doc.expired ? "expired" : doc.state;
        findTab("archived").setCount(findTab("archived").getCount() - 1);
        if (!doc.expired) {
            findTab("").setCount(findTab("").getCount() + 1);
        }
        findTab(tab).setCount(findTab(tab).getCount() + 1);
        state.adapter.removeItem(doc.id);
        updateEmptyState();
    }

    /**
     * A successful reinstate moves the doc to pending locally, through onWaiverPended.
     */
    private void resendWaiver(OnlineDoc doc) {
        WaiverUtil.confirmReinstate(getContext(), doc.id, new WaiverUtil.OperationListener() {
            @Override
            public void onStart() {
                showLoading(false);
            }

            @Override
            public void onSuccess() {
                onWaiverPended(doc);
            }

            @Override
            public void onError(String requestId, String code) {
                WaiverTracker.logDetails(this, requestId, code);
            }

            @Override
            public void onComplete() {
                refreshAfterDelay(1000L);
            }
        });
    }

    /**
     * A successful revoke moves the doc to revoked locally, through onWaiverRevoked.
     */
    private void revokeWaiver(OnlineDoc doc) {
        WaiverUtil.confirmRevoke(getContext(), doc.id, new WaiverUtil.OperationListener() {
            @Override
            public void onStart() {
                showLoading(false);
            }

            @Override
            public void onSuccess() {
                onWaiverRevoked(doc);
            }

            @Override
            public void onError(String requestId, String code) {
                WaiverTracker.logDetails(this, requestId, code);
            }

            @Override
            public void onComplete() {
                refreshAfterDelay(1000L);
            }
        });
    }

    /**
     * Runs the delete confirmation. On success the row is handled by onWaiverUnarchived, which
     * lowers only the archived count.
     */
    private void unarchiveWaiver(OnlineDoc doc) {
        WaiverUtil.confirmDelete(getContext(), doc.id, new WaiverUtil.OperationListener() {
            @Override
            public void onStart() {
                showLoading(false);
            }

            @Override
            public void onSuccess() {
                onWaiverUnarchived(doc);
            }

            @Override
            public void onError(String requestId, String code) {
                WaiverTracker.logDetails(this, requestId, code);
            }

            @Override
            public void onComplete() {
                refreshAfterDelay(1000L);
            }
        });
    }

    /**
     * A successful archive moves the doc's count to archived and removes the row, through
     * onWaiverArchived.
     */
    private void archiveWaiver(OnlineDoc doc) {
        Analytics.event("waiverList_clickArchive").log();
        WaiverUtil.confirmArchive(getContext(), doc.id, new WaiverUtil.OperationListener() {
            @Override
            public void onStart() {
                showLoading(false);
            }

            @Override
            public void onSuccess() {
                onWaiverArchived(doc);
            }

            @Override
            public void onError(String requestId, String code) {
                WaiverTracker.logDetails(this, requestId, code);
            }

            @Override
            public void onComplete() {
                refreshAfterDelay(1000L);
            }
        });
    }

    private void restoreWaiver(OnlineDoc doc) {
        // The doc's current state label is passed to the confirm dialog.
        WaiverUtil.confirmRestore(getContext(), doc.id, doc.getStateLabel(getContext()), new WaiverUtil.OperationListener() {
            @Override
            public void onStart() {
                showLoading(false);
            }

            @Override
            public void onSuccess() {
                onWaiverRestored(doc);
            }

            @Override
            public void onError(String requestId, String code) {
                WaiverTracker.logDetails(this, requestId, code);
            }

            @Override
            public void onComplete() {
                refreshAfterDelay(1000L);
            }
        });
    }

    /**
     * Builds the same filters as loadWaivers, plus the group id, and must stay in step with it.
     * With firstPage false it uses state.page, which after any load that returned rows already
     * points at the next page.
     */
    RequestRemoteDocListParams buildQuery(boolean firstPage) {
        RequestRemoteDocListParams params = new RequestRemoteDocListParams(
                searchParams.getTemplateIds(),
                specifiedGroupId,
                binding.searchInput.getText().toString(),
                firstPage ? 1 : state.page,
                20,
                searchParams.getStartDate(),
                searchParams.getEndDate(),
                selectedTab,
                searchParams.getSourceIds(),
                searchParams.getSortTypes()
        );
        return params;
    }

    /**
     * Each filter change reloads page 1 and shows the searching text.
     */
    @Override
    public void onDateFilterChanged() {
        refreshWaiverList();
    }

    @Override
    public void onTemplateFilterChanged() {
        refreshWaiverList();
    }

    @Override
    public void onSourceFilterChanged() {
        refreshWaiverList();
    }

    /**
     * Per-list paging and section state. It lives as long as the fragment and is cleared by
     * resetState or replaceWaivers.
     */
    static class WaiverListState {
        /**
         * The next page number to request. It is set to 1 on a first page and incremented only
         * when a page returns rows.
         */
        public int page = 1;
        public boolean hasMore;
        public WaiverDocAdapter adapter;
        public int total;
        public TextView totalView;
        public boolean sortByFirstName;
        /**
         * The elapsedRealtime stamp of the latest load. Callbacks whose stamp differs are ignored.
         */
        public long requestTime;

        /**
         * One entry per run of consecutive rows that share a section key, in list order. An
         * entry's index serves as the section id for the sticky headers.
         */
        public final List<String> sectionKeys = new ArrayList<>();

        /**
         * Continues from the last stored key, so a section that spans two pages is not stored
         * twice. For example, pages with keys A,A,B and then B,C give [A,B,C].
         */
        private void appendSectionKeys(@Nullable List<OnlineDoc> waivers) {
            if (waivers == null) {
                return;
            }
            String last = sectionKeys.isEmpty() ? null : sectionKeys.get(sectionKeys.size() - 1);

            for (OnlineDoc d : waivers) {
                String key = sectionKeyOf(d);
                if (!TextUtils.equals(key, last)) {
                    sectionKeys.add(key);
                }
                last = key;
            }
        }

        public void addWaivers(@Nullable List<OnlineDoc> waivers) {
            appendSectionKeys(waivers);
            adapter.addItems(waivers);
        }

        /**
         * Negative positions are returned unchanged, and positions past the end fall back to the
         * last row. The index is the first entry matching the row's key.
         */
        public int getSectionIndex(int position) {
            if (position < 0) {
                return position;
            }
            List<OnlineDoc> waivers = adapter.getItems();
            if (position >= waivers.size()) {
                position = waivers.size() - 1;
            }
            String key = sectionKeyOf(waivers.get(position));
            return sectionKeys.indexOf(key);
        }


        /**
         * Rows carry seconds since the epoch, hence the multiplication by 1000. When sorting by
         * first name the subtitle is empty.
         */
        public String getDateHeader(int position) {
            if (sortByFirstName) {
                return "";
            }
            OnlineDoc d = (OnlineDoc) adapter.getItem(position);
            return DateUtils.formatMonthYear(d.datetime * 1000L);
        }

        public String getSectionKey(int position) {
            OnlineDoc d = (OnlineDoc) adapter.getItem(position);
            return sectionKeyOf(d);
        }

        /**
         * With a first-name sort, the key is the first character of the trimmed name, so " bob"
         * gives "b". Null or blank names give "#". Otherwise the key is the formatted day of the
         * row's time.
         */
        public String sectionKeyOf(OnlineDoc d) {
            if (sortByFirstName) {
                String name = d.getName();
                if (name != null) {
                    name = name.trim();
                }
                if (TextUtils.isEmpty(name)) {
                    return "#";
                } else {
                    return name.substring(0, 1);
                }
            }
            return DateUtils.formatDay(d.datetime * 1000L);
        }

        /**
         * Clears the rows, section keys, total text and paging, so the next reply is treated as a
         * fresh list.
         */
        public void resetState() {
            page = 1;
            hasMore = false;
            totalView.setText(null);
            adapter.setItems(null);
            sectionKeys.clear();
            total = 0;
        }

        /**
         * Rebuilds the section keys from scratch, because the rows are replaced rather than
         * appended.
         */
        public void replaceWaivers(@Nullable List<OnlineDoc> waivers, int total) {
            sectionKeys.clear();
            appendSectionKeys(waivers);
            adapter.setItems(waivers);
            this.total = total;
        }
    }

    /**
     * One status tab backed by an inflated tab view. Its stored count is what the accept, revoke
     * and archive handlers add to and subtract from.
     */
    static class WaiverListTab {

        private TabClickListener listener;
        public final String key;
        public final View view;
        public final TextView countView;
        public final View indicator;
        private int count;

        public WaiverListTab(@OnlineDoc.Status String key, String title, View view) {
            this.key = key;
            this.view = view;
            this.countView = view.findViewById(R.id.tv_tab_count);
            this.indicator = view.findViewById(R.id.v_indicator);

            // The click handler calls the listener directly, so setListener must be called before
            // the first click. initTabs chains it right after construction.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onTabClicked(WaiverListTab.this);
                }
            });
            TextView titleView = view.findViewById(R.id.tv_tab_title);
            titleView.setText(title);
        }

        /**
         * Stores the count and shows it. Local changes made by the action handlers persist until
         * the next tab-count reply overwrites them.
         */
        public void setCount(int count) {
            this.count = count;
            this.countView.setText(String.valueOf(count));
        }

        /**
         * The active tab shows its indicator at full opacity, and the others are dimmed to half.
         */
        public void setActive(boolean active) {
            indicator.setVisibility(active ? View.VISIBLE : View.GONE);
            view.setAlpha(active ? 1f : 0.5f);
        }

        public int getCount() {
            return count;
        }

        public WaiverListTab setListener(TabClickListener listener) {
            this.listener = listener;
            return this;
        }

        public interface TabClickListener {
            public void onTabClicked(WaiverListTab tab);
        }
    }

    /**
     * Finds the tab whose key equals selectedTab, so "" finds All.
     */
    @NonNull
    private WaiverListTab getSelectedTab() {
        for (WaiverListTab tab : tabs) {
            if (TextUtils.equals(tab.key, selectedTab)) {
                return tab;
            }
        }
        return null;
    }

    /**
     * Looks a tab up by status key. The action handlers use it with doc.state and fixed keys,
     * which must be among the six keys set in initTabs.
     */
    @NonNull
    private WaiverListTab findTab(String key) {
        for (WaiverListTab tab : tabs) {
            if (TextUtils.equals(tab.key, key)) {
                return tab;
            }
        }
        return null;
    }

    /**
     * Forwards every scan broadcast to onScanResult, which filters on the request id.
     */
    private final BroadcastReceiver scanReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onScanResult(intent);
        }
    };
}
