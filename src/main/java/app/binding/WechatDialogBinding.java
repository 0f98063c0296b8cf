/*
 * Binds an inflated LinearLayout tree to seven final fields, among them two ReactiveImageView
 * instances and a nested LinearLayout. bind looks up the seven children by ID in declaration
 * order. It returns a complete instance, or throws with the name of the first ID it could not
 * find.
 */
package app.binding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obmenia.waiverforever.R;
import com.obmenia.waiverforever.widget.view.ReactiveImageView;

public final class WechatDialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout root;

  @NonNull
  public final Button btnPositive;

  @NonNull
  public final ImageView icIcon;

  @NonNull
  public final ReactiveImageView ivClose;

  @NonNull
  public final ReactiveImageView ivCopy;

  @NonNull
  public final LinearLayout llWechat;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final TextView tvWechatAccount;

  /**
   * Private, so the only way to construct one is through bind, after every argument has passed its
   * null check.
   */
  private WechatDialogBinding(@NonNull LinearLayout root, @NonNull Button btnPositive,
      @NonNull ImageView icIcon, @NonNull ReactiveImageView ivClose,
      @NonNull ReactiveImageView ivCopy, @NonNull LinearLayout llWechat, @NonNull TextView tvTitle,
      @NonNull TextView tvWechatAccount) {
    this.root = root;
    this.btnPositive = btnPositive;
    this.icIcon = icIcon;
    this.ivClose = ivClose;
    this.ivCopy = ivCopy;
    this.llWechat = llWechat;
    this.tvTitle = tvTitle;
    this.tvWechatAccount = tvWechatAccount;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return root;
  }

  @NonNull
  public static WechatDialogBinding bind(@NonNull View rootView) {
    // Updated before each lookup; after a break it still holds the ID of the view that failed.
    int id;
    missingId: {
      id = R.id.btn_positive;
      Button btnPositive = ViewBindings.findChildViewById(rootView, id);
      if (btnPositive == null) {
        break missingId;
      }

      id = R.id.ic_icon;
      ImageView icIcon = ViewBindings.findChildViewById(rootView, id);
      if (icIcon == null) {
        break missingId;
      }

      id = R.id.iv_close;
      // The generic lookup result is checked against ReactiveImageView on assignment; another
      // image type under iv_close throws ClassCastException, not the missing-view error.
      ReactiveImageView ivClose = ViewBindings.findChildViewById(rootView, id);
      if (ivClose == null) {
        break missingId;
      }

      id = R.id.iv_copy;
      ReactiveImageView ivCopy = ViewBindings.findChildViewById(rootView, id);
      if (ivCopy == null) {
        break missingId;
      }

      id = R.id.ll_wechat;
      LinearLayout llWechat = ViewBindings.findChildViewById(rootView, id);
      if (llWechat == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.tv_wechat_account;
      TextView tvWechatAccount = ViewBindings.findChildViewById(rootView, id);
      if (tvWechatAccount == null) {
        break missingId;
      }

      // Runs only when all seven lookups succeed; the root cast throws ClassCastException if the
      // root is not a LinearLayout.
      return new WechatDialogBinding((LinearLayout) rootView, btnPositive, icIcon, ivClose, ivCopy,
          llWechat, tvTitle, tvWechatAccount);
    }
    // getResourceName turns the int into a package:type/entry string; for a missing tv_title, the
    // message ends with id/tv_title.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
