/*
 * Builds the location of a Tesseract trained data file and checks whether that file exists.
 */
package com.valnedor.labs.mtg.search.lib;

import java.io.File;

public class TessdataPaths {

    public static boolean isTrainedDataPresent(final String appDataDir, final String locale) {
        String path = trainedDataPath(appDataDir, locale);
        File trainedData = new File(path);
        return trainedData.exists();
    }
    
    
    public static String toTrainedDataFile(final String locale) {
        return locale + ".traineddata";
    }
    
    /**
     * For locale eng this yields appDataDir/tessdata/eng.traineddata, using the platform
     * separator.
     */
    public static String trainedDataPath(final String appDataDir, final String locale) {
        return appDataDir + File.separator + "tessdata" + File.separator + toTrainedDataFile(locale);
    }
}
