/*
 * Binds the phone row's country code label and its separator line under one root. bind throws
 * right away when either view is missing, so both fields are never null.
 */
package databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obmenia.waiverforever.R;

/** Typed binder for view_phone.xml: bind takes the view that holds its views. */
public final class PhoneBinding implements ViewBinding {
  @NonNull
  private final View root;
  @NonNull
  public final TextView tvCountryCode;
  /**
   * It is kept as a plain View, so no more specific type is assumed for the separator.
   */
  @NonNull
  public final View vSeparateLine;

  private PhoneBinding(@NonNull View root) {
    this.root = root;
    // The country code is looked up first, so if both views are missing, its id is the one
    // reported.
    this.tvCountryCode = find(root, R.id.tv_country_code);
    this.vSeparateLine = find(root, R.id.v_separate_line);
  }

  @Override
  @NonNull
  public View getRoot() {
    return root;
  }

  @NonNull
  public static PhoneBinding bind(@NonNull View view) {
    return new PhoneBinding(view);
  }

  /**
   * The result's type comes from the assigned field, so the cast is unchecked.
   */
  private static <T extends View> T find(View root, int id) {
    T view = ViewBindings.findChildViewById(root, id);
    if (view == null) {
      throw new NullPointerException("Missing required view with ID: " + root.getResources().getResourceName(id));
    }
    return view;
  }
}
