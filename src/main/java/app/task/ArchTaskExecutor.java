/*
 * Forwards disk-IO work, main-thread posts and main-thread checks to a delegate TaskExecutor
 * behind a lazily created singleton. The private constructor sets that delegate to a
 * DefaultTaskExecutor.
 */
package app.task;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;
import androidx.arch.core.executor.DefaultTaskExecutor;
import androidx.arch.core.executor.TaskExecutor;

import java.util.concurrent.Executor;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP_PREFIX)
public class ArchTaskExecutor extends TaskExecutor {

    /**
     * Adapter that looks up the singleton on every call, so no instance has to exist when the
     * class loads.
     */
    @NonNull
    private static final Executor mainThreadExecutor = new Executor() {
        @Override
        public void execute(Runnable command) {
            getInstance().postToMainThread(command);
        }
    };

    /**
     * Does the same per-call lookup, routed to the disk-IO path.
     */
    @NonNull
    private static final Executor diskIoExecutor = new Executor() {
        @Override
        public void execute(Runnable command) {
            getInstance().executeOnDiskIO(command);
        }
    };

    private static volatile ArchTaskExecutor instance;

    @NonNull
    private TaskExecutor defaultDelegate;

    @NonNull
    private TaskExecutor delegate;

    private ArchTaskExecutor() {
        defaultDelegate = new DefaultTaskExecutor();
        delegate = defaultDelegate;
    }

    @NonNull
    public static ArchTaskExecutor getInstance() {
        // The fast path skips locking once the instance is set, and volatile makes other threads
        // see a fully constructed instance.
        if (instance != null) {
            return instance;
        }
        synchronized (ArchTaskExecutor.class) {
            if (instance == null) {
                instance = new ArchTaskExecutor();
            }
        }
        return instance;
    }

    @Override
    public void executeOnDiskIO(Runnable runnable) {
        delegate.executeOnDiskIO(runnable);
    }

    @Override
    public boolean isMainThread() {
        return delegate.isMainThread();
    }

    @Override
    public void postToMainThread(Runnable runnable) {
        delegate.postToMainThread(runnable);
    }

}
