package com.valnedor.labs.mtg.search.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Point;
import org.opencv.core.Scalar;
import org.opencv.imgproc.Imgproc;
import org.robolectric.RobolectricTestRunner;

/** A card name printed into a camera frame's scan window is read back through the native mtgocr. */
@RunWith(RobolectricTestRunner.class)
public class MTGSearchAPIImplTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void recognizesNameInScanWindow() throws Exception {
        File tessdata = tmp.newFolder("tessdata");
        Files.copy(new File("/usr/share/tesseract-ocr/5/tessdata/eng.traineddata").toPath(),
                new File(tessdata, "eng.traineddata").toPath());
        MTGSearchAPIImpl api = new MTGSearchAPIImpl(); // loads OpenCV too
        assertTrue(api.initTesseract(tmp.getRoot() + "//", "eng", false));

        // A grey 640x480 NV21 frame. The window is frame columns 256..352, which the screen shows
        // turned 90 degrees as a strip 480 wide and 96 high: the name is printed into such a strip.
        api.configureWindow(640, 480, 0.4f, 0.15f);
        Mat frame = new Mat(480 * 3 / 2, 640, CvType.CV_8UC1, new Scalar(170));
        Mat strip = new Mat(96, 480, CvType.CV_8UC1, new Scalar(170));
        Imgproc.putText(strip, "Llanowar Elves", new Point(30, 60), Imgproc.FONT_HERSHEY_SIMPLEX, 1.0,
                new Scalar(40), 2, Imgproc.LINE_AA);
        Core.rotate(strip, strip, Core.ROTATE_90_COUNTERCLOCKWISE);
        strip.copyTo(frame.submat(0, 480, 256, 352));
        byte[] data = new byte[640 * 480 * 3 / 2];
        frame.get(0, 0, data);

        SearchResult result = api.processFrame(data);
        assertTrue(result.found);
        assertEquals(480, result.bitmap.getWidth());
        assertEquals(96, result.bitmap.getHeight());
        assertEquals("Llanowar Elves", api.recognize().trim());

        // A frame with no text replaces the region before the next OCR step: nothing read, not a failure.
        new Mat(480 * 3 / 2, 640, CvType.CV_8UC1, new Scalar(170)).get(0, 0, data);
        assertFalse(api.processFrame(data).found);
        assertEquals("", api.recognize());
    }
}
