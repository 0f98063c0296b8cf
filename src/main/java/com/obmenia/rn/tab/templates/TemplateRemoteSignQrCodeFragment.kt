/*
 * Displays a template's remote-sign QR code, built from a URL passed in the fragment arguments,
 * and lets the user save or share it. onViewCreated reads the template JSON, the split flag and
 * the URL, and then bindTemplate fills either the tablet or the phone header. bindTemplate also
 * posts QR generation until the image view has been laid out. Save and share both capture the
 * image view by drawing it into a bitmap. Because binding is cleared in onDestroyView, these
 * actions return early once the view is gone.
 */
package com.obmenia.rn.tab.templates

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.binding.FragmentRemoteSignQrCodeBinding
import app.ui.DateUtils
import app.ui.ImageSaver
import app.ui.JsonParser
import app.ui.ToastUtils
import app.log.LogUtil
import com.obmenia.barcodereader.QrCodeEncoder
import com.obmenia.waiverforever.R
import analytics.Analytics
import base.BaseFragment
import com.obmenia.waiverforever.utils.BitmapUtil
import com.obmenia.waiverforever.utils.ShareUtil
import com.obmenia.waiverforever.waivermanager.model.Template
import java.io.File

class TemplateRemoteSignQrCodeFragment : BaseFragment() {
    private var template: Template? = null
    private var split = false
    private var url: String? = null

    private var binding: FragmentRemoteSignQrCodeBinding? = null


    /**
     * Draws the image view at its current on-screen size, so it needs a laid-out view;
     * Bitmap.createBitmap rejects a zero width or height.
     */
    private fun createQrBitmap(): Bitmap? {
        val mBinding = binding ?: return null

        val width = mBinding.ivQrCode.width
        val height = mBinding.ivQrCode.height

        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val c = Canvas(bitmap)
        mBinding.ivQrCode.draw(c)

        return bitmap
    }

    private fun saveBitmap() {
        Analytics.event("temDetail_DownloadSignQRCode").send()

        // Without a view there is nothing to save, so the method returns quietly after the
        // analytics event.
        val bitmap = createQrBitmap() ?: return

        ImageSaver.saveBitmap(
            requireActivity(),
            bitmap,
            getString(R.string.permission_denied_tip_for_sd)
        ) {
            // The flag reports whether ImageSaver stored the image; the string passed above is the
            // tip it uses when storage permission is denied.
            if (it) {
                LogUtil.info("TemplateRemoteSignQrCodeFragment", "[saveBitmap] success")
                ToastUtils.showShort(R.string.qr_code_saved)
            } else {
                LogUtil.error("TemplateRemoteSignQrCodeFragment", "[saveBitmap] compress fail")
            }
        }
    }

    private fun bindTemplate() {
        val binding = binding
        val template = template

        // Any missing argument closes the screen at once instead of showing a partial header.
        if (template == null || binding == null || url == null) {
            closeFragment()
            return
        }

        // Split mode shows the tablet header and hides the phone header, and phone mode does the
        // reverse.
        binding.llHeaderForTablet.visibility = if (split) View.VISIBLE else View.GONE
        binding.flHeaderForPhone.visibility = if (split) View.GONE else View.VISIBLE

        binding.llTitleBar.setBackgroundColor(template.color)
        binding.tvIconPhone.setBackgroundResource(template.iconResId)
        binding.tvIconTablet.setBackgroundResource(template.iconResId)
        binding.tvIconPhone.text = template.titleAbbr
        binding.tvIconTablet.text = template.titleAbbr
        binding.tvTitlePhone.text = template.title
        binding.tvTitleTablet.text = template.title
        binding.tvUpdateTime.text = formatString(
            R.string.f_console_template_update_time_desc,
            DateUtils.formatMonthDayYear(template.updatedTimestamp * 1000)
        )
        binding.tvUpdateTimeTablet.text = binding.tvUpdateTime.text

        // In split mode the back button carries no text label.
        binding.tvBack.text = if (split) null else resources.getString(R.string.templates)
        binding.tvBack.setOnClickListener(this::onCloseClick)
        // Posting waits for layout, so ivQrCode.width is non-zero and the code is encoded at the
        // view's actual width.
        binding.ivQrCode.post { loadQrCode(binding) }

        binding.btnShare.setOnClickListener(this::onShareClick)
        binding.btnSave.setOnClickListener(this::onSaveClick)
    }

    private fun loadQrCode(binding: FragmentRemoteSignQrCodeBinding) {
        val qrCodeEncoder = QrCodeEncoder.encode(url, binding.ivQrCode.width)
        binding.ivQrCode.setImageBitmap(BitmapUtil.process(qrCodeEncoder))
    }

    private fun shareQrCode() {
        Analytics.event("temDetail_ShareSignQRCode").send()

        val bitmap = createQrBitmap() ?: return

        // The name is keyed by the URL hash, so sharing the same URL again overwrites the same
        // cache file; the image is written as JPEG at quality 75.
        val file = File(requireContext().externalCacheDir, "sign_qr_code_${url.hashCode()}.jpeg")
        file.outputStream().use { os ->
            bitmap.compress(Bitmap.CompressFormat.JPEG, 75, os)
            ShareUtil.share(
                requireContext(),
                ShareUtil.ShareInfo(imageFilePaths = listOf(file.absolutePath))
            )
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val root = inflater.inflate(R.layout.fragment_remote_sign_qr_code, container, false)
        binding = FragmentRemoteSignQrCodeBinding.bind(root)
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A missing split flag counts as false.
        template = JsonParser.fromJson(arguments?.getString(EXTRA_TEMPLATE), Template::class.java)
        split = arguments?.getBoolean(EXTRA_SPLIT) == true
        url = arguments?.getString(EXTRA_URL)

        bindTemplate()
    }

    override fun onDestroyView() {
        // Dropping the view binding here makes createQrBitmap and bindTemplate return early
        // afterwards.
        binding = null
        super.onDestroyView()
    }

    private fun closeFragment() {
        requireFragmentManager().popBackStack()
    }

    private fun onCloseClick(it: View) {
        closeFragment()
    }

    private fun onShareClick(it: View) {
        shareQrCode()
    }

    private fun onSaveClick(it: View) {
        saveBitmap()
    }

    /**
     * Argument keys that callers must use when building this fragment's Bundle.
     */
    companion object {
        @JvmField
        val EXTRA_URL = "url"

        @JvmField
        val EXTRA_TEMPLATE = "template"

        @JvmField
        val EXTRA_SPLIT = "split"
    }
}
