package bonus;

import android.app.Activity;

import java.util.List;

import billing.ListItem;

/**
 * The bonus-sheet store screen as its presenters drive it. showLoading/hideLoading are the
 * list's refresh indicator; showProgress/hideProgress a blocking progress dialog.
 */
public interface BonusSheetsView {
    void showProducts(List<? extends ListItem> items);

    void showError(String message);

    void showLoading();

    void hideLoading();

    void showProgress(String message);

    void hideProgress();

    Activity getContext();

    void onProductExchanged(ListItem product);
}
