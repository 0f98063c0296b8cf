/*
 * Binds the single-waiver detail screen: an action button, a container for fields, a loading panel
 * with an image and text, and an error panel with text. bind resolves the children one at a time
 * and stops at the first one missing. It then throws with that child's resource name, so a layout
 * mismatch points straight at the ID involved.
 */
package app.binding;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obmenia.waiverforever.R;

/**
 * Typed references to the children of R.layout.fragment_single_waiver_detail. The fragment
 * inflates the layout itself and passes the root to bind.
 */
public final class SingleWaiverDetailBinding implements ViewBinding {
  @NonNull
  private final FrameLayout root;

  @NonNull
  public final Button btnAction;

  @NonNull
  public final LinearLayout fieldsContainer;

  @NonNull
  public final ImageView ivLoading;

  @NonNull
  public final LinearLayout llError;

  @NonNull
  public final LinearLayout llLoading;

  @NonNull
  public final TextView tvError;

  @NonNull
  public final TextView tvLoading;

  private SingleWaiverDetailBinding(@NonNull FrameLayout root, @NonNull Button btnAction,
      @NonNull LinearLayout fieldsContainer, @NonNull ImageView ivLoading,
      @NonNull LinearLayout llError, @NonNull LinearLayout llLoading, @NonNull TextView tvError,
      @NonNull TextView tvLoading) {
    this.root = root;
    this.btnAction = btnAction;
    this.fieldsContainer = fieldsContainer;
    this.ivLoading = ivLoading;
    this.llError = llError;
    this.llLoading = llLoading;
    this.tvError = tvError;
    this.tvLoading = tvLoading;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return root;
  }

  @NonNull
  public static SingleWaiverDetailBinding bind(@NonNull View rootView) {
    // Always holds the ID currently being looked up, so after a break it names the first child
    // that was not found.
    int id;
    // Labelled block: each break skips the return and lands on the throw below. The order of
    // lookups decides which ID is reported when several are absent.
    missingId: {
      id = R.id.btn_action;
      Button btnAction = ViewBindings.findChildViewById(rootView, id);
      if (btnAction == null) {
        break missingId;
      }

      id = R.id.fields_container;
      LinearLayout fieldsContainer = ViewBindings.findChildViewById(rootView, id);
      if (fieldsContainer == null) {
        break missingId;
      }

      id = R.id.iv_loading;
      ImageView ivLoading = ViewBindings.findChildViewById(rootView, id);
      if (ivLoading == null) {
        break missingId;
      }

      id = R.id.ll_error;
      LinearLayout llError = ViewBindings.findChildViewById(rootView, id);
      if (llError == null) {
        break missingId;
      }

      id = R.id.ll_loading;
      LinearLayout llLoading = ViewBindings.findChildViewById(rootView, id);
      if (llLoading == null) {
        break missingId;
      }

      id = R.id.tv_error;
      TextView tvError = ViewBindings.findChildViewById(rootView, id);
      if (tvError == null) {
        break missingId;
      }

      id = R.id.tv_loading;
      TextView tvLoading = ViewBindings.findChildViewById(rootView, id);
      if (tvLoading == null) {
        break missingId;
      }

      // Reached only when all seven children were found. The cast requires the root passed in to
      // be a FrameLayout.
      return new SingleWaiverDetailBinding((FrameLayout) rootView, btnAction, fieldsContainer,
          ivLoading, llError, llLoading, tvError, tvLoading);
    }
    // getResourceName turns the numeric ID into its package:type/name form, ending for example in
    // id/tv_error, so the message shows the layout's ID name rather than a number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
