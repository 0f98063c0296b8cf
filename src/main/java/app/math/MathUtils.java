package app.math;

import org.jetbrains.annotations.NotNull;

import app.math.b_2;
import app.math.d_2;
import app.math.j_2;

/**
 * Each method passes its arguments unchanged and in the same order to the matching j_2 method, and
 * returns that result as is.
 */
public final class MathUtils extends j_2 {
    public static int min(int a, int b) {
        return j_2.b(a, b);
    }

    public static long minLong(long a, long b) {
        return j_2.c(a, b);
    }

    public static int max(int a, int b) {
        return j_2.d(a, b);
    }

    public static long maxLong(long a, long b) {
        return j_2.e(a, b);
    }

    public static int clamp(int value, int minimum, int maximum) {
        return j_2.f(value, minimum, maximum);
    }

    @NotNull
    public static b_2 intRange(int start, int stop) {
        return j_2.g(start, stop);
    }

    @NotNull
    public static b_2 step(@NotNull b_2 range, int step) {
        return j_2.h(range, step);
    }

    @NotNull
    public static d_2 progression(int start, int last) {
        return j_2.i(start, last);
    }
}
