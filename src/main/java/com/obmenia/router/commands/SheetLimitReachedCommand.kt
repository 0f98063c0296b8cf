/*
 * Handles the sheet_limit_reached route by opening the limit dialog activity; the URI and the
 * given context are not used.
 */
package com.obmenia.router.commands

import android.content.Context
import android.net.Uri

import com.obmenia.waiverforever.waivermanager.SheetLimitReachedDialogActivity

import app.ui.AppContext

import routing.Command

class SheetLimitReachedCommand : Command("sheet_limit_reached", "/tip") {
    override fun execute(
        context: Context,
        uri: Uri
    ): Boolean {
        // Started from the application context, not the context passed to execute.
        SheetLimitReachedDialogActivity.start(AppContext.getApplication())
        return true
    }
}
