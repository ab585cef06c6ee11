/*
 * Supplies fixed-size preview cells for an array of strings. The count comes from the array, and
 * each cell is a single-line TextView labelled "A" followed by its position; a recycled cell is
 * relabelled. The array is kept
 * in a static field, so creating another FontAdapter replaces the array that every instance counts
 * from.
 */
package com.dorrinor.photoframes.halloweenphotoframes;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

public class FontAdapter extends BaseAdapter {
    public static String[] strString;
    Context context;
    public TextView textView;

    public final Object getItem(int i) {
        return null;
    }

    public final long getItemId(int i) {
        return 0;
    }

    public FontAdapter(Context context, String[] strings) {
        this.context = context;
        strString = strings;
    }

    public final int getCount() {
        return strString.length;
    }

    public final View getView(int i, View view, ViewGroup viewGroup) {
        // A fresh TextView is built on each call, even when a recycled view is passed in and used.
        this.textView = new TextView(this.context);
        if (view == null) {
            this.textView.setText("A" + i);
            this.textView.setPadding(6, 6, 6, 6);
            // As ARGB ints, -1 is opaque white text and -16777216 (0xFF000000) is an opaque black
            // background.
            this.textView.setTextColor(-1);
            this.textView.setBackgroundColor(-16777216);
            // Gravity 17 is CENTER (16 for vertical centre plus 1 for horizontal centre), and unit
            // 2 in setTextSize is scaled pixels (sp).
            this.textView.setGravity(17);
            this.textView.setTextSize(2, 30.0f);
            this.textView.setSingleLine();
            // Width and height are in pixels, so the cell is 250 by 150 px whatever the screen
            // density.
            this.textView.setWidth(250);
            this.textView.setHeight(150);
            return this.textView;
        }
        ((TextView) view).setText("A" + i);
        return view;
    }
}
