package com.obmenia.waiverforever.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.attrs.BaseUrlProvider;
import backend.BackendServer;

/**
 * Stand-in for the device's part in starting the app (not part of the app): Robolectric runs the
 * real application class and launcher activity from the manifest, against the stand-in backend on
 * 127.0.0.1, and this host does what the system would do — it starts the activities the app asks
 * for, finishes them, hands results back, and passes on taps, typing and Back. Commands, one a
 * line on standard input:
 * start &lt;activity class&gt; [key=value …] | show | tap &lt;id or text&gt; | type &lt;id&gt; &lt;text&gt; |
 * back | wait [ms] | shot &lt;file.png&gt; | quit
 */
public final class AppHost {

    public static void main(String[] args) {
        // Retrofit and OkHttp pick the Android platform, as on a device, by this property.
        System.setProperty("java.vm.name", "Dalvik");
        Result result = new JUnitCore().run(Request.method(Session.class, "run"));
        result.getFailures().forEach(f -> System.err.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Session {
        /** The back stack: each started activity with the request code it was started for. */
        private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
        private final List<Integer> requestCodes = new ArrayList<>();

        @Test
        public void run() throws Exception {
            Application app = RuntimeEnvironment.getApplication();
            BackendServer backend = BackendServer.start(0);
            BaseUrlProvider.setBaseUrl(app, backend.baseUrl());
            System.out.println("backend: " + backend.baseUrl());
            // The device's Wi-Fi, named as a device names it (Robolectric's default network has no name).
            NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                    ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
            ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
            shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(wifi);
            // The device's media decoder: each video the app opens plays, 30 s long.
            ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(30_000, 0));
            launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()), -1);
            settle();
            System.out.println("ready");
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
            for (String line; (line = in.readLine()) != null; ) {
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
            backend.stop();
        }

        private void command(String line) throws Exception {
            String[] words = line.split("\\s+", 3);
            switch (words[0]) {
                case "start": {
                    String[] parts = line.split("\\s+");
                    Intent intent = new Intent().setClassName(RuntimeEnvironment.getApplication(), parts[1]);
                    for (int i = 2; i < parts.length; i++) {
                        String[] pair = parts[i].split("=", 2);
                        intent.putExtra(pair[0], pair[1]);
                    }
                    launch(intent, -1);
                    break;
                }
                case "show":
                    show();
                    break;
                case "tap":
                    View target = find(line.substring(4).trim());
                    while (!target.isClickable() && target.getParent() instanceof View) {
                        target = (View) target.getParent();
                    }
                    target.performClick();
                    break;
                case "type":
                    ((EditText) find(words[1])).setText(words.length > 2 ? words[2] : "");
                    break;
                case "back": {
                    View root = windows().get(windows().size() - 1);
                    root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                    root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                    break;
                }
                case "wait":
                    long end = System.currentTimeMillis() + (words.length > 1 ? Long.parseLong(words[1]) : 1000);
                    while (System.currentTimeMillis() < end) {
                        settle();
                        Thread.sleep(20);
                    }
                    break;
                case "shot":
                    shot(words[1]);
                    break;
                default:
                    System.out.println("error: unknown command " + words[0]);
            }
        }

        /** Runs what is due on the main looper and does the system's part for started and finished activities. */
        private void settle() {
            for (int round = 0; round < 20; round++) {
                ShadowLooper.idleMainLooper(20, java.util.concurrent.TimeUnit.MILLISECONDS);
                boolean changed = false;
                ShadowActivity top = stack.isEmpty() ? null : shadowOf(stack.get(stack.size() - 1).get());
                List<ShadowActivity.IntentForResult> started = new ArrayList<>();
                if (top != null) {
                    for (ShadowActivity.IntentForResult next; (next = top.getNextStartedActivityForResult()) != null; ) {
                        top.getNextStartedActivity();
                        started.add(next);
                    }
                }
                Collections.reverse(started);
                for (ShadowActivity.IntentForResult next : started) {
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
                if (!changed) return;
            }
        }

        private void launch(Intent intent, int requestCode) {
            if (intent.getComponent() == null) {
                System.out.println("(outside the app: " + intent + ")");
                return;
            }
            Class<? extends Activity> type;
            try {
                type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            } catch (ClassNotFoundException e) {
                System.out.println("(no such activity: " + intent.getComponent().getClassName() + ")");
                return;
            }
            if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
                while (!stack.isEmpty()) finish(stack.size() - 1, false);
            } else if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
                for (int i = stack.size() - 1; i >= 0 && stack.get(i).get().getClass() != type; i--) {
                    finish(i, false);
                }
            }
            if (!stack.isEmpty()) stack.get(stack.size() - 1).pause().stop();
            stack.add(Robolectric.buildActivity(type, intent).setup());
            requestCodes.add(requestCode);
        }

