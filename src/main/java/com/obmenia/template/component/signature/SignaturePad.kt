/*
 * Keeps finished strokes in an off-screen bitmap sized to the view, and draws the stroke in
 * progress as a path over it on each onDraw. Lifting the finger stamps the path into the bitmap. A
 * signature set before the view has a size waits in pending until onSizeChanged creates the
 * bitmap. A resize redraws the old contents scaled into the new bitmap.
 */
package com.obmenia.template.component.signature

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

/**
 * A pad signed on with a finger. Strokes are drawn as they are made; the signature can be
 * cleared, read as a bitmap of the pad (null while nothing is signed) and set from a bitmap, which
 * is fitted into the pad (null clears it).
 */
class SignaturePad(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.BLACK
        style = Paint.Style.STROKE
        strokeCap = Paint.Cap.ROUND
        strokeJoin = Paint.Join.ROUND
        strokeWidth = 3 * resources.displayMetrics.density
    }
    private val path = Path()
    private var bitmap: Bitmap? = null
    private var canvas: Canvas? = null
    private var pending: Bitmap? = null
    /**
     * Set by clear and unset by a finished stroke or by drawFitted. onSizeChanged reads it to
     * choose between pending and the current bitmap.
     */
    private var empty = true

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        if (w <= 0 || h <= 0) return
        // With nothing drawn, any pending signature is carried over; otherwise the current drawing
        // is rescaled into the new bitmap.
        val old = if (empty) pending else bitmap
        bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).also { canvas = Canvas(it) }
        pending = null
        if (old != null) drawFitted(old)
    }

    override fun onDraw(c: Canvas) {
        super.onDraw(c)
        bitmap?.let { c.drawBitmap(it, 0f, 0f, null) }
        c.drawPath(path, paint)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                // Keeps a scrolling parent from taking the gesture in the middle of a stroke.
                parent?.requestDisallowInterceptTouchEvent(true)
                path.moveTo(event.x, event.y)
            }
            MotionEvent.ACTION_MOVE -> path.lineTo(event.x, event.y)
            MotionEvent.ACTION_UP -> {
                path.lineTo(event.x, event.y)
                // The stroke is stamped into the bitmap and the path reset, so onDraw draws it
                // from the bitmap from then on.
                canvas?.drawPath(path, paint)
                path.reset()
                empty = false
            }
        }
        invalidate()
        return true
    }

    fun clear() {
        bitmap?.eraseColor(Color.TRANSPARENT)
        pending = null
        path.reset()
        empty = true
        invalidate()
    }

    fun getSignatureBitmap(): Bitmap? = if (empty) null else bitmap?.copy(Bitmap.Config.ARGB_8888, false)

    fun setSignature(signature: Bitmap?) {
        clear()
        if (signature == null) return
        if (bitmap == null) {
            pending = signature
        } else {
            drawFitted(signature)
        }
    }

    private fun drawFitted(signature: Bitmap) {
        val target = bitmap ?: return
        // The smaller ratio fits the whole image. For example, a 400x200 signature on a 200x200
        // pad scales by 0.5 to 200x100 and is drawn at left 0, top 50.
        val scale = minOf(target.width.toFloat() / signature.width, target.height.toFloat() / signature.height)
        val w = (signature.width * scale).toInt()
        val h = (signature.height * scale).toInt()
        val left = (target.width - w) / 2
        val top = (target.height - h) / 2
        canvas?.drawBitmap(signature, null, Rect(left, top, left + w, top + h), null)
        empty = false
        invalidate()
    }
}
