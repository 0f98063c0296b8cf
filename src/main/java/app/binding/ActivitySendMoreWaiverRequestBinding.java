/*
 * Binds the layout for sending further waiver requests and exposes eleven required children of a
 * LinearLayout root: a confirm button, two check boxes, views named for a reply email, and several
 * text views, some of them Reactive widget types. bind performs the lookups one after another and
 * stops at the first failure, so the constructor only ever receives non-null views. The id
 * variable is overwritten before each lookup, which lets the code after the labelled block report
 * exactly which view was absent.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import androidx.viewbinding.ViewBindings;
import androidx.viewbinding.ViewBinding;

import com.obmenia.waiverforever.R;
import com.obmenia.waiverforever.widget.view.ReactiveFrameLayout;
import com.obmenia.waiverforever.widget.view.ReactiveLinearLayout;
import com.obmenia.waiverforever.widget.view.ReactiveTextView;

public final class ActivitySendMoreWaiverRequestBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnConfirm;

  @NonNull
  public final CheckBox cbExpiredTime;

  @NonNull
  public final CheckBox cbShowSecondaryDistribution;

  @NonNull
  public final ReactiveFrameLayout flReplyEmail;

  @NonNull
  public final ImageView ivReplyEmailDropdown;

  @NonNull
  public final ReactiveLinearLayout llReplyEmailTitle;

  @NonNull
  public final ReactiveTextView tvEmails;

  @NonNull
  public final ReactiveTextView tvMessage;

  @NonNull
  public final TextView tvReplyEmail;

  @NonNull
  public final TextView tvReplyEmailError;

  @NonNull
  public final ReactiveTextView tvReplyEmailTip;

  /**
   * Private, so only bind can create instances, and only after it has confirmed that every
   * argument is present. The parameter order matches the field order and the argument list built
   * at the end of bind.
   */
  private ActivitySendMoreWaiverRequestBinding(@NonNull LinearLayout rootView,
      @NonNull Button btnConfirm, @NonNull CheckBox cbExpiredTime,
      @NonNull CheckBox cbShowSecondaryDistribution, @NonNull ReactiveFrameLayout flReplyEmail,
      @NonNull ImageView ivReplyEmailDropdown, @NonNull ReactiveLinearLayout llReplyEmailTitle,
      @NonNull ReactiveTextView tvEmails, @NonNull ReactiveTextView tvMessage,
      @NonNull TextView tvReplyEmail, @NonNull TextView tvReplyEmailError,
      @NonNull ReactiveTextView tvReplyEmailTip) {
    this.rootView = rootView;
    this.btnConfirm = btnConfirm;
    this.cbExpiredTime = cbExpiredTime;
    this.cbShowSecondaryDistribution = cbShowSecondaryDistribution;
    this.flReplyEmail = flReplyEmail;
    this.ivReplyEmailDropdown = ivReplyEmailDropdown;
    this.llReplyEmailTitle = llReplyEmailTitle;
    this.tvEmails = tvEmails;
    this.tvMessage = tvMessage;
    this.tvReplyEmail = tvReplyEmail;
    this.tvReplyEmailError = tvReplyEmailError;
    this.tvReplyEmailTip = tvReplyEmailTip;
  }

  /**
   * Returns the same LinearLayout passed to bind, narrowed from View so callers need no cast.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySendMoreWaiverRequestBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When attachToParent is true the parent must be non-null, since the inflated root is added with
   * parent.addView. When it is false, the parent still lends its layout parameters but the caller
   * attaches the root.
   */
  @NonNull
  public static ActivitySendMoreWaiverRequestBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_send_more_waiver_request, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySendMoreWaiverRequestBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // Lookups run in the order btn_confirm, cb_expired_time, cb_show_secondary_distribution and so
    // on down to tv_reply_email_tip. For example, if both tv_message and tv_reply_email_error were
    // absent, the first seven lookups succeed and the eighth leaves id at tv_message and breaks
    // out. tv_reply_email_error is never checked, so the message names only tv_message.
    missingId: {
      id = R.id.btn_confirm;
      Button btnConfirm = ViewBindings.findChildViewById(rootView, id);
      if (btnConfirm == null) {
        break missingId;
      }

      id = R.id.cb_expired_time;
      CheckBox cbExpiredTime = ViewBindings.findChildViewById(rootView, id);
      if (cbExpiredTime == null) {
        break missingId;
      }

      id = R.id.cb_show_secondary_distribution;
      CheckBox cbShowSecondaryDistribution = ViewBindings.findChildViewById(rootView, id);
      if (cbShowSecondaryDistribution == null) {
        break missingId;
      }

      id = R.id.fl_reply_email;
      ReactiveFrameLayout flReplyEmail = ViewBindings.findChildViewById(rootView, id);
      if (flReplyEmail == null) {
        break missingId;
      }

      id = R.id.iv_reply_email_dropdown;
      ImageView ivReplyEmailDropdown = ViewBindings.findChildViewById(rootView, id);
      if (ivReplyEmailDropdown == null) {
        break missingId;
      }

      id = R.id.ll_reply_email_title;
      ReactiveLinearLayout llReplyEmailTitle = ViewBindings.findChildViewById(rootView, id);
      if (llReplyEmailTitle == null) {
        break missingId;
      }

      id = R.id.tv_emails;
      ReactiveTextView tvEmails = ViewBindings.findChildViewById(rootView, id);
      if (tvEmails == null) {
        break missingId;
      }

      id = R.id.tv_message;
      ReactiveTextView tvMessage = ViewBindings.findChildViewById(rootView, id);
      if (tvMessage == null) {
        break missingId;
      }

      id = R.id.tv_reply_email;
      TextView tvReplyEmail = ViewBindings.findChildViewById(rootView, id);
      if (tvReplyEmail == null) {
        break missingId;
      }

      id = R.id.tv_reply_email_error;
      TextView tvReplyEmailError = ViewBindings.findChildViewById(rootView, id);
      if (tvReplyEmailError == null) {
        break missingId;
      }

      id = R.id.tv_reply_email_tip;
      ReactiveTextView tvReplyEmailTip = ViewBindings.findChildViewById(rootView, id);
      if (tvReplyEmailTip == null) {
        break missingId;
      }

      // Reached only when all eleven lookups returned non-null. The cast assumes the layout root
      // is a LinearLayout and throws ClassCastException otherwise.
      return new ActivitySendMoreWaiverRequestBinding((LinearLayout) rootView, btnConfirm,
          cbExpiredTime, cbShowSecondaryDistribution, flReplyEmail, ivReplyEmailDropdown,
          llReplyEmailTitle, tvEmails, tvMessage, tvReplyEmail, tvReplyEmailError,
          tvReplyEmailTip);
    }
    // Reached only through a break, with id holding the resource id of the failing lookup; the
    // NullPointerException carries its full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
