/*
 * Backs a list of Picture items with rows that show each picture's image file and a check mark the
 * user can toggle. The constructor keeps the caller's list and configures the shared Universal
 * Image Loader singleton. getView then uses that loader to fill each row's ImageView from the file
 * asynchronously. getView also draws the check glyph with the fontawesome-webfont.ttf typeface,
 * based on the item's checked flag, and flips that flag on tap, so the Picture objects themselves
 * hold the selection. EditActived only decides whether the glyph is visible.
 */
package com.dradevan.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.dradevan.R;
import com.dradevan.models.Picture;

import java.io.File;
import java.util.ArrayList;

public class PictureAdapter extends BaseAdapter {

	/**
	 * Replaced in the constructor by the caller's own list rather than a copy, so remove and check
	 * toggles change the caller's list too.
	 */
	ArrayList<Picture> _listItems = new ArrayList<Picture>();
	Context _context;
	private Typeface font;
	/**
	 * Read by getView for each row bound after it changes; false until EditActived is called.
	 */
	private Boolean editactivited = false;
	
	public PictureAdapter(Context c,ArrayList<Picture> list) {
		_context = c;
		// Loaded once per adapter so every row bound by getView reuses it instead of reading the
		// asset again.
		font = Typeface.createFromAsset(_context.getResources().getAssets(),"fontawesome-webfont.ttf");
		_listItems = list;
		File cacheDir = StorageUtils.getCacheDirectory(c);
    	// A transparent color is shown while loading, for an empty URI and on failure, so a reused
    	// row is cleared before its new image arrives.
    	DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(android.R.color.transparent)
				.showImageForEmptyUri(android.R.color.transparent)
				.showImageOnFail(android.R.color.transparent)
				.build();
        // Memory cache is capped at 2 * 1024 * 1024 = 2,097,152 bytes, and the disk cache at 50 MB
        // or 100 files in the app cache directory. Denying multiple sizes keeps one decoded copy
        // per image in memory.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(c)
                .denyCacheImageMultipleSizesInMemory()
                .memoryCache(new LruMemoryCache(2 * 1024 * 1024))
                .memoryCacheSize(2 * 1024 * 1024)
                .diskCache(new UnlimitedDiscCache(cacheDir))
                .diskCacheSize(50 * 1024 * 1024)
                .diskCacheFileCount(100)
                .writeDebugLogs()
                .defaultDisplayImageOptions(options)
                .build();
        // Initialize ImageLoader with configuration.
        ImageLoader.getInstance().init(config);
	}
	
	@Override
	public int getCount() {
		return _listItems.size();
	}

	@Override
	public Object getItem(int position) {
		return _listItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Changes only the list; the caller must call notifyDataSetChanged for the ListView to redraw.
	 */
	public void remove(int position){
		_listItems.remove(position);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Picture item = (Picture) getItem(position);
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflated with a null parent, so only new rows are inflated and reused rows skip
			// this.
			convertView = inflater.inflate(R.layout.picture_item, null);
		}
		ImageView imageView = (ImageView) convertView.findViewById(R.id.imageView);
		
		// Builds a file URI from the stored path so the loader reads the picture from local
		// storage.
		ImageLoader.getInstance().displayImage("file:///"+item.getPath(), imageView);
		
		final TextView check = (TextView) convertView.findViewById(R.id.check);
		check.setTypeface(font);
		// Text and color are set on every bind because a reused convertView still carries the
		// previous row's state.
		if (!item.isCheked()){
			check.setText(_context.getString(R.string.remindernotchecked));
			check.setTextColor(_context.getResources().getColor(R.color.gray5));
		}
		else{
			check.setText(_context.getString(R.string.reminderchecked));
			check.setTextColor(_context.getResources().getColor(android.R.color.holo_red_dark));
		}
		
		if (editactivited)
			check.setVisibility(View.VISIBLE);
		else
			check.setVisibility(View.INVISIBLE);
		

		// A new listener per bind captures this row's item and check view. It updates the view
		// directly and flips the item's flag, so the choice survives scrolling and rebinding.
		check.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (item.isCheked()){
					check.setText(_context.getString(R.string.remindernotchecked));
					check.setTextColor(_context.getResources().getColor(R.color.gray5));
					item.setIsCheked(false);
				}
				else{
					check.setText(_context.getString(R.string.reminderchecked));
					check.setTextColor(_context.getResources().getColor(android.R.color.holo_red_dark));
					item.setIsCheked(true);
				}
			}
		});
		return convertView;

	}
	
	/**
	 * Only stores the flag; rows already on screen change once the ListView rebinds them, e.g.
	 * after notifyDataSetChanged.
	 */
	public void EditActived(Boolean actived){
		this.editactivited = actived;
	}
}
