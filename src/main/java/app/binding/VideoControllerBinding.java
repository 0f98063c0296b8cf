/*
 * Gives typed access to seven child views, including a SeekBar, under a ConstraintLayout root.
 * inflate builds the tree from the layout, attaches it to the parent only when asked, and passes
 * it to bind. bind finds each child in a fixed order and constructs the object through the private
 * constructor only if none is missing. Every field is final and non-null once the object exists.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obmenia.waiverforever.R;
import com.obmenia.waiverforever.widget.view.ReactiveImageView;
import com.obmenia.waiverforever.widget.view.ReactiveTextView;

/**
 * ViewBinding for {@code view_video_controller.xml}.
 */
public final class VideoControllerBinding implements ViewBinding {
  /**
   * Declared as ConstraintLayout because bind casts the root to that type; getRoot returns it with
   * that type.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final SeekBar seekBar;

  @NonNull
  public final ReactiveImageView vBack;

  @NonNull
  public final View vBottomShadow;

  @NonNull
  public final ReactiveTextView vFullscreen;

  @NonNull
  public final ReactiveTextView vPlay;

  /**
   * Plain View fields such as this one accept any view class found under their id.
   */
  @NonNull
  public final View vPreview;

  @NonNull
  public final View vTopShadow;

  private VideoControllerBinding(@NonNull ConstraintLayout rootView, @NonNull SeekBar seekBar,
      @NonNull ReactiveImageView vBack, @NonNull View vBottomShadow,
      @NonNull ReactiveTextView vFullscreen, @NonNull ReactiveTextView vPlay,
      @NonNull View vPreview, @NonNull View vTopShadow) {
    this.rootView = rootView;
    this.seekBar = seekBar;
    this.vBack = vBack;
    this.vBottomShadow = vBottomShadow;
    this.vFullscreen = vFullscreen;
    this.vPlay = vPlay;
    this.vPreview = vPreview;
    this.vTopShadow = vTopShadow;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * parent may be null only when attachToParent is false; when it is true, addView is called on
   * parent directly.
   */
  @NonNull
  public static VideoControllerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false, the inflater still uses parent, if one is given, to build layout
    // parameters for the root, and it returns the inflated root rather than parent.
    View root = inflater.inflate(R.layout.view_video_controller, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static VideoControllerBinding bind(@NonNull View rootView) {
    // Each lookup sets id first, so a missing view is reported by its resource name.
    int id;
    // The first lookup to return null breaks out with id left at that lookup, so the exception
    // below names it and the later lookups are skipped.
    missingId: {
      id = R.id.seek_bar;
      SeekBar seekBar = ViewBindings.findChildViewById(rootView, id);
      if (seekBar == null) {
        break missingId;
      }

      id = R.id.v_back;
      ReactiveImageView vBack = ViewBindings.findChildViewById(rootView, id);
      if (vBack == null) {
        break missingId;
      }

      id = R.id.v_bottom_shadow;
      View vBottomShadow = ViewBindings.findChildViewById(rootView, id);
      if (vBottomShadow == null) {
        break missingId;
      }

      id = R.id.v_fullscreen;
      ReactiveTextView vFullscreen = ViewBindings.findChildViewById(rootView, id);
      if (vFullscreen == null) {
        break missingId;
      }

      id = R.id.v_play;
      ReactiveTextView vPlay = ViewBindings.findChildViewById(rootView, id);
      if (vPlay == null) {
        break missingId;
      }

      id = R.id.v_preview;
      View vPreview = ViewBindings.findChildViewById(rootView, id);
      if (vPreview == null) {
        break missingId;
      }

      // Example: if only v_top_shadow is missing, the six lookups before it succeed and this one
      // breaks out, so no object is built.
      id = R.id.v_top_shadow;
      View vTopShadow = ViewBindings.findChildViewById(rootView, id);
      if (vTopShadow == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a ConstraintLayout.
      return new VideoControllerBinding((ConstraintLayout) rootView, seekBar, vBack,
          vBottomShadow, vFullscreen, vPlay, vPreview, vTopShadow);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
