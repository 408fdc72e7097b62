/*
 * Keeps one shared helper bound to the application context and does small file jobs under the
 * app's cache directory: writing and reading text, looking up last-modified times, checking
 * existence, and creating or recursively deleting folders. Each of these methods resolves its name
 * against the same base path from getStorageDirectory, so callers pass names relative to the cache
 * directory. Copying a raw resource works differently: it writes into the app's private files
 * directory and reuses an earlier copy if one is there.
 */
package com.evrizo.engine.sdk.impl;

import android.content.Context;

import com.evrizo.engine.sdk.log.LogUtils;

import org.apache.commons.io.IOUtils;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Calendar;
import java.util.Date;

class DirectoryUtil {
	
	private Context context;
	private static DirectoryUtil instance;
	
	private DirectoryUtil(Context context){
		// The application context is held instead of the caller's, so the static instance does not
		// keep a short-lived context such as an Activity alive.
		this.context = context.getApplicationContext();
	}
	
	/**
	 * Creates the instance on first use; only the first call's context is kept, and contexts
	 * passed on later calls are ignored.
	 */
	public static DirectoryUtil getInstance(Context context){
		if(instance == null){
			instance = new DirectoryUtil(context);
		}
		return instance;
	}
	
	private String getStorageDirectory(){
		String path = getInternalCacheDirectory();
		if (path != null)
			path += "/";

		return path;
	}
	
	private String getInternalCacheDirectory()
	{
		return context.getCacheDir() + "/";
	}
	
	/**
	 * Overwrites any existing file with data in the platform default charset. It throws only when
	 * the file cannot be opened; write errors are logged and swallowed.
	 */
	public void writeDataToFileinStorage(String fileName, String data) throws FileNotFoundException{
		File conf = new File(getStorageDirectory(), fileName);
		FileOutputStream fos =  new FileOutputStream(conf);
		try {
			OutputStreamWriter diafile = new OutputStreamWriter(fos);
			
			diafile.write(data);
			// Closing the writer flushes its buffered characters into fos; the finally block then
			// closes fos quietly, which also covers the error path.
			diafile.close();
		} catch (IOException e) {
			LogUtils.i("Data Input Sample", "I/O Error");
		} finally {
			IOUtils.closeQuietly(fos);
		}
	}
	
	/**
	 * Returns the file's lines joined without line separators, so lines "a" and "b" give "ab". A
	 * missing file gives an empty string, and a read error gives whatever was read before it.
	 */
	public String readDataFromFile(String fileName){
		File conf = new File(getStorageDirectory(), fileName);
		StringBuffer datax = new StringBuffer("");
		
		FileInputStream fIn = null;
		try {
			fIn = new FileInputStream(conf);
			InputStreamReader isr = new InputStreamReader (fIn) ;
			BufferedReader buffreader = new BufferedReader (isr) ;
			String readString = buffreader.readLine ( ) ;
			
			while (readString != null) {
			datax.append(readString);
			readString = buffreader.readLine ( ) ;
			}
			fIn.close();			
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			IOUtils.closeQuietly(fIn);
		}
		
		return datax.toString();
	}
	
	public Date getLastModifiedTimeOfFile(String filename){
		File conf = new File(getStorageDirectory(), filename);
		// File.lastModified returns 0 when the file does not exist or its time is unavailable, and
		// the check below turns that into null.
		long lasteModeified = conf.lastModified();
		
		Date lastModifiedTime = null;
		
		if(lasteModeified > 0){
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(lasteModeified);
			lastModifiedTime = cal.getTime();
		}
		
		return lastModifiedTime;
	}
	/**
	 * Deletes a file or a whole folder tree under the cache directory. True means only that
	 * something existed at that path, not that every delete succeeded.
	 */
	public boolean deleteDirectory(String fileName){
		File fileOrDirectory = new File(getStorageDirectory(), fileName);
		if(fileOrDirectory.exists()){
			deleteRecursive(fileOrDirectory);
			return true;
		}
		return false;
	}
	/**
	 * Children are deleted first because a directory can only be removed once it is empty.
	 */
	private void deleteRecursive(File fileOrDirectory) {
		if (fileOrDirectory.isDirectory())
			for (File child : fileOrDirectory.listFiles())
				deleteRecursive(child);
		
		fileOrDirectory.delete();
	}
	
	/**
	 * Creates the folder and any missing parents, then reports whether the path exists afterwards.
	 */
	public boolean createDirectory(String folder){
		
		File sdCard = new File(getStorageDirectory(), folder);
		if (!sdCard.isDirectory()) {
			sdCard.mkdirs();
		}
		
		if(sdCard.exists()){
			return true;
		}else{
			return false;
		}
	}
	
	public boolean isExists(String fileName) {
		File file = new File(getStorageDirectory(), fileName);
		return file.exists();
	}
	
	/**
	 * Copies a raw resource into the app's private files directory once and returns its absolute
	 * path, or null when reading or writing fails. In both failure cases the partly written file
	 * is deleted, so the next call retries instead of reusing it.
	 */
	public String writeFileFromResourcesToFileSystem(int resourceID, String filename) throws FileNotFoundException {
		
		File file = context.getFileStreamPath(filename);

		/* if file already exists, don't write it again */
		if (file.exists())
			return file.getAbsolutePath();

		// MODE_PRIVATE opening creates the target before the resource is read, which is why the
		// read-failure path below deletes it.
		FileOutputStream fos = context.openFileOutput(filename, Context.MODE_PRIVATE);
		InputStream raw = context.getResources().openRawResource(resourceID);

		byte[] b = null;{
			try {
				// The whole resource is buffered in memory before any byte is written.
				b = convertStreamToByteArray(raw);
				raw.close();
			} catch (IOException e) {
				e.printStackTrace();
				IOUtils.closeQuietly(raw);
				IOUtils.closeQuietly(fos);
				context.deleteFile(filename);
				return null;
			}
		}
		
		try {
			BufferedOutputStream bos = new BufferedOutputStream(fos);
			bos.write(b);
			bos.close();
			fos.close();
		} catch (IOException e) {
			LogUtils.i("Data Input Sample", "I/O Error");
			IOUtils.closeQuietly(fos);
			context.deleteFile(filename);
			return null;
		}

		return context.getFileStreamPath(filename).getAbsolutePath();
	}
	/**
	 * Reads the stream to its end into a byte array, taking at most 10,240 bytes per read; for
	 * example, a 25,000-byte stream may arrive as 10,240, 10,240 and 4,520 bytes. The caller keeps
	 * the stream and must close it.
	 */
	public static byte[] convertStreamToByteArray(InputStream is)
            throws IOException {
 
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int next = 0;
        byte[] buffer = new byte[1024 * 10];
 
        for (int read = 0;(read = is.read(buffer, 0, buffer.length)) > 0; ) {
          // next stays 0, so each chunk is copied from the start of the buffer.
          baos.write(buffer, next, read);
        }
        byte[] data = baos.toByteArray();
        return data;
    }
}
