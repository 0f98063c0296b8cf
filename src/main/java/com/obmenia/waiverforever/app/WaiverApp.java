/*
 * Application entry point. It records itself and the application context, sets up MMKV and
 * activity tracking, and runs the full SDK and logging setup in init only once the user agreement
 * is accepted. A flag guards init, so repeat calls do nothing. Activity lifecycle callbacks keep
 * ActivityStack current from the start. After init, they count started activities and run
 * foreground work when the count goes from 0 to 1 and background work when it returns to 0.
 * getApiService builds the API service from the top activity in that stack.
 */
package com.obmenia.waiverforever.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.obmenia.appuprade.AppUpgradeManager;
import com.obmenia.waiverforever.appupgrade.WFAppUpgradeDelegate;
import com.obmenia.waiverforever.login.LoginManager;
import com.obmenia.waiverforever.utils.ActivityStack;
import com.obmenia.waiverforever.utils.Joiner;
import com.obmenia.widget.AppWebView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.firebase.FirebaseApp;
import com.tencent.mmkv.MMKV;

import io.reactivex.functions.Consumer;
import io.reactivex.plugins.RxJavaPlugins;

import agreement.UserAgreementDialog;
import app.account.LocaleResolver;
import analytics.Analytics;
import app.api.service.WaiverApi;
import app.command.CommandRouter;
import crash.CrashLogger;
import app.image.SignInterceptor;
import app.lifecycle.AppLifecycleManager;
import app.log.LogUtil;
import app.network.ApiClient;
import app.plugin.PluginLoader;
import app.report.EventReporter;
import app.transition.DrawableTransitions;
import app.ui.AppContext;
import app.ui.AppSignatureUtils;
import app.ui.BugfenderLogger;
import app.ui.ClickableUrlSpan;
import app.ui.LocaleManager;
import app.ui.PermissionHelper;
import app.ui.ToastUtils;
import user.CurrentUser;
import app.waiver.core.UnuploadedBadgeNotifier;
import app.waiver.core.WaiverCacheManager;
import app.web.UrlInterceptClient;

