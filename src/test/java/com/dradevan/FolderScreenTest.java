/*
 * Robolectric tests of FolderActivity opened on one folder: renaming, locking, deleting, searching
 * and sorting the documents inside it. seed() writes a folder Box (path f1) holding beta, Alpha
 * and Gamma with 1, 3 and 10 pages and timestamps that run oldest to newest as Alpha, beta, Gamma,
 * plus a top-level document Other. open() builds a new activity from the seeded Folder each time,
 * so a second open shows only what was persisted. Rows are exercised through views built from the
 * activity's adapter, and results are checked in the data objects on disk through stored().
 */
package com.dradevan;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.dradevan.models.Folder;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FolderScreenTest {
    private File root, box;
    private Folder folder;

    @Before
    public void seed() throws Exception {
        root = Fixtures.storage();
        // Kept so open() can send it as the intent's folder JSON; later renames do not change this
        // object.
        folder = Fixtures.item(root, "Box", "f1", "2022-05-05 10:00:00", -1);
        Fixtures.item(root, "Other", "d9", "2022-05-05 10:00:00", 1);
        box = new File(root, "f1");
        Fixtures.item(box, "beta", "s1", "2021-03-01 10:00:00", 1);
        Fixtures.item(box, "Alpha", "s2", "2020-01-01 10:00:00", 3);
        Fixtures.item(box, "Gamma", "s3", "2022-01-01 10:00:00", 10);
    }

    /** Opened as MainActivity.ShowFolderActivity does. */
    private FolderActivity open() {
        // The key list carries the top-level names; the folder's own rename is refused against
        // them, while a document inside may take one.
        Intent show = new Intent().putExtra("folder", new Gson().toJson(folder))
                .putStringArrayListExtra("key", new ArrayList<>(Arrays.asList("Box", "Other")));
        return Robolectric.buildActivity(FolderActivity.class, show).setup().get();
    }

    private static List<String> listed(FolderActivity a) {
        List<String> names = new ArrayList<>();
        // Adapter order is the displayed order, so these indices are list positions.
        for (int i = 0; i < a.adapter.getCount(); i++) names.add(((Folder) a.adapter.getItem(i)).getName());
        return names;
    }

    private static void tap(FolderActivity a, String name, int id) {
        // Builds a new row view for the named item and clicks one of its views; the view is not
        // attached to listView. Idling afterwards lets posted work and dialogs appear.
        a.adapter.getView(listed(a).indexOf(name), null, a.listView).findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static EditText submit(String name) {
        // Works on whichever AlertDialog is latest, so after a rejected name the same dialog is
        // filled again.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText field = dialog.findViewById(R.id.dialogEditText);
        field.setText(name);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        return field;
    }

    private static Folder stored(File dir, String path) throws Exception {
        return new Gson().fromJson(new String(Files.readAllBytes(new File(dir, path + "_dataobject").toPath())), Folder.class);
    }

    @Test
    public void renamesADocumentInsideAndTheFolderItself() throws Exception {
        FolderActivity a = open();
        // Edit mode makes a row's title open the rename dialog.
        a.btn_edit.performClick();
        tap(a, "beta", R.id.title);
        // Alpha already exists in the folder, so the name is refused and the dialog stays open.
        assertEquals(a.getString(R.string.alreadyfile), submit("Alpha").getError().toString());
        // Other is a top-level name, yet a document inside may take it; the change lands in box's
        // data object, and the top-level Other is untouched.
        submit("Other");
        assertEquals("Other", stored(box, "s1").getName());
        assertFalse(new File(root, "s1_dataobject").exists());
        assertEquals("Other", stored(root, "d9").getName());
        a.btn_edit.performClick();
        // With edit mode toggled off, the title tap renames the folder itself, which does clash
        // with the top-level Other.
        a.title.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(a.getString(R.string.alreadyfile), submit("Other").getError().toString());
        submit("Bin");
        assertEquals("Bin", a.title.getText().toString());
        assertEquals("Bin", stored(root, "f1").getName());
        // Renaming keeps it a folder.
        assertFalse(stored(root, "f1").getIsDoc());
        // A new screen lists the contents by name with case ignored, beta now shown as Other.
        assertEquals(Arrays.asList("Alpha", "Gamma", "Other"), listed(open()));
    }

    @Test
    public void locksADocumentInsideAndDeletesTheCheckedOnes() throws Exception {
        FolderActivity a = open();
        // The row's edit button outside edit mode starts the lock prompt, request code 11; the
        // returned mPinCode becomes the passcode and the document is closed.
        tap(a, "Alpha", R.id.btn_edit);
        IntentForResult lock = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(11, lock.requestCode);
        shadowOf(a).receiveResult(lock.intent, Activity.RESULT_OK, new Intent().putExtra("mPinCode", "1234"));
        assertEquals("1234", stored(box, "s2").getPasscode());
        assertTrue(stored(box, "s2").getClosed());
        a.btn_edit.performClick();
        tap(a, "Alpha", R.id.btn_check);
        tap(a, "beta", R.id.btn_check);
        // Of the two checked, beta is deleted at once, directory and data object; the closed Alpha
        // waits for its PIN.
        a.delete.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_delete).performClick();
        assertFalse(new File(box, "s1").exists());
        assertFalse(new File(box, "s1_dataobject").exists());
        IntentForResult pin = shadowOf(a).getNextStartedActivityForResult();
        // Request 15 carries the stored passcode as mOldPinCode; an OK result with no data
        // completes Alpha's deletion.
        assertEquals(15, pin.requestCode);
        assertEquals("1234", pin.intent.getStringExtra("mOldPinCode"));
        shadowOf(a).receiveResult(pin.intent, Activity.RESULT_OK, null);
        assertFalse(new File(box, "s2_dataobject").exists());
        assertTrue(new File(box, "s3_dataobject").exists());
        assertEquals(Arrays.asList("Gamma"), listed(open()));
        // Deleting inside the folder leaves the folder's own data object.
        assertTrue(new File(root, "f1_dataobject").exists());
    }

    @Test
    public void aRowSwipeDeletedDuringASearchStaysGone() {
        FolderActivity a = open();
        a.btn_search.performClick();
        // An empty query shows the full list in its current order.
        a.myEditText.setText("");
        List<String> all = listed(a);
        String last = all.get(2); // the last of the full list, so that no index lines up
        // Lowercasing checks that the match ignores case.
        a.myEditText.setText(last.toLowerCase());
        assertEquals(Arrays.asList(last), listed(a));
        Fixtures.swipeDelete(a.listView, last);
        Fixtures.cancelSearch(a);
        // Compared as sets, since the order after cancelling is not pinned; the swipe deletion
        // must survive the cancel.
        assertEquals(new HashSet<>(all.subList(0, 2)), new HashSet<>(listed(a)));
        // Two data objects remain in the folder on disk.
        assertEquals(2, box.list((dir, n) -> n.endsWith("_dataobject")).length);
    }

    @Test
    public void sortsAndSearchesInsideTheFolderAndBackFinishes() {
        FolderActivity a = open();
        // Default order is by name with case ignored.
        assertEquals(Arrays.asList("Alpha", "beta", "Gamma"), listed(a));
        a.button_sort.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_date).performClick();
        // Date sort puts the newest first.
        assertEquals(Arrays.asList("Gamma", "beta", "Alpha"), listed(a));
        a.button_sort.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_size).performClick();
        // Size sort puts the most pages first: 10, 3, 1.
        assertEquals(Arrays.asList("Gamma", "Alpha", "beta"), listed(a));
        a = open();
        // A new screen keeps the size order, so the choice persists.
        assertEquals(Arrays.asList("Gamma", "Alpha", "beta"), listed(a));
        a.btn_search.performClick();
        // M matches only Gamma, with case ignored.
        a.myEditText.setText("M");
        assertEquals(Arrays.asList("Gamma"), listed(a));
        a.myEditText.setText("ALP");
        assertEquals(Arrays.asList("Alpha"), listed(a));
        // On this screen btn_setting acts as back and finishes the activity.
        a.findViewById(R.id.btn_setting).performClick();
        assertTrue(a.isFinishing());
    }
}
