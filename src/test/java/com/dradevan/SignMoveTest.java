/*
 * Robolectric tests that drive the signing and moving screens through real activities and then
 * check the files those screens leave on disk. The signing tests draw or type a signature, advance
 * to the placing step, drop the signature and read the rewritten JPEG's pixel colours back. The
 * move tests check where a document's directory and its "_dataobject" file end up. Several private
 * helpers share the work: pageToSign and signStep build the starting state, idleAndLayout runs
 * pending main-looper work and forces a 480x800 layout before views are touched, stroke feeds a
 * touch gesture, and any and inked inspect pixels.
 */
package com.dradevan;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.dradevan.fragments.PlaceSignatureFragment;
import com.dradevan.fragments.SignFragment;
import com.dradevan.models.Folder;
import com.dradevan.utils.CaptureSignatureView;
import com.dradevan.utils.SignatureItem;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Native graphics mode makes Canvas drawing and JPEG decoding produce real pixels, which every
 * colour assertion in this class reads back.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SignMoveTest {

    @Test
    public void signsAPageWithADrawnBlueSignatureAtTheSpotChosen() throws Exception {
        File root = Fixtures.storage();
        Folder doc = Fixtures.item(root, "Contract", "100", "2024-01-01 10:00:00", 0);
        File page = Fixtures.jpeg(new File(root, "100/1000.jpg"), 300, 400, Color.WHITE);
        Intent show = new Intent().putExtra("folder", new Gson().toJson(doc)).putExtra("mainpath", root.getPath())
                .putStringArrayListExtra("key", new ArrayList<>(Arrays.asList("Contract")));
        DocActivity docActivity = Robolectric.buildActivity(DocActivity.class, show).setup().get();
        // The plus button opens a dialog, and its sign button starts the signing screen; the
        // started intent is captured rather than launched.
        docActivity.findViewById(R.id.plus).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_sign).performClick();
        Intent intent = shadowOf(docActivity).getNextStartedActivity();
        // Starting from the document screen passes step 0, so signing begins with picking a page;
        // signStep instead passes 1 together with the page path.
        assertEquals(0, intent.getIntExtra("_firststep", -1));
        SignActivity sign = Robolectric.buildActivity(SignActivity.class, intent).setup().get();
        idleAndLayout(sign);
        ListView pages = sign.findViewById(R.id.listView);
        // The document has a single page, so row 0 is that page.
        pages.performItemClick(pages.getChildAt(0), 0, 0);
        idleAndLayout(sign);
        // The colour is chosen before drawing, so the stroke below is inked blue.
        sign.findViewById(R.id.blue).performClick();
        // The stroke runs from pad point (20,20) through (85,40) to (150,60).
        stroke(sign.findViewById(R.id.signature_view), 20, 20, 150, 60);
        sign.findViewById(R.id.btn_next).performClick();
        idleAndLayout(sign);
        ImageView pageView = sign.findViewById(R.id.place_page);
        View signature = sign.findViewById(R.id.place_signature);
        // Mapping the image origin through the ImageView matrix gives the on-screen offset of the
        // page bitmap's top-left corner inside the view; adding the view's own X and Y places the
        // signature exactly on page pixel (0,0).
        float[] corner = {0, 0};
        pageView.getImageMatrix().mapPoints(corner);
        signature.setX(pageView.getX() + corner[0]);
        signature.setY(pageView.getY() + corner[1]);
        sign.findViewById(R.id.btn_done).performClick();

        Bitmap signed = BitmapFactory.decodeFile(page.getPath());
        // On the 300x400 page, blue must appear inside [0,100)x[0,45) and nowhere below row 60 or
        // right of column 110, which shows the signature landed at the chosen corner and nowhere
        // else.
        assertTrue(any(signed, 0, 0, 100, 45, Color.BLUE));
        assertFalse(any(signed, 0, 60, 300, 400, Color.BLUE));
        assertFalse(any(signed, 110, 0, 300, 400, Color.BLUE));
        // OR-ing with 0x0F0F0F fills the low four bits of each channel, so any channel from 240 to
        // 255 reads as 255; for example, 0xF3 becomes 0xFF. This lets JPEG noise near white still
        // equal Color.WHITE.
        assertEquals(Color.WHITE, signed.getPixel(290, 390) | 0x0F0F0F);
        // Pressing done must also close the signing screen.
        assertTrue(sign.isFinishing());
    }

    @Test
    public void signsAPageWithATypedRedName() throws Exception {
        File page = pageToSign();
        SignActivity sign = signStep(page);
        // The type button switches the pad to typed-name mode; the colour is picked after the text
        // is entered.
        sign.findViewById(R.id.type).performClick();
        ((EditText) sign.findViewById(R.id.type_edittext)).setText("Ann Lee");
        sign.findViewById(R.id.red).performClick();
        // The signature is not moved before done, so it stays wherever the placing step puts it,
        // and the whole page is scanned for red.
        sign.findViewById(R.id.btn_next).performClick();
        idleAndLayout(sign);
        sign.findViewById(R.id.btn_done).performClick();
        Bitmap signed = BitmapFactory.decodeFile(page.getPath());
        assertTrue(any(signed, 0, 0, 300, 400, Color.RED));
        assertTrue(sign.isFinishing());
    }

    @Test
    public void signatureIsNeededBeforeItCanBePlaced() throws Exception {
        File page = pageToSign();
        // The page's modification time is kept so the test can prove at the end that no refused
        // attempt wrote the page.
        long before = page.lastModified();
        SignActivity sign = signStep(page);
        CaptureSignatureView pad = sign.findViewById(R.id.signature_view);
        // Next is pressed on an untouched pad; the container still holding SignFragment afterwards
        // shows the step was refused.
        sign.findViewById(R.id.btn_next).performClick();
        idleAndLayout(sign);
        assertTrue(sign.fm.findFragmentById(R.id.container) instanceof SignFragment);
        stroke(pad, 30, 30, 120, 80);
        // One stroke marks the pad as used and gives the activity a signature item with a bitmap.
        assertFalse(pad.isNew());
        assertNotNull(sign.getSignatureItem().getSignatureBitmap());
        // Clearing resets the pad to new and drops the signature item entirely, so Next is refused
        // again.
        sign.findViewById(R.id.clear).performClick();
        assertTrue(pad.isNew());
        assertNull(sign.getSignatureItem());
        sign.findViewById(R.id.btn_next).performClick();
        idleAndLayout(sign);
        assertTrue(sign.fm.findFragmentById(R.id.container) instanceof SignFragment);
        // typed mode: an empty name is refused too
        sign.findViewById(R.id.type).performClick();
        ((EditText) sign.findViewById(R.id.type_edittext)).setText("");
        sign.findViewById(R.id.btn_next).performClick();
        idleAndLayout(sign);
        assertTrue(sign.fm.findFragmentById(R.id.container) instanceof SignFragment);
        assertEquals(before, page.lastModified());
    }

    /**
     * Drawing, going to the placing step and pressing back must return to a pad that still holds
     * the first strokes, so new strokes are added to them.
     */
    @Test
    public void aSignatureTakenBackFromThePlaceStepKeepsItsStrokesUntilCleared() throws Exception {
        SignActivity sign = signStep(pageToSign());
        stroke(sign.findViewById(R.id.signature_view), 20, 20, 100, 40);
        sign.findViewById(R.id.btn_next).performClick();
        idleAndLayout(sign);
        sign.onBackPressed();
        idleAndLayout(sign);
        stroke(sign.findViewById(R.id.signature_view), 20, 120, 100, 140);
        // Point (60,30) lies on the first stroke and (60,130) lies on the second; both must be
        // inked in one signature bitmap.
        assertTrue(inked(sign.getSignatureItem(), 60, 30));
        assertTrue(inked(sign.getSignatureItem(), 60, 130));

        sign.findViewById(R.id.clear).performClick();
        // This stroke passes through (10,10), (60,80) and (110,150). Point (60,30) is off that
        // path, so only the first drawing could ink it, and its absence proves clear discarded the
        // old strokes.
        stroke(sign.findViewById(R.id.signature_view), 10, 10, 110, 150);
        assertFalse(inked(sign.getSignatureItem(), 60, 30));
        assertTrue(inked(sign.getSignatureItem(), 60, 80));
    }

    @Test
    public void aReCreatedSignScreenStaysOnThePlaceStepWithTheSignature() throws Exception {
        File page = pageToSign();
        // Step 1 with the page paths given skips page picking, as signStep does, but the
        // controller is kept so the activity can be recreated.
        Intent intent = new Intent().putExtra("_firststep", 1)
                .putExtra("_pathFolder", page.getParent()).putExtra("_pathPicture", page.getPath());
        ActivityController<SignActivity> controller = Robolectric.buildActivity(SignActivity.class, intent).setup();
        idleAndLayout(controller.get());
        controller.get().findViewById(R.id.blue).performClick();
        stroke(controller.get().findViewById(R.id.signature_view), 20, 20, 150, 60);
        controller.get().findViewById(R.id.btn_next).performClick();
        idleAndLayout(controller.get());
        SignActivity sign = controller.recreate().get(); // e.g. the device turned
        idleAndLayout(sign);
        // After recreation the screen must still be on the placing step, and done must still have
        // a signature to draw blue onto the page.
        assertTrue(sign.fm.findFragmentById(R.id.container) instanceof PlaceSignatureFragment);
        sign.findViewById(R.id.btn_done).performClick();
        assertTrue(any(BitmapFactory.decodeFile(page.getPath()), 0, 0, 300, 400, Color.BLUE));
        assertTrue(sign.isFinishing());
    }

    @Test
    public void movesACheckedDocumentIntoAFolder() throws Exception {
        File root = Fixtures.storage();
        // The last argument matches the entry count later expected inside the document directory
        // (2 for Alpha); Box, given -1, is the folder target.
        Fixtures.item(root, "Alpha", "100", "2024-01-01 10:00:00", 2);
        Fixtures.item(root, "Beta", "200", "2024-01-02 10:00:00", 1);
        Folder box = Fixtures.item(root, "Box", "300", "2024-01-03 10:00:00", -1);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Edit mode exposes the check buttons; the loop builds Alpha's row view through the
        // adapter and clicks its check.
        main.findViewById(R.id.btn_edit).performClick();
        for (int i = 0; i < main.adapter.getCount(); i++) {
            if (((Folder) main.adapter.getItem(i)).getName().equals("Alpha")) {
                main.adapter.getView(i, null, main.listView).findViewById(R.id.btn_check).performClick();
            }
        }
        main.findViewById(R.id.move).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        // The move intent carries the selected document's id, not its name.
        assertEquals(Arrays.asList("100"), intent.getStringArrayListExtra("key"));
        MoveActivity move = Robolectric.buildActivity(MoveActivity.class, intent).setup().get();
        tapFolder(move, "Box");

        assertTrue(move.isFinishing());
        // The move must remove both the directory and its "_dataobject" file from the root,
        // recreate both under Box's directory with both entries, and leave the unselected Beta
        // untouched.
        assertFalse(new File(root, "100").exists());
        assertFalse(new File(root, "100_dataobject").exists());
        assertEquals(2, new File(root, "300/100").list().length);
        assertTrue(new File(root, "300/100_dataobject").isFile());
        assertTrue(new File(root, "200").isDirectory());
        // For the folder screen, the key list holds names, and the folder must now list Alpha as
        // its only item.
        Intent show = new Intent(main, FolderActivity.class).putExtra("folder", new Gson().toJson(box))
                .putStringArrayListExtra("key", new ArrayList<>(Arrays.asList("Alpha", "Beta", "Box")));
        FolderActivity folder = Robolectric.buildActivity(FolderActivity.class, show).setup().get();
        assertEquals(1, folder.adapter.getCount());
        assertEquals("Alpha", ((Folder) folder.adapter.getItem(0)).getName());
    }

    @Test
    public void movesADocumentIntoAFolderMadeOnTheMoveScreen() throws Exception {
        File root = Fixtures.storage();
        Fixtures.item(root, "Alpha", "100", "2024-01-01 10:00:00", 1);
        Fixtures.item(root, "Box", "300", "2024-01-03 10:00:00", -1);
        Intent intent = new Intent().putExtra("mainpath", root.getPath())
                .putStringArrayListExtra("key", new ArrayList<>(Arrays.asList("100")));
        MoveActivity move = Robolectric.buildActivity(MoveActivity.class, intent).setup().get();
        move.add_folder.performClick();
        // The looper is idled so the new-folder dialog is created and shown before it is looked
        // up.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        EditText name = dialog.findViewById(R.id.dialogEditText);
        name.setText("Box");
        // A name that already exists is refused with the alreadyfile error, and the dialog stays
        // open for another try.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(move.getString(R.string.alreadyfile), name.getError().toString());
        name.setText("Fresh");
        // A fresh name is accepted and the dialog closes; the new folder then appears in the move
        // list.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertFalse(dialog.isShowing());
        // tapFolder returns the listed Folder, whose path is where the moved document must now be.
        Folder fresh = tapFolder(move, "Fresh");
        assertTrue(new File(fresh.getPath(), "100").isDirectory());
        assertEquals(1, new File(fresh.getPath(), "100").list().length);
        assertTrue(new File(fresh.getPath(), "100_dataobject").isFile());
        assertFalse(new File(root, "100").exists());
    }

    @Test
    public void aMoveWhereNothingCanBeWrittenKeepsTheDocument() throws Exception {
        File root = Fixtures.storage();
        root.delete(); // no storage yet: the screen lists the root entry alone
        Intent none = new Intent().putExtra("mainpath", root.getPath()).putStringArrayListExtra("key", new ArrayList<String>());
        assertEquals(1, Robolectric.buildActivity(MoveActivity.class, none).setup().get().adapter.getCount());
        root.mkdirs();
        Fixtures.item(root, "Alpha", "100", "2024-01-01 10:00:00", 2);
        Fixtures.item(root, "Box", "300", "2024-01-03 10:00:00", -1);
        // Only the folder's entry remains, so tapping it must fail to write.
        new File(root, "300").delete(); // the folder's directory is gone, so no copy can be written
        Intent intent = new Intent().putExtra("mainpath", root.getPath())
                .putStringArrayListExtra("key", new ArrayList<>(Arrays.asList("100")));
        // After the failed move the document must still be whole at the root, with both entries
        // and its "_dataobject" file.
        tapFolder(Robolectric.buildActivity(MoveActivity.class, intent).setup().get(), "Box");
        assertEquals(2, new File(root, "100").list().length);
        assertTrue(new File(root, "100_dataobject").isFile());
    }

    @Test
    public void aDocumentInsideAFolderOpensWithTheFolderAsItsPlace() throws Exception {
        File root = Fixtures.storage();
        Folder box = Fixtures.item(root, "Box", "300", "2024-01-03 10:00:00", -1);
        // The document is created inside Box's directory rather than the root.
        Fixtures.item(new File(root, "300"), "Inside", "400", "2024-01-04 10:00:00", 3);
        Intent show = new Intent().putExtra("folder", new Gson().toJson(box))
                .putStringArrayListExtra("key", new ArrayList<>(Arrays.asList("Box")));
        FolderActivity folder = Robolectric.buildActivity(FolderActivity.class, show).setup().get();
        assertEquals(1, folder.adapter.getCount());
        // The position is offset by the header count, so this clicks the first real item.
        folder.listView.performItemClick(null, folder.listView.getHeaderViewsCount(), 0);
        Intent open = shadowOf(folder).getNextStartedActivity();
        assertEquals(DocActivity.class.getName(), open.getComponent().getClassName());
        // The opened document gets the folder's directory as its base path, which is what lets
        // DocActivity find its three pages and title.
        assertEquals(new File(root, "300").getPath(), open.getStringExtra("mainpath"));
        DocActivity doc = Robolectric.buildActivity(DocActivity.class, open).setup().get();
        assertEquals(3, doc.listView.getAdapter().getCount());
        assertEquals("Inside", doc.title.getText().toString());
    }

    /**
     * Builds a one-page document with id 100 whose page is a white 300x400 JPEG at 100/1000.jpg,
     * and returns that page file for pixel checks.
     */
    private static File pageToSign() throws Exception {
        File root = Fixtures.storage();
        Fixtures.item(root, "Contract", "100", "2024-01-01 10:00:00", 0);
        return Fixtures.jpeg(new File(root, "100/1000.jpg"), 300, 400, Color.WHITE);
    }

    /** The sign step as the page slider opens it (_firststep 1, the page given). */
    private static SignActivity signStep(File page) {
        Intent intent = new Intent().putExtra("_firststep", 1)
                .putExtra("_pathFolder", page.getParent()).putExtra("_pathPicture", page.getPath());
        // Layout runs before returning, so the pad has a size before any stroke is dispatched.
        SignActivity sign = Robolectric.buildActivity(SignActivity.class, intent).setup().get();
        idleAndLayout(sign);
        return sign;
    }

    /**
     * Finds the list row by folder name and clicks it; performItemClick positions count header
     * views, hence the offset. An AssertionError makes a missing folder fail the test.
     */
    private static Folder tapFolder(MoveActivity move, String name) {
        for (int i = 0; i < move.adapter.getCount(); i++) {
            Folder folder = (Folder) move.adapter.getItem(i);
            if (folder.getName().equals(name)) {
                move.listView.performItemClick(null, i + move.listView.getHeaderViewsCount(), i);
                return folder;
            }
        }
        throw new AssertionError("no folder " + name);
    }

    /**
     * Runs queued main-looper work, such as fragment transactions, then measures and lays out the
     * window at exactly 480x800, so views have sizes and image matrices before they are touched or
     * read.
     */
    private static void idleAndLayout(Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        View decor = activity.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 480, 800);
    }

    /**
     * Sends one gesture: down at the start, a move to the midpoint, a move to the end, then up, at
     * 0, 10, 20 and 30 ms.
     */
    private static void stroke(View pad, float x0, float y0, float x1, float y1) {
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x0, y0, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, (y0 + y1) / 2, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, x1, y1, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 30, MotionEvent.ACTION_UP, x1, y1, 0));
    }

    /** Whether the signature holds ink at pad point x,y. */
    private static boolean inked(SignatureItem item, int x, int y) {
        // Pad coordinates are shifted by the item's start offset to index the signature bitmap;
        // for example, with a start of (20,20), pad point (60,30) reads bitmap pixel (40,10).
        // Alpha above 128 counts as ink.
        return Color.alpha(item.getSignatureBitmap().getPixel(x - item.getStartX(), y - item.getStartY())) > 128;
    }

    /** Whether a pixel in [l,r)x[t,b) is clearly blue (or red). */
    private static boolean any(Bitmap bitmap, int l, int t, int r, int b, int color) {
        for (int x = l; x < r; x++) {
            for (int y = t; y < b; y++) {
                int p = bitmap.getPixel(x, y);
                // Any colour other than BLUE is tested as red, so red is the only other colour
                // this helper checks.
                int main = color == Color.BLUE ? Color.blue(p) : Color.red(p);
                int other = color == Color.BLUE ? Color.red(p) : Color.blue(p);
                // The chosen channel must exceed 150 while the other two stay below 110; for
                // example, (200,40,30) counts as red but (200,40,130) does not. The first match
                // ends the scan.
                if (main > 150 && other < 110 && Color.green(p) < 110) {
                    return true;
                }
            }
        }
        return false;
    }
}
