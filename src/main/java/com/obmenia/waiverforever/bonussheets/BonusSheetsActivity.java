/*
 * Shows bonus sheet products in a swipe-to-refresh list and passes every user action to a
 * presenter, which answers through the BonusSheetsView methods. onCreate builds the list and
 * adapter. It then picks the Google billing presenter when the Play Store is installed, and the
 * plain one otherwise, and starts the first load. The swipe spinner and a progress dialog are two
 * separate indicators, both driven by the presenter. Activity results and destruction are
 * forwarded to the presenter as well.
 */
package com.obmenia.waiverforever.bonussheets;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.obmenia.iap.google.GoogleIapStrategy;
import com.obmenia.waiverforever.R;
import com.obmenia.waiverforever.app.BaseActivity;
import com.obmenia.waiverforever.utils.ActivityLauncher;

import java.util.List;

import app.bonus.BonusSheetsPresenter;
import bonus.BonusPresenter;
import bonussheets.BonusSheetsAdapter;
import bonus.BonusSheetsView;
import app.dialog.ProgressDialogHelper;
import googlebonus.GoogleBonusSheetsPresenter;
import billing.ListItem;
import app.report.EventTracker;
import app.ui.ToastUtils;

public class BonusSheetsActivity extends BaseActivity implements BonusSheetsView {

    private BonusSheetsAdapter adapter;
    private BonusPresenter presenter;
    private SwipeRefreshLayout refreshLayout;


    private ProgressDialogHelper loadingHelper;

    /**
     * Records a BONUS_SHEETS event tagged with the caller's entry point before launching, so every
     * open through this method is counted.
     */
    public static void start(@NonNull Context context,
                             @NonNull String enter) {
        new EventTracker("BONUS_SHEETS")
                .addParam("enter", enter)
                .send();
        ActivityLauncher.launch(context, BonusSheetsActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bonus_sheets);
        setTitle(R.string.bonus_sheets);

        refreshLayout = findViewById(R.id.srl);
        // The listener reads presenter only when the user swipes, which happens after onCreate has
        // assigned it further down.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                presenter.refreshItems();
            }
        });

        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        RecyclerView rv = findViewById(R.id.rv);
        rv.setLayoutManager(layoutManager);
        // Adds a gap of one divider height below every row, the last row included; nothing is
        // drawn, the gap only shows the background.
        RecyclerView.ItemDecoration itemDecoration = new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                int itemSpaceHeight = getResources().getDimensionPixelSize(R.dimen.list_item_divider_line_height);
                outRect.set(0, 0, 0, itemSpaceHeight);
            }
        };
        rv.addItemDecoration(itemDecoration);
        // Row buttons go straight to the presenter; like the refresh listener, these callbacks
        // rely on presenter being set later in onCreate.
        adapter = new BonusSheetsAdapter() {
            @Override
            public void onExchangeClick(ListItem item) {
                presenter.exchangeProduct(item);
            }

            @Override
            public void onBuyClick(ListItem productItem) {
                presenter.buyProduct(productItem);
            }
        };
        rv.setAdapter(adapter);
        loadingHelper = new ProgressDialogHelper(this);
        if (GoogleIapStrategy.instance.isPlayStoreInstalled()) {
            presenter = new GoogleBonusSheetsPresenter(this);
        } else {
            presenter = new BonusSheetsPresenter(this);
        }
        // Starts the first load at once; the results arrive through showProducts or showError.
        presenter.refreshItems();
        new EventTracker("PV_BONUS_SHEET")
                .send();
    }

    @Override
    protected void onDestroy() {
        // Notifies the presenter first, while the activity is still valid.
        presenter.onDestroy();
        super.onDestroy();
    }


    @Override
    public void showProducts(@NonNull List<? extends ListItem> items) {
        adapter.setItems(items);
    }

    @Override
    public void showError(@Nullable String message) {
        ToastUtils.showShort(message);
    }

    /**
     * hideLoading and showLoading drive only the pull-to-refresh spinner; showProgress and
     * hideProgress use the modal dialog instead.
     */
    @Override
    public void hideLoading() {
        refreshLayout.setRefreshing(false);
    }

    @Override
    public void showLoading() {
        refreshLayout.setRefreshing(true);
    }

    @Override
    public void showProgress(@NonNull String message) {
        loadingHelper.showProgress(message);
    }

    @Override
    public void hideProgress() {
        loadingHelper.dismissProgress();
    }

    @NonNull
    @Override
    public Activity getContext() {
        return this;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result goes to the presenter, whatever its request code, and the presenter decides
        // what applies to it.
        presenter.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onProductExchanged(@NonNull ListItem product) {
        // Confirms an exchange in a dialog whose message embeds the product name; the OK button
        // just closes it.
        new AlertDialog
                .Builder(this)
                .setTitle(getResources().getString(R.string.congratulation))
                .setMessage(getString(R.string.iap_f_buy_success, product.getName()))
                .setPositiveButton(R.string.ok, null)
                .create()
                .show();
    }

}
