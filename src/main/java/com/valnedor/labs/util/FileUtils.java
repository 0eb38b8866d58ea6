/*
 * Provides string helpers for file extensions, plus directory creation and recursive deletion of a
 * directory's contents.
 */
package com.valnedor.labs.util;

import java.io.File;

public class FileUtils {
	public static final String[] ILLEGAL_FILENAME_CHARS = { "<", ">", ":", "\"", "/", "|", "?", "*" };

	public static final String getExtension(String fileName) {
		// With no dot, lastIndexOf gives -1 and the whole name is returned; "a.tar.gz" gives "gz".
		return fileName.substring(fileName.lastIndexOf('.') + 1, fileName.length());
	}

	public static final String removeExtension(String fileName) {
		// With no dot the end index is -1, so substring throws StringIndexOutOfBoundsException.
		return fileName.substring(0, fileName.lastIndexOf('.'));
	}

	public static boolean ensureDirectory(String directory) {
		File file = new File(directory);
		// mkdirs returns false for a directory that already exists, so exists() makes that case
		// true too.
		return file.mkdirs() || file.exists();
	}

	public static void deleteRecursively(File file) {
		if (file.exists() && file.isDirectory()) {
			File[] children = file.listFiles();
			for (final File child : children) {
				if (child.exists()) {
					if (child.isFile()) {
						child.delete();
					} else {
						FileUtils.deleteRecursively(child);
					}
				}
			}
		}
	}
}
