/*
 * Shows a full-screen signature pad that is prefilled from a caller's callback and hands the drawn
 * bitmap back to that callback when done. Callers go through start(), which stores the callback in
 * the companion's static pendingCallback before launching, so the activity reads and writes only
 * through that shared field.
 */
package com.obmenia.template.component.signature

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import com.obmenia.template.LayoutIds
import com.obmenia.template.ViewIds
import com.obmenia.waiverforever.utils.ActivityLauncher
import me.jessyan.autosize.internal.CancelAdapt

class FullscreenSignatureActivity : Activity(), CancelAdapt {
    private lateinit var signaturePad: SignaturePad

    /**
     * Each handler takes a View so the layout can bind it as a click handler; the argument is
     * ignored.
     */
    fun finish(view: View) {
        finish()
    }

    fun clear(view: View) {
        signaturePad.clear()
    }

    fun hideMask(view: View) {
        findViewById<View>(ViewIds.fl_mask).visibility = View.GONE
    }

    fun done(view: View) {
        // The callback receives the pad's current bitmap, which may be null, before the screen
        // closes.
        pendingCallback?.onSaved(signaturePad.getSignatureBitmap())
        finish()
    }

    interface SignatureCallback {
        fun onSaved(bitmap: Bitmap?)
        fun getSignatureBitmap(): Bitmap?
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(LayoutIds.activity_fullscreen_signature)
        signaturePad = findViewById(ViewIds.signature_pad)
        // The restore runs 500 ms later through the pad's message queue rather than inside
        // onCreate, and reads the callback's bitmap as it is at that moment.
        signaturePad.postDelayed({
            restoreSignature(this@FullscreenSignatureActivity)
        }, 500)

        // When the caller already has a signature, the mask is hidden right away instead of
        // waiting for a tap.
        if (pendingCallback?.getSignatureBitmap() != null) {
            hideMask(signaturePad)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cleared here so a later start() must supply a fresh callback; kept while the screen is
        // recreated for a configuration change.
        if (!isChangingConfigurations) pendingCallback = null
    }

    companion object {
        private var pendingCallback: SignatureCallback? = null

        fun start(context: Context, delegate: SignatureCallback) {
            pendingCallback = delegate
            ActivityLauncher.launch(context, FullscreenSignatureActivity::class.java)
        }

        private fun restoreSignature(activity: FullscreenSignatureActivity) {
            activity.signaturePad.setSignature(pendingCallback?.getSignatureBitmap())
        }
    }
}
