package com.obmenia.waiverforever.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ApplicationPackageManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageParser;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Binder;
import android.os.Environment;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyInfo;
import android.security.keystore.KeyProperties;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowApplicationPackageManager;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowView;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.AlgorithmParameters;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactorySpi;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyPairGeneratorSpi;
import java.security.KeyStore;
import java.security.KeyStoreSpi;
import java.security.PrivateKey;
import java.security.ProviderException;
import java.security.Provider;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.InvalidParameterSpecException;
import java.security.spec.KeySpec;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.MGF1ParameterSpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.CipherSpi;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.ShortBufferException;
import javax.crypto.spec.OAEPParameterSpec;
import javax.crypto.spec.PSource;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import app.attrs.BaseUrlProvider;
import backend.BackendServer;

/**
 * Stand-in for the device's part in starting the app (not part of the app): Robolectric runs the
 * real application class and launcher activity from the manifest, against the stand-in backend on
 * 127.0.0.1, and this host does what the system, the other apps and the user's hands would do —
 * it starts the activities the app asks for (resolving implicit intents through the manifest),
 * finishes them, hands results back, answers permission requests, gives the cameras, the media
 * store, the Play Store, a browser and the push service, and passes on taps, typing, gestures and Back. Commands,
 * one a line on standard input (the README lists what each does):
 * start &lt;activity class or URI&gt; [key=value …] | show | tap &lt;id or text&gt; | press &lt;id or text&gt; |
 * type &lt;id&gt; &lt;text&gt; | ime &lt;id&gt; | swipe &lt;id&gt; left|right|up|down | draw &lt;id&gt; | seek &lt;id&gt; &lt;value&gt; |
 * back | home | task | deny | network off|on | lowmemory | wait [ms] | code [&lt;format&gt; &lt;text&gt;] |
 * picture &lt;file&gt; | push token &lt;token&gt; | push [key=value …] | browser | shot &lt;file.png&gt; | quit
 */
public final class AppHost {

    /** The screen's size in pixels: a phone's display (360 x 640 dp at xxhdpi, Session's qualifiers). */
    private static final int WIDTH = 1080;
    private static final int HEIGHT = 1920;

