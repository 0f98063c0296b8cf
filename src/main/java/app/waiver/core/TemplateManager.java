/*
 * Keeps the list of templates, downloads each template's content and caches it in memory and in
 * DocDatabase. fetchTemplates asks WaiverApi for the list and stores it in shared preferences.
 * Templates whose stored record no longer matches their docKey go to a TemplateDownloadQueue,
 * which runs at most six TemplateDownloadTask downloads at once and starts more as each one
 * finishes. The manager and its queue share one lock object and one ConcurrentHashMap of
 * ContentRecords, so queue callbacks, loadDocument and getTemplates never run at the same time. A
 * single eager instance listens for network changes and refetches the list when the connection
 * returns.
 */
package app.waiver.core;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import database.DocDatabase;

import com.obmenia.rn.tab.templates.TemplateSettings;
import com.obmenia.waiverforever.api.response.ErrorInfo;
import com.obmenia.waiverforever.utils.BackgroundExecutor;
import com.obmenia.waiverforever.utils.Callback2;
import com.obmenia.waiverforever.utils.CoreHolder;
import com.obmenia.waiverforever.utils.FileUtil;
import com.obmenia.waiverforever.utils.SharedPrefUtils;
import com.obmenia.waiverforever.waivermanager.model.Template;
import com.obmenia.waiverforever.widget.receiver.NetworkChangedReceiver;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.json.JSONException;

import app.account.ContentRecord;
import app.api.WaiverApi;
import crash.CrashLogger;
import app.event.TemplatesChangedEvent;
import com.bumptech.glide.load.model.GlideUrl;
import json.JsonArray;
import json.JsonData;
import app.log.LogUtil;
import app.network.BaseCallback;
import app.theme.ThemeConfig;
import app.theme.ThemeResource;
import app.theme.WallpaperInfo;
import app.ui.AppContext;
import app.ui.JsonParser;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import retrofit2.Call;

public class TemplateManager implements NetworkChangedReceiver.NetworkListener {

    /**
     * Callbacks for one download's lifecycle. The queue implements them to keep its own lists
     * current and passes each call on to its registered listeners.
     */
    public interface TemplateListener {
        void onDownloadStarted(TemplateDownloadTask task);
        void onDownloadFailed(TemplateDownloadTask task, String errorMsg);
        void onDownloadSucceeded(TemplateDownloadTask task, ContentRecord record);
    }

    /**
     * Holds the templates waiting to download and the tasks in flight. Every change to these lists
     * happens under the lock object that TemplateManager passes in.
     */
    public static class TemplateDownloadQueue implements TemplateListener {

        /**
         * Map shared with TemplateManager; each successful download is stored here under
         * record.getKey().
         */
        private final Map<String, ContentRecord> cache;
        /**
         * Upper bound on the size of active; dispatchNext never starts more than 6 - active.size()
         * tasks in one pass.
         */
        private final int maxConcurrent = 6;
        private final Object lock;
        /**
         * Not final because enqueue replaces it and dispatchNext narrows it to a subList of the
         * templates not yet started.
         */
        private List<Template> pending = new ArrayList<>();
        private final List<TemplateDownloadTask> active = new ArrayList<>();
        private final List<TemplateListener> listeners = new ArrayList<>();
        /**
         * Template whose pending entry starts ahead of all others; it is assigned without taking
         * the lock.
         */
        private Template currentTemplate;

        public TemplateDownloadQueue(Object lock, Map<String, ContentRecord> cache) {
            this.cache = cache;
            this.lock = lock;
        }

        /**
         * Takes the lock even when the caller already holds it; Java monitors are reentrant, so
         * calls from enqueue and the download callbacks do not block.
         */
        private void dispatchNext() {
            // 正在下载的数量小于最大并发数，则继续下载
            synchronized (lock) {
                // Returns when nothing is pending or all six slots are taken.
                if (pending.isEmpty() || active.size() == maxConcurrent) {
                    return;
                }

                // If the current template is still pending, it gets a slot first and is removed,
                // so the loop below does not start it a second time.
                if (currentTemplate != null) {
                    for (int i = 0; i < pending.size(); i++) {
                        Template t = pending.get(i);
                        if (TextUtils.equals(t.id, currentTemplate.id)) {
                            TemplateDownloadTask task = new TemplateDownloadTask(t, this);
                            active.add(task);
                            task.start();
                            pending.remove(i);
                            break;
                        }
                    }
                }

                // 本次可启动的下载数
                int count = Math.min(pending.size(), maxConcurrent - active.size());
                // Example: with 10 pending and 4 active, count = min(10, 6 - 4) = 2, so pending[0]
                // and pending[1] start here and the other 8 stay pending.
                for (int i = 0; i < count; i++) {
                    TemplateDownloadTask task = new TemplateDownloadTask(pending.get(i), this);
                    active.add(task);
                    // task.start() calls onDownloadStarted on this same thread before it sends the
                    // network request.
                    task.start();
                }

                if (count > 0) {
                    // Drops the templates just started, so the remaining tail becomes the new
                    // pending list.
                    pending = pending.subList(count, pending.size());
                }
            }
        }

