/*
 * Treats a null collection the same as an empty one, so callers need no separate null check.
 */
package app.ui;

import androidx.annotation.Nullable;

import java.util.Collection;

public final class CollectionUtils {

    public static boolean isEmpty(@Nullable Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }
}
