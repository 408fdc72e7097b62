package com.evrizo.mobile.android;

import android.content.Context;

import com.evrizo.mobile.android.log.Logger2;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Calendar;
import java.util.Date;

/**
 * This class is able to read and write files to the cache directory.
 */
public class CacheStorage {

    private static CacheStorage instance = null;

    private Context context;

    private CacheStorage(Context context) {
        // The application context is kept so the singleton never holds an activity.
        this.context = context.getApplicationContext();
    }

    public static CacheStorage getInstance(Context context) {
        if (instance == null) {
            instance = new CacheStorage(context);
        }
        return instance;
    }

    /**
     * Returns the cache directory used by the application with a slash on the end.
     * @return the cache directory used by the application.
     */
    private String getCacheDirPath() {
        // getCacheDir() already ends in "/", so this result ends in "//". File collapses the
        // doubled separator, so the paths still resolve.
        String cacheDirPath = getCacheDir();
        if(cacheDirPath != null)
            cacheDirPath += "/";
        return cacheDirPath;
    }

    /**
     * Returns the cache directory used by the application with a slash on the end.
     *
     * @return the cache directory used by the application.
     */
    private String getCacheDir() {
        return context.getCacheDir() + "/";
    }

    /**
     * Writes a file to the cache directory.
     * First it creates a stream to the existing file and then it creates a writer to write to the file
     * After this it writes into the file and closes the stream
     *
     * @param fileName the fileName of the file to write.
     * @param data     the data of the file to write wo the file.
     * @throws FileNotFoundException thrown when something went wrong with the file writing.
     */
    public void writeFile(String fileName, String data) throws FileNotFoundException {

        // Without storage permission nothing is written and the method returns normally.
        if(!PermissionsHandler.getInstance().hasStoragePermissions(context)) return;

        String cacheDir = getCacheDirPath();
        //The file to write to
        File file = new File(cacheDir, fileName);
        //The outputstream to write with
        FileOutputStream outputStream;
        //Open a stream to write to the file.
        outputStream = new FileOutputStream(file);
        try {
            //Create a writer to write to the created stream.
            OutputStreamWriter outWriter = new OutputStreamWriter(outputStream);
            //Write the data to the file via the writer.
            outWriter.write(data);
            //Close the stream.
            outWriter.close();
        } catch (IOException e) {
            Logger2.info("Data Input Sample", "I/O Error");
        }
    }

    /**
     * Reads a file from the cache directory.
     *
     * @param fileName the name of the file to read
     * @return String containing all the data from the file.
     */
    public String readFile(String fileName) {
        StringBuffer data = new StringBuffer();

        // Returns "" when permission is missing or the file is missing or unreadable.
        if(!PermissionsHandler.getInstance().hasStoragePermissions(context))
            return data.toString();

        // The file to read data from
        File file = new File(getCacheDirPath(), fileName);

        FileInputStream inputStream = null;
        try {
            inputStream = new FileInputStream(file);
            InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
            char[] buffer = new char[1024];
            int count;
            // Characters are read in blocks, so line breaks are kept as written.
            while ((count = bufferedReader.read(buffer)) != -1) {
                data.append(buffer, 0, count);
            }
            inputStream.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return data.toString();
    }


    /**
     * Get the timestamp of last file modification.
     *
     * @param fileName the name of the file to read
     * @return timestamp or null if it can't be read.
     */
    public Date getLastModified(String fileName) {
        File file = new File(getCacheDirPath(), fileName);
        long fileModificationTimestamp = file.lastModified();
        Date fileModificationDate = null;
        // lastModified returns 0 for a missing file, which yields null here.
        if (fileModificationTimestamp > 0L) {
            Calendar fileModificationCalendar = Calendar.getInstance();
            fileModificationCalendar.setTimeInMillis(fileModificationTimestamp);
            fileModificationDate = fileModificationCalendar.getTime();
        }
        return fileModificationDate;
    }

    /**
     * Deletes a file from the cache directory.
     * Recursively steps into a directory if it is a directory to delete all the files in it recursively.
     *
     * @param fileName the name of the file or directory to delete
     */
    public boolean deleteFile(String fileName) {

        // The file to delete
        File file = new File(getCacheDirPath(), fileName);

        // Returns true whenever the path existed, even if a delete fails.
        if (file.exists()) {
            deleteRecursive(file);
            return true;
        }
        return false;
    }

    /**
     * Recursively step into a directory and delete all the files in it. Then delete the directory
     *
     * @param fileOrDirectory the directory you want to delete completely.
     */
    public void deleteRecursive(File fileOrDirectory) {
        //If the file is a directory. the directory will delete it's files first
        if (fileOrDirectory.isDirectory())
            for (File child : fileOrDirectory.listFiles())
                deleteRecursive(child);
        //Once all the files are deleted in the directory. the directory can be deleted.
        fileOrDirectory.delete();
    }

    /**
     * Makes a directory in the cache directory if it does not exist.
     *
     * @param directoryName the name of the directory to create
     */
    public boolean ensureDirectory(String directoryName) {
        File dir = new File(getCacheDirPath(), directoryName);
        if (!dir.isDirectory()) {
            dir.mkdirs();
        }
        // Also true when the path exists as a plain file rather than a directory.
        if (dir.exists()) {
            return true;
        }
        return false;
    }

    /**
     * Writes into the "files" subdirectory of the cache, not the cache root that writeFile uses,
     * and needs no storage permission. An existing file is overwritten. Throws
     * FileNotFoundException if the file cannot be opened and returns null if writing fails.
     */
    public File saveFile(String filename, String data) throws FileNotFoundException {
        File cacheDir = new File(context.getCacheDir(), "files");
        cacheDir.mkdirs();

        File file = new File(cacheDir, filename);

        //The outputstream to write with
        FileOutputStream outputStream;
        //Open a stream to write to the file.
        outputStream = new FileOutputStream(file);
        try {
            //Create a writer to write to the created stream.
            OutputStreamWriter outWriter = new OutputStreamWriter(outputStream);
            //Write the data to the file via the writer.
            outWriter.write(data);
            //Close the stream.
            outWriter.close();
            return file;
        } catch (IOException e) {
            Logger2.info("Data Input Sample", "I/O Error");
            return null;
        }
    }

    /**
     * Removes all files in the "files" cache directory and returns how many were removed.
     */
    public int clearFiles() {

        int counter = 0;

        try {
            // Deletes only direct children and counts every attempt, including failed deletes and
            // non-empty subdirectories. A missing directory makes listFiles return null, which is
            // caught, so the result is 0.
            File tempFile = new File(context.getCacheDir(), "files");

            File[] filesToDelete = tempFile.listFiles();
            for (File file : filesToDelete) {
                file.delete();
                counter ++;
            }
        }catch (NullPointerException e){

        }
        return counter;
    }
}
