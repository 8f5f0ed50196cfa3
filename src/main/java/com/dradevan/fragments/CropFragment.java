/*
 * Crop step of CropFilterActivity. setImageUri supplies the picture, and onCreateView decodes it
 * with LoadBitmap and gives that same bitmap to CropView. CropView keeps a frame in image pixels
 * that the user resizes by dragging its corners. Next cuts that rectangle out of _bitmap, writes
 * it through WriteTmpJpeg at quality 100 and passes the file Uri to UpdateStep(2, ...). LoadBitmap
 * and WriteTmpJpeg are package static helpers that FilterFragment and PlaceSignatureFragment call
 * as well.
 */
package com.dradevan.fragments;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.dradevan.CropFilterActivity;
import com.dradevan.MainActivity;
import com.dradevan.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Crop step: shows the picture under a rectangular frame whose corners drag; next writes the
 * cropped part into MainActivity.STORAGE_TMP and hands it to the filter step.
 */
public class CropFragment extends Fragment {
	/**
	 * Longest side, in pixels, that LoadBitmap decodes to.
	 */
	static final int MAX_SIZE = 2048;

	CropView crop_view;
	Button btn_next;
	Button btn_cancel;
	Uri imageUri;
	/**
	 * This is the same bitmap CropView shows, so the frame from getCropRect is in its own pixels
	 * and can go straight into createBitmap.
	 */
	Bitmap _bitmap;

	public CropFragment() {
	}

	/** Called by CropFilterActivity before the fragment is attached. */
	public void setImageUri(Uri uri) {
		this.imageUri = uri;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_crop, container, false);
		crop_view = (CropView) rootView.findViewById(R.id.crop_view);
		btn_next = (Button) rootView.findViewById(R.id.btn_next);
		btn_cancel = (Button) rootView.findViewById(R.id.btn_cancel);

