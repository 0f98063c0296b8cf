/*
 * Gives typed access to twelve child views, eleven LinearLayouts and one plain View, under a
 * LinearLayout root. The one-argument inflate delegates to the three-argument form with no parent.
 * That form inflates the layout, optionally attaches it, and calls bind. bind performs the lookups
 * in a fixed order and builds the object only when all twelve are found. A caller can also pass an
 * existing view straight to bind. All fields are final and set once, so the object is a fixed
 * snapshot of the tree it was bound to.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obmenia.waiverforever.R;

/**
 * ViewBinding for {@code fragment_more_tab.xml}.
 */
public final class MoreTabBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout llAbout;

  @NonNull
  public final LinearLayout llAccount;

  @NonNull
  public final LinearLayout llAck;

  @NonNull
  public final LinearLayout llAttach;

  @NonNull
  public final LinearLayout llCheckIn;

  @NonNull
  public final LinearLayout llContact;

  @NonNull
  public final LinearLayout llGetFree;

  @NonNull
  public final LinearLayout llHelp;

  @NonNull
  public final LinearLayout llQuickStart;

  @NonNull
  public final LinearLayout llSettings;

  @NonNull
  public final LinearLayout llVoteFeatures;

  /**
   * Typed as plain View, so bind accepts any view class found under this id.
   */
  @NonNull
  public final View vAboutRedDot;

  /**
   * Private so that instances come only from bind, which has already rejected a null for every
   * argument.
   */
  private MoreTabBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout llAbout,
      @NonNull LinearLayout llAccount, @NonNull LinearLayout llAck, @NonNull LinearLayout llAttach,
      @NonNull LinearLayout llCheckIn, @NonNull LinearLayout llContact,
      @NonNull LinearLayout llGetFree, @NonNull LinearLayout llHelp,
      @NonNull LinearLayout llQuickStart, @NonNull LinearLayout llSettings,
      @NonNull LinearLayout llVoteFeatures, @NonNull View vAboutRedDot) {
    this.rootView = rootView;
    this.llAbout = llAbout;
    this.llAccount = llAccount;
    this.llAck = llAck;
    this.llAttach = llAttach;
    this.llCheckIn = llCheckIn;
    this.llContact = llContact;
    this.llGetFree = llGetFree;
    this.llHelp = llHelp;
    this.llQuickStart = llQuickStart;
    this.llSettings = llSettings;
    this.llVoteFeatures = llVoteFeatures;
    this.vAboutRedDot = vAboutRedDot;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Equivalent to calling the three-argument form with a null parent and attachToParent false, so
   * the result is detached and its root gets no layout parameters from a parent.
   */
  @NonNull
  public static MoreTabBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MoreTabBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // attachToRoot is always false here; when attachment is asked for, addView below does it, so
    // the returned root is the inflated view.
    View root = inflater.inflate(R.layout.fragment_more_tab, parent, false);
    // parent must be non-null when this is true, because addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MoreTabBinding bind(@NonNull View rootView) {
    // Each lookup sets id first, so a missing view is reported by its resource name.
    int id;
    // Lookups run top to bottom and stop at the first null; the break carries control past the
    // return to the error path with id still set.
    missingId: {
      id = R.id.ll_about;
      LinearLayout llAbout = ViewBindings.findChildViewById(rootView, id);
      if (llAbout == null) {
        break missingId;
      }

      id = R.id.ll_account;
      LinearLayout llAccount = ViewBindings.findChildViewById(rootView, id);
      if (llAccount == null) {
        break missingId;
      }

      id = R.id.ll_ack;
      LinearLayout llAck = ViewBindings.findChildViewById(rootView, id);
      if (llAck == null) {
        break missingId;
      }

      id = R.id.ll_attach;
      LinearLayout llAttach = ViewBindings.findChildViewById(rootView, id);
      if (llAttach == null) {
        break missingId;
      }

      id = R.id.ll_check_in;
      LinearLayout llCheckIn = ViewBindings.findChildViewById(rootView, id);
      if (llCheckIn == null) {
        break missingId;
      }

      id = R.id.ll_contact;
      LinearLayout llContact = ViewBindings.findChildViewById(rootView, id);
      if (llContact == null) {
        break missingId;
      }

      id = R.id.ll_get_free;
      LinearLayout llGetFree = ViewBindings.findChildViewById(rootView, id);
      if (llGetFree == null) {
        break missingId;
      }

      id = R.id.ll_help;
      LinearLayout llHelp = ViewBindings.findChildViewById(rootView, id);
      if (llHelp == null) {
        break missingId;
      }

      id = R.id.ll_quick_start;
      LinearLayout llQuickStart = ViewBindings.findChildViewById(rootView, id);
      if (llQuickStart == null) {
        break missingId;
      }

      id = R.id.ll_settings;
      LinearLayout llSettings = ViewBindings.findChildViewById(rootView, id);
      if (llSettings == null) {
        break missingId;
      }

      id = R.id.ll_vote_features;
      LinearLayout llVoteFeatures = ViewBindings.findChildViewById(rootView, id);
      if (llVoteFeatures == null) {
        break missingId;
      }

      // Example: if only v_about_red_dot is missing, all eleven earlier lookups succeed and this
      // last one breaks out, so the exception names this id and no object is created.
      id = R.id.v_about_red_dot;
      View vAboutRedDot = ViewBindings.findChildViewById(rootView, id);
      if (vAboutRedDot == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root is not a LinearLayout.
      return new MoreTabBinding((LinearLayout) rootView, llAbout, llAccount, llAck, llAttach,
          llCheckIn, llContact, llGetFree, llHelp, llQuickStart, llSettings, llVoteFeatures,
          vAboutRedDot);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
