package com.dradevan.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.dradevan.R;
import com.dradevan.fragments.SignFragment;

import java.util.ArrayList;

/**
 * The view the finger draws the signature on (layout fragment_sign). It keeps the strokes and the
 * box around everything drawn; each finished stroke calls onSignatureDrawn(), a clear calls
 * onSignatureDeleted().
 */
public class CaptureSignatureView extends View {
	private static final float STROKE_WIDTH = 6f;
	private ArrayList<Path> _listPaths = new ArrayList<Path>();
	private ArrayList<Paint> _listPaints = new ArrayList<Paint>();
	private Path _path;
	private int _color = Color.BLACK;
	private boolean _isNew = true;
	// box of everything drawn, widened by the stroke width so no stroke is cut
	private boolean _hasBox = false;
	private float _left, _top, _right, _bottom;
	private SignFragment.ISignatureListener _notifier;

	public CaptureSignatureView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setSignatureNotifier(SignFragment.ISignatureListener notifier) {
		_notifier = notifier;
	}

	/**
	 * Colour of the next strokes (a Color int).
	 */
	public void SetColor(int color) {
		_color = color;
	}

	/**
	 * Seeds the box with the restored old signature's box.
	 */
	public void setBorders(int l, int t, int r, int b) {
		// Seeds the box without adding a stroke, so getCroppedBitmap still returns null until one
		// is drawn.
		_left = l;
		_top = t;
		_right = r;
		_bottom = b;
		_hasBox = true;
	}

	public void ClearCanvas() {
		_listPaths.clear();
		_listPaints.clear();
		// Dropping _hasBox makes the next point start a fresh box, discarding one seeded by
		// setBorders too.
		_hasBox = false;
		_isNew = true;
		invalidate();
		if (_notifier != null) {
			_notifier.onSignatureDeleted();
		}
	}

	public boolean isNew() {
		return _isNew;
	}

	public int getStartX() {
		// Floor, then clamp at 0: a stroke near the edge pushes the box below 0, e.g. x = 3 gives
		// _left = -3 and a start of 0.
		return (int) Math.max(0, Math.floor(_left));
	}

	public int getStartY() {
		return (int) Math.max(0, Math.floor(_top));
	}

	/**
	 * The restored signature (img_oldsign, at its spot) under the strokes, on a transparent
	 * background, cropped to the box (kept inside the view); null when nothing is drawn.
	 */
	public Bitmap getCroppedBitmap() {
		if (_listPaths.isEmpty() || getWidth() == 0 || getHeight() == 0) {
			return null;
		}
		int left = getStartX();
		int top = getStartY();
		// Ceil and clamp to the view so the crop never reaches past the bitmap, which createBitmap
		// would reject.
		int right = (int) Math.min(getWidth(), Math.ceil(_right));
		int bottom = (int) Math.min(getHeight(), Math.ceil(_bottom));
		// A box lying wholly outside the view is empty after clamping; createBitmap needs positive
		// sizes.
		if (right <= left || bottom <= top) {
			return null;
		}
		Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// The parent must hold a view with id img_oldsign; it is drawn first so the new strokes
		// lie over it.
		View old = ((View) getParent()).findViewById(R.id.img_oldsign);
		canvas.save();
		// Shifts by the two views' offset within the parent so the old signature lands where it
		// shows on screen.
		canvas.translate(old.getLeft() - getLeft(), old.getTop() - getTop());
		old.draw(canvas);
		canvas.restore();
		DrawPaths(canvas);
		return Bitmap.createBitmap(bitmap, left, top, right - left, bottom - top);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		DrawPaths(canvas);
	}

	private void DrawPaths(Canvas canvas) {
		for (int i = 0; i < _listPaths.size(); i++) {
			// Paths and paints are parallel lists of equal length; each stroke keeps the colour in
			// force when it began.
			canvas.drawPath(_listPaths.get(i), _listPaints.get(i));
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			_path = new Path();
			_path.moveTo(x, y);
			_listPaths.add(_path);
			_listPaints.add(NewPaint());
			AddPoint(x, y);
			break;
		case MotionEvent.ACTION_MOVE:
			// Points batched since the last event; without them fast strokes turn into straight
			// chords.
			for (int i = 0; i < event.getHistorySize(); i++) {
				_path.lineTo(event.getHistoricalX(i), event.getHistoricalY(i));
				AddPoint(event.getHistoricalX(i), event.getHistoricalY(i));
			}
			_path.lineTo(x, y);
			AddPoint(x, y);
			break;
		case MotionEvent.ACTION_UP:
			_path.lineTo(x, y);
			AddPoint(x, y);
			_isNew = false;
			invalidate();
			if (_notifier != null) {
				_notifier.onSignatureDrawn();
			}
			return true;
		default:
			// Other actions, ACTION_CANCEL included, are not consumed and leave the stroke as
			// drawn so far.
			return false;
		}
		invalidate();
		return true;
	}

	private Paint NewPaint() {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(_color);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(STROKE_WIDTH);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeJoin(Paint.Join.ROUND);
		return paint;
	}

	private void AddPoint(float x, float y) {
		if (!_hasBox) {
			// Each point grows the box by STROKE_WIDTH on every side, e.g. a lone point at (100,
			// 50) gives x 94..106 and y 44..56.
			_left = x - STROKE_WIDTH;
			_top = y - STROKE_WIDTH;
			_right = x + STROKE_WIDTH;
			_bottom = y + STROKE_WIDTH;
			_hasBox = true;
		} else {
			_left = Math.min(_left, x - STROKE_WIDTH);
			_top = Math.min(_top, y - STROKE_WIDTH);
			_right = Math.max(_right, x + STROKE_WIDTH);
			_bottom = Math.max(_bottom, y + STROKE_WIDTH);
		}
	}
}
