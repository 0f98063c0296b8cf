package model

import app.theme.WallpaperInfo

/** What the wallpaper view behind a form shows: a colour and, over it, an image. */
class WallpaperDto(val color: String?, val info: WallpaperInfo?)
