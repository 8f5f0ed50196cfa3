/*
 * Robolectric tests of MainActivity's list and grid of top-level documents and folders: listing,
 * layout switch, sorting, search, creation, renaming, swipe and checked deletion, and PIN locking.
 * seed() writes two documents, beta (d1, one page) and Alpha (d2, three pages), and two folders,
 * delta (f1, holding one empty document) and Charlie (f2, empty), with timestamps that run newest
 * to oldest as delta, beta, Alpha, Charlie. Each launch() builds a new activity and idles, so a
 * second launch shows only what was persisted to disk or settings. PIN flows are checked through
 * the started CustomPinActivity intent and completed with receiveResult.
 */
package com.dradevan;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dradevan.models.Folder;
import com.dradevan.utils.CustomPinActivity;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h900dp")
public class MainScreenTest {
    /**
     * The default order: by name with case ignored.
     */
    private static final List<String> ALL = Arrays.asList("Alpha", "beta", "Charlie", "delta");
    private File root;

    @Before
    public void seed() throws Exception {
        root = Fixtures.storage();
        Fixtures.item(root, "beta", "d1", "2021-03-01 10:00:00", 1);
        Fixtures.item(root, "Alpha", "d2", "2020-01-01 10:00:00", 3);
        Fixtures.item(root, "delta", "f1", "2022-05-05 10:00:00", -1);
        // A zero-page document inside delta, so delta's item count shows 1.
        Fixtures.item(new File(root, "f1"), "in1", "s1", "2022-05-05 10:00:00", 0);
        Fixtures.item(root, "Charlie", "f2", "2019-01-01 10:00:00", -1);
    }

    private MainActivity launch() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Lets work posted during setup finish before the test reads the views.
        idle();
        return a;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Starts at from to skip header entries, which the ListView adapter includes in its count; the
     * grid has none and starts at 0.
     */
    private static List<String> names(Adapter adapter, int from) {
        List<String> names = new ArrayList<>();
        for (int i = from; i < adapter.getCount(); i++) {
            names.add(((Folder) adapter.getItem(i)).getName());
        }
        return names;
    }

    private static List<String> listed(MainActivity a) {
        ListView list = a.findViewById(R.id.listView);
        return names(list.getAdapter(), list.getHeaderViewsCount());
    }

