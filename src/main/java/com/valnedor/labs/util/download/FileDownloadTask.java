/*
 * Downloads a batch of files into the app cache directory and verifies each one. It then unzips
 * archives, or moves other files, into the app files directory and reports through a
 * DownloadListener. downloadFiles runs the phases in order: path check, free-space check,
 * sequential downloads, then placement. Any failure before placement reports an error and stops
 * the run. The buffer, byte counters and cancellation flag are instance state shared across the
 * files of one run, and every listener call comes from the background thread.
 */
package com.valnedor.labs.util.download;

import android.content.Context;
import android.os.AsyncTask;

import com.valnedor.labs.util.AppLog;
import com.valnedor.labs.util.DeviceInfo;
import com.valnedor.labs.util.FileUtils;
import com.valnedor.labs.util.ZipExtractor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FileDownloadTask extends AsyncTask<DownloadFileInfo, Void, Void> {
	
	private byte[] buffer = new byte[10 * 1024];
	
	private Context context;
	
	/**
	 * The fraction of the total last sent to onProgress, used to throttle updates.
	 */
	private float lastProgress=0.0f;
	/**
	 * downloadedBytes accumulates over all files; totalSize is the sum of declared sizes and
	 * serves as the progress denominator.
	 */
	private long downloadedBytes, totalSize;
	
	private DownloadListener listener;
	
	/**
	 * Volatile so that a value set by cancel on another thread is seen by the worker, which polls
	 * it between files.
	 */
	private volatile boolean cancelled = false;

	@Override
	protected Void doInBackground(DownloadFileInfo... params) {
		
		return downloadFiles(params);
	}
	
	public FileDownloadTask(Context context, DownloadListener listener) {
		this.context = context;
		this.listener = listener;
	}
	
	/**
	 * Separate from AsyncTask.cancel: it only sets the flag, so a file already downloading
	 * finishes before the run stops.
	 */
	public void cancel () {
		this.cancelled = true;
	}
	
	
	protected Void downloadFiles(DownloadFileInfo... files) {
		if(files == null){
			listener.onError("ERROR");
			return null;
		}
		
		boolean theresError = false;

		for (DownloadFileInfo file : files) {
			// Each destination must resolve inside both the cache and files directories, because
			// the file is staged under one and placed under the other. A single bad entry rejects
			// the whole batch before any download starts.
			if (!isInsideDirs(context.getCacheDir(), file) || !isInsideDirs(context.getFilesDir(), file)) {
				AppLog.logError("Invalid destination for file: " + file.fileName + " path: " + file.destinationPath);
				listener.onError("ERROR_DOWNLOAD");
				return null;
			}
		}
    	
    	List<DownloadFileInfo> filesDownloaded = new ArrayList<DownloadFileInfo>(files.length);

    	totalSize = computeTotalSize(files);

    	// Integer division truncates to whole megabytes, so 1,572,864 bytes counts as 1 and fails
    	// only when free space is below 1 MB.
    	if (DeviceInfo.getFreeStorageMb() < totalSize / (1024 * 1024)) {
    		listener.onError("ERROR_NOT_ENOUGH_SPACE");
    		return null;
    	}
		
    	for (DownloadFileInfo file : files) {
    		if (cancelled) {
    			// Removes the cached copies of files finished so far; a cancelled run makes no
    			// listener call.
    			deleteFiles (filesDownloaded);
    			return null;
			}
    		boolean succeded = downloadFile(file);
    		if (!succeded) {
    			listener.onError("ERROR_DOWNLOAD");
				return null;
    		}
    		filesDownloaded.add(file);
		}

		if (cancelled) {
			deleteFiles (filesDownloaded);
			return null;
		}

		if (filesDownloaded.size() != files.length) {
			listener.onError("ERROR_DOWNLOAD");
			return null;
		}
		
		// onStart fires only after every download has succeeded, marking the placement phase, so
		// progress updates come before it.
		listener.onStart();

		for (DownloadFileInfo file : filesDownloaded) {
			boolean succeded = false;
			//unzip files
			if (FileUtils.getExtension(file.fileName).toLowerCase().equals("zip")) {
				succeded = unzipFile(file);
			} else {
				succeded = moveFile(context, file);
			}
			// A failed placement does not stop the loop, so the remaining files are still placed
			// before ERROR_MOVE is reported.
			if(!succeded){
				theresError = true;
			} 
		}

		if (theresError){
			listener.onError("ERROR_MOVE");
			return null;
		}

		listener.onComplete();
		return null;
	}

	private void deleteFiles(List<DownloadFileInfo> filesDownloaded) {
		for (DownloadFileInfo file : filesDownloaded) {
			File cacheFile = getCacheFile(this.context, file);
			cacheFile.delete();
		}
	}

	/**
	 * Canonical paths resolve "." and ".." segments and symbolic links, so a destinationPath such
	 * as ../x lands outside base and fails. The directory may equal base, but the file itself must
	 * lie strictly under it; an IOException counts as outside.
	 */
	private boolean isInsideDirs(File baseDir, DownloadFileInfo file) {
		try {
			String base = baseDir.getCanonicalPath();
			File dir = new File(baseDir, file.destinationPath);
			String dirPath = dir.getCanonicalPath();
			String filePath = new File(dir, file.fileName).getCanonicalPath();
			boolean dirInside = dirPath.equals(base) || dirPath.startsWith(base + File.separator);
			return dirInside && filePath.startsWith(base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	private long computeTotalSize(DownloadFileInfo... files) {
		long total=0;
		for (DownloadFileInfo file : files) {
			total+=file.size;
		}
		return total;
	}
	
	private boolean downloadFile (DownloadFileInfo file) {
		boolean succeded = false;
		InputStream inputStream = null;
		HttpURLConnection urlConnection = null;
		FileOutputStream out = null;

		try {
			// Only one separator is inserted, between sourcePath and fileName, so urlRoot and
			// sourcePath must already join correctly on their own.
			urlConnection = UrlConnector.open(file.urlRoot + file.sourcePath + File.separator + file.fileName);

			inputStream = urlConnection.getInputStream();

			File cacheFile = getCacheFile (this.context, file);

			out = new FileOutputStream(cacheFile);

			MessageDigest digest = MessageDigest.getInstance("MD5");

			long currentSize = 0;
			int numRead = 0;
			// Each chunk is written to the cache file, counted for progress and fed to the MD5
			// digest in the same pass, so the checksum covers exactly the bytes written.
			do {
				numRead = inputStream.read(buffer);
				if (numRead > 0) {
					out.write(buffer, 0, numRead);
					updateProgress (numRead);
					
					currentSize+=numRead;
					
					digest.update(buffer, 0, numRead);
				}
			} while (numRead > 0);

			// Closed and cleared before verification so that finally does not close it again.
			out.close();
			out = null;

			byte [] md5 = digest.digest();
			boolean isMd5Correct = Arrays.equals(file.md5, md5);

			boolean correctSize = currentSize == file.size;

			// XML files skip both the size and MD5 checks and succeed whenever the transfer
			// completes without an exception.
			boolean ignoreSize = isXmlFile(file.fileName);

			if (!ignoreSize) {
				if (correctSize) {
					AppLog.logDebug("Finished downloading file: " + file.fileName + " to dst path: " + file.destinationPath);
				} else {
					AppLog.logError("Error downloading: " + file.sourcePath + " file size is different that what is expected. Downloaded: " + currentSize + " expected: " + file.size);
				}

				if (isMd5Correct) {
					AppLog.logDebug("MD5 match for file: " + file.fileName + " to dst path: " + file.destinationPath);
				} else {
					AppLog.logError("MD5 didn't match for file: " + file.fileName);
				}
			} else {
				AppLog.logDebug("Ignoring checking for file: " + file.fileName);
			}


			// For other files, both the byte count and the MD5 must match; a mismatch returns
			// false and leaves the cache file in place.
			if (ignoreSize || (isMd5Correct && correctSize)) {
				succeded = true;
			}

		} catch (IOException e) {
			AppLog.logError("Download IOException: " + e.getMessage());
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			AppLog.logError("NoSuchAlgorithmException: " + e.getMessage());
			e.printStackTrace();
		} finally {
			try {
				if (inputStream != null) {
					inputStream.close();
				}
				if (urlConnection != null) {
					urlConnection.disconnect();
				}
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
				AppLog.logError("Download finally IOException: " + e.getMessage());
				e.printStackTrace();
			}
		}
		
		return succeded;
	}

	private void updateProgress(int numRead) {
		downloadedBytes+=numRead;
		// A progress value is reported only after growing by more than 0.01: with totalSize 1000,
		// 15 bytes gives 0.015 and is reported, and the next report needs more than 0.025.
		float progress = (float)this.downloadedBytes/this.totalSize;
		if (progress - this.lastProgress > 0.01f) {
			this.lastProgress = progress;
			listener.onProgress(progress);
		}
	}
	
	private boolean isXmlFile (String fileName) {
		String ext = FileUtils.getExtension(fileName);
		if (ext == null) {
			ext = "";
		}
		ext = ext.toLowerCase();
		return "xml".equals(ext);
	}
	
	private boolean moveFile (Context context, DownloadFileInfo file) {
		boolean succeded = false;
		File fileDir = context.getFilesDir();
		File destinationPath = new File (fileDir, file.destinationPath);
		// The destination tree under the files dir is created first because renameTo fails when
		// the parent directory is missing.
		if (!destinationPath.exists()) {
			destinationPath.mkdirs();
		}
		File destinationFile = new File (destinationPath, file.fileName);
		File cacheFile = getCacheFile (context, file);
		// A rename, so the cache file is gone on success; it returns false rather than throwing,
		// for example across file systems.
		succeded = cacheFile.renameTo(destinationFile);
		if (succeded) {
			AppLog.logDebug("Finished moving from: " + cacheFile.getAbsolutePath() + " to " + destinationFile.getAbsolutePath());	
		} else {
			AppLog.logError("Can't move from: " + cacheFile.getAbsolutePath() + " to " + destinationFile.getAbsolutePath());	
		}
		return succeded;
	}


	private File getCacheFile(Context context , DownloadFileInfo file) {
		File cacheDir = context.getCacheDir();

		File cachePath = new File(cacheDir, file.destinationPath);
		if (!cachePath.exists()) {
			// Creates directories as a side effect, so even computing the path in deleteFiles
			// prepares it.
			cachePath.mkdirs();
		}

		File cacheFile = new File (cachePath, file.fileName);
		return cacheFile;
	}

	private boolean unzipFile(DownloadFileInfo file) {
		boolean succeded = false;
        try {
        	File cacheFile = getCacheFile(this.context, file);

            File filesDir = context.getFilesDir();
            File destinationPath = new File (filesDir, file.destinationPath);

            // Extracts into the files-dir destination; any IOException yields false.
            ZipExtractor.unzip(cacheFile, destinationPath);
        	succeded = true;
        } catch (IOException e) {
        	AppLog.logException("ZipIOException", e);
        }
        return succeded;
	}

}
