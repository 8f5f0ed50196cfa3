/*
 * Runs a two-step image flow in one container: step 1 shows CropFragment on the image from the
 * intent, step 2 shows FilterFragment on the image handed to UpdateStep, and Back on step 2
 * returns to cropping. The step and its image are saved and restored across re-creation.
 * AddPictureToDoc copies the final image into a new timestamped document folder with a JSON
 * metadata file, or into an existing folder, then empties the temp directory and closes. When the
 * app goes to the background and a passcode is set, onStop closes the whole task.
 */
package com.dradevan;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.dradevan.fragments.CropFragment;
import com.dradevan.fragments.FilterFragment;
import com.dradevan.models.Folder;
import com.dradevan.utils.SessionManager;
import com.dradevan.utils.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.channels.FileChannel;

public class CropFilterActivity extends FragmentActivity {

    private FrameLayout container;
    public FragmentManager fm;
    Uri imageUri;
    /**
     * Picks the fragment UpdateStep shows; only 1 and 2 are handled, so any other value records
     * the step but leaves the container as it is.
     */
    private int _step = 1;
    /**
     * Image given for step 2; it is saved so a re-created screen can rebuild the filter step with
     * the same picture.
     */
    private Uri _img;

    String _fromDoc;
    String _pathFolder;
    String _oldPicture;

