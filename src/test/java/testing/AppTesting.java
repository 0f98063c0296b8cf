package testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obmenia.waiverforever.bean.ResultDoc;
import com.obmenia.waiverforever.utils.ActivityStack;
import com.obmenia.waiverforever.utils.DeviceIdUtil;
import com.obmenia.waiverforever.utils.Md5Util;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.util.function.BooleanSupplier;

import app.account.ContentRecord;
import app.account.PictureSync;
import app.attrs.BaseUrlProvider;
import app.network.ApiClient;
import app.network.TokenStore;
import backend.BackendServer;
import com.obmenia.waiverforever.host.AppHost;
import json.JsonData;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;
import user.CurrentUser;

/** What the tests of the signed-in screens share: a session on the stand-in backend, and waiting. */
public final class AppTesting {

    /**
     * Points the app at the backend, as DebugActivity does, and drops what earlier tests left in
     * this JVM (their activities, the service built on another address), as the process restart
     * after DebugActivity does. The device trusts the backend's https side as the host's does.
     */
    public static void pointAt(BackendServer backend) throws ReflectiveOperationException, GeneralSecurityException, IOException {
        while (ActivityStack.instance.getTopActivity() != null) {
            ActivityStack.instance.removeActivity(ActivityStack.instance.getTopActivity());
        }
        BaseUrlProvider.setBaseUrl(RuntimeEnvironment.getApplication(), backend.baseUrl());
        AppHost.installCertificate(backend.certificate());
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

    /** A tap on the view, then what it posted to the main looper. */
    public static void tap(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The list laid out on a phone's screen, and the row at position in it. */
    public static View row(RecyclerView list, int position) {
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The first view of the type in the tree under view (a dialog's list, a picker). */
    public static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (!(view instanceof ViewGroup)) return null;
        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    /** The request groups the stand-in now holds for the seeded account (acc-1), with their requests. */
    public static JsonArray requestGroups(BackendServer backend) {
        JsonObject state = ReflectionHelpers.getField(backend, "state");
        return state.getAsJsonArray("accounts").get(0).getAsJsonObject().getAsJsonArray("request_groups");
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

    /** The device on Wi-Fi (connected, or not), with the type name a device's network has and Robolectric's lacks. */
    public static void wifi(boolean connected) {
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(wifi);
    }

    /**
     * Keeps a waiver of the Kayak template, signed by firstName on the kiosk of app version
     * signedVersion (3560400 now, below 3220000 before pictures went first), in the local store as
     * BaseSignActivity's submit does: the filled form, then a row for each of its pictures.
     */
    public static ResultDoc keepSignedWaiver(String firstName, int signedVersion, int pictures) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String form = "{\"doc_key\":\"dk-kayak\",\"doc_title\":\"Kayak Rental Waiver\",\"doc_content\":"
                + "[{\"type\":\"name_field\",\"first_name\":\"" + firstName + "\",\"last_name\":\"Lee\"}]}";
        long signedAt = System.currentTimeMillis() / 1000;
        ResultDoc doc = new ResultDoc(new ContentRecord("t-1", "dk-kayak", "Kayak Rental Waiver", "{\"raw_content\":" + form + "}", signedAt), app);
        doc.setContentJSON(form);
        doc.getExtras().put("signed_a_v", String.valueOf(signedVersion));
        doc.setTemplateId("t-1");
        doc.setPictureCount(pictures);
        doc.save();
        for (int i = 0; i < pictures; i++) {
            // Where PictureView keeps a picture taken.
            File file = new File(new File(app.getFilesDir(), "pictures"), firstName + i + ".jpg");
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2, 3});
            JsonData json = new JsonData().putLong("timestamp", signedAt).putString("title", "Photo ID").putString("localPath", file.getPath());
            PictureSync picture = new PictureSync(json, app, String.valueOf(signedVersion));
            picture.setResultDocRowId(doc.getRowid());
            picture.setTemplateId("t-1");
            picture.saveToDatabase();
        }
        return doc;
    }
}
