/*
 * Binds the waiver request group detail fragment layout, whose ConstraintLayout root contains
 * twenty-eight required views: several LinearLayout and ReactiveLinearLayout containers, a
 * SwipeRefreshLayout, a ScrollViewEx, text views and ReactiveImageView controls. bind resolves
 * them one at a time in alphabetical order of their ids. It only calls the private constructor
 * when all twenty-eight are present, so every public field is non-null once an instance exists.
 * The single inflate overload inflates the layout without attaching, optionally adds it to the
 * parent and delegates to bind.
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
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import androidx.viewbinding.ViewBindings;
import androidx.viewbinding.ViewBinding;

import com.obmenia.waiverforever.R;
import com.obmenia.waiverforever.widget.view.ReactiveImageView;
import com.obmenia.waiverforever.widget.view.ReactiveLinearLayout;
import com.obmenia.waiverforever.widget.view.ReactiveTextView;
import com.obmenia.waiverforever.widget.view.ScrollViewEx;

public final class FragmentWaiverRequestGroupDetailBinding implements ViewBinding {
  /**
   * Private root, exposed through getRoot as a ConstraintLayout, which is why bind casts the root
   * to that type.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * The views from here on are public, final and set once by the constructor. The generic lookup
   * in bind is cast at assignment, so a layout element of a different class than its field, such
   * as a plain ImageView where ReactiveImageView is declared, makes that assignment throw
   * ClassCastException.
   */
  @NonNull
  public final ReactiveImageView ivCopy;

  @NonNull
  public final ReactiveImageView ivDelete;

  @NonNull
  public final ReactiveImageView ivShare;

  @NonNull
  public final LinearLayout llDetailInfo;

  @NonNull
  public final LinearLayout llHeader;

  @NonNull
  public final LinearLayout llOperations;

  @NonNull
  public final ReactiveLinearLayout llParticipants;

  @NonNull
  public final LinearLayout llParticipantsContainer;

  @NonNull
  public final ReactiveLinearLayout llSendMoreRequest;

  @NonNull
  public final LinearLayout llStatus;

  @NonNull
  public final LinearLayout llUrl;

  @NonNull
  public final ReactiveLinearLayout llViewForms;

  /**
   * Declared as ScrollViewEx, so the layout element with id scrollView must be of that class or a
   * subclass.
   */
  @NonNull
  public final ScrollViewEx scrollView;

  @NonNull
  public final SwipeRefreshLayout swipeRefreshLayout;

  @NonNull
  public final ReactiveTextView tvBack;

  @NonNull
  public final TextView tvContact;

  @NonNull
  public final TextView tvContactLabel;

  @NonNull
  public final TextView tvCreate;

  @NonNull
  public final TextView tvNotes;

  @NonNull
  public final TextView tvNotesLabel;

  @NonNull
  public final ReactiveTextView tvOption;

  @NonNull
  public final TextView tvParticipants;

  @NonNull
  public final TextView tvReceived;

  @NonNull
  public final TextView tvStatus;

  @NonNull
  public final ReactiveTextView tvUrl;

  @NonNull
  public final ReactiveImageView vEditContact;

  @NonNull
  public final ReactiveImageView vEditNotes;

  @NonNull
  public final ReactiveImageView vEditSize;

  /**
   * Only bind calls this, and it passes the views positionally. Reordering parameters here without
   * matching the call in bind would silently swap views of the same type, such as tvContact and
   * tvContactLabel or vEditContact and vEditNotes.
   */
  private FragmentWaiverRequestGroupDetailBinding(@NonNull ConstraintLayout rootView,
      @NonNull ReactiveImageView ivCopy, @NonNull ReactiveImageView ivDelete,
      @NonNull ReactiveImageView ivShare, @NonNull LinearLayout llDetailInfo,
      @NonNull LinearLayout llHeader, @NonNull LinearLayout llOperations,
      @NonNull ReactiveLinearLayout llParticipants, @NonNull LinearLayout llParticipantsContainer,
      @NonNull ReactiveLinearLayout llSendMoreRequest, @NonNull LinearLayout llStatus,
      @NonNull LinearLayout llUrl, @NonNull ReactiveLinearLayout llViewForms,
      @NonNull ScrollViewEx scrollView, @NonNull SwipeRefreshLayout swipeRefreshLayout,
      @NonNull ReactiveTextView tvBack, @NonNull TextView tvContact,
      @NonNull TextView tvContactLabel, @NonNull TextView tvCreate, @NonNull TextView tvNotes,
      @NonNull TextView tvNotesLabel, @NonNull ReactiveTextView tvOption,
      @NonNull TextView tvParticipants, @NonNull TextView tvReceived, @NonNull TextView tvStatus,
      @NonNull ReactiveTextView tvUrl, @NonNull ReactiveImageView vEditContact,
      @NonNull ReactiveImageView vEditNotes, @NonNull ReactiveImageView vEditSize) {
    // Plain reference assignments: the binding and the inflated layout share the same view
    // objects, so changes made through a field show on screen.
    this.rootView = rootView;
    this.ivCopy = ivCopy;
    this.ivDelete = ivDelete;
    this.ivShare = ivShare;
    this.llDetailInfo = llDetailInfo;
    this.llHeader = llHeader;
    this.llOperations = llOperations;
    this.llParticipants = llParticipants;
    this.llParticipantsContainer = llParticipantsContainer;
    this.llSendMoreRequest = llSendMoreRequest;
    this.llStatus = llStatus;
    this.llUrl = llUrl;
    this.llViewForms = llViewForms;
    this.scrollView = scrollView;
    this.swipeRefreshLayout = swipeRefreshLayout;
    this.tvBack = tvBack;
    this.tvContact = tvContact;
    this.tvContactLabel = tvContactLabel;
    this.tvCreate = tvCreate;
    this.tvNotes = tvNotes;
    this.tvNotesLabel = tvNotesLabel;
    this.tvOption = tvOption;
    this.tvParticipants = tvParticipants;
    this.tvReceived = tvReceived;
    this.tvStatus = tvStatus;
    this.tvUrl = tvUrl;
    this.vEditContact = vEditContact;
    this.vEditNotes = vEditNotes;
    this.vEditSize = vEditSize;
  }

  /**
   * Covariant override of getRoot, returning ConstraintLayout so callers can use
   * constraint-specific APIs without casting.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * The inflater is always called with attach false, so a non-null parent only contributes layout
   * parameters. When attachToParent is true the parent must be non-null, because addView is then
   * called on it.
   */
  @NonNull
  public static FragmentWaiverRequestGroupDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_waiver_request_group_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentWaiverRequestGroupDetailBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // Each step stores the id before the lookup so the failure path can report it. With several
    // views missing, only the first in order is named: if tv_contact and tv_notes were both
    // absent, the fifteen lookups from iv_copy to tv_back succeed and the sixteenth stops at
    // tv_contact. tv_notes is never looked at.
    missingId: {
      id = R.id.iv_copy;
      ReactiveImageView ivCopy = ViewBindings.findChildViewById(rootView, id);
      if (ivCopy == null) {
        break missingId;
      }

      id = R.id.iv_delete;
      ReactiveImageView ivDelete = ViewBindings.findChildViewById(rootView, id);
      if (ivDelete == null) {
        break missingId;
      }

      id = R.id.iv_share;
      ReactiveImageView ivShare = ViewBindings.findChildViewById(rootView, id);
      if (ivShare == null) {
        break missingId;
      }

      id = R.id.ll_detail_info;
      LinearLayout llDetailInfo = ViewBindings.findChildViewById(rootView, id);
      if (llDetailInfo == null) {
        break missingId;
      }

      id = R.id.ll_header;
      LinearLayout llHeader = ViewBindings.findChildViewById(rootView, id);
      if (llHeader == null) {
        break missingId;
      }

      id = R.id.ll_operations;
      LinearLayout llOperations = ViewBindings.findChildViewById(rootView, id);
      if (llOperations == null) {
        break missingId;
      }

      id = R.id.ll_participants;
      ReactiveLinearLayout llParticipants = ViewBindings.findChildViewById(rootView, id);
      if (llParticipants == null) {
        break missingId;
      }

      id = R.id.ll_participants_container;
      LinearLayout llParticipantsContainer = ViewBindings.findChildViewById(rootView, id);
      if (llParticipantsContainer == null) {
        break missingId;
      }

      id = R.id.ll_send_more_request;
      ReactiveLinearLayout llSendMoreRequest = ViewBindings.findChildViewById(rootView, id);
      if (llSendMoreRequest == null) {
        break missingId;
      }

      id = R.id.ll_status;
      LinearLayout llStatus = ViewBindings.findChildViewById(rootView, id);
      if (llStatus == null) {
        break missingId;
      }

      id = R.id.ll_url;
      LinearLayout llUrl = ViewBindings.findChildViewById(rootView, id);
      if (llUrl == null) {
        break missingId;
      }

      id = R.id.ll_view_forms;
      ReactiveLinearLayout llViewForms = ViewBindings.findChildViewById(rootView, id);
      if (llViewForms == null) {
        break missingId;
      }

      // This id is scrollView in camelCase, while the other ids here are snake_case; the lookup
      // uses it exactly as declared.
      id = R.id.scrollView;
      ScrollViewEx scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      // The participants binding also uses the id swipe_refresh_layout. Lookups search only
      // beneath the given root, so the two layouts do not interfere.
      id = R.id.swipe_refresh_layout;
      SwipeRefreshLayout swipeRefreshLayout = ViewBindings.findChildViewById(rootView, id);
      if (swipeRefreshLayout == null) {
        break missingId;
      }

      id = R.id.tv_back;
      ReactiveTextView tvBack = ViewBindings.findChildViewById(rootView, id);
      if (tvBack == null) {
        break missingId;
      }

      id = R.id.tv_contact;
      TextView tvContact = ViewBindings.findChildViewById(rootView, id);
      if (tvContact == null) {
        break missingId;
      }

      id = R.id.tv_contact_label;
      TextView tvContactLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvContactLabel == null) {
        break missingId;
      }

      id = R.id.tv_create;
      TextView tvCreate = ViewBindings.findChildViewById(rootView, id);
      if (tvCreate == null) {
        break missingId;
      }

      id = R.id.tv_notes;
      TextView tvNotes = ViewBindings.findChildViewById(rootView, id);
      if (tvNotes == null) {
        break missingId;
      }

      id = R.id.tv_notes_label;
      TextView tvNotesLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvNotesLabel == null) {
        break missingId;
      }

      id = R.id.tv_option;
      ReactiveTextView tvOption = ViewBindings.findChildViewById(rootView, id);
      if (tvOption == null) {
        break missingId;
      }

      id = R.id.tv_participants;
      TextView tvParticipants = ViewBindings.findChildViewById(rootView, id);
      if (tvParticipants == null) {
        break missingId;
      }

      id = R.id.tv_received;
      TextView tvReceived = ViewBindings.findChildViewById(rootView, id);
      if (tvReceived == null) {
        break missingId;
      }

      id = R.id.tv_status;
      TextView tvStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvStatus == null) {
        break missingId;
      }

      id = R.id.tv_url;
      ReactiveTextView tvUrl = ViewBindings.findChildViewById(rootView, id);
      if (tvUrl == null) {
        break missingId;
      }

      id = R.id.v_edit_contact;
      ReactiveImageView vEditContact = ViewBindings.findChildViewById(rootView, id);
      if (vEditContact == null) {
        break missingId;
      }

      id = R.id.v_edit_notes;
      ReactiveImageView vEditNotes = ViewBindings.findChildViewById(rootView, id);
      if (vEditNotes == null) {
        break missingId;
      }

      // The last of the twenty-eight lookups. Passing it lets control fall through to the
      // constructor call instead of the error path.
      id = R.id.v_edit_size;
      ReactiveImageView vEditSize = ViewBindings.findChildViewById(rootView, id);
      if (vEditSize == null) {
        break missingId;
      }

      // All twenty-eight views are passed positionally. The cast requires the layout's root
      // element to be a ConstraintLayout, matching the rootView field type.
      return new FragmentWaiverRequestGroupDetailBinding((ConstraintLayout) rootView, ivCopy,
          ivDelete, ivShare, llDetailInfo, llHeader, llOperations, llParticipants,
          llParticipantsContainer, llSendMoreRequest, llStatus, llUrl, llViewForms, scrollView,
          swipeRefreshLayout, tvBack, tvContact, tvContactLabel, tvCreate, tvNotes, tvNotesLabel,
          tvOption, tvParticipants, tvReceived, tvStatus, tvUrl, vEditContact, vEditNotes,
          vEditSize);
    }
    // Only reachable via break. getResourceName expands the numeric id to its package:id/name
    // form, so for the trace above the message ends in id/tv_contact.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
