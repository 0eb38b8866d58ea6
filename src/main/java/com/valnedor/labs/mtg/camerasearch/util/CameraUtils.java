package com.valnedor.labs.mtg.camerasearch.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.Size;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Surface;

import com.valnedor.labs.mtg.camerasearch.CameraSearchActivity;
import com.valnedor.labs.util.AppLog;
import com.valnedor.labs.util.PreferenceStore;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CameraUtils {

    /**
     * Safe getter for Camera object. Opens the camera with the given id, or the default
     * camera if the id is negative or the platform is older than Gingerbread.
     *
     * @return - open camera instance, if available, NULL if not.
     */
    @SuppressLint("NewApi")
	public static Camera openCamera(int cameraId) {
        Camera c = null;
        try {
            if (cameraId >= 0
            		&& Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                c = Camera.open(cameraId);
            } else {
                c = Camera.open();
            }
        } catch (Exception e) {
            AppLog.logException("error opening camera", e);
        }
        return c;
    }

    /**
     * Matched exactly against Build.DEVICE lowercased, so entries must be lowercase.
     */
    public static String[] smallWindowDevices = {"m7cdug", "m7", "htc_m8wl", "m7wlv", "m7wls", "htc_m8whl", "htc_m8", "endeavoru"};
    public static String[] largeWindowDevices = {"ghost"};

    /**
     * Determines from a list of devices that we know have smaller or larger viewable 
     * areas for the crop box, if this device is one of them.
     */
    public static boolean isDeviceListed(String[] deviceList) {
        boolean isDevice = false;
        String deviceId = Build.DEVICE.toLowerCase();
        for (String logicalDevice : deviceList) {
            if (logicalDevice.equals(deviceId)) {
                isDevice = true;
                break;
            }
        }
        return isDevice;
    }

	/**
	 * Chooses the first preview size, smallest width first, whose aspect ratio is close to the
	 * display's and whose long side is large enough for the scan window. Falls back to the largest
	 * size. For listed devices only the default scan window size is set.
	 * 
	 * @param sizes - raw list from camera source
     * @param activity - current activity
	 */
    public static Size chooseBestPreviewSize(List<Size> sizes, final Activity activity) {
        // Sorts the caller's list in place by width, ascending. An empty list fails at the next
        // line.
        Collections.sort(sizes, new Comparator<Size>() {
            @Override
            public int compare(Size lhs, Size rhs) {
                return compareByWidth(lhs, rhs);
            }

            public int compareByWidth(Size lhs, Size rhs) {
                return lhs.width - rhs.width;
            }
        });
        Size bigDefault = sizes.get(sizes.size() - 1);
        Size result = bigDefault;
        // Listed devices only change the static default window size and get the largest preview
        // size.
        if (isDeviceListed(smallWindowDevices)) {
            CameraSearchActivity.defaultScanWindowSize = 40;
        } else if (isDeviceListed(largeWindowDevices)) {
            CameraSearchActivity.defaultScanWindowSize = 60;
        } else {
            int targetSizeInDP = PreferenceStore.getInt(activity,
                    "KEY_SCAN_WINDOW_SIZE", CameraSearchActivity.defaultScanWindowSize);

            DisplayMetrics metrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            float orientedHeight = metrics.heightPixels;
            float orientedWidth = metrics.widthPixels;
            // Always at least 1, whichever side is longer; 1920x1080 gives 1.778.
            float measuredAspectRatio = orientedHeight > orientedWidth ? orientedHeight / orientedWidth : orientedWidth / orientedHeight;

            float targetSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    targetSizeInDP, activity.getResources().getDisplayMetrics());
            // Scan window as a fraction of the screen height in pixels.
            float sizePercentage = targetSize / orientedHeight;

            for (Size size : sizes) {
                float previewWidth = size.width;
                float previewHeight = size.height;
                float cameraPreviewRatio = previewHeight > previewWidth ? previewHeight / previewWidth : previewWidth / previewHeight;
                float longSide = previewHeight > previewWidth ? previewHeight : previewWidth;
                float delta = Math.abs(cameraPreviewRatio - measuredAspectRatio);
                //
                // Below aspect ratio delta is a compromise, it should be as small a difference between the two, but
                // a certain amount of error will surface, if it gets too small the image will not be sensable.
                //
                if ((longSide * sizePercentage >= 120)
                        && delta < .2f) {
                    result = size;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Sets only the flash mode; a null camera is ignored.
     */
    public static void turnTorchOn(Camera camera) {
        if (camera != null) {
            Camera.Parameters params = camera.getParameters();
            params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            camera.setParameters(params);
        }
    }

    public static void turnTorchOff(Camera camera) {
        if (camera != null) {
            Camera.Parameters params = camera.getParameters();
            params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            camera.setParameters(params);
        }
    }

    /**
     * Sets the display orientation so that the camera preview orientation
     * matches the device orientation.
     *
     * @param activity the Activity calling this method
     * @param cameraId the id of the opened camera
     * @param camera   the Camera instance
     * @param autoCorrect whether correctionValue replaces the camera's sensor orientation
     * @param correctionValue the sensor orientation to use when autoCorrect is set
     * @return "sensorOrientation|frontFacing|displayDegrees|result"
     */
    @SuppressLint("NewApi")
	public static String setCameraDisplayOrientation(Activity activity,
                                                     int cameraId, android.hardware.Camera camera, boolean autoCorrect, int correctionValue) {
        int rotation = activity.getWindowManager().getDefaultDisplay()
                .getRotation();
        int degrees = 0;
        switch (rotation) {
            case Surface.ROTATION_0:
                degrees = 0;
                break;
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }
        int result;
        int cameraOrientation = 90;
        boolean frontFacing = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            android.hardware.Camera.CameraInfo info = new android.hardware.Camera.CameraInfo();
            android.hardware.Camera.getCameraInfo(cameraId, info);
            cameraOrientation = info.orientation;
            int facing = info.facing;
            frontFacing = (facing == android.hardware.Camera.CameraInfo.CAMERA_FACING_FRONT);
        }
        // Overrides the sensor orientation from CameraInfo, or the pre-Gingerbread 90.
        if (autoCorrect) {
            cameraOrientation = correctionValue;
        }
        if (frontFacing) { // front-facing
            result = (cameraOrientation + degrees) % 360;
            result = (360 - result) % 360;  // compensate the mirror
        } else { // back-facing
            // Adding 360 keeps the value non-negative before the modulo.
            result = (cameraOrientation - degrees + 360) % 360;
        }
        camera.setDisplayOrientation(result);


        return cameraOrientation + "|" + frontFacing + "|" + degrees + "|" + result;
    }

    /**
     * Returns camera id of back facing camera, or -1 if it doesn't exist.
     */
    @SuppressLint("NewApi")
	public static final int findBackFacingCameraId() {
        int cameraId = -1;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            CameraInfo info = new CameraInfo();
            int mNumberOfCameras = Camera.getNumberOfCameras();
            for (int i = 0; i < mNumberOfCameras; i++) {
                Camera.getCameraInfo(i, info);
                if (info.facing == CameraInfo.CAMERA_FACING_BACK) {
                    cameraId = i;
                    break;
                }
            }
        }
        return cameraId;
    }

    /**
     * Same arithmetic as setCameraDisplayOrientation, but it only returns the value, taking
     * CameraInfo from the caller.
     */
    public static int computeDisplayOrientation(CameraInfo info, Camera camera,
                                                Activity activity) {
        int displayOrientation;

        int rotation = activity.getWindowManager().getDefaultDisplay()
                .getRotation();

        int degrees = 0;
        switch (rotation) {

            case Surface.ROTATION_0:
                degrees = 0;
                break;
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }

        if (info.facing == CameraInfo.CAMERA_FACING_FRONT) {
            displayOrientation = (info.orientation + degrees) % 360;
            displayOrientation = (360 - displayOrientation) % 360;
        } else {
            displayOrientation = (info.orientation - degrees + 360) % 360;
        }

        return displayOrientation;
    }
}
