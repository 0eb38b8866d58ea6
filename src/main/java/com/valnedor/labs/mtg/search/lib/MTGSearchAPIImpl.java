/*
 * Runs native card-text detection on camera frames. configureWindow sizes the buffers, and
 * processFrame then copies in each single-channel frame, has native code locate a text region and
 * draw a preview, and snapshots the mask. recognize later runs OCR on that snapshot, using the
 * region and mode that processFrame stored.
 */
package com.valnedor.labs.mtg.search.lib;

import android.graphics.Bitmap;

import com.valnedor.labs.util.AppLog;

import org.opencv.android.Utils;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Rect;

public class MTGSearchAPIImpl implements MtgSearchApi {

    static {
        System.loadLibrary("opencv_java3");
        System.loadLibrary("tess");
        System.loadLibrary("mtgocr");
    }

    private float windowSize;
    private float windowOffset;
    private int pageSegMode;
    private long preprocessCount = 0;
    private long ocrCount = 0;

    private Mat frameMat = null;
    private Mat windowRoi;
    private Mat displayMat;
    private Mat maskMat;
    private Mat ocrMat;
    private volatile boolean ocrRunning = false;

    private Rect textRegion = new Rect(0, 0, 0, 0);
    private Bitmap outputBitmap = null;

    public native boolean LoadTesseract(String tessPath, String language, int OCREngineMode);

    /**
     * Returns x, y, width, height and page segmentation mode in that order; processFrame ignores
     * an array of any other length.
     */
    public native int[] GetMask(long colorIn, long colorOut, long binaryOut, long thresholdMode);

    public native String getOCRText(long input, int x, int y, int w, int h, int pageSegMode);

    private long thresholdMode = 0;

    @Override
    public void configureWindow(int width, int height, float offset, float size) {

        // Rebuilds the buffers only when the frame size changes; a new offset or size with the
        // same dimensions is ignored.
        if (frameMat == null || frameMat.rows() != height || frameMat.cols() != width) {

            frameMat = new Mat(height, width, CvType.CV_8UC1);

            // Offset and size are fractions of the width: with width 1280, offset 0.25 and size
            // 0.5, left is 320 and right is 960.
            int left = (int) (width * offset);
            int windowWidth = (int) (width * size);
            int right = windowWidth + left;

            AppLog.logInfo("Window position: " + left);
            AppLog.logInfo("Window size: " + windowWidth);
            AppLog.logInfo("Window star: " + left);
            AppLog.logInfo("Window star: " + right);

            displayMat = new Mat(right - left, height, CvType.CV_8UC4);
            maskMat = new Mat(right - left, height, CvType.CV_8UC1);
            ocrMat = new Mat(right - left, height, CvType.CV_8UC1);
            // windowRoi is a view into frameMat, so each frame copied into frameMat is seen
            // through it without another copy.
            windowRoi = frameMat.submat(0, height, left, right);

            windowOffset = offset;
            windowSize = size;

            outputBitmap = null;
        }
    }

    /* (non-Javadoc)
     * @see com.valnedor.labs.mtg.search.lib.MtgSearchApi#processFrame(byte[])
     */
    @Override
    public SearchResult processFrame(byte[] data) {
        SearchResult result = null;
        // Returns null until configureWindow has run.
        if (frameMat != null) {
            frameMat.put(0, 0, data);

            long start = System.currentTimeMillis();
            int[] mask = this.GetMask(windowRoi.getNativeObjAddr(), displayMat.getNativeObjAddr(), maskMat.getNativeObjAddr(), thresholdMode);
            long preprocTime = System.currentTimeMillis() - start;
            // The count is tested before it is incremented, so the first call and every hundredth
            // call after it log the timing.
            if ((preprocessCount % 100) == 0) {
                AppLog.logInfo("PreProcessing time: " + preprocTime);
            }

            result = new SearchResult();

            if (mask != null && mask.length == 5) {
                textRegion.x = mask[0];
                textRegion.y = mask[1];
                textRegion.width = mask[2];
                textRegion.height = mask[3];
                pageSegMode = mask[4];

                // A zero or negative width or height leaves found false and keeps the previous
                // ocrMat contents.
                if ((textRegion.width > 0) && (textRegion.height > 0)) {
                    // The snapshot lets recognize read a stable image while later frames overwrite
                    // maskMat.
                    maskMat.copyTo(ocrMat); // copy to local buffer
                    result.found = true;
                }
            }

            preprocessCount++;
            if ((preprocessCount % 100) == 0) {
                AppLog.logInfo("Preprocessing cycles: " + preprocessCount);
            }

            // The same Bitmap is reused and overwritten on every frame, so callers holding an
            // earlier result see the new pixels.
            if (outputBitmap == null) {
                outputBitmap = Bitmap.createBitmap(displayMat.cols(), displayMat.rows(), Bitmap.Config.ARGB_8888);
            }

            Utils.matToBitmap(displayMat, outputBitmap);
            result.bitmap = outputBitmap;
        }
        return result;
    }

    /* (non-Javadoc)
     * @see com.valnedor.labs.mtg.search.lib.MtgSearchApi#recognize()
     */
    @Override
    public String recognize() {
        String resultStr = null;
        if (ocrMat != null) {
            ocrRunning = true;
            if (textRegion == null) {
                textRegion = new Rect(0, 0, 0, 0);
            }
            long start = System.currentTimeMillis();
            // Uses the region and page segmentation mode from the latest processFrame call that
            // got a five-element mask.
            resultStr = getOCRText(ocrMat.getNativeObjAddr(), textRegion.x, textRegion.y, textRegion.width, textRegion.height, pageSegMode);
            long ocrTime = System.currentTimeMillis() - start;
            if ((ocrCount % 100) == 0) {
                AppLog.logInfo("OCR time: " + ocrTime);
            }
            ocrCount++;
            if ((ocrCount % 100) == 0) {
                AppLog.logInfo("OCRprocessing cycles: " + ocrCount);
            }

            if (resultStr != null) {
                return resultStr.replace("\n", "");
            }
            ocrRunning = false;
        }
        return resultStr;
    }

    /* (non-Javadoc)
     * @see com.valnedor.labs.mtg.search.lib.MtgSearchApi#initTesseract(java.lang.String, java.lang.String, boolean)
     */
    @Override
    public boolean initTesseract(String tessPath, String language, boolean cardNameOnly) {
        // cardNameOnly is passed as engine mode 1, otherwise as 0.
        return this.LoadTesseract(tessPath, language, cardNameOnly ? 1 : 0);
    }

    /* (non-Javadoc)
     * @see com.valnedor.labs.mtg.search.lib.MtgSearchApi#setThresholdMode(boolean)
     */
    @Override
    public void setThresholdMode(boolean thresholdMode) {
        // Stored as 1 or 0 and passed to GetMask on every frame.
        if (thresholdMode) {
            this.thresholdMode = 1;
        } else {
            this.thresholdMode = 0;
        }
    }

}
