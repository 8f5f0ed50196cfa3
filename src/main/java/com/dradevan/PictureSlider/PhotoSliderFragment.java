package com.dradevan.PictureSlider;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dradevan.CropFilterActivity;
import com.dradevan.DocActivity;
import com.dradevan.R;
import com.dradevan.SignActivity;

import java.io.File;
import java.util.ArrayList;

/**
 * Full screen pager over the pages of one document (full file paths), opened at a position, with
 * back, delete, crop and sign actions for the page shown.
 */
public class PhotoSliderFragment extends Fragment {
	private static final String ARG_TYPE = "_type";
	private static final String ARG_POSITION = "_position";
	private static final String ARG_PICTURES = "_pictures";
	private static final String ARG_TITLE = "_title";
	// Largest side, in pixels, a page is decoded to.
	private static final int MAX_SIZE = 1024;

	private int _type = 0;
	private int _position = 0;
	private ArrayList<String> _listPictures = new ArrayList<String>();
	private String _title = "";

	Button slider_back;
	TextView slider_title;
	TextView slider_count;
	ViewPager slider_pager;
	Button slider_delete;
	Button slider_crop;
	Button slider_sign;
	SliderAdapter adapter;

	public PhotoSliderFragment() {
	}

	/**
	 * The list is copied: DocActivity.refreshData removes the deleted page from its own list, so
	 * the two must not be the same object.
	 */
	public static PhotoSliderFragment newInstance(int type, int position, ArrayList<String> pictures, String title) {
		PhotoSliderFragment fragment = new PhotoSliderFragment();
		Bundle args = new Bundle();
		args.putInt(ARG_TYPE, type);
		args.putInt(ARG_POSITION, position);
		args.putStringArrayList(ARG_PICTURES, new ArrayList<String>(pictures));
		args.putString(ARG_TITLE, title);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			_type = getArguments().getInt(ARG_TYPE);
			_position = getArguments().getInt(ARG_POSITION);
			_listPictures = getArguments().getStringArrayList(ARG_PICTURES);
			_title = getArguments().getString(ARG_TITLE);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootview = inflater.inflate(R.layout.fragment_photo_slider, container, false);
		Initialise(rootview);
		AddAction();
		return rootview;
	}

	@Override
	public void onResume() {
		super.onResume();
		// A page cropped or signed from here is rewritten in place: decode it again.
		adapter.notifyDataSetChanged();
	}

	private void Initialise(View rootview) {
		slider_back = (Button) rootview.findViewById(R.id.slider_back);
		slider_title = (TextView) rootview.findViewById(R.id.slider_title);
		slider_count = (TextView) rootview.findViewById(R.id.slider_count);
		slider_pager = (ViewPager) rootview.findViewById(R.id.slider_pager);
		slider_delete = (Button) rootview.findViewById(R.id.slider_delete);
		slider_crop = (Button) rootview.findViewById(R.id.slider_crop);
		slider_sign = (Button) rootview.findViewById(R.id.slider_sign);

		slider_title.setText(_title);
		adapter = new SliderAdapter();
		slider_pager.setAdapter(adapter);
		// Only a position inside the list is applied. Any other position leaves the pager on its
		// first page.
		if (_position >= 0 && _position < _listPictures.size()) {
			slider_pager.setCurrentItem(_position, false);
		}
		// This runs after setCurrentItem so the count shows the page opened. For example, position
		// 2 of 5 pages shows "3/5".
		UpdateCount();
	}

	private void AddAction() {
		slider_pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				UpdateCount();
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

		slider_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().onBackPressed();
			}
		});

		slider_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DeletePage();
			}
		});

		slider_crop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (_listPictures.isEmpty()) {
					return;
				}
				// Pager index and list index are the same, because the adapter builds page i from
				// _listPictures.get(i).
				String path = _listPictures.get(slider_pager.getCurrentItem());
				File file = new File(path);
				Intent intent = new Intent(getActivity(), CropFilterActivity.class);
				intent.putExtra("URI", Uri.fromFile(file));
				intent.putExtra("_pathFolder", file.getParent());
				// Not empty: CropFilterActivity writes the result over this page.
				intent.putExtra("_oldPicture", path);
				intent.putExtra("_fromDoc", "1");
				startActivity(intent);
			}
		});

		slider_sign.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (_listPictures.isEmpty()) {
					return;
				}
				String path = _listPictures.get(slider_pager.getCurrentItem());
				Intent intent = new Intent(getActivity(), SignActivity.class);
				// Step 1: the page is already chosen, so SignActivity skips ChoosePageFragment.
				intent.putExtra("_firststep", 1);
				intent.putExtra("_pathFolder", new File(path).getParent());
				intent.putExtra("_pathPicture", path);
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.down_in, R.anim.down_out);
			}
		});
	}

	/**
	 * Deletes the page shown, keeps DocActivity's list in step (same index), and goes back to the
	 * document when no page is left.
	 */
	private void DeletePage() {
		if (_listPictures.isEmpty()) {
			return;
		}
		// The order is fixed: delete the file, remove the entry, then tell DocActivity. The same
		// index i is used so both lists drop the same page.
		int i = slider_pager.getCurrentItem();
		File file = new File(_listPictures.get(i));
		file.delete();
		_listPictures.remove(i);
		((DocActivity) getActivity()).refreshData(i);
		// When the last page goes, the slider closes instead of showing an empty pager.
		if (_listPictures.isEmpty()) {
			getActivity().onBackPressed();
		} else {
			adapter.notifyDataSetChanged();
			// The count is read after the list shrinks. For example, deleting page 3 of 5 shows
			// "3/4".
			UpdateCount();
		}
	}

	private void UpdateCount() {
		if (_listPictures.isEmpty()) {
			slider_count.setText("0/0");
		} else {
			// The count is one-based. Item 0 of 4 shows "1/4".
			slider_count.setText((slider_pager.getCurrentItem() + 1) + "/" + _listPictures.size());
		}
	}

	/**
	 * Decodes the file with the smallest power-of-two sample that brings its largest side to
	 * MAX_SIZE or less. Null when the file is not an image.
	 */
	private static Bitmap DecodePicture(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// This reads only the size. If the file is not an image, the size is not positive, so the
		// loop stops at sample 1 and the second decode returns null.
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		// Integer division is used. A 4000x3000 page steps through 4000, 2000 and 1000, so the
		// sample is 4 and it decodes to about 1000x750.
		while (options.outWidth / sample > MAX_SIZE || options.outHeight / sample > MAX_SIZE) {
			sample *= 2;
		}
		// Fresh options are needed so inJustDecodeBounds is false and this call returns pixels.
		options = new BitmapFactory.Options();
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}

	private class SliderAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return _listPictures.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Every page is decoded again each time it is instantiated; nothing is cached.
			String path = _listPictures.get(position);
			ImageView imageView = new ImageView(getActivity());
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			imageView.setImageBitmap(DecodePicture(path));
			imageView.setTag(path);
			container.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		// Every page is rebuilt on notifyDataSetChanged, so a delete or an edit shows at once.
		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}
	}
}
