/*
 * Gives typed access to the views of fragment_remote_sign_qr_code: the QR image, the save and
 * share buttons, a back link, a title bar, and separate phone and tablet headers, each with its
 * own title, icon and update-time text. inflate creates the layout and then calls bind. bind looks
 * up every child by ID and builds the binding only when all thirteen are found. Callers then reach
 * the views through the public final fields.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obmenia.waiverforever.R;

/** Typed binder for fragment_remote_sign_qr_code.xml. */
public final class FragmentRemoteSignQrCodeBinding implements ViewBinding {
  /**
   * Returned by getRoot; it is the same view that was passed to bind.
   */
  @NonNull
  private final LinearLayout root;

  @NonNull
  public final Button btnSave;

  @NonNull
  public final Button btnShare;

  /**
   * The phone header and the tablet header, with their Phone and Tablet text views, are both
   * looked up unconditionally by bind. Each must therefore exist in every configuration's version
   * of the layout, even though only one header is meant for each device form.
   */
  @NonNull
  public final FrameLayout flHeaderForPhone;

  @NonNull
  public final ImageView ivQrCode;

  @NonNull
  public final LinearLayout llHeaderForTablet;

  @NonNull
  public final LinearLayout llTitleBar;

  @NonNull
  public final TextView tvBack;

  @NonNull
  public final TextView tvIconPhone;

  @NonNull
  public final TextView tvIconTablet;

  @NonNull
  public final TextView tvTitlePhone;

  @NonNull
  public final TextView tvTitleTablet;

  @NonNull
  public final TextView tvUpdateTime;

  @NonNull
  public final TextView tvUpdateTimeTablet;

  /**
   * Private: instances come only from bind, which has already checked each view for null.
   */
  private FragmentRemoteSignQrCodeBinding(@NonNull LinearLayout root, @NonNull Button btnSave,
      @NonNull Button btnShare, @NonNull FrameLayout flHeaderForPhone, @NonNull ImageView ivQrCode,
      @NonNull LinearLayout llHeaderForTablet, @NonNull LinearLayout llTitleBar,
      @NonNull TextView tvBack, @NonNull TextView tvIconPhone, @NonNull TextView tvIconTablet,
      @NonNull TextView tvTitlePhone, @NonNull TextView tvTitleTablet,
      @NonNull TextView tvUpdateTime, @NonNull TextView tvUpdateTimeTablet) {
    this.root = root;
    this.btnSave = btnSave;
    this.btnShare = btnShare;
    this.flHeaderForPhone = flHeaderForPhone;
    this.ivQrCode = ivQrCode;
    this.llHeaderForTablet = llHeaderForTablet;
    this.llTitleBar = llTitleBar;
    this.tvBack = tvBack;
    this.tvIconPhone = tvIconPhone;
    this.tvIconTablet = tvIconTablet;
    this.tvTitlePhone = tvTitlePhone;
    this.tvTitleTablet = tvTitleTablet;
    this.tvUpdateTime = tvUpdateTime;
    this.tvUpdateTimeTablet = tvUpdateTimeTablet;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return root;
  }

  @NonNull
  public static FragmentRemoteSignQrCodeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attach set to false, so parent only supplies layout parameters. The view is
    // added by hand below, so the root handed to bind is always the inflated layout and never the
    // parent.
    View root = inflater.inflate(R.layout.fragment_remote_sign_qr_code, parent, false);
    if (attachToParent) {
      // Reached only when attachToParent is set; parent must then be non-null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentRemoteSignQrCodeBinding bind(@NonNull View view) {
    // Each lookup searches below view and yields null for a missing child rather than throwing.
    // All thirteen are gathered first and then checked together.
    Button btnSave = ViewBindings.findChildViewById(view, R.id.btn_save);
    Button btnShare = ViewBindings.findChildViewById(view, R.id.btn_share);
    FrameLayout flHeaderForPhone = ViewBindings.findChildViewById(view, R.id.fl_header_for_phone);
    ImageView ivQrCode = ViewBindings.findChildViewById(view, R.id.iv_qr_code);
    LinearLayout llHeaderForTablet = ViewBindings.findChildViewById(view, R.id.ll_header_for_tablet);
    LinearLayout llTitleBar = ViewBindings.findChildViewById(view, R.id.ll_title_bar);
    TextView tvBack = ViewBindings.findChildViewById(view, R.id.tv_back);
    TextView tvIconPhone = ViewBindings.findChildViewById(view, R.id.tv_icon_phone);
    TextView tvIconTablet = ViewBindings.findChildViewById(view, R.id.tv_icon_tablet);
    TextView tvTitlePhone = ViewBindings.findChildViewById(view, R.id.tv_title_phone);
    TextView tvTitleTablet = ViewBindings.findChildViewById(view, R.id.tv_title_tablet);
    TextView tvUpdateTime = ViewBindings.findChildViewById(view, R.id.tv_update_time);
    TextView tvUpdateTimeTablet = ViewBindings.findChildViewById(view, R.id.tv_update_time_tablet);
    if (btnSave == null || btnShare == null || flHeaderForPhone == null || ivQrCode == null
        || llHeaderForTablet == null || llTitleBar == null || tvBack == null || tvIconPhone == null
        || tvIconTablet == null || tvTitlePhone == null || tvTitleTablet == null
        || tvUpdateTime == null || tvUpdateTimeTablet == null) {
      // A single check covers every lookup, so a layout lacking any one of them fails here before
      // a binding exists. The message does not name the ID.
      throw new NullPointerException("Missing required view in fragment_remote_sign_qr_code");
    }
    // The cast requires the view passed to bind to be a LinearLayout; any other view type throws
    // ClassCastException.
    return new FragmentRemoteSignQrCodeBinding((LinearLayout) view, btnSave, btnShare,
        flHeaderForPhone, ivQrCode, llHeaderForTablet, llTitleBar, tvBack, tvIconPhone,
        tvIconTablet, tvTitlePhone, tvTitleTablet, tvUpdateTime, tvUpdateTimeTablet);
  }
}
