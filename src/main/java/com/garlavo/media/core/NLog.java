/*
 * A process-wide logger that sends each message to Android's Log and, at or above a set level,
 * also appends it to a dated file on external storage. A lazily created singleton deletes .log
 * files not named for today, opens today's file and schedules a monitor on a Handler. Every second
 * the monitor switches to a new numbered file once the current one reaches 1 MiB. Writes and file
 * swaps synchronize on the instance. After a write error, file output stops for the rest of the
 * process, while Android logging goes on.
 */
package com.garlavo.media.core;

import android.os.Environment;
import android.os.Handler;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimerTask;

public class NLog {

    private static NLog mInstance = null;
    private PrintWriter mWriter = null;
    private final String mLogPath = Environment.getExternalStorageDirectory().getPath() + "/NeuPlayer_log/";
    /**
     * Filters only file output: a message goes to the file when its level is at least this value,
     * and a value of 0 or less disables the file. Android logging ignores it.
     */
    private static int mLogLevel = 1;
    /**
     * 1048576 bytes; a file is rotated on the first monitor check at or past this size.
     */
    private final int logFileMaxSize = 1024 * 1024;
    private String mLogFileName = "";
    private File mLogFile = null;
    private int mLogFileIndex = 0;
    /**
     * Bound to the thread that first calls getInstance, which therefore needs a Looper; the file
     * monitor runs on that thread.
     */
    private Handler mHandler = new Handler();
    private boolean mCanWrite = true;
    /**
     * Used only as a Runnable posted to mHandler, never scheduled on a Timer.
     */
    private TimerTask mLogFileMonitor = new TimerTask() {
        @Override
        public void run() {
            mHandler.postDelayed(mLogFileMonitor, 1 * 1000);
            // Rotation example: neuPlayer_yyyyMMdd.log reaching 1 MiB is followed by
            // neuPlayer_yyyyMMdd_1.log. The date is recomputed on each rotation, while the index
            // never resets.
            if (mLogFile.length() >= logFileMaxSize) {
                ++mLogFileIndex;
                generateLogFileName();
                updateFile();
            }
        }
    };

    private NLog() {
        try {
            // First size check after 5 s; it is only posted here, so it runs after mLogFile is set
            // below.
            mHandler.postDelayed(mLogFileMonitor, 5 * 1000);
            checkOldLogFile();
            generateLogFileName();
            File path = new File(mLogPath);
            if (!path.exists()) {
                path.mkdirs();
            }
            mLogFile = new File(mLogPath + mLogFileName);
            if (mWriter != null) {
                mWriter.close();
            }
            // Opened in append mode, so a restart on the same day continues today's file, as
            // updateFile does with a rotated file that an earlier run left.
            mWriter = new PrintWriter(new FileWriter(mLogFile, true));
            // PrintWriter swallows I/O errors, and checkError reports them; on failure, file
            // logging is turned off for good.
            if (mWriter.checkError()) {
                mCanWrite = false;
            }
        } catch (IOException e) {
            // Also reached when the directory could not be created, since FileWriter then throws.
            mCanWrite = false;
            e.printStackTrace();
        }
    }

    public static String getLogFilePath() {
        // The name changes on rotation, so this returns the file currently being written.
        return getInstance().mLogPath + getInstance().mLogFileName;
    }

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized NLog getInstance() {
        if (mInstance != null) {
            return mInstance;
        } else {
            if (mInstance == null) {
                mInstance = new NLog();
            }
            return mInstance;
        }
    }

    public static void setLevel(int level) {
        mLogLevel = level;
    }

