/*
 * Shows a thank-you screen after a template is signed, with the template's title, and closes it
 * from a Done button or a countdown. onCreate loads the template's settings by id and reads a
 * stored first-sign flag, then clears that flag at once. On a first sign it puts a hint layout
 * into the message area and starts no timer. Otherwise it shows the configured or default message
 * and a CountDownTimer calls finish when it runs out.
 */
package com.obmenia.waiverforever.home

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.CountDownTimer
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.binding.ActivitySignedTksBinding
import app.ui.HtmlLinkifier
import user.CurrentUser
import app.waiver.core.TemplateManager
import com.obmenia.rn.tab.templates.TemplateSettings
import com.obmenia.waiverforever.R
import com.obmenia.waiverforever.app.BaseActivity
import com.tencent.mmkv.MMKV
import kotlin.math.roundToLong

class SignedTksActivity : BaseActivity() {
    /**
     * 倒计时
     */
    private var timer: CountDownTimer? = null

    /**
     * 是否是第一次签署合同
     */
    private var isFirstSign = false

    private lateinit var binding: ActivitySignedTksBinding

    companion object {
        /**
         * NEW_TASK lets a non-Activity context start this screen; onCreate reads the "title" and
         * "id" extras.
         */
        fun start(context: Context, templateTitle: String, templateId: String) {
            val intent = Intent(context, SignedTksActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.putExtra("title", templateTitle)
            intent.putExtra("id", templateId)
            context.startActivity(intent)
        }
    }

    private fun onCloseClick(view: View) {
        finish()
    }

    private fun showCountdown(millisUntilFinished: Long) {
        // Integer division truncates, so 3999 ms shows "3".
        val count = (millisUntilFinished / 1000).toInt().toString()
        val tips = getString(R.string.signed_tks_tip_f, count)
        binding.tipText.text = HtmlLinkifier
            .colorText(tips, resources.getColor(R.color.text_color_primary), count)

    }

    private fun scheduleAutoFinish(settings: TemplateSettings?) {
        // A first sign hides the countdown and starts no timer, and back is blocked, so only Done
        // closes the screen.
        if (isFirstSign) {
            binding.tipText.visibility = View.GONE
            return
        }
        binding.tipText.visibility = View.VISIBLE
        // 读取用户配置的自动关闭时间
        var thankYouMessageDuration = settings?.let { (it.thankYouMessageDuration * 1000).roundToLong() } ?: 3000L
        // 不足3s的按3s计算
        thankYouMessageDuration = maxOf(thankYouMessageDuration, 3000L)

        // The timer runs one second past the duration and ticks every second: 2.4 s becomes 2400
        // ms, is raised to 3000, and the timer lasts 4000 ms.
        timer = object : CountDownTimer(thankYouMessageDuration + 1000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                showCountdown(millisUntilFinished)
            }

            override fun onFinish() {
                finish()
            }
        }
        timer?.start()
    }

    private fun showHintDialog() {
        val container = findViewById<ViewGroup>(R.id.fl_message)
        // Clearing first means the hint replaces whatever the container held.
        container.removeAllViews()
        LayoutInflater.from(container.context).inflate(R.layout.hint_dialog, container, true)
    }

    private fun showThankYouMessage(settings: TemplateSettings?) {
        // 显示用户配置的文案
        binding.messageText.text =
            if (TextUtils.isEmpty(settings?.thankYouMessage)) getString(R.string.signed_tks_message_default) else settings?.thankYouMessage
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivitySignedTksBinding.inflate(LayoutInflater.from(this))
        setContentView(binding.root)
        binding.poweredByIcon.setColorFilter(Color.WHITE)
        // The powered-by row shows only to users who are not logged in.
        binding.poweredByLayout.visibility = if (!CurrentUser.getInstance().isLogin()) View.VISIBLE else View.GONE
        val title = intent.getStringExtra("title")
        // The !! throws if the activity was started without an "id" extra.
        val settings = TemplateManager.getInstance().loadSettings(intent.getStringExtra("id")!!)
        // A first sign needs the stored flag and no custom message, but the flag is cleared either
        // way.
        isFirstSign = readFirstSign() && TextUtils.isEmpty(settings?.thankYouMessage)
        // 首次签署的提示只显示一次
        saveFirstSign(false)
        binding.titleText.text = title
        //whether hint dialog
        if (isFirstSign) {
            showHintDialog()
        } else {
            showThankYouMessage(settings)
        }
        //倒计时
        scheduleAutoFinish(settings)
        binding.doneButton.setOnClickListener { view: View ->
            onCloseClick(
                view
            )
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling stops onFinish from calling finish after destruction.
        timer?.cancel()
    }

    // 屏蔽返回键
    override fun onBackPressed() {}
    private fun readFirstSign(): Boolean {
        // Defaults to true while the key has never been written.
        return MMKV.defaultMMKV().decodeBool("is_first_sign", true)
    }

    private fun saveFirstSign(isFirstSign: Boolean) {
        MMKV.defaultMMKV().encode("is_first_sign", isFirstSign)
    }
}
