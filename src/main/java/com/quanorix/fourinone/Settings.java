/*
 * Builds three spinners and one checkbox and preselects each from the stored preferences. The
 * spinners come from fixed start delays and from the fps ranges and preview sizes that
 * CameraPreview last collected. Every change is written back at once with commit. Each spinner's
 * listener maps its position back into the list its labels were built from, so labels and values
 * must stay in the same order.
 */
package com.quanorix.fourinone;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Stores what MakeVideo reads: startTiming, mic, fps, resolutionW and resolutionH. */
@SuppressWarnings("deprecation")
public class Settings extends AppCompatActivity {

	List<Integer> startTimings = Arrays.asList(0, 1000, 3000, 5000, 10000);
	List<Integer> fpsValues = new ArrayList<Integer>();
	/**
	 * Takes the list object CameraPreview holds when this activity is constructed; a later
	 * setCamera assigns a new list, which this instance does not see.
	 */
	List<Camera.Size> sizes = CameraPreview.previewSizes;

	SharedPreferences pref;
	SharedPreferences.Editor edit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);

		pref = getSharedPreferences("com.quanorix.videosizer", Context.MODE_PRIVATE);
		edit = pref.edit();

		List<String> timingLabels = new ArrayList<String>();
		for (int ms : startTimings) {
			timingLabels.add(ms / 1000 + " sec");
		}
		// A stored value missing from the list gives index -1, so bind leaves the spinner on its
		// first item, and the selection callback for that item then stores it.
		bind(R.id.start_timing, timingLabels, startTimings.indexOf(pref.getInt("startTiming", 0)),
				new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
						edit.putInt("startTiming", startTimings.get(position));
						edit.commit();
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});

		CheckBox mic = findViewById(R.id.mic);
		mic.setChecked(pref.getInt("mic", 1) == 1);
		mic.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				edit.putInt("mic", isChecked ? 1 : 0);
				edit.commit();
			}
		});

		List<String> fpsLabels = new ArrayList<String>();
		for (int[] range : CameraPreview.fpsRanges) {
			// Only each range's upper bound is kept: a range of {15000, 30000} becomes 30,
			// labelled "30 fps".
			fpsValues.add(range[1] / 1000);
			fpsLabels.add(range[1] / 1000 + " fps");
		}
		// The default is the last range's maximum. With no ranges the value is 0, whose index of
		// -1 leaves the spinner unselected and stores nothing.
		int fps = fpsValues.isEmpty() ? 0 : pref.getInt("fps", fpsValues.get(fpsValues.size() - 1));
		bind(R.id.fps, fpsLabels, fpsValues.indexOf(fps), new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
				edit.putInt("fps", fpsValues.get(position));
				edit.commit();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		List<String> sizeLabels = new ArrayList<String>();
		// The default is the first listed size; with no sizes, width and height are 0 and
		// selectedSize stays -1.
		int width = sizes.isEmpty() ? 0 : pref.getInt("resolutionW", sizes.get(0).width);
		int height = sizes.isEmpty() ? 0 : pref.getInt("resolutionH", sizes.get(0).height);
		int selectedSize = -1;
		for (Camera.Size size : sizes) {
			if (size.width == width && size.height == height) {
				// Taken before this size's label is added, so it equals this size's index; if
				// several sizes match, the last one wins.
				selectedSize = sizeLabels.size();
			}
			sizeLabels.add(size.width + "x" + size.height);
		}
		bind(R.id.resolution, sizeLabels, selectedSize, new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
				// The position indexes sizes directly because the labels were added in the same
				// order.
				edit.putInt("resolutionW", sizes.get(position).width);
				edit.putInt("resolutionH", sizes.get(position).height);
				edit.commit();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	private void bind(int id, List<String> labels, int selected,
			AdapterView.OnItemSelectedListener listener) {
		Spinner sp = findViewById(id);
		sp.setAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_dropdown_item, labels));
		sp.setOnItemSelectedListener(listener);
		if (selected >= 0) {
			sp.setSelection(selected);
		}
	}
}
