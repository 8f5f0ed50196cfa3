/*
 * Shows and edits the stored email. onCreateView fills the field from session.getEmail(). Save
 * trims the text and stores it through session.saveEmail only when it matches
 * Patterns.EMAIL_ADDRESS, otherwise the field is marked with an error and the stored value stays.
 */
package com.dradevan.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.dradevan.R;
import com.dradevan.utils.SessionManager;

/**
 * The user's email, kept in SessionManager (the export puts it in EXTRA_EMAIL). Only a valid
 * address is saved.
 */
public class MyEmailFragment extends Fragment {
	EditText email_edit;
	Button email_save;
	Button email_back;
	SessionManager session;

	public MyEmailFragment() {
	}

	/**
	 * The arguments are empty. The fragment reads everything from SessionManager.
	 */
	public static MyEmailFragment newInstance() {
		MyEmailFragment fragment = new MyEmailFragment();
		Bundle args = new Bundle();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootview = inflater.inflate(R.layout.fragment_my_email, container, false);
		email_edit = (EditText) rootview.findViewById(R.id.email_edit);
		email_save = (Button) rootview.findViewById(R.id.email_save);
		email_back = (Button) rootview.findViewById(R.id.email_back);

		session = new SessionManager(getActivity());
		email_edit.setText(session.getEmail());

		addAction();
		return rootview;
	}

	private void addAction() {
		email_save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String email = email_edit.getText().toString().trim();
				if (Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
					// Clears an error left by an earlier invalid attempt.
					email_edit.setError(null);
					session.saveEmail(email);
					Toast.makeText(getActivity(), getString(R.string.screens_emailsaved), Toast.LENGTH_SHORT).show();
				} else {
					email_edit.setError(getString(R.string.screens_invalidemail));
				}
			}
		});

		email_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().onBackPressed();
			}
		});
	}
}
