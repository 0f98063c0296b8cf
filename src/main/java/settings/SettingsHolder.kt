package settings

import com.obmenia.template.model.DocSettings

/**
 * The global settings of the document being signed. Until a document sets them, and when it has
 * none, the defaults of DocSettings apply.
 */
object SettingsHolder {
    @JvmField val instance = this

    private var settings = DocSettings()

    fun apply(settings: DocSettings?) {
        this.settings = settings ?: DocSettings()
    }

    fun current(): DocSettings = settings

    val mandatoryType: DocSettings.MandatoryType
        get() = settings.mandatoryType

    val isColonAfterTitle: Boolean
        get() = settings.autoAppendColon
}
