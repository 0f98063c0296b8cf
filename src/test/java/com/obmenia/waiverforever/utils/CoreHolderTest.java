/*
 * Checks that a TaskParams posted to the shared core bus from another thread reaches a registered
 * subscriber's onEventMainThread once the main looper runs. The subscriber is unregistered at the
 * end.
 */
package com.obmenia.waiverforever.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import database.DocDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CoreHolderTest {

    /**
     * Public and static with a public handler, so the bus can create no instance of it and can
     * call its handler by that name.
     */
    public static class Subscriber {
        /**
         * Records each event in the order it arrives, so the test can check both the count and
         * that the same object came through.
         */
        final List<CoreHolder.TaskParams> received = new ArrayList<>();

        public void onEventMainThread(CoreHolder.TaskParams params) {
            received.add(params);
        }
    }

    @Test
    public void taskParamsPostedFromAnotherThreadReachOnEventMainThread() throws InterruptedException {
        Subscriber subscriber = new Subscriber();
        CoreHolder.getCore().register(subscriber);
        final CoreHolder.TaskParams params = new CoreHolder.TaskParams(DocDatabase.CHANGED, new Bundle());

        Thread poster = new Thread(() -> CoreHolder.getCore().post(params));
        poster.start();
        // Joining ensures the post has happened before the looper runs. Idling the main looper
        // then delivers the event on the main thread.
        poster.join();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Collections.singletonList(params), subscriber.received);
        // Unregistering keeps this subscriber from receiving events in later tests, since the core
        // is shared.
        CoreHolder.getCore().unregister(subscriber);
    }
}
