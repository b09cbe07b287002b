/*
 * Logs messages through a replaceable sink, so callers can redirect or filter output without
 * changing any call site. The public static methods pick the current sink, which is the one passed
 * to setSink or, if that is null, a shared DefaultLogSink. BaseLogSink gives default overloads:
 * the two-argument error forwards to the three-argument one with a null exception, and the
 * three-argument methods do nothing. The concrete sinks override the three-argument methods they
 * write, and all writing ends in writeLog, which joins a message with an exception's stack trace
 * before sending it to logcat.
 */
package com.dalnera.talismans.ui.ghost_followers;

import android.util.Log;

/**
 * Static class for logging application messages.
 * <p>
 * Messages go through a replaceable {@link LogSink}.
 */
public class AppLog {

    public static void verbose(String tag, String message) {
        verbose(tag, message, null);
    }

    public static void verbose(String tag, String message, Exception ex) {
        getSink().verbose(tag, message, ex);
    }

    public static void info(String tag, String message) {
        // The info level has no sink method of its own, so info messages go to the sink's verbose
        // methods and appear at VERBOSE priority with DefaultLogSink.
        getSink().verbose(tag, message);
    }

    public static void info(String tag, String message, Exception ex) {
        getSink().verbose(tag, message, ex);
    }

    public static void error(String tag, String message) {
        getSink().error(tag, message);
    }

    public static void error(String tag, String message, Exception ex) {
        getSink().error(tag, message, ex);
    }

    /**
     * Passing null brings back the default sink, because getSink falls back to defaultSink
     * whenever this field is null.
     */
    public static void setSink(LogSink sink) {
        AppLog.sink = sink;
    }

    private static final LogSink defaultSink = new DefaultLogSink();
    private static LogSink sink;

    private static LogSink getSink() {
        return sink == null ? defaultSink : sink;
    }

    /**
     * Only errors are written here; verbose and info calls reach BaseLogSink's empty
     * three-argument verbose and are dropped.
     */
    public static class ErrorLogSink extends BaseLogSink {
        @Override
        public void error(String tag, String message, Throwable ex) {
            writeLog(Log.ERROR, tag, message, ex);
        }
    }

    public static class DefaultLogSink extends BaseLogSink {
        @Override
        public void verbose(String tag, String message, Throwable ex) {
            writeLog(Log.VERBOSE, tag, message, ex);
        }

        @Override
        public void error(String tag, String message, Throwable ex) {
            writeLog(Log.ERROR, tag, message, ex);
        }
    }

    public static abstract class BaseLogSink implements LogSink {

        @Override
        public void verbose(String tag, String message) {
            // Goes back through AppLog.info with a null exception, which calls the current sink's
            // three-argument verbose, so the two-argument overload never calls itself.
            AppLog.info(tag, message, null);
        }

        @Override
        public void verbose(String tag, String message, Throwable ex) {
        }

        @Override
        public void error(String tag, String message) {
            error(tag, message, null);

        }

        @Override
        public void error(String tag, String message, Throwable ex) {

        }
    }

    public interface LogSink {
        public void verbose(String tag, String message);

        public void verbose(String tag, String message, Throwable ex);

        public void error(String tag, String message);

        public void error(String tag, String message, Throwable ex);
    }

    private static void writeLog(int level, String tag, String message, Throwable ex) {
        // A null or empty message with no exception writes nothing; with an exception, the stack
        // trace becomes the whole message.
        if ((message == null || message.length() == 0)) {
            if (ex == null) {
                return;
            }
            message = Log.getStackTraceString(ex);
        } else if (ex != null) {
            // A message and an exception are joined as the message, a newline, then the stack
            // trace.
            message += '\n' + Log.getStackTraceString(ex);
        }

        // split long messages line by line so logcat does not cut them off
        if (message.length() < 4000) {
            Log.println(level, tagFor(tag), message);
        } else {
            // Long text is cut only at newlines, so each line becomes its own logcat entry with
            // the same level and tag.
            String[] lines = message.split("\n");
            for (String line : lines) {
                Log.println(level, tagFor(tag), line);
            }
        }
    }

    /**
     * Returns the tag unchanged, so the tag reaches logcat as the caller gave it.
     */
    private static String tagFor(String tag) {
        return tag;
    }
}
