/*
 * Lists the entries of one folder as pictures and hands the tapped one back to the hosting
 * SignActivity. newInstance stores the folder path in the arguments and onCreate reads it back.
 * onCreateView wires the views before LoadData builds the adapter, so the click listener exists
 * when it is attached. A tap passes the file path to the activity and moves it to step 1, and
 * cancel finishes the activity.
 */
package com.dradevan.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.dradevan.R;
import com.dradevan.SignActivity;
import com.dradevan.adapters.PictureAdapter;
import com.dradevan.models.Picture;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

public class ChoosePageFragment extends Fragment {
	// *** this variable used for passing argument in fragment ***
	private static final String ARG_PARAM1 = "_MainPath";
	AdapterView.OnItemClickListener listlistner;
	private String _MainPath;
	TextView cancel;
	ListView listView;
	PictureAdapter adapter;
	ArrayList<Picture> listPictures = new ArrayList<Picture>();
	
	public ChoosePageFragment() {
	}

	public static ChoosePageFragment newInstance(String _pathFolder) {
		
		ChoosePageFragment fragment = new ChoosePageFragment();
		Bundle args = new Bundle();
		args.putString(ARG_PARAM1, _pathFolder);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A fragment made without newInstance leaves _MainPath null, and LoadData requires it to
		// be set.
		if (getArguments() != null) {
			_MainPath = getArguments().getString(ARG_PARAM1);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View rootview = inflater.inflate(R.layout.fragment_choose_page, container, false);
		Initialise(rootview);
		LoadData();
		return rootview;
	}

	private void Initialise(View rootview) {
		cancel = (TextView) rootview.findViewById(R.id.cancel);
		listView = (ListView) rootview.findViewById(R.id.listView); 
		listlistner = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> a, View view, int position, long id) {
            	// The adapter's list matches the ListView rows one-to-one, so position picks the
            	// same Picture. The casts require the host to be SignActivity.
            	Picture _selectPicture = (Picture)adapter.getItem(position);
            	((SignActivity)getActivity()).UpdatePicturePath(_selectPicture.getPath());
            	((SignActivity)getActivity()).UpdateStep(1);
            	
            }
		};
		listView.setOnItemClickListener(listlistner);
		cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				getActivity().finish();
			}
		});
	}

	private void LoadData(){

		File directory = new File(_MainPath);
		listPictures =  new ArrayList<Picture>();
		// list() returns null when the path is not a readable directory, which leaves the list
		// empty. Otherwise every entry is added whatever its type.
		String[] files = directory.list();
		if (files != null){
			// Plain string order, so for example page10 sorts before page2.
			Arrays.sort(files);
			for (String fileName : files) {
				listPictures.add(new Picture(_MainPath + File.separator + fileName,false));
			}
		}

		adapter = new PictureAdapter(getActivity(), listPictures);
		// With edit mode off the check marks stay hidden, so rows act only as tap targets.
		adapter.EditActived(false);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(listlistner);
	}
}
