/*
 * Contract for the card text scanner: configure a capture window, process frames, then read the
 * OCR text.
 */
package com.valnedor.labs.mtg.search.lib;

public interface MtgSearchApi {

    void configureWindow(final int width, final int height, final float offset, final float size);

    SearchResult processFrame(byte[] data);

    void setThresholdMode(boolean thresholdMode);

    String recognize();

    boolean initTesseract(String tessPath, String language, boolean cardNameOnly);
}
