/*
 * Logs any uncaught exception with JLog, writes its stack trace to a file in the given directory
 * when one is set, then passes the exception to the default handler that was installed before. The
 * previous handler is read in the constructor, so it is captured before init replaces it; calling
 * init twice chains two handlers.
 */
package com.dalvanix.framework.common;

import android.text.format.DateFormat;

import com.jiongbull.jlog.JLog;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

    /**
     * Pattern for the log file name, built from the current time; two crashes in the same minute
     * produce the same name.
     */
    private String timeFormat = "yyyy-MM-dd_kk:mm.log";
    private String dir;
    private Thread.UncaughtExceptionHandler previous;

    public CrashHandler(String dir) {
        this.dir = dir;
        this.previous = Thread.getDefaultUncaughtExceptionHandler();
    }

    public static void init(String dir) {
        // Takes the place of the default handler set before, and hands each crash on to it.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(dir));
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        JLog.e(throwable);

        if (dir != null) {
            try {
                String fileName = DateFormat.format(timeFormat, System.currentTimeMillis()).toString();
                File file = FileUtils.createFile(dir, fileName);
                if (file != null) {
                    PrintStream ps = new PrintStream(file);
                    throwable.printStackTrace(ps);
                    ps.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // The handler before this one ends the process as usual.
        if (previous != null) {
            previous.uncaughtException(thread, throwable);
        }
    }
}
