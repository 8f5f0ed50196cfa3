/*
 * Shows folder names as rows for choosing among folders, each next to a label drawn with an icon
 * font loaded from the app's assets. getView sets only the name and the label's font and
 * visibility. The label takes no space in row 0 and is hidden but keeps its space in every other
 * row.
 */
package com.dradevan.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dradevan.R;
import com.dradevan.models.Folder;

import java.util.ArrayList;

public class MoveFolderAdapter extends BaseAdapter {
    Context _context;
    ArrayList<Folder> _listItems = new ArrayList<Folder>();
    /**
     * Loaded once in the constructor and shared by every row.
     */
    private Typeface font;
    public MoveFolderAdapter(Context context, ArrayList<Folder> listItems)
    {
        _context = context;
        font = Typeface.createFromAsset(_context.getResources().getAssets(),"fontawesome-webfont.ttf");
        // Holds the caller's own list, so remove changes the caller's list too.
        _listItems = listItems;
    }
    @Override
    public int getCount() {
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

    public void remove(int postion)
    {
        // Only removes the item; redrawing the rows is left to the caller.
        _listItems.remove(postion);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Folder item =(Folder) getItem(position);

        // Rows are inflated once and recycled, so the font and visibility are set again on every
        // bind.
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) _context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.movefolder_item, null);
        }


        final TextView name_item = (TextView) convertView.findViewById(R.id.name_item);
        TextView leftadd_phone = (TextView) convertView.findViewById(R.id.leftadd_phone);
        leftadd_phone.setTypeface(font);
        name_item.setText(item.getName());

        // GONE in row 0 removes the label from the layout, while INVISIBLE elsewhere keeps its
        // space, so names in other rows sit further right.
        if (position==0)
        {
            leftadd_phone.setVisibility(View.GONE);

        }
        else
        {
            leftadd_phone.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }

}
