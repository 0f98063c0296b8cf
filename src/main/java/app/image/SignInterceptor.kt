package app.image

import android.content.Context
import app.log.LogUtil
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

/**
 * Glide's global request listener: logs each image that fails to load (an expired signed URL
 * among them) with its cause. It never consumes the event, so the target still gets its error
 * drawable.
 */
class SignInterceptor(context: Context) : RequestListener<Any> {
    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Any>?, isFirstResource: Boolean): Boolean {
        LogUtil.errorWithCause("SignInterceptor", "[onLoadFailed] $model", e)
        return false
    }

    override fun onResourceReady(resource: Any?, model: Any?, target: Target<Any>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
        return false
    }
}
