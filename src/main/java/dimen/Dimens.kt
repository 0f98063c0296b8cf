package dimen

import android.content.res.Resources
import app.ui.AppContext
import app.ui.DensityUtils

fun Resources.dpToPx(dp: Int): Float = DensityUtils.dpToPx(this, dp)

/**
 * Whole pixels at the application's density.
 */
val Float.dp: Int
    get() = DensityUtils.dpToPx(AppContext.getApplication(), this)
