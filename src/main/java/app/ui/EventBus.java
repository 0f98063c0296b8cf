package app.ui;

import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import rx.ApiObservable;

public class EventBus {

    /**
     * volatile lets the double-checked locking in getInstance publish a fully constructed bus.
     */
    private static volatile EventBus instance;
    private final Subject<Object> subject;
    private final Map<Class<?>, Object> stickyEvents;

    /**
     * Public, so extra instances can exist; they share no events with getInstance().
     */
    public EventBus() {
        subject = PublishSubject.H().F();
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

    public <T> ApiObservable<T> toObservable(Class<T> type) {
        return subject.y(type);
    }
}
