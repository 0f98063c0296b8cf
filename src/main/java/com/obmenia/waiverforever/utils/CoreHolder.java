package com.obmenia.waiverforever.utils;

import android.os.Bundle;

import c6.c_2;

public class CoreHolder {
    public static c_2 getCore() {
        return c_2.b();
    }

    /**
     * Pairs an integer code with extras. Fields are mutable, and extras is kept by reference.
     */
    public static class TaskParams {
        public int code;
        public Bundle extras;

        public TaskParams(int code, Bundle extras) {
            this.code = code;
            this.extras = extras;
        }
    }
}
