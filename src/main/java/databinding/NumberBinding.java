/*
 * Wraps number.xml's root and its single text view as typed fields. bind fails right away if the
 * view is not under the given root.
 */
package databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obmenia.waiverforever.R;

/** Typed binder for number.xml: bind takes the view that holds its views. */
public final class NumberBinding implements ViewBinding {
  @NonNull
  private final View root;
  /**
   * The field is typed as TextView, although it is named editText.
   */
  @NonNull
  public final TextView editText;

  private NumberBinding(@NonNull View root) {
    this.root = root;
    // A missing view throws at bind time rather than on first use.
    this.editText = find(root, R.id.edit_text);
  }

  @Override
  @NonNull
  public View getRoot() {
    return root;
  }

  @NonNull
  public static NumberBinding bind(@NonNull View view) {
    return new NumberBinding(view);
  }

  /**
   * This throws a NullPointerException with the resource name, which is the same message the
   * generated bindings use.
   */
  private static <T extends View> T find(View root, int id) {
    T view = ViewBindings.findChildViewById(root, id);
    if (view == null) {
      throw new NullPointerException("Missing required view with ID: " + root.getResources().getResourceName(id));
    }
    return view;
  }
}