    private static View row(MainActivity a, String name) {
        ListView list = a.findViewById(R.id.listView);
        // Idles first so recently changed rows are laid out.
        idle();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.title);
            if (title != null && name.contentEquals(title.getText())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + name);
    }

    private static Folder stored(String path) throws Exception {
        // Reads a top-level data object from STORAGE_PATH.
        File file = new File(MainActivity.STORAGE_PATH, path + "_dataobject");
        return new Gson().fromJson(new String(Files.readAllBytes(file.toPath())), Folder.class);
    }

    private static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        // Idles so work posted by the click finishes.
        idle();
    }

    @Test
    public void listsSeededDocumentsAndFolders() {
        MainActivity a = launch();
        assertEquals(ALL, listed(a));
        // A document shows its page count and a folder the number of items inside.
        assertEquals("3 pages", ((TextView) row(a, "Alpha").findViewById(R.id.size)).getText().toString());
        assertEquals("1", ((TextView) row(a, "delta").findViewById(R.id.folder_size)).getText().toString());
    }

    @Test
    public void listingButtonSwitchesBetweenListAndGridAndKeepsTheChoice() {
        MainActivity a = launch();
        a.findViewById(R.id.listing).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.gridView).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.listView).getVisibility());
        // A new launch still shows the grid, so the choice is persisted.
        MainActivity again = launch();
        GridView grid = again.findViewById(R.id.gridView);
        assertEquals(View.VISIBLE, grid.getVisibility());
        assertEquals(ALL, names(grid.getAdapter(), 0));
        // Builds the cell for Charlie, a folder, to be reused next.
        View cell = grid.getAdapter().getView(2, null, grid); // Charlie, a folder
        new File(root, "d1/1000.jpg").delete();
        // Reusing that cell for beta after its only page file is deleted must show the docback
        // drawable, not the folder image left in the cell.
        grid.getAdapter().getView(1, cell, grid); // the cell reused for beta, whose page is gone
        // Constant states are compared because each getDrawable call returns a new drawable
        // object.
        assertSame(again.getResources().getDrawable(R.drawable.docback).getConstantState(),
                ((ImageView) cell.findViewById(R.id.icon_item)).getDrawable().getConstantState());
        again.findViewById(R.id.listing).performClick();
        assertEquals(View.VISIBLE, again.findViewById(R.id.listView).getVisibility());
        // Switching back to the list persists too.
        assertEquals(View.GONE, launch().findViewById(R.id.gridView).getVisibility());
    }

    @Test
    public void sortDialogOrdersByDateSizeAndName() throws Exception {
        // Echo is the oldest and, at ten pages, the largest document.
        Fixtures.item(root, "Echo", "d3", "2018-01-01 10:00:00", 10);
        MainActivity a = launch();
        a.findViewById(R.id.button_sort).performClick();
        click(ShadowDialog.getLatestDialog(), R.id.btn_date);
        // Date sort puts the newest first.
        assertEquals(Arrays.asList("delta", "beta", "Alpha", "Charlie", "Echo"), listed(a));
        // A new launch keeps the date order.
        assertEquals(Arrays.asList("delta", "beta", "Alpha", "Charlie", "Echo"), listed(launch()));
        a.findViewById(R.id.button_sort).performClick();
        click(ShadowDialog.getLatestDialog(), R.id.btn_size);
        // Size sort places the folders first, then documents by page count, most first: Echo 10,
        // Alpha 3, beta 1.
        assertEquals(Arrays.asList("delta", "Charlie", "Echo", "Alpha", "beta"), listed(a));
        a.findViewById(R.id.button_sort).performClick();
        click(ShadowDialog.getLatestDialog(), R.id.btn_name);
        // Name sort ignores case, so beta comes before Charlie.
        assertEquals(Arrays.asList("Alpha", "beta", "Charlie", "delta", "Echo"), listed(a));
    }

    @Test
    public void searchFiltersByNameIgnoringCase() {
        MainActivity a = launch();
        a.findViewById(R.id.btn_search).performClick();
        EditText search = a.findViewById(R.id.myEditText);
        // Search matches any part of the name, case ignored.
        search.setText("ALP");
        assertEquals(Arrays.asList("Alpha"), listed(a));
        search.setText("h");
        // h occurs in Alpha and Charlie only.
        assertEquals(Arrays.asList("Alpha", "Charlie"), listed(a));
        search.setText("");
        // An empty query brings back all four; compared as a set since the order is not pinned.
        assertEquals(new HashSet<>(ALL), new HashSet<>(listed(a)));
    }

    private static AlertDialog newFolderDialog(MainActivity a) {
        // Edit mode shows the add-folder button inside the list, found through listView.
        a.findViewById(R.id.btn_edit).performClick();
        View add = a.findViewById(R.id.listView).findViewById(R.id.add_folder);
        assertEquals(View.VISIBLE, add.getVisibility());
        add.performClick();
        idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static EditText submit(AlertDialog dialog, String name) {
        EditText field = dialog.findViewById(R.id.dialogEditText);
        field.setText(name);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Returned so the caller can read the error a rejected name leaves on the field.
        return field;
    }

    @Test
    public void editModeCreatesANewFolder() throws Exception {
        MainActivity a = launch();
        AlertDialog dialog = newFolderDialog(a);
        submit(dialog, "Receipts");
        assertFalse(dialog.isShowing());
        // The new folder's path is generated, so its data object is found by excluding the four
        // seeded ones.
        String[] made = root.list((dir, n) -> n.endsWith("_dataobject") && !n.matches("(d1|d2|f1|f2)_dataobject"));
        assertEquals(1, made.length);
        Folder folder = stored(made[0].replace("_dataobject", ""));
        assertEquals("Receipts", folder.getName());
        assertFalse(folder.getIsDoc());
        // Creating the folder also makes its directory.
        assertTrue(new File(root, folder.getPath()).isDirectory());
        assertTrue(listed(launch()).contains("Receipts"));
    }

    @Test
    public void folderNameRulesKeepTheDialogOpen() {
        MainActivity a = launch();
        AlertDialog dialog = newFolderDialog(a);
        // A name of spaces only counts as empty.
        assertEquals(a.getString(R.string.foldererror1), submit(dialog, "  ").getError().toString());
        for (String bad : new String[]{"a/b", "a\\b", "a:b", "a*b", "a?b", "a|b", "a\"b", "<a>"}) {
            // Each of these characters is rejected with the same error; the bad input is the
            // failure message.
            assertEquals(bad, a.getString(R.string.foldererror2), submit(dialog, bad).getError().toString());
        }
        // Charlie is an existing folder, so the name is taken.
        assertEquals(a.getString(R.string.alreadyfile), submit(dialog, "Charlie").getError().toString());
        assertTrue(dialog.isShowing());
        // No rejected attempt wrote a data object: still the four seeded.
        assertEquals(4, root.list((dir, n) -> n.endsWith("_dataobject")).length);
        dialog.dismiss();
        // Edit mode is still on, so the title tap opens the rename dialog.
        row(a, "beta").findViewById(R.id.title).performClick();
        idle();
        AlertDialog rename = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(a.getString(R.string.alreadyfile), submit(rename, "Alpha").getError().toString());
        // Keeping its own name is accepted and closes the dialog.
        submit(rename, "beta");
        assertFalse(rename.isShowing());
    }

    @Test
    public void renameInEditModePersists() throws Exception {
        MainActivity a = launch();
        a.findViewById(R.id.btn_edit).performClick();
        row(a, "beta").findViewById(R.id.title).performClick();
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The rename dialog opens filled with the current name.
        assertEquals("beta", ((EditText) dialog.findViewById(R.id.dialogEditText)).getText().toString());
        submit(dialog, "Bills");
        assertFalse(dialog.isShowing());
        assertEquals("Bills", stored("d1").getName());
        // Renaming keeps a document a document.
        assertTrue(stored("d1").getIsDoc());
        assertEquals(Arrays.asList("Alpha", "Bills", "Charlie", "delta"), listed(launch()));
    }

    @Test
    public void swipingARowLeftDeletesIt() {
        MainActivity a = launch();
        Fixtures.swipeDelete(a.findViewById(R.id.listView), "beta");
        // Swipe deletion removes both the directory and its data object, and the list updates in
        // place.
        assertFalse(new File(root, "d1").exists());
        assertFalse(new File(root, "d1_dataobject").exists());
        assertEquals(Arrays.asList("Alpha", "Charlie", "delta"), listed(a));
    }

    @Test
    public void searchAfterANewFolderAndASwipeDeleteListsWhatIsOnDisk() {
        MainActivity a = launch();
        submit(newFolderDialog(a), "Taxes 2024");
        EditText search = a.findViewById(R.id.myEditText);
        a.findViewById(R.id.btn_search).performClick();
        search.setText("tax");
        assertEquals(Arrays.asList("Taxes 2024"), listed(a));
        Fixtures.cancelSearch(a);
        AlertDialog again = newFolderDialog(a);
        // After cancelling the search the new name is still taken.
        assertEquals(a.getString(R.string.alreadyfile), submit(again, "Taxes 2024").getError().toString());
        again.dismiss();

        // deleted while the search shows it alone, the last of the full list
        a.findViewById(R.id.btn_search).performClick();
        search.setText("tax");
        Fixtures.swipeDelete(a.findViewById(R.id.listView), "Taxes 2024");
        Fixtures.cancelSearch(a);
        assertEquals(new HashSet<>(ALL), new HashSet<>(listed(a)));
        // Both the list and the grid show exactly the four seeds after cancelling.
        assertEquals(new HashSet<>(ALL), new HashSet<>(names(((GridView) a.findViewById(R.id.gridView)).getAdapter(), 0)));
    }

    @Test
    public void editModeDeletesTheCheckedItems() throws Exception {
        // Alpha is locked before launch, so its deletion needs the PIN.
        Folder locked = stored("d2");
        locked.setClosed(true);
        locked.setPasscode("1111");
        Fixtures.save(root, locked);
        MainActivity a = launch();
        a.findViewById(R.id.btn_edit).performClick();
        View delete = a.findViewById(R.id.delete);
        // Delete stays disabled until a row is checked.
        assertFalse(delete.isEnabled());
        row(a, "Alpha").findViewById(R.id.btn_check).performClick();
        row(a, "beta").findViewById(R.id.btn_check).performClick();
        row(a, "delta").findViewById(R.id.btn_check).performClick();
        assertTrue(delete.isEnabled());
        delete.performClick();
        // Beta and the folder delta with its contents go at once; the locked Alpha waits and stays
        // listed.
        click(ShadowDialog.getLatestDialog(), R.id.btn_delete);
        assertFalse(new File(root, "d1_dataobject").exists());
        assertFalse(new File(root, "f1").exists());
        assertFalse(new File(root, "f1_dataobject").exists());
        assertEquals(Arrays.asList("Alpha", "Charlie"), listed(a));
        // the locked one goes once its PIN is given, the unchecked ones stay
        shadowOf(a).receiveResult(pin(a, 4, 15).intent, Activity.RESULT_OK, new Intent());
        assertFalse(new File(root, "d2_dataobject").exists());
        assertFalse(new File(root, "d2").exists());
        assertTrue(new File(root, "f2_dataobject").exists());
    }

    private static IntentForResult pin(MainActivity a, int type, int request) {
        // Checks the next for-result start is CustomPinActivity with the given type and request
        // code; a missing type reads as -1 and fails.
        IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(CustomPinActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(type, started.intent.getIntExtra("type", -1));
        assertEquals(request, started.requestCode);
        // The same intent heads the plain started queue too and is taken off here, so later
        // getNextStartedActivity checks see only what follows.
        assertEquals(started.intent, shadowOf(a).getNextStartedActivity());
        return started;
    }

    @Test
    public void lockingAsksForThePinToOpenAndUnlockingClearsIt() throws Exception {
        MainActivity a = launch();
        row(a, "beta").findViewById(R.id.btn_edit).performClick();
        // Outside edit mode the row's edit button asks for a new PIN, type 0 and request 11.
        shadowOf(a).receiveResult(pin(a, 0, 11).intent, Activity.RESULT_OK, new Intent().putExtra("mPinCode", "4321"));
        assertTrue(stored("d1").getClosed());
        assertEquals("4321", stored("d1").getPasscode());
        ListView list = a.findViewById(R.id.listView);
        View row = row(a, "beta");
        list.performItemClick(row, list.getPositionForView(row), 0);
        // Opening a closed document asks for its PIN, type 4 and request 13, passing the stored
        // passcode.
        IntentForResult open = pin(a, 4, 13);
        assertEquals("4321", open.intent.getStringExtra("mOldPinCode"));
        shadowOf(a).receiveResult(open.intent, Activity.RESULT_CANCELED, null);
        // A cancelled PIN opens nothing.
        assertNull(shadowOf(a).getNextStartedActivity());
        list.performItemClick(row, list.getPositionForView(row), 0);
        shadowOf(a).receiveResult(pin(a, 4, 13).intent, Activity.RESULT_OK, null);
        Intent doc = shadowOf(a).getNextStartedActivity();
        // An OK result opens DocActivity with the document's JSON.
        assertEquals(DocActivity.class.getName(), doc.getComponent().getClassName());
        assertEquals("d1", new Gson().fromJson(doc.getStringExtra("folder"), Folder.class).getPath());
        row(a, "beta").findViewById(R.id.btn_edit).performClick();
        // The edit button on a closed row asks its PIN, request 12; OK opens it again and empties
        // the passcode.
        shadowOf(a).receiveResult(pin(a, 4, 12).intent, Activity.RESULT_OK, null);
        assertFalse(stored("d1").getClosed());
        assertEquals("", stored("d1").getPasscode());
    }
}
