package com.valnedor.labs.mtg.camerasearch;

/**
 * The Interface OcrTextCallback.
 */
public interface OcrTextCallback {
    
    /**
     * On text recognized.
     *
     * @param text the text
     */
    void onTextRecognized(String text);
}
