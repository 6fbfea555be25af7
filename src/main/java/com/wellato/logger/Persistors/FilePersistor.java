/*
 * Appends batches of text lines to numbered log files and rolls over by size. On each write it
 * lists the folder and picks the highest-numbered file matching the prefix pattern. It appends
 * there until the next line would pass maxFileSize, then opens the next number and deletes the
 * lowest numbers beyond maxNumberOfLogFiles. Writes are synchronized, so one instance never
 * interleaves two batches. Every IO failure surfaces as a LoggerException.
 */
package com.wellato.logger.Persistors;

import com.wellato.logger.Constants.LoggerConstants;
import com.wellato.logger.LogUtils.LoggerGlobals;
import com.wellato.logger.LoggerException.LoggerException;
import com.wellato.logger.UserHelperClasses.FilePersistorConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Appends lines to the log files in the app's logs folder (files/logs): PREFIX_1.log,
 * PREFIX_2.log and on. A line that would take the current file over maxFileSize bytes starts the
 * next file, and the oldest files are deleted so that maxNumberOfLogFiles remain.
 */
public final class FilePersistor {
    private final FilePersistorConfig config;
    /**
     * Matches only this prefix's files and captures the number: with prefix "app", a file named
     * "app_12" plus the extension yields 12, and other names are ignored.
     */
    private final Pattern fileName;

    public FilePersistor(FilePersistorConfig config) {
        this.config = config;
        this.fileName = Pattern.compile(Pattern.quote(config.getLogFileNamePrefix()) + "_(\\d+)"
                + Pattern.quote(LoggerConstants.LOG_FILE_EXTENSION));
    }

    /*
        The folder the log files are in
    */
    public static File getLogDirectory() throws LoggerException {
        // Logging before the context is set fails here rather than writing to a wrong location.
        if (LoggerGlobals.getAppContext() == null)
            throw new LoggerException("No application context for the log files");
        return new File(LoggerGlobals.getAppContext().getFilesDir(), LoggerConstants.LOG_FILE_DIRECTORY_KEY);
    }

    public synchronized void write(List<String> lines) throws LoggerException {
        File directory = getLogDirectory();
        if (!directory.isDirectory() && !directory.mkdirs())
            throw new LoggerException("Cannot create " + directory);
        TreeMap<Integer, File> files = logFiles(directory);
        // Resumes the newest file, so with files 3 and 4 present the batch appends to 4; an empty
        // folder starts at 1.
        int number = files.isEmpty() ? 1 : files.lastKey();
        File current = new File(directory, name(number));
        OutputStream out = null;
        try {
            out = new FileOutputStream(current, true);
            // Starts from the existing length, so the size limit covers what earlier batches wrote
            // too.
            long size = current.length();
            for (String line : lines) {
                byte[] bytes = (line + "\n").getBytes(StandardCharsets.UTF_8);
                // With maxFileSize 1024 and 1000 bytes written, a 30-byte line gives 1030 and
                // rolls over. The size > 0 test keeps an empty file from rolling, so a single line
                // larger than the limit is still written whole.
                if (size > 0 && size + bytes.length > config.getMaxFileSize()) {
                    out.close();
                    number++;
                    current = new File(directory, name(number));
                    out = new FileOutputStream(current, true);
                    size = 0;
                    // Runs after the new file is created, so the count includes it and the newest
                    // files survive.
                    deleteOldest(directory);
                }
                out.write(bytes);
                size += bytes.length;
            }
        } catch (IOException e) {
            throw new LoggerException("Cannot write " + current + ": " + e.getMessage());
        } finally {
            // Closing in finally releases the stream even when a write fails; a close error is
            // dropped because the write error, if any, is already being thrown.
            try {
                if (out != null)
                    out.close();
            } catch (IOException ignored) {
            }
        }
    }

    private String name(int number) {
        return config.getLogFileNamePrefix() + "_" + number + LoggerConstants.LOG_FILE_EXTENSION;
    }

    /*
        This prefix's log files by their number
    */
    private TreeMap<Integer, File> logFiles(File directory) {
        TreeMap<Integer, File> files = new TreeMap<Integer, File>();
        File[] listed = directory.listFiles();
        if (listed != null) {
            for (File file : listed) {
                Matcher matcher = fileName.matcher(file.getName());
                if (matcher.matches())
                    files.put(Integer.parseInt(matcher.group(1)), file);
            }
        }
        return files;
    }

    private void deleteOldest(File directory) {
        TreeMap<Integer, File> files = logFiles(directory);
        // pollFirstEntry removes the lowest number first, which is the oldest file.
        while (files.size() > config.getMaxNumberOfLogFiles())
            files.pollFirstEntry().getValue().delete();
    }
}
