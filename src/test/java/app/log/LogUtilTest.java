/*
 * Configures LogUtil with file output in a temporary folder and checks several things. A new log
 * file prunes the oldest files down to the file count. A message that would push a file past its
 * size limit starts a new file. Appenders passed to init replace the defaults and drop entries
 * below their level. errorWithCause writes the stack trace. Files are written on a looper thread
 * named "LogFile", so each test flushes it before reading.
 */
package app.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.Log;

import app.log.appender.FileAppender;
import app.log.appender.LogAppender;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class LogUtilTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Waits until the log file thread has written everything queued. */
    private static void flush() {
        // Only the "LogFile" looper is idled; other loopers are left alone.
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            if ("LogFile".equals(looper.getThread().getName())) {
                shadowOf(looper).idle();
            }
        }
    }

    private static String[] names(File dir) {
        String[] names = dir.list();
        // Names are timestamps of the form yyyyMMddHHmmss, so sorting by name sorts from oldest to
        // newest.
        Arrays.sort(names);
        return names;
    }

    private static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void newLogFileLeavesOnlyTheNewestFileCount() throws IOException {
        File dir = tmp.newFolder("log");
        for (String old : new String[]{"20200101000000.txt", "20200101000001.txt", "20200101000002.txt"}) {
            new File(dir, old).createNewFile();
        }
        // Size limit 1000 and file count 3: the new file makes four, so the oldest, ending in 000,
        // is deleted.
        LogUtil.init(new LogUtil.LogConfigBuilder().setEnabled(true).setFile(dir.getPath(), 1000, 3));

        LogUtil.info("Test", "hello");
        flush();

        String[] names = names(dir);
        assertEquals(3, names.length);
        assertEquals("20200101000001.txt", names[0]);
        assertEquals("20200101000002.txt", names[1]);
        // The last name in order is the new file, holding the one line written.
        assertTrue(read(new File(dir, names[2])).endsWith(" I/Test hello\n"));
    }

    @Test
    public void messagePassingMaxFileSizeGoesToANewFile() throws Exception {
        File dir = tmp.newFolder("log");
        // A 60-byte limit, small enough that the second message cannot join the first file.
        LogUtil.init(new LogUtil.LogConfigBuilder().setEnabled(true).setFile(dir.getPath(), 60, 10));
        LogUtil.info("Test", "first");
        flush();
        // File names have one-second resolution.
        Thread.sleep(1050 - System.currentTimeMillis() % 1000);

        LogUtil.info("Test", "second, long enough to pass sixty bytes");
        flush();

        String[] names = names(dir);
        assertEquals(2, names.length);
        assertTrue(read(new File(dir, names[0])).endsWith("I/Test first\n"));
        assertTrue(read(new File(dir, names[1])).endsWith("I/Test second, long enough to pass sixty bytes\n"));
    }

    @Test
    public void appendersGivenToInitReplaceDefaultsAndFilterByLevel() throws IOException {
        File dir = tmp.newFolder("log");
        // Only this INFO-level file appender is active, so debug output is dropped and nothing
        // else writes.
        LogUtil.init(new LogUtil.LogConfigBuilder().setEnabled(true)
                .setAppenders(Collections.<LogAppender>singletonList(
                        new FileAppender(dir.getPath(), 100000, 10, Log.INFO))));

        LogUtil.debug("Test", "dropped");
        LogUtil.info("Test", "kept");
        LogUtil.warn("Test", "warned");
        flush();

        // With one appender and a large size limit there is a single file.
        String text = read(dir.listFiles()[0]);
        assertFalse(text.contains("dropped"));
        assertTrue(text.contains("I/Test kept\n"));
        assertTrue(text.contains("W/Test warned\n"));
    }

    @Test
    public void errorWithCauseWritesTheStackFrames() throws IOException {
        File dir = tmp.newFolder("log");
        LogUtil.init(new LogUtil.LogConfigBuilder().setEnabled(true).setFile(dir.getPath(), 100000, 10));

        LogUtil.errorWithCause("Test", "failed", new IllegalStateException("boom"));
        flush();

        String text = read(dir.listFiles()[0]);
        assertTrue(text.contains("E/Test failed\n"));
        // The trace includes this test method's own frame, which shows that the frames were
        // written and not only the message.
        assertTrue(text.contains("LogUtilTest.errorWithCauseWritesTheStackFrames"));
    }
}
