package com.obmenia.waiverforever.recentlysigned

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

/**
 * Single-statement helper that captures [activity]'s ViewModelStore in a zero-arg
 * lambda, used by the `viewModels()` delegate.
 */
inline fun viewModelStoreOf(activity: ComponentActivity): () -> ViewModelStore =
    { activity.viewModelStore }
