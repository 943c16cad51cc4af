/*
 * Drives the login screen of the app. The user enters an account, password, company code and,
 * optionally, host and port. A blank host falls back to defaultIP and a blank port to 8080. The
 * same request can also come from a scanned QR code or from credentials saved by an earlier
 * successful login. Every path ends in volleyNC.loginFirstServer, whose success listener writes
 * the session and profile data to the shared preferences file and posts to mHandler, which opens
 * HomePage. onCreate also stores the FCM token used in later login requests, and shows a privacy
 * notice whose buttons unlock only once the text has been scrolled through.
 */
package com.ixnevan;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.zxing.integration.android.IntentIntegrator;
import com.ixnevan.adapter.BitmapInfo;
import com.ixnevan.adapter.ViewPagerAdapter;
import com.ixnevan.controller.VolleyNetworkController;
import com.ixnevan.module.CodeScanner;
import com.ixnevan.module.UserInfo;
import com.ixnevan.util.AESUtil;
import com.ixnevan.util.CusToast;
import com.ixnevan.util.Logger;
import com.ixnevan.util.NetworkUtils;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Login screen activity. Most of its state is kept in fields shared by the click listeners, the
 * Volley callbacks and onActivityResult, so which fields are set decides what a successful login
 * stores.
 */
public class LoginActivity extends Activity {

