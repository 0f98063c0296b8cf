/*
 * Suspends while the fragment's view model loads detail for the fragment's waiver id.
 */
package com.obmenia.waiverforever.recentlysigned

internal class LoadPageDetailStep(private val fragment: SingleWaiverDetailFragment) {
    suspend fun run() {
        fragment.viewModel.loadPageDetail(fragment.waiverId)
    }
}
