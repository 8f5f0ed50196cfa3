/*
 * Shows the pro version offer and sells it through IabHelper. onCreate builds mHelper and starts
 * its setup before any listener is set. The upgrade button launches the purchase flow with request
 * code 10001, and onActivityResult hands that result back to mHelper. A successful purchase of
 * Utils.proversion is consumed, and only a successful consume calls session.saveUpgrade() and
 * closes the screen.
 */
package com.dradevan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.dradevan.utils.SessionManager;
import com.dradevan.utils.Utils;
import com.dradevan.utils.util.IabHelper;
import com.dradevan.utils.util.IabResult;
import com.dradevan.utils.util.Purchase;

/**
 * Says what the pro version gives and runs the same purchase flow as SettingActivity: purchase,
 * consume, then saveUpgrade() and finish.
 */
public class GetProActivity extends Activity {
	Button btn_upgrade;
	Button btn_close;
	SessionManager session;
	/**
	 * Created in Payement() during onCreate, so buyClick, onActivityResult and the purchase
	 * listener always find it non-null.
	 */
	public IabHelper mHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_get_pro);

		session = new SessionManager(this);
		btn_upgrade = (Button) findViewById(R.id.btn_upgrade);
		btn_close = (Button) findViewById(R.id.btn_close);

		// Runs before the click listeners are set, so a tap can never reach buyClick while mHelper
		// is still null.
		Payement();

		btn_upgrade.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				buyClick();
			}
		});

		btn_close.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				finish();
			}
		});
	}

	@Override
	public void finish() {
		super.finish();
		// Called after super.finish(), so every close uses up_in/up_out, including the one after a
		// purchase.
		overridePendingTransition(R.anim.up_in, R.anim.up_out);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Closes every activity of the task when the whole app has gone to the background and a
		// passcode is stored.
		if (Utils.isAppIsInBackground(this) && !session.getPasscode().isEmpty()) {
			finishAffinity();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 10001 is the request code buyClick passes to launchPurchaseFlow. Any other result goes
		// straight to the default handling.
		if (requestCode == 10001) {
			try {
				// Pass on the activity result to the helper for handling
				if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
					// The helper returns false for a result that is not its own purchase flow.
					super.onActivityResult(requestCode, resultCode, data);
				}
			} catch (Exception ex) {
			}
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	//***************************Payement**************************************
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener
			= new IabHelper.OnIabPurchaseFinishedListener() {
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			if (result.isFailure()) {
				Toast.makeText(GetProActivity.this, getString(R.string.screens_upgradefailed), Toast.LENGTH_SHORT).show();
			} else if (purchase.getSku().equals(Utils.proversion)) {
				try {
					// The upgrade is recorded in mConsumeFinishedListener only after the consume
					// succeeds, not when the purchase itself completes.
					mHelper.consumeAsync(purchase, mConsumeFinishedListener);
				} catch (IabHelper.IabAsyncInProgressException e) {
					e.printStackTrace();
				}
			}
		}
	};

	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			if (result.isSuccess()) {
				// The upgrade is saved before finish(), so the next screen already sees it.
				session.saveUpgrade();
				finish();
			} else {
				Toast.makeText(GetProActivity.this, getString(R.string.screens_upgradefailed), Toast.LENGTH_SHORT).show();
			}
		}
	};

	private void buyClick() {
		try {
			mHelper.launchPurchaseFlow(this, Utils.proversion, 10001, mPurchaseFinishedListener, "");
		} catch (IabHelper.IabAsyncInProgressException e) {
			e.printStackTrace();
		}
	}

	private void Payement() {
		mHelper = new IabHelper(this, Utils.base64EncodedPublicKey);
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				if (!result.isSuccess()) {
				}
			}
		});
	}
}
