/*
 * Holds typed references to the views of one participant row, rooted at a ConstraintLayout,
 * covering its title, option, request and signed date rows and a separator. inflate builds the row
 * layout without attaching it, adds it to the parent if asked, and then hands the root to bind, so
 * both entry points end in the same lookup. bind resolves ten child ids in a fixed order and
 * throws on the first absent one, so a constructed binding never holds a null field.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obmenia.waiverforever.R;
import com.obmenia.waiverforever.widget.view.ReactiveTextView;

public final class ParticipantItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout root;

  @NonNull
  public final LinearLayout llDates;

  @NonNull
  public final LinearLayout llRequestAt;

  @NonNull
  public final LinearLayout llSignedAt;

  @NonNull
  public final ReactiveTextView tvOption;

  @NonNull
  public final TextView tvRequestAt;

  @NonNull
  public final TextView tvRequestAtLabel;

  @NonNull
  public final TextView tvSignAt;

  @NonNull
  public final TextView tvSignAtLabel;

  @NonNull
  public final TextView tvTitle;

  /**
   * Filled from the id v_separate_line, so the field name and the layout id differ. Search the
   * layout for that id, not for separateLine.
   */
  @NonNull
  public final View separateLine;

  private ParticipantItemBinding(@NonNull ConstraintLayout root, @NonNull LinearLayout llDates,
      @NonNull LinearLayout llRequestAt, @NonNull LinearLayout llSignedAt,
      @NonNull ReactiveTextView tvOption, @NonNull TextView tvRequestAt,
      @NonNull TextView tvRequestAtLabel, @NonNull TextView tvSignAt,
      @NonNull TextView tvSignAtLabel, @NonNull TextView tvTitle, @NonNull View separateLine) {
    this.root = root;
    this.llDates = llDates;
    this.llRequestAt = llRequestAt;
    this.llSignedAt = llSignedAt;
    this.tvOption = tvOption;
    this.tvRequestAt = tvRequestAt;
    this.tvRequestAtLabel = tvRequestAtLabel;
    this.tvSignAt = tvSignAt;
    this.tvSignAtLabel = tvSignAtLabel;
    this.tvTitle = tvTitle;
    this.separateLine = separateLine;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return root;
  }

  @NonNull
  public static ParticipantItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach false lets the inflater apply the parent's layout params to the
    // root and return the root itself, leaving attachment to the next step. attachToParent true
    // therefore needs a non-null parent, since addView is called on it.
    View root = inflater.inflate(R.layout.item_view_participant, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any addView, so a missing child throws only once the row has already been
    // added to the parent.
    return bind(root);
  }

  @NonNull
  public static ParticipantItemBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error message.
    int id;
    missingId: {
      id = R.id.ll_dates;
      LinearLayout llDates = ViewBindings.findChildViewById(rootView, id);
      if (llDates == null) {
        break missingId;
      }

      id = R.id.ll_request_at;
      LinearLayout llRequestAt = ViewBindings.findChildViewById(rootView, id);
      if (llRequestAt == null) {
        break missingId;
      }

      id = R.id.ll_signed_at;
      LinearLayout llSignedAt = ViewBindings.findChildViewById(rootView, id);
      if (llSignedAt == null) {
        break missingId;
      }

      id = R.id.tv_option;
      ReactiveTextView tvOption = ViewBindings.findChildViewById(rootView, id);
      if (tvOption == null) {
        break missingId;
      }

      id = R.id.tv_request_at;
      TextView tvRequestAt = ViewBindings.findChildViewById(rootView, id);
      if (tvRequestAt == null) {
        break missingId;
      }

      id = R.id.tv_request_at_label;
      TextView tvRequestAtLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvRequestAtLabel == null) {
        break missingId;
      }

      id = R.id.tv_sign_at;
      TextView tvSignAt = ViewBindings.findChildViewById(rootView, id);
      if (tvSignAt == null) {
        break missingId;
      }

      id = R.id.tv_sign_at_label;
      TextView tvSignAtLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvSignAtLabel == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.v_separate_line;
      View separateLine = ViewBindings.findChildViewById(rootView, id);
      if (separateLine == null) {
        break missingId;
      }

      return new ParticipantItemBinding((ConstraintLayout) rootView, llDates, llRequestAt,
          llSignedAt, tvOption, tvRequestAt, tvRequestAtLabel, tvSignAt, tvSignAtLabel, tvTitle,
          separateLine);
    }
    // getResourceName gives the full resource name, ending for example in id/tv_sign_at, so the
    // message shows which layout entry is absent rather than a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
