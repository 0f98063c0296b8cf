/*
 * Binds the activity_waivers_detail layout, exposing a check-in button, a checked-in button,
 * previous and next icons and a ViewPager2 as final fields. Both inflate overloads inflate the
 * layout and pass the result to bind, which can also take a view inflated elsewhere. bind looks up
 * the five IDs in turn and throws a NullPointerException naming the first absent one; only when
 * all are found is the binding built. getRoot returns the root LinearLayout that bind received.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.obmenia.waiverforever.R;
import com.obmenia.waiverforever.widget.view.ReactiveImageView;

/** Typed binder for activity_waivers_detail.xml. */
public final class ActivityWaiversDetailBinding implements ViewBinding {
  /**
   * The view passed to bind, cast to LinearLayout; getRoot returns it.
   */
  @NonNull
  private final LinearLayout root;

  /**
   * Both check-in buttons are required, so the layout must contain btn_check_in and btn_checked_in
   * even if only one is shown at a time.
   */
  @NonNull
  public final Button checkInButton;

  @NonNull
  public final Button checkedInButton;

  /**
   * Taken from iv_next, while previousIcon comes from iv_pre; both are ReactiveImageView, so the
   * lookup casts fail if the layout uses a plain ImageView.
   */
  @NonNull
  public final ReactiveImageView nextIcon;

  @NonNull
  public final ReactiveImageView previousIcon;

  /**
   * Found by view_pager as a ViewPager2; the binding holds only the pager, not its adapter.
   */
  @NonNull
  public final ViewPager2 pager;

  private ActivityWaiversDetailBinding(
      @NonNull LinearLayout root,
      @NonNull Button checkInButton,
      @NonNull Button checkedInButton,
      @NonNull ReactiveImageView nextIcon,
      @NonNull ReactiveImageView previousIcon,
      @NonNull ViewPager2 pager) {
    this.root = root;
    this.checkInButton = checkInButton;
    this.checkedInButton = checkedInButton;
    this.nextIcon = nextIcon;
    this.previousIcon = previousIcon;
    this.pager = pager;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return root;
  }

  @NonNull
  public static ActivityWaiversDetailBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attachment, for use with setContentView.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityWaiversDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent supplies layout params for the root while attachment is done by hand; attachToParent
    // true with a null parent throws a NullPointerException at addView.
    View root = inflater.inflate(R.layout.activity_waivers_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityWaiversDetailBinding bind(@NonNull View view) {
    Button checkInButton;
    Button checkedInButton;
    ReactiveImageView nextIcon;
    ReactiveImageView previousIcon;
    ViewPager2 pager;

    // Lookups run in this order and each is checked at once, so only the first absent ID reaches
    // the message.
    checkInButton = ViewBindings.findChildViewById(view, R.id.btn_check_in);
    if (checkInButton == null) {
      throw new NullPointerException(missingId(view, R.id.btn_check_in));
    }
    checkedInButton = ViewBindings.findChildViewById(view, R.id.btn_checked_in);
    if (checkedInButton == null) {
      throw new NullPointerException(missingId(view, R.id.btn_checked_in));
    }
    nextIcon = ViewBindings.findChildViewById(view, R.id.iv_next);
    if (nextIcon == null) {
      throw new NullPointerException(missingId(view, R.id.iv_next));
    }
    previousIcon = ViewBindings.findChildViewById(view, R.id.iv_pre);
    if (previousIcon == null) {
      throw new NullPointerException(missingId(view, R.id.iv_pre));
    }
    pager = ViewBindings.findChildViewById(view, R.id.view_pager);
    if (pager == null) {
      throw new NullPointerException(missingId(view, R.id.view_pager));
    }
    // The root cast comes after all lookups, so a wrong root type throws ClassCastException only
    // once every ID was found.
    return new ActivityWaiversDetailBinding((LinearLayout) view, checkInButton, checkedInButton,
        nextIcon, previousIcon, pager);
  }

  @NonNull
  private static String missingId(@NonNull View view, int id) {
    // getResourceName gives the package:type/entry name for the int ID, making the missing view
    // readable in the message.
    return "Missing required view with ID: " + view.getResources().getResourceName(id);
  }
}
