package routing;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.NonNull;

/**
 * One app route, wfapp://&lt;host&gt;&lt;path&gt;. The router hands it the link's Uri when host and
 * path match.
 */
public abstract class Command {
    private final String host;
    private final String path;

    public Command(@NonNull String host, @NonNull String path) {
        this.host = host;
        this.path = path;
    }

    public boolean matches(@NonNull Uri uri) {
        String uriPath = uri.getPath() == null ? "" : uri.getPath();
        return host.equals(uri.getHost()) && path.equals(uriPath);
    }

    /**
     * @return true when the route was handled
     */
    public abstract boolean execute(@NonNull Context context, @NonNull Uri uri);
}
