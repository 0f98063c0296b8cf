package analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Usage events: event(name), then param(key, value) as needed, then send(). A sent event goes to
 * statsHandler with its parameters; while none is set it is dropped.
 */
public final class Analytics {

    public static Tracker statsHandler;

    public static Event event(String name) {
        return new Event(name);
    }

    public static Event track(String name) {
        return event(name);
    }

    public static Event trackEvent(String name) {
        return event(name);
    }

    public static class Event {

        private final String name;

        private final Map<String, Object> values = new HashMap<>();

        Event(String name) {
            this.name = name;
        }

        public Event param(String key, Object value) {
            values.put(key, value);
            return this;
        }

        public void send() {
            Tracker tracker = statsHandler;
            if (tracker != null) {
                tracker.track(name, values);
            }
        }

        public void log() {
            send();
        }

        public void track() {
            send();
        }
    }

    public interface Tracker {
        void track(String event, Map<String, Object> values);
    }
}