        /**
         * Ignores a listener that is already registered, so each listener is called once per
         * event.
         */
        public void addListener(@NonNull TemplateListener listener) {
            synchronized (lock) {
                if (listeners.contains(listener)) {
                    return;
                }
                listeners.add(listener);
            }
        }

        /**
         * Only forgets the lists. Tasks already started still finish and report back, and their
         * later active.remove finds nothing to remove.
         */
        public void clear() {
            synchronized (lock) {
                active.clear();
                pending.clear();
            }
        }

        /**
         * Replaces any templates still pending instead of adding to them, then starts as many as
         * there are free slots.
         */
        public void enqueue(List<Template> templates) {
            synchronized (lock) {
                pending = new ArrayList<>(templates);
                dispatchNext();
            }
        }

        /**
         * Matches by template id rather than by object, so a different Template object with the
         * same id counts as active.
         */
        public boolean isActive(Template template) {
            synchronized (lock) {
                for (int i = 0; i < active.size(); i++) {
                    TemplateDownloadTask task = active.get(i);
                    if (TextUtils.equals(task.getTemplate().id, template.id)) {
                        return true;
                    }
                }

                return false;
            }
        }

        public void removeListener(@Nullable TemplateListener listener) {
            synchronized (lock) {
                listeners.remove(listener);
            }
        }

        /**
         * Listeners run while the shared lock is held, so a listener that waits on another thread
         * needing this lock would deadlock.
         */
        @Override
        public void onDownloadStarted(TemplateDownloadTask task) {
            synchronized (lock) {
                for (TemplateListener listener : listeners) {
                    listener.onDownloadStarted(task);
                }
            }
        }

        /**
         * Frees the failed task's slot before notifying listeners, then fills it from pending. The
         * failed template is not queued again.
         */
        @Override
        public void onDownloadFailed(TemplateDownloadTask task, String errorMsg) {
            synchronized (lock) {
                active.remove(task);

                for (TemplateListener listener : listeners) {
                    listener.onDownloadFailed(task, errorMsg);
                }

                dispatchNext();
            }
        }

        /**
         * Caches the record, frees the task's slot, notifies listeners, then starts the next
         * pending templates.
         */
        @Override
        public void onDownloadSucceeded(TemplateDownloadTask task, ContentRecord record) {
            synchronized (lock) {
                // 缓存起来以备重用
                cache.put(record.getKey(), record);
                active.remove(task);
                for (TemplateListener listener : listeners) {
                    listener.onDownloadSucceeded(task, record);
                }
                dispatchNext();
            }
        }

        /**
         * Affects only later dispatches; templates already started are not touched.
         */
        public void setCurrentTemplate(Template template) {
            this.currentTemplate = template;
        }
    }

    /**
     * Downloads one template's detail. Its listener is the queue, which hears started and then
     * failed or succeeded.
     */
    public static class TemplateDownloadTask {
        private final Template template;
        private final TemplateListener listener;

        public TemplateDownloadTask(Template template, TemplateListener listener) {
            this.template = template;
            this.listener = listener;
        }

