package com.obmenia.waiverforever.recentlysigned

import androidx.activity.ComponentActivity
import androidx.lifecycle.viewmodel.CreationExtras

/**
 * Single-statement helper that adapts an optional [extras] provider and an
 * [activity]'s default creation extras into a single zero-arg lambda, used by
 * the `viewModels()` delegate.
 */
inline fun creationExtrasOf(
    noinline extras: (() -> CreationExtras)?,
    activity: ComponentActivity,
): () -> CreationExtras =
    {
        extras?.invoke() ?: activity.defaultViewModelCreationExtras
    }
