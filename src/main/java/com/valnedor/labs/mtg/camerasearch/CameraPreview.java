/*
 * Ties a preview surface's lifecycle to the camera controller and the owning scan activity. When
 * the surface appears, the preview starts on it. A size or format change restarts the preview and,
 * if the activity allows auto start, turns scanning on. When the surface goes away, scanning stops
 * and the toggle is updated. The camera itself is opened and released by the activity, not here.
 */
package com.valnedor.labs.mtg.camerasearch;

import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.valnedor.labs.util.AppLog;

public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {
    private SurfaceHolder surfaceHolder;
    private CameraController cameraController;
    private CameraSearchActivity activity;

    public CameraPreview(CameraSearchActivity activity, CameraController cameraController) {
        super(activity);
        this.cameraController = cameraController;
        this.activity = activity;
        this.surfaceHolder = this.getHolder();
        this.surfaceHolder.addCallback(this);
        // Push-buffer surfaces are the type older Android versions need for a camera preview;
        // newer versions ignore this setting.
        this.surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder)
    {
    	AppLog.logDebug("surfaceCreated");
    	cameraController.startPreview(surfaceHolder, activity);    	
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    	AppLog.logDebug("surfaceDestroyed");
        activity.stopScanning(true);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    	AppLog.logDebug("surfaceChanged");
        // Returns when the holder has no surface yet, because there is nothing to attach a preview
        // to.
        if (this.surfaceHolder.getSurface() == null) {
        	return;
        }
        // The preview is stopped before restarting so it picks up the surface's new format and
        // size.
        cameraController.stopPreview();
        
        cameraController.startPreview(holder, activity);
        boolean autoStart = activity.isAutoStartEnabled();
        AppLog.logDebug("start scanner when preview ready: " + autoStart);
        // Passing true also sets the scanner toggle, since the user did not press it.
        if(autoStart){
	        activity.startScanning(true);
        }
    }
}
