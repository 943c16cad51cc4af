/*
 * Pages through advert images in a ViewPager, one page per view given, filling each page's
 * ImageView from the BitmapInfo at the same index. The first time a page with a non-empty URL is
 * created, the URL is pointed at the current platform host and port read from shared preferences.
 * Every advert's id, URL and link is stored back to preferences, and then Glide loads the image.
 * The isSet flags make that happen once per page for the adapter's lifetime. Two static helpers
 * convert between Bitmap and Base64 text.
 */
package com.ixnevan.adapter;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Parcelable;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.ixnevan.R;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

public class ViewPagerAdapter extends PagerAdapter {

    private Activity activity;

    private List<View> views;

    /**
     * Must hold at least as many entries as there are views, since entries are read by page index.
     */
    private ArrayList<BitmapInfo> bitmapInfo;

    /**
     * One flag per page, set to true once that page's image load has started.
     */
    boolean[] isSet;

    /* 記錄首次使用的資料 */
    private static final String SHAREDPREFERENCES_NAME = "first_pref";

    private SharedPreferences spfs = null;

    public ViewPagerAdapter(List<View> views, Activity activity, ArrayList<BitmapInfo> bitmapInfo) {
        this.views = views;
        isSet = new boolean[views.size()];
        this.activity = activity;
        this.bitmapInfo = bitmapInfo;
        for (int i = 0; i < views.size(); i++)
            isSet[i] = false;
        // The platform address parts and the advert data are kept in this preferences file.
        spfs = activity.getSharedPreferences("com.ixnevan.prefs", Activity.MODE_PRIVATE);
    }

    // 销毁position位置的界面
    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView(views.get(position));
    }

    @Override
    public void finishUpdate(View container) {
    }

    // 获得当前界面数
    @Override
    public int getCount() {
        if (views != null) {
            return views.size();
        }
        return 0;
    }

    // 初始化position位置的界面
    @Override
    public Object instantiateItem(View container, int position) {
        // Each page view must contain an ImageView with id imageView1.
        ImageView imageView = (ImageView) views.get(position).findViewById(R.id.imageView1);
        Log.d("ViewPagerAdapter", "isSet = " + isSet[position]);
        Log.d("ViewPagerAdapter", "getURL = " + bitmapInfo.get(position).getURL());

        String platformip = spfs.getString("platformip", null);
        String platformport = spfs.getString("platformport", null);
        String platformpath = spfs.getString("platformpath", null);
        // Base address of the current platform, used to tell whether an advert URL already points
        // at it.
        String previousURL = "http://" + platformip + ":" + platformport + "/" + platformpath;

        // Pages with an empty URL or an image already loaded skip loading, but the page is still
        // added to the pager below.
        if (!bitmapInfo.get(position).getURL().equals("") && !isSet[position]) {
            isSet[position] = true;

            String rightURL = bitmapInfo.get(position).getURL();
            // 圖片網址不是目前平台位址時，改用目前平台的主機與埠號
            if (!rightURL.contains(previousURL)) {
                int index = rightURL.indexOf(previousURL.substring(previousURL.lastIndexOf("/")));
                if (index > 0) {
                    rightURL = "http://" + platformip + ":" + platformport + rightURL.substring(index);
                }
            }
            LoadImageFromWebOperations(rightURL, position, imageView);
        }
        // 给ViewPager添加内容
        ((ViewPager) container).addView(views.get(position), 0);
        // The page view itself serves as the key object, which isViewFromObject matches by
        // identity.
        return views.get(position);
    }

    // 判断是否由对象生成界面
    @Override
    public boolean isViewFromObject(View view, Object object) {
        return (view == object);
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    @Override
    public Parcelable saveState() {
        // Nothing is saved, so the pager starts with no restored state after recreation.
        return null;
    }

    @Override
    public void startUpdate(View container) {
    }

    private void goHome() {
    }

    // 设置已经引导
    private void setGuided() {
        SharedPreferences preferences = activity.getSharedPreferences(SHAREDPREFERENCES_NAME, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // 存入数据
        editor.putBoolean("isFirstIn", false);
        // 提交修改
        editor.commit();
    }

    // Save the advert info to preferences and load the image with Glide
    public void LoadImageFromWebOperations(String url, int type, ImageView mImageView) {
        // Writes id, URL and link for every advert, not only the requested page, keyed by platform
        // path and index, then stores the advert count. apply() saves them asynchronously.
        SharedPreferences.Editor setspf = spfs.edit();
        String platformpath = spfs.getString("platformpath", "");
        for (int i = 0; i < views.size(); i++) {
            setspf.putInt("advert_id_" + platformpath + "_" + i, bitmapInfo.get(i).getID());
            setspf.putString("advert_url_" + platformpath + "_" + i, bitmapInfo.get(i).getURL());
            setspf.putString("advert_link_" + platformpath + "_" + i, bitmapInfo.get(i).getLink());
        }
        setspf.putInt("advert_num", views.size());
        setspf.apply();
        // Glide ties the load to the image view's context.
        Glide.with(mImageView.getContext()).load(url).into(mImageView);
    }

    // method for bitmap to base64
    public static String encodeTobase64(Bitmap image) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Compresses as JPEG at quality 100, so any transparency is lost.
        image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        byte[] b = baos.toByteArray();
        // DEFAULT inserts line breaks into the text, and decoding with DEFAULT accepts them.
        String imageEncoded = Base64.encodeToString(b, Base64.DEFAULT);
        return imageEncoded;
    }

    // method for base64 to bitmap
    public static Bitmap decodeBase64(String input) {
        // decodeByteArray returns null when the bytes are not an image.
        byte[] decodedByte = Base64.decode(input, Base64.DEFAULT);
        // Base64.decode throws IllegalArgumentException on malformed input before this line runs.
        return BitmapFactory.decodeByteArray(decodedByte, 0, decodedByte.length);
    }
}
