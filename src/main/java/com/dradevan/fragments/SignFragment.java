/*
 * Collects a signature, either drawn on a CaptureSignatureView or typed in a script font, and
 * shares it with the hosting SignActivity. The chosen mode and ink color are stored through
 * SessionManager and restored in onCreateView before the views are bound. Drawing events reach
 * saveData or removeData through mSignatureListener, which crop the drawing and then set or clear
 * a SignatureItem on the activity. An item stored earlier is shown again as an image at its old
 * offset. Typed text is copied to the activity on each change, and next moves to step 2 only when
 * the current mode has content.
 */
package com.dradevan.fragments;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradevan.R;
import com.dradevan.SignActivity;
import com.dradevan.utils.CaptureSignatureView;
import com.dradevan.utils.SessionManager;
import com.dradevan.utils.SignatureItem;

public class SignFragment extends Fragment {
	CaptureSignatureView signature_view;
	ImageView img_oldsign;
	ImageView btn_next;
	ImageView btn_preview;
	TextView signature_text;
	Button draw;
	Button type;
	Button black;
	Button blue;
	Button red;
	RelativeLayout signature_layout;
	EditText type_edittext;
	TextView clear;
	SessionManager session;

	/**
	 * 0 means draw mode and 1 means typed mode; UpdateView treats any nonzero value as typed.
	 */
	int typeSign = 0;
	/**
	 * 0 is black, 1 blue, 2 red; any other value leaves UpdateColor doing nothing.
	 */
	int typeColor = 0;
	private Typeface font;

	public SignFragment() {
	}

	public static SignFragment newInstance() {
		SignFragment fragment = new SignFragment();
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
		View rootView = inflater.inflate(R.layout.fragment_sign, container, false);
		session = new SessionManager(getActivity());
		// Read before Initialise and the Update calls, which depend on these values.
		typeSign = session.gettypeSign();
		typeColor = session.gettypeColor();
		Initialise(rootView);
		AddAction();
		UpdateView();
		UpdateColor();
		return rootView;
	}

	private void Initialise(View rootview) {
		btn_preview = (ImageView) rootview.findViewById(R.id.btn_preview);
		btn_next = (ImageView) rootview.findViewById(R.id.btn_next);
		img_oldsign = (ImageView) rootview.findViewById(R.id.img_oldsign);
		draw = (Button) rootview.findViewById(R.id.draw);
		type = (Button) rootview.findViewById(R.id.type);
		black = (Button) rootview.findViewById(R.id.black);
		red = (Button) rootview.findViewById(R.id.red);
		blue = (Button) rootview.findViewById(R.id.blue);
		signature_layout = (RelativeLayout) rootview.findViewById(R.id.signature_layout);
		signature_view = (CaptureSignatureView) rootview.findViewById(R.id.signature_view);
		signature_text = (TextView) rootview.findViewById(R.id.signature_text);
		clear = (TextView) rootview.findViewById(R.id.clear);
		type_edittext = (EditText) rootview.findViewById(R.id.type_edittext);
		// Attached before anything can be drawn, so strokes and clears report back through
		// mSignatureListener.
		signature_view.setSignatureNotifier(mSignatureListener);
		SignatureItem signatureItem = ((SignActivity) getActivity()).getSignatureItem();
		// saveData stores an item only with a bitmap.
		if (signatureItem != null) {
			// Places the earlier crop at its original top-left offset and limits the canvas
			// borders to its box. E.g. start (40, 60) with a 200x80 bitmap gives borders from (40,
			// 60) to (240, 140).
			setMargins(img_oldsign, signatureItem.getStartX(), signatureItem.getStartY(), 0, 0);
			img_oldsign.setImageBitmap(signatureItem.getSignatureBitmap());
			int endX = signatureItem.getStartX() + signatureItem.getSignatureBitmap().getWidth();
			int endY = signatureItem.getStartY() + signatureItem.getSignatureBitmap().getHeight();
			signature_view.setBorders(signatureItem.getStartX(), signatureItem.getStartY(), endX, endY);
			// Hides signature_text once an earlier signature is shown.
			signature_text.setVisibility(View.GONE);
		}
		// Filled before AddAction adds the TextWatcher, so this initial text is not written back
		// to the activity.
		type_edittext.setText(((SignActivity) getActivity()).getFirstLast());
		font = Typeface.createFromAsset(getActivity().getResources().getAssets(), "dancing-script.regular.ttf");
		type_edittext.setTypeface(font);
	}

	private void UpdateView() {
		// Both views stay laid out and only switch between VISIBLE and INVISIBLE, so changing mode
		// keeps the drawing and the typed text.
		if (typeSign == 0) {
			draw.setSelected(true);
			type.setSelected(false);
			HideKeybord();
			signature_layout.setVisibility(View.VISIBLE);
			type_edittext.setVisibility(View.INVISIBLE);
		} else {
			draw.setSelected(false);
			type.setSelected(true);
			ShowKeybord();
			signature_layout.setVisibility(View.INVISIBLE);
			type_edittext.setVisibility(View.VISIBLE);
		}
	}

