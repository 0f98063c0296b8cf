package com.obmenia.waiverforever.widget.view

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.ScrollView

class ScrollViewEx @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet?
) : ScrollView(context, attributeSet) {

    /**
     * 是否可以滚动
     */
    var scrollable = true

    private var scrollListener: OnScrollChangedListener? = null

    /**
     * This is null when the context is not an Activity, and then the EditText check never applies.
     */
    private val focusView: View?
        get() {
            var view: View? = null
            if (context is Activity) {
                view = (context as Activity).currentFocus
            }
            return view
        }

    /**
     * With an enabled EditText focused, the down event is left to the children. Only ACTION_DOWN
     * is skipped; later events go through normal ScrollView interception.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        if (ev?.action == MotionEvent.ACTION_DOWN) {
            val focusView = focusView
            val editText = if (focusView is EditText) focusView else null
            if (editText != null && editText.isEnabled) {
                return false
            }
        }
        return super.onInterceptTouchEvent(ev)
    }

    override fun onScrollChanged(scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int) {
        super.onScrollChanged(scrollX, scrollY, oldScrollX, oldScrollY)
        if (scrollListener != null) {
            scrollListener?.onScrolled(scrollX, scrollY, oldScrollX, oldScrollY)
        }
    }

    override fun onTouchEvent(ev: MotionEvent?): Boolean {
        // This only blocks touch scrolling. scrollTo and smoothScrollTo still move the content.
        if (!scrollable) return false
        return super.onTouchEvent(ev)
    }


    interface OnScrollChangedListener {
        /**
         * Called when the scroll position of a view changes.
         *
         * @param scrollX The new scroll X position in pixels.
         * @param scrollY The new scroll Y position in pixels.
         * @param oldScrollX The previous scroll X position in pixels.
         * @param oldScrollY The previous scroll Y position in pixels.
         */
        fun onScrolled(scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int)
    }

    /**
     * A single listener is held. Setting one replaces the previous, and null clears it.
     */
    fun getOnScrollChangedListenerCompact(): OnScrollChangedListener? {
        return scrollListener
    }

    fun setOnScrollChangedListenerCompact(scrollListener: OnScrollChangedListener?) {
        this.scrollListener = scrollListener
    }
}
