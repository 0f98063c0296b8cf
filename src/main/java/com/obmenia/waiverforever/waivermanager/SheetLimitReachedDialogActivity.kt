/*
 * Shows a non-cancelable-by-outside-touch dialog telling the user their sheet limit is reached,
 * hosted by an activity that exists only to show that dialog and finishes when it is dismissed.
 * onCreate logs an event and builds the dialog; its buttons open either a web page or the bonus
 * sheets screen. The web page URL carries the limit value read from the upload manager's last
 * error, parsed as a string map, plus user name and access token.
 */
package com.obmenia.waiverforever.waivermanager

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.obmenia.waiverforever.R
import com.obmenia.waiverforever.app.AppUrls
import com.obmenia.waiverforever.bonussheets.BonusSheetsActivity
import com.obmenia.waiverforever.utils.ActivityLauncher

import user.CurrentUser as AccountStore

import app.ui.UrlParams
import app.ui.JsonParser

import app.report.EventTracker

import java.util.LinkedHashMap

import app.upload.UploadManager

import me.jessyan.autosize.internal.CancelAdapt

import purchase.PurchaseManager

import app.network.TokenStore

import com.google.gson.reflect.TypeToken


class SheetLimitReachedDialogActivity: Activity(), CancelAdapt {


    companion object {

        @JvmStatic
        fun start(context: Context?) {
            ActivityLauncher.startActivity(
                context!!, Intent(context, SheetLimitReachedDialogActivity::class.java))
        }

    }


    private fun openSheetLimitPage() {
        // The limit comes from the JSON payload of the last upload error.
        val lastError = UploadManager.getInstance().lastError
        val map =
            if (lastError != null)
                JsonParser.fromJson<Map<String, String>>(
                    lastError.data,
                    SheetLimitTypeToken().getType()
                )
            else null
        val sheetLimit = if (lastError != null && map != null) map["sheet_limit"] else ""

        val url = AppUrls.getSheetLimitUrl(this)
        // LinkedHashMap keeps the query parameters in insertion order when appended to the URL.
        val params = LinkedHashMap<String, String>()
        params["username"] = AccountStore.getUserConfig().name
        params["limit_count"] = sheetLimit ?: ""
        params["app_version"] = "3.56.4"
        params["access_token"] = TokenStore.getToken()
        ActivityLauncher.openUrl(this, UrlParams.appendParams(url, params))
    }


    private fun showLimitDialog() {
        val builder = AlertDialog.Builder(this)
            .setTitle(R.string.sheet_limit_reached_dialog_title)
            .setMessage(R.string.sheet_limit_reached_dialog_message)

        // Premium users get two buttons (the limit page as negative, bonus sheets as positive);
        // everyone else gets a single positive button for the limit page.
        if (PurchaseManager.getInstance().isPremium()) {
            builder.setNegativeButton(R.string.sheet_limit_reached_dialog_btn) { _, _ ->
                openSheetLimitPage()
            }.setPositiveButton(R.string.buy_bonus_sheets) { _, _ ->
                BonusSheetsActivity.start(
                    this, "SheetLimitReached"
                )
            }
        } else {
            builder.setPositiveButton(R.string.sheet_limit_reached_dialog_btn) { _, _ -> openSheetLimitPage() }
        }
        val dialog = builder.create()

        dialog.setCanceledOnTouchOutside(false)
        // Any button press, or a back-press cancel, dismisses the dialog, and this listener then
        // closes the host activity.
        dialog.setOnDismissListener {
            finish()
        }
        dialog.show()
    }

    override fun finish() {
        super.finish()
        // Replaces the default close transition with no enter animation and R.anim.no_anim as
        // exit.
        overridePendingTransition(0, R.anim.no_anim)
    }

    override fun onCreate(
        savedInstanceState: Bundle?
    ) {
        super.onCreate(savedInstanceState)

        // Runs on every onCreate, so an activity recreation logs the event and shows the dialog
        // again.
        EventTracker("SheetLimitReached").track()
        showLimitDialog()
    }

    /**
     * Subclassing TypeToken keeps the Map<String, String> type argument available to Gson at
     * runtime despite erasure.
     */
    private class SheetLimitTypeToken : TypeToken<Map<String, String>>()
}
