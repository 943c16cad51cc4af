/*
 * Shows a repair form that either files a new indoor or common-area repair request or, when mod is
 * getRepairData_admin, records an admin's handling of one existing request. initialize reads the
 * intent extras and saved preferences into a RepairInfo and asks RepairService.php for the form
 * choices. volleyResponseString fills the four spinners from the reply, and each spinner's
 * selection listener copies the chosen text back into that RepairInfo. Photos from the camera or
 * the picker collect in repairInfo.tempPaths. The upload button checks the form, then doUpLoad
 * sends everything through NetworkUpLoad on a background thread, posts a Refresh event and closes
 * the screen on success.
 */
package com.ixnevan;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修繕報修單。
 * mod = getRepairForm / getRepairForm_outside：住戶或管理者新增室內／公區報修（樓層、區域、類型、狀態、主旨、時間、說明、照片），
 * 上傳到 RepairService.php（informRepair / informRepair_outside）。
 * mod = getRepairData_admin：管理者處理 fault_id 這張報修單（狀態、處理說明、照片），以 fault_handles 上傳。
 */
public class RepairReport extends AppCompatActivity {

    /**
     * Volley request helper, created in initialize, recreated in onResume if null, and rebuilt
     * after each failed request in volleyResponseError.
     */
    VolleyNetworkController volleyNC;
    UserInfo userInfo;
    /**
     * Upload progress dialog. mHandler creates it only while it is null, and a failed upload sets
     * it back to null, so a retry shows a fresh one.
     */
    private ProgressDialog pd = null;
    /**
     * Holds every value sent to the server: the ids from preferences, the spinner choices, the
     * text fields and the photo URIs. It is created in initialize, and the picker callback and the
     * spinner listeners rely on that having run.
     */
    private RepairInfo repairInfo = null;
    private SharedPreferences spfs = null;
    private Button btUpLoad;
    private Spinner spinnerF, spinnerA, spinnerT, spinnerS;
    /**
     * Each adapter is assigned from the server's reply, and the matching spinner's listener reads
     * the selected item from it by position.
     */
    private ArrayAdapter<String> lunchListF, lunchListA, lunchListT, lunchListS;
    private EditText etSubject, etHandler, etTime, etDiscription;
    private ImageView mImg;
    /**
     * Intent extras. is_business defaults to "0", fault_mode to "inside" and fault_id to an empty
     * string; mod has no default.
     */
    String mod;
    String isBusiness;
    String faultMode;
    String faultId;
    /**
     * True only when mod equals getRepairData_admin. It switches the title, the read-only fields,
     * the upload checks and the upload mode.
     */
    boolean isAdminHandle = false;

    /**
     * Request code for the camera capture; onActivityResult accepts only results that carry it.
     */
    private static final int CAMERA_URI = 68;
    /**
     * File the camera writes into. startCameraNew sets it, and onActivityResult reads it back to
     * get the picture.
     */
    private File photoFile = null;

