/*
 * Wraps the sign-in screen's ten child views under a LinearLayout root, so callers get typed
 * fields instead of repeated lookups. inflate creates the view tree from the layout, optionally
 * adds it to a parent, and hands it to bind. bind finds each child in a fixed order and either
 * builds the object through the private constructor or throws, naming the first missing id.
 * Because construction happens only after all lookups succeed, every public field is non-null for
 * the object's lifetime.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obmenia.waiverforever.R;
import com.obmenia.waiverforever.widget.view.EditTextEx;
import com.obmenia.waiverforever.widget.view.ReactiveTextView;

/**
 * ViewBinding for {@code fragment_login.xml}.
 */
public final class LoginBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView btnForgetPassword;

  @NonNull
  public final Button btnSignIn;

  @NonNull
  public final EditTextEx etEmail;

  @NonNull
  public final EditTextEx etPassword;

  @NonNull
  public final ImageView ivSelectedTerms;

  @NonNull
  public final LinearLayout llTerms;

  @NonNull
  public final TextView tvErrorTip;

  @NonNull
  public final TextView tvSignUp;

  @NonNull
  public final ReactiveTextView tvSwitchSignInMode;

  @NonNull
  public final TextView tvTerms;

  /**
   * Only reachable from bind, which has already checked that none of these arguments is null.
   */
  private LoginBinding(@NonNull LinearLayout rootView, @NonNull TextView btnForgetPassword,
      @NonNull Button btnSignIn, @NonNull EditTextEx etEmail, @NonNull EditTextEx etPassword,
      @NonNull ImageView ivSelectedTerms, @NonNull LinearLayout llTerms,
      @NonNull TextView tvErrorTip, @NonNull TextView tvSignUp,
      @NonNull ReactiveTextView tvSwitchSignInMode, @NonNull TextView tvTerms) {
    this.rootView = rootView;
    this.btnForgetPassword = btnForgetPassword;
    this.btnSignIn = btnSignIn;
    this.etEmail = etEmail;
    this.etPassword = etPassword;
    this.ivSelectedTerms = ivSelectedTerms;
    this.llTerms = llTerms;
    this.tvErrorTip = tvErrorTip;
    this.tvSignUp = tvSignUp;
    this.tvSwitchSignInMode = tvSwitchSignInMode;
    this.tvTerms = tvTerms;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LoginBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Inflating with attachToRoot false still lets the inflater use parent to build the root's
    // layout parameters. Attachment is done separately below, so the returned root is the inflated
    // view itself rather than parent.
    View root = inflater.inflate(R.layout.fragment_login, parent, false);
    // When attachToParent is true, parent must be non-null, since addView is called on it
    // directly; with false, parent may be null.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after the view has been added, so a missing child throws while the view is already
    // attached to parent.
    return bind(root);
  }

  @NonNull
  public static LoginBinding bind(@NonNull View rootView) {
    // Each lookup sets id first, so a missing view is reported by its resource name.
    int id;
    // A break from any null check leaves this block with id set to the failing lookup, skipping
    // the constructor call.
    missingId: {
      id = R.id.btn_forget_password;
      TextView btnForgetPassword = ViewBindings.findChildViewById(rootView, id);
      if (btnForgetPassword == null) {
        break missingId;
      }

      id = R.id.btn_sign_in;
      Button btnSignIn = ViewBindings.findChildViewById(rootView, id);
      if (btnSignIn == null) {
        break missingId;
      }

      id = R.id.et_email;
      EditTextEx etEmail = ViewBindings.findChildViewById(rootView, id);
      if (etEmail == null) {
        break missingId;
      }

      id = R.id.et_password;
      EditTextEx etPassword = ViewBindings.findChildViewById(rootView, id);
      if (etPassword == null) {
        break missingId;
      }

      id = R.id.iv_selected_terms;
      ImageView ivSelectedTerms = ViewBindings.findChildViewById(rootView, id);
      if (ivSelectedTerms == null) {
        break missingId;
      }

      id = R.id.ll_terms;
      LinearLayout llTerms = ViewBindings.findChildViewById(rootView, id);
      if (llTerms == null) {
        break missingId;
      }

      id = R.id.tv_error_tip;
      TextView tvErrorTip = ViewBindings.findChildViewById(rootView, id);
      if (tvErrorTip == null) {
        break missingId;
      }

      id = R.id.tv_sign_up;
      TextView tvSignUp = ViewBindings.findChildViewById(rootView, id);
      if (tvSignUp == null) {
        break missingId;
      }

      id = R.id.tv_switch_sign_in_mode;
      ReactiveTextView tvSwitchSignInMode = ViewBindings.findChildViewById(rootView, id);
      if (tvSwitchSignInMode == null) {
        break missingId;
      }

      id = R.id.tv_terms;
      TextView tvTerms = ViewBindings.findChildViewById(rootView, id);
      if (tvTerms == null) {
        break missingId;
      }

      // The cast requires the root of the layout to be a LinearLayout; any other type throws
      // ClassCastException here.
      return new LoginBinding((LinearLayout) rootView, btnForgetPassword, btnSignIn, etEmail,
          etPassword, ivSelectedTerms, llTerms, tvErrorTip, tvSignUp, tvSwitchSignInMode, tvTerms);
    }
    // Example: if et_password were absent, the first three lookups succeed and the fourth breaks
    // out, so the message is the fixed prefix followed by that id's full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
