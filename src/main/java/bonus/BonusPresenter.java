package bonus;

import android.content.Intent;

import billing.ListItem;

/**
 * Drives the bonus-sheet store for one store backend (Google Play or Amazon).
 */
public interface BonusPresenter {
    void refreshItems();

    /**
     * Has the backend credit the sheets of an owned purchase, then closes the purchase.
     */
    void exchangeProduct(ListItem item);

    void buyProduct(ListItem item);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onDestroy();
}