    // 選取一張相片
    ActivityResultLauncher<PickVisualMediaRequest> launcher = registerForActivityResult(
            new ActivityResultContracts.PickVisualMedia(), new ActivityResultCallback<Uri>() {
                @Override
                public void onActivityResult(Uri uri) {
                    // A null URI means the picker closed without a choice, so tempPaths stays as
                    // the select button left it, which is empty.
                    if (uri == null) {
                        Toast.makeText(RepairReport.this, "未選擇相片", Toast.LENGTH_SHORT).show();
                    } else {
                        Glide.with(getApplicationContext()).load(uri).into(mImg);
                        // The select button cleared tempPaths before launching, so the list holds
                        // only this one photo.
                        repairInfo.tempPaths.add(uri);
                    }
                }
            });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.repairreport);

        // Draws edge to edge, then pads the content view by the system-bar insets so no content
        // sits under the status or navigation bar.
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content), (v, windowInsets) -> {
            Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(insets.left, insets.top, insets.right, insets.bottom);
            return windowInsets;
        });
        Window window = getWindow();
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR); // 淺色系統工作列
        window.setStatusBarColor(Color.WHITE);

        // initialize must run first, because setClickListen uses the btUpLoad button that
        // initialize finds.
        initialize();
        setClickListen();
    }

    @Override
    public void onResume() {
        // initialize normally sets volleyNC already; this check only covers the case where it is
        // null.
        if (volleyNC == null) {
            volleyNC = new VolleyNetworkController(this);
        }
        super.onResume();
    }

    private void initialize() {
        volleyNC = new VolleyNetworkController(this);
        userInfo = new UserInfo();

        // Both are constructed only for their effect on this screen; the instances are not kept.
        new BottomView(this);
        new HeadView(this, volleyNC, userInfo);

        // The extras are used without a null check, so the screen must be started with extras that
        // include mod.
        Bundle bundle = this.getIntent().getExtras();
        mod = bundle.getString("mod");
        isBusiness = bundle.getString("is_business", "0");
        faultMode = bundle.getString("fault_mode", "inside");
        faultId = bundle.getString("fault_id", "");
        isAdminHandle = "getRepairData_admin".equals(mod);

        // This preferences file supplies comid, userid and username here, and later the platform
        // host, port and path that doUpLoad uses.
        spfs = getSharedPreferences("com.ixnevan.prefs", Context.MODE_PRIVATE);
        btUpLoad = findViewById(R.id.btUpLoad);
        repairInfo = new RepairInfo();
        repairInfo.setComid(spfs.getString("comid", ""));
        repairInfo.setUserId(spfs.getString("userid", ""));
        repairInfo.setUserName(spfs.getString("username", ""));
        repairInfo.set_is_business(isBusiness);
        repairInfo.setFaultMode(faultMode);
        repairInfo.setFaultId(faultId);

        // 取得表單選項（管理者處理時一併取得該報修單內容）
        String[] key = new String[]{"mode", "func", "comid", "userid", "is_business", "fault_id"};
        // func is sent as the fixed "123". The reply arrives later on the main thread in
        // volleyResponseString, which is why the spinners can be looked up after the request is
        // made.
        String[] values = new String[]{mod, "123", repairInfo.getComid(), repairInfo.getUserId(), isBusiness, faultId};
        volleyNC.getFeatureData(key, values, "RepairService.php", volleyResponseString, volleyResponseError);

        spinnerF = findViewById(R.id.btSpFloor);
        spinnerA = findViewById(R.id.btSpArea);
        spinnerT = findViewById(R.id.btSpClass);
        spinnerS = findViewById(R.id.btSpStatus);
        etSubject = findViewById(R.id.etSubject);
        etHandler = findViewById(R.id.etHandler);
        etTime = findViewById(R.id.etTime);
        etDiscription = findViewById(R.id.etDiscription);

        spinnerF.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Stores the shown text, not the position. The upload check treats a null floor as
                // a sign that the choices never loaded.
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
                // Status is required in both flows, so this is the one selection the admin flow
                // depends on.
                repairInfo.setStatus(lunchListS.getItem(position));
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        TextView tvTitle = findViewById(R.id.tvTitle);
        if (isAdminHandle) {
            tvTitle.setText("修繕處理");
            // 報修單的樓層、區域、類型、主旨只供檢視，處理人員填寫狀態與處理說明
            spinnerF.setEnabled(false);
            spinnerA.setEnabled(false);
            spinnerT.setEnabled(false);
            etSubject.setFocusable(false);
            etSubject.setCursorVisible(false);
            // The handler and time rows are hidden, but their fields are still read and sent on
            // upload.
            findViewById(R.id.llHandler).setVisibility(View.GONE);
            findViewById(R.id.llTime).setVisibility(View.GONE);
            etDiscription.setHint("處理說明");
        } else {
            // Any value other than "outside", including the default "inside", gets the indoor
            // title.
            tvTitle.setText("outside".equals(faultMode) ? "公區修繕" : "室內修繕");
        }
        TextView tvBack = findViewById(R.id.tvPageUp);
        tvBack.setOnClickListener(clickToPageUp);

        Button btnCapturePicture = findViewById(R.id.captureimage);
        Button btnSelectPicture = findViewById(R.id.selecteimage);
        mImg = findViewById(R.id.imagecaptured);

        // check external storage permission
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            List<String> listPermissionsNeeded = new ArrayList<>();
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            if (listPermissionsNeeded.size() > 0) {
                ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[0]), 1);
            }
        }

        btnCapturePicture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without camera permission, the tap only asks for it and does not open the
                // camera.
                if (ContextCompat.checkSelfPermission(RepairReport.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(RepairReport.this, new String[]{Manifest.permission.CAMERA}, 1);
                } else {
                    repairInfo.tempPaths.clear(); //需要把上次照片路徑清空，不然會又抓到上次的
                    startCameraNew();
                }
            }
        });

        btnSelectPicture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mImg.setBackgroundColor(Color.BLACK);// 設定顯示圖片背景
                repairInfo.tempPaths.clear(); //需要把上次照片路徑清空，不然會又抓到上次的
                launcher.launch(new PickVisualMediaRequest.Builder().setMediaType(ActivityResultContracts.PickVisualMedia.ImageOnly.INSTANCE).build());
            }
        });
    }

    // 上傳功能按鈕
    private void setClickListen() {
        btUpLoad.setOnClickListener(clickToUpLoad);
    }

    //上傳功能按鈕內容
    View.OnClickListener clickToUpLoad = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A null status, or in the new-request flow a null floor, area or type, means the
            // spinners never received choices from the server, so the message points at the
            // network. The admin flow checks only status.
            if (repairInfo.getStatus() == null || (!isAdminHandle
                    && (repairInfo.getFloor() == null || repairInfo.getArea() == null || repairInfo.getType() == null))) {
                Toast.makeText(RepairReport.this, "無法取得報修表單，請確認網路環境", Toast.LENGTH_LONG).show();
                return;
            }
            if (isAdminHandle) {
                // The admin flow requires a handling note in the description, and the new-request
                // flow requires a subject instead.
                if (etDiscription.getText().toString().trim().length() == 0) {
                    Toast.makeText(RepairReport.this, "請填寫處理說明!", Toast.LENGTH_LONG).show();
                    return;
                }
            } else if (etSubject.getText().toString().trim().length() == 0) {
                Toast.makeText(RepairReport.this, "請填寫報修主旨!", Toast.LENGTH_LONG).show();
                return;
            }
            // All four text fields are copied trimmed, including the ones hidden in the admin
            // flow.
            repairInfo.setSubject(etSubject.getText().toString().trim());
            repairInfo.setHandler(etHandler.getText().toString().trim());
            repairInfo.setWtime(etTime.getText().toString().trim());
            repairInfo.setDiscription(etDiscription.getText().toString().trim());
            doUpLoad();
        }
    };

    /**
     * Starts the upload on a new thread and, right after, sends a message so mHandler shows the
     * progress dialog on the main thread.
     */
    public void doUpLoad() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    NetworkUpLoad networkUpLoad = new NetworkUpLoad();

                    String prefsHost = spfs.getString("platformip", null);
                    String prefsPort = spfs.getString("platformport", null);
                    String prefsPath = spfs.getString("platformpath", null);
                    String url = "http://" + prefsHost + ":" + prefsPort + "/" + prefsPath + "/nsst/mobile/";

                    // 管理者處理報修單用 fault_handles，新增報修依室內／公區送出
                    String upLoadMode;
                    if (isAdminHandle) {
                        upLoadMode = "fault_handles";
                    } else if ("outside".equals(faultMode)) {
                        upLoadMode = "informRepair_outside";
                    } else {
                        upLoadMode = "informRepair";
                    }
                    networkUpLoad.setContext(RepairReport.this);
                    // An empty reply is turned into an exception, so it takes the same failure
                    // path as any error thrown by the upload.
                    if (networkUpLoad.upLoadPhoto(repairInfo, url, upLoadMode).isEmpty()) {
                        throw new IOException("no reply from " + url);
                    }

                    if (pd != null && pd.isShowing()) {
                        pd.cancel();
                    }
                    // Result code 1 goes to a caller that started this screen for a result. The
                    // Refresh event reaches any EventBus subscriber before the screen closes.
                    setResult(1);
                    EventBus.getDefault().post(new Refresh("refresh"));
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                    // The failure toast is shown on the main thread, and pd is cleared so the next
                    // attempt creates a new dialog.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (pd != null) {
                                pd.cancel();
                                pd = null;
                            }
                            Toast.makeText(RepairReport.this, "上傳失敗，請確認網路環境", Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
        });
        thread.start();

        Message msg = new Message();
        // An empty message is enough, because handleMessage ignores its content and only checks
        // pd.
        mHandler.sendMessage(msg);
    }

    /**
     * Creates the dialog only when none exists, so a second message while uploading does not stack
     * another dialog.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (pd == null) {
                pd = ProgressDialog.show(RepairReport.this, null, getString(R.string.dataProcessing));
            }
        }
    };

    //照相功能
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Keeps only a successful capture with CAMERA_URI. The camera wrote the picture into
        // photoFile through its FileProvider URI, so the file's own path is read back as a file:
        // URI.
        if (requestCode == CAMERA_URI && resultCode == RESULT_OK && photoFile != null) {
            Uri photoUri = Uri.parse("file:" + photoFile.getAbsolutePath());
            repairInfo.tempPaths.add(photoUri);
            Glide.with(this.getBaseContext()).load(photoUri).into(mImg);
        }
    }

    private void startCameraNew() {
        Intent intentImg = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Lets the camera app read and write the output URI passed below.
        intentImg.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

        try {
            photoFile = createImageFile();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // The camera starts only when a target file exists. The FileProvider authority must match
        // the provider declared for this app.
        if (photoFile != null) {
            Uri photoURI = FileProvider.getUriForFile(this, "com.ixnevan.fileprovider", photoFile);
            intentImg.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
            startActivityForResult(intentImg, CAMERA_URI);
        }
    }

    /**
     * Names the file after the current time to the second, so two captures within the same second
     * get the same name. The file goes in the app's own external Pictures folder, created if
     * missing.
     */
    private File createImageFile() throws IOException {
        // 照片檔名
        String imageFileName = "Img_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        storageDir.mkdirs();
        return new File(storageDir, imageFileName + ".png");
    }

    //onClick listener
    View.OnClickListener clickToPageUp = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };

    /**
     * Copies the JSON array into a String array in the same order. Android's getString coerces a
     * non-string element to text, and an empty array gives an empty spinner.
     */
    private static String[] toStrings(JSONArray array) throws JSONException {
        String[] str = new String[array.length()];
        for (int i = 0; i < array.length(); i++) {
            str[i] = array.getString(i);
        }
        return str;
    }

    /**
     * Installs an adapter with the app's spinner and dropdown layouts, and returns it so the
     * caller can keep it for selection lookups.
     */
    private ArrayAdapter<String> setSpinner(Spinner spinner, String[] items) {
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(RepairReport.this, R.layout.spinnerrepair, items);
        adapter.setDropDownViewResource(R.layout.spinner_dropdown);
        spinner.setAdapter(adapter);
        return adapter;
    }

    /**
     * 表單選項：{"status":1,"floorarray":[..],"areaarray":[..],"typearray":[..],"statusarray":[..]}；
     * 管理者處理時樓層、區域、類型各為該報修單的值，並附 "subject"。
     */
    private Response.Listener<String> volleyResponseString = new Response.Listener<String>() {
        @Override
        public void onResponse(String s) {
            Log.d("Volley", "response : " + s);
            try {
                JSONObject jsonObject = new JSONObject(s);
                // Any status other than 1 leaves the spinners without choices, so the upload check
                // later refuses to send.
                if (jsonObject.getInt("status") == 1) {
                    lunchListF = setSpinner(spinnerF, toStrings(jsonObject.getJSONArray("floorarray")));
                    lunchListA = setSpinner(spinnerA, toStrings(jsonObject.getJSONArray("areaarray")));
                    lunchListT = setSpinner(spinnerT, toStrings(jsonObject.getJSONArray("typearray")));
                    lunchListS = setSpinner(spinnerS, toStrings(jsonObject.getJSONArray("statusarray")));
                    if (isAdminHandle) {
                        // Only the admin flow fills the subject, and a missing key gives empty
                        // text.
                        etSubject.setText(jsonObject.optString("subject", ""));
                    }
                } else {
                    Toast.makeText(RepairReport.this, "無法取得報修表單，請確認網路環境", Toast.LENGTH_LONG).show();
                }
            } catch (JSONException e) {
                // A malformed reply or a missing array is only logged. Spinners already filled
                // before the failing key keep their choices.
                e.printStackTrace();
            }
        }
    };

    private Response.ErrorListener volleyResponseError = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError volleyError) {
            // A failed request only rebuilds the controller. No retry is made, so the spinners
            // stay empty and the upload check shows the network message.
            volleyNC = new VolleyNetworkController(RepairReport.this);
        }
    };
}
