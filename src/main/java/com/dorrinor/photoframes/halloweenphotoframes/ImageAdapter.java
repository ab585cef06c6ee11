/*
 * Grid adapter over the static ViewFilesActivity.itemList of file paths, where each cell shows the
 * file at its path as an image. add and clear edit that shared list directly and do not call
 * notifyDataSetChanged, so callers must refresh the grid themselves. Any other code that changes
 * the list also changes what this adapter reports.
 */
package com.dorrinor.photoframes.halloweenphotoframes;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.io.File;

public class ImageAdapter extends BaseAdapter
{
    private final LayoutInflater mInflater;

    public ImageAdapter(Context context)
    {
        mInflater = LayoutInflater.from(context);
    }

    void add(String path)
    {
        ViewFilesActivity.itemList.add(path);
    }

    void clear()
    {
        ViewFilesActivity.itemList.clear();
    }

    @Override
    public int getCount()
    {
        return ViewFilesActivity.itemList.size();
    }

    @Override
    public String getItem(int i)
    {
        return ViewFilesActivity.itemList.get(i);
    }

    @Override
    public long getItemId(int i)
    {
        // The position doubles as the id, so an id changes when earlier paths are added or
        // removed.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup)
    {
        if (view == null) {
            view = mInflater.inflate(R.layout.grid_item, viewGroup, false);
            // The ImageView is stored as a tag keyed by its own id, so recycled cells skip the
            // findViewById lookup.
            view.setTag(R.id.picture, view.findViewById(R.id.picture));
        }

        ImageView picture = (ImageView) view.getTag(R.id.picture);
        File imgFile = new  File(getItem(i));
        // The path string from the list is used as is to build a file Uri for the image view.
        picture.setImageURI(Uri.fromFile(imgFile));
        return view;
    }
}
