/*
 * Lets the user pick a destination folder and moves one or more documents into it. On each resume,
 * LoadData rebuilds the list from the JSON metadata files in the storage directory, keeps only
 * folders, sorts them by the session's sort type and puts a root Documents entry first. A header
 * row opens a dialog that creates a new folder and then reloads the list. Tapping a row calls
 * moveDoc for every document name from the Intent, with mainpath as the source; moveDoc copies
 * files through moveFile and then clears the source with DeleteDocFile. The activity closes after
 * a move, a cancel or a choice of the source folder itself, and also when the app goes to the
 * background while a passcode is set.
 */
package com.dradevan;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dradevan.adapters.MoveFolderAdapter;
import com.dradevan.models.Folder;
import com.dradevan.utils.SessionManager;
import com.dradevan.utils.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class MoveActivity extends Activity {

    ListView listView;
    Button btn_cancel;
    LinearLayout add_folder;
    TextView leftadd;

    /**
     * Document names from the "key" extra, each relative to mainpath; moveDoc joins them as
     * mainpath + separator + name.
     */
    ArrayList<String> listDocPaths;

    MoveFolderAdapter adapter;
    /**
     * Rows shown by the adapter. Each LoadData rebuilds it with the root entry at index 0, and
     * FolderExist checks new names against it.
     */
    ArrayList<Folder> listFolders;
    private Typeface font;
    /**
     * Folder the documents are in now, from the "mainpath" extra; compared with the chosen row's
     * full path to spot a move onto itself.
     */
    String mainpath;


    private SessionManager session;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_move);
        font = Typeface.createFromAsset(getResources().getAssets(), "fontawesome-webfont.ttf");
        session = new SessionManager(this);

        listView = (ListView) findViewById(R.id.listView);
        btn_cancel = (Button) findViewById(R.id.btn_cancel);
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View header = inflater.inflate(R.layout.move_activity_header, null, false);
        // The header counts as a list position, so the item click handler must subtract the header
        // count before indexing the adapter.
        listView.addHeaderView(header);


        add_folder = (LinearLayout) header.findViewById(R.id.add_folder);
        leftadd = (TextView) header.findViewById(R.id.leftadd);
        leftadd.setTypeface(font);
        mainpath = getIntent().getStringExtra("mainpath");
        listDocPaths = getIntent().getStringArrayListExtra("key");

        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                finish();
            }
        });

        add_folder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                addNewFolder();

            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, final View view,
                                    int position, long id) {
                // With one header, a tap on the first folder row arrives as position 1 and maps to
                // adapter index 0, the root Documents entry.
                position = position - listView.getHeaderViewsCount();
                Folder _selectFolder = (Folder) adapter.getItem(position);
                // Choosing the folder the documents already live in moves nothing. The paths can
                // match because LoadData stores full paths and the root entry uses STORAGE_PATH
                // itself.
                if (_selectFolder.getPath().equals(mainpath)) {
                    finish();
                } else {
                    // Documents are moved one at a time; a failure on one is only logged inside
                    // moveFile and does not stop the others.
                    for (int i = 0; i < listDocPaths.size(); i++) {
                        moveDoc(mainpath, listDocPaths.get(i), _selectFolder.getPath());
                    }
                    finish();
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume also refreshes the list when the user returns to this screen.
        LoadData();
    }

    private void LoadData() {
        listFolders = new ArrayList<>();
        File directory = new File(MainActivity.STORAGE_PATH);

        // The anonymous TypeToken subclass records the Folder type for Gson to deserialize into.
        Type type = new TypeToken<Folder>() {
        }.getType();
        if (directory.isDirectory()) {
            for (String fileName : directory.list()) {
                // Only metadata files are parsed, each holding one Folder as JSON; the document
                // and folder directories beside them are skipped.
                if (fileName.contains("_dataobject")) {
                    File dataFile = new File(MainActivity.STORAGE_PATH, fileName);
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
                        ArrayList<String> listpictures = new ArrayList<>();
                        ArrayList<String> listsDocs = new ArrayList<>();
                        // Picture and document lists from the JSON are replaced with empty lists,
                        // because the picker only uses names, dates and paths.
                        item.setListpictures(listpictures);
                        item.setListFolders(listsDocs);
                        // The stored path is relative, so a stored path p becomes STORAGE_PATH/p;
                        // moveDoc later uses this full path as the target.
                        item.setPath(MainActivity.STORAGE_PATH + File.separator + item.getPath());
                        if (!item.getIsDoc()) //only folders
                            listFolders.add(item);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }


        Folder document = new Folder(getString(R.string.documents), MainActivity.STORAGE_PATH, false, "", false, "", false);


        // Sorting runs before the root entry is inserted, so Documents stays first under every
        // sort order.
        SortedList();

        listFolders.add(0, document);


        // A new adapter is created on each load, so the list always shows the freshly built
        // listFolders.
        adapter = new MoveFolderAdapter(this, listFolders);
        listView.setAdapter(adapter);


    }

    /**
     * Sorts listFolders in place by session.getSortType(): 0 sorts by name A to Z ignoring case, 1
     * and 2 by the fields below, and any other value keeps directory listing order.
     */
    public void SortedList() {

        int sort = session.getSortType();
        switch (sort) {
            case 0:
                Collections.sort(listFolders, new Comparator<Folder>() {
                    @Override
                    public int compare(final Folder o1, final Folder o2) {
                        return o1.getName().compareToIgnoreCase(o2.getName());
                    }
                });
                break;
            case 1:
                Collections.sort(listFolders, new Comparator<Folder>() {
                    @Override
                    public int compare(final Folder o1, final Folder o2) {
                        // Swapping o2 and o1 gives descending order of the creation date strings.
                        return o2.getDateCreation().compareToIgnoreCase(o1.getDateCreation());
                    }
                });
                break;
            case 2:
                Collections.sort(listFolders, new Comparator<Folder>() {
                    @Override
                    public int compare(final Folder o1, final Folder o2) {
                        return ("" + o2.getListFolders().size()).compareToIgnoreCase("" + o1.getListFolders().size());
                    }
                });
                break;
            default:
                break;
        }
    }

    private void addNewFolder() {
        AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
        builder1.setTitle(getString(R.string.newfolder));
        builder1.setMessage(null);
        View subView = LayoutInflater.from(this).inflate(R.layout.dialog_file_layout, null);
        final EditText subEditText = (EditText) subView.findViewById(R.id.dialogEditText);
        builder1.setView(subView);
        // The listener is null here and set in onShow instead, so a click that fails validation
        // leaves the dialog open instead of closing it.
        builder1.setPositiveButton(getString(R.string.create), null);

        // A null listener means Cancel just closes the dialog.
        builder1.setNegativeButton(getString(R.string.cancel), null);


        final AlertDialog mAlertDialog = builder1.create();
        // Dialog buttons exist only once the dialog is shown, which is why the Create handler is
        // attached here.
        mAlertDialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialog) {

                Button b = mAlertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                b.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {

                        String name = subEditText.getText().toString();

                        // Names made only of spaces count as empty and are refused.
                        if (name.trim().equals("")) {
                            subEditText.setError(getString(R.string.foldererror1));
                        } else if (name.contains("/") || name.contains("\\") || name.contains(":") || name.contains("<") || name.contains(">") || name.contains("\"") || name.contains("/") || name.contains("*") || name.contains("|") || name.contains("?")) {
                            // Reached when the name has any of / \ : < > " * | ?; such names get
                            // the second error and the dialog stays open.
                            subEditText.setError(getString(R.string.foldererror2));

                        } else {
                            subEditText.setError(null);
                            // The directory on disk is named by the current time in milliseconds;
                            // the user's name is kept only in the metadata.
                            String path = System.currentTimeMillis() + "";
                            File folderDir = new File(MainActivity.STORAGE_PATH + File.separator + path);
                            File root = new File(MainActivity.STORAGE_PATH);
                            // If the storage root is missing, only a toast is shown and nothing is
                            // created.
                            if (!root.exists()) {
                                Toast.makeText(MoveActivity.this, getString(R.string.foldererror3), Toast.LENGTH_SHORT).show();
                            } else if (!FolderExist(name)) {
                                // FolderExist let the name through, so the empty directory is
                                // created first and its metadata is written next.
                                folderDir.mkdir();
                                Folder item = new Folder(name, path, false, "", false, Utils.dateOfToday(), false);
                                ArrayList<String> listpictures = new ArrayList<>();
                                ArrayList<String> listsDocs = new ArrayList<>();
                                item.setListpictures(listpictures);
                                item.setListFolders(listsDocs);
                                // Metadata goes beside the directory as <millis>_dataobject, the
                                // pattern LoadData scans for, and keeps the relative path.
                                File dataFile = new File(MainActivity.STORAGE_PATH, path + "_dataobject");
                                Gson gson = new Gson();
                                String json = gson.toJson(item);
                                try {
                                    FileWriter writer = new FileWriter(dataFile);
                                    writer.append(json);
                                    writer.flush();
                                    writer.close();
                                } catch (IOException e) {
                                    // A failed write is only logged; the directory already created
                                    // is kept.
                                    e.printStackTrace();
                                }
                                // Reloading shows the new folder at once and lets FolderExist see
                                // it on the next attempt.
                                LoadData();
                                mAlertDialog.dismiss();
                            } else
                                subEditText.setError(getString(R.string.alreadyfile));
                        }

                    }
                });


                // Any non-blank text clears an error shown by the Create handler.
                subEditText.addTextChangedListener(new TextWatcher() {

                    @Override
                    public void afterTextChanged(Editable arg0) {
                        String text = subEditText.getText().toString().trim();
                        if (!text.isEmpty())
                            subEditText.setError(null);

                    }

                    @Override
                    public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
                    }

                    @Override
                    public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
                    }
                });

                // Asks for the soft keyboard so the user can type a name right away.
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.showSoftInput(subEditText, InputMethodManager.SHOW_IMPLICIT);


            }
        });


        // Back and outside taps do nothing, so the dialog closes only through Cancel or a
        // successful Create.
        mAlertDialog.setCancelable(false);
        mAlertDialog.show();
    }

    /**
     * Exact, case-sensitive match against the names now in listFolders, including the root
     * Documents entry; "Work" and "work" count as different.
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
     * Copies inputFile from inputPath to outputPath in 1024-byte chunks, then deletes the source;
     * on any exception the source is kept, the message is logged and false is returned.
     */
    private boolean moveFile(String inputPath, String inputFile, String outputPath) {

        InputStream in = null;
        OutputStream out = null;
        try {

            in = new FileInputStream(inputPath + File.separator + inputFile);
            // The target keeps the same file name under outputPath, and an existing file there is
            // overwritten.
            out = new FileOutputStream(outputPath + File.separator + inputFile);

            byte[] buffer = new byte[1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            // The streams are set to null after closing so the finally block does not close them
            // again.
            in.close();
            in = null;

            // write the output file
            out.flush();
            out.close();
            out = null;

            // The source is deleted only after the copy is fully written and closed, and the
            // result of the delete is not checked.
            new File(inputPath + File.separator + inputFile).delete();
            return true;
        } catch (FileNotFoundException fnfe1) {
            Log.e("tag", fnfe1.getMessage());
        } catch (Exception e) {
            Log.e("tag", e.getMessage());
        } finally {
            try {
                if (in != null) in.close();
                if (out != null) out.close();
            } catch (IOException e) {
                Log.e("tag", e.getMessage());
            }
        }
        return false;
    }

    /**
     * Moves one document: its "_dataobject" file goes beside the target folder, and every file
     * inside its directory goes into a same-named directory under the target; whatever remains at
     * the source is then deleted, only when every copy succeeded.
     */
    private void moveDoc(String sourcePth, String sourcefile, String targetLocation) {

        //create output directory if it doesn't exist
        File newDoc = new File(targetLocation + File.separator + sourcefile);
        // The target directory is made even when the source has no directory; a false result from
        // mkdir for an existing one is ignored.
        newDoc.mkdir();
        File sourceFile = new File(sourcePth + File.separator + sourcefile);
        // The metadata copy sets the first result, so a failed metadata copy alone is enough to
        // keep the source.
        boolean moved = moveFile(sourcePth, sourcefile + "_dataobject", targetLocation);
        if (sourceFile.isDirectory()) {
            String[] children = sourceFile.list();
            // Only plain children are copied; a nested directory fails in moveFile and is logged,
            // and the source is then kept.
            for (int j = 0; j < children.length; j++) {
                // &= does not short-circuit, so every child is still tried; results true, false,
                // true end as false.
                moved &= moveFile(sourceFile.getAbsolutePath(), children[j], newDoc.getAbsolutePath());
            }
        }
        // A failed copy keeps whatever is left at the source.
        if (moved) {
            // The copied files were already deleted one by one, so this mostly removes the empty
            // directory.
            DeleteDocFile(sourcePth + File.separator + sourcefile);
        }
    }

    //delete a document
    public void DeleteDocFile(String path) {

        File docDir = new File(path);
        File dataFile = new File(path + "_dataobject");

        // Children are deleted first because File.delete removes a directory only when it is
        // empty; nested directories are not recursed into, so a directory that holds one stays.
        if (docDir.isDirectory()) {
            String[] children = docDir.list();
            for (int j = 0; j < children.length; j++) {
                new File(docDir, children[j]).delete();
            }
        }

        docDir.delete();

        // The metadata file is deleted whether or not the directory delete worked.
        dataFile.delete();


    }


    @Override
    protected void onStop() {
        super.onStop();

        Log.e(" onStop", "onStop onStop " + Utils.isAppIsInBackground(this));
        boolean isAppIsInBackground = Utils.isAppIsInBackground(this);
        // When the app has gone to the background and a passcode is set, every activity in this
        // task is finished, so this screen is not reopened on return.
        if (isAppIsInBackground && !session.getPasscode().isEmpty()) {
            finishAffinity();
        }


    }

    @Override
    public void finish() {
        super.finish();
        // Set after super.finish, so every close, whether from Cancel, a move or a choice of the
        // source folder, uses the up_in and up_out animations.
        overridePendingTransition(R.anim.up_in, R.anim.up_out);

    }

}
