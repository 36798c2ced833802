package com.telriren.liveness.cw.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;

/**
 * Description:Helper class for Log, supports logging to logcat and logging into files.
 */
public class LoggerUtil {

    private static final String DEFAULT_TAG = "dk";

    private static final String PREFIX_VERBOSE = "verbose-";
    private static final String PREFIX_DEBUG = "debug-";
    private static final String PREFIX_INFO = "info-";
    private static final String PREFIX_WARN = "warn-";
    private static final String PREFIX_ERROR = "error-";

    private static final String LINE_SEPARATOR = "\n";

    private static String logDir = "";

    /**
     * All switches start off, so nothing reaches logcat or files until a setLog* call; console and
     * file switches are independent.
     */
    private static volatile boolean logVerbose = false;
    private static volatile boolean fileVerbose = false;
    private static volatile boolean logDebug = false;
    private static volatile boolean fileDebug = false;
    private static volatile boolean logInfo = false;
    private static volatile boolean fileInfo = false;
    private static volatile boolean logWarn = false;
    private static volatile boolean fileWarn = false;
    private static volatile boolean logError = false;
    private static volatile boolean fileError = false;

    private LoggerUtil() {
    }

    /**
     * Before using this util, we should execute this method.
     *
     * @param context the context of the log folder
     */
    public static void init(Context context) {
        // Must run before file logging, otherwise each file entry is dropped silently.
        // getExternalFilesDir returns null when shared storage is unavailable, which makes this
        // throw NullPointerException. The path ends with a separator.
        logDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES).getPath() + File.separator + "SdkLog" + File.separator;
    }

    /**
     * Set the verbose log switch and file logging switch
     *
     * @param logVerbose  log switch
     * @param fileVerbose file logging switch
     */
    public static void setLogV(boolean logVerbose, boolean fileVerbose) {
        LoggerUtil.logVerbose = logVerbose;
        LoggerUtil.fileVerbose = fileVerbose;
    }

    /**
     * Set the debug log switch and file logging switch
     *
     * @param logDebug  log switch
     * @param fileDebug file logging switch
     */
    public static void setLogD(boolean logDebug, boolean fileDebug) {
        LoggerUtil.logDebug = logDebug;
        LoggerUtil.fileDebug = fileDebug;
    }

    /**
     * Set the info log switch and file logging switch
     *
     * @param logInfo  log switch
     * @param fileInfo file logging switch
     */
    public static void setLogI(boolean logInfo, boolean fileInfo) {
        LoggerUtil.logInfo = logInfo;
        LoggerUtil.fileInfo = fileInfo;
    }

    /**
     * Set the warn log switch and file logging switch
     *
     * @param logWarn  log switch
     * @param fileWarn file logging switch
     */
    public static void setLogW(boolean logWarn, boolean fileWarn) {
        LoggerUtil.logWarn = logWarn;
        LoggerUtil.fileWarn = fileWarn;
    }

    /**
     * Set the error log switch and file logging switch
     *
     * @param logError  log switch
     * @param fileError file logging switch
     */
    public static void setLogE(boolean logError, boolean fileError) {
        LoggerUtil.logError = logError;
        LoggerUtil.fileError = fileError;
    }

    public static void v(String tag, String msg) {
        if (logVerbose) {
            Log.v(tag, msg);
        }
        if (fileVerbose) {
            writeLog(tag, PREFIX_VERBOSE, msg);
        }
    }

    public static void v(String msg) {
        v(DEFAULT_TAG, msg);
    }

    public static void d(String tag, String msg) {
        if (logDebug) {
            Log.d(tag, msg);
        }
        if (fileDebug) {
            writeLog(tag, PREFIX_DEBUG, msg);
        }
    }

    public static void d(String msg) {
        d(DEFAULT_TAG, msg);
    }

    public static void i(String tag, String msg) {
        if (logInfo) {
            Log.i(tag, msg);
        }
        if (fileInfo) {
            writeLog(tag, PREFIX_INFO, msg);
        }
    }

    public static void i(String msg) {
        i(DEFAULT_TAG, msg);
    }

    public static void w(String tag, String msg) {
        if (logWarn) {
            Log.w(tag, msg);
        }

        if (fileWarn) {
            writeLog(tag, PREFIX_WARN, msg);
        }
    }

    public static void w(String msg) {
        w(DEFAULT_TAG, msg);
    }

    public static void e(String tag, String msg) {
        if (logError) {
            Log.e(tag, msg);
        }
        if (fileError) {
            writeLog(tag, PREFIX_ERROR, msg);
        }
    }
    
    public static void e(String msg) {
        e(DEFAULT_TAG, msg);
    }

    /**
     * Shared scratch buffer, cleared for every message; writeLog holds the class lock while it
     * uses it.
     */
    private static final StringBuffer buffer = new StringBuffer();

    private static synchronized void writeLog(String tag, String prefix, String msg) {
        buffer.delete(0, buffer.length());
        buffer.append("Time\uff1a")
                .append(TimeUtil.getNowString()).append("\uff0c")
                .append("Tag\uff1a").append(tag).append("\uff0c")
                .append("Message\uff1a").append(prefix).append(msg).append(LINE_SEPARATOR);
        // toString() copies the text before it is handed to the background thread, so the buffer
        // can be reused straight away. The separators are fullwidth colon and comma characters.
        LogFileController.inputFile(buffer.toString());
    }


    /**
     * Save log to file according to local time, delete the oldest file if necessary
     */
    private static class LogFileController {

        /**
         * One worker thread: entries are written in submission order off the caller's thread, and
         * the SimpleDateFormat, which is not thread-safe, is only used on it.
         */
        private static final ScheduledExecutorService executor = new ScheduledThreadPoolExecutor(1);

        @SuppressLint("SimpleDateFormat")
        private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

        /**
         * Trimming deletes at most one file per write, so the directory holds up to eight entries
         * briefly after a day rollover.
         */
        private static final int MAX_FILE_COUNT = 7;

        public static void inputFile(final String content) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    BufferedWriter bw = null;
                    try {
                        // Trimming runs before today's file is created, so a new day's file is
                        // counted only from the next write.
                        deleteOldestFile();
                        File file = createLogFile();
                        // Opens in append mode; there is one file per calendar day, named log plus
                        // the yyyy-MM-dd date plus .txt. Any exception here, including the
                        // RuntimeException createLogFile throws before init, is swallowed and the
                        // entry lost.
                        FileWriter fw = new FileWriter(file, true);
                        bw = new BufferedWriter(fw);
                        bw.write(content);
                        bw.flush();
                    } catch (Exception e) {

                    } finally {
                        try {
                            if (bw != null) {
                                bw.close();
                            }
                        } catch (IOException e) {
                        }
                    }
                }
            });
        }

        /**
         * Create current log file with the current date as the file name
         *
         * @return the created file
         */
        private static File createLogFile() {
            // Returns the File even when creating the directory or file failed; the FileWriter
            // then throws and the entry is dropped.
            if (!TextUtils.isEmpty(logDir)) {
                String fileName = "log" + TimeUtil.getNowString(dateFormat) + ".txt";
                File logFile = new File(logDir, fileName);
                File parent = logFile.getParentFile();
                try {
                    if (parent != null) {
                        boolean isSuccess = true;
                        if (!parent.exists()) {
                            isSuccess = parent.mkdirs();
                        }
                        if (!isSuccess || !logFile.exists()) {
                            logFile.createNewFile();
                        }
                    } else {
                        if (!logFile.exists()) {
                            logFile.createNewFile();
                        }
                    }
                } catch (IOException e) {
                }
                return logFile;
            } else {
                throw new RuntimeException("Please init LoggerUtil");
            }
        }


        private static void deleteOldestFile() {
            List<File> files = getFileList();
            // Names sort in date order because yyyy-MM-dd is zero-padded, so index 0 is the oldest
            // log. Directories sort first and would be picked instead.
            if (!files.isEmpty() && files.size() > MAX_FILE_COUNT) {
                files.get(0).delete();
            }
        }

        public static List<File> getFileList() {
            List<File> files = new ArrayList<>(0);
            File fileDirectoryFile = new File(logDir);
            // A missing directory, including the empty path before init, gives an empty list.
            if (!fileDirectoryFile.exists()) {
                return files;
            } else {
                File[] list = fileDirectoryFile.listFiles();
                List<File> listFiles = null;
                if (list != null) {
                    listFiles = Arrays.asList(list);
                }
                if (listFiles == null) {
                    listFiles = files;
                }
                files = sortFiles(listFiles);
                return files;
            }
        }

        /**
         * Sort the files according to file name and folders are in front of files
         *
         * @param files the file list to be sorted
         * @return the sorted file list
         */
        private static List<File> sortFiles(List<File> files) {
            Collections.sort(files, new Comparator<File>() {
                @Override
                public int compare(File o1, File o2) {
                    if (o1.isDirectory() && o2.isFile()) {
                        return -1;
                    }
                    if (o1.isFile() && o2.isDirectory()) {
                        return 1;
                    }
                    return o1.getName().compareTo(o2.getName());
                }
            });
            return files;
        }


    }
}
