/*
 * Pairs a filter id with its display string resource, and load turns a template list into the list
 * shown for that filter. The ids "recently_used" and "recently_updated" fetch the list from the
 * server instead of using the input, "a-z" sorts the input by title, and any other id keeps the
 * input as given. The stored show_disabled_template preference, true by default, then decides
 * whether disabled templates are dropped from the result.
 */
package com.obmenia.rn.tab.templates.filter

import androidx.annotation.StringRes
import com.obmenia.utils.BusinessException
import com.obmenia.waiverforever.ktx.extension.apiService
import com.obmenia.waiverforever.ktx.extension.callWithRetry
import com.obmenia.waiverforever.utils.SharedPrefUtils
import com.obmenia.waiverforever.waivermanager.model.Template
import app.ui.AppContext

data class Type(
    val id: String,
    @StringRes val nameResId: Int
) {
    @Throws(BusinessException::class)
    suspend fun load(list: List<Template>): List<Template> {
        var result: List<Template> = list
        when {
            // Deactivated templates are returned as-is, regardless of the display preference
            id == "deactivated" -> {
                return list.filter { it.isDisabled }
            }
            id == "recently_used" || id == "recently_updated" -> {
                // The server list replaces the input entirely, and the !! throws if the retried
                // call yields null.
                result = apiService().getTemplates(mapOf("filter" to id)).callWithRetry()!!
            }
            id == "a-z" -> {
                result = list.sortedBy { it.title }
            }
        }
        val showDeactivatedTemplates = SharedPrefUtils.getBoolean(
            AppContext.getApplication(),
            "show_disabled_template",
            true
        )
        if (showDeactivatedTemplates) {
            return result
        } else {
            return result.filter { !it.isDisabled }
        }
    }

}
