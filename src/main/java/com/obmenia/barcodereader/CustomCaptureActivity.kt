/*
 * A barcode scanning screen built on CaptureManager and DecoratedBarcodeView, which adds a prompt
 * text, a PDF417 hint image, a close button, camera switching and a torch toggle. onCreate reads
 * its settings from intent extras and sets up the first capture manager. Each lifecycle callback
 * forwards to whichever manager is current. A camera switch tears down the manager and view,
 * builds new ones, and rewrites SCAN_CAMERA_ID so that initializeFromIntent opens the other
 * camera. torchState drives the torch icon and is reset to false after a switch.
 */
package com.obmenia.barcodereader

import android.hardware.Camera
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.lifecycle.lifecycleScope
import com.obmenia.app.BaseOldActivity
import com.obmenia.barcodereader.databinding.ActivityCustomCaptureBinding
import com.obmenia.waiverforever.R
import com.obmenia.waiverforever.utils.StatusBarUtils
import com.google.zxing.BarcodeFormat
import com.journeyapps.barcodescanner.CaptureManager
import com.journeyapps.barcodescanner.DecoratedBarcodeView
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch

class CustomCaptureActivity : BaseOldActivity() {

    /**
     * Replaced on every camera switch, so the lifecycle overrides always reach the current
     * instance.
     */
    private lateinit var captureManager: CaptureManager
    private lateinit var binding: ActivityCustomCaptureBinding
    /**
     * Starts from the SCAN_CAMERA_ID extra; a switch maps 0 to 1 and any other value, such as 1 or
     * 2, to 0.
     */
    private var cameraId: Int = 0
    private lateinit var decoratedBarcodeView: DecoratedBarcodeView
    private val torchState = MutableStateFlow<Boolean>(false)

    /**
     * Switches between camera 0 and camera 1
     */
    private fun switchCamera() {
        // The old manager is paused and destroyed before its view is removed, so its preview is
        // stopped first.
        captureManager.onPause()
        captureManager.onDestroy()
        binding.flPreview.removeAllViews()
        decoratedBarcodeView = DecoratedBarcodeView(this)
        binding.flPreview.addView(decoratedBarcodeView, FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT
        ))
        captureManager = CaptureManager(this, decoratedBarcodeView)
        cameraId = if (cameraId == 0) 1 else 0
        // Writing into the activity's own intent is how the new manager learns the camera index.
        intent.putExtra("SCAN_CAMERA_ID", cameraId)
        // Null saved state means nothing is restored into the fresh view.
        captureManager.initializeFromIntent(intent, null)
        captureManager.decode()
        // Needed because the activity is already resumed, so onResume will not run again to start
        // the new preview.
        captureManager.onResume()
        // A new view starts with the torch off, so the flag and icon are reset to match.
        torchState.value = false
    }

    /**
     * Toggles the camera's torch light
     */
    private fun toggleTorch() {
        if (torchState.value) {
            decoratedBarcodeView.setTorchOff()
        } else {
            decoratedBarcodeView.setTorchOn()
        }
        // Changing the value makes the collector in onCreate swap the icon.
        torchState.value = !torchState.value
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Saved state wins over the intent, so the prompt survives recreation even though the
        // extra is blanked below.
        val promptMessage = savedInstanceState?.getString("PROMPT_MESSAGE")
            ?: intent.getStringExtra("PROMPT_MESSAGE")

        // Clear the prompt message extra
        intent.putExtra("PROMPT_MESSAGE", "")

        binding = ActivityCustomCaptureBinding.inflate(LayoutInflater.from(this))
        setContentView(binding.root)

        StatusBarUtils.setTranslucentStatus(this)

        decoratedBarcodeView = binding.dbvCustom
        captureManager = CaptureManager(this, binding.dbvCustom)
        cameraId = intent.getIntExtra("SCAN_CAMERA_ID", 0)
        captureManager.initializeFromIntent(intent, savedInstanceState)
        captureManager.decode()

        // Set the prompt message
        binding.tvPrompt.text = promptMessage

        val scanFormats = intent.getStringExtra("SCAN_FORMATS")

        // Substring match, so "QR_CODE,PDF_417" shows the hint; a missing extra yields null, which
        // is not true, so the hint is hidden.
        binding.ivPdf417Demo.visibility = if (scanFormats?.contains(BarcodeFormat.PDF_417.name) == true) {
            View.VISIBLE
        } else {
            View.GONE
        }

        binding.vBottom.ivClose.setOnClickListener {
            finish()
        }

        // With zero or one camera, the switch button is hidden.
        binding.vBottom.ivSwitchCamera.visibility = if (Camera.getNumberOfCameras() > 1) {
            View.VISIBLE
        } else {
            View.GONE
        }
        binding.vBottom.ivSwitchCamera.setOnClickListener {
            switchCamera()
        }

        binding.vBottom.ivTorch.setOnClickListener {
            toggleTorch()
        }

        // A StateFlow emits its current value at once, so the off icon is set as soon as
        // collection starts.
        lifecycleScope.launch {
            torchState.collect {
                binding.vBottom.ivTorch.setImageResource(if (it) {
                    R.drawable.ic_torch_on
                } else {
                    R.drawable.ic_torch_off
                })
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        captureManager.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        captureManager.onPause()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        captureManager.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onResume() {
        super.onResume()
        captureManager.onResume()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Read back in onCreate ahead of the intent extra.
        outState.putString("PROMPT_MESSAGE", binding.tvPrompt.text?.toString())
        captureManager.onSaveInstanceState(outState)
    }
}
