/*
 * Exercises the sample waiver without signing in: the backend is started and the app pointed at
 * it, but no session is created. A generic helper turns a callback-style call into a value by
 * polling until either branch has stored something. One test fetches the demo template, fills an
 * email into its content, uploads it and inspects the waiver the backend stored. The other opens
 * the document screen on a template the backend refuses and reads the toast.
 */
package com.obmenia.waiverforever.home;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.google.gson.JsonObject;
import com.obmenia.waiverforever.R;
import com.obmenia.waiverforever.bean.ResultDoc;
import com.obmenia.waiverforever.utils.Callback2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicReference;

import app.account.ContentRecord;
import app.waiver.core.WaiverCacheManager;
import backend.BackendServer;
import json.JsonData;
import testing.AppTesting;

/**
 * Job 1.12: the landing page's sample waiver is fetched without signing in, signed and uploaded
 * directly; a template not open for signing is refused with the backend's reason.
 */
@RunWith(RobolectricTestRunner.class)
public class DemoWaiverTest {
    private BackendServer backend;

    @Before
    public void startBackend() throws Exception {
        backend = BackendServer.start(0);
        AppTesting.pointAt(backend);
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /** Runs a callback-style call and answers what reached it: the value, or the error message. */
    private static <T> Object outcome(java.util.function.Consumer<Callback2<T>> call) throws InterruptedException {
        // An AtomicReference is used because the callback may run on another thread while the test
        // thread polls.
        AtomicReference<Object> outcome = new AtomicReference<>();
        call.accept(new Callback2<T>() {
            @Override
            public void onSuccess(T result) {
                // A success with no value, as the Void upload gives, is stored as "success", so
                // null can keep meaning that no answer has come yet.
                outcome.set(result == null ? "success" : result);
            }

            @Override
            public void onError(String code, String message, Throwable t) {
                // An error is stored as a string starting with "error: ", so a failed call ends
                // the wait and shows its message in the assertion.
                outcome.set("error: " + message);
            }
        });
        AppTesting.await(() -> outcome.get() != null);
        return outcome.get();
    }

    @Test
    public void sampleWaiverIsSignedAndUploadedDirectly() throws Exception {
        // The cast is needed because outcome returns Object; if the fetch fails, the "error: "
        // string arrives here and the cast throws ClassCastException.
        ContentRecord record = (ContentRecord) DemoWaiverTest.<ContentRecord>outcome(cb -> WaiverCacheManager.getInstance().fetchTemplate("demo", cb));
        ResultDoc doc = new ResultDoc(record, RuntimeEnvironment.getApplication());
        JsonData filled = new JsonData(record.getRawContent());
        // Position 1 of doc_content is the entry that gets the email; only this parsed copy
        // changes, and it becomes the document's content on the next line.
        filled.getArray("doc_content").getObject(1).put("email", "ivy@mail.test");
        doc.setContentJSON(filled.toString());

        assertEquals("success", DemoWaiverTest.<Void>outcome(cb -> WaiverCacheManager.getInstance().uploadDoc(doc, cb)));
        // The last element is the waiver just uploaded, since stored waivers are read from the end
        // of the list.
        JsonObject stored = backend.waivers.get(backend.waivers.size() - 1).getAsJsonObject();
        assertEquals("acc-demo", stored.get("account").getAsString());
        // The stored account and source show that the upload went out under the demo account as a
        // remote signing.
        assertEquals("WF_REMOTE_SIGN", stored.get("source").getAsString());
    }

    @Test
    public void templateNotOpenForSigningIsRefusedWithTheReason() throws Exception {
        // The mode extra together with the template key makes the screen fetch that template; the
        // backend refuses it, and the screen's toast carries the refusal text.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DocumentActivity.class)
                .putExtra("mode", 2).putExtra("doc_key", "t-1");
        Robolectric.buildActivity(DocumentActivity.class, intent).setup();
        AppTesting.await(() -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals("This waiver is not open for signing", ShadowToast.getTextOfLatestToast());
    }
}
