package com.valnedor.labs.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class CacheFiles {

	/**
	 * Provide an input to a file in the given directory.
	 * 
	 * @param name
	 *            the name of the file that should be provided.
	 * @param context
	 *            not used.
	 * @param subDir
	 *            the directory path where the files are located.
	 * @return stream to the file.
	 * @throws FileNotFoundException
	 *             if `name' cannot be resolved in `subDir'.
	 */
	public static final InputStream openCachedFile(String name, Context context, String subDir)
			throws FileNotFoundException {
		// subDir is used as given and is not resolved against the cache directory. context is not
		// read.
		File f = new File(subDir + File.separator + name);
		return new FileInputStream(f);
	}

	/**
	 * Create a temporary file in the provided cache subdirectory using `name'
	 * as prefix for the file and `context' to determine the cache directory to
	 * use.
	 * 
	 * @param name
	 *            the prefix for the temporary filename.
	 * @param context
	 *            the context to use in order to get the cache directory.
	 * @param subDir
	 *            the sub-directory string to use within the app's cache
	 *            directory.
	 * @return the File object that refers to the newly created, temporary disk
	 *         file in the specified cache directory.
	 * @throws IOException
	 */
	public static final File createTempCacheFile(String name, Context context, String subDir) throws IOException {
		File cacheDir = context.getCacheDir();
		File dir = new File(cacheDir, subDir);
		// mkdir creates only the last level and its result is ignored. A missing directory
		// surfaces as an IOException from createTempFile.
		dir.mkdir();
		// createTempFile puts a generated part between prefix and suffix, so "logs.zip" yields
		// something like "logs123.zip". The prefix needs at least three characters and name needs
		// a dot, or this throws.
		return File.createTempFile(FileUtils.removeExtension(name), "." + FileUtils.getExtension(name), dir);
	}
}