	private void HideKeybord() {
		// Only possible when some view has focus
		View view = getActivity().getCurrentFocus();
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	private void ShowKeybord() {
		// Only possible when some view has focus
		View view = getActivity().getCurrentFocus();
		if (view != null) {
			InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			// toggleSoftInputFromWindow toggles the keyboard, and SHOW_FORCED keeps it up until it
			// is hidden explicitly.
			inputMethodManager.toggleSoftInputFromWindow(view.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0);
		}

	}

	private void AddAction() {
		draw.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Saved right away so the next time this screen opens it starts in the same mode;
				// the color buttons below do the same for typeColor.
				typeSign = 0;
				session.savetypeSign(typeSign);
				UpdateView();
			}
		});

		type.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				typeSign = 1;
				session.savetypeSign(typeSign);
				UpdateView();
			}
		});

		black.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				typeColor = 0;
				session.savetypeColor(typeColor);
				UpdateColor();
			}
		});

		blue.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				typeColor = 1;
				session.savetypeColor(typeColor);
				UpdateColor();
			}
		});

		red.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				typeColor = 2;
				session.savetypeColor(typeColor);
				UpdateColor();
			}
		});
		clear.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// Clears only the active mode's content. In draw mode it wipes both the live
				// canvas and the image of the earlier signature.
				if (typeSign == 0) {
					signature_view.ClearCanvas();
					img_oldsign.setImageBitmap(null);
				} else {
					type_edittext.setText("");
				}
			}
		});
		btn_next.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				String text = type_edittext.getText().toString();
				SignatureItem signatureItem = ((SignActivity) getActivity()).getSignatureItem();
				// && binds tighter than ||, so this reads as (typed mode with text) or (draw mode
				// with a stored item). The text is not trimmed here, so a field of spaces counts
				// as content.
				if (typeSign == 1 && !text.isEmpty() || typeSign == 0 && signatureItem != null) {
					((SignActivity) getActivity()).UpdateStep(2);
				}

			}
		});
		btn_preview.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Acts like the system back button and leaves navigation to the activity.
				getActivity().onBackPressed();
			}
		});
		type_edittext.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}

			@Override
			public void afterTextChanged(Editable arg0) {
				// Trimmed before storing, so "  Ann Lee " reaches the activity as "Ann Lee".
				String text = type_edittext.getText().toString().trim();
				((SignActivity) getActivity()).setFirstLast(text);
			}
		});
	}

	/**
	 * Applies one color to the typed text, its hint and the drawing pen, and marks only the
	 * matching button as selected.
	 */
	private void UpdateColor() {
		if (typeColor == 0) {
			black.setSelected(true);
			blue.setSelected(false);
			red.setSelected(false);
			type_edittext.setTextColor(Color.BLACK);
			type_edittext.setHintTextColor(Color.BLACK);
			signature_view.SetColor(Color.BLACK);
		} else if (typeColor == 1) {
			black.setSelected(false);
			blue.setSelected(true);
			red.setSelected(false);
			type_edittext.setTextColor(Color.BLUE);
			type_edittext.setHintTextColor(Color.BLUE);
			signature_view.SetColor(Color.BLUE);
		} else if (typeColor == 2) {
			black.setSelected(false);
			blue.setSelected(false);
			red.setSelected(true);
			type_edittext.setTextColor(Color.RED);
			type_edittext.setHintTextColor(Color.RED);
			signature_view.SetColor(Color.RED);
		}
	}

	private void saveData() {

		// The white background is swapped for transparent only while getCroppedBitmap runs, then
		// set back to bkg_signature_white.
		signature_layout.setBackgroundColor(getResources().getColor(android.R.color.transparent));
		Bitmap bm = signature_view.getCroppedBitmap();
		signature_layout.setBackgroundResource(R.drawable.bkg_signature_white);
		// A signature counts only when the view is not new and the crop produced a bitmap; both
		// must hold.
		boolean hasSignature = !signature_view.isNew();
		if (hasSignature) {
			if (bm != null) {
				hasSignature = true;
			} else {
				hasSignature = false;
			}
		} else
			hasSignature = false;

		// With nothing drawn, SignActivity gets no item.
		SignatureItem signItem = new SignatureItem();

		if (hasSignature) {
			signItem.setSignatureBitmap(bm);
			signItem.setStartX(signature_view.getStartX());
			signItem.setStartY(signature_view.getStartY());
		}
		((SignActivity) getActivity()).setSignatureItem(hasSignature ? signItem : null);
	}

	/**
	 * Clears the activity's item, so next stays blocked in draw mode until something is drawn
	 * again.
	 */
	private void removeData() {
		((SignActivity) getActivity()).setSignatureItem(null);
	}

	// *** listener which is set on CaptureSignatureView and is raised when
	// drawing or removing occurred in the view ***
	private ISignatureListener mSignatureListener = new ISignatureListener() {
		@Override
		public void onSignatureDrawn() {
			saveData();
		}

		@Override
		public void onSignatureDeleted() {
			removeData();
		}
	};

	/**
	 * Implemented by mSignatureListener and handed to CaptureSignatureView through
	 * setSignatureNotifier.
	 */
	public static interface ISignatureListener {
		public void onSignatureDrawn();

		public void onSignatureDeleted();
	}

	public void setMargins(View v, int l, int t, int r, int b) {
		// Does nothing unless the view's layout params support margins; requestLayout makes new
		// margins take effect.
		if (v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
			ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
			p.setMargins(l, t, r, b);
			v.requestLayout();
		}
	}
}
