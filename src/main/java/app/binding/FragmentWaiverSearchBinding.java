/*
 * Gives typed, non-null access to the twelve required views of a FrameLayout-rooted layout, plus
 * that root. bind casts the given root and looks the ids up in a fixed order. At the first id not
 * found it calls missing, which always throws; otherwise it builds the binding through the private
 * constructor. Callers inflate the layout themselves and pass its root to bind, and contentRoot is
 * that root rather than a looked-up view.
 */
package app.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.obmenia.waiverforever.R;
import com.obmenia.waiverforever.widget.view.ReactiveImageView;
import com.obmenia.waiverforever.widget.view.SearchBar;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class FragmentWaiverSearchBinding implements ViewBinding {
    @NonNull private final FrameLayout rootView;

    /**
     * Not found by id. bind passes the root for both this field and rootView, so the two fields
     * refer to one FrameLayout.
     */
    @NonNull public final FrameLayout contentRoot;
    @NonNull public final FrameLayout flFilter;
    @NonNull public final ImageView ivLoading;
    @NonNull public final ImageView ivMenu;
    /**
     * ivTags and ivTypes are cast to ReactiveImageView, so each id must belong to a view of that
     * class or a subclass, or bind throws ClassCastException.
     */
    @NonNull public final ReactiveImageView ivTags;
    @NonNull public final ReactiveImageView ivTypes;
    @NonNull public final LinearLayout llLoading;
    /**
     * recyclerView and recyclerViewFilter share a type and are told apart only by id. Swapping
     * them in the constructor call would compile and give each field the other's list.
     */
    @NonNull public final RecyclerView recyclerView;
    @NonNull public final RecyclerView recyclerViewFilter;
    @NonNull public final SearchBar searchBar;
    @NonNull public final SwipeRefreshLayout swipeRefreshLayout;
    @NonNull public final TextView tvEmptyTip;
    @NonNull public final TextView tvLoading;

    /**
     * Private, so instances come only from bind after every lookup has passed.
     */
    private FragmentWaiverSearchBinding(@NonNull FrameLayout rootView,
                                         @NonNull FrameLayout contentRoot,
                                         @NonNull FrameLayout flFilter,
                                         @NonNull ImageView ivLoading,
                                         @NonNull ImageView ivMenu,
                                         @NonNull ReactiveImageView ivTags,
                                         @NonNull ReactiveImageView ivTypes,
                                         @NonNull LinearLayout llLoading,
                                         @NonNull RecyclerView recyclerView,
                                         @NonNull RecyclerView recyclerViewFilter,
                                         @NonNull SearchBar searchBar,
                                         @NonNull SwipeRefreshLayout swipeRefreshLayout,
                                         @NonNull TextView tvEmptyTip,
                                         @NonNull TextView tvLoading) {
        this.rootView = rootView;
        this.contentRoot = contentRoot;
        this.flFilter = flFilter;
        this.ivLoading = ivLoading;
        this.ivMenu = ivMenu;
        this.ivTags = ivTags;
        this.ivTypes = ivTypes;
        this.llLoading = llLoading;
        this.recyclerView = recyclerView;
        this.recyclerViewFilter = recyclerViewFilter;
        this.searchBar = searchBar;
        this.swipeRefreshLayout = swipeRefreshLayout;
        this.tvEmptyTip = tvEmptyTip;
        this.tvLoading = tvLoading;
    }

    @NonNull
    @Override
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentWaiverSearchBinding bind(@NonNull View viewRoot) {
        // The cast runs before any lookup, so a root of another class throws ClassCastException at
        // once.
        FrameLayout root = (FrameLayout) viewRoot;
        int viewId;

        viewId = R.id.fl_filter;
        FrameLayout flFilter = (FrameLayout) ViewBindings.findChildViewById(viewRoot, viewId);
        // missing always throws, so the return only satisfies the compiler. If fl_filter is found
        // but iv_loading is absent, viewId is R.id.iv_loading at the failing check and the message
        // names it.
        if (flFilter == null) return missing(viewRoot, viewId);
        viewId = R.id.iv_loading;
        ImageView ivLoading = (ImageView) ViewBindings.findChildViewById(viewRoot, viewId);
        if (ivLoading == null) return missing(viewRoot, viewId);
        viewId = R.id.iv_menu;
        ImageView ivMenu = (ImageView) ViewBindings.findChildViewById(viewRoot, viewId);
        if (ivMenu == null) return missing(viewRoot, viewId);
        viewId = R.id.iv_tags;
        ReactiveImageView ivTags = (ReactiveImageView) ViewBindings.findChildViewById(viewRoot, viewId);
        if (ivTags == null) return missing(viewRoot, viewId);
        viewId = R.id.iv_types;
        ReactiveImageView ivTypes = (ReactiveImageView) ViewBindings.findChildViewById(viewRoot, viewId);
        if (ivTypes == null) return missing(viewRoot, viewId);
        viewId = R.id.ll_loading;
        LinearLayout llLoading = (LinearLayout) ViewBindings.findChildViewById(viewRoot, viewId);
        if (llLoading == null) return missing(viewRoot, viewId);
        viewId = R.id.recycler_view;
        RecyclerView recyclerView = (RecyclerView) ViewBindings.findChildViewById(viewRoot, viewId);
        if (recyclerView == null) return missing(viewRoot, viewId);
        viewId = R.id.recycler_view_filter;
        RecyclerView recyclerViewFilter = (RecyclerView) ViewBindings.findChildViewById(viewRoot, viewId);
        if (recyclerViewFilter == null) return missing(viewRoot, viewId);
        // searchBar and swipeRefreshLayout are camelCase ids, unlike the others, so the R.id names
        // used here must match the layout exactly.
        viewId = R.id.searchBar;
        SearchBar searchBar = (SearchBar) ViewBindings.findChildViewById(viewRoot, viewId);
        if (searchBar == null) return missing(viewRoot, viewId);
        viewId = R.id.swipeRefreshLayout;
        SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) ViewBindings.findChildViewById(viewRoot, viewId);
        if (swipeRefreshLayout == null) return missing(viewRoot, viewId);
        viewId = R.id.tv_empty_tip;
        TextView tvEmptyTip = (TextView) ViewBindings.findChildViewById(viewRoot, viewId);
        if (tvEmptyTip == null) return missing(viewRoot, viewId);
        viewId = R.id.tv_loading;
        TextView tvLoading = (TextView) ViewBindings.findChildViewById(viewRoot, viewId);
        if (tvLoading == null) return missing(viewRoot, viewId);

        // root fills both rootView and contentRoot.
        return new FragmentWaiverSearchBinding(root,
                root,
                flFilter,
                ivLoading,
                ivMenu,
                ivTags,
                ivTypes,
                llLoading,
                recyclerView,
                recyclerViewFilter,
                searchBar,
                swipeRefreshLayout,
                tvEmptyTip,
                tvLoading);
    }

    /**
     * Always throws. The message uses getResourceName, which gives the full package:type/entry
     * name of the id that failed.
     */
    private static FragmentWaiverSearchBinding missing(View root, int id) {
        throw new NullPointerException(
                "Missing required view with ID: " + root.getResources().getResourceName(id));
    }
}
