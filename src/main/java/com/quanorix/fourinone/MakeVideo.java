/*
 * Shows a camera preview and records one video clip to external storage, then returns the clip's
 * path to the caller as the activity result. onCreate checks the camera, storage and audio
 * permissions, and initialize() then opens a camera, attaches a CameraPreview, and wires the
 * buttons, a Handler and an orientation listener. Pressing capture prepares a MediaRecorder and
 * runs a Mycountdown for the stored start delay; its onFinish starts recording and posts
 * MSG_START_TIMER. From then on the Handler redraws the elapsed time every 100 ms and stops the
 * clip once the stored stop time is reached. Stopping by button or by timeout stops and releases
 * the recorder, asks the media scanner to index the file, sets RESULT_OK with a "path" extra and
 * finishes. onPause releases the recorder and the camera, and onResume reopens a camera.
 */
package com.quanorix.fourinone;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.Display;
import android.view.Surface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

public class MakeVideo extends Activity {
	/**
	 * Camera handle used by the preview, the recorder and the switch logic; releaseCamera sets it
	 * to null, and onResume or chooseCamera reopen it.
	 */
	private Camera mCamera;
	private CameraPreview mPreview;
	private MediaRecorder mediaRecorder;
	/**
	 * Countdown created by the capture listener; onPause cancels it while countdownb is set.
	 */
	Mycountdown countdown;
	Camera.Size myBestSize;
	Camera.Parameters p;
	/**
	 * Output file path set in prepareMediaRecorder and reused for the media scan and for the
	 * "path" result extra.
	 */
	String filePathToNotify;
	private Context myContext;
	private LinearLayout cameraPreview;
	/**
	 * Static so that the static setCameraDisplayOrientation can read it; chooseCamera sets it and
	 * onPause resets it to 0.
	 */
	public static int cameraId = 0;
	private boolean cameraFront = false;
	private boolean isFlashOn = false;
	/**
	 * True from a successful prepare() until the clip stops or the activity pauses; while true,
	 * capture does not prepare again and the camera cannot be switched.
	 */
	private boolean isPrepare = false;
	/**
	 * True from the first countdown tick until onFinish, meaning the recorder is prepared but not
	 * yet started; onPause uses it to cancel the countdown.
	 */
	private boolean countdownb = false;
	/**
	 * Stopwatch read by the Handler to show the elapsed time on the capture button and to decide
	 * the automatic stop.
	 */
	@SuppressLint("CutPasteId")
	StopWatch timer = new StopWatch();
	private Button capture;
	ImageView switchCamera;
	ImageView settings;
	TextView time;
	TextView textTimer;
	TextView show_fps;
	int count;
	View.OnClickListener listener;
	SharedPreferences pref;
	SharedPreferences.Editor edit;
	boolean permission = false;
	/**
	 * Message codes handled by mHandler: start the stopwatch, stop it, and redraw the elapsed
	 * time.
	 */
	final int MSG_START_TIMER = 0;
	final int MSG_STOP_TIMER = 1;
	final int MSG_UPDATE_TIMER = 2;
	/**
	 * Delay in milliseconds between MSG_UPDATE_TIMER messages, so the display updates ten times
	 * per second.
	 */
	final int REFRESH_RATE = 100;
	Handler mHandler = null;
	/**
	 * Countdown length in milliseconds from preferences; 0 means recording starts with no visible
	 * count.
	 */
	int videoStartTiming;
	/**
	 * Clip length limit in milliseconds, 6000 by default; 0 turns off the automatic stop.
	 */
	int videoStopTiming;
	/**
	 * Index from the intent extra "video", used in the file name temp_<video>.mp4, so the same
	 * index overwrites the same file.
	 */
	int video = 0;
	SimpleOrientationListener mOrientationListener;
	/**
	 * Maps a configuration orientation to a recorder rotation hint; both entries are 0, and
	 * SparseIntArray.get returns 0 for missing keys, so the lookup yields 0.
	 */
	private static final SparseIntArray ORIENTATIONS = new SparseIntArray();
	/**
	 * Last value reported by the orientation listener; the starting value 5 is not a key in
	 * ORIENTATIONS.
	 */
	static int orient = 5;
	static {
		ORIENTATIONS.append(Configuration.ORIENTATION_PORTRAIT, 0);
		ORIENTATIONS.append(Configuration.ORIENTATION_LANDSCAPE, 0);
	}

