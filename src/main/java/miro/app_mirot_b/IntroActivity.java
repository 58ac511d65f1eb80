package miro.app_mirot_b;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Toast;

/**
 * On first run shows the agreement layout. Later runs require BLE and location permission, then
 * open BTDeviceListActivity after 1.5 s.
 */
public class IntroActivity extends AppCompatActivity
{
	public static final boolean D = true;
	private static final String TAG = "Intro";
	private Handler mHandler;
	private Runnable mRunnable;

	private static IntroActivity instance;

	public static IntroActivity getInstance() {
		return instance;
	}

	private void initInstances() {
		instance = this;
	}

	private void Loading() {
		// The permission answer and the onResume after it both load: one opening is kept.
		if (mHandler != null) mHandler.removeCallbacks(mRunnable);
		mRunnable = new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent(getApplicationContext(), BTDeviceListActivity.class);

				startActivity(intent);

			}
		};
		mHandler = new Handler();
		mHandler.postDelayed(mRunnable, 1500);
	}


	// Permission request code
	private final int PERMISSION_REQ_CODE = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_intro);
		initInstances();

		// 최초 실행인지 확인한다.
		if(checkFirstExecute()) {
			// 최초 실행일 때
			findViewById(R.id.layoutAgreement).setVisibility(View.VISIBLE);
		}
		else {
			// 최초 실행이 아닐 때
			// Check if BLE is supported on the device.
			if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
				// Without BLE the whole process exits.
				Toast.makeText(this, R.string.ble_not_supported, Toast.LENGTH_SHORT).show();
				ActivityCompat.finishAffinity(this);
				System.exit(0);
			}
			// onResume, which follows, checks the permission: a second request from here would
			// cancel the first (the app then exits) or open the device list twice.
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// Re-checks on every resume, including after returning from the permission dialog.
		checkPermission();
	}

	@Override
	public void onBackPressed() {
		// Leaving during the 1.5 s wait opens no device list.
		if (mHandler != null) mHandler.removeCallbacks(mRunnable);
		super.onBackPressed();
		finish();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		switch (requestCode) {
			case PERMISSION_REQ_CODE: {
				// Only one permission is requested, so only the first result is checked.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

					// permission was granted.
					ok();
					if(!checkFirstExecute()){
						if (ok()) {
							Loading();
						}
					}
				}
				else {
					// User refused to grant permission.
					ActivityCompat.finishAffinity(this);
					System.exit(0);
				}
				return;
			}
		}
	}

	private void checkPermission()
	{
		if(ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
				== PackageManager.PERMISSION_GRANTED) {
			// 이미 권한이 있음

			ok();
			// On first run, navigation waits until onAgreement has stored isFirst=false.
			if(!checkFirstExecute()){
				if (ok()) {
					Loading();
				}
			}
		}
		else {
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
					PERMISSION_REQ_CODE);
		}
	}

	private boolean checkFirstExecute() {
		SharedPreferences prefs = getSharedPreferences("IsFirst", MODE_PRIVATE);

		// Defaults to true, so a fresh install counts as a first run.
		return prefs.getBoolean("isFirst", true);
	}
	public  static boolean allowcheckon = false;
	public  static boolean allowcheck = false;



	public boolean boolchange(Boolean allow)
	{
		allowcheckon = allow;

		ok();
		return true;
	}


	public boolean ok()
	{
		return true;
	}


	public void onAgreement(View v) {
		allowcheck = true;
		boolchange(allowcheck);

		SharedPreferences pref = getSharedPreferences("IsFirst", MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean("isFirst", false);
		// commit() writes synchronously, so the checkPermission call below already sees
		// isFirst=false.
		editor.commit();

		findViewById(R.id.layoutAgreement).setVisibility(View.INVISIBLE);

		checkPermission();
	}
}
