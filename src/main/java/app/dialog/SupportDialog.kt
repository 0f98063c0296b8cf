/*
 * Builds a support dialog that shows a fixed support account and lets the user copy it. show does
 * all of the binding before it calls super.show. It rounds the card and the account row by outline
 * clipping, fills in the account text, and wires the copy, close and positive buttons.
 */
package app.dialog

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import com.obmenia.template.component.DialogBuilder
import com.obmenia.waiverforever.R
import app.binding.WechatDialogBinding
import app.ui.ToastUtils

class SupportDialog(context: Context) : DialogBuilder(context) {
    override fun getLayoutResId(): Int {
        return R.layout.dialog_support
    }

    private val supportAccount = "示例客服"

    override fun show() {
        val binding = WechatDialogBinding.bind(contentView)
        binding.root.outlineProvider = RoundedOutlineLarge()
        binding.root.clipToOutline = true
        binding.llWechat.outlineProvider = RoundedOutlineSmall()
        binding.llWechat.clipToOutline = true

        binding.tvWechatAccount.text =
            context.getString(R.string.wechat_support_account, supportAccount)

        binding.ivCopy.setColorFilter(context.resources.getColor(R.color.font_color_3C5292))

        binding.ivCopy.setOnClickListener {
            // If the clipboard service is unavailable, the tap does nothing; otherwise the account
            // goes on the clipboard and a short toast confirms it.
            val cm = context.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
            if (cm != null) {
                // 创建一个 ClipData 对象
                val clip = ClipData.newPlainText("text", supportAccount)
                cm.setPrimaryClip(clip)
                ToastUtils.showShort(R.string.copied)
            }
        }
        binding.ivClose.setOnClickListener {
            dismiss()
        }
        binding.btnPositive.setOnClickListener {
            dismiss()
        }
        super.show()
    }
}
