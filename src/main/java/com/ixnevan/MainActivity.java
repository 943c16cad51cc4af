/*
 * Lists every image in the external MediaStore in a thumbnail grid and shows one chosen image full
 * screen in place of the grid. thumbs (IDs for ImageAdapter) and imagePaths (file paths for
 * setImageView) are filled in the same loop, so one index refers to the same image in both.
 * Tapping the full image hides it and shows the grid again. On Android 13 and later it requests
 * notification permission, and one second after startup it asks Firebase Messaging for the device
 * token.
 */
package com.ixnevan;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;

import com.google.firebase.messaging.FirebaseMessaging;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends Activity{

    private GridView gridView;
    private ImageAdapter imageAdapter;
    private List<String> thumbs;
    private List<String> imagePaths;
    private ImageView imageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photoview);

        // edge-to-edge 設置
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        ViewCompat.setOnApplyWindowInsetsListener(
                findViewById(android.R.id.content), (v, insets) -> {
                    Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
                    v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
                    return insets;
                });
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        getWindow().setStatusBarColor(Color.WHITE);

        //取得通知权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // The request code 1001 identifies this request in the permission result callback.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.POST_NOTIFICATIONS}, 1001);
            }
        }

        gridView = (GridView) findViewById(R.id.gridView1);
        imageView = (ImageView) findViewById(R.id.imageView1);

        getToken();

        ContentResolver cr = MainActivity.this.getContentResolver();
        String[] projection = { MediaStore.Images.Media._ID,
                MediaStore.Images.Media.DATA };

        // query can return null, in which case no images are listed.
        Cursor cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                projection, null, null, null);

        thumbs = new ArrayList<String>();
        imagePaths = new ArrayList<String>();

        // Both lists are appended at the same index i, which keeps them aligned; a null cursor
        // leaves both empty.
        for (int i = 0; cursor != null && i < cursor.getCount(); i++) {
            cursor.moveToPosition(i);
            int imageID = cursor.getInt(cursor
                    .getColumnIndex(MediaStore.Images.Media._ID));
            thumbs.add("" + imageID);

            String originalImagePath = cursor.getString(cursor
                    .getColumnIndex(MediaStore.Images.Media.DATA));
            imagePaths.add(originalImagePath);
        }
        if (cursor != null) {
            cursor.close();
        }

        imageAdapter = new ImageAdapter(this, thumbs);
        gridView.setAdapter(imageAdapter);
        imageAdapter.notifyDataSetChanged();

        imageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                imageView.setVisibility(View.GONE);
                gridView.setVisibility(View.VISIBLE);
            }
        });
        // The screen opens showing the grid, with the full-size image hidden.
        imageView.setVisibility(View.GONE);
    }
    // 顯示指定位置的原圖並隱藏縮圖列表
    public void setImageView(int id) {
        // 查询详细资料
        String path = imagePaths.get(id);

        // Decodes the file downsampled by the largest power of two that keeps both sides at least
        // screen size.
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        // For a 4000×6000 image on a 1000×1500 screen, the sample grows to 2 and then 4 (giving
        // 1000×1500) and stops before 8, which would fall below the screen size; a smaller image
        // keeps a sample of 1.
        int maxW = getResources().getDisplayMetrics().widthPixels;
        int maxH = getResources().getDisplayMetrics().heightPixels;
        int sample = 1;
        while (opts.outWidth / (sample * 2) >= maxW && opts.outHeight / (sample * 2) >= maxH) {
            sample *= 2;
        }
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = sample;
        // If the file cannot be decoded this is null, and the image view is shown empty.
        Bitmap bmp = BitmapFactory.decodeFile(path, opts);
        imageView.setImageBitmap(bmp);
        imageView.setVisibility(View.VISIBLE);
        gridView.setVisibility(View.GONE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true with no items added gives a menu with no entries.
        return true;
    }


    // 取得FCM token
    private void getToken() {
        // The no-argument Handler posts to the looper of the thread that creates it, here the main
        // thread, and runs the request after 1000 ms.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                FirebaseMessaging.getInstance().getToken()
                        .addOnCompleteListener(task -> {
                            // A failed task is logged with its exception, and no token is read.
                            if (!task.isSuccessful()) {

                                Log.w("FCM", "Fetching token failed", task.getException());
                                return;

                            }

                            String token = task.getResult();

                        });

            }
        }, 1000);
    }


}
