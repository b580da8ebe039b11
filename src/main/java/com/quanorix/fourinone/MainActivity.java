/*
 * Lets the user fill four slots with clips returned by MakeVideo, then merges them with ffmpeg
 * into one 2x2 grid video saved in the external FourInOne folder. Tapping a slot starts MakeVideo
 * for a result whose request code is the slot number, and onActivityResult stores the returned
 * path in v1 to v4 and shows a thumbnail. The merge button checks all four paths, then
 * TranscdingBackground runs the ffmpeg command on a worker thread under a wake lock. When it
 * finishes, it deletes the source clips and either opens DoneActivity or recreates this screen.
 * onResume must run before a merge because it sets workFolder and dstMediaPath.
 */
package com.quanorix.fourinone;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.netcompss.ffmpeg4android.GeneralUtils;
import com.netcompss.loader.LoadJNI;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Random;

public class MainActivity extends AppCompatActivity implements OnClickListener {

	/**
	 * Holds the running merge task so the progress dialog's Cancel button can reach and cancel it.
	 */
	private AsyncTask<String, Integer, Integer> transcdingBackground;
	protected static final int IMPORT_FROM_GALLERY_REQUEST = 1;

	/**
	 * workFolder and demoVideoFolder are assigned in onResume, not at construction, so they are
	 * null until the first resume.
	 */
	String vkLogPath, workFolder, demoVideoFolder;
	ImageView video1, video2, video3, video4;
	Spinner sp;
	/**
	 * v1 to v4 are the clip paths returned by MakeVideo and stay null until their slot is filled.
	 * dstMediaPath is the merge output and gets a new name on each resume. img is set by
	 * saveImage.
	 */
	String v1, v2, v3, v4, dstMediaPath, img;
	/**
	 * A single dialog shared by every merge. TranscdingBackground's constructor configures it, and
	 * both onPostExecute and onDestroy dismiss it.
	 */
	ProgressDialog progressDialog;
	String durationLabels[] = { "5 sec", "10 sec", "15 sec" };

	/**
	 * onCreate reads indexes 0 to 4, 5 to 9, 10 to 14 and 15 to 18, so this array needs at least
	 * 19 entries. It has exactly 19.
	 */
	Integer svg[] = { R.drawable.ic_1f601, R.drawable.ic_1f603,
			R.drawable.ic_1f606, R.drawable.ic_1f607, R.drawable.ic_1f608,
			R.drawable.ic_1f609, R.drawable.ic_1f60a, R.drawable.ic_1f60d,
			R.drawable.ic_1f60e, R.drawable.ic_1f60f, R.drawable.ic_1f618,
			R.drawable.ic_1f61a, R.drawable.ic_1f61b, R.drawable.ic_1f61c,
			R.drawable.ic_1f61d, R.drawable.ic_1f911, R.drawable.ic_1f913,
			R.drawable.ic_1f917, R.drawable.ic_263a, };

	/**
	 * Set to true by doInBackground when the ffmpeg run throws. onPostExecute reads it to choose
	 * between DoneActivity and restarting the screen.
	 */
	private boolean commandValidationFailedFlag = false;
	ArrayList<Integer> duration = new ArrayList<Integer>();
	TextView howToUse;
	int h;

	/**
	 * Holds the "m" extra this activity was started with (default 1) and forwards it unchanged to
	 * DoneActivity.
	 */
	int ii = 0;

	SharedPreferences pref;
	SharedPreferences.Editor edit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		GeneralUtils.checkForPermissionsMAndAbove(this, false);

		// Runs before any view setup, so img is assigned or left null by the time the rest of
		// onCreate runs.
		saveImage();

		progressDialog = new ProgressDialog(this);

		ii = getIntent().getIntExtra("m", 1);

		video1 = findViewById(R.id.video1);
		video2 = findViewById(R.id.video2);
		video3 = findViewById(R.id.video3);
		video4 = findViewById(R.id.video4);

