/*
 * An image view whose image skin attributes are applied by a new ImageSkinHelper as soon as either
 * constructor finishes.
 */
package com.obmenia.skin.widget

import android.content.Context
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatImageView

import skin.ImageSkinHelper

@Suppress("all")
public class SkinImageView : AppCompatImageView {


    /**
     * Both declared constructors take attrs, so creating it from code still needs an AttributeSet
     * argument, which may be null.
     */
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


    private fun applySkin(attrs: AttributeSet?) {
        ImageSkinHelper().applySkin(this, attrs)
    }


}
