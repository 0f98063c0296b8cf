/*
 * Binds the SSO code input dialog: a LinearLayout root with an EditTextEx for the code and a
 * message text view. inflate loads dialog_input_sso_code detached, adds it to the parent only on
 * request, and then calls bind, which looks up the two children and throws on the first missing
 * one.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obmenia.waiverforever.R;
import com.obmenia.waiverforever.widget.view.EditTextEx;

public final class SsoCodeDialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout root;

  @NonNull
  public final EditTextEx etCode;

  @NonNull
  public final TextView tvMessage;

  private SsoCodeDialogBinding(@NonNull LinearLayout root, @NonNull EditTextEx etCode,
      @NonNull TextView tvMessage) {
    this.root = root;
    this.etCode = etCode;
    this.tvMessage = tvMessage;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return root;
  }

  @NonNull
  public static SsoCodeDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach false makes the inflater return the new root rather than parent, so
    // bind gets the right view. With attachToParent true, parent must be non-null for addView.
    View root = inflater.inflate(R.layout.dialog_input_sso_code, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SsoCodeDialogBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error message.
    int id;
    missingId: {
      // et_code is checked before tv_message, so if both are absent the error names et_code.
      id = R.id.et_code;
      EditTextEx etCode = ViewBindings.findChildViewById(rootView, id);
      if (etCode == null) {
        break missingId;
      }

      id = R.id.tv_message;
      TextView tvMessage = ViewBindings.findChildViewById(rootView, id);
      if (tvMessage == null) {
        break missingId;
      }

      return new SsoCodeDialogBinding((LinearLayout) rootView, etCode, tvMessage);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
