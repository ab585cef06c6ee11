/*
 * DoneActivity's pager: one page per saved picture path, showing that picture. The list is held
 * by reference, like ImageAdapter's.
 */
package com.dorrinor.photoframes.halloweenphotoframes;

import android.content.Context;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.File;
import java.util.ArrayList;

/**
 * Each page is a new ImageView made in instantiateItem and used as the page's own key, so
 * isViewFromObject is an identity check and destroyItem removes exactly the view it was given.
 */
public class ViewPagerAdapter extends PagerAdapter {
    Context context;
    ArrayList<String> paths;

    public ViewPagerAdapter(Context context, ArrayList<String> paths) {
        this.context = context;
        // Because the list is shared, any change to it must be followed by notifyDataSetChanged
        // before the pager asks for counts or pages again.
        this.paths = paths;
    }

    @Override
    public int getCount() {
        return paths.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView picture = new ImageView(context);
        picture.setImageURI(Uri.fromFile(new File(paths.get(position))));
        container.addView(picture);
        return picture;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
