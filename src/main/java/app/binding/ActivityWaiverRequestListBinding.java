/*
 * Binds the activity_waiver_request_list layout, giving typed access to a search field, cancel and
 * title texts, a filter bar, a new-request row, a swipe refresh layout around a RecyclerView, and
 * separate loading and empty panels. Both inflate overloads inflate the layout and end in bind,
 * which can also take a view inflated elsewhere. bind looks up twelve child IDs, throwing a
 * NullPointerException naming the first one absent, and takes the root itself as rootContent
 * without any lookup. The result exposes every view as a final field, while getRoot returns the
 * root LinearLayout.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obmenia.rn.tab.templates.waiverrequestlist.WaiverRequestListFilterBar;
import com.obmenia.waiverforever.R;
import com.obmenia.waiverforever.widget.view.EditTextEx;
import com.obmenia.waiverforever.widget.view.ReactiveLinearLayout;
import com.obmenia.waiverforever.widget.view.ReactiveTextView;

/** Typed binder for activity_waiver_request_list.xml. */
public final class ActivityWaiverRequestListBinding implements ViewBinding {
  /**
   * The view passed to bind, cast to LinearLayout; it is the same object as rootContent.
   */
  @NonNull
  private final LinearLayout root;

  @NonNull
  public final EditTextEx searchInput;

  @NonNull
  public final ImageView loadingIcon;

  /**
   * Not a separate child: bind assigns the root view here, so changes made through rootContent and
   * through getRoot act on one LinearLayout.
   */
  @NonNull
  public final LinearLayout rootContent;

  @NonNull
  public final LinearLayout emptyLayout;

  @NonNull
  public final LinearLayout loadingLayout;

  /**
   * Looked up as the custom ReactiveLinearLayout class, so the layout must declare that class at
   * ll_new_request.
   */
  @NonNull
  public final ReactiveLinearLayout newRequestLayout;

  /**
   * Found by recycler_view anywhere below the root; bind does not check that it sits inside
   * refreshLayout.
   */
  @NonNull
  public final RecyclerView recyclerView;

  /**
   * Found by swipe_refresh_layout as its own lookup, independent of recyclerView.
   */
  @NonNull
  public final SwipeRefreshLayout refreshLayout;

  @NonNull
  public final ReactiveTextView cancelText;

  @NonNull
  public final TextView emptyText;

  @NonNull
  public final TextView loadingText;

  @NonNull
  public final TextView titleText;

  /**
   * Typed as the filter bar class from the tab templates package, so the view at waiver_filter_bar
   * must be of that class or the assignment in bind throws ClassCastException.
   */
  @NonNull
  public final WaiverRequestListFilterBar filterBar;

  /**
   * Private, so instances exist only through bind once every lookup has succeeded; root and
   * rootContent arrive as the same object.
   */
  private ActivityWaiverRequestListBinding(
      @NonNull LinearLayout root,
      @NonNull EditTextEx searchInput,
      @NonNull ImageView loadingIcon,
      @NonNull LinearLayout rootContent,
      @NonNull LinearLayout emptyLayout,
      @NonNull LinearLayout loadingLayout,
      @NonNull ReactiveLinearLayout newRequestLayout,
      @NonNull RecyclerView recyclerView,
      @NonNull SwipeRefreshLayout refreshLayout,
      @NonNull ReactiveTextView cancelText,
      @NonNull TextView emptyText,
      @NonNull TextView loadingText,
      @NonNull TextView titleText,
      @NonNull WaiverRequestListFilterBar filterBar) {
    this.root = root;
    this.searchInput = searchInput;
    this.loadingIcon = loadingIcon;
    this.rootContent = rootContent;
    this.emptyLayout = emptyLayout;
    this.loadingLayout = loadingLayout;
    this.newRequestLayout = newRequestLayout;
    this.recyclerView = recyclerView;
    this.refreshLayout = refreshLayout;
    this.cancelText = cancelText;
    this.emptyText = emptyText;
    this.loadingText = loadingText;
    this.titleText = titleText;
    this.filterBar = filterBar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return root;
  }

