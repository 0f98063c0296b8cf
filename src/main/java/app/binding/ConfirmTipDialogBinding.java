/*
 * Gives typed access to a confirm-tip dialog whose root is a LinearLayout and which holds a close
 * image, a confirm view and a tip text. There is no inflate method here, so callers inflate the
 * layout themselves and pass its root to bind, which looks up all three children and either
 * returns a binding or throws naming the first missing id.
 */
package app.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obmenia.waiverforever.R;
import com.obmenia.waiverforever.widget.view.ReactiveTextView;

public final class ConfirmTipDialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout root;

  @NonNull
  public final ImageView ivClose;

  @NonNull
  public final ReactiveTextView tvConfirm;

  @NonNull
  public final TextView tvTip;

  private ConfirmTipDialogBinding(@NonNull LinearLayout root, @NonNull ImageView ivClose,
      @NonNull ReactiveTextView tvConfirm, @NonNull TextView tvTip) {
    this.root = root;
    this.ivClose = ivClose;
    this.tvConfirm = tvConfirm;
    this.tvTip = tvTip;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return root;
  }

  @NonNull
  public static ConfirmTipDialogBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error message.
    int id;
    missingId: {
      id = R.id.iv_close;
      ImageView ivClose = ViewBindings.findChildViewById(rootView, id);
      if (ivClose == null) {
        break missingId;
      }

      id = R.id.tv_confirm;
      ReactiveTextView tvConfirm = ViewBindings.findChildViewById(rootView, id);
      if (tvConfirm == null) {
        break missingId;
      }

      id = R.id.tv_tip;
      TextView tvTip = ViewBindings.findChildViewById(rootView, id);
      if (tvTip == null) {
        break missingId;
      }

      return new ConfirmTipDialogBinding((LinearLayout) rootView, ivClose, tvConfirm, tvTip);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
