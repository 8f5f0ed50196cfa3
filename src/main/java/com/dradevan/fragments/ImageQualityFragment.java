/*
 * Shows three image quality choices and marks the one stored through SessionManager. Tapping a row
 * saves 0, 1 or 2 for low, medium or high. It then re-reads the stored value through UpdateValue,
 * so the check mark follows what was persisted rather than the tap itself.
 */
package com.dradevan.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dradevan.R;
import com.dradevan.utils.SessionManager;

public class ImageQualityFragment extends Fragment {
	ImageView ckeck_low;
	ImageView ckeck_medium;
	ImageView ckeck_high;

	LinearLayout layout_low;
	LinearLayout layout_medium;
	LinearLayout layout_high;
	SessionManager session;

	public ImageQualityFragment() {
	}

	public static ImageQualityFragment newInstance() {
		ImageQualityFragment fragment = new ImageQualityFragment();
		Bundle args = new Bundle();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootview = inflater.inflate(R.layout.imagequality_fragment, container, false);

		ckeck_low = (ImageView) rootview.findViewById(R.id.ckeck_low);
		ckeck_medium = (ImageView) rootview.findViewById(R.id.ckeck_medium);
		ckeck_high = (ImageView) rootview.findViewById(R.id.ckeck_high);

		layout_low = (LinearLayout) rootview.findViewById(R.id.layout_low);
		layout_medium = (LinearLayout) rootview.findViewById(R.id.layout_medium);
		layout_high = (LinearLayout) rootview.findViewById(R.id.layout_high);

		// Must exist before UpdateValue, which reads the stored quality from it.
		session = new SessionManager(getActivity());

		// Sets the check marks before the listeners are attached, so the first state shown is the
		// stored one.
		UpdateValue();

		addAction();
		return rootview;
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	private void UpdateValue() {
		int quality = session.getImageType();
		// Any stored value other than 0, 1 or 2 falls to default and leaves the visibilities as
		// the layout set them.
		switch (quality) {
		case 0:
			ckeck_low.setVisibility(View.VISIBLE);
			ckeck_medium.setVisibility(View.INVISIBLE);
			ckeck_high.setVisibility(View.INVISIBLE);
			break;
		case 1:
			ckeck_low.setVisibility(View.INVISIBLE);
			ckeck_medium.setVisibility(View.VISIBLE);
			ckeck_high.setVisibility(View.INVISIBLE);
			break;
		case 2:
			ckeck_low.setVisibility(View.INVISIBLE);
			ckeck_medium.setVisibility(View.INVISIBLE);
			ckeck_high.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

	private void addAction() {

		// Each row saves first and refreshes second, so the check mark reflects the saved value.
		layout_low.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				session.saveImageType(0);
				UpdateValue();
			}
		});

		layout_medium.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				session.saveImageType(1);
				UpdateValue();
			}
		});

		layout_high.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				session.saveImageType(2);
				UpdateValue();
			}
		});
	}
}
