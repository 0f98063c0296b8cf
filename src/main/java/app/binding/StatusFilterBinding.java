/*
 * Binds four child views, two FrameLayouts and two TextViews, under a root that is kept as a plain
 * View. bind looks them up in order and constructs the object only if all are found; otherwise it
 * throws, naming the first missing id.
 */
package app.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obmenia.waiverforever.R;

public final class StatusFilterBinding implements ViewBinding {
  /**
   * Typed as View, so bind takes the root without any cast, and any view type is accepted as the
   * root.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final FrameLayout flDates;

  @NonNull
  public final FrameLayout flStatus;

  @NonNull
  public final TextView tvDates;

  @NonNull
  public final TextView tvStatus;

  private StatusFilterBinding(@NonNull View rootView, @NonNull FrameLayout flDates,
      @NonNull FrameLayout flStatus, @NonNull TextView tvDates, @NonNull TextView tvStatus) {
    this.rootView = rootView;
    this.flDates = flDates;
    this.flStatus = flStatus;
    this.tvDates = tvDates;
    this.tvStatus = tvStatus;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static StatusFilterBinding bind(@NonNull View rootView) {
    // Each lookup sets id first, so a missing view is reported by its resource name.
    int id;
    missingId: {
      id = R.id.fl_dates;
      FrameLayout flDates = ViewBindings.findChildViewById(rootView, id);
      if (flDates == null) {
        break missingId;
      }

      // Example: if fl_status is missing, fl_dates is found first, then this lookup's null breaks
      // out and the message names fl_status; tv_dates and tv_status are not searched.
      id = R.id.fl_status;
      FrameLayout flStatus = ViewBindings.findChildViewById(rootView, id);
      if (flStatus == null) {
        break missingId;
      }

      id = R.id.tv_dates;
      TextView tvDates = ViewBindings.findChildViewById(rootView, id);
      if (tvDates == null) {
        break missingId;
      }

      id = R.id.tv_status;
      TextView tvStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvStatus == null) {
        break missingId;
      }

      // There is no cast here, so unlike the LinearLayout-rooted bindings, any root type passes
      // once the four children are found.
      return new StatusFilterBinding(rootView, flDates, flStatus, tvDates, tvStatus);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
