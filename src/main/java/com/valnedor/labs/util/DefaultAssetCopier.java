/*
 * Copies files from an AssetManager onto the file system through a 1 KB buffer, dropping a
 * trailing .jet from each destination name. copyDirectory builds each child path and hands it to
 * copyFile. copyFile skips an existing target unless override is set. Any IOException is logged
 * through AppLog and turned into a false result.
 */
package com.valnedor.labs.util;

import android.content.res.AssetManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

public class DefaultAssetCopier implements AssetCopier {

	@Override
	public boolean copyFile(String from, String to, AssetManager assets, boolean override) {
		boolean success = false;
		try {
			to = stripJetExtension(to);
			File toFile = new File(to);
			// True when the target is missing or override is set; an existing file with override
			// false is left untouched, yet the call still counts as success.
			if ((toFile.exists() && override) || !toFile.exists()) {
				InputStream in = assets.open(from);
				OutputStream out = null;
				try {
					out = new FileOutputStream(to);

					byte[] buffer = new byte[1024];
					int read;
					// Writes only the bytes actually read, so the last partial block is not padded
					// out to 1024 bytes.
					while ((read = in.read(buffer)) > 0) {
						out.write(buffer, 0, read);
					}
				} finally {
					in.close();
					if (out != null) {
						out.close();
					}
				}
				AppLog.logInfo("Copied " + from + " to " + to);
			}
			success = true;
		} catch (IOException e) {
			AppLog.logException("Was unable to copy " + from + " to " + to, e);

		}
		return success;
	}

	/**
	 * Strips a .jet extension from `to' if available
	 * 
	 * @param to
	 *            the filename to potentially strip of the extension
	 * @return the string `to' with the jet extension stripped if it ended with
	 *         'jet'
	 */
	private String stripJetExtension(String to) {
		if (to.toLowerCase(Locale.US).endsWith(".jet")) {
			// Cuts at the last dot, so "track.JET" becomes "track"; the check above ignores case
			// by lowering with Locale.US.
			to = to.substring(0, to.lastIndexOf("."));
		}
		return to;
	}

	@Override
	public boolean copyDirectory(String from, String to, AssetManager assets, boolean override) {

		boolean success = false;
		StringBuffer toPath = new StringBuffer();
		StringBuffer fromPath = new StringBuffer();
		try {
			// Only the names listed directly under from are copied, each through copyFile with the
			// same override flag.
			for (String name : assets.list(from)) {
				toPath.append(to).append(File.separator).append(name);
				fromPath.append(from).append(File.separator).append(name);
				// The first failed copy ends the loop and returns false; files copied before it
				// stay on disk.
				if (!copyFile(fromPath.toString(), toPath.toString(), assets, override)) {
					return success;
				}
				// Clears both builders so the next name is not appended to this one's path.
				toPath.setLength(0);
				fromPath.setLength(0);
			}
			success = true;
		} catch (IOException e) {
			AppLog.logException("Was unable to copy " + from + " to " + to, e);

		}
		return success;
	}

}
