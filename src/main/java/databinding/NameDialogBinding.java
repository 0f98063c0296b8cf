/*
 * Gives typed access to the four name inputs in the name dialog's layout. The constructor looks
 * each one up under the given root and throws as soon as one is missing. Because of that, a
 * NameDialogBinding only exists with every field set.
 */
package databinding;

import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obmenia.waiverforever.R;

/** Typed binder for name_dialog.xml: bind takes the view that holds its views. */
public final class NameDialogBinding implements ViewBinding {
  @NonNull
  private final View root;
  @NonNull
  public final EditText fullNameInput;
  @NonNull
  public final EditText leadingNameInput;
  @NonNull
  public final EditText trailingNameInput;
  @NonNull
  public final EditText middleNameInput;

  private NameDialogBinding(@NonNull View root) {
    this.root = root;
    // The lookups run in this order, so the first absent id is the one named in the exception.
    this.fullNameInput = find(root, R.id.full_name_input);
    this.leadingNameInput = find(root, R.id.leading_name_input);
    this.trailingNameInput = find(root, R.id.trailing_name_input);
    this.middleNameInput = find(root, R.id.middle_name_input);
  }

  @Override
  @NonNull
  public View getRoot() {
    return root;
  }

  @NonNull
  public static NameDialogBinding bind(@NonNull View view) {
    return new NameDialogBinding(view);
  }

  /**
   * T is inferred from the field being assigned, so the result is cast to EditText here without a
   * check.
   */
  private static <T extends View> T find(View root, int id) {
    T view = ViewBindings.findChildViewById(root, id);
    if (view == null) {
      throw new NullPointerException("Missing required view with ID: " + root.getResources().getResourceName(id));
    }
    return view;
  }
}