import me.jessyan.autosize.AutoSizeConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class WaiverApp extends Application {
    /**
     * Set in onCreate and null until then.
     */
    private static WaiverApp instance;
    private boolean initialized;
    private AppLifecycleManager lifecycleManager;
    /**
     * Counts the activities started since init. Together with countedActivities, this means an
     * activity started before init is never decremented when it stops. For example, with A started
     * before init and B after: B's start gives 1 and foreground, A's stop is ignored, and B's stop
     * gives 0 and background.
     */
    private int startedActivityCount;
    private final Set<Activity> countedActivities = new HashSet<>();

    /**
     * Sets up the global Glide instance with default drawable transitions, a request listener
     * built from this application, and the ALL disk cache strategy.
     */
    @SuppressLint("VisibleForTests")
    private void initGlide() {
        GlideBuilder builder = new GlideBuilder();
        builder.setDefaultTransitionOptions(Drawable.class, DrawableTransitions.defaultTransition());
        builder.addGlobalRequestListener(new SignInterceptor(this));
        builder.setDefaultRequestOptions(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL));
        Glide.init(getApplicationContext(), builder);
    }

    private void initLogger() {
        LogUtil.LogConfigBuilder builder = new LogUtil.LogConfigBuilder().setEnabled(true);
        builder.setFile(new File(getFilesDir(), "log").getAbsolutePath(), 1024000, 10);
        List<app.log.appender.LogAppender> extraAppenders = new ArrayList<>();
        extraAppenders.add(new BugfenderLogger());
        // This console appender and the file appender below both return false from isLoggable for
        // every tag and priority, so neither writes anything.
        extraAppenders.add(new app.log.appender.ConsoleAppender() {
            @Override
            public boolean isLoggable(String tag, int priority) {
                return false;
            }
        });

        extraAppenders.add(new app.log.appender.FileAppender(new File(getFilesDir(), "log").getAbsolutePath(), 1024000, 10, 3) {
            @Override
            public boolean isLoggable(String tag, int priority) {
                return false;
            }
        });
        builder.setAppenders(extraAppenders);
        LogUtil.init(builder);
    }

    private static Locale getAppLocale() {
        // The account's marketplace is passed only when logged in. Otherwise the resolver gets null.
        String marketplace = LoginManager.instance.isLoggedIn() ? CurrentUser.session().getMarketplace() : null;
        return LocaleResolver.INSTANCE.localeFor(marketplace);
    }

    /**
     * Only reached after init, so lifecycleManager is already set.
     */
    private void onEnterBackground() {
        lifecycleManager.onBackground();
        new EventReporter("background").report();
        UnuploadedBadgeNotifier.getInstance().onAppExit(this);
    }

    private void onEnterForeground() {
        new EventReporter("foreground").report();
        lifecycleManager.onForeground();
        UnuploadedBadgeNotifier.getInstance().cancelNotification(this);
        WaiverCacheManager.getInstance().uploadIfAutoEnabled(getApplicationContext(), false, "onAppEnterForeground");
    }

    private void logSignatureInfo() {
        String tag = "WaiverApp";
        LogUtil.debug(tag, "KeyHash: " + AppSignatureUtils.getSignatureSha(this));
        LogUtil.debug(tag, "PublicKey: " + AppSignatureUtils.getPublicKeyModulus(this));
        LogUtil.debug(tag, "SHA1: " + AppSignatureUtils.getSignatureSha1Colon(this));
    }

    private void checkCpuAbi() {
        String[] supportedAbis = Build.SUPPORTED_ABIS;
        if (supportedAbis == null) {
            return;
        }
        // All supported ABIs are joined and lower-cased, so any arm entry, e.g.
        // "arm64-v8a,armeabi-v7a", counts as arm. Every other list is reported as x86.
        String curCpuAbi = Joiner.on(",").joinArray(supportedAbis).toLowerCase();
        if (curCpuAbi.contains("arm")) {
            Analytics.event("cpu_arm").send();
        } else {
            Analytics.event("cpu_x86").send();
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        initBeforeAttach();
    }

    public void init() {
        // The flag is set before any step runs, so a later call returns at once even if an earlier
        // run threw partway.
        if (initialized) {
            return;
        }
        initialized = true;
        initFirebase();
        CrashLogger.init(WaiverApp.this, false);
        initLogger();
        initPlugins();
        initStatsHandler();
        PermissionHelper.setRequester(new com.obmenia.waiverforever.utils.PermissionHelper());
        initRxErrorHandler();
        initGlide();
        // The start and stop callbacks use this manager once initialized is true.
        lifecycleManager = new AppLifecycleManager();
        ToastUtils.setErrorCallback(new ToastUtils.ErrorCallback() {
            @Override
            public void onError(@NonNull Exception error) {
                CrashLogger.report(error);
            }
        });

        // Links in ClickableUrlSpan text are drawn white, accepted only for the wfapp scheme, and
        // routed through CommandRouter.
        ClickableUrlSpan.HandlerHolder.setHandler(new ClickableUrlSpan.LinkHandler() {
            @Override
            public int getColor() {
                return Color.WHITE;
            }

            @NonNull
            @Override
            public List<String> getAllowedSchemes() {
                List<String> schemes = new ArrayList<>();
                schemes.add("wfapp");
                return schemes;
            }

            @Override
            public void openLink(@NonNull String url) {
                CommandRouter.route(url);
            }
        });


        AutoSizeConfig.getInstance()
                .setLog(LogUtil.isEnabled());
        initAppUpgrade();
        AppWebView.Companion.setDefaultClient(new UrlInterceptClient());
        //设置语言
        LocaleManager localeManager = LocaleManager.instance;
        // The provider is a lambda, so getAppLocale runs each time the provider is asked, not once
        // here. A later login can therefore change the marketplace that is used.
        localeManager.setLocaleProvider(() -> WaiverApp.getAppLocale());
        localeManager.applyLocaleToApplication(getBaseContext());
        checkCpuAbi();
        logSignatureInfo();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // AppContext is set first because other classes, such as AppUrls, read the application
        // from it when they load.
        instance = this;
        AppContext.setApplication(this);
        MMKV.initialize(this);
        // Registered before the agreement check, so ActivityStack tracks activities even while
        // init has not run.
        registerActivityCallbacks();
        // Without agreement, init is skipped here, and the start and stop callbacks do nothing
        // beyond their early return.
        if (UserAgreementDialog.isAgreed()) {
            init();
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        new EventReporter("memory_low").report();
    }

    public static WaiverApp getInstance() {
        return instance;
    }

    private void initAppUpgrade() {
        AppUpgradeManager.INSTANCE.setDelegate(new WFAppUpgradeDelegate());
    }

    private void initBeforeAttach() {
        //目前没有需要在attach里做的东西。
    }

    private void initFirebase() {
        FirebaseApp.initializeApp(this);
    }

    private void initRxErrorHandler() {
        RxJavaPlugins.setErrorHandler(new Consumer<Throwable>() {
            @Override
            public void accept(Throwable t) {
                CrashLogger.report(t);
            }
        });
    }

    private void initPlugins() {
        PluginLoader.init(this);

    }

    private void initStatsHandler() {
        //统计处理的
        Analytics.statsHandler = new FirebaseTracker();
    }

    private void registerActivityCallbacks() {
        registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(@NonNull Activity activity, Bundle saveInstanceState) {
                ActivityStack.instance.addActivity(activity);
            }

            @Override
            public void onActivityDestroyed(@NonNull Activity activity) {
                ActivityStack.instance.removeActivity(activity);
            }

            @Override
            public void onActivityStarted(@NonNull Activity activity) {
                // Starts before init are ignored and not added to countedActivities.
                if (!initialized) {
                    return;
                }
                countedActivities.add(activity);
                startedActivityCount++;
                LogUtil.debug("WaiverApp", "[onActivityStarted] activate activity count: " + startedActivityCount);
                if (startedActivityCount == 1) {
                    onEnterForeground();
                }
            }

            @Override
            public void onActivityStopped(@NonNull Activity activity) {
                // Stops of uncounted activities are ignored. Each decrement matches an earlier
                // increment, so the count never goes negative.
                if (!initialized || !countedActivities.remove(activity)) {
                    return;
                }
                startedActivityCount--;
                LogUtil.debug("WaiverApp", "[onActivityStopped] activate activity count: " + startedActivityCount);
                if (startedActivityCount == 0) {
                    onEnterBackground();
                }
            }

            @Override
            public void onActivityPaused(@NonNull Activity activity) {

            }

            @Override
            public void onActivityResumed(@NonNull Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
            }
        });
    }

    public WaiverApi getApiService() {
        // The service is built for whatever activity is on top of ActivityStack at call time.
        Activity topActivity = ActivityStack.instance.getTopActivity();
        return ApiClient.getService(topActivity);
    }
}
