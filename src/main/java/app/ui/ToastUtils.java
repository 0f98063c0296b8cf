/*
 * Shows toasts from any thread by moving to the main thread and building them on the application
 * Context; resource-id variants resolve text through the top activity and show nothing when there
 * is none. On API level 25 only, each toast is first patched by reflection so runtime exceptions
 * inside its internal handler or show runnable reach the ErrorCallback instead of escaping.
 */
package app.ui;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.obmenia.waiverforever.utils.ActivityStack;
import com.obmenia.waiverforever.utils.ReflectUtil;

public class ToastUtils {

    /**
     * While this is null, exceptions caught by the guards are dropped silently.
     */
    private static ErrorCallback errorCallback;

    private static Toast hookToast(Toast toast) {
        // A null lookup leaves the toast as it is.
        Object mTN = ReflectUtil.getFieldValue(toast, "mTN");
        if (mTN == null) {
            return toast;
        }
        Object mHandler = ReflectUtil.getFieldValue(mTN, "mHandler");
        if (mHandler instanceof Handler) {
            // When the handler's callback can be replaced, every message passes through the guard,
            // so the show runnable needs no separate wrapping.
            boolean success = ReflectUtil.setFieldValue(mHandler, "mCallback", new HandlerCallbackGuard((Handler) mHandler));
            if (success) {
                return toast;
            }
        }
        // Fallback when the handler path fails: only the show runnable is wrapped.
        Object mShow = ReflectUtil.getFieldValue(mTN, "mShow");
        if (mShow instanceof Runnable) {
            ReflectUtil.setFieldValue(mTN, "mShow", new RunnableGuard((Runnable) mShow));
        }
        return toast;
    }

    public static void showLong(int stringResId) {
        Context context = ActivityStack.INSTANCE.getTopActivity();
        if (context != null)
            showToast(context.getString(stringResId), Toast.LENGTH_LONG);
    }

    public static void setErrorCallback(@Nullable ErrorCallback callback) {
        errorCallback = callback;
    }

    public interface ErrorCallback {
        void onError(@NonNull Exception e);
    }

    public static void showShort(int stringResId) {
        Context context = ActivityStack.INSTANCE.getTopActivity();
        if (context != null)
            showToast(context.getString(stringResId), Toast.LENGTH_SHORT);
    }

    public static void showLong(String message) {
        showToast(message, Toast.LENGTH_LONG);
    }

    public static void showShort(String message) {
        showToast(message, Toast.LENGTH_SHORT);
    }

    private static void showToast(final String message, final int duration) {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (Build.VERSION.SDK_INT == 25) {
                    hookToast(Toast.makeText(AppContext.getApplication(), message, duration)).show();
                } else {
                    Toast.makeText(AppContext.getApplication(), message, duration).show();
                }
            }
        });
    }

    private static class RunnableGuard implements Runnable {

        private final Runnable runnable;

        public RunnableGuard(Runnable runnable) {
            this.runnable = runnable;
        }

        @Override
        public void run() {
            try {
                // Only RuntimeException is caught; an Error still propagates.
                runnable.run();
            } catch (RuntimeException e) {
                if (errorCallback != null) {
                    errorCallback.onError(e);
                }
            }
        }
    }

    private static class HandlerCallbackGuard implements Handler.Callback {

        private final Handler handler;

        public HandlerCallbackGuard(Handler handler) {
            this.handler = handler;
        }

        @Override
        public boolean handleMessage(Message msg) {
            try {
                // Calls the original handler's handleMessage directly, so the toast's own handling
                // still runs inside the try, and returning true afterwards keeps Handler from
                // dispatching the message a second time.
                handler.handleMessage(msg);
            } catch (RuntimeException e) {
                if (errorCallback != null) {
                    errorCallback.onError(e);
                }
            }
            // stop event spreading!
            return true;
        }
    }

}
