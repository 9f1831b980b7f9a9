/*
 * Appends "tag: message" lines to a file in the directory passed to initialize; until initialize
 * has been given an existing directory, log only reports an error to Logcat.
 */
package com.mivilor.noveljuntion.logs;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class FileLogger {
    private static final String LOG_FILE_NAME = "app_logs.txt";
    private static File logFile;

    public static void initialize(File directory) {
        if (directory != null && directory.exists()) {
            logFile = new File(directory, LOG_FILE_NAME);
        } else {
            Log.e("FileLogger", "Directory does not exist");
        }
    }

    public static void log(String tag, String message) {
        if (logFile == null) {
            Log.e("FileLogger", "Log file is not initialized");
            return;
        }

        // Append mode keeps earlier lines, and try-with-resources closes the file after each line,
        // even when the write fails.
        try (FileWriter writer = new FileWriter(logFile, true)) {
            writer.append(tag).append(": ").append(message).append("\n");
        } catch (IOException e) {
            Log.e("FileLogger", "Failed to write log to file", e);
        }
    }
}
