/*
 * Second signature step. newInstance carries the page path and the typed name, and setSignature
 * the drawn bitmap. Initialise loads the page through CropFragment.LoadBitmap and, depending on
 * session.gettypeSign(), shows either the drawn signature or one rendered by TextBitmap. The touch
 * listener moves the signature view with the finger. Done calls SavePage, which maps the view's
 * position into page pixels and draws onto a copy of the page, then closes the activity.
 */
package com.dradevan.fragments;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.dradevan.R;
import com.dradevan.utils.SessionManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Signature step 2: shows the page with the signature on top; the finger drags the signature,
 * done draws it onto the page at that spot and writes the page back.
 */
public class PlaceSignatureFragment extends Fragment {
	// *** this variable used for passing argument in fragment ***
	private static final String ARG_PARAM1 = "_pathPicture";
	private static final String ARG_PARAM2 = "_firstLast";
	private String _pathPicture;
	private String _firstLast;
	/**
	 * This is not kept in the arguments, so it is null when the system recreates the fragment by
	 * itself.
	 */
	private Bitmap _signature;
	private Bitmap _page;
	/**
	 * The bitmap shown in place_signature, which SavePage later draws onto the page.
	 */
	private Bitmap _signBitmap;
	/**
	 * Offset between the view's position and the finger at touch down, so the view moves with the
	 * finger without jumping under it.
	 */
	private float _dX, _dY;
	ImageView place_page;
	ImageView place_signature;
	Button btn_back;
	Button btn_done;
	SessionManager session;

	public PlaceSignatureFragment() {
	}

	public static PlaceSignatureFragment newInstance(String pathPicture, String firstLast) {
		PlaceSignatureFragment fragment = new PlaceSignatureFragment();
		Bundle args = new Bundle();
		args.putString(ARG_PARAM1, pathPicture);
		args.putString(ARG_PARAM2, firstLast);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * The drawn signature; called before the fragment is attached.
	 */
	public void setSignature(Bitmap signature) {
		_signature = signature;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			_pathPicture = getArguments().getString(ARG_PARAM1);
			_firstLast = getArguments().getString(ARG_PARAM2);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_place_signature, container, false);
		session = new SessionManager(getActivity());
		Initialise(rootView);
		AddAction();
		return rootView;
	}

	private void Initialise(View rootview) {
		place_page = (ImageView) rootview.findViewById(R.id.place_page);
		place_signature = (ImageView) rootview.findViewById(R.id.place_signature);
		btn_back = (Button) rootview.findViewById(R.id.btn_back);
		btn_done = (Button) rootview.findViewById(R.id.btn_done);

		// LoadBitmap may scale the page down (at most 2048 pixels on the longer side), and
		// SavePage writes back this scaled size. A 4000-pixel page comes back at 2000.
		_page = CropFragment.LoadBitmap(getActivity().getContentResolver(), Uri.fromFile(new File(_pathPicture)));
		place_page.setImageBitmap(_page);
		// 0 uses the drawn bitmap. Any other value renders the typed name.
		if (session.gettypeSign() == 0) {
			_signBitmap = _signature;
		} else {
			// A null name becomes "", which still gives a valid bitmap 16 pixels wide (0 plus
			// twice the padding).
			_signBitmap = TextBitmap(_firstLast == null ? "" : _firstLast);
		}
		place_signature.setImageBitmap(_signBitmap);
	}

	private void AddAction() {
		place_signature.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getActionMasked()) {
				case MotionEvent.ACTION_DOWN:
					// Raw screen coordinates are used because the view itself moves, and its local
					// coordinates would shift under the finger.
					_dX = v.getX() - event.getRawX();
					_dY = v.getY() - event.getRawY();
					return true;
				case MotionEvent.ACTION_MOVE:
					v.setX(event.getRawX() + _dX);
					v.setY(event.getRawY() + _dY);
					return true;
				}
				// Other actions are not consumed.
				return false;
			}
		});
		btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				getActivity().onBackPressed();
			}
		});
		btn_done.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// SavePage runs before finish. When it returns early, the activity still closes
				// and the page is left unchanged.
				SavePage();
				getActivity().finish();
			}
		});
	}

	/**
	 * The typed name in the signature font and the chosen colour (0 black, 1 blue, 2 red).
	 */
	private Bitmap TextBitmap(String text) {
		int color = Color.BLACK;
		if (session.gettypeColor() == 1) {
			color = Color.BLUE;
		} else if (session.gettypeColor() == 2) {
			color = Color.RED;
		}
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "dancing-script.regular.ttf"));
		// The size is in pixels of the bitmap, not in sp.
		paint.setTextSize(64);
		paint.setColor(color);
		Paint.FontMetrics metrics = paint.getFontMetrics();
		int padding = 8;
		// For example, text measuring 300 pixels gives a bitmap 300 + 2 * 8 = 316 pixels wide.
		int width = (int) Math.ceil(paint.measureText(text)) + 2 * padding;
		int height = (int) Math.ceil(metrics.descent - metrics.ascent) + 2 * padding;
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// ascent is negative, so a baseline at padding - ascent puts the top of the glyphs padding
		// pixels below the edge.
		canvas.drawText(text, padding, padding - metrics.ascent, paint);
		return bitmap;
	}

	/**
	 * Maps the signature's place from view coordinates to page pixels (the page is shown
	 * fitCenter), draws it there and writes the page back as JPEG.
	 */
	private void SavePage() {
		if (_page == null || _signBitmap == null) {
			return;
		}
		int bw = _page.getWidth();
		int bh = _page.getHeight();
		// Size of the content area, without padding, that fitCenter scales the page into.
		int vw = place_page.getWidth() - place_page.getPaddingLeft() - place_page.getPaddingRight();
		int vh = place_page.getHeight() - place_page.getPaddingTop() - place_page.getPaddingBottom();
		// For example, a 2000x1000 page in a 1000x1000 area gives a scale of 0.5 and offsetY = y +
		// top padding + (1000 - 500) / 2 = 250 more. With the page at 0 and no padding, a
		// signature at y 300 lands at (300 - 250) / 0.5 = 100 page pixels.
		float scale = Math.min((float) vw / bw, (float) vh / bh);
		float offsetX = place_page.getX() + place_page.getPaddingLeft() + (vw - bw * scale) / 2;
		float offsetY = place_page.getY() + place_page.getPaddingTop() + (vh - bh * scale) / 2;
		float left = (place_signature.getX() - offsetX) / scale;
		float top = (place_signature.getY() - offsetY) / scale;
		// The size is divided by the scale as well, so the signature covers the same part of the
		// page as it did on screen.
		float right = left + place_signature.getWidth() / scale;
		float bottom = top + place_signature.getHeight() / scale;

		// A mutable copy is needed because a Canvas can only draw into a mutable bitmap.
		Bitmap result = _page.copy(Bitmap.Config.ARGB_8888, true);
		Canvas canvas = new Canvas(result);
		// Any part of the signature dragged off the page falls outside the bitmap and is dropped.
		canvas.drawBitmap(_signBitmap, null, new RectF(left, top, right, bottom), new Paint(Paint.FILTER_BITMAP_FLAG));
		try {
			// Overwrites the page file in place, at a fixed JPEG quality of 95.
			FileOutputStream out = new FileOutputStream(_pathPicture);
			result.compress(Bitmap.CompressFormat.JPEG, 95, out);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
