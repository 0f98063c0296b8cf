/*
 * Builds share intents and launches them through the system chooser. shareText sends plain text.
 * share picks the action and MIME type from how many image paths ShareInfo holds. It turns each
 * path into a content URI through the app's FileProvider, then adds the optional subject and text.
 */
package com.obmenia.waiverforever.utils

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.core.content.FileProvider
import com.obmenia.waiverforever.R
import java.io.File

object ShareUtil {
    @JvmStatic
    fun shareText(context: Context, text: String?) {
        val intent = Intent(Intent.ACTION_SEND).apply {
            type = "text/plain"
            putExtra(Intent.EXTRA_TEXT, text)
        }

        context.startActivity(Intent.createChooser(intent, context.getString(R.string.share_title)))
    }

    fun share(context: Context, shareInfo: ShareInfo) {
        val share = Intent().apply {
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        }

        if (shareInfo.imageFilePaths.isEmpty()) {
            share.action = Intent.ACTION_SEND
            share.type = "text/*"
        } else if (shareInfo.imageFilePaths.size == 1) {
            share.apply {
                action = Intent.ACTION_SEND
                putExtra(Intent.EXTRA_STREAM, toShareUri(context, shareInfo.imageFilePaths[0]))
                type = "image/*"
            }
        } else {
            share.apply {
                action = Intent.ACTION_SEND_MULTIPLE
                putParcelableArrayListExtra(Intent.EXTRA_STREAM, ArrayList(shareInfo.imageFilePaths.map {
                    toShareUri(context, it)
                }))
                type = "image/*"
            }
        }

        shareInfo.subject?.let {
            share.putExtra(Intent.EXTRA_SUBJECT, it)
        }

        shareInfo.text?.let {
            share.putExtra(Intent.EXTRA_TEXT, it)
        }

        val chooseIntent = Intent.createChooser(share, shareInfo.chooseTitle)
        // NEW_TASK lets the chooser start from a non-activity context. The URI grant flags are set
        // on the chooser as well as on the inner intent so that the chosen app receives the
        // content-URI permissions.
        chooseIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        chooseIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)

        context.startActivity(chooseIntent)
    }

    private fun toShareUri(context: Context, filePath: String): Uri = FileProvider.getUriForFile(context,
            "com.obmenia.waiverforever.file_provider",
            File(filePath))

    data class ShareInfo(val subject: String? = null,
                         val text: String? = null,
                         val chooseTitle: String? = null,
                         val imageFilePaths: List<String> = emptyList())
}
