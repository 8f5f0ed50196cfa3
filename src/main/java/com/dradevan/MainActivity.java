/*
 * Drives the home screen that lists the user's stored folders and documents. Each item is a
 * directory under an app folder on external storage plus a JSON sidecar file, and the items are
 * shown in a swipeable list or a grid depending on a stored display setting. onCreate binds views
 * and listeners and sets up billing, ads and analytics; onResume reloads every item from disk
 * through LoadData, then reapplies the search filter and the saved sort. Edit mode, toggled by
 * btn_edit, lets the user check items and then delete, move or export them. Locked items first go
 * through CustomPinActivity, whose answers return in onActivityResult by request code, with
 * _selectFolder and _selectPosition carrying the item across that round trip.
 */
package com.dradevan;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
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
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;
import com.mopub.mobileads.MoPubView;
import com.dradevan.adapters.FolderAdapter;
import com.dradevan.adapters.FolderGalleryAdapter;
import com.dradevan.models.Folder;
import com.dradevan.utils.CustomPinActivity;
import com.dradevan.utils.SessionManager;
import com.dradevan.utils.Utils;
import com.dradevan.utils.util.IabHelper;
import com.dradevan.utils.util.IabResult;
import com.dradevan.utils.util.Inventory;
import com.dradevan.utils.util.Purchase;

import hotchemi.android.rate.AppRate;
import hotchemi.android.rate.OnClickButtonListener;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Type;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Also serves as the interstitial ad listener, so onInterstitialLoaded below is where a loaded
 * full-screen ad is actually shown.
 */
