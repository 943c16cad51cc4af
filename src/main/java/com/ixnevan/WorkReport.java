/*
 * Shows one work-plan or work-journal record passed in through the intent extras, and lets the
 * user edit and save a journal record that is not yet completed. initialize copies the extras into
 * the form and into a RepairInfo built from stored preferences, then picks read-only or editable
 * mode from the "key" extra and the status. In editable mode, a camera shot or a picked image is
 * queued on repairInfo.tempPaths and previewed in mImg. Save copies the form into repairInfo, and
 * doUpLoad sends it on a background thread while mHandler shows a progress dialog; success posts a
 * Refresh event and closes the screen.
 */
package com.ixnevan;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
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

import com.bumptech.glide.Glide;
import com.ixnevan.controller.NetworkUpLoad;
import com.ixnevan.controller.VolleyNetworkController;
import com.ixnevan.module.RepairInfo;
import com.ixnevan.module.UserInfo;
import com.ixnevan.util.Refresh;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;

public class WorkReport extends AppCompatActivity {

    /**
     * Request codes matched in onActivityResult; startCameraNew in this class launches only with
     * CAMERA_URI.
     */
    private final static int CAMERA = 66;
    private final static int PHOTO = 99;
    private final static int CAMERA_URI = 68;
    /**
     * Created lazily by mHandler; the failure path sets it back to null so the next upload shows a
     * fresh dialog.
     */
    private ProgressDialog pd = null;
    private Button btUpLoad = null, btUpdate = null;
    private EditText etStartLine, etDeadLine, etHandler, etSubject, etDiscription;

    UserInfo userInfo;
    /**
     * Created in initialize and made again in onResume only when it is null.
     */
    VolleyNetworkController volleyNC;
    /**
     * Carries the company and user ids from preferences plus the edited fields; its tempPaths list
     * is the set of photo URIs sent with the upload.
     */
    private RepairInfo repairInfo = null;
    /**
     * Set by startCameraNew before the camera opens and read back when the CAMERA_URI result
     * arrives.
     */
    private File photoFile = null;
    private ImageView mImg;
    private Uri outputFileUri;
    private Uri uri;
    private String mCurrentPhotoPath;

    private DisplayMetrics mPhone;
    private SharedPreferences spfs = null;
    private TextView tvNoImage;

    private Spinner spWorkStatus;
    private ArrayAdapter<String> lunchListWorkStatus;//下拉選單的地方

    /**
     * Replaced, not appended to, by each camera or picker result, so it holds only the latest
     * selection.
     */
    private Uri[] uriImage;//上傳的照片

    /**
     * The "key" extra; "WorkPlan" makes the whole screen read-only, and any other value is treated
     * as a work journal.
     */
    String mod;

    /**
     * 從相簿選取照片
     */
    ActivityResultLauncher<PickVisualMediaRequest> launcher = registerForActivityResult(new ActivityResultContracts.PickVisualMedia(),
            new ActivityResultCallback<Uri>() {
                // Registered in a field initializer so the launcher exists before the activity
                // starts, as the Activity Result API requires.
                @Override
                public void onActivityResult(Uri uri) {
                    // A null uri means the picker closed without a choice; tempPaths stays empty,
                    // because the picker button cleared it before launching.
                    if (uri == null) {
                        Toast.makeText(WorkReport.this, "No image Selected", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    Glide.with(getApplicationContext()).load(uri).into(mImg);
                    // A single-element array, so a new pick drops any earlier camera or picker
                    // image from uriImage.
                    uriImage = new Uri[1];
                    uriImage[0] = uri;
                    repairInfo.tempPaths.add(uri);
                }
            });


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.workreport);

        // Enable edge-to-edge content
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);

