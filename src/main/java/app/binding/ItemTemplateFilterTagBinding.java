/*
 * Binds the item_template_filter_tag layout, a ReactiveConstraintLayout root with an icon, a name
 * text and a count text. Only the three-argument inflate exists, and it inflates the layout and
 * hands the result to bind, which also accepts a view inflated elsewhere. bind looks up the three
 * IDs in turn and throws a NullPointerException naming the first absent one. getRoot returns the
 * root typed as ReactiveConstraintLayout.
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

/** Typed binder for item_template_filter_tag.xml. */
public final class ItemTemplateFilterTagBinding implements ViewBinding {
  /**
   * The view passed to bind, cast to ReactiveConstraintLayout.
   */
  @NonNull
  private final ReactiveConstraintLayout root;

  @NonNull
  public final ImageView icon;

  /**
   * Found by tv_count; the binding holds only the view and sets no text, so filling it is left to
   * the caller.
   */
  @NonNull
  public final TextView countText;

  @NonNull
  public final TextView nameText;

  private ItemTemplateFilterTagBinding(
      @NonNull ReactiveConstraintLayout root,
      @NonNull ImageView icon,
      @NonNull TextView countText,
      @NonNull TextView nameText) {
    this.root = root;
    this.icon = icon;
    this.countText = countText;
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
  public static ItemTemplateFilterTagBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent lets the inflater create matching layout params for the root while attachment stays
    // explicit.
    View root = inflater.inflate(R.layout.item_template_filter_tag, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemTemplateFilterTagBinding bind(@NonNull View view) {
    ImageView icon;
    TextView countText;
    TextView nameText;

    // Each lookup is checked immediately, so with several IDs absent only the first in this order
    // is named.
    icon = ViewBindings.findChildViewById(view, R.id.iv_icon);
    if (icon == null) {
      throw new NullPointerException(missingId(view, R.id.iv_icon));
    }
    countText = ViewBindings.findChildViewById(view, R.id.tv_count);
    if (countText == null) {
      throw new NullPointerException(missingId(view, R.id.tv_count));
    }
    nameText = ViewBindings.findChildViewById(view, R.id.tv_name);
    if (nameText == null) {
      throw new NullPointerException(missingId(view, R.id.tv_name));
    }
    // The root cast comes last, so a root of another class throws ClassCastException only after
    // all three IDs were found.
    return new ItemTemplateFilterTagBinding((ReactiveConstraintLayout) view, icon, countText,
        nameText);
  }

  @NonNull
  private static String missingId(@NonNull View view, int id) {
    // getResourceName maps the ID to its package:type/entry name for the exception message.
    return "Missing required view with ID: " + view.getResources().getResourceName(id);
  }
}
