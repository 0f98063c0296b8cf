/*
 * Holds typed references into an inflated LinearLayout tree: a confirm button, a close image, a
 * RecyclerView and two text views. bind is the only way to build one. It finds each view by ID and
 * throws if any is absent.
 */
package app.binding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obmenia.waiverforever.R;

public final class ListDialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout root;

  @NonNull
  public final Button btnConfirm;

  @NonNull
  public final ImageView close;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final TextView tip;

  @NonNull
  public final TextView tvTitle;

  private ListDialogBinding(@NonNull LinearLayout root, @NonNull Button btnConfirm,
      @NonNull ImageView close, @NonNull RecyclerView recyclerView, @NonNull TextView tip,
      @NonNull TextView tvTitle) {
    this.root = root;
    this.btnConfirm = btnConfirm;
    this.close = close;
    this.recyclerView = recyclerView;
    this.tip = tip;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return root;
  }

  @NonNull
  public static ListDialogBinding bind(@NonNull View rootView) {
    // Tracks the lookup in progress, so the failure path after the block knows which ID to name.
    int id;
    missingId: {
      id = R.id.btn_confirm;
      Button btnConfirm = ViewBindings.findChildViewById(rootView, id);
      if (btnConfirm == null) {
        break missingId;
      }

      id = R.id.close;
      ImageView close = ViewBindings.findChildViewById(rootView, id);
      if (close == null) {
        break missingId;
      }

      id = R.id.recycler_view;
      // This only fetches the RecyclerView; no adapter or layout manager is set here.
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.tip;
      TextView tip = ViewBindings.findChildViewById(rootView, id);
      if (tip == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // The root type is not checked before this point, and the cast throws ClassCastException if
      // the inflated root is not a LinearLayout.
      return new ListDialogBinding((LinearLayout) rootView, btnConfirm, close, recyclerView, tip,
          tvTitle);
    }
    // Resolves the numeric ID to its resource name for the exception text, for example
    // package:id/close when the close image is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
