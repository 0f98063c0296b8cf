/*
 * Keeps the splash-page state in two places. The chosen page is stored as JSON in shared
 * preferences, while the page list and the fetched details sit in fields of the single instance.
 * loadPages refreshes the list from the backend and then checks the stored page against it;
 * fetchDetail fills the cache that getDetail reads. Nothing loads on demand, so getPages and
 * getDetail give an empty list and null until the matching fetch has succeeded.
 */
package splash;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.obmenia.waiverforever.api.response.ErrorInfo;
import com.obmenia.waiverforever.splashpage.model.SplashPage;
import com.obmenia.waiverforever.splashpage.model.SplashPageDetail;
import com.obmenia.waiverforever.splashpage.model.SplashPages;
import com.obmenia.waiverforever.utils.Callback2;
import com.obmenia.waiverforever.utils.SharedPrefUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.api.WaiverApi;
import app.ui.AppContext;
import app.ui.JsonParser;
import app.network.BaseCallback;
import retrofit2.Call;

/**
 * The account's splash pages and the one the kiosk shows. The chosen page is kept in pref
 * "splash_page_content" (which logout clears); the list and the page details live while the
 * process does.
 */
public class SplashPageManager {
    private static final String KEY_CURRENT_PAGE = "splash_page_content";
    private static final SplashPageManager instance = new SplashPageManager();

    /**
     * Replaced as a whole on each successful load; getPages hands out copies, so callers cannot
     * change it.
     */
    private final List<SplashPage> pages = new ArrayList<>();
    /**
     * Keyed by page id. Entries are only added or overwritten and are never removed.
     */
    private final Map<String, SplashPageDetail> details = new HashMap<>();

    public static SplashPageManager getInstance() {
        return instance;
    }

    @NonNull
    public List<SplashPage> getPages() {
        return new ArrayList<>(pages);
    }

    @Nullable
    public SplashPage getCurrentPage() {
        // Parses the pref on every call, so each call returns a new object; loadPages therefore
        // matches pages by id and not by identity.
        return JsonParser.fromJson(SharedPrefUtils.getString(AppContext.getApplication(), KEY_CURRENT_PAGE, null), SplashPage.class);
    }

    public void setCurrentPage(@Nullable SplashPage page) {
        // A cleared page is stored as an empty string rather than having its key removed.
        SharedPrefUtils.setString(AppContext.getApplication(), KEY_CURRENT_PAGE, page == null ? "" : JsonParser.toJson(page));
    }

    /**
     * Reloads the list. A current page that is no longer listed gives way to the first one (none
     * when the list is empty). The callback may be null.
     */
    public void loadPages(@Nullable Callback2<Boolean> callback) {
        WaiverApi.getSplashPages(new BaseCallback<SplashPages>() {
            @Override
            public void onSuccess(@NonNull Call<SplashPages> call, @NonNull SplashPages result) {
                // A response whose splashPages is null leaves the list empty.
                pages.clear();
                if (result.splashPages != null) {
                    pages.addAll(result.splashPages);
                }
                SplashPage current = getCurrentPage();
                SplashPage listed = null;
                // Matching is by id; if ids repeat, the last listed match wins. The listed object
                // replaces the stored copy, so its current fields are saved. Example: stored id 7
                // and list [3, 7] keeps 7; list [3, 5] switches to 3; an empty list clears the
                // page.
                for (SplashPage page : pages) {
                    if (current != null && TextUtils.equals(current.id, page.id)) {
                        listed = page;
                    }
                }
                setCurrentPage(listed != null ? listed : pages.isEmpty() ? null : pages.get(0));
                if (callback != null) callback.onSuccess(true);
            }

            @Override
            public void onError(@NonNull Call<SplashPages> call, @NonNull ErrorInfo errorInfo) {
                // On failure the list and the current page stay as they were.
                if (callback != null) callback.onError(errorInfo.code, errorInfo.getErrorMsg(), errorInfo.throwable);
            }
        });
    }

    /**
     * Same as loadPages.
     */
    public void fetchPages(@Nullable Callback2<Boolean> callback) {
        loadPages(callback);
    }

    @Nullable
    public SplashPageDetail getDetail(String id) {
        return details.get(id);
    }

    public void fetchDetail(String id, @NonNull Callback2<SplashPageDetail> callback) {
        WaiverApi.getSplashPageDetail(id, new BaseCallback<SplashPageDetail>() {
            @Override
            public void onSuccess(@NonNull Call<SplashPageDetail> call, @NonNull SplashPageDetail result) {
                // Cached before the callback runs, so getDetail called inside onSuccess already
                // sees it.
                details.put(id, result);
                callback.onSuccess(result);
            }

            @Override
            public void onError(@NonNull Call<SplashPageDetail> call, @NonNull ErrorInfo errorInfo) {
                callback.onError(errorInfo.code, errorInfo.getErrorMsg(), errorInfo.throwable);
            }
        });
    }
}
