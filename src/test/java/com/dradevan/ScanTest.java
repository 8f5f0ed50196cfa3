/*
 * Drives the scan screens end to end under Robolectric with native graphics, so bitmaps are really
 * decoded, cropped and compared pixel by pixel. Each test builds activities from intents and feeds
 * them picked results, clicks or touch drags. After each step that posts work, it calls idle() to
 * run the main looper. It then checks the files the app wrote under the fixture storage root. The
 * helpers chain as pick, cropStarted and build to reach the crop screen, and nextFilterDone takes
 * that screen through the filter step to saving.
 */
package com.dradevan;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.dradevan.fragments.CropFragment.CropView;
import com.dradevan.models.Folder;
import com.dradevan.models.Picture;
import com.dradevan.utils.SessionManager;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.util.ArrayList;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Scanning: pick a picture, crop it, filter it into a page of a new or an open document; the page slider. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScanTest {
    /**
     * Fixture storage root for documents; each document is read back as a directory plus a sibling
     * <name>_dataobject JSON file.
     */
    File root;
    /**
     * Picked picture, written beside root rather than inside it so listings of root show only what
     * the app wrote; the empty-root check after a cancelled crop relies on this.
     */
    File src;

    @Before
    public void setUp() throws Exception {
        root = Fixtures.storage();
        // 200x100: left half red, right half noise
        Bitmap bitmap = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        // A fixed seed makes the noise, and so the JPEG bytes and their size, the same on every
        // run.
        Random random = new Random(1);
        for (int x = 0; x < 200; x++)
            for (int y = 0; y < 100; y++)
                bitmap.setPixel(x, y, x < 100 ? Color.RED : Color.rgb(random.nextInt(256), random.nextInt(256), random.nextInt(256)));
        // The parent of root, not root itself, so neither listFiles(File::isDirectory) nor
        // root.list() ever counts this file.
        src = new File(root.getParentFile(), "picked.jpg");
        FileOutputStream out = new FileOutputStream(src);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        out.close();
    }

    @Test
    public void scanNewDocumentFromGallery() throws Exception {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // The main list sends _fromDoc "0", where an open document sends "1" (see
        // addPageToDocument).
        CropFilterActivity crop = cropStarted(main.get(), src);
        assertEquals("0", crop.getIntent().getStringExtra("_fromDoc"));
        CropView view = crop.findViewById(R.id.crop_view);
        // drag the bottom-right corner to image point (80, 50)
        float scale = Math.min(view.getWidth() / 200f, view.getHeight() / 100f);
        // The image is fitted with one uniform scale and centred; for a 400x400 view, scale =
        // min(2, 4) = 2, left = 0 and top = 100, so the corner starts at (400, 300) and ends at
        // (161, 201).
        float left = (view.getWidth() - 200 * scale) / 2, top = (view.getHeight() - 100 * scale) / 2;
        drag(view, left + 200 * scale, top + 100 * scale, left + 80.5f * scale, top + 50.5f * scale);
        nextFilterDone(crop, R.id.filter_grey);
        assertTrue(crop.isFinishing());

        // Only the new document's directory is expected under root; its metadata file sits beside
        // it and is not a directory.
        File[] docs = root.listFiles(File::isDirectory);
        assertEquals(1, docs.length);
        Folder doc = new Gson().fromJson(new FileReader(new File(root, docs[0].getName() + "_dataobject")), Folder.class);
        File[] pages = docs[0].listFiles();
        assertEquals(1, pages.length);
        Bitmap page = BitmapFactory.decodeFile(pages[0].getPath());
        assertEquals(80, page.getWidth());
        assertEquals(50, page.getHeight());
        // Corner, middle and far corner of the 80x50 crop, all at x < 100 in the source, so the
        // grey filter must turn each into one even grey level.
        for (int[] p : new int[][] {{3, 3}, {40, 25}, {76, 46}}) {
            int c = page.getPixel(p[0], p[1]);
            assertTrue(Math.abs(Color.red(c) - Color.green(c)) <= 4 && Math.abs(Color.green(c) - Color.blue(c)) <= 4);
            assertTrue(Color.red(c) > 40 && Color.red(c) < 70); // from the red half
        }
        // Working copies in the temporary folder are expected to be gone once the page is saved.
        assertEquals(0, new File(MainActivity.STORAGE_TMP).list().length);

        // Pausing and resuming makes the main screen reload its list, which must now include the
        // document the crop screen wrote.
        main.pause().resume();
        ListView list = main.get().findViewById(R.id.listView);
        assertEquals(2, list.getCount()); // search header + the new document
        assertEquals(doc.getName(), ((Folder) list.getItemAtPosition(1)).getName());
    }

    @Test
    public void addPageToDocument() throws Exception {
        // Fixture document d1 with two pages, opened in DocActivity.
        ActivityController<DocActivity> doc = docActivity(2);
        CropFilterActivity crop = cropStarted(doc.get(), src);
        assertEquals("1", crop.getIntent().getStringExtra("_fromDoc"));
        // From a document, the crop screen also gets that document's directory as its target
        // folder.
        assertEquals(new File(root, "d1").getPath(), crop.getIntent().getStringExtra("_pathFolder"));
        nextFilterDone(crop, R.id.filter_original);
        assertTrue(crop.isFinishing());
        // The two fixture pages plus the new one, counted as files in d1.
        assertEquals(3, new File(root, "d1").list().length);
        doc.pause().resume();
        assertEquals(3, ((ListView) doc.get().findViewById(R.id.listView)).getCount());
    }

    @Test
    public void sliderDeletesCropsAndSignsPage() throws Exception {
        DocActivity doc = docActivity(4).get();
        ListView list = doc.findViewById(R.id.listView);
        String third = ((Picture) list.getItemAtPosition(2)).getPath();
        // Clicking the third row opens the page slider on it; the counter is 1-based, so position
        // 2 of 4 shows 3/4.
        list.performItemClick(null, 2, 2);
        idle();
        assertEquals("3/4", ((TextView) doc.findViewById(R.id.slider_count)).getText().toString());
        // Slider pages are tagged with their file path, so the page shown is found by tag.
        assertNotNull(doc.findViewById(R.id.slider_pager).findViewWithTag(third));
        doc.findViewById(R.id.slider_delete).performClick();
        assertFalse(new File(third).exists());
        // After the delete, the slider stays at the same slot, which is now the last of three.
        assertEquals("3/3", ((TextView) doc.findViewById(R.id.slider_count)).getText().toString());
        doc.findViewById(R.id.slider_back).performClick();
        idle();
        assertEquals(3, list.getCount());

        String page = ((Picture) list.getItemAtPosition(2)).getPath();
        list.performItemClick(null, 2, 2);
        idle();
        doc.findViewById(R.id.slider_crop).performClick();
        Intent intent = shadowOf(doc).getNextStartedActivity();
        // The crop screen is given the page to overwrite through _oldPicture.
        assertEquals(page, intent.getStringExtra("_oldPicture"));
        assertEquals("1", intent.getStringExtra("_fromDoc"));
        CropFilterActivity crop = build(intent);
        CropView view = crop.findViewById(R.id.crop_view);
        // the 40x60 page's bottom-right corner dragged to image point (40, 50)
        float scale = Math.min(view.getWidth() / 40f, view.getHeight() / 60f);
        // The fitting is the same as in scanNewDocumentFromGallery, but for 40x60: in a 400x400
        // view, scale = min(10, 6.67) = 6.67, left = 66.7 and top = 0, so only y moves, from 400
        // to 336.7.
        float left = (view.getWidth() - 40 * scale) / 2, top = (view.getHeight() - 60 * scale) / 2;
        drag(view, left + 40 * scale, top + 60 * scale, left + 40 * scale, top + 50.5f * scale);
        nextFilterDone(crop, R.id.filter_original);
        // Still three files, so the cropped page replaced the old one instead of being added.
        assertEquals(3, new File(page).getParentFile().list().length);
        assertEquals(50, BitmapFactory.decodeFile(page).getHeight()); // replaced in place (was 40x60)

        // Signing from the slider starts at step 1 with one page path; the folder-wide start below
        // uses step 0.
        doc.findViewById(R.id.slider_sign).performClick();
        intent = shadowOf(doc).getNextStartedActivity();
        assertEquals(SignActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(1, intent.getIntExtra("_firststep", 0));
        assertEquals(page, intent.getStringExtra("_pathPicture"));
    }

    @Test
    public void pagesFollowTheOrderTheyWereTaken() throws Exception {
        // Empty fixture document; its pages are written after the activity is up and loaded by
        // pause and resume.
        ActivityController<DocActivity> doc = docActivity(0);
        List<String> pages = writtenOutOfOrder(new File(root, "d1"));
        doc.pause().resume();
        ListView list = doc.get().findViewById(R.id.listView);
        // The list must follow name order, which for these equal-length numeric names is numeric
        // order, not the order the files were written in.
        for (int i = 0; i < pages.size(); i++) {
            assertEquals(pages.get(i), ((Picture) list.getItemAtPosition(i)).getPath());
        }
        list.performItemClick(null, 0, 0);
        idle();
        doc.get().findViewById(R.id.slider_crop).performClick();
        // The slider's first page is also the first in name order.
        assertEquals(pages.get(0), shadowOf(doc.get()).getNextStartedActivity().getStringExtra("_oldPicture"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The main list's Folder entry and the sign screen's choices must keep the same order.
        assertEquals(pages, ((Folder) main.adapter.getItem(0)).getListpictures());
        // Step 0 with a folder path makes the sign screen list that folder's pages to choose from.
        Intent choose = new Intent().putExtra("_firststep", 0).putExtra("_pathFolder", new File(root, "d1").getPath());
        ListView choices = Robolectric.buildActivity(SignActivity.class, choose).setup().get().findViewById(R.id.listView);
        idle();
        assertEquals(pages.get(0), ((Picture) choices.getItemAtPosition(0)).getPath());

        // A nested case: d2 inside box, whose pages FolderActivity must order the same way.
        Folder box = Fixtures.item(root, "Box", "box", "2020-01-01 10:00:00", -1);
        Fixtures.item(new File(root, "box"), "Inside", "d2", "2020-01-01 10:00:00", 0);
        List<String> inside = writtenOutOfOrder(new File(root, "box/d2"));
        Intent show = new Intent(RuntimeEnvironment.getApplication(), FolderActivity.class)
                .putExtra("folder", new Gson().toJson(box)).putStringArrayListExtra("key", new ArrayList<>(Arrays.asList("Box")));
        FolderActivity folder = Robolectric.buildActivity(FolderActivity.class, show).setup().get();
        assertEquals(inside, ((Folder) folder.adapter.getItem(0)).getListpictures());
    }

    @Test
    public void editModeDeletesCheckedPagesThenDocument() throws Exception {
        // Three pages; the one at row 2 stays unchecked and must survive.
        DocActivity doc = docActivity(3).get();
        ListView list = doc.findViewById(R.id.listView);
        String kept = ((Picture) list.getItemAtPosition(2)).getPath();
        doc.findViewById(R.id.btn_edit).performClick();
        idle();
        // In edit mode each row has a check box; the first two rows are checked.
        list.getChildAt(0).findViewById(R.id.check).performClick();
        list.getChildAt(1).findViewById(R.id.check).performClick();
        Button delete = pressDelete(doc);
        // The button names what will be deleted: the count of checked pages here, the whole
        // document below.
        assertEquals("Delete 2 pages", delete.getText().toString());
        delete.performClick();
        // Only the unchecked page's file is left in d1.
        assertEquals(Arrays.asList(new File(kept).getName()), Arrays.asList(new File(root, "d1").list()));
        assertEquals(1, list.getCount());

        doc.findViewById(R.id.btn_edit).performClick(); // nothing checked: the whole document
        delete = pressDelete(doc);
        assertEquals("Delete document", delete.getText().toString());
        delete.performClick();
        // Deleting the document removes both its directory and its _dataobject file, then closes
        // the screen.
        assertFalse(new File(root, "d1").exists());
        assertFalse(new File(root, "d1_dataobject").exists());
        assertTrue(doc.isFinishing());
    }

    @Test
    public void cropFrameStaysInsideImageAndBackReturnsToCrop() throws Exception {
        // No document and no folder, because this crop is only cancelled.
        CropFilterActivity crop = build(cropIntent("0", "", ""));
        CropView view = crop.findViewById(R.id.crop_view);
        Rect whole = new Rect(0, 0, 200, 100);
        // top-left corner dragged past the opposite one and off the view: inside, at least 50 px
        float scale = Math.min(view.getWidth() / 200f, view.getHeight() / 100f);
        // Starts on the top-left corner of the fitted image and ends 100 px past the bottom-right
        // of the view.
        drag(view, (view.getWidth() - 200 * scale) / 2, (view.getHeight() - 100 * scale) / 2, view.getWidth() + 100, view.getHeight() + 100);
        // The corner is held inside the image and at least 50 px from the fixed bottom-right
        // corner: 200 - 50 = 150 and 100 - 50 = 50.
        assertEquals(new Rect(150, 50, 200, 100), view.getCropRect());

        crop.findViewById(R.id.btn_next).performClick();
        idle();
        crop.findViewById(R.id.btn_back).performClick(); // filter step back: crop the original again
        idle();
        assertFalse(crop.isFinishing());
        // The frame is reset to the whole 200x100 image, not the 50x50 frame set before Next.
        assertEquals(whole, ((CropView) crop.findViewById(R.id.crop_view)).getCropRect());
        crop.findViewById(R.id.btn_cancel).performClick();
        assertTrue(crop.isFinishing());
        // Cancelling writes nothing under root.
        assertEquals(0, root.list().length);
    }

    @Test
    public void aReCreatedCropScreenStaysOnTheFilterStep() throws Exception {
        Fixtures.item(root, "Doc", "d1", "2020-01-01 10:00:00", 0);
        // Crop from a document screen with no old picture, so the result is a new page in d1.
        ActivityController<CropFilterActivity> controller =
                Robolectric.buildActivity(CropFilterActivity.class, cropIntent("1", new File(root, "d1").getPath(), "")).setup();
        idle();
        controller.get().findViewById(R.id.btn_next).performClick();
        idle();
        CropFilterActivity crop = controller.recreate().get(); // e.g. the device turned
        idle();
        // Done is pressed without Next, which only works if the recreated screen came back on the
        // filter step.
        crop.findViewById(R.id.btn_done).performClick();
        idle();
        assertTrue(crop.isFinishing());
        assertEquals(1, new File(root, "d1").list().length);
    }

    @Test
    public void savingFollowsQualityAndNeedsTheFolder() throws Exception {
        File dir = new File(root, "d1");
        Fixtures.item(root, "Doc", "d1", "2020-01-01 10:00:00", 0);
        SessionManager session = new SessionManager(RuntimeEnvironment.getApplication());
        // Indexed by image type; the loop visits types 0 and 2 only.
        long[] sizes = new long[3];
        for (int type = 0; type <= 2; type += 2) {
            session.saveImageType(type);
            // Given as _oldPicture, this path is where the page must be written, so its size can
            // be read right after.
            File out = new File(dir, type + ".jpg");
            nextFilterDone(build(cropIntent("1", dir.getPath(), out.getPath())), R.id.filter_original);
            sizes[type] = out.length();
        }
        // From the same source and crop, type 0 must give a non-empty file smaller than type 2.
        assertTrue(sizes[0] > 0 && sizes[0] < sizes[2]);
        File blocked = new File(dir, "blocked.jpg");
        blocked.mkdir(); // where the page goes, a directory stands: the copy cannot be written
        CropFilterActivity failed = build(cropIntent("1", dir.getPath(), blocked.getPath()));
        nextFilterDone(failed, R.id.filter_original);
        // On a failed write the screen stays open, and the working copy stays in the temporary
        // folder.
        assertEquals("The page could not be saved", ShadowToast.getTextOfLatestToast());
        assertFalse(failed.isFinishing());
        assertTrue(new File(MainActivity.STORAGE_TMP).list().length > 0);

        // A folder that does not exist is reported, and the screen closes without creating it.
        File gone = new File(root, "gone");
        CropFilterActivity crop = build(cropIntent("1", gone.getPath(), ""));
        nextFilterDone(crop, R.id.filter_original);
        assertEquals("The storage folder is not available", ShadowToast.getTextOfLatestToast());
        assertTrue(crop.isFinishing());
        assertFalse(gone.exists());
    }

    @Test
    public void pickCancelledOrWithoutTmpStartsNoCrop() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A cancelled pick must start nothing.
        shadowOf(main).receiveResult(pick(main), Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(main).getNextStartedActivity());
        // With the temporary folder gone, even an OK pick must start nothing and show the storage
        // toast.
        new File(MainActivity.STORAGE_TMP).delete();
        shadowOf(main).receiveResult(pick(main), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(src)));
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals("The storage folder is not available", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void scanInAFolderNamesTheNewDocumentUniquely() throws Exception {
        new SessionManager(RuntimeEnvironment.getApplication()).saveUpgrade(); // past the free limit
        long now = System.currentTimeMillis();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH.mm.ss", Locale.US);
        // For each of the next 20 seconds, both the plain timestamp name and its " (1)" form are
        // taken, so whichever second names the new document, the first free name ends in " (2)".
        // The 20 seconds leave room for the time the test takes.
        for (int s = 0; s < 20; s++) { // the names the next seconds give, each taken twice
            String name = format.format(new Date(now + s * 1000L));
            // These names sit at root while the new document goes into box, so the expected " (2)"
            // means root-level names count too.
            Fixtures.item(root, name, "n" + s, "2020-01-01 10:00:00", 1);
            Fixtures.item(root, name + " (1)", "m" + s, "2020-01-01 10:00:00", 1);
        }
        Folder box = Fixtures.item(root, "Box", "box", "2020-01-01 10:00:00", -1);
        Intent show = new Intent(RuntimeEnvironment.getApplication(), FolderActivity.class)
                .putExtra("folder", new Gson().toJson(box)).putStringArrayListExtra("key", new ArrayList<>(Arrays.asList("Box")));
        ActivityController<FolderActivity> folder = Robolectric.buildActivity(FolderActivity.class, show).setup();
        CropFilterActivity crop = cropStarted(folder.get(), src);
        // Scanning from a folder targets that folder's directory.
        assertEquals(new File(root, "box").getPath(), crop.getIntent().getStringExtra("_pathFolder"));
        nextFilterDone(crop, R.id.filter_original);

        File[] docs = new File(root, "box").listFiles(File::isDirectory);
        assertEquals(1, docs.length);
        // Here the metadata file sits beside the document, inside box.
        Folder doc = new Gson().fromJson(new FileReader(new File(docs[0].getPath() + "_dataobject")), Folder.class);
        assertTrue(doc.getName(), doc.getName().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d\\.\\d\\d\\.\\d\\d \\(2\\)"));
        folder.pause().resume();
        ListView list = folder.get().findViewById(R.id.listView);
        // After the reload, the new document is expected as the last row of the folder's list.
        assertEquals(doc.getName(), ((Folder) list.getItemAtPosition(list.getCount() - 1)).getName());
    }

    /**
     * Presses the add button and takes the chooser it starts for result with request 102. The
     * chooser is also queued among started activities, so clearing them makes cropStarted's
     * getNextStartedActivity return the crop screen instead.
     */
    private static Intent pick(Activity from) {
        from.findViewById(R.id.add_picture).performClick();
        IntentForResult pick = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(102, pick.requestCode);
        assertEquals(Intent.ACTION_CHOOSER, pick.intent.getAction());
        shadowOf(from).clearNextStartedActivities();
        return pick.intent;
    }

    /**
     * Answers the chooser with the picked file's URI, checks that the crop screen is started with
     * that URI under "URI", and builds that screen.
     */
    private CropFilterActivity cropStarted(Activity from, File picture) {
        shadowOf(from).receiveResult(pick(from), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(CropFilterActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(Uri.fromFile(picture), intent.getParcelableExtra("URI"));
        return build(intent);
    }

    /**
     * Makes fixture document d1 with the given number of pages and opens it with the extras the
     * tests give DocActivity: the Folder as JSON, the storage root and a one-name key list.
     */
    private ActivityController<DocActivity> docActivity(int pages) throws Exception {
        Folder folder = Fixtures.item(root, "Doc", "d1", "2020-01-01 10:00:00", pages);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DocActivity.class)
                .putExtra("folder", new Gson().toJson(folder)).putExtra("mainpath", root.getPath())
                .putStringArrayListExtra("key", new ArrayList<>(Arrays.asList("Doc")));
        ActivityController<DocActivity> doc = Robolectric.buildActivity(DocActivity.class, intent).setup();
        idle();
        return doc;
    }

    /** Pages named as CropFilterActivity names them, written out of name order; their paths in name order. */
    private static List<String> writtenOutOfOrder(File dir) throws Exception {
        // Thirteen-character names that differ in one digit, so name order and numeric order
        // agree.
        List<String> pages = new ArrayList<>();
        for (int i = 1; i <= 6; i++) {
            pages.add(new File(dir, "170000000" + i + "000.jpg").getPath());
        }
        // The write order 4, 1, 6, 3, 5, 2 keeps creation order apart from name order; each page
        // is a plain white 40x60 image.
        for (int i : new int[] {4, 1, 6, 3, 5, 2}) {
            Fixtures.jpeg(new File(pages.get(i - 1)), 40, 60, Color.WHITE);
        }
        return pages;
    }

    /**
     * Crop intent for src with the given document flag, target folder and page to replace; the
     * tests pass "" where there is no folder or old page.
     */
    private Intent cropIntent(String fromDoc, String folder, String old) {
        return new Intent(RuntimeEnvironment.getApplication(), CropFilterActivity.class).putExtra("URI", Uri.fromFile(src))
                .putExtra("_fromDoc", fromDoc).putExtra("_pathFolder", folder).putExtra("_oldPicture", old);
    }

    /**
     * Builds and starts the crop screen, then idles so any work it posts at start has finished.
     */
    private static CropFilterActivity build(Intent intent) {
        CropFilterActivity crop = Robolectric.buildActivity(CropFilterActivity.class, intent).setup().get();
        idle();
        return crop;
    }

    /**
     * Next, then idle so the filter step is shown, pick the filter, Done, and idle again so saving
     * and finishing complete before the assertions.
     */
    private static void nextFilterDone(Activity crop, int filter) {
        crop.findViewById(R.id.btn_next).performClick();
        idle();
        crop.findViewById(filter).performClick();
        crop.findViewById(R.id.btn_done).performClick();
        idle();
    }

    /**
     * Opens the delete dialog and returns its confirm button, so a test can read the button's text
     * before pressing it.
     */
    private static Button pressDelete(Activity doc) {
        doc.findViewById(R.id.delete).performClick();
        return ShadowDialog.getLatestDialog().findViewById(R.id.btn_delete);
    }

    /**
     * A one-move drag: down at the start, one move to the end, and up there, all with event times
     * 0.
     */
    private static void drag(View view, float x0, float y0, float x1, float y1) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x0, y0, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x1, y1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x1, y1, 0));
    }

    /**
     * Runs every task queued on the main looper, so posted work finishes before the next step.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
