/*
 * Builds a dialog with a title, a scrolling message, a close view and a row of positive and
 * negative text buttons. A button shows only when it is given non-empty text. Its width is the
 * smaller screen side minus 56dp. Every setter returns the same instance, so calls can be chained.
 */
package com.obmenia.template.component

import android.content.Context
import android.content.DialogInterface
import android.text.method.ScrollingMovementMethod
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.children
import androidx.core.view.isVisible
import com.obmenia.template.ViewIds
import com.obmenia.waiverforever.utils.DeviceUtil
import app.ui.DensityUtils

open class ActionDialog(context: Context?) : DialogBuilder(context) {
    /**
     * Holds the button views; setButton shows or hides this row depending on whether any of its
     * children is visible.
     */
    val buttonLayout: LinearLayout

    private val closeButton: ImageView
    /**
     * Nullable because the layout may lack the placeholder view; setButton updates it with a safe
     * call.
     */
    private val extraView: View?

    init {
        closeButton = mRootView.findViewById(ViewIds.close)
        extraView = mRootView.findViewById(ViewIds.v_button_placeholder)
        buttonLayout = mRootView.findViewById(ViewIds.ll_buttons)

        // The negative button dismisses the dialog until a listener is set for it.
        mRootView.findViewById<View>(ViewIds.tv_negative)?.setOnClickListener {
            onCloseClick()
        }
    }

    private fun onCloseClick() {
        dismiss()
    }

    override fun getPreferredWidth(): Int {
        // The 56dp is converted to pixels and taken off the smaller screen side, so a 1080px-wide
        // screen at 3x density (168px) gives 912px.
        return DeviceUtil.getSmallestScreenSizePx(context) - DensityUtils.dpToPx(context, 56f)
    }

    fun setTitle(text: String?): ActionDialog {
        val textView = mRootView.findViewById<TextView>(ViewIds.tv_title)
        textView.text = text
        textView.isVisible = !text.isNullOrEmpty()

        return this
    }

    fun setMessage(text: String?): ActionDialog {
        mRootView.findViewById<TextView>(ViewIds.tv_message).apply {
            this.text = text
            // Lets a message taller than the view scroll inside the TextView instead of being cut
            // off.
            movementMethod = ScrollingMovementMethod.getInstance()
        }
        return this
    }

    fun setNegativeButton(text: String?, listener: DialogInterface.OnClickListener?): ActionDialog {
        val view = mRootView.findViewById<TextView>(ViewIds.tv_negative)
        return setButton(view, text, listener)
    }

    override fun setPositiveButton(resId: Int, listener: DialogInterface.OnClickListener?): ActionDialog {
        // Resolves the resource to a string so both overloads share setButton.
        return setPositiveButton(context.getString(resId), listener)
    }

    override fun setPositiveButton(text: String?, listener: DialogInterface.OnClickListener?): ActionDialog {
        val view = mRootView.findViewById<TextView>(ViewIds.tv_positive)
        return setButton(view, text, listener)
    }

    private fun setButton(view: TextView, text: String?, listener: DialogInterface.OnClickListener?): ActionDialog {
        // Reads the visibility of the children as it is before this button's own visibility is
        // changed below.
        val hasVisibleButton = buttonLayout.children.firstOrNull { it.isVisible } != null

        extraView?.isVisible = !hasVisibleButton
        buttonLayout.isVisible = hasVisibleButton
        view.isVisible = !text.isNullOrEmpty()
        view.text = text
        // Replaces any earlier click listener, including the dismiss listener set on the negative
        // button in init. With a null listener a click does nothing and the dialog stays open.
        // Both buttons pass 0 as the which argument.
        view.setOnClickListener {
            listener?.onClick(dialog, 0)
        }

        return this
    }
}
