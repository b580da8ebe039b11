/*
 * These tests run MainActivity's merge end to end. Clips are handed to the four slots as MakeVideo
 * results, and the merge button starts the work. The background executor is run by hand, so the
 * progress dialog can be checked first. The main test builds real clips with the ffmpeg
 * command-line tool, which must be installed where the tests run, and checks the merged picture.
 * The other tests cover missing, empty and unreadable clips and cancelling.
 */
package com.quanorix.fourinone;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.VideoView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
public class MergeTest {

	Application app = RuntimeEnvironment.getApplication();
	PausedExecutorService background = new PausedExecutorService();
	ActivityController<MainActivity> controller;
	MainActivity main;

	@Before
	public void mainScreen() {
		// AsyncTask work is queued on background and runs only when a test calls runAll; the main
		// looper must then be idled so the results posted back are handled.
		ShadowPausedAsyncTask.overrideExecutor(background);
		shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE);
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		main = controller.get();
	}

	/** Records slot's clip as MakeVideo returns it. */
	void recorded(int slot, String path) {
		int[] slots = { R.id.video1, R.id.video2, R.id.video3, R.id.video4 };
		main.findViewById(slots[slot - 1]).performClick();
		Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
		shadowOf(main).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("path", path));
	}

	/** Writes slot's clip as one byte: not empty, but no video ffmpeg can read. */
	static void unplayableClip(int slot) throws Exception {
		FileOutputStream clip = new FileOutputStream(Phone.clip(slot));
		clip.write(1);
		clip.close();
	}

	/**
	 * Prepends ffmpeg -loglevel error, sends ffmpeg's errors to the test's own error stream, and
	 * returns the running process without waiting.
	 */
	static Process ffmpeg(String... args) throws Exception {
		String[] command = new String[args.length + 3];
		command[0] = "ffmpeg";
		command[1] = "-loglevel";
		command[2] = "error";
		System.arraycopy(args, 0, command, 3, args.length);
		return new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.INHERIT).start();
	}

	@Test
	public void mergesTheFourClipsIntoA2x2VideoAndPlaysIt() throws Exception {
		String[] colours = { "red", "lime", "blue", "yellow" };
		for (int slot = 1; slot <= 4; slot++) {
			// Each slot gets a one-second 640x480 clip in one solid colour, and waitFor ensures
			// the file is complete before it is handed in.
			ffmpeg("-f", "lavfi", "-i", "color=c=" + colours[slot - 1] + ":s=640x480:d=1", "-vcodec", "mpeg4",
					Phone.clip(slot)).waitFor();
			recorded(slot, Phone.clip(slot));
		}
		main.findViewById(R.id.merge).performClick();
		ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertEquals("Creating video...", shadowOf(dialog).getMessage());
		background.runAll();
		shadowOf(getMainLooper()).idle();

		for (int slot = 1; slot <= 4; slot++) {
			assertFalse(new File(Phone.clip(slot)).exists());
		}
		Intent done = shadowOf(main).getNextStartedActivity();
		assertEquals(DoneActivity.class.getName(), done.getComponent().getClassName());
		String merged = done.getStringExtra("dstMediaPath");
		assertEquals(main.dstMediaPath, merged);
		assertTrue(merged.startsWith(new File(Phone.clip(1)).getParent() + "/FourInOne"));
		assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, shadowOf(app).getBroadcastIntents().get(0).getAction());

		// Decodes only the first frame as raw rgb24 to standard output; 640 * 480 * 3 = 921600
		// bytes confirms that the merged video is 640x480.
		Process frame = ffmpeg("-i", merged, "-frames:v", "1", "-f", "rawvideo", "-pix_fmt", "rgb24", "-");
		InputStream in = frame.getInputStream();
		// All output is read before waitFor, so a full pipe cannot stall ffmpeg.
		byte[] rgb = in.readAllBytes();
		assertEquals(0, frame.waitFor());
		assertEquals(640 * 480 * 3, rgb.length);
		int[][] expected = { { 255, 0, 0 }, { 0, 255, 0 }, { 0, 0, 255 }, { 255, 255, 0 } };
		for (int quarter = 0; quarter < 4; quarter++) {
			// Samples the centre of each quarter: quarter 0 is row 120, column 160, offset (120 *
			// 640 + 160) * 3 = 230880; quarter 3 is row 360, column 480, offset 692640. Quarters
			// run left to right, then top to bottom, matching slots 1 to 4.
			int offset = ((120 + 240 * (quarter / 2)) * 640 + 160 + 320 * (quarter % 2)) * 3;
			for (int c = 0; c < 3; c++) {
				// Each channel may differ from the pure colour by less than 40, allowing for lossy
				// encoding; & 0xff turns the signed byte into 0 to 255.
				assertTrue(Math.abs((rgb[offset + c] & 0xff) - expected[quarter][c]) < 40);
			}
		}

		DoneActivity doneActivity = Robolectric.buildActivity(DoneActivity.class, done).setup().get();
		ShadowVideoView video = shadowOf((VideoView) doneActivity.findViewById(R.id.videoView));
		assertEquals(merged, video.getVideoPath());
		assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
	}

	@Test
	public void mergeAsksForMissingOrBrokenClips() throws Exception {
		recorded(1, Phone.clip(1));
		main.findViewById(R.id.merge).performClick();
		assertEquals("Please create video 2.", ShadowToast.getTextOfLatestToast());

		// Truncates clip 1 to zero bytes; with slots 2 to 4 filled, merge must refuse with a toast
		// before any progress dialog appears.
		new FileOutputStream(Phone.clip(1)).close();
		for (int slot = 2; slot <= 4; slot++) {
			recorded(slot, Phone.clip(slot));
		}
		main.findViewById(R.id.merge).performClick();
		assertEquals("Selected videos have some problem. Please select other videos.",
				ShadowToast.getTextOfLatestToast());
		assertNull(ShadowDialog.getLatestDialog());

		for (int slot = 1; slot <= 4; slot++) {
			unplayableClip(slot);
		}
		main.findViewById(R.id.merge).performClick();
		background.runAll();
		shadowOf(getMainLooper()).idle();
		// With four one-byte clips the merge runs and is expected to fail: the failure toast
		// shows, an activity other than DoneActivity starts, and v1 is null on the activity the
		// controller holds.
		assertNotEquals(DoneActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertEquals("Creating video failed. Please create the videos again.", ShadowToast.getTextOfLatestToast());
		assertNull(controller.get().v1);
	}

	@Test
	public void cancelDeletesTheClipsAndRestartsTheScreen() throws Exception {
		for (int slot = 1; slot <= 4; slot++) {
			unplayableClip(slot);
			recorded(slot, Phone.clip(slot));
		}
		main.findViewById(R.id.merge).performClick();
		((ProgressDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(getMainLooper()).idle();

		for (int slot = 1; slot <= 4; slot++) {
			assertFalse(new File(Phone.clip(slot)).exists());
		}
		MainActivity restarted = controller.get();
		assertNotSame(main, restarted);
		assertNull(restarted.v1);
		assertTrue(restarted.sp.isEnabled());
	}
}
