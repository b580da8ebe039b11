/*
 * Stand-in for ffmpeg4android's GeneralUtils (a native library no registry here serves): the
 * three helpers the app calls, written from how the app uses them.
 */
package com.netcompss.ffmpeg4android;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import java.io.File;
import java.util.ArrayList;

public class GeneralUtils {

	private static final String[] DANGEROUS_PERMISSIONS = { Manifest.permission.CAMERA,
			Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO };

	/** Asks, on Android M and above, for the app's dangerous permissions not granted yet. */
	public static void checkForPermissionsMAndAbove(Activity act, boolean showDialog) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			return;
		}
		ArrayList<String> missing = new ArrayList<String>();
		for (String permission : DANGEROUS_PERMISSIONS) {
			if (act.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
				missing.add(permission);
			}
		}
		if (!missing.isEmpty()) {
			act.requestPermissions(missing.toArray(new String[0]), 0);
		}
	}

	public static boolean checkIfFileExistAndNotEmpty(String path) {
		File file = new File(path);
		return file.exists() && file.length() > 0;
	}

	/** Splits a command line into its arguments. */
	public static String[] utilConvertToComplex(String command) {
		return command.trim().split("\\s+");
	}
}