        private void finish(int index) {
            finish(index, true);
        }

        private void finish(int index, boolean resumeBelow) {
            ActivityController<? extends Activity> controller = stack.remove(index);
            int requestCode = requestCodes.remove(index);
            Activity activity = controller.get();
            if (!activity.isDestroyed()) controller.pause().stop().destroy();
            if (index > 0 && index == stack.size()) {
                ActivityController<? extends Activity> below = stack.get(index - 1);
                if (requestCode >= 0) {
                    ShadowActivity shadow = shadowOf(activity);
                    Intent request = new Intent(activity.getIntent());
                    shadowOf(below.get()).receiveResult(request, shadow.getResultCode(), shadow.getResultIntent());
                }
                if (resumeBelow) below.restart().resume();
            }
        }

        /** Root views of the windows on screen, bottom first: the top activity and what is above it. */
        @SuppressWarnings("unchecked")
        private List<View> windows() throws Exception {
            Class<?> global = Class.forName("android.view.WindowManagerGlobal");
            Object instance = global.getMethod("getInstance").invoke(null);
            Field field = global.getDeclaredField("mViews");
            field.setAccessible(true);
            List<View> views = new ArrayList<>((List<View>) field.get(instance));
            View decor = stack.get(stack.size() - 1).get().getWindow().getDecorView();
            int index = views.indexOf(decor);
            return index < 0 ? views : views.subList(index, views.size());
        }

        private void show() throws Exception {
            System.out.println("activity: " + stack.get(stack.size() - 1).get().getClass().getName());
            for (View root : windows()) {
                System.out.println("window: " + root.getClass().getSimpleName());
                print(root, 1);
            }
            if (ShadowToast.getLatestToast() != null) {
                System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
                ShadowToast.reset();
            }
        }

        private void print(View view, int depth) {
            if (!view.isShown()) return;
            String id = idName(view);
            String text = view instanceof TextView ? ((TextView) view).getText().toString() : "";
            if (id != null || !text.isEmpty()) {
                StringBuilder line = new StringBuilder("  ".repeat(depth)).append(view.getClass().getSimpleName());
                if (id != null) line.append(" #").append(id);
                if (!text.isEmpty()) line.append(" \"").append(text.replace("\n", "\\n")).append('"');
                if (view instanceof Checkable) line.append(((Checkable) view).isChecked() ? " [checked]" : " [unchecked]");
                if (!view.isEnabled()) line.append(" [disabled]");
                System.out.println(line);
            }
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i), depth + 1);
            }
        }

        private static String idName(View view) {
            if (view.getId() == View.NO_ID) return null;
            try {
                return view.getResources().getResourceEntryName(view.getId());
            } catch (RuntimeException e) {
                return null;
            }
        }

        /** The shown view with this id name or text, looked for in the top window first. */
        private View find(String key) throws Exception {
            List<View> roots = windows();
            for (int i = roots.size() - 1; i >= 0; i--) {
                View found = find(roots.get(i), key);
                if (found != null) return found;
            }
            throw new IllegalArgumentException("no view " + key);
        }

        private static View find(View view, String key) {
            if (!view.isShown()) return null;
            if (key.equals(idName(view))
                    || (view instanceof TextView && key.equals(((TextView) view).getText().toString()))) {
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

        private void shot(String file) throws Exception {
            Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            for (View root : windows()) {
                // An activity's window fills the screen; a dialog's takes what its content needs.
                ViewGroup.LayoutParams lp = root.getLayoutParams();
                int mode = lp != null && lp.width == ViewGroup.LayoutParams.MATCH_PARENT
                        ? View.MeasureSpec.EXACTLY : View.MeasureSpec.AT_MOST;
                root.measure(View.MeasureSpec.makeMeasureSpec(1080, mode), View.MeasureSpec.makeMeasureSpec(1920, mode));
                root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
                canvas.save();
                canvas.translate((1080 - root.getMeasuredWidth()) / 2f, (1920 - root.getMeasuredHeight()) / 2f);
                root.draw(canvas);
                canvas.restore();
            }
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("shot: " + file);
        }
    }

    private AppHost() {
    }
}
