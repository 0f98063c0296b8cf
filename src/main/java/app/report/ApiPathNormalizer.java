/*
 * Reduces a URI to its path and collapses paths that carry ids to a fixed prefix for each known
 * endpoint; onResult does nothing.
 */
package app.report;

import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

@Deprecated
public class ApiPathNormalizer {

    private final String path;

    public ApiPathNormalizer(@NonNull String uri) {
        // getPath gives null for a URI with no path, which normalizePath returns unchanged.
        String path = Uri.parse(uri).getPath();
        this.path = normalizePath(path);
    }

    public void onResult(boolean success, @Nullable String error) {
    }

    // Collapses paths that carry ids into their common prefix
    private String normalizePath(String path) {
        if (TextUtils.isEmpty(path)) {
            return path;
        }
        if (path.startsWith("/api/v3/waiver/content/")) {
            return "/api/v3/waiver/content/";
        }
        if (path.startsWith("/api/v3/pendingWaiver/get/")) {
            return "/api/v3/pendingWaiver/get/";
        }
        if (path.startsWith("/api/v3/accountSettings/splashPage/")) {
            return "/api/v3/accountSettings/splashPage/";
        }
        if (path.startsWith("/api/v3/waiver/pictures/")) {
            return "/api/v3/waiver/pictures/";
        }
        // These two match without a trailing slash. "/api/v3/waiver/deletePicture" becomes
        // "/api/v3/waiver/deletePicture/", while downloadPDF stays without one; any path
        // continuing either name, such as "/api/v3/waiver/downloadPDFx", collapses too.
        if (path.startsWith("/api/v3/waiver/downloadPDF")) {
            return "/api/v3/waiver/downloadPDF";
        }
        if (path.startsWith("/api/v3/waiver/deletePicture")) {
            return "/api/v3/waiver/deletePicture/";
        }
        return path;
    }
}
