package app.theme

import android.content.Context
import com.google.gson.annotations.SerializedName
import com.obmenia.waiverforever.R
import model.WallpaperDto
import theme.ColorOverrides
import utils.convertColor

/**
 * A template's theme, read with Gson from its "theme" JSON: the colour of its buttons, the colours
 * behind the form and behind its fields, and its wallpaper.
 */
class ThemeConfig {
    @SerializedName("color")
    var color: String? = null

    @SerializedName("background_color")
    var backgroundColor: String? = null

    @SerializedName("field_background_color")
    var fieldBackgroundColor: String? = null

    @SerializedName("resource")
    var resource: ThemeResource? = null

    /** What the wallpaper view shows: the colour behind the form and the wallpaper image. */
    fun getWallpaperUrl(): WallpaperDto = WallpaperDto(backgroundColor, resource?.wallpaper)

    /**
     * Makes this theme the one the form is drawn with: each colour it sets overrides its colour
     * resource, and the resources apply where it sets none.
     */
    fun resolveDefaults(context: Context) {
        ColorOverrides.clear()
        ColorOverrides.put(R.color.colorPrimary, color.convertColor(0, false))
        ColorOverrides.put(R.color.defaultBackground, backgroundColor.convertColor(0, false))
        ColorOverrides.put(R.color.fieldBackground, fieldBackgroundColor.convertColor(0, false))
        ColorOverrides.put(R.color.html_background, fieldBackgroundColor.convertColor(0, false))
    }
}
