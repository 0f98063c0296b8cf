/*
 * Process-wide publish bus on an RxJava PublishSubject: post pushes any object to current
 * subscribers, and toObservable filters the stream by class. Subscribers see only events posted
 * after they subscribe.
 */
package app.ui;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class EventBus {

    private static volatile EventBus instance;
    private final Subject<Object> subject;
    private final Map<Class<?>, Object> stickyEvents;

    public EventBus() {
        // toSerialized lets post be called from several threads without breaking the subject's
        // one-emission-at-a-time rule.
        subject = PublishSubject.create().toSerialized();
        stickyEvents = new ConcurrentHashMap<>();
    }

    public static EventBus getInstance() {
        if (instance == null) {
            synchronized (EventBus.class) {
                if (instance == null) {
                    instance = new EventBus();
                }
            }
        }
        return instance;
    }

    public void post(Object event) {
        subject.onNext(event);
    }

    public <T> Observable<T> toObservable(Class<T> type) {
        return subject.ofType(type);
    }
}
