// Stand-in for OpenCV's Android-only org.opencv.android.Utils, which Debian's desktop opencv.jar lacks:
// matToBitmap only, copying an 8-bit 1-, 3- or 4-channel (RGBA) Mat into an ARGB_8888 Bitmap.
package org.opencv.android;

import android.graphics.Bitmap;

import org.opencv.core.Mat;

public class Utils
{
    public static void matToBitmap(Mat mat, Bitmap bmp)
    {
        int w = mat.cols(), h = mat.rows(), ch = mat.channels();
        byte[] src = new byte[w * h * ch];
        mat.get(0, 0, src);
        int[] argb = new int[w * h];
        for (int i = 0, o = 0; i < argb.length; i++, o += ch)
        {
            int g = ch > 1 ? 1 : 0, b = ch > 1 ? 2 : 0;
            int alpha = ch == 4 ? src[o + 3] & 0xff : 0xff;
            argb[i] = alpha << 24 | (src[o] & 0xff) << 16 | (src[o + g] & 0xff) << 8 | (src[o + b] & 0xff);
        }
        bmp.setPixels(argb, 0, w, 0, 0, w, h);
    }
}
