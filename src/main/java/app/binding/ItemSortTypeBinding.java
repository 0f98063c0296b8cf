/*
 * Binds the item_sort_type layout: a ReactiveFrameLayout root holding an icon, a content row and a
 * title text. Only the three-argument inflate exists, and it inflates the layout and passes the
 * result to bind, which also accepts a view inflated elsewhere. bind resolves the three IDs in
 * turn and throws a NullPointerException naming the first one absent. getRoot returns the root
 * typed as ReactiveFrameLayout, so callers reach its own methods without a cast.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obmenia.waiverforever.R;
import com.obmenia.waiverforever.widget.view.ReactiveFrameLayout;

/** Typed binder for item_sort_type.xml. */
public final class ItemSortTypeBinding implements ViewBinding {
  /**
   * The view passed to bind, cast to the custom ReactiveFrameLayout class.
   */
  @NonNull
  private final ReactiveFrameLayout root;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final LinearLayout contentLayout;

  @NonNull
  public final TextView titleText;

  private ItemSortTypeBinding(
      @NonNull ReactiveFrameLayout root,
      @NonNull ImageView icon,
      @NonNull LinearLayout contentLayout,
      @NonNull TextView titleText) {
    this.root = root;
    this.icon = icon;
    this.contentLayout = contentLayout;
    this.titleText = titleText;
  }

  @Override
  @NonNull
  public ReactiveFrameLayout getRoot() {
    return root;
  }

  /**
   * parent is required in the signature; passing attachToParent true with a null parent throws a
   * NullPointerException at addView.
   */
  @NonNull
  public static ItemSortTypeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is used only to build layout params for the root; attaching happens explicitly below,
    // if at all.
    View root = inflater.inflate(R.layout.item_sort_type, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemSortTypeBinding bind(@NonNull View view) {
    ImageView icon;
    LinearLayout contentLayout;
    TextView titleText;

    // Lookups search below the root only, and each result is checked at once so the first absent
    // ID is reported.
    icon = ViewBindings.findChildViewById(view, R.id.iv_icon);
    if (icon == null) {
      throw new NullPointerException(missingId(view, R.id.iv_icon));
    }
    contentLayout = ViewBindings.findChildViewById(view, R.id.ll_content);
    if (contentLayout == null) {
      throw new NullPointerException(missingId(view, R.id.ll_content));
    }
    titleText = ViewBindings.findChildViewById(view, R.id.tv_title);
    if (titleText == null) {
      throw new NullPointerException(missingId(view, R.id.tv_title));
    }
    // The root is cast to ReactiveFrameLayout last, so a plain FrameLayout root throws
    // ClassCastException after all IDs were found.
    return new ItemSortTypeBinding((ReactiveFrameLayout) view, icon, contentLayout, titleText);
  }

  @NonNull
  private static String missingId(@NonNull View view, int id) {
    // getResourceName turns the int ID into its package:type/entry name for the message.
    return "Missing required view with ID: " + view.getResources().getResourceName(id);
  }
}
