package com.quanorix.fourinone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Environment;

import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;

import java.io.File;
import java.util.Arrays;

/** What the tests' phone does: its cameras, and the user's answer to a permission request. */
class Phone {

	/** Answers the activity's last permission request as the system delivers it: one result for all, or one each. */
	static void answer(Activity activity, int... result) {
		// The shadow keeps only the most recent permission request, so answer each request before
		// the app makes the next.
		ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
		int[] results = result;
		// One result covers every requested permission: three permissions and PERMISSION_GRANTED
		// give {0, 0, 0}.
		if (result.length == 1) {
			results = new int[request.requestedPermissions.length];
			Arrays.fill(results, result[0]);
		}
		Intent data = new Intent()
				.putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", request.requestedPermissions)
				.putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
		// This prefix makes the activity pass the result to onRequestPermissionsResult rather than
		// onActivityResult.
		shadowOf(activity).internalCallDispatchActivityResult("@android:requestPermissions:",
				request.requestCode, Activity.RESULT_OK, data);
	}

	/** Gives the phone a camera at each index, facing as given. */
	static void cameras(int... facings) {
		// Each index becomes the camera id, so the ids run 0 to n-1.
		for (int i = 0; i < facings.length; i++) {
			Camera.CameraInfo info = new Camera.CameraInfo();
			info.facing = facings[i];
			ShadowCamera.addCameraInfo(i, info);
		}
	}

	/**
	 * Where the app keeps the recording for a slot: slot 2 gives <external
	 * storage>/FourInOne/temp_2.mp4.
	 */
	static String clip(int slot) {
		return new File(Environment.getExternalStorageDirectory(), "FourInOne/temp_" + slot + ".mp4").getAbsolutePath();
	}
}
