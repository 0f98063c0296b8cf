/*
 * Lays out a three-part title bar whose children with ids fl_left, middle_view and ll_right must
 * all exist. After the normal measure pass, it checks whether the middle child, centred in the
 * full width, would overlap either side child, and only then re-measures all three to fixed
 * widths.
 */
package com.obmenia.waiverforever.widget.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

import com.obmenia.waiverforever.R

// 布局规则：两边少的时候居中； 两边多的时候 各占1/4，中间占2/4
class AutoLayoutTitleContainer @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet?
) : FrameLayout(context, attrs) {

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Each lookup throws if the child id is missing.
        val leftView = findViewById<View>(R.id.fl_left)!!
        val middleView = findViewById<View>(R.id.middle_view)!!
        val rightView = findViewById<View>(R.id.ll_right)!!

        val width = MeasureSpec.getSize(widthMeasureSpec)
        val totalWidth = width - paddingStart - paddingEnd

        val middleWidth = middleView.measuredWidth // 默认看有没足够的空间
        val leftWidth = leftView.measuredWidth
        val rightWidth = rightView.measuredWidth

        // The height passed to the children is the size from the spec minus vertical padding,
        // regardless of spec mode.
        val height = MeasureSpec.getSize(heightMeasureSpec) - paddingTop - paddingBottom

        // 需要改测试大小
        if (
            (leftWidth + paddingStart) > (width - middleWidth) / 2
            || width / 2 + middleWidth / 2 > width - paddingEnd - rightWidth
        ) {
            // Integer division, e.g. totalWidth 1001 gives 250 and 500, leaving 1 px unused.
            val leftRightWidth = totalWidth / 4
            leftView.measure(
                MeasureSpec.makeMeasureSpec(leftRightWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY)
            )
            middleView.measure(
                MeasureSpec.makeMeasureSpec(2 * leftRightWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY)
            )
            rightView.measure(
                MeasureSpec.makeMeasureSpec(leftRightWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY)
            )
        }
    }
}
