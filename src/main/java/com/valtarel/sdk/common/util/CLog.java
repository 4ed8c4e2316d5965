/*
 * Debug logging helper that writes messages to Android's Log, each prefixed with the caller's file
 * name and line number taken from the current thread's stack trace. Whether anything prints and
 * which tag is used start as on and "APMS", and are replaced from properties values by
 * setDebugMode and setDebugName. It also gives each thread a reusable String formatter, and offers
 * small byte-array helpers for single bytes, big-endian ints and concatenation.
 */
package com.valtarel.sdk.common.util;

import android.content.Context;
import android.util.Log;

import com.valtarel.sdk.IAPMSConsts;

import java.util.Formatter;

/**
 * Clog for Log debug
 */
public class CLog implements IAPMSConsts {
    /**
     * Starts true, so messages print before setDebugMode has read the properties file; every
     * printLog call checks it first.
     */
    private static Boolean isPrintLog = true;

    // Log Level Setting
    private static final int LOG_D = 0;
    private static final int LOG_I = 1;
    private static final int LOG_W = 2;
    private static final int LOG_E = 3;

    public static final int DEBUG_LEVEL = LOG_D;

    // Log Tag
    private static String TAG = "APMS";

    public static final byte[] LOG_SPLIT_ITEM = { 0x2C }; // ',' comma
    public static final byte[] LOG_SPLIT_LINE = { '\r' };

    /**
     * Wraps one Formatter around one StringBuilder so repeated calls reuse the same buffer; it is
     * not shared between threads because thread_local_formatter gives each thread its own
     * instance.
     */
    private static class ReusableFormatter {

        private final Formatter formatter;
        private final StringBuilder builder = new StringBuilder();

        public ReusableFormatter() {
            formatter = new Formatter(builder);
        }

        public String format(String msg, Object... args) {
            formatter.format(msg, args);
            String s = builder.toString();

            // Clearing the builder after copying its text keeps the next format call from
            // appending to this call's output.
            builder.setLength(0);

            return s;
        }
    }

    /**
     * Each thread gets its own formatter, created lazily on its first get.
     */
    private static final ThreadLocal<ReusableFormatter> thread_local_formatter = new ThreadLocal<ReusableFormatter>() {
        @Override
        protected ReusableFormatter initialValue() {
            return new ReusableFormatter();
        }
    };

    /**
     * SET DEBUG MODE BY PROPERTIES FILE
     * 
     * @param con
     */
    public static void setDebugMode(Context con) {
        String flag = ProPertiesFileUtil.getString(con, "debug_flag");
        // Any value other than exactly "Y" turns logging off, including "y".
        isPrintLog = flag.equals("Y");
    }

    /**
     * SET DEBUG TAG NAME BY PROPERTIES FILE
     * 
     * @param con
     */
    public static void setDebugName(Context con) {
        String tag = ProPertiesFileUtil.getString(con, "debug_tag");
        // When StringUtil.isEmpty reports the tag empty, TAG becomes "" rather than keeping the
        // default "APMS".
        TAG = (!StringUtil.isEmpty(tag)) ? tag : "";
    }

    /**
     * 로그 문자열 조합
     * 
     * @param msg
     *            : 출력할 로그문자열
     */
    public static String format(String msg, Object... args) {
        ReusableFormatter formatter = thread_local_formatter.get();

        return formatter.format(msg, args);
    }

    /**
     * Log print
     * 
     * @param logLevel
     *            : 로그 레벨 (LOG_D, LOG_I, LOG_W, LOG_E)
     * @param log
     *            : 디버깅 로그
     */
    private static void printLog(int logLevel, String log) {

        if (!isPrintLog) {
            return;
        }

        // There are no breaks: with DEBUG_LEVEL at LOG_D, control enters at the first case and
        // falls through all four checks, so only the one matching logLevel prints. Raising
        // DEBUG_LEVEL to LOG_W would enter at LOG_W and silence debug and info messages.
        switch (DEBUG_LEVEL) {
        case LOG_D:
            if (logLevel == LOG_D) {
                Log.d(TAG, log);
            }
        case LOG_I:
            if (logLevel == LOG_I) {
                Log.i(TAG, log);
            }
        case LOG_W:
            if (logLevel == LOG_W) {
                Log.w(TAG, log);
            }
        case LOG_E:
            if (logLevel == LOG_E) {
                Log.e(TAG, log);
            }
        }
    }

    /**
     * Log print
     * 
     * @param tag
     *            : 지정된 로그택
     * @param logLevel
     *            : 로그 레벨 (LOG_D, LOG_I, LOG_W, LOG_E)
     * @param log
     *            : 디버깅 로그
     */
    private static void printLog(String tag, int logLevel, String log) {

        if (!isPrintLog) {
            return;
        }

        switch (DEBUG_LEVEL) {
        case LOG_D:
            if (logLevel == LOG_D) {
                Log.d(tag, log);
            }
        case LOG_I:
            if (logLevel == LOG_I) {
                Log.i(tag, log);
            }
        case LOG_W:
            if (logLevel == LOG_W) {
                Log.w(tag, log);
            }
        case LOG_E:
            if (logLevel == LOG_E) {
                Log.e(tag, log);
            }
        }
    }

