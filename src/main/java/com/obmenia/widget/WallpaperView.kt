/*
 * Draws one bitmap across the view, sized and placed on each axis by an Alignment. setBitmap
 * stores the bitmap, its full source rectangle and both alignments, then requests a redraw. onDraw
 * derives one uniform scale, a start offset and a tile count for each axis, and draws every tile
 * into the reused destRect. START and REPEAT both start at 0 on their axis, and only REPEAT draws
 * more than one tile.
 */
package com.obmenia.widget

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import kotlin.jvm.JvmOverloads
import kotlin.math.ceil
import kotlin.math.max

class WallpaperView(
    context: Context,
    attrs: AttributeSet?
) : View(context, attrs) {
    private val destRect = RectF()
    private lateinit var bitmapRect: Rect
    private var bitmap: Bitmap? = null
    private var xAlignment = Alignment.STRETCH
    private var yAlignment = Alignment.STRETCH

    @JvmOverloads
    fun setBitmap(
        bitmap: Bitmap?,
        xAlignment: Alignment = Alignment.STRETCH,
        yAlignment: Alignment = Alignment.STRETCH
    ) {
        // bitmapRect changes only for a non-null bitmap. onDraw returns before reading it while
        // bitmap is null.
        bitmap?.let {
            bitmapRect = Rect(0, 0, it.width, it.height)
        }
        this.bitmap = bitmap
        this.xAlignment = xAlignment
        this.yAlignment = yAlignment
        postInvalidate()
    }

    fun setBitmapAligned(bitmap: Bitmap?, xAlignment: Alignment, yAlignment: Alignment) = setBitmap(bitmap, xAlignment, yAlignment)

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        canvas ?: return

        val bitmap = bitmap ?: return
        // A STRETCH axis fits that dimension exactly. With both axes STRETCH, the larger ratio
        // covers the view and crops the other axis: a 1080x1920 view and a 540x540 bitmap give
        // max(2, 3.556) = 3.556. With neither axis STRETCH, the bitmap keeps its pixel size.
        val scale: Float = if (xAlignment == Alignment.STRETCH && yAlignment == Alignment.STRETCH) {
            max(width * 1f / bitmap.width, height * 1f / bitmap.height)
        } else if (xAlignment == Alignment.STRETCH) {
            width * 1f / bitmap.width
        } else if (yAlignment == Alignment.STRETCH) {
            height * 1f / bitmap.height
        } else {
            1f
        }

        // CENTER and END offsets go negative when the scaled bitmap is wider than the view. For
        // example, width 1000, a scaled width of 1200 and CENTER give -100.
        val startX: Float = if (xAlignment == Alignment.CENTER) {
            (width - bitmap.width * scale) / 2
        } else if (xAlignment == Alignment.END) {
            width - bitmap.width * scale
        } else {
            0f
        }
        val startY: Float = if (yAlignment == Alignment.CENTER) {
            (height - bitmap.height * scale) / 2
        } else if (yAlignment == Alignment.END) {
            height - bitmap.height * scale
        } else {
            0f
        }

        // Draws enough tiles to reach the far edge, and the last tile may be clipped. Width 1000,
        // bitmap width 300 and scale 1 give ceil(3.33) = 4.
        val countX = if (xAlignment == Alignment.REPEAT) {
            ceil(width * 1.0 / (bitmap.width * scale)).toInt()
        } else {
            1
        }
        val countY = if (yAlignment == Alignment.REPEAT) {
            ceil(height * 1.0 / (bitmap.height * scale)).toInt()
        } else {
            1
        }

        // The whole source rectangle is drawn into each destination cell. Cells step by the scaled
        // bitmap size from the start offsets.
        for (i in 0 until countX) {
            val left = bitmap.width * scale * i + startX
            for (j in 0 until countY) {
                val top = bitmap.height * scale * j + startY
                destRect.left = left
                destRect.top = top
                destRect.right = left + bitmap.width * scale
                destRect.bottom = top + bitmap.height * scale
                canvas.drawBitmap(bitmap, bitmapRect, destRect, null)
            }
        }
    }
}
