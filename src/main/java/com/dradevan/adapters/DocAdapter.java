/*
 * Backs a list of document folders: each row shows a folder's name, its first picture as a
 * thumbnail, a page count, and lock or check buttons that switch with edit mode. The visible rows
 * live in _listItems, which is the list object the caller passed in, while _listItemsFiltred keeps
 * a full copy that filter rebuilds from; Add and Remove keep both in step. A lock-button click
 * records the folder in _selectFolder and opens CustomPinActivity for a result. UpdateClosed or
 * UpdateOpened then act on that same folder, so they need a prior click, and each rewrites the
 * folder's JSON data file under _folderPath.
 */
package com.dradevan.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.dradevan.FolderActivity;
import com.dradevan.R;
import com.dradevan.models.Folder;
import com.dradevan.utils.CustomPinActivity;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

public class DocAdapter extends BaseAdapter {
    Context _context;
    /**
     * The visible rows; after construction this is the caller's own list object, so filter changes
     * what the caller sees too.
     */
    ArrayList<Folder> _listItems = new ArrayList<>();
    /**
     * Full copy of every folder, taken at construction; filter only reads it.
     */
    ArrayList<Folder> _listItemsFiltred = new ArrayList<>();
    private String _folderPath;
    /**
     * Edit mode flag read by getView: true shows the check boxes and allows renaming by tapping
     * the title.
     */
    private Boolean editactivited = false;
    /**
     * Folder whose lock button was last tapped; null until the first tap.
     */
    private Folder _selectFolder;

    public DocAdapter(Context context, ArrayList<Folder> listItems, String folderPath) {
        _context = context;
        _listItems = listItems;
        _listItemsFiltred = new ArrayList<>();
        _listItemsFiltred.addAll(_listItems);
        _folderPath = folderPath;
    }

    @Override
    public int getCount() {
        return this._listItems.size();
    }

    @Override
    public Object getItem(int i) {
        return this._listItems.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is just the position, so it changes whenever filter or Remove shifts rows.
        return i;
    }

    /**
     * Removes the row at position from the visible list, and that same folder from the full copy,
     * so a filter does not bring it back.
     */
    public void Remove(int position) {
        _listItemsFiltred.remove(_listItems.remove(position));
    }

    public void Add(Folder folder) {
        // Appends to both lists, so the new folder shows at the end even while a filter is active,
        // whether or not its name matches.
        _listItems.add(folder);
        _listItemsFiltred.add(folder);
    }

    @Override
    public View getView(final int i, View convertView, ViewGroup viewGroup) {
        final Folder folder = (Folder) getItem(i);

        // A new row is inflated only when there is no recycled view; every widget below is set
        // again on each call because a recycled row still shows another folder's state.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) this._context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.folder_item, null);
        }
        final ImageView icon_item = (ImageView) convertView.findViewById(R.id.icon_item);
        final TextView title = (TextView) convertView.findViewById(R.id.title);
        final TextView size = (TextView) convertView.findViewById(R.id.size);
        final ImageView btn_edit = (ImageView) convertView.findViewById(R.id.btn_edit);
        final ImageView btn_check = (ImageView) convertView.findViewById(R.id.btn_check);
        title.setText(folder.getName());
        int nb = folder.getListpictures().size();
        // The thumbnail is loaded only when the first picture file exists; a recycled row is reset
        // first, so otherwise it shows the document backdrop.
        Glide.clear(icon_item);
        icon_item.setImageDrawable(_context.getResources().getDrawable(R.drawable.docback));
        if (nb > 0) {
            File imgFile = new File(folder.getListpictures().get(0));
            if (imgFile.exists()) {
                Glide.with(_context)
                        .load(Uri.parse("file:///" + folder.getListpictures().get(0)))
                        .centerCrop()
                        .placeholder(R.drawable.docback)
                        .into(icon_item);
            }
        }
        // nb 0 or 1 is followed by the singular page string and 2 or more by the plural, e.g. nb 3
        // gets the pages string.
        if(nb>1) {
            size.setText(nb + " " + _context.getString(R.string.pages));
        }else {

            size.setText(nb + " " + _context.getString(R.string.page));
        }
        if (folder.getChecked()) {
            btn_check.setImageDrawable(_context.getResources().getDrawable(R.drawable.checked_enalbled));
        } else {
            btn_check.setImageDrawable(_context.getResources().getDrawable(R.drawable.checked_disabled));
        }
        if (folder.getClosed()) {
            btn_edit.setImageDrawable(_context.getResources().getDrawable(R.drawable.icon_closed));
        } else {
            btn_edit.setImageDrawable(_context.getResources().getDrawable(R.drawable.icon_open));
        }
        // In edit mode the lock button becomes invisible but keeps its space, the check box shows,
        // and the title is marked activated, which the title click tests before renaming; outside
        // edit mode the check box is GONE.
        if (editactivited) {
            btn_edit.setVisibility(View.INVISIBLE);
            btn_check.setVisibility(View.VISIBLE);
            title.setActivated(true);
        } else {
            btn_edit.setVisibility(View.VISIBLE);
            btn_check.setVisibility(View.GONE);
            title.setActivated(false);
        }

