/*
 * Builds a form screen that records one of three kinds of entry, chosen by the "mod" extra: an
 * assignment ("CityHall"), a work journal ("WorkJournal") or a work plan ("WorkPlan"). It relabels
 * and hides rows to suit the kind, fills date fields from pickers, and lets the user attach an
 * image from the camera or the system photo picker. Attachments collect in repairInfo.tempPaths,
 * which each new capture or pick clears first. The upload button validates the fields, copies them
 * into repairInfo and starts doUpLoad, which sends the record on a worker thread while mHandler
 * shows a progress dialog. On success it posts a Refresh event and closes the screen.
 */
package com.ixnevan;

import android.Manifest;
import android.app.DatePickerDialog;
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class CityHallMatterReport extends AppCompatActivity {

    /**
     * Request codes that onActivityResult matches. Within this class only CAMERA_URI is passed to
     * startActivityForResult, by startCameraNew.
     */
    private static final int PHOTO = 99; //相片
    private static final int CAMERA = 66; //拍照
    private static final int CAMERA_URI = 68; //拍照(FileProvider輸出)

    //相簿路徑
    public static final String KEY_PHOTO_PATH = "photo_path";
    //拍照返回連接
    private Uri photoUri;
    /**
     * Uris of the latest pick or capture, one per image. Each result replaces the whole array
     * rather than appending to it.
     */
    Uri[] uriImage;
    File picFileName;

    Uri uri;
    String picPath;
    String fileName;
    /**
     * Read once in initialize. It selects the labels and visible rows, the validation and field
     * mapping in clickToUpLoad, and the mode string in doUpLoad.
     */
    String mod;


    EditText etDeadLine, etStartLine, etSubject, etHandler, etDiscription;
    private Button btUpLoad;
    VolleyNetworkController volleyNC;
    /**
     * Created lazily by mHandler. Null means no dialog exists yet for this upload or a failed
     * upload has cleared it.
     */
    private ProgressDialog pd = null;
    /**
     * The one record this screen sends. initialize seeds it with ids from preferences, the upload
     * click fills the text fields, and both image paths add to its tempPaths.
     */
    private RepairInfo repairInfo = null;
    UserInfo userInfo;
    private Intent lastIntent;
    private SharedPreferences spfs = null;
    private String mCurrentPhotoPath;
    /**
     * Set by startCameraNew and read again in the CAMERA_URI result, so the result handler knows
     * which file the camera wrote into.
     */
    private File photoFile = null;

    private DisplayMetrics mPhone;
    private ImageView mImg;
    private Spinner spWorkStatus;
    private ArrayAdapter<String> lunchListWorkStatus;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.workreport);
        //依系統列調整view的內距
        WindowCompat.setDecorFitsSystemWindows(getWindow(),false);
        // Because the decor no longer fits system windows, the content would draw under the status
        // and navigation bars. Padding the root by the system-bar insets keeps the form clear of
        // them, and returning the insets lets child views still receive them.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content),(v,insetsCompat)->{
            Insets insets = insetsCompat.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(insets.left,insets.top,insets.right,insets.bottom);
            return insetsCompat;
        });

        //狀態列文字顯示為深色
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        //狀態列的背景色
        getWindow().setStatusBarColor(Color.WHITE);
        // initialize must run first, because setClickListen attaches listeners to views that
        // initialize looks up.
        initialize();
        setClickListen();
    }


    //============註冊ActivityResultContract,並設定成員變數.=========
    ActivityResultLauncher<PickVisualMediaRequest> launcher = registerForActivityResult(
            new ActivityResultContracts.PickVisualMedia(),
            new ActivityResultCallback<Uri>() {
                @Override
                public void onActivityResult(Uri result) {
                    // A null result means the user closed the picker without choosing. tempPaths
                    // has already been cleared by the select button, so the record then carries no
                    // image.
                    if (result == null) {

                        Toast.makeText(CityHallMatterReport.this, "No image Selected", Toast.LENGTH_SHORT).show();
                        return;
                    }


                    //載入圖片
                    Glide.with(getApplicationContext()).load(result).into(mImg);


                    // The picker returns at most one image here, so uriImage is rebuilt with a
                    // single slot and that Uri becomes the only attachment.
                    uriImage = new Uri[1];
                    uriImage[0] = result;
                    repairInfo.tempPaths.add(result);
                }
            });


    @Override
    public void onResume() {
        // Restores the network controller if it has been dropped, so later requests on this screen
        // have a controller to use.
        if (volleyNC == null) {
            volleyNC = new VolleyNetworkController(this);
        }

        super.onResume();
    }

    private void initialize() {
        volleyNC = new VolleyNetworkController(this);
        userInfo = new UserInfo();
        lastIntent = this.getIntent();
        //載入底部選單
        new BottomView(this);
        //載入頂部選單
        new HeadView(this, volleyNC, userInfo);

        // The launching intent must carry extras with a "mod" string. If extras are missing,
        // getExtras returns null; if the key is missing, mod is null and the equals calls below
        // throw.
        mod = getIntent().getExtras().getString("mod");

        spfs = getSharedPreferences("com.ixnevan.prefs", Context.MODE_PRIVATE);
        btUpLoad = findViewById(R.id.btUpLoad);
        etStartLine = findViewById(R.id.etStartLine);
        etDeadLine = findViewById(R.id.etDeadLine);
        etHandler = findViewById(R.id.etHandler);
        etSubject = findViewById(R.id.etSubject);
        etDiscription = findViewById(R.id.etDiscription);

        repairInfo = new RepairInfo();
        // Missing preferences fall back to empty strings, so the record is still built when no
        // user is stored.
        repairInfo.setComid(spfs.getString("comid", ""));
        repairInfo.setUserId(spfs.getString("userid", ""));
        repairInfo.setUserName(spfs.getString("username", ""));

        spWorkStatus = findViewById(R.id.spWorkStatus);
        spWorkStatus.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {


            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

            }

            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
        //工作狀態清單設定來源陣列內容
        String[] statusList = new String[]{"未處理", "執行中", "已完成"};
        lunchListWorkStatus = new ArrayAdapter<>(this, R.layout.spinnerrepair, statusList);
        lunchListWorkStatus.setDropDownViewResource(R.layout.spinner_dropdown);
        spWorkStatus.setAdapter(lunchListWorkStatus);

        TextView tvSubject = findViewById(R.id.tvSubject);
        TextView tvEndDate = findViewById(R.id.tvEndDate);
        TextView tvDiscription = findViewById(R.id.tvDiscription);
        RelativeLayout rlHandler = findViewById(R.id.RLHandler);
        RelativeLayout rlStartDate = findViewById(R.id.RLStartDate);
        RelativeLayout rlWorkStatus = findViewById(R.id.RLWorkStatus);
        // CityHall shows the handler field and hides start date and status. WorkPlan hides handler
        // and status. WorkJournal hides only handler. The title is 工作計畫 for WorkPlan, 市府交辦 for
        // CityHall and 工作日誌 otherwise.
        if (mod.equals("CityHall")) {
            tvSubject.setText("交辦主旨");
            tvEndDate.setText("預計完成");
            tvDiscription.setText("交辦說明");
            rlStartDate.setVisibility(View.GONE);
            rlWorkStatus.setVisibility(View.GONE);
        } else {
            rlHandler.setVisibility(View.GONE);
            if (mod.equals("WorkPlan")) {
                rlWorkStatus.setVisibility(View.GONE);
            }

        }
        //標題
        String tvTitle = mod.equals("WorkPlan") ? "工作計畫" : mod.equals("CityHall") ? "市府交辦" : "工作日誌";

        TextView tvPageUp = findViewById(R.id.tvTitle);
        tvPageUp.setText(tvTitle);

        TextView pageUp = findViewById(R.id.tvPageUp);
        pageUp.setOnClickListener(clickToPageUp);


        //原本的相機
        mPhone = new DisplayMetrics();
        //取得螢幕尺寸
        getWindowManager().getDefaultDisplay().getMetrics(mPhone);






        Button mCap = findViewById(R.id.captureimage);
        Button mSel = findViewById(R.id.selecteimage);
        mImg = findViewById(R.id.imagecaptured);

        // Storage permissions are checked only below API 33. Missing ones are requested together
        // under request code 1. The request is asynchronous, so the form keeps loading without
        // waiting for the answer.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.TIRAMISU) {
            int permissionCheckRead = ContextCompat.checkSelfPermission(this,
                    Manifest.permission.READ_EXTERNAL_STORAGE);
            int permissionCheckWrite = ContextCompat.checkSelfPermission(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);

            ArrayList<String> permissions = new ArrayList<>();
            if (permissionCheckRead != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }
            if (permissionCheckWrite != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }

            if (permissions.size() > 0) {
                String[] permissionsAry = new String[permissions.size()];
                for (int i = 0; i < permissions.size(); i++)
                    permissionsAry[i] = permissions.get(i);
                ActivityCompat.requestPermissions(this, permissionsAry, 1);
            }
        }


        // Without camera permission, the tap only asks for it and the user must tap again. With
        // permission granted, it clears earlier attachments and opens the camera.
        mCap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int permissionCheck = ContextCompat.checkSelfPermission(CityHallMatterReport.this,
                        Manifest.permission.CAMERA);

                ArrayList<String> permissions = new ArrayList<>();
                if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                    permissions.add(Manifest.permission.CAMERA);
                }

                if (permissions.size() > 0) {
                    String[] permissionsAry = new String[permissions.size()];
                    for (int i = 0; i < permissions.size(); i++)
                        permissionsAry[i] = permissions.get(i);
                    ActivityCompat.requestPermissions(CityHallMatterReport.this, permissionsAry, 1);
                } else {
                    // Clearing here means a new capture replaces earlier attachments instead of
                    // adding to them.
                    repairInfo.tempPaths.clear();
                    startCameraNew();
                }
            }
        });

        mSel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The black background shows around the picked image wherever its aspect ratio
                // leaves the view uncovered.
                mImg.setBackgroundColor(Color.BLACK);

                repairInfo.tempPaths.clear();
                launcher.launch(new PickVisualMediaRequest.Builder()
                        .setMediaType(ActivityResultContracts.PickVisualMedia.ImageOnly.INSTANCE)
                        .build());
            }
        });


    }

    /**
     * Handles a list of picked Uris. An empty list only shows a toast and changes no state.
     * Otherwise the first Uri is previewed and every Uri, in order, goes into uriImage and is
     * appended to tempPaths.
     */
    private void onMediaPicked(List<Uri> uris){
        if (uris.size()==0) {
            Toast.makeText(this, "未選擇相片", Toast.LENGTH_LONG).show();
            return;
        }
        Glide.with(this).load(uris.get(0)).into(mImg);

        uriImage = new Uri[uris.size()];
        for(int i=0;i<uris.size();i++){
            Uri uri = uris.get(i);
            uriImage[i] = uri;
            repairInfo.tempPaths.add(uri);
        }
    }



    /**
     * Both date fields open a date picker when tapped instead of being typed into.
     */
    private void setClickListen() {
        btUpLoad.setOnClickListener(clickToUpLoad);
        etStartLine.setOnClickListener(clickToStartDate);
        etDeadLine.setOnClickListener(clickToEndDate);
    }

    /**
     * 回上頁按鈕。
     */
    View.OnClickListener clickToPageUp = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            finish();
        }
    };
    /**
     * 起始日期選單。
     */
    View.OnClickListener clickToStartDate = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // The picker opens on today's date each time and does not read what the field already
            // holds.
            final Calendar c = Calendar.getInstance();

            int mYear = c.get(Calendar.YEAR);
            int mMonth = c.get(Calendar.MONTH);
            int mDay = c.get(Calendar.DAY_OF_MONTH);

            DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    // The picker's month is zero-based, so it is shifted by one, and no zero
                    // padding is added. Picking month index 2, day 5 writes the year followed by
                    // "-3-5".
                    etStartLine.setText(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
                }
            };
            DatePickerDialog pickerDialog = new DatePickerDialog(CityHallMatterReport.this, listener, mYear, mMonth, mDay);

            pickerDialog.show();
        }
    };
    /**
     * 結束日期選單。
     */
    View.OnClickListener clickToEndDate = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            final Calendar c = Calendar.getInstance();
            int mYear = c.get(Calendar.YEAR);
            int mMonth = c.get(Calendar.MONTH);
            int mDay = c.get(Calendar.DAY_OF_MONTH);

            DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    etDeadLine.setText(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
                }
            };
            DatePickerDialog pickerDialog = new DatePickerDialog(CityHallMatterReport.this, listener, mYear, mMonth, mDay);
            pickerDialog.show();
        }
    };

    //傳送資料
    View.OnClickListener clickToUpLoad = new View.OnClickListener() {

        @Override
        public void onClick(View arg0) {
            // Each mode checks its required fields in order, and the first empty one shows a toast
            // and stops the click. A mod outside the three skips every check and copies no fields,
            // yet still reaches doUpLoad.
            if (mod.equals("CityHall")) {
                if (etSubject.getText().toString().trim().length() == 0) {
                    Toast.makeText(CityHallMatterReport.this, "請填寫交辦主旨!", Toast.LENGTH_LONG).show();
                    return;
                }
                if (etHandler.getText().toString().trim().length() == 0) {
                    Toast.makeText(CityHallMatterReport.this, "請填寫交辦對象!", Toast.LENGTH_LONG).show();
                    return;
                }
                if (etDeadLine.getText().toString().trim().length() == 0) {
                    Toast.makeText(CityHallMatterReport.this, "請選擇預計完成日期!", Toast.LENGTH_LONG).show();
                    return;
                }
                repairInfo.setSubject(etSubject.getText().toString().trim());
                repairInfo.setHandler(etHandler.getText().toString().trim());
                // For an assignment, the expected completion date is sent through setWtime.
                repairInfo.setWtime(etDeadLine.getText().toString().trim());
                repairInfo.setDiscription(etDiscription.getText().toString().trim());
            } else if (mod.equals("WorkJournal")) {
                if (etSubject.getText().toString().trim().length() == 0) {
                    Toast.makeText(CityHallMatterReport.this, "請填寫工作主題!", Toast.LENGTH_LONG).show();
                    return;
                }
                if (etStartLine.getText().toString().trim().length() == 0) {
                    Toast.makeText(CityHallMatterReport.this, "請選擇起始日期!", Toast.LENGTH_LONG).show();
                    return;
                }
                if (etDeadLine.getText().toString().trim().length() == 0) {
                    Toast.makeText(CityHallMatterReport.this, "請選擇結束日期!", Toast.LENGTH_LONG).show();
                    return;
                }
                repairInfo.setSubject(etSubject.getText().toString().trim());
                // A work journal stores its start date through setHandler and its end date through
                // setWtime.
                repairInfo.setHandler(etStartLine.getText().toString().trim());
                repairInfo.setWtime(etDeadLine.getText().toString().trim());
                // Sends the status as a 1-based string, for example "2" for "執行中" at position 1.
                repairInfo.setStatus("" + (spWorkStatus.getSelectedItemPosition() + 1));
                repairInfo.setDiscription(etDiscription.getText().toString().trim());

            } else if (mod.equals("WorkPlan")) {

                if (etSubject.getText().toString().trim().length() == 0) {
                    Toast.makeText(CityHallMatterReport.this, "請填寫工作主題!", Toast.LENGTH_LONG).show();
                    return;
                }
                if (etStartLine.getText().toString().trim().length() == 0) {
                    Toast.makeText(CityHallMatterReport.this, "請選擇預計起始日期!", Toast.LENGTH_LONG).show();
                    return;
                }
                if (etDeadLine.getText().toString().trim().length() == 0) {
                    Toast.makeText(CityHallMatterReport.this, "請選擇預計結束日期!", Toast.LENGTH_LONG).show();
                    return;
                }
                // A work plan sends the same fields as a journal but no status, because its status
                // row is hidden.
                repairInfo.setSubject(etSubject.getText().toString().trim());
                repairInfo.setHandler(etStartLine.getText().toString().trim());
                repairInfo.setWtime(etDeadLine.getText().toString().trim());
                repairInfo.setDiscription(etDiscription.getText().toString().trim());
            }
            doUpLoad();
        }
    };


    /**
     * Created during construction on the main thread, so it is bound to the main looper and
     * handleMessage can build the dialog safely from any sender.
     */
    Handler mHandler = new Handler() {

        public void handleMessage(Message msg) {
            // The dialog is created once per upload. After a successful upload cancels it, pd stays
            // non-null, so a later message will not show it again; a failed upload clears it.
            if (pd == null) {
                pd = ProgressDialog.show(CityHallMatterReport.this, null,
                        getString(R.string.dataProcessing));
            }
        }
    };

    /**
     * 上傳相片及資料。
     */
    //mod=="CityHall"表示單純上傳公文
    //mod=="WorkJournal"表示上傳工作日誌
    //mod=="WorkPlan"表示上傳工作計畫
    public void doUpLoad() {
        // The upload runs off the main thread because it does network I/O. On success the worker
        // sets the result, posts the Refresh event and finishes the activity. On an exception or an
        // empty reply it closes the dialog and tells the user, who stays on the form.
        Thread workReportData = new Thread(new Runnable() {
            public void run() {

                try {
                    NetworkUpLoad upLoad = new NetworkUpLoad();
                    // The endpoint is assembled from the stored host, port and path preferences. A
                    // preference that is missing turns into the text "null" inside the URL.
                    String serviceUrl = "http://"
                            + spfs.getString("platformip", null) + ":"
                            + spfs.getString("platformport", null) + "/"
                            + spfs.getString("platformpath", null) + "/nsst/mobile/";

                    String mode;
                    upLoad.setContext(CityHallMatterReport.this);

                    // "WorkJournal" and "WorkPlan" pass through unchanged; every other mod,
                    // including "CityHall", uploads as "informMatter_government".
                    if(mod.equals("WorkJournal")){
                        mode = "WorkJournal";
                    }else if(mod.equals("WorkPlan")){
                        mode ="WorkPlan";
                    }else{
                        mode = "informMatter_government";
                    }
                    // An empty reply is turned into an exception, so it takes the same catch path
                    // as a network failure.
                    if (upLoad.upLoadPhoto(repairInfo, serviceUrl,mode).isEmpty()) {
                        throw new IOException("no reply from " + serviceUrl);
                    }

                    if (pd != null && pd.isShowing()) {
                        pd.cancel();
                    }
                    // Result code 1 tells the caller that an upload finished, and the Refresh
                    // event reaches any other subscribers before the screen closes.
                    CityHallMatterReport.this.setResult(1);
                    EventBus.getDefault().post(new Refresh("refresh"));
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                    // The catch block runs on the worker thread, so dismissing the dialog and
                    // showing the toast are posted to the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (pd != null) {
                                pd.cancel();
                                pd = null;
                            }
                            Toast.makeText(CityHallMatterReport.this, "上傳失敗，請確認網路環境", Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
        });
        workReportData.start();
        // The message is sent after the worker starts. The dialog appears only when the main
        // thread handles it, once this click callback returns.
        Message volleyNetworkMsg = new Message();
        mHandler.sendMessage(volleyNetworkMsg);
    }

    //連線錯誤時重建網路控制器
    private Response.ErrorListener volleyResponseError = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            volleyNC = new VolleyNetworkController(CityHallMatterReport.this);
        }
    };



    //相機路徑
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        //判斷手機是否為htc
        String brand = Build.BRAND;

        super.onActivityResult(requestCode, resultCode, data);
        // The PHOTO result carries its file paths in a "tempPaths" string array inside the
        // result's extras.
        if (requestCode == PHOTO && data != null) {
            //從這裡讀
            String[] imgPath = data.getExtras().getStringArray("tempPaths"); //*imgPath中存有路徑*
            //進行顯示
            uriImage = new Uri[imgPath.length];
            for (int i = 0; i < imgPath.length; i++) {
                String imgItem = imgPath[i];
                Uri newUri = Uri.parse(imgItem);
                Log.d("看LOG20210608", "imageUri = "+newUri);
                // uriImage gets a file Uri, or null when no file exists at that path, while
                // tempPaths gets the path parsed directly as a Uri.
                Uri imageUri = getImageStreamFromExternal(imgItem);
                uriImage[i] = imageUri;



                repairInfo.tempPaths.add(newUri);
                // Each load replaces the previous one in the same view, so with several paths only
                // the last one stays on screen.
                Glide.with(this).load(newUri).into(mImg);
            }

        }
        // The file path is resolved through the media store, then the image is decoded twice:
        // first only its bounds, then downsampled for display.
        if (requestCode == CAMERA) {
            String imgPath = getFilePathFromUri(data.getData()); //*imgPath中存有路徑*
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            Bitmap temp = BitmapFactory.decodeFile(imgPath, options);
            options.inJustDecodeBounds = false;
            // Downsampling targets a height of about 200 pixels. An outHeight of 4000 gives 20; a
            // height under 200 gives 0, which is raised to 1 so the image is decoded at full size.
            int mWidth = (int) (options.outHeight / ((float) 200));
            options.inSampleSize = mWidth > 0 ? mWidth : 1;
            temp = BitmapFactory.decodeFile(imgPath, options);
            int w = temp.getWidth();
            int h = temp.getHeight();
            //將temp置換
            mImg.setImageBitmap(temp);
        } else if (requestCode == CAMERA_URI && !brand.equals("htc")) { //拍照後跳出的結果
            // A cancelled capture adds nothing to tempPaths and leaves the preview unchanged.
            if (resultCode != RESULT_CANCELED) { //只有當result code不等於零才進行動作
                // photoFile is the file startCameraNew handed to the camera, so its contents are
                // the new photo.
                File file = photoFile;
                // The result is stored as a file: Uri to the same file, not the content Uri given
                // to the camera, and it becomes the only attachment.
                Uri uri = Uri.parse("file:" + file.getAbsolutePath());
                repairInfo.tempPaths.add(uri);
                uriImage = new Uri[1];
                uriImage[0] = uri;
                Glide.with(this.getBaseContext()).load(uri).into(mImg);
            }
        } else {
            // This branch handles every other result, including CAMERA_URI on devices whose brand
            // is "htc". It acts only when the uri field has been set.
            if (uri != null) {
                String imgPath = uri.getPath();
                Log.d("",
                        "imgPath = " + imgPath);
                repairInfo.setPicpath(imgPath);
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                Bitmap temp = BitmapFactory.decodeFile(imgPath, options);
                options.inJustDecodeBounds = false;
                int mWidth = (int) (options.outHeight / ((float) 200));
                options.inSampleSize = mWidth > 0 ? mWidth : 1;
                temp = BitmapFactory.decodeFile(imgPath, options);
                // decodeFile returns null when the path cannot be decoded, in which case the
                // preview is left as it was.
                if (temp != null) {
                    int w = temp.getWidth();
                    int h = temp.getHeight();

                    //將temp置換
                    mImg.setImageBitmap(temp);
                }
            }

        }
    }

    //依最大寬度縮放圖片
    private void ScalePic(Bitmap btm, int maxWidth) {
        //如果最大寬度maxWidth小於顯示的圖片btm，就縮小圖片建立一個新的map
        if (btm.getWidth() > maxWidth) {
            //按比例縮小
            float rate = (float) maxWidth / (float) btm.getWidth();
            //建立儲存縮放資料的matrix
            Matrix tempMatrix = new Matrix();
            //setScale(magnification_w,magnification_h)
            tempMatrix.setScale(rate, rate);
            //使用含縮放資料的Matrix建立本體，寬與高與原圖一樣，建立一個新的map
            btm = Bitmap.createBitmap(btm, 0, 0, btm.getWidth(), btm.getHeight(), tempMatrix, false);
            mImg.setImageBitmap(btm);
        } else {
            mImg.setImageBitmap(btm);
        }
    }

    /**
     * Reads the media store's data column for the Uri. If several rows come back, the last row
     * wins; if none come back, the result is null.
     */
    private String getFilePathFromUri(Uri uri) {
        String img_path = null;
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = this.getContentResolver().query(uri, proj, null, null, null);
        while (cursor.moveToNext()) {
            img_path = cursor.getString(cursor.getColumnIndex(proj[0]));
        }
        cursor.close();
        return img_path;
    }

    /**
     * Creates the target file first and passes a FileProvider content Uri for it, so the camera
     * app writes the full-size photo there. The result then returns to onActivityResult as
     * CAMERA_URI.
     */
    private void startCameraNew() {
            Intent imageCaptrue = new Intent(
                    MediaStore.ACTION_IMAGE_CAPTURE);
            imageCaptrue.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            imageCaptrue.setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

            //利用FileProvider取得Uri
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
                ex.printStackTrace();
            }

            if (photoFile != null) {
                // The authority string must match the provider declared in the app manifest, or
                // getUriForFile throws.
                Uri photoURI = FileProvider.getUriForFile(this, "com.ixnevan.fileprovider", photoFile);
                imageCaptrue.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                startActivityForResult(imageCaptrue, CAMERA_URI);
            }
    }

    /**
     * Names the file from the current time to the second, for example Img_ followed by the date,
     * an underscore and the time, with a .png suffix, in the app's own Pictures folder. Two
     * captures within the same second get the same name.
     */
    private File createImageFile() throws IOException {
        SimpleDateFormat timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss");
        String imageFileName = "Img_" + timeStamp.format(new Date());
        File storageDir = this.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        storageDir.mkdirs();
        File image = new File(storageDir,imageFileName+".png");
        mCurrentPhotoPath = image.getAbsolutePath();
        return image;
    }

    /**
     * Returns a file: Uri when the path exists on disk, and null otherwise.
     */
    public static Uri getImageStreamFromExternal(String imageName) {
        Uri url = null;
        File file = new File(imageName);
        if (file.exists())
            url = Uri.fromFile(file);
        return url;
    }

    //保存至相簿
    public static void saveImageToGallery(Context context, ContentResolver cr,String path) {
        // Inserts a media-store row under Pictures/nsst, then writes the decoded file into it as
        // PNG, rotated upright according to its EXIF orientation.
        String imgName = "Img_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());

        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DESCRIPTION, "This is an image");
        values.put(MediaStore.Images.Media.DISPLAY_NAME, imgName);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        values.put(MediaStore.Images.Media.TITLE, "Image.png");
        values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/nsst");

        Uri url = cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

        //辨識相片角度
        int degree = getRotateDegree(path);
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        Bitmap bitmap = BitmapFactory.decodeFile(path);

        if (bitmap != null) {
            // With a degree of 0, the matrix is identity and this yields an unrotated copy of the
            // same size.
            Bitmap rotatedBmp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
            if (rotatedBmp != null) {
                OutputStream os = null;
                try {
                    if (url != null) {
                        os = cr.openOutputStream(url);
                    }
                    if (os != null) {
                        rotatedBmp.compress(Bitmap.CompressFormat.PNG, 90, os);
                        // The original bitmap is recycled only after the rotated copy has been
                        // written to the stream.
                        bitmap.recycle();
                    }
                } catch (IOException e) {
                } finally {
                    try {
                        if (os != null)
                            os.close();
                    } catch (IOException e) {
                    }
                }
            }
        }
    }
    //判斷相片角度
    private static int getRotateDegree(String imgItemPath) {
        // Maps the EXIF orientation tag to a clockwise rotation of 90, 180 or 270 degrees. A
        // missing tag, or any other value, gives 0.
        int degree = 0;

        try {
            ExifInterface exifInterface = new ExifInterface(imgItemPath);
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
                default:
                    degree = 0;
                    break;
            }

        } catch (IOException e) {
            // A file that cannot be read for EXIF data is treated as already upright.
            return 0;
        }

        return degree;
    }
}
