package com.valnedor.labs.mtg.camerasearch;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.hardware.Camera.AutoFocusCallback;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.Size;
import android.view.SurfaceHolder;

import com.valnedor.labs.mtg.camerasearch.util.CameraUtils;
import com.valnedor.labs.util.AppLog;
import com.valnedor.labs.util.PreferenceStore;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

/**
 * A Camera Controller which utilizes the 
 * legacy android Camera API.
 * 
 */
@SuppressLint("NewApi")
public class CameraPreviewController implements CameraController {
	
	//CHECKSTYLE:OFF
	public Camera camera;
	public int cameraId;
	//CHECKSTYLE:ON
	
	private byte[] previewBuffer;
	private Size previewSize;
	
	private boolean autoFocusSupported = true;
	
	private boolean flashSupported = false;
	
	private boolean continuousFocus = false;
	
	private int displayOrientation = 0;
	private boolean orientationSet = false;
	
	private int rotation = -1;
	
	public CameraPreviewController() {
		//empty for now
	}
	
	@Override
	public boolean isContinuousFocus() {
		return this.continuousFocus;
	}
	
	@Override
	public boolean openCamera(Activity activity) {
		//find the back-facing camera and open it.
		this.cameraId = CameraUtils.findBackFacingCameraId();
		this.camera = CameraUtils.openCamera(this.cameraId);
		
		if (this.camera != null) {
			this.configure(this.camera, activity);
			return true;
		}
		return false;
	}
	
	@Override
	public synchronized void setFrameCallback(PreviewFrameProcessor processor) {
		
		//a PreviewCallbackWithBuffer is a better try than aPreviewCallback, but it has a downside,
		//- if we don't allocate buffer(see allocateBuffer() method below) the callback is not executed.
		if (processor != null) {
			//allocate buffer for use
			this.allocateBuffer();
		}
		
		if (this.camera != null) {
			this.camera.setPreviewCallbackWithBuffer(processor);
		}
	}
	
	/**
	 * Allocates a buffer for receiving preview frames. 
	 * We need to do that because otherwise no processing will happen.
	 */
	private synchronized void allocateBuffer() {
		if (this.camera != null) {
			if (this.previewBuffer == null) {
				int bitsPerPixel = ImageFormat.getBitsPerPixel(this.camera.getParameters().getPreviewFormat());
				float bytesPerPixel = bitsPerPixel / 8.0F;
			
				//pixels per frame
				int pixelsPerFrame = this.previewSize.width * this.previewSize.height;
				//bytesPerFrame : the minimal amount of memory needed is bytes-per-pixel * pixels-per-frame.
				//the +1024 is a safety margin.
				int bytesPerFrame = (int)(bytesPerPixel * pixelsPerFrame) + 1024;
				AppLog.logDebug("Preview buffer size: " + bytesPerFrame);
                 
				this.previewBuffer = new byte[bytesPerFrame];
			} else {
				Arrays.fill(this.previewBuffer, (byte)0);
			}
			 
			this.camera.addCallbackBuffer(this.previewBuffer);
		}
	}
	
	@Override
	public synchronized void clearFrameCallback() {
		if (this.camera != null) {
			this.camera.setPreviewCallbackWithBuffer(null);
		}
	}
	
	@Override
	public synchronized boolean releaseCamera() {
		if (this.camera != null) {
			this.camera.cancelAutoFocus();
			this.camera.release();
			this.camera = null;
			this.previewBuffer = null;
			return true;
		}
		return false;
	}

	@Override
	public void stopPreview() {
		try {
			this.camera.stopPreview();
		} catch (Exception ex) {
			// ignored
		}
	}

	@Override
	public boolean requestAutoFocus(AutoFocusCallback focusCallback) {
		if (this.camera != null) {
			if (this.autoFocusSupported && !this.continuousFocus) {
				try {
					this.camera.autoFocus(focusCallback);
				} catch (Exception ex) {
					AppLog.logException("AutoFocus exception!", ex);
					return false;
				}
			} else if (focusCallback != null) {
				focusCallback.onAutoFocus(true, this.camera);
			}
			return true;
		}
		return false;
	}
	
	/**
	 * Configures and starts previewing on the SurfaceHolder.
	 * @param holder
	 */
	@Override
	public boolean startPreview(SurfaceHolder holder, Activity activity) {
		if (this.camera != null) {
			try {
				this.configure(this.camera, activity);
				
				this.camera.setPreviewDisplay(holder);
				this.camera.startPreview();
				return true;
			} catch (IOException ex) {
				AppLog.logError("Error setting camera preview: " + ex.getMessage());
			}
		}
		return false;
	}
	
	/**
	 * Configures the camera device params.
	 * @param cam
	 * @param activity 
	 */
	protected void configure(Camera cam, Activity activity) {
		//reset the buffer
		this.previewBuffer = null;
		
		//make sure the camera has correct configuration like focus modes
		Parameters p = cam.getParameters();
		//set preview size
		this.setupPreviewSize(p, activity);
        //set focus params
		this.setupFocusMode(p, activity);
		//set other default params
		this.applyDefaults(p);
		//set orientation
		this.applyOrientation(p, activity);
		
		//NV21 preview format
		p.setPreviewFormat(ImageFormat.NV21);

		try {
		    //attempt to set the parameters.
			cam.setParameters(p);
		} catch (Exception ex) {
			AppLog.logException("Set camera parameters failed", ex);
		}
	}
	
