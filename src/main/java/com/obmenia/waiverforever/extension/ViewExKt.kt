@file:JvmName("ViewExKt")

package com.obmenia.waiverforever.extension

import android.app.Dialog
import android.content.DialogInterface
import android.text.InputFilter
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.findViewTreeLifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

fun TextView.addFilter(filter: InputFilter) {
    // Copies the current filters and appends, so existing filters such as a length limit stay in
    // force.
    filters = filters.toMutableList().apply { add(filter) }.toTypedArray()
}

fun View.setScaleWithPivot(
    scaleX: Float,
    scaleY: Float,
    pivotX: Float,
    pivotY: Float,
) {
    this.pivotX = pivotX
    this.pivotY = pivotY
    this.scaleX = scaleX
    this.scaleY = scaleY
}

fun Int.withAlpha(alpha: Float): Int {
    val color = (this and 0x00ffffff) // Removes the alpha byte
    // For example, alpha 0.5 gives 127, turning 0xFF336699 into 0x7F336699.
    val alphaValue = (255 * alpha).toInt() // Calculate the alpha byte value
    return color or (alphaValue shl 24) // Add the alpha byte
}

fun DialogInterface.dismissSafely() {
    try {
        dismiss()
    } catch (e: Exception) {
    }
}

/**
 * Throws when neither this view nor any ancestor has a lifecycle owner.
 */
fun View.viewLifecycleScope(): CoroutineScope = findViewTreeLifecycleOwner()!!.lifecycleScope

// Runs the block with the RESUMED-scoped coroutine scope each time the view's lifecycle owner resumes
fun View.launchRepeatOnLifecycleResumed(block: CoroutineScope.() -> Unit) =
    findViewTreeLifecycleOwner()?.lifecycleScope?.launch {
        // The block's scope is cancelled whenever the owner leaves RESUMED; nothing launches
        // without an owner.
        this@launchRepeatOnLifecycleResumed.findViewTreeLifecycleOwner()
            ?.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                block.invoke(this)
            }
    }

fun View.removeFromParent() {
    // Check if the removed parent instanceof ViewGroup ? removeView : do nothing
    (parent as? ViewGroup)?.removeView(this@removeFromParent)
}

fun Dialog.showSafely() {
    try {
        show()
    } catch (e: Exception) {
    }
}
