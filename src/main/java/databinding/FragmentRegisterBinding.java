/*
 * Binds the register screen's button, email field, error text and sign-in text to typed fields. It
 * checks each id in turn and fails fast when one is absent. Callers get an instance only through
 * bind, once the layout is inflated. The fields are final and set once, so the binding holds the
 * same views for its whole life.
 */
package databinding;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obmenia.waiverforever.R;

/**
 * ViewBinding for {@code fragment_register.xml}.
 */
public final class FragmentRegisterBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final Button btnRegister;

  @NonNull
  public final EditText etEmail;

  @NonNull
  public final TextView tvErrorTip;

  @NonNull
  public final TextView tvTerms;

  /**
   * The constructor is private, so every instance comes from bind with all four views already
   * found.
   */
  private FragmentRegisterBinding(@NonNull View rootView, @NonNull Button btnRegister,
      @NonNull EditText etEmail, @NonNull TextView tvErrorTip, @NonNull TextView tvTerms) {
    this.rootView = rootView;
    this.btnRegister = btnRegister;
    this.etEmail = etEmail;
    this.tvErrorTip = tvErrorTip;
    this.tvTerms = tvTerms;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentRegisterBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup sets id before it searches, so a break out of the labeled block leaves id naming
    // the first view that was not found.
    missingId: {
      id = R.id.btn_register;
      Button btnRegister = ViewBindings.findChildViewById(rootView, id);
      if (btnRegister == null) {
        break missingId;
      }

      id = R.id.et_email;
      EditText etEmail = ViewBindings.findChildViewById(rootView, id);
      if (etEmail == null) {
        break missingId;
      }

      id = R.id.tv_error_tip;
      TextView tvErrorTip = ViewBindings.findChildViewById(rootView, id);
      if (tvErrorTip == null) {
        break missingId;
      }

      // RegisterFragment writes its sign-in link here; the terms row's tv_terms is TermsAgreementView's.
      id = R.id.tv_sign_in;
      TextView tvTerms = ViewBindings.findChildViewById(rootView, id);
      if (tvTerms == null) {
        break missingId;
      }

      // This is reached only when all four lookups returned non-null views.
      return new FragmentRegisterBinding(rootView, btnRegister, etEmail, tvErrorTip, tvTerms);
    }
    // getResourceName gives the full "package:id/name" form, so the message points at the exact
    // id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
