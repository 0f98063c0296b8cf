/*
 * Provides a debug screen for editing the base server URL and picking a marketplace, which then
 * restarts the process so both take effect. The marketplace chosen in the dialog is held in
 * selectedServer until Save is pressed. Saving first checks the URL's syntax and stores it through
 * BaseUrlProvider. It then writes the chosen marketplace to MMKV under "debug_marketplace" and
 * kills the process one second later. The screen also shows this device's Wi-Fi address with port
 * 8801 and draws a wallpaper from cover_logo.
 */
package com.obmenia.waiverforever.settings

import android.annotation.SuppressLint
import android.content.DialogInterface
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.app.AlertDialog
import app.account.LocaleResolver
import app.attrs.BaseUrlProvider
import app.binding.ActivityDebugBinding
import crash.CrashLogger
import app.ui.ThreadUtils
import app.ui.ToastUtils
import user.CurrentUser
import com.obmenia.waiverforever.R
import com.obmenia.waiverforever.app.BaseActivity
import com.obmenia.waiverforever.utils.NetworkUtil
import com.obmenia.widget.Alignment
import com.obmenia.widget.WallpaperView
import com.tencent.mmkv.MMKV
import java.net.URI

class DebugActivity : BaseActivity() {
    private lateinit var binding: ActivityDebugBinding
    /**
     * Stays null until the user picks an item, and in that case Save leaves any stored marketplace
     * untouched.
     */
    private var selectedServer: String? = null

    @SuppressLint("SetTextI18n")
    private fun showServerPicker() {
        // -1 means no item is preselected, even if the session already has a marketplace.
        AlertDialog.Builder(this)
            .setSingleChoiceItems(
                LocaleResolver.getMarketplaces().toTypedArray(), -1
            ) { dialog: DialogInterface, which: Int ->
                onServerSelected(
                    dialog, which
                )
            }
            .create().show()
    }

    private fun onServerSelected(dialog: DialogInterface, which: Int) {
        // The list is fetched again and indexed by the tapped position, so it must come back in
        // the same order as when the dialog was built.
        val marketplaces = LocaleResolver.getMarketplaces().toTypedArray()
        this.selectedServer = marketplaces[which]
        binding.tvMarketplace.text = selectedServer
        dialog.dismiss()
    }

    private fun populateInfo() {
        binding.etServerUrl.setText(BaseUrlProvider.getBaseUrl(this))
        binding.tvMarketplace.text = CurrentUser.session().marketplace
        // The address is this device's Wi-Fi IP with port 8801 appended.
        binding.tvLocalServerUrl.text = NetworkUtil.getWifiIpAddress(this) + ":8801"
    }

    private fun bindClickListeners() {
        binding.btnSave.setOnClickListener { this.onApplyClicked(it) }
        binding.tvMarketplace.setOnClickListener { this.onPickClicked(it) }
    }

    private fun applyServerUrl() {
        val serverUrl = binding.etServerUrl.text.toString().trim()
        try {
            // An empty field skips the syntax check and is still stored as the base URL.
            if (!serverUrl.isEmpty()) {
                // URI.create throws on a malformed string; the catch shows a toast and returns
                // before the marketplace is saved and before the process is killed.
                URI.create(serverUrl)
            }
            BaseUrlProvider.setBaseUrl(this, serverUrl)
        } catch (e: Exception) {
            ToastUtils.showShort("服务器地址不合法")
            return
        }
        if (!this.selectedServer.isNullOrEmpty()) {
            MMKV.defaultMMKV().encode("debug_marketplace", this.selectedServer)
        }
        // The process is killed 1000 ms later, so the stored values are only read again when the
        // app is next started.
        ThreadUtils.postDelayed({ this.killApp() }, 1000)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityDebugBinding.inflate(LayoutInflater.from(this))
        val view = binding.getRoot()
        setContentView(view)
        bindClickListeners()
        populateInfo()
        val pw = findViewById<WallpaperView>(R.id.wallpaper)
        // The cast requires cover_logo to be a bitmap drawable; any other drawable type throws
        // ClassCastException.
        val drawable = getDrawable(R.drawable.cover_logo) as BitmapDrawable
        pw.setBitmap(drawable.bitmap, Alignment.END, Alignment.STRETCH)
    }

    private fun onApplyClicked(view: View?) {
        applyServerUrl()
    }

    private fun onPickClicked(view: View?) {
        showServerPicker()
    }

    private fun killApp() {
        android.os.Process.killProcess(android.os.Process.myPid())
    }

    fun testCrash(view: View?) {
        // Logs the current time in milliseconds, as text, through CrashLogger.
        CrashLogger.log("" + System.currentTimeMillis())
    }
}
