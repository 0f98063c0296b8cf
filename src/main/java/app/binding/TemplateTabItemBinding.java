/*
 * Binds one template list row whose LinearLayout root contains a SwipeMenuLayout, a content area,
 * three menu entries, note and tag mark containers with their icons, and several text views.
 * inflate builds list_item_template_tab_waiver detached, optionally attaches it to the parent and
 * passes the root to bind. bind resolves twenty child ids in field order and throws a
 * NullPointerException naming the first absent one, so a returned binding has every field set.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obmenia.waiverforever.R;
import com.obmenia.waiverforever.widget.view.DrawableCenterTextView;
import com.obmenia.waiverforever.widget.view.ReactiveLinearLayout;
import com.mcxtzhang.swipemenulib.SwipeMenuLayout;

/**
 * Instances come only from inflate or bind, since the constructor is private. Every field is final
 * and holds a non-null view once built.
 */
public final class TemplateTabItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout root;

  @NonNull
  public final ConstraintLayout clBottom;

  /**
   * The id fl_note_mark_container is assigned to a ReactiveLinearLayout variable in bind. If the
   * layout declares another class under that id, that assignment throws ClassCastException.
   */
  @NonNull
  public final ReactiveLinearLayout flNoteMarkContainer;

  @NonNull
  public final ReactiveLinearLayout flTagMarkContainer;

  @NonNull
  public final ImageView ivNoteMark;

  @NonNull
  public final ImageView ivTagMark;

  @NonNull
  public final LinearLayout llOptions;

  @NonNull
  public final LinearLayout llTitle;

  @NonNull
  public final RelativeLayout rlItemContent;

  /**
   * Found by the id swipeMenuLayout, which is written in camel case unlike the other ids here.
   * R.id.swipeMenuLayout is the same constant the waiver request row binds.
   */
  @NonNull
  public final SwipeMenuLayout swipeMenuLayout;

  /**
   * The three menu entries are looked up as tv_menu_0, tv_menu_1 and tv_menu_2 and kept in that
   * index order.
   */
  @NonNull
  public final DrawableCenterTextView tvMenu0;

  @NonNull
  public final DrawableCenterTextView tvMenu1;

  @NonNull
  public final DrawableCenterTextView tvMenu2;

  @NonNull
  public final TextView tvNote;

  @NonNull
  public final TextView tvStatus;

  @NonNull
  public final TextView tvSubTitle;

  @NonNull
  public final TextView tvTag;

  @NonNull
  public final TextView tvTemplate;

  @NonNull
  public final TextView tvTime;

  /**
   * tv_title is an id name that other layouts here also use. The lookup only searches under this
   * row's root, so it cannot pick up a title view from another layout.
   */
  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final View vLineBottom;

  private TemplateTabItemBinding(@NonNull LinearLayout root, @NonNull ConstraintLayout clBottom,
      @NonNull ReactiveLinearLayout flNoteMarkContainer,
      @NonNull ReactiveLinearLayout flTagMarkContainer, @NonNull ImageView ivNoteMark,
      @NonNull ImageView ivTagMark, @NonNull LinearLayout llOptions, @NonNull LinearLayout llTitle,
      @NonNull RelativeLayout rlItemContent, @NonNull SwipeMenuLayout swipeMenuLayout,
      @NonNull DrawableCenterTextView tvMenu0, @NonNull DrawableCenterTextView tvMenu1,
      @NonNull DrawableCenterTextView tvMenu2, @NonNull TextView tvNote, @NonNull TextView tvStatus,
      @NonNull TextView tvSubTitle, @NonNull TextView tvTag, @NonNull TextView tvTemplate,
      @NonNull TextView tvTime, @NonNull TextView tvTitle, @NonNull View vLineBottom) {
    this.root = root;
    this.clBottom = clBottom;
    this.flNoteMarkContainer = flNoteMarkContainer;
    this.flTagMarkContainer = flTagMarkContainer;
    this.ivNoteMark = ivNoteMark;
    this.ivTagMark = ivTagMark;
    this.llOptions = llOptions;
    this.llTitle = llTitle;
    this.rlItemContent = rlItemContent;
    this.swipeMenuLayout = swipeMenuLayout;
    this.tvMenu0 = tvMenu0;
    this.tvMenu1 = tvMenu1;
    this.tvMenu2 = tvMenu2;
    this.tvNote = tvNote;
    this.tvStatus = tvStatus;
    this.tvSubTitle = tvSubTitle;
    this.tvTag = tvTag;
    this.tvTemplate = tvTemplate;
    this.tvTime = tvTime;
    this.tvTitle = tvTitle;
    this.vLineBottom = vLineBottom;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return root;
  }

  @NonNull
  public static TemplateTabItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is inflated with attach false, so the inflater returns the row itself and uses
    // parent only for layout params. addView follows when attachToParent is true, which then
    // requires a non-null parent.
    View root = inflater.inflate(R.layout.list_item_template_tab_waiver, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind is called whether or not the row was attached, so attaching does not change which views
    // are found.
    return bind(root);
  }

  @NonNull
  public static TemplateTabItemBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error message.
    int id;
    missingId: {
      id = R.id.cl_bottom;
      ConstraintLayout clBottom = ViewBindings.findChildViewById(rootView, id);
      if (clBottom == null) {
        break missingId;
      }

      id = R.id.fl_note_mark_container;
      ReactiveLinearLayout flNoteMarkContainer = ViewBindings.findChildViewById(rootView, id);
      if (flNoteMarkContainer == null) {
        break missingId;
      }

      id = R.id.fl_tag_mark_container;
      ReactiveLinearLayout flTagMarkContainer = ViewBindings.findChildViewById(rootView, id);
      if (flTagMarkContainer == null) {
        break missingId;
      }

      id = R.id.iv_note_mark;
      ImageView ivNoteMark = ViewBindings.findChildViewById(rootView, id);
      if (ivNoteMark == null) {
        break missingId;
      }

      id = R.id.iv_tag_mark;
      ImageView ivTagMark = ViewBindings.findChildViewById(rootView, id);
      if (ivTagMark == null) {
        break missingId;
      }

      id = R.id.ll_options;
      LinearLayout llOptions = ViewBindings.findChildViewById(rootView, id);
      if (llOptions == null) {
        break missingId;
      }

      id = R.id.ll_title;
      LinearLayout llTitle = ViewBindings.findChildViewById(rootView, id);
      if (llTitle == null) {
        break missingId;
      }

      id = R.id.rl_item_content;
      RelativeLayout rlItemContent = ViewBindings.findChildViewById(rootView, id);
      if (rlItemContent == null) {
        break missingId;
      }

      id = R.id.swipeMenuLayout;
      SwipeMenuLayout swipeMenuLayout = ViewBindings.findChildViewById(rootView, id);
      if (swipeMenuLayout == null) {
        break missingId;
      }

      id = R.id.tv_menu_0;
      DrawableCenterTextView tvMenu0 = ViewBindings.findChildViewById(rootView, id);
      if (tvMenu0 == null) {
        break missingId;
      }

      id = R.id.tv_menu_1;
      DrawableCenterTextView tvMenu1 = ViewBindings.findChildViewById(rootView, id);
      if (tvMenu1 == null) {
        break missingId;
      }

      id = R.id.tv_menu_2;
      DrawableCenterTextView tvMenu2 = ViewBindings.findChildViewById(rootView, id);
      if (tvMenu2 == null) {
        break missingId;
      }

      id = R.id.tv_note;
      TextView tvNote = ViewBindings.findChildViewById(rootView, id);
      if (tvNote == null) {
        break missingId;
      }

      id = R.id.tv_status;
      TextView tvStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvStatus == null) {
        break missingId;
      }

      id = R.id.tv_sub_title;
      TextView tvSubTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvSubTitle == null) {
        break missingId;
      }

      id = R.id.tv_tag;
      TextView tvTag = ViewBindings.findChildViewById(rootView, id);
      if (tvTag == null) {
        break missingId;
      }

      id = R.id.tv_template;
      TextView tvTemplate = ViewBindings.findChildViewById(rootView, id);
      if (tvTemplate == null) {
        break missingId;
      }

      id = R.id.tv_time;
      TextView tvTime = ViewBindings.findChildViewById(rootView, id);
      if (tvTime == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.v_line_bottom;
      View vLineBottom = ViewBindings.findChildViewById(rootView, id);
      if (vLineBottom == null) {
        break missingId;
      }

      // Reached only when all twenty lookups found a view. The cast of rootView to LinearLayout is
      // the last check, and a root of another type throws ClassCastException rather than the
      // missing-view error.
      return new TemplateTabItemBinding((LinearLayout) rootView, clBottom, flNoteMarkContainer,
          flTagMarkContainer, ivNoteMark, ivTagMark, llOptions, llTitle, rlItemContent,
          swipeMenuLayout, tvMenu0, tvMenu1, tvMenu2, tvNote, tvStatus, tvSubTitle, tvTag,
          tvTemplate, tvTime, tvTitle, vLineBottom);
    }
    // The message uses the resource's full name, ending for example in id/tv_menu_1, rather than
    // the bare integer held in id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
