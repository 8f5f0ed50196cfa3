/*
 * Shows either a web page in a WebView or, when the url argument is null or empty, the what's-new
 * string in a TextView, with a back button that hands control to the host activity. The url
 * travels through the arguments Bundle set by newInstance and is read once in onCreate.
 * onCreateView then makes exactly one of the two views visible.
 */
package com.dradevan.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.dradevan.R;

/**
 * Shows a web page (FAQ, support) in a WebView; the empty url (what's new) shows the what's-new
 * text instead.
 */
public class WebFragment extends Fragment {
	/**
	 * Bundle key under which newInstance stores the url and onCreate reads it back; both must use
	 * this same key.
	 */
	private static final String ARG_PARAM1 = "_url";
	/**
	 * Starts as "" so a fragment made without arguments takes the text branch in onCreateView;
	 * getString gives null when the key is absent, which the null check there also sends to the
	 * text branch.
	 */
	private String _url = "";
	WebView web_view;
	TextView web_text;
	Button web_back;

	public WebFragment() {
	}

	/**
	 * Passing the url through setArguments rather than a constructor lets the framework recreate
	 * the fragment with the same url after a configuration change.
	 */
	public static WebFragment newInstance(String url) {
		WebFragment fragment = new WebFragment();
		Bundle args = new Bundle();
		args.putString(ARG_PARAM1, url);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			_url = getArguments().getString(ARG_PARAM1);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootview = inflater.inflate(R.layout.fragment_web, container, false);
		web_view = (WebView) rootview.findViewById(R.id.web_view);
		web_text = (TextView) rootview.findViewById(R.id.web_text);
		web_back = (Button) rootview.findViewById(R.id.web_back);

		if (_url == null || _url.isEmpty()) {
			web_view.setVisibility(View.GONE);
			web_text.setVisibility(View.VISIBLE);
			web_text.setText(getString(R.string.whatnew_text));
		} else {
			web_text.setVisibility(View.GONE);
			web_view.setVisibility(View.VISIBLE);
			// Links followed from the page stay in this view instead of opening a browser.
			web_view.setWebViewClient(new WebViewClient());
			web_view.loadUrl(_url);
		}

		web_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Goes through the activity so the same back handling runs as for the system back
				// key.
				getActivity().onBackPressed();
			}
		});
		return rootview;
	}
}