        btn_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stored before the PIN screen opens so that the later UpdateClosed or
                // UpdateOpened call knows which folder to change.
                _selectFolder = folder;
                // An open folder asks for a new PIN with an empty old code under request code 11;
                // a closed one passes its stored passcode under request code 12. The context must
                // be an Activity, and the result returns to its onActivityResult.
                if (!folder.getClosed()) {
                    Intent intent = new Intent(_context, CustomPinActivity.class);
                    intent.putExtra("type", 0);
                    intent.putExtra("title",_context.getString(R.string.lockdoc));
                    intent.putExtra("mOldPinCode", "");
                    ((Activity) _context).startActivityForResult(intent, 11);
                } else {
                    Intent intent = new Intent(_context, CustomPinActivity.class);
                    intent.putExtra("type", 4);
                    intent.putExtra("title",_context.getString(R.string.unlockdoc));
                    intent.putExtra("mOldPinCode", folder.getPasscode());
                    ((Activity) _context).startActivityForResult(intent, 12);
                }

            }
        });
        btn_check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Flips the folder's checked flag and this row's icon in place, without
                // notifyDataSetChanged, then tells the hosting FolderActivity; the context must be
                // a FolderActivity.
                if (folder.getChecked()) {
                    btn_check.setImageDrawable(_context.getResources().getDrawable(R.drawable.checked_disabled));
                    folder.setChecked(false);
                    ((FolderActivity) _context).IschekFolders();
                } else {
                    btn_check.setImageDrawable(_context.getResources().getDrawable(R.drawable.checked_enalbled));
                    folder.setChecked(true);
                    ((FolderActivity) _context).IschekFolders();
                }
            }
        });
        title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Renaming works only in edit mode, since getView activates the title only then.
                if (title.isActivated()) {
                    ((FolderActivity) _context).RenameFolder(folder);
                }

            }
        });
        return convertView;
    }

    /**
     * Only stores the flag; rows change when the list next rebinds them, for example after
     * notifyDataSetChanged.
     */
    public void EditActived(Boolean edit) {
        editactivited = edit;
    }


    public void filter(String charText) {
        // Case-insensitive substring match on the name: "Tax" becomes "tax" and keeps a folder
        // named "My Taxes", whose lowercased name contains it. Empty text restores every folder
        // from the full copy.
        String textFiltre = charText.toLowerCase(Locale.getDefault());
        // Clearing and refilling from the full copy makes each call start over instead of
        // narrowing the previous result.
        _listItems.clear();
        if (textFiltre.length() == 0) {
            _listItems.addAll(_listItemsFiltred);
        } else {
            for (Folder item : _listItemsFiltred) {
                if (item.getName().toLowerCase(Locale.getDefault()).contains(textFiltre)) {
                    _listItems.add(item);

                }
            }

        }
        notifyDataSetChanged();
    }

    public void UpdateClosed(String code) {
        // Requires _selectFolder from a lock-button click. The folder is closed and redrawn before
        // the file write, so if the write fails the IOException is only printed and the list still
        // shows it locked.
        _selectFolder.setClosed(true);
        _selectFolder.setPasscode(code);
        notifyDataSetChanged();
        // The saved snapshot is a new Folder built from the selected one's name, path, passcode,
        // creation date and doc flag, with the two boolean arguments fixed as shown.
        final Folder item = new Folder(_selectFolder.getName(), _selectFolder.getPath(),false ,_selectFolder.getPasscode(),true,_selectFolder.getDateCreation(),_selectFolder.getIsDoc());
        // The data file sits in _folderPath, named after the folder's path plus "_dataobject",
        // e.g. path "doc1" gives "doc1_dataobject"; FileWriter without an append flag replaces its
        // old content.
        final File dataFile = new File(_folderPath, _selectFolder.getPath()+"_dataobject");
        Gson gson = new Gson();
        String json = gson.toJson(item);
        FileWriter writer;
        try {
            writer = new FileWriter(dataFile);
            writer.append(json);
            writer.flush();
            writer.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void UpdateOpened() {
        // Reverse of UpdateClosed: clears the passcode in memory and in the saved JSON, with the
        // same file name and the same print-only error handling.
        _selectFolder.setClosed(false);
        _selectFolder.setPasscode("");
        notifyDataSetChanged();
        final Folder item = new Folder(_selectFolder.getName(), _selectFolder.getPath(),false,"",false ,_selectFolder.getDateCreation(),_selectFolder.getIsDoc());
        final File dataFile = new File(_folderPath, _selectFolder.getPath()+"_dataobject");
        Gson gson = new Gson();
        String json = gson.toJson(item);
        FileWriter writer;
        try {
            writer = new FileWriter(dataFile);
            writer.append(json);
            writer.flush();
            writer.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
