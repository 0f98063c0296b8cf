package testing;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.JsonParser;
import com.obmenia.waiverforever.utils.ActivityStack;
import com.obmenia.waiverforever.utils.DeviceIdUtil;
import com.obmenia.waiverforever.utils.Md5Util;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import app.attrs.BaseUrlProvider;
import app.network.ApiClient;
import app.network.TokenStore;
import backend.BackendServer;
import org.robolectric.RuntimeEnvironment;
import user.CurrentUser;

/** What the tests of the signed-in screens share: a session on the stand-in backend, and waiting. */
public final class AppTesting {

    /**
     * Points the app at the backend, as DebugActivity does, and drops what earlier tests left in
     * this JVM (their activities, the service built on another address), as the process restart
     * after DebugActivity does.
     */
    public static void pointAt(BackendServer backend) throws ReflectiveOperationException {
        while (ActivityStack.instance.getTopActivity() != null) {
            ActivityStack.instance.removeActivity(ActivityStack.instance.getTopActivity());
        }
        BaseUrlProvider.setBaseUrl(RuntimeEnvironment.getApplication(), backend.baseUrl());
        Field service = ApiClient.class.getDeclaredField("cachedService");
        service.setAccessible(true);
        service.set(null, null);
    }

    /** Runs the main looper, where a device's Retrofit calls back, until done holds (10 s at most). */
    public static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    public static String call(BackendServer backend, String method, String path, String token, String body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(backend.baseUrl() + "/" + path).openConnection();
        connection.setRequestMethod(method);
        if (token != null) connection.setRequestProperty("Authorization", "Bearer " + token);
        if (body != null) {
            connection.setDoOutput(true);
            connection.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
        }
        return new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    /** Signs a device in on the backend and answers its token. */
    public static String addDevice(BackendServer backend, String username, String password, String identifier) throws IOException {
        String answer = call(backend, "POST", "api/v3/devices/addDevice", null,
                "username=" + username + "&password=" + Md5Util.md5(password) + "&identifier=" + identifier);
        return JsonParser.parseString(answer).getAsJsonObject().get("token").getAsString();
    }

    /** Signs this device in and keeps the session where the app's sign-in keeps it. */
    public static String signIn(BackendServer backend, String username, String password) throws IOException {
        String token = addDevice(backend, username, password, DeviceIdUtil.getDeviceId());
        TokenStore.setToken(token);
        TokenStore.setTokenV3(token);
        CurrentUser.updateSettings(call(backend, "GET", "api/v3/accountSettings/getSettings", token, null));
        CurrentUser.setUser(call(backend, "GET", "api/v3/auth/getUser", token, null));
        return token;
    }
}
