/*
 * Supplies fixed-size preview cells for an array of strings. The count comes from the array, and
 * each cell is a single-line TextView labelled "A" followed by its position; a recycled cell is
 * relabelled. The array is kept
 * in a static field, so creating another FontAdapter replaces the array that every instance counts
 * from.
 */
package com.dorrinor.photoframes.halloweenphotoframes;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

public class FontAdapter extends BaseAdapter {
    public static String[] fontNames;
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
        fontNames = strings;
    }

    public final int getCount() {
        return fontNames.length;
    }

    public final View getView(int i, View view, ViewGroup viewGroup) {
        // A fresh TextView is built on each call, even when a recycled view is passed in and used.
        this.textView = new TextView(this.context);
        if (view == null) {
            this.textView.setText("A" + i);
            this.textView.setPadding(6, 6, 6, 6);
            this.textView.setTextColor(Color.WHITE);
            this.textView.setBackgroundColor(Color.BLACK);
            this.textView.setGravity(Gravity.CENTER);
            this.textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30.0f);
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
