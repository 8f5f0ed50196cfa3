/*
 * Adapts a list of folders and documents to rows for an AdapterView and lets the user lock,
 * unlock, check or rename them from each row. The visible list is the one the caller passed in,
 * and a full copy lets filter hide rows and bring them back. getView rebuilds a row from its
 * Folder each time. The editactivited flag decides whether a row shows the lock button or the
 * check box. The lock button records the folder in _selectFolder and opens CustomPinActivity for a
 * result. UpdateClosed and UpdateOpened act on that recorded folder, so a lock tap must come
 * before either is called.
 */
package com.dradevan.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.dradevan.MainActivity;
import com.dradevan.R;
import com.dradevan.models.Folder;
import com.dradevan.utils.CustomPinActivity;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

public class FolderAdapter extends BaseAdapter {
    /**
     * Must be an Activity for the lock button and a MainActivity for check box and title taps,
     * since those handlers cast it.
     */
    Context _context;
    /**
     * Holds the caller's own list, not a copy, so filter and Remove change what the caller holds;
     * getCount, getItem and getView read only this list.
     */
    ArrayList<Folder> _listItems = new ArrayList<Folder>();
    /**
     * Full copy that filter searches and restores from; Add and Remove keep it in step with the
     * visible list.
     */
    ArrayList<Folder> _listItemsFiltred = new ArrayList<Folder>();

    /**
     * Folder whose lock button was last tapped; null until then, and the two Update methods
     * dereference it.
     */
    private Folder _selectFolder;
    /**
     * Read on every getView, so rows switch between lock button and check box at their next
     * redraw.
     */
    private Boolean editactivited=false;
    public FolderAdapter(Context context,ArrayList<Folder> listItems)
    {
        _context = context;
        _listItems = listItems;
        _listItemsFiltred = new ArrayList<Folder>();
        // Seeds the full copy with the starting items, so clearing a search later restores them.
        _listItemsFiltred.addAll(_listItems);
    }
    @Override
    public int getCount() {
        // Counts only visible rows, so during a search every position refers to the filtered list.
        return _listItems.size();
    }

    @Override
    public Object getItem(int position) {
        return _listItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it changes when rows are removed or filtered.
        return position;
    }

    /**
     * Removes the row at postion from the visible list, and that same folder from the full copy,
     * so a filter does not bring it back.
     */
    public void Remove(int postion)
    {
        // ArrayList.remove(int) returns the removed Folder, and remove(Object) then drops the
        // first equal element from the full copy; if none is equal, the full copy is left as it
        // is.
        _listItemsFiltred.remove(_listItems.remove(postion));
    }

