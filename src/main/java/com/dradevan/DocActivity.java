/*
 * Shows one document's pages, which are the image files in a folder under a root path passed with
 * the intent, as a list. The user can add pages by camera or gallery, delete pages or the whole
 * document, rename or export it, start a signature, and open a page in a full-screen slider.
 * onCreate decodes the Folder, builds its directory path and wires the views; onResume rebuilds
 * the list from disk every time, so pages saved by the crop or signature screens show up on
 * return. An edit toggle switches between browse mode, where tapping a row opens the slider, and
 * edit mode, where row taps are detached and the delete/export bar shows. onStop closes the whole
 * task when a passcode is set and the app went to background, except while the camera or gallery
 * is in front.
 */
package com.dradevan;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mopub.mobileads.MoPubView;
import com.dradevan.PictureSlider.IPhotoActionBarNotifier;
import com.dradevan.PictureSlider.PhotoSliderFragment;
import com.dradevan.adapters.PictureAdapter;
import com.dradevan.models.Folder;
import com.dradevan.models.Picture;
import com.dradevan.utils.SessionManager;
import com.dradevan.utils.Utils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;

public class DocActivity extends AppCompatActivity {
    LinearLayout take_picture, add_picture, edit_layout, edit_actived_layout, export, delete, plus;
    ImageView btn_back;
    Button btn_edit;
    PictureAdapter adapter;
    ListView listView;
    AdapterView.OnItemClickListener listlistner;
    TextView title, update;
    MoPubView moPubView;
    /**
     * File URI handed to the camera as its output target. It is kept across the round trip so
     * onActivityResult can pass the captured file on.
     */
    Uri imageUri;
    /**
     * _MainPath is this document's directory; mainpath is the root it sits under, and is also
     * handed to the export dialog.
     */
    private String _MainPath, mainpath;
    private Folder _MainFolder;
    /**
     * Names of documents from the "key" extra. Rename refuses any name in this list.
     */
    private ArrayList<String> listMainFoldersNames = new ArrayList<>();
    LinearLayout move;
    private Picture _selectPicture;
    private int _selectPosition = 0;
    /**
     * listPictures (adapter rows) and pictures (paths for the slider) are filled in the same order
     * by LoadData, so an index means the same page in both; refreshData removes from both at once
     * to keep that true.
     */
    ArrayList<Picture> listPictures = new ArrayList<>();
    private final int REQUEST_CAMERA = 100, REQUEST_PICTURE = 102;
    ArrayList<String> pictures = new ArrayList<>();
    private SessionManager session;
    private String _path = "";
    /**
     * False while the photo slider fragment covers the list; onBackPressed sets it back.
     */
    private boolean isViewsEnabled = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doc);
        session = new SessionManager(this);
        Intent intent = getIntent();
        String folder = intent.getStringExtra("folder");
        mainpath = intent.getStringExtra("mainpath");
        listMainFoldersNames = intent.getStringArrayListExtra("key");
        Gson gson = new Gson();
        Type type = new TypeToken<Folder>() {
        }.getType();
        // The "folder" extra must be a Gson-serialized Folder. If it is missing, reading its
        // path throws NullPointerException before the screen is built.
        _MainFolder = gson.fromJson(folder, type);
        // For example, mainpath "/sdcard/Docs" and a folder path "Doc1" give "/sdcard/Docs/Doc1".
        _MainPath = mainpath + File.separator + _MainFolder.getPath();
        Initialise();
        AddAction();
        // analytics
        FacebookSdk.sdkInitialize(getApplicationContext());
        AppEventsLogger.activateApp(this);

        // The cast requires the app's Application class to be AnalyticsApplication.
        AnalyticsApplication application = (AnalyticsApplication) getApplication();
        Tracker mTracker = application.getDefaultTracker();
        mTracker.setScreenName("DocActivity");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        AppEventsLogger logger = AppEventsLogger.newLogger(this);
        logger.logEvent("DocActivity");
    }

    private void Initialise() {

        btn_back = (ImageView) findViewById(R.id.btn_setting);
        edit_layout = (LinearLayout) findViewById(R.id.edit_layout);
        take_picture = (LinearLayout) findViewById(R.id.take_picture);
        add_picture = (LinearLayout) findViewById(R.id.add_picture);
        plus = (LinearLayout) findViewById(R.id.plus);

        move = (LinearLayout) findViewById(R.id.move);
        // This screen offers no move action, so that button stays hidden.
        move.setVisibility(View.INVISIBLE);

        edit_actived_layout = (LinearLayout) findViewById(R.id.edit_actived_layout);
        export = (LinearLayout) findViewById(R.id.export);
        delete = (LinearLayout) findViewById(R.id.delete);
        update = (TextView) findViewById(R.id.update);
        btn_edit = (Button) findViewById(R.id.btn_edit);
        listView = (ListView) findViewById(R.id.listView);
        title = (TextView) findViewById(R.id.title);
        title.setText(_MainFolder.getName());
        title.setCursorVisible(false);

        moPubView = (MoPubView) findViewById(R.id.adview);

        // An upgrade value of 0 loads the banner; any other value hides it.
        if (session.getUpgrade() == 0) {
            moPubView.setAdUnitId(getString(R.string.bannercode));
            moPubView.loadAd();
        } else {
            moPubView.setVisibility(View.GONE);
        }
    }

    private void AddAction() {
        // btn_edit's activated state is the mode flag. title's activated state mirrors it and
        // gates renaming in the title click listener.
        btn_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (btn_edit.isActivated()) {
                    btn_edit.setActivated(false);
                    title.setActivated(false);
                    edit_actived_layout.setVisibility(View.GONE);
                    edit_layout.setVisibility(View.VISIBLE);
                    adapter.EditActived(false);
                    // Restores row taps for the slider and clears every check, so the next edit
                    // session starts with nothing selected.
                    listView.setOnItemClickListener(listlistner);
                    deschekFolders();
                    adapter.notifyDataSetChanged();
                } else {
                    IschekFolders();
                    btn_edit.setActivated(true);
                    title.setActivated(true);
                    edit_actived_layout.setVisibility(View.VISIBLE);
                    edit_layout.setVisibility(View.GONE);
                    adapter.EditActived(true);
                    // Detached so that tapping a row while editing does not open the slider.
                    listView.setOnItemClickListener(null);
                    adapter.notifyDataSetChanged();
                }
            }
        });
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActionDelteDialog();
            }
        });
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        plus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SignDialog();
            }
        });
        take_picture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cleared so that onStop, which runs while the camera is in front, does not close
                // the task; onResume sets it back to true.
                _Background = false;
                takehighPicture();
            }
        });
        title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Renaming is only reachable in edit mode, because title is activated only then.
                if (title.isActivated()) {
                    RenameMainFolder();
                }
            }
        });
        add_picture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                intent.setType("image/*");
                // Same reason as for the camera: leaving for the picker must not trigger the
                // passcode close in onStop.
                _Background = false;
                DocActivity.this.startActivityForResult(Intent.createChooser(intent, "Select File"), REQUEST_PICTURE);
            }
        });

        listlistner = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long arg) {

                // The list position counts header rows, so they are subtracted to index the
                // adapter and the pictures list. For example, with one header, position 3 opens
                // page index 2.
                int i = position - listView.getHeaderViewsCount();
                _selectPicture = (Picture) adapter.getItem(i);
                gotoSliderFragment(i);
            }
        };
        listView.setOnItemClickListener(listlistner);

        export.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Export works on a list of documents; here it always holds just this one.
                ArrayList<Folder> listDocToMail = new ArrayList<>();
                listDocToMail.add(_MainFolder);
                Utils.startActionExportDialog(DocActivity.this, listDocToMail, mainpath);
            }
        });

    }

    /**
     * Rebuilds both page lists from the directory listing, installs a fresh adapter and resets the
     * screen to browse mode. Any check marks from an edit session are therefore dropped.
     */
    private void LoadData() {

        File directory = new File(_MainPath);

        listPictures = new ArrayList<>();
        pictures = new ArrayList<>();
        if (directory != null) {
            // File.list returns null when the path is missing or is not a directory, and the null
            // check above does not guard against that. The names are sorted, so pages follow the
            // order they were taken (<millis>.jpg).
            String[] names = directory.list();
            Arrays.sort(names);
            for (String fileName : names) {
                // Each page starts unchecked; its path is _MainPath plus separator plus file name.
                listPictures.add(new Picture(_MainPath + File.separator + fileName, false));
                pictures.add(_MainPath + File.separator + fileName);

            }
        }
        // A new adapter each time, so the view shows exactly what is on disk now.
        adapter = new PictureAdapter(this, listPictures);
        adapter.EditActived(false);
        listView.setAdapter(adapter);
        btn_edit.setActivated(false);
        title.setActivated(false);
        edit_actived_layout.setVisibility(View.GONE);
        edit_layout.setVisibility(View.VISIBLE);
        listView.setOnItemClickListener(listlistner);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Back in front, so a later trip to background may close the task again.
        _Background = true;
        LoadData();
        AdsMessageShow();
    }

    private void AdsMessageShow() {
        if (session.getUpgrade() == 0) {
            moPubView.setVisibility(View.VISIBLE);
        } else {
            moPubView.setVisibility(View.GONE);
        }

    }

    /**
     * Clears the check flag on every page.
     */
    private void deschekFolders() {
        for (int i = 0; i < listPictures.size(); i++) {
            listPictures.get(i).setIsCheked(false);

        }
    }

    /**
     * Counts checked pages. It returns 0 for an empty list as well as when nothing is checked.
     */
    public int IschekFolders() {
        int check = 0;
        for (int i = 0; i < listPictures.size(); i++) {
            if (listPictures.get(i).isCheked()) {
                check++;
            }
        }
        return check;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // The camera wrote the photo to imageUri in the temp folder. CropFilterActivity gets
            // this document's directory as the destination, an empty old-picture path and the
            // "_fromDoc" flag "1".
            case REQUEST_CAMERA:
                if (resultCode == RESULT_OK && imageUri != null) {
                    Intent intent = new Intent(this, CropFilterActivity.class);
                    intent.putExtra("URI", imageUri);
                    intent.putExtra("_pathFolder", _MainPath);
                    intent.putExtra("_oldPicture", "");
                    intent.putExtra("_fromDoc", "1");
                    startActivity(intent);
                }
                break;
            case REQUEST_PICTURE:
                if (resultCode == RESULT_OK && data != null) {
                    // Gallery picks go through the same temp-folder check as the camera before
                    // cropping.
                    File direct = new File(MainActivity.STORAGE_TMP);
                    if (!direct.exists()) {
                        Toast.makeText(this, getString(R.string.foldererror3), Toast.LENGTH_SHORT).show();
                    } else {
                        Uri selectedImageURI = data.getData();
                        Intent intent = new Intent(this, CropFilterActivity.class);
                        intent.putExtra("URI", selectedImageURI);
                        intent.putExtra("_pathFolder", _MainPath);
                        intent.putExtra("_oldPicture", "");
                        intent.putExtra("_fromDoc", "1");
                        startActivity(intent);
                    }
                }
                break;
        }
    }

    /**
     * Bottom-anchored dialog whose label and action depend on how many pages were checked when it
     * opened.
     */
    private void startActionDelteDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_delete);
        dialog.setCancelable(true);
        Window window = dialog.getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.BOTTOM;
        // Clears the dim flag so the list behind stays undimmed.
        wlp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(wlp);
        Button btn_delete = (Button) dialog.findViewById(R.id.btn_delete);
        Button btn_cancel = (Button) dialog.findViewById(R.id.btn_cancel);
        // Captured once at open. For example, 1 checked reads "delete 1 page", 3 read "delete 3
        // pages", and 0 reads "delete document" (text from string resources).
        final int checked = IschekFolders();
        if (checked > 0) {
            if (checked == 1) {
                btn_delete.setText(getString(R.string.delete) + " " + checked + " " + getString(R.string.page));
            } else {
                btn_delete.setText(getString(R.string.delete) + " " + checked + " " + getString(R.string.pages));
            }

        } else {
            btn_delete.setText(getString(R.string.delete) + " " + getString(R.string.document));
        }
        btn_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a partial selection deletes single page files and reloads. Checking none or
                // all of them deletes the whole document. With 5 pages, 2 checked removes those 2
                // files, while 0 or 5 checked removes the document.
                if (checked != 0 && checked != listPictures.size()) {
                    for (int i = 0; i < listPictures.size(); i++) {
                        if (listPictures.get(i).isCheked()) {
                            File pageFile = new File(listPictures.get(i).getPath());
                            pageFile.delete();
                        }
                    }
                    LoadData();
                    dialog.dismiss();
                } else {
                    dialog.dismiss();
                    DeleteDocFile();
                }
            }
        });
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
        // Applied after show() so the dialog window spans the screen width, with height fitting
        // its content.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(window.getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
    }

    /**
     * Requires the temp folder to exist; otherwise it only shows a toast.
     */
    private void takehighPicture() {
        File direct = new File(MainActivity.STORAGE_TMP);
        if (!direct.exists()) {
            Toast.makeText(this, getString(R.string.foldererror3), Toast.LENGTH_SHORT).show();
        } else {
            // The file name is the current time in milliseconds plus ".jpg", so each capture gets
            // its own name in the temp folder.
            String filename = direct + File.separator + System.currentTimeMillis() + ".jpg";
            imageUri = Uri.fromFile(new File(filename));
            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            startActivityForResult(cameraIntent, REQUEST_CAMERA);
        }
    }

    /**
     * Positive button gets a null listener here and its real one in onShow, so validation errors
     * leave the dialog open instead of closing it.
     */
    public void RenameMainFolder() {
        AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
        builder1.setTitle(getString(R.string.rename));
        builder1.setMessage(null);
        View subView = LayoutInflater.from(this).inflate(R.layout.dialog_file_layout, null);
        final EditText subEditText = (EditText) subView.findViewById(R.id.dialogEditText);

        builder1.setView(subView);
        subEditText.setText(_MainFolder.getName());
        builder1.setPositiveButton(getString(R.string.rename), null);
        builder1.setNegativeButton(getString(R.string.cancel), null);

        final AlertDialog mAlertDialog = builder1.create();
        mAlertDialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialog) {

                Button b = mAlertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                b.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String name = subEditText.getText().toString();
                        // Blank or whitespace-only names are rejected.
                        if (name.trim().equals("")) {
                            subEditText.setError(getString(R.string.foldererror1));
                        } else if (name.contains("/") || name.contains("\\") || name.contains(":") || name.contains("<") || name.contains(">") || name.contains("\"") || name.contains("/") || name.contains("*") || name.contains("|") || name.contains("?")) {
                            subEditText.setError(getString(R.string.foldererror2));
                        } else {
                            subEditText.setError(null);
                            // An unchanged name just closes the dialog without writing anything.
                            if (name.equals(_MainFolder.getName())) {
                                mAlertDialog.dismiss();
                            } else {
                                // Exact, case-sensitive match against the names passed in with the
                                // intent.
                                if (!listMainFoldersNames.contains(name)) {
                                    _MainFolder.setName(name);
                                    title.setText(name);
                                    // A copy with the new name and every other field unchanged,
                                    // including the path, so the page directory keeps its name and
                                    // only the stored name changes.
                                    Folder item = new Folder(name, _MainFolder.getPath(), _MainFolder.getChecked(), _MainFolder.getPasscode(), _MainFolder.getClosed(), _MainFolder.getDateCreation(), _MainFolder.getIsDoc());
                                    item.setListFolders(_MainFolder.getListFolders());
                                    item.setListpictures(_MainFolder.getListpictures());
                                    // Saved next to the directory, for example
                                    // "/sdcard/Docs/Doc1_dataobject". A write error is only
                                    // printed, and the screen still shows the new name.
                                    File dataFile = new File(_MainPath + "_dataobject");
                                    Gson gson = new Gson();
                                    String json = gson.toJson(item);
                                    FileWriter writer = null;
                                    try {
                                        writer = new FileWriter(dataFile);
                                        writer.append(json);
                                        writer.flush();
                                        writer.close();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                    // After a rename the screen leaves edit mode, like a second
                                    // press of the edit button but without clearing checks.
                                    btn_edit.setActivated(false);
                                    title.setActivated(false);
                                    edit_actived_layout.setVisibility(View.GONE);
                                    edit_layout.setVisibility(View.VISIBLE);
                                    adapter.EditActived(false);
                                    adapter.notifyDataSetChanged();
                                    listView.setOnItemClickListener(listlistner);
                                    mAlertDialog.dismiss();
                                } else {
                                    subEditText.setError(getString(R.string.alreadyfile));
                                }
                            }
                        }
                    }
                });
                // Clears the error as soon as the field holds non-blank text again.
                subEditText.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        String text = subEditText.getText().toString().trim();
                        if (!text.isEmpty()) {
                            subEditText.setError(null);
                        }
                    }
                });
                // Asks for the soft keyboard so the name can be edited right away.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(subEditText, InputMethodManager.SHOW_IMPLICIT);
            }
        });
        // Back and outside taps do nothing; only the two buttons close the dialog.
        mAlertDialog.setCancelable(false);
        mAlertDialog.show();
    }

    /**
     * Deletes each file first, because File.delete removes only empty directories. It then removes
     * the directory and its "_dataobject" file and closes the screen.
     */
    public void DeleteDocFile() {

        File docDir = new File(_MainPath);
        File dataFile = new File(_MainPath + "_dataobject");
        if (docDir.isDirectory()) {
            String[] children = docDir.list();
            for (int j = 0; j < children.length; j++) {
                new File(docDir, children[j]).delete();
            }
        }
        docDir.delete();
        dataFile.delete();
        finish();

    }

    /**
     * Opens the slider at a page index into the shared pictures list. It is added to the back
     * stack, so the back button pops it before leaving the activity.
     */
    private void gotoSliderFragment(int position) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.setCustomAnimations(R.anim.down_in, R.anim.down_out, R.anim.up_in, R.anim.up_out);

        Fragment fragment = PhotoSliderFragment.newInstance(0, position, pictures, _MainFolder.getName());

        transaction.replace(R.id.fragment_view, fragment, "photo_slider");
        transaction.addToBackStack("photo_slider");
        transaction.commit();

        isViewsEnabled = false;

    }

    /**
     * super pops the slider if it is showing; the views are then re-enabled and the options menu
     * rebuilt.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (!isViewsEnabled) {
            isViewsEnabled = true;
            invalidateOptionsMenu();

        }
    }

    /**
     * Null until something calls setPhotoActionsNotifier.
     */
    public IPhotoActionBarNotifier getPhotoActionsNotifier() {
        return photoActionsNotifier;
    }

    private IPhotoActionBarNotifier photoActionsNotifier;

    public void setPhotoActionsNotifier(IPhotoActionBarNotifier notifier) {
        photoActionsNotifier = notifier;

    }

    /**
     * Drops one page from the adapter and the path list at the same index so they stay aligned; it
     * only touches in-memory lists.
     */
    public void refreshData(int position) {
        adapter.remove(position);
        pictures.remove(position);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.e(" onStop", "onStop onStop " + Utils.isAppIsInBackground(this));
        // Closes every activity in the task only when all three hold: the app is in background, a
        // passcode is set, and the user did not leave for the camera or gallery.
        if (Utils.isAppIsInBackground(this) && !session.getPasscode().isEmpty() && _Background) {
            finishAffinity();
        }
    }

    /**
     * True except between starting the camera or gallery and the next onResume.
     */
    private Boolean _Background = true;

    //add signature
    private void SignDialog() {
        // Bottom dialog with sign, recognize and cancel choices, styled like the delete dialog.
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_sign);
        dialog.setCancelable(true);
        Window window = dialog.getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.BOTTOM;
        wlp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(wlp);
        Button btn_sign = (Button) dialog.findViewById(R.id.btn_sign);
        Button btn_reconize = (Button) dialog.findViewById(R.id.btn_reconize);
        Button btn_cancel = (Button) dialog.findViewById(R.id.btn_cancel);

        btn_reconize.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Users without the upgrade are sent to the upgrade screen; for upgraded users
                // this button only closes the dialog.
                if (session.getUpgrade() == 0) {
                    ShowGetProActivity();
                }
                dialog.dismiss();
            }
        });
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        btn_sign.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowSignatureActivity();
                dialog.dismiss();

            }
        });

        dialog.show();
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(window.getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
    }

    private void ShowGetProActivity() {
        Intent intent = new Intent(this, GetProActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.down_in, R.anim.down_out);
    }

    /**
     * Starts the signature screen at step 0 for this document's directory, with no existing
     * picture.
     */
    private void ShowSignatureActivity() {
        Intent intent = new Intent(this, SignActivity.class);
        intent.putExtra("_firststep", 0);
        intent.putExtra("_pathFolder", _MainPath);
        intent.putExtra("_pathPicture", "");
        startActivity(intent);
        overridePendingTransition(R.anim.down_in, R.anim.down_out);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.right_in, R.anim.right_out);
    }

}
