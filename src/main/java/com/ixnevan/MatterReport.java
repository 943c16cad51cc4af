/*
 * Activity screen that files an assigned-matter report: it loads four option lists from a server,
 * lets the user attach an image from the photo picker or the camera, and uploads the form.
 * initialize reads the company and user ids from shared preferences into repairInfo and sends a
 * Volley request. volleyResponseString fills the four spinners from that reply, and each spinner
 * selection is written back into repairInfo. Image results append URIs to repairInfo.tempPaths,
 * which the select and capture buttons clear first. The upload button copies the EditText fields
 * into repairInfo, then doUpLoad shows a progress dialog through mHandler while a worker thread
 * sends everything, and on success posts a Refresh event and finishes.
 */
package com.ixnevan;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.PickVisualMediaRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.ixnevan.controller.NetworkUpLoad;
import com.ixnevan.controller.VolleyNetworkController;
import com.ixnevan.module.RepairInfo;
import com.ixnevan.module.UserInfo;
import com.ixnevan.util.Refresh;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MatterReport extends AppCompatActivity {

    /**
     * Sends the option-list request in initialize; onResume recreates it if it is null, and the
     * error listener replaces it with a new instance.
     */
    VolleyNetworkController volleyNC;
    UserInfo userInfo;
    private DisplayMetrics mPhone;
    private Uri photoUri;
    private Uri outputFileUri;
    /**
     * Absolute path of the file made by createImageFile; the camera writes its photo there.
     */
    private String mCurrentPhotoPath;  //相機圖path


    Uri uri;
    File picFileName;
    String fileName;
    private ProgressDialog pd=null;
    /**
     * Collects every form value (ids, spinner choices, texts, image URIs) and is passed whole to
     * NetworkUpLoad; created in initialize before any listener can write to it.
     */
    private RepairInfo repairInfo=null;
    /**
     * Supplies comid, userid and username for repairInfo, plus platformip, platformport and
     * platformpath for the upload URL.
     */
    private SharedPreferences spfs=null;
    private Button btUpLoad;
    String picPath;
    private Intent lastIntent;
    private Spinner spinnerF,spinnerA,spinnerT,spinnerS;
    private ArrayAdapter<String> lunchListF,lunchListA,lunchListT,lunchListS;
    String mod;
    private ImageView mImg;
    /**
     * Request codes that onActivityResult branches on; startCameraNew launches the camera with
     * CAMERA_URI.
     */
    private static final int PHOTO = 99;
    private static final int CAMERA = 66;
    private static final int CAMERA_URI = 68;

    /**
     * Set by startCameraNew before the camera starts; the CAMERA_URI branch of onActivityResult
     * reads its path once the camera returns.
     */
    private File photoFile=null;
    public static final String KEY_PHOTO_PATH = "photo_path";

    /**
     * URIs of the most recent image choice, rebuilt as a fresh array on each pick.
     */
    Uri[] uriImage;

    // 多張圖片選取結果
    private void onMediaPicked(List<Uri> uriList) {
        // An empty list only shows a toast, leaving tempPaths and the preview as they were.
        if (uriList.size() == 0) {
            Toast.makeText(this, "未選擇相片", Toast.LENGTH_LONG).show();
        } else {
            // Only the first image is previewed, but every URI is kept.
            Glide.with(this).load(uriList.get(0)).into(mImg);
            uriImage = new Uri[uriList.size()];
            for (int i = 0; i < uriList.size(); i++) {
                Uri r = uriList.get(i);
                uriImage[i] = r;
                // Appends rather than replaces; the select and capture buttons clear tempPaths
                // first, so only the current choice remains.
                repairInfo.tempPaths.add(r);
            }
        }
    }

    // 開啟一顆，
    ActivityResultLauncher<PickVisualMediaRequest> launcher = registerForActivityResult(
            new ActivityResultContracts.PickVisualMedia(), new ActivityResultCallback<Uri>() {
                // registerForActivityResult has to run before the activity is started, which this
                // field initializer ensures; the single-image picker returns one URI here, or null
                // if the user backs out.
                @Override
                public void onActivityResult(Uri uri) {
                    if (uri == null) {
                        Toast.makeText(MatterReport.this, "No image Selected", Toast.LENGTH_SHORT).show();
                    } else {
                        Glide.with(getApplicationContext()).load(uri).into(mImg);
                        uriImage = new Uri[1];
                        uriImage[0] = uri;
                        // Adds the picked image to the list that NetworkUpLoad receives with
                        // repairInfo.
                        repairInfo.tempPaths.add(uri);
                    }
                }
            });


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.repairreport);

        // Draws the layout edge to edge, so the insets listener below has to pad the content away
        // from the bars.
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content), (v, windowInsets) -> {
            Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
            // Pads the root content view by the status and navigation bar sizes so no control sits
            // under them.
            v.setPadding(insets.left, insets.top, insets.right, insets.bottom);
            return windowInsets;
        });
        Window window = getWindow();
        // Dark status bar icons, so they stay readable on the white bar set next.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR); // 淺色系統工作列
        window.setStatusBarColor(Color.WHITE);

        // initialize must run first because it assigns btUpLoad, which setClickListen uses.
        initialize();
        setClickListen();
    }

    @Override
    public void onResume() {
        // Recreates the controller if it was cleared, so later requests have one to use.
        if (volleyNC == null) {
            volleyNC = new VolleyNetworkController(this);
        }
        super.onResume();
    }

    private void initialize() {
        volleyNC = new VolleyNetworkController(this);
        userInfo = new UserInfo();
        lastIntent=getIntent();

        // Both views are built only for what their constructors do to this activity; no reference
        // is kept.
        new BottomView(this);
        new HeadView(this,volleyNC,userInfo);

        Bundle bundle = this.getIntent().getExtras();
        // The starting intent must carry extras with a "mod" string; it becomes the request's mode
        // value.
        mod=bundle.getString("mod");
        spfs=getSharedPreferences("com.ixnevan.prefs", Context.MODE_PRIVATE);
        btUpLoad=findViewById(R.id.btUpLoad);
        repairInfo=new RepairInfo();
        // Missing preference keys give empty strings, not null.
        repairInfo.setComid(spfs.getString("comid",""));
        repairInfo.setUserId(spfs.getString("userid",""));
        repairInfo.setUserName(spfs.getString("username",""));

        String[] key = new String[]{"mode", "func"};
        String[] values = new String[]{mod, "123"};

        // Runs asynchronously; the spinners stay empty until volleyResponseString fills them from
        // the reply.
        volleyNC.getFeatureData(key ,values, "MatterAssigned.php", volleyResponseString, volleyResponseError);
        ((TextView) findViewById(R.id.textView2)).setText("項   目");
        ((TextView) findViewById(R.id.textView3)).setText("重要性");
        ((TextView) findViewById(R.id.textView4)).setText("主   旨");
        ((TextView) findViewById(R.id.textView5)).setText("狀   況");

        // In the reply, itemarray goes to spinnerF, importarray to spinnerA, subarray to spinnerT
        // and statusarray to spinnerS.
        spinnerF=findViewById(R.id.btSpFloor);
        spinnerA=findViewById(R.id.btSpArea);
        spinnerT=findViewById(R.id.btSpClass);
        spinnerS=findViewById(R.id.btSpStatus);

        spinnerF.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The adapter is created in volleyResponseString, before this spinner can report a
                // selection, so getItem always has data here.
                repairInfo.setFloor(lunchListF.getItem(position));
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        spinnerA.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                repairInfo.setArea(lunchListA.getItem(position));
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        spinnerT.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                repairInfo.setType(lunchListT.getItem(position));

            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        spinnerS.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                repairInfo.setStatus(lunchListS.getItem(position));
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        TextView tvTitle=findViewById(R.id.tvTitle);
        tvTitle.setText("交辦事項");
        TextView tvBack=findViewById(R.id.tvPageUp);
        tvBack.setOnClickListener(clickToPageUp);


        // Fills mPhone with the display's size and density.
        mPhone = new DisplayMetrics();

        getWindowManager().getDefaultDisplay().getMetrics(mPhone);

        Button btnCapturePicture = findViewById(R.id.captureimage);

        Button btnSelectPicture = findViewById(R.id.selecteimage);

        mImg = findViewById(R.id.imagecaptured);

        // check external storage permission
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            // Only checked below Android 13, where these two permissions still govern access to
            // shared storage.
            int readPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
            int writePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            List<String> listPermissionsNeeded = new ArrayList<>();
            if (readPermission != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }
            if (writePermission != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            if (listPermissionsNeeded.size() > 0) {
                // Copies the missing permissions into an array for a single request, which uses
                // request code 1, the same code as the camera request.
                String[] strArr = new String[listPermissionsNeeded.size()];
                for (int i = 0; i < listPermissionsNeeded.size(); i++) {
                    strArr[i] = listPermissionsNeeded.get(i);
                }
                ActivityCompat.requestPermissions(this, strArr, 1);
            }
        }

        btnCapturePicture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Checked on every tap: if the camera permission is missing it is requested and
                // the camera is not opened, so the user taps again once it is granted.
                int cameraPermission = ContextCompat.checkSelfPermission(MatterReport.this, Manifest.permission.CAMERA);
                List<String> listPermissionsNeeded = new ArrayList<>();
                if (cameraPermission != PackageManager.PERMISSION_GRANTED) {
                    listPermissionsNeeded.add(Manifest.permission.CAMERA);
                }
                if (listPermissionsNeeded.size() > 0) {
                    String[] strArr = new String[listPermissionsNeeded.size()];
                    for (int i = 0; i < listPermissionsNeeded.size(); i++) {
                        strArr[i] = listPermissionsNeeded.get(i);
                    }
                    ActivityCompat.requestPermissions(MatterReport.this, strArr, 1);
                } else {
                    repairInfo.tempPaths.clear(); //需要把上次照路陸清空，不然會又抓到上次的

                    // Opens the camera on a new file; the photo comes back through
                    // onActivityResult with CAMERA_URI.
                    startCameraNew();
                }
            }
        });

        btnSelectPicture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 選圖
                mImg.setBackgroundColor(Color.BLACK);// 設定顯示圖片背景
                repairInfo.tempPaths.clear(); //需要把上次照路陸清空，不然會又抓到上次的

                // Limits the picker to still images; the result goes to the launcher callback
                // above.
                launcher.launch(new PickVisualMediaRequest.Builder().setMediaType(ActivityResultContracts.PickVisualMedia.ImageOnly.INSTANCE).build());


            }
        });
    }

    // 上傳功能按鈕
    private void setClickListen(){
        // Must run after initialize, which assigns btUpLoad.
        btUpLoad.setOnClickListener(clickToUpLoad);
    }
    //上傳功能按鈕內容
    View.OnClickListener clickToUpLoad = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The fields are read at click time, so whatever text is showing when the button is
            // pressed is what gets uploaded.
            EditText etS=findViewById(R.id.etSubject);
            repairInfo.setSubject(etS.getText().toString());
            EditText etH=findViewById(R.id.etHandler);
            repairInfo.setHandler(etH.getText().toString());
            EditText etT=findViewById(R.id.etTime);
            repairInfo.setWtime(etT.getText().toString());
            EditText etD=findViewById(R.id.etDiscription);
            repairInfo.setDiscription(etD.getText().toString());
            // Spinner values and image URIs are already in repairInfo from earlier callbacks.
            doUpLoad();
        }
    };

    public void doUpLoad(){
        // The upload runs off the main thread because Android does not allow network calls there.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    NetworkUpLoad networkUpLoad = new NetworkUpLoad();

                    String prefsHost = spfs.getString("platformip", null);
                    String prefsPort = spfs.getString("platformport", null);
                    String prefsPath = spfs.getString("platformpath", null);
                    String url = "http://" + prefsHost + ":" + prefsPort + "/" + prefsPath + "/nsst/mobile/";

                    networkUpLoad.setContext(MatterReport.this);
                    // An empty reply counts as failure: the thrown IOException goes to the catch
                    // below, which shows the failure toast.
                    if (networkUpLoad.upLoadPhoto(repairInfo, url, "informMatter").isEmpty()) {
                        throw new IOException("no reply from " + url);
                    }

                    if(pd!=null && pd.isShowing()){
                        pd.cancel();
                    }
                    // Result code 1 tells the caller an upload happened, and the Refresh event
                    // lets EventBus subscribers reload before this screen closes.
                    setResult(1);
                    EventBus.getDefault().post(new Refresh("refresh"));
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                    // The dialog and toast are UI work, so they are posted to the main thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (pd != null) {
                                pd.cancel();
                                // Clearing pd lets the next upload's handleMessage make a new
                                // dialog.
                                pd = null;
                            }
                            Toast.makeText(MatterReport.this, "上傳失敗，請確認網路環境", Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }

        });
        thread.start();

        // Asks the main-thread handler to show the progress dialog, so the dialog appears once
        // this click handler returns.
        Message msg=new Message();
        mHandler.sendMessage(msg);

    }

    /**
     * Built without a Looper, so it uses the looper of the thread creating the activity, which is
     * the main thread, and handleMessage runs there.
     */
    Handler mHandler=new Handler(){
        @Override
        public void handleMessage(Message msg){
            // Only creates a dialog when none exists, so repeated uploads don't stack dialogs.
            if(pd==null){
                pd=ProgressDialog.show(MatterReport.this,null,getString(R.string.dataProcessing));
            }
        }

    };

    //照相功能
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Used below to send HTC devices' CAMERA_URI results through the uri-based branch.
        String brand = android.os.Build.BRAND;
        super.onActivityResult(requestCode, resultCode, data);
        Bitmap bitmap;

        if (requestCode == PHOTO && data != null) {
            // The PHOTO result must carry a "tempPaths" string array in its extras.
            String[] str = data.getExtras().getStringArray("tempPaths");
            uriImage = new Uri[str.length];

            for (int i = 0; i < str.length; i++) {
                String r = str[i];
                Uri imageUri = Uri.parse(r);
                Log.d("看LOG20210608","imageUri = " + imageUri);
                // A string that is not an existing file path yields null in uriImage, though the
                // parsed URI is still added to tempPaths.
                uriImage[i] = getImageStreamFromExternal(r);
                repairInfo.tempPaths.add(imageUri);
                // Each load replaces the previous one in mImg, so the last image stays on screen.
                Glide.with(this).load(imageUri).into(mImg);
            }
        }

        if (requestCode == CAMERA) {
            // The returned URI is turned into a file path through MediaStore so the bitmap can be
            // decoded straight from the file.
            Uri ImageUri = data.getData();
            String imgPath = getFilePathFromUri(ImageUri);
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            // A bounds-only decode loads no pixels; it just fills opts.outHeight.
            BitmapFactory.decodeFile(imgPath, opts);
            opts.inJustDecodeBounds = false;
            float srcHeight = opts.outHeight;
            // Sample size targets about 200 px of height; for a 3000 px photo be is 15, which the
            // decoder rounds down to a power of two, 8, giving a 375 px preview.
            int be = (int) (srcHeight / 200);

            // Images under 200 px give 0, so the factor is clamped to 1 and they load at full
            // size.
            if (be <= 0) be = 1;
            opts.inSampleSize = be;

            // read in the bitmap at the new size
            bitmap = BitmapFactory.decodeFile(imgPath, opts);
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            mImg.setImageBitmap(bitmap);
        } else if(requestCode != CAMERA_URI || brand.equals("htc")){
            if (uri != null) {
                String imgPath = uri.getPath();
                Log.d("", "imgPath = "+ imgPath);
                // The decoded file path is also sent with the upload through repairInfo.
                repairInfo.setPicpath(imgPath);
                BitmapFactory.Options opts = new BitmapFactory.Options();
                opts.inJustDecodeBounds = true;
                // Returns null here since only the bounds are read.
                bitmap = BitmapFactory.decodeFile(imgPath, opts);
                opts.inJustDecodeBounds = false;
                float srcHeight = opts.outHeight;
                int be = (int) (srcHeight / 200);

                if (be <= 0) be = 1;
                opts.inSampleSize = be;

                // read in the bitmap at the new size
                bitmap = BitmapFactory.decodeFile(imgPath, opts);
                // decodeFile returns null when the file is missing or can't be decoded, so nothing
                // is shown then.
                if (bitmap != null) {
                    int width = bitmap.getWidth();
                    int height = bitmap.getHeight();
                    mImg.setImageBitmap(bitmap);
                }
            }
        }else{
            // Skipped when the camera was cancelled, so no photo that was never written gets
            // added.
            if (resultCode != RESULT_CANCELED) {
                // Builds a file URI for the path that the FileProvider URI in startCameraNew
                // pointed to, where the camera wrote its photo.
                Uri photoUri = Uri.parse("file:" + photoFile.getAbsolutePath());
                // The capture button cleared tempPaths, so this photo is the only entry.
                repairInfo.tempPaths.add(photoUri);
                uriImage = new Uri[1];
                uriImage[0] = photoUri;

                Glide.with(this.getBaseContext()).load(photoUri).into(mImg);
            }
        }
    }

    /**
     * Scales down only, keeping the aspect ratio: a 2000 px wide bitmap with phone 1000 gets scale
     * 0.5 and shows at 1000 px; one at or under phone is shown as it is.
     */
    private void ScalePic(Bitmap rBitmap, int phone) {
        float mScale = 1;
        // 如果照片寬度超過指定寬度則壓縮
        if (rBitmap.getWidth() > phone) {
            //壓縮比例
            mScale = (float) phone / (float) rBitmap.getWidth();
            Matrix mMat = new Matrix();
            mMat.setScale(mScale, mScale);

            Bitmap mScaleBitmap = Bitmap.createBitmap(rBitmap, 0, 0, rBitmap.getWidth(),
                    rBitmap.getHeight(), mMat, false);
            mImg.setImageBitmap(mScaleBitmap);
        } else
            mImg.setImageBitmap(rBitmap);
    }

    private String getFilePathFromUri(Uri uri) {
        // Reads the MediaStore DATA column, the file path behind a media URI.
        String[] proj = {MediaStore.Images.Media.DATA};
        String imgPath = null;
        ContentResolver cont = getContentResolver();
        Cursor cursor = cont.query(uri, proj, null, null, null);
        // If several rows match, the last one wins; with no rows the method returns null. It
        // expects query to return a cursor.
        while (cursor.moveToNext()) {
            imgPath = cursor.getString(cursor.getColumnIndex(proj[0]));
        }
        cursor.close();
        return imgPath;
    }

    private void startCameraNew() {
        Intent intentImg = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intentImg.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intentImg.setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

        try {
            // On failure the exception is only printed and the camera is launched only if
            // photoFile is non-null.
            photoFile = createImageFile();
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (photoFile != null) {
            // The authority must match a FileProvider declared in the app manifest; a content URI
            // is needed because passing file URIs to other apps fails from Android 7.
            Uri photoURI = FileProvider.getUriForFile(this, "com.ixnevan.fileprovider", photoFile);
            intentImg.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
            // The result arrives with CAMERA_URI and is handled in onActivityResult's last branch,
            // or the uri branch on HTC.
            startActivityForResult(intentImg, CAMERA_URI);
        }
    }

    private File createImageFile() throws IOException {
        // 照片檔名
        String imageFileName = "Img_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());

        // App-specific external storage needs no storage permission.
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);

        // The result is ignored; mkdirs also succeeds in effect when the directory already exists.
        storageDir.mkdirs();
        File image = new File(storageDir, imageFileName + ".png");
        mCurrentPhotoPath = image.getAbsolutePath();

        return image;
    }

    public static Uri getImageStreamFromExternal(String imageName) {
        Uri uri = null;
        File file = new File(imageName);

        // Returns a file URI only for an existing file and null otherwise.
        if (file.exists()) {
            uri = Uri.fromFile(file);
        }
        return uri;
    }

    public static void saveImageToGallery(Context context, ContentResolver contentResolver, String fileName) {
        // The gallery entry is named by capture time; the fileName parameter is the path of the
        // source image, not this name.
        String filename = "Img_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DESCRIPTION, "This is an image");
        values.put(MediaStore.Images.Media.DISPLAY_NAME, filename);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        values.put(MediaStore.Images.Media.TITLE, "Image.png");

        // Files the image under Pictures/nsst in shared storage; RELATIVE_PATH is a MediaStore
        // column from Android 10 on.
        values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/nsst");

        // Inserts an empty gallery row first; the image bytes are written into it below through
        // its URI.
        Uri uri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

        OutputStream outputStream = null;
        int rotateDegree = getRotateDegree(fileName);
        Matrix matrix = new Matrix();
        // Rotates the pixels to match the EXIF orientation, since the saved PNG carries no EXIF
        // tag to rotate it on display.
        matrix.postRotate(rotateDegree);

        Bitmap bitmap = BitmapFactory.decodeFile(fileName);
        if (bitmap != null) {
            // With a 90 or 270 degree rotation the output's width and height are swapped.
            Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                    bitmap.getHeight(),matrix, false);

            if (newBitmap != null) {
                try {
                    if (uri != null) {
                        outputStream = contentResolver.openOutputStream(uri);
                    }
                    if (outputStream != null) {
                        // PNG is lossless, so the quality value 90 is ignored by the encoder.
                        newBitmap.compress(Bitmap.CompressFormat.PNG, 90, outputStream);
                        // The source bitmap is freed once the rotated copy has been written.
                        bitmap.recycle();
                    }
                } catch (IOException e) {
                } finally {
                    // The stream is closed whether or not writing succeeded; close errors are
                    // ignored.
                    try {
                        if (outputStream != null) {
                            outputStream.close();
                        }
                    } catch (IOException e) {
                    }
                }
            }
        }
    }

    /**
     * Maps the EXIF orientation tag to clockwise degrees; a missing tag defaults to normal, and
     * flipped or transposed values leave it at 0.
     */
    private static int getRotateDegree(String fileName) {
        int rotateDegree = 0;
        try {
            ExifInterface exifInterface = new ExifInterface(fileName);
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch(orientation) {
                case ExifInterface.ORIENTATION_NORMAL:
                    rotateDegree = 0;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotateDegree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotateDegree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotateDegree = 270;
                    break;
            }
        } catch (IOException e) {
            // An unreadable file falls back to no rotation.
            rotateDegree = 0;
        }

        return rotateDegree;
    }

    //onClick listener
    View.OnClickListener clickToPageUp = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Closes without calling setResult, so the caller gets the default cancelled result.
            finish();
        }
    };

    private Response.Listener<String> volleyResponseString = new Response.Listener<String>() {
        @Override
        public void onResponse(String s) {
            Log.d("Volley","response : "+ s);
            try {
                JSONObject jsonObject = new JSONObject(s);
                JSONArray jItems, jImport, jSub, jStatus;
                // A missing status key throws JSONException and goes to the catch.
                int jStatusFlag = jsonObject.getInt("status");

                // Only status 1 fills the spinners; any other value leaves them empty and
                // repairInfo's spinner fields unset.
                if(jStatusFlag == 1) {
                    jItems = jsonObject.getJSONArray("itemarray");
                    jImport = jsonObject.getJSONArray("importarray");
                    jSub = jsonObject.getJSONArray("subarray");
                    jStatus = jsonObject.getJSONArray("statusarray");

                    // Each JSON array is copied into its own String array for an ArrayAdapter.
                    String[] strF = new String[jItems.length()];
                    String[] strA = new String[jImport.length()];
                    String[] strT = new String[jSub.length()];
                    String[] strS = new String[jStatus.length()];

                    for (int i = 0; i < jItems.length(); i++) {
                        strF[i] = jItems.getString(i);
                    }
                    for (int i = 0; i < jImport.length(); i++) {
                        strA[i] = jImport.getString(i);
                    }
                    for (int i = 0; i < jSub.length(); i++) {
                        strT[i] = jSub.getString(i);
                    }
                    for (int i = 0; i < jStatus.length(); i++) {
                        strS[i] = jStatus.getString(i);
                    }
                    lunchListF = new ArrayAdapter<String>(MatterReport.this, R.layout.spinnerrepair, strF);
                    lunchListF.setDropDownViewResource(R.layout.spinner_dropdown);
                    // Once the spinner has an adapter it selects position 0 and reports it through
                    // the listener set in initialize, so repairInfo starts with each list's first
                    // entry.
                    spinnerF.setAdapter(lunchListF);

                    lunchListA = new ArrayAdapter<String>(MatterReport.this, R.layout.spinnerrepair, strA);
                    lunchListA.setDropDownViewResource(R.layout.spinner_dropdown);
                    spinnerA.setAdapter(lunchListA);

                    lunchListT = new ArrayAdapter<String>(MatterReport.this, R.layout.spinnerrepair, strT);
                    lunchListT.setDropDownViewResource(R.layout.spinner_dropdown);
                    spinnerT.setAdapter(lunchListT);

                    lunchListS = new ArrayAdapter<String>(MatterReport.this, R.layout.spinnerrepair, strS);
                    lunchListS.setDropDownViewResource(R.layout.spinner_dropdown);
                    spinnerS.setAdapter(lunchListS);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // A malformed reply also dismisses a progress dialog if one is showing.
                if(pd!=null && pd.isShowing()){
                    pd.cancel();
                }
            }

        }
    };

    private Response.ErrorListener volleyResponseError = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError volleyError) {
            // Only swaps in a new controller; the request isn't sent again here, so the spinners
            // stay empty until the activity is created again.
            volleyNC = new VolleyNetworkController(MatterReport.this);
        }
    };

}
