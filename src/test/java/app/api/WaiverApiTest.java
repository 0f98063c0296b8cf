/*
 * Drives the app's API facade end to end against a local backend, started once for the class and
 * re-targeted before each test. Each test hands a callback to a WaiverApi call, then pumps the
 * main looper until that callback fires. The tests check four results: a parsed profile after
 * signing in, the server's error code and message for a wrong password, a registered push token
 * that the backend keeps for the signed-in device, and an unauthorized answer that clears the
 * stored token and opens the login screen.
 */
package app.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import androidx.annotation.NonNull;
import org.robolectric.RuntimeEnvironment;

import com.obmenia.waiverforever.api.response.ErrorInfo;
import com.obmenia.waiverforever.bean.EmptyResponse;
import com.obmenia.waiverforever.login.LoginActivity;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

import app.account.CompanyInfo;
import app.network.BaseCallback;
import app.network.TokenStore;
import backend.BackendServer;
import retrofit2.Call;
import testing.AppTesting;
import user.CurrentUser;

/**
 * The facade's calls through ApiClient, its interceptors, the converter and BaseCallback, against
 * the stand-in backend on this machine; job 13.4: the push token registered for the device.
 */
@RunWith(RobolectricTestRunner.class)
public class WaiverApiTest {
    /**
     * Shared by every test; started in startBackend and stopped in stopBackend.
     */
    private static BackendServer backend;

    /** What reached a callback: a parsed answer or an error. */
    private static class Outcome<T> extends BaseCallback<T> {
        /**
         * Holds either the parsed T or an ErrorInfo, so each test casts to the outcome it expects;
         * the other kind fails with a ClassCastException.
         */
        final AtomicReference<Object> result = new AtomicReference<>();

        @Override
        public void onSuccess(@NonNull Call<T> call, @NonNull T response) {
            result.set(response);
        }

        @Override
        public void onError(@NonNull Call<T> call, @NonNull ErrorInfo errorInfo) {
            result.set(errorInfo);
        }

        /** Runs the main looper, where a device's Retrofit calls back, until the answer is in. */
        Object await() throws InterruptedException {
            // At most 1000 rounds of 10 ms, about ten seconds, before giving up; the main looper
            // is idled each round because the callback is posted there.
            for (int i = 0; i < 1000 && result.get() == null; i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
            // Still null if nothing arrived in time, which makes the caller's cast or assertion
            // fail.
            return result.get();
        }
    }

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = BackendServer.start(0);
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    @Before
    public void pointAtBackend() throws Exception {
        // Runs before each test so WaiverApi's requests go to this backend.
        AppTesting.pointAt(backend);
    }

    @Test
    public void signedInAccountInfoReachesCallbackParsed() throws Exception {
        Outcome<Object> login = new Outcome<>();
        WaiverApi.login("owner@harbor-kayaks.test", "paddle-2024", login);
        // Waiting here means the sign-in has finished before the profile request goes out, so that
        // request carries the session.
        login.await();

        Outcome<CompanyInfo> info = new Outcome<>();
        WaiverApi.getAccountProfile(info);

        assertEquals("Harbor Kayaks", ((CompanyInfo) info.await()).companyName);
    }

    @Test
    public void wrongPasswordReachesOnErrorWithServersCodeAndMessage() throws Exception {
        Outcome<Object> login = new Outcome<>();
        WaiverApi.login("owner@harbor-kayaks.test", "not-the-password", login);

        ErrorInfo error = (ErrorInfo) login.await();
        assertEquals("INCORRECT_PASSWORD", error.code);
        assertTrue(error.data, error.data.contains("Incorrect email or password"));
    }

    @Test
    public void pushTokenIsKeptForTheSignedInDevice() throws Exception {
        // The returned token is the key under which the backend records this device.
        String token = AppTesting.signIn(backend, "owner@harbor-kayaks.test", "paddle-2024");

        Outcome<EmptyResponse> registered = new Outcome<>();
        WaiverApi.registerPushToken("push-token-1", registered);

        assertTrue(registered.await() instanceof EmptyResponse);
        // The push token must be stored on the device entry of the session that sent it.
        assertEquals("push-token-1", backend.devices.get(token).pushToken);
    }

    @Test
    public void unauthorizedAnswerSendsLoggedInAppToLogin() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A user name plus a token makes the app count as logged in, so the unauthorized answer
        // triggers the sign-out path.
        CurrentUser.setUser("{\"username\":\"owner@harbor-kayaks.test\"}");
        TokenStore.setToken("a-token-the-backend-never-issued");

        Outcome<CompanyInfo> info = new Outcome<>();
        WaiverApi.getAccountProfile(info);

        assertEquals("unauthorized", ((ErrorInfo) info.await()).code);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), started.getComponent().getClassName());
        // The token is reset to an empty string, not null.
        assertEquals("", TokenStore.getToken());
    }
}
