/*
 * File helpers: checking that external storage is mounted, getting this app's external Pictures
 * directory (creating it if needed), and building a timestamp file name.
 */
package com.ixnevan;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FileUtil {
    public static final String APP_DIR = "nsst";

    public static boolean isWritable(){

        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
            return true;
        return false;
    }

    /**
     * Returns null when external storage isn't mounted or the directory can't be created.
     */
    public static File getExternalStorageDir(Context context){
        File file = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (!isWritable())
            return null;
        if (!file.exists() && !file.mkdirs()) {
            return null;
        }
        return file;
    }

    /**
     * Timestamp to the second, so two calls within the same second give the same name.
     */
    public static String getUniFileName(){
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd_HHmmss");
        String result = format.format(new Date());
        return result;
    }
}
