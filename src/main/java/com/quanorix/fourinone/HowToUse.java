/*
 * Shows a fixed screen of usage instructions from its layout and does nothing beyond setting that
 * layout.
 */
package com.quanorix.fourinone;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/** Explains the app's steps. */
public class HowToUse extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_how_to_use);
	}
}
