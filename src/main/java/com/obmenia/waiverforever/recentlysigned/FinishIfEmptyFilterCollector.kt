package com.obmenia.waiverforever.recentlysigned

import kotlinx.coroutines.flow.FlowCollector

/** Passes on only the values that are true. */
class FinishIfEmptyFilterCollector<T>(
    private val downstream: FlowCollector<T>,
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        // Every value must be a Boolean, or the cast throws ClassCastException.
        if (value as Boolean) {
            downstream.emit(value)
        }
    }
}
