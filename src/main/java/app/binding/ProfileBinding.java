/*
 * Binds an inflated FrameLayout tree to final fields for a logout button, two images, three
 * LinearLayout rows and three text views, two of them ReactiveTextView. bind looks each child up
 * by ID in a fixed order and takes frame from the root itself. It either returns a complete
 * instance or throws for the first absent ID.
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
import com.obmenia.waiverforever.widget.view.ReactiveTextView;

public final class ProfileBinding implements ViewBinding {
  @NonNull
  private final FrameLayout root;

  @NonNull
  public final Button btnLogout;

  @NonNull
  public final FrameLayout frame;

  @NonNull
  public final ImageView ivIcon;

  @NonNull
  public final ImageView ivIconBg;

  @NonNull
  public final LinearLayout llOrganization;

  @NonNull
  public final LinearLayout rlNotifications;

  @NonNull
  public final LinearLayout rlUsage;

  @NonNull
  public final TextView tvName;

  @NonNull
  public final ReactiveTextView tvOrganizationName;

  @NonNull
  public final ReactiveTextView tvPageTitle;

  private ProfileBinding(@NonNull FrameLayout root, @NonNull Button btnLogout,
      @NonNull FrameLayout frame, @NonNull ImageView ivIcon, @NonNull ImageView ivIconBg,
      @NonNull LinearLayout llOrganization, @NonNull LinearLayout rlNotifications,
      @NonNull LinearLayout rlUsage, @NonNull TextView tvName,
      @NonNull ReactiveTextView tvOrganizationName, @NonNull ReactiveTextView tvPageTitle) {
    this.root = root;
    this.btnLogout = btnLogout;
    this.frame = frame;
    this.ivIcon = ivIcon;
    this.ivIconBg = ivIconBg;
    this.llOrganization = llOrganization;
    this.rlNotifications = rlNotifications;
    this.rlUsage = rlUsage;
    this.tvName = tvName;
    this.tvOrganizationName = tvOrganizationName;
    this.tvPageTitle = tvPageTitle;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return root;
  }

  @NonNull
  public static ProfileBinding bind(@NonNull View rootView) {
    // Carries the ID of the lookup in progress; the throw after the block reads it.
    int id;
    missingId: {
      id = R.id.btn_logout;
      Button btnLogout = ViewBindings.findChildViewById(rootView, id);
      if (btnLogout == null) {
        break missingId;
      }

      // Cast from the root rather than looked up, since findChildViewById only searches
      // descendants. A root that is not a FrameLayout fails here with ClassCastException, after
      // btn_logout has already been found.
      FrameLayout frame = (FrameLayout) rootView;

      id = R.id.iv_icon;
      ImageView ivIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivIcon == null) {
        break missingId;
      }

      id = R.id.iv_icon_bg;
      ImageView ivIconBg = ViewBindings.findChildViewById(rootView, id);
      if (ivIconBg == null) {
        break missingId;
      }

      id = R.id.ll_organization;
      LinearLayout llOrganization = ViewBindings.findChildViewById(rootView, id);
      if (llOrganization == null) {
        break missingId;
      }

      id = R.id.rl_notifications;
      LinearLayout rlNotifications = ViewBindings.findChildViewById(rootView, id);
      if (rlNotifications == null) {
        break missingId;
      }

      id = R.id.rl_usage;
      LinearLayout rlUsage = ViewBindings.findChildViewById(rootView, id);
      if (rlUsage == null) {
        break missingId;
      }

      id = R.id.tv_name;
      TextView tvName = ViewBindings.findChildViewById(rootView, id);
      if (tvName == null) {
        break missingId;
      }

      id = R.id.tv_organization_name;
      // The lookup is generic, so the result is checked against ReactiveTextView on assignment; a
      // plain TextView with this ID raises ClassCastException, not the missing-view error.
      ReactiveTextView tvOrganizationName = ViewBindings.findChildViewById(rootView, id);
      if (tvOrganizationName == null) {
        break missingId;
      }

      id = R.id.tv_page_title;
      ReactiveTextView tvPageTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvPageTitle == null) {
        break missingId;
      }

      // root and frame both receive the same rootView, so getRoot and frame always return one
      // object.
      return new ProfileBinding((FrameLayout) rootView, btnLogout, frame, ivIcon, ivIconBg,
          llOrganization, rlNotifications, rlUsage, tvName, tvOrganizationName, tvPageTitle);
    }
    // Example: if iv_icon is absent, the lookups stop there and the message names iv_icon, even
    // when later views such as tv_name are missing too.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