  @NonNull
  public static ActivityWaiverRequestListBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attachment; the caller places the root, typically via
    // setContentView.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityWaiverRequestListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent supplies layout params for the root while attaching is done by the addView below;
    // attachToParent true with a null parent throws a NullPointerException there.
    View root = inflater.inflate(R.layout.activity_waiver_request_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityWaiverRequestListBinding bind(@NonNull View view) {
    EditTextEx searchInput;
    ImageView loadingIcon;
    LinearLayout rootContent;
    LinearLayout emptyLayout;
    LinearLayout loadingLayout;
    ReactiveLinearLayout newRequestLayout;
    RecyclerView recyclerView;
    SwipeRefreshLayout refreshLayout;
    ReactiveTextView cancelText;
    TextView emptyText;
    TextView loadingText;
    TextView titleText;
    WaiverRequestListFilterBar filterBar;

    // The generic lookup casts to the declared field type on assignment, so a view of another
    // class at this ID throws ClassCastException instead of yielding null.
    searchInput = ViewBindings.findChildViewById(view, R.id.et_search_keyword);
    if (searchInput == null) {
      throw new NullPointerException(missingId(view, R.id.et_search_keyword));
    }
    loadingIcon = ViewBindings.findChildViewById(view, R.id.iv_loading);
    if (loadingIcon == null) {
      throw new NullPointerException(missingId(view, R.id.iv_loading));
    }
    // The root is cast directly instead of searched for, since findChildViewById looks only below
    // the root; a root that is not a LinearLayout throws ClassCastException here, before the
    // remaining IDs are checked.
    rootContent = (LinearLayout) view;
    emptyLayout = ViewBindings.findChildViewById(view, R.id.ll_empty);
    if (emptyLayout == null) {
      throw new NullPointerException(missingId(view, R.id.ll_empty));
    }
    loadingLayout = ViewBindings.findChildViewById(view, R.id.ll_loading);
    if (loadingLayout == null) {
      throw new NullPointerException(missingId(view, R.id.ll_loading));
    }
    newRequestLayout = ViewBindings.findChildViewById(view, R.id.ll_new_request);
    if (newRequestLayout == null) {
      throw new NullPointerException(missingId(view, R.id.ll_new_request));
    }
    recyclerView = ViewBindings.findChildViewById(view, R.id.recycler_view);
    if (recyclerView == null) {
      throw new NullPointerException(missingId(view, R.id.recycler_view));
    }
    // Checked before the texts, so with several IDs absent only the first in this order is
    // reported.
    refreshLayout = ViewBindings.findChildViewById(view, R.id.swipe_refresh_layout);
    if (refreshLayout == null) {
      throw new NullPointerException(missingId(view, R.id.swipe_refresh_layout));
    }
    cancelText = ViewBindings.findChildViewById(view, R.id.tv_cancel);
    if (cancelText == null) {
      throw new NullPointerException(missingId(view, R.id.tv_cancel));
    }
    emptyText = ViewBindings.findChildViewById(view, R.id.tv_empty_tip);
    if (emptyText == null) {
      throw new NullPointerException(missingId(view, R.id.tv_empty_tip));
    }
    loadingText = ViewBindings.findChildViewById(view, R.id.tv_loading);
    if (loadingText == null) {
      throw new NullPointerException(missingId(view, R.id.tv_loading));
    }
    titleText = ViewBindings.findChildViewById(view, R.id.tv_title);
    if (titleText == null) {
      throw new NullPointerException(missingId(view, R.id.tv_title));
    }
    // The last lookup; the filter bar is required like every other view here, so a layout variant
    // without it cannot be bound.
    filterBar = ViewBindings.findChildViewById(view, R.id.waiver_filter_bar);
    if (filterBar == null) {
      throw new NullPointerException(missingId(view, R.id.waiver_filter_bar));
    }
    // The view is passed twice, as root and as rootContent, both already cast to LinearLayout.
    return new ActivityWaiverRequestListBinding((LinearLayout) view, searchInput, loadingIcon,
        rootContent, emptyLayout, loadingLayout, newRequestLayout, recyclerView, refreshLayout,
        cancelText, emptyText, loadingText, titleText, filterBar);
  }

  @NonNull
  private static String missingId(@NonNull View view, int id) {
    // getResourceName converts the int ID to its package:type/entry name for the exception
    // message.
    return "Missing required view with ID: " + view.getResources().getResourceName(id);
  }
}
