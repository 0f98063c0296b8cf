package app.math;

import org.jetbrains.annotations.NotNull;

import kotlin.ranges.IntProgression;
import kotlin.ranges.IntRange;
import kotlin.ranges.RangesKt;

/**
 * Each method passes its arguments unchanged and in the same order to the matching Kotlin ranges
 * function, and returns that result as is.
 */
public final class MathUtils {
    public static int min(int a, int b) {
        return RangesKt.coerceAtMost(a, b);
    }

    public static long minLong(long a, long b) {
        return RangesKt.coerceAtMost(a, b);
    }

    public static int max(int a, int b) {
        return RangesKt.coerceAtLeast(a, b);
    }

    /**
     * Caps a at b: a ceiling, the same as minLong despite the name.
     */
    public static long maxLong(long a, long b) {
        return RangesKt.coerceAtMost(a, b);
    }

    public static int clamp(int value, int minimum, int maximum) {
        return RangesKt.coerceIn(value, minimum, maximum);
    }

    @NotNull
    public static IntRange intRange(int start, int stop) {
        return RangesKt.until(start, stop);
    }

    @NotNull
    public static IntProgression step(@NotNull IntProgression range, int step) {
        return RangesKt.step(range, step);
    }

    @NotNull
    public static IntProgression progression(int start, int last) {
        return RangesKt.downTo(start, last);
    }
}