public class MainActivity extends Activity implements MoPubInterstitial.InterstitialAdListener {
    /**
     * The storage paths are filled in by Initialise from the external storage root, each nested
     * inside the one before it; until then they are empty strings, so code that reads them must
     * not run before onCreate.
     */
    public static String ANDROID_PATH = "";
    public static String DATA_PATH = "";
    public static  String PACKAGE_PATH="";
    public static String STORAGE_PATH = ""  ;
    public static String STORAGE_TMP = "";
    public static String STORAGE_PDF = "";
    /**
     * Item currently being acted on. Click, swipe, delete and export handlers set it just before a
     * PIN screen opens, and onActivityResult reads it back when that screen answers.
     */
    private Folder _selectFolder;
    /**
     * Locked items chosen for batch deletion, pushed in the same order as their PIN screens with
     * request code 15 are started; case 15 of onActivityResult pops them off again.
     */
    private final ArrayList<Folder> closedToDelete = new ArrayList<Folder>();
    /**
     * Index paired with _selectFolder: the list position for a swipe delete, and during the export
     * chain the index into listDocToMailClosed of the document whose PIN is being asked for.
     */
    private int _selectPosition = 0;
    LinearLayout add_picture,export,move,listing,action_layout,action_search_layout,edit_actived_layout,edit_layout,take_picture,add_folder,delete,main_search_layout,pro_version_layout;
    Button btn_edit,btn_search,btn_cancel,button_sort;
    ImageView btn_setting,image_listing;
    TextView update,title;
    EditText myEditText;
    SwipeMenuListView listView ;
    /**
     * List-mode adapter, rebuilt by LoadData and by the display switch; handlers also call it in
     * grid mode, so it must exist before any of them runs.
     */
    FolderAdapter adapter;
    // Gridview for displaying folders
    private GridView gridView;
    /**
     * Single list of every loaded item. LoadData replaces it with a new list and gives it to both
     * adapters, and sorting, checking and name lookups all work on it.
     */
    ArrayList<Folder> listFolders = new ArrayList<Folder>();
    /**
     * Export buffers rebuilt on each export tap. Checked unlocked documents go straight into
     * listDocToMail; locked ones go into listDocToMailClosed and join listDocToMail only after
     * their PIN is accepted.
     */
    ArrayList<Folder> listDocToMail = new ArrayList<Folder>() ;
    ArrayList<Folder> listDocToMailClosed = new ArrayList<Folder>() ;
    /**
     * Output location chosen in takehighPicture. It is kept in a field because with EXTRA_OUTPUT
     * the camera writes to this URI, and onActivityResult needs it to forward the photo.
     */
    Uri imageUri;
    /**
     * Request codes for the camera and the gallery picker. They sit beside the bare codes 11 to 16
     * and 10001 used in onActivityResult, so any new code must avoid all of them.
     */
    private final int REQUEST_CAMERA = 100;
    private final int REQUEST_PICTURE = 102;
    /**
     * When true, onStop may close the task if the app went to the background with a passcode set.
     * It is cleared just before the camera or gallery opens, so leaving for them does not close
     * the app, and onResume sets it back.
     */
    private Boolean _Background = true;
    MoPubInterstitial mInterstitial;
    /**
     * Grid-mode adapter; in edit mode it holds an extra blank entry at index 0 that serves as the
     * add-folder tile.
     */
    FolderGalleryAdapter galleryAdapter;
    MoPubView moPubView;
    /**
     * Persistent settings read throughout: display mode (0 list, anything else grid), sort type,
     * upgrade flag, passcode, last ad time and launch counter.
     */
    private SessionManager session;
    /**
     * Billing helper created in Payement; buyClick and consumeItem both use it, so Payement must
     * have run first.
     */
    public IabHelper mHelper;
    /**
     * Set when the billing service binds and cleared on disconnect; null until then.
     */
    public IInAppBillingService mService;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters here: the session must exist before Initialise reads the display mode and
        // upgrade flag, and Initialise must find the views before AddAction attaches listeners to
        // them. Adapters are built only in LoadData from onResume, which follows onCreate, so
        // listeners that touch adapter or galleryAdapter fire only after that.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        session = new SessionManager(MainActivity.this);
        Initialise();
        AddAction();
        // BecomeProUser may show a dialog whose button calls buyClick; the click comes after
        // onCreate has finished, by which time Payement has created mHelper.
        BecomeProUser();
        Payement();
        Rated();
        // The Facebook SDK is initialised before its logger logs an app activation and a custom
        // event; the application's default tracker records a screen view under the same name.
        FacebookSdk.sdkInitialize(getApplicationContext());
        AppEventsLogger.activateApp(this);
        AnalyticsApplication application = (AnalyticsApplication) getApplication();
        Tracker mTracker = application.getDefaultTracker();
        mTracker.setScreenName("MainActivity");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        AppEventsLogger logger = AppEventsLogger.newLogger(this);
        logger.logEvent("MainActivity");
    }
    private void Initialise(){
        btn_setting = (ImageView) findViewById(R.id.btn_setting);
        image_listing = (ImageView) findViewById(R.id.image_listing);
        edit_layout = (LinearLayout) findViewById(R.id.edit_layout);
        take_picture = (LinearLayout) findViewById(R.id.take_picture);
        add_picture = (LinearLayout) findViewById(R.id.add_picture);
        listing = (LinearLayout) findViewById(R.id.listing);
        action_layout = (LinearLayout) findViewById(R.id.action_layout);
        action_search_layout = (LinearLayout) findViewById(R.id.action_search_layout);
        edit_actived_layout = (LinearLayout) findViewById(R.id.edit_actived_layout);
        export = (LinearLayout) findViewById(R.id.export);
        move = (LinearLayout) findViewById(R.id.move);
        delete = (LinearLayout) findViewById(R.id.delete);
        main_search_layout = (LinearLayout) findViewById(R.id.main_search_layout);
        pro_version_layout = (LinearLayout) findViewById(R.id.pro_version_layout);
        update = (TextView) findViewById(R.id.update);
        title = (TextView) findViewById(R.id.title);
        btn_edit = (Button) findViewById(R.id.btn_edit);
        btn_cancel = (Button) findViewById(R.id.btn_cancel);
        btn_search = (Button) findViewById(R.id.btn_search);
        listView = (SwipeMenuListView)findViewById(R.id.listView);
        gridView = (GridView) findViewById(R.id.gridView);
        // Display mode 0 shows the list with the move action visible. Any other value shows the
        // grid and makes move INVISIBLE, which keeps its space in the layout.
        int affich = session.getAffichage();
        if(affich == 0){
            image_listing.setImageDrawable(getResources().getDrawable(R.drawable.listing2));
            main_search_layout.setBackgroundColor(getResources().getColor(android.R.color.white));
            gridView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            move.setVisibility(View.VISIBLE);
        }else{
            image_listing.setImageDrawable(getResources().getDrawable(R.drawable.listing1));
            main_search_layout.setBackgroundColor(getResources().getColor(android.R.color.transparent));
            listView.setVisibility(View.GONE);
            gridView.setVisibility(View.VISIBLE);
            move.setVisibility(View.INVISIBLE);
        }
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The search header is inflated without a parent and added before any adapter is set,
        // since older Android versions require list headers to be added before setAdapter. Because
        // it is part of the list, list positions count it, and listlistner subtracts the header
        // count.
        View headerView = inflater.inflate(R.layout.search_layout,null,false);
        listView.addHeaderView(headerView);
        myEditText = (EditText) findViewById(R.id.myEditText);
        button_sort = (Button) findViewById(R.id.button_sort);
        add_folder = (LinearLayout) headerView.findViewById(R.id.add_folder);
        moPubView = (MoPubView) findViewById(R.id.adview);
        // An upgrade flag of 0 loads the banner ad; any other value hides both the banner and the
        // pro prompt.
        if(session.getUpgrade() == 0){
            moPubView.setAdUnitId(getString(R.string.bannercode));
            moPubView.loadAd();
        }else{
            moPubView.setVisibility(View.GONE);
            pro_version_layout.setVisibility(View.GONE);
        }
        // Example: with an external root of /storage/emulated/0, items live in
        // /storage/emulated/0/Android/data/<package name>/Folders, with Tmp and Pdf beside
        // Folders.
        ANDROID_PATH = Environment.getExternalStorageDirectory().getAbsolutePath()+ File.separator +"Android";
        DATA_PATH = ANDROID_PATH + File.separator+"data";
        PACKAGE_PATH = DATA_PATH + File.separator + getApplicationContext().getPackageName();
        STORAGE_PATH = PACKAGE_PATH + File.separator+"Folders";
        STORAGE_TMP = PACKAGE_PATH + File.separator+"Tmp";
        STORAGE_PDF = PACKAGE_PATH + File.separator+"Pdf";
        // Runs last because createDirectory uses the paths just computed.
        ChkedPermittion();
    }
    /**
     * Wires every button and list callback. Most handlers move between browse and edit mode by
     * toggling the same set of layouts, the adapters' edit flags and the list click listener.
     */
    private void AddAction(){
        btn_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Read on each tap, because the listing button can switch the display mode at any
                // time.
                int affich = session.getAffichage();
                // Leaving edit mode clears all checks and gives the list its item click listener
                // back. In grid mode the blank entry added on entry is removed from index 0.
                if(btn_edit.isActivated()){
                    btn_edit.setActivated(false);
                    edit_actived_layout.setVisibility(View.GONE);
                    add_folder.setVisibility(View.GONE);
                    edit_layout.setVisibility(View.VISIBLE);
                    title.setVisibility(View.VISIBLE);
                    adapter.EditActived(false);
                    galleryAdapter.EditActived(false);
                    listView.setOnItemClickListener(listlistner);
                    deschekFolders();
                    if(affich != 0){
                        galleryAdapter.remove(0);
                    }
                    galleryAdapter.notifyDataSetChanged();
                    adapter.notifyDataSetChanged();
                }else{
                    // Entering edit mode, IschekFolders first sets delete, move and export from
                    // any checks left over. List item clicks are switched off, and in grid mode a
                    // blank Folder is inserted at index 0, which gridlistlistner treats as the
                    // add-folder tile.
                    IschekFolders();
                    btn_edit.setActivated(true);
                    edit_actived_layout.setVisibility(View.VISIBLE);
                    add_folder.setVisibility(View.VISIBLE);
                    edit_layout.setVisibility(View.GONE);
                    adapter.EditActived(true);
                    galleryAdapter.EditActived(true);
                    listView.setOnItemClickListener(null);
                    if(affich != 0){
                        // Folder constructor arguments, in the order RenameFolder uses them: name,
                        // path, checked, passcode, closed, creation date, isDoc. Here the name is
                        // a single space and the rest are empty or false.
                        Folder add = new Folder(" ","",false,"",false,"",false);
                        galleryAdapter.Add(0,add);
                    }
                    galleryAdapter.notifyDataSetChanged();
                    adapter.notifyDataSetChanged();
                }
            }
        });
        // add an action to the delete button
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActionDelteDialog();
            }
        });
        // add an action to update to become Pro user
        update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                buyClick();
            }
        });
        // add an action to the move button
        move.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ShowMoveActivity();
            }
        });
        // add an action to the export button
        export.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both buffers are rebuilt so an export never carries items over from an earlier
                // run.
                listDocToMail = new ArrayList<>();
                listDocToMailClosed = new ArrayList<>();
                for (int i = 0 ; i< listFolders.size();i++) {
                    _selectFolder = listFolders.get(i);
                    _selectPosition = i ;
                    // Only checked documents are exported; checked plain folders are skipped.
                    if(_selectFolder.getChecked() && _selectFolder.getIsDoc()){
                        if(_selectFolder.getClosed())
                            listDocToMailClosed.add(_selectFolder);
                        else
                            listDocToMail.add(_selectFolder);
                    }
                }
                // With no locked documents the export dialog opens at once; otherwise a PIN chain
                // starts at index 0 and case 16 of onActivityResult walks through the rest.
                // Example: with locked docs A and B, where A's PIN is accepted and B's is
                // cancelled, the export covers the unlocked docs plus A.
                if(listDocToMailClosed.isEmpty()){
                    Utils.startActionExportDialog(MainActivity.this,listDocToMail,STORAGE_PATH);
                }else{
                    _selectPosition = 0;
                    _selectFolder = listDocToMailClosed.get(0);
                    Intent intent = new Intent(MainActivity.this, CustomPinActivity.class);
                    intent.putExtra("type", 4);
                    intent.putExtra("title", getString(R.string.exportdoc));
                    intent.putExtra("mOldPinCode", _selectFolder.getPasscode());
                    startActivityForResult(intent, 16);
                }
            }
        });
        // add an action to the setting button
        btn_setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ShowSettingActivity();
            }
        });
        // add an action to the take photo button
        take_picture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When Utils.shecklimited returns true the user is sent to GetProActivity instead
                // of the camera; the same check guards the gallery picker below.
                if(Utils.shecklimited(MainActivity.this)){
                    ShowGetProActivity();
                }else{
                    // Cleared before leaving for the camera so that onStop does not finish the
                    // task.
                    _Background = false;
                    takehighPicture();
                }
            }
        });
        // add an action to the pick picture button
        add_picture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(Utils.shecklimited(MainActivity.this)){
                    ShowGetProActivity();
                }else{
                    // Gallery pick limited to images, shown through a chooser; the result returns
                    // with REQUEST_PICTURE.
                    Intent intent = new Intent(Intent.ACTION_PICK,android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    intent.setType("image/*");
                    _Background = false;
                    startActivityForResult(Intent.createChooser(intent, "Select File"), REQUEST_PICTURE);
                }
            }
        });
        // add an action to the LIST view button
        listing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each display switch may first show an interstitial, at most about once an hour,
                // before the views swap.
                ShowFullScreenAds();
                int affich = session.getAffichage();
                // Switching builds a new adapter for the view being shown, from the same
                // listFolders. It also saves the new mode, so Initialise restores it on the next
                // launch.
                if(affich == 0){
                    //convert listview to gridview
                    galleryAdapter = new FolderGalleryAdapter(MainActivity.this,listFolders);
                    gridView.setAdapter(galleryAdapter);
                    gridView.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                    main_search_layout.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                    image_listing.setImageDrawable(getResources().getDrawable(R.drawable.listing1));
                    move.setVisibility(View.INVISIBLE);
                    session.saveAffichage(1);
                }else{
                    // convert gridview to listview
                    adapter = new FolderAdapter(MainActivity.this,listFolders);
                    listView.setAdapter(adapter);
                    listView.setVisibility(View.VISIBLE);
                    gridView.setVisibility(View.GONE);
                    main_search_layout.setBackgroundColor(getResources().getColor(android.R.color.white));
                    image_listing.setImageDrawable(getResources().getDrawable(R.drawable.listing2));
                    move.setVisibility(View.VISIBLE);
                    session.saveAffichage(0);
                }
            }
        });
        // add an action to the sort button
        button_sort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActionSortDialog();
            }
        });
        // add an action to add folder button
        add_folder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addNewFolder();
            }
        });
        // cancel search
        btn_cancel.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Clearing the text also fires the search TextWatcher, which refilters both
                // adapters with an empty string.
                myEditText.setText("");
                action_layout.setVisibility(View.VISIBLE);
                action_search_layout.setVisibility(View.INVISIBLE);
                // Restores the saved order and clears all checks once search mode ends.
                SortedList();
                deschekFolders();
                View view = getCurrentFocus();
                if (view != null) {
                    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                return false;
            }
        });
        // add listlistner
        listlistner = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Adapter positions exclude the search header, so the header count is subtracted.
                // With one header, tapping the first item gives position 1, which becomes 0.
                position = position - listView.getHeaderViewsCount();
                _selectFolder = (Folder) adapter.getItem(position);
                // A locked item opens only after CustomPinActivity returns RESULT_OK for request
                // 13. The screen gets type 4, a title matching document or folder, and the stored
                // passcode under mOldPinCode.
                if(_selectFolder.getClosed()){
                    Intent intent = new Intent(MainActivity.this, CustomPinActivity.class);
                    String title ;
                    if(_selectFolder.getIsDoc()){
                        title = getString(R.string.opendoc) ;
                    }else{
                        title = getString(R.string.openfolder) ;
                    }
                    intent.putExtra("type", 4);
                    intent.putExtra("title", title );
                    intent.putExtra("mOldPinCode", _selectFolder.getPasscode());
                    startActivityForResult(intent, 13);
                }else{
                    if(_selectFolder.getIsDoc()){
                        ShowDocActivity();
                    }else {
                        ShowFolderActivity();
                    }
                }
            }
        };
        listView.setOnItemClickListener(listlistner);
        // add gridlistlistner
        gridlistlistner = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Grid positions have no header. In edit mode index 0 is the blank add tile, so
                // tapping it opens the new-folder dialog, and other taps in edit mode do nothing
                // here.
                _selectFolder =  (Folder) galleryAdapter.getItem(position);
                if (btn_edit.isActivated() && position == 0){
                        addNewFolder();
                }else if(!btn_edit.isActivated()){
                    if(_selectFolder.getClosed()){
                        Intent intent = new Intent(MainActivity.this, CustomPinActivity.class);
                        String title ;
                        if(_selectFolder.getIsDoc()){
                            title = getString(R.string.opendoc) ;
                        }else{
                            title = getString(R.string.openfolder) ;
                        }
                        intent.putExtra("type", 4);
                        intent.putExtra("title", title);
                        intent.putExtra("mOldPinCode", _selectFolder.getPasscode());
                        startActivityForResult(intent, 13);
                    }else{
                        if(_selectFolder.getIsDoc()){
                            ShowDocActivity();
                        }else {
                            ShowFolderActivity();
                        }
                    }
                }
            }
        };
        gridView.setOnItemClickListener(gridlistlistner);
        // add Swipe On List View Item
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                // create "delete" item
                SwipeMenuItem openItem = new SwipeMenuItem(
                        getApplicationContext());
                // set item background
                openItem.setBackground(new ColorDrawable(Color.rgb(0xFF, 0x00,
                        0x00)));
                // set item width
                openItem.setWidth(Utils.dp2px(MainActivity.this,90));
                // set item title
                openItem.setTitle(getString(R.string.delete));
                // set item title fontsize
                openItem.setTitleSize(18);
                // set item title font color
                openItem.setTitleColor(Color.WHITE);
                // add to menu
                menu.addMenuItem(openItem);
            }
        };
        listView.setMenuCreator(creator);
        listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                switch (index) {
                    case 0:
                        // Delete
                        _selectFolder =  (Folder) adapter.getItem(position);
                        _selectPosition = position;
                        if(_selectFolder.getClosed()){
                            Intent intent = new Intent(MainActivity.this, CustomPinActivity.class);
                            String title ;
                            if(_selectFolder.getIsDoc()){
                                title = getString(R.string.deletedoc) ;
                            }else{
                                title = getString(R.string.deletefolder) ;
                            }
                            intent.putExtra("type", 4);
                            intent.putExtra("title", title);
                            intent.putExtra("mOldPinCode", _selectFolder.getPasscode());
                            startActivityForResult(intent, 14);
                        }else{
                            File folderFile = new File(STORAGE_PATH + File.separator + _selectFolder.getPath());
                            File folderDataFile = new File(STORAGE_PATH + File.separator + _selectFolder.getPath()+"_dataobject");
                            Log.e("File", "File " + folderFile.getAbsolutePath());
                            // A directory can be deleted only when it is empty, so its direct
                            // entries are removed first, then the directory and its _dataobject
                            // sidecar.
                            if (folderFile.isDirectory()) {
                                String[] children = folderFile.list();
                                for (int i = 0; i < children.length; i++) {
                                    new File(folderFile, children[i]).delete();
                                }
                            }
                            folderFile.delete();
                            folderDataFile.delete();
                            // Only the list adapter is updated here; since the disk copy is
                            // already gone, the next LoadData agrees with it.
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
        // add SearchListner
        myEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable arg0) {
                // The text is lower-cased with the default locale and both adapters are filtered,
                // so either view matches the same query whichever is shown.
                String text = myEditText.getText().toString().toLowerCase(Locale.getDefault());
                galleryAdapter.filter(text);
                adapter.filter(text);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }
        });
        //show search and hide action layout
        btn_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening search turns edit mode off. If edit mode was on in grid mode, the blank
                // add tile is removed first, before the flag is cleared below.
                action_layout.setVisibility(View.INVISIBLE);
                action_search_layout.setVisibility(View.VISIBLE);
                myEditText.setCursorVisible(true);
                myEditText.requestFocus();
                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(myEditText, InputMethodManager.SHOW_IMPLICIT);
                int affich = session.getAffichage();
                if(affich != 0){
                    if(btn_edit.isActivated())
                        galleryAdapter.remove(0);
                }
                btn_edit.setActivated(false);
                edit_actived_layout.setVisibility(View.GONE);
                add_folder.setVisibility(View.GONE);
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
     * From API 23 storage access is a runtime permission: only the missing permissions are
     * requested, with code 11, and directories are created right away when both are already
     * granted. Below API 23 the manifest grants them, so directories are created directly.
     */
    private void ChkedPermittion(){
        if(Build.VERSION.SDK_INT >= 23 ){
            int hasReadPermission = checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
            int hasWritePermission = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            List<String> permissions = new ArrayList<String>();
            if(hasReadPermission != PackageManager.PERMISSION_GRANTED)
                permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            if(hasWritePermission != PackageManager.PERMISSION_GRANTED)
                permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if(!permissions.isEmpty())
                requestPermissions(permissions.toArray(new String[permissions.size()]),11);
            else
                createDirectory();
        }else
            createDirectory();
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // This code 11 belongs to permission requests and is separate from activity result 11.
        // Only the first entry of grantResults is checked, which is whichever permission was
        // listed first; if that one is denied, no directories are created.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode){
            case 11:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    createDirectory();
                }
                break ;
        }
    }
    /**
     * mkdir creates only the last path element, so each level is created in order from Android
     * down to Folders, Tmp and Pdf. Levels that already exist are skipped, and a failure is only
     * logged.
     */
    private void createDirectory(){
        try
        {
            File dirAndroid = new File(ANDROID_PATH);
            File dirData = new File(DATA_PATH);
            File dirPackage = new File(PACKAGE_PATH);
            File dir = new File(STORAGE_PATH);
            File tmp = new File(STORAGE_TMP);
            File pdf = new File(STORAGE_PDF);
            if (!dirAndroid.exists()) {
                if (dirAndroid.mkdir())
                    Log.e("dirAndroid", "Directory created ");
                else
                    Log.e("dirAndroid", "Directory is not created");
            }
            if (!dirData.exists()){
                if (dirData.mkdir())
                    Log.e("dirData", "Directory created ");
                else
                    Log.e("dirData", "Directory is not created");
            }
            if (!dirPackage.exists()){
                if (dirPackage.mkdir())
                    Log.e("dirPackage", "Directory created ");
                else
                    Log.e("dirPackage", "Directory is not created");
            }
            if (!dir.exists())
            {
                if (dir.mkdir()) {
                    Log.e("FILE", "Directory created ");
                } else {
                    Log.e("FILE", "Directory is not created");
                }
            }
            if (!tmp.exists())
            {
                if (tmp.mkdir()) {
                    Log.e("tmp", "Directory created ");
                } else {
                    Log.e("tmp", "Directory is not created");
                }
            }
            if (!pdf.exists())
            {
                if (pdf.mkdir()) {
                    Log.e("pdf", "Directory created ");
                } else {
                    Log.e("pdf", "Directory is not created");
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            Log.e("FILE", "Error Package name not found ", e);
        }
    }
    private void  addNewFolder(){
        // The positive button gets a null listener here and is rewired in onShow, because a
        // listener set through the builder would close the dialog even when validation fails. This
        // way the dialog stays open until a valid name has been created.
        AlertDialog.Builder builder1 = new AlertDialog.Builder(MainActivity.this);
        builder1.setTitle(getString(R.string.newfolder));
        builder1.setMessage(null);
        View subView = LayoutInflater.from(MainActivity.this).inflate(R.layout.dialog_file_layout, null);
        final EditText subEditText = (EditText)subView.findViewById(R.id.dialogEditText);
        builder1.setView(subView);
        builder1.setPositiveButton(getString(R.string.create),null);
        builder1.setNegativeButton(getString(R.string.cancel),null);
        final  AlertDialog mAlertDialog = builder1.create();
        mAlertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                Button positiveButton = mAlertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                // set add button onClick listener
                positiveButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String name = subEditText.getText().toString();
                        // Checks run in this order: a blank or whitespace-only name, then
                        // characters not allowed in file names, then a missing storage directory,
                        // then a name already used by another item, compared exactly and
                        // case-sensitively.
                        if(name.trim().equals("")){
                            subEditText.setError(getString(R.string.foldererror1));
                        }else if(name.contains("/") || name.contains("\\") || name.contains(":") || name.contains("<") || name.contains(">") ||
                                name.contains("\"") || name.contains("/") || name.contains("*") || name.contains("|") || name.contains("?")){
                            subEditText.setError(getString(R.string.foldererror2));
                        }else{
                            subEditText.setError(null);
                            // The visible name is kept only in the sidecar; the directory is named
                            // after the current time in milliseconds. Example: created at
                            // 1500000000000, the item lives in Folders/1500000000000 with its
                            // metadata in Folders/1500000000000_dataobject.
                            String path = ""+System.currentTimeMillis() ;
                            File folder = new File(STORAGE_PATH + File.separator + path);
                            File mainfolder = new File(STORAGE_PATH);
                            if (!mainfolder.exists()) {
                                Toast.makeText(MainActivity.this,getString(R.string.foldererror3),Toast.LENGTH_SHORT).show();
                            }else if(FolderExist(name)){
                                subEditText.setError(getString(R.string.alreadyfile));
                            }else{
                                folder.mkdir();
                                // A new item is an unchecked, unlocked plain folder with an empty
                                // passcode, today's date from Utils.dateOfToday, and empty lists.
                                Folder item = new Folder(name,path,false,"",false,Utils.dateOfToday(),false);
                                item.setListpictures(new ArrayList<String>());
                                item.setListFolders(new ArrayList<String>());
                                File myfile = new File(  STORAGE_PATH , path + "_dataobject");
                                Gson gson = new Gson();
                                // Gson writes the whole Folder, lists included, and LoadData reads
                                // it back. A failed write is only printed, which leaves the
                                // directory without a sidecar, so LoadData will not list it.
                                String json = gson.toJson(item);
                                try {
                                    FileWriter writer = new FileWriter(myfile);
                                    writer.append(json);
                                    writer.flush();
                                    writer.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                adapter.Add(item);
                                adapter.notifyDataSetChanged();
                                galleryAdapter.notifyDataSetChanged();
                                // In grid mode the blank add tile is removed before sorting so it
                                // does not end up among real items. Edit mode is then switched off
                                // the same way btn_edit does it.
                                int affich = session.getAffichage();
                                if(affich != 0){ galleryAdapter.remove(0);}
                                SortedList();
                                btn_edit.setActivated(false);
                                listView.setOnItemClickListener(listlistner);
                                edit_actived_layout.setVisibility(View.GONE);
                                add_folder.setVisibility(View.GONE);
                                edit_layout.setVisibility(View.VISIBLE);
                                adapter.EditActived(false);
                                galleryAdapter.EditActived(false);
                                adapter.notifyDataSetChanged();
                                galleryAdapter.notifyDataSetChanged();
                                mAlertDialog.dismiss();
                            }
                        }
                    }
                });
                subEditText.addTextChangedListener(new TextWatcher() {

                    @Override
                    public void afterTextChanged(Editable arg0)
                    {
                        // Clears the error as soon as non-blank text is typed; the other checks
                        // run again only on the next create tap.
                        String text = subEditText.getText().toString().trim();
                        if(!text.isEmpty()){
                            subEditText.setError(null);
                        }
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count,
                                                  int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before,
                                              int count) {
                    }
                });
                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(subEditText, InputMethodManager.SHOW_IMPLICIT);
            }
        });
        // Not cancelable, so the dialog closes only through Cancel or a successful create.
        mAlertDialog.setCancelable(false);
        mAlertDialog.show();
    }
    /**
     * Rebuilds listFolders from disk. Each file in STORAGE_PATH whose name contains _dataobject is
     * parsed as a Folder, and the directory named by its path is listed to fill the item's picture
     * or child lists. New adapters are then made for both views and edit mode is reset, so earlier
     * checks and the grid add tile are dropped.
     */
    private void LoadData(){
        listFolders = new ArrayList<Folder>();
        File folderDir = new File(STORAGE_PATH);
        Type type = new TypeToken<Folder>(){}.getType();
        // list() is null while the directory does not exist yet
        String[] fileNames = folderDir.list();
        if(fileNames != null){
            for(String fileName : fileNames){
                // Sidecars and item directories share STORAGE_PATH, so this name test is what
                // separates metadata from content.
                if (fileName.contains("_dataobject")) {
                    File file = new File(STORAGE_PATH, fileName);
                    StringBuilder text = new StringBuilder();
                    BufferedReader br = null;
                    try {
                        br = new BufferedReader(new FileReader(file));
                        String line;
                        while ((line = br.readLine()) != null) {
                            text.append(line);
                            text.append('\n');
                        }
                        br.close();
                        Gson gson = new Gson();
                        // Lines are joined with newlines before parsing; an IOException skips just
                        // this one item.
                        Folder item = gson.fromJson(text.toString(),type);
                        ArrayList<String> listpictures = new ArrayList<>();
                        ArrayList<String> listsDocs = new ArrayList<>();
                        File folder = new File(STORAGE_PATH, item.getPath());
                        String[] contents = folder.list();
                        if(contents != null){
                            // For a document, every entry in its directory counts as a picture,
                            // sorted by name. For a folder, entries whose names contain
                            // _dataobject are left out, so only child item directories remain; a
                            // folder holding 17 and 17_dataobject yields one child path ending in
                            // 17.
                            if(item.getIsDoc()){
                                Arrays.sort(contents);
                                for (String pic : contents) {
                                    Log.e("list", "list " + pic);
                                    listpictures.add(folder.getAbsolutePath()+File.separator+pic);
                                }
                            }else{
                                for (String pic : contents) {
                                    Log.e("list", "list " + pic);
                                    if (!pic.contains("_dataobject")) {
                                        listsDocs.add(folder.getAbsolutePath()+File.separator+pic);
                                    }
                                }
                            }
                        }
                        // The lists saved in the sidecar are replaced with what is on disk now; a
                        // missing directory gives two empty lists.
                        item.setListpictures(listpictures);
                        item.setListFolders(listsDocs);
                        listFolders.add(item);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        /// adapter ListView
        adapter = new FolderAdapter(MainActivity.this,listFolders);
        adapter.EditActived(false);
        listView.setAdapter(adapter);
        /// adapter GridView
        galleryAdapter= new FolderGalleryAdapter(MainActivity.this,listFolders);
        galleryAdapter.EditActived(false);
        gridView.setAdapter(galleryAdapter);
        btn_edit.setActivated(false);
        edit_actived_layout.setVisibility(View.GONE);
        add_folder.setVisibility(View.GONE);
        edit_layout.setVisibility(View.VISIBLE);
        listView.setOnItemClickListener(listlistner);
    }
    @Override
    public void onResume() {
        // Runs after onCreate and again on every return from another screen, so changes made in
        // the folder, document, move, crop or PIN screens show up here. The current search text
        // and the saved sort are reapplied because LoadData has just built new adapters.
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
     * Clears every check and disables the three actions that need a selection.
     */
    private void  deschekFolders(){
        for (int i = 0 ; i< listFolders.size();i++) {
            Folder folder = listFolders.get(i);
            folder.setChecked(false);
        }
        delete.setEnabled(false);
        move.setEnabled(false);
        export.setEnabled(false);
    }
    /**
     * Delete is enabled when any item is checked; move and export need at least one checked
     * document. Example: if only a plain folder is checked, delete alone is enabled.
     */
    public void  IschekFolders(){
        boolean check = false;
        boolean Doccheck = false;
        for (int i = 0 ; i< listFolders.size();i++) {
            Folder folder = listFolders.get(i);
            if(folder.getChecked()){
                check = true;
                if(folder.getIsDoc())
                    Doccheck = true;
            }
        }

        if (check){
            delete.setEnabled(true);
        }else{
            delete.setEnabled(false);
        }
        if (Doccheck){
            move.setEnabled(true);
            export.setEnabled(true);
        }else{
            move.setEnabled(false);
            export.setEnabled(false);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The display mode is read once so that results 11 and 12 reach the adapter of the view
        // currently shown.
        int affich = session.getAffichage();
        switch (requestCode) {
            case REQUEST_CAMERA:
                // With EXTRA_OUTPUT the camera returns no image data, so the stored imageUri is
                // what goes to CropFilterActivity, along with empty _pathFolder and _oldPicture
                // extras and a _fromDoc of "0".
                if (resultCode == RESULT_OK && imageUri != null) {
                    Intent intent = new Intent(MainActivity.this, CropFilterActivity.class);
                    intent.putExtra("URI", imageUri);
                    intent.putExtra("_pathFolder", "");
                    intent.putExtra("_oldPicture", "");
                    intent.putExtra("_fromDoc", "0");
                    startActivity(intent);
                }
                break;
            case REQUEST_PICTURE:
                // For a gallery result, the chosen URI from data.getData() is forwarded the same
                // way, but only when the Tmp directory exists.
                if (resultCode == RESULT_OK && data != null) {
                    File direct = new File(STORAGE_TMP );
                    if (!direct.exists()) {
                        Toast.makeText(MainActivity.this,getString(R.string.foldererror3),Toast.LENGTH_SHORT).show();
                    }else{
                        Uri selectedImageURI = data.getData();
                        Intent intent = new Intent(MainActivity.this, CropFilterActivity.class);
                        intent.putExtra("URI", selectedImageURI);
                        intent.putExtra("_pathFolder", "");
                        intent.putExtra("_oldPicture", "");
                        intent.putExtra("_fromDoc", "0");
                        startActivity(intent);
                    }
                }
                break;
                // Pass on the activity result to the helper for handling
            case 10001:
                try {
                    if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
                        super.onActivityResult(requestCode, resultCode, data);
                    }
                }catch (Exception e){

                }
                break ;
            case 11:
                if (resultCode == RESULT_OK && data != null) {
                    // Result 11 carries the new passcode in the mPinCode extra, which is handed to
                    // UpdateClosed of the active adapter.
                    String passcode = data.getExtras().getString("mPinCode");
                    if(affich == 0)
                        adapter.UpdateClosed(passcode);
                    else
                        galleryAdapter.UpdateClosed(passcode);
                }
                break;
            case 12:
                if (resultCode == RESULT_OK) {
                    if(affich == 0)
                        adapter.UpdateOpened();
                    else
                        galleryAdapter.UpdateOpened();
                }
                break;
            case 13 :
                if (resultCode == RESULT_OK) {
                    // PIN accepted for an item tapped in the list or grid; _selectFolder still
                    // holds that item.
                    if(_selectFolder.getIsDoc())
                        ShowDocActivity();
                    else
                        ShowFolderActivity();
                }
                break;
            case 14 :
                // Swipe delete of a locked item after its PIN is accepted. It deletes the
                // directory and sidecar the same way the unlocked path does and removes the row at
                // the stored _selectPosition.
                if (resultCode == RESULT_OK) {
                    File folderFile = new File(STORAGE_PATH + File.separator + _selectFolder.getPath());
                    File folderDataFile = new File(STORAGE_PATH + File.separator + _selectFolder.getPath()+"_dataobject");
                    Log.e("File", "File " + folderFile.getAbsolutePath());
                    if (folderFile.isDirectory()) {
                        String[] children = folderFile.list();
                        for (int i = 0; i < children.length; i++) {
                            new File(folderFile, children[i]).delete();
                        }
                    }
                    folderFile.delete();
                    folderDataFile.delete();
                    adapter.Remove(_selectPosition);
                    adapter.notifyDataSetChanged();
                    galleryAdapter.notifyDataSetChanged();
                }
                break;
            case 15 :
                // the PIN screen on top (the last one started) answers first
                _selectFolder = closedToDelete.remove(closedToDelete.size() - 1);
                // The entry is popped whatever the result, so a cancelled PIN keeps the stack in
                // step with the screens still open. Only disk is touched here; the list catches up
                // in the LoadData of the onResume that follows.
                if (resultCode == RESULT_OK) {
                    File folderFile = new File(STORAGE_PATH + File.separator + _selectFolder.getPath());
                    File folderDataFile = new File(STORAGE_PATH + File.separator + _selectFolder.getPath()+"_dataobject");
                    Log.e("File", "File " + folderFile.getAbsolutePath());
                    if (folderFile.isDirectory()) {
                        String[] children = folderFile.list();
                        for (int i = 0; i < children.length; i++) {
                            new File(folderFile, children[i]).delete();
                        }
                    }
                    folderFile.delete();
                    folderDataFile.delete();
                }
                break;
            case 16:
                // Export chain: each answer advances _selectPosition. RESULT_OK adds the current
                // document to listDocToMail and RESULT_CANCELED skips it; the next locked
                // document's PIN is then requested, until the index reaches the size of
                // listDocToMailClosed and the export dialog opens. Any other result code ends the
                // chain without exporting.
                if (resultCode == RESULT_OK) {
                    listDocToMail.add(_selectFolder);
                    _selectPosition += 1;
                    if (_selectPosition < listDocToMailClosed.size()) {
                        _selectFolder = listDocToMailClosed.get(_selectPosition);
                        Intent intent = new Intent(this, CustomPinActivity.class);
                        intent.putExtra("type", 4);
                        intent.putExtra("title", getString(R.string.exportdoc));
                        intent.putExtra("mOldPinCode", _selectFolder.getPasscode());
                        startActivityForResult(intent, 16);
                    }else{
                        Utils.startActionExportDialog(MainActivity.this,listDocToMail,STORAGE_PATH);
                    }
                }else{
                    if (resultCode == Activity.RESULT_CANCELED) {
                        _selectPosition += 1;
                        if (_selectPosition < listDocToMailClosed.size()) {
                            _selectFolder = listDocToMailClosed.get(_selectPosition);
                            Intent intent = new Intent(this, CustomPinActivity.class);
                            intent.putExtra("type", 4);
                            intent.putExtra("title", getString(R.string.exportdoc));
                            intent.putExtra("mOldPinCode", _selectFolder.getPasscode());
                            startActivityForResult(intent, 16);
                        }else{
                            Utils.startActionExportDialog(MainActivity.this,listDocToMail,STORAGE_PATH);
                        }
                    }
                }
                break;
        }
    }
    // get Sort List Dialog
    private  void  startActionSortDialog(){
        // Bottom-anchored dialog without background dimming that offers sorting by name, date or
        // size. Each choice sorts listFolders at once and saves its sort type (0, 1 or 2) for
        // SortedList to reapply later.
        final Dialog dialog = new Dialog( MainActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_sort_actions);
        dialog.setCancelable(true);
        Window window = dialog.getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager.LayoutParams windowParams = window.getAttributes();
        windowParams.gravity = Gravity.BOTTOM;
        windowParams.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(windowParams);
        Button btn_name = (Button)dialog.findViewById(R.id.btn_name);
        Button btn_date = (Button)dialog.findViewById(R.id.btn_date);
        Button btn_size = (Button)dialog.findViewById(R.id.btn_size);
        Button btn_cancel = (Button)dialog.findViewById(R.id.btn_cancel);
        // Captured when the dialog opens. In grid edit mode the blank add tile is taken out before
        // sorting and put back at index 0 afterwards, so it stays first.
        final int affich = session.getAffichage();
        btn_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(affich != 0){ if(btn_edit.isActivated()) galleryAdapter.remove(0);}
                Collections.sort(listFolders, new Comparator<Folder>() {
                    public int compare(Folder o1, Folder  o2) {
                        // Alphabetical by name, ignoring case.
                        return o1.getName().compareToIgnoreCase(o2.getName());
                    }
                });
                if(affich != 0){
                    if(btn_edit.isActivated()){
                        Folder folder = new Folder(" ","",false,"",false,"",false);
                        galleryAdapter.Add(0,folder);
                    }
                }
                adapter.notifyDataSetChanged();
                galleryAdapter.notifyDataSetChanged();
                session.saveSortType(0);
                dialog.dismiss();
            }
        });
        btn_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(affich != 0){ if(btn_edit.isActivated()) galleryAdapter.remove(0);}
                Collections.sort(listFolders, new Comparator<Folder>() {
                    public int compare(Folder o1, Folder  o2) {
                        // Creation date strings compared in reverse, ignoring case, so the greater
                        // string comes first.
                        return o2.getDateCreation().compareToIgnoreCase(o1.getDateCreation());
                    }
                });
                if(affich != 0){
                    if(btn_edit.isActivated()){
                        Folder folder = new Folder(" ","",false,"",false,"",false);
                        galleryAdapter.Add(0,folder);
                    }
                }
                adapter.notifyDataSetChanged();
                galleryAdapter.notifyDataSetChanged();
                session.saveSortType(1);
                dialog.dismiss();
            }
        });
        btn_size.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(affich != 0){ if(btn_edit.isActivated()) galleryAdapter.remove(0);}
                Collections.sort(listFolders, new Comparator<Folder>() {
                    public int compare(Folder o1, Folder  o2) {
                        // Plain folders come before documents. Folders are ordered by child count
                        // and documents by picture count, largest first in both groups; folder A
                        // with 3 items, folder B with 1 and document C with 5 pictures sort as A,
                        // B, C.
                        if(!o2.getIsDoc() && !o1.getIsDoc()){
                            return Integer.compare(o2.getListFolders().size(), o1.getListFolders().size());
                        }else if(o2.getIsDoc() && o1.getIsDoc()){
                            return Integer.compare(o2.getListpictures().size(), o1.getListpictures().size());
                        }else if(o2.getIsDoc()){
                            return -1;
                        }else{
                            return 1 ;
                        }
                    }
                });
                if(affich != 0){
                    if(btn_edit.isActivated()){
                        Folder folder = new Folder(" ","",false,"",false,"",false);
                        galleryAdapter.Add(0,folder);
                    }
                }
                adapter.notifyDataSetChanged();
                galleryAdapter.notifyDataSetChanged();
                session.saveSortType(2);
                dialog.dismiss();
            }
        });
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Width and height are applied after show, copying the current attributes so the gravity
        // and flags set above are kept; MATCH_PARENT makes the sheet span the screen.
        dialog.show();
        final WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(window.getAttributes());
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);
    }
    public  void  SortedList()
    {
        // Reapplies the saved sort type with the same comparators as the sort dialog; any other
        // value leaves the order as it is. Unlike the dialog, it does not take the grid add tile
        // out, so callers in grid edit mode remove it first, as addNewFolder and RenameFolder do.
        int sort  = session.getSortType();
        switch (sort){
            case 0 :
                Collections.sort(listFolders, new Comparator<Folder>() {
                    public int compare(Folder o1, Folder  o2) {
                        return o1.getName().compareToIgnoreCase(o2.getName());
                    }
                });
                adapter.notifyDataSetChanged();
                galleryAdapter.notifyDataSetChanged();
                break;
            case 1 :
                Collections.sort(listFolders, new Comparator<Folder>() {
                    public int compare(Folder o1, Folder  o2) {
                        return o2.getDateCreation().compareToIgnoreCase(o1.getDateCreation());
                    }
                });
                adapter.notifyDataSetChanged();
                galleryAdapter.notifyDataSetChanged();
                break;
            case 2:
                Collections.sort(listFolders, new Comparator<Folder>() {
                    public int compare(Folder o1, Folder  o2) {
                        if(!o2.getIsDoc() && !o1.getIsDoc()){
                            return Integer.compare(o2.getListFolders().size(), o1.getListFolders().size());
                        }else if(o2.getIsDoc() && o1.getIsDoc()){
                            return Integer.compare(o2.getListpictures().size(), o1.getListpictures().size());
                        }else if(o2.getIsDoc()){
                            return -1;
                        }else{
                            return 1 ;
                        }
                    }
                });
                adapter.notifyDataSetChanged();
                galleryAdapter.notifyDataSetChanged();
                break;
        }
    }
    // get Delete Dialog
    private  void  startActionDelteDialog(){
        // Confirming walks every item. Checked unlocked items are deleted from disk at once, while
        // each checked locked item is pushed onto closedToDelete and gets its own PIN screen with
        // request code 15. LoadData and SortedList then rebuild the list from what is left on
        // disk, and edit mode ends.
        final Dialog dialog = new Dialog( MainActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_delete);
        dialog.setCancelable(true);
        Window window = dialog.getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager.LayoutParams windowParams = window.getAttributes();
        windowParams.gravity = Gravity.BOTTOM;
        windowParams.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(windowParams);
        final Button btn_delete = (Button)dialog.findViewById(R.id.btn_delete);
        Button btn_cancel = (Button)dialog.findViewById(R.id.btn_cancel);
        btn_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (int i = 0 ; i< listFolders.size();i++) {
                    _selectFolder = listFolders.get(i);
                    _selectPosition = i ;
                    if(_selectFolder.getChecked()){
                        if(_selectFolder.getClosed()){
                            Intent intent = new Intent(MainActivity.this, CustomPinActivity.class);
                            String title ;
                            if(_selectFolder.getIsDoc()){
                                title = getString(R.string.deletedoc) ;
                            }else{
                                title = getString(R.string.deletefolder) ;
                            }
                            intent.putExtra("type", 4);
                            intent.putExtra("title", title);
                            intent.putExtra("mOldPinCode", _selectFolder.getPasscode());
                            // Several PIN screens can start in one pass, stacked on one another;
                            // case 15 handles their answers one at a time.
                            closedToDelete.add(_selectFolder);
                            startActivityForResult(intent, 15);
                        }else{
                            File folderFile = new File(STORAGE_PATH + File.separator + _selectFolder.getPath());
                            File folderDataFile = new File(STORAGE_PATH + File.separator + _selectFolder.getPath()+"_dataobject");
                            Log.e("File", "File " + folderFile.getAbsolutePath());
                            if (folderFile.isDirectory()) {
                                String[] children = folderFile.list();
                                for (int j = 0; j < children.length; j++) {
                                    new File(folderFile, children[j]).delete();
                                }
                            }
                            folderFile.delete();
                            folderDataFile.delete();
                        }
                    }
                }
                LoadData();
                SortedList();
                btn_edit.setActivated(false);
                edit_actived_layout.setVisibility(View.GONE);
                add_folder.setVisibility(View.GONE);
                edit_layout.setVisibility(View.VISIBLE);
                dialog.dismiss();
            }
        });
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
        final WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(window.getAttributes());
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);
    }

    /**
     * Validates the same way addNewFolder does, then renames the given item in place and rewrites
     * its sidecar. The directory keeps its timestamp name, so only the JSON changes on disk.
     */
    public void  RenameFolder(final Folder _folder){
        AlertDialog.Builder builder1 = new AlertDialog.Builder(MainActivity.this);
        builder1.setTitle(getString(R.string.rename));
        builder1.setMessage(null);
        View subView = LayoutInflater.from(MainActivity.this).inflate(R.layout.dialog_file_layout, null);
        final EditText subEditText = (EditText)subView.findViewById(R.id.dialogEditText);
        builder1.setView(subView);
        subEditText.setText(_folder.getName());
        builder1.setPositiveButton(getString(R.string.rename),null);
        builder1.setNegativeButton(getString(R.string.cancel),null);
        final  AlertDialog mAlertDialog = builder1.create();
        mAlertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                Button positiveButton = mAlertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                // set add button onClick listener
                positiveButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        String name = subEditText.getText().toString();
                        if(name.trim().equals("")){
                            subEditText.setError(getString(R.string.foldererror1));
                        }else if(name.contains("/") || name.contains("\\") || name.contains(":") || name.contains("<") || name.contains(">") ||
                                name.contains("\"") || name.contains("/") || name.contains("*") || name.contains("|") || name.contains("?")){
                            subEditText.setError(getString(R.string.foldererror2));
                        }else{
                            subEditText.setError(null);
                            // An unchanged name closes the dialog without writing anything. The
                            // duplicate check comes after this, so an item is never reported as
                            // clashing with itself.
                            if(name.equals(_folder.getName())){
                                mAlertDialog.dismiss();
                            }else{
                                if(FolderExist(name)){
                                    subEditText.setError(getString(R.string.alreadyfile));
                                }else{
                                    _folder.setName(name);
                                    // A new Folder is built from the item's fields and lists and
                                    // serialized, so the sidecar holds the new name with every
                                    // other value unchanged; FileWriter replaces the old content.
                                    Folder item = new Folder(name,_folder.getPath(),_folder.getChecked(),_folder.getPasscode(),_folder.getClosed(),_folder.getDateCreation(),_folder.getIsDoc());
                                    item.setListFolders(_folder.getListFolders());
                                    item.setListpictures(_folder.getListpictures());
                                    File myfile = new File(  STORAGE_PATH , _folder.getPath() + "_dataobject");
                                    Gson gson = new Gson();
                                    String json = gson.toJson(item);
                                    try {
                                        FileWriter writer = new FileWriter(myfile);
                                        writer.append(json);
                                        writer.flush();
                                        writer.close();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                    int affich = session.getAffichage();
                                    if(affich != 0){ galleryAdapter.remove(0);}
                                    SortedList();
                                    btn_edit.setActivated(false);
                                    edit_actived_layout.setVisibility(View.GONE);
                                    add_folder.setVisibility(View.GONE);
                                    edit_layout.setVisibility(View.VISIBLE);
                                    adapter.EditActived(false);
                                    galleryAdapter.EditActived(false);
                                    adapter.notifyDataSetChanged();
                                    galleryAdapter.notifyDataSetChanged();
                                    mAlertDialog.dismiss();
                                }
                            }
                        }
                    }
                });
                subEditText.addTextChangedListener(new TextWatcher() {

                    @Override
                    public void afterTextChanged(Editable arg0)
                    {
                        String text = subEditText.getText().toString().trim();
                        if(!text.isEmpty()){
                            subEditText.setError(null);
                        }
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count,
                                                  int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before,
                                              int count) {
                    }
                });
                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(subEditText, InputMethodManager.SHOW_IMPLICIT);
            }
        });
        mAlertDialog.setCancelable(false);
        mAlertDialog.show();
    }
    /**
     * Linear scan of listFolders using exact, case-sensitive equals, so Name and name count as
     * different.
     */
    private Boolean FolderExist(String name){
        Boolean found = false ;
        for(int i = 0; i < listFolders.size() ; i++){
            if(name.equals(listFolders.get(i).getName())){
                found = true;
                break;
            }
        }
        return  found ;
    }
    /**
     * Needs the Tmp directory. The photo is named after the current time in milliseconds, for
     * example Tmp/1500000000000.jpg, and the camera writes it there.
     */
    private void takehighPicture(){
        File direct = new File(STORAGE_TMP);
        if(!direct.exists()){
            Toast.makeText(MainActivity.this,getString(R.string.foldererror3),Toast.LENGTH_SHORT).show();
        }else{
            String filename = direct + File.separator + System.currentTimeMillis() + ".jpg";
            imageUri = Uri.fromFile(new File(filename));
            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            startActivityForResult(cameraIntent , REQUEST_CAMERA);
        }
    }

    /**
     * Copies src to destin with FileChannel.transferFrom, only when the external storage root can
     * be written and src exists; any exception leaves the result false.
     */
    private boolean copyFile(String src,String destin){
        boolean resault = false ;
        try {
            File sd = Environment.getExternalStorageDirectory();
            if (sd.canWrite()) {
                File currentFile = new File(src);
                File newFile = new File(destin);
                if (currentFile.exists()) {
                    FileChannel src2 = new FileInputStream(currentFile).getChannel();
                    FileChannel dst2 = new FileOutputStream(newFile).getChannel();
                    dst2.transferFrom(src2, 0, src2.size());
                    src2.close();
                    dst2.close();
                }
            }
            resault = true;
        } catch (Exception e) {

        }
        return  resault ;
    }
    /**
     * Resolves a content URI to a file path by reading the MediaStore DATA column of the first
     * row; when the query returns no cursor, it falls back to the URI's own path.
     */
    private String getRealPathFromURI(Uri contentURI) {
        Cursor cursor = getContentResolver().query(contentURI, null, null, null, null);
        if (cursor == null) {
            return contentURI.getPath();
        } else {
            cursor.moveToFirst();
            int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
            String result = cursor.getString(idx);
            cursor.close();
            return result;
        }
    }
    /**
     * Passes the selected item as JSON under folder, and the name of every listed item under key,
     * to FolderActivity.
     */
    private void  ShowFolderActivity(){
        Gson gson = new Gson();
        String json = gson.toJson(_selectFolder);
        Intent intent = new Intent(MainActivity.this, FolderActivity.class);
        ArrayList<String> names = new ArrayList<String>();
        for (int i =0 ; i< listFolders.size(); i++){
            names.add(listFolders.get(i).getName());
        }
        intent.putExtra("folder",json);
        intent.putStringArrayListExtra("key", names);
        startActivity(intent);
        overridePendingTransition(R.anim.left_in, R.anim.left_out);
    }
    /**
     * The same hand-off for a document, plus the storage root under mainpath.
     */
    private void  ShowDocActivity(){
        Gson gson = new Gson();
        String json = gson.toJson(_selectFolder);
        Intent intent = new Intent(MainActivity.this, DocActivity.class);
        ArrayList<String> names = new ArrayList<String>();
        for (int i =0 ; i< listFolders.size(); i++){
            names.add(listFolders.get(i).getName());
        }
        intent.putExtra("folder",json);
        intent.putExtra("mainpath",STORAGE_PATH);
        intent.putStringArrayListExtra("key", names);
        startActivity(intent);
        overridePendingTransition(R.anim.left_in, R.anim.left_out);
    }
    /**
     * Only checked documents are moved; their directory names, not their display names, go under
     * key together with the storage root.
     */
    private void   ShowMoveActivity(){
        Intent intent = new Intent(MainActivity.this, MoveActivity.class);
        ArrayList<String> docPaths = new ArrayList<String>();
        for (int i = 0 ; i< listFolders.size();i++) {
            Folder folder = listFolders.get(i);
            if(folder.getIsDoc() && folder.getChecked())
                docPaths.add(folder.getPath());
        }
        intent.putExtra("mainpath",STORAGE_PATH);
        intent.putStringArrayListExtra("key", docPaths);
        startActivity(intent);
        overridePendingTransition(R.anim.down_in, R.anim.down_out);
    }
    private void  ShowSettingActivity(){
        Intent intent = new Intent(MainActivity.this, SettingActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.down_in, R.anim.down_out);
    }
    private void  ShowGetProActivity(){
        Intent intent = new Intent(MainActivity.this, GetProActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.down_in, R.anim.down_out);
    }
    // get List view and listlistner
    AdapterView.OnItemClickListener listlistner ;
    // get Gridelistview lst listner
    AdapterView.OnItemClickListener gridlistlistner ;

    @Override
    protected void onStop() {
        // When Utils.isAppIsInBackground reports the app in the background, a passcode is set and
        // _Background is true, finishAffinity finishes this activity and the ones below it in the
        // task with the same affinity.
        super.onStop();
        Log.e(" onStop" , "onStop onStop "+Utils.isAppIsInBackground(this));
        if(Utils.isAppIsInBackground(this) && !session.getPasscode().isEmpty() && _Background){
            finishAffinity();
        }
    }
    /**
     * Counts launches in the session. When the upgrade flag is 0 and the counter is 0 or at least
     * 12, the pro dialog shows and the counter resets to 1; otherwise the counter goes up by one.
     * Example: after a showing, stored values 1 through 11 pass silently, and the launch that
     * reads 12 shows it again.
     */
    private void  BecomeProUser(){
        int lastviewed = session.getLastViewed();
        if(session.getUpgrade() == 0 && (lastviewed == 0 || lastviewed >= 12)){
            session.saveLastViewed(1);
            AlertDialog.Builder builder2 = new AlertDialog.Builder(MainActivity.this);
            builder2.setTitle(getString(R.string.prouser));
            builder2.setMessage(getString(R.string.prousermessage));
            builder2.setPositiveButton(getString(R.string.upgrade), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    buyClick();
                    dialog.dismiss();
                }
            });
            builder2.setNegativeButton(getString(R.string.nothanks), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder2.setCancelable(false);
            builder2.show();
        }else{
            session.saveLastViewed(lastviewed + 1);
        }
    }
    /**
     * Called from onResume and after a successful consume. The pro prompt layout is hidden in both
     * branches; the banner shows only while the upgrade flag is 0.
     */
    private void AdsMessageShow(){
        if(session.getUpgrade() == 0){
            moPubView.setVisibility(View.VISIBLE);
            pro_version_layout.setVisibility(View.GONE);
        }else{
            moPubView.setVisibility(View.GONE);
            pro_version_layout.setVisibility(View.GONE);
        }
    }
    /**
     * Starts the purchase of Utils.proversion with request code 10001 and an empty payload. If
     * another billing operation is already running, the exception is only printed.
     */
    private  void  buyClick() {
        try {
            mHelper.launchPurchaseFlow(this, Utils.proversion, 10001,
                    mPurchaseFinishedListener, "");
        } catch (IabHelper.IabAsyncInProgressException e) {
            e.printStackTrace();
        }
    }
    /**
     * A successful purchase of the pro item leads to consumeItem, which queries the inventory and
     * consumes the purchase; the upgrade flag is saved only when that consume succeeds.
     */
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {

        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            if (result.isFailure()) {
                return;
            } else {
                if (purchase.getSku().equals(Utils.proversion)) {
                    consumeItem();
                }
            }
        }
    };
    /**
     * Consumes the pro purchase found in the inventory; a failed query does nothing.
     */
    IabHelper.QueryInventoryFinishedListener mReceivedInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            if (result.isFailure()) {
            } else {
                try {
                    mHelper.consumeAsync(inventory.getPurchase(Utils.proversion),
                            mConsumeFinishedListener);
                } catch (IabHelper.IabAsyncInProgressException e) {
                    e.printStackTrace();
                }
            }
        }
    };
    /**
     * Success saves the upgrade flag and hides the banner immediately, without waiting for the
     * next onResume.
     */
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        @Override
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            if (result.isSuccess()) {
                session.saveUpgrade();
                AdsMessageShow();
            }
        }
    };
    public void consumeItem() {
        try {
            mHelper.queryInventoryAsync(mReceivedInventoryListener);
        } catch (IabHelper.IabAsyncInProgressException e) {
            e.printStackTrace();
        }
    }
    /**
     * Creates IabHelper with the app's public key and starts its setup, then separately binds the
     * billing service by its action, limited to the Play Store package, storing the interface in
     * mService once connected.
     */
    private void Payement(){
        mHelper = new IabHelper(this, Utils.base64EncodedPublicKey);
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {

            @Override
            public void onIabSetupFinished(IabResult result) {
                if (!result.isSuccess()) {

                }
            }
        });
        Intent serviceIntent =
                new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
    }
    ServiceConnection mServiceConn = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            mService = null;
        }
        @Override
        public void onServiceConnected(ComponentName name,
                                       IBinder service) {
            mService = IInAppBillingService.Stub.asInterface(service);
        }
    };
    /**
     * Configures the rating prompt with 0 install days, 2 launches, a remind interval of 10 and a
     * later button. monitor records this launch, and the dialog shows only when those conditions
     * are met.
     */
    private  void  Rated(){
        AppRate.with(this)
                .setInstallDays(0)
                .setLaunchTimes(2)
                .setRemindInterval(10)
                .setShowLaterButton(true)
                .setDebug(false)
                .setOnClickButtonListener(new OnClickButtonListener() { // callback listener.
                    @Override
                    public void onClickButton(int which) {

                    }
                })
                .monitor();
        AppRate.showRateDialogIfMeetsConditions(this);
    }
    /**
     * Loads an interstitial only while the upgrade flag is 0 and Utils.diffrenceHours reports at
     * least one hour since the time saved for the last ad shown; showing waits for
     * onInterstitialLoaded.
     */
    private void ShowFullScreenAds(){
        long diffrence = Utils.diffrenceHours(session.getLastHour(), Calendar.getInstance().getTimeInMillis());
        long hour = 1;
        if( diffrence >=  hour && session.getUpgrade() == 0){
            mInterstitial = new MoPubInterstitial(this, "YOUR_MOPUB_INTERSTITIAL_AD_UNIT_ID");
            mInterstitial.setInterstitialAdListener(this);
            mInterstitial.load();
        }
    }
    @Override
    public void onInterstitialLoaded(MoPubInterstitial interstitial) {
        // Showing the ad and saving the time happen together, so the hour gap counts from the last
        // ad actually shown. A failed load leaves the time unchanged, and the next display switch
        // tries again.
        if (interstitial.isReady()) {
            mInterstitial.show();
            session.saveLastHour(Calendar.getInstance().getTimeInMillis());
        }
    }
    @Override
    public void onInterstitialFailed(MoPubInterstitial mInterstitial, MoPubErrorCode errorCode){

    }
    @Override
    public void onInterstitialShown(MoPubInterstitial mInterstitial){

    }
    @Override
    public void onInterstitialClicked(MoPubInterstitial mInterstitial){

    }
    @Override
    public void onInterstitialDismissed(MoPubInterstitial mInterstitial){

    }
}
