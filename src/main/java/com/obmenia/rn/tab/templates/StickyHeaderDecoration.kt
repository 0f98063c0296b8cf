/*
 * Draws section headers for a vertical RecyclerView whose sections come from HeaderCallback
 * section ids. getItemOffsets reserves one header height above each item that starts a section,
 * onDraw paints a header into that gap before the items are drawn, and onDrawOver paints a pinned
 * header at the top for the first visible item's section. drawHeader paints every header: a grey
 * band, a timeline line, an alternating dot, a bold title and a smaller subtitle, resetting each
 * shared paint property before use.
 */
package com.obmenia.rn.tab.templates

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.Typeface
import android.text.TextPaint
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.AppContext
import com.obmenia.waiverforever.R
import dimen.dp
import kotlin.math.min

class StickyHeaderDecoration(private val callback: HeaderCallback) : RecyclerView.ItemDecoration() {
    private val headerHeight = 36f.dp

    private val backgroundPaint: Paint = Paint().apply {
        color = 0xFFF1F2F3.toInt()
        style = Paint.Style.FILL
        isAntiAlias = true
    }

    private val textPaint: TextPaint = TextPaint().apply {
        color = 0xFF353535.toInt()
        textSize = 18f.dp.toFloat()
        isAntiAlias = true
        baselineShift = (textSize / 2 - descent()).toInt()
    }

    private val drawables = listOf(
        AppContext.getApplication().resources.getDrawable(R.drawable.dot_template1),
        AppContext.getApplication().resources.getDrawable(R.drawable.dot_template2),
    )

    private fun drawHeader(c: Canvas, left: Float, top: Float, right: Float, bottom: Float, position: Int) {
        with(c) {
            save()
            translate(left, top)
            // 绘制背景
            backgroundPaint.color = 0xFFF1F2F3.toInt()
            drawRect(0f, 0f, right - left, headerHeight.toFloat(), backgroundPaint)
            // 绘制穿过大点的竖线
            val dotWidth = 36f.dp
            val dividerWidth = 1f.dp
            backgroundPaint.color = 0xFFDDDDDD.toInt()
            backgroundPaint.strokeWidth = dividerWidth.toFloat()
            // At adapter position 0 the line starts at the band's middle so it does not rise above
            // the first dot.
            if (position == 0) {
                val startY = headerHeight / 2f
                drawLine(dotWidth / 2f, startY, dotWidth / 2f, headerHeight.toFloat(), backgroundPaint)
            } else {
                drawLine(dotWidth / 2f, 0f, dotWidth / 2f, headerHeight.toFloat(), backgroundPaint)
            }

            // Dot and text are drawn 8dp lower than the band's centre.
            translate(0f, 8f.dp.toFloat())

            //绘制大点
            val dots =
                drawables[callback.getSectionId(position) % drawables.size]
            val dotSize = 9f.dp
            // Centres the dot in a dotWidth-wide column; if 36dp and 9dp convert to 108 and 27
            // pixels, bounds are 40, 40, 67, 67 after integer division.
            dots.setBounds(
                (dotWidth - dotSize) / 2,
                (headerHeight - dotSize) / 2,
                (dotWidth - dotSize) / 2 + dotSize,
                (headerHeight - dotSize) / 2 + dotSize
            )
            dots.draw(this)

            val title = callback.getTitle(position)
            textPaint.color = 0xFF262626.toInt()
            textPaint.typeface = Typeface.DEFAULT_BOLD
            textPaint.textSize = 18f.dp.toFloat()
            // Recomputed after the size changes so the text's middle, not its baseline, sits near
            // the given y.
            textPaint.baselineShift = (textPaint.textSize / 2 - textPaint.descent()).toInt()
            drawText(
                title,
                dotWidth.toFloat(),
                headerHeight / 2f + textPaint.baselineShift,
                textPaint
            )

            // The subtitle starts 5dp after the measured title width.
            val startX = dotWidth + (textPaint.measureText(title).toInt() + 5f.dp)

            val subtitle = callback.getSubtitle(position)
            textPaint.color = 0xFF666666.toInt()
            textPaint.typeface = Typeface.DEFAULT
            textPaint.textSize = 11f.dp.toFloat()
            textPaint.baselineShift = (textPaint.textSize / 2 - textPaint.descent()).toInt()
            drawText(
                subtitle,
                startX.toFloat(),
                headerHeight / 2f + textPaint.baselineShift,
                textPaint
            )
            restore()
        }

    }

    private fun isSectionStart(position: Int): Boolean {
        if (position < 0) {
            return false
        }
        // The callback is asked for position - 1, so getSectionId must accept -1 when position is
        // 0; a negative position such as NO_POSITION is never a start.
        return callback.getSectionId(position) != callback.getSectionId(position - 1)
    }

    private fun isSectionEnd(position: Int): Boolean {
        if (position < 0) {
            return false
        }
        // Also queries one past the item, including past the last position.
        return callback.getSectionId(position) != callback.getSectionId(position + 1)
    }

    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        super.getItemOffsets(outRect, view, parent, state)
        val position = parent.getChildAdapterPosition(view)
        if (isSectionStart(position)) {
            outRect.top = headerHeight
        }
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        super.onDraw(c, parent, state)
        val left = 0f
        val right = parent.width.toFloat()

        // 遍历所有可见的子视图，绘制它们上方的标题
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            val position = parent.getChildAdapterPosition(child)
            if (position == RecyclerView.NO_POSITION) {
                continue
            }
            if (isSectionStart(position)) {
                // Places the header in the gap getItemOffsets left above the child.
                val top = child.top - headerHeight.toFloat()
                val bottom = top + headerHeight
                drawHeader(c, left, top, right, bottom, position)
            }
        }
    }

    override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        super.onDrawOver(c, parent, state)
        // Requires a LinearLayoutManager; any other manager fails this cast.
        val layoutManager = parent.layoutManager as LinearLayoutManager
        val firstVisibleItemPosition =
            layoutManager.findFirstVisibleItemPosition()
        if (firstVisibleItemPosition == RecyclerView.NO_POSITION) {
            return
        }
        if (isSectionEnd(firstVisibleItemPosition)) {
            val viewHolder =
                parent.findViewHolderForAdapterPosition(firstVisibleItemPosition)
            if (viewHolder != null) {
                val bottom = viewHolder.itemView.bottom
                // Pushes the pinned header up as the section's last item leaves: with a 108px
                // header and that item's bottom at 60, the header spans -48 to 60, so the next
                // section's header comes into view below it.
                val top = min(bottom, headerHeight).toFloat()
                drawHeader(
                    c,
                    0f,
                    top - headerHeight,
                    parent.width.toFloat(),
                    top,
                    firstVisibleItemPosition
                )
            }
        } else {
            // 绘制在固定的位置顶部
            val top = 0f
            val bottom = headerHeight.toFloat()

            drawHeader(
                c,
                0f,
                top,
                parent.width.toFloat(),
                bottom,
                firstVisibleItemPosition
            )
        }
    }

    /**
     * Every method takes an adapter position, and equal section ids on neighbouring positions form
     * one section. Titles are requested both for a section's first position and for whichever
     * position is first visible, so headers match only if every position in a section gives the
     * same title and subtitle.
     */
    interface HeaderCallback {
        fun getTitle(id: Int): String
        fun getSubtitle(id: Int): String
        fun getSectionId(id: Int): Int
    }
}
