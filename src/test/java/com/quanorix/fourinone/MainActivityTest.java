/*
 * These Robolectric tests drive MainActivity through its launch, slot taps, permission answers,
 * the sp selection, the how-to and rate actions, and metadata reading. They check the views,
 * started intents, requested permissions, toasts and stored preferences. Each test builds a fresh
 * activity with setup, which runs it to the resumed, visible state.
 */
package com.quanorix.fourinone;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.RECORD_AUDIO;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * Activity.requestPermissions starts an activity with this action, so a started intent that
	 * carries it marks a permission request.
	 */
	static final String ASK = PackageManager.ACTION_REQUEST_PERMISSIONS;

	Application app = RuntimeEnvironment.getApplication();

	/**
	 * A second call builds a new instance, which reads the stored preferences again.
	 */
	MainActivity start() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	@Test
	public void launcherOpensTheMainScreen() {
		// Only the camera is granted; the launch is then expected to ask for storage and audio
		// together, in that order.
		shadowOf(app).grantPermissions(CAMERA);
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();

		int[] slots = { R.id.video1, R.id.video2, R.id.video3, R.id.video4 };
		// Slot i's picture must come from svg indexes firstOfRange[i] up to but excluding
		// firstOfRange[i + 1]. Slot 1 takes 0 to 4, slot 2 takes 5 to 9, slot 3 takes 10 to 14 and
		// slot 4 takes 15 to 18. An id missing from svg gives -1 and fails.
		int[] firstOfRange = { 0, 5, 10, 15, 19 };
		for (int i = 0; i < 4; i++) {
			ImageView slot = activity.findViewById(slots[i]);
			int index = Arrays.asList(activity.svg).indexOf(shadowOf(slot.getDrawable()).getCreatedFromResId());
			assertTrue(index >= firstOfRange[i] && index < firstOfRange[i + 1]);
		}
		assertEquals(3, activity.sp.getCount());
		assertEquals("15 sec", activity.sp.getItemAtPosition(2));
		assertEquals("Merge", ((TextView) activity.findViewById(R.id.merge)).getText().toString());
		assertTrue(activity.howToUse.isShown());
		assertTrue(new File(activity.img).length() > 0);
		assertArrayEquals(new String[] { WRITE_EXTERNAL_STORAGE, RECORD_AUDIO },
				shadowOf(activity).getLastRequestedPermission().requestedPermissions);
	}

	@Test
	public void clipLengthIsStoredAndRestoredOnTheNextStart() {
		// Position 2, labelled "15 sec", is expected to be stored as 16000 under stopTiming.
		start().sp.setSelection(2);
		// Idling runs pending main-thread work, including layout and the selection callback,
		// before the preference is read.
		shadowOf(getMainLooper()).idle();
		assertEquals(16000, app.getSharedPreferences("com.quanorix.videosizer", Context.MODE_PRIVATE)
				.getInt("stopTiming", 0));
		// A new instance reads the stored value back and selects position 2 again.
		assertEquals(2, start().sp.getSelectedItemPosition());
	}

	@Test
	public void slotTapOpensMakeVideoForThatSlot() {
		// With storage granted, the tap goes straight to MakeVideo, and the slot number serves as
		// both the request code and the video extra.
		shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE);
		MainActivity activity = start();
		activity.findViewById(R.id.video3).performClick();
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(MakeVideo.class.getName(), started.intent.getComponent().getClassName());
		assertEquals(3, started.requestCode);
		assertEquals(3, started.intent.getIntExtra("video", 0));
	}

	@Test
	public void slotTapWithoutStorageAsksForItWithCode2() {
		MainActivity activity = start();
		// With storage denied, a slot tap is expected to request only storage, with code 2;
		// answering with a grant then shows the retry toast.
		Phone.answer(activity, PackageManager.PERMISSION_DENIED);
		activity.findViewById(R.id.video1).performClick();
		ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
		assertEquals(2, request.requestCode);
		assertArrayEquals(new String[] { WRITE_EXTERNAL_STORAGE }, request.requestedPermissions);
		Phone.answer(activity, PackageManager.PERMISSION_GRANTED);
		assertEquals("Try now to select video.", ShadowToast.getTextOfLatestToast());

		activity.findViewById(R.id.video1).performClick();
		Phone.answer(activity, PackageManager.PERMISSION_DENIED);
		Intent started;
		// Drains every intent started so far and checks that each is a permission request, so
		// nothing else, such as MakeVideo, was opened after the second denial.
		while ((started = shadowOf(activity).getNextStartedActivity()) != null) {
			assertEquals(ASK, started.getAction());
		}
		// The dialog shown after the second denial must ask again: its positive button starts one
		// more permission request, again with code 2.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(getMainLooper()).idle();
		assertEquals(ASK, shadowOf(activity).getNextStartedActivity().getAction());
		assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestCode);
	}

	@Test
	public void howToUseExplainsTheSteps() {
		MainActivity activity = start();
		activity.howToUse.performClick();
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(HowToUse.class.getName(), started.getComponent().getClassName());
		HowToUse howToUse = Robolectric.buildActivity(HowToUse.class, started).setup().get();
		ViewGroup content = howToUse.findViewById(android.R.id.content);
		String text = ((TextView) content.getChildAt(0)).getText().toString();
		assertTrue(text.contains("four slots") && text.contains("Merge"));
	}

	@Test
	public void rateOpensTheMarketOrElseTheWebPage() {
		MainActivity activity = start();
		activity.showDialog(activity, "Rate", "Do you like the app?");
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(getMainLooper()).idle();
		assertEquals(Uri.parse("market://details?id=com.quanorix.fourinone"),
				shadowOf(activity).getNextStartedActivity().getData());

		Intent web = new Intent(Intent.ACTION_VIEW,
				Uri.parse("http://play.google.com/store/apps/details?id=com.quanorix.fourinone"));
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(web, new ResolveInfo());
		// With checkActivities(true), starting an intent that nothing resolves throws. Only the
		// web intent is given a resolver, so rateApp is expected to fall back to the web page.
		shadowOf(app).checkActivities(true);
		activity.rateApp();
		assertEquals(web.getData(), shadowOf(activity).getNextStartedActivity().getData());
	}

	@Test
	public void readMetaDataGivesTheRotationOrNullForAMissingFile() throws Exception {
		MainActivity activity = start();
		File clip = new File(app.getFilesDir(), "clip.mp4");
		clip.createNewFile();
		// Registers a rotation of 90 for this path only; a path with nothing registered, here a
		// missing file, is expected to give null.
		ShadowMediaMetadataRetriever.addMetadata(clip.getAbsolutePath(),
				MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, "90");
		assertEquals("90", activity.readMetaData(clip.getAbsolutePath()));
		assertNull(activity.readMetaData(new File(app.getFilesDir(), "none.mp4").getAbsolutePath()));
	}
}
