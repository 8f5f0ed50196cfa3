/*
 * Tests the settings screen through its rows. Each page opens as a fragment over the row list,
 * which is hidden while it is shown; back must empty the fragment container and show the list
 * again with the saved values. For the PIN flow, the PIN screen is built from the intent the
 * settings started, keys are typed by view id, and the result is handed back between pause and
 * resume. Values are checked through a SessionManager on the same context. Purchase answers are
 * switched by a static IabHelper setting that is reset after each test.
 */
package com.dradevan;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.dradevan.utils.CustomPinActivity;
import com.dradevan.utils.SessionManager;
import com.dradevan.utils.util.IabHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The settings list: each row opens its page or acts, and the list shows the saved values on return. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * JUnit creates a new test instance for each test method, so each test gets a freshly set-up
     * settings screen and session.
     */
    private final ActivityController<SettingActivity> controller = Robolectric.buildActivity(SettingActivity.class).setup();
    private final SettingActivity settings = controller.get();
    private final SessionManager session = new SessionManager(settings);

    @After
    public void reset() {
        // The paid answer is set through a static call, so without this it would carry over into
        // later tests.
        IabHelper.setAnswerPaid(false);
    }

    @Test
    public void passcodeRowsTurnOnChangeAndOff() {
        View page = open(R.id.layout_apppascode);
        // Turning the passcode on starts the PIN screen with request 11; the keys are the new code
        // typed twice.
        page.findViewById(R.id.toggle_button_1).performClick();
        pin(11, "12341234", Activity.RESULT_OK);
        assertEquals("1234", session.getPasscode());
        assertEquals(View.VISIBLE, page.findViewById(R.id.layoutchangepasscode).getVisibility());
        // Changing also uses request 11: the current code first, then the new one twice.
        page.findViewById(R.id.layoutchangepasscode).performClick();
        pin(11, "1234" + "56785678", Activity.RESULT_OK);
        assertEquals("5678", session.getPasscode());
        back();
        assertEquals(settings.getString(R.string.on), text(R.id.valuepasscode));

        page = open(R.id.layout_apppascode);
        // Turning it off uses request 12, asks only for the current code, and then clears it.
        page.findViewById(R.id.toggle_button_1).performClick();
        pin(12, "5678", Activity.RESULT_OK);
        assertEquals("", session.getPasscode());
        assertEquals(View.GONE, page.findViewById(R.id.layoutchangepasscode).getVisibility());
        back();
        assertEquals(settings.getString(R.string.off), text(R.id.valuepasscode));
    }

    @Test
    public void otherRowsOpenTheirPagesOrAct() {
        View page = open(R.id.layout_myemail);
        ((EditText) page.findViewById(R.id.email_edit)).setText(" me@mail.example ");
        page.findViewById(R.id.email_save).performClick();
        // Saving trims the surrounding spaces.
        assertEquals("me@mail.example", session.getEmail());
        page.findViewById(R.id.email_back).performClick();
        idle();
        // Reopening the page shows the stored address.
        assertEquals("me@mail.example", ((EditText) open(R.id.layout_myemail).findViewById(R.id.email_edit)).getText().toString());
        back();
        // Low is stored as image type 0, the type ScanTest's saving test expects the smaller pages
        // from.
        open(R.id.layout_imagequality).findViewById(R.id.layout_low).performClick();
        assertEquals(0, session.getImageType());
        back();
        assertEquals(settings.getString(R.string.low), text(R.id.valueimagequality));
        WebView faq = open(R.id.layout_faq).findViewById(R.id.web_view);
        assertTrue(shadowOf(faq).getLastLoadedUrl().startsWith("http"));
        back();
        page = open(R.id.layout_new);
        // The what's-new page hides its web view and shows the text resource instead.
        assertEquals(View.GONE, page.findViewById(R.id.web_view).getVisibility());
        assertEquals(settings.getString(R.string.whatnew_text), ((TextView) page.findViewById(R.id.web_text)).getText().toString());
        back();
        settings.findViewById(R.id.layout_rate).performClick();
        Intent rate = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        // The rate intent views a link whose id parameter is this app's package name.
        assertEquals(settings.getPackageName(), rate.getData().getQueryParameter("id"));
        assertMail(R.id.layout_support, R.string.object1);
        assertMail(R.id.layout_suggestion, R.string.object2);
        // toggle_button_1 on the row list is the Wi-Fi row; with a network it shows an http
        // address on port 8080.
        settings.findViewById(R.id.toggle_button_1).performClick();
        assertEquals(1, session.getWifi());
        assertEquals(View.VISIBLE, settings.findViewById(R.id.layout_wifi_value).getVisibility());
        assertTrue(text(R.id.wifi_value).matches("http://[0-9.]+:8080"));
        settings.findViewById(R.id.toggle_button_2).performClick();
        assertEquals(1, session.getDocDialog());
        // With the default unpaid answer, the purchase leaves the upgrade at 0 and the screen
        // open.
        settings.findViewById(R.id.layout_pro).performClick();
        AlertDialog pro = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(settings.getString(R.string.prouser), shadowOf(pro).getTitle().toString());
        pro.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(0, session.getUpgrade());
        assertFalse(settings.isFinishing());
    }

    @Test
    public void rulesOfTheSettingsPages() {
        View page = open(R.id.layout_myemail);
        EditText email = page.findViewById(R.id.email_edit);
        email.setText("not an address");
        page.findViewById(R.id.email_save).performClick();
        // An address that fails validation sets an error on the field and stores nothing.
        assertEquals(settings.getString(R.string.screens_invalidemail), email.getError().toString());
        assertEquals("", session.getEmail());
        back();

        page = open(R.id.layout_apppascode);
        page.findViewById(R.id.toggle_button_1).performClick();
        pin(11, "1111" + "2222", Activity.RESULT_CANCELED); // entries differ: no PIN, the user backs out
        assertEquals("", session.getPasscode());
        // Stored directly, so the off path runs against a known code.
        session.savePasscode("4321");
        page.findViewById(R.id.toggle_button_1).performClick();
        pin(12, "", Activity.RESULT_CANCELED); // backing out of "off" keeps the passcode
        assertEquals("4321", session.getPasscode());
        back();

        // With no active network the Wi-Fi row shows the no-connection text, and a second click
        // turns Wi-Fi off again.
        shadowOf((ConnectivityManager) settings.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        settings.findViewById(R.id.toggle_button_1).performClick();
        assertEquals(settings.getString(R.string.noconnection), text(R.id.wifi_value));
        settings.findViewById(R.id.toggle_button_1).performClick();
        assertEquals(View.GONE, settings.findViewById(R.id.layout_wifi_value).getVisibility());
        assertEquals(0, session.getWifi());

        // A paid answer stores upgrade 1 and closes the screen; a new settings screen then hides
        // the pro row.
        IabHelper.setAnswerPaid(true);
        settings.findViewById(R.id.layout_pro).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(1, session.getUpgrade());
        assertTrue(settings.isFinishing());
        assertEquals(View.GONE, Robolectric.setupActivity(SettingActivity.class).findViewById(R.id.layout_pro).getVisibility());
    }

    /**
     * Opens a row's page, checks that the row list is INVISIBLE rather than GONE, and returns the
     * view of the fragment now in fragment_view.
     */
    private View open(int row) {
        settings.findViewById(row).performClick();
        idle();
        assertEquals(View.INVISIBLE, settings.findViewById(R.id.layout_container).getVisibility());
        return settings.getSupportFragmentManager().findFragmentById(R.id.fragment_view).getView();
    }

    /**
     * The page's fragment must be removed, not just hidden, since the container's child count has
     * to drop to 0.
     */
    private void back() {
        settings.findViewById(R.id.btn_back).performClick();
        idle();
        assertEquals(0, ((ViewGroup) settings.findViewById(R.id.fragment_view)).getChildCount());
        assertEquals(View.VISIBLE, settings.findViewById(R.id.layout_container).getVisibility());
    }

    /** Follows the PIN screen the settings started (request), types keys, backs out if still open, returns. */
    private void pin(int request, String keys, int expected) {
        ShadowActivity.IntentForResult started = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(CustomPinActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(request, started.requestCode);
        // Built from the same intent the settings started, so the PIN screen gets the same extras.
        Activity pin = Robolectric.buildActivity(CustomPinActivity.class, started.intent).setup().get();
        for (char key : keys.toCharArray()) {
            // Each key character maps to a view id named pin_key_ plus that character, looked up
            // by name at run time.
            pin.findViewById(pin.getResources().getIdentifier("pin_key_" + key, "id", pin.getPackageName())).performClick();
        }
        // A screen that finished on its last key is left as it is; one still open is backed out,
        // which the cancel cases expect to give RESULT_CANCELED.
        if (!pin.isFinishing()) pin.onBackPressed();
        assertEquals(expected, shadowOf(pin).getResultCode());
        // Pausing before the result and resuming after it keeps Android's order, in which
        // onActivityResult comes before onResume.
        controller.pause();
        shadowOf(settings).receiveResult(started.intent, shadowOf(pin).getResultCode(), shadowOf(pin).getResultIntent());
        controller.resume();
        idle();
    }

    /**
     * The support and suggestion rows start a chooser wrapping an ACTION_SEND mail; only the
     * subject and an @ in the first address are checked.
     */
    private void assertMail(int row, int subject) {
        settings.findViewById(row).performClick();
        Intent chooser = shadowOf(settings).getNextStartedActivity();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals(settings.getString(subject), mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0].contains("@"));
    }

    private String text(int id) {
        return ((TextView) settings.findViewById(id)).getText().toString();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
