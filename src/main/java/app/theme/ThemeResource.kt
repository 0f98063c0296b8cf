package app.theme

import com.google.gson.annotations.SerializedName

/** The files of a template's theme. */
class ThemeResource {
    @SerializedName("wallpaper")
    var wallpaper: WallpaperInfo? = null
}