    private void checkOldLogFile() {
        // A fixed locale keeps the name format independent of the device's locale.
        SimpleDateFormat ft = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
        String newFileName = "neuPlayer_" + ft.format(new Date());
        File parent = new File(mLogPath);
        File[] oldLogs = parent.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return name.endsWith(".log");
            }
        });

        if (oldLogs != null) {//delete logs whose name doesn't begin with today's "neuPlayer_yyyyMMdd"
            for (File f : oldLogs) {
                String temp = f.getName();
                // 18 is the length of "neuPlayer_yyyyMMdd", so today's numbered files such as
                // neuPlayer_yyyyMMdd_2.log are kept, and every other .log file in the directory is
                // deleted.
                if (temp.length() < 18 || (temp.substring(0, 18).compareTo(newFileName) != 0)) {
                    //Old Log File
                    f.delete();
                }
            }
        }
    }

    private void generateLogFileName() {
        mLogFileName = "neuPlayer";

        SimpleDateFormat ft = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
        mLogFileName += ("_" + ft.format(new Date()));

        // Index 0 has no suffix, which keeps the first file of the day as neuPlayer_yyyyMMdd.log.
        if (mLogFileIndex > 0) {
            mLogFileName += ("_" + mLogFileIndex);
        }
        mLogFileName += ".log";
    }

    /**
     * Holds the same lock as logPrint, so no message is written to a writer that is being closed;
     * append mode keeps content if the target already exists.
     */
    private void updateFile() {
        synchronized (this) {
            try {
                mLogFile = new File(mLogPath + mLogFileName);
                if (mWriter != null) {
                    mWriter.flush();
                    mWriter.close();
                }
                mWriter = new PrintWriter(new FileWriter(mLogFile, true));
                if (mWriter.checkError()) {
                    mCanWrite = false;
                }
            } catch (IOException e) {
                mCanWrite = false;
                e.printStackTrace();
            }
        }
    }

    /**
     * Android level mapping: 4 and above error, 2–3 warning, 1 debug, 0 or below none. File output
     * is decided separately by mLogLevel.
     */
    void logPrint(String tag, int level, String log, Throwable e) {

        if (level >= 4) {
            Log.e(tag, log, e);
        } else if (level >= 2) {
            Log.w(tag, log, e);
        } else if (level >= 1){
            Log.d(tag, log, e);
        }

        if (mCanWrite) {
            synchronized (this) {
                if (mLogLevel > 0 && level >= mLogLevel) {
                    mWriter.println(log);
                    // The stack trace follows the message line in the file.
                    e.printStackTrace(mWriter);
                    mWriter.flush();
                }

                // Checked after every call, even when the level filter skipped the write, so an
                // earlier failure is still caught.
                if (mWriter.checkError()) {
                    mCanWrite = false;
                }
            }
        }
    }


    void logPrint(String tag, int level, String log) {

        if (level >= 4) {
            Log.e(tag, log);
        } else if (level >= 2) {
            Log.w(tag, log);
        } else if (level >= 1){
            Log.d(tag, log);
        }

        if (mCanWrite) {
            synchronized (this) {
                if (mLogLevel > 0 && level >= mLogLevel) {
                    mWriter.println(log);
                    mWriter.flush();
                }

                if (mWriter.checkError()) {
                    mCanWrite = false;
                }
            }
        }
    }

    /**
     * Static entry points create the singleton on first use. The short forms use the tag
     * "NeuPlayer" with levels 1 for d, 2 for w and 4 for e and exception, and exception logs an
     * empty message.
     */
    public static void log(String tag, int level, String log, Throwable e) {
        getInstance().logPrint(tag, level, log, e);
    }

    public static void log(String tag, int level, String log) {
        getInstance().logPrint(tag, level, log);
    }

    public static void log(int level, String log) {
        getInstance().logPrint("NeuPlayer", level, log);
    }

    public static void d(String log) {
        getInstance().logPrint("NeuPlayer", 1, log);
    }

    public static void d(String tag, String log) {
        getInstance().logPrint(tag, 1, log);
    }

    public static void e(String log) {
        getInstance().logPrint("NeuPlayer", 4, log);
    }

    public static void e(String tag, String log) {
        getInstance().logPrint(tag, 4, log);
    }

    public static void exception(Throwable e) {
        getInstance().logPrint("NeuPlayer", 4, "", e);
    }

    public static void exception(String tag, Throwable e) {
        getInstance().logPrint(tag, 4, "", e);
    }

    public static void w(String log) {
        getInstance().logPrint("NeuPlayer", 2, log);
    }

    public static void w(String tag, String log) {
        getInstance().logPrint(tag, 2, log);
    }
}
