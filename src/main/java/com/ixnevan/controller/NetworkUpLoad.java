/*
 * Prepares report data with pictures and posts it to a PHP backend as Apache HttpClient multipart
 * requests. upLoadPhoto drives the flow. For each picture uri it makes a local JPEG copy: rotated
 * upright from EXIF on Android 10 and up, or byte-copied below that. It then halves the copy with
 * compressBmpFile and posts it alone to get back a server-side name. The names are joined with
 * commas and sent with the report's text fields in one final form, whose endpoint and fields
 * depend on the mode string. Context must be set before upLoadPhoto or getPaths, and each
 * upLoadPhoto call overwrites the parsed upload state kept in instance fields.
 */
package com.ixnevan.controller;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.FileUtils;
import android.provider.MediaStore;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.ixnevan.module.RepairInfo;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Date;

import okhttp3.MediaType;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NetworkUpLoad {
    private static final String IMGUR_CLIENT_ID = "...";
    private static final MediaType MEDIA_TYPE_PNG = MediaType.parse("image/png");
    /**
     * Holds the JSON parsed from the latest per-picture upload response and is overwritten for
     * every picture.
     */
    private JSONObject jObj;
    /**
     * Built once the picture loop ends, as {"status":"1","pic":[names]}; the form stage reads it
     * back only when the loop ran.
     */
    private JSONObject json;
    /**
     * Supplies the ContentResolver and storage directories; upLoadPhoto and getPaths dereference
     * it, so setContext must be called before either.
     */
    private Context context;
    /**
     * Gains one entry per picture whose upload response parsed and carried a "pic" string, in the
     * order of info.tempPaths.
     */
    private JSONArray array;

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }
    /**
     * Uploads each picture in info.tempPaths on its own to uploadfile.php, joins the returned
     * names, then sends the form for strMode to the endpoint that mode selects. Requires
     * setContext to have been called first. Returns the raw response body, or "" when a picture
     * can't be read, the request fails or the body is empty.
     */
    public String upLoadPhoto(RepairInfo info, String host , String strMode){
        // Every early return yields this "", so callers get the same value for an unreadable
        // picture and for a failed request.
        String data = "";
        String postUrl = host + "uploadfile.php";  //图片上传
        // One HttpPost serves all picture uploads; each iteration sets the current entity on it
        // before executing.
        HttpPost post = new HttpPost(postUrl);
        MultipartEntity entity = new MultipartEntity();

        boolean f_pic = false;
        int n = info.tempPaths.size();
        Log.d("管理者" , "n = " + n);

        // Reset on every call, so names from an earlier report never leak into this one.
        array = new JSONArray();
        if(n >0){
            for(int i = 0 ; i <n ; i++) {
                Uri uri = info.tempPaths.get(i);
                Log.d("管理者" , "n = " + uri);
                ContentResolver cr = context.getContentResolver();
                try {
                    // If the uri can't be opened, this throws into the catch below, which returns
                    // "" before any request is sent.
                    InputStream inputStream = cr.openInputStream(uri);

                    File file;
                    // From Android 10 the picture is first re-encoded upright into a temp file.
                    // Below that, the picture is copied as is into a temp file, so compressBmpFile
                    // never rewrites the original.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
                        Log.d("看LOG20210608", "安卓10");
                        file = handleImageRotation(context, uri);
                    }else {
                        Log.d("看LOG20210608", "安卓10以下");
                        Log.d("看LOG20210608", getPaths(uri));
                        file = createImageFile(context);
                        copyStream(inputStream, file);
                    }

                    // Halves both sides and rewrites the temp file in place; for example, a
                    // 4000x3000 photo is sent as 2000x1500.
                    compressBmpFile(file);

                    FileBody b_file = new FileBody(file, "image/jpeg");
                    // Each picture goes as a single "repairpic" part, so every response carries
                    // one name.
                    entity.addPart("repairpic", b_file);
                }catch (Exception e){
                    e.getStackTrace();
                    // A picture that can't be read fails the whole report, as a failed request does.
                    return data;
                }

                try{

                    post.setEntity(entity);
                    // On failure executeRequest returns "", which makes new JSONObject throw into
                    // the catch below. That picture is skipped and the loop continues with one
                    // name fewer in array.
                    String response = executeRequest(post);
                    // Replaced after sending so the next picture's request does not resend this
                    // picture's part.
                    entity = new MultipartEntity();
                    jObj = new JSONObject(response);
                    Log.d("管理者" , "jObj = " + jObj);
                    // getString throws when "pic" is missing, which also leaves this picture out
                    // of array.
                    array.put(jObj.getString("pic"));

                }catch (Exception e){
                    e.printStackTrace();
                }
            }
            json = new JSONObject();
            try {
                // Stored as the string "1"; org.json's getInt coerces it to 1 later, so the status
                // check passes whenever this block ran.
                json.put("status", "1");
                json.put("pic", array );
            }catch (Exception e){
                e.getStackTrace();
            }
            // Set even when every upload failed and array is empty; q_img then stays "".
            f_pic = true;
        }


        String sign_path = info.getSignPath(); //簽名檔

        try{
        String q_img = "";

                // With no pictures, entity is still the untouched one created at the top and q_img
                // is "", so the form stage always starts from an empty entity.
                if(f_pic) {
                    //組合已上傳的圖片名稱，以","分隔
                        // The form fields below must start on an empty entity, not on the one used
                        // for picture uploads.
                        entity = new MultipartEntity();
                        Log.d("管理者" , "jObj = " + json);
                        if(json.getInt("status") == 1) {

                            // getString on an array value returns its JSON text, which is parsed
                            // back into a JSONArray here.
                            JSONArray temp_array = new JSONArray(json.getString("pic"));
                            // Joins with commas and no trailing comma. For names a, b and c the
                            // loop appends "a,b," and the last step adds "c", giving "a,b,c"; an
                            // empty array leaves q_img empty.
                            for (int i = 0; i < temp_array.length() - 1; i++) {
                                q_img += temp_array.getString(i) + ",";
                            }
                            if (temp_array.length() > 0) {
                                q_img += temp_array.getString(temp_array.length() - 1);//不加","
                            }
                        }
                }

            // Modes are matched exactly and case-sensitively. Any value not listed falls to the
            // last branch, which posts to RepairService.php with strMode itself as "mode".
            if (strMode.equals("informMatter")) {
                post = new HttpPost(host + "MatterAssigned.php");
                entity.addPart("item", new StringBody(info.getFloor(), "text/plain", Charset.forName("UTF-8")));//樓層
                entity.addPart("important", new StringBody(info.getArea(), "text/plain", Charset.forName("UTF-8")));//區域
                entity.addPart("subject", new StringBody(info.getType(), "text/plain", Charset.forName("UTF-8")));//類型
                entity.addPart("situation", new StringBody(info.getStatus(), "text/plain", Charset.forName("UTF-8")));//狀態
                entity.addPart("title", new StringBody(info.getSubject(), "text/plain", Charset.forName("UTF-8")));//標題描述

                // Parts without an explicit charset use StringBody's default charset, so they carry
                // ASCII values only (modes and ids); typed text names UTF-8.
                entity.addPart("mode", new StringBody(strMode));//更改處理狀況之模式
                entity.addPart("date", new StringBody(info.getWtime(), "text/plain", Charset.forName("UTF-8")));//填單時間(自形)
                entity.addPart("handler", new StringBody(info.getHandler(), "text/plain", Charset.forName("UTF-8")));//交辦
                entity.addPart("description", new StringBody(info.getDiscription(), "text/plain", Charset.forName("UTF-8")));//故障描述

                entity.addPart("comid", new StringBody(info.getComid()));//廠商
                entity.addPart("userid", new StringBody(info.getUserId()));//回報者ID
                entity.addPart("username", new StringBody(info.getUserName(), "text/plain", Charset.forName("UTF-8")));//回報者姓名


                entity.addPart("picsarray", new StringBody(q_img, "text/plain", Charset.forName("UTF-8")));//圖片
            }

            else if(strMode.equals("fault_handles")){
                // This branch sends no floor, area or type parts, and sign_image is always an
                // empty string.
                post = new HttpPost(host + "RepairService.php");
                entity.addPart("mode", new StringBody(strMode));//更改處理狀況之模式
                entity.addPart("fault_mode", new StringBody(info.getFaultMode(), "text/plain", Charset.forName("UTF-8")));//新建1 or 回報2 or 審核3

                entity.addPart("picsarray", new StringBody(q_img, "text/plain", Charset.forName("UTF-8")));//圖片

                entity.addPart("fault_id", new StringBody(info.getFaultId(), "text/plain", Charset.forName("UTF-8")));//故障報修單編號
                entity.addPart("userid", new StringBody(info.getUserId()));//回報者ID
                entity.addPart("content", new StringBody(info.getDiscription(), "text/plain", Charset.forName("UTF-8")));//描述內容

                entity.addPart("status", new StringBody(info.getStatus(), "text/plain", Charset.forName("UTF-8")));//狀態
                entity.addPart("sign_image", new StringBody("", "text/plain", Charset.forName("UTF-8")));//簽名檔目前沒用到，用空白傳送
                    entity.addPart("is_business", new StringBody(info.get_is_business(), "text/plain", Charset.forName("UTF-8")));//處理人是否為提單人(1:是 0:否)
            }
            else if (strMode.equals("informMatter_government")) {
                    // Shares MatterAssigned.php with informMatter but sends a smaller set of
                    // fields, with the value of getWtime sent as expected_time.
                    post = new HttpPost(host + "MatterAssigned.php");

                    entity.addPart("subject", new StringBody(info.getSubject(), "text/plain", Charset.forName("UTF-8")));//標題
                    entity.addPart("description", new StringBody(info.getDiscription(), "text/plain", Charset.forName("UTF-8")));//描述
                    entity.addPart("expected_time", new StringBody(info.getWtime(), "text/plain", Charset.forName("UTF-8")));//預定完成日
                    entity.addPart("handler", new StringBody(info.getHandler(), "text/plain", Charset.forName("UTF-8")));//處理人員
                    entity.addPart("mode", new StringBody(strMode));//開單模式
                    entity.addPart("userid", new StringBody(info.getUserId()));//開單人員
                    entity.addPart("picsarray", new StringBody(q_img, "text/plain", Charset.forName("UTF-8")));//圖片

            } else if (strMode.equals("WorkJournal")) {//工作日誌(新建)
                // The Work.php modes send a fixed "mode" value instead of strMode. They map
                // RepairInfo onto work fields: subject to title, handler to start_time, wtime to
                // end_time, discription to info, and the joined names to "image".
                post = new HttpPost(host + "Work.php");

                entity.addPart("title", new StringBody(info.getSubject(), "text/plain", Charset.forName("UTF-8")));//主旨
                entity.addPart("start_time", new StringBody(info.getHandler(), "text/plain", Charset.forName("UTF-8")));//開始日期
                entity.addPart("end_time", new StringBody(info.getWtime(), "text/plain", Charset.forName("UTF-8")));//結束日期
                entity.addPart("status", new StringBody(info.getStatus(), "text/plain", Charset.forName("UTF-8")));//狀態
                entity.addPart("mode", new StringBody("create_work_diary"));//模式
                entity.addPart("user_id", new StringBody(info.getUserId()));//建單人員
                entity.addPart("info", new StringBody(info.getDiscription(), "text/plain", Charset.forName("UTF-8")));//敘述
                entity.addPart("image", new StringBody(q_img, "text/plain", Charset.forName("UTF-8")));//圖片

            } else  if (strMode.equals("WorkJournal_update")) {//工作日誌(更新)
                post = new HttpPost(host + "Work.php");
                // The update adds the record id, taken from getFaultId, to the same fields that
                // WorkJournal sends.
                entity.addPart("id", new StringBody(info.getFaultId(), "text/plain", Charset.forName("UTF-8")));//id

                entity.addPart("title", new StringBody(info.getSubject(), "text/plain", Charset.forName("UTF-8")));//主旨
                entity.addPart("start_time", new StringBody(info.getHandler(), "text/plain", Charset.forName("UTF-8")));//開始日期
                entity.addPart("end_time", new StringBody(info.getWtime(), "text/plain", Charset.forName("UTF-8")));//結束日期
                entity.addPart("status", new StringBody(info.getStatus(), "text/plain", Charset.forName("UTF-8")));//狀態
                entity.addPart("mode", new StringBody("update_work_diary"));//模式
                entity.addPart("user_id", new StringBody(info.getUserId()));//建單人員
                entity.addPart("info", new StringBody(info.getDiscription(), "text/plain", Charset.forName("UTF-8")));//敘述
                entity.addPart("image", new StringBody(q_img, "text/plain", Charset.forName("UTF-8")));//圖片

            }
            else  if (strMode.equals("WorkPlan")) {//工作計劃(新建)
                // Unlike the two journal modes, the work plan sends no status part.
                post = new HttpPost(host + "Work.php");
                entity.addPart("title", new StringBody(info.getSubject(), "text/plain", Charset.forName("UTF-8")));//主旨
                entity.addPart("start_time", new StringBody(info.getHandler(), "text/plain", Charset.forName("UTF-8")));//開始日期
                entity.addPart("end_time", new StringBody(info.getWtime(), "text/plain", Charset.forName("UTF-8")));//結束日期
                entity.addPart("mode", new StringBody("create_work_plan"));//模式
                entity.addPart("user_id", new StringBody(info.getUserId()));//建單人員
                entity.addPart("info", new StringBody(info.getDiscription(), "text/plain", Charset.forName("UTF-8")));//敘述
                entity.addPart("image", new StringBody(q_img, "text/plain", Charset.forName("UTF-8")));//圖片

            } else {
                // Fallback for the plain repair report; it also carries is_business, which
                // informMatter does not send.
                post = new HttpPost(host + "RepairService.php");

                entity.addPart("floor", new StringBody(info.getFloor(), "text/plain", Charset.forName("UTF-8")));//樓層
                entity.addPart("area", new StringBody(info.getArea(), "text/plain", Charset.forName("UTF-8")));//區域
                entity.addPart("type", new StringBody(info.getType(), "text/plain", Charset.forName("UTF-8")));//類型
                entity.addPart("status", new StringBody(info.getStatus(), "text/plain", Charset.forName("UTF-8")));//狀態
                entity.addPart("subject", new StringBody(info.getSubject(), "text/plain", Charset.forName("UTF-8")));//標題描述

                entity.addPart("mode", new StringBody(strMode));//新增設備報修之模式
                entity.addPart("date", new StringBody(info.getWtime(), "text/plain", Charset.forName("UTF-8")));//填單時間(自形)
                entity.addPart("handler", new StringBody(info.getHandler(), "text/plain", Charset.forName("UTF-8")));//交辦
                entity.addPart("description", new StringBody(info.getDiscription(), "text/plain", Charset.forName("UTF-8")));// 故障描述

                entity.addPart("comid", new StringBody(info.getComid()));//廠商
                entity.addPart("userid", new StringBody(info.getUserId()));//回報者ID
                entity.addPart("username", new StringBody(info.getUserName(), "text/plain", Charset.forName("UTF-8")));//回報者姓名

                entity.addPart("picsarray", new StringBody(q_img, "text/plain", Charset.forName("UTF-8")));//圖片

                entity.addPart("is_business", new StringBody(info.get_is_business(), "text/plain", Charset.forName("UTF-8")));//是否為店型
            }
            // On a JSON or encoding failure above, this is skipped and no request is sent.
            post.setEntity(entity);

        }catch (JSONException e){
            e.printStackTrace();
            return data;
        }catch (UnsupportedEncodingException e){
            e.printStackTrace();
            return data;
        }
        //send the request


        data = executeRequest(post);
        Log.d("NetworkUpLoad" ,"N response = " + data);

        return data;
    }


    void photoCompress(){
    }

    /**
     * Resolves a file path for the uri, reads its EXIF rotation, and decodes and rotates the
     * full-size image. It then writes the result at JPEG quality 90 into a new temp file.
     */
    public static File handleImageRotation(Context context, Uri uri) {
        // 获取图片文件的实际路径
        String imagePath = null;
        if ("content".equals(uri.getScheme())) {
            // For content uris the path is read from the MediaStore DATA column of the first row.
            String[] projection = { MediaStore.Images.Media.DATA };
            Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            imagePath = cursor.getString(column_index);
            cursor.close();
        }

        // File uris, and content rows whose DATA is null, use the uri's own path instead.
        if (imagePath == null) {
            imagePath = uri.getPath();
        }

        // 旋转图片
        int rotation = getRotationFromExif(imagePath);
        Bitmap rotatedBitmap = rotateBitmap(imagePath, rotation);

        // 创建临时文件以保存旋转后的图片
        File tempFile = createImageFile(context);
        try {
            FileOutputStream outputStream = new FileOutputStream(tempFile);
            // On an IOException the trace is printed and the temp file is still returned.
            rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
            outputStream.flush();
            outputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return tempFile;
    }

    /**
     * Uses the same DATA-column lookup as handleImageRotation and returns 0, 90, 180 or 270
     * without decoding the image.
     */
    public int getImageRotation(Context context, Uri uri) {
        String[] projection = { MediaStore.Images.Media.DATA };
        Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        String imagePath = cursor.getString(column_index);
        cursor.close();

        return getRotationFromExif(imagePath);
    }

    private static int getRotationFromExif(String imagePath) {
        try {
            ExifInterface exif = new ExifInterface(imagePath);
            // Only the three pure rotation tags map to degrees. Normal, undefined and mirrored
            // orientations, and files that can't be read, all give 0.
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Decodes at full size and rotates with filtering. For 90 or 270 the sides swap, so a
     * 4000x3000 source becomes 3000x4000.
     */
    private static Bitmap rotateBitmap(String imagePath, int rotation) {
        Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
        Matrix matrix = new Matrix();
        matrix.postRotate(rotation);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    private static File createImageFile(Context context) {
        // 创建一个临时文件来保存图片
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        try {
            return File.createTempFile(imageFileName, ".jpg", storageDir);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Copies in 8 KB chunks; the finally block closes both the output and the given input stream,
     * even when a read or write fails.
     */
    private static void copyStream(InputStream in, File dest) throws IOException {
        FileOutputStream out = new FileOutputStream(dest);
        try {
            byte[] buf = new byte[8192];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
        } finally {
            out.close();
            in.close();
        }
    }



    /**
     * Builds a new DefaultHttpClient for each call and shuts its connection manager down
     * afterwards. It returns the body with a line separator after every line, including the last.
     * It returns "" when the request throws, there is no entity or the body is empty.
     */
    private static String executeRequest(HttpRequestBase request){
        String dataString = "";

        //--- initialize
        HttpClient httpClient = new DefaultHttpClient ();
        HttpResponse response = null;
        InputStream inputStream = null;

        try{
            // fetch response from internet
            response = httpClient.execute(request);

            // implement response to string
            if (response != null){
                HttpEntity entity = response.getEntity();
                if (entity != null){
                    inputStream = entity.getContent();
                    if (inputStream != null){
                        // Without an explicit charset, InputStreamReader decodes the body with the
                        // platform default.
                        BufferedReader reader = new BufferedReader (new InputStreamReader(inputStream));
                        String line = reader.readLine();
                        String result = "";
                        while (line != null){
                            result += line + System.getProperty("line.separator");
                            line = reader.readLine();
                        }
                        Log.d("" , "responseLine = " + line);

                        reader.close();
                        if (result.length() > 0)
                            dataString = result;
                    }

                }
            }
        }catch (UnsupportedEncodingException e){
            e.printStackTrace();
        }catch (ClientProtocolException e){
            e.printStackTrace();
        }catch (IllegalStateException e){
            e.printStackTrace();
        }catch (IOException e){
            e.printStackTrace();
        }finally {
            // Closes the stream on every path, including when reading threw before reader.close
            // ran.
            if (inputStream != null){
                try {
                    inputStream.close();
                }catch (IOException e){
                    e.printStackTrace();
                }
            }
        }
        // close connection
        httpClient.getConnectionManager().shutdown();
        return dataString;
    }


    /**
     * The first decode fills only the bounds into options; the second decodes pixels with the
     * sample size set.
     */
    Bitmap ShrinkBitmap(String file, int width){
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file, options);

        double sampleSize = 0 ;
        // width / 2000 is integer division. Any width below 2000 gives 0, which BitmapFactory
        // treats as 1 (full size). 4000 gives ceil(1.0) = 1, and 6000 gives ceil(1.5) = 2, which
        // halves each side.
        sampleSize = Math.ceil(width / 2000 * 0.5);

        options.inSampleSize = (int)sampleSize;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(file, options);
    }

    /**
     * Files no larger than targetSize bytes are left alone. Otherwise every pass halves both sides
     * at JPEG quality 100 until the bytes fit or ten encodings are done, for example 4000x3000 to
     * 2000x1500, then 1000x750. The last encoding is written even if still too large.
     */
    public void compressBmpFileToTargetSize(File file , long targetSize ){
        Log.d("看LOG" , "大小"  + file.length());
        if(file.length() > targetSize){

            BitmapFactory.Options opt = new BitmapFactory.Options();
            // A full decode, which also fills opt.outWidth and opt.outHeight used just below.
            Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), opt);
            int compressTimes = 1 ;
            int imgX = opt.outWidth / 2;
            int imgY = opt.outHeight / 2;

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bitmap = generateScaledBmp(bitmap, imgX , imgY, baos, 100);
            Log.d("看LOG", "壓縮次數 = " + compressTimes + "次");

            // 每次再縮小一半，最多壓縮 10 次
            while (baos.size() > targetSize && compressTimes < 10 ) {
                imgX /= 2;
                imgY /= 2;
                compressTimes ++;
                Log.d("看LOG", "壓縮次數 = " + compressTimes + "次");
                // Clears the previous encoding so baos.size() measures only the new pass.
                baos.reset();
                // generateScaledBmp recycles its input, so the result replaces bitmap and each
                // pass scales the previous pass's output.
                bitmap = generateScaledBmp(bitmap, imgX, imgY, baos, 100);
            }

            try{
                FileOutputStream fos = new FileOutputStream(file);
                fos.write(baos.toByteArray());
                fos.flush();
                fos.close();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }



    /**
     * Runs once regardless of size, unlike compressBmpFileToTargetSize. It halves each side with
     * integer division (4001 becomes 2000), re-encodes at quality 100 and overwrites the file;
     * upLoadPhoto calls it on its temp copies.
     */
    public void compressBmpFile(File file){
        Log.d("看LOG" , "大小"  + file.length());

            BitmapFactory.Options opt = new BitmapFactory.Options();
            Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), opt);
            int compressTimes = 1 ;
            int imgX = opt.outWidth / 2;
            int imgY = opt.outHeight / 2;


            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bitmap = generateScaledBmp(bitmap, imgX , imgY, baos, 100);
            Log.d("看LOG", "壓縮次數 = " + compressTimes + "次");

            try{
                FileOutputStream fos = new FileOutputStream(file);
                fos.write(baos.toByteArray());
                fos.flush();
                fos.close();
            }catch (Exception e){
                e.printStackTrace();
            }

    }



    /**
     * Stretches the whole source onto a new ARGB_8888 bitmap of exactly theWidth by theHeight. The
     * aspect ratio holds only when the sizes are proportional, as both callers keep them by
     * halving both sides.
     */
    private Bitmap generateScaledBmp(Bitmap originBmp, int theWidth, int theHeight, ByteArrayOutputStream baos, int quality){
        Bitmap scaledBmp = Bitmap.createBitmap(theWidth, theHeight, Bitmap.Config.ARGB_8888);
        //建立等比例Bitmap

        Canvas canvas = new Canvas(scaledBmp);     //建立canvas繪圖板
        Paint paint = null;
        Rect src = null;
        Rect dst = null;
        src = new Rect(0, 0, scaledBmp.getWidth(), scaledBmp.getHeight());
        dst = src;
        canvas.drawBitmap(originBmp, null, dst, paint);   //畫在Canvas上

        // Recycles the source, so callers must not use originBmp after this call; both callers
        // replace their reference with the returned bitmap.
        if (!originBmp.isRecycled()) {
            originBmp.recycle();    //解構圖片
        }

        // compress appends to baos, which is why the caller resets it before each later pass.
        scaledBmp.compress(Bitmap.CompressFormat.JPEG, quality, baos);

        return scaledBmp;   //回傳Bitmap等比例圖
    }





    /**
     * Copies a content uri into the app cache directory and returns that copy, and maps a file uri
     * to its path. A null uri, any other scheme or a failed copy gives null.
     * android.os.FileUtils.copy exists from API 29.
     */
    public static File uriToFileApiQ(Uri uri, Context context) {
        File file = null;
        if (uri == null) {
            return file;
        }
        // content uri: copy the stream into a file in the cache dir
        if (uri.getScheme().equals(ContentResolver.SCHEME_CONTENT)) {
            ContentResolver contentResolver = context.getContentResolver();
            InputStream is = null;
            try {
                is = contentResolver.openInputStream(uri);

                // currentTimeMillis() plus Math.round(...) is numeric addition before any string
                // is joined, so the name is a number 1000 to 2000 above the clock. At 5000 ms with
                // random 0.25, round(1250) gives 6250, and image/jpeg then gives "6250.jpg".
                String fileName = System.currentTimeMillis() + Math.round((Math.random() + 1) * 1000) + "." + MimeTypeMap.getSingleton().getExtensionFromMimeType(contentResolver.getType(uri));
                File temp = new File(context.getCacheDir().getAbsolutePath(), fileName);

                FileOutputStream fos = new FileOutputStream(temp);

                FileUtils.copy(is, fos);
                // Only assigned after the copy completes; if copying throws, file stays null.
                file = temp;
                fos.close();
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else if (uri.getScheme().equals(ContentResolver.SCHEME_FILE)) {
            file = new File(uri.getPath());
        }
        return file;
    }


    /**
     * Returns the DATA column of the first row, or "" when the query yields no cursor or no rows;
     * context must be set. upLoadPhoto only logs the result.
     */
    public String getPaths(final Uri uri) {
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
        String path = "";

        if (null != cursor) {
            if (cursor.moveToFirst()) {
                int index = cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA);
                if (index > -1) {
                    path = cursor.getString(index);
                }
            }
            cursor.close();
        }
        return path;

    }

}
