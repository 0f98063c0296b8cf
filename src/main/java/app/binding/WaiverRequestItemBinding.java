/*
 * Binds one waiver request row rooted at a LinearLayout that contains a SwipeMenuLayout, a
 * ConstraintLayout for the row content, title, count, creation and status texts, and three
 * numbered menu slots. Each slot has a ReactiveLinearLayout, an image and a label sharing the same
 * index. inflate loads list_item_waiver_request without attaching it, adds it to the parent when
 * asked, and hands the root to bind. bind resolves seventeen child ids in field order and throws a
 * NullPointerException naming the first absent one; otherwise every field it returns is non-null.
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
import com.obmenia.waiverforever.widget.view.ReactiveLinearLayout;
import com.mcxtzhang.swipemenulib.SwipeMenuLayout;

public final class WaiverRequestItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout root;

  @NonNull
  public final ConstraintLayout clItemContent;

  @NonNull
  public final ImageView ivMenu0;

  @NonNull
  public final ImageView ivMenu1;

  @NonNull
  public final ImageView ivMenu2;

  /**
   * ll_menu_0 to ll_menu_2 are looked up after the three iv_menu ids and before swipeMenuLayout,
   * matching field order. Index n here lines up with ivMenu n and tvMenu n.
   */
  @NonNull
  public final ReactiveLinearLayout llMenu0;

  @NonNull
  public final ReactiveLinearLayout llMenu1;

  @NonNull
  public final ReactiveLinearLayout llMenu2;

  @NonNull
  public final SwipeMenuLayout swipeMenuLayout;

  @NonNull
  public final TextView tvCount;

  @NonNull
  public final TextView tvCreate;

  /**
   * Unlike the template row, whose menu entries are DrawableCenterTextView, these menu labels are
   * plain TextView fields.
   */
  @NonNull
  public final TextView tvMenu0;

  @NonNull
  public final TextView tvMenu1;

  @NonNull
  public final TextView tvMenu2;

  @NonNull
  public final TextView tvStatus;

  @NonNull
  public final TextView tvStatusLabel;

  @NonNull
  public final TextView tvTitle;

  /**
   * Filled from v_separate_line, the same id name that ParticipantItemBinding stores as
   * separateLine.
   */
  @NonNull
  public final View vSeparateLine;

  private WaiverRequestItemBinding(@NonNull LinearLayout root,
      @NonNull ConstraintLayout clItemContent, @NonNull ImageView ivMenu0,
      @NonNull ImageView ivMenu1, @NonNull ImageView ivMenu2,
      @NonNull ReactiveLinearLayout llMenu0, @NonNull ReactiveLinearLayout llMenu1,
      @NonNull ReactiveLinearLayout llMenu2, @NonNull SwipeMenuLayout swipeMenuLayout,
      @NonNull TextView tvCount, @NonNull TextView tvCreate, @NonNull TextView tvMenu0,
      @NonNull TextView tvMenu1, @NonNull TextView tvMenu2, @NonNull TextView tvStatus,
      @NonNull TextView tvStatusLabel, @NonNull TextView tvTitle, @NonNull View vSeparateLine) {
    this.root = root;
    this.clItemContent = clItemContent;
    this.ivMenu0 = ivMenu0;
    this.ivMenu1 = ivMenu1;
    this.ivMenu2 = ivMenu2;
    this.llMenu0 = llMenu0;
    this.llMenu1 = llMenu1;
    this.llMenu2 = llMenu2;
    this.swipeMenuLayout = swipeMenuLayout;
    this.tvCount = tvCount;
    this.tvCreate = tvCreate;
    this.tvMenu0 = tvMenu0;
    this.tvMenu1 = tvMenu1;
    this.tvMenu2 = tvMenu2;
    this.tvStatus = tvStatus;
    this.tvStatusLabel = tvStatusLabel;
    this.tvTitle = tvTitle;
    this.vSeparateLine = vSeparateLine;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return root;
  }

  @NonNull
  public static WaiverRequestItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach false returns the row itself and lets parent supply layout params.
    // addView runs only when attachToParent is true, and then parent must be non-null.
    View root = inflater.inflate(R.layout.list_item_waiver_request, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WaiverRequestItemBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error message.
    int id;
    missingId: {
      id = R.id.cl_item_content;
      ConstraintLayout clItemContent = ViewBindings.findChildViewById(rootView, id);
      if (clItemContent == null) {
        break missingId;
      }

      id = R.id.iv_menu_0;
      ImageView ivMenu0 = ViewBindings.findChildViewById(rootView, id);
      if (ivMenu0 == null) {
        break missingId;
      }

      id = R.id.iv_menu_1;
      ImageView ivMenu1 = ViewBindings.findChildViewById(rootView, id);
      if (ivMenu1 == null) {
        break missingId;
      }

      id = R.id.iv_menu_2;
      ImageView ivMenu2 = ViewBindings.findChildViewById(rootView, id);
      if (ivMenu2 == null) {
        break missingId;
      }

      id = R.id.ll_menu_0;
      ReactiveLinearLayout llMenu0 = ViewBindings.findChildViewById(rootView, id);
      if (llMenu0 == null) {
        break missingId;
      }

      id = R.id.ll_menu_1;
      ReactiveLinearLayout llMenu1 = ViewBindings.findChildViewById(rootView, id);
      if (llMenu1 == null) {
        break missingId;
      }

      id = R.id.ll_menu_2;
      ReactiveLinearLayout llMenu2 = ViewBindings.findChildViewById(rootView, id);
      if (llMenu2 == null) {
        break missingId;
      }

      // swipeMenuLayout is the one camel-case id here. R.id.swipeMenuLayout is the same constant
      // the template row binds, but each lookup stays within its own rootView.
      id = R.id.swipeMenuLayout;
      SwipeMenuLayout swipeMenuLayout = ViewBindings.findChildViewById(rootView, id);
      if (swipeMenuLayout == null) {
        break missingId;
      }

      id = R.id.tv_count;
      TextView tvCount = ViewBindings.findChildViewById(rootView, id);
      if (tvCount == null) {
        break missingId;
      }

      id = R.id.tv_create;
      TextView tvCreate = ViewBindings.findChildViewById(rootView, id);
      if (tvCreate == null) {
        break missingId;
      }

      id = R.id.tv_menu_0;
      TextView tvMenu0 = ViewBindings.findChildViewById(rootView, id);
      if (tvMenu0 == null) {
        break missingId;
      }

      id = R.id.tv_menu_1;
      TextView tvMenu1 = ViewBindings.findChildViewById(rootView, id);
      if (tvMenu1 == null) {
        break missingId;
      }

      id = R.id.tv_menu_2;
      TextView tvMenu2 = ViewBindings.findChildViewById(rootView, id);
      if (tvMenu2 == null) {
        break missingId;
      }

      id = R.id.tv_status;
      TextView tvStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvStatus == null) {
        break missingId;
      }

      id = R.id.tv_status_label;
      TextView tvStatusLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvStatusLabel == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.v_separate_line;
      View vSeparateLine = ViewBindings.findChildViewById(rootView, id);
      if (vSeparateLine == null) {
        break missingId;
      }

      // Reached only after all seventeen views were found. The LinearLayout cast of rootView comes
      // last, so a root of another type throws ClassCastException instead of the missing-view
      // error.
      return new WaiverRequestItemBinding((LinearLayout) rootView, clItemContent, ivMenu0, ivMenu1,
          ivMenu2, llMenu0, llMenu1, llMenu2, swipeMenuLayout, tvCount, tvCreate, tvMenu0, tvMenu1,
          tvMenu2, tvStatus, tvStatusLabel, tvTitle, vSeparateLine);
    }
    // The message carries the full resource name, ending for example in id/tv_status_label, rather
    // than the integer stored in id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
