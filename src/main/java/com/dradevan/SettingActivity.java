/*
 * Settings screen that shows the passcode, upgrade, Wi-Fi sharing, image quality and
 * document-dialog settings read from SessionManager, and writes changes back through it. Tapping a
 * row either swaps a sub-screen fragment over the list, opens another app's screen (store listing,
 * mail chooser) or starts the in-app upgrade purchase. While a fragment is shown the list is
 * hidden and a back arrow replaces the close button; onBackPressed undoes this and rereads every
 * value. The purchase runs through IabHelper: the dialog launches the flow, onActivityResult hands
 * request 10001 back to the helper, and a chain of listeners consumes the item before the upgrade
 * is recorded.
 */
package com.dradevan;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.format.Formatter;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.vending.billing.IInAppBillingService;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.dradevan.fragments.ImageQualityFragment;
import com.dradevan.fragments.MyEmailFragment;
import com.dradevan.fragments.PasscodeFragment;
import com.dradevan.fragments.WebFragment;
import com.dradevan.utils.ConnectionDetect;
import com.dradevan.utils.SessionManager;
import com.dradevan.utils.Utils;
import com.dradevan.utils.util.IabHelper;
import com.dradevan.utils.util.IabResult;
import com.dradevan.utils.util.Inventory;
import com.dradevan.utils.util.Purchase;
import com.dradevan.widgets.SwitchButton;

import java.util.ArrayList;
import java.util.List;

