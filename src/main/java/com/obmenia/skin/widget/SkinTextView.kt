/*
 * An open text view whose text skin attributes are applied by a new TextSkinHelper as soon as
 * either constructor finishes.
 */
package com.obmenia.skin.widget

import android.content.Context
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatTextView

import skin.TextSkinHelper

@Suppress("all")
open class SkinTextView : AppCompatTextView {


    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        applySkin(attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        applySkin(attrs)
    }

    /**
     * Private and called from these constructors, so a subclass gets the skin applied before its
     * own initializers run.
     */
    private fun applySkin(attrs: AttributeSet?) {
        TextSkinHelper().applySkin(this, attrs)
    }

}
