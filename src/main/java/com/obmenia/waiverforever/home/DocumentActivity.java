/*
 * Hosts the kiosk signing screen: it reads the mode, document key and splash flags from the
 * launching intent, builds the sign fragment, the navigation bar and a drawer of templates, and
 * shows whichever template TemplateManager holds as current. Template lists arrive from
 * fetchTemplates, TemplatesChangedEvent and the download-queue callbacks, pass through
 * updateTemplateList into the drawer adapter, and openTemplate and showDocument push the chosen
 * document into the sign fragment. A main-looper Handler drives a ten-minute idle splash and a
 * debounced drawer search. The static mode field is shared by all instances and is put back to
 * NORMAL in onDestroy, while suppressSplash is rewritten by every start made through this activity
 * and by maybeShowSplash on each resume.
 */
package com.obmenia.waiverforever.home;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.drawerlayout.widget.DrawerLayout;

import com.obmenia.barcodereader.model.ScanResult;
import com.obmenia.barcodereader.BarcodeScanHelper;
import com.obmenia.rn.AppConsoleActivity;
import com.obmenia.rn.tab.DashboardTabFragment;
import com.obmenia.rn.tab.templates.TemplateSettings;
import com.obmenia.router.commands.ScanToCheckInActivity;
import com.obmenia.template.DocSignFragment;
import com.obmenia.waiverforever.R;
import com.obmenia.waiverforever.api.response.ErrorInfo;
import com.obmenia.waiverforever.settings.KioskSettingsActivity;
import com.obmenia.waiverforever.settings.PasswordManagerActivity;
import com.obmenia.waiverforever.settings.PasswordStore;
import com.obmenia.waiverforever.settings.FeatureStatusTracker;
import com.obmenia.waiverforever.splashpage.SplashActivity;
import com.obmenia.waiverforever.utils.ActivityLauncher;
import com.obmenia.waiverforever.utils.BarcodeMapper;
import com.obmenia.waiverforever.utils.Callback2;
import com.obmenia.waiverforever.utils.CoreHolder;
import com.obmenia.waiverforever.utils.NetworkUtil;
import com.obmenia.waiverforever.utils.SharedPrefUtils;
import com.obmenia.waiverforever.waivermanager.model.Template;
import com.obmenia.waiverforever.widget.view.FrameLayoutEx;

import app.api.WaiverApi;
import app.account.ContentRecord;
import app.document.ScannedData;
import app.log.LogUtil;
import app.network.LifecycleCallback;
import app.onboarding.OnBoardingManager;
import app.report.EventTracker;
import app.ui.DensityUtils;
import app.ui.KeyboardUtils;
import app.ui.ThreadUtils;
import app.ui.ToastUtils;
import app.waiver.core.TemplateManager;
import app.waiver.core.WaiverCacheManager;

import app.demo.OnboardingDemo;

import app.event.TemplatesChangedEvent;

import json.JsonData;

import app.layout.LayoutFactory;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

/**
 * Displays and submits documents to sign. Handles drawer navigation for templates, document
 * downloads, barcode results, the onboarding demo and transitions to other kiosk screens.
 */
