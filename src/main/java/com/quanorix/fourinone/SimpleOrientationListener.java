/*
 * Turns the sensor's angle in degrees into portrait or landscape. It calls the subclass hook only
 * when that class differs from the last one reported, so repeated readings in the same class are
 * dropped.
 */
package com.quanorix.fourinone;

import android.content.Context;
import android.content.res.Configuration;
import android.view.OrientationEventListener;

/** Reports only the changes between portrait and landscape of the sensor's orientation. */
public abstract class SimpleOrientationListener extends OrientationEventListener {

	/**
	 * Starts undefined so that the first known reading is always reported.
	 */
	private int lastOrientation = Configuration.ORIENTATION_UNDEFINED;

	public SimpleOrientationListener(Context context) {
		super(context);
	}

	@Override
	public void onOrientationChanged(int degrees) {
		if (degrees == ORIENTATION_UNKNOWN) {
			return;
		}
		// The bounds are exclusive: 90 or 270 gives landscape, while 0, 45, 135 or 180 gives
		// portrait.
		int orientation = (degrees > 45 && degrees < 135) || (degrees > 225 && degrees < 315)
				? Configuration.ORIENTATION_LANDSCAPE : Configuration.ORIENTATION_PORTRAIT;
		if (orientation != lastOrientation) {
			lastOrientation = orientation;
			onSimpleOrientationChanged(orientation);
		}
	}

	public abstract void onSimpleOrientationChanged(int orientation);
}
