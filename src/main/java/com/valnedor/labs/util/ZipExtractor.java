/*
 * Extracts the entries of a zip file under a target directory, creating that directory and any
 * parent folders as needed. Backslashes in entry names become slashes, each name is resolved to a
 * canonical path, and an entry that lands outside the target stops extraction with an IOException.
 */
package com.valnedor.labs.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipExtractor {

	public static void unzip(File zipfile, File targetDirectory)
			throws IOException {
		if (!targetDirectory.isDirectory())
			targetDirectory.mkdirs();
		String targetPath = targetDirectory.getCanonicalPath();
		ZipInputStream zis = new ZipInputStream(new FileInputStream(zipfile));
		try {
			ZipEntry ze;
			int count;
			byte[] buffer = new byte[2048];

			while ((ze = zis.getNextEntry()) != null) {
				String zeName = ze.getName();
				
				/* Search for the windows style path separator */
				if (zeName.startsWith(".\\")) {
					// replace removes every ".\" in the name, not only the leading one:
					// ".\a\b.txt" becomes "a\b.txt", then "a/b.txt" below.
					zeName = zeName.replace(".\\", "");
				}
				String sanitizedFilename  = zeName.replace("\\", "/");
				File file = new File(targetDirectory, sanitizedFilename);
				// Reject entries that would be written outside the target directory
				String filePath = file.getCanonicalPath();
				if (!filePath.equals(targetPath)
						&& !filePath.startsWith(targetPath + File.separator)) {
					throw new IOException("Zip entry outside target directory: " + zeName);
				}
				// File entries create their parent directories, which need no entry of their own.
				if (ze.isDirectory()) {
					if(!file.isDirectory())
						file.mkdirs();
				} else {
					file.getParentFile().mkdirs();
					FileOutputStream fout = new FileOutputStream(file, false);
					try {

						// Reads stop at the end of the current entry, so this loop copies just
						// that entry.
						while ((count = zis.read(buffer)) > 0) {
							fout.write(buffer, 0, count);
						}

						zis.closeEntry();
					} finally {
						fout.close();
					}
				}
			}
		} finally {
			zis.close();
		}

	}
}
