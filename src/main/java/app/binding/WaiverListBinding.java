/*
 * Wraps an already inflated list-screen layout in final typed references to its views. bind builds
 * every instance, since no inflate method exists here. bind looks up each child by ID in a fixed
 * order and either returns a complete binding or throws, naming the first missing ID. One field
 * differs from the rest: contentLayout is never looked up. It is the root view itself, cast to
 * LinearLayout partway through the chain, so it and getRoot return the same object.
 */
package app.binding;

import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obmenia.rn.tab.templates.WaiverListFilterBar;
import com.obmenia.waiverforever.R;
import com.obmenia.waiverforever.widget.view.EditTextEx;
import com.obmenia.waiverforever.widget.view.ReactiveLinearLayout;
import com.obmenia.waiverforever.widget.view.ReactiveTextView;

public final class WaiverListBinding implements ViewBinding {
    /**
     * Private and returned by getRoot; bind passes the same object as contentLayout, so the two
     * always refer to one view.
     */
    @NonNull
    private final LinearLayout root;

    /**
     * Bound from et_search_keyword as an EditTextEx, so the layout must use that class under that
     * ID.
     */
    @NonNull
    public final EditTextEx searchInput;

    @NonNull
    public final HorizontalScrollView tabScrollView;

    @NonNull
    public final ImageView loadingImage;

    @NonNull
    public final ImageView scanQrCodeImage;

    @NonNull
    public final ImageView sortTypeImage;

    /**
     * Same object as root: bind passes the cast root view for both parameters, so any change made
     * through contentLayout affects the view that getRoot returns.
     */
    @NonNull
    public final LinearLayout contentLayout;

    @NonNull
    public final LinearLayout emptyLayout;

    @NonNull
    public final LinearLayout filterContainer;

    @NonNull
    public final LinearLayout loadingLayout;

    /**
     * Looked up from ll_sort as a ReactiveLinearLayout, unlike the other layouts typed as
     * LinearLayout; a plain LinearLayout under that ID would fail the cast in bind.
     */
    @NonNull
    public final ReactiveLinearLayout sortLayout;

    @NonNull
    public final LinearLayout tabsLayout;

    /**
     * recyclerView and swipeRefreshLayout are both searched from the root, not one inside the
     * other, so bind does not check how they are nested.
     */
    @NonNull
    public final RecyclerView recyclerView;

    @NonNull
    public final SwipeRefreshLayout swipeRefreshLayout;

    @NonNull
    public final ReactiveTextView cancelText;

    /**
     * cancelText and clearFiltersText are ReactiveTextViews, while the other texts are plain
     * TextViews; each must match its declared class or bind throws ClassCastException.
     */
    @NonNull
    public final ReactiveTextView clearFiltersText;

    @NonNull
    public final TextView emptyPromptText;

    @NonNull
    public final TextView emptyPrompt1Text;

    @NonNull
    public final TextView emptyTipText;

    @NonNull
    public final TextView loadingText;

    @NonNull
    public final TextView sortText;

    @NonNull
    public final TextView titleText;

    @NonNull
    public final TextView totalCountText;

    /**
     * The last lookup in bind's chain, so a layout lacking waiver_filter_bar fails only after
     * every other view was found.
     */
    @NonNull
    public final WaiverListFilterBar filterBar;

