/*
 * Saves a bitmap to the shared image store once write storage permission is granted, and reports
 * the outcome through a Boolean callback. saveBitmap hands the save to PermissionHelper as the
 * grant action and notifyDenied as the denial action, with the tip string passed along. getTempDir
 * is separate: it returns a "temp" folder in the external cache, creating it when needed.
 */
package app.ui

import android.Manifest
import android.content.ContentValues
import android.content.Context
import android.graphics.Bitmap
import android.provider.MediaStore
import androidx.fragment.app.FragmentActivity
import app.ui.PermissionHelper.requestPermissions
import java.io.File

object ImageSaver {
    @JvmField val instance = this
    fun getTempDir(context: Context): File =
            File(context.externalCacheDir, "temp").also {
                if (!it.exists()) {
                    it.mkdirs()
                }
            }

    fun saveBitmap(
        activity: FragmentActivity,
        bitmap: Bitmap,
        permissionTip: String,
        callback: (Boolean) -> Unit
    ) {
        // On grant the bitmap is written. On denial the callback receives false.
        requestPermissions(
                activity,
                { saveBitmapToGallery(activity, callback, bitmap) },
                { notifyDenied(callback) },
                permissionTip,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        )
    }

    private fun saveBitmapToGallery(
        activity: FragmentActivity,
        done: (Boolean) -> Unit,
        bitmap: Bitmap
    ) {
        // No columns are set on the new row.
        val cv = ContentValues()
        val cr = activity.contentResolver

        val uri = cr.insert(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                cv
        )
        var saved = false
        // The result stays false when insert returns null or no output stream opens. Otherwise it
        // is the result of compress, which writes JPEG at quality 100.
        if (null != uri) {
            saved = cr.openOutputStream(uri)?.use {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, it)
            } ?: false
        }

        done(saved)
    }

    private fun notifyDenied(cb: (Boolean) -> Unit) {
        cb(false)
    }
}
