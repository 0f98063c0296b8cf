package app.transition

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions

object DrawableTransitions {
    /** The transition every drawable load gets unless its request sets another: a cross-fade. */
    @JvmStatic
    fun defaultTransition(): DrawableTransitionOptions = DrawableTransitionOptions.withCrossFade()
}
