/*
 * A frame view that pairs a drawable signature pad with a text field, so a user can either draw or
 * type a signature. Typed text is shown in a script typeface on a label, drawn into a cached
 * bitmap and set as the pad's signature. The fullscreen button opens FullscreenSignatureActivity
 * with a callback that reads this pad's bitmap to prefill that screen. When the user saves there,
 * the callback clears the text field and passes the saved bitmap on to delegate.
 */
package com.obmenia.template.component.signature

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.PorterDuff
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import app.ui.KeyboardUtils
import com.obmenia.template.LayoutIds
import com.obmenia.template.ViewIds
import com.obmenia.waiverforever.utils.TypefaceCache

class SignaturePadDialogView(context: Context,attrs:AttributeSet?): FrameLayout(context,attrs) {
    private val signaturePad: SignaturePad

    private val signatureText: TextView
    private val contentEdit: EditText

    /**
     * The canvas and bitmap are created together on the first text change, sized to the label's
     * width and height at that moment, and reused for every later change.
     */
    private var canvas: Canvas? = null
    private var bitmap: Bitmap? = null
    var delegate: DialogCallback? = null

    interface DialogCallback {
        fun onSaved(bitmap: Bitmap?)
    }

    init {
        inflate(context, LayoutIds.view_signature_pad_dialog, this)
        signaturePad = findViewById(ViewIds.signature_pad)
        signatureText = findViewById(ViewIds.tv_signature)
        contentEdit = findViewById(ViewIds.et_content)
        setupListeners()
        findViewById<View>(ViewIds.btn_fullscreen).setOnClickListener {
            openFullscreen(context, it)
        }

    }

    private fun openFullscreen(context: Context, view: View){
        FullscreenSignatureActivity.start(getContext(),object :
            FullscreenSignatureActivity.SignatureCallback {
            override fun onSaved(bitmap: Bitmap?) {
                // Clearing the field runs afterTextChanged with empty text, which empties the pad;
                // the saved bitmap is then passed to delegate.
                contentEdit.setText(null)
                KeyboardUtils.hideKeyboard(context, contentEdit.windowToken)
                delegate?.onSaved(bitmap)
            }

            // The fullscreen screen calls this to prefill its own pad with whatever is drawn or
            // typed here.
            override fun getSignatureBitmap(): Bitmap? {
                return this@SignaturePadDialogView.getSignatureBitmap()
            }
        })
    }

    private fun setupListeners() {
        signatureText.typeface = TypefaceCache.loadTypeface("learning_curve_bold_ot_tt.ttf", context)

        contentEdit.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {}

            // Renders the typed text into a bitmap that is shown as the signature
            override fun afterTextChanged(editable: Editable) {
                // The label gets the new text first, so drawing the label below renders the
                // current input.
                signatureText.text = editable.toString()
                if (canvas == null) {
                    bitmap = Bitmap.createBitmap(
                        signatureText.width, signatureText.height,
                        Bitmap.Config.ARGB_8888
                    )
                    canvas = Canvas(bitmap!!)
                }

                // Empty input removes the signature instead of drawing a blank label.
                if (TextUtils.isEmpty(editable)) {
                    signaturePad.setSignature(null)
                } else {
                    // The reused bitmap is wiped to transparent first, so shorter text does not
                    // leave parts of the earlier text behind.
                    canvas?.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
                    signatureText.draw(canvas!!)
                    signaturePad.setSignature(bitmap)
                }
            }
        })

        contentEdit.setOnEditorActionListener { view, i, event ->
            if (EditorInfo.IME_ACTION_DONE == i || event != null && KeyEvent.ACTION_UP == event.action) {
                KeyboardUtils.hideKeyboard(context, contentEdit.windowToken)
                return@setOnEditorActionListener true
            }
            false
        }
    }

    fun setInputEnable(enable: Boolean) {
        findViewById<View>(ViewIds.ll_input).visibility = if (enable) View.VISIBLE else View.GONE
    }

    /**
     * Only the label is cleared; the edit field keeps its text, so afterTextChanged is not
     * triggered.
     */
    fun setSignature(bitmap: Bitmap?) {
        signaturePad.setSignature(bitmap)
        signatureText.text = null
    }

    fun getSignatureBitmap(): Bitmap? {
        return signaturePad.getSignatureBitmap()
    }


}
