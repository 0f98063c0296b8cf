package app.theme

import com.google.gson.annotations.SerializedName
import com.obmenia.widget.Alignment

/**
 * A theme's wallpaper image: where to load it, the key it is cached under, and how it is placed
 * across and down the form.
 */
class WallpaperInfo {
    @SerializedName("url")
    var url: String? = null

    @SerializedName("key")
    var key: String = ""

    @SerializedName("x_alignment")
    var xAlignment: Alignment? = Alignment.STRETCH

    @SerializedName("y_alignment")
    var yAlignment: Alignment? = Alignment.STRETCH
}