    public void Add(Folder folder)
    {
        // Added to both lists, so the folder shows during a search even when its name does not
        // match, and it survives clearing the search.
        _listItems.add(folder);
        _listItemsFiltred.add(folder);
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Folder folder =(Folder) getItem(position);

        // Rows are inflated once and then recycled, so every view below is set on each bind, or it
        // would keep a value from another folder.
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) _context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.folder_item, null);
        }
        ImageView  icon_item = (ImageView) convertView.findViewById(R.id.icon_item);
        ImageView  icon_item_folder = (ImageView) convertView.findViewById(R.id.icon_item_folder);
        ImageView  icon_item_folder_blue = (ImageView) convertView.findViewById(R.id.icon_item_folder_blue);
        TextView title = (TextView) convertView.findViewById(R.id.title);
        TextView folder_size = (TextView) convertView.findViewById(R.id.folder_size);
        LinearLayout layout_folder_size = (LinearLayout) convertView.findViewById(R.id.layout_folder_size);
        LinearLayout layout_title = (LinearLayout) convertView.findViewById(R.id.layout_title);
        TextView size = (TextView) convertView.findViewById(R.id.size);
        final ImageView btn_edit = (ImageView) convertView.findViewById(R.id.btn_edit);
        final ImageView btn_check = (ImageView) convertView.findViewById(R.id.btn_check);
        title.setText(folder.getName());
        // Documents show a page count under a title aligned to the bottom centre; folders show
        // badges with an entry count instead.
        if (folder.getIsDoc())
        {
            size.setVisibility(View.VISIBLE);
            layout_title.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.BOTTOM);
            // nb is the number of picture paths, and only the first one can become the thumbnail.
            int nb = folder.getListpictures().size();
            // A recycled row is reset first, so with no first page file it shows the backdrop.
            Glide.clear(icon_item);
            icon_item.setImageDrawable(_context.getResources().getDrawable(R.drawable.docback));
            if (nb>0)
            {
                // If the first picture's file is missing, the backdrop set above stays.
                File imgFile = new File(folder.getListpictures().get(0));
                if(imgFile.exists()){

                    // The path becomes a file URI; Glide crops it to fill the view and shows the
                    // backdrop while it loads.
                    Glide.with(_context).load(Uri.parse("file:///"+folder.getListpictures().get(0)))
                            .centerCrop()
                            .placeholder(R.drawable.docback)
                            .into(icon_item);

                }
            }




            // The singular word covers 0 and 1, the plural starts at 2: nb 3 gives "3 " plus the
            // pages string, nb 0 gives "0 " plus the page string.
            if (nb>1)
            {
                size.setText(nb+" "+_context.getString(R.string.pages));
            }
            else
            {
                size.setText(nb+" "+_context.getString(R.string.page));
            }
            // The folder badges are hidden so a recycled folder row shows none of its decorations
            // here.
            icon_item_folder.setVisibility(View.GONE);
            icon_item_folder_blue.setVisibility(View.GONE);
            layout_folder_size.setVisibility(View.GONE);

        }
        else
        {
            // Folder rows use the folder backdrop and show the badges, while the size text is
            // removed from the layout.
            icon_item.setImageDrawable(_context.getResources().getDrawable(R.drawable.foldetback));
            icon_item_folder.setVisibility(View.VISIBLE);
            icon_item_folder_blue.setVisibility(View.VISIBLE);
            layout_folder_size.setVisibility(View.VISIBLE);
            size.setVisibility(View.GONE);
            layout_title.setGravity(Gravity.CENTER);
            // nb counts the folder's entries; the badge shows the bare number, for example 2 gives
            // "2", and the hidden size text still gets the worded form.
            int nb = folder.getListFolders().size();
            folder_size.setText(nb+"");
            if (nb==0)
            {
                size.setText(_context.getString(R.string.nofile));
            }
            else if (nb==1)
            {
                size.setText(nb+" "+_context.getString(R.string.file));
            }
            else
            {
                size.setText(nb+" "+_context.getString(R.string.files));
            }
        }

        // The check and lock icons are reset from the model on every bind, since a recycled row
        // carries the last folder's icons.
        if (folder.getChecked())
        {
            btn_check.setImageDrawable(_context.getResources().getDrawable(R.drawable.checked_enalbled));
        }
        else
        {
            btn_check.setImageDrawable(_context.getResources().getDrawable(R.drawable.checked_disabled));
        }
        if (folder.getClosed())
        {
            btn_edit.setImageDrawable(_context.getResources().getDrawable(R.drawable.icon_closed));
        }
        else
        {
            btn_edit.setImageDrawable(_context.getResources().getDrawable(R.drawable.icon_open));
        }


        // In edit mode the lock button stays in the layout but invisible; the title's activated
        // state is what the title tap checks before renaming.
        if (editactivited)
        {
            btn_edit.setVisibility(View.INVISIBLE);
            btn_check.setVisibility(View.VISIBLE);
            title.setActivated(true);
        }
        else
        {
            btn_edit.setVisibility(View.VISIBLE);
            btn_check.setVisibility(View.GONE);
            title.setActivated(false);
        }

        // An open folder starts the PIN screen with type 0, no old code and request 11; a closed
        // one passes its stored code with type 4 and request 12. The result goes to the hosting
        // Activity.
        btn_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                _selectFolder = folder;
                if (!folder.getClosed()) {
                    Intent intent = new Intent(_context, CustomPinActivity.class);
                    String title ="";
                    if (folder.getIsDoc())
                    {
                        title = _context.getString(R.string.lockdoc);

                    }
                    else
                    {
                        title = _context.getString(R.string.lockfolder);
                    }
                    intent.putExtra("type", 0);
                    intent.putExtra("title", title);
                    intent.putExtra("mOldPinCode", "");
                    ((Activity)_context).startActivityForResult(intent, 11);
                }
                else {
                    Intent intent = new Intent(_context, CustomPinActivity.class);
                    intent.putExtra("type", 4);
                    String title ="";
                    if (folder.getIsDoc())
                    {
                        title = _context.getString(R.string.unlockdoc);

                    }
                    else
                    {
                        title = _context.getString(R.string.unlockfolder);
                    }
                    intent.putExtra("title", title);
                    intent.putExtra("mOldPinCode", folder.getPasscode());
                    ((Activity)_context).startActivityForResult(intent, 12);
                }

            }
        });

        // The model flag and icon flip at once without notifyDataSetChanged, then MainActivity is
        // told so it can react to the new selection.
        btn_check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
              if (folder.getChecked())
              {
                  btn_check.setImageDrawable(_context.getResources().getDrawable(R.drawable.checked_disabled));
                  folder.setChecked(false);
                  ((MainActivity)_context).IschekFolders();

              }
              else
              {
                  btn_check.setImageDrawable(_context.getResources().getDrawable(R.drawable.checked_enalbled));
                  folder.setChecked(true);
                  ((MainActivity)_context).IschekFolders();
              }
            }
        });

        // The activated state is read at tap time, so renaming works only in edit mode.
        title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (title.isActivated())
                {
                    ((MainActivity)_context).RenameFolder(folder);
                }
            }
        });

        return convertView;
    }

    /**
     * Only stores the flag; visible rows change when they are next bound.
     */
    public void EditActived(Boolean ok)
    {
        editactivited = ok;
    }

    /**
     * Rebuilds the visible list from the full copy: an empty query restores all items, otherwise
     * names containing the query are kept, both lowered with the default locale. For example "tax"
     * keeps "My Taxes". The caller's list changes with it.
     */
    public void filter(String charText) {
        charText = charText.toLowerCase(Locale.getDefault());
        _listItems.clear();
        if (charText.length() == 0) {
            _listItems.addAll(_listItemsFiltred);
        }
        else
        {
            for (Folder item : _listItemsFiltred)
            {
                if (item.getName().toLowerCase(Locale.getDefault()).contains(charText))
                {
                    _listItems.add(item);
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Marks the selected folder closed with the new code and redraws, then saves it as Gson JSON
     * in STORAGE_PATH under its path plus "_dataobject".
     */
    public void UpdateClosed(String newPassCode)
    {
        _selectFolder.setClosed(true);
        _selectFolder.setPasscode(newPassCode);
        notifyDataSetChanged();


        // A new Folder is serialised rather than the selected one, built from its name, path,
        // passcode, creation date and kind, with literal false and true in the third and fifth
        // places.
        Folder folder = new Folder(
                _selectFolder.getName(),
                _selectFolder.getPath(),
                false,
                _selectFolder.getPasscode(),
                true,
                _selectFolder.getDateCreation(),
                _selectFolder.getIsDoc());

        // FileWriter replaces any earlier content of this file; on an IOException the error is
        // only printed and the in-memory change above stays.
        File dataFile = new File(MainActivity.STORAGE_PATH,_selectFolder.getPath()+"_dataobject");
        Gson gson = new Gson();
        String json = gson.toJson(folder);
        try {
            FileWriter writer = new FileWriter(dataFile);
            writer.append(json);
            writer.flush();
            writer.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reverse of UpdateClosed: clears the closed flag and code in memory, redraws, and rewrites
     * the same file with an empty code and both literal flags false.
     */
    public void UpdateOpened()
    {
        _selectFolder.setClosed(false);
        _selectFolder.setPasscode("");
        notifyDataSetChanged();

        Folder folder = new Folder(
                _selectFolder.getName(),
                _selectFolder.getPath(),
                false,
                "",
                false,
                _selectFolder.getDateCreation(),
                _selectFolder.getIsDoc());

        File dataFile = new File(MainActivity.STORAGE_PATH,_selectFolder.getPath()+"_dataobject");
        Gson gson = new Gson();
        String json = gson.toJson(folder);
        try {
            FileWriter writer = new FileWriter(dataFile);
            writer.append(json);
            writer.flush();
            writer.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
