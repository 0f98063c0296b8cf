package com.obmenia.waiverforever.recentlysigned

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider

/**
 * Single-statement helper that captures [activity]'s default ViewModelProvider
 * factory in a zero-arg lambda, used by the `viewModels()` delegate.
 */
inline fun defaultViewModelFactory(activity: ComponentActivity): () -> ViewModelProvider.Factory =
    { activity.defaultViewModelProviderFactory }
