/*
 * Binds an inflated LinearLayout tree to four final fields: a RecyclerView, two text views and a
 * WaiverLoadingView. bind checks each by ID in order and returns a complete instance, or throws
 * for the first one not found.
 */
package app.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obmenia.rn.tab.WaiverLoadingView;
import com.obmenia.waiverforever.R;

public final class ListPageBinding implements ViewBinding {
  @NonNull
  private final LinearLayout root;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final TextView tvBack;

  @NonNull
  public final TextView tvEmptyTip;

  @NonNull
  public final WaiverLoadingView waiverLoadingView;

  private ListPageBinding(@NonNull LinearLayout root, @NonNull RecyclerView recyclerView,
      @NonNull TextView tvBack, @NonNull TextView tvEmptyTip,
      @NonNull WaiverLoadingView waiverLoadingView) {
    this.root = root;
    this.recyclerView = recyclerView;
    this.tvBack = tvBack;
    this.tvEmptyTip = tvEmptyTip;
    this.waiverLoadingView = waiverLoadingView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return root;
  }

  @NonNull
  public static ListPageBinding bind(@NonNull View rootView) {
    // Set before every lookup, so after a break it names the view that failed.
    int id;
    missingId: {
      id = R.id.recycler_view;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.tv_back;
      TextView tvBack = ViewBindings.findChildViewById(rootView, id);
      if (tvBack == null) {
        break missingId;
      }

      id = R.id.tv_empty_tip;
      TextView tvEmptyTip = ViewBindings.findChildViewById(rootView, id);
      if (tvEmptyTip == null) {
        break missingId;
      }

      id = R.id.waiverLoadingView;
      WaiverLoadingView waiverLoadingView = ViewBindings.findChildViewById(rootView, id);
      if (waiverLoadingView == null) {
        break missingId;
      }

      // Runs only if none of the four lookups broke out; the cast fails with ClassCastException
      // for a root that is not a LinearLayout.
      return new ListPageBinding((LinearLayout) rootView, recyclerView, tvBack, tvEmptyTip,
          waiverLoadingView);
    }
    // If recycler_view is absent the search stops there, so a tv_empty_tip missing from the same
    // tree is not reported until the first one is present.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