    /**
     * get filename of caller(a_nDepth에 따라 StackTrace 깊이를 지정함)
     * 
     * @param a_nDepth
     *            : StackTrace 깊이
     * @return 호출한
     *         파일명
     */
    private static final String getFileName(int a_nDepth) {
        try {
            // a_nDepth counts frames from the top of the stack, so the result depends on the exact
            // call chain; an index past the end is caught and gives "FFF".
            StackTraceElement oStack = Thread.currentThread().getStackTrace()[a_nDepth];
            return oStack.getFileName();
        } catch (Throwable e) {
            return "FFF";
        }
    }

    /**
     * get line number of caller(a_nDepth에 따라 StackTrace 깊이를 지정함)
     * 
     * @param a_nDepth
     *            : StackTrace 깊이
     * @return 라인번호
     */
    private static final String getLineNumber(int a_nDepth) {
        try {
            StackTraceElement oStack = Thread.currentThread().getStackTrace()[a_nDepth];
            return String.valueOf(oStack.getLineNumber());
        } catch (Throwable e) {
            return "LLL";
        }
    }

    /**
     * get filename and line number of a_nDepth filename 와 line number를 조합하여 리턴함
     * 
     * @param a_nDepth
     *            : StackTrace 깊이
     * @return [파일명]:[라인번호]형식의 문자열
     */
    private static final String getFileLine(int a_nDepth) {
        // The increment accounts for this method's own frame, so the depth passed by the level
        // methods points one frame further down, toward their caller.
        a_nDepth++;
        return getFileName(a_nDepth) + ":" + getLineNumber(a_nDepth);
    }

    public static final void d(String s) {
        // Each level method calls getFileLine directly with 4; putting another helper in between
        // would shift the frame count and report the wrong file and line.
        printLog(LOG_D, getFileLine(4) + "> " + s);
    }

    public static final void i(String s) {
        printLog(LOG_I, getFileLine(4) + "> " + s);
    }

    public static final void w(String s) {
        printLog(LOG_W, getFileLine(4) + "> " + s);
    }

    public static final void e(String s) {
        printLog(LOG_E, getFileLine(4) + "> " + s);
    }

    public static final void d(String tag, String s) {
        printLog(tag, LOG_D, getFileLine(4) + "> " + s);
    }

    public static final void i(String tag, String s) {
        printLog(tag, LOG_I, getFileLine(4) + "> " + s);
    }

    public static final void w(String tag, String s) {
        printLog(tag, LOG_W, getFileLine(4) + "> " + s);
    }

    public static final void e(String tag, String s) {
        printLog(tag, LOG_E, getFileLine(4) + "> " + s);
    }

    /**
     * Prints only e.toString(), the exception's class and message, not its stack trace, under the
     * default TAG.
     */
    public static final void logE(Throwable e) {
        printLog(LOG_E, getFileLine(4) + "> " + e.toString());
    }

    // 1 byte change
    public static byte[] writeByteOne(int val) throws Exception {
        byte[] bytes = new byte[1];

        // Only the low 8 bits survive the cast, so 300 becomes 44.
        bytes[0] = (byte) val;

        return bytes;
    }

    /**
     * Writes val big-endian, most significant byte first: 0x01020304 gives {0x01, 0x02, 0x03,
     * 0x04}, and -1 gives four 0xFF bytes.
     */
    public static byte[] writeByteInt(int val) throws Exception {
        byte[] bytes = new byte[4];

        bytes[0] = (byte) (0xFF & (val >> 24));
        bytes[1] = (byte) (0xFF & (val >> 16));
        bytes[2] = (byte) (0xFF & (val >> 8));
        bytes[3] = (byte) (0xFF & val);

        return bytes;
    }

    /**
     * A null array counts as empty, so addBytes(null, {1}) gives {1} and two nulls give a
     * zero-length array, never null.
     */
    public static byte[] addBytes(byte[] a, byte[] b) throws Exception {

        int asize = 0;
        int bsize = 0;
        if (a != null) {
            asize = a.length;
        }
        if (b != null) {
            bsize = b.length;
        }
        byte[] bytesum = new byte[asize + bsize];

        if (a != null) {
            System.arraycopy(a, 0, bytesum, 0, asize);
        }
        if (b != null) {
            System.arraycopy(b, 0, bytesum, asize, bsize);
        }

        return bytesum;
    }
    
    protected static String getFullMsg(String msg) {
        if (msg == null) msg = "";

        // Index 4 is fixed, so which frame is named depends on how many calls sit between the code
        // being reported and this method. For a frame in class a.b.Sender, method send, the result
        // is "Sender.send: " followed by msg, with a null msg treated as "".
        StackTraceElement stackTraceElement = Thread.currentThread().getStackTrace()[4];
        String className = stackTraceElement.getClassName();
        className = className.substring(className.lastIndexOf(".") + 1);
        String methodName = stackTraceElement.getMethodName();
        msg = className + "." + methodName + ": " + msg;

        return msg;
    }

}
