/*
 * Collects the views of the activity_guide layout into final typed fields, either by inflating
 * that layout or by wrapping a root inflated elsewhere. Both routes end in bind, which walks one
 * long fixed chain of child lookups. The view found under v_customers is not stored as a raw view;
 * it is handed to CustomersBinding.bind and the resulting nested binding is kept instead. A
 * missing child ends the chain at once and raises an exception naming its ID, so no looked-up view
 * in a returned binding is null.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obmenia.player.VideoControllerView;
import com.obmenia.waiverforever.R;
import com.obmenia.waiverforever.widget.view.ReactiveTextView;
import com.obmenia.waiverforever.widget.view.ScrollViewEx;
import com.obmenia.waiverforever.widget.view.StatusBarPlaceHolderView;

public final class GuideBinding implements ViewBinding {
    /**
     * Private and exposed only through getRoot, which returns it as a LinearLayout.
     */
    @NonNull
    private final LinearLayout root;

    @NonNull
    public final Button signInButton;

    @NonNull
    public final Button signUpButton;

    @NonNull
    public final ConstraintLayout headerLayout;

    @NonNull
    public final ImageView loadingImage;

    @NonNull
    public final ImageView logoImage;

    @NonNull
    public final LinearLayout buttonsLayout;

    /**
     * Looked up under R.id.scrollView and cast to ScrollViewEx on assignment, so a plain
     * ScrollView under that ID would make bind throw ClassCastException.
     */
    @NonNull
    public final ScrollViewEx scrollView;

    @NonNull
    public final StatusBarPlaceHolderView statusBarView;

    /**
     * A platform SurfaceView; this class only holds the reference and does nothing with its
     * surface or holder.
     */
    @NonNull
    public final SurfaceView surfaceView;

    @NonNull
    public final TextView featuresText;

    @NonNull
    public final TextView sloganText;

    @NonNull
    public final TextView slogan2Text;

    @NonNull
    public final TextView titleText;

    @NonNull
    public final TextView title2Text;

    @NonNull
    public final TextView title3Text;

    /**
     * Typed as ReactiveTextView rather than TextView, so the view under tv_try must be of that
     * class.
     */
    @NonNull
    public final ReactiveTextView tryText;

    /**
     * Typed as plain View, so the lookup accepts whatever class the layout uses for v_arrow_2;
     * only its absence can make bind fail.
     */
    @NonNull
    public final View arrow2View;

    @NonNull
    public final View arrow3View;

    /**
     * Not a view but a nested binding, holding the result of CustomersBinding.bind on the view
     * found under v_customers.
     */
    @NonNull
    public final CustomersBinding customersBinding;

    @NonNull
    public final View line2View;

    @NonNull
    public final View previewView;

    @NonNull
    public final View preview2View;

    @NonNull
    public final View preview3View;

    @NonNull
    public final View surfaceBgView;

    @NonNull
    public final View videoBorderView;

    /**
     * The last view in bind's chain, so it is looked up only after every other child was found.
     */
    @NonNull
    public final VideoControllerView videoControllerView;

    /**
     * Private, so instances come only from bind; the long parameter list has many neighbours of
     * the same type, and the constructor stores each argument without checking it.
     */
    private GuideBinding(@NonNull LinearLayout root, @NonNull Button signInButton,
            @NonNull Button signUpButton, @NonNull ConstraintLayout headerLayout,
            @NonNull ImageView loadingImage, @NonNull ImageView logoImage,
            @NonNull LinearLayout buttonsLayout, @NonNull ScrollViewEx scrollView,
            @NonNull StatusBarPlaceHolderView statusBarView, @NonNull SurfaceView surfaceView,
            @NonNull TextView featuresText, @NonNull TextView sloganText, @NonNull TextView slogan2Text,
            @NonNull TextView titleText, @NonNull TextView title2Text, @NonNull TextView title3Text,
            @NonNull ReactiveTextView tryText, @NonNull View arrow2View,
            @NonNull View arrow3View, @NonNull CustomersBinding customersBinding,
            @NonNull View line2View, @NonNull View previewView, @NonNull View preview2View,
            @NonNull View preview3View, @NonNull View surfaceBgView, @NonNull View videoBorderView,
            @NonNull VideoControllerView videoControllerView) {
        this.root = root;
        this.signInButton = signInButton;
        this.signUpButton = signUpButton;
        this.headerLayout = headerLayout;
        this.loadingImage = loadingImage;
        this.logoImage = logoImage;
        this.buttonsLayout = buttonsLayout;
        this.scrollView = scrollView;
        this.statusBarView = statusBarView;
        this.surfaceView = surfaceView;
        this.featuresText = featuresText;
        this.sloganText = sloganText;
        this.slogan2Text = slogan2Text;
        this.titleText = titleText;
        this.title2Text = title2Text;
        this.title3Text = title3Text;
        this.tryText = tryText;
        this.arrow2View = arrow2View;
        this.arrow3View = arrow3View;
        this.customersBinding = customersBinding;
        this.line2View = line2View;
        this.previewView = previewView;
        this.preview2View = preview2View;
        this.preview3View = preview3View;
        this.surfaceBgView = surfaceBgView;
        this.videoBorderView = videoBorderView;
        this.videoControllerView = videoControllerView;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return root;
    }

    @NonNull
    public static GuideBinding inflate(@NonNull LayoutInflater inflater) {
        // Shortcut for inflating detached: no parent, so no parent layout params and nothing
        // attached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static GuideBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // The parent is passed only so the inflater can build suitable layout params; attaching
        // happens through the explicit addView, which needs a non-null parent whenever
        // attachToParent is true.
        View rootView = inflater.inflate(R.layout.activity_guide, parent, false);
        if (attachToParent) {
            parent.addView(rootView);
        }
        return bind(rootView);
    }

    @NonNull
    public static GuideBinding bind(@NonNull View rootView) {
        // Updated before each lookup so that, when the chain falls through, it still holds the ID
        // of the first view found missing.
        int id;
        id = R.id.btn_sign_in;
        // findChildViewById searches beneath the root, not the root itself, and returns null on no
        // match; the result is cast to the variable's type, so a wrong view class under this ID
        // throws ClassCastException instead of the missing-view error.
        Button signInButton = ViewBindings.findChildViewById(rootView, id);
        if (signInButton != null) {
            id = R.id.btn_sign_up;
            Button signUpButton = ViewBindings.findChildViewById(rootView, id);
            if (signUpButton != null) {
                id = R.id.cl_header;
                // The view under cl_header must be an androidx ConstraintLayout for the inferred
                // cast to succeed.
                ConstraintLayout headerLayout = ViewBindings.findChildViewById(rootView, id);
                if (headerLayout != null) {
                    id = R.id.iv_loading;
                    ImageView loadingImage = ViewBindings.findChildViewById(rootView, id);
                    if (loadingImage != null) {
                        id = R.id.iv_logo;
                        ImageView logoImage = ViewBindings.findChildViewById(rootView, id);
                        if (logoImage != null) {
                            // ll_btns is the layout that holds the buttons; it is bound as a
                            // LinearLayout, so the layout must declare it as one.
                            id = R.id.ll_btns;
                            LinearLayout buttonsLayout = ViewBindings.findChildViewById(rootView, id);
                            if (buttonsLayout != null) {
                                id = R.id.scrollView;
                                ScrollViewEx scrollView = ViewBindings.findChildViewById(rootView, id);
                                if (scrollView != null) {
                                    // StatusBarPlaceHolderView is required here like any other
                                    // child; bind does not size or configure it.
                                    id = R.id.statusBarView;
                                    StatusBarPlaceHolderView statusBarView = ViewBindings.findChildViewById(rootView, id);
                                    if (statusBarView != null) {
                                        // Looked up like any other child; nothing in this method
                                        // touches the surface itself.
                                        id = R.id.surface_view;
                                        SurfaceView surfaceView = ViewBindings.findChildViewById(rootView, id);
                                        if (surfaceView != null) {
                                            id = R.id.tv_features;
                                            TextView featuresText = ViewBindings.findChildViewById(rootView, id);
                                            if (featuresText != null) {
                                                id = R.id.tv_slogan;
                                                TextView sloganText = ViewBindings.findChildViewById(rootView, id);
                                                if (sloganText != null) {
                                                    id = R.id.tv_slogan_2;
                                                    TextView slogan2Text = ViewBindings.findChildViewById(rootView, id);
                                                    if (slogan2Text != null) {
                                                        // tv_title, tv_title_2 and tv_title_3 are separate
                                                        // required IDs. If both tv_title_2 and tv_title_3
                                                        // are missing, only tv_title_2 is reported, because
                                                        // the chain stops at the first null.
                                                        id = R.id.tv_title;
                                                        TextView titleText = ViewBindings.findChildViewById(rootView, id);
                                                        if (titleText != null) {
                                                            id = R.id.tv_title_2;
                                                            TextView title2Text = ViewBindings.findChildViewById(rootView, id);
                                                            if (title2Text != null) {
                                                                id = R.id.tv_title_3;
                                                                TextView title3Text = ViewBindings.findChildViewById(rootView, id);
                                                                if (title3Text != null) {
                                                                    id = R.id.tv_try;
                                                                    ReactiveTextView tryText = ViewBindings.findChildViewById(rootView, id);
                                                                    if (tryText != null) {
                                                                        // Both arrow views are typed as plain View, so any
                                                                        // view class under these IDs passes; only a missing
                                                                        // ID stops the chain.
                                                                        id = R.id.v_arrow_2;
                                                                        View arrow2View = ViewBindings.findChildViewById(rootView, id);
                                                                        if (arrow2View != null) {
                                                                            id = R.id.v_arrow_3;
                                                                            View arrow3View = ViewBindings.findChildViewById(rootView, id);
                                                                            if (arrow3View != null) {
                                                                                id = R.id.v_customers;
                                                                                // Found as a plain View and passed straight to
                                                                                // CustomersBinding.bind. The nested binding is
                                                                                // therefore built even if a later view of this
                                                                                // layout turns out to be missing and makes this
                                                                                // method throw. If v_customers itself is missing,
                                                                                // CustomersBinding.bind is never called.
                                                                                View customersViews = ViewBindings.findChildViewById(rootView, id);
                                                                                if (customersViews != null) {
                                                                                    CustomersBinding customersBinding = CustomersBinding.bind(customersViews);
                                                                                    id = R.id.v_line_2;
                                                                                    View line2View = ViewBindings.findChildViewById(rootView, id);
                                                                                    if (line2View != null) {
                                                                                        // v_preview, v_preview_2 and v_preview_3 are each
                                                                                        // required and checked in that order, so the first
                                                                                        // absent one is the one reported.
                                                                                        id = R.id.v_preview;
                                                                                        View previewView = ViewBindings.findChildViewById(rootView, id);
                                                                                        if (previewView != null) {
                                                                                            id = R.id.v_preview_2;
                                                                                            View preview2View = ViewBindings.findChildViewById(rootView, id);
                                                                                            if (preview2View != null) {
                                                                                                id = R.id.v_preview_3;
                                                                                                View preview3View = ViewBindings.findChildViewById(rootView, id);
                                                                                                if (preview3View != null) {
                                                                                                    id = R.id.v_surface_bg;
                                                                                                    View surfaceBgView = ViewBindings.findChildViewById(rootView, id);
                                                                                                    if (surfaceBgView != null) {
                                                                                                        id = R.id.v_video_border;
                                                                                                        View videoBorderView = ViewBindings.findChildViewById(rootView, id);
                                                                                                        if (videoBorderView != null) {
                                                                                                            // Final lookup; only after it succeeds is the root
                                                                                                            // cast and the binding built.
                                                                                                            id = R.id.view_video_controller;
                                                                                                            VideoControllerView videoControllerView = ViewBindings.findChildViewById(rootView, id);
                                                                                                            if (videoControllerView != null) {
                                                                                                                // Arguments are positional and many share a type,
                                                                                                                // such as the TextViews and the plain Views, so
                                                                                                                // swapping two of them would still compile but bind
                                                                                                                // the wrong views; the order must match the
                                                                                                                // constructor's parameters. The cast requires the
                                                                                                                // root to be a LinearLayout.
                                                                                                                return new GuideBinding((LinearLayout) rootView, signInButton, signUpButton, headerLayout, loadingImage, logoImage, buttonsLayout, scrollView, statusBarView, surfaceView, featuresText, sloganText, slogan2Text, titleText, title2Text, title3Text, tryText, arrow2View, arrow3View, customersBinding, line2View, previewView, preview2View, preview3View, surfaceBgView, videoBorderView, videoControllerView);
                                                                                                            }
                                                                                                        }
                                                                                                    }
                                                                                                }
                                                                                            }
                                                                                        }
                                                                                    }
                                                                                }
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // If every view through tv_try exists but v_arrow_2 is missing, id holds R.id.v_arrow_2
        // and the message names it. If v_customers is missing, id is R.id.v_customers and the
        // nested binding is never attempted.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
