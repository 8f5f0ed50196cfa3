/*
 * Runs a three-step signing flow in one container: step 0 picks a page from the folder, step 1
 * draws the signature, and step 2 places it on the chosen picture together with the name.
 * UpdateStep records the step and replaces the container fragment; the picture path, name and
 * signature held here are what step 2 receives. The launching intent can start the flow at a later
 * step, and back then moves one step earlier or leaves. Step, picture path, name and signature
 * survive recreation through the saved instance state.
 */
package com.dradevan;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.dradevan.fragments.ChoosePageFragment;
import com.dradevan.fragments.PlaceSignatureFragment;
import com.dradevan.fragments.SignFragment;
import com.dradevan.utils.SessionManager;
import com.dradevan.utils.SignatureItem;
import com.dradevan.utils.Utils;

import java.io.ByteArrayOutputStream;

public class SignActivity extends FragmentActivity{
	public FragmentManager fm;
	/**
	 * Current step, 0 to 2, saved and restored across recreation.
	 */
	private int _step = 0;
	/**
	 * Step the flow was launched at; when it is not 0, backing out of step 1 leaves instead of
	 * returning to page choice.
	 */
	private int _firststep = 0;
	private String _pathFolder = "";
	private String _pathPicture = "";
	private String firstLast = "";
	public SignatureItem signatureItem = null;
	SessionManager session;

	public String getFirstLast() {
		return firstLast;
	}

	public void setFirstLast(String firstLast) {
		this.firstLast = firstLast;
	}

	public SignatureItem getSignatureItem() {
		return signatureItem;
	}

	public void setSignatureItem(SignatureItem signatureItem) {
		this.signatureItem = signatureItem;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sign);

		fm = getSupportFragmentManager();
		session = new SessionManager(this);

		final Intent intent = getIntent();
		_firststep =  intent.getIntExtra("_firststep", 0);
		// The folder path is not put in the saved state; it is reread from the launching intent
		// each time.
		_pathFolder =  intent.getStringExtra("_pathFolder");
		_pathPicture =  intent.getStringExtra("_pathPicture");

		// A re-created screen goes back to the step it was on, with the page, name and signature
		// chosen so far.
		if (savedInstanceState != null) {
			_pathPicture = savedInstanceState.getString("_pathPicture");
			firstLast = savedInstanceState.getString("firstLast");
			byte[] png = savedInstanceState.getByteArray("signature");
			if (png != null) {
				signatureItem = new SignatureItem();
				signatureItem.setSignatureBitmap(BitmapFactory.decodeByteArray(png, 0, png.length));
				signatureItem.setStartX(savedInstanceState.getInt("startX"));
				signatureItem.setStartY(savedInstanceState.getInt("startY"));
			}
		}
		// A fresh start uses the intent's first step; a recreated screen resumes the saved step,
		// whose fragment is rebuilt from the restored fields.
		UpdateStep(savedInstanceState == null ? _firststep : savedInstanceState.getInt("_step"));
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("_step", _step);
		outState.putString("_pathPicture", _pathPicture);
		outState.putString("firstLast", firstLast);
		if (signatureItem != null) {
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			// Kept as lossless PNG bytes together with its start position; the quality argument
			// has no effect on PNG.
			signatureItem.getSignatureBitmap().compress(Bitmap.CompressFormat.PNG, 100, png);
			outState.putByteArray("signature", png.toByteArray());
			outState.putInt("startX", signatureItem.getStartX());
			outState.putInt("startY", signatureItem.getStartY());
		}
	}

	/**
	 * Any step other than 0, 1 or 2 is recorded but shows no new fragment.
	 */
	public void UpdateStep(int step){
		_step = step;
		switch (_step) {
		case 0:
			Fragment fragmentpages = ChoosePageFragment.newInstance(_pathFolder);
			FragmentTransaction transactionpages = fm.beginTransaction();
			transactionpages.replace(R.id.container, fragmentpages);
			transactionpages.commit();
			break;
		case 1:
			Fragment fragmentSign = SignFragment.newInstance();
			FragmentTransaction transactionSign = fm.beginTransaction();
			transactionSign.replace(R.id.container, fragmentSign);
			transactionSign.commit();
			break;
		case 2:
			PlaceSignatureFragment fragmentPlaceSignature = PlaceSignatureFragment.newInstance(_pathPicture, firstLast);
			// Only the bitmap is handed on; the start position stays on the item.
			if(signatureItem != null){
				fragmentPlaceSignature.setSignature(signatureItem.getSignatureBitmap());
			}
			FragmentTransaction transactionPlaceSignature = fm.beginTransaction();
			transactionPlaceSignature.replace(R.id.container, fragmentPlaceSignature);
			transactionPlaceSignature.commit();
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// Example: launched with _firststep 1, back at step 2 returns to step 1 and a second back
		// leaves; launched with 0, the same presses go 2, 1, 0 and then leave.
		switch (_step) {
		case 0:
			super.onBackPressed();
			finish();
			break;
		case 1:
			if(_firststep != 0){
				super.onBackPressed();
				finish();
			}else{
				UpdateStep(0);
			}
			break;
		case 2:
			UpdateStep(1);
			break;
		}	
	}
	
	@Override
	public void finish() {
		super.finish();
		// override transitions to skip the standard window animations
		overridePendingTransition(R.anim.up_in, R.anim.up_out);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Same lock rule as the settings screen: with a passcode set, going to the background
		// closes this activity and those below it.
		if(Utils.isAppIsInBackground(this)){
			if(!session.getPasscode().isEmpty()){
				finishAffinity();
			}
		}
	}

	public void UpdatePicturePath(String newpath){
		_pathPicture = newpath;
	}
}
