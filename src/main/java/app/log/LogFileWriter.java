/*
 * Writes log records to rotating text files on one background thread shared by all instances.
 * enqueue stamps a record with the current time and posts it to that thread. There the handler
 * formats a line, adds one line per stack frame and appends the text to the current file. A new
 * file is begun when a write would push the file past maxFileSize, and once a write creates a
 * file, the oldest files in the directory are deleted down to maxFileCount. File state is touched
 * only on the worker thread, so messages are written in the order they were enqueued.
 */
package app.log;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import app.ui.IoUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

public class LogFileWriter {

    private static final HandlerThread thread;

    static {
        thread = new HandlerThread("LogFile");
        // Started once at class load and shared by every writer.
        thread.start();
    }

    private final Handler handler;

    public LogFileWriter(File dir, long maxFileSize, int maxFileCount) {
        handler = new Handler(thread.getLooper(), new FileLogHandler(dir, maxFileSize, maxFileCount));
    }

    /**
     * Maps the android.util.Log level constants to single-letter tags.
     */
    private static String levelName(int level) {
        switch (level) {
            case android.util.Log.VERBOSE:
                return "V";
            case android.util.Log.DEBUG:
                return "D";
            case android.util.Log.INFO:
                return "I";
            case android.util.Log.WARN:
                return "W";
            case android.util.Log.ERROR:
                return "E";
            case android.util.Log.ASSERT:
                return "A";
        }
        // Levels not listed give null, and String.format prints that as "null".
        return null;
    }

    public void enqueue(int level, String tag, String msg, Throwable throwable) {
        LogRecord record = new LogRecord();
        record.level = level;
        record.tag = tag;
        record.message = msg;
        record.throwable = throwable;
        record.timestamp = System.currentTimeMillis();
        // The what code is not read; handleMessage uses only obj.
        handler.sendMessage(handler.obtainMessage(0, record));
    }

    public void log(int level, String tag, String msg) {
        enqueue(level, tag, msg, null);
    }

    /**
     * Carries one record from the calling thread to the worker thread as Message.obj.
     */
    private static class LogRecord {

        public String tag;

        public String message;

        public long timestamp;

        public int level;

        public Throwable throwable;
    }

    private static final class FileLogHandler implements Handler.Callback {

        private File dir;

        private File file;

        private long maxSize;

        private int maxCount;

        public FileLogHandler(File dir, long maxSize, int maxCount) {
            this.dir = dir;
            // The name comes from the construction time; the file appears only on the first write.
            this.file = new File(dir, newFileName());
            this.maxSize = maxSize;
            this.maxCount = maxCount;
        }

        private void write(String msg) {
            BufferedWriter bw = null;
            try {
                // This compares the file's length in bytes with the message's length in chars, so
                // UTF-8 text beyond ASCII can overshoot maxSize slightly. With maxSize 1000, a
                // 950-byte file and a 60-char message, a new file is begun. A rollover within the
                // same second as the current name gets the same name and appends to that file.
                if (file.length() + msg.length() > maxSize) {
                    file = new File(dir, newFileName());
                }
                // Checked before writing, because the write creates the file.
                boolean newFile = !file.exists();
                try {
                    OutputStreamWriter writer = new OutputStreamWriter(new FileOutputStream(file, true), "utf-8");
                    bw = new BufferedWriter(writer);

                    bw.write(msg);
                    bw.flush();

                } catch (Exception e) {
                    // A failed write is printed and dropped; the record is not retried.
                    e.printStackTrace();
                }
                // A file begun by this write can take the directory past maxCount.
                if (newFile) {
                    deleteOldestFiles();
                }
            } finally {
                IoUtils.closeQuietly(bw);
            }
        }

        @Override
        public boolean handleMessage(Message message) {
            LogRecord logRecord = (LogRecord) message.obj;
            // The time printed is record.timestamp, when the message was enqueued.
            String logmsg = String.format(Locale.ENGLISH, "%s %s/%s %s",
                    new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.ENGLISH).format(logRecord.timestamp),
                    levelName(logRecord.level), logRecord.tag, logRecord.message);

            StringBuilder msg = new StringBuilder();
            msg.append(logmsg).append("\n");

            // 如果有错误信息，错误信息也打印到文本
            if (logRecord.throwable != null) {
                StackTraceElement[] arr = logRecord.throwable.getStackTrace();
                for (StackTraceElement element : arr) {
                    // Only the throwable's stack frames are written, not its message or its
                    // causes.
                    msg.append(element.toString()).append("\n");
                }
            }

            // 执行写操作
            write(msg.toString());
            return true;
        }

        /**
         * Names are timestamps, so name order is age order: the oldest files go until maxCount are
         * left.
         */
        private void deleteOldestFiles() {
            File[] files = dir.listFiles();
            if (files == null || files.length <= maxCount) {
                return;
            }
            Arrays.sort(files);
            // With seven files and maxCount 5, indexes 0 and 1, the two lowest names, are deleted.
            // listFiles returns every file in the directory, not only this writer's .txt files.
            for (int i = 0; i < files.length - maxCount; i++) {
                files[i].delete();
            }
        }

        private String newFileName() {
            return (new SimpleDateFormat("yyyyMMddHHmmss", Locale.ENGLISH).format(new Date()) + ".txt");
        }
    }

}