        /**
         * Stops quietly at the first missing link of theme, resource, wallpaper or URL. The
         * preload is not waited for, and its failure does not fail the template download.
         */
        @SuppressLint("CheckResult")
        private void downloadWallpaper(@Nullable ThemeConfig themeConfig) {
            if (themeConfig == null) {
                return;
            }

            ThemeResource resource = themeConfig.getResource();
            if (resource == null) {
                return;
            }

            WallpaperInfo wallpaper = resource.getWallpaper();
            if (wallpaper == null) {
                return;
            }

            if (TextUtils.isEmpty(wallpaper.getUrl())) {
                return;
            }


            LogUtil.debugFormat("TemplateManager", "[downloadWallpaper] start, url: %s, key: %s",
                    wallpaper.getUrl(), wallpaper.getKey());

            try {
                // Integer.MIN_VALUE for both sizes is Glide's Target.SIZE_ORIGINAL, so the image
                // is cached at its original dimensions.
                com.bumptech.glide.Glide.with(AppContext.getApplication())
                        .load(new GlideUrl(wallpaper.getUrl()) {
                            // Overriding the cache key stores the image under the wallpaper key
                            // instead of its URL, so later loads with the same key can reuse the
                            // cached image.
                            @Override
                            public String getCacheKey() {
                                return wallpaper.getKey();
                            }
                        })
                        .preload(Integer.MIN_VALUE, Integer.MIN_VALUE);
            } catch (Exception exception) {
                LogUtil.errorWithCause("TemplateManager", "[downloadWallpaper] error", exception);
            }
        }

        /**
         * Reports started before sending the request, so the queue's listeners see the start even
         * when the request fails at once.
         */
        public void start() {
            listener.onDownloadStarted(this);

            WaiverApi.getTemplateDetail(template.id, new BaseCallback<String>() {
                @Override
                public void onSuccess(@NonNull Call<String> call, @NonNull String response) {

                    // An empty body fails without any parsing.
                    if (TextUtils.isEmpty(response)) {
                        listener.onDownloadFailed(TemplateDownloadTask.this, "template content is empty");
                    } else {

                        String raw = null;
                        String key = "";
                        String docTitle = "";
                        long createDate = -1L;
                        ThemeConfig theme = null;
                        // Fields read before an exception keep their values. If the doc_title read
                        // throws, raw and key are already set, so the record is still saved with
                        // an empty title and createDate -1. If the doc_key read throws, the docKey
                        // fallback below never runs and the task fails as invalid.
                        try {

                            JsonData data = new JsonData(response);
                            JsonData fdf = data.getObject("raw_content");
                            raw = fdf.toString();
                            key = fdf.getString("doc_key");
                            // 展示样式
                            theme = (ThemeConfig) JsonParser.fromJson(fdf.optString("theme"), ThemeConfig.class);

                            // A doc_key that is present but empty falls back to the template's own
                            // docKey.
                            if (TextUtils.isEmpty(key)) {
                                key = template.docKey;
                            }

                            docTitle = fdf.getString("doc_title");
                            createDate = Long.valueOf(fdf.getString("doc_define_timestamp"));
                        }

                        catch (JSONException | NumberFormatException e) {
                            e.printStackTrace();
                        }

                        // Only raw content and a key are required; title and date may still hold
                        // their defaults.
                        if (TextUtils.isEmpty(raw) || TextUtils.isEmpty(key)) {
                            listener.onDownloadFailed(TemplateDownloadTask.this, "invalid template");
                        } else {

                            // The wallpaper preload is started before the record is saved and does
                            // not decide success.
                            downloadWallpaper(theme);

                            // The record stores the whole response, so its content keeps the
                            // raw_content wrapper. It is written to DocDatabase before listeners
                            // hear of success.
                            ContentRecord record = new ContentRecord(template.id, key, docTitle, response, createDate);
                            DocDatabase.getInstance().saveContent(record);

                            listener.onDownloadSucceeded(TemplateDownloadTask.this, record);
                        }
                    }
                }

                @Override
                public void onError(@NonNull Call<String> call, @NonNull ErrorInfo errorInfo) {
                    // Network and server errors pass the API's message straight to the failure
                    // callback.
                    listener.onDownloadFailed(TemplateDownloadTask.this, errorInfo.getErrorMsg());
                }
            });
        }

        public Template getTemplate() {
            return template;
        }
    }

    /**
     * Built when the class first loads, from the application context, so first use of
     * TemplateManager also starts the background preload.
     */
    @SuppressLint("StaticFieldLeak")
    private static final TemplateManager INSTANCE = new TemplateManager(AppContext.getApplication());

    private final Context context;

    /**
     * Full list, disabled templates included. Null means not loaded yet, which makes getTemplates
     * read it from preferences.
     */
    private List<Template> templates;

