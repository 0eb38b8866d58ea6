package com.valnedor.labs.mtg.camerasearch;

import android.hardware.Camera;

import com.valnedor.labs.mtg.camerasearch.util.YuvRotator;
import com.valnedor.labs.mtg.search.lib.MtgSearchApi;
import com.valnedor.labs.util.AppLog;

/**
 * Preview callback which rotates the camera preview frame from natural camera orientation based on
 * the display orientation, and then sends each frame to OCR/matching for processing.
 *
 */
public class PreviewFrameProcessor implements Camera.PreviewCallback {
    private MtgSearchApi searchLib;
    private OcrTextCallback textCallback;
    private MaskResultCallback resultCallback;
    private MaskCallback maskCallback;
    private int rotation;
    private int previewWidth;
    private int previewHeight;

    private boolean configured = false;
    public PreviewFrameProcessor(MtgSearchApi searchLib, OcrTextCallback textCallback,
                                 MaskResultCallback resultCallback,
                                 MaskCallback maskCallback) {
        super();
        this.searchLib = searchLib;
        this.textCallback = textCallback;
        this.resultCallback = resultCallback;
        this.maskCallback = maskCallback;
    }

    public void configure(int rotation, int width, int height) {
        // The value is stored as rotation - 90, so 90 here means no turn and 180 gives a 90-degree
        // turn. Anything that lands outside 90, 180 or 270 (0 becomes -90) passes frames through
        // unrotated.
        this.rotation = rotation - 90;
        previewWidth = width;
        previewHeight = height;
        configured = true;
    }

    /**
     * Kept between frames so YuvRotator can refill the same array instead of allocating one per
     * frame. When no rotation applies it points at the camera's own data array.
     */
    byte[] rotatedFrame;

    /**
     * Rotate preview frames based on device orientation, then call the mask task to start the process.
     *
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // Before configure() the width and height are still 0, so the frame is dropped.
        if (!configured) {
            AppLog.logError("Camera values not set. Ignoring preview frame");
            return;
        }
        long start = System.currentTimeMillis();
        if (rotation == 90) {
            rotatedFrame = YuvRotator.rotate90(data, previewWidth, previewHeight, rotatedFrame);
        } else if (rotation == 180) {
            rotatedFrame = YuvRotator.rotate180(data, previewWidth, previewHeight, rotatedFrame);
        } else if (rotation == 270) {
            rotatedFrame = YuvRotator.rotate270(data, previewWidth, previewHeight, rotatedFrame);
        } else {
            rotatedFrame = data;
        }
        AppLog.logDebug("Time to rotate YUV: " + (System.currentTimeMillis() - start) + " ms rotation: " + rotation);
        // Each frame starts its own OcrMaskTask with its own copy, since the next frame refills
        // rotatedFrame (or the camera's buffer) while the task may still read it.
        new OcrMaskTask(searchLib, resultCallback, maskCallback).execute(rotatedFrame.clone());
    }

}
