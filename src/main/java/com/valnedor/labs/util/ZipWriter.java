package com.valnedor.labs.util;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Writes zip archive.
 */
public class ZipWriter {

	/**
	 * compress 'toCompressed' files to ZipFile
	 */
	public static void writeZip(final Context parent,
			final InputStream[] toCompressed, final String[] fileNames,
			final File zipFile) throws IOException {
		ZipOutputStream out = null;
		try {
			FileOutputStream dest = new FileOutputStream(zipFile);
			out = new ZipOutputStream(new BufferedOutputStream(
					dest));

			byte data[] = new byte[2048];

			for (int i = 0; i < toCompressed.length; i++) {

				BufferedInputStream origin = new BufferedInputStream(toCompressed[i],
						2048);

				// Only the part after the last "/" is kept, e.g. "a/b/c.txt" gives "c.txt". Two
				// inputs with the same base name make putNextEntry throw, and that is logged and
				// passed on below.
				ZipEntry entry = new ZipEntry(fileNames[i].substring(fileNames[i]
						.lastIndexOf("/") + 1));
				out.putNextEntry(entry);

				int count;
				while ((count = origin.read(data, 0, 2048)) != -1) {
					out.write(data, 0, count);
				}

				// This closes the caller's input stream.
				origin.close();
			}

			// Closing writes the zip directory. Errors are logged and thrown to the caller.
			out.close();

		} catch (Exception e) {
			AppLog.logException("Zip error", e);
			throw e;
		} finally {
			// Closing again after the close above does nothing.
			if (out != null) {
				out.close();
			}
		}
	}
}
