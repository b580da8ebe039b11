/*
 * Shows the live camera picture on a SurfaceView. Each time a camera is set, it copies that
 * camera's supported preview fps ranges and sizes into two static lists that Settings reads. The
 * surface callbacks drive the preview: creation starts it, and any change of size or format stops
 * it and starts it again on the same camera.
 */
package com.quanorix.fourinone;

import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** The camera's preview in MakeVideo; also keeps the camera's frame rates and sizes for Settings. */
@SuppressWarnings("deprecation")
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {

	/** Supported preview fps ranges, {min, max} in fps x 1000. */
	public static List<int[]> fpsRanges = new ArrayList<int[]>();
	/** Supported preview sizes. */
	public static List<Camera.Size> previewSizes = new ArrayList<Camera.Size>();

	private SurfaceHolder mHolder;
	private Camera mCamera;

	public CameraPreview(Context context, Camera camera) {
		super(context);
		mHolder = getHolder();
		mHolder.addCallback(this);
		setCamera(camera);
	}

	/**
	 * Replaces both static lists with this camera's lists, so they reflect the camera set most
	 * recently.
	 */
	private void setCamera(Camera camera) {
		mCamera = camera;
		Camera.Parameters parameters = camera.getParameters();
		fpsRanges = parameters.getSupportedPreviewFpsRange();
		previewSizes = parameters.getSupportedPreviewSizes();
	}

	public void refreshCamera(Camera camera) {
		try {
			// Any exception is swallowed, so the swap and restart below still run.
			mCamera.stopPreview();
		} catch (Exception e) {
			// the old camera may be released already
		}
		setCamera(camera);
		startPreview();
	}

	private void startPreview() {
		try {
			// The orientation is set before the preview starts, and the context must be an
			// Activity or this cast throws.
			MakeVideo.setCameraDisplayOrientation((Activity) getContext(), mCamera);
			mCamera.setPreviewDisplay(mHolder);
			mCamera.startPreview();
		} catch (IOException e) {
			// Only IOException is caught here; a runtime exception from the camera reaches the
			// caller.
			Log.e("CameraPreview", "Error starting camera preview: " + e.getMessage());
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		startPreview();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		refreshCamera(mCamera);
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}
}