    public static void main(String[] args) {
        // Retrofit and OkHttp pick the Android platform, as on a device, by this property.
        System.setProperty("java.vm.name", "Dalvik");
        // What a device does with an exception no code catches (after the app's own handler has seen it): it is shown.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
            System.out.println("(crash in thread " + thread.getName() + ": " + e + ")");
            e.printStackTrace();
        });
        Result result = new JUnitCore().run(Request.method(Session.class, "run"));
        result.getFailures().forEach(f -> System.err.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp-xxhdpi", shadows = DeviceCamera.class)
    public static class Session {
        /** The back stack: each started activity with the request code it was started for. */
        private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
        private final List<Integer> requestCodes = new ArrayList<>();
        private NetworkInfo wifi;
        /** The permission request answered last, and whether the next one is refused (`deny`). */
        private Object answered;
        private boolean denyNext;
        /** The picture another app (album, camera) hands back (`picture`), and the device's media store an album picks from. */
        private File picture;
        private MediaStoreProvider media;
        /** The last web address that left the app, for `browser`. */
        private String lastUrl;
        /** The surface callbacks told that their surface exists, with their surface view. */
        private final Map<SurfaceHolder.Callback, SurfaceView> surfaces = new HashMap<>();
        private final Bitmap bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);

        @Test
        public void run() throws Exception {
            Application app = RuntimeEnvironment.getApplication();
            BackendServer backend = BackendServer.start(0);
            BaseUrlProvider.setBaseUrl(app, backend.baseUrl());
            installCertificate(backend.certificate());
            System.out.println("backend: " + backend.baseUrl());
            // The device's Wi-Fi, named as a device names it (Robolectric's default network has no name).
            wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                    ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
            ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
            shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(wifi);
            // The device's media decoder: each video the app opens plays, 30 s long.
            ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(30_000, 0));
            // A back and a front camera (ids 0 and 1), their sensors mounted a quarter turn round as on a phone.
            for (int facing : new int[]{Camera.CameraInfo.CAMERA_FACING_BACK, Camera.CameraInfo.CAMERA_FACING_FRONT}) {
                Camera.CameraInfo info = new Camera.CameraInfo();
                info.facing = facing;
                info.orientation = facing == Camera.CameraInfo.CAMERA_FACING_BACK ? 90 : 270;
                ShadowCamera.addCameraInfo(facing, info);
            }
            Security.addProvider(new DeviceKeyStore());
            // A view's animation steps as the display draws its frames (below, `screen`), and ends there, telling the view.
            ShadowView.setUseRealViewAnimations(true);
            media = Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
            // The Play Store, without its billing service (no store account): Play Billing answers unavailable.
            PackageInfo store = new PackageInfo();
            store.packageName = "com.android.vending";
            shadowOf(app.getPackageManager()).installPackage(store);
            // A browser with Custom Tabs; its tab service answers each call with success.
            ComponentName tabs = new ComponentName("com.android.chrome", "com.android.chrome.CustomTabsService");
            String tabsAction = "android.support.customtabs.action.CustomTabsService";
            shadowOf(app.getPackageManager()).addServiceIfNotPresent(tabs);
            shadowOf(app.getPackageManager()).addIntentFilterForService(tabs, new IntentFilter(tabsAction));
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                    new Intent(tabsAction).setPackage(tabs.getPackageName()), tabs, new Binder() {
                        @Override
                        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                            reply.writeNoException();
                            reply.writeInt(1);
                            return true;
                        }
                    });
            launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()), -1);
            settle();
            System.out.println("ready");
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
            // The end of the input is a quit, and so is the app ending its own process.
            for (String line; (line = in.readLine()) != null && !ShadowProcess.wasKilled(android.os.Process.myPid()); ) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) continue;
                if (line.equals("quit")) break;
                try {
                    command(line);
                } catch (Exception e) {
                    System.out.println("error: " + e);
                }
                settle();
                System.out.println("ok");
            }
            if (ShadowProcess.wasKilled(android.os.Process.myPid())) System.out.println("(the app ended its process)");
            backend.stop();
        }

        private void command(String line) throws Exception {
            String[] words = line.split("\\s+", 3);
            // The view a command names: the rest of the line, less a last word the command takes (direction, value).
            String last = line.substring(line.lastIndexOf(' ') + 1);
            String rest = line.substring(words[0].length()).trim(), key = rest.substring(0, Math.max(0, rest.lastIndexOf(' '))).trim();
            Application app = RuntimeEnvironment.getApplication();
            switch (words[0]) {
                case "start": {
                    // A class name starts that activity; a URI is a link from outside, a VIEW intent.
                    String[] parts = line.split("\\s+");
                    Intent intent = parts[1].contains(":")
                            ? new Intent(Intent.ACTION_VIEW, Uri.parse(parts[1])).addCategory(Intent.CATEGORY_BROWSABLE)
                            : new Intent().setClassName(app, parts[1]);
                    for (int i = 2; i < parts.length; i++) {
                        String[] pair = parts[i].split("=", 2);
                        intent.putExtra(pair[0], pair[1]);
                    }
                    launch(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK), -1);
                    break;
                }
                case "show":
                    show();
                    break;
                case "tap":
                    tap(rest);
                    break;
                case "press":
                    View pressed = find(rest);
                    touch(pressed, 1000, pressed.getWidth() / 2f, pressed.getHeight() / 2f);
                    break;
                case "type":
                    ((EditText) find(words[1])).setText(words.length > 2 ? words[2] : "");
                    break;
                case "ime": {
                    // The keyboard's action key: the action the field tells the keyboard, sent back through its connection.
                    TextView field = (TextView) find(rest);
                    EditorInfo info = new EditorInfo();
                    field.onCreateInputConnection(info).performEditorAction(info.imeOptions & EditorInfo.IME_MASK_ACTION);
                    break;
                }
                case "swipe": {
                    // A flick over half the screen that way: sideways from just inside the view's far edge
                    // (as a drawer or a row's menu is pulled), up or down from its middle.
                    View view = find(key);
                    int way = Arrays.asList("left", "right", "up", "down").indexOf(last);
                    if (way < 0) throw new IllegalArgumentException("no direction " + last);
                    float dx = way < 2 ? (way * 2 - 1) * WIDTH / 2f : 0, dy = way < 2 ? 0 : (way * 2 - 5) * HEIGHT / 2f;
                    float x = way == 0 ? view.getWidth() * 0.98f : way == 1 ? view.getWidth() * 0.02f : view.getWidth() / 2f;
                    float[] points = new float[22];
                    for (int i = 0; i <= 10; i++) {
                        points[2 * i] = x + dx * i / 10;
                        points[2 * i + 1] = view.getHeight() / 2f + dy * i / 10;
                    }
                    touch(view, 10, points);
                    break;
                }
                case "draw": {
                    // A stroke across the view, as a finger signs: a wave from its left edge to its right.
                    View view = find(rest);
                    float[] points = new float[42];
                    for (int i = 0; i <= 20; i++) {
                        points[2 * i] = view.getWidth() * (0.1f + 0.8f * i / 20);
                        points[2 * i + 1] = view.getHeight() * (0.5f + 0.3f * (float) Math.sin(i * Math.PI / 5));
                    }
                    touch(view, 10, points);
                    break;
                }
                case "seek": {
                    // A drag of the thumb from where it is to where the value lies on the track.
                    ProgressBar bar = (ProgressBar) find(key);
                    float track = bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight();
                    float range = bar.getMax() - bar.getMin(), y = bar.getHeight() / 2f;
                    float from = bar.getPaddingLeft() + track * (bar.getProgress() - bar.getMin()) / range;
                    float to = bar.getPaddingLeft() + track * (Integer.parseInt(last) - bar.getMin()) / range;
                    touch(bar, 10, from, y, (from + to) / 2, y, to, y);
                    break;
                }
                case "back": {
                    View root = windows().get(windows().size() - 1);
                    root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                    root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                    break;
                }
                case "home":
                    stack.get(stack.size() - 1).userLeaving().pause().stop();
                    break;
                case "task":
                    stack.get(stack.size() - 1).restart().resume();
                    break;
                case "deny":
                    denyNext = true;
                    break;
                case "network": {
                    boolean on = words[1].equals("on");
                    shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(on ? wifi : null);
                    app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, !on));
                    break;
                }
                case "lowmemory":
                    for (ActivityController<? extends Activity> controller : stack) controller.get().onLowMemory();
                    app.onLowMemory();
                    break;
                case "wait":
                    // The app's clock moves on by that much; as much real time passes too, for the network and other threads.
                    long span = words.length > 1 ? Long.parseLong(words[1]) : 1000;
                    long end = SystemClock.uptimeMillis() + span, realEnd = System.currentTimeMillis() + span;
                    while (SystemClock.uptimeMillis() < end || System.currentTimeMillis() < realEnd) {
                        settle();
                        Thread.sleep(20);
                    }
                    break;
                case "code":
                    // What is held before the cameras: a code of that format carrying the text, its escapes (\n, \r,
                    // \036) read as Java reads them, for a licence's line breaks; none without them.
                    DeviceCamera.scene = words.length < 3 ? null
                            : new MultiFormatWriter().encode(words[2].translateEscapes(), BarcodeFormat.valueOf(words[1]), 0, 0);
                    break;
                case "picture":
                    picture = new File(words[1]).getAbsoluteFile();
                    if (!picture.isFile()) throw new IllegalArgumentException("no file " + picture);
                    break;
                case "push":
                    push(rest);
                    break;
                case "browser":
                    browser();
                    break;
                case "shot":
                    shot(words[1]);
                    break;
                default:
                    System.out.println("error: unknown command " + words[0]);
            }
        }

        /** Runs what is due on the main looper and does the system's part for started and finished activities. */
        private void settle() throws Exception {
            for (int round = 0; round < 20; round++) {
                ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
                boolean changed = false;
                // What the app started, from any activity (one finishing in the same step too), as the system starts it.
                ShadowApplication system = shadowOf(RuntimeEnvironment.getApplication());
                List<ShadowActivity.IntentForResult> started = new ArrayList<>();
                for (ShadowActivity.IntentForResult next; (next = system.getNextStartedActivityForResult()) != null; ) {
                    system.getNextStartedActivity();
                    started.add(next);
                }
                Collections.reverse(started);
                for (ShadowActivity.IntentForResult next : started) {
                    // A permission request shows the system's dialog, answered below.
                    if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.intent.getAction())) continue;
                    launch(next.intent, next.requestCode);
                    changed = true;
                }
                for (int i = stack.size() - 1; i >= 0; i--) {
                    Activity activity = stack.get(i).get();
                    if (activity.isFinishing() || activity.isDestroyed()) {
                        finish(i);
                        changed = true;
                    }
                }
                changed |= answerPermissions();
                if (!changed) break;
            }
            if (!stack.isEmpty()) {
                screen();
                showSurfaces();
                DeviceCamera.open.removeIf(ShadowCamera::isReleased);
                for (DeviceCamera camera : DeviceCamera.open) camera.frame();
            }
        }

        /** The system's permission dialog: Allow, or Deny once after `deny`; the activity is paused while it shows. */
        private boolean answerPermissions() {
            if (stack.isEmpty()) return false;
            ActivityController<? extends Activity> controller = stack.get(stack.size() - 1);
            ShadowActivity.PermissionsRequest request = shadowOf(controller.get()).getLastRequestedPermission();
            if (request == null || request == answered) return false;
            answered = request;
            int[] results = new int[request.requestedPermissions.length];
            Arrays.fill(results, denyNext ? PackageManager.PERMISSION_DENIED : PackageManager.PERMISSION_GRANTED);
            if (!denyNext) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
            System.out.println("(permission " + (denyNext ? "denied: " : "allowed: ") + String.join(", ", request.requestedPermissions) + ")");
            denyNext = false;
            // Handed back as the system's dialog hands its result: through the activity's result for its request,
            // which also ends the request the activity waits on (a later one is asked, not answered empty).
            controller.pause();
            shadowOf(controller.get()).internalCallDispatchActivityResult("@android:requestPermissions:", request.requestCode, Activity.RESULT_OK,
                    new Intent(PackageManager.ACTION_REQUEST_PERMISSIONS)
                            .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, request.requestedPermissions)
                            .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
            controller.resume();
            return true;
        }

        /**
         * The display gives each surface view shown in the top activity's windows its surface, at its
         * laid-out size, and takes it away when the view leaves the screen.
         */
        private void showSurfaces() throws Exception {
            List<View> shown = new ArrayList<>();
            for (View root : windows()) shown.addAll(all(root));
            shown.removeIf(view -> !onScreen(view));
            for (View view : shown) {
                TextureView texture = view instanceof TextureView ? (TextureView) view : null;
                if (texture == null || texture.isAvailable() || texture.getSurfaceTextureListener() == null) continue;
                texture.setSurfaceTexture(new SurfaceTexture(0));
                texture.getSurfaceTextureListener().onSurfaceTextureAvailable(texture.getSurfaceTexture(), view.getWidth(), view.getHeight());
            }
            shown.removeIf(view -> !(view instanceof SurfaceView));
            surfaces.entrySet().removeIf(surface -> {
                if (shown.contains(surface.getValue())) return false;
                SurfaceHolder holder = surface.getValue().getHolder();
                if (shadowOf(surface.getValue()).getFakeSurfaceHolder().getCallbacks().contains(surface.getKey())) {
                    surface.getKey().surfaceDestroyed(holder);
                }
                return true;
            });
            for (View view : shown) {
                SurfaceHolder holder = ((SurfaceView) view).getHolder();
                for (SurfaceHolder.Callback callback : new ArrayList<>(shadowOf((SurfaceView) view).getFakeSurfaceHolder().getCallbacks())) {
                    if (surfaces.putIfAbsent(callback, (SurfaceView) view) != null) continue;
                    callback.surfaceCreated(holder);
                    callback.surfaceChanged(holder, PixelFormat.RGBA_8888, view.getWidth(), view.getHeight());
                }
            }
        }

        private void launch(Intent intent, int requestCode) throws Exception {
            Application app = RuntimeEnvironment.getApplication();
            // An implicit intent goes to the activity whose manifest filter takes it, as the system resolves it.
            ResolveInfo resolved = intent.getComponent() != null ? null
                    : app.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
            if (resolved != null) {
                intent = new Intent(intent).setClassName(resolved.activityInfo.packageName, resolved.activityInfo.name);
            }
            if (intent.getComponent() == null || !intent.getComponent().getPackageName().equals(app.getPackageName())) {
                leave(intent, requestCode);
                return;
            }
            Class<? extends Activity> type;
            ActivityInfo info;
            try {
                type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                info = app.getPackageManager().getActivityInfo(intent.getComponent(), 0);
            } catch (ClassNotFoundException | PackageManager.NameNotFoundException e) {
                System.out.println("(no such activity: " + intent.getComponent().getClassName() + ")");
                return;
            }
            boolean singleTop = info.launchMode != ActivityInfo.LAUNCH_MULTIPLE
                    || (intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0;
            int existing = stack.size() - 1;
            while (existing >= 0 && stack.get(existing).get().getClass() != type) existing--;
            boolean wasTop = existing >= 0 && existing == stack.size() - 1;
            List<ActivityController<? extends Activity>> cleared = new ArrayList<>();
            if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
                cleared.addAll(stack);
                stack.clear();
                requestCodes.clear();
            } else if (existing >= 0 && ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0
                    || info.launchMode >= ActivityInfo.LAUNCH_SINGLE_TASK)) {
                // Cleared down to the earlier instance, which takes the intent (single top) or starts anew; as the
                // system orders it, those cleared stop only once the activity in front has come up.
                while (stack.size() - 1 > existing) cleared.add(0, remove(stack.size() - 1, false));
                if (!singleTop) cleared.add(0, remove(existing, false));
            }
            if (singleTop && !stack.isEmpty() && stack.get(stack.size() - 1).get().getClass() == type) {
                ActivityController<? extends Activity> top = stack.get(stack.size() - 1);
                if (wasTop) top.pause().newIntent(intent).resume();
                else top.newIntent(intent).restart().resume();
                for (ActivityController<? extends Activity> old : cleared) {
                    if (!old.get().isDestroyed()) old.stop().destroy();
                }
                return;
            }
            // As the system orders it: the old top pauses, the new one comes up, then the old one stops.
            List<ActivityController<? extends Activity>> all = new ArrayList<>(cleared);
            all.addAll(stack);
            ActivityController<? extends Activity> below = all.isEmpty() ? null : all.get(all.size() - 1);
            if (below != null && !below.get().isDestroyed()) below.pause();
            stack.add(Robolectric.buildActivity(type, intent).setup());
            requestCodes.add(requestCode);
            if (below != null && !below.get().isDestroyed()) below.stop();
            for (ActivityController<? extends Activity> old : cleared) {
                if (!old.get().isDestroyed()) old.stop().destroy();
            }
        }

        /**
         * An intent that no activity of the app takes goes to another app: a web address is kept for
         * `browser`; a request for a picture (album, camera) is answered with the `picture` file, or
         * cancelled without one.
         */
        private void leave(Intent intent, int requestCode) throws Exception {
            System.out.println("(outside the app: " + intent + ")");
            if (intent.getData() != null && String.valueOf(intent.getData().getScheme()).startsWith("http")) {
                lastUrl = intent.getData().toString();
            }
            boolean camera = MediaStore.ACTION_IMAGE_CAPTURE.equals(intent.getAction());
            boolean album = (Intent.ACTION_PICK.equals(intent.getAction()) || Intent.ACTION_GET_CONTENT.equals(intent.getAction()))
                    && String.valueOf(intent.getType()).startsWith("image/");
            if (requestCode < 0 || !(camera || album)) return;
            Intent result = new Intent();
            if (picture != null && camera) {
                Uri output = intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
                try (OutputStream out = RuntimeEnvironment.getApplication().getContentResolver().openOutputStream(output)) {
                    out.write(Files.readAllBytes(picture.toPath()));
                }
            } else if (picture != null) {
                result.setData(media.add(picture));
            }
            ActivityController<? extends Activity> top = stack.get(stack.size() - 1);
            top.pause().stop();
            shadowOf(top.get()).internalCallDispatchActivityResult(null, requestCode,
                    picture != null ? Activity.RESULT_OK : Activity.RESULT_CANCELED, result);
            top.restart().resume();
        }

        private void finish(int index) {
            ActivityController<? extends Activity> controller = remove(index, true);
            if (!controller.get().isDestroyed()) controller.stop().destroy();
        }

        /** Takes the activity off the stack, paused, its result handed to the one below (resumed if resumeBelow); it is left to stop. */
        private ActivityController<? extends Activity> remove(int index, boolean resumeBelow) {
            ActivityController<? extends Activity> controller = stack.remove(index);
            int requestCode = requestCodes.remove(index);
            Activity activity = controller.get();
            if (!activity.isDestroyed()) controller.pause();
            if (index > 0 && index == stack.size()) {
                ActivityController<? extends Activity> below = stack.get(index - 1);
                if (requestCode >= 0) {
                    ShadowActivity shadow = shadowOf(activity);
                    shadowOf(below.get()).internalCallDispatchActivityResult(null, requestCode, shadow.getResultCode(), shadow.getResultIntent());
                }
                if (resumeBelow) below.restart().resume();
            }
            return controller;
        }

        /**
         * Root views of the top activity's windows as the screen stacks them, bottom first: its own
         * window, then the dialogs and popups it shows.
         */
        @SuppressWarnings("unchecked")
        private List<View> windows() throws Exception {
            if (stack.isEmpty()) return new ArrayList<>(); // no screen open
            Class<?> global = Class.forName("android.view.WindowManagerGlobal");
            Object instance = global.getMethod("getInstance").invoke(null);
            Field field = global.getDeclaredField("mViews");
            field.setAccessible(true);
            List<View> views = new ArrayList<>((List<View>) field.get(instance));
            Activity top = stack.get(stack.size() - 1).get();
            views.removeIf(view -> view != top.getWindow().peekDecorView() && activityOf(view.getContext()) != top);
            views.sort(Comparator.comparing(view -> ((WindowManager.LayoutParams) view.getLayoutParams()).type
                    != WindowManager.LayoutParams.TYPE_BASE_APPLICATION));
            return views;
        }

        private static Activity activityOf(Context context) {
            while (!(context instanceof Activity) && context instanceof ContextWrapper) {
                context = ((ContextWrapper) context).getBaseContext();
            }
            return context instanceof Activity ? (Activity) context : null;
        }

        /** Whether a touch stops at this window: a focusable, touch-modal one (a dialog) keeps it from those below. */
        private static boolean blocks(View root) {
            int flags = ((WindowManager.LayoutParams) root.getLayoutParams()).flags;
            return (flags & (WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL)) == 0;
        }

        private void show() throws Exception {
            System.out.println(stack.isEmpty() ? "activity: none (no screen is open)" : "activity: " + stack.get(stack.size() - 1).get().getClass().getName());
            for (View root : windows()) {
                System.out.println("window: " + root.getClass().getSimpleName());
                print(root, 1);
            }
            if (ShadowToast.getLatestToast() != null) {
                System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
                ShadowToast.reset();
            }
            for (Notification n : shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class)).getAllNotifications()) {
                System.out.println("notification: " + n.extras.getCharSequence(Notification.EXTRA_TITLE) + " | " + n.extras.getCharSequence(Notification.EXTRA_TEXT));
            }
            for (DeviceCamera camera : DeviceCamera.open) {
                if (camera.isPreviewing()) System.out.println("camera: " + camera.describe());
            }
        }

        private void print(View view, int depth) {
            if (!onScreen(view)) return;
            String id = idName(view);
            String text = view instanceof TextView ? ((TextView) view).getText().toString() : "";
            if (id != null || !text.isEmpty()) {
                StringBuilder line = new StringBuilder("  ".repeat(depth)).append(view.getClass().getSimpleName());
                if (id != null) line.append(" #").append(id);
                if (!text.isEmpty()) line.append(" \"").append(text.replace("\n", "\\n")).append('"');
                if (view instanceof Checkable) line.append(((Checkable) view).isChecked() ? " [checked]" : " [unchecked]");
                if (view instanceof ProgressBar && !((ProgressBar) view).isIndeterminate()) line.append(" [").append(((ProgressBar) view).getProgress()).append('/').append(((ProgressBar) view).getMax()).append(']');
                if (!view.isEnabled()) line.append(" [disabled]");
                System.out.println(line);
            }
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i), depth + 1);
            }
        }

        /** Whether any of the view is on the screen: shown, and not clipped away by a parent (another pager page, a row scrolled out). */
        private static boolean onScreen(View view) {
            if (!view.isShown()) return false;
            Rect rect = new Rect(0, 0, view.getWidth(), view.getHeight());
            for (View child = view; child.getParent() instanceof ViewGroup; child = (View) child.getParent()) {
                View parent = (View) child.getParent();
                rect.offset(child.getLeft() + (int) child.getTranslationX() - parent.getScrollX(),
                        child.getTop() + (int) child.getTranslationY() - parent.getScrollY());
                if (!rect.intersect(0, 0, parent.getWidth(), parent.getHeight())) return false;
            }
            return !rect.isEmpty();
        }

        /** The view's id name; for an id the code gives as a number, `<nearest parent's id name>/<number>`. */
        private static String idName(View view) {
            if (view.getId() == View.NO_ID) return null;
            try {
                return view.getResources().getResourceEntryName(view.getId());
            } catch (RuntimeException e) {
                for (ViewParent parent = view.getParent(); parent instanceof View; parent = parent.getParent()) {
                    String name = idName((View) parent);
                    if (name != null) return name + "/" + view.getId();
                }
                return null;
            }
        }

        private static List<View> all(View view) {
            List<View> views = new ArrayList<>(Collections.singletonList(view));
            for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
                views.addAll(all(((ViewGroup) view).getChildAt(i)));
            }
            return views;
        }

        /**
         * The view on screen with this id name, text, link text or (empty) field's hint, looked for from the top window down
         * as far as a touch goes.
         */
        private View find(String key) throws Exception {
            List<View> roots = windows();
            for (int i = roots.size() - 1; i >= 0; i--) {
                View found = find(roots.get(i), key);
                if (found != null) return found;
                if (blocks(roots.get(i))) break;
            }
            throw new IllegalArgumentException("no view " + key);
        }

        private static View find(View view, String key) {
            if (!onScreen(view)) return null;
            if (key.equals(idName(view)) || (view instanceof TextView
                    && (key.equals(((TextView) view).getText().toString().trim()) || link((TextView) view, key) != null
                    || (((TextView) view).length() == 0 && key.equals(String.valueOf(((TextView) view).getHint()).trim()))))) {
                return view;
            }
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                for (int i = group.getChildCount() - 1; i >= 0; i--) {
                    View found = find(group.getChildAt(i), key);
                    if (found != null) return found;
                }
            }
            return null;
        }

        /** The middle of the link (a ClickableSpan) whose text is the key, in the view's coordinates; null if none. */
        private static float[] link(TextView view, String key) {
            if (!(view.getText() instanceof Spanned) || view.getLayout() == null) return null;
            Spanned text = (Spanned) view.getText();
            for (ClickableSpan span : text.getSpans(0, text.length(), ClickableSpan.class)) {
                int start = text.getSpanStart(span), end = text.getSpanEnd(span);
                if (!key.equals(text.subSequence(start, end).toString().trim())) continue;
                Layout layout = view.getLayout();
                int middle = (start + end) / 2, line = layout.getLineForOffset(middle);
                return new float[]{layout.getPrimaryHorizontal(middle) + view.getTotalPaddingLeft() - view.getScrollX(),
                        (layout.getLineTop(line) + layout.getLineBottom(line)) / 2f + view.getTotalPaddingTop() - view.getScrollY()};
            }
            return null;
        }

        /**
         * A finger's tap: a link is touched where its text is; otherwise the view that takes the tap
         * (the first clickable one up from the view, a spinner, or a row, which its list clicks) is clicked,
         * unless it is disabled.
         */
        private void tap(String key) throws Exception {
            View target = find(key);
            float[] at = target instanceof TextView ? link((TextView) target, key) : null;
            if (at != null) {
                touch(target, 10, at[0], at[1]);
                return;
            }
            while (!target.isClickable() && !(target.getParent() instanceof AdapterView) && target.getParent() instanceof View) {
                target = (View) target.getParent();
            }
            if (target.getParent() instanceof Spinner) target = (View) target.getParent(); // a spinner opens its list
            if (!target.isEnabled()) throw new IllegalStateException(key + " is disabled");
            if (!target.isClickable() && target.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) target.getParent();
                int position = list.getPositionForView(target);
                list.performItemClick(target, position, list.getItemIdAtPosition(position));
            } else {
                target.performClick();
            }
        }

        /**
         * A finger on the view's window: down at the first point, on through the others 10 ms
         * apart, held `hold` ms at the last and lifted there; points in the view's own coordinates.
         */
        private static void touch(View view, long hold, float... points) {
            int[] at = new int[2];
            view.getLocationInWindow(at);
            View root = view.getRootView();
            long down = SystemClock.uptimeMillis();
            for (int i = 0; i < points.length; i += 2) {
                boolean last = i + 2 >= points.length;
                int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
                for (int step = 0; step < (last ? 2 : 1); step++) {
                    MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), step == 1 ? MotionEvent.ACTION_UP : action,
                            at[0] + points[i], at[1] + points[i + 1], 0);
                    root.dispatchTouchEvent(event);
                    event.recycle();
                    if (step == 0) ShadowLooper.idleMainLooper(last ? hold : 10, TimeUnit.MILLISECONDS);
                }
            }
        }

        /** The push service's part: a new token, or a message with the given data, handed to the app's messaging service. */
        private void push(String args) throws Exception {
            Application app = RuntimeEnvironment.getApplication();
            ResolveInfo info = app.getPackageManager().resolveService(
                    new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName()), 0);
            FirebaseMessagingService service = (FirebaseMessagingService) Robolectric.buildService(
                    Class.forName(info.serviceInfo.name).asSubclass(FirebaseMessagingService.class)).create().get();
            if (args.startsWith("token ")) {
                service.onNewToken(args.substring(6).trim());
                return;
            }
            RemoteMessage.Builder message = new RemoteMessage.Builder(app.getPackageName() + "@fcm.googleapis.com")
                    .setMessageId("host-" + SystemClock.uptimeMillis());
            // key=value pairs; a value runs on, spaces and all, to the next key=.
            for (String pair : args.isEmpty() ? new String[0] : args.split("\\s+(?=[^\\s=]+=)")) {
                message.addData(pair.split("=", 2)[0], pair.split("=", 2)[1]);
            }
            service.onMessageReceived(message.build());
        }

        /**
         * The browser's part: it loads the last web address that left the app when that is on this
         * machine, follows its redirects, and hands a redirect to an app link back as a VIEW intent.
         */
        private void browser() throws Exception {
            if (lastUrl == null) throw new IllegalStateException("no address has left the app");
            URL url = new URL(lastUrl);
            for (int hop = 0; hop < 10; hop++) {
                if (!url.getHost().equals("127.0.0.1") && !url.getHost().equals("localhost")) {
                    throw new IllegalStateException("not on this machine: " + url);
                }
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setInstanceFollowRedirects(false);
                String location = connection.getHeaderField("Location");
                System.out.println("browser: " + connection.getResponseCode() + " " + url);
                if (location == null) return;
                Uri next = Uri.parse(url.toURI().resolve(location).toString());
                if (!String.valueOf(next.getScheme()).startsWith("http")) {
                    launch(new Intent(Intent.ACTION_VIEW, next).addCategory(Intent.CATEGORY_BROWSABLE), -1);
                    return;
                }
                url = new URL(next.toString());
            }
        }

        private void shot(String file) throws Exception {
            try (FileOutputStream out = new FileOutputStream(file)) {
                screen().compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("shot: " + file);
        }

        /** The screen drawn, as the display draws a frame (scrollers and drawers move on as they draw), a dialog's dim behind it. */
        private Bitmap screen() throws Exception {
            bitmap.eraseColor(Color.TRANSPARENT);
            Canvas canvas = new Canvas(bitmap);
            for (View root : windows()) {
                // Where the window manager puts the window: by its gravity and offset (no gravity is centred).
                WindowManager.LayoutParams params = (WindowManager.LayoutParams) root.getLayoutParams();
                Rect frame = new Rect();
                Gravity.apply(params.gravity == Gravity.NO_GRAVITY ? Gravity.CENTER : params.gravity, root.getWidth(), root.getHeight(),
                        new Rect(0, 0, WIDTH, HEIGHT), params.x, params.y, frame);
                if ((params.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) {
                    canvas.drawColor(Color.argb(Math.round(params.dimAmount * 255), 0, 0, 0));
                }
                // The frame's time, by which the views' animations step, as the display sets it for each frame.
                ReflectionHelpers.setField(ReflectionHelpers.getField(root, "mAttachInfo"), "mDrawingTime", SystemClock.uptimeMillis());
                canvas.save();
                canvas.translate(frame.left, frame.top);
                root.draw(canvas);
                canvas.restore();
            }
            return bitmap;
        }
    }

    /**
     * The device's cameras (the legacy camera API): each has a torch, its preview frames show what
     * `code` holds before it (white paper, with the code in its middle), and a photo is a plain
     * picture.
     */
    @Implements(Camera.class)
    public static class DeviceCamera extends ShadowCamera {
        static volatile BitMatrix scene;
        static final List<DeviceCamera> open = new CopyOnWriteArrayList<>();
        @RealObject
        private Camera camera;
        private int id;
        private boolean configured;
        private volatile Camera.PreviewCallback oneShot;

        @Implementation
        protected static Camera open(int id) {
            Camera camera = ShadowCamera.open(id);
            DeviceCamera shadow = Shadow.extract(camera);
            shadow.id = id;
            open.add(shadow);
            return camera;
        }

        @Implementation
        @Override
        protected Camera.Parameters getParameters() {
            Camera.Parameters parameters = super.getParameters();
            if (!configured) {
                configured = true;
                ShadowCamera.ShadowParameters shadow = Shadow.extract(parameters);
                shadow.setSupportedFlashModes(Camera.Parameters.FLASH_MODE_OFF, Camera.Parameters.FLASH_MODE_TORCH);
                shadow.initSupportedPreviewSizes();
                for (int[] size : new int[][]{{1920, 1080}, {1280, 720}, {640, 480}}) shadow.addSupportedPreviewSize(size[0], size[1]);
            }
            return parameters;
        }

        @Implementation
        @Override
        protected void setOneShotPreviewCallback(Camera.PreviewCallback callback) {
            oneShot = callback;
        }

        @Implementation
        @Override
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            Camera.Size size = getParameters().getPictureSize();
            Bitmap photo = Bitmap.createBitmap(size.width, size.height, Bitmap.Config.ARGB_8888);
            photo.eraseColor(Color.rgb(0x9c, 0xc3, 0xe6));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
            if (shutter != null) shutter.onShutter();
            if (jpeg != null) jpeg.onPictureTaken(out.toByteArray(), camera);
        }

        /** Hands the waiting preview callback one NV21 frame of the scene, at the preview's size. */
        void frame() {
            Camera.PreviewCallback callback = oneShot;
            if (callback == null || !isPreviewing()) return;
            oneShot = null;
            Camera.Size size = getParameters().getPreviewSize();
            int width = size.width, height = size.height;
            byte[] frame = new byte[width * height * 3 / 2];
            Arrays.fill(frame, 0, width * height, (byte) 0xff);
            Arrays.fill(frame, width * height, frame.length, (byte) 0x80);
            BitMatrix code = scene;
            if (code != null) {
                // Drawn upright as the user holds the phone, then turned into the sensor's frame.
                int wide = height, tall = width;
                int scale = Math.max(1, Math.min(wide * 7 / 10 / code.getWidth(), tall / 2 / code.getHeight()));
                int rows = code.getHeight() == 1 ? tall / 8 : scale;
                int left = (wide - code.getWidth() * scale) / 2, top = (tall - code.getHeight() * rows) / 2;
                for (int y = Math.max(0, -top); y < Math.min(code.getHeight() * rows, tall - top); y++) {
                    for (int x = Math.max(0, -left); x < Math.min(code.getWidth() * scale, wide - left); x++) {
                        if (code.get(x / scale, y / rows)) frame[(height - 1 - left - x) * width + top + y] = 0;
                    }
                }
            }
            callback.onPreviewFrame(frame, camera);
        }

        String describe() {
            String flash = getParameters().getFlashMode();
            return (id == Camera.CameraInfo.CAMERA_FACING_FRONT ? "front" : "back")
                    + (Camera.Parameters.FLASH_MODE_TORCH.equals(flash) ? ", torch on" : ", torch off");
        }
    }

    /**
     * The device's media store (MediaStore's provider): the pictures on the device, each a row of the
     * images collection with its file (`_data`) as an album picks it, and a picture saved to the
     * gallery, a new file in Pictures.
     */
    public static final class MediaStoreProvider extends ContentProvider {
        private final List<File> files = new CopyOnWriteArrayList<>();

        /** The picture's row, added the first time. */
        Uri add(File file) {
            if (!files.contains(file)) files.add(file);
            return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, files.indexOf(file));
        }

        private File file(Uri uri) {
            return files.get((int) ContentUris.parseId(uri));
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            File file = file(uri);
            Map<String, Object> row = Map.of(MediaStore.MediaColumns._ID, ContentUris.parseId(uri), MediaStore.MediaColumns.DISPLAY_NAME, file.getName(),
                    MediaStore.MediaColumns.SIZE, file.length(), MediaStore.MediaColumns.DATA, file.getPath());
            MatrixCursor cursor = new MatrixCursor(projection != null ? projection : row.keySet().toArray(new String[0]));
            MatrixCursor.RowBuilder builder = cursor.newRow();
            for (String column : cursor.getColumnNames()) builder.add(row.get(column));
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return URLConnection.guessContentTypeFromName(file(uri).getName());
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            pictures.mkdirs();
            return add(new File(pictures, "IMG_" + files.size() + ".jpg"));
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            return ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.parseMode(mode));
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    /**
     * The device's key store ("AndroidKeyStore"), where the sign-in library keeps the key that
     * encrypts its tokens: RSA key pairs made by its generator, kept in memory by alias, inside the
     * secure hardware as a phone's key store tells of its keys (KeyInfo). Its private keys stay in it:
     * no other provider takes them, and its own cipher decrypts with them as a phone's does.
     */
    public static final class DeviceKeyStore extends Provider {
        static final Map<String, KeyPair> keys = new ConcurrentHashMap<>();
        static final Map<String, KeyGenParameterSpec> specs = new ConcurrentHashMap<>();

        public DeviceKeyStore() {
            super("AndroidKeyStore", "1", "the device's key store");
            put("KeyStore.AndroidKeyStore", Store.class.getName());
            put("KeyPairGenerator.RSA", Generator.class.getName());
            put("KeyFactory.RSA", Info.class.getName());
            put("Cipher.RSA/ECB/OAEPWithSHA-256AndMGF1Padding", OaepCipher.class.getName());
        }

        /** A private key kept in the store: used through its cipher only, its secret not handed out (no encoding). */
        record Kept(PrivateKey key) implements PrivateKey, RSAKey {
            public String getAlgorithm() {
                return "RSA";
            }

            public String getFormat() {
                return null;
            }

            public byte[] getEncoded() {
                return null;
            }

            public BigInteger getModulus() {
                return ((RSAKey) key).getModulus();
            }
        }

        /**
         * The store's cipher for its kept keys: OAEP with SHA-256, whose mask (MGF1) is made with SHA-1 unless
         * the caller gives other parameters, as a phone's key store decrypts (other providers' default is SHA-256).
         * Another key, given later to the same Cipher, goes to the provider that takes it, as a phone's Cipher
         * chooses its provider at each init (the JVM's keeps the one it chose first).
         */
        public static final class OaepCipher extends CipherSpi {
            private Cipher cipher;

            @Override
            protected void engineInit(int opmode, Key key, AlgorithmParameterSpec params, SecureRandom random)
                    throws InvalidKeyException, InvalidAlgorithmParameterException {
                boolean kept = key instanceof Kept;
                try {
                    cipher = Cipher.getInstance("RSA/ECB/OAEPWithSHA-256AndMGF1Padding");
                } catch (GeneralSecurityException e) {
                    throw new ProviderException(e);
                }
                cipher.init(opmode, kept ? ((Kept) key).key() : key, params != null || !kept ? params
                        : new OAEPParameterSpec("SHA-256", "MGF1", MGF1ParameterSpec.SHA1, PSource.PSpecified.DEFAULT), random);
            }

            @Override
            protected void engineInit(int opmode, Key key, SecureRandom random) throws InvalidKeyException {
                try {
                    engineInit(opmode, key, (AlgorithmParameterSpec) null, random);
                } catch (InvalidAlgorithmParameterException e) {
                    throw new InvalidKeyException(e);
                }
            }

            @Override
            protected void engineInit(int opmode, Key key, AlgorithmParameters params, SecureRandom random)
                    throws InvalidKeyException, InvalidAlgorithmParameterException {
                try {
                    engineInit(opmode, key, params == null ? null : params.getParameterSpec(OAEPParameterSpec.class), random);
                } catch (InvalidParameterSpecException e) {
                    throw new InvalidAlgorithmParameterException(e);
                }
            }

            @Override
            protected byte[] engineUpdate(byte[] input, int offset, int length) {
                return cipher.update(input, offset, length);
            }

            @Override
            protected int engineUpdate(byte[] input, int offset, int length, byte[] output, int at) throws ShortBufferException {
                return cipher.update(input, offset, length, output, at);
            }

            @Override
            protected byte[] engineDoFinal(byte[] input, int offset, int length) throws IllegalBlockSizeException, BadPaddingException {
                return cipher.doFinal(input, offset, length);
            }

            @Override
            protected int engineDoFinal(byte[] input, int offset, int length, byte[] output, int at)
                    throws ShortBufferException, IllegalBlockSizeException, BadPaddingException {
                return cipher.doFinal(input, offset, length, output, at);
            }

            @Override
            protected int engineGetBlockSize() {
                return 0;
            }

            @Override
            protected int engineGetOutputSize(int length) {
                return cipher.getOutputSize(length);
            }

            @Override
            protected byte[] engineGetIV() {
                return null;
            }

            @Override
            protected AlgorithmParameters engineGetParameters() {
                return cipher.getParameters();
            }

            @Override
            protected void engineSetMode(String mode) {
            }

            @Override
            protected void engineSetPadding(String padding) {
            }
        }

        /** What the key store tells of a key it keeps: the properties it was made with, in secure hardware. */
        public static final class Info extends KeyFactorySpi {
            @Override
            protected <T extends KeySpec> T engineGetKeySpec(Key key, Class<T> type) throws InvalidKeySpecException {
                for (Map.Entry<String, KeyPair> entry : keys.entrySet()) {
                    if (type != KeyInfo.class || !entry.getValue().getPrivate().equals(key)) continue;
                    KeyGenParameterSpec spec = specs.get(entry.getKey());
                    return type.cast(new KeyInfo(entry.getKey(), true, KeyProperties.ORIGIN_GENERATED,
                            ((RSAKey) key).getModulus().bitLength(), spec.getKeyValidityStart(), spec.getKeyValidityForOriginationEnd(),
                            spec.getKeyValidityForConsumptionEnd(), spec.getPurposes(), spec.getEncryptionPaddings(),
                            spec.getSignaturePaddings(), spec.getDigests(), spec.getBlockModes(), spec.isUserAuthenticationRequired(),
                            spec.getUserAuthenticationValidityDurationSeconds(), spec.getUserAuthenticationType(),
                            spec.isUserAuthenticationRequired(), spec.isUserAuthenticationValidWhileOnBody(), spec.isUnlockedDeviceRequired(),
                            spec.isUserPresenceRequired(), spec.isInvalidatedByBiometricEnrollment(), spec.isUserConfirmationRequired(),
                            KeyProperties.SECURITY_LEVEL_TRUSTED_ENVIRONMENT, KeyProperties.UNRESTRICTED_USAGE_COUNT));
                }
                throw new InvalidKeySpecException("only the KeyInfo of a key kept here");
            }

            @Override
            protected PublicKey engineGeneratePublic(KeySpec spec) throws InvalidKeySpecException {
                throw new InvalidKeySpecException("keys are made by the key store's generator");
            }

            @Override
            protected PrivateKey engineGeneratePrivate(KeySpec spec) throws InvalidKeySpecException {
                throw new InvalidKeySpecException("keys are made by the key store's generator");
            }

            @Override
            protected Key engineTranslateKey(Key key) throws InvalidKeyException {
                throw new InvalidKeyException("keys are made by the key store's generator");
            }
        }

        public static final class Generator extends KeyPairGeneratorSpi {
            private KeyGenParameterSpec spec;

            @Override
            public void initialize(int keySize, SecureRandom random) {
                throw new UnsupportedOperationException("the key store's keys need a KeyGenParameterSpec");
            }

            @Override
            public void initialize(AlgorithmParameterSpec params, SecureRandom random) {
                spec = (KeyGenParameterSpec) params;
            }

            @Override
            public KeyPair generateKeyPair() {
                try {
                    KeyPairGenerator rsa = KeyPairGenerator.getInstance("RSA");
                    rsa.initialize(spec.getKeySize() > 0 ? spec.getKeySize() : 2048);
                    KeyPair made = rsa.generateKeyPair(), pair = new KeyPair(made.getPublic(), new Kept(made.getPrivate()));
                    keys.put(spec.getKeystoreAlias(), pair);
                    specs.put(spec.getKeystoreAlias(), spec);
                    return pair;
                } catch (GeneralSecurityException e) {
                    throw new ProviderException(e);
                }
            }
        }

        public static final class Store extends KeyStoreSpi {
            @Override
            public Key engineGetKey(String alias, char[] password) {
                return keys.containsKey(alias) ? keys.get(alias).getPrivate() : null;
            }

            @Override
            public Certificate[] engineGetCertificateChain(String alias) {
                return keys.containsKey(alias) ? new Certificate[]{engineGetCertificate(alias)} : null;
            }

            /** A certificate of the pair's public key, as the key store makes one for each pair. */
            @Override
            public Certificate engineGetCertificate(String alias) {
                KeyPair pair = keys.get(alias);
                return pair == null ? null : new Certificate("X.509") {
                    public byte[] getEncoded() {
                        return pair.getPublic().getEncoded();
                    }

                    public void verify(PublicKey key) {
                    }

                    public void verify(PublicKey key, String provider) {
                    }

                    public String toString() {
                        return "certificate of " + alias;
                    }

                    public PublicKey getPublicKey() {
                        return pair.getPublic();
                    }
                };
            }

            @Override
            public Date engineGetCreationDate(String alias) {
                return keys.containsKey(alias) ? new Date() : null;
            }

            @Override
            public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) {
                throw new UnsupportedOperationException("keys are made by the key store's generator");
            }

            @Override
            public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) {
                throw new UnsupportedOperationException("keys are made by the key store's generator");
            }

            @Override
            public void engineSetCertificateEntry(String alias, Certificate cert) {
                throw new UnsupportedOperationException("keys are made by the key store's generator");
            }

            @Override
            public void engineDeleteEntry(String alias) {
                keys.remove(alias);
                specs.remove(alias);
            }

            @Override
            public Enumeration<String> engineAliases() {
                return Collections.enumeration(keys.keySet());
            }

            @Override
            public boolean engineContainsAlias(String alias) {
                return keys.containsKey(alias);
            }

            @Override
            public int engineSize() {
                return keys.size();
            }

            @Override
            public boolean engineIsKeyEntry(String alias) {
                return keys.containsKey(alias);
            }

            @Override
            public boolean engineIsCertificateEntry(String alias) {
                return false;
            }

            @Override
            public String engineGetCertificateAlias(Certificate cert) {
                return null;
            }

            @Override
            public void engineStore(OutputStream stream, char[] password) {
            }

            @Override
            public void engineLoad(InputStream stream, char[] password) {
            }
        }
    }

    /**
     * The system's package manager, keeping with each installed package the certificate its APK is
     * signed with, as a device always has the app's own package signed: here a debug key's
     * certificate (made once by the JDK's keytool). robolectric.properties names this shadow, so the
     * tests' installs are signed too.
     */
    @Implements(value = ApplicationPackageManager.class, isInAndroidSdk = false)
    public static final class SignedPackages extends ShadowApplicationPackageManager {
        private static final String SIGNER = """
            -----BEGIN CERTIFICATE-----
            MIIDFDCCAfygAwIBAgIJAIB81v4OfSw1MA0GCSqGSIb3DQEBCwUAMDcxCzAJBgNV
            BAYTAlVTMRAwDgYDVQQKEwdBbmRyb2lkMRYwFAYDVQQDEw1BbmRyb2lkIERlYnVn
            MCAXDTI2MTIxNjExMjgxMloYDzIxMjYxMTIyMTEyODEyWjA3MQswCQYDVQQGEwJV
            UzEQMA4GA1UEChMHQW5kcm9pZDEWMBQGA1UEAxMNQW5kcm9pZCBEZWJ1ZzCCASIw
            DQYJKoZIhvcNAQEBBQADggEPADCCAQoCggEBAMaBT1MI0JBNB1fx3ThfxpIIeltT
            yluPbDGLwJC/tpTDEshWOtPNdON8Z0JYkK3iqxWEzlnONmQp9MyOoP/h97RJJXOW
            2aH6RbNZaqSw6dgaLik/xcfzVIwETznf1k9PkiROLLO6WecaHE/tgRZYO4XidKTQ
            3Qd6fQqShxoGsUHmTibjUMaciS6qGDpBMEovigMjjtgXb8EKgpzdpCTxWy137gMD
            1IyHrv3mAoYqSbcoNp5OWFC19EN1Rw83xSx6dWHM12tZdf7A6NN20sbT6r6d1TWo
            nEZrlv52LZcwFU4cpAKaRhwJi3ae9NIZImrrgByq1LxqPd3pWdYz3l4tnu0CAwEA
            AaMhMB8wHQYDVR0OBBYEFDsE4UdNuV94Gm9efKcEF8nK1Ka6MA0GCSqGSIb3DQEB
            CwUAA4IBAQAoZQcdMe8XfvXzY0yjM/85rP8g0XyD16h3YMjEmXvduiGTEgmpjCMY
            WxB14xhzVrZLfCcaZ/fIDzWSyNa2/7WMDIPTPcqtZa/ZRsJTTor0RDAk6SHIMb24
            0Vh8TnEA/CG043UMhSOgLkuyxB2AXtitedyeG+Xy0uXz6EwcVez8Tx2MkWCQDnAE
            yHVOGzouB+YyLFSKdC51OxrpXYIKE42YeJzbxRaZRJ0IVeq7v6awt+21IR/oBHO4
            /sUUMl9xDxCY+EkMDDGLWYSeKK4iYF/0Vx4G9AqcRTckKyG2bbAgfiwOi4/SICSe
            553YlYn/IkGH/1UYd71hgqY5+lbDCzGL
            -----END CERTIFICATE-----
            """;

        @Override
        public void addPackageInternal(PackageParser.Package appPackage) {
            super.addPackageInternal(appPackage);
            try {
                Certificate signer = CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(SIGNER.getBytes(StandardCharsets.US_ASCII)));
                getInternalMutablePackageInfo(appPackage.packageName).signatures = new Signature[]{new Signature(signer.getEncoded())};
            } catch (GeneralSecurityException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * Installs a certificate in the device's trust store as a CA, as a user or an administrator
     * installs one: from then on every TLS connection trusts it beside the system's own CAs.
     */
    public static void installCertificate(X509Certificate certificate) throws GeneralSecurityException, IOException {
        KeyStore store = KeyStore.getInstance(KeyStore.getDefaultType());
        store.load(null, null);
        TrustManagerFactory system = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        system.init((KeyStore) null);
        X509Certificate[] cas = ((X509TrustManager) system.getTrustManagers()[0]).getAcceptedIssuers();
        for (int i = 0; i < cas.length; i++) store.setCertificateEntry("system-" + i, cas[i]);
        store.setCertificateEntry("installed", certificate);
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(store);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(null, trust.getTrustManagers(), null);
        SSLContext.setDefault(context);
        HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
    }

    private AppHost() {
    }
}
