/*
 * Backs a grid of square image thumbnails, where each list element is a MediaStore image ID stored
 * as a decimal string. Each cell is sized to about a quarter of the screen width and shows the
 * micro thumbnail for that ID.
 */
package com.ixnevan;

import android.content.Context;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.List;

public class ImageAdapter extends BaseAdapter {
    private Context context;
    private List coll;
    private ViewGroup layout;

    public ImageAdapter(Context context, List coll) {
        this.context = context;
        this.coll = coll;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Each call inflates a new cell.
        View vi = mInflater.inflate(R.layout.item_photo, parent, false);
        layout = (ViewGroup) vi.findViewById(R.id.rl_item_photo);
        ImageView iv = (ImageView) vi.findViewById(R.id.imageView1);
        ImageView iv2 = (ImageView) vi.findViewById(R.id.imageView2);

        // 設置單一圖片大小
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        float ds = dm.density * 25;
        // The float width minus 25 density units is cast to int and then integer-divided by 4; for
        // example, 1080 pixels at density 3 gives (1080 − 75) / 4 = 251 pixels per side.
        int len = (int) (dm.widthPixels - ds) / 4;
        layout.setLayoutParams(new AbsListView.LayoutParams(len, len));

        // Each element must parse as a long, or parseLong throws; the micro thumbnail is loaded on
        // the calling thread.
        final Bitmap bitmap = MediaStore.Images.Thumbnails.getThumbnail(
                context.getApplicationContext().getContentResolver(), Long
                        .parseLong((String) coll.get(position)),
                MediaStore.Images.Thumbnails.MICRO_KIND, null);

        // The thumbnail view's id is set to its grid position, so it tells which image was tapped.
        iv.setId(position);
        iv.setImageBitmap(bitmap);
        iv.setScaleType(ImageView.ScaleType.FIT_XY);
        return vi;
    }

    @Override
    public int getCount() {
        return coll.size();
    }

    @Override
    public Object getItem(int position) {
        return coll.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
