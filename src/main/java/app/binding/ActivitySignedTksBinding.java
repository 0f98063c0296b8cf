/*
 * Binds the activity_signed_tks layout: a done button, a message frame, title, message and tip
 * texts, and a powered-by row with its icon, exposed as final fields. Both inflate overloads
 * inflate the layout and pass the result to bind, which can also take a view inflated elsewhere.
 * bind checks its seven IDs one after another and throws a NullPointerException naming the first
 * one absent, so a half-filled binding is never returned. getRoot returns the same LinearLayout
 * that bind received.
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

/** Typed binder for activity_signed_tks.xml. */
public final class ActivitySignedTksBinding implements ViewBinding {
  /**
   * The view passed to bind, cast to LinearLayout; getRoot returns it unchanged.
   */
  @NonNull
  private final LinearLayout root;

  @NonNull
  public final Button doneButton;

  @NonNull
  public final FrameLayout messageLayout;

  /**
   * Found by iv_powered_by anywhere below the root; bind does not check that it sits inside
   * poweredByLayout.
   */
  @NonNull
  public final ImageView poweredByIcon;

  /**
   * Looked up separately from poweredByIcon by ll_powered_by, so the two fields can refer to a
   * parent and child but are not required to.
   */
  @NonNull
  public final LinearLayout poweredByLayout;

  @NonNull
  public final TextView messageText;

  @NonNull
  public final TextView tipText;

  @NonNull
  public final TextView titleText;

  /**
   * Private; only bind calls it, after all seven lookups have returned views.
   */
  private ActivitySignedTksBinding(
      @NonNull LinearLayout root,
      @NonNull Button doneButton,
      @NonNull FrameLayout messageLayout,
      @NonNull ImageView poweredByIcon,
      @NonNull LinearLayout poweredByLayout,
      @NonNull TextView messageText,
      @NonNull TextView tipText,
      @NonNull TextView titleText) {
    this.root = root;
    this.doneButton = doneButton;
    this.messageLayout = messageLayout;
    this.poweredByIcon = poweredByIcon;
    this.poweredByLayout = poweredByLayout;
    this.messageText = messageText;
    this.tipText = tipText;
    this.titleText = titleText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return root;
  }

  @NonNull
  public static ActivitySignedTksBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attachment, leaving the caller to place the root.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySignedTksBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent lets the inflater size the root with the parent's layout params even though
    // attachment is done by hand; attachToParent true with a null parent throws a
    // NullPointerException at addView.
    View root = inflater.inflate(R.layout.activity_signed_tks, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySignedTksBinding bind(@NonNull View view) {
    Button doneButton;
    FrameLayout messageLayout;
    ImageView poweredByIcon;
    LinearLayout poweredByLayout;
    TextView messageText;
    TextView tipText;
    TextView titleText;

    // Each lookup is followed at once by a check, so if several IDs are absent only the first in
    // this order appears in the exception message.
    doneButton = ViewBindings.findChildViewById(view, R.id.btn_done);
    if (doneButton == null) {
      throw new NullPointerException(missingId(view, R.id.btn_done));
    }
    messageLayout = ViewBindings.findChildViewById(view, R.id.fl_message);
    if (messageLayout == null) {
      throw new NullPointerException(missingId(view, R.id.fl_message));
    }
    poweredByIcon = ViewBindings.findChildViewById(view, R.id.iv_powered_by);
    if (poweredByIcon == null) {
      throw new NullPointerException(missingId(view, R.id.iv_powered_by));
    }
    poweredByLayout = ViewBindings.findChildViewById(view, R.id.ll_powered_by);
    if (poweredByLayout == null) {
      throw new NullPointerException(missingId(view, R.id.ll_powered_by));
    }
    messageText = ViewBindings.findChildViewById(view, R.id.tv_message);
    if (messageText == null) {
      throw new NullPointerException(missingId(view, R.id.tv_message));
    }
    tipText = ViewBindings.findChildViewById(view, R.id.tv_tip);
    if (tipText == null) {
      throw new NullPointerException(missingId(view, R.id.tv_tip));
    }
    titleText = ViewBindings.findChildViewById(view, R.id.tv_title);
    if (titleText == null) {
      throw new NullPointerException(missingId(view, R.id.tv_title));
    }
    // The cast to LinearLayout comes last, so a wrong root type surfaces as ClassCastException
    // only after all IDs were found.
    return new ActivitySignedTksBinding((LinearLayout) view, doneButton, messageLayout,
        poweredByIcon, poweredByLayout, messageText, tipText, titleText);
  }

  @NonNull
  private static String missingId(@NonNull View view, int id) {
    // getResourceName maps the ID to its package:type/entry name for the message, e.g. an entry of
    // btn_done when that button is absent.
    return "Missing required view with ID: " + view.getResources().getResourceName(id);
  }
}
