// Replacement for hotchemi Android-Rate (not served by any reachable registry): counts launches
// and keeps the first-launch date in its own SharedPreferences; once the launch count, the days
// since install and the days since a "Later" are reached, asks the user to rate the app.
// "Rate" opens the store page and stops asking; "Later" starts the count again.
package hotchemi.android.rate;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

/**
 * The prompt state is kept in its own preferences file, as the library does. The dialog has a
 * fixed English title and message, a "Rate" button and an optional "Later" button. It lacks the
 * library's "No, thanks" button and its custom title and message setters.
 * showRateDialogIfMeetsConditions returns nothing, where the library's version reports whether the
 * dialog was shown.
 */
public class AppRate {
    private static final String PREF_FILE = "rate_prompt";
    private static final String KEY_INSTALL_DATE = "install_date";
    private static final String KEY_LAUNCH_TIMES = "launch_times";
    private static final String KEY_REMIND_DATE = "remind_date";
    private static final String KEY_SHOW_DIALOG = "asks";
    private static final long DAY = 24L * 60 * 60 * 1000;

    private static AppRate singleton;

    private Context _context;
    private int _installDays = 10;
    private int _launchTimes = 10;
    private int _remindInterval = 1;
    private boolean _showLaterButton = true;
    private boolean _debug = false;
    private OnClickButtonListener _listener;

    private AppRate(Context context) {
        _context = context.getApplicationContext();
    }

    public static AppRate with(Context context) {
        if (singleton == null) {
            singleton = new AppRate(context);
        }
        singleton._context = context.getApplicationContext();
        return singleton;
    }

    public AppRate setInstallDays(int installDays) {
        _installDays = installDays;
        return this;
    }

    public AppRate setLaunchTimes(int launchTimes) {
        _launchTimes = launchTimes;
        return this;
    }

    public AppRate setRemindInterval(int remindInterval) {
        _remindInterval = remindInterval;
        return this;
    }

    public AppRate setShowLaterButton(boolean showLaterButton) {
        _showLaterButton = showLaterButton;
        return this;
    }

    public AppRate setDebug(boolean debug) {
        _debug = debug;
        return this;
    }

    public AppRate setOnClickButtonListener(OnClickButtonListener listener) {
        _listener = listener;
        return this;
    }

    public void monitor() {
        SharedPreferences prefs = getPrefs();
        SharedPreferences.Editor editor = prefs.edit();
        if (prefs.getLong(KEY_INSTALL_DATE, 0) == 0) {
            editor.putLong(KEY_INSTALL_DATE, System.currentTimeMillis());
        }
        editor.putInt(KEY_LAUNCH_TIMES, prefs.getInt(KEY_LAUNCH_TIMES, 0) + 1);
        editor.apply();
    }

    public static void showRateDialogIfMeetsConditions(Activity activity) {
        AppRate appRate = with(activity);
        if (appRate._debug || appRate.shouldShowRateDialog()) {
            appRate.showRateDialog(activity);
        }
    }

    private SharedPreferences getPrefs() {
        return _context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
    }

    private boolean shouldShowRateDialog() {
        SharedPreferences prefs = getPrefs();
        long now = System.currentTimeMillis();
        return prefs.getBoolean(KEY_SHOW_DIALOG, true)
                && prefs.getInt(KEY_LAUNCH_TIMES, 0) >= _launchTimes
                && now - prefs.getLong(KEY_INSTALL_DATE, now) >= _installDays * DAY
                && now - prefs.getLong(KEY_REMIND_DATE, 0) >= _remindInterval * DAY;
    }

    private void showRateDialog(final Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("Rate this app");
        builder.setMessage("If you enjoy using this app, would you mind taking a moment to rate it? Thanks for your support!");
        builder.setPositiveButton("Rate", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=" + activity.getPackageName()));
                try {
                    activity.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // no store on this device
                }
                getPrefs().edit().putBoolean(KEY_SHOW_DIALOG, false).apply();
                if (_listener != null) {
                    _listener.onClickButton(which);
                }
            }
        });
        if (_showLaterButton) {
            builder.setNeutralButton("Later", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    getPrefs().edit().putLong(KEY_REMIND_DATE, System.currentTimeMillis())
                            .putInt(KEY_LAUNCH_TIMES, 0).apply();
                    if (_listener != null) {
                        _listener.onClickButton(which);
                    }
                }
            });
        }
        builder.show();
    }
}
