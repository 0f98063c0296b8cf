/*
 * Binds six child views, three FrameLayouts and three TextViews, under a root held as a plain
 * View, so any root type is accepted without a cast. bind looks them up in a fixed order and
 * builds the object only when all six are present. Otherwise it throws with the resource name of
 * the first missing id. There is no inflate method, so the caller passes in a view that already
 * exists.
 */
package app.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obmenia.waiverforever.R;

public final class TemplateFilterBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final FrameLayout flDates;

  @NonNull
  public final FrameLayout flSource;

  @NonNull
  public final FrameLayout flTemplates;

  @NonNull
  public final TextView tvDates;

  @NonNull
  public final TextView tvSource;

  @NonNull
  public final TextView tvTemplate;

  /**
   * Private; bind calls it only after every lookup has returned non-null, which is what keeps the
   * public fields non-null.
   */
  private TemplateFilterBinding(@NonNull View rootView, @NonNull FrameLayout flDates,
      @NonNull FrameLayout flSource, @NonNull FrameLayout flTemplates, @NonNull TextView tvDates,
      @NonNull TextView tvSource, @NonNull TextView tvTemplate) {
    this.rootView = rootView;
    this.flDates = flDates;
    this.flSource = flSource;
    this.flTemplates = flTemplates;
    this.tvDates = tvDates;
    this.tvSource = tvSource;
    this.tvTemplate = tvTemplate;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static TemplateFilterBinding bind(@NonNull View rootView) {
    // Each lookup sets id first, so a missing view is reported by its resource name.
    int id;
    missingId: {
      id = R.id.fl_dates;
      FrameLayout flDates = ViewBindings.findChildViewById(rootView, id);
      if (flDates == null) {
        break missingId;
      }

      id = R.id.fl_source;
      FrameLayout flSource = ViewBindings.findChildViewById(rootView, id);
      if (flSource == null) {
        break missingId;
      }

      // Example: a layout holding fl_dates and fl_source but not fl_templates fails here, and the
      // message names fl_templates even if all three TextViews are present.
      id = R.id.fl_templates;
      FrameLayout flTemplates = ViewBindings.findChildViewById(rootView, id);
      if (flTemplates == null) {
        break missingId;
      }

      id = R.id.tv_dates;
      TextView tvDates = ViewBindings.findChildViewById(rootView, id);
      if (tvDates == null) {
        break missingId;
      }

      id = R.id.tv_source;
      TextView tvSource = ViewBindings.findChildViewById(rootView, id);
      if (tvSource == null) {
        break missingId;
      }

      id = R.id.tv_template;
      TextView tvTemplate = ViewBindings.findChildViewById(rootView, id);
      if (tvTemplate == null) {
        break missingId;
      }

      return new TemplateFilterBinding(rootView, flDates, flSource, flTemplates, tvDates, tvSource,
          tvTemplate);
    }
    // Reached only by a break, with id holding the lookup that returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
