/*
 * Runs a suspend block on the owner's lifecycle scope, restarting it each time the owner reaches
 * RESUMED and cancelling it when it drops below.
 */
package com.obmenia.extensions

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

fun LifecycleOwner.launchRepeatOnLifecycleResumed(block: suspend CoroutineScope.() -> Unit) {
    lifecycleScope.launch { repeatOnLifecycle(Lifecycle.State.RESUMED) { block() } }
}
