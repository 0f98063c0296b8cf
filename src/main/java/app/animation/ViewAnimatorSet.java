/*
 * Runs a group of view property animations as one unit, pushing a shared duration, interpolator
 * and listener onto each animator when the set starts. Each animator reports to one inner adapter,
 * which turns the many per-view callbacks into one start event and one end event for the set.
 * After the last animator ends, the adapter clears its own counters and the outer started flag, so
 * the set can be started again. While the set is started, add and the setters leave it unchanged.
 */
package app.animation;

import android.view.View;
import android.view.animation.Interpolator;

import androidx.annotation.RestrictTo;
import androidx.core.view.ViewPropertyAnimatorCompat;
import androidx.core.view.ViewPropertyAnimatorListener;
import androidx.core.view.ViewPropertyAnimatorListenerAdapter;

import java.util.ArrayList;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP_PREFIX)
public class ViewAnimatorSet {

    private final ViewPropertyAnimatorListenerAdapter listenerAdapter = new ViewPropertyAnimatorListenerAdapter() {

        // Each animator fires its own start callback, so this flag lets only the first one reach
        // the listener in a run.
        private boolean startNotified;

        // Counts end callbacks in this run. With three animators, the third end makes the count
        // equal animators.size() and closes the set.
        private int endedCount;

        @Override
        public void onAnimationEnd(View view) {
            endedCount++;
            if (endedCount == animators.size()) {
                if (listener != null) {
                    // The set spans several views, so null is passed in place of a single view.
                    listener.onAnimationEnd(null);
                }
                reset();
            }
        }

        @Override
        public void onAnimationStart(View view) {
            if (startNotified) {
                return;
            }
            startNotified = true;
            if (listener != null) {
                listener.onAnimationStart(null);
            }
        }

        // Clears both counters and the outer started flag so the next start() begins a fresh run.
        void reset() {
            startNotified = false;
            endedCount = 0;
            ViewAnimatorSet.this.reset();
        }
    };

    ViewPropertyAnimatorListener listener;

    /**
     * -1 means no override: start() applies a duration only when it is zero or more, so each
     * animator keeps its own otherwise.
     */
    private long duration = -1;

    private Interpolator interpolator;

    final ArrayList<ViewPropertyAnimatorCompat> animators = new ArrayList<>();

    private boolean started;

    public void cancel() {
        if (!started) {
            return;
        }
        for (ViewPropertyAnimatorCompat animator : animators) {
            animator.cancel();
        }
        started = false;
    }

    public ViewAnimatorSet add(ViewPropertyAnimatorCompat animator) {
        if (!started) {
            animators.add(animator);
        }
        return this;
    }

    public ViewAnimatorSet then(ViewPropertyAnimatorCompat first, ViewPropertyAnimatorCompat second) {
        animators.add(first);
        // The delay is read from first at the time of this call. If first lasts 300 ms, second
        // starts 300 ms after the set starts, even if setDuration later changes the durations.
        second.setStartDelay(first.getDuration());
        animators.add(second);
        return this;
    }

    public ViewAnimatorSet setDuration(long duration) {
        if (!started) {
            this.duration = duration;
        }
        return this;
    }

    public ViewAnimatorSet setInterpolator(Interpolator interpolator) {
        if (!started) {
            this.interpolator = interpolator;
        }
        return this;
    }

    public ViewAnimatorSet setListener(ViewPropertyAnimatorListener listener) {
        if (!started) {
            this.listener = listener;
        }
        return this;
    }

    public void start() {
        if (started) {
            return;
        }
        for (ViewPropertyAnimatorCompat animator : animators) {
            if (duration >= 0) {
                animator.setDuration(duration);
            }
            if (interpolator != null) {
                animator.setInterpolator(interpolator);
            }
            if (listener != null) {
                // The adapter is attached only when a listener was set, so end counting and the
                // reset it triggers happen only in that case.
                animator.setListener(listenerAdapter);
            }
            animator.start();
        }
        // Set after every animator is started, so the setters stay open during the loop.
        started = true;
    }

    void reset() {
        started = false;
    }
}
