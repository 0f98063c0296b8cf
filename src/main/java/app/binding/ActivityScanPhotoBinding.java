/*
 * Binds the scan-photo layout, whose FrameLayout root holds a ReactiveFrameLayout close control
 * and a ViewPager. Callers get an instance only through inflate or bind. bind checks both children
 * by id, in that order, before the private constructor runs. On the first absent child it throws a
 * NullPointerException carrying the resource name from getResourceName.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import androidx.viewbinding.ViewBindings;
import androidx.viewbinding.ViewBinding;

import com.obmenia.waiverforever.R;
import com.obmenia.waiverforever.widget.view.ReactiveFrameLayout;

public final class ActivityScanPhotoBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ReactiveFrameLayout flClose;

  @NonNull
  public final ViewPager viewPager;

  private ActivityScanPhotoBinding(@NonNull FrameLayout rootView,
      @NonNull ReactiveFrameLayout flClose, @NonNull ViewPager viewPager) {
    this.rootView = rootView;
    this.flClose = flClose;
    this.viewPager = viewPager;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityScanPhotoBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent and attach set to false, the root gets no parent-derived layout
    // parameters and the caller must attach it itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityScanPhotoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_scan_photo, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityScanPhotoBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.fl_close;
      ReactiveFrameLayout flClose = ViewBindings.findChildViewById(rootView, id);
      if (flClose == null) {
        break missingId;
      }

      id = R.id.view_pager;
      ViewPager viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      return new ActivityScanPhotoBinding((FrameLayout) rootView, flClose, viewPager);
    }
    // getResourceName turns the numeric id into its package:type/entry form, so a missing
    // view_pager is reported by name rather than as an integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