    private Button btLogin = null;
    private Button btQuickLogin = null;
    private Button btnLoginPublic = null;
    private Button btnLogin2WayAudio = null;
    private Button btnLoginRegister = null;
    private Button btnLoginForgetPassword = null;
    private Button btnLoginMyself = null;
    private Button btnLoginDisplyCode = null;
    /**
     * The single preferences file opened in onCreate; every listener reads and writes through it,
     * so none of them may run before onCreate assigns it.
     */
    private SharedPreferences spfs = null;
    /**
     * Created only when still null, then cancelled (not cleared) by the error listener, the
     * failure branches of the response listener, and mHandler.
     */
    private ProgressDialog pd = null;
    private EditText etAccount = null;
    private String account = null;
    /**
     * Holds management_point from the last successful response that contained it; it is also
     * written to preferences under the same key.
     */
    private String strPoint = "";
    private EditText etCode = null;
    private EditText etPasswd = null;
    private String passwd = null;
    private EditText etIP = null;
    private String IP = null;
    private EditText etPort = null;
    private String Port = null;
    private String Path = null;
    private Button showPort = null;
    private LinearLayout lAccount, lIP, lPassword, lPath, lPort;
    private CheckBox cbRemember;
    private CheckBox cbOftenUsed;
    private Button btCancel;
    /**
     * True while the port row is visible; clickShowPort flips it, and clickToMyself resets it to
     * false when it hides the host row.
     */
    boolean isMyselfs = false;
    boolean isLogin = false;
    boolean isSetAcc = false;
    boolean isQuikLogin = false;
    private ImageView imageView1 = null;
    /**
     * Host used wherever the host field is empty: in the login request, the register and
     * forgot-password URLs, and the host saved after login.
     */
    private String defaultIP = "203.0.113.10";
    private ViewPager mViewPager;
    /**
     * Characters refused by the input filters installed on etCode and etAccount in initialize().
     */
    private String blockCharacterSet = "~!@#$%^&*()+|}{\":?><,;'[]";
    AdvertView AdvertView;
    VolleyNetworkController volleyNC;
    // 图片封装为一个数组
    private ArrayList<BitmapInfo> bitmapInfoList;
    private int currentIndex;
    private ViewPager vp;
    private ViewPagerAdapter vpAdapter;
    private List<View> views;
    // 底部小点的图片
    private ImageView[] dots;
    /**
     * Non-empty only after a QR scan has supplied a user id. volleyResponseString then saves the
     * scanned host, port, path and password instead of the field text. clickToLogin resets it to
     * "" before a manual login.
     */
    String strUID = "";
    String password;
    /**
     * These three fields are filled only by onActivityResult from the scanned URL; strPath here
     * holds the bare path, without the "/nsst" suffix that loginServer adds for the request.
     */
    String strIP;
    String strPath;
    String strPort;
    /**
     * Opens DetailWebView on a fixed page, passing the page and a title through the intent extras.
     */
    View.OnClickListener clickToWeb = new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {
            Bundle bundle = new Bundle();
            Intent intent = new Intent();
            bundle.putString("_content", "http://203.0.113.10/");
            bundle.putString("title", "login");
            intent.putExtras(bundle);
            intent.setClass(LoginActivity.this, DetailWebView.class);
            startActivity(intent);
        }
    };
    /**
     * Starts true; while true, each successful login also saves the credentials and server under
     * the public* keys.
     */
    boolean ifClickToLoginPublic = true;
    /**
     * Swaps the button background between pressed and normal drawables and flips
     * ifClickToLoginPublic, so the drawable always shows the flag's new value.
     */
    View.OnClickListener clickToLoginPublic = new View.OnClickListener() {
        public void onClick(View arg0) {
            if (ifClickToLoginPublic) {
                findViewById(R.id.btnLoginPublic).setBackgroundResource(R.drawable.btn_public_pressed);
            } else {
                findViewById(R.id.btnLoginPublic).setBackgroundResource(R.drawable.btn_public_normal);
            }
            ifClickToLoginPublic = ifClickToLoginPublic ? false : true;
        }
    };
    /**
     * Opens the sign-up form in DetailWebView. The post body is "mode=signUp" and the URL is built
     * from the fields with defaults. For example, host blank, port blank and code "abc" give
     * defaultIP + ":8080/abc/nsst/mobile/login.php". An empty code falls back to "c047".
     */
    View.OnClickListener clickToLoginRegister = new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {
            Bundle bundle = new Bundle();
            Intent intent = new Intent();
            bundle.putString("_content", "mode=signUp");
            bundle.putString("_url", "http://" + (etIP.getText().toString().equals("") ? defaultIP : etIP.getText()) + ":"
                    + (etPort.getText().toString().equals("") ? "8080" : etPort.getText()) + "/"
                    + (etCode.getText().toString().equals("") ? "c047" : etCode.getText()) + "/nsst/mobile/login.php");
            bundle.putString("title", "postURL");
            bundle.putString("titleString", "註冊");
            intent.putExtras(bundle);
            intent.setClass(LoginActivity.this, DetailWebView.class);
            startActivity(intent);
        }
    };
    /**
     * Same URL construction as the register listener, with the same host, port and code defaults;
     * only the posted mode and the page title differ.
     */
    View.OnClickListener clickToLoginForgetPassword = new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {
            Bundle bundle = new Bundle();
            Intent intent = new Intent();
            bundle.putString("_content", "mode=forgotPassword");
            bundle.putString("_url", "http://" + (etIP.getText().toString().equals("") ? defaultIP : etIP.getText()) + ":"
                    + (etPort.getText().toString().equals("") ? "8080" : etPort.getText()) + "/"
                    + (etCode.getText().toString().equals("") ? "c047" : etCode.getText()) + "/nsst/mobile/login.php");
            bundle.putString("title", "postURL");
            bundle.putString("titleString", "忘記密碼");
            intent.putExtras(bundle);
            intent.setClass(LoginActivity.this, DetailWebView.class);
            startActivity(intent);
        }
    };
    /**
     * Starts a ZXing scan if the camera permission is already granted; otherwise it only requests
     * the permission with request code 1, and the user must tap again after granting. The scan
     * result arrives in onActivityResult.
     */
    View.OnClickListener clickToQuickLogin = new View.OnClickListener() {
        public void onClick(View arg0) {
            ///判斷是否有權限相機
            if (ContextCompat.checkSelfPermission(LoginActivity.this,
                    Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                //請求權限
                ActivityCompat.requestPermissions(LoginActivity.this, new String[]{Manifest.permission.CAMERA}, 1);
            } else {
                // intentIntegrator is built in onCreate, so this listener depends on onCreate
                // having run first.
                intentIntegrator.initiateScan();
            }
        }
    };
    private String regid;
    // FCM
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    public static final String PROPERTY_REG_ID = "registration_id";
    public static final String SENDER_ID = "YOUR_SENDER_ID";
    /**
     * Shows a success toast only for status 1. Other status values are silent, and a response that
     * is not valid JSON or lacks "status" shows the failure toast.
     */
    private Response.Listener<String> volleySettingSuccess = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            Logger.d("Volley", "onResponse = " + response);
            try {
                JSONObject jres = new JSONObject(response);
                if (jres.getInt("status") == 1) {
                    Toast.makeText(LoginActivity.this, "設定成功", Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                Log.d("登入失敗1", "登入失敗1");
                Toast.makeText(LoginActivity.this, "登入失敗", Toast.LENGTH_SHORT).show();
            }
        }
    };
    /**
     * Clears the account, password, code and port fields (the host field is left as is). It also
     * removes the saved encrypted credentials, so onCreate no longer auto-logs in on the next
     * start.
     */
    View.OnClickListener clickToCancel = new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {
            etAccount.setText("");
            etPasswd.setText("");
            etCode.setText("");
            etPort.setText("");

            // 記錄資料
            SharedPreferences.Editor editor = spfs.edit();
            editor.remove("platformacc");
            editor.remove("platformpw");
            // commit() writes synchronously, so the removal is on disk before the click returns.
            editor.commit();
        }
    };
    boolean isDisplqy = false;
    /**
     * Switches the password field between plain and masked text, then flips isDisplqy so the next
     * tap does the opposite.
     */
    View.OnClickListener clickToDisplyCode = new View.OnClickListener() {
        public void onClick(View arg0) {
            if (!isDisplqy)
                etPasswd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            else
                etPasswd.setTransformationMethod(PasswordTransformationMethod.getInstance());
            isDisplqy = isDisplqy ? false : true;
        }
    };
    boolean isMyself = false;
    /**
     * First tap shows the host row and the button that reveals the port row. The next tap hides
     * both, and also collapses the port row and resets isMyselfs if it was open, so a later reveal
     * starts with the port hidden.
     */
    View.OnClickListener clickToMyself = new View.OnClickListener() {
        public void onClick(View arg0) {
            if (!isMyself) {
                showPort.setVisibility(View.VISIBLE);

                lIP.setVisibility(View.VISIBLE);
            } else {
                showPort.setVisibility(View.GONE);

                lIP.setVisibility(View.GONE);
                if (isMyselfs) {
                    lPort.setVisibility(View.GONE);
                    isMyselfs = false;
                }

            }
            isMyself = isMyself ? false : true;
        }
    };
    /**
     * Toggles the port row. The flag must flip after the visibility change so the next tap does
     * the opposite.
     */
    View.OnClickListener clickShowPort = new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {
            if (!isMyselfs) {
                lPort.setVisibility(View.VISIBLE);
            } else {
                lPort.setVisibility(View.GONE);
            }

            isMyselfs = !isMyselfs;
        }
    };
    /**
     * Validates in a fixed order and shows one toast for the first failing check: empty account,
     * empty password, then no network. Only when all three pass is the request sent.
     */
    View.OnClickListener clickToLogin = new View.OnClickListener() {
        public void onClick(View arg0) {
            // 記錄資料
            SharedPreferences.Editor editor = spfs.edit();

            if (etAccount.getText().toString().length() == 0) {
                Toast.makeText(LoginActivity.this, R.string.accountHint,
                        Toast.LENGTH_SHORT).show();
            } else if (etPasswd.getText().toString().length() == 0) {
                Toast.makeText(LoginActivity.this, R.string.passwdHint,
                        Toast.LENGTH_SHORT).show();
            } else if (!NetworkUtils.isNetworkOpen(LoginActivity.this)) {
                Toast.makeText(LoginActivity.this, "無網路服務", Toast.LENGTH_SHORT).show();
            } else {
                // Clearing strUID makes the response listener save the typed credentials rather
                // than those from an earlier QR scan.
                strUID = "";
                String strIP = etIP.getText().toString();
                if (etIP.getText().toString().equals("")) strIP = defaultIP;
                else strIP = etIP.getText().toString();
                String strPort = etPort.getText().toString();
                if (etPort.getText().toString().equals("")) strPort = "8080";
                else strPort = etPort.getText().toString();
                // The request path is the company code plus "/nsst"; code "abc" gives "abc/nsst",
                // and an empty code gives "/nsst".
                String strPath = etCode.getText().toString() + "/nsst";
                String strACC = etAccount.getText().toString();
                String strPW = etPasswd.getText().toString();

                if (pd == null)
                    pd = ProgressDialog.show(LoginActivity.this, null,
                            LoginActivity.this.getString(R.string.dataProcessing));

                // The registration id is whatever storeRegistrationId last saved, or "" if the FCM
                // token has not arrived yet.
                volleyNC.loginFirstServer(strACC, strPW, strIP, strPort,
                        strPath, spfs.getString("registration_id", ""), volleyResponseString, volleyResponseError);
            }
        }
    };
    /**
     * Network or HTTP failure: logs the error, shows the failure toast and dismisses the progress
     * dialog if it is showing.
     */
    private Response.ErrorListener volleyResponseError = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            Log.d("登入失敗2", error.toString());
            Toast.makeText(LoginActivity.this, "登入失敗", Toast.LENGTH_SHORT).show();
            if (pd != null)
                if (pd.isShowing()) pd.cancel();
        }
    };
    /**
     * Handles the login reply. For status 1 it saves the session and the profile, then hands off
     * to mHandler. For any other status it shows the server's message. A missing key or a reply
     * that is not JSON lands in the catch block.
     */
    private Response.Listener<String> volleyResponseString = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            Logger.d("獲得資料", "login response : " + response);

            try {
                JSONObject jres = new JSONObject(response);
                if (jres.getInt("status") == 1) {

                    // 記錄資料
                    SharedPreferences.Editor editor = spfs.edit();

                    // getString throws JSONException if any of these four keys is absent, which
                    // skips every write below and falls to the failure toast.
                    String strComid = jres.getString("comid");
                    String strUserid = jres.getString("userid");
                    String strName = jres.getString("name");
                    String strComname = jres.getString("comname");

                    if (jres.has("management_point")) {
                        strPoint = jres.getString("management_point");
                        editor.putString("management_point", strPoint);
                    }

                    new UserInfo(strComid, strUserid);
                    editor.putString("comid", strComid);
                    editor.putString("userid", strUserid);
                    editor.putString("username", strName);
                    editor.putString("comname", strComname);
                    // Recomputes host, port and path from the fields with the same defaults as the
                    // request. The saved path is the bare code, without "/nsst".
                    String strIP = etIP.getText().toString();
                    String strPort = etPort.getText().toString();
                    if (etPort.getText().toString().equals("")) strPort = "8080";
                    String strPath = etCode.getText().toString();
                    if (etIP.getText().toString().equals("")) strIP = defaultIP;

                    // Sets isChecked to 1 only when the box is ticked and never clears it here, so
                    // one remembered login keeps onCreate restoring the saved fields.
                    if (cbRemember.isChecked()) {
                        editor.putInt("isChecked", 1);
                    }

                    // Rewrites advert_num with its current stored value, or 0 if none.
                    editor.putInt("advert_num", spfs.getInt("advert_num", 0));


                    String strACC;
                    String strPW;
                    // After a QR login, the scanned server and credentials replace the values
                    // taken from the fields.
                    if (!strUID.equals("")) {
                        strIP = LoginActivity.this.strIP;
                        strPath = LoginActivity.this.strPath;
                        strPort = LoginActivity.this.strPort;
                        strACC = strUID;
                        strPW = password;
                    } else {
                        strACC = etAccount.getText().toString();
                        strPW = etPasswd.getText().toString();
                    }
                    editor.putString("platformip", strIP);
                    editor.putString("platformport", strPort);
                    editor.putString("platformpath", strPath);

                    byte[] encodeAcc = strACC.getBytes();
                    byte[] encodePw = strPW.getBytes();

                    // The account and password are each AES-encrypted by AESUtil and then
                    // Base64-encoded before storing. onCreate reverses this in the opposite order:
                    // Base64 decode, then decrypt.
                    byte[] enData = AESUtil.EncryptAES(encodeAcc);
                    String strEncAcc = Base64.encodeToString(enData, Base64.DEFAULT);

                    enData = AESUtil.EncryptAES(encodePw);
                    String strEncPw = Base64.encodeToString(enData, Base64.DEFAULT);

                    editor.putString("platformacc", strEncAcc);
                    editor.putString("platformpw", strEncPw);

                    Logger.d("", "strComname_strACC = " + strComname + "_" + strACC);

                    editor.putString("comname_acc", strComname + "_" + strACC);
                    editor.putString("platformurl", "http://" + strIP + ":" +
                            strPort + "/" + strPath + "/" + "nsst/mobile/");
                    editor.putInt(strIP + "_" + strACC, 1);
                    editor.putString(strComname + "_" + strACC + "_ip", strIP);
                    editor.putString(strComname + "_" + strACC + "_port", strPort);
                    editor.putString(strComname + "_" + strACC + "_path", strPath);
                    editor.putString(strComname + "_" + strACC + "_acc", strACC);
                    editor.putString(strComname + "_" + strACC + "_pw", strEncPw);
                    editor.putString(strComname + "_" + strACC + "_comname", strComname);

                    // A missing "type" in the reply is saved as "user".
                    if (jres.has("type")) {
                        editor.putString(strComname + "_" + strACC + "_type", jres.getString("type"));
                    } else
                        editor.putString(strComname + "_" + strACC + "_type", "user");

                    // Keeps a comma-separated list of profiles. With the list "C1_u1," a second
                    // login as C1_u1 finds the entry via indexOf and appends nothing. A new
                    // profile C2_u2 makes it "C1_u1,C2_u2,".
                    String comname_acc_cbOftenUsed = spfs.getString("cbOftenUsed_comname_acc", "");
                    if (-1 == comname_acc_cbOftenUsed.indexOf(strComname + "_" + strACC)) {
                        comname_acc_cbOftenUsed += strComname + "_" + strACC + ",";
                        editor.putString("cbOftenUsed_comname_acc", comname_acc_cbOftenUsed);
                    }

                    if (ifClickToLoginPublic) {
                        editor.putString("publicacc", strACC);
                        editor.putString("publicpw", strEncPw);
                        editor.putString("publicip", strIP);
                        editor.putString("publicport", strPort);
                        editor.putString("publicpath", strPath);
                    }
                    // Committed before the handler message, so HomePage can read the saved values
                    // when it starts.
                    editor.commit();

                    // Posts the status (always 1 on this branch) to mHandler. mHandler dismisses
                    // the dialog and switches screens.
                    mHandler.obtainMessage(jres.getInt("status"), "").sendToTarget();
                } else {
                    // Non-success status: dismisses the dialog and shows the server's "message" in
                    // an alert. If that key is missing, getString throws and the catch block runs
                    // instead.
                    if (pd != null)
                        if (pd.isShowing()) pd.cancel();
                    Log.d("登入訊息", jres.getString("message"));
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(LoginActivity.this);
                    alertDialog.setTitle("提醒");
                    alertDialog.setMessage(jres.getString("message"));
                    alertDialog.show();
                }
            } catch (JSONException e) {
                Log.d("登入失敗3", "登入失敗3");
                Toast.makeText(LoginActivity.this, "登入失敗", Toast.LENGTH_SHORT).show();
                e.printStackTrace();
                if (pd != null)
                    if (pd.isShowing()) pd.cancel();
            }
        }
    };
    /**
     * Created while the activity is being built, so messages are handled on the main thread. It
     * always dismisses the progress dialog first. For what == 1 it starts HomePage with
     * FLAG_ACTIVITY_CLEAR_TOP and finishes this activity, so Back does not return to the login
     * form.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (pd != null)
                if (pd.isShowing()) pd.cancel();
            switch (msg.what) {
                case 1:
                    Bundle bundle = new Bundle();
                    Intent intent = new Intent();

                    intent.putExtras(bundle);
                    intent.setClass(LoginActivity.this, HomePage.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                    break;
                default:
                    Log.d("登入失敗4", "登入失敗4");
                    Toast.makeText(LoginActivity.this, "登入失敗", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };
    /**
     * 扫描二维码对象
     */
    private IntentIntegrator intentIntegrator = null;
    CodeScanner cs;

    /**
     * Order matters here. Prefs and the scanner must exist before initialize() and
     * setClickListen() wire the listeners that use them, and the auto-login check runs last, after
     * all views are bound.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // 啟用 edge-to-edge 模式
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        
        // 設置 WindowInsets 監聽器
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });

        // Dark status-bar icons are requested so they stay visible on the white status bar set
        // next.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        getWindow().setStatusBarColor(Color.WHITE);

        createNotificationChannel();

        spfs = getSharedPreferences("com.ixnevan.prefs",
                Activity.MODE_PRIVATE);

        // 掃描二維碼對象(默認全格式)
        intentIntegrator = new IntentIntegrator(this)
                .setBeepEnabled(false);  // 設置關閉蜂鳴聲

        // Maps screen density to an icon-size string using upper-inclusive buckets: density 1.0
        // gives "97×111", 1.5 gives "146×167", 2.0 gives "195×223", and anything above 2.0, such
        // as 3.0, gives "292×334".
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;// 螢幕寬（像素，如：720px）
        // Pixel(像素） = Density(密度因子) * dp
        int screenHeight = dm.heightPixels;// 螢幕高（像素，如：1184px）
        float density = dm.density;// 螢幕密度（0.75/1.0/1.5...）
        int densityDpi = dm.densityDpi;// 螢幕密度dpi（120/160/240/320...）
        String strIconSize = "";
        // Density(密度因子) = 螢幕密度(density) / 160dpi
        // Pixel(像素） = Density(密度因子) * dp
        // ldpi Density(密度因子) = 120/160dpi = 0.75
        if (density <= 1.0f) {
            strIconSize = "97×111";
            // mdpi Density(密度因子) = 160/160dpi = 1.0
        } else if (density <= 1.5 && density > 1.0f) {
            strIconSize = "146×167";
            // hdpi Density(密度因子) = 240/160dpi = 1.5
        } else if (density <= 2.0f && density > 1.5) {
            strIconSize = "195×223";
            // xdpi Density(密度因子) = 320/160dpi = 2
        } else {
            strIconSize = "292×334";
        }

        // FCM
        String finalStrIconSize = strIconSize;
        // The token arrives asynchronously. A login started before this listener runs sends the
        // previously stored id, or "" on a first run. On failure nothing is stored.
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(task -> {
                    if (!task.isSuccessful()) {
                        Log.w("FCM", "Fetching token failed", task.getException());
                        return;
                    }

                    // token 就是 device token
                    regid = task.getResult();

                    // 存起來
                    registerInBackground(regid);
                });

        // Lifts every StrictMode thread check, so blocking disk or network calls on the main
        // thread are not flagged.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);


        initialize();
        setClickListen();

        // This editor is reused further down, in the branch that clears the stored server and
        // credentials.
        SharedPreferences.Editor editor = spfs.edit();
        editor.putString("iconsize", finalStrIconSize);
        editor.putFloat("density", density);
        editor.commit();

        // Auto-login. When encrypted credentials are stored, it reverses the Base64 and AES steps,
        // fills the fields and applies the same three checks as clickToLogin before sending the
        // request. The return skips the privacy dialog. If decoding throws, execution falls
        // through to the restore logic below.
        if (!spfs.getString("platformacc", "").equals("")) {//不為空
            try {
                byte[] decodeAcc = spfs.getString("platformacc", "").getBytes();
                byte[] decodeData = Base64.decode(decodeAcc, Base64.DEFAULT);
                byte[] deData = AESUtil.DecryptAES(decodeData);
                // A null decryption result becomes "". The inner null test can never be true,
                // because the outer test already excludes null.
                String strAcc = (deData != null) ? null == deData ? "" : new String(deData, "UTF-8") : "";
                etAccount.setText(strAcc.trim());

                byte[] decodePw = spfs.getString("platformpw", "").getBytes();
                decodeData = Base64.decode(decodePw, Base64.DEFAULT);
                deData = AESUtil.DecryptAES(decodeData);
                String strPw = (deData != null) ? null == deData ? "" : new String(deData, "UTF-8") : "";
                etPasswd.setText(strPw);
                // getString with a null default passes null to setText when a key is missing, and
                // the field then shows empty.
                etIP.setText(spfs.getString("platformip", null));
                etCode.setText(spfs.getString("platformpath", null));
                etPort.setText(spfs.getString("platformport", null));

                if (etAccount.getText().toString().length() == 0) {
                    Toast.makeText(LoginActivity.this, R.string.accountHint,
                            Toast.LENGTH_SHORT).show();
                } else if (etPasswd.getText().toString().length() == 0) {
                    Toast.makeText(LoginActivity.this, R.string.passwdHint,
                            Toast.LENGTH_SHORT).show();
                } else if (!NetworkUtils.isNetworkOpen(LoginActivity.this)) {
                    Toast.makeText(LoginActivity.this, "無網路服務", Toast.LENGTH_SHORT).show();
                } else {
                    String strIP = etIP.getText().toString();
                    if (etIP.getText().toString().equals("")) strIP = defaultIP;
                    else strIP = etIP.getText().toString();
                    String strPort = etPort.getText().toString();
                    if (etPort.getText().toString().equals("")) strPort = "8080";
                    else strPort = etPort.getText().toString();
                    String strPath = etCode.getText().toString() + "/nsst";
                    String strACC = etAccount.getText().toString();
                    String strPW = etPasswd.getText().toString();

                    if (pd == null)
                        pd = ProgressDialog.show(LoginActivity.this, null,
                                LoginActivity.this.getString(R.string.dataProcessing));

                    volleyNC.loginFirstServer(strACC, strPW, strIP, strPort,
                            strPath, spfs.getString("registration_id", ""), volleyResponseString, volleyResponseError);

                }
                return;
            } catch (Exception e) {
                Logger.d("顯示", "platformacc base64 error:" + e.getMessage());
            }
        }

        // Reached when no account is stored or decoding failed above. Here the stored string is
        // decrypted directly, without a Base64 decode first.
        byte[] decodeData = AESUtil.DecryptAES(spfs.getString("platformacc", "").getBytes());
        account = (decodeData != null) ? null == decodeData ? "" : new String(decodeData, StandardCharsets.UTF_8) : "";
        // When a remembered login exists (isChecked == 1), the fields are restored. Otherwise the
        // stored server and credential keys are blanked, so a later start has nothing to restore.
        if (spfs.getInt("isChecked", 0) == 1) {
            this.cbRemember.setChecked(true);
            etAccount.setText(account);
            decodeData = AESUtil.DecryptAES(spfs.getString("platformpw", "").getBytes());
            String strPw = (decodeData != null) ? null == decodeData ? "" : new String(decodeData, StandardCharsets.UTF_8) : "";
            etPasswd.setText(strPw.trim());
            etCode.setText(spfs.getString("platformpath", ""));
            etIP.setText(spfs.getString("platformip", ""));
            etPort.setText(spfs.getString("platformport", ""));
        } else {
            editor.putString("platformip", "");
            editor.putString("platformport", "");
            editor.putString("platformpath", "");
            editor.putString("platformacc", "");
            editor.putString("platformpw", "");
            editor.commit();
        }

        // Shown only on this path; a start that attempts auto-login returns before reaching it.
        showSecurityMessageDialog();

    }

    /**
     * Notification channels exist only from API 26 (O). Creating a channel whose id already exists
     * does not add a second one, so calling this on every onCreate is harmless.
     */
    private void createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(
                    "high_importance_channel", "Push Notification", NotificationManager.IMPORTANCE_HIGH);
            channel.setDescription("FCM Push");
            channel.enableLights(true);
            channel.enableVibration(true);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            NotificationManager manager = getSystemService(NotificationManager.class);
            manager.createNotificationChannel(channel);
        }
    }

    /**
     * volleyNC is created first because AdvertView's constructor takes it. The field lookups must
     * come after setContentView.
     */
    private void initialize() {
        volleyNC = new VolleyNetworkController(this);

        // 元件
        btLogin = (Button) this.findViewById(R.id.btLogin);
        btnLoginPublic = (Button) this.findViewById(R.id.btnLoginPublic);
        btnLogin2WayAudio = (Button) this.findViewById(R.id.btnLogin2WayAudio);
        btnLoginRegister = (Button) this.findViewById(R.id.btnLoginRegister);
        btnLoginForgetPassword = (Button) this.findViewById(R.id.btnLoginForgetPassword);
        showPort = (Button) this.findViewById(R.id.showPort);
        btQuickLogin = (Button) this.findViewById(R.id.btQuickLogin);
        btnLoginDisplyCode = (Button) this.findViewById(R.id.btnLoginDisplyCode);
        btnLoginMyself = (Button) this.findViewById(R.id.btnLoginMyself);
        btCancel = (Button) this.findViewById(R.id.btCancel);
        etCode = (EditText) this.findViewById(R.id.etCode);
        // Limits the code to 10 characters. The custom filter rejects an entire inserted chunk if
        // any character is in blockCharacterSet: pasting "ab#" inserts nothing. Returning null
        // accepts the input unchanged.
        etCode.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10), new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                for (int i = start; i < end; i++) {
                    if (blockCharacterSet.indexOf(source.charAt(i)) >= 0) {
                        return "";
                    }
                }
                return null;
            }
        }});
        etAccount = (EditText) this.findViewById(R.id.etAccount);
        // Same filtering as the code field, with a 20-character limit.
        etAccount.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20), new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                for (int i = start; i < end; i++) {
                    if (blockCharacterSet.indexOf(source.charAt(i)) >= 0) {
                        return "";
                    }
                }
                return null;
            }
        }});
        etPasswd = (EditText) this.findViewById(R.id.etPasswd);
        etIP = (EditText) this.findViewById(R.id.etIP);
        etPort = (EditText) this.findViewById(R.id.etPort);
        cbRemember = (CheckBox) this.findViewById(R.id.cbRemember);
        cbOftenUsed = (CheckBox) this.findViewById(R.id.cbOftenUsed);
        imageView1 = (ImageView) this.findViewById(R.id.imageView1);
        AdvertView = new AdvertView(this, volleyNC);
        // Both boxes start ticked on every launch, so each successful login sets isChecked and
        // adds to the often-used list unless the user unticks them.
        cbOftenUsed.setChecked(true);
        cbRemember.setChecked(true);

        // LinearLayout
        lAccount = (LinearLayout) this.findViewById(R.id.lAccount);
        lIP = (LinearLayout) this.findViewById(R.id.lIP);
        lPassword = (LinearLayout) this.findViewById(R.id.lPasswd);
        lPort = (LinearLayout) this.findViewById(R.id.lPort);
        lPath = (LinearLayout) this.findViewById(R.id.lPath);

        // The host row stays hidden, with an empty field, until clickToMyself reveals it; an empty
        // field means defaultIP is used.
        lIP.setVisibility(LinearLayout.GONE);
        etIP.setText("");
    }

    private void setClickListen() {
        btLogin.setOnClickListener(clickToLogin);
        btQuickLogin.setOnClickListener(clickToQuickLogin);
        imageView1.setOnClickListener(clickToWeb);
        btnLoginRegister.setOnClickListener(clickToLoginRegister);
        btnLoginForgetPassword.setOnClickListener(clickToLoginForgetPassword);
        btnLoginDisplyCode.setOnClickListener(clickToDisplyCode);
        btnLoginMyself.setOnClickListener(clickToMyself);
        btnLoginPublic.setOnClickListener(clickToLoginPublic);
        btCancel.setOnClickListener(clickToCancel);
        showPort.setOnClickListener(clickShowPort);
        // The two-way audio button is disabled and gets no listener.
        btnLogin2WayAudio.setEnabled(false);
    }

    /**
     * Builds the personal-data notice as a scrollable text view inside an alert dialog. Both
     * buttons start disabled and are enabled either when the user scrolls to the end or when the
     * text already fits. Agreeing just closes the dialog; cancelling also finishes the activity.
     */
    private void showSecurityMessageDialog() {

        // 自定義訊息
        AlertDialog.Builder customizeDialog =
                new AlertDialog.Builder(LoginActivity.this);
        customizeDialog.setTitle("蒐集個人資料告知事項");

        //set Custom View 讓 仲介訊息暫時可捲動
        ScrollView scrollView = new ScrollView(LoginActivity.this);
        TextView textView = new TextView(LoginActivity.this);
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT
        );
        textView.setText(R.string.securityMemo);
        textView.setLayoutParams(param);
        scrollView.addView(textView);
        customizeDialog.setView(scrollView);

        customizeDialog.setPositiveButton("同意", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        customizeDialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                finish();
            }
        });

        // getButton returns buttons only after the dialog is shown, so show() must come before the
        // buttons are disabled.
        AlertDialog dialog = customizeDialog.create();
        dialog.show();

        //讓按鈕暫時無效
        Button btnPos = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        Button btnNeg = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        btnPos.setEnabled(false);
        btnNeg.setEnabled(false);

        // 滑鼠捲到畫面最後一行
        scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                // Enables the buttons once the bottom of the text is within view. For example,
                // with 1200 px of text in a 400 px view, this happens when scrollY reaches 800.
                if (scrollView.getChildAt(0).getBottom() <= (scrollView.getHeight() + scrollView.getScrollY())) {
                    btnPos.setEnabled(true);
                    btnNeg.setEnabled(true);
                }
            }
        });

        // 判斷滾動條 是否出現
        scrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                //判斷 textView 的高度 是否有 scrollView 的高度高,有為出現後通知.
                if (scrollView.getChildAt(0).getHeight() <= scrollView.getHeight()) {
                    btnPos.setEnabled(true);
                    btnNeg.setEnabled(true);
                }
            }
        });


    }

    /**
     * Any RESULT_OK result is handled as a scan, whatever the requestCode; parseActivityResult's
     * return value is not used, and the text is read from SCAN_RESULT directly.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            // 接收到了掃瞄完成後返回的結果
            // 獲取解析結果
            IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
            // 掃描的內容
            String result = data.getStringExtra("SCAN_RESULT");
            // 解密需要 Base64 解密  &pwd= 為 Key
            String url = result;
            String[] value = url.split("&pwd=");
            if (value.length != 1) {
                byte[] decodeData = Base64.decode(Uri.decode(value[1]), Base64.DEFAULT);
                value = value[0].split("&uid=");
                strUID = value[1];
                value = value[0].split("/");
                strPath = value[3];
                value = value[2].split(":");
                strIP = value[0];
                strPort = value[1];
                // password stays "" if UTF-8 decoding fails; the login is still sent with the
                // empty password.
                password = "";
                try {
                    byte[] deData = AESUtil.DecryptAES(decodeData);
                    password = new String(deData, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                isQuikLogin = isQuikLogin ? false : true;
                // strUID is now non-empty, so a successful reply saves these scanned values rather
                // than the field text.
                loginServer(strIP, strPort, strPath, strUID, password);
            } else {
                CusToast.showToast(this, "QRcode讀取錯誤，請重新掃描");
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Same network check and lazy progress dialog as clickToLogin, but the server values come from
     * the caller, and "/nsst" is appended to the path here.
     */
    void loginServer(String strIP, String strPort, String strPath, String strACC, String strPW) {
        if (!NetworkUtils.isNetworkOpen(this)) {
            Toast.makeText(this, "無網路服務", Toast.LENGTH_SHORT).show();
        } else {
            if (pd == null)
                pd = ProgressDialog.show(LoginActivity.this, null,
                        LoginActivity.this.getString(R.string.dataProcessing));

            volleyNC.loginFirstServer(strACC, strPW, strIP, strPort,
                    strPath + "/nsst", spfs.getString("registration_id", ""), volleyResponseString, volleyResponseError);
        }
    }


    /**
     * Gets the stored registration ID, if there is one.
     *
     * @return registration ID, or empty string if there is no existing
     *         registration ID.
     */
    private String getRegistrationId() {
        final SharedPreferences prefs = getSharedPreferences("com.ixnevan.prefs",
                Context.MODE_PRIVATE);
        String registrationId = prefs.getString(PROPERTY_REG_ID, "");
        if (registrationId.isEmpty()) {
            return "";
        }
        return registrationId;
    }

    /**
     * Stores the given registration ID in the application's shared preferences.
     */
    private void registerInBackground(String res_id) {
        storeRegistrationId(res_id);
    }

    /**
     * Stores the registration ID in the application's
     * {@code SharedPreferences}.
     *
     * @param regId
     *            registration ID
     */
    private void storeRegistrationId(String regId) {

        Log.d("res_id", "res_id:" + regId);

        SharedPreferences prefs = getSharedPreferences("com.ixnevan.prefs",
                Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("registration_id", regId);
        editor.commit();
    }

    /**
     * Sends the id as the "add" query parameter of a GET request. Reading the response code forces
     * the request to complete, and any exception is only printed. The call blocks its thread until
     * the server answers or the connection fails.
     */
    private void sendRegisterId(String regId) {
        try {
            Log.d("", "regId = " + regId);
            String url = "http://registry.example:8080/Sample/AppList.php?add=" + regId;
            URL mURL = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) mURL.openConnection();
            conn.connect();
            conn.getResponseCode();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
