/*
 * Runs a small state machine over a digit pad. Each key press appends to _pinCode, and reaching
 * four digits calls CheckPin, which moves between the old, new and confirm steps or finishes with
 * a result. SetStep clears the typed digits and shows the prompt for each step, so every step
 * starts from an empty entry. The starting step depends on the "type" extra read in onCreate, and
 * any type other than 2 or 4 behaves as type 0.
 */
package com.dradevan.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dradevan.R;

/**
 * A 4-digit PIN pad.
 * Extras: "type" (int), "title" (String), "mOldPinCode" (String).
 * Type 0: a new PIN, then the same again -> RESULT_OK with extra "mPinCode".
 * Type 2: the old PIN (must equal mOldPinCode) first, then as type 0.
 * Type 4: the PIN must equal mOldPinCode -> RESULT_OK.
 * Back -> RESULT_CANCELED.
 */
public class CustomPinActivity extends Activity {
    /**
     * Digit count at which the entry is checked; UpdateDots draws one mark per position up to this
     * count.
     */
    private static final int PIN_LENGTH = 4;
    // steps of the screen
    private static final int STEP_OLD = 0;
    private static final int STEP_NEW = 1;
    private static final int STEP_CONFIRM = 2;

    private int _type;
    private int _step;
    /**
     * Made non-null in onCreate so the equals call in CheckPin never throws.
     */
    private String _oldPinCode;
    /**
     * Holds the first entry of a new PIN until the confirm step compares against it.
     */
    private String _newPinCode = "";
    private String _pinCode = "";

    private TextView pin_title, pin_dots, pin_message;

    /**
     * Indexed by digit: the button at KEY_IDS[i] types the digit i.
     */
    private static final int[] KEY_IDS = {R.id.pin_key_0, R.id.pin_key_1, R.id.pin_key_2,
            R.id.pin_key_3, R.id.pin_key_4, R.id.pin_key_5, R.id.pin_key_6, R.id.pin_key_7,
            R.id.pin_key_8, R.id.pin_key_9};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_pin);

        Intent intent = getIntent();
        _type = intent.getIntExtra("type", 0);
        _oldPinCode = intent.getStringExtra("mOldPinCode");
        if (_oldPinCode == null) _oldPinCode = "";

        pin_title = (TextView) findViewById(R.id.pin_title);
        pin_dots = (TextView) findViewById(R.id.pin_dots);
        pin_message = (TextView) findViewById(R.id.pin_message);

        String title = intent.getStringExtra("title");
        pin_title.setText(title == null ? "" : title);

        for (int i = 0; i < KEY_IDS.length; i++) {
            // Captured as a final String so each listener keeps its own digit instead of the loop
            // variable.
            final String digit = String.valueOf(i);
            findViewById(KEY_IDS[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AddDigit(digit);
                }
            });
        }
        findViewById(R.id.pin_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing to delete on an empty entry; the dots are redrawn only when a digit was
                // actually removed.
                if (_pinCode.length() > 0) {
                    _pinCode = _pinCode.substring(0, _pinCode.length() - 1);
                    UpdateDots();
                }
            }
        });

        // Types 2 and 4 both start by checking the old PIN and differ only in the prompt; CheckPin
        // later separates them by _type.
        if (_type == 2) {
            SetStep(STEP_OLD, getString(R.string.pin_enter_old));
        } else if (_type == 4) {
            SetStep(STEP_OLD, getString(R.string.pin_enter));
        } else {
            SetStep(STEP_NEW, getString(R.string.pin_enter_new));
        }
    }

    private void SetStep(int step, String message) {
        _step = step;
        _pinCode = "";
        pin_message.setText(message);
        UpdateDots();
    }

    private void UpdateDots() {
        StringBuilder dots = new StringBuilder();
        for (int i = 0; i < PIN_LENGTH; i++) {
            // Filled circle for each digit typed, hollow for each one still missing; for example,
            // two digits typed shows two filled and then two hollow.
            dots.append(i < _pinCode.length() ? '\u25CF' : '\u25CB');
        }
        pin_dots.setText(dots.toString());
    }

    private void AddDigit(String digit) {
        // Presses beyond four digits are ignored, for example after FinishOk while the activity is
        // closing.
        if (_pinCode.length() >= PIN_LENGTH) return;
        _pinCode += digit;
        UpdateDots();
        if (_pinCode.length() == PIN_LENGTH) {
            CheckPin();
        }
    }

    private void CheckPin() {
        switch (_step) {
            case STEP_OLD:
                // A wrong old PIN restarts the same step with an error prompt, and the user may
                // try again.
                if (!_pinCode.equals(_oldPinCode)) {
                    SetStep(STEP_OLD, getString(R.string.pin_wrong));
                } else if (_type == 4) {
                    FinishOk(_pinCode);
                } else {
                    SetStep(STEP_NEW, getString(R.string.pin_enter_new));
                }
                break;
            case STEP_NEW:
                _newPinCode = _pinCode;
                SetStep(STEP_CONFIRM, getString(R.string.pin_enter_again));
                break;
            case STEP_CONFIRM:
                if (_pinCode.equals(_newPinCode)) {
                    FinishOk(_pinCode);
                } else {
                    // A mismatch also discards the first entry, so the user must choose the new
                    // PIN again from the beginning.
                    _newPinCode = "";
                    SetStep(STEP_NEW, getString(R.string.pin_nomatch));
                }
                break;
        }
    }

    private void FinishOk(String pinCode) {
        Intent data = new Intent();
        // The caller reads the chosen or verified PIN from the "mPinCode" extra.
        data.putExtra("mPinCode", pinCode);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // When the app has left the foreground and a passcode is stored, finishAffinity closes
        // this activity and the ones beneath it with the same affinity.
        if (Utils.isAppIsInBackground(this) && !new SessionManager(this).getPasscode().isEmpty()) {
            finishAffinity();
        }
    }
}
