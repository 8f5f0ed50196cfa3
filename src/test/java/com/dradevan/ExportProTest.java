/*
 * Robolectric tests that drive the free-use limit, the upgrade purchase and document export
 * through clicks on MainActivity, GetProActivity, DocActivity and the PIN screen. Before each
 * test, Fixtures seeds the storage root and a stub provider is registered under the media-store
 * authority. After each test, the static purchase answer is set back to unpaid. Started activities
 * are read from the shadow queue and rebuilt by hand from their intents, and results are fed back
 * with receiveResult. The helpers check and export rows, unwrap the intent inside a chooser, and
 * check the structure of a written PDF.
 */
package com.dradevan;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dradevan.models.Folder;
import com.dradevan.utils.CustomPinActivity;
import com.dradevan.utils.SessionManager;
import com.dradevan.utils.Utils;
import com.dradevan.utils.util.IabHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The free limit, the purchase that lifts it, and the export of checked documents. */
@RunWith(RobolectricTestRunner.class)
public class ExportProTest {
    /**
     * Built on the Robolectric application so the tests can preset the upgrade and e-mail before
     * an activity starts, and read back the upgrade value a purchase stores.
     */
    private final SessionManager session = new SessionManager(RuntimeEnvironment.getApplication());

    private File root;

    @Before
    public void storage() {
        // Also repoints MainActivity's static storage paths into emulated external storage and
        // creates those folders.
        root = Fixtures.storage();
        // Registered before any activity is built, so calls the app makes to the media-store
        // authority reach MediaStoreProvider.
        Robolectric.buildContentProvider(MediaStoreProvider.class).create("media");
    }

    @After
    public void reset() {
        // The purchase answer is static, so without this reset a test that sets it paid would
        // leave the next test paid as well.
        IabHelper.setAnswerPaid(false);
    }

