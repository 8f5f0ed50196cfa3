/*
 * Shows the documents inside one top-level folder and lets the user open, add, sort, search,
 * rename, delete, move and export them. The folder arrives as JSON in the "folder" extra. Each
 * document's metadata is read from a "_dataobject" JSON file under MainActivity.STORAGE_PATH and
 * shown through a swipe-to-delete list and a grid that share listFolders, with one hidden
 * according to the session's display setting. onCreate wires views, listeners and billing, then
 * onResume reloads from disk, reapplies the search filter and replays the saved sort, so the list
 * is rebuilt each time the screen returns. Actions on PIN-locked documents go through
 * CustomPinActivity and finish in onActivityResult by request code, using the shared fields
 * _selectFolder, _selectPosition and closedToDelete.
 */
package com.dradevan;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.vending.billing.IInAppBillingService;
import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mopub.mobileads.MoPubView;
import com.dradevan.adapters.DocAdapter;
import com.dradevan.adapters.DocGalleryAdapter;
import com.dradevan.models.Folder;
import com.dradevan.utils.CustomPinActivity;
import com.dradevan.utils.SessionManager;
import com.dradevan.utils.Utils;
import com.dradevan.utils.util.IabHelper;
import com.dradevan.utils.util.IabResult;
import com.dradevan.utils.util.Inventory;
import com.dradevan.utils.util.Purchase;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

/**
 * listFolders is replaced by LoadData, and the sort routines reorder it in place before notifying
 * both adapters. Most listeners therefore assume LoadData has already run from onResume before the
 * first click.
 */
public class FolderActivity extends Activity {
    /**
     * Decoded from the "folder" extra. Its path is relative to MainActivity.STORAGE_PATH, and
     * RenameMainFolder changes its name and rewrites its data file there.
     */
    private Folder _MainFolder;
    /**
     * Every document lives in a subdirectory of this path, with its metadata in a sibling file.
     * For a main folder path f1 and a document path d2, the pages are in STORAGE_PATH/f1/d2 and
     * the metadata in STORAGE_PATH/f1/d2_dataobject.
     */
    private String _MainPath;
    /**
     * Names of the top-level folders, taken from the "key" extra; RenameMainFolder uses them only
     * to reject a name that is already taken.
     */
    private ArrayList<String> listMainFoldersNames = new ArrayList<String>();
    /**
     * Documents to export: the checked unlocked ones, plus each locked one whose PIN was accepted
     * during the request-16 sequence.
     */
    ArrayList<Folder> listDocToMail = new ArrayList<Folder>();
    /**
     * Checked locked documents still waiting for a PIN before export, walked in order by
     * _selectPosition.
     */
    ArrayList<Folder> listDocToMailClosed = new ArrayList<Folder>();
    /**
     * Shared index whose meaning depends on the flow that last set it: the adapter row for a swipe
     * delete (used again by request 14), or the place in listDocToMailClosed during export.
     */
    private int _selectPosition = 0;

    ArrayList<Folder> listFolders = new ArrayList<Folder>();
    SwipeMenuListView listView;
    private GridView gridView;

    ImageView btn_back;
    Button button_sort, btn_cancel, btn_edit, btn_search;
    private SessionManager session;
    EditText myEditText;

    LinearLayout take_picture, add_picture, listing, edit_layout, edit_actived_layout, export, move, delete, action_layout, action_search_layout, main_search_layout,pro_version_layout;
    TextView title, update;

    /**
     * Camera and gallery request codes; the other codes (11 to 16 and 10001) appear as literals,
     * and all of them must stay distinct for the switch in onActivityResult to route results.
     */
    private final int REQUEST_CAMERA = 100, REQUEST_PICTURE = 102;
    /**
     * Set by takehighPicture before the camera starts, because the camera writes the photo to this
     * location and the REQUEST_CAMERA result reads it back from here rather than from the returned
     * intent.
     */
    Uri imageUri;
    DocAdapter adapter;
    DocGalleryAdapter galleryAdapter;
    MoPubView moPubView;

    /**
     * When true, onStop closes the task on going to the background if a passcode is set. It is
     * cleared just before the camera or gallery is launched so that leaving for those apps does
     * not close the task, and onResume sets it back to true.
     */
    private Boolean _Background = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The rest of onCreate depends on _MainFolder, so the extra must hold valid Folder JSON; a
        // missing extra leaves _MainFolder null and the path line below throws.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_folder);
        session = new SessionManager(FolderActivity.this);

        String folder = getIntent().getStringExtra("folder");
        listMainFoldersNames = getIntent().getStringArrayListExtra("key");
        Gson gson = new Gson();
        Type type = new TypeToken<Folder>() {
        }.getType();
        _MainFolder = gson.fromJson(folder, type);
        // Built once here; LoadData, the delete routines and the crop intents all resolve document
        // paths against it.
        _MainPath = MainActivity.STORAGE_PATH + File.separator + _MainFolder.getPath();

        // Order matters: Initialise finds the views that AddAction attaches listeners to, and
        // Payement creates mHelper, which the upgrade click and request code 10001 rely on.
        Initialise();
        AddAction();
        Payement();

