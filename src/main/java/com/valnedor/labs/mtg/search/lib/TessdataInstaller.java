/*
 * Copies bundled Tesseract language assets into a tessdata directory under the app data directory.
 */
package com.valnedor.labs.mtg.search.lib;

import android.content.res.AssetManager;

import com.valnedor.labs.util.AssetCopier;
import com.valnedor.labs.util.FileUtils;
import com.valnedor.labs.util.Providers;

import java.io.File;

public class TessdataInstaller {
    
    private static final AssetCopier loader = Providers.getAssetCopier();
    
    /**
     * Copies only if the directory exists or was created, because && short-circuits; override is
     * passed straight through to the copier.
     */
    public boolean installLanguage(final AssetManager assetManager, final String assetPath, final String appDataDir, boolean override) {
        String tessDataPath = appDataDir + File.separator + "tessdata";
        boolean success = FileUtils.ensureDirectory(tessDataPath);
        
        return success && loader.copyDirectory(assetPath, tessDataPath, assetManager, override);
    }
    
    
}
