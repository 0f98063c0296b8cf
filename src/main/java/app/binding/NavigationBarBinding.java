/*
 * Binds a tree whose root is a NavigationBarView to typed references for its left, middle and
 * right views, a divider and a RadarView. bind finds seven children by ID and takes the eighth,
 * navigationBar, from the root itself. It then returns an instance or throws for the first missing
 * ID, and root and navigationBar end up as the same object.
 */
package app.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obmenia.waiverforever.R;
import com.obmenia.waiverforever.widget.view.NavigationBarView;
import com.obmenia.waiverforever.widget.view.RadarView;

public final class NavigationBarBinding implements ViewBinding {
  @NonNull
  private final NavigationBarView root;

  @NonNull
  public final FrameLayout flLeft;

  @NonNull
  public final ImageView ivRight;

  @NonNull
  public final LinearLayout llRight;

  @NonNull
  public final TextView middleView;

  @NonNull
  public final NavigationBarView navigationBar;

  @NonNull
  public final View navigationDivider;

  @NonNull
  public final RadarView rvMark;

  @NonNull
  public final TextView tvLeft;

  @NonNull
  public final TextView tvRight;

  private NavigationBarBinding(@NonNull NavigationBarView root, @NonNull FrameLayout flLeft,
      @NonNull ImageView ivRight, @NonNull LinearLayout llRight, @NonNull TextView middleView,
      @NonNull NavigationBarView navigationBar, @NonNull View navigationDivider,
      @NonNull RadarView rvMark, @NonNull TextView tvLeft, @NonNull TextView tvRight) {
    this.root = root;
    this.flLeft = flLeft;
    this.ivRight = ivRight;
    this.llRight = llRight;
    this.middleView = middleView;
    this.navigationBar = navigationBar;
    this.navigationDivider = navigationDivider;
    this.rvMark = rvMark;
    this.tvLeft = tvLeft;
    this.tvRight = tvRight;
  }

  @Override
  @NonNull
  public NavigationBarView getRoot() {
    return root;
  }

  @NonNull
  public static NavigationBarBinding bind(@NonNull android.view.View rootView) {
    int id;
    missingId: {
      id = R.id.fl_left;
      FrameLayout flLeft = ViewBindings.findChildViewById(rootView, id);
      if (flLeft == null) {
        break missingId;
      }

      id = R.id.iv_right;
      ImageView ivRight = ViewBindings.findChildViewById(rootView, id);
      if (ivRight == null) {
        break missingId;
      }

      id = R.id.ll_right;
      LinearLayout llRight = ViewBindings.findChildViewById(rootView, id);
      if (llRight == null) {
        break missingId;
      }

      id = R.id.middle_view;
      TextView middleView = ViewBindings.findChildViewById(rootView, id);
      if (middleView == null) {
        break missingId;
      }

      // findChildViewById searches only descendants, so the root is cast instead of looked up.
      // This cast runs before the remaining lookups, so a root that is not a NavigationBarView
      // throws ClassCastException here, even if later views are missing.
      NavigationBarView navigationBar = (NavigationBarView) rootView;

      // Typed as plain View, so any view class carrying this ID satisfies the lookup.
      id = R.id.navigation_divider;
      View navigationDivider = ViewBindings.findChildViewById(rootView, id);
      if (navigationDivider == null) {
        break missingId;
      }

      id = R.id.rv_mark;
      RadarView rvMark = ViewBindings.findChildViewById(rootView, id);
      if (rvMark == null) {
        break missingId;
      }

      id = R.id.tv_left;
      TextView tvLeft = ViewBindings.findChildViewById(rootView, id);
      if (tvLeft == null) {
        break missingId;
      }

      id = R.id.tv_right;
      TextView tvRight = ViewBindings.findChildViewById(rootView, id);
      if (tvRight == null) {
        break missingId;
      }

      // This cast repeats the one above and cannot fail at this point.
      return new NavigationBarBinding((NavigationBarView) rootView, flLeft, ivRight, llRight,
          middleView, navigationBar, navigationDivider, rvMark, tvLeft, tvRight);
    }
    // id is never set for navigationBar because no lookup is made for it, so a report always names
    // one of the seven child IDs.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
