package listener

import android.view.View

/**
 * A click listener whose clicks arrive at onViewClick.
 */
interface OnViewClickListener : View.OnClickListener {
    fun onViewClick(v: View?)

    override fun onClick(v: View) {
        onViewClick(v)
    }
}
