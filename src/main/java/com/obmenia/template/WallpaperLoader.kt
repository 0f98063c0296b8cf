/*
 * Shows a wallpaper in a WallpaperView: it clears the view to a default background, applies the
 * wallpaper's color, then fetches the image with Glide on the IO dispatcher and sets it back on
 * the main thread. The image is cached under the wallpaper's key rather than its URL. If the fetch
 * fails while the network is connected, the loader asks the refreshWallpaper callback for a new
 * wallpaper and loads that one instead. load() starts the work in a MainScope and cancel() ends
 * it.
 */
package com.obmenia.template

import app.ui.AppContext
import com.obmenia.waiverforever.R
import com.obmenia.waiverforever.utils.NetworkUtil
import com.obmenia.widget.WallpaperView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.model.GlideUrl as UrlCacheKey
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import app.log.LogUtil
import model.WallpaperDto
import coroutine.resumeWithValue
import utils.convertColor

internal class WallpaperLoader(
    private val wallpaperView: WallpaperView,
    private var wallpaper: WallpaperDto?,
    private val refreshWallpaper: ((WallpaperDto?) -> Unit) -> Unit,
) {
    /**
     * MainScope runs on the main dispatcher, so the view calls at the start of loadSuspend happen
     * on the UI thread; once cancelled, later load() calls do no work.
     */
    private val scope = MainScope()

    companion object {
        private const val TAG = "WallpaperLoader"
    }

    /**
     * Each call first resets the view, so a failed or empty wallpaper leaves the default
     * background; retryTimes caps how many times this recurses.
     */
    private suspend fun loadSuspend(wallpaper: WallpaperDto?, retryTimes: Int) {
        wallpaperView.setBitmap(null)
        wallpaperView.setBackgroundResource(R.color.wallpaper_background)

        if (wallpaper == null) return

        // The wallpaper background color is passed as the fallback, and the view's background
        // color is only replaced when the conversion yields a value.
        wallpaper.color.convertColor(
            wallpaperView.resources.getColor(R.color.wallpaper_background),
            true
        )?.let {
            wallpaperView.setBackgroundColor(it)
        }

        val wallpaperInfo = wallpaper.info
        // With no URL there is nothing to fetch, so the color set above stays.
        if (wallpaperInfo == null || wallpaperInfo.url.isNullOrEmpty()) return

        withContext(Dispatchers.IO) {
            try {
                // Cache the image under the wallpaper key rather than its URL
                val urlCacheKey = object : UrlCacheKey(wallpaperInfo.url!!) {
                    override fun getCacheKey(): String {
                        return wallpaperInfo.key
                    }
                }
                // The inner catch handles a failed fetch by retrying, while the outer catch logs
                // anything else but lets cancellation propagate.
                try {
                    LogUtil.debugFormat(
                        TAG,
                        "[loadSuspend] start, url: %s, key: %s",
                        wallpaperInfo.url,
                        wallpaperInfo.key
                    )
                    // submit().get() blocks the calling thread until Glide finishes, which is why
                    // this runs on Dispatchers.IO.
                    val bitmap =
                        Glide.with(wallpaperView)
                            .asBitmap()
                            .load(urlCacheKey)
                            .submit()
                            .get()
                    LogUtil.debug(TAG, "[loadSuspend] success")
                    withContext(Dispatchers.Main) {
                        // A view detached while the fetch ran is left untouched.
                        if (wallpaperView.isAttachedToWindow) {
                            wallpaperView.setBitmap(
                                bitmap,
                                wallpaperInfo.xAlignment!!,
                                wallpaperInfo.yAlignment!!,
                            )
                        }
                    }
                } catch (e: Exception) {
                    LogUtil.errorWithCause(TAG, "[loadSuspend] error, maybe retry", e)
                    // Starting from load(), retryTimes is 1, so one failure triggers at most one
                    // refresh and a second failure only logs.
                    if (retryTimes > 0 && NetworkUtil.isNetworkConnected(
                            AppContext.getApplication()
                        )
                    ) {
                        LogUtil.debug(TAG, "[loadSuspend] do retry")
                        val refreshed = refreshWallpaper()
                        if (refreshed != null) {
                            withContext(Dispatchers.Main) {
                                // The recursive call switches to Main because loadSuspend touches
                                // the view before it switches to IO itself.
                                loadSuspend(refreshed, retryTimes - 1)
                            }
                        }
                    }
                }
            } catch (e: Throwable) {
                if (e is CancellationException) throw e
                LogUtil.errorWithCause(TAG, "[loadSuspend] error", e)
            }
        }
    }

    /**
     * Suspends until the callback hands back a wallpaper, which may be null; cancelling the
     * coroutine while waiting ends the suspension.
     */
    private suspend fun refreshWallpaper(): WallpaperDto? {
        return suspendCancellableCoroutine { cont ->
            refreshWallpaper.invoke {
                cont.resumeWithValue(it)
            }
        }
    }

    fun cancel() {
        scope.cancel()
    }

    fun load() {
        scope.launch {
            loadSuspend(wallpaper, 1)
        }
    }
}
