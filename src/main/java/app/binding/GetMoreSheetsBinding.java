/*
 * Binds the views of the activity_get_more_sheets layout into final typed fields. It does this
 * either by inflating that layout itself or by wrapping a root the caller already inflated. Both
 * inflate overloads end in bind. bind looks up each required child in a fixed order and throws,
 * naming the first one missing, so a returned instance has every view field set.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.obmenia.waiverforever.R;
import com.github.lzyzsd.circleprogress.DonutProgress;

public final class GetMoreSheetsBinding implements ViewBinding {
    @NonNull
    private final LinearLayout root;

    @NonNull
    public final LinearLayout awardContainer;

    @NonNull
    public final ListView awardListView;

    @NonNull
    public final LinearLayout manualUploadLayout;

    @NonNull
    public final TextView usageInfoText;

    /**
     * A DonutProgress from the circleprogress library; bind requires the view under usage_progress
     * to be of that class.
     */
    @NonNull
    public final DonutProgress usageProgress;

    /**
     * Private, so instances come only from bind, which passes every argument only after checking
     * it is non-null.
     */
    private GetMoreSheetsBinding(@NonNull LinearLayout root, @NonNull LinearLayout awardContainer,
            @NonNull ListView awardListView, @NonNull LinearLayout manualUploadLayout,
            @NonNull TextView usageInfoText, @NonNull DonutProgress usageProgress) {
        this.root = root;
        this.awardContainer = awardContainer;
        this.awardListView = awardListView;
        this.manualUploadLayout = manualUploadLayout;
        this.usageInfoText = usageInfoText;
        this.usageProgress = usageProgress;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return root;
    }

    @NonNull
    public static GetMoreSheetsBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent and without attaching, so the root gets no layout params from a
        // parent.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static GetMoreSheetsBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent is passed so the inflater can build layout params for it, but attaching is
        // left to the explicit addView below; when attachToParent is true, parent must be non-null
        // or addView throws NullPointerException.
        View rootView = inflater.inflate(R.layout.activity_get_more_sheets, parent, false);
        if (attachToParent) {
            parent.addView(rootView);
        }
        return bind(rootView);
    }

    @NonNull
    public static GetMoreSheetsBinding bind(@NonNull View rootView) {
        // Tracks the ID of the current lookup so the throw at the end can name whichever view was
        // missing.
        int id;
        id = R.id.award_container;
        LinearLayout awardContainer = ViewBindings.findChildViewById(rootView, id);
        if (awardContainer != null) {
            id = R.id.award_list_view;
            ListView awardListView = ViewBindings.findChildViewById(rootView, id);
            if (awardListView != null) {
                id = R.id.manual_upload;
                LinearLayout manualUploadLayout = ViewBindings.findChildViewById(rootView, id);
                if (manualUploadLayout != null) {
                    id = R.id.usage_info;
                    TextView usageInfoText = ViewBindings.findChildViewById(rootView, id);
                    if (usageInfoText != null) {
                        id = R.id.usage_progress;
                        DonutProgress usageProgress = ViewBindings.findChildViewById(rootView, id);
                        if (usageProgress != null) {
                            // The cast needs the inflated root to be a LinearLayout; this runs
                            // only after all five children were found.
                            return new GetMoreSheetsBinding((LinearLayout) rootView,
                                    awardContainer, awardListView, manualUploadLayout,
                                    usageInfoText, usageProgress);
                        }
                    }
                }
            }
        }
        // For instance, with award_container and award_list_view present but manual_upload absent,
        // id is R.id.manual_upload here and the message carries its resource name.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