public class SettingActivity extends AppCompatActivity {
	/**
	 * True while the settings list is showing; gotoSettingFragment clears it, and onBackPressed
	 * uses it to tell a popped sub-screen from leaving the activity.
	 */
	private boolean isViewsEnabled = true;
	ImageView btn_cancel;
	ImageView btn_back;
	LinearLayout layout_apppascode;
	LinearLayout layout_pro;
	LinearLayout layout_myemail;
	LinearLayout layout_imagequality;
	LinearLayout layout_faq;
	LinearLayout layout_rate;
	LinearLayout layout_new;
	LinearLayout layout_support;
	LinearLayout layout_container;
	LinearLayout layout_suggestion;
	LinearLayout layout_wifi_value;
	TextView valuepasscode;
	TextView wifi_value;
	TextView valueimagequality;
	TextView title;
	SwitchButton toggle_button_1;
	SwitchButton toggle_button_2;
	SessionManager session;
	ConnectionDetect connection;
	/**
	 * Page that the FAQ row (position 3) loads into WebFragment.
	 */
	private String FAQpath = "http://help.example/scanner/startpage/en/";
	private String Supportpath = "http://support.example/scanner/support/";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);

		session = new SessionManager(this);
		connection = new ConnectionDetect(this);
		btn_cancel = (ImageView) findViewById(R.id.btn_cancel);
		btn_back = (ImageView) findViewById(R.id.btn_back);
		layout_apppascode = (LinearLayout) findViewById(R.id.layout_apppascode);
		layout_pro = (LinearLayout) findViewById(R.id.layout_pro);
		layout_myemail = (LinearLayout) findViewById(R.id.layout_myemail);
		layout_wifi_value = (LinearLayout) findViewById(R.id.layout_wifi_value);
		layout_imagequality = (LinearLayout) findViewById(R.id.layout_imagequality);
		layout_faq = (LinearLayout) findViewById(R.id.layout_faq);
		layout_rate = (LinearLayout) findViewById(R.id.layout_rate);
		layout_new = (LinearLayout) findViewById(R.id.layout_new);
		layout_support = (LinearLayout) findViewById(R.id.layout_support);
		layout_container = (LinearLayout) findViewById(R.id.layout_container);
		layout_suggestion = (LinearLayout) findViewById(R.id.layout_suggestion);
		valuepasscode = (TextView) findViewById(R.id.valuepasscode);
		wifi_value = (TextView) findViewById(R.id.wifi_value);
		valueimagequality = (TextView) findViewById(R.id.valueimagequality);
		title = (TextView) findViewById(R.id.title);

		toggle_button_1 = (SwitchButton) findViewById(R.id.toggle_button_1);
		toggle_button_2 = (SwitchButton) findViewById(R.id.toggle_button_2);

		// Values are filled and the billing helper is created here, so mHelper exists before the
		// upgrade row can be tapped or a purchase result can arrive.
		UpdateValue();
		Payement();
		
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				finish();
			}
		});  
		
		btn_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				onBackPressed();
			}
		});  
		
		layout_apppascode.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				gotoSettingFragment(0, getString(R.string.apppasscode));
			}
		});  
		
		layout_pro.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				BecomeProUser();
			}
		});  
		
		layout_myemail.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				gotoSettingFragment(1, getString(R.string.myemail));
			}
		});  
		
		layout_imagequality.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				gotoSettingFragment(2, getString(R.string.imagequality));
			}
		});  
		
		layout_faq.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				gotoSettingFragment(3, getString(R.string.faq));
			}
		});  
		
		layout_rate.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// Opens the store listing for this app, built from its own package name.
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()));
				startActivity(browserIntent);
			}
		});  
		
		layout_new.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				gotoSettingFragment(4, getString(R.string.whatnew));
			}
		});  
		
		layout_support.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// Support and suggestion share one mail chooser; only the chooser heading and the
				// subject string differ.
				onMailClick(getString(R.string.support), getString(R.string.object1));
			}
		});  
		
		layout_suggestion.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				onMailClick(getString(R.string.suggestion), getString(R.string.object2));
			}
		});  
		
		toggle_button_1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The switch state is read after the tap, so checked means sharing was just turned
				// on; 1 or 0 is stored and the address row follows it.
				if (toggle_button_1.isChecked()) {
					session.saveWifi(1);
					layout_wifi_value.setVisibility(View.VISIBLE);
					ShowIp();
				} else {
					session.saveWifi(0);
					layout_wifi_value.setVisibility(View.GONE);
				}
			}
		});

		toggle_button_2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (toggle_button_2.isChecked()) {
					// Stored as 1 or 0; UpdateValue maps 0 to unchecked and any other value to
					// checked.
					session.saveDocDialog(1);
				} else {
					session.saveDocDialog(0);
				}
			}
		});

		FacebookSdk.sdkInitialize(getApplicationContext());
		AppEventsLogger.activateApp(this);
		
		// The application class must be AnalyticsApplication, otherwise this cast throws
		// ClassCastException.
		AnalyticsApplication application = (AnalyticsApplication) getApplication();
		Tracker mTracker = application.getDefaultTracker();
		mTracker.setScreenName("SettingActivity");
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());
		AppEventsLogger logger = AppEventsLogger.newLogger(this);
		logger.logEvent("SettingActivity");
	}

	public void finish() {
		super.finish();
		// override transitions to skip the standard window animations
		overridePendingTransition(R.anim.up_in, R.anim.up_out);
	}

	/**
	 * Rereads every setting from the session into the rows; it runs from onCreate, onResume and
	 * after a sub-screen closes, so edits made in a fragment or another activity show up.
	 */
	private void UpdateValue() {
		if(session.getPasscode().isEmpty()){
			valuepasscode.setText(getString(R.string.off));
		}else{
			valuepasscode.setText(getString(R.string.on));
		}

		// Only the value 1 hides the upgrade row; BecomeProUser likewise acts only on 0.
		if(session.getUpgrade() == 1){
			layout_pro.setVisibility(View.GONE);
		}else{
			layout_pro.setVisibility(View.VISIBLE);
		}

		if(session.getWifi() == 0){
			layout_wifi_value.setVisibility(View.GONE);
			toggle_button_1.setChecked(false);
		}else{
			layout_wifi_value.setVisibility(View.VISIBLE);
			toggle_button_1.setChecked(true);
			ShowIp();
		}
		
		// Image types 0, 1 and 2 map to the low, medium and high labels; any other value leaves
		// the previous text in place.
		switch (session.getImageType()) {
		case 0:
			valueimagequality.setText(getString(R.string.low));
			break;
		case 1:
			valueimagequality.setText(getString(R.string.medium));
			break;
		case 2:
			valueimagequality.setText(getString(R.string.hight));
			break;
		}

		if(session.getDocDialog() == 0){
			toggle_button_2.setChecked(false);
		}else{
			toggle_button_2.setChecked(true);
		}
	}

	/**
	 * Maps a row position to its fragment: 0 passcode, 1 email, 2 image quality, 3 FAQ page, 4 web
	 * page with an empty address, 5 support page.
	 */
	private void gotoSettingFragment(int position, String titre) {
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();

		// The first pair animates entering this fragment, the second pair plays when the back
		// stack pops it.
		transaction.setCustomAnimations(R.anim.left_in, R.anim.left_out,
				R.anim.right_in, R.anim.right_out);
		Fragment newFragment = null;
		switch (position) {
		case 0:
			newFragment = PasscodeFragment.newInstance();
			break;
		case 1:
			newFragment = MyEmailFragment.newInstance();
			break;
		case 2:
			newFragment = ImageQualityFragment.newInstance();
			break;
		case 3:
			newFragment = WebFragment.newInstance(FAQpath);
			break;
		case 4:
			newFragment = WebFragment.newInstance("");
			break;
		case 5:
			newFragment = WebFragment.newInstance(Supportpath);
			break;
		}
		
		// Adding the replace to the back stack lets the default back handling pop this fragment;
		// the same name serves as both fragment tag and back stack entry.
		transaction.replace(R.id.fragment_view, newFragment, "photo_slider");
		transaction.addToBackStack("photo_slider");
		transaction.commit();
		// The list is hidden rather than removed, so onBackPressed can show it again without
		// rebuilding it; the title switches to the tapped row's name.
		isViewsEnabled = false;
		
		title.setText(titre);
		btn_back.setVisibility(View.VISIBLE);
		btn_cancel.setVisibility(View.INVISIBLE);
		layout_container.setVisibility(View.INVISIBLE);
	}
	
	@Override
	public void onBackPressed() {
		// super pops the fragment when one is stacked and otherwise finishes the activity through
		// the overridden finish; the flag then tells which of the two happened.
		super.onBackPressed();
		if(isViewsEnabled == false)
		{
			isViewsEnabled = true;
			title.setText(getString(R.string.settings));
			btn_back.setVisibility(View.INVISIBLE);
			btn_cancel.setVisibility(View.VISIBLE);
			layout_container.setVisibility(View.VISIBLE);
			UpdateValue();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 11 stores the PIN returned in the mPinCode extra; 12 with RESULT_OK clears it,
		// which turns the passcode off; 10001 is the purchase flow started in buyClick.
		switch (requestCode) {
			case 11:
				if (resultCode == Activity.RESULT_OK) {
					if (data != null) {
						String passcode = data.getExtras().getString("mPinCode");
						session.savePasscode(passcode);
					}
				}
				break;

			case 12:
				if (resultCode == Activity.RESULT_OK) {
					session.savePasscode("");
					break;
				}
				// otherwise falls through to the billing helper

			case 10001:
				try {
					// Pass on the activity result to the helper for handling
					if (!mHelper.handleActivityResult(requestCode,
							resultCode, data)) {
						// not handled by the helper, so pass it to the default handling
						super.onActivityResult(requestCode, resultCode, data);
					}
				} catch (Exception ex) {
				}
				break;
		}
	}


	@Override
	public void onResume(){
		super.onResume();
		UpdateValue();
	}

	/**
	 * Shows the device's Wi-Fi address in dotted form, prefixed with http and followed by port
	 * 8080, or the no-connection text when ConnectionDetect reports no network.
	 */
	private void ShowIp(){
		if(connection.isConnectingToInternet()){
			WifiManager wm = (WifiManager) getSystemService(Context.WIFI_SERVICE);
			String ip = Formatter.formatIpAddress(wm.getConnectionInfo().getIpAddress());
			wifi_value.setText("http://" + ip + ":8080");
		}else{
			wifi_value.setText(getString(R.string.noconnection));
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.e(" onStop", "onStop onStop " + Utils.isAppIsInBackground(this));
		// Only when the whole app has gone to the background and a passcode is set does this close
		// this activity and those below it in the task, so the next launch starts over instead of
		// resuming these screens.
		if(Utils.isAppIsInBackground(this)){
			if(!session.getPasscode().isEmpty()){
				finishAffinity();
			}
		}
	}

	/**
	 * Builds a chooser around a mail intent addressed to the support mailbox with the given
	 * subject, and adds extra entries for matching apps found among text/plain senders.
	 */
	public void onMailClick(String title, String object) {
		String adresse = "support@mail.example";
		Intent emailIntent = new Intent();
		emailIntent.setAction(Intent.ACTION_SEND);
		emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{adresse});
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, object);
		emailIntent.setType("message/rfc822");
		PackageManager pm = getPackageManager();
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.setType("text/plain");
		Intent openInChooser = Intent.createChooser(emailIntent, title);
		// Apps are found through a text/plain send query, a wider set than message/rfc822, and are
		// then filtered by package name.
		List<ResolveInfo> resInfo = pm.queryIntentActivities(sendIntent, 0);
		List<LabeledIntent> intentList = new ArrayList<LabeledIntent>();
		for (int i = 0; i < resInfo.size(); i++) {
			// Target the email app directly, and repackage Gmail in a LabeledIntent
			ResolveInfo ri = resInfo.get(i);
			String packageName = ri.activityInfo.packageName;
			// A package whose name contains android.email pins the base mail intent to it; one
			// containing android.gm becomes an extra chooser entry with its own label and icon.
			if(packageName.contains("android.email")) {
				emailIntent.setPackage(packageName);
			} else if(packageName.contains("android.gm")) {
				Intent intent = new Intent();
				intent.setComponent(new ComponentName(packageName, ri.activityInfo.name));
				intent.setAction(Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{adresse});
				intent.putExtra(android.content.Intent.EXTRA_SUBJECT, object);
				// This second setType replaces text/plain, so the entry carries message/rfc822.
				intent.setType("message/rfc822");
				intentList.add(new LabeledIntent(intent, packageName, ri.loadLabel(pm), ri.icon));
			}
		}
		LabeledIntent[] extraIntents = intentList.toArray( new LabeledIntent[ intentList.size() ]);
		openInChooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, extraIntents);
		startActivity(openInChooser);
	}
	//***************************Payement**************************************
	public IInAppBillingService mService;
	public IabHelper mHelper;
	/**
	 * Called by the helper from handleActivityResult; a successful purchase of the pro SKU starts
	 * consumeItem, while failures and other SKUs do nothing.
	 */
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener
			= new IabHelper.OnIabPurchaseFinishedListener() {
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			if (result.isFailure()) {

			} else if (purchase.getSku().equals(Utils.proversion)) {
				consumeItem();
			}
		}
	};

	/**
	 * Shows the upgrade prompt only while the session upgrade flag is 0; the dialog cannot be
	 * cancelled by tapping outside it, so one of its buttons must be picked.
	 */
	private void BecomeProUser() {
		if(session.getUpgrade() == 0){
			AlertDialog.Builder builder2 = new AlertDialog.Builder(this);
			builder2.setTitle(getString(R.string.prouser));
			builder2.setMessage(getString(R.string.upgrademsg));
			builder2.setPositiveButton(getString(R.string.upgrade),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							buyClick();
							dialog.dismiss();
						}
					});

			builder2.setNegativeButton(getString(R.string.nothanks),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			builder2.setCancelable(false);
			builder2.show();
		}
	}

	private void buyClick() {
		try {
			// Request code 10001 must match the case in onActivityResult so the result reaches the
			// helper; IabAsyncInProgressException is thrown while another helper operation is
			// still running, and then no purchase starts.
			mHelper.launchPurchaseFlow(this, Utils.proversion, 10001, mPurchaseFinishedListener, "");
		} catch (IabHelper.IabAsyncInProgressException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Receives the inventory queried by consumeItem and consumes the pro purchase found in it.
	 */
	IabHelper.QueryInventoryFinishedListener mReceivedInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		@Override
		public void onQueryInventoryFinished(IabResult result, Inventory inv) {
			if (result.isFailure()) {

			} else {
				try {
					mHelper.consumeAsync(inv.getPurchase(Utils.proversion), mConsumeFinishedListener);
				} catch (IabHelper.IabAsyncInProgressException e) {
					e.printStackTrace();
				}
			}
		}
	};

	/**
	 * CALLED WHEN WE FINISH CONSUMING A PURCHASED ITEM
	 */
	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		// Only a successful consume records the upgrade in the session and closes the screen; from
		// then on UpdateValue hides the upgrade row.
		public void onConsumeFinished(Purchase purchase, IabResult result) {

			if (result.isSuccess()) {
				session.saveUpgrade();
				finish();
			}
		}
	};

	/**
	 * Middle of the purchase chain: queries the inventory asynchronously, and the result goes to
	 * mReceivedInventoryListener.
	 */
	public void consumeItem() {
		try {
			mHelper.queryInventoryAsync(mReceivedInventoryListener);
		} catch (IabHelper.IabAsyncInProgressException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Keeps mService pointing at the bound billing service while connected and clears it on
	 * disconnect.
	 */
	ServiceConnection mServiceConn = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			mService = null;
		}

		@Override
		public void onServiceConnected(ComponentName name,
				IBinder service) {
			mService = IInAppBillingService.Stub.asInterface(service);
		}
	};

	/**
	 * Creates the helper with the app's public key and starts its asynchronous setup, then binds
	 * to the store's billing service by explicit package, since bindService rejects implicit
	 * service intents on current Android.
	 */
	private void Payement() {
		mHelper = new IabHelper(this, Utils.base64EncodedPublicKey);
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				if (!result.isSuccess()) {
				}
			}
		});
		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		serviceIntent.setPackage("com.android.vending");
		bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
	}
}
