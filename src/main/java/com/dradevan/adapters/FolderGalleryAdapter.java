/*
 * Adapts a list of folders and documents to grid cells, with search, lock or unlock through a PIN
 * screen, checking, and renaming. The visible list is the caller's own; a full copy lets filter
 * hide cells and bring them back. Add and the two removal methods keep that copy in step. In edit
 * mode the item at position 0 is drawn as an "add folder" tile: filter keeps it, and it cannot be
 * checked or renamed. The lock button records the folder that UpdateClosed and UpdateOpened later
 * change and save. The constructor also configures the shared Universal Image Loader instance.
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.dradevan.MainActivity;
import com.dradevan.R;
import com.dradevan.models.Folder;
import com.dradevan.utils.CustomPinActivity;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

public class FolderGalleryAdapter extends BaseAdapter {
    /**
     * Must be an Activity for the lock button and a MainActivity for check box and title taps,
     * since those handlers cast it.
     */
    Context _context;
    /**
     * Holds the caller's own list, not a copy, so filter, Add and the removals change what the
     * caller holds.
     */
    ArrayList<Folder> _listItems = new ArrayList<Folder>();
    private ImageLoader imageLoader;
    /**
     * Full copy that filter searches and restores from.
     */
    ArrayList<Folder> _listItemsFiltred = new ArrayList<Folder>();

    /**
     * Folder whose lock button was last tapped; null until then, and the two Update methods
     * dereference it.
     */
    private Folder _selectFolder;
    /**
     * When true, the item at position 0 is drawn as the add tile and every other cell shows a
     * check box.
     */
    private Boolean editactivited=false;
    public FolderGalleryAdapter(Context context, ArrayList<Folder> listItems)
    {
        _context = context;
        _listItems = listItems;
        _listItemsFiltred = new ArrayList<Folder>();
        // The full copy is made here; Add and the removals keep it, so filter neither loses their
        // items nor brings removed ones back.
        _listItemsFiltred.addAll(_listItems);


        // The same 2,097,152 bytes go to LruMemoryCache and to memoryCacheSize.
        int memoryCacheSize = 2 * 1024 * 1024; // 2Mb
        // Disk cache folder for the loader, taken from the app's cache directory.
        File cacheDir = StorageUtils.getCacheDirectory(context);
        // Create global configuration and initialize ImageLoader with this configuration

        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(android.R.color.transparent)
                .showImageForEmptyUri(android.R.color.transparent)
                .showImageOnFail(android.R.color.transparent)
                .build();

        // Keeps one size of each image in memory and caps the disk cache at 50 * 1024 * 1024 =
        // 52,428,800 bytes or 100 files, with debug logging; loading, empty and failed images show
        // transparent.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .denyCacheImageMultipleSizesInMemory()
                .memoryCache(new LruMemoryCache(memoryCacheSize))
                .memoryCacheSize(memoryCacheSize)
                .diskCache(new UnlimitedDiscCache(cacheDir))
                .diskCacheSize(50 * 1024 * 1024)
                .diskCacheFileCount(100)
                .writeDebugLogs()
                .defaultDisplayImageOptions(defaultOptions)
                .build();
        // getInstance returns the process-wide loader, so this configuration reaches beyond this
        // adapter.
        ImageLoader.getInstance().init(config);

    }
    @Override
    public int getCount() {
        // Counts only visible cells, so positions during a search refer to the filtered list.
        return _listItems.size();
    }

    @Override
    public Object getItem(int position) {
        return _listItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Removes the item from the visible list and from the full copy.
     */
    public void remove(int postion)
    {
        // ArrayList.remove(int) returns the removed Folder, and remove(Object) then drops the
        // first equal element from the full copy; Remove below does the same.
        _listItemsFiltred.remove(_listItems.remove(postion));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Folder folder =(Folder) getItem(position);

        // Cells are inflated once and then recycled, so each branch below sets every view it uses.
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) _context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.folder_gallery_item, null);
        }

        ImageView icon_item = (ImageView) convertView.findViewById(R.id.icon_item);
        ImageView add_folder = (ImageView) convertView.findViewById(R.id.add_folder);
        ImageView icon_item_folder = (ImageView) convertView.findViewById(R.id.icon_item_folder);
        ImageView icon_item_folder_blue = (ImageView) convertView.findViewById(R.id.icon_item_folder_blue);
        RelativeLayout layout = (RelativeLayout) convertView.findViewById(R.id.relative_background);
        TextView title = (TextView) convertView.findViewById(R.id.title);
        title.setText(folder.getName());

        TextView size = (TextView) convertView.findViewById(R.id.size);
        final ImageView btn_edit = (ImageView) convertView.findViewById(R.id.btn_edit);
        final ImageView btn_check = (ImageView) convertView.findViewById(R.id.btn_check);
        LinearLayout layout_folder_size = (LinearLayout) convertView.findViewById(R.id.layout_folder_size);
        TextView folder_size = (TextView) convertView.findViewById(R.id.folder_size);

        // In edit mode the first cell is the "add folder" tile
        if (editactivited && position==0)
        {
            // The tile shows no size and no thumbnail, only the badges and the add icon; its title
            // still gets the item's name.
            size.setText("");
            icon_item_folder.setVisibility(View.VISIBLE);
            icon_item_folder_blue.setVisibility(View.VISIBLE);
            layout_folder_size.setVisibility(View.INVISIBLE);
            add_folder.setVisibility(View.VISIBLE);
            icon_item.setVisibility(View.INVISIBLE);
        }
        else
        {

            // Other cells first hide the add icon, set the backdrop and the "No files" text; the
            // branches below overwrite the text.
            add_folder.setVisibility(View.INVISIBLE);
            icon_item.setVisibility(View.VISIBLE);
            icon_item.setBackground(_context.getResources().getDrawable(R.drawable.docback));
            size.setText("No files");
            if (folder.getIsDoc()) {
                // nb is the number of picture paths, and only the first one can become the
                // thumbnail.
                int nb = folder.getListpictures().size();
                // A reused cell is reset first, so with no first picture it shows the backdrop.
                Glide.clear(icon_item);
                icon_item.setImageDrawable(_context.getResources().getDrawable(R.drawable.docback));
                // If the first picture's file is missing, the backdrop set above stays.
                if (nb>0)
                {
                    File imgFile = new File(folder.getListpictures().get(0));
                    if (imgFile.exists()) {
                        // The path becomes a file URI; Glide crops it to fill the cell and shows
                        // the backdrop while it loads.
                        Glide.with(_context).load(Uri.parse("file:///"+folder.getListpictures().get(0)))
                                .centerCrop()
                                .placeholder(R.drawable.docback)

                                .into(icon_item);

                    }
                }
                // The singular word covers 0 and 1, the plural starts at 2: nb 0 gives "0 " plus
                // the page string, nb 4 gives "4 " plus the pages string.
                if (nb > 1) {
                    size.setText(nb + " " + _context.getString(R.string.pages));
                } else {
                    size.setText(nb + " " + _context.getString(R.string.page));
                }
                // INVISIBLE, unlike GONE, keeps the badges' space, so document cells keep the same
                // layout as folder cells.
                icon_item_folder.setVisibility(View.INVISIBLE);
                icon_item_folder_blue.setVisibility(View.INVISIBLE);
                layout_folder_size.setVisibility(View.INVISIBLE);


            } else {
                // Folder cells swap in the folder backdrop and show badges with the entry count.
                icon_item.setImageDrawable(_context.getResources().getDrawable(R.drawable.foldetback));
                icon_item_folder.setVisibility(View.VISIBLE);
                icon_item_folder_blue.setVisibility(View.VISIBLE);
                layout_folder_size.setVisibility(View.VISIBLE);
                // nb counts the folder's entries: 0 gives the "no file" string, 1 gives "1 " plus
                // the file string, and 5 gives "5 " plus the files string.
                int nb = folder.getListFolders().size();
                folder_size.setText(nb + "");
                if (nb == 0) {
                    size.setText(_context.getString(R.string.nofile));
                } else if (nb == 1) {
                    size.setText(nb + " " + _context.getString(R.string.file));
                } else {
                    size.setText(nb + " " + _context.getString(R.string.files));
                }
            }

        }

        // Reset from the model on every bind, since a recycled cell carries the last folder's
        // icons.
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


        // In edit mode the lock button hides everywhere, and cell 0 also hides its check box and
        // keeps its title inactive, so the tile can be neither checked nor renamed. Outside edit
        // mode only the lock button shows.
        if (editactivited)
        {
            btn_edit.setVisibility(View.INVISIBLE);
            if (position==0)
            {
                btn_check.setVisibility(View.INVISIBLE);
                title.setActivated(false);
            }
            else
            {
                btn_check.setVisibility(View.VISIBLE);
                title.setActivated(true);
            }
        }
        else
        {
            btn_edit.setVisibility(View.VISIBLE);
            btn_check.setVisibility(View.INVISIBLE);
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
                    String title ="";
                    if (folder.getIsDoc())
                    {
                        title = _context.getString(R.string.unlockdoc);

                    }
                    else
                    {
                        title = _context.getString(R.string.unlockfolder);
                    }
                    intent.putExtra("type", 4);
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



        // The activated state is read at tap time, so only non-tile cells in edit mode can be
        // renamed.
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
     * The search is case-insensitive and matches a substring over the full copy. An empty query
     * restores that copy; in edit mode its add tile at 0 stays whatever the query.
     */
    public void filter(String charText) {
        // The query and each name are lowered with the default locale, so "TA" and "ta" match
        // alike.
        charText = charText.toLowerCase(Locale.getDefault());
        _listItems.clear();
        if (charText.length() == 0) {
            _listItems.addAll(_listItemsFiltred);
        }
        else
        {
            for (Folder item : _listItemsFiltred)
            {
                // The tile is the full copy's first object, compared by identity, and is tested
                // only when the name does not match. For example, in edit mode "ta" over [tile,
                // "Box", "Tax"] keeps [tile, "Tax"]. get(0) runs only inside the loop, so an empty
                // copy never reaches it.
                if (item.getName().toLowerCase(Locale.getDefault()).contains(charText) || (editactivited && item == _listItemsFiltred.get(0)))
                {
                    _listItems.add(item);
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Only stores the flag; cells change when they are next bound.
     */
    public void EditActived(Boolean ok)
    {
        editactivited = ok;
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

        // The saved copy carries an empty code and both literal flags false.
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


    /**
     * Inserts into the visible list and, at the same place where it can, into the full copy, for
     * example the add tile at 0 when edit mode starts.
     */
    public void Add(int position,Folder folder)
    {
        _listItems.add(position,folder);
        // Math.min keeps the index within the full copy, so with 3 items there, position 5 appends
        // at 3. A position beyond the visible list's size throws from the line above before the
        // copy changes.
        _listItemsFiltred.add(Math.min(position, _listItemsFiltred.size()), folder);
    }

    public void Remove(int position)
    {
        // Same as remove above: the Folder taken from the visible list is then removed from the
        // full copy by equality.
        _listItemsFiltred.remove(_listItems.remove(position));
    }

}