    private final TemplateDownloadQueue downloadQueue;
    /**
     * elapsedRealtime of the last sync in refreshIfStale; 0 means no sync has run yet.
     */
    private long lastSyncTime;
    /**
     * Callbacks waiting for the fetch in flight; the list may hold one null entry added by
     * onNetworkChanged.
     */
    private final CopyOnWriteArrayList<Callback2<List<Template>>> listeners = new CopyOnWriteArrayList<>();
    /**
     * True from the start of a fetch until notifyListeners runs; guarded by lock.
     */
    private boolean loading = false;
    /**
     * Shared with downloadQueue, so its callbacks and this class's locked sections never run at
     * the same time.
     */
    private final Object lock = new Object();
    /**
     * Keyed by template id or doc key when filled by loadDocument, and by record.getKey() when
     * filled by the queue.
     */
    private final Map<String, ContentRecord> templateCache = new ConcurrentHashMap<>();

    private final File settingsDir;

    /**
     * Registers for network changes, then starts the background preload that fills templateCache
     * from the database.
     */
    private TemplateManager(Context context) {
        this.context = context;
        downloadQueue = new TemplateDownloadQueue(lock, templateCache);
        NetworkChangedReceiver.addListener(this);

        // Each template's settings live in a file named by its key under
        // filesDir/template_settings.
        settingsDir = new File(context.getFilesDir(), "template_settings");

        init();
    }

