package app.report;

import androidx.annotation.NonNull;

/**
 * EventReporter with its parameters added one by one: each setter returns the tracker, and send
 * or track reports the event with them.
 */
public class EventTracker extends EventReporter {

    public EventTracker(@NonNull String eventType) {
        super(eventType);
    }

    public EventTracker put(String key, Object value) {
        params.put(key, value);
        return this;
    }

    public EventTracker addParam(String key, Object value) {
        return put(key, value);
    }

    public EventTracker param(String key, Object value) {
        return put(key, value);
    }

    public EventTracker track(String key, String value) {
        return put(key, value);
    }

    public void send() {
        report();
    }

    public void track() {
        report();
    }
}
