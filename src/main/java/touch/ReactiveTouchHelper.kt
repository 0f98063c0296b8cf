package touch

import android.view.MotionEvent
import android.view.View

/**
 * Press feedback for the Reactive* views: a pressed view is dimmed, and it gets its alpha back
 * when the finger lifts or the gesture is cancelled.
 */
object ReactiveTouchHelper {
    private const val PRESSED_ALPHA = 0.6f

    fun handleTouch(view: View, event: MotionEvent) {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> if (view.isEnabled) view.alpha = PRESSED_ALPHA
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> view.alpha = 1f
        }
    }
}
