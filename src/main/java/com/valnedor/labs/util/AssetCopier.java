/*
 * Declares copying of one asset file or a whole asset directory to a destination path, each
 * reporting success as a boolean.
 */
package com.valnedor.labs.util;

import android.content.res.AssetManager;

public interface AssetCopier{
		boolean copyFile(String from,
						 String to,
						 AssetManager assets,
						 boolean override);
		
		boolean copyDirectory(String from,
				 String to,
				 AssetManager assets,
				 boolean override);
		
}