    SessionManager session;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_crop_filter);

        this.container = (FrameLayout) findViewById(R.id.container);
        this.fm = getSupportFragmentManager();


        session = new SessionManager(this);

        Intent intent = getIntent();
        // AddPictureToDoc calls methods on _fromDoc, _pathFolder and _oldPicture, so those extras
        // must be present.
        imageUri = (Uri) intent.getParcelableExtra("URI");
        _pathFolder = intent.getStringExtra("_pathFolder");
        _fromDoc = intent.getStringExtra("_fromDoc");
        _oldPicture  = intent.getStringExtra("_oldPicture");
        // A re-created screen goes back to the step it was on, with the picture of that step.
        if (savedInstanceState == null) {
            UpdateStep(1,imageUri);
        } else {
            UpdateStep(savedInstanceState.getInt("_step"), (Uri) savedInstanceState.getParcelable("_img"));
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("_step", _step);
        outState.putParcelable("_img", _img);
    }

    /**
     * Step 1 always crops imageUri from the intent and ignores img; step 2 filters img. Fragments
     * are replaced without a back stack, so onBackPressed decides what Back does.
     */
    public void UpdateStep(int value, Uri img) {

        this._step = value;
        this._img = img;

        switch (_step) {
            case 1:
                CropFragment cropFragment = new CropFragment();
                cropFragment.setImageUri(imageUri);
                FragmentTransaction transaction = fm.beginTransaction();
                transaction.replace(R.id.container, cropFragment);
                transaction.commit();
                break;
            case 2:
                FilterFragment filterFragment = new FilterFragment();
                filterFragment.setImageUri(img);
                FragmentTransaction transactionNext = fm.beginTransaction();
                transactionNext.replace(R.id.container, filterFragment);
                transactionNext.commit();
                break;

        }
    }
    @Override
    public void onBackPressed() {
        // On step 2, Back rebuilds the crop screen from the original intent image, not from the
        // cropped result.
        switch(_step) {
            case 1: super.onBackPressed(); finish(); break;
            case 2: UpdateStep(1,imageUri);break;
        }
    }
    /**
     * Saves the cropped image at link and then finishes the activity, even when the target folder
     * is missing; a failed copy keeps link and the activity, and says so. _fromDoc "0" creates a
     * new document; any other value adds to or overwrites a picture in the existing folder
     * _pathFolder.
     */
    public void AddPictureToDoc(String link) {


        if(_fromDoc.equals("0")) {

            // An empty folder path falls back to MainActivity.STORAGE_PATH.
            if(_pathFolder.isEmpty()) {
                _pathFolder = MainActivity.STORAGE_PATH;
            }

            String namefolder = Utils.getFormattedDocDate();
            // The display name is the formatted date followed by whatever checkNameDoc returns for
            // that date.
            namefolder = namefolder + Utils.checkNameDoc(namefolder);

            File root = new File(_pathFolder);
            // timeS names both the document directory and its metadata file, e.g. "1700000000000"
            // and "1700000000000_dataobject".
            String timeS = "" + System.currentTimeMillis();
            File docDir = new File(_pathFolder + File.separator + timeS);

            if (!root.exists()) {
                Toast.makeText(getApplicationContext(), getString(R.string.foldererror3), Toast.LENGTH_SHORT).show();
            } else {

                // If the directory cannot be made, the copy into it fails and the method returns
                // early after the toast.
                docDir.mkdir();

                // A second clock read names the picture, so its name may differ from timeS.
                String newpicture = _pathFolder + File.separator + timeS + File.separator + System.currentTimeMillis() + ".jpg";

                if (!copyFile(link, newpicture)) {
                    Toast.makeText(getApplicationContext(), getString(R.string.savefailed), Toast.LENGTH_SHORT).show();
                    return;
                }

                // The temp directory is emptied only after a successful copy.
                DeleteTmpFile();

                Folder item = new Folder(namefolder, timeS, false, "", false, Utils.dateOfToday(), true);

                // The document's metadata is stored as JSON next to its folder
                File dataFile = new File(_pathFolder, timeS + "_dataobject");
                String json = (new Gson()).toJson(item);
                // A write failure is only printed, so the activity still finishes with the picture
                // saved but no metadata file.
                try (FileWriter writer = new FileWriter(dataFile)) {
                    writer.append(json);
                    writer.flush();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }else{

            File root = new File(_pathFolder);

            if (!root.exists()) {
                Toast.makeText(getApplicationContext(), getString(R.string.foldererror3), Toast.LENGTH_SHORT).show();
            } else {

                String timeS = "" + System.currentTimeMillis();
                String newpicture = _pathFolder + File.separator + timeS + ".jpg";
                // A non-empty _oldPicture makes the copy overwrite that path instead of adding a
                // new timestamped picture.
                if(!_oldPicture.isEmpty()) {
                    newpicture = _oldPicture;
                }

                if (!copyFile(link, newpicture)) {
                    Toast.makeText(getApplicationContext(), getString(R.string.savefailed), Toast.LENGTH_SHORT).show();
                    return;
                }
                DeleteTmpFile();

            }

        }

        // Also reached when the target folder is missing, right after its toast.
        finish();

    }

    /**
     * Returns true only when the input was copied: storage that is not writable, a missing input
     * file or an exception during the copy give false.
     */
    private boolean copyFile(String inputPath, String outputPath) {

        boolean status = false;

        try {
            // Writability is checked on the external storage root, not on the target folder.
            File sd = Environment.getExternalStorageDirectory();
            if (sd.canWrite()) {
                File currentFile = new File(inputPath);
                File newFile = new File(outputPath);
                if (currentFile.exists()) {
                    try (FileChannel src = new FileInputStream(currentFile).getChannel();
                         FileChannel dst = new FileOutputStream(newFile).getChannel()) {
                        // Copies src.size() bytes starting at position 0; try-with-resources
                        // closes both channels before status is set.
                        dst.transferFrom(src, 0, src.size());
                    }
                    status = true;
                }
            }
        } catch (Exception e) {
            status = false;
        }

        return status;
    }

    private void DeleteTmpFile() {

        // Deletes only the entries directly inside STORAGE_TMP and ignores each delete's result.
        File dir = new File(MainActivity.STORAGE_TMP);
        if (dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                new File(dir, children[i]).delete();
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.e(" onStop", "onStop onStop " + Utils.isAppIsInBackground(this));
        // With a passcode set, finishAffinity closes this activity and the ones below it in the
        // task when the app leaves the foreground.
        if (Utils.isAppIsInBackground(this)) {

            if(!session.getPasscode().isEmpty()){
                finishAffinity();
            }

        }
    }

}
