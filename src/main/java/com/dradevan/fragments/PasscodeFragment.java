/*
 * Turns passcode protection on or off and offers a change-passcode row, with both actions handed
 * to CustomPinActivity. The switch and the row's visibility come from whether SessionManager holds
 * a passcode, not from the switch's own state. A tap launches the PIN screen, and onResume
 * recomputes the view after it closes. The requests start through
 * getActivity().startActivityForResult, so results go to the host activity's onActivityResult.
 */
package com.dradevan.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.dradevan.R;
import com.dradevan.utils.CustomPinActivity;
import com.dradevan.utils.SessionManager;
import com.dradevan.widgets.SwitchButton;

public class PasscodeFragment extends Fragment {
	SessionManager session;
	SwitchButton toggle_button_1;
	LinearLayout layoutchangepasscode;
	
	public PasscodeFragment() {
	}

	public static PasscodeFragment newInstance() {
		PasscodeFragment fragment = new PasscodeFragment();
		Bundle args = new Bundle();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootview = inflater.inflate(R.layout.fragment_passcode, container, false);
		session = new SessionManager(getActivity());
		layoutchangepasscode = (LinearLayout) rootview.findViewById(R.id.layoutchangepasscode);
		toggle_button_1 = (SwitchButton) rootview.findViewById(R.id.toggle_button_1);
		
		UpdateValue();
		
		addAction();
		
		return rootview;
	}

	private void UpdateValue(){
		// An empty stored passcode counts as protection off, so the change row is hidden and the
		// switch unchecked.
		if (session.getPasscode().isEmpty()) {
			layoutchangepasscode.setVisibility(View.GONE);
			toggle_button_1.setChecked(false);
		}
		else{
			layoutchangepasscode.setVisibility(View.VISIBLE);
			toggle_button_1.setChecked(true);
		}
	}
	
	private void addAction(){
		// Whatever the switch shows after a tap, UpdateValue in onResume resets it from the stored
		// passcode once the PIN screen closes.
		toggle_button_1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// With no passcode stored, the PIN screen gets type 0, an empty mOldPinCode and
				// request code 11. Otherwise it gets type 4, the current passcode and request code
				// 12.
				if (session.getPasscode().isEmpty()) {
					Intent intent = new Intent(getActivity(), CustomPinActivity.class);
					intent.putExtra("type", 0);
					intent.putExtra("title", getString(R.string.enterpasscode));
					intent.putExtra("mOldPinCode", "");
					getActivity().startActivityForResult(intent, 11);
				}
				else{
					Intent intent = new Intent(getActivity(), CustomPinActivity.class);
					intent.putExtra("type", 4);
					intent.putExtra("title", getString(R.string.enterpasscode));
					intent.putExtra("mOldPinCode", session.getPasscode());
					getActivity().startActivityForResult(intent, 12);
				}
			}
		});
		
		layoutchangepasscode.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Sends type 2 with the current passcode and reuses request code 11.
				Intent intent = new Intent(getActivity(), CustomPinActivity.class);
				intent.putExtra("type", 2);
				intent.putExtra("title", getString(R.string.enterpasscode));
				intent.putExtra("mOldPinCode", session.getPasscode());
				getActivity().startActivityForResult(intent, 11);
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		UpdateValue();
	}
}
