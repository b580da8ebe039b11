/*
 * These Robolectric tests cover the recording screen. Each one starts from a MainActivity that has
 * the camera feature and all three permissions, taps a slot and builds MakeVideo from the intent
 * that the tap started. Private fields are read by reflection to reach the camera and
 * MediaRecorder shadows. Time is advanced by idling the main looper for set durations, which lets
 * the tests check start delays and clip lengths.
 */
package com.quanorix.fourinone;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.RECORD_AUDIO;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.hardware.Camera.CameraInfo.CAMERA_FACING_BACK;
import static android.hardware.Camera.CameraInfo.CAMERA_FACING_FRONT;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class MakeVideoTest {

	Application app = RuntimeEnvironment.getApplication();
	MainActivity main;
	Intent slotIntent;

	/**
	 * Runs before each test, so every test starts with the camera feature present and camera,
	 * storage and audio granted, unless it denies one itself.
	 */
	@Before
	public void phone() {
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
		shadowOf(app).grantPermissions(CAMERA, WRITE_EXTERNAL_STORAGE, RECORD_AUDIO);
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/**
	 * slot is 1-based. The tapped slot's intent is kept in slotIntent so that a test can later
	 * deliver a result for that same request.
	 */
	ActivityController<MakeVideo> tapSlot(int slot) {
		int[] slots = { R.id.video1, R.id.video2, R.id.video3, R.id.video4 };
		main.findViewById(slots[slot - 1]).performClick();
		slotIntent = shadowOf(main).getNextStartedActivityForResult().intent;
		return Robolectric.buildActivity(MakeVideo.class, slotIntent).setup();
	}

	/**
	 * Fields are looked up by name, so renaming mCamera or mediaRecorder in MakeVideo breaks these
	 * helpers.
	 */
	Camera camera(MakeVideo activity) {
		return ReflectionHelpers.getField(activity, "mCamera");
	}

	ShadowMediaRecorder recorder(MakeVideo activity) {
		MediaRecorder recorder = ReflectionHelpers.getField(activity, "mediaRecorder");
		return shadowOf(recorder);
	}

	void clickCapture(MakeVideo activity) {
		// checkedPerformClick throws unless the button is shown and enabled, so a hidden or
		// disabled capture button fails the test; the idle then runs what the click posted.
		shadowOf((View) activity.findViewById(R.id.button_capture)).checkedPerformClick();
		shadowOf(getMainLooper()).idle();
	}

	void assertReturnedClip(MakeVideo activity, int slot) {
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals(Phone.clip(slot), shadowOf(activity).getResultIntent().getStringExtra("path"));
	}

	@Test
	public void recordsAClipWithTheFrontCameraAndReturnsIt() {
		Phone.cameras(CAMERA_FACING_BACK, CAMERA_FACING_FRONT);
		MakeVideo activity = tapSlot(2).get();
		// With back listed first and front second, id 1 is the front camera, and it is the one
		// expected to open on start.
		assertEquals(1, ShadowCamera.getLastOpenedCameraId());
		LinearLayout preview = activity.findViewById(R.id.camera_preview);
		// Robolectric creates no real surface, so the test calls surfaceCreated on every
		// registered callback itself, and CameraPreview's callback then starts the preview.
		ShadowSurfaceView surface = Shadow.extract(preview.getChildAt(0));
		for (SurfaceHolder.Callback callback : surface.getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(surface.getFakeSurfaceHolder());
		}
		assertTrue(shadowOf(camera(activity)).isPreviewing());
		assertEquals("FPS: 30", activity.show_fps.getText().toString());

		clickCapture(activity);
		assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder(activity).getState());
		assertEquals(Phone.clip(2), recorder(activity).getOutputPath());
		// Time is advanced in two steps: 5000 ms after the tap the clip is still recording, and by
		// 6100 ms it has been returned, so recording ends within that window.
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(5000));
		assertFalse(activity.isFinishing());
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1100));
		assertReturnedClip(activity, 2);
	}

	@Test
	public void captureTapWhileRecordingStopsEarly() {
		Phone.cameras(CAMERA_FACING_BACK, CAMERA_FACING_FRONT);
		MakeVideo activity = tapSlot(4).get();
		clickCapture(activity);
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(2000));
		// Two seconds into the recording the button is expected to read 00:00:04; a second tap
		// then ends the clip early and returns it.
		assertEquals("00:00:04", ((TextView) activity.findViewById(R.id.button_capture)).getText().toString());
		clickCapture(activity);
		assertReturnedClip(activity, 4);
	}

	@Test
	public void switchCameraSwapsFrontAndBack() {
		Phone.cameras(CAMERA_FACING_BACK, CAMERA_FACING_FRONT);
		MakeVideo activity = tapSlot(1).get();
		activity.findViewById(R.id.button_ChangeCamera).performClick();
		// Each tap toggles between front (id 1) and back (id 0), and the preview is left running
		// after the second switch.
		assertEquals(0, ShadowCamera.getLastOpenedCameraId());
		activity.findViewById(R.id.button_ChangeCamera).performClick();
		assertEquals(1, ShadowCamera.getLastOpenedCameraId());
		assertTrue(shadowOf(camera(activity)).isPreviewing());

		clickCapture(activity);
		// A switch during recording is expected to leave the recorder's camera unreleased.
		activity.findViewById(R.id.button_ChangeCamera).performClick();
		assertFalse(shadowOf(recorder(activity).getCamera()).isReleased());
	}

	@Test
	public void phoneWithOnlyABackCamera() {
		Phone.cameras(CAMERA_FACING_BACK);
		ActivityController<MakeVideo> controller = tapSlot(1);
		controller.get().findViewById(R.id.button_ChangeCamera).performClick();
		assertEquals("Sorry, your phone has only one camera!", ShadowToast.getTextOfLatestToast());
		// With no front camera, a pause and resume is expected to toast and finish the activity,
		// whereas the switch button only toasts.
		controller.pause().resume();
		assertEquals("No front facing camera found.", ShadowToast.getTextOfLatestToast());
		assertTrue(controller.get().isFinishing());
	}

	@Test
	public void refusedCameraShowsADialogWhoseOkFinishes() {
		shadowOf(app).denyPermissions(CAMERA);
		MakeVideo activity = tapSlot(1).get();
		// With the camera denied and the first of three results a denial, no camera is expected to
		// open, and the dialog's positive button finishes the activity.
		Phone.answer(activity, PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED,
				PackageManager.PERMISSION_GRANTED);
		assertNull(camera(activity));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(getMainLooper()).idle();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void turningThePhoneReportsLandscape() {
		SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(accelerometer);
		Phone.cameras(CAMERA_FACING_BACK, CAMERA_FACING_FRONT);
		ActivityController<MakeVideo> controller = tapSlot(1);
		MakeVideo activity = controller.get();
		// The platform orientation listener turns an accelerometer reading of 9.8 on x and 0 on y
		// and z into 270 degrees. The test expects MakeVideo.orient to become landscape and the
		// settings view to be animated.
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(accelerometer).setValues(new float[] { 9.8f, 0, 0 }).build());
		assertEquals(Configuration.ORIENTATION_LANDSCAPE, MakeVideo.orient);
		assertNotNull(activity.settings.getAnimation());
		// Tearing the activity down must unregister its sensor listener; a listener left
		// registered fails the last check.
		controller.pause().stop().destroy();
		assertTrue(shadowOf(sensors).getListeners().isEmpty());
	}

	/** A phone whose recorder refuses to prepare. */
	@Implements(MediaRecorder.class)
	public static class RecorderThatCannotPrepare extends ShadowMediaRecorder {
		/**
		 * Makes every prepare call throw IllegalStateException, for the test below.
		 */
		@Implementation
		protected void prepare() {
			throw new IllegalStateException("cannot prepare");
		}
	}

	@Test
	@Config(shadows = RecorderThatCannotPrepare.class)
	public void recorderThatCannotPrepareClosesTheScreen() {
		Phone.cameras(CAMERA_FACING_BACK, CAMERA_FACING_FRONT);
		// The 3000 ms delay makes the time view visible in settingsChoicesAreWhatMakeVideoUses;
		// here the failure to prepare must toast, finish and leave that view gone.
		app.getSharedPreferences("com.quanorix.videosizer", Context.MODE_PRIVATE).edit().putInt("startTiming", 3000).commit();
		MakeVideo activity = tapSlot(1).get();
		clickCapture(activity);
		assertEquals("Fail in prepareMediaRecorder()!\n - Ended -", ShadowToast.getTextOfLatestToast());
		assertTrue(activity.isFinishing());
		assertEquals(View.GONE, activity.time.getVisibility());
	}

	@Test
	public void returnedClipShowsItsThumbnailAndLocksTheLength() {
		Phone.cameras(CAMERA_FACING_BACK, CAMERA_FACING_FRONT);
		tapSlot(3);
		// Registers the frame at time -1, which is what getFrameAtTime() with no arguments
		// requests, and 64x48 with a 6000 ms duration for slot 3's path.
		Bitmap frame = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		ShadowMediaMetadataRetriever.addMetadata(Phone.clip(3), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "64");
		ShadowMediaMetadataRetriever.addMetadata(Phone.clip(3), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "48");
		ShadowMediaMetadataRetriever.addMetadata(Phone.clip(3), MediaMetadataRetriever.METADATA_KEY_DURATION, "6000");
		ShadowMediaMetadataRetriever.addFrame(Phone.clip(3), -1, frame);
		shadowOf(main).receiveResult(slotIntent, Activity.RESULT_OK, new Intent().putExtra("path", Phone.clip(3)));
		assertTrue(((ImageView) main.findViewById(R.id.video3)).getDrawable() instanceof BitmapDrawable);
		assertFalse(main.sp.isEnabled());

		// Slot 1's path has nothing registered in the shadow retriever, and returning it is
		// expected to raise the problem toast.
		shadowOf(main).receiveResult(slotIntent, Activity.RESULT_OK, new Intent().putExtra("path", Phone.clip(1)));
		assertEquals("Selected video have some problem. Please select another video",
				ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void settingsChoicesAreWhatMakeVideoUses() {
		Phone.cameras(CAMERA_FACING_BACK, CAMERA_FACING_FRONT);
		shadowOf(main).clickMenuItem(R.id.action_settings);
		assertEquals(Settings.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		ActivityController<MakeVideo> controller = tapSlot(1);
		MakeVideo activity = controller.get();
		activity.settings.performClick();
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(Settings.class.getName(), started.getComponent().getClassName());
		// MakeVideo is paused while Settings writes, and the values asserted below are the ones it
		// uses after the resume.
		controller.pause();
		Settings settings = Robolectric.buildActivity(Settings.class, started).setup().get();
		((Spinner) settings.findViewById(R.id.start_timing)).setSelection(2);
		((CheckBox) settings.findViewById(R.id.mic)).performClick();
		((Spinner) settings.findViewById(R.id.fps)).setSelection(0);
		((Spinner) settings.findViewById(R.id.resolution)).setSelection(1);
		// Idling delivers the selection callbacks, which commit. Start-delay index 2 is 3000 ms,
		// and the mic tap turns audio off from its default of on. Fps position 0 holds the first
		// range's maximum divided by 1000, and resolution position 1 is the second preview size.
		shadowOf(getMainLooper()).idle();
		controller.resume();

		// With a 3000 ms delay, the tap only prepares the recorder and shows the time view, and
		// recording starts once 4000 ms have passed. The frame rate is the chosen 15.
		activity.findViewById(R.id.button_capture).performClick();
		assertEquals(View.VISIBLE, activity.time.getVisibility());
		assertEquals(ShadowMediaRecorder.STATE_PREPARED, recorder(activity).getState());
		assertFalse(MediaRecorder.AudioSource.CAMCORDER == recorder(activity).getAudioSource());
		assertEquals(15, recorder(activity).getVideoFrameRate());
		assertEquals(4000000, recorder(activity).getVideoEncodingBitRate());
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(4000));
		assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder(activity).getState());
	}

	@Test
	public void withNoCameraOpenedYetSettingsListsNoRatesOrSizes() {
		// Empties the static lists, as before any camera has been opened; Settings reads them when
		// it is built.
		CameraPreview.fpsRanges = new ArrayList<int[]>();
		CameraPreview.previewSizes = new ArrayList<Camera.Size>();
		Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
		shadowOf(getMainLooper()).idle();
		assertEquals(0, ((Spinner) settings.findViewById(R.id.fps)).getCount());
		assertEquals(0, ((Spinner) settings.findViewById(R.id.resolution)).getCount());
		SharedPreferences pref = app.getSharedPreferences("com.quanorix.videosizer", Context.MODE_PRIVATE);
		// Empty lists give index -1 and no selection, so nothing is written for fps or size, while
		// the start-timing spinner's first selection stores 0.
		assertFalse(pref.contains("fps") || pref.contains("resolutionW"));
		assertEquals(0, pref.getInt("startTiming", -1));
	}
}