    /**
     * Private, so only bind creates instances; root and contentLayout are separate parameters that
     * receive the same reference.
     */
    private WaiverListBinding(@NonNull LinearLayout root, @NonNull EditTextEx searchInput,
            @NonNull HorizontalScrollView tabScrollView, @NonNull ImageView loadingImage,
            @NonNull ImageView scanQrCodeImage, @NonNull ImageView sortTypeImage,
            @NonNull LinearLayout contentLayout, @NonNull LinearLayout emptyLayout,
            @NonNull LinearLayout filterContainer, @NonNull LinearLayout loadingLayout,
            @NonNull ReactiveLinearLayout sortLayout, @NonNull LinearLayout tabsLayout,
            @NonNull RecyclerView recyclerView, @NonNull SwipeRefreshLayout swipeRefreshLayout,
            @NonNull ReactiveTextView cancelText, @NonNull ReactiveTextView clearFiltersText,
            @NonNull TextView emptyPromptText, @NonNull TextView emptyPrompt1Text,
            @NonNull TextView emptyTipText, @NonNull TextView loadingText, @NonNull TextView sortText,
            @NonNull TextView titleText, @NonNull TextView totalCountText,
            @NonNull WaiverListFilterBar filterBar) {
        this.root = root;
        this.searchInput = searchInput;
        this.tabScrollView = tabScrollView;
        this.loadingImage = loadingImage;
        this.scanQrCodeImage = scanQrCodeImage;
        this.sortTypeImage = sortTypeImage;
        this.contentLayout = contentLayout;
        this.emptyLayout = emptyLayout;
        this.filterContainer = filterContainer;
        this.loadingLayout = loadingLayout;
        this.sortLayout = sortLayout;
        this.tabsLayout = tabsLayout;
        this.recyclerView = recyclerView;
        this.swipeRefreshLayout = swipeRefreshLayout;
        this.cancelText = cancelText;
        this.clearFiltersText = clearFiltersText;
        this.emptyPromptText = emptyPromptText;
        this.emptyPrompt1Text = emptyPrompt1Text;
        this.emptyTipText = emptyTipText;
        this.loadingText = loadingText;
        this.sortText = sortText;
        this.titleText = titleText;
        this.totalCountText = totalCountText;
        this.filterBar = filterBar;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return root;
    }