	@SuppressLint("CutPasteId")
	@Override
	public void onCreate(Bundle savedInstanceState) throws IllegalStateException {
		super.onCreate(savedInstanceState);
		// Hide the window title.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// requestWindowFeature has to run before setContentView, which is why the title is hidden
		// first.
		setContentView(R.layout.activity_make_video);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		myContext = this;
		Log.i("Page Opened", "Preview Page");
		// Preferences file that supplies startTiming, stopTiming, fps, mic and resolutionW/H to
		// this screen.
		pref = getSharedPreferences("com.quanorix.videosizer", Context.MODE_PRIVATE);
		videoStartTiming = pref.getInt("startTiming", 0);
		videoStopTiming = pref.getInt("stopTiming", 6000);
		video = getIntent().getIntExtra("video", 0);

		listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				requestCameraPermission();

			}
		};
        // Start delay in whole seconds; for example 3000 ms gives 3.
        count = (videoStartTiming)/1000;
		Log.i("onclick 1", "onclick");
		// Above API 21 all three permissions are checked before initialize(); at 21 and below they
		// are treated as granted and initialize() runs directly.
		if (Build.VERSION.SDK_INT > 21) {

			int rc = ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
			int rw = ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
			int ra = ActivityCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO);

			if (rc == PackageManager.PERMISSION_GRANTED && rw == PackageManager.PERMISSION_GRANTED && ra == PackageManager.PERMISSION_GRANTED) {
				permission = true;
				// Any exception while opening the camera or building the views is logged and
				// closes the activity.
				try {
					initialize();
					
				} catch (Exception e) {
					Log.e("error in initialize", "error");
					finish();
				}
			} else {
				// The answer arrives in onRequestPermissionsResult under request code 2.
				requestCameraPermission();

				listener = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						requestCameraPermission();
					}
				};
			}
		} else {
			permission = true;
			try {
				initialize();
			} catch (Exception e) {
				Log.e("error in initialize", "error");
				finish();
			}
		}
	}

	private void requestCameraPermission() {
		Log.w("TAG", "Camera permission is not granted. Requesting permission");

		final String[] permissions = new String[]{
				Manifest.permission.CAMERA,
				Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.RECORD_AUDIO

		};

		// Request code 2 must match the case handled in onRequestPermissionsResult.
		ActivityCompat.requestPermissions(this, permissions,
				2);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case 2: {
				// The camera is initialized only when every result in the array is granted. The
				// first denial shows the exit dialog and ends the loop.
				for (int i = 0; i < permissions.length; i++) {
					if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
						Log.i("Request Permission", "Request Permission");
						// initialize() runs when the last index is reached with a grant; with the
						// three permissions requested here, that is i == 2.
						if ((i + 1) == permissions.length) {
							permission = true;
							Log.i("Request Permission", "Request Permission");
							try {
								initialize();

							} catch (Exception e) {
								Log.e("error in initialize", "error");
								finish();
							}
						}

						Log.d("Permissions", "Permission Granted: " + permissions[i]);
					} else if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
						Log.d("Permissions", "Permission Denied: " + permissions[i]);
						Log.i("Request Permission", "Request Permission");
						// The exit dialog appears only while permission is still false, that is,
						// before initialize() has run.
						if (!permission) {
							Log.i("Request Permission", "Request Permission");
							DialogInterface.OnClickListener exitButtonListener = new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int id) {
									finish();
								}
							};
							new AlertDialog.Builder(this)
									.setTitle("VideoSizer")
									.setMessage("This application cannot run because it does not have the permissions.The application will now exit.")
									.setPositiveButton("OK", exitButtonListener)
									.show();
							// This break leaves the for loop; the switch itself is left by the
							// break after the case block.
							break;
						}

					}
				}
			}
			break;
			// Request codes other than 2 go to the superclass.
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	/**
	 * Returns the index of the first front-facing camera, or -1 if there is none; it sets
	 * cameraFront to true only when one is found.
	 */
	@SuppressWarnings("deprecation")
	private int findFrontFacingCamera() {
		int cameraId = -1;
		// Search for the front facing camera
		int numberOfCameras = Camera.getNumberOfCameras();
		for (int i = 0; i < numberOfCameras; i++) {
			Camera.CameraInfo info = new Camera.CameraInfo();
			Camera.getCameraInfo(i, info);
			if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
				cameraId = i;
				cameraFront = true;
				break;
			}
		}
		return cameraId;
	}

	/**
	 * Returns the index of the first back-facing camera, or -1; when one is found it sets
	 * cameraFront to false, which chooseCamera relies on to toggle.
	 */
	@SuppressWarnings("deprecation")
	private int findBackFacingCamera() {
		int cameraId = -1;
		// Search for the back facing camera
		// get the number of cameras
		int numberOfCameras = Camera.getNumberOfCameras();
		// for every camera check
		for (int i = 0; i < numberOfCameras; i++) {
			Camera.CameraInfo info = new Camera.CameraInfo();
			Camera.getCameraInfo(i, info);
			if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
				cameraId = i;
				cameraFront = false;
				break;
			}
		}
		return cameraId;
	}

	@Override
	public void onResume() {
		super.onResume();
		// the countdown may have been changed on the settings screen
		videoStartTiming = pref.getInt("startTiming", 0);
		// The recorder was released in onPause, so the recording state and the button label go
		// back to idle.
		recording = false;
		isPrepare = false;
		if (capture != null) {
			capture.setText("Start");
		}

		if (permission) {
			if (!hasCamera(myContext)) {
				@SuppressLint("ShowToast") Toast toast = Toast.makeText(myContext, "Sorry, your phone does not have a camera!", Toast.LENGTH_LONG);
				toast.show();
				finish();
			}
			// mCamera is null after onPause or after leaving for Settings, so a camera is reopened
			// here on the existing preview.
			if (mCamera == null) {
				// if the front facing camera does not exist
				if (findFrontFacingCamera() == Camera.CameraInfo.CAMERA_FACING_FRONT) {
					// The found index is compared with CAMERA_FACING_FRONT, whose value is 1, so a
					// front camera at index 1 opens here and one at any other index takes the else
					// branch.
					mCamera = Camera.open(Camera.CameraInfo.CAMERA_FACING_FRONT);
					mPreview.refreshCamera(mCamera);
				} else {
					// -1 means there is no front camera, so the screen shows a toast and closes; a
					// front camera at another index is opened by that index.
					if (findFrontFacingCamera() < 0) {
						findBackFacingCamera();
						Toast.makeText(this, "No front facing camera found.", Toast.LENGTH_LONG).show();
						finish();
					} else {
						mCamera = Camera.open(findFrontFacingCamera());
						mPreview.refreshCamera(mCamera);
					}
				}
			}
		}

	}

	public void initialize() {

		cameraPreview = this.findViewById(R.id.camera_preview);
		show_fps = findViewById(R.id.show_fps);
		show_fps.setText("FPS: " + pref.getInt("fps", 30));
		// Mycountdown2 adds 1000 ms to its argument, so this timer runs for 4000 ms with one tick
		// each 1000 ms.
		Mycountdown2 mc = new Mycountdown2(0 + 3000, 1000);
		mc.start();

		time = this.findViewById(R.id.time);
		// The countdown digit stays hidden until a Mycountdown constructor makes it visible.
		time.setVisibility(View.GONE);
		// Camera.open takes an index, so this opens index 1 when the front camera sits at index 1
		// and none is open yet; otherwise it opens index 0.
		if (findFrontFacingCamera() == Camera.CameraInfo.CAMERA_FACING_FRONT && mCamera == null) {

			mCamera = Camera.open(Camera.CameraInfo.CAMERA_FACING_FRONT);

		} else {

			mCamera = Camera.open(Camera.CameraInfo.CAMERA_FACING_BACK);
		}
		// onResume and chooseCamera later call refreshCamera on this same preview instance instead
		// of creating a new one.
		mPreview = new CameraPreview(myContext, mCamera);
		cameraPreview.addView(mPreview);

		textTimer = this.findViewById(R.id.timertext);
		switchCamera = findViewById(R.id.button_ChangeCamera);
		capture = findViewById(R.id.button_capture);
		switchCamera.setOnClickListener(switchCameraListener);
		settings = findViewById(R.id.settings);
		settings.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Log.i("Settings", "Settings");
				// The camera is released before Settings opens, and onResume reopens it on return.
				releaseCamera();
				startActivity(new Intent(MakeVideo.this, Settings.class));
			}
		});
		capture.setOnClickListener(captrureListener);

		PackageManager pm = getPackageManager();
		if (!isFlashSupported(pm)) {

		}
		if (!isFrontCameraSupported(pm)) {

		}
		// Created on the main thread, so every message below runs there and may touch views.
		mHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);

				switch (msg.what) {
					case MSG_START_TIMER: /* start timer */
						// MSG_START_TIMER starts the stopwatch with the stop limit and begins the
						// update loop.
						timer.start(videoStopTiming);
						mHandler.sendEmptyMessage(MSG_UPDATE_TIMER);
						break;

					case MSG_UPDATE_TIMER: /* update Timer display */
						capture.setText("" + timer.toString());
						Log.i("StopTiming", videoStopTiming + "   " + timer.getTimeDuration() + "   " + recording);
						// With the default 6000 ms, the first update at or after 6000 ms elapsed
						// stops the clip, returns its path and finishes; recording must already be
						// true.
						if (videoStopTiming != 0 && videoStopTiming <= timer.getTimeDuration() && recording) {
							mediaRecorder.stop();
							releaseMediaRecorder();

							settings.setEnabled(true);
							notifyMediaStoreScanner(filePathToNotify);
							mHandler.sendEmptyMessage(MSG_STOP_TIMER);
							recording = false;
							isPrepare = false;
							Intent intent = new Intent();
							intent.putExtra("path", filePathToNotify);
							setResult(RESULT_OK, intent);
							finish();
						}
						// recording becomes true only after more than 1037 ms. During the first
						// second a capture press falls into the start branch, where isPrepare is
						// already true, so nothing happens, and the automatic stop cannot fire
						// either.
						if (timer.getTimeDuration() > 1037) {
							recording = true;
						}
						// The update re-posts itself every REFRESH_RATE ms until MSG_STOP_TIMER
						// removes the pending messages.
						mHandler.sendEmptyMessageDelayed(MSG_UPDATE_TIMER, REFRESH_RATE);

						break;

					case MSG_STOP_TIMER: /* stop Timer */
						if (timer != null) {
							// Removing the queued update ends the self-posting loop before the
							// stopwatch is stopped.
							mHandler.removeMessages(MSG_UPDATE_TIMER);
							timer.stop();
							recording = false;
							textTimer.setText("00:00:00");
						}
						break;

				}
			}
		};
		// Stores each reported orientation in the static orient, which prepareMediaRecorder reads.
		// On landscape or portrait it plays animland or animport, and only the settings view is
		// started here.
		mOrientationListener = new SimpleOrientationListener(this) {
			@Override
			public void onSimpleOrientationChanged(int orientation) {
				orient = orientation;
				Log.i("ORIENTATION IN MD", "Configuration.ORIENTATION_PORTRAIT" + orientation);
				if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
					Log.i("Category-Orientation", "Action-LANDSCAPE");
					Log.i("ORIENTATION IN MD", "Configuration.ORIENTATION_LANDSCAPE" + orientation);
					Animation sampleFadeAnimation = AnimationUtils.loadAnimation(MakeVideo.this, R.anim.animland);
					sampleFadeAnimation.setRepeatCount(1);
					sampleFadeAnimation.setFillAfter(true);
					Animation flashsampleFadeAnimation = AnimationUtils.loadAnimation(MakeVideo.this, R.anim.animland);
					flashsampleFadeAnimation.setRepeatCount(1);
					flashsampleFadeAnimation.setFillAfter(true);
					Animation switchsampleFadeAnimation = AnimationUtils.loadAnimation(MakeVideo.this, R.anim.animland);
					flashsampleFadeAnimation.setRepeatCount(1);
					switchsampleFadeAnimation.setFillAfter(true);
					Animation settingssampleFadeAnimation = AnimationUtils.loadAnimation(MakeVideo.this, R.anim.animland);
					settingssampleFadeAnimation.setRepeatCount(1);
					settings.startAnimation(settingssampleFadeAnimation);
					settingssampleFadeAnimation.setFillAfter(true);
				} else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
					Log.i("ORIENTATION IN MD", "Configuration.ORIENTATION_PORTRAIT" + orientation);
					Log.i("Category-Orientation", "Action-PORTRAIT");

					Animation sampleFadeAnimation = AnimationUtils.loadAnimation(MakeVideo.this, R.anim.animport);
					sampleFadeAnimation.setRepeatCount(1);
					sampleFadeAnimation.setFillAfter(true);
					Animation flashsampleFadeAnimation = AnimationUtils.loadAnimation(MakeVideo.this, R.anim.animport);
					flashsampleFadeAnimation.setRepeatCount(1);
					flashsampleFadeAnimation.setFillAfter(true);
					Animation switchsampleFadeAnimation = AnimationUtils.loadAnimation(MakeVideo.this, R.anim.animport);
					flashsampleFadeAnimation.setRepeatCount(1);
					switchsampleFadeAnimation.setFillAfter(true);

					Animation settingssampleFadeAnimation = AnimationUtils.loadAnimation(MakeVideo.this, R.anim.animport);
					settingssampleFadeAnimation.setRepeatCount(1);
					settings.startAnimation(settingssampleFadeAnimation);
					settingssampleFadeAnimation.setFillAfter(true);
				}
			}
		};
		// Disabled again in onDestroy.
		mOrientationListener.enable();
	}

	View.OnClickListener switchCameraListener = new View.OnClickListener() {
		@SuppressWarnings("deprecation")
		@Override
		public void onClick(View v) {
			// Switching cameras is blocked while the recorder is prepared or recording, because it
			// holds the current camera.
			if (recording || isPrepare) { // IF YOU ARE RECORDING --> JUST RETURN
				return;
			}
			// get the number of cameras
			int camerasNumber = Camera.getNumberOfCameras();
			// With two or more cameras the current one is released before chooseCamera opens the
			// other; if chooseCamera throws, the exception is printed and mCamera stays null.
			if (camerasNumber > 1) {
				// release the old camera instance
				// switch camera, from the front and the back and vice versa
				releaseCamera();
				try {
					chooseCamera();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				Toast toast = Toast.makeText(myContext, "Sorry, your phone has only one camera!", Toast.LENGTH_LONG);
				toast.show();
			}
		}
	};

	/** Boolean variable that indicates the status of the recording ^_^ * */
	boolean recording = false;

	/**
	 * Second press stops the clip: the recorder is stopped before it is released, and
	 * releaseMediaRecorder re-locks the camera. Then the file is scanned, the stopwatch stops, and
	 * the path is returned as the result.
	 */
	View.OnClickListener captrureListener = new View.OnClickListener() {
		@SuppressWarnings("deprecation")
		@Override
		public void onClick(View v) {
			if (recording) {

				recording = false;
				isPrepare = false;
				Log.i("App Start", "App Start");
				try {
					mediaRecorder.stop(); // stop the recording
					releaseMediaRecorder(); // release the MediaRecorder object
					// Exit after saved
					settings.setEnabled(true);
					notifyMediaStoreScanner(filePathToNotify);
					mHandler.sendEmptyMessage(MSG_STOP_TIMER);
					recording = false;
					isPrepare = false;
					Intent intent = new Intent();
					intent.putExtra("path", filePathToNotify);
					setResult(RESULT_OK, intent);
					finish();
				} catch (Exception e) {
				}

			} else {
				Log.i("App Start", "App Start");
				// First press: the recorder is prepared only once, so while it is prepared or
				// counting down further presses do nothing.
				if (!isPrepare) {
					// If prepare fails, the screen closes without starting the countdown.
					if (!prepareMediaRecorder()) {
						Toast.makeText(MakeVideo.this, "Fail in prepareMediaRecorder()!\n - Ended -", Toast.LENGTH_LONG).show();
						finish();
						return;
					}

					// The click already runs on the main thread, so runOnUiThread executes this
					// runnable right away.
					runOnUiThread(new Runnable() {
						@SuppressWarnings("deprecation")
						@Override
						// UI elements
						public void run() {
							try {
								// 0 builds a zero-length timer whose onFinish fires at once and
								// starts recording; a stored 3000 ms becomes a 4000 ms timer
								// ticking every 1000 ms.
								if (videoStartTiming == 0) {
									countdown = new Mycountdown(0, 0);
								} else {
									countdown = new Mycountdown(videoStartTiming + 1000, 1000);
								}
								countdown.start();
							} catch (Exception e) {

							}
						}
					});

				}// if

			} // else recording END
		}// onClick methos END
	}; // listener END

	/**
	 * Opens the camera on the opposite side from cameraFront; the find methods update cameraFront
	 * and cameraId. If no camera exists on that side, nothing is opened and mCamera stays null.
	 */
	public void chooseCamera() throws Exception {
		// if the camera preview is the front
		if (cameraFront) {
			cameraId = findBackFacingCamera();
			if (cameraId >= 0) {
				// open the back facing camera and refresh the preview

				mCamera = Camera.open(cameraId);
				Log.i("Camera Facing", "Back");
				p = mCamera.getParameters();
				p.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
				mPreview.refreshCamera(mCamera);
			}
		} else {
			cameraId = findFrontFacingCamera();
			if (cameraId >= 0) {
				// open the front facing camera and refresh the preview
				Log.i("Camera Facing", "Front");
				isFlashOn = false;
				mCamera = Camera.open(cameraId);
				p = mCamera.getParameters();
				p.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
				mPreview.refreshCamera(mCamera);
			}
		}
	}

	/**
	 * Handles three cases: a countdown in progress (the recorder is prepared but not started), a
	 * clip being recorded, and idle. In every case it then releases the recorder and the camera.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		cameraId = 0;
		isFlashOn = false;
		// The prepared recorder was never started, so it is released without stop().
		if (countdownb) {
			countdown.cancel();
			releaseMediaRecorder();
			settings.setEnabled(true);
			capture.setEnabled(true);
			time.setText("");
			recording = false;
			isPrepare = false;
			mHandler.sendEmptyMessage(MSG_STOP_TIMER);
		}
		// The recording is stopped so the file is finalized and scanned; unlike the capture
		// button, no result is set and the activity is not finished here.
		if (recording) {
			mediaRecorder.stop();
			releaseMediaRecorder();
			settings.setEnabled(true);
			notifyMediaStoreScanner(filePathToNotify);
			mHandler.sendEmptyMessage(MSG_STOP_TIMER);
			recording = false;
			isPrepare = false;
			settings.setEnabled(true);
			capture.setEnabled(true);
			mHandler.sendEmptyMessage(MSG_STOP_TIMER);
		}

		recording = false;
		isPrepare = false;
		// The recorder is released before the camera because releaseMediaRecorder calls lock() on
		// mCamera.
		releaseMediaRecorder();
		releaseCamera();
		// mHandler is null when initialize() has not run yet, for example while permissions are
		// still pending.
		if (mHandler != null)
			mHandler.sendEmptyMessage(MSG_STOP_TIMER);
	}

	@Override
	protected void onDestroy() {
		// Stops orientation callbacks that would otherwise keep reaching this activity's views.
		if (mOrientationListener != null)
			mOrientationListener.disable();
		super.onDestroy();
	}

	/**
	 * True if the device reports any camera, front or back.
	 */
	private boolean hasCamera(Context context) {
		PackageManager pm = context.getPackageManager();
		return pm
				.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
	}

	/**
	 * Does nothing when no recorder exists; otherwise it resets and releases the recorder, then
	 * locks mCamera, which has to be non-null here, returning the camera that prepareMediaRecorder
	 * unlocked.
	 */
	private void releaseMediaRecorder() {
		if (mediaRecorder != null) {
			mediaRecorder.reset(); // clear recorder configuration
			mediaRecorder.release(); // release the recorder object
			mediaRecorder = null;
			mCamera.lock(); // lock camera for later use
		}
	}

	/**
	 * MediaRecorder requires this order: unlock the camera, setCamera, set the sources, then the
	 * output format, then the encoders and their settings, then the output file, then prepare().
	 * It returns false when prepare fails, and the caller then closes the screen.
	 */
	@SuppressLint("InlinedApi")
	@SuppressWarnings("deprecation")
	private boolean prepareMediaRecorder() {

		mediaRecorder = new MediaRecorder();

		mCamera.unlock();
		mediaRecorder.setCamera(mCamera);
		edit = pref.edit();
		// Audio is recorded only when the stored mic value is 1, which is also the default;
		// otherwise no audio source or encoder is set.
		int mic = pref.getInt("mic", 1);
		for (int i = 0; i < CameraPreview.fpsRanges.size(); i++) {
			Log.i("123", CameraPreview.fpsRanges.get(i)[0] + "  " + CameraPreview.fpsRanges.get(i).length + "  " + CameraPreview.fpsRanges.get(i)[1]);
		}
		if (mic == 1)
			mediaRecorder.setAudioSource(android.media.MediaRecorder.AudioSource.CAMCORDER);
		mediaRecorder.setVideoSource(android.media.MediaRecorder.VideoSource.CAMERA);
		mediaRecorder.setOutputFormat(android.media.MediaRecorder.OutputFormat.MPEG_4);
		mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
		if (mic == 1) {
			mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
			mediaRecorder.setAudioSamplingRate(44100);
		}
		// Clips go into a FourInOne folder at the top of external storage; mkdir creates only this
		// one level.
		File fileStrore = new File(Environment.getExternalStorageDirectory().toString() + "/" + "FourInOne");

		if (!fileStrore.exists()) {
			fileStrore.mkdir();
		}
		// For example, video 2 gives .../FourInOne/temp_2.mp4.
		filePathToNotify = fileStrore.getAbsolutePath() + "/" + "temp_" + video + ".mp4";
		mediaRecorder.setOutputFile(filePathToNotify);

		// Bit-rate tiers are checked in sequence, and a later match overrides an earlier one; both
		// width and height must pass. For 1280x720 only this tier applies (10 Mbps), for 800x480
		// the next one gives 4 Mbps, and above 1920x1080 no rate is set.
		if (pref.getInt("resolutionW", CameraPreview.previewSizes.get(0).width) <= 1920 && pref.getInt("resolutionH", CameraPreview.previewSizes.get(0).height) <= 1080) {
			mediaRecorder.setVideoEncodingBitRate(10000000);
			if (mic == 1) {
				mediaRecorder.setAudioEncodingBitRate(192000);
				mediaRecorder.setAudioChannels(2);
			}
		}
		if (pref.getInt("resolutionW", CameraPreview.previewSizes.get(0).width) < 1280 && pref.getInt("resolutionH", CameraPreview.previewSizes.get(0).height) < 780) {
			mediaRecorder.setVideoEncodingBitRate(4000000);
			if (mic == 1) {
				mediaRecorder.setAudioEncodingBitRate(192000);
				mediaRecorder.setAudioChannels(2);
			}
		}
		if (pref.getInt("resolutionW", CameraPreview.previewSizes.get(0).width) < 640 && pref.getInt("resolutionH", CameraPreview.previewSizes.get(0).height) < 360) {
			mediaRecorder.setVideoEncodingBitRate(2000000);
			if (mic == 1) {
				mediaRecorder.setAudioEncodingBitRate(192000);
				mediaRecorder.setAudioChannels(2);
			}
		}
		// For 320x180 all four tiers match, so the last one leaves 800 kbps video and mono audio
		// at 128 kbps.
		if (pref.getInt("resolutionW", CameraPreview.previewSizes.get(0).width) <= 320 && pref.getInt("resolutionH", CameraPreview.previewSizes.get(0).height) <= 180) {
			mediaRecorder.setVideoEncodingBitRate(800000);
			if (mic == 1) {
				mediaRecorder.setAudioChannels(1);
				mediaRecorder.setAudioEncodingBitRate(128000);
			}
		}
		// Frame rate falls back to the last entry of CameraPreview.fpsRanges divided by 1000, so a
		// stored range of 30000 gives 30 fps. An empty list throws here before prepare() runs, and
		// that throw is not caught.
		mediaRecorder.setVideoFrameRate(pref.getInt("fps", CameraPreview.fpsRanges.get(CameraPreview.fpsRanges.size() - 1)[1] / 1000));
		// The encoded size is fixed at 640x480 whatever resolution is stored.
		mediaRecorder.setVideoSize(640, 480);
		try {

			Log.i("Settings", pref.getInt("resolutionW", CameraPreview.previewSizes.get(0).width) + "  " + pref.getInt("resolutionH", CameraPreview.previewSizes.get(0).height) + " " + pref.getInt("fps", CameraPreview.fpsRanges.get(0)[0] / 1000));
			// Because every ORIENTATIONS lookup gives 0, the hint here starts at 0 for any value
			// of orient.
			int orientation = ORIENTATIONS.get(orient);
			Log.i("Orientation rotation", orient + "   " + orientation);
			// Each flip maps x to (360 - x) % 360, so 90 becomes 270. When both conditions hold
			// the two flips cancel, and 90 ends at 90 again; 0 stays 0 in every case.
			if (Camera.CameraInfo.CAMERA_FACING_FRONT == cameraId) {
				orientation = (360 - orientation) % 360;
			}
			if (Camera.CameraInfo.CAMERA_FACING_BACK != findBackFacingCamera()) {
				orientation = (360 - orientation) % 360;
			}
			mediaRecorder.setOrientationHint(orientation);
			mediaRecorder.prepare();
			// Capture stays disabled during the countdown; Mycountdown.onFinish enables it again.
			capture.setEnabled(false);
			isPrepare = true;
		} catch (IllegalStateException e) {

			// On failure the half-built recorder is released, which re-locks the camera, and false
			// is returned.
			Log.i("MM", e.getMessage() + "  " + e.toString());
			releaseMediaRecorder();
			return false;
		} catch (IOException e) {

			Log.i("MM", e.getMessage() + "  " + e.toString());
			releaseMediaRecorder();
			return false;
		}
		return true;
	}

	/**
	 * The preview callback is cleared before release, and the handle is nulled so onResume and
	 * chooseCamera know to reopen a camera.
	 */
	private void releaseCamera() {
		if (mCamera != null) {
			mCamera.setPreviewCallback(null);
			mCamera.release(); // release the camera for other applications
			mCamera = null;
		}
	}

	/**
	 * True if the device reports a camera flash.
	 */
	@SuppressWarnings("unused")
	private boolean isFlashSupported(PackageManager packageManager) {

		return packageManager
				.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);

	}

	/**
	 * True if the device reports a front-facing camera.
	 */
	private boolean isFrontCameraSupported(PackageManager packageManager) {

		return packageManager
				.hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT);
	}

	/**
	 * Turns the preview to match the display rotation for the camera at the static cameraId.
	 * Example: a front camera with orientation 270 at ROTATION_90 gives (270 + 90) % 360 = 0,
	 * mirrored to 0; a back camera with orientation 90 at ROTATION_0 gives 90.
	 */
	public static void setCameraDisplayOrientation(Activity activity,
												   android.hardware.Camera camera) {
		android.hardware.Camera.CameraInfo info = new android.hardware.Camera.CameraInfo();
		android.hardware.Camera.getCameraInfo(MakeVideo.cameraId, info);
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

		int result

		;
		if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			result = (info.orientation + degrees) % 360;
			result = (360 - result) % 360; // compensate the mirror
		} else { // back-facing
			result = (info.orientation - degrees + 360) % 360;
		}
		camera.setDisplayOrientation(result);
	}

	/**
	 * Broadcasts ACTION_MEDIA_SCANNER_SCAN_FILE with the file URI so the media store indexes the
	 * new clip.
	 */
	public final void notifyMediaStoreScanner(String path) {
		File file = new File(path);
		Uri uri = Uri.fromFile(file);
		Intent in = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
		sendBroadcast(in);
	}

	/**
	 * Countdown shown before recording. The constructor makes the digit view visible and sizes its
	 * text at 70 in landscape, or 150 in portrait and square.
	 */
	@SuppressLint("CommitPrefEdits")
	public class Mycountdown extends CountDownTimer {
		public Mycountdown(long startTime, long interval) {
			super(startTime, interval);
			time.setVisibility(View.VISIBLE);

			if (Configuration.ORIENTATION_LANDSCAPE == getScreenOrientation()) {
				time.setTextSize(70);
			} else {
				time.setTextSize(150);
			}
			Log.i("Orientation", "0=" + getScreenOrientation());
		}

		/**
		 * Starts the recorder that was prepared before the countdown, locks Settings during the
		 * clip, enables capture as the stop button and starts the stopwatch loop.
		 */
		@SuppressLint("CommitPrefEdits")
		@SuppressWarnings("deprecation")
		@Override
		public void onFinish() {
			time.setText("");
			time.setVisibility(View.GONE);
			mediaRecorder.start();
			settings.setEnabled(false);
			capture.setEnabled(true);
			mHandler.sendEmptyMessage(MSG_START_TIMER);
			countdownb = false;

			if (videoStopTiming != 0)
				;
		}

		/**
		 * Marks the countdown as running for onPause and shows the whole seconds left; 2500 ms
		 * remaining shows "2". The scale animation is timed to the time left per remaining second.
		 */
		@Override
		public void onTick(long millisUntilFinished) {
			Log.i("TICK", 1 + "" + millisUntilFinished);
			countdownb = true;
			long secremain = millisUntilFinished / 1000;
			time.setText("" + secremain);

			AlphaAnimation animation1 = new AlphaAnimation(1.0f, 0.0f);
			animation1.setDuration(1000);
			Animation animation = AnimationUtils.loadAnimation(MakeVideo.this, R.anim.scale);
			// the last tick can come with less than a second left
			animation.setDuration(millisUntilFinished / Math.max(secremain, 1));
			time.setAnimation(animation1);
			time.setAnimation(animation);

		}

		/**
		 * Pads to two digits: 7 gives "07", and 12 stays "12".
		 */
		private String pad(long c) {

			return (c >= 10) ? String.valueOf(c) : "0" + String.valueOf(c);

		}
	}

	/**
	 * CountDownTimer whose length is the argument plus 1000 ms. onTick splits the remaining time
	 * into minutes and seconds; 65000 ms gives 1 and 5.
	 */
	public class Mycountdown2 extends CountDownTimer {
		public Mycountdown2(long startTime, long interval) {
			super(startTime + 1000, interval);

		}

		@Override
		public void onFinish() {
		}

		@Override
		public void onTick(long millisUntilFinished) {

			long minutes = millisUntilFinished / 60000;
			long seconds = (millisUntilFinished % 60000) / 1000;
		}

		/**
		 * Pads to two digits: 7 gives "07", and 12 stays "12".
		 */
		private String pad(long c) {

			return (c >= 10) ? String.valueOf(c) : "0" + String.valueOf(c);

		}
	}

	/**
	 * Classifies the display by its size: equal sides give square, 1080x1920 gives portrait, and
	 * 1920x1080 gives landscape.
	 */
	public int getScreenOrientation() {
		Display getOrient = getWindowManager().getDefaultDisplay();
		int orientation;
		if (getOrient.getWidth() == getOrient.getHeight()) {
			orientation = Configuration.ORIENTATION_SQUARE;
		} else {
			if (getOrient.getWidth() < getOrient.getHeight()) {
				orientation = Configuration.ORIENTATION_PORTRAIT;
			} else {
				orientation = Configuration.ORIENTATION_LANDSCAPE;
			}
		}
		return orientation;
	}
}