	private void applyOrientation(Parameters p, Activity activity) {
	    //set the portrait orientation
		p.set("orientation", "portrait");
		//if needed set Display Orientation for the surfaceView
		CameraUtils.setCameraDisplayOrientation(activity, this.cameraId, 
				this.camera, this.orientationSet, this.displayOrientation);
		
		Camera.CameraInfo info = new Camera.CameraInfo();
		
		Camera.getCameraInfo(this.cameraId, info);
		this.rotation = CameraUtils.computeDisplayOrientation(info, this.camera, activity);
		p.setRotation(this.rotation);
	}
	
	@Override
	public int getDisplayRotation() {
		return this.rotation;
	}
	
	private void applyDefaults(Parameters p) {
	}
	
	private void setupFocusMode(Parameters p, Activity activity) {
		//determine and set the focus mode on the camera
		String focusMode = PreferenceStore.getString(activity, "prefferedFocusModeKey", null);
		if (focusMode == null) {
			//focus mode preference not set, so set it.
			focusMode = this.chooseFocusMode(p);
			PreferenceStore.putString(activity, "prefferedFocusModeKey", focusMode);
		}
		if (focusMode != null) {
			if (p.getSupportedFocusModes().contains(focusMode)) {
				p.setFocusMode(focusMode);
				//set the flag so we know whether explicit auto-focus requests are skipped
				this.continuousFocus = focusMode.equals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
			}
		}
	}
	
	private void setupPreviewSize(Parameters p, Activity activity) {
		//check torch/flash params and size
		this.checkFlashModes(p);
		
		List<Size> supportedSizes = p.getSupportedPreviewSizes();
        if (supportedSizes != null && supportedSizes.size() > 0) {
            
            this.previewSize = CameraUtils.chooseBestPreviewSize(supportedSizes, activity);
            //get the preview size
            int w = PreferenceStore.getInt(activity, "prefferedPreviewSizeWidthKey", -1);
            int h = PreferenceStore.getInt(activity, "prefferedPreviewSizeHeightKey", -1);
            //the preview size is not set,
            //set default
            if (w == -1 || h == -1) {
            	//put the previewSize on prefferences
            	PreferenceStore.putInt(activity, "prefferedPreviewSizeWidthKey", 
            			this.previewSize.width);
            	PreferenceStore.putInt(activity, "prefferedPreviewSizeHeightKey", 
            			this.previewSize.height);
            } else {
            	//not the default
            	this.previewSize.width = w;
            	this.previewSize.height = h;
            }
            
            w = this.previewSize.width;
			h = this.previewSize.height;
            
            //set preview size
            p.setPreviewSize(w, h);

            AppLog.logInfo("Selected camera preview size: " + w + "" + h);
        }
	}
	
	private void checkFlashModes(Parameters p) {
		List<String> supportedFlashModes = p.getSupportedFlashModes();
		if (supportedFlashModes != null 
				&& supportedFlashModes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
			this.flashSupported = true;
		}
	}
	
	private String chooseFocusMode(Parameters pm) {
		String mode = null;
		List<String> focusModes = pm.getSupportedFocusModes();
		this.logFocusModes(focusModes);
		
		//check if there is supported auto-focus
		if (focusModes != null) {
			if (focusModes.contains(Camera.Parameters.FOCUS_MODE_MACRO)) {
                mode = Camera.Parameters.FOCUS_MODE_MACRO;
                this.autoFocusSupported = true;
            } else if (focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
    			mode = Camera.Parameters.FOCUS_MODE_AUTO;
    			this.autoFocusSupported = true;
    		} else if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                mode = Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE;
                this.autoFocusSupported = true;
            }
		}
		
		AppLog.logDebug("FocusMode selected: " + mode);
		return mode;
	}
	
	private void logFocusModes(List<String> possibleFocusModes) {
		//log the focus modes
		AppLog.logDebug("Focus modes abailable: ");
		if (possibleFocusModes != null) {
            for (String s : possibleFocusModes) {
            	AppLog.logDebug("FocusMode: " + s);
            }
        }
	}
	
	@Override
	public Size getPreviewSize() {
		if (this.camera != null) {
			if (this.previewSize != null) {
				return this.previewSize;
			}
		}
		return null;
	}
	
	@Override
	public void startTorch() {
		if (this.flashSupported) {
			CameraUtils.turnTorchOn(this.camera);
		}
	}
	
	@Override
	public void stopTorch() {
		if (this.flashSupported) {
			CameraUtils.turnTorchOff(this.camera);
		}
	}

	@Override
	public synchronized void onFinished() {
		if (this.camera != null) {
			this.allocateBuffer();
		}
	}

	@Override
	public void setDisplayRotation(int degrees) {
		this.orientationSet = true;
		this.displayOrientation = degrees;
	}
}