		Random rand = new Random();
		// each slot picks a random emoji from its own range of svg
		int randomNum = rand.nextInt(5) + 0;
		video1.setImageDrawable(getResources().getDrawable(svg[randomNum]));
		randomNum = rand.nextInt(5) + 5;
		video2.setImageDrawable(getResources().getDrawable(svg[randomNum]));
		randomNum = rand.nextInt(5) + 10;
		video3.setImageDrawable(getResources().getDrawable(svg[randomNum]));
		// nextInt(4) instead of 5 because only indexes 15 to 18 remain. A bound of 5 would reach
		// index 19, which is outside the array.
		randomNum = rand.nextInt(4) + 15;
		video4.setImageDrawable(getResources().getDrawable(svg[randomNum]));

		pref = getSharedPreferences("com.quanorix.videosizer", Context.MODE_PRIVATE);

		// These values line up by index with the spinner labels 5, 10 and 15 sec. Each value is
		// one second longer than its label, for example 6000 ms for "5 sec". The spinner stores
		// duration.get(position), so this list and durationLabels must keep the same length and
		// order.
		duration.add(6000);
		duration.add(11000);
		duration.add(16000);

		edit = pref.edit();

		video1.setOnClickListener(this);
		video2.setOnClickListener(this);
		video3.setOnClickListener(this);
		video4.setOnClickListener(this);
		howToUse = findViewById(R.id.txt2);
		howToUse.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(MainActivity.this, HowToUse.class);
				startActivity(i);
			}
		});

		Button merge = findViewById(R.id.merge);
		sp = findViewById(R.id.spinner);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_dropdown_item, durationLabels);
		sp.setAdapter(adapter);
		sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View v, int position, long arg3) {

				// Stores the millisecond value rather than the position. For example, picking "10
				// sec" stores 11000. commit writes the value synchronously.
				edit.putInt("stopTiming", duration.get(position));
				edit.commit();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}

		});
		// indexOf turns the stored milliseconds back into a spinner position. For example, 16000
		// gives 2, and the 6000 default gives 0 on first launch.
		sp.setSelection(duration.indexOf(pref.getInt("stopTiming", 6000)));

		merge.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Log.i("ffmpeg4android", "run clicked.");

				// The slots are checked in order, so only the first empty one is reported.
				if (v1 == null) {
					Toast.makeText(getApplicationContext(),
							"Please create video 1.", Toast.LENGTH_LONG).show();
				} else if (v2 == null) {
					Toast.makeText(getApplicationContext(),
							"Please create video 2.", Toast.LENGTH_LONG).show();
				} else if (v3 == null) {
					Toast.makeText(getApplicationContext(),
							"Please create video 3.", Toast.LENGTH_LONG).show();
				} else if (v4 == null) {
					Toast.makeText(getApplicationContext(),
							"Please create video 4.", Toast.LENGTH_LONG).show();
				} else if (GeneralUtils.checkIfFileExistAndNotEmpty(v1)
						&& GeneralUtils.checkIfFileExistAndNotEmpty(v2)
						&& GeneralUtils.checkIfFileExistAndNotEmpty(v3)
						&& GeneralUtils.checkIfFileExistAndNotEmpty(v4)) {
					// The task is kept in the field so the Cancel button in the progress dialog
					// can cancel this same instance.
					transcdingBackground = new TranscdingBackground(
							MainActivity.this).execute();
				} else {
					Toast.makeText(
							getApplicationContext(),
							"Selected videos have some problem. Please select other videos.",
							Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		// Dismissing here keeps the progress dialog's window from staying attached to an activity
		// that is being destroyed.
		progressDialog.dismiss();
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();

		Log.i("ffmpeg4android",
				"Main on resume handling log copy in case of a crash");

		demoVideoFolder = Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/FourInOne";

		// The internal files directory, with a trailing slash, is handed to the native ffmpeg run
		// as its working folder.
		workFolder = getApplicationContext().getFilesDir() + "/";

		File folder = new File(demoVideoFolder);
		if (!folder.exists()) {
			folder.mkdir();
		}
		// Each resume picks a fresh output name made of "FourInOne" plus the current milliseconds,
		// so a new merge does not overwrite an earlier one.
		dstMediaPath = demoVideoFolder + "/FourInOne"
				+ System.currentTimeMillis() + ".mp4";
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// The request code equals the slot number passed in onClick, so code 1 fills v1 and
		// video1. The three blocks below repeat this for slots 2 to 4.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			try {
				v1 = data.getStringExtra("path");
				// Once any clip has come back, the spinner is disabled, so the clip length can no
				// longer be changed for this screen.
				sp.setEnabled(false);
				// MICRO_KIND asks for a small thumbnail. A null result means no frame could be
				// read from the file, and the user is told to pick another video.
				Bitmap b = ThumbnailUtils.createVideoThumbnail(v1, MediaStore.Video.Thumbnails.MICRO_KIND);
				if (b != null) {
					video1.setImageBitmap(b);
				} else {
					Toast.makeText(
							getApplicationContext(),
							"Selected video have some problem. Please select another video",
							Toast.LENGTH_LONG).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if (requestCode == 2 && resultCode == RESULT_OK) {
			try {
				v2 = data.getStringExtra("path");
				sp.setEnabled(false);
				Bitmap b = ThumbnailUtils.createVideoThumbnail(v2, MediaStore.Video.Thumbnails.MICRO_KIND);
				if (b != null) {
					video2.setImageBitmap(b);
				} else {
					Toast.makeText(
							getApplicationContext(),
							"Selected video have some problem. Please select another video",
							Toast.LENGTH_LONG).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if (requestCode == 3 && resultCode == RESULT_OK) {
			try {
				v3 = data.getStringExtra("path");
				sp.setEnabled(false);
				Bitmap b = ThumbnailUtils.createVideoThumbnail(v3, MediaStore.Video.Thumbnails.MICRO_KIND);
				if (b != null) {
					video3.setImageBitmap(b);
				} else {
					Toast.makeText(
							getApplicationContext(),
							"Selected video have some problem. Please select another video",
							Toast.LENGTH_LONG).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if (requestCode == 4 && resultCode == RESULT_OK) {
			try {
				v4 = data.getStringExtra("path");
				sp.setEnabled(false);
				Bitmap b = ThumbnailUtils.createVideoThumbnail(v4, MediaStore.Video.Thumbnails.MICRO_KIND);
				if (b != null) {
					video4.setImageBitmap(b);
				} else {
					Toast.makeText(
							getApplicationContext(),
							"Selected video have some problem. Please select another video",
							Toast.LENGTH_LONG).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/** THIS PART FOR GRANTING PERMISSION METHOD START */
	DialogInterface.OnClickListener listener;

	@Override
	public void onClick(View v) {
		// Rebuilt on every slot tap. It is the OK action of the permission-denied dialog and
		// requests storage permission again with code 2.
		listener = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				/** Requesting Writing External Storage Permission at RunTime */
				String[] PERMISSIONS = { Manifest.permission.WRITE_EXTERNAL_STORAGE };
				ActivityCompat.requestPermissions(MainActivity.this,
						PERMISSIONS, 2);
			}
		};

		// Only API 22 and above checks the write permission first. Only this branch adds the
		// duration list as an extra.
		if (Build.VERSION.SDK_INT > 21) {
			int writePermission = ActivityCompat
					.checkSelfPermission(this,
							Manifest.permission.WRITE_EXTERNAL_STORAGE);
			if (writePermission == PackageManager.PERMISSION_GRANTED) {
				Intent i = new Intent(this, MakeVideo.class);
				// Passes the whole list of millisecond lengths (6000, 11000 and 16000) as a
				// serializable extra.
				i.putExtra("duration", duration);
				switch (v.getId()) {
				case R.id.video1:
					i.putExtra("video", 1);
					startActivityForResult(i, 1);
					break;
				case R.id.video2:
					i.putExtra("video", 2);
					startActivityForResult(i, 2);
					break;
				case R.id.video3:
					i.putExtra("video", 3);
					startActivityForResult(i, 3);
					break;
				case R.id.video4:
					i.putExtra("video", 4);
					startActivityForResult(i, 4);
					break;
				}
			} else {
				/** Asking for External Storage Permission */
				String[] PERMISSIONS = { Manifest.permission.WRITE_EXTERNAL_STORAGE };
				// Uses request code 2, the only code that onRequestPermissionsResult handles
				// itself.
				ActivityCompat.requestPermissions(this, PERMISSIONS, 2);
			}
		} else {
			Intent i = new Intent(this, MakeVideo.class);
			switch (v.getId()) {
			case R.id.video1:
				i.putExtra("video", 1);
				startActivityForResult(i, 1);
				break;
			case R.id.video2:
				i.putExtra("video", 2);
				startActivityForResult(i, 2);
				break;
			case R.id.video3:
				i.putExtra("video", 3);
				startActivityForResult(i, 3);
				break;
			case R.id.video4:
				i.putExtra("video", 4);
				startActivityForResult(i, 4);
				break;
			}
		}

	}

	// After Requesting for permission at runtime and after user have allow or
	// denied this method is called
	@Override
	public void onRequestPermissionsResult(int requestCode,
			@NonNull String[] permissions, @NonNull int[] grantResults) {
		switch (requestCode) {
		case 2:
			// The toast or dialog appears only when the last entry is reached. Here a single
			// permission is requested, so that entry is also the first.
			for (int i = 0; i < permissions.length; i++) {
				if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
					if (i + 1 == permissions.length) {
						Toast.makeText(this, "Try now to select video.",
								Toast.LENGTH_LONG).show();
					}
					Log.d("Permissions", "Permission Granted: " + permissions[i]);
				} else if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
					Log.d("Permissions", "Permission Denied: " + permissions[i]);
					if (i + 1 == permissions.length) {
						// The dialog's OK button runs listener, which requests the permission
						// again.
						new AlertDialog.Builder(this)
								.setTitle(R.string.app_name)
								.setMessage(
										"This application cannot run because it does not have the permissions.The application will now exit.")
								.setPositiveButton("OK", listener).show();
					}
				}
			}
			break;
		default:
			super.onRequestPermissionsResult(requestCode, permissions,
					grantResults);
			break;

		}
	}

	/**
	 * Runs the merge as an AsyncTask and reads the outer fields v1 to v4, dstMediaPath and
	 * workFolder directly. It shows the shared dialog before starting, runs ffmpeg in
	 * doInBackground, and cleans up in onPostExecute.
	 */
	public class TranscdingBackground extends AsyncTask<String, Integer, Integer> {

		String commandStr;
		Activity _act;

		public TranscdingBackground(Activity act) {
			_act = act;

			progressDialog.setMessage("Creating video...");
			progressDialog.setCancelable(false);
			progressDialog.getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			// Cancel interrupts the task, deletes any source clips already made, and recreates the
			// activity so every slot starts empty again.
			progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
					"Cancel", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
                                            int which) {
							transcdingBackground.cancel(true);

							if (v1 != null) {
								deleteFile(v1);
							}
							if (v2 != null) {
								deleteFile(v2);
							}
							if (v3 != null) {
								deleteFile(v3);
							}
							if (v4 != null) {
								deleteFile(v4);
							}
							recreate();
						}
					});
		}

		@Override
		protected void onPreExecute() {
			progressDialog.show();
		}

		@Override
		protected Integer doInBackground(String... paths) {
			Log.i("MainActivity", "doInBackground started...");

			LoadJNI vk = new LoadJNI();
			PowerManager.WakeLock wl = null;
			try {

				// pad doubles the first clip's width and height to make a 2x2 canvas. The second
				// clip is overlaid at x=w (top right), the third at x=0, y=480 (bottom left) and
				// the fourth at x=640, y=480. With 640x480 inputs the canvas is 1280x960, and -s
				// 640x480 then scales it down. The fixed offsets only line up with inputs of that
				// size.
				commandStr = "ffmpeg -y -i " + v1 + " -i " + v2 + " -i " + v3
						+ " -i "
						+ v4
						+ " -strict experimental -filter_complex [0:v:0]pad=iw*2:ih*2[bg];[bg][1:v:0]overlay=w"
						+ "[temp];[temp][2:v:0]overlay=w:y=480:x=0[temp2];[temp2][3:v:0]overlay=w:y=480:x=640 -s 640x480 -r 30 -b 15496k -vcodec mpeg4 -ab 48000 -ac 2 -ar 22050 "
						+ dstMediaPath;

				PowerManager pm = (PowerManager) _act
						.getSystemService(Context.POWER_SERVICE);

				// A partial wake lock keeps the CPU running through a long encode even if the
				// screen turns off. The finally block releases it.
				wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "VK_LOCK");
				Log.d("MainActivity", "Acquire wake lock");
				wl.acquire();

				// Runs ffmpeg through the native loader on this background thread. Any Throwable
				// is logged and marks the merge as failed for onPostExecute.
				vk.run(GeneralUtils.utilConvertToComplex(commandStr), workFolder, getApplicationContext());

			} catch (Throwable e) {
				Log.e("MainActivity", "vk run exeption.", e);
				commandValidationFailedFlag = true;
			} finally {
				// Releases only while the lock is still held, so a lock that has already been
				// released is not released twice.
				if (wl.isHeld()) {
					wl.release();
				} else {
					Log.i("MainActivity",
							"Wake lock is already released, doing nothing");
				}
			}
			Log.i("MainActivity", "doInBackground finished");
			// The return value carries no outcome. Success or failure reaches onPostExecute only
			// through commandValidationFailedFlag.
			return Integer.valueOf(0);
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			super.onProgressUpdate(progress);
		}

		@Override
		protected void onCancelled() {

			Log.i("MainActivity", "onCancelled");
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(Integer result) {
			Log.i("MainActivity", "onPostExecute");
			progressDialog.dismiss();
			super.onPostExecute(result);

			final String status;
			// The outcome is turned into a status string here, and the branch below compares
			// against this same string.
			if (commandValidationFailedFlag) {
				status = "Command Vaidation Failed";
			} else {
				status = "Command Vaidation Success";
			}

			runOnUiThread(new Runnable() {
				public void run() {

					// The four source clips are deleted on both outcomes, before the success and
					// failure branches split.
					deleteFile(v1);
					deleteFile(v2);
					deleteFile(v3);
					deleteFile(v4);

					// Only a merge that did not fail is scanned and opened in DoneActivity. A
					// failed one restarts this screen with every slot empty, as Cancel does.
					if (!status.equals("Command Vaidation Failed")) {

						// Asks the media scanner to index the merged file so it shows up in
						// gallery apps.
						notifyMediaStoreScanner(dstMediaPath);
						Intent i = new Intent(MainActivity.this,
								DoneActivity.class);
						i.putExtra("dstMediaPath", dstMediaPath);
						i.putExtra("v1", v1);
						i.putExtra("v2", v2);
						i.putExtra("v3", v3);
						i.putExtra("v4", v4);
						i.putExtra("m", ii);
						startActivity(i);
						// Finishing removes this screen from the back stack, so Back from
						// DoneActivity does not return to the used slots.
						finish();
					} else {
						Toast.makeText(getApplicationContext(),
								"Creating video failed. Please create the videos again.",
								Toast.LENGTH_LONG).show();
						recreate();
					}
				}
			});
		}
	}

	/**
	 * Builds a file Uri for the path and broadcasts ACTION_MEDIA_SCANNER_SCAN_FILE for it.
	 */
	public final void notifyMediaStoreScanner(String file_path) {
		File file = new File(file_path);
		Uri uri = Uri.fromFile(file);
		Intent i = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
		sendBroadcast(i);
	}

	/**
	 * Copies inputPath into outputPath plus fileName in 1 KB chunks and leaves the source file in
	 * place. It returns the new path, or null on any failure. outputPath is joined with the name
	 * without a separator, so it must end with one, for example "/data/out/" + "a.mp4".
	 */
	private String moveFile(String inputPath, String outputPath, String fileName) {

		InputStream in = null;
		OutputStream out = null;
		String out_file = null;
		try {

			// create output directory if it doesn't exist
			File dir = new File(outputPath);
			if (!dir.exists()) {
				dir.mkdirs();
			}

			in = new FileInputStream(inputPath);
			out_file = outputPath + fileName;
			out = new FileOutputStream(out_file);

			byte[] buffer = new byte[1024];
			int read;
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
			in.close();

			// write the output file
			out.flush();
			out.close();

		}catch(FileNotFoundException fnfe1){
			Log.e("tag", fnfe1.getMessage());
			out_file = null;
		}catch  (Exception e) {
			Log.e("tag", e.getMessage());
			return null;
		}
		return out_file;

	}

	@Override
	public boolean deleteFile(String sourcePath){

		try {
			File m = new File(sourcePath);
			return m.delete();
		} catch (Exception e) {
			Log.e("tag", e.getMessage());
		}
		return false;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_settings:
			Intent i = new Intent(this, Settings.class);
			startActivity(i);
			break;

		case android.R.id.home:
			// The home button is consumed and does nothing here.
			break;
		default:
			return super.onOptionsItemSelected(item);

		}
		return true;
	}

	/**
	 * Returns the video's rotation metadata as a string, for example "90". It returns null if the
	 * file is missing, the key is absent, or extraction throws.
	 */
	public String readMetaData(String path) {
		Environment.getExternalStorageDirectory();

		File myFile = new File(path);
		String meta = null;
		if (myFile.exists()) {

			Log.i("TAG", ".mp4 file Exist");
			MediaMetadataRetriever retriver = new MediaMetadataRetriever();

			try {

				retriver.setDataSource(myFile.getAbsolutePath());

				meta = retriver
						.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);

			} catch (Exception ex) {
				Log.e("TAG", "Exception : " + ex.getMessage());
			} finally {
				try {
					// The retriever is released whether or not reading the metadata succeeded.
					retriver.release();
				} catch (IOException ex) {
					Log.e("TAG", "Exception : " + ex.getMessage());
				}
			}

		} else {
			Log.e("TAG", ".mp4 file doesn´t exist.");
		}

		return meta;

	}

	/**
	 * Decodes a drawable and writes it as a quality-100 JPEG named img1.jpg in app-private
	 * storage, replacing the previous copy on each onCreate. img stays null if the write fails.
	 */
	public void saveImage() {
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.water);

		String fileName = "img1.jpg";

		try {
			FileOutputStream out = openFileOutput(fileName, Context.MODE_PRIVATE);

			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.flush();
			out.close();

			File f = getFileStreamPath(fileName);
			img = f.getAbsolutePath();

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		Log.i("JORDAN", "Your IMAGE ABSOLUTE PATH:-" + img);
	}

	/*** DIALOG BOX **/
	public void showDialog(Context context, String Title, String Message) {
		// The dialog's OK button runs rateApp, and Cancel only closes the dialog.
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				context);

		// set title
		alertDialogBuilder.setTitle(Title);

		// set dialog message
		alertDialogBuilder
				.setMessage(Message)
				.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {

								rateApp();

							}
						});

		alertDialogBuilder.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
					}
				});
		AlertDialog alertDialog = alertDialogBuilder.create();

		alertDialog.show();
	}

	/**
	 * Opens this app's store page through a market URI. If no app can handle that URI, it falls
	 * back to the web page.
	 */
	public void rateApp() {
		Log.i("Category-Rate This App",
				"Action-market://details?id=" + getPackageName());

		Uri uri = Uri.parse("market://details?id=com.quanorix.fourinone");

		Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);

		// NO_HISTORY keeps the store page out of the back stack after it is left. NEW_DOCUMENT
		// with MULTIPLE_TASK opens it in a separate task.
		goToMarket.addFlags(
				Intent.FLAG_ACTIVITY_NO_HISTORY |
						Intent.FLAG_ACTIVITY_MULTIPLE_TASK |
						Intent.FLAG_ACTIVITY_NEW_DOCUMENT
		);

		try {
			startActivity(goToMarket);
		} catch (ActivityNotFoundException e) {
			startActivity(new Intent(Intent.ACTION_VIEW,
					Uri.parse("http://play.google.com/store/apps/details?id=com.quanorix.fourinone")));
		}

	}

}
