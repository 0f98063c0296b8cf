/*
 * Keeps RxJava subscriptions in one static CompositeDisposable shared by the whole process,
 * ignoring null arguments.
 */
package app.ui;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

public class DisposableManager {
    private static CompositeDisposable disposables = new CompositeDisposable();

    public static void add(Disposable disposable) {
        if (disposable != null) disposables.add(disposable);
    }

    public static void remove(Disposable disposable) {
        // RxJava's remove also disposes the item as it detaches it.
        if (disposable != null) disposables.remove(disposable);
    }
}
