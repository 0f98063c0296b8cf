/*
 * Binds the item_native_kiosk_doc layout, whose ConstraintLayout root holds a swipe menu with a
 * content area, icon, title, subtitle, error row, tip row and a menu text. Only the three-argument
 * inflate exists, so callers such as list adapters must state the parent and whether to attach;
 * bind also accepts a view inflated elsewhere. bind looks up eleven IDs and throws a
 * NullPointerException naming the first absent one. A returned binding exposes every view as a
 * final field, while getRoot gives the ConstraintLayout root.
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obmenia.waiverforever.R;
import com.obmenia.waiverforever.widget.view.DrawableCenterTextView;
import com.obmenia.waiverforever.widget.view.ReactiveConstraintLayout;
import com.mcxtzhang.swipemenulib.SwipeMenuLayout;

/** Typed binder for item_native_kiosk_doc.xml. */
public final class ItemNativeKioskDocBinding implements ViewBinding {
  /**
   * The view passed to bind, cast to ConstraintLayout; getRoot returns it.
   */
  @NonNull
  private final ConstraintLayout root;

  /**
   * Looked up by cl_content as the custom ReactiveConstraintLayout class, unlike tipLayout, which
   * is a plain ConstraintLayout.
   */
  @NonNull
  public final ReactiveConstraintLayout contentLayout;

  /**
   * The tip row and its icon and the error row and its texts are all required, so the layout must
   * include them even when they are hidden.
   */
  @NonNull
  public final ConstraintLayout tipLayout;

  @NonNull
  public final ImageView errorIcon;

  /**
   * Taken from iv_icon, the general item icon, while errorIcon and tipIcon come from iv_error and
   * iv_tip_icon.
   */
  @NonNull
  public final ImageView icon;

  @NonNull
  public final ImageView tipIcon;

  /**
   * A LinearLayout found by ll_content, separate from contentLayout found by cl_content.
   */
  @NonNull
  public final LinearLayout contentList;

  /**
   * The SwipeMenuLayout found by the ID sml; bind does not check how the other views are nested
   * inside it.
   */
  @NonNull
  public final SwipeMenuLayout swipeMenu;

  @NonNull
  public final TextView errorText;

  /**
   * Only the view with ID tv_menu_0 is bound; it must be a DrawableCenterTextView or the lookup
   * cast fails.
   */
  @NonNull
  public final DrawableCenterTextView menuText;

  @NonNull
  public final TextView subTitleText;

  @NonNull
  public final TextView titleText;

  /**
   * Private; only bind calls it, once every lookup has returned a view.
   */
  private ItemNativeKioskDocBinding(
      @NonNull ConstraintLayout root,
      @NonNull ReactiveConstraintLayout contentLayout,
      @NonNull ConstraintLayout tipLayout,
      @NonNull ImageView errorIcon,
      @NonNull ImageView icon,
      @NonNull ImageView tipIcon,
      @NonNull LinearLayout contentList,
      @NonNull SwipeMenuLayout swipeMenu,
      @NonNull TextView errorText,
      @NonNull DrawableCenterTextView menuText,
      @NonNull TextView subTitleText,
      @NonNull TextView titleText) {
    this.root = root;
    this.contentLayout = contentLayout;
    this.tipLayout = tipLayout;
    this.errorIcon = errorIcon;
    this.icon = icon;
    this.tipIcon = tipIcon;
    this.contentList = contentList;
    this.swipeMenu = swipeMenu;
    this.errorText = errorText;
    this.menuText = menuText;
    this.subTitleText = subTitleText;
    this.titleText = titleText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return root;
  }

  /**
   * The only inflate overload, so a parent argument is always part of the call, even if null.
   */
  @NonNull
  public static ItemNativeKioskDocBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent supplies layout params for the row root while attaching is left to the addView below;
    // a RecyclerView adapter passes false here and lets the list attach the row, and true with a
    // null parent throws a NullPointerException.
    View root = inflater.inflate(R.layout.item_native_kiosk_doc, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemNativeKioskDocBinding bind(@NonNull View view) {
    ReactiveConstraintLayout contentLayout;
    ConstraintLayout tipLayout;
    ImageView errorIcon;
    ImageView icon;
    ImageView tipIcon;
    LinearLayout contentList;
    SwipeMenuLayout swipeMenu;
    TextView errorText;
    DrawableCenterTextView menuText;
    TextView subTitleText;
    TextView titleText;

    // Each generic lookup casts to the declared type on assignment, so a view of another class at
    // the ID throws ClassCastException rather than returning null.
    contentLayout = ViewBindings.findChildViewById(view, R.id.cl_content);
    if (contentLayout == null) {
      throw new NullPointerException(missingId(view, R.id.cl_content));
    }
    tipLayout = ViewBindings.findChildViewById(view, R.id.cl_tip);
    if (tipLayout == null) {
      throw new NullPointerException(missingId(view, R.id.cl_tip));
    }
    errorIcon = ViewBindings.findChildViewById(view, R.id.iv_error);
    if (errorIcon == null) {
      throw new NullPointerException(missingId(view, R.id.iv_error));
    }
    icon = ViewBindings.findChildViewById(view, R.id.iv_icon);
    if (icon == null) {
      throw new NullPointerException(missingId(view, R.id.iv_icon));
    }
    tipIcon = ViewBindings.findChildViewById(view, R.id.iv_tip_icon);
    if (tipIcon == null) {
      throw new NullPointerException(missingId(view, R.id.iv_tip_icon));
    }
    contentList = ViewBindings.findChildViewById(view, R.id.ll_content);
    if (contentList == null) {
      throw new NullPointerException(missingId(view, R.id.ll_content));
    }
    // A null result here means no view with ID sml exists below the root.
    swipeMenu = ViewBindings.findChildViewById(view, R.id.sml);
    if (swipeMenu == null) {
      throw new NullPointerException(missingId(view, R.id.sml));
    }
    errorText = ViewBindings.findChildViewById(view, R.id.tv_error);
    if (errorText == null) {
      throw new NullPointerException(missingId(view, R.id.tv_error));
    }
    menuText = ViewBindings.findChildViewById(view, R.id.tv_menu_0);
    if (menuText == null) {
      throw new NullPointerException(missingId(view, R.id.tv_menu_0));
    }
    subTitleText = ViewBindings.findChildViewById(view, R.id.tv_sub_title);
    if (subTitleText == null) {
      throw new NullPointerException(missingId(view, R.id.tv_sub_title));
    }
    titleText = ViewBindings.findChildViewById(view, R.id.tv_title);
    if (titleText == null) {
      throw new NullPointerException(missingId(view, R.id.tv_title));
    }
    // The root is cast to ConstraintLayout last, so a wrong root type fails only after every ID
    // was found.
    return new ItemNativeKioskDocBinding((ConstraintLayout) view, contentLayout, tipLayout,
        errorIcon, icon, tipIcon, contentList, swipeMenu, errorText, menuText, subTitleText, titleText);
  }

  @NonNull
  private static String missingId(@NonNull View view, int id) {
    // getResourceName converts the ID to its package:type/entry name for the exception text.
    return "Missing required view with ID: " + view.getResources().getResourceName(id);
  }
}
