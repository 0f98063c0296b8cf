/*
 * Wraps the view tree of the activity_send_waiver_request_success layout so callers reach its
 * confirm button, copy icon, emails title row, emails text and URL text as typed fields instead of
 * repeated lookups. Both inflate overloads inflate the layout and end in bind, and bind can also
 * take a view inflated elsewhere. bind resolves each required ID under the root and throws a
 * NullPointerException naming the first one absent, so a returned binding holds a view in every
 * field. getRoot hands back the root LinearLayout for setContentView or for adding to a parent.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obmenia.waiverforever.R;
import com.obmenia.waiverforever.widget.view.ReactiveImageView;

/** Typed binder for activity_send_waiver_request_success.xml. */
public final class ActivitySendWaiverRequestSuccessBinding implements ViewBinding {
  /**
   * The view handed to bind itself, cast to LinearLayout rather than looked up by ID.
   */
  @NonNull
  private final LinearLayout root;

  @NonNull
  public final Button confirmButton;

  @NonNull
  public final ReactiveImageView copyIcon;

  @NonNull
  public final LinearLayout emailsTitleLayout;

  @NonNull
  public final TextView emailsText;

  @NonNull
  public final TextView urlText;

  /**
   * Private, so instances come only from bind after every lookup has succeeded.
   */
  private ActivitySendWaiverRequestSuccessBinding(
      @NonNull LinearLayout root,
      @NonNull Button confirmButton,
      @NonNull ReactiveImageView copyIcon,
      @NonNull LinearLayout emailsTitleLayout,
      @NonNull TextView emailsText,
      @NonNull TextView urlText) {
    this.root = root;
    this.confirmButton = confirmButton;
    this.copyIcon = copyIcon;
    this.emailsTitleLayout = emailsTitleLayout;
    this.emailsText = emailsText;
    this.urlText = urlText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return root;
  }

  @NonNull
  public static ActivitySendWaiverRequestSuccessBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no parent layout params and is not attached
    // anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySendWaiverRequestSuccessBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is passed only so the inflater can build matching layout params for the root, while
    // attaching is left to the addView below; attachToParent true with a null parent throws a
    // NullPointerException there.
    View root = inflater.inflate(R.layout.activity_send_waiver_request_success, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySendWaiverRequestSuccessBinding bind(@NonNull View view) {
    Button confirmButton;
    ReactiveImageView copyIcon;
    LinearLayout emailsTitleLayout;
    TextView emailsText;
    TextView urlText;

    // findChildViewById searches below the root, not the root itself, and returns null when the ID
    // is absent.
    confirmButton = ViewBindings.findChildViewById(view, R.id.btn_confirm);
    if (confirmButton == null) {
      throw new NullPointerException(missingId(view, R.id.btn_confirm));
    }
    copyIcon = ViewBindings.findChildViewById(view, R.id.iv_copy);
    if (copyIcon == null) {
      throw new NullPointerException(missingId(view, R.id.iv_copy));
    }
    emailsTitleLayout = ViewBindings.findChildViewById(view, R.id.ll_emails_title);
    if (emailsTitleLayout == null) {
      throw new NullPointerException(missingId(view, R.id.ll_emails_title));
    }
    emailsText = ViewBindings.findChildViewById(view, R.id.tv_emails);
    if (emailsText == null) {
      throw new NullPointerException(missingId(view, R.id.tv_emails));
    }
    urlText = ViewBindings.findChildViewById(view, R.id.tv_url);
    if (urlText == null) {
      throw new NullPointerException(missingId(view, R.id.tv_url));
    }
    // The cast runs after all lookups, so a root that is not a LinearLayout fails with
    // ClassCastException only once every ID was found.
    return new ActivitySendWaiverRequestSuccessBinding((LinearLayout) view, confirmButton,
        copyIcon, emailsTitleLayout, emailsText, urlText);
  }

  @NonNull
  private static String missingId(@NonNull View view, int id) {
    // getResourceName turns the int ID into its full package:type/entry name, so the message shows
    // the readable ID of the missing view.
    return "Missing required view with ID: " + view.getResources().getResourceName(id);
  }
}
