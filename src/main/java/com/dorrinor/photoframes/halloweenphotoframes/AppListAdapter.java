/*
 * Binds a list of AppsBean entries to rows of the items layout. Each row shows the entry's name in
 * a text view and loads its image through Ion into an image view, with a placeholder while loading
 * and a fallback drawable on error. The list is held by reference, so the row count and contents
 * follow whatever the caller puts in it.
 */
package com.dorrinor.photoframes.halloweenphotoframes;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.koushikdutta.ion.Ion;

import java.util.ArrayList;

import utils.AppsBean;

public class AppListAdapter extends BaseAdapter {
    /**
     * The constructor always replaces this initial list with the caller's list.
     */
    ArrayList<AppsBean> appsbeanList = new ArrayList<>();
    Context context;
    LayoutInflater inflater;
    TextView textView;
    ImageView imageForOrignal;
    Boolean isRow;

    public AppListAdapter(Context context, ArrayList<AppsBean> appsbeanList) {
        this.context = context;
        this.appsbeanList = appsbeanList;
    }

    @Override
    public int getCount() {
        return appsbeanList.size();
    }

    @Override
    public Object getItem(int i) {
        return appsbeanList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (view == null) {
            // A row is inflated only when no recycled view is passed in. A recycled view keeps its
            // child views and is rebound below with the new position's data.
            view = inflater.inflate(R.layout.items, viewGroup, false);
        }
        imageForOrignal = (ImageView) view.findViewById(R.id.image_orignal);
        textView = (TextView) view.findViewById(R.id.text);
        textView.setText(appsbeanList.get(position).getAppName());

        // Ion loads in the background, so the placeholder shows until the image arrives and
        // error_img shows if the load fails.
        Ion.with(imageForOrignal).placeholder(R.drawable.logo).error(R.drawable.error_img).load(appsbeanList.get(position).getAppImage());

        return view;
    }
}