    private void refreshIfStale() {
        // 30分钟内只同步一次
        if (lastSyncTime > 0 && SystemClock.elapsedRealtime() - lastSyncTime < 1000 * 60 * 30) {
            return;
        }

        // 1000 * 60 * 30 = 1,800,000 ms, and the lastSyncTime > 0 test lets the first call
        // through. The time is set before the work runs, so a second call within 30 minutes is
        // skipped even while the first sync is still going.
        lastSyncTime = SystemClock.elapsedRealtime();
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                List<String> templateIds = new ArrayList<>();
                for (Template template : getEnabledTemplates()) {
                    templateIds.add(template.id);
                }
                // Sends the ids of the enabled templates to the database to sync against.
                DocDatabase.getInstance().syncTemplateIds(templateIds);
            }
        });
    }

    /**
     * Walks from the end so that removing index i does not shift the entries still to be checked.
     * For [A, B(disabled), C] it visits C, removes B, then keeps A.
     */
    private void removeDisabledTemplates(List<Template> templates) {
        for (int i = templates.size() - 1; i >= 0; i--) {
            Template t = templates.get(i);
            if (t.isDisabled) {
                templates.remove(i);
            }
        }
    }

    /**
     * Fallback when no template_list is stored: builds templates from the index-paired arrays
     * saved under doc_key_list and doc_name_list.
     */
    @NonNull
    private List<Template> loadLegacyTemplates() {
        List<Template> templates = new ArrayList<>();
        try {
            JsonArray tmp = new JsonArray(SharedPrefUtils.getString(context, "doc_key_list", "[]"));
            JsonArray nTmp = new JsonArray(SharedPrefUtils.getString(context, "doc_name_list", "[]"));

            // Pairs only up to the shorter array, so 3 keys and 2 names give 2 templates.
            int len = Math.min(nTmp.length(), tmp.length());
            for (int i = 0; i < len; i++) {
                Template template = new Template("", tmp.getString(i), nTmp.getString(i));
                templates.add(template);
            }

        } catch (Exception e) {
            // Any failure is reported, and whatever was built before it is still returned.
            e.printStackTrace();
            CrashLogger.report(e);
        }
        return templates;
    }

    /**
     * Warms templateCache from the database for each enabled template; init runs it on a
     * background thread.
     */
    private void preloadCache() {
        List<Template> list = getEnabledTemplates();
        for (Template t : list) {
            loadDocument(t);
        }
    }

    /**
     * A null list means failure, and then errorInfo must be non-null. Every waiting callback gets
     * one answer, then the list is emptied and loading reset, so the next fetchTemplates sends a
     * new request.
     */
    private void notifyListeners(@Nullable List<Template> list, @Nullable ErrorInfo errorInfo) {
        synchronized (lock) {
            for (Callback2<List<Template>> listener : listeners) {
                // onNetworkChanged registers null as its callback.
                if (listener == null) {
                    continue;
                }

                if (list == null) {
                    listener.onError("0", errorInfo.msg, errorInfo.throwable);
                } else {

                    listener.onSuccess(list);
                }
            }

            listeners.clear();
            loading = false;
        }
    }

    /**
     * Null settings delete the stored file; otherwise the settings are written as JSON, and the
     * directory is created first if needed. loadSettings reads the file of the same name.
     */
    public void saveSettings(@NonNull String templateKey, @Nullable TemplateSettings settings) {
        File file = new File(settingsDir, templateKey);

        if (settings == null) {
            if (file.exists()) {
                //noinspection ResultOfMethodCallIgnored
                file.delete();
            }
        } else {
            if (!settingsDir.exists()) {
                //noinspection ResultOfMethodCallIgnored
                settingsDir.mkdirs();
            }

            try {
                FileUtil.writeText(JsonParser.toJson(settings), file.getAbsolutePath());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Moves this template to the front of later download dispatches and saves its id and doc key,
     * which getCurrentTemplate reads back.
     */
    public void setCurrentTemplate(@NonNull Template template) {
        downloadQueue.setCurrentTemplate(template);
        SharedPrefUtils.setString(context, "current_template_id", template.id);
        SharedPrefUtils.setString(context, "current_doc", template.docKey);
    }

    // 获取模板列表
    public void fetchTemplates(@Nullable Callback2<List<Template>> callback) {
        // Joins calls together: while a request is in flight, later callbacks are only queued, and
        // notifyListeners answers them all when it completes.
        synchronized (lock) {
            if (loading) {
                listeners.addIfAbsent(callback);
                return;
            }

            loading = true;
        }

        // Because of addIfAbsent, passing the same callback twice still gives a single answer.
        listeners.addIfAbsent(callback);

        WaiverApi.searchTemplateList(new BaseCallback<List<Template>>() {
            @Override
            public void onSuccess(@NonNull Call<List<Template>> call, @NonNull List<Template> response) {

                // 保存起来
                SharedPrefUtils.setString(context, "template_list", new Gson().toJson(response));
                // The cache keeps the full list, disabled templates included; the event and the
                // downloads use only enabled ones.
                templates = response;
                CoreHolder.getCore().post(new TemplatesChangedEvent(getEnabledTemplates()));
                List<Template> list = getTemplates(true);
                // Downloads are queued on a background thread, so listeners may be notified before
                // any download starts.
                enqueueDownloads(list);
                notifyListeners(list, null);
            }

            @Override
            public void onError(@NonNull Call<List<Template>> call, @NonNull ErrorInfo errorInfo) {
                notifyListeners(null, errorInfo);
            }
        }, null);
    }

    /**
     * Empties the cached list in place instead of setting it to null. Until the next successful
     * fetch, getTemplates then returns an empty list rather than reloading from preferences.
     * templateCache is left as is.
     */
    public void clearCache() {
        if (templates != null) {
            templates.clear();
        }
        downloadQueue.clear();
    }

    // 获取当前模板
    @Nullable
    public Template getCurrentTemplate() {
        // Looks up the saved id first, then the saved doc key, and only among enabled templates. A
        // disabled or unknown current template gives null.
        List<Template> list = getEnabledTemplates();

        String docId = SharedPrefUtils.getString(context, "current_template_id", null);
        if (!TextUtils.isEmpty(docId)) {
            for (Template t : list) {
                if (TextUtils.equals(t.id, docId)) {
                    return t;
                }
            }
        }

        String docKey = SharedPrefUtils.getString(context, "current_doc", null);
        if (!TextUtils.isEmpty(docKey)) {
            for (Template t : list) {
                if (TextUtils.equals(t.docKey, docKey)) {
                    return t;
                }
            }
        }



        return null;
    }


    @Nullable
    public Template findTemplateById(String id, boolean removeDisabled) {
        // removeDisabled decides whether disabled templates are searched; the first match by id
        // wins.
        List<Template> list = getTemplates(removeDisabled);

        for (Template template : list) {
            if (TextUtils.equals(id, template.id)) {
                return template;
            }
        }

        return null;
    }

    @Nullable
    public Template findEnabledTemplateById(String id) {
        return findTemplateById(id, true);
    }

    @Nullable
    public Template findTemplateByDocKey(String docKey) {
        List<Template> list = getEnabledTemplates();
        for (Template template : list) {
            if (TextUtils.equals(docKey, template.docKey)) {
                return template;
            }
        }

        return null;
    }

    @NonNull
    public List<Template> getEnabledTemplates() {
        return getTemplates(true);
    }

    /**
     * Checks memory by id, then by doc key, then the database by id (skipped for an empty id),
     * then the database by doc key. A database hit is cached under the key that found it. The
     * database reads happen while the shared lock is held, so queue callbacks and getTemplates
     * wait for them.
     */
    @Nullable
    public ContentRecord loadDocument(Template template) {
        ContentRecord record = null;

        if (template == null) {
            return null;
        }

        synchronized (lock) {
            record = templateCache.get(template.id);
            if (record != null) {
                return record;
            }

            record = templateCache.get(template.docKey);
            if (record != null) {
                return record;
            }

            if (!TextUtils.isEmpty(template.id)) {
                record = DocDatabase.getInstance().findContent(template.id);
            }

            if (record != null) {
                templateCache.put(template.id, record);
            }

            if (record == null) {
                record = DocDatabase.getInstance().findContent(template.docKey);
                if (record != null) {
                    templateCache.put(template.docKey, record);
                }
            }

            return record;
        }
    }

    /**
     * Loads the list from preferences on first use, falling back to the legacy arrays, then
     * returns a new ArrayList that callers can filter without changing the cache. The copy is
     * shallow, so the Template objects are shared.
     */
    @NonNull
    public List<Template> getTemplates(boolean removeDisabled) {

        synchronized (lock) {

            if (templates == null) {
                // 从本地去取
                String json = SharedPrefUtils.getString(context, "template_list", null);
                if (TextUtils.isEmpty(json)) {
                    templates = loadLegacyTemplates();
                } else {
                    templates = new Gson().fromJson(json, new TypeToken<List<Template>>() {
                    }.getType());
                }
            }

            // 拷贝一份副本
            List<Template> clone = new ArrayList(templates);
            if (removeDisabled) {
                removeDisabledTemplates(clone);
            }
            return clone;
        }
    }

    /**
     * A null id or a missing file gives null. A file that fails to read or parse also gives null,
     * after the error is printed.
     */
    @Nullable
    public TemplateSettings loadSettings(@Nullable String templateId) {
        TemplateSettings settings = null;

        if (templateId == null) {
            return null;
        }

        File file = new File(settingsDir, templateId);
        if (!file.exists()) {
            return null;
        }

        try {
            settings = (TemplateSettings) JsonParser.fromJson(new String(FileUtil.readBytes(file)), TemplateSettings.class);
        } catch (Exception exception) {
            exception.printStackTrace();
        }

        return settings;
    }

    /**
     * Runs on a background thread. A template is skipped when its stored record's label equals its
     * current docKey. Otherwise lastDocKey on the shared Template object is set to that label, or
     * null if there is no record, and the template is queued. refreshIfStale runs only when
     * nothing has changed.
     */
    private void enqueueDownloads(List<Template> templates) {

        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {

                List<Template> list = new ArrayList<>();

                for (Template template : templates) {

                    ContentRecord contentRecord = DocDatabase.getInstance().findContent(template.id);
                    if (contentRecord != null && TextUtils.equals(contentRecord.getLabel(), template.docKey)) {
                        // 未发生变化
                        continue;
                    }

                    template.lastDocKey = contentRecord == null ? null : contentRecord.getLabel();
                    list.add(template);
                }

                if (list.isEmpty()) {
                    refreshIfStale();
                } else {
                    // enqueue replaces whatever was still pending from an earlier fetch.
                    downloadQueue.enqueue(list);
                }
            }
        });
    }

    public static TemplateManager getInstance() {
        return INSTANCE;
    }

    /**
     * Preloading on a background thread keeps database reads out of the constructor, which runs
     * during class initialization.
     */
    private void init() {
        BackgroundExecutor.execute(TemplateManager.this::preloadCache);
    }


    /**
     * Each reconnect refetches with a null callback; if a fetch is already running, this call only
     * joins it.
     */
    @Override
    public void onNetworkChanged(boolean connected) {
        if (connected) {
            fetchTemplates(null);
        }
    }

    /**
     * Exposed so callers can add or remove download listeners.
     */
    public TemplateDownloadQueue getDownloadQueue() {
        return downloadQueue;
    }
}
