/*
 * Sends the fragment's review-waiver-detail event once each time run is called.
 */
package com.obmenia.waiverforever.recentlysigned

class ReviewEventJob(private val fragment: SingleWaiverDetailFragment) {

    suspend fun run() {
        fragment.sendReviewWaiverDetailEvent()
    }

}
