/*
 * Collects the required views of the activity_debug layout into one object, with a typed, non-null
 * field for each. inflate builds the layout and passes its root to bind. bind looks up each id in
 * a fixed order and either builds the binding or throws, naming the first id it could not find.
 * The fields are final, so a binding keeps the views it was built with.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.obmenia.waiverforever.R;
import com.obmenia.waiverforever.widget.view.ReactiveTextView;
import com.obmenia.widget.WallpaperView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ActivityDebugBinding implements ViewBinding {
    /**
     * Returned by getRoot. bind casts the given view to FrameLayout only after all five lookups
     * succeed, so a root of another class throws ClassCastException at that point.
     */
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final Button btnSave;

    @NonNull
    public final EditText etServerUrl;

    @NonNull
    public final TextView tvLocalServerUrl;

    @NonNull
    public final ReactiveTextView tvMarketplace;

    @NonNull
    public final WallpaperView wallpaper;

    /**
     * Private, so every instance comes from bind, which has already rejected null for each view.
     */
    private ActivityDebugBinding(@NonNull FrameLayout rootView, @NonNull Button btnSave,
        @NonNull EditText etServerUrl, @NonNull TextView tvLocalServerUrl,
        @NonNull ReactiveTextView tvMarketplace, @NonNull WallpaperView wallpaper) {
        this.rootView = rootView;
        this.btnSave = btnSave;
        this.etServerUrl = etServerUrl;
        this.tvLocalServerUrl = tvLocalServerUrl;
        this.tvMarketplace = tvMarketplace;
        this.wallpaper = wallpaper;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityDebugBinding inflate(@NonNull LayoutInflater inflater) {
        // Passes no parent, so the root view is not attached and gets no layout params from a
        // parent.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityDebugBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is always false, so inflate returns the layout root itself and parent only
        // supplies layout params. With attachToParent true, parent must be non-null or addView
        // throws NullPointerException.
        View root = inflater.inflate(R.layout.activity_debug, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityDebugBinding bind(@NonNull View rootView) {
        int id;
        // Each failed lookup breaks out of this block to the shared throw below. id is set just
        // before each lookup, so it holds the id that failed. If btn_save is found but
        // et_server_url is not, id ends as R.id.et_server_url and the message names it.
        missingId: {
            id = R.id.btn_save;
            Button btnSave = (Button) ViewBindings.findChildViewById(rootView, id);
            if (btnSave == null) {
                break missingId;
            }

            id = R.id.et_server_url;
            EditText etServerUrl = (EditText) ViewBindings.findChildViewById(rootView, id);
            if (etServerUrl == null) {
                break missingId;
            }

            id = R.id.tv_local_server_url;
            TextView tvLocalServerUrl = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (tvLocalServerUrl == null) {
                break missingId;
            }

            id = R.id.tv_marketplace;
            ReactiveTextView tvMarketplace = (ReactiveTextView) ViewBindings.findChildViewById(rootView, id);
            if (tvMarketplace == null) {
                break missingId;
            }

            id = R.id.wallpaper;
            WallpaperView wallpaper = (WallpaperView) ViewBindings.findChildViewById(rootView, id);
            if (wallpaper == null) {
                break missingId;
            }

            return new ActivityDebugBinding((FrameLayout) rootView, btnSave, etServerUrl,
                tvLocalServerUrl, tvMarketplace, wallpaper);
        }
        // getResourceName yields the full package:type/entry name of the failing id.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
