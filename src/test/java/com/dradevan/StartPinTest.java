/*
 * Robolectric tests for the splash delay and its passcode gate, the PIN screen's three modes, the
 * rule that stopped screens finish when the app is backgrounded with a passcode set, and when the
 * rate dialog appears. A passcode saved through SessionManager is what switches the splash to the
 * gate and turns on the background lock. The helpers pin and press build a PIN screen and tap its
 * digits, while toBackground and stopped fake a backgrounded process and stop a screen in it.
 */
package com.dradevan;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.dradevan.utils.CustomPinActivity;
import com.dradevan.utils.SessionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Start: splash, the passcode gate and the PIN screen; the background lock; the rate prompt. */
@RunWith(RobolectricTestRunner.class)
public class StartPinTest {
    /**
     * The array is indexed by digit value, so KEYS[7] must be the 7 key; press relies on this
     * order.
     */
    private static final int[] KEYS = {R.id.pin_key_0, R.id.pin_key_1, R.id.pin_key_2, R.id.pin_key_3,
            R.id.pin_key_4, R.id.pin_key_5, R.id.pin_key_6, R.id.pin_key_7, R.id.pin_key_8, R.id.pin_key_9};

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void splashOpensMainDirectlyOrThroughThePasscodeGate() {
        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // Nothing has started after two seconds, but the main screen has after three, so the
        // splash delay falls between them.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertNull(shadowOf(splash).getNextStartedActivity());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());

        new SessionManager(app).savePasscode("1234");
        splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        // With a passcode saved, the splash instead starts the PIN screen for a result in mode 4
        // and passes the stored code as mOldPinCode.
        ShadowActivity.IntentForResult gate = shadowOf(splash).getNextStartedActivityForResult();
        assertEquals(CustomPinActivity.class.getName(), gate.intent.getComponent().getClassName());
        assertEquals(4, gate.intent.getIntExtra("type", -1));
        assertEquals("1234", gate.intent.getStringExtra("mOldPinCode"));
        // Clearing the queue means the next started activity checked below can only come from the
        // returned result.
        shadowOf(splash).clearNextStartedActivities();

        Activity pin = Robolectric.buildActivity(CustomPinActivity.class, gate.intent).setup().get();
        press(pin, "1234");
        assertEquals(Activity.RESULT_OK, shadowOf(pin).getResultCode());
        // The PIN result is handed back to the splash by hand, since the two activities are not
        // linked here.
        shadowOf(splash).receiveResult(gate.intent, Activity.RESULT_OK, shadowOf(pin).getResultIntent());
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void backOnTheGateCancelsAndFinishesTheSplash() {
        new SessionManager(app).savePasscode("1234");
        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        ShadowActivity.IntentForResult gate = shadowOf(splash).getNextStartedActivityForResult();
        shadowOf(splash).clearNextStartedActivities();
        Activity pin = Robolectric.buildActivity(CustomPinActivity.class, gate.intent).setup().get();
        // Back after a partial entry cancels the gate; the splash must then finish without opening
        // anything.
        press(pin, "12");
        pin.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(pin).getResultCode());
        assertTrue(pin.isFinishing());
        shadowOf(splash).receiveResult(gate.intent, Activity.RESULT_CANCELED, shadowOf(pin).getResultIntent());
        assertTrue(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void pinRulesForCheckNewAndChange() {
        // Mode 4 checks a code: a wrong entry keeps the screen open, shows the wrong message and
        // resets the dot indicator to four empty marks.
        Activity check = pin(4, "1234");
        press(check, "4321");
        assertFalse(check.isFinishing());
        assertEquals(check.getString(R.string.pin_wrong), text(check, R.id.pin_message));
        assertEquals("\u25CB\u25CB\u25CB\u25CB", text(check, R.id.pin_dots));
        press(check, "1234");
        assertEquals(Activity.RESULT_OK, shadowOf(check).getResultCode());

        // Mode 0 creates a code: the first entry asks for a repeat, and a mismatch shows nomatch
        // and restarts, which is why 3333 must be entered twice more before the result carries it.
        Activity create = pin(0, null);
        press(create, "1111");
        assertEquals(create.getString(R.string.pin_enter_again), text(create, R.id.pin_message));
        press(create, "2222");
        assertFalse(create.isFinishing());
        assertEquals(create.getString(R.string.pin_nomatch), text(create, R.id.pin_message));
        press(create, "3333");
        press(create, "3333");
        assertEquals(Activity.RESULT_OK, shadowOf(create).getResultCode());
        assertEquals("3333", shadowOf(create).getResultIntent().getStringExtra("mPinCode"));

        // Mode 2 changes a code: the old code is verified first, then the new one is entered
        // twice.
        Activity change = pin(2, "1234");
        press(change, "5678");
        assertEquals(change.getString(R.string.pin_wrong), text(change, R.id.pin_message));
        press(change, "1234");
        press(change, "5678");
        press(change, "5678");
        assertEquals(Activity.RESULT_OK, shadowOf(change).getResultCode());
        assertEquals("5678", shadowOf(change).getResultIntent().getStringExtra("mPinCode"));
    }

    @Test
    public void stoppingMainInTheBackgroundWithAPasscodeLocksTheApp() {
        Fixtures.storage();
        new SessionManager(app).savePasscode("1234");
        ActivityController<MainActivity> foreground = Robolectric.buildActivity(MainActivity.class).setup();
        // Stopping while the process still counts as foreground leaves the screen open.
        foreground.pause().stop();
        assertFalse(foreground.get().isFinishing());

        toBackground();
        ActivityController<MainActivity> picking = Robolectric.buildActivity(MainActivity.class).setup();
        // After the add_picture button is clicked, a backgrounded stop still leaves the main
        // screen open.
        picking.get().findViewById(R.id.add_picture).performClick();
        picking.pause().stop();
        assertFalse(picking.get().isFinishing());

        ActivityController<MainActivity> background = Robolectric.buildActivity(MainActivity.class).setup();
        // A plain stop while backgrounded with a passcode finishes the main screen.
        background.pause().stop();
        assertTrue(background.get().isFinishing());
    }

    @Test
    public void pinAndProScreensCloseTheTaskInTheBackgroundWithAPasscode() {
        List<Class<? extends Activity>> screens = Arrays.asList(CustomPinActivity.class, GetProActivity.class);
        SessionManager session = new SessionManager(app);
        session.savePasscode("1234");
        for (Class<? extends Activity> screen : screens) {
            assertFalse(stopped(screen).isFinishing());
        }
        toBackground();
        for (Class<? extends Activity> screen : screens) {
            // For each screen, a backgrounded stop with the passcode saved as empty keeps it open,
            // while the same stop with 1234 saved finishes it.
            session.savePasscode("");
            assertFalse(stopped(screen).isFinishing());
            session.savePasscode("1234");
            assertTrue(stopped(screen).isFinishing());
        }
    }

    /**
     * Drives the screen through setup, pause and stop, and returns the instance so the caller can
     * check isFinishing.
     */
    private static Activity stopped(Class<? extends Activity> screen) {
        return Robolectric.buildActivity(screen).setup().pause().stop().get();
    }

    private void toBackground() {
        // The shadow's process list is replaced by a single entry for this package with cached
        // importance, so code reading running processes sees the app as not in the foreground.
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo(
                app.getPackageName(), 1, new String[]{app.getPackageName()});
        info.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf(am).setProcesses(Collections.singletonList(info));
    }

    @Test
    public void rateDialogOnTheSecondLaunchAndLaterPostponesIt() {
        Fixtures.storage();
        Robolectric.buildActivity(MainActivity.class).setup();
        // The first launch shows some dialog, but not the rate prompt.
        assertNull(rateDialog());
        assertFalse(ShadowDialog.getShownDialogs().isEmpty());

        Robolectric.buildActivity(MainActivity.class).setup();
        AlertDialog rate = rateDialog();
        assertTrue(rate.isShowing());
        // The neutral button dismisses the prompt; the two later launches must show no new dialog
        // at all, as the unchanged count proves.
        rate.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(rate.isShowing());

        int shown = ShadowDialog.getShownDialogs().size();
        Robolectric.buildActivity(MainActivity.class).setup();
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    /**
     * Matches shown alert dialogs by their title text; the last match is kept, so the newest wins
     * when several exist.
     */
    private static AlertDialog rateDialog() {
        AlertDialog found = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog && "Rate this app".equals(String.valueOf(shadowOf((AlertDialog) dialog).getTitle()))) {
                found = (AlertDialog) dialog;
            }
        }
        return found;
    }

    /**
     * Builds a PIN screen in the given mode; the old code extra is added only when one is
     * supplied.
     */
    private Activity pin(int type, String old) {
        Intent intent = new Intent(app, CustomPinActivity.class).putExtra("type", type).putExtra("title", "PIN");
        if (old != null) {
            intent.putExtra("mOldPinCode", old);
        }
        return Robolectric.buildActivity(CustomPinActivity.class, intent).setup().get();
    }

    /**
     * Each character must be a digit, since it is converted to an index into KEYS.
     */
    private static void press(Activity pin, String digits) {
        for (char c : digits.toCharArray()) {
            pin.findViewById(KEYS[c - '0']).performClick();
        }
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
