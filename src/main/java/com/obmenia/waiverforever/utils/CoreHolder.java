/*
 * Gives access to the process-wide default greenrobot EventBus. It also defines TaskParams, a
 * plain holder that pairs an integer code with an optional Bundle.
 */
package com.obmenia.waiverforever.utils;

import android.os.Bundle;

import de.greenrobot.event.EventBus;

public class CoreHolder {
    public static EventBus getCore() {
        return EventBus.getDefault();
    }

    public static class TaskParams {
        public int code;
        public Bundle extras;

        public TaskParams(int code, Bundle extras) {
            this.code = code;
            this.extras = extras;
        }
    }
}
