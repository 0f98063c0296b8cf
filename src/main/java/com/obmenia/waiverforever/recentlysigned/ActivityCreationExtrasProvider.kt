package com.obmenia.waiverforever.recentlysigned

import androidx.fragment.app.Fragment
import androidx.lifecycle.viewmodel.CreationExtras

class ActivityCreationExtrasProvider(
    private val extrasProvider: (() -> CreationExtras)?,
    private val fragment: Fragment
) : () -> CreationExtras {
    /**
     * Runs on every call; requireActivity throws IllegalStateException when the fallback is used
     * while detached.
     */
    override fun invoke(): CreationExtras {
        // Falls back to the activity's extras when no provider is given
        return extrasProvider?.invoke() ?: fragment.requireActivity().defaultViewModelCreationExtras
    }
}
