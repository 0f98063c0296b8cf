package billing;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * A product of the bonus-sheet store as a row shows it. The receipt is the store's proof of a
 * purchase not yet exchanged for sheets, or null.
 */
public interface ListItem {
    @NonNull
    String getDescription();

    @NonNull
    String getName();

    @NonNull
    String getPriceForDisplay();

    @Nullable
    Object getReceipt();
}
