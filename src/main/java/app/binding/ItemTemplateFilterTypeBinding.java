/*
 * Binds the item_template_filter_type layout, a ReactiveConstraintLayout root with an icon and a
 * name text. The only inflate overload inflates the layout and passes the result to bind, which
 * also accepts a view inflated elsewhere. bind looks up both IDs and throws a NullPointerException
 * naming the first one absent. getRoot returns the root typed as ReactiveConstraintLayout.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obmenia.waiverforever.R;
import com.obmenia.waiverforever.widget.view.ReactiveConstraintLayout;

/** Typed binder for item_template_filter_type.xml. */
public final class ItemTemplateFilterTypeBinding implements ViewBinding {
  /**
   * The view passed to bind, cast to ReactiveConstraintLayout.
   */
  @NonNull
  private final ReactiveConstraintLayout root;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final TextView nameText;

  private ItemTemplateFilterTypeBinding(
      @NonNull ReactiveConstraintLayout root,
      @NonNull ImageView icon,
      @NonNull TextView nameText) {
    this.root = root;
    this.icon = icon;
    this.nameText = nameText;
  }

  @Override
  @NonNull
  public ReactiveConstraintLayout getRoot() {
    return root;
  }

  /**
   * A parent argument is part of every call; attachToParent true with a null parent throws a
   * NullPointerException at addView.
   */
  @NonNull
  public static ItemTemplateFilterTypeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params for the root; attachment is done by the addView below
    // when requested.
    View root = inflater.inflate(R.layout.item_template_filter_type, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemTemplateFilterTypeBinding bind(@NonNull View view) {
    ImageView icon;
    TextView nameText;

    // The lookup searches below the root, so a null here means iv_icon is absent from the inflated
    // tree.
    icon = ViewBindings.findChildViewById(view, R.id.iv_icon);
    if (icon == null) {
      throw new NullPointerException(missingId(view, R.id.iv_icon));
    }
    nameText = ViewBindings.findChildViewById(view, R.id.tv_name);
    if (nameText == null) {
      throw new NullPointerException(missingId(view, R.id.tv_name));
    }
    // The root is cast last, so a wrong root class throws ClassCastException only once both IDs
    // were found.
    return new ItemTemplateFilterTypeBinding((ReactiveConstraintLayout) view, icon, nameText);
  }

  @NonNull
  private static String missingId(@NonNull View view, int id) {
    // getResourceName converts the ID to its package:type/entry name for the message.
    return "Missing required view with ID: " + view.getResources().getResourceName(id);
  }
}
