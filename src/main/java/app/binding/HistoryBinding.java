/*
 * Holds typed references to the ten child views of a screen whose root is a LinearLayout, found by
 * looking each one up under a supplied root view. The static bind method is the only way to get an
 * instance: it checks every lookup in a fixed order and passes the results to the private
 * constructor, so every public field is non-null once an object exists. Callers read the fields
 * directly and use getRoot to place the tree. No inflate method is present, so the view must
 * already exist when bind is called.
 */
package app.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obmenia.waiverforever.R;
import com.obmenia.waiverforever.widget.view.DrawableCenterTextView;
import com.obmenia.waiverforever.widget.view.ReactiveFrameLayout;
import com.obmenia.waiverforever.widget.view.ReactiveLinearLayout;
import com.obmenia.waiverforever.widget.view.ReactiveTextView;

public final class HistoryBinding implements ViewBinding {
  /**
   * Kept private and typed as LinearLayout because bind casts the supplied view to that type;
   * getRoot is the only way to read it.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ReactiveFrameLayout flSettings;

  @NonNull
  public final LinearLayout llEnterKiosk;

  @NonNull
  public final ReactiveLinearLayout llEnterSplash;

  @NonNull
  public final ReactiveLinearLayout llManuallyUpload;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final SwipeRefreshLayout swipeRefreshLayout;

  @NonNull
  public final DrawableCenterTextView tvEmptyTip;

  @NonNull
  public final TextView tvErrorTip;

  @NonNull
  public final ReactiveTextView tvHistory;

  @NonNull
  public final TextView tvManuallyUploadTip;

  /**
   * Private so that only bind can construct an instance, and only after every lookup has
   * succeeded; the arguments are stored unchanged.
   */
  private HistoryBinding(@NonNull LinearLayout rootView, @NonNull ReactiveFrameLayout flSettings,
      @NonNull LinearLayout llEnterKiosk, @NonNull ReactiveLinearLayout llEnterSplash,
      @NonNull ReactiveLinearLayout llManuallyUpload, @NonNull RecyclerView recyclerView,
      @NonNull SwipeRefreshLayout swipeRefreshLayout, @NonNull DrawableCenterTextView tvEmptyTip,
      @NonNull TextView tvErrorTip, @NonNull ReactiveTextView tvHistory,
      @NonNull TextView tvManuallyUploadTip) {
    this.rootView = rootView;
    this.flSettings = flSettings;
    this.llEnterKiosk = llEnterKiosk;
    this.llEnterSplash = llEnterSplash;
    this.llManuallyUpload = llManuallyUpload;
    this.recyclerView = recyclerView;
    this.swipeRefreshLayout = swipeRefreshLayout;
    this.tvEmptyTip = tvEmptyTip;
    this.tvErrorTip = tvErrorTip;
    this.tvHistory = tvHistory;
    this.tvManuallyUploadTip = tvManuallyUploadTip;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HistoryBinding bind(@NonNull View rootView) {
    // Each lookup sets id first, so a missing view is reported by its resource name.
    int id;
    // The labeled block lets any failed lookup jump straight to the error path below with a single
    // break, skipping the remaining lookups and the constructor call.
    missingId: {
      id = R.id.fl_settings;
      ReactiveFrameLayout flSettings = ViewBindings.findChildViewById(rootView, id);
      if (flSettings == null) {
        break missingId;
      }

      id = R.id.ll_enter_kiosk;
      LinearLayout llEnterKiosk = ViewBindings.findChildViewById(rootView, id);
      if (llEnterKiosk == null) {
        break missingId;
      }

      id = R.id.ll_enter_splash;
      ReactiveLinearLayout llEnterSplash = ViewBindings.findChildViewById(rootView, id);
      if (llEnterSplash == null) {
        break missingId;
      }

      id = R.id.ll_manually_upload;
      ReactiveLinearLayout llManuallyUpload = ViewBindings.findChildViewById(rootView, id);
      if (llManuallyUpload == null) {
        break missingId;
      }

      id = R.id.recycler_view;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.swipe_refresh_layout;
      SwipeRefreshLayout swipeRefreshLayout = ViewBindings.findChildViewById(rootView, id);
      if (swipeRefreshLayout == null) {
        break missingId;
      }

      // Example: if the layout lacks tv_empty_tip, the six lookups before this one succeed and
      // this one returns null. id is left holding this id, and the exception message names it;
      // tv_error_tip and the later ids are never searched.
      id = R.id.tv_empty_tip;
      DrawableCenterTextView tvEmptyTip = ViewBindings.findChildViewById(rootView, id);
      if (tvEmptyTip == null) {
        break missingId;
      }

      id = R.id.tv_error_tip;
      TextView tvErrorTip = ViewBindings.findChildViewById(rootView, id);
      if (tvErrorTip == null) {
        break missingId;
      }

      id = R.id.tv_history;
      ReactiveTextView tvHistory = ViewBindings.findChildViewById(rootView, id);
      if (tvHistory == null) {
        break missingId;
      }

      id = R.id.tv_manually_upload_tip;
      TextView tvManuallyUploadTip = ViewBindings.findChildViewById(rootView, id);
      if (tvManuallyUploadTip == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the supplied root is not a LinearLayout, even when
      // every child was found.
      return new HistoryBinding((LinearLayout) rootView, flSettings, llEnterKiosk, llEnterSplash,
          llManuallyUpload, recyclerView, swipeRefreshLayout, tvEmptyTip, tvErrorTip, tvHistory,
          tvManuallyUploadTip);
    }
    // Reached only through a break; getResourceName turns the numeric id into its full resource
    // name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