		// imageUri is lost when the system recreates the fragment by itself.
		if (imageUri != null) {
			// Null when the Uri cannot be opened or holds no image. The view then draws nothing
			// and next does nothing.
			_bitmap = LoadBitmap(getActivity().getContentResolver(), imageUri);
			crop_view.setImageBitmap(_bitmap);
		}
		AddAction();
		return rootView;
	}

	private void AddAction() {
		btn_next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (_bitmap == null) {
					return;
				}
				// CropView keeps the frame inside the bitmap and at least its minimum size, so the
				// createBitmap arguments stay in range.
				Rect rect = crop_view.getCropRect();
				Bitmap cropped = Bitmap.createBitmap(_bitmap, rect.left, rect.top, rect.width(), rect.height());
				// The quality is 100, so the filter step starts from the crop with as little added
				// JPEG loss as possible.
				File file = WriteTmpJpeg(cropped, "crop_", 100);
				// When the write fails the user stays on the crop step, and no message is shown.
				if (file != null) {
					((CropFilterActivity) getActivity()).UpdateStep(2, Uri.fromFile(file));
				}
			}
		});

		btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				getActivity().onBackPressed();
			}
		});
	}

	/** Writes bitmap as a JPEG into MainActivity.STORAGE_TMP; null when it cannot be written. */
	static File WriteTmpJpeg(Bitmap bitmap, String prefix, int quality) {
		// Creates the folder if it is missing. A failure here surfaces as the IOException from
		// FileOutputStream below.
		new File(MainActivity.STORAGE_TMP).mkdirs();
		// The millisecond timestamp keeps each new file apart from earlier ones with the same
		// prefix.
		File file = new File(MainActivity.STORAGE_TMP, prefix + System.currentTimeMillis() + ".jpg");
		try {
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
			out.close();
			return file;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Reads the picture through the ContentResolver (file: and content: Uris), scaled down by a
	 * power of two so its longer side is at most MAX_SIZE. Null when it cannot be read.
	 */
	static Bitmap LoadBitmap(ContentResolver resolver, Uri uri) {
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			// The stream is opened twice because this first pass reads only the bounds and uses
			// the stream up.
			InputStream in = resolver.openInputStream(uri);
			BitmapFactory.decodeStream(in, null, options);
			in.close();

			// When the data is no image the bounds stay -1. The sample then stays 1, and the
			// second decode returns null.
			int longer = Math.max(options.outWidth, options.outHeight);
			int sample = 1;
			// This is a ceiling division, so a side that rounds up still counts. For example, a
			// longer side of 4097 gives 2049 at sample 2, which is still above 2048, so the sample
			// becomes 4 and the side 1025.
			while ((longer + sample - 1) / sample > MAX_SIZE) {
				sample *= 2;
			}
			// A fresh Options object clears inJustDecodeBounds, so this pass decodes pixels.
			options = new BitmapFactory.Options();
			options.inSampleSize = sample;
			in = resolver.openInputStream(uri);
			Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
			in.close();
			return bitmap;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Draws the bitmap fitted to the view and a CropDemoPreset.RECT frame over it; each corner of
	 * the frame drags. The frame is kept in image pixels.
	 */
	public static class CropView extends View {
		static final CropDemoPreset SHAPE = CropDemoPreset.RECT;
		static final int MIN_SIZE = 50;

		private Bitmap _bitmap;
		/**
		 * The frame, in bitmap pixels. It always satisfies 0 <= left, right <= width, and right -
		 * left >= the minimum, with the same rules for top and bottom.
		 */
		private Rect _crop = new Rect();
		/**
		 * Where the bitmap is drawn, in view coordinates. UpdateFit recomputes it.
		 */
		private RectF _dst = new RectF();
		/**
		 * View pixels per bitmap pixel. It is used to convert both ways between the frame and the
		 * screen.
		 */
		private float _scale = 1f;
		/**
		 * Index of the corner being dragged, or -1 when none is held.
		 */
		private int _corner = -1;
		private Paint _framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		private Paint _shadePaint = new Paint();
		private Paint _handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		/**
		 * Scales the stroke width, the handle radius and the touch radius from dp to pixels.
		 */
		private float _density;

		public CropView(Context context) {
			this(context, null);
		}

		public CropView(Context context, AttributeSet attrs) {
			super(context, attrs);
			_density = context.getResources().getDisplayMetrics().density;
			_framePaint.setColor(Color.WHITE);
			_framePaint.setStyle(Paint.Style.STROKE);
			_framePaint.setStrokeWidth(2 * _density);
			_shadePaint.setColor(0x88000000);
			_handlePaint.setColor(Color.WHITE);
		}

		/** Shows the bitmap with the frame over the whole image. */
		public void setImageBitmap(Bitmap bitmap) {
			_bitmap = bitmap;
			if (bitmap != null) {
				// The frame resets to the whole image. A null bitmap leaves the old frame in
				// place, but nothing is drawn or touched.
				_crop.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
			}
			invalidate();
		}

		/** The frame in image pixels. */
		public Rect getCropRect() {
			return new Rect(_crop);
		}

		/** Where the bitmap sits in the view: fitted and centred. */
		private void UpdateFit() {
			// Fits the bitmap inside the view and keeps its aspect ratio. For example, a 1080x1500
			// view and a 2000x1500 bitmap give min(0.54, 1.0) = 0.54, a drawn size of 1080x810,
			// and a top of (1500 - 810) / 2 = 345.
			_scale = Math.min((float) getWidth() / _bitmap.getWidth(), (float) getHeight() / _bitmap.getHeight());
			float w = _bitmap.getWidth() * _scale;
			float h = _bitmap.getHeight() * _scale;
			_dst.set((getWidth() - w) / 2, (getHeight() - h) / 2, (getWidth() + w) / 2, (getHeight() + h) / 2);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			if (_bitmap == null) {
				return;
			}
			// Recomputed on every draw because the view size can change after the bitmap is set.
			UpdateFit();
			canvas.drawBitmap(_bitmap, null, _dst, null);

			float l = _dst.left + _crop.left * _scale;
			float t = _dst.top + _crop.top * _scale;
			float r = _dst.left + _crop.right * _scale;
			float b = _dst.top + _crop.bottom * _scale;
			// Four shaded bands (above, below, left and right of the frame) darken everything
			// outside it.
			canvas.drawRect(_dst.left, _dst.top, _dst.right, t, _shadePaint);
			canvas.drawRect(_dst.left, b, _dst.right, _dst.bottom, _shadePaint);
			canvas.drawRect(_dst.left, t, l, b, _shadePaint);
			canvas.drawRect(r, t, _dst.right, b, _shadePaint);
			canvas.drawRect(l, t, r, b, _framePaint);
			float radius = 8 * _density;
			canvas.drawCircle(l, t, radius, _handlePaint);
			canvas.drawCircle(r, t, radius, _handlePaint);
			canvas.drawCircle(r, b, radius, _handlePaint);
			canvas.drawCircle(l, b, radius, _handlePaint);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			// A zero-sized view would give a scale of 0, and the divisions below would break.
			if (_bitmap == null || getWidth() == 0 || getHeight() == 0) {
				return false;
			}
			UpdateFit();
			// Converts the touch to bitmap pixels and clamps it to the image, so dragging past the
			// edge stops at it.
			float x = Math.max(0, Math.min(_bitmap.getWidth(), (event.getX() - _dst.left) / _scale));
			float y = Math.max(0, Math.min(_bitmap.getHeight(), (event.getY() - _dst.top) / _scale));

			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Corners 0 top-left, 1 top-right, 2 bottom-right, 3 bottom-left.
				int[] cx = { _crop.left, _crop.right, _crop.right, _crop.left };
				int[] cy = { _crop.top, _crop.top, _crop.bottom, _crop.bottom };
				// Only a corner within 40dp of the touch can be grabbed. When several qualify, the
				// nearest wins.
				float best = 40 * _density;
				_corner = -1;
				for (int i = 0; i < 4; i++) {
					float dx = _dst.left + cx[i] * _scale - event.getX();
					float dy = _dst.top + cy[i] * _scale - event.getY();
					float d = (float) Math.sqrt(dx * dx + dy * dy);
					if (d <= best) {
						best = d;
						_corner = i;
					}
				}
				// Returning false here declines the gesture, so the view receives no MOVE events
				// for it.
				return _corner != -1;
			case MotionEvent.ACTION_MOVE:
				if (_corner == -1) {
					return false;
				}
				// Against a 30x30 bitmap the minimum becomes 30, so the frame can still fit.
				int min = Math.min(MIN_SIZE, Math.min(_bitmap.getWidth(), _bitmap.getHeight()));
				int ix = (int) x;
				int iy = (int) y;
				// Corners 0 and 3 move the left edge, and corners 1 and 2 move the right edge.
				if (_corner == 0 || _corner == 3) {
					// The left edge stops at least min pixels before the right edge and never goes
					// below 0.
					_crop.left = Math.max(0, Math.min(ix, _crop.right - min));
				} else {
					_crop.right = Math.min(_bitmap.getWidth(), Math.max(ix, _crop.left + min));
				}
				if (_corner == 0 || _corner == 1) {
					_crop.top = Math.max(0, Math.min(iy, _crop.bottom - min));
				} else {
					_crop.bottom = Math.min(_bitmap.getHeight(), Math.max(iy, _crop.top + min));
				}
				invalidate();
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// Ends the drag. The next DOWN must pick a corner again.
				_corner = -1;
				return true;
			default:
				return true;
			}
		}
	}
}
