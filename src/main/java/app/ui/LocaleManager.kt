/*
 * Holds an optional process-wide LocaleProvider and applies its locale. It sets the JVM default
 * locale, the locale and layout direction of the context's configuration, and, in
 * applyLocaleConfig, builds a context from that configuration. With no provider, or a provider
 * that returns null, every call leaves the locale unchanged.
 */
package app.ui

import android.content.Context
import java.util.Locale

object LocaleManager {
    @JvmField val instance = this

    interface LocaleProvider {
        fun getLocale(): Locale?
    }

    private var localeProvider: LocaleProvider? = null

    fun setLocaleProvider(localeProvider: LocaleProvider?) {
        LocaleManager.localeProvider = localeProvider
    }

    /**
     * Returns the given context unchanged when it is null or no locale is available.
     */
    fun applyLocaleConfig(context: Context?): Context? {
        if (null == context) {
            return context
        }

        var applied: Context = context

        localeProvider?.getLocale()?.let { locale ->
            Locale.setDefault(locale)
            Locale.getDefault()

            // The locale and layout direction are set on the Configuration object returned by
            // resources before a context is created from it.
            with(context.resources.configuration) {
                setLocale(locale)
                setLayoutDirection(locale)
                applied = context.createConfigurationContext(this)
            }
        }

        return applied
    }

    /**
     * Sets the default locale and edits the configuration object in place, but returns nothing.
     */
    fun applyLocaleToApplication(context: Context) {
        localeProvider?.getLocale()?.let { locale ->
            Locale.setDefault(locale)
            Locale.getDefault()
            context.applicationContext

            with(
                    context.resources
                            .configuration
            ) {
                setLocale(locale)
                setLayoutDirection(locale)
            }
        }
    }

    /**
     * Falls back to the JVM default locale when there is no provider or it returns null.
     */
    val locale: Locale
        get() = localeProvider?.getLocale() ?: Locale.getDefault()
}
