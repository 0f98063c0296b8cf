/*
 * Checks that groupCreatedEvents yields only WaiverRequestGroupCreatedEvent values sent through
 * postEvent, skipping a post of another type such as a plain string.
 */
package com.obmenia.rn.tab.templates.waiverrequestlist

import android.os.Looper
import app.waiver.event.WaiverRequestGroupCreatedEvent
import com.obmenia.utils.postEvent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class GroupCreatedEventsTest {

    @Test
    fun postedEventReachesCollectorsOfItsTypeOnly() {
        val received = mutableListOf<WaiverRequestGroupCreatedEvent>()
        // Dispatchers.Unconfined starts the collector at once on the calling thread, and the
        // looper is drained so it is in place before anything is posted.
        val job = CoroutineScope(Dispatchers.Unconfined).launch {
            groupCreatedEvents().collect { received.add(it) }
        }
        shadowOf(Looper.getMainLooper()).idle()

        postEvent("another event")
        postEvent(WaiverRequestGroupCreatedEvent("template-1"))
        shadowOf(Looper.getMainLooper()).idle()

        // A freshly built event with template-1 must equal the received one, so events compare by
        // value; the job is cancelled afterwards so the collector does not outlive the test.
        assertEquals(listOf(WaiverRequestGroupCreatedEvent("template-1")), received)
        job.cancel()
    }
}