    @Test
    public void atTheFreeLimitTheCameraLeadsToThePurchaseThatLiftsIt() throws Exception {
        // Exactly FREE_LIMIT one-page documents, which puts the user at the limit.
        for (int i = 1; i <= Utils.FREE_LIMIT; i++) Fixtures.item(root, "Doc" + i, "doc" + i, date(i), 1);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        // At the limit the camera button starts the upgrade screen instead of the camera.
        main.findViewById(R.id.take_picture).performClick();
        Intent offer = shadowOf(main).getNextStartedActivity();
        assertEquals(GetProActivity.class.getName(), offer.getComponent().getClassName());

        // Set before GetProActivity is built, so its upgrade button gets a paid answer.
        IabHelper.setAnswerPaid(true);
        GetProActivity pro = Robolectric.buildActivity(GetProActivity.class, offer).setup().get();
        pro.findViewById(R.id.btn_upgrade).performClick();
        // A paid purchase stores an upgrade value of 1 and closes the upgrade screen.
        assertEquals(1, session.getUpgrade());
        assertTrue(pro.isFinishing());
        // Cycles the main screen through pause and resume with the upgrade saved; afterwards the
        // ad view is hidden and the same camera tap starts the capture intent despite the limit.
        controller.pause().resume();
        assertEquals(View.GONE, main.findViewById(R.id.adview).getVisibility());
        main.findViewById(R.id.take_picture).performClick();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(main).getNextStartedActivity().getAction());
    }

    @Test
    public void freeLimitCountsDocumentsInFoldersAndAnUnpaidUpgradeChangesNothing() throws Exception {
        // One document short of the limit, plus a folder made by the negative page count; the
        // camera still opens, so the empty folder itself does not count.
        for (int i = 1; i < Utils.FREE_LIMIT; i++) Fixtures.item(root, "Doc" + i, "doc" + i, date(i), 1);
        Fixtures.item(root, "Folder", "folder", date(0), -1);
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.findViewById(R.id.take_picture).performClick();
        Intent camera = shadowOf(main).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The capture intent writes its picture to a file under the temporary storage folder.
        assertTrue(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath().startsWith(MainActivity.STORAGE_TMP));

        // A document inside the folder brings the count to FREE_LIMIT, so documents in folders
        // count and add_picture now leads to the offer.
        Fixtures.item(new File(root, "folder"), "Inner", "inner", date(9), 1);
        main.findViewById(R.id.add_picture).performClick();
        Intent offer = shadowOf(main).getNextStartedActivity();
        assertEquals(GetProActivity.class.getName(), offer.getComponent().getClassName());
        GetProActivity pro = Robolectric.buildActivity(GetProActivity.class, offer).setup().get();
        pro.findViewById(R.id.btn_upgrade).performClick();
        // With the answer left unpaid the upgrade value stays 0 and the screen stays open with the
        // failure toast; only the close button finishes it.
        assertEquals(0, session.getUpgrade());
        assertFalse(pro.isFinishing());
        assertEquals(pro.getString(R.string.screens_upgradefailed), ShadowToast.getTextOfLatestToast());
        pro.findViewById(R.id.btn_close).performClick();
        assertTrue(pro.isFinishing());
    }

    @Test
    public void recognizeInADocumentIsForProUsers() throws Exception {
        Fixtures.item(root, "Doc", "doc", date(1), 1);
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // Runs the queued list work so the seeded row exists as a child view.
        idle();
        ListView list = main.findViewById(R.id.listView);
        // Child and position 1 are the first row after the list's header, here the only seeded
        // document.
        list.performItemClick(list.getChildAt(1), 1, 0);
        Intent open = shadowOf(main).getNextStartedActivity();
        DocActivity doc = Robolectric.buildActivity(DocActivity.class, open).setup().get();
        doc.findViewById(R.id.plus).performClick();
        // For a user without the upgrade, the recognize button in the dialog the plus button opens
        // leads to the upgrade screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_reconize).performClick();
        assertEquals(GetProActivity.class.getName(), shadowOf(doc).getNextStartedActivity().getComponent().getClassName());

        // Once the upgrade is saved, the same two taps start no activity at all.
        session.saveUpgrade();
        doc.findViewById(R.id.plus).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_reconize).performClick();
        assertNull(shadowOf(doc).getNextStartedActivity());
    }

    @Test
    public void exportSendsOnePdfPerCheckedDocument() throws Exception {
        Fixtures.item(root, "Alpha", "alpha", date(1), 2);
        Fixtures.item(root, "Beta", "beta", date(2), 3);
        Fixtures.item(root, "Gamma", "gamma", date(3), 1);
        // The saved e-mail becomes the single recipient of the send intent.
        session.saveEmail("me@mail.example");
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        checkAndExport(main, "Alpha", "Beta");
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_pdf).performClick();

        Intent send = sent(main);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        File alpha = new File(MainActivity.STORAGE_PDF, "Alpha.pdf");
        File beta = new File(MainActivity.STORAGE_PDF, "Beta.pdf");
        // One PDF per checked document, named after its title and listed in row order.
        assertEquals(Arrays.asList(Uri.fromFile(alpha), Uri.fromFile(beta)), send.getParcelableArrayListExtra(Intent.EXTRA_STREAM));
        assertArrayEquals(new String[]{"me@mail.example"}, send.getStringArrayExtra(Intent.EXTRA_EMAIL));
        // Only the two PDFs exist in the PDF folder, so nothing is written for the unchecked
        // Gamma.
        assertEquals(2, new File(MainActivity.STORAGE_PDF).list().length);
        // Alpha was seeded with two pages and Beta with three, so each PDF must carry its own
        // document's page count.
        assertPdf(alpha, 2);
        assertPdf(beta, 3);
    }

    @Test
    public void aLockedDocumentAsksItsPinBeforeTheJpgExport() throws Exception {
        Fixtures.item(root, "Open", "open", date(1), 2);
        Folder locked = Fixtures.item(root, "Locked", "locked", date(2), 1);
        locked.setClosed(true);
        locked.setPasscode("4321");
        // item() wrote the data object before the lock fields were set, so it is written again to
        // make the document closed on disk.
        Fixtures.save(root, locked);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        checkAndExport(main, "Open", "Locked");

        ShadowActivity.IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
        // Request code 16 is the PIN prompt the export raises for a closed document among the
        // checked ones.
        assertEquals(16, asked.requestCode);
        Activity pin = Robolectric.buildActivity(CustomPinActivity.class, asked.intent).setup().get();
        // Types 4, 3, 2, 1, the passcode set above.
        for (int key : new int[]{R.id.pin_key_4, R.id.pin_key_3, R.id.pin_key_2, R.id.pin_key_1}) pin.findViewById(key).performClick();
        // The result is delivered between pause and resume, the order in which a real activity
        // gets a result back.
        controller.pause();
        shadowOf(main).receiveResult(asked.intent, shadowOf(pin).getResultCode(), shadowOf(pin).getResultIntent());
        controller.resume();
        // With the PIN given, the export dialog appears and its JPG choice sends the page files
        // themselves.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_jpg).performClick();

        List<Uri> files = sent(main).getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        // Every page image of both documents, in row order then page order, the locked one
        // included once its PIN was given.
        assertEquals(Arrays.asList(Uri.fromFile(new File(root, "open/1000.jpg")), Uri.fromFile(new File(root, "open/1001.jpg")),
                Uri.fromFile(new File(root, "locked/1000.jpg"))), files);
    }

    /** Edit mode, a tap on each named row's check mark, then export. */
    private static void checkAndExport(MainActivity main, String... names) {
        // Edit mode shows each row's check button; idling lays out the rows before they are
        // searched.
        main.findViewById(R.id.btn_edit).performClick();
        idle();
        ListView list = main.findViewById(R.id.listView);
        int checked = 0;
        // Only laid-out children after the headers are searched, so every named row must be on
        // screen.
        for (int i = list.getHeaderViewsCount(); i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (Arrays.asList(names).contains(((TextView) row.findViewById(R.id.title)).getText().toString())) {
                row.findViewById(R.id.btn_check).performClick();
                checked++;
            }
        }
        // Fails when a named row was not found, rather than exporting a smaller selection.
        assertEquals(names.length, checked);
        main.findViewById(R.id.export).performClick();
    }

    /** The intent inside the chooser the activity started last. */
    private static Intent sent(Activity activity) {
        Intent chooser;
        // Takes started intents in queue order and drops them until the first chooser, whose
        // wrapped intent is returned.
        do {
            chooser = shadowOf(activity).getNextStartedActivity();
        } while (!Intent.ACTION_CHOOSER.equals(chooser.getAction()));
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    /** A PDF a reader opens: header, trailer, every xref offset at its object, one page object per page. */
    private static void assertPdf(File pdf, int pages) throws Exception {
        // ISO-8859-1 maps each byte to one char, so string indices equal the byte offsets the xref
        // table stores.
        String text = new String(Files.readAllBytes(pdf.toPath()), StandardCharsets.ISO_8859_1);
        assertTrue(text.startsWith("%PDF-1."));
        assertTrue(text.trim().endsWith("%%EOF"));
        // The lookahead skips /Type /Pages, the page-tree node, so only page objects are counted.
        Matcher page = Pattern.compile("/Type /Page(?!s)").matcher(text);
        int found = 0;
        while (page.find()) found++;
        assertEquals(pages, found);
        // The number between the last startxref and the last %%EOF; adding 9 skips the word
        // startxref itself.
        int xref = Integer.parseInt(text.substring(text.lastIndexOf("startxref") + 9, text.lastIndexOf("%%EOF")).trim());
        // That offset must land exactly on the xref keyword.
        assertTrue(text.startsWith("xref", xref));
        // In-use entries: a ten-digit byte offset, generation 00000 and n.
        Matcher entry = Pattern.compile("(\\d{10}) 00000 n").matcher(text.substring(xref));
        int object = 1;
        while (entry.find()) assertTrue(text.startsWith(object++ + " 0 obj", Integer.parseInt(entry.group(1))));
        // Expected object count per page count: two pages give 2 + 3 × 2 = 8 entries, three pages
        // give 11.
        assertEquals(2 + 3 * pages, object - 1);
    }

    /** The device's media store, which a camera intent's file Uri passes through (the host has none); it keeps the Uri. */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * Answers every call, whatever the method name, with a bundle holding a file Uri built
         * from the string argument.
         */
        @Override public Bundle call(String method, String path, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
            return out;
        }
        /**
         * True marks the provider as loaded; the data operations below are inert, returning null
         * or zero rows.
         */
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String s, String[] a) { return 0; }
    }

    private static String date(int day) {
        // Appends the day number to a fixed year-and-month prefix, at ten o'clock.
        return "2024-01-0" + day + " 10:00:00";
    }

    private static void idle() {
        // Runs every task queued on the main looper, so posted list updates and dialogs exist
        // before the test reads them.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
