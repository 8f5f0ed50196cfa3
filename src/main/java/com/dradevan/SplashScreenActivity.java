/*
 * Shows the splash layout for three seconds, then either asks for the stored passcode through
 * CustomPinActivity or goes straight to MainActivity. For the PIN path, the result under request
 * 12 decides: RESULT_OK opens MainActivity, anything else closes the splash without going on.
 */
package com.dradevan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.RelativeLayout;

import com.dradevan.utils.CustomPinActivity;
import com.dradevan.utils.SessionManager;

public class SplashScreenActivity extends Activity {
	 private RelativeLayout bachground;
		// Splash screen timer
	    private static int SPLASH_TIME_OUT = 3000;
	    /**
	     * Created while the activity is built on the main thread, so it is bound to that looper
	     * and the delayed step runs on the UI thread.
	     */
	    private Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash_screen);

		bachground = (RelativeLayout) findViewById(R.id.bachground1);

		handler.postDelayed(new Runnable() {
            @Override
            public void run() {

            	SessionManager session = new SessionManager(SplashScreenActivity.this);

            	if (!session.getPasscode().isEmpty()) {
					Intent intent = new Intent(SplashScreenActivity.this, CustomPinActivity.class);
					// Type 4 and the stored passcode are handed to the PIN screen, which reports
					// back under request code 12.
					intent.putExtra("type", 4);
					intent.putExtra("title", getString(R.string.enterpasscode));
					intent.putExtra("mOldPinCode", session.getPasscode());
					startActivityForResult(intent, 12);
				}else{
					Intent i = new Intent(SplashScreenActivity.this, MainActivity.class);
					startActivity(i);
					overridePendingTransition(R.anim.left_in, R.anim.left_out);
					finish();
				}
            }
        }, SPLASH_TIME_OUT);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Leaving before the delay ends opens no next screen.
		handler.removeCallbacksAndMessages(null);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 12:
			if (resultCode == Activity.RESULT_OK) {
				Intent i = new Intent(SplashScreenActivity.this, MainActivity.class);
				startActivity(i);
				overridePendingTransition(R.anim.left_in, R.anim.left_out);
				finish();
			}else{
				// A cancelled or failed PIN entry closes the splash without opening MainActivity.
				finish();
			}
			break;
		}
	}
}
