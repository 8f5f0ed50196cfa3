/*
 * Test helpers over the app's on-disk layout and its touch-driven list gestures. storage() grants
 * permissions, points MainActivity's three static storage paths into emulated external storage and
 * creates them, so it runs before an activity reads those paths. item() makes a directory of
 * solid-colour JPEG pages and, through save(), a Gson data object beside it in the parent; tests
 * call save() again after changing a Folder to rewrite that file. swipeDelete() and cancelSearch()
 * send synthetic touch events rather than clicks.
 */
package com.dradevan;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dradevan.models.Folder;
import com.google.gson.Gson;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Seeds the app's storage the way the app itself writes it, and works the lists' swipe menu and search, for the tests. */
public final class Fixtures {
    private Fixtures() {
    }

    /** Grants storage and camera (the user's "allow") and returns the documents root. */
    public static File storage() {
        Application app = RuntimeEnvironment.getApplication();
        // Granted up front so the app finds storage and camera already allowed.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        File pack = new File(Environment.getExternalStorageDirectory(), "Android/data/com.dradevan");
        // Static fields, overwritten each time this runs.
        MainActivity.STORAGE_PATH = new File(pack, "Folders").getAbsolutePath();
        MainActivity.STORAGE_TMP = new File(pack, "Tmp").getAbsolutePath();
        MainActivity.STORAGE_PDF = new File(pack, "Pdf").getAbsolutePath();
        new File(MainActivity.STORAGE_PATH).mkdirs();
        new File(MainActivity.STORAGE_TMP).mkdirs();
        new File(MainActivity.STORAGE_PDF).mkdirs();
        return new File(MainActivity.STORAGE_PATH);
    }

    /** A document (or folder when pages < 0) named name under parent, with pages JPEG pages. */
    public static Folder item(File parent, String name, String path, String date, int pages) throws IOException {
        // Negative pages make a folder (isDoc false) with no page files; zero makes a document
        // with no pages.
        Folder item = new Folder(name, path, false, "", false, date, pages >= 0);
        File dir = new File(parent, path);
        dir.mkdirs();
        for (int i = 0; i < pages; i++) {
            // Pages are named 1000.jpg, 1001.jpg and so on, each 40 by 60 in one colour whose
            // green part grows by 30 per page.
            jpeg(new File(dir, (1000 + i) + ".jpg"), 40, 60, Color.rgb(200, 30 * i, 50));
        }
        // The data object goes into parent, beside the directory, not inside it.
        save(parent, item);
        return item;
    }

    /** Writes item's data object beside its directory, as the app does. */
    public static void save(File parent, Folder item) throws IOException {
        // For path d1 this writes d1_dataobject next to the d1 directory, replacing any earlier
        // one.
        FileWriter writer = new FileWriter(new File(parent, item.getPath() + "_dataobject"));
        writer.append(new Gson().toJson(item));
        writer.close();
    }

    /** Swipes the row titled name in list to the left and taps Delete in the menu that opens. */
    public static void swipeDelete(ListView list, String name) {
        // Idles first so the rows are laid out before they are searched.
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView title = row.findViewById(R.id.title);
            if (title != null && name.contentEquals(title.getText())) {
                // Touches the row's vertical centre so the events hit that row.
                float y = row.getTop() + row.getHeight() / 2f;
                long t = SystemClock.uptimeMillis();
                // Down at x 250, move to 150, up at 60 over 100 ms: a 190-pixel drag to the left.
                list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 250, y, 0));
                list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 150, y, 0));
                list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 60, y, 0));
                // The swipe menu is the latest popup window; its first child must be the Delete
                // entry.
                LinearLayout menu = (LinearLayout) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
                TextView delete = (TextView) menu.getChildAt(0);
                assertEquals("Delete", delete.getText().toString());
                delete.performClick();
                return;
            }
        }
        // Only laid-out children are searched, so a row off screen counts as missing.
        throw new AssertionError("no row " + name);
    }

    /** Touches the search's cancel button. */
    public static void cancelSearch(Activity a) {
        // Only a down event is sent, which these tests rely on to cancel the search; performClick
        // reaches a click listener but not a touch listener.
        a.findViewById(R.id.btn_cancel).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
    }

    public static File jpeg(File file, int width, int height, int color) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        FileOutputStream out = new FileOutputStream(file);
        // Quality 100 over one flat colour; the file is returned so callers can chain.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        out.close();
        return file;
    }
}
