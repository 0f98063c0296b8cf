/*
 * Base FragmentActivity that wraps its base context with LocaleManager's locale configuration, so
 * every subclass starts with that configuration.
 */
package com.obmenia.app

import android.content.Context
import androidx.fragment.app.FragmentActivity
import app.ui.LocaleManager

open class BaseOldActivity: FragmentActivity() {

    override fun attachBaseContext(newBase: Context?) {
        super.attachBaseContext(
            LocaleManager.applyLocaleConfig(newBase))
    }
}
