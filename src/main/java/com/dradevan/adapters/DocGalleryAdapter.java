/*
 * Backs a grid of document folders with the same cell binding, lock and check buttons, edit mode
 * and JSON persistence as the list adapter, using the folder_gallery_item layout. Visible cells
 * come from _listItems, the caller's own list object, which filter clears and refills from the
 * full copy. A lock-button click stores the folder in _selectFolder and starts CustomPinActivity
 * for a result; UpdateClosed or UpdateOpened then apply the outcome to that folder and overwrite
 * its data file in _folderPath. Add inserts at a position, while remove and Remove each delete one
 * folder from both lists.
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
import android.widget.RelativeLayout;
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

/**
 * Grid version of DocAdapter: _listItems holds the visible rows, and _listItemsFiltred is a full
 * copy taken at construction, kept by Add and the removals, that filter rebuilds from.
 */
public class DocGalleryAdapter extends BaseAdapter {
    Context _context;
    ArrayList<Folder> _listItems = new ArrayList<>();
    ArrayList<Folder> _listItemsFiltred = new ArrayList<>();
    /**
     * When true, getView shows check boxes and lets a title tap start a rename.
     */
    private Boolean editactivited = false;
    /**
     * Set only by a lock-button click; UpdateClosed and UpdateOpened dereference it, so they need
     * such a click first.
     */
    private Folder _selectFolder;
    /**
     * Directory that holds each folder's "_dataobject" JSON file.
     */
    private String _folderPath;

    public DocGalleryAdapter(Context context, ArrayList<Folder> listItems, String folderPath) {
        this._context = context;
        this._listItems = listItems;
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
        // Position-based id, so it is not stable across filter, Add or removal.
        return i;
    }

    /**
     * Removes the folder from the visible list and from the full copy, so a filter does not bring
     * it back.
     */
    public void remove(int i){
        // The index refers to the visible list; the folder removed there is then removed from the
        // full copy with ArrayList.remove(Object).
        _listItemsFiltred.remove(_listItems.remove(i));
    }

    @Override
    public View getView(final int i, View convertView, ViewGroup viewGroup) {
        final Folder folder = (Folder) getItem(i);
        // Inflation happens only without a recycled view, so every widget below is reset on each
        // bind.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) this._context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.folder_gallery_item, null);

        }
        final ImageView icon_item = (ImageView) convertView.findViewById(R.id.icon_item);
        final RelativeLayout layout = (RelativeLayout) convertView.findViewById(R.id.relative_background);
        final TextView title = (TextView) convertView.findViewById(R.id.title);
        title.setText(folder.getName());

        final TextView size = (TextView) convertView.findViewById(R.id.size);
        final ImageView btn_edit = (ImageView) convertView.findViewById(R.id.btn_edit);
        final ImageView btn_check = (ImageView) convertView.findViewById(R.id.btn_check);


        int nb = folder.getListpictures().size();
        // A reused cell is reset first, so with no first picture it shows the document backdrop.
        Glide.clear(icon_item);
        icon_item.setImageDrawable(_context.getResources().getDrawable(R.drawable.docback));
        // The thumbnail is the first picture, loaded only if that file exists on disk.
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
        // The singular page string is used for 0 or 1 pictures and the plural from 2 up, e.g. nb 2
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
        // Outside edit mode the check box is INVISIBLE, keeping its space in the cell; the title's
        // activated state is what the title click later tests.
        if (!editactivited) {
            btn_edit.setVisibility(View.VISIBLE);
            btn_check.setVisibility(View.INVISIBLE);
            title.setActivated(false);

        } else {
            btn_edit.setVisibility(View.INVISIBLE);
            btn_check.setVisibility(View.VISIBLE);
            title.setActivated(true);
        }
        btn_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Remembered here so the result handler's later UpdateClosed or UpdateOpened call
                // changes this folder.
                _selectFolder = folder;
                // Locking starts the PIN screen with an empty old code and request code 11;
                // unlocking passes the stored passcode with request code 12. The context must be
                // an Activity.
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

                // Toggles the checked flag and this cell's icon directly, then calls IschekFolders
                // on the context, which must be a FolderActivity.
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
                // Only activated titles, i.e. those bound in edit mode, start a rename.
                if (title.isActivated()) {
                    ((FolderActivity) _context).RenameFolder(folder);
                }

            }
        });
        return convertView;
    }

    public void filter(String charText) {
        // Lowercases with the default locale on both sides, so "Doc" matches "my document"; an
        // empty string brings back every folder.
        String textFiltre = charText.toLowerCase(Locale.getDefault());
        // The visible list is rebuilt from the full copy each time, so a wider search after a
        // narrower one finds folders again.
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

    /**
     * Takes effect only when the grid rebinds its cells, for example after notifyDataSetChanged.
     */
    public void EditActived(Boolean edit) {
        editactivited = edit;
    }

    public void UpdateClosed(String code) {
        // The in-memory folder is locked and redrawn before the save; an IOException is only
        // printed, leaving memory and file out of step.
        _selectFolder.setClosed(true);
        _selectFolder.setPasscode(code);
        notifyDataSetChanged();
        // Snapshot copies name, path, passcode, creation date and doc flag, with the two boolean
        // arguments fixed as shown.
        final Folder item = new Folder(_selectFolder.getName(), _selectFolder.getPath(),false ,_selectFolder.getPasscode(),true,_selectFolder.getDateCreation(),_selectFolder.getIsDoc());
        // File name is the folder's path plus "_dataobject", e.g. "doc1_dataobject"; FileWriter
        // truncates any earlier content.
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
        // Mirrors UpdateClosed with the passcode cleared, written to the same data file.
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

    /**
     * Inserts into the visible list and, at the same place where it can, into the full copy.
     */
    public void Add(int position,Folder item) {
       // position must be from 0 to the visible size or add throws; for the full copy it is
       // clamped, e.g. position 5 with 3 folders in the copy appends at index 3. While filtered,
       // the same index can sit beside different neighbours in the two lists.
       _listItems.add(position,item);
       _listItemsFiltred.add(Math.min(position, _listItemsFiltred.size()), item);
    }
    /**
     * Same behaviour as remove.
     */
    public void Remove(int position) {
        // position is an index into the visible list, not the full copy.
        _listItemsFiltred.remove(_listItems.remove(position));
    }


}
