/*
 * Backs a GridView of image thumbnails for a list of URLs. getView shows the bitmap from the
 * memory cache when there is one; otherwise it shows a grey placeholder and queues loadThumbnail.
 * A tap queues showPicture. Both jobs run on a three-thread pool, go through downloadToCache so a
 * file already on disk is reused, and post their results to the main thread through mainHandler.
 * cancelAllTasks shuts the pool down for good, after which submit drops every new job without
 * notice.
 */
package com.ixnevan.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.LruCache;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.ixnevan.module.CallBackForViewComplete;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * 相本照片牆：每格顯示一張縮圖。
 * 圖片在背景下載後存入 快取目錄/cacheKey（例如 album_12、document_3），縮圖放在記憶體快取；
 * 點選一格時把原圖以 Base64 交給 CallBackForViewComplete，由畫面放大顯示。
 */
public class PhotoGalleryAdapter extends BaseAdapter {

    /**
     * Target edge in pixels for decodeThumbnail: the sample size stops growing before either side
     * of the decoded image would fall below this.
     */
    private static final int THUMB_SIZE = 240;

    private final Context context;
    private final List<String> picUrls;
    private final GridView gridView;
    private final CallBackForViewComplete callBack;
    private final File cacheDir;
    private final LruCache<String, Bitmap> memoryCache;
    /**
     * At most three downloads or file reads run at once; further jobs wait in the pool's queue.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(3);
    /**
     * Futures of submitted jobs, kept so cancelAllTasks can interrupt them; finished jobs stay in
     * the list until cancelAllTasks clears it.
     */
    private final List<Future<?>> tasks = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public PhotoGalleryAdapter(Context context, List<String> picUrls, GridView gridView,
                               CallBackForViewComplete callBack, String cacheKey) {
        this.context = context;
        this.picUrls = picUrls;
        this.gridView = gridView;
        this.callBack = callBack;
        // Each cacheKey gets its own subfolder of the app cache directory, so galleries with
        // different keys keep their files apart.
        this.cacheDir = new File(context.getCacheDir(), cacheKey);
        this.cacheDir.mkdirs();
        // The budget is one eighth of the heap limit, in bytes; a 256 MB maxMemory gives 32 MB.
        // Because sizeOf returns each bitmap's byte count, the LruCache limit counts bytes rather
        // than entries; a 240x320 ARGB_8888 thumbnail costs 240*320*4 = 307,200 bytes.
        int cacheBytes = (int) (Runtime.getRuntime().maxMemory() / 8);
        this.memoryCache = new LruCache<String, Bitmap>(cacheBytes) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return bitmap.getByteCount();
            }
        };
    }

    @Override
    public int getCount() {
        return picUrls.size();
    }

    @Override
    public Object getItem(int position) {
        return picUrls.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ImageView imageView;
        // Only a recycled ImageView is reused; null or any other view type gets a new cell.
        if (convertView instanceof ImageView) {
            imageView = (ImageView) convertView;
        } else {
            imageView = new ImageView(context);
            // Cell height is the screen width divided by 3.5 and cut to an int: a 1080 px wide
            // screen gives 308 px. The width fills the grid column.
            int size = (int) (context.getResources().getDisplayMetrics().widthPixels / 3.5f);
            imageView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, size));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setPadding(2, 2, 2, 2);
        }
        final String url = picUrls.get(position);
        // 以網址當 tag，背景下載完成時找回仍顯示這張圖的格子
        imageView.setTag(url);
        // On a hit the bitmap is set directly. On a miss the recycled cell's old image is cleared
        // first so it is not shown under the new URL. A load is queued on every miss, with no
        // check for one already running, so scrolling back and forth can queue the same URL again.
        Bitmap bitmap = getBitmapFromMemoryCache(url);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        } else {
            imageView.setImageDrawable(null);
            imageView.setBackgroundColor(Color.LTGRAY);
            loadThumbnail(url);
        }
        // A new listener is set on each call so a recycled cell opens the URL and position it
        // shows now.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPicture(url, position);
            }
        });
        return imageView;
    }

    /**
     * The null check is needed because LruCache.get throws on a null key.
     */
    public Bitmap getBitmapFromMemoryCache(String url) {
        if (url == null) {
            return null;
        }
        return memoryCache.get(url);
    }

    /** 停止所有尚未完成的下載 */
    public void cancelAllTasks() {
        // cancel(true) interrupts running jobs and shutdownNow also drops queued ones. The
        // executor is never recreated, so this adapter loads no more images after this call.
        synchronized (tasks) {
            for (Future<?> task : tasks) {
                task.cancel(true);
            }
            tasks.clear();
        }
        executor.shutdownNow();
    }

    private void submit(Runnable job) {
        // Once the pool is shut down, a queued thumbnail never arrives and a tap produces no
        // callback at all.
        if (executor.isShutdown()) {
            return;
        }
        synchronized (tasks) {
            tasks.add(executor.submit(job));
        }
    }

    private void loadThumbnail(final String url) {
        submit(new Runnable() {
            @Override
            public void run() {
                // Runs on a pool thread. The bitmap goes into the memory cache before the post, so
                // even if the cell scrolls away meanwhile, the next getView for this URL hits the
                // cache. A failed download or decode just returns and leaves the grey placeholder.
                File file = downloadToCache(url);
                final Bitmap bitmap = file == null ? null : decodeThumbnail(file);
                if (bitmap == null) {
                    return;
                }
                memoryCache.put(url, bitmap);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The lookup finds the cell still tagged with this URL; if that cell was
                        // recycled for another URL, the result is null and nothing is updated.
                        ImageView imageView = (ImageView) gridView.findViewWithTag(url);
                        if (imageView != null) {
                            imageView.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }

    private void showPicture(final String url, final int position) {
        submit(new Runnable() {
            @Override
            public void run() {
                File file = downloadToCache(url);
                // base64 is null when the download or the read fails, and the callback still runs
                // with that null on the main thread.
                final String base64 = file == null ? null : readBase64(file);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callBack.ItemViewSuccess(base64, position);
                    }
                });
            }
        });
    }

    /** 圖片下載到快取目錄，已下載過就直接使用；失敗傳回 null */
    private File downloadToCache(String url) {
        // The cache name is the URL's hashCode in hex plus its length: a 40-character URL whose
        // hashCode is 255 gives "ff_40", and a negative hash prints as eight hex digits, for
        // example -1 gives "ffffffff".
        File file = new File(cacheDir, Integer.toHexString(url.hashCode()) + "_" + url.length());
        // A zero-length file counts as missing and is downloaded again.
        if (file.exists() && file.length() > 0) {
            return file;
        }
        HttpURLConnection conn = null;
        // Data goes into a ".part" file that is renamed only after the whole body is copied, so
        // under the final name the exists check only sees files that were fully written. A failed
        // rename returns null.
        File temp = new File(cacheDir, file.getName() + ".part");
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            // 15 s to connect and 30 s per read. A timeout throws an IOException, and so does
            // getInputStream for an HTTP error status; either way the partial file is deleted and
            // null is returned.
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(temp);
            byte[] buffer = new byte[8192];
            int len;
            // read returns -1 at end of stream, which ends the copy.
            while ((len = in.read(buffer)) > 0) {
                out.write(buffer, 0, len);
            }
            out.close();
            in.close();
            return temp.renameTo(file) ? file : null;
        } catch (IOException e) {
            temp.delete();
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static Bitmap decodeThumbnail(File file) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // The first pass reads only the image size and allocates no pixels.
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), opts);
        int sample = 1;
        // Doubles the sample size while one more halving would keep both sides at least
        // THUMB_SIZE. For a 4000x3000 image: 2000x1500 gives 2, 1000x750 gives 4, 500x375 gives 8,
        // and 250x187 fails, so it decodes at 500x375. An undecodable file leaves the size at -1,
        // so the loop never runs and decodeFile returns null.
        while (opts.outWidth / (sample * 2) >= THUMB_SIZE && opts.outHeight / (sample * 2) >= THUMB_SIZE) {
            sample *= 2;
        }
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = sample;
        return BitmapFactory.decodeFile(file.getAbsolutePath(), opts);
    }

    /**
     * Reads the whole original file into memory and encodes it with NO_WRAP, so the text has no
     * line breaks. The result is about 4/3 of the file size: a 3 MB photo becomes about 4 MB of
     * characters.
     */
    private static String readBase64(File file) {
        try {
            InputStream in = new FileInputStream(file);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) > 0) {
                out.write(buffer, 0, len);
            }
            in.close();
            return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
        } catch (IOException e) {
            return null;
        }
    }
}