        // Apply window insets
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content), (v, insets) -> {
            // With edge-to-edge drawing turned on, padding the content view by the system-bar
            // insets keeps the form out from under the status and navigation bars.
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets; // Return the original insets
        });
        // Set status bar to light mode and white status bar
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        getWindow().setStatusBarColor(Color.WHITE);

        // initialize must run first, because setClickListen uses btUpLoad and btUpdate, which
        // initialize looks up.
        initialize();
        setClickListen();
    }

    @Override
    public void onResume() {
        if (volleyNC == null) {
            volleyNC = new VolleyNetworkController(this);
        }
        super.onResume();
    }

    /**
     * Expects the launching intent to carry extras, with non-null "key" and "Pic" strings, since
     * b, mod and pic are used without null checks.
     */
    @SuppressLint("Range")
    private void initialize() {
        volleyNC = new VolleyNetworkController(this);
        userInfo = new UserInfo();
        BottomView bv = new BottomView(this);
        HeadView hv = new HeadView(this, volleyNC, userInfo);
        Bundle b = this.getIntent().getExtras();
        mod = b.getString("key");
        spfs = getSharedPreferences("com.ixnevan.prefs", MODE_PRIVATE);
        //region宣告
        btUpLoad = (Button) findViewById(R.id.btUpLoad);
        btUpdate = (Button) findViewById(R.id.btUpdate);
        etStartLine = (EditText) findViewById(R.id.etStartLine);
        etDeadLine = (EditText) findViewById(R.id.etDeadLine);
        etHandler = (EditText) findViewById(R.id.etHandler);
        etSubject = (EditText) findViewById(R.id.etSubject);
        etDiscription = (EditText) findViewById(R.id.etDiscription);

        mImg = (ImageView) findViewById(R.id.imagecaptured);
        tvNoImage = findViewById(R.id.tvNoImage);

        TextView tvSub = (TextView) findViewById(R.id.tvSubject);//主旨
        TextView tvE = (TextView) findViewById(R.id.tvEndDate);//結束
        TextView tvD = (TextView) findViewById(R.id.tvDiscription);//說明

        Button btnCameraTest = (Button) findViewById(R.id.captureimage);
        Button btnImgFileTest = (Button) findViewById(R.id.selecteimage);

        RelativeLayout RLHandler = findViewById(R.id.RLHandler);//執行人員
        RelativeLayout RLStartDate = findViewById(R.id.RLStartDate);//開始日期
        RelativeLayout RLWorkStatus = findViewById(R.id.RLWorkStatus);//工作狀態

        // The handler row is hidden in both modes.
        RLHandler.setVisibility(View.GONE);

        repairInfo = new RepairInfo();
        repairInfo.setComid(spfs.getString("comid", ""));
        repairInfo.setUserId(spfs.getString("userid", ""));
        repairInfo.setUserName(spfs.getString("username", ""));
        // A missing "ID" extra reads as 0 from the Bundle, so the record would get fault id "0";
        // an ID of 15 becomes "15".
        repairInfo.setFaultId(b.getInt("ID") + "");

        //region下拉選單的地方
        spWorkStatus = (Spinner) findViewById(R.id.spWorkStatus);
        // The entry order matches the stored status codes 1 to 3, so each spinner position is the
        // stored value minus one.
        String[] data = new String[]{"未處理", "執行中", "已完成"};
        lunchListWorkStatus = new ArrayAdapter<>(this, R.layout.spinnerrepair, data);
        lunchListWorkStatus.setDropDownViewResource(R.layout.spinner_dropdown);
        spWorkStatus.setAdapter(lunchListWorkStatus);
//endregion

        btUpLoad.setText("關   閉");
        btUpLoad.setTextColor(Color.WHITE);
        btUpLoad.setBackgroundColor(Color.GRAY);
        String subject = b.getString("Subject");
        etSubject.setText(subject);
        String start = b.getString("StartDate");
        etStartLine.setText(start);
        String end = b.getString("EndDate");
        etDeadLine.setText(end);
        //region 工作狀態, 沒有資料時預設值是1
        String status = b.getString("Status");//status读取工作日誌的工作完工率
        // With no "Status" extra the spinner stays at position 0; an empty string is treated as
        // "1". For example, "3" selects position 2 (completed). A non-numeric value makes parseInt
        // throw.
        if (status != null) {
            if (status.length() == 0) {//預設值1:未處理
                status = "1";
            }
            spWorkStatus.setSelection(Integer.parseInt(status) - 1);//設定工作完工率在下拉選單預設顯示的值 因為資料庫的值剛好相差1
        }
        //endregion
        String pic = b.getString("Pic");//抓圖片連結
        // The extra may hold the literal text "null" when there is no picture; that and an empty
        // string both show the black background and the no-image label.
        if (!pic.equals("null") && pic.length() > 0) {
            Uri uri = Uri.parse(pic);
            Glide.with(this).load(uri).into(mImg);//用Glide載入圖片
            tvNoImage.setVisibility(View.GONE);
        } else {
            mImg.setBackgroundColor(Color.BLACK);//沒圖有黑色背景
            tvNoImage.setVisibility(View.VISIBLE);
        }
        String info = b.getString("Info");
        etDiscription.setText(info);

        // A plan is view-only: the four text fields stop taking focus, both photo buttons and the
        // status row are hidden, and btUpdate is made visible only in the editable branch further
        // down.
        if (mod.equals("WorkPlan"))//若為計畫只能看
        {
            etSubject.setClickable(false);
            etSubject.setFocusable(false);
            etSubject.setCursorVisible(false);
            etSubject.setFocusable(false);
            etStartLine.setClickable(false);
            etStartLine.setFocusable(false);
            etStartLine.setCursorVisible(false);
            etStartLine.setFocusable(false);
            etDeadLine.setClickable(false);
            etDeadLine.setFocusable(false);
            etDeadLine.setCursorVisible(false);
            etDeadLine.setFocusable(false);
            etDiscription.setClickable(false);
            etDiscription.setFocusable(false);
            etDiscription.setCursorVisible(false);
            etDiscription.setFocusable(false);//到這邊是設定是要編輯還是瀏覽

            spWorkStatus.setEnabled(false);
            btnCameraTest.setVisibility(View.GONE);//相機
            btnImgFileTest.setVisibility(View.GONE);//從相簿
            RLWorkStatus.setVisibility(View.GONE);//工作狀態
        } else {//日誌判斷(工作日誌已完成就不能編輯)
            //當選取的是工作日誌並且點下去編號主旨的工作狀態為已完成狀態就不能編輯
            int workStatus = spWorkStatus.getSelectedItemPosition();
            // A completed journal is locked like a plan, but its status row stays visible and
            // shows the disabled spinner.
            if (workStatus == 2)//已完成就是2
            {
                etSubject.setClickable(false);
                etSubject.setFocusable(false);
                etSubject.setCursorVisible(false);
                etSubject.setFocusable(false);
                etStartLine.setClickable(false);
                etStartLine.setFocusable(false);
                etStartLine.setCursorVisible(false);
                etStartLine.setFocusable(false);
                etDeadLine.setClickable(false);
                etDeadLine.setFocusable(false);
                etDeadLine.setCursorVisible(false);
                etDeadLine.setFocusable(false);
                etDiscription.setClickable(false);
                etDiscription.setFocusable(false);
                etDiscription.setCursorVisible(false);
                etDiscription.setFocusable(false);

                spWorkStatus.setEnabled(false);
                btnCameraTest.setVisibility(View.GONE);//相機
                btnImgFileTest.setVisibility(View.GONE);//從相簿
            } else {//可編輯
                // The date pickers are attached only here, so the date fields open a dialog only
                // for editable journals.
                etStartLine.setOnClickListener(clickToStartDate);//選擇開始年月日
                etDeadLine.setOnClickListener(clickToEndDate);//選擇結束年月日
                btUpdate.setVisibility(View.VISIBLE);//只有編輯時顯示
                btUpdate.setBackgroundColor(Color.BLUE);
                //Runtime Permission
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                    int ReadResult = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
                    int WriteResult = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    ArrayList<String> arrayList = new ArrayList<>();
                    if (ReadResult != PackageManager.PERMISSION_GRANTED) {
                        arrayList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
                    }
                    if (WriteResult != PackageManager.PERMISSION_GRANTED) {
                        arrayList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    }
                    if (arrayList.size() > 0) {
                        String[] strings = new String[arrayList.size()];
                        for (int i = 0; i < arrayList.size(); i++) {
                            strings[i] = arrayList.get(i);
                        }
                        ActivityCompat.requestPermissions(this, strings, 1);
                    }
                }

                //region 相機功能
                btnCameraTest.setOnClickListener(new View.OnClickListener() {//相機功能
                    @Override
                    public void onClick(View view) {
                        // If the camera permission is missing, this tap only asks for it; the user
                        // has to tap again after granting to open the camera.
                        int CameraResult = ContextCompat.checkSelfPermission(WorkReport.this, Manifest.permission.CAMERA);
                        ArrayList<String> arrayList = new ArrayList<>();
                        if (CameraResult != PackageManager.PERMISSION_GRANTED) {
                            arrayList.add(Manifest.permission.CAMERA);
                        }
                        if (arrayList.size() > 0) {
                            String[] strings = new String[arrayList.size()];
                            for (int i = 0; i < arrayList.size(); i++) {
                                strings[i] = arrayList.get(i);
                            }
                            ActivityCompat.requestPermissions(WorkReport.this, strings, 1);
                        } else {
                            // Clears earlier queued photos so that only the new capture is
                            // uploaded.
                            repairInfo.tempPaths.clear();
                            startCameraNew(); // 使用新的方法启动相机
                        }
                    }
                });
                //endregion

                btnImgFileTest.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Restricts the picker to still images; its result arrives in the launcher
                        // callback, not in onActivityResult.
                        mImg.setBackgroundColor(Color.BLACK);//沒圖有黑色背景
                        repairInfo.tempPaths.clear();
                        launcher.launch(new PickVisualMediaRequest.Builder().setMediaType(ActivityResultContracts.PickVisualMedia.ImageOnly.INSTANCE).build());
                    }
                });
            }
        }

        // The title follows the same "WorkPlan" test as the read-only switch above.
        String key = "";
        if (mod.equals("WorkPlan"))
            key = "工作計畫";
        else
            key = "工作日誌";
        TextView tv = (TextView) findViewById(R.id.tvTitle);
        tv.setText(key);

        tv = (TextView) findViewById(R.id.tvPageUp);
        tv.setOnClickListener(clickToPageUp);//返回上一頁

        mPhone = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(mPhone);
    }


    /**
     * 元件事件
     */
    private void setClickListen() {
        // Close only finishes; nothing entered on the form is saved.
        btUpLoad.setOnClickListener(clickToUpLoad);//關閉
        btUpdate.setOnClickListener(clickToUpdate);//儲存
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        String BRAND = android.os.Build.BRAND;//抓手機廠牌
        super.onActivityResult(requestCode, resultCode, data);
        // Expects a "tempPaths" string array extra. Each path is queued as a parsed URI, while
        // uriImage gets a file URI, or null when the file does not exist. Glide loads each in
        // turn, so the last one stays on screen.
        if (requestCode == PHOTO && data != null) {//導入相簿
            String[] imageUri = data.getExtras().getStringArray("tempPaths");
            uriImage = new Uri[imageUri.length];
            for (int i = 0; i < imageUri.length; i++) {
                String imgPath = imageUri[i];//抓相簿圖片的絕對路徑
                Uri uri = Uri.parse(imageUri[i]);//依據路徑分析成URI
                Log.d("看LOG20210608", "imageUri = " + uri);
                uriImage[i] = getImageStreamFromExternal(imgPath);
                repairInfo.tempPaths.add(uri);
                Glide.with(this).load(uri).into(mImg);
                tvNoImage.setVisibility(View.GONE);
            }
        }
        // Decodes bounds first, then samples by height over 200: a 4000-pixel-high photo gives
        // 4000/200 = 20, and a height under 200 gives 0, which is raised to 1 (full size). The
        // return skips the branches below.
        if (requestCode == CAMERA) {//導入相機
            String ImageFileName = getFilePathFromUri(data.getData());
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(ImageFileName, options);
            options.inJustDecodeBounds = false;
            int sampleSize = 0;
            sampleSize = (int) (options.outHeight / (float) 200);
            if (sampleSize <= 0)
                sampleSize = 1;
            options.inSampleSize = sampleSize;
            Bitmap bm = BitmapFactory.decodeFile(ImageFileName, options);
            int w = bm.getWidth();
            int h = bm.getHeight();

            mImg.setImageBitmap(bm);
            tvNoImage.setVisibility(View.GONE);
            return;
        }
        // Any request code other than CAMERA_URI, including PHOTO after its branch above, and
        // CAMERA_URI on an "htc" brand, falls through to the else part, which uses the uri field.
        if (requestCode == CAMERA_URI && !BRAND.equals("htc"))
        {
            // On a cancel the photoFile created before launch is left as is and not queued.
            if (resultCode != RESULT_CANCELED) {//取消拍照時不處理
                // Queues a "file:" URI built from photoFile's absolute path, not the content URI
                // handed to the camera, and uses the same URI for the preview.
                Uri uri = Uri.parse("file:" + photoFile.getAbsolutePath());
                repairInfo.tempPaths.add(uri);
                uriImage = new Uri[1];
                uriImage[0] = uri;
                Glide.with(getBaseContext()).load(uri).into(mImg);//用Glide載入圖片
                tvNoImage.setVisibility(View.GONE);
            }
        } else {
            // Records the path on repairInfo, then decodes with the same height-over-200 sampling;
            // if the file cannot be decoded, the bitmap is null and the preview is left as it was.
            if (uri != null) {
                String imgPath = uri.getPath();
                Log.d("", "imgPath = " + imgPath);
                repairInfo.setPicpath(imgPath);//關聯檔案路徑
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                Bitmap bitmap = BitmapFactory.decodeFile(imgPath, options);

                options.inJustDecodeBounds = false;
                int sampleSize = 0;
                sampleSize = (int) (options.outHeight / (float) 200);
                if (sampleSize <= 0)
                    sampleSize = 1;
                options.inSampleSize = sampleSize;
                bitmap = BitmapFactory.decodeFile(imgPath, options);
                if (bitmap != null) {
                    int w = bitmap.getWidth();
                    int h = bitmap.getHeight();

                    mImg.setImageBitmap(bitmap);
                    tvNoImage.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * 按上頁
     */
    View.OnClickListener clickToPageUp = new View.OnClickListener() {
        // Leaves without saving; the caller receives no result set here.
        public void onClick(View v) {
            finish();
        }
    };

    /**
     * 點關閉
     */
    View.OnClickListener clickToUpLoad = new View.OnClickListener() {
        public void onClick(View v) {
            finish();
        }
    };

    /**
     * 選擇開始日期並顯示到edittext
     */ View.OnClickListener clickToStartDate = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The dialog opens on today's date; Calendar and DatePicker months are zero-based.
            Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);
            new DatePickerDialog(WorkReport.this, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                    // Adds one to the month and writes the date without zero padding, so day 5 of
                    // the third month is shown as year-3-5.
                    etStartLine.setText(year + "-" + (month + 1) + "-" + dayOfMonth);
                }
            }, year, month, day).show();
        }
    };

    /**
     * 選擇結束日期並顯示到edittext
     */    View.OnClickListener clickToEndDate = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);
            new DatePickerDialog(WorkReport.this, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                    // Same format as the start date: year-month-day, with the month shifted by one
                    // and no padding.
                    etDeadLine.setText(year + "-" + (month + 1) + "-" + dayOfMonth);
                }
            }, year, month, day).show();
        }
    };

    /**
     * 儲存日誌或計劃
     */
    View.OnClickListener clickToUpdate = new View.OnClickListener() {
        public void onClick(View v) {
            // Checks the subject, then the start date, then the end date, and stops at the first
            // empty one with a toast; the description may be empty.
            if (etSubject.getText().toString().trim().length() == 0) {
                Toast.makeText(WorkReport.this, "請填寫工作主題!", Toast.LENGTH_LONG).show();
            } else if (etStartLine.getText().toString().trim().length() == 0) {
                Toast.makeText(WorkReport.this, "請選擇起始日期!", Toast.LENGTH_LONG).show();
            } else if (etDeadLine.getText().toString().trim().length() == 0) {
                Toast.makeText(WorkReport.this, "請選擇結束日期!", Toast.LENGTH_LONG).show();
            } else {
                repairInfo.setSubject(etSubject.getText().toString().trim());//改項目主旨
                repairInfo.setHandler(etStartLine.getText().toString().trim());//開始時間存入handler
                repairInfo.setWtime(etDeadLine.getText().toString().trim());//改預期完工日
                repairInfo.setStatus((spWorkStatus.getSelectedItemPosition() + 1) + "");//預設選的值是0對應到資料庫是1，故須＋1
                repairInfo.setDiscription(etDiscription.getText().toString().trim());//說明

                doUpLoad();
            }
        }
    };

    public void doUpLoad() {

        // The upload runs off the main thread because network calls are not allowed on it; success
        // cancels the dialog, signals listeners through EventBus and closes the screen, while a
        // failure or an empty reply closes the dialog and tells the user, who stays on the form.
        new Thread(new Runnable() {
            @Override
            public void run() {
                //上傳資料
                try {
                    NetworkUpLoad up = new NetworkUpLoad();
                    String path = "http://" + spfs.getString("platformip", null) + ":" +
                            spfs.getString("platformport", null) + "/" +
                            spfs.getString("platformpath", null) + "/nsst/mobile/";
                    up.setContext(WorkReport.this);

                    // An empty reply is thrown as an IOException, so it takes the same catch path
                    // as a network error.
                    if (up.upLoadPhoto(repairInfo, path, "WorkJournal_update").isEmpty()) {
                        throw new IOException("no reply from " + path);
                    }
                    //更新dialog
                    if (pd != null && pd.isShowing())
                    {
                        pd.cancel();
                    }
                    //設定回傳結果
                    setResult(1);
                    //結單後應該回到上一頁並且重新整理
                    EventBus.getDefault().post(new Refresh("refresh"));
                    WorkReport.this.finish();
                } catch (Exception e) {
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Clearing pd lets the next save attempt create a new dialog through
                            // mHandler.
                            if (pd != null) {
                                pd.cancel();
                                pd = null;
                            }
                            Toast.makeText(WorkReport.this, "上傳失敗，請確認網路環境", Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
        }).start();
        //更新dialog
        Message m = new Message();
        // The dialog is shown on the main thread through mHandler; the upload thread only cancels
        // it.
        mHandler.sendMessage(m);
    }

    /**
     * Built without a Looper argument during field initialization, so it handles messages on the
     * thread that constructs the activity, which is the main thread. It creates the dialog only
     * when pd is null, so repeated messages reuse one dialog.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (pd == null) {
                pd = ProgressDialog.show(WorkReport.this, null,
                        getString(R.string.dataProcessing));
            }
        }
    };


    /**
     * 啟動相機拍照
     */
    private void startCameraNew() {
        //record the image's position
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        takePictureIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        takePictureIntent.setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        try {
            // An IOException is only logged, and the camera is started only when photoFile is
            // non-null.
            photoFile = createImageFile();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        if (photoFile != null) {
            Uri imageUri16FileProveder = null;
            // The authority string must match a FileProvider declared in the app manifest, or
            // getUriForFile throws.
            imageUri16FileProveder = FileProvider.getUriForFile(this,
                    "com.ixnevan.fileprovider", photoFile);
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri16FileProveder);
            // The captured image is written to photoFile and picked up in the CAMERA_URI branch of
            // onActivityResult.
            startActivityForResult(takePictureIntent, CAMERA_URI);
        }
    }

    /**
     * Returns a file URI only when the path exists on disk, and null otherwise.
     */
    public static Uri getImageStreamFromExternal(String imgPath) {
        File imgFile = new File(imgPath);
        if (imgFile.exists()) {
            Uri uri = Uri.fromFile(imgFile);
            return uri;
        }
        return null;
    }

    /**
     * Reads the MediaStore DATA column; if there are several rows, the last one wins, and with no
     * rows the result is null.
     */
    private String getFilePathFromUri(Uri uri) {
        String filePath = null;
        String[] filePathColumn = {MediaStore.Images.Media.DATA};
        Cursor cursor = this.getContentResolver().query(uri, filePathColumn, null, null, null);
        while (cursor.moveToNext()) {
            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
            filePath = cursor.getString(columnIndex);
        }
        cursor.close();
        return filePath;
    }

    //Create a picture storage path
    private File createImageFile() throws IOException {
        // Names the file by the current time to the second, so two captures in the same second get
        // the same name.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "Img_" + timeStamp;
        // Uses the app-specific pictures folder on external storage; mkdirs creates it when it is
        // absent.
        File storageDir = this.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        storageDir.mkdirs();        //create folders that do not exist
        File image = new File(storageDir, imageFileName + ".png");
        // Records the path of the file the camera is told to write.
        mCurrentPhotoPath = image.getAbsolutePath();        //get the absolute path
        return image;
    }

}
