/*
 * Keeps two auth tokens in shared preferences under "token" and "token_v3". The getters return ""
 * when nothing is stored. clearTokens writes null to both keys, and BaseCallback calls it on
 * authorization errors.
 */
package app.network;

import androidx.annotation.Nullable;

import com.obmenia.waiverforever.app.WaiverApp;
import com.obmenia.waiverforever.utils.SharedPrefUtils;

public class TokenStore {
    public static String getToken() {
        return SharedPrefUtils.getString(WaiverApp.getInstance(), "token", "");
    }

    public static String getTokenV3() {
        return SharedPrefUtils.getString(WaiverApp.getInstance(), "token_v3", "");
    }

    public static void setToken(@Nullable String token) {
        SharedPrefUtils.setString(WaiverApp.getInstance(), "token", token);
    }

    public static void setTokenV3(@Nullable String token_v3) {
        SharedPrefUtils.setString(WaiverApp.getInstance(), "token_v3", token_v3);
    }

    public static void clearTokens() {
        TokenStore.setToken(null);
        TokenStore.setTokenV3(null);
    }
}
