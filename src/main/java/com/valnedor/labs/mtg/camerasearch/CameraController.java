/*
 * Defines the camera operations the scanning screen relies on: opening and releasing the camera,
 * running a preview on a surface, autofocus, torch control, and arming or clearing a per-frame
 * callback, with mask callbacks inherited from MaskCallback.
 */
package com.valnedor.labs.mtg.camerasearch;

import android.app.Activity;
import android.hardware.Camera;
import android.view.SurfaceHolder;

public interface CameraController extends MaskCallback{

	int getDisplayRotation();

	void setDisplayRotation(int displayRotation);

	void setFrameCallback(PreviewFrameProcessor frameProcessor);
	
	boolean releaseCamera();
	
	boolean openCamera(Activity activity);

	boolean requestAutoFocus(Camera.AutoFocusCallback focusCallback);

	boolean startPreview(SurfaceHolder surfaceHolder, Activity activity);

	void stopPreview();

	Camera.Size getPreviewSize();

	void startTorch();

	void stopTorch();

	void clearFrameCallback();

	boolean isContinuousFocus();
}
