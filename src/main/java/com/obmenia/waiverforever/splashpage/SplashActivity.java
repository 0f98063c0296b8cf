/*
 * Shows a splash page made of an image, display-only HTML and a list of waiver titles. It returns
 * the tapped waiver's doc key to the caller as the "doc_key" extra. onCreate makes sure enabled
 * templates exist, then loadPages chains loadSplashPage into loadSplashPageDetail and ends in
 * showPageDetail. Each loader hands back the cached value from SplashPageManager first and, when
 * online, fetches again, so the success callbacks can run twice: cached, then fresh. Errors close
 * the screen only when nothing is cached to show.
 */
package com.obmenia.waiverforever.splashpage;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.obmenia.waiverforever.R;
import com.obmenia.waiverforever.app.BaseActivity;
import com.obmenia.waiverforever.splashpage.model.SplashPage;
import com.obmenia.waiverforever.splashpage.model.SplashPageDetail;
import com.obmenia.waiverforever.splashpage.model.SplashPageWaiver;
import com.obmenia.waiverforever.utils.Callback2;
import com.obmenia.waiverforever.utils.NetworkUtil;
import com.obmenia.waiverforever.waivermanager.model.Template;
import com.loopj.android.image.SmartImageView;

import app.dialog.ProgressDialogHelper;
import app.template.WebViewHelper;
import app.ui.ToastUtils;
import app.waiver.core.TemplateManager;

import splash.SplashPageManager;

import analytics.Analytics;

import java.util.List;

public class SplashActivity extends BaseActivity {

    private LinearLayout docList;
    private SmartImageView imageView;
    private WebView webView;
    private ProgressDialogHelper loadingDialog;

    /**
     * A cached page is delivered at once. Offline, that is the end. Online, the page list is
     * fetched again and the current page is delivered a second time.
     */
    private void loadSplashPage(@NonNull Callback2<SplashPage> callback2) {
        SplashPage page = SplashPageManager.getInstance().getCurrentPage();
        if (page != null) {
            callback2.onSuccess(page);
            if (!NetworkUtil.isNetworkConnected(this)) {
                return;
            }
        }
        SplashPageManager.getInstance().fetchPages(new Callback2<Boolean>() {
            @Override
            public void onError(String errno, String message, Throwable tr) {
                callback2.onError(errno, message, tr);
            }

            @Override
            public void onSuccess(Boolean value) {
                // An empty page list after fetching closes the screen with a toast, and the
                // callback is not called.
                if (SplashPageManager.getInstance().getPages().isEmpty()) {
                    loadingDialog.dismissProgress();
                    finish();
                    ToastUtils.showShort(R.string.tip_no_splash_pages);
                    return;
                }
                callback2.onSuccess(SplashPageManager.getInstance().getCurrentPage());
            }
        });
    }

    /**
     * Same pattern as loadSplashPage, keyed by page.id: cached detail first, then a fresh fetch if
     * the network is up.
     */
    private void loadSplashPageDetail(SplashPage page, Callback2<SplashPageDetail> callback2) {
        SplashPageDetail pageDetail = SplashPageManager.getInstance().getDetail(page.id);
        if (pageDetail != null) {
            callback2.onSuccess(pageDetail);
            if (!NetworkUtil.isNetworkConnected(this)) {
                return;
            }
        }
        SplashPageManager.getInstance().fetchDetail(page.id, new Callback2<SplashPageDetail>() {
            @Override
            public void onError(String errno, String message, Throwable tr) {
                callback2.onError(errno, message, tr);
            }

            @Override
            public void onSuccess(SplashPageDetail value) {
                callback2.onSuccess(value);
            }
        });
    }

    private void bindViews() {
        imageView = (SmartImageView) findViewById(R.id.splashPageImageView);
        webView = (WebView) findViewById(R.id.splashPageWebView);
        docList = (LinearLayout) findViewById(R.id.splashPageDocList);
    }

    /**
     * Can run twice for one page when cached and fresh details arrive, which is why the list is
     * cleared before it is rebuilt.
     */
    private void showPageDetail(SplashPageDetail pageDetail) {
        imageView.setImageUrl(pageDetail.imageUrl);
        WebViewHelper.loadHtml(webView, pageDetail.html);
        webView.setFocusableInTouchMode(false);
        webView.setFocusable(false);
        // Returning true blocks every link navigation. The touch listener below consumes all
        // touches, so the HTML can only be viewed.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return true;
            }
        });
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        docList.removeAllViews();
        final List<SplashPageWaiver> templates = pageDetail.templates;
        // A page with no waivers has nothing to choose, so the screen closes.
        if (templates == null || templates.isEmpty()) {
            ToastUtils.showShort(R.string.tip_waiver_list_is_empty);
            finish();
            return;
        }
        for (final SplashPageWaiver waiver : templates) {
            // Inflated with attachToRoot false so the layout params come from docList, and the
            // view is added explicitly below.
            View listItem = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.splash_page_list_item, docList, false);
            listItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    returnDocKey(waiver.docKey);
                }
            });
            TextView label = listItem.findViewById(R.id.label1);
            label.setText(waiver.title);
            docList.addView(listItem);
        }
        docList.invalidate();
    }

    private void returnDocKey(String docKey) {
        Intent intent = new Intent();
        intent.putExtra("doc_key", docKey);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_page_activity);
        bindViews();
        loadingDialog = new ProgressDialogHelper(this);
        loadingDialog.showProgress(getString(R.string.loading_splas_page));
        // Templates are fetched only when none are enabled. If the fetched list is empty, the
        // screen closes without loading pages.
        if (TemplateManager.getInstance().getEnabledTemplates().isEmpty()) {
            TemplateManager.getInstance().fetchTemplates(new Callback2<List<Template>>() {
                @Override
                public void onError(String errno, String message, Throwable tr) {
                    ToastUtils.showLong(message);
                    loadingDialog.dismissProgress();
                    finish();
                }

                @Override
                public void onSuccess(List<Template> value) {
                    loadingDialog.dismissProgress();
                    if (value.isEmpty()) {
                        ToastUtils.showShort(R.string.tip_waiver_list_is_empty);
                        finish();
                    } else {
                        loadPages();
                    }
                }
            });
        } else {
            loadPages();
        }
        // Logged on every creation, including when the screen closes early.
        Analytics.event("splashPage_enter").log();
    }

    private void loadPages() {
        loadSplashPage(new Callback2<SplashPage>() {
            @Override
            public void onError(String errno, String message, Throwable tr) {
                ToastUtils.showLong(message);
                loadingDialog.dismissProgress();
                // If a page was already cached and delivered, the screen stays open despite the
                // failed refresh.
                if (SplashPageManager.getInstance().getCurrentPage() == null) {
                    finish();
                }
            }

            @Override
            public void onSuccess(final SplashPage page) {
                loadSplashPageDetail(page, new Callback2<SplashPageDetail>() {
                    @Override
                    public void onError(String errno, String message, Throwable tr) {
                        ToastUtils.showLong(message);
                        loadingDialog.dismissProgress();
                        // Likewise, a cached detail that is already on screen keeps the activity
                        // open.
                        if (SplashPageManager.getInstance().getDetail(page.id) == null) {
                            finish();
                        }
                    }

                    @Override
                    public void onSuccess(SplashPageDetail pageDetail) {
                        loadingDialog.dismissProgress();
                        showPageDetail(pageDetail);
                    }
                });
            }
        });
    }
}
