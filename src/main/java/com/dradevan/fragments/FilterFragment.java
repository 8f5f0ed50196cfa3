package com.dradevan.fragments;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.dradevan.CropFilterActivity;
import com.dradevan.R;
import com.dradevan.utils.SessionManager;

import java.io.File;

/**
 * Filter step: previews the cropped page as original, grey or black and white; done writes the
 * chosen one into MainActivity.STORAGE_TMP at the stored image quality and adds it to the document.
 */
public class FilterFragment extends Fragment {
	ImageView filter_image;
	Button filter_original;
	Button filter_grey;
	Button filter_bw;
	Button btn_done;
	Button btn_back;
	SessionManager session;

	Uri imageUri;
	Bitmap _original;
	Bitmap _filtered;

	public FilterFragment() {
	}

	/** Called by CropFilterActivity before the fragment is attached. */
	public void setImageUri(Uri uri) {
		this.imageUri = uri;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_filter, container, false);
		filter_image = (ImageView) rootView.findViewById(R.id.filter_image);
		filter_original = (Button) rootView.findViewById(R.id.filter_original);
		filter_grey = (Button) rootView.findViewById(R.id.filter_grey);
		filter_bw = (Button) rootView.findViewById(R.id.filter_bw);
		btn_done = (Button) rootView.findViewById(R.id.btn_done);
		btn_back = (Button) rootView.findViewById(R.id.btn_back);
		session = new SessionManager(getActivity());

		// imageUri is lost when the system recreates the fragment by itself.
		if (imageUri != null) {
			// The crop step's output file is decoded again, through the same size limit as
			// CropFragment.
			_original = CropFragment.LoadBitmap(getActivity().getContentResolver(), imageUri);
		}
		// This also runs when loading failed. _filtered is then null and done does nothing.
		ApplyFilter(0);
		AddAction();
		return rootView;
	}

	/** 0 original, 1 grey, 2 black and white. */
	private void ApplyFilter(int type) {
		// Original shares _original itself; no copy is made.
		if (_original == null || type == 0) {
			_filtered = _original;
		} else {
			ColorMatrix matrix = new ColorMatrix();
			// Colour is removed first, so the threshold below acts on the grey value.
			matrix.setSaturation(0);
			if (type == 2) {
				// Each grey value g becomes 255 * (g - 128), clamped: below 128 black, above white.
				float s = 255f;
				ColorMatrix threshold = new ColorMatrix(new float[] {
						s, 0, 0, 0, -128 * s,
						0, s, 0, 0, -128 * s,
						0, 0, s, 0, -128 * s,
						0, 0, 0, 1, 0 });
				// postConcat applies the threshold after desaturation; the other order would
				// threshold each colour channel on its own.
				matrix.postConcat(threshold);
			}
			// Each filter draws into a new bitmap from _original, so switching filters never
			// stacks them.
			Bitmap bitmap = Bitmap.createBitmap(_original.getWidth(), _original.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			Paint paint = new Paint();
			paint.setColorFilter(new ColorMatrixColorFilter(matrix));
			canvas.drawBitmap(_original, 0, 0, paint);
			_filtered = bitmap;
		}
		filter_image.setImageBitmap(_filtered);
	}

	private void AddAction() {
		filter_original.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ApplyFilter(0);
			}
		});

		filter_grey.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ApplyFilter(1);
			}
		});

		filter_bw.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ApplyFilter(2);
			}
		});

		btn_done.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (_filtered == null) {
					return;
				}
				// Image quality: 0 low, 1 medium, 2 high.
				int quality = 75;
				// Any value other than 0 or 2 keeps 75, the medium quality.
				switch (session.getImageType()) {
				case 0:
					quality = 50;
					break;
				case 2:
					quality = 95;
					break;
				default:
					break;
				}
				File file = CropFragment.WriteTmpJpeg(_filtered, "filter_", quality);
				if (file != null) {
					((CropFilterActivity) getActivity()).AddPictureToDoc(file.getAbsolutePath());
				}
			}
		});

		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// CropFilterActivity goes back to the crop step with the original picture.
				getActivity().onBackPressed();
			}
		});
	}
}