    @NonNull
    public static WaiverListBinding bind(@NonNull View rootView) {
        // Holds the ID of the lookup in progress so the exception at the end names the first view
        // that was missing.
        int id;
        id = R.id.et_search_keyword;
        // findChildViewById searches beneath the root only and returns null when the ID is absent;
        // the returned view is cast to the variable's type, so a different class under this ID
        // throws ClassCastException.
        EditTextEx searchInput = ViewBindings.findChildViewById(rootView, id);
        if (searchInput != null) {
            id = R.id.hsv_tab_layout;
            HorizontalScrollView tabScrollView = ViewBindings.findChildViewById(rootView, id);
            if (tabScrollView != null) {
                // iv_loading, ll_loading and tv_loading are three separate required IDs, each
                // checked on its own.
                id = R.id.iv_loading;
                ImageView loadingImage = ViewBindings.findChildViewById(rootView, id);
                if (loadingImage != null) {
                    id = R.id.iv_scan_qr_code;
                    ImageView scanQrCodeImage = ViewBindings.findChildViewById(rootView, id);
                    if (scanQrCodeImage != null) {
                        id = R.id.iv_sort_type;
                        ImageView sortTypeImage = ViewBindings.findChildViewById(rootView, id);
                        if (sortTypeImage != null) {
                            // The root is cast here, after five lookups and before the rest, so a
                            // root that is not a LinearLayout throws ClassCastException at this
                            // point rather than the missing-view exception. The one cast result
                            // serves as both root and contentLayout.
                            LinearLayout root = (LinearLayout) rootView;
                            id = R.id.ll_empty;
                            // ll_empty and the three empty-state texts below are all required,
                            // even though they make up one empty state.
                            LinearLayout emptyLayout = ViewBindings.findChildViewById(rootView, id);
                            if (emptyLayout != null) {
                                id = R.id.ll_filter_container;
                                LinearLayout filterContainer = ViewBindings.findChildViewById(rootView, id);
                                if (filterContainer != null) {
                                    id = R.id.ll_loading;
                                    LinearLayout loadingLayout = ViewBindings.findChildViewById(rootView, id);
                                    if (loadingLayout != null) {
                                        id = R.id.ll_sort;
                                        ReactiveLinearLayout sortLayout = ViewBindings.findChildViewById(rootView, id);
                                        if (sortLayout != null) {
                                            id = R.id.ll_tabs;
                                            LinearLayout tabsLayout = ViewBindings.findChildViewById(rootView, id);
                                            if (tabsLayout != null) {
                                                id = R.id.recycler_view;
                                                // Required like the rest; bind sets no adapter or
                                                // layout manager on it.
                                                RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
                                                if (recyclerView != null) {
                                                    id = R.id.swipe_refresh_layout;
                                                    SwipeRefreshLayout swipeRefreshLayout = ViewBindings.findChildViewById(rootView, id);
                                                    if (swipeRefreshLayout != null) {
                                                        id = R.id.tv_cancel;
                                                        ReactiveTextView cancelText = ViewBindings.findChildViewById(rootView, id);
                                                        if (cancelText != null) {
                                                            id = R.id.tv_clear_filters;
                                                            ReactiveTextView clearFiltersText = ViewBindings.findChildViewById(rootView, id);
                                                            if (clearFiltersText != null) {
                                                                id = R.id.tv_empty_prompt;
                                                                TextView emptyPromptText = ViewBindings.findChildViewById(rootView, id);
                                                                if (emptyPromptText != null) {
                                                                    id = R.id.tv_empty_prompt_1;
                                                                    TextView emptyPrompt1Text = ViewBindings.findChildViewById(rootView, id);
                                                                    if (emptyPrompt1Text != null) {
                                                                        id = R.id.tv_empty_tip;
                                                                        TextView emptyTipText = ViewBindings.findChildViewById(rootView, id);
                                                                        if (emptyTipText != null) {
                                                                            id = R.id.tv_loading;
                                                                            TextView loadingText = ViewBindings.findChildViewById(rootView, id);
                                                                            if (loadingText != null) {
                                                                                id = R.id.tv_sort;
                                                                                TextView sortText = ViewBindings.findChildViewById(rootView, id);
                                                                                if (sortText != null) {
                                                                                    // tv_title is required here independently of any
                                                                                    // view with the same ID name in other layouts; each
                                                                                    // binding resolves it within its own root.
                                                                                    id = R.id.tv_title;
                                                                                    TextView titleText = ViewBindings.findChildViewById(rootView, id);
                                                                                    if (titleText != null) {
                                                                                        id = R.id.tv_total_count;
                                                                                        TextView totalCountText = ViewBindings.findChildViewById(rootView, id);
                                                                                        if (totalCountText != null) {
                                                                                            id = R.id.waiver_filter_bar;
                                                                                            // Final lookup; only after it succeeds is the
                                                                                            // binding constructed.
                                                                                            WaiverListFilterBar filterBar = ViewBindings.findChildViewById(rootView, id);
                                                                                            if (filterBar != null) {
                                                                                                // Arguments are positional and root appears twice,
                                                                                                // once as root and once in the contentLayout slot.
                                                                                                // Many neighbours share a type, so reordering them
                                                                                                // would still compile but bind the wrong views.
                                                                                                return new WaiverListBinding(root, searchInput,
                                                                                                        tabScrollView, loadingImage, scanQrCodeImage,
                                                                                                        sortTypeImage, root, emptyLayout, filterContainer,
                                                                                                        loadingLayout, sortLayout, tabsLayout,
                                                                                                        recyclerView, swipeRefreshLayout, cancelText,
                                                                                                        clearFiltersText, emptyPromptText,
                                                                                                        emptyPrompt1Text, emptyTipText, loadingText,
                                                                                                        sortText, titleText, totalCountText, filterBar);
                                                                                            }
                                                                                        }
                                                                                    }
                                                                                }
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // For example, if every view through ll_filter_container exists but ll_loading is missing,
        // id holds R.id.ll_loading here and the message names it; the root cast has already run by
        // then.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