        // Initialises the Facebook SDK and logs activation, then records a Google Analytics screen
        // view and a Facebook event, both named "FolderActivity".
        FacebookSdk.sdkInitialize(getApplicationContext());
        AppEventsLogger.activateApp(this);
        // The cast throws ClassCastException unless the application object is an
        // AnalyticsApplication.
        AnalyticsApplication application = (AnalyticsApplication) getApplication();
        Tracker mTracker = application.getDefaultTracker();
        mTracker.setScreenName("FolderActivity");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        AppEventsLogger.newLogger(this).logEvent("FolderActivity");
    }

    /**
     * Binds every view field and applies the two session-driven layouts: list or grid display, and
     * banner ad or pro-only layout.
     */
    private void Initialise() {
        btn_back = (ImageView) findViewById(R.id.btn_setting);
        edit_layout = (LinearLayout) findViewById(R.id.edit_layout);
        take_picture = (LinearLayout) findViewById(R.id.take_picture);
        add_picture = (LinearLayout) findViewById(R.id.add_picture);
        listing = (LinearLayout) findViewById(R.id.listing);
        action_search_layout = (LinearLayout) findViewById(R.id.action_search_layout);
        action_layout = (LinearLayout) findViewById(R.id.action_layout);
        // Starts hidden, and nothing in this class shows it again.
        listing.setVisibility(View.INVISIBLE);
        edit_actived_layout = (LinearLayout) findViewById(R.id.edit_actived_layout);
        export = (LinearLayout) findViewById(R.id.export);
        move = (LinearLayout) findViewById(R.id.move);
        delete = (LinearLayout) findViewById(R.id.delete);
        main_search_layout = (LinearLayout) findViewById(R.id.main_search_layout);
        pro_version_layout = (LinearLayout) findViewById(R.id.pro_version_layout);
        update = (TextView) findViewById(R.id.update);

        btn_edit = (Button) findViewById(R.id.btn_edit);
        btn_cancel = (Button) findViewById(R.id.btn_cancel);
        btn_search = (Button) findViewById(R.id.btn_search);
        listView = (SwipeMenuListView) findViewById(R.id.listView);
        gridView = (GridView) findViewById(R.id.gridView);

        // A stored display value of 0 means list mode, with the move action shown and a white
        // search background. Any other value means grid mode, where move is INVISIBLE (it keeps
        // its space but cannot be seen) and the search background is transparent.
        int affich=session.getAffichage();

        if(affich==0){
            move.setVisibility(View.VISIBLE);
            main_search_layout.setBackgroundColor(getResources().getColor(android.R.color.white));
            gridView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }else{
            move.setVisibility(View.INVISIBLE);
            main_search_layout.setBackgroundColor(getResources().getColor(android.R.color.transparent));
            listView.setVisibility(View.GONE);
            gridView.setVisibility(View.VISIBLE);
        }

        myEditText = (EditText) findViewById(R.id.myEditText);
        title = (TextView) findViewById(R.id.title);
        title.setText(_MainFolder.getName());
        // The cursor stays hidden until the search button enters search mode.
        myEditText.setCursorVisible(false);
        button_sort = (Button) findViewById(R.id.button_sort);

        moPubView = (MoPubView) findViewById(R.id.adview);

        // An upgrade value of 0 means the pro version has not been bought, so the banner ad unit
        // is set and loaded. Otherwise the ad view and the pro layout are removed.
        if (session.getUpgrade() == 0) {
            moPubView.setAdUnitId(getString(R.string.bannercode));
            moPubView.loadAd();
        } else {
            moPubView.setVisibility(View.GONE);
            pro_version_layout.setVisibility(View.GONE);
        }
    }

    private void AddAction() {
        // The activated state of btn_edit is the edit-mode flag; gridlistlistner reads it to
        // ignore taps while editing, and title uses the same state to allow renaming.
        btn_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                session.getAffichage();
                // Leaving edit mode restores the list's open-on-tap listener, clears every check,
                // disables the three actions and redraws both views.
                if (btn_edit.isActivated()) {
                    btn_edit.setActivated(false);
                    title.setActivated(false);
                    edit_actived_layout.setVisibility(View.GONE);
                    edit_layout.setVisibility(View.VISIBLE);
                    adapter.EditActived(false);
                    galleryAdapter.EditActived(false);
                    listView.setOnItemClickListener(listlistner);
                    deschekFolders();
                    galleryAdapter.notifyDataSetChanged();
                    adapter.notifyDataSetChanged();
                } else {
                    // Entering edit mode first sets the enabled state of delete, move and export
                    // from the current checks. It then removes the list's item listener so a tap
                    // no longer opens a document.
                    IschekFolders();
                    btn_edit.setActivated(true);
                    title.setActivated(true);
                    edit_actived_layout.setVisibility(View.VISIBLE);
                    edit_layout.setVisibility(View.GONE);
                    adapter.EditActived(true);
                    galleryAdapter.EditActived(true);
                    listView.setOnItemClickListener(null);
                    galleryAdapter.notifyDataSetChanged();
                    adapter.notifyDataSetChanged();
                }

            }
        });

        // The pro upgrade link starts the Google Play purchase flow.
        update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                buyClick();
            }
        });

        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                startActionDelteDialog();
            }
        });

        move.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                ShowMoveActivity();
            }
        });

        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });

        // When Utils.shecklimited returns true the pro screen is shown instead of the camera;
        // otherwise _Background is cleared so that leaving for the camera app does not close the
        // task.
        take_picture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (Utils.shecklimited(FolderActivity.this)) {
                    ShowGetProActivity();
                } else {
                    _Background = false;
                    takehighPicture();
                }
            }

        });

        title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Renaming the main folder is possible only in edit mode, when the title is
                // activated.
                if (title.isActivated()) {
                    RenameMainFolder();
                }
            }
        });

        // Same check as the camera. Images are picked from external media through a chooser, and
        // the result arrives under REQUEST_PICTURE.
        add_picture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (Utils.shecklimited(FolderActivity.this)) {
                    ShowGetProActivity();
                } else {
                    Intent intent = new Intent(Intent.ACTION_PICK,
                            android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    intent.setType("image/*");
                    _Background = false;
                    startActivityForResult(Intent.createChooser(intent, "Select File"), REQUEST_PICTURE);
                }
            }
        });

        button_sort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                startActionSortDialog();
            }
        });

        export.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Rebuilt on each export. Only checked items that are documents count, split into
                // locked and unlocked. As a side effect, the loop leaves _selectFolder and
                // _selectPosition on the last item.
                listDocToMail = new ArrayList<Folder>();
                listDocToMailClosed = new ArrayList<Folder>();
                for (int i = 0; i < listFolders.size(); i++) {
                    _selectFolder = listFolders.get(i);
                    _selectPosition = i;
                    if (_selectFolder.getChecked() && _selectFolder.getIsDoc()) {
                        if (_selectFolder.getClosed()) {
                            listDocToMailClosed.add(_selectFolder);
                        } else {
                            listDocToMail.add(_selectFolder);
                        }
                    }
                }

                // With no locked documents the export dialog opens at once, even if listDocToMail
                // is empty. Otherwise a PIN is asked for the first locked document, and request 16
                // walks the rest. Example: checked A (open), B and C (locked) gives mail [A] and
                // closed [B, C]. OK on B makes mail [A, B] and asks for C. Cancel on C moves the
                // index to 2, which equals the size, so [A, B] is exported.
                if (listDocToMailClosed.isEmpty()) {
                    Utils.startActionExportDialog(FolderActivity.this, listDocToMail, _MainPath);
                } else {
                    _selectPosition = 0;
                    _selectFolder = listDocToMailClosed.get(_selectPosition);

                    Intent intent1 = new Intent(FolderActivity.this, CustomPinActivity.class);
                    intent1.putExtra("type", 4);
                    intent1.putExtra("title", getString(R.string.exportdoc));
                    intent1.putExtra("mOldPinCode", _selectFolder.getPasscode());
                    startActivityForResult(intent1, 16);
                }
            }
        });

        // A touch listener runs for every touch event of a tap, both down and up, so these steps
        // can repeat; returning false lets the button handle the touch as usual. Clearing the text
        // fires the TextWatcher, which filters with an empty string.
        btn_cancel.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                myEditText.setText("");
                action_layout.setVisibility(View.VISIBLE);
                action_search_layout.setVisibility(View.INVISIBLE);
                // Re-sorts and unchecks after leaving search, then hides the keyboard if a view
                // has focus.
                SortedList();
                deschekFolders();
                View view = FolderActivity.this.getCurrentFocus();
                if (view != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                return false;
            }
        });

        listlistner = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,
                                    int position, long arg3) {
                // List positions include header rows, so the header count is subtracted to get the
                // adapter index. With one header, tapping position 3 opens item 2.
                position = position - listView.getHeaderViewsCount();
                _selectFolder = (Folder) adapter.getItem(position);
                // A locked document asks for its PIN under request 13, and onActivityResult opens
                // _selectFolder if the PIN is accepted. An unlocked one opens directly.
                if (_selectFolder.getClosed()) {
                    Intent intent1 = new Intent(FolderActivity.this, CustomPinActivity.class);
                    intent1.putExtra("type", 4);
                    intent1.putExtra("title", getString(R.string.opendoc));
                    intent1.putExtra("mOldPinCode", _selectFolder.getPasscode());
                    startActivityForResult(intent1, 13);
                } else {
                    ShowDocActivity();
                }
            }
        };

        listView.setOnItemClickListener(listlistner);

        gridlistlistner = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                // Grid positions have no headers, so they are used as they are. Taps are ignored
                // while edit mode is on, because the grid keeps this listener.
                _selectFolder = (Folder) galleryAdapter.getItem(position);
                if (!btn_edit.isActivated()) {
                    if (_selectFolder.getClosed()) {
                        Intent intent1 = new Intent(FolderActivity.this, CustomPinActivity.class);
                        intent1.putExtra("type", 4);
                        intent1.putExtra("title", getString(R.string.opendoc));
                        intent1.putExtra("mOldPinCode", _selectFolder.getPasscode());
                        startActivityForResult(intent1, 13);
                    } else {
                        ShowDocActivity();
                    }
                }
            }
        };

        gridView.setOnItemClickListener(gridlistlistner);

        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                // A single red 90dp "delete" item is revealed by swiping a list row, so index 0 in
                // the click handler is that item.
                SwipeMenuItem openItem = new SwipeMenuItem(getApplicationContext());
                openItem.setBackground(new ColorDrawable(Color.rgb(255, 0, 0)));
                openItem.setWidth(Utils.dp2px(FolderActivity.this, 90));
                openItem.setTitle(getString(R.string.delete));
                openItem.setTitleSize(18);
                openItem.setTitleColor(Color.WHITE);
                menu.addMenuItem(openItem);
            }
        };

        listView.setMenuCreator(creator);
        listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                switch (index) {
                    case 0:
                        // Both values are remembered because a locked document is deleted later in
                        // onActivityResult under request 14, which needs the folder and its
                        // adapter row.
                        _selectFolder = (Folder) adapter.getItem(position);
                        _selectPosition = position;

                        if (_selectFolder.getClosed()) {
                            Intent intent1 = new Intent(FolderActivity.this, CustomPinActivity.class);
                            intent1.putExtra("type", 4);
                            intent1.putExtra("title", getString(R.string.deletedoc));
                            intent1.putExtra("mOldPinCode", _selectFolder.getPasscode());
                            startActivityForResult(intent1, 14);
                        } else {
                            // Files directly inside the document directory are deleted first,
                            // because File.delete removes a directory only when it is empty. The
                            // metadata file is deleted next, and then the row is removed from the
                            // adapter.
                            File docDir = new File(_MainPath + File.separator + _selectFolder.getPath());
                            File dataFile = new File(_MainPath + File.separator + _selectFolder.getPath() + "_dataobject");
                            Log.e("File", "File " + docDir.getAbsolutePath());
                            if (docDir.isDirectory()) {
                                String[] children = docDir.list();
                                for (int i = 0; i < children.length; i++) {
                                    new File(docDir, children[i]).delete();
                                }
                            }
                            docDir.delete();

                            dataFile.delete();
                            adapter.Remove(position);
                            adapter.notifyDataSetChanged();
                            galleryAdapter.notifyDataSetChanged();
                        }
                        break;
                }
                // false : close the menu; true : not close the menu
                return false;
            }
        });

        myEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable arg0) {
                // Each edit lowercases the query with the default locale and applies it to both
                // adapters, so switching display modes keeps the same filter.
                String text = myEditText.getText().toString().toLowerCase(Locale.getDefault());
                galleryAdapter.filter(text);
                adapter.filter(text);
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }
        });

        btn_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Search mode swaps the action bar for the search bar, gives the field focus with
                // the keyboard, and forces edit mode off. Checked flags are left as they are; the
                // cancel button clears them.
                action_layout.setVisibility(View.INVISIBLE);
                action_search_layout.setVisibility(View.VISIBLE);
                myEditText.setCursorVisible(true);
                myEditText.requestFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(myEditText, InputMethodManager.SHOW_IMPLICIT);
                btn_edit.setActivated(false);
                title.setActivated(false);
                edit_actived_layout.setVisibility(View.GONE);
                edit_layout.setVisibility(View.VISIBLE);
                adapter.EditActived(false);
                galleryAdapter.EditActived(false);
                listView.setOnItemClickListener(listlistner);
                galleryAdapter.notifyDataSetChanged();
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Kept as fields so that leaving edit mode, renaming and reloading can attach listlistner
     * again after edit mode removed it.
     */
    AdapterView.OnItemClickListener listlistner;
    AdapterView.OnItemClickListener gridlistlistner;

    /**
     * Rebuilds listFolders from disk and creates new adapters over it. The new adapters drop any
     * filter, which is why onResume filters again after calling this.
     */
    private void LoadData() {
        listFolders = new ArrayList<Folder>();
        File directory = new File(_MainPath);
        Type type = new TypeToken<Folder>() {
        }.getType();
        if (directory != null) {
            // Only names containing "_dataobject" are read; document directories and other files
            // are skipped here. Each file is read line by line into one string, and Gson ignores
            // the added newlines.
            String[] fileNames = directory.list();
            for (String fileName : fileNames) {
                if (fileName.contains("_dataobject")) {
                    File dataFile = new File(_MainPath, fileName);
                    StringBuilder text = new StringBuilder();
                    try {
                        BufferedReader br = new BufferedReader(new FileReader(dataFile));
                        String line;

                        while ((line = br.readLine()) != null) {
                            text.append(line);
                            text.append('\n');
                        }
                        br.close();
                        Gson gson = new Gson();
                        Folder item = gson.fromJson(text.toString(), type);
                        ArrayList<String> listpictures = new ArrayList<String>();
                        ArrayList<String> listsDocs = new ArrayList<String>();
                        // The pages are the entries of the document's directory, sorted by name
                        // and stored as absolute paths. The sort is by string, so "10.jpg" comes
                        // before "2.jpg".
                        File folder = new File(_MainPath, item.getPath());
                        if (folder != null) {
                            String[] pics = folder.list();
                            Arrays.sort(pics);
                            for (String pic : pics) {
                                listpictures.add(folder.getAbsolutePath() + File.separator + pic);
                            }
                        }

                        item.setListpictures(listpictures);
                        item.setListFolders(listsDocs);
                        listFolders.add(item);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        // Both views get new adapters over the same list, with edit mode off, and the list's open
        // listener is attached again.
        adapter = new DocAdapter(FolderActivity.this, listFolders, _MainPath);
        adapter.EditActived(false);
        listView.setAdapter(adapter);

        galleryAdapter = new DocGalleryAdapter(FolderActivity.this, listFolders, _MainPath);
        galleryAdapter.EditActived(false);
        gridView.setAdapter(galleryAdapter);

        btn_edit.setActivated(false);
        title.setActivated(false);
        edit_actived_layout.setVisibility(View.GONE);
        edit_layout.setVisibility(View.VISIBLE);
        listView.setOnItemClickListener(listlistner);
    }

    @Override
    public void onResume() {
        // onActivityResult is delivered before onResume, so documents deleted or added by
        // returning screens are picked up by this reload. LoadData must come first because it
        // creates the adapters that the filter and sort use.
        super.onResume();
        LoadData();
        _Background = true;

        String text = myEditText.getText().toString().toLowerCase(Locale.getDefault());
        adapter.filter(text);
        galleryAdapter.filter(text);
        SortedList();
        AdsMessageShow();
    }

    /**
     * Clears every check and disables all three actions; it does not redraw, so callers notify the
     * adapters themselves.
     */
    private void deschekFolders() {
        for (int i = 0; i < listFolders.size(); i++) {
            listFolders.get(i).setChecked(false);
        }

        delete.setEnabled(false);
        move.setEnabled(false);
        export.setEnabled(false);
    }

    /**
     * Delete is enabled when any item is checked; move and export are enabled only when at least
     * one checked item is a document. Example: with only a non-document checked, delete is on and
     * move and export are off.
     */
    public void IschekFolders() {
        Boolean check = false;
        Boolean Doccheck = false;
        for (int i = 0; i < listFolders.size(); i++) {
            if (listFolders.get(i).getChecked()) {//if i had a selcted item
                check = true;
                if (listFolders.get(i).getIsDoc()) {//If is a Doc
                    Doccheck = true;
                }
            }
        }
        if (check) {
            delete.setEnabled(true);
        } else {
            delete.setEnabled(false);
        }

        if (Doccheck) {
            move.setEnabled(true);
            export.setEnabled(true);
        } else {
            move.setEnabled(false);
            export.setEnabled(false);
        }
    }

    /**
     * The item chosen most recently for opening, deleting or exporting. Requests 13, 14 and 16 act
     * on it when they return, so it must not change while their PIN screen is showing.
     */
    private Folder _selectFolder;
    /**
     * Stack of locked items queued by the multi-delete dialog, one entry for each PIN screen
     * started under request 15.
     */
    private final ArrayList<Folder> closedToDelete = new ArrayList<Folder>();

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 11:
                // The PIN from the "mPinCode" extra goes to whichever adapter matches the current
                // display mode.
                if (resultCode == RESULT_OK) {//Enter pin action to close doc
                    if (data != null) {
                        String mPinCode = data.getExtras().getString("mPinCode");
                        int affich=session.getAffichage();
                        if(affich==0){
                            adapter.UpdateClosed(mPinCode);
                        }else{
                            galleryAdapter.UpdateClosed(mPinCode);
                        }
                    }
                }
                break;
            case 12:
                // After a successful PIN, the adapter for the current display mode is told to
                // update its opened state.
                if (resultCode == RESULT_OK) { //Enter pin action to Open doc
                    int affich=session.getAffichage();
                    if(affich==0){
                        adapter.UpdateOpened();
                    }else{
                        galleryAdapter.UpdateOpened();
                    }
                }
                break;
            case 13:
                if (resultCode == RESULT_OK) { //Enter pin action to OPEN doc
                    ShowDocActivity();
                }
                break;
            case 14:
                // Same file deletion as the swipe path, using the saved folder. _selectPosition is
                // the swiped row, because the swipe handler set both fields before starting this
                // PIN screen.
                if (resultCode == RESULT_OK) {//Enter pin action to delete doc
                    File docDir = new File(_MainPath + File.separator + _selectFolder.getPath());
                    File dataFile = new File(_MainPath + File.separator + _selectFolder.getPath() + "_dataobject");
                    Log.e("File", "File " + docDir.getAbsolutePath());
                    if (docDir.isDirectory()) {
                        String[] children = docDir.list();
                        for (int i = 0; i < children.length; i++) {
                            new File(docDir, children[i]).delete();
                        }
                    }
                    docDir.delete();

                    dataFile.delete();
                    adapter.Remove(_selectPosition);
                    adapter.notifyDataSetChanged();
                    galleryAdapter.notifyDataSetChanged();
                }
                break;

            case 15:
                // the PIN screen on top (the last one started) answers first
                _selectFolder = closedToDelete.remove(closedToDelete.size() - 1);
                // The entry is popped whatever the result, so the stack stays in line with the PIN
                // screens still open. Only an accepted PIN deletes the files; the list itself is
                // refreshed by the reload in onResume.
                if (resultCode == RESULT_OK) {//Enter pin action  delete doc
                    File docDir = new File(_MainPath + File.separator + _selectFolder.getPath());
                    File dataFile = new File(_MainPath + File.separator + _selectFolder.getPath() + "_dataobject");
                    Log.e("File", "File " + docDir.getAbsolutePath());
                    if (docDir.isDirectory()) {
                        String[] children = docDir.list();
                        for (int i = 0; i < children.length; i++) {
                            new File(docDir, children[i]).delete();
                        }
                    }
                    docDir.delete();
                    dataFile.delete();
                }
                break;

            case 16:
                // OK adds the current document to the export list, and cancel skips it; both move
                // to the next locked document or open the export dialog once the queue is done.
                // Any other result code stops the sequence without exporting.
                if (resultCode == RESULT_OK) {
                    listDocToMail.add(_selectFolder);
                    _selectPosition = _selectPosition + 1;
                    if (_selectPosition < listDocToMailClosed.size()) {
                        _selectFolder = listDocToMailClosed.get(_selectPosition);

                        Intent intent1 = new Intent(FolderActivity.this, CustomPinActivity.class);
                        intent1.putExtra("type", 4);
                        intent1.putExtra("title", getString(R.string.exportdoc));
                        intent1.putExtra("mOldPinCode", _selectFolder.getPasscode());
                        startActivityForResult(intent1, 16);
                    } else {
                        Utils.startActionExportDialog(FolderActivity.this, listDocToMail, _MainPath);
                    }
                } else if (resultCode == RESULT_CANCELED) {
                    _selectPosition = _selectPosition + 1;
                    if (_selectPosition < listDocToMailClosed.size()) {
                        _selectFolder = listDocToMailClosed.get(_selectPosition);

                        Intent intent1 = new Intent(FolderActivity.this, CustomPinActivity.class);
                        intent1.putExtra("type", 4);
                        intent1.putExtra("title", getString(R.string.exportdoc));
                        intent1.putExtra("mOldPinCode", _selectFolder.getPasscode());
                        startActivityForResult(intent1, 16);
                    } else {
                        Utils.startActionExportDialog(FolderActivity.this, listDocToMail, _MainPath);
                    }
                }
                break;

            case REQUEST_CAMERA:
                // The photo is already at imageUri, so only that location is passed on.
                // CropFilterActivity gets the main path as the target folder, an empty old picture
                // and "0" for _fromDoc.
                if (resultCode == RESULT_OK) {
                    if (imageUri != null) {
                        Intent intent = new Intent(FolderActivity.this, CropFilterActivity.class);
                        intent.putExtra("URI", imageUri);
                        intent.putExtra("_pathFolder", _MainPath);
                        intent.putExtra("_oldPicture", "");
                        intent.putExtra("_fromDoc", "0");
                        startActivity(intent);
                    }
                    break;
                }
                // any other camera result falls through to the billing handler

            case 10001:  //PAYEMENT  FROM GOOGLE
                // IabHelper handles the purchase result and calls mPurchaseFinishedListener. Any
                // exception it throws is swallowed, so a failed result here leaves the UI
                // unchanged.
                try {
                    if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
                        super.onActivityResult(requestCode, resultCode, data);
                    }
                } catch (Exception e) {
                }
                break;

            case REQUEST_PICTURE:
                // The temporary directory must exist, as it does for the camera path. The picker
                // returns a content URI in data.getData(), which is handed to CropFilterActivity
                // with the same extras as a photo.
                if (resultCode == RESULT_OK) {
                    if (data != null) {
                        File dir = new File(MainActivity.STORAGE_TMP);
                        if (!dir.exists()) {
                            Toast.makeText(FolderActivity.this, getString(R.string.foldererror3), Toast.LENGTH_SHORT).show();
                        } else {
                            Uri selectedImageURI = data.getData();
                            Intent intent = new Intent(FolderActivity.this, CropFilterActivity.class);
                            intent.putExtra("URI", selectedImageURI);
                            intent.putExtra("_pathFolder", _MainPath);
                            intent.putExtra("_oldPicture", "");
                            intent.putExtra("_fromDoc", "0");
                            startActivity(intent);
                        }
                    }
                }
                break;
        }
    }

    //******************************************SORT ACTION*******************************//
    private void startActionSortDialog() {
        // A bottom-anchored sort sheet with no dimming behind it. Each choice sorts listFolders in
        // place, redraws both views and saves a sort type (0 name, 1 date, 2 size) that SortedList
        // replays on later loads.
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_sort_actions);
        dialog.setCancelable(true);
        Window window = dialog.getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.BOTTOM;
        wlp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(wlp);

        Button btn_name = (Button) dialog.findViewById(R.id.btn_name);
        Button btn_date = (Button) dialog.findViewById(R.id.btn_date);
        Button btn_size = (Button) dialog.findViewById(R.id.btn_size);
        Button btn_cancel = (Button) dialog.findViewById(R.id.btn_cancel);
        session.getAffichage();

        btn_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Collections.sort(listFolders, new Comparator<Folder>() {
                    public int compare(Folder o1, Folder o2) {
                        // Names sort in ascending order, ignoring case, so "apple" comes before
                        // "Banana".
                        return o1.getName().compareToIgnoreCase(o2.getName());
                    }
                });

                adapter.notifyDataSetChanged();
                galleryAdapter.notifyDataSetChanged();

                session.saveSortType(0);
                dialog.dismiss();
            }
        });

        btn_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Collections.sort(listFolders, new Comparator<Folder>() {
                    public int compare(Folder o1, Folder o2) {
                        // Creation strings are compared case-insensitively in reverse. Newer
                        // documents come first only as far as the stored string sorts by time.
                        return o2.getDateCreation().compareToIgnoreCase(o1.getDateCreation());
                    }
                });
                adapter.notifyDataSetChanged();
                galleryAdapter.notifyDataSetChanged();
                session.saveSortType(1);
                dialog.dismiss();
            }
        });

        btn_size.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                Collections.sort(listFolders, new Comparator<Folder>() {
                    public int compare(Folder o1, Folder o2) {
                        // Sorts by page count, largest first: a 5-page document comes before a
                        // 3-page one.
                        return Integer.compare(o2.getListpictures().size(), o1.getListpictures().size());
                    }
                });
                adapter.notifyDataSetChanged();
                galleryAdapter.notifyDataSetChanged();
                session.saveSortType(2);
                dialog.dismiss();
            }
        });

        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
            }
        });
        dialog.show();
        // The full width and wrap-content height are applied to the window once the dialog is
        // shown.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(window.getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
    }

    /**
     * Replays the saved sort type on listFolders and redraws both views. Any other stored value
     * leaves the order in which the directory listing produced the documents.
     */
    public void SortedList() {
        int sort = session.getSortType();
        switch (sort) {
            case 0:  //Sort by name
                Collections.sort(listFolders, new Comparator<Folder>() {
                    public int compare(Folder o1, Folder o2) {
                        return o1.getName().compareToIgnoreCase(o2.getName());
                    }
                });

                adapter.notifyDataSetChanged();
                galleryAdapter.notifyDataSetChanged();
                break;
            case 1: //sort by date
                Collections.sort(listFolders, new Comparator<Folder>() {
                    public int compare(Folder o1, Folder o2) {

                        return o2.getDateCreation().compareToIgnoreCase(o1.getDateCreation());
                    }
                });

                adapter.notifyDataSetChanged();
                galleryAdapter.notifyDataSetChanged();
                break;
            case 2: //sort by size
                Collections.sort(listFolders, new Comparator<Folder>() {
                    public int compare(Folder o1, Folder o2) {
                        return Integer.compare(o2.getListpictures().size(), o1.getListpictures().size());
                    }
                });

                adapter.notifyDataSetChanged();
                galleryAdapter.notifyDataSetChanged();
                break;
        }
    }

    /**
     * Deletes every checked item, whether or not it is a document.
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
        wlp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(wlp);

        Button btn_delete = (Button) dialog.findViewById(R.id.btn_delete);
        Button btn_cancel = (Button) dialog.findViewById(R.id.btn_cancel);

        btn_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Unlocked checked items are deleted at once. Each locked one is pushed onto
                // closedToDelete and gets its own PIN screen under request 15. These screens
                // stack, so results arrive last-first, which is why case 15 pops from the end.
                for (int i = 0; i < listFolders.size(); i++) {
                    _selectFolder = listFolders.get(i);
                    _selectPosition = i;
                    if (_selectFolder.getChecked()) {
                        if (_selectFolder.getClosed()) {

                            Intent intent1 = new Intent(FolderActivity.this, CustomPinActivity.class);
                            intent1.putExtra("type", 4);
                            intent1.putExtra("title", getString(R.string.deletedoc));
                            intent1.putExtra("mOldPinCode", _selectFolder.getPasscode());
                            closedToDelete.add(_selectFolder);
                            startActivityForResult(intent1, 15);
                        } else {
                            File docDir = new File(_MainPath + File.separator + _selectFolder.getPath());
                            File dataFile = new File(_MainPath + File.separator + _selectFolder.getPath() + "_dataobject");
                            Log.e("File", "File " + docDir.getAbsolutePath());
                            if (docDir.isDirectory()) {
                                String[] children = docDir.list();
                                for (int j = 0; j < children.length; j++) {
                                    new File(docDir, children[j]).delete();
                                }
                            }
                            docDir.delete();
                            dataFile.delete();
                        }
                    }
                }
                // The reload runs straight away, so unlocked deletions disappear now; locked ones
                // are handled later in onActivityResult and picked up by the reload in onResume.
                // Edit mode is turned off afterwards.
                LoadData();
                SortedList();
                btn_edit.setActivated(false);
                title.setActivated(false);
                edit_actived_layout.setVisibility(View.GONE);
                edit_layout.setVisibility(View.VISIBLE);

                dialog.dismiss();
            }
        });
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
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

    //******************END SORT Action*******************************//
    public void RenameFolder(final Folder _folder) {

        AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
        builder1.setTitle(getString(R.string.rename));
        builder1.setMessage(null);
        View subView = LayoutInflater.from(this).inflate(R.layout.dialog_file_layout, null);
        final EditText subEditText = (EditText) subView.findViewById(R.id.dialogEditText);
        builder1.setView(subView);
        subEditText.setText(_folder.getName());
        builder1.setPositiveButton(getString(R.string.rename), null);
        builder1.setNegativeButton(getString(R.string.cancel), null);

        // The positive button's listener is set in onShow through getButton, replacing the default
        // one that would close the dialog. That keeps the dialog open when validation fails.
        final AlertDialog mAlertDialog = builder1.create();
        mAlertDialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialog) {

                Button b = mAlertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                b.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        String name = subEditText.getText().toString();

                        // Checks are applied in order: blank, then any of / \ : < > " * | ?, then
                        // unchanged (just close), then a name already used in listFolders
                        // (case-sensitive).
                        if (name.trim().equals("")) {
                            subEditText.setError(getString(R.string.foldererror1));
                        } else if (name.contains("/") || name.contains("\\")|| name.contains(":")|| name.contains("<")|| name.contains(">")|| name.contains("\"")|| name.contains("/")|| name.contains("*")|| name.contains("|")|| name.contains("?")) {
                            subEditText.setError(getString(R.string.foldererror2));
                        } else {
                            subEditText.setError(null);
                            if (name.equals(_folder.getName())) {
                                mAlertDialog.dismiss();
                            } else {
                                if (!FolderExist(name)) {
                                    // The name changes in memory first. A new Folder copying every
                                    // field is serialised and overwrites <path>_dataobject under
                                    // _MainPath. If the write fails, only a stack trace is printed
                                    // and the in-memory name stays changed.
                                    _folder.setName(name);
                                    Folder item = new Folder(name, _folder.getPath(), _folder.getChecked(), _folder.getPasscode(), _folder.getClosed(), _folder.getDateCreation(), _folder.getIsDoc());
                                    item.setListFolders(_folder.getListFolders());
                                    item.setListpictures(_folder.getListpictures());
                                    File dataFile = new File(_MainPath + File.separator + _folder.getPath() + "_dataobject");
                                    Gson gson = new Gson();
                                    String json = gson.toJson(item);
                                    try {
                                        FileWriter writer = new FileWriter(dataFile);
                                        writer.append(json);
                                        writer.flush();
                                        writer.close();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }

                                    // Re-sorts because a new name can move the item when sorting
                                    // by name, then leaves edit mode and redraws.
                                    SortedList();

                                    btn_edit.setActivated(false);
                                    title.setActivated(false);
                                    edit_actived_layout.setVisibility(View.GONE);
                                    edit_layout.setVisibility(View.VISIBLE);

                                    adapter.EditActived(false);
                                    galleryAdapter.EditActived(false);
                                    adapter.notifyDataSetChanged();
                                    galleryAdapter.notifyDataSetChanged();
                                    mAlertDialog.dismiss();
                                } else {
                                    subEditText.setError(getString(R.string.alreadyfile));
                                }

                            }
                        }
                    }
                });

                subEditText.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void afterTextChanged(Editable arg0) {
                        String text = subEditText.getText().toString().trim();
                        // Clears the error as soon as the field holds non-blank text; the other
                        // checks run again on the next press.
                        if (!text.isEmpty()) {
                            subEditText.setError(null);
                        }
                    }

                    @Override
                    public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
                    }

                    @Override
                    public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
                    }
                });

                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(subEditText, InputMethodManager.SHOW_IMPLICIT);
            }

        });

        // Back and outside touches do not close the dialog; only the rename and cancel buttons do.
        mAlertDialog.setCancelable(false);
        mAlertDialog.show();
    }

    /**
     * Exact, case-sensitive match against the names currently loaded. "Scan" and "scan" can both
     * exist.
     */
    private Boolean FolderExist(String name) {
        Boolean trouve = false;
        for (int i = 0; i < listFolders.size(); i++) {
            if (name.equals(listFolders.get(i).getName())) {
                trouve = true;
                break;
            }
        }
        return trouve;
    }

    /**
     * Needs the temporary directory to exist, otherwise a toast is shown. The photo name is the
     * current time in milliseconds plus ".jpg", and the file URI is passed as EXTRA_OUTPUT.
     */
    private void takehighPicture() {
        File dir = new File(MainActivity.STORAGE_TMP);

        if (!dir.exists())
        {
            Toast.makeText(FolderActivity.this, getString(R.string.foldererror3), Toast.LENGTH_SHORT).show();
        } else {
            String filename = dir + File.separator + System.currentTimeMillis() + ".jpg";
            imageUri = Uri.fromFile(new File(filename));
            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            startActivityForResult(cameraIntent, REQUEST_CAMERA);
        }
    }

    /**
     * Same flow as RenameFolder but for the folder this screen shows. Duplicates are checked
     * against listMainFoldersNames, the title is updated, and the metadata file is written under
     * STORAGE_PATH rather than _MainPath.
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

                        if (name.trim().equals("")) {
                            subEditText.setError(getString(R.string.foldererror1));
                        } else if (name.contains("/") || name.contains("\\")|| name.contains(":")|| name.contains("<")|| name.contains(">")|| name.contains("\"")|| name.contains("/")|| name.contains("*")|| name.contains("|")|| name.contains("?")) {
                            subEditText.setError(getString(R.string.foldererror2));
                        } else {
                            subEditText.setError(null);
                            if (name.equals(_MainFolder.getName())) {
                                mAlertDialog.dismiss();
                            } else {
                                if (!listMainFoldersNames.contains(name)) {
                                    _MainFolder.setName(name);
                                    title.setText(name);

                                    Folder item = new Folder(name, _MainFolder.getPath(), _MainFolder.getChecked(), _MainFolder.getPasscode(), _MainFolder.getClosed(), _MainFolder.getDateCreation(), _MainFolder.getIsDoc());
                                    item.setListFolders(_MainFolder.getListFolders());
                                    item.setListpictures(_MainFolder.getListpictures());
                                    // The main folder's metadata sits beside its directory at the
                                    // storage root, as STORAGE_PATH/<path>_dataobject.
                                    File dataFile = new File(MainActivity.STORAGE_PATH, _MainFolder.getPath() + "_dataobject");
                                    Gson gson = new Gson();
                                    String json = gson.toJson(item);
                                    try {
                                        FileWriter writer = new FileWriter(dataFile);
                                        writer.append(json);
                                        writer.flush();
                                        writer.close();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }

                                    btn_edit.setActivated(false);
                                    title.setActivated(false);
                                    edit_actived_layout.setVisibility(View.GONE);
                                    edit_layout.setVisibility(View.VISIBLE);

                                    adapter.EditActived(false);
                                    galleryAdapter.EditActived(false);
                                    adapter.notifyDataSetChanged();
                                    galleryAdapter.notifyDataSetChanged();
                                    // Renaming from the title happens in edit mode, when the
                                    // list's listener was removed, so it is attached again here.
                                    listView.setOnItemClickListener(listlistner);
                                    mAlertDialog.dismiss();
                                } else {
                                    subEditText.setError(getString(R.string.alreadyfile));
                                }

                            }
                        }
                    }
                });

                subEditText.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void afterTextChanged(Editable arg0) {
                        String text = subEditText.getText().toString().trim();
                        if (!text.isEmpty()) {
                            subEditText.setError(null);
                        }
                    }

                    @Override
                    public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
                    }

                    @Override
                    public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
                    }
                });

                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(subEditText, InputMethodManager.SHOW_IMPLICIT);
            }

        });
        mAlertDialog.setCancelable(false);
        mAlertDialog.show();
    }


    /**
     * Passes the selected folder as JSON, the main path, and under "key" the names of every item
     * in listFolders. DocActivity gets the same extra names that this activity reads from its own
     * intent.
     */
    private void ShowDocActivity() {
        Gson gson = new Gson();
        String json = gson.toJson(_selectFolder);
        Intent myintent = new Intent(FolderActivity.this, DocActivity.class);
        ArrayList<String> names = new ArrayList<String>();
        for (int i = 0; i < listFolders.size(); i++) {
            names.add(listFolders.get(i).getName());
        }

        myintent.putExtra("folder", json);
        myintent.putExtra("mainpath", _MainPath);
        myintent.putStringArrayListExtra("key", names);

        startActivity(myintent);
        overridePendingTransition(R.anim.left_in, R.anim.left_out);
    }

    /**
     * Only the relative paths of checked items that are documents are sent, together with the main
     * path they belong to.
     */
    private void ShowMoveActivity() {
        Intent myintent = new Intent(FolderActivity.this, MoveActivity.class);
        ArrayList<String> docPaths = new ArrayList<String>();
        for (int i = 0; i < listFolders.size(); i++) {
            //Check if item is a Doc and is checked
            if (listFolders.get(i).getIsDoc() && listFolders.get(i).getChecked()) {
                docPaths.add(listFolders.get(i).getPath());
            }
        }
        myintent.putExtra("mainpath", _MainPath);
        myintent.putStringArrayListExtra("key", docPaths);
        startActivity(myintent);
        overridePendingTransition(R.anim.down_in, R.anim.down_out);
    }

    @Override
    protected void onStop() {
        // When the whole app has gone to the background and a passcode is set, finishAffinity
        // closes this activity and those below it in the task. Camera and gallery launches avoid
        // this by clearing _Background.
        super.onStop();
        Log.e(" onStop", "onStop onStop " + Utils.isAppIsInBackground(FolderActivity.this));
        if (Utils.isAppIsInBackground(FolderActivity.this)) {
            if (!session.getPasscode().isEmpty()) {
                if (_Background) {
                    finishAffinity();
                }
            }
        }
    }

    /**
     * Called after loading and after a successful upgrade. The pro layout is hidden either way,
     * and the banner shows only while the upgrade flag is 0.
     */
    private void AdsMessageShow() {
        if (session.getUpgrade() == 0) {
            moPubView.setVisibility(View.VISIBLE);
            pro_version_layout.setVisibility(View.GONE);
        } else {
            moPubView.setVisibility(View.GONE);
            pro_version_layout.setVisibility(View.GONE);
        }
    }

    private void ShowGetProActivity() {
        Intent intent = new Intent(FolderActivity.this, GetProActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.down_in, R.anim.down_out);
    }

    //****************PAYEMENT

    public IInAppBillingService mService;
    /**
     * Binds the Play billing service directly. mService is set on connect and reset to null on
     * disconnect.
     */
    ServiceConnection mServiceConn;
    /**
     * Created in Payement. buyClick and request code 10001 both use it, so Payement must run
     * before either.
     */
    public IabHelper mHelper;

    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener;
    IabHelper.QueryInventoryFinishedListener mReceivedInventoryListener;
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener;

    /**
     * Request code 10001 must match the case in onActivityResult that passes results to mHelper.
     * If another billing operation is already running, the exception is printed and nothing
     * starts.
     */
    private void buyClick() {
        try {
            mHelper.launchPurchaseFlow(FolderActivity.this, Utils.proversion, 10001, mPurchaseFinishedListener, "");
        } catch (IabHelper.IabAsyncInProgressException e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts the inventory query; its listener consumes the pro purchase.
     */
    public void consumeItem() {
        try {
            mHelper.queryInventoryAsync(mReceivedInventoryListener);
        } catch (IabHelper.IabAsyncInProgressException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets up the billing chain: a finished purchase starts an inventory query, which consumes the
     * pro purchase, and a successful consume saves the upgrade in the session and hides the ads.
     */
    private void Payement() {

        mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
            @Override
            public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
                // isFailure is checked first, so getSku is only called on a purchase from a
                // successful result.
                if (!result.isFailure() && purchase.getSku().equals(Utils.proversion)) {
                    consumeItem();
                }
            }
        };

        mReceivedInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
            @Override
            public void onQueryInventoryFinished(IabResult result,Inventory inventory) {
                if (!result.isFailure()) {
                    try {
                        // Consuming the pro item lets it be bought again. The upgrade itself
                        // persists only through the session flag set in mConsumeFinishedListener.
                        mHelper.consumeAsync(inventory.getPurchase(Utils.proversion), mConsumeFinishedListener);
                    } catch (IabHelper.IabAsyncInProgressException e) {
                        e.printStackTrace();
                    }
                }
            }
        };


        mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
            @Override
            public void onConsumeFinished(Purchase purchase, IabResult result) {
                if (result.isSuccess()) {
                    session.saveUpgrade();
                    AdsMessageShow();
                }
            }
        };

        // Setup runs asynchronously, so a purchase started before it finishes goes through
        // IabHelper's own checks.
        mHelper = new IabHelper(this, Utils.base64EncodedPublicKey);
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                if (!result.isSuccess()) {
                }
            }
        });

        mServiceConn = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                mService = null;
            }

            @Override
            public void onServiceConnected(ComponentName name,IBinder service) {
                mService = IInAppBillingService.Stub.asInterface(service);
            }
        };

        // The intent is limited to the Play Store package, and BIND_AUTO_CREATE starts the service
        // if it is not already running.
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        bindService(serviceIntent, mServiceConn, BIND_AUTO_CREATE);
    }

    @Override
    public void finish() {
        // The back key also goes through finish(), so every exit from this screen plays the
        // right-slide transition.
        super.finish();
        overridePendingTransition(R.anim.right_in, R.anim.right_out);
    }
}
