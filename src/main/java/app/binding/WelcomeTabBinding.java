/*
 * Collects eleven child views under a LinearLayout root into public final fields, so callers can
 * reach them without repeated lookups. bind is the only entry point. It searches for each id in a
 * fixed order, stops at the first one it cannot find and throws with that id's resource name, and
 * otherwise passes all results to the private constructor. No inflate method is present, so the
 * view tree must already exist.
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
import com.obmenia.waiverforever.widget.view.ReactiveTextView;

public final class WelcomeTabBinding implements ViewBinding {
  /**
   * Private and returned by getRoot; typed LinearLayout because of the cast in bind.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FrameLayout flContent;

  @NonNull
  public final FrameLayout flWelcomeContainer;

  @NonNull
  public final ImageView ivLoading;

  @NonNull
  public final LinearLayout llLoading;

  @NonNull
  public final LinearLayout llTabBar;

  @NonNull
  public final TextView tvDeviceCount;

  @NonNull
  public final ReactiveTextView tvTabOnBoarding;

  @NonNull
  public final ReactiveTextView tvTabUsage;

  @NonNull
  public final TextView tvTemplatesCount;

  @NonNull
  public final TextView tvUsage;

  /**
   * Held as plain View, so any view class under this id satisfies bind.
   */
  @NonNull
  public final View vNewMark;

  /**
   * Only bind invokes this, after confirming that every argument is non-null.
   */
  private WelcomeTabBinding(@NonNull LinearLayout rootView, @NonNull FrameLayout flContent,
      @NonNull FrameLayout flWelcomeContainer, @NonNull ImageView ivLoading,
      @NonNull LinearLayout llLoading, @NonNull LinearLayout llTabBar,
      @NonNull TextView tvDeviceCount, @NonNull ReactiveTextView tvTabOnBoarding,
      @NonNull ReactiveTextView tvTabUsage, @NonNull TextView tvTemplatesCount,
      @NonNull TextView tvUsage, @NonNull View vNewMark) {
    this.rootView = rootView;
    this.flContent = flContent;
    this.flWelcomeContainer = flWelcomeContainer;
    this.ivLoading = ivLoading;
    this.llLoading = llLoading;
    this.llTabBar = llTabBar;
    this.tvDeviceCount = tvDeviceCount;
    this.tvTabOnBoarding = tvTabOnBoarding;
    this.tvTabUsage = tvTabUsage;
    this.tvTemplatesCount = tvTemplatesCount;
    this.tvUsage = tvUsage;
    this.vNewMark = vNewMark;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WelcomeTabBinding bind(@NonNull View rootView) {
    // Each lookup sets id first, so a missing view is reported by its resource name.
    int id;
    // The lookup order decides which id is reported when several are missing, since only the first
    // absent one in this sequence is named. Example: with both iv_loading and tv_usage missing,
    // the message names iv_loading.
    missingId: {
      id = R.id.fl_content;
      FrameLayout flContent = ViewBindings.findChildViewById(rootView, id);
      if (flContent == null) {
        break missingId;
      }

      id = R.id.fl_welcome_container;
      FrameLayout flWelcomeContainer = ViewBindings.findChildViewById(rootView, id);
      if (flWelcomeContainer == null) {
        break missingId;
      }

      id = R.id.iv_loading;
      ImageView ivLoading = ViewBindings.findChildViewById(rootView, id);
      if (ivLoading == null) {
        break missingId;
      }

      id = R.id.ll_loading;
      LinearLayout llLoading = ViewBindings.findChildViewById(rootView, id);
      if (llLoading == null) {
        break missingId;
      }

      id = R.id.ll_tab_bar;
      LinearLayout llTabBar = ViewBindings.findChildViewById(rootView, id);
      if (llTabBar == null) {
        break missingId;
      }

      id = R.id.tv_device_count;
      TextView tvDeviceCount = ViewBindings.findChildViewById(rootView, id);
      if (tvDeviceCount == null) {
        break missingId;
      }

      id = R.id.tv_tab_on_boarding;
      ReactiveTextView tvTabOnBoarding = ViewBindings.findChildViewById(rootView, id);
      if (tvTabOnBoarding == null) {
        break missingId;
      }

      id = R.id.tv_tab_usage;
      ReactiveTextView tvTabUsage = ViewBindings.findChildViewById(rootView, id);
      if (tvTabUsage == null) {
        break missingId;
      }

      id = R.id.tv_templates_count;
      TextView tvTemplatesCount = ViewBindings.findChildViewById(rootView, id);
      if (tvTemplatesCount == null) {
        break missingId;
      }

      id = R.id.tv_usage;
      TextView tvUsage = ViewBindings.findChildViewById(rootView, id);
      if (tvUsage == null) {
        break missingId;
      }

      // This is the last check; reaching the return below means all eleven lookups found a view.
      id = R.id.v_new_mark;
      View vNewMark = ViewBindings.findChildViewById(rootView, id);
      if (vNewMark == null) {
        break missingId;
      }

      // The cast fails with ClassCastException if the root is not a LinearLayout, even after all
      // lookups have succeeded.
      return new WelcomeTabBinding((LinearLayout) rootView, flContent, flWelcomeContainer,
          ivLoading, llLoading, llTabBar, tvDeviceCount, tvTabOnBoarding, tvTabUsage,
          tvTemplatesCount, tvUsage, vNewMark);
    }
    // getResourceName gives the full name for id, which the message appends after its fixed
    // prefix.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
