/*
 * Gson names for wallpaper alignment. "top" and "bottom" also parse into START and END, so one
 * enum serves both axes.
 */
package com.obmenia.widget

import com.google.gson.annotations.SerializedName

enum class Alignment {
    @SerializedName(value = "left", alternate = ["top"])
    START,

    @SerializedName(value = "right", alternate = ["bottom"])
    END,

    @SerializedName(value = "center")
    CENTER,

    @SerializedName(value = "repeat")
    REPEAT,

    @SerializedName(value = "stretch")
    STRETCH
}