public class DocumentActivity extends BaseSignActivity implements View.OnClickListener,
        Handler.Callback, TemplateManager.TemplateListener {

    // Document mode
    @Retention(RetentionPolicy.SOURCE)
    public @interface Mode {
        /**
         * Full behaviour: editable drawer, the splash page button, idle and preference-driven
         * splash pages.
         */
        int NORMAL = 0;
        /**
         * Narrows the drawer to the single template whose docKey matches the intent key and hides
         * the splash page button.
         */
        int SINGLE_SIGN = 1;
        /**
         * Locks the drawer closed, loads the document straight from the intent key, skips
         * transitions, uploads directly and turns back presses into finish.
         */
        int DEMO = 2;
    }
    /**
     * Handler message codes; MSG_IDLE shares the value 1000 with REQ_CONSOLE, but the two are only
     * compared in separate places, handleMessage and onActivityResult, so they never meet.
     */
    private static final int MSG_IDLE = 1000;
    private static final int MSG_SEARCH = 2000;
    /**
     * Request codes for onActivityResult: the passcode screen before the console or check-in, the
     * barcode scanner and the splash page.
     */
    private static final int REQ_CONSOLE = 1000;
    private static final int REQ_CHECK_IN = 5000;
    private static final int REQ_BARCODE = 4000;
    private static final int REQ_SPLASH = 3000;

    /**
     * Static, so the value from the most recently created instance is the one every instance
     * reads; it is set from the intent in readIntentExtras and reset in onDestroy.
     */
    public static int mode;                     // Current mode, default is NORMAL

    private DrawerLayout drawerLayout;          // Drawer layout
    private FrameLayoutEx drawerContainer;      // Drawer container
    private ListView leftDrawer;                // Left drawer
    private EditText searchEditText;            // Edit text for searching

    /**
     * Set only by showDocument; getDoc returns it and onTemplateSubmitted reads its value for the
     * thank-you page, so it is null until a document has been shown.
     */
    private ContentRecord currentDocument;      // Currently displayed document
    private TemplateAdapter drawerAdapter;      // Adapter for left drawer
    /**
     * Main-looper Handler with this activity as its callback, created in onCreate before any
     * listener or onResume can post MSG_IDLE or MSG_SEARCH to it.
     */
    private Handler handler;                    // Handler for idle message
    private View drawerHeader;                  // Drawer header with buttons for checking in, exiting to the console and the splash page

    /**
     * Kept unfiltered so a delayed MSG_SEARCH can re-filter from the full list rather than from
     * the already-filtered adapter contents.
     */
    private List<Template> templates;           // Last received template list
    /**
     * From the showBackToConsoleGuide extra; enables the highlight overlay over the exit button,
     * the demo after the first submission and the dashboard tab when exiting to the console.
     */
    private boolean showConsoleGuide;
    /**
     * True for two seconds after a back press that reached the exit step; a second press inside
     * that window exits.
     */
    private boolean exitPending;
    private boolean forSplashPage = false;      // Is the document activity started for splash page
    private String docKey;                      // Document key
    /**
     * When true, the next maybeShowSplash opens the splash page; when false, that call only
     * re-arms it. Every start through this activity sets it false, so returning from any launched
     * screen, the splash page included, skips one splash; the thank-you page then sets it to the
     * splash_page preference, so returning from it shows the splash page.
     */
    private boolean suppressSplash = true;
    /**
     * Set to true by the first submission made in DEMO mode.
     */
    private boolean demoStarted;                // Is the demo started
    /**
     * Lets showDocument and showTemplate ignore callbacks that arrive after onDestroy.
     */
    private boolean destroyed;

    /**
     * Restart the idle delay
     */
    private void resetIdleTimer() {
        // Only one MSG_IDLE is ever queued: any pending one is dropped before a new one is sent
        // 600000 ms (10 × 60 × 1000, ten minutes) ahead; called from every touch and from
        // onResume, and cancelled in onStop.
        if (handler.hasMessages(MSG_IDLE)) {
            handler.removeMessages(MSG_IDLE);
        }
        handler.sendEmptyMessageDelayed(MSG_IDLE, 10 * 60 * 1000);
    }

    private void startCheckIn() {
        // With a passcode set, the check-in scanner opens only after the passcode screen returns
        // RESULT_OK under REQ_CHECK_IN.
        if (PasswordStore.hasPasscode(this)) {
            PasswordManagerActivity.startForResult(this, REQ_CHECK_IN);
        } else {
            ScanToCheckInActivity.launch(this);
        }
    }

    /**
     * Filters the template list by title
     */
    private List<Template> filterTemplatesByTitle(@Nullable List<Template> list, String key) {
        // With no list or no key the same list instance comes back; otherwise a new list holds the
        // templates whose lower-cased title contains the lower-cased key, e.g. key "Ski" keeps
        // "Ski Rental" and "Jetski" and drops templates with a null title.
        if (list == null || TextUtils.isEmpty(key)) {
            return list;
        }
        key = key.toLowerCase();
        List<Template> result = new ArrayList<>();
        for (Template t : list) {
            if (t.title != null && t.title.toLowerCase().contains(key)) {
                result.add(t);
            }
        }
        return result;
    }

    private List<Template> filterTemplatesByDocKey(@Nullable List<Template> list) {
        // Outside SINGLE_SIGN the list passes through unchanged.
        if (mode != Mode.SINGLE_SIGN) {
            return list;
        }
        // A missing document key also leaves the list whole rather than emptying it.
        if (list == null || TextUtils.isEmpty(docKey)) {
            return list;
        }
        // The break stops at the first match, so the result has one template, or none when no
        // docKey matches.
        List<Template> result = new ArrayList<>();
        for (Template t : list) {
            if (TextUtils.equals(t.docKey, docKey)) {
                result.add(t);
                break;
            }
        }
        return result;
    }

    /**
     * Requests an exit to the console
     */
    private void requestExitToConsole() {
        // With a passcode set, the exit happens only when the passcode screen returns RESULT_OK
        // under REQ_CONSOLE.
        if (PasswordStore.hasPasscode(this)) {
            PasswordManagerActivity.startForResult(this, REQ_CONSOLE);
        } else {
            exitToConsole();
        }
    }

    /**
     * Exits to the console
     */
    private void exitToConsole() {
        Intent intent = new Intent(this, AppConsoleActivity.class);
        // The tabName extra opens the console on the dashboard tab while the onboarding guide is
        // running.
        if (showConsoleGuide) {
            intent.putExtra("tabName", DashboardTabFragment.class.getSimpleName());
        }
        ActivityLauncher.launch(this, intent);
        // Finishing takes the kiosk screen off the back stack once the console is launched.
        finish();
    }

    /**
     * Initializes Signature area fragment
     */
    private void setupSignFragment() {
        // drawerLayout must be found before setupDrawer, which locks it in DEMO mode, and
        // signFragment must be set before setupNavigationBar hands it the navigation bar.
        drawerLayout = findViewById(R.id.drawer_layout);
        signFragment = (DocSignFragment) getSupportFragmentManager().findFragmentById(R.id.sign_layout);
        // The RequiredFieldsHighlight edit mode reads its preference each time the fragment asks
        // whether fields are editable.
        signFragment.setListener(this)
                .setEditMode(new RequiredFieldsHighlight());
        setupNavigationBar();
        setupDrawer();
    }

    /**
     * Initializes Drawer views
     */
    private void setupDrawer() {
        drawerContainer = findViewById(R.id.fl_drawer_container);
        leftDrawer = findViewById(R.id.left_drawer);
        if (mode == Mode.DEMO) {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
        // Top padding of the status bar height keeps the header buttons below the status bar.
        leftDrawer.setPadding(0, getResources().getDimensionPixelSize(R.dimen.status_bar_height), 0, 0);
        drawerHeader = LayoutInflater.from(this).inflate(R.layout.activity_document_drawer, leftDrawer, false);
        // The header is added as not selectable, so list position 0 is the header and position n
        // maps to adapter item n − 1.
        leftDrawer.addHeaderView(drawerHeader, null, false);
        // setupSearchBar has to run before updateTemplateList below, which reads searchEditText.
        setupSearchBar();
        drawerHeader.findViewById(R.id.show_splash_page).setOnClickListener(this);
        drawerHeader.findViewById(R.id.tv_exit_kiosk).setOnClickListener(this);
        drawerHeader.findViewById(R.id.tv_check_in).setOnClickListener(this);
        // The splash page button is hidden in SINGLE_SIGN and DEMO modes.
        if (mode != Mode.NORMAL) {
            drawerHeader.findViewById(R.id.show_splash_page).setVisibility(View.GONE);
        }
        drawerAdapter = new TemplateAdapter();
        // Fills the adapter at once from the templates TemplateManager already holds; the fetch
        // happens later in onResume and whenever the drawer opens.
        updateTemplateList(TemplateManager.getInstance().getEnabledTemplates());
        leftDrawer.setAdapter(drawerAdapter);
        leftDrawer.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps on the header row are ignored; any other position is shifted down by one to
                // index the adapter.
                if (position != 0) {
                    openTemplate((Template) drawerAdapter.getItem(position - 1));
                    drawerLayout.closeDrawer(drawerContainer);
                }
            }
        });
        // Read once here, so the visibility listener checks the step as it stood when the drawer
        // was built, not the current step.
        int currentStep = OnBoardingManager.getInstance().getCurrentStep();
        drawerContainer.setOnVisibilityChangedListener(new FrameLayoutEx.VisibilityListener() {
            @Override
            public void onVisibilityChanged(int visibility) {
                // Each time the drawer opens it also refetches the templates.
                if (visibility == View.VISIBLE) {
                    // 未开始[逃脱窗口], 将提示高亮
                    if (showConsoleGuide && currentStep < 0) {
                        // The overlay is drawn 500 ms later and sizes itself from the exit
                        // button's on-screen rectangle at that moment.
                        ThreadUtils.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                showConsoleGuideOverlay();
                            }
                        }, 500);
                    }
                    loadTemplates();
                } else {
                    // Closing the drawer dismisses any keyboard opened by the search box.
                    KeyboardUtils.hideKeyboard(DocumentActivity.this, searchEditText.getWindowToken());
                }
            }
        });
        // Outside guide mode the highlight overlay stays hidden for the life of the screen.
        if (!showConsoleGuide) {
            findViewById(R.id.fl_guide_to_console).setVisibility(View.GONE);
        }
    }

    /**
     * Updates the navigation bar
     */
    private void setupNavigationBar() {
        setLeftBtnText2(null);
        // The left button shows a back arrow in DEMO mode, where onBack finishes, and the drawer
        // icon otherwise, where onBack opens the drawer.
        setLeftBtnIcon2(mode == Mode.DEMO ? R.drawable.ic_back : R.drawable.ic_drawer);

        View navigationBar = findViewById(R.id.navigation_bar);
        ViewGroup drawerContent = findViewById(R.id.drawer_content);
        // The bar is detached from its layout parent first, because an Android view can have only
        // one parent, and the sign fragment then takes it as its overlay.
        drawerContent.removeView(navigationBar);
        signFragment.setOverlayView(navigationBar);
    }

    /**
     * Initializes the search bar
     */
    private void setupSearchBar() {
        EditText searchText = (EditText) findViewById(R.id.et_search_keyword);
        searchEditText = searchText;
        // A final alias of the search box for the inner listeners below.
        final EditText searchText2 = searchText;
        final View close = findViewById(R.id.fl_close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text also makes the watcher hide this button and queue a re-filter
                // of the full list.
                searchText2.setText(null);
                searchText2.clearFocus();
                searchText2.setGravity(Gravity.CENTER);
                KeyboardUtils.hideKeyboard(DocumentActivity.this, searchText2.getWindowToken());
            }
        });
        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int lengthBefore, int lengthAfter) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int lengthBefore, int lengthAfter) {
            }

            // Debounced filtering: the first change schedules MSG_SEARCH 600 ms ahead and later
            // changes inside that window add nothing, so typing "s", "sk", "ski" within 600 ms
            // yields one filter that reads the text as it is when the message fires.
            @Override
            public void afterTextChanged(Editable s) {
                // Shows or hides the close button
                close.setVisibility(TextUtils.isEmpty(s) ? View.GONE : View.VISIBLE);
                // If there is already a pending event to filter, do not trigger filtering
                if (handler.hasMessages(MSG_SEARCH)) {
                    return;
                }
                // Filters the list after a short delay
                handler.sendEmptyMessageDelayed(MSG_SEARCH, 600);
            }
        });
        // Align text to the left when focused or when there is content, else center it
        searchText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Text stays left-aligned after focus is lost as long as the box is not empty.
                boolean alignLeft = hasFocus || searchText2.length() > 0;
                searchText2.setGravity(alignLeft ? Gravity.LEFT | Gravity.CENTER_VERTICAL : Gravity.CENTER);
            }
        });
    }

    /**
     * Signature area fragment is refreshed for initial state
     */
    private void refreshSignFragment() {
        // Runs 1 s after a submission, when the fragment may no longer be attached, so the reset
        // is skipped unless it is added.
        if (signFragment.isAdded()) {
            signFragment.resetToFirstPage();
        }
    }

    /**
     * Shows the Splash page in normal mode
     */
    private void showSplashIfEnabled() {
        // Only NORMAL mode opens the splash page here; SINGLE_SIGN and DEMO stay on the document.
        if (mode == Mode.NORMAL) {
            openSplashPage();
        }
    }

    /**
     * Displays the specified document
     *
     * @param doc Document to display
     */
    private void showDocument(ContentRecord doc) {
        // Progress is hidden before the null check, so a spinner from loadDocumentByKey goes away
        // even when no document arrives.
        progressHelper.hideProgress();
        if (doc == null || destroyed) {
            return;
        }
        currentDocument = doc;
        // An empty document value falls back to the app name as the title.
        setTitle(TextUtils.isEmpty(doc.getValue()) ? getString(R.string.app_name) : doc.getValue());
        // The document label is what the drawer compares against template docKeys to mark the
        // selected row.
        drawerAdapter.setSelectedDocKey(doc.getLabel());
        signFragment.setDocument(doc.getRawContent());
        // After each shown document the current template's settings are refetched.
        refreshTemplateSettings();
    }

    /**
     * Used when no local document exists for a template: the title and drawer selection come from
     * the template and the sign fragment is emptied with a null document.
     */
    private void showTemplate(Template template) {
        progressHelper.hideProgress();
        if (template == null || destroyed) {
            return;
        }
        setTitle(template.title);
        drawerAdapter.setSelectedDocKey(template.docKey);
        signFragment.setDocument(null);
    }

    private void autoShowSplashPage() {
        // Reached only through MSG_IDLE, so the auto_show_splash_page preference (off by default)
        // shows the splash page after ten minutes without touches in NORMAL mode.
        if (mode == Mode.NORMAL && SharedPrefUtils.getBoolean(this, "auto_show_splash_page", false)) {
            openSplashPage();
        }
    }

    /**
     * Merges a barcode scan result into the document.
     */
    private void handleScanResult(Intent data) {
        // A cancelled or empty scan gives no result and leaves the document untouched, as does a
        // result the mapper cannot convert.
        ScanResult scanResult = BarcodeScanHelper.getScanResult(data);
        if (scanResult == null) {
            return;
        }
        ScannedData scannedData = BarcodeMapper.convert(scanResult);
        if (scannedData != null) {
            signFragment.applySignatures(scannedData);
        }
    }

    /**
     * Called before super.onCreate so mode is known for the transition choice and for every setup
     * step after it.
     */
    private void readIntentExtras() {
        // Whether to show the get started tutorial
        showConsoleGuide = getIntent().getBooleanExtra("showBackToConsoleGuide", false);
        // Determines the current mode
        mode = getIntent().getIntExtra("mode", Mode.NORMAL);
        // Document key for SINGLE_SIGN or DEMO mode
        docKey = getIntent().getStringExtra("doc_key");
        // Only read forSplashPage in onCreate
        forSplashPage = getIntent().getBooleanExtra("forSplashPage", false);
    }

    /**
     * Refreshes settings for the current template to detect changes.
     */
    private void refreshTemplateSettings() {
        LogUtil.debug("DocumentActivity", "[refreshCurrentTemplateSettings]");
        // Skipped offline and in DEMO mode, where no settings are fetched or saved.
        if (!NetworkUtil.isNetworkConnected(this) || mode == Mode.DEMO) {
            return;
        }
        // Settings belong to TemplateManager's current template, which openTemplate sets before
        // showing its document.
        final Template template = TemplateManager.getInstance().getCurrentTemplate();
        if (template == null) {
            return;
        }
        // Only a successful reply is handled, and it is stored through TemplateManager; the
        // callback is tied to this activity.
        WaiverApi.getTemplateSettings(template.id, new LifecycleCallback<TemplateSettings>(this) {
            @Override
            public void onAttachedSuccess(@NonNull retrofit2.Call<TemplateSettings> call,
                                          @NonNull TemplateSettings settings) {
                TemplateManager.getInstance().saveSettings(template.id, settings);
            }
        });
    }

    private void loadDocumentByKey() {
        // Fetches the document named by the intent key, used in DEMO mode; errors show the message
        // as a short toast.
        progressHelper.showProgress(getString(R.string.loading_waiver));
        WaiverCacheManager.getInstance().fetchTemplate(docKey, new Callback2<ContentRecord>() {
            @Override
            public void onSuccess(ContentRecord response) {
                progressHelper.hideProgress();
                showDocument(response);
            }

            @Override
            public void onError(String code, String message, Throwable tr) {
                progressHelper.hideProgress();
                ToastUtils.showShort(message);
            }
        });
    }

    /**
     * Rebuilds the drawer from a new full list: null becomes empty, the full list is kept in
     * templates, and the adapter gets a filtered copy.
     */
    private void updateTemplateList(List<Template> list) {
        if (list == null) {
            list = new ArrayList<>();
        }
        templates = list;
        // The original list must not be passed directly
        list = new ArrayList<>(list);
        // Trimmed search text filters by title, then the mode filter applies, e.g. titles "Ski"
        // and "Bike" with search " ski " leave only "Ski", and SINGLE_SIGN with Bike's docKey then
        // leaves an empty list.
        CharSequence key = searchEditText.getText();
        String q = key.toString().trim();
        if (!TextUtils.isEmpty(q)) {
            list = filterTemplatesByTitle(list, q);
        }
        list = filterTemplatesByDocKey(list);
        drawerAdapter.setTemplates(list);
    }

    /**
     * Renders the highlight overlay that links to the console.
     */
    private void showConsoleGuideOverlay() {
        // Lays a highlight over the exit button: with a 100 × 40 px button at top 200 on a 2.0
        // density screen, the frame becomes 60 px high (40 + 10 dp), 156 px wide (100 + 2 × 14 dp)
        // and starts at 190 px (200 − 5 dp), overlapping the button by 5 dp above and below.
        final View overlay = findViewById(R.id.fl_guide_to_console);
        overlay.setVisibility(View.VISIBLE);
        // An empty click listener makes the overlay consume taps.
        overlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Swallow clicks so they don't reach the views behind the overlay
            }
        });
        Rect rect = new Rect();
        drawerHeader.findViewById(R.id.tv_exit_kiosk).getGlobalVisibleRect(rect);
        ViewGroup.LayoutParams params = overlay.findViewById(R.id.fl_enter_to_console).getLayoutParams();
        ((FrameLayout.LayoutParams) params).height = rect.height() + DensityUtils.dpToPx(this, 10);
        ((FrameLayout.LayoutParams) params).width = rect.width() + DensityUtils.dpToPx(this, 14) * 2;
        ((FrameLayout.LayoutParams) params).topMargin = rect.top - DensityUtils.dpToPx(this, 5);
        findViewById(R.id.fl_enter_to_console).setLayoutParams(params);
        // Tapping the highlighted frame takes the same passcode-gated path as the exit button
        // itself.
        findViewById(R.id.fl_enter_to_console).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestExitToConsole();
            }
        });
    }

    /**
     * Opens the onboarding demo waiver.
     */
    private void showOnboardingDemo() {
        // Tracks the event, moves onboarding to step 0 and runs the demo with two callbacks, one
        // opening the drawer and one hiding the navigation bar.
        new EventTracker("ONBOARING_SIGN_DEMO_WAIVER").track();
        OnBoardingManager.getInstance().advanceTo(0);
        new OnboardingDemo(this, new Runnable() {
            @Override
            public void run() {
                DocumentActivity.this.drawerLayout.openDrawer(Gravity.START);
            }
        }, new Runnable() {
            @Override
            public void run() {
                DocumentActivity.this.hideNavigationBar();
            }
        }).start();
    }

    /**
     * CLEAR_TOP finishes any activities above an existing SplashActivity in the task; going
     * through the overridden startActivityForResult also clears suppressSplash, and the result is
     * handled under REQ_SPLASH.
     */
    private void openSplashPage() {
        Intent intent = new Intent(this, SplashActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivityForResult(intent, REQ_SPLASH);
    }

    /**
     * Starts the activity in the specified mode to display the given document.
     *
     * @param mode Document mode, such as normal mode or demo mode
     * @param key  Unique key of the document
     */
    public static void startWithMode(@NonNull Context context, int mode, @NonNull String key) {
        // The intent carries the mode and document key that readIntentExtras reads in onCreate.
        Intent intent = new Intent(context, DocumentActivity.class);
        intent.putExtra("mode", mode);
        intent.putExtra("doc_key", key);
        ActivityLauncher.launch(context, intent);
    }

    /**
     * Starts the document activity and forces the Splash page to be displayed after launch.
     *
     * @param context Context to launch from
     */
    public static void startForSplash(@NonNull Context context) {
        // The forSplashPage extra makes the first onResume open the splash page instead of running
        // maybeShowSplash.
        Intent intent = new Intent(context, DocumentActivity.class);
        intent.putExtra("forSplashPage", true);
        ActivityLauncher.launch(context, intent);
    }

    /**
     * Acts only when the given template has the same id as TemplateManager's current one; frees
     * picks the refresh animation, used when a download starts, over the cleared state, used when
     * one succeeds or fails.
     */
    private void reloadTemplateIfCurrent(Template template, boolean frees) {
        Template currentTemplate = TemplateManager.getInstance().getCurrentTemplate();
        if (currentTemplate == null) {
            return;
        }
        if (TextUtils.equals(currentTemplate.id, template.id)) {
            // The change to the view is posted to the UI thread.
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (frees) {
                        startRefreshAnimation();
                    } else {
                        markCleared();
                    }
                }
            });
        }
    }

    /**
     * Depending on the multiple waivers setting, fills or clears the drawer adapter.
     */
    private void updateDrawerAdapter() {
        // The multiple_waivers preference defaults to true; when enabled, the adapter is
        // reattached if the list has none or holds an empty adapter while drawerAdapter has items,
        // and when disabled the list gets no adapter.
        boolean enabled = SharedPrefUtils.getBoolean(this, "multiple_waivers", true);
        if (enabled) {
            if (leftDrawer.getAdapter() == null
                    || (leftDrawer.getAdapter().isEmpty() && !drawerAdapter.isEmpty())) {
                leftDrawer.setAdapter(drawerAdapter);
            }
        } else {
            leftDrawer.setAdapter(null);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every touch anywhere on the screen restarts the ten-minute idle timer.
        resetIdleTimer();
        // Drop focus from any view other than the search box
        if (getCurrentFocus() != null && getCurrentFocus() != searchEditText) {
            getCurrentFocus().clearFocus();
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Refreshes the current document or template after a submission or refresh request.
     */
    public void refreshDocuments() {
        // DEMO mode reloads its document by key; other modes start an upload if auto-upload is
        // enabled and reopen the current template, if there is one.
        if (mode == Mode.DEMO) {
            loadDocumentByKey();
            return;
        }
        WaiverCacheManager.getInstance().uploadIfAutoEnabled(this, false, "DocumentActivity-refresh");
        Template template = TemplateManager.getInstance().getCurrentTemplate();
        if (template != null) {
            openTemplate(template);
        }
    }

    @Override
    public void finish() {
        // The slide-out animation mirrors the slide-up set in onCreate and is skipped in DEMO
        // mode.
        if (mode != Mode.DEMO) {
            overridePendingTransition(0, R.anim.present_out);
        }
        super.finish();
    }

    /**
     * Applies the shared layout factory for custom widgets.
     */
    @Override
    public Object getSystemService(@NonNull String name) {
        // The layout factory is installed only when the inflater has none, since an Android
        // LayoutInflater refuses a second setFactory.
        if (LAYOUT_INFLATER_SERVICE.equals(name)) {
            LayoutInflater inflater = (LayoutInflater) super.getSystemService(name);
            if (inflater.getFactory() == null) {
                inflater.setFactory(new LayoutFactory());
            }
            return inflater;
        }
        return super.getSystemService(name);
    }

    /**
     * Refreshes the templates.
     */
    public void loadTemplates() {
        // DEMO mode never fetches templates.
        if (mode == Mode.DEMO) {
            return;
        }
        // A blocking progress indicator is shown only when no enabled templates are cached yet.
        final boolean firstLoad = TemplateManager.getInstance().getEnabledTemplates().isEmpty();
        if (firstLoad) {
            progressHelper.showProgress(null);
        }
        TemplateManager.getInstance().fetchTemplates(new Callback2<List<Template>>() {
            @Override
            public void onSuccess(List<Template> templates) {
                if (firstLoad) {
                    progressHelper.hideProgress();
                }
                // With no current template the first fetched template is opened before the drawer
                // list is updated.
                if (TemplateManager.getInstance().getCurrentTemplate() == null
                        && !templates.isEmpty()) {
                    openTemplate(templates.get(0));
                }
                updateTemplateList(templates);
            }

            @Override
            public void onError(String code, String message, Throwable tr) {
                // On a failed fetch only the first-load spinner is hidden; the drawer keeps its
                // old list.
                if (firstLoad) {
                    progressHelper.hideProgress();
                }
            }
        });
    }

    /** A callback to receive the messages. */
    @Override
    public boolean handleMessage(Message msg) {
        // MSG_IDLE leads to the auto-show splash check and MSG_SEARCH re-filters the saved full
        // list with the current search text.
        switch (msg.what) {
            case MSG_IDLE:
                autoShowSplashPage();
                break;
            case MSG_SEARCH:
                updateTemplateList(templates);
                break;
        }
        // Returning false lets the Handler also run its own handleMessage after this callback.
        return false;
    }

    @Override
    public void onSubmitDocument(@NonNull String key, long timestamp, @NonNull List<JsonData> data) {
        // In addition to the base submission handling, each submission logs signature validity and
        // refetches templates and the current template's settings.
        if (mode == Mode.DEMO && !demoStarted) {
            demoStarted = true;
        }
        logSignatureValidity(true);
        loadTemplates();
        refreshTemplateSettings();
        super.onSubmitDocument(key, timestamp, data);
    }

    public void maybeShowSplash() {
        // Outside NORMAL mode, or with the splash_page preference off (the default), nothing
        // happens and the flag keeps its value.
        if (mode == Mode.NORMAL && SharedPrefUtils.getBoolean(this, "splash_page", false)) {
            // The splash page is shown on every other call while the flag toggles
            if (suppressSplash) {
                suppressSplash = false;
                openSplashPage();
            } else {
                suppressSplash = true;
            }
        }
    }

    @Override
    public void onBack() {
        // Called from the navigation bar's left button.
        if (mode == Mode.DEMO) {
            finish();
            return;
        }
        drawerLayout.openDrawer(Gravity.START);
    }

    /**
     * Handles results from the passcode, scan and splash screens
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results skip all four branches and fall through to the base class and the
        // picture taker; the handled request codes return early so those two never see them.
        if (resultCode != RESULT_CANCELED) {
            if (requestCode == REQ_CONSOLE) {
                if (resultCode == RESULT_OK) {
                    exitToConsole();
                }
                return;
            } else if (requestCode == REQ_CHECK_IN) {
                if (resultCode == RESULT_OK) {
                    ScanToCheckInActivity.launch(this);
                }
                return;
            } else if (requestCode == REQ_BARCODE) {
                handleScanResult(data);
                return;
            } else if (requestCode == REQ_SPLASH) {
                // The splash page returns the doc_key of the template to open; openTemplate
                // ignores a key that matches no template.
                String docKey = data.getStringExtra("doc_key");
                openTemplate(TemplateManager.getInstance().findTemplateByDocKey(docKey));
                return;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
        pictureTaker.onPictureActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Back presses are handled in order: close an open drawer, let the sign fragment step
        // back, then require a second press within two seconds to exit.
        if (drawerLayout.isDrawerOpen(drawerContainer)) {
            drawerLayout.closeDrawer(drawerContainer);
            return;
        }
        if (signFragment != null && signFragment.tryGoBack()) {
            return;
        }
        // The second press finishes in DEMO mode and goes through the passcode gate to the console
        // otherwise.
        if (exitPending) {
            if (mode == Mode.DEMO) {
                finish();
            } else {
                requestExitToConsole();
            }
        } else {
            // The first press arms the exit and shows a toast; the posted task disarms it 2000 ms
            // later.
            exitPending = true;
            if (mode == Mode.DEMO) {
                ToastUtils.showShort(R.string.click_back_again_to_exit_app);
            } else {
                ToastUtils.showShort(R.string.toast_click_back_again_to_exit);
            }
            ThreadUtils.postDelayed(new Runnable() {
                @Override
                public void run() {
                    exitPending = false;
                }
            },  2000);
        }
    }


    /**
     * Handles button clicks shown in the UI.
     */
    @Override
    public void onClick(View view) {
        // Clicks from the three drawer header buttons wired in setupDrawer.
        switch (view.getId()) {
            case R.id.show_splash_page:
                openSplashPage();
                break;
            case R.id.tv_exit_kiosk:
                requestExitToConsole();
                break;
            case R.id.tv_check_in:
                startCheckIn();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Extras are read first so mode decides the enter animation and every setup step that
        // follows.
        readIntentExtras();
        // No transition animation in demo mode
        if (mode != Mode.DEMO) {
            overridePendingTransition(R.anim.slide_up, 0);
        }
        super.onCreate(savedInstanceState);
        // The handler exists before setupSignFragment wires the search watcher that posts
        // MSG_SEARCH to it.
        handler = new Handler(getMainLooper(), this);
        destroyed = false;

        setContentView(R.layout.activity_document);
        setupSignFragment();
        // Registers for download start, success and failure callbacks; removed again in onDestroy.
        TemplateManager.getInstance().getDownloadQueue().addListener(this);
        refreshDocuments();
        // Guide mode only tracks an onboarding event here, DEMO loads its document by key, and the
        // other modes open the intent's template, if any, and hide the navigation bar after 3 s.
        if (showConsoleGuide) {
            new EventTracker("ONBOARING_SIGN_ENTER_KIOSK").track();
        } else if (mode == Mode.DEMO) {
            loadDocumentByKey();
        } else {
            if (!TextUtils.isEmpty(docKey)) {
                openTemplate(TemplateManager.getInstance().findTemplateByDocKey(docKey));
            }
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    hideNavigationBar();
                }
            }, 3000);
        }
        // Registers for events such as TemplatesChangedEvent, undone in onDestroy.
        CoreHolder.getCore().register(this);
        initHook();
    }

    private void initHook() {
    }

    @Override
    public void onDestroy() {
        // Listeners are removed and destroyed is set before the base teardown, and the static mode
        // returns to NORMAL.
        TemplateManager.getInstance().getDownloadQueue().removeListener(this);
        CoreHolder.getCore().unregister(this);
        destroyed = true;
        mode = Mode.NORMAL;
        super.onDestroy();
    }

    @Keep
    public void onEventMainThread(TemplatesChangedEvent event) {
        updateTemplateList(event.templates);
        boolean exists = false;
        // The current template still exists when any new template shares its docKey or its id.
        Template template = TemplateManager.getInstance().getCurrentTemplate();
        if (template != null) {
            for (Template t : event.templates) {
                if (!TextUtils.equals(t.docKey, template.docKey)
                        && !TextUtils.equals(t.id, template.id)) {
                    continue;
                }
                exists = true;
                break;
            }
        }
        // If the current template has been removed, open the main template
        if (!exists) {
            // When it is gone, the first main template takes over; if there is none, openTemplate
            // reopens the old current template, or does nothing when there was none.
            for (Template t : event.templates) {
                if (t.isMainTemplate) {
                    template = t;
                    break;
                }
            }
            openTemplate(template);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The drawer is closed without animation on each resume.
        drawerLayout.closeDrawer(drawerContainer, false);
        updateDrawerAdapter();
        resetIdleTimer();
        // Low-profile mode dims the system bars while the kiosk screen is shown.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);

        // 若是forSplashPage说明不会显示文档页, 直接进入Splash页
        if (forSplashPage) {
            // A forced splash page opens once; clearing the flag keeps later resumes on the normal
            // maybeShowSplash path.
            openSplashPage();
            forSplashPage = false;
        } else {
            maybeShowSplash();
        }
        FeatureStatusTracker.trackFeatureStatus(this);
        // Templates are fetched on every resume as well as when the drawer opens.
        loadTemplates();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stopping cancels the idle splash, so it cannot open while the screen is in the
        // background; onResume arms it again.
        if (handler.hasMessages(MSG_IDLE)) {
            handler.removeMessages(MSG_IDLE);
        }
    }

    /**
     * Renders the downloaded template when it is the active one.
     */
    @Override
    public void onDownloadSucceeded(TemplateManager.TemplateDownloadTask task, ContentRecord doc) {
        // Any finished download of the current template first clears its refresh animation.
        reloadTemplateIfCurrent(task.getTemplate(), false);
        Template currentTemplate = TemplateManager.getInstance().getCurrentTemplate();
        Template template = task.getTemplate();
        // The downloaded document is shown only if its template is still current.
        if (currentTemplate != null && TextUtils.equals(currentTemplate.id, template.id)) {
            showDocument(doc);
            // A toast marks a changed document: lastDocKey "a" with docKey "b" shows it, while a
            // null lastDocKey or equal keys do not.
            if (template.lastDocKey == null || template.lastDocKey.equals(template.docKey)) {
                return;
            }
            ToastUtils.showShort(R.string.toast_document_updated);
        }
    }

    /**
     * Updates the views to reflect the specified template.
     *
     * @param template Template to be opened
     */
    public void openTemplate(@Nullable Template template) {
        if (template == null) {
            return;
        }
        // The template becomes current before its document is shown, so refreshTemplateSettings
        // called from showDocument fetches this template's settings.
        TemplateManager.getInstance().setCurrentTemplate(template);
        // A null document means none is stored locally yet, so only the template's title and
        // selection are shown.
        ContentRecord doc = TemplateManager.getInstance().loadDocument(template);

        if (doc == null) {
            showTemplate(template);
        } else {
            showDocument(doc);
        }

        // A template with no download running gets the Clear button; a running download keeps
        // the refresh animation until onDownloadSucceeded shows its document.
        if (!TemplateManager.getInstance().getDownloadQueue().isActive(template)) {
            markCleared();
        }
    }

    @Override
    protected void onTemplateSubmitted(@Nullable Template template) {
        // In guide mode the first submission starts the onboarding demo instead of the thank-you
        // flow.
        if (showConsoleGuide) {
            showOnboardingDemo();
            signFragment.resetToFirstPage();
            return;
        }
        // A null template gets a toast, an optional splash page 800 ms later when splash_page is
        // on, and a reset to the first page.
        if (template == null) {
            ToastUtils.showShort(R.string.submitted_tip);
            // 在这些情况下, 需要显示splashPage
            if (SharedPrefUtils.getBoolean(this, "splash_page", false)) {
                ThreadUtils.postDelayed(() -> showSplashIfEnabled(), 800);
            }
            signFragment.resetToFirstPage();
            return;
        }
        // Shows the thank-you page
        SignedTksActivity.Companion.start(this, currentDocument.getValue(), template.id);
        // Set after the thank-you page starts, queued behind the 300 ms reset that startActivity
        // in this activity posted, so that reset does not clear it.
        final boolean showSplash = SharedPrefUtils.getBoolean(this, "splash_page", false);
        ThreadUtils.postDelayed(() -> suppressSplash = showSplash, 300);
        // The sign fragment resets to its first page 1 s after the thank-you page starts.
        ThreadUtils.postDelayed(() -> refreshSignFragment(), 1000);
    }

    @Override
    public void startActivity(Intent intent, @Nullable Bundle options) {
        // The flag is cleared at once and again 300 ms later, so the next maybeShowSplash skips
        // the splash page unless something sets it back to true.
        suppressSplash = false;
        ThreadUtils.postDelayed(() -> clearSplashFlagAfterStart(), 300);
        super.startActivity(intent, options);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        // Overridden for the two-argument form used by openSplashPage and the passcode screen.
        suppressSplash = false;
        ThreadUtils.postDelayed(() -> clearSplashFlagAfterStartForResult(), 300);
        super.startActivityForResult(intent, requestCode);
    }

    /**
     * Run 300 ms after a start; onTemplateSubmitted posts its own 300 ms update after this one, so
     * its value is the one left.
     */
    private void clearSplashFlagAfterStart() {
        suppressSplash = false;
    }

    private void clearSplashFlagAfterStartForResult() {
        suppressSplash = false;
    }

    @Override
    protected float getFontScale() {
        // Text in this screen uses the kiosk text scale setting.
        return KioskSettingsActivity.getTextScale();
    }

    /**
     * Marks the currently active template to reflect the downloading state.
     */
    @Override
    public void onDownloadStarted(TemplateManager.TemplateDownloadTask task) {
        // A download start shows the refresh animation when it is for the current template.
        reloadTemplateIfCurrent(task.getTemplate(), true);
    }

    @Override
    @NonNull
    protected ContentRecord getDoc() {
        // Returns the document last passed to showDocument.
        return currentDocument;
    }

    @Override
    protected boolean shouldUploadDirectly() {
        // Only DEMO mode submissions upload directly.
        return mode == Mode.DEMO;
    }

    /**
     * Marks the currently active template after a failed download.
     */
    @Override
    public void onDownloadFailed(TemplateManager.TemplateDownloadTask task, String message) {
        // A failed download of the current template also ends its refresh animation.
        reloadTemplateIfCurrent(task.getTemplate(), false);
    }

    @Override
    public void fetchAccount(String templateId, Callback2<String> callback) {
        // Fetches the template detail as a string; an error also reaches callback.onSuccess, with
        // null as the value.
        WaiverApi.getTemplateDetail(templateId, new LifecycleCallback<String>(this) {

            @Override
            public void onAttachedSuccess(@NonNull retrofit2.Call<String> call, @NonNull String template) {
                super.onAttachedSuccess(call, template);
                callback.onSuccess(template);
            }

            @Override
            public void showError(@NonNull retrofit2.Call<String> call, @NonNull ErrorInfo error) {
                callback.onSuccess(null);
            }
        });
    }

}
