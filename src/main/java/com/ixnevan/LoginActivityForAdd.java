/*
 * Runs a login screen that takes an account, a password, a connection code used as a URL path
 * segment, and an optional host and port, then logs in through
 * VolleyNetworkController.loginFirstServer. There are two ways in: the login button (clickToLogin)
 * and a QR scan that onActivityResult parses before calling loginServer. Both end in
 * volleyResponseString, which reads isQuikLogin to choose where to take the credentials it saves,
 * writes everything to the "com.ixnevan.prefs" preferences, and then posts to mHandler to open
 * HomePage. onCreate must run initialize and setClickListen before it restores saved credentials
 * into the views. A Firebase messaging token fetched at startup is stored under PROPERTY_REG_ID
 * and sent with every login request.
 */
package com.ixnevan;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.text.InputFilter;
import android.text.InputFilter.LengthFilter;
import android.text.Spanned;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewTreeObserver;
import android.view.Window;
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
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivityForAdd extends Activity {

    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    public static final String SENDER_ID = "YOUR_SENDER_ID";
    /**
     * Preference key under which storeRegistrationId saves the Firebase token; both login paths
     * read it back with "" as the fallback, so a login made before the token arrives sends an
     * empty id.
     */
    public static final String PROPERTY_REG_ID = "registration_id";
    private SharedPreferences spfs = null;
    private String regid;
    private Button btQuickLogin;

    private ProgressDialog pd = null;
    /**
     * Only onCreate writes this field, with the decrypted saved account; clickToLogin and
     * volleyResponseString declare locals with the same names, so these fields are not what they
     * send or store.
     */
    private String account = null;
    private String passwd = null;
    private String IP = null;
    private String Port = null;
    private String Path = null;
    /**
     * True while the port row is shown; clickShowPort toggles it, and clickToMyself resets it to
     * false when it hides the IP row, so the port row starts hidden the next time.
     */
    boolean isMyselfs = false;
    boolean isLogin = false;
    boolean isSetAcc = false;

    /**
     * Set to false by clickToLogin and to true by onActivityResult before each request;
     * volleyResponseString reads it to pick between the form fields and the scanned str* fields.
     */
    boolean isQuikLogin = false;
    private Button btLogin;
    private CheckBox cbRemember;
    private CheckBox cbOftenUsed;
    private Button btnLogin2WayAudio;

    private LinearLayout lAccount;
    private LinearLayout lIP;
    private LinearLayout lPassword;
    private LinearLayout lPort;
    private LinearLayout lPath;

    private EditText etAccount;
    private EditText etPasswd;
    private EditText etIP;
    private EditText etPort;

    private EditText etCode;

    private Button btnLoginPublic;
    //帳號快速登入
    private Button btnLoginDisplyCode;
    //顯示密碼
    private Button btnLoginMyself;
    //自行設定
    private Button btnLoginRegister;
    //會員註冊
    private Button btnLoginForgetPassword;
    //忘記密碼

    private Button btCancel;
    private Button showPort;
    private ImageView imageView1 = null;
    /**
     * Host used whenever etIP is empty, both for logins and for the register and forgot-password
     * URLs.
     */
    private String defaultIP = "203.0.113.10";
    /**
     * Characters rejected by the input filters on etCode and etAccount; any inserted text holding
     * one of them is dropped as a whole.
     */
    private String blockCharacterSet = "~!@#$%^&*()+|}{\":?><,;'[]";

    /*******************************
     * QR Code掃描用的動作
     ********************************/
    private IntentIntegrator intentIntegrator;

    /**
     * Values parsed from the last QR scan, kept in fields because the asynchronous
     * volleyResponseString needs them again to save them after a successful quick login.
     */
    String strIP, strPath, strPort, strUID, password;

    /**
     * Opens DetailWebView with a fixed page address under "_content" and the title "login".
     */
    OnClickListener clickToWeb = new OnClickListener() {
        @Override
        public void onClick(View arg0) {
            Bundle b = new Bundle();
            Intent intent = new Intent();
            b.putString("_content", "http://www.vendor.example/");
            b.putString("title", "login");
            intent.putExtras(b);
            intent.setClass(LoginActivityForAdd.this, DetailWebView.class);
            startActivity(intent);
        }
    };

    VolleyNetworkController volleyNC;

    /**
     * Starts true, so a successful login also writes the public* keys; each click of
     * btnLoginPublic flips it, and after an odd number of clicks the button shows the pressed
     * drawable and the flag is false.
     */
    boolean ifClickToLoginPublic = true;

    OnClickListener clickToLoginPublic = new OnClickListener() {
        @Override
        public void onClick(View arg0) {
            if (ifClickToLoginPublic)
                findViewById(R.id.btnLoginPublic).setBackgroundResource(R.drawable.btn_public_pressed);
            else
                findViewById(R.id.btnLoginPublic).setBackgroundResource(R.drawable.btn_public_normal);
            ifClickToLoginPublic = !ifClickToLoginPublic;
        }
    };

    OnClickListener clickToLoginRegister = new OnClickListener() {
        @Override
        public void onClick(View arg0) {
            Bundle b = new Bundle();
            Intent intent = new Intent();
            b.putString("_content", "mode=signUp");
            b.putString("_url", "http://" + (etIP.getText().toString().equals("") ? defaultIP : etIP.getText()) + ":"
                    + (etPort.getText().toString().equals("") ? "8080" : etPort.getText()) + "/"
                    + (etCode.getText().toString().equals("") ? "c047" : etCode.getText()) + "/nsst/mobile/login.php");
            b.putString("title", "postURL");
            b.putString("titleString", "註冊");
            intent.putExtras(b);
            intent.setClass(LoginActivityForAdd.this, DetailWebView.class);
            startActivity(intent);

        }
    };


    /**
     * Builds the same URL as clickToLoginRegister, with the same fallbacks, but posts
     * mode=forgotPassword and uses a different title.
     */
    OnClickListener clickToLoginForgetPassword = new OnClickListener() {
        @Override
        public void onClick(View arg0) {
            Bundle b = new Bundle();
            Intent intent = new Intent();
            b.putString("_content", "mode=forgotPassword");
            b.putString("_url", "http://" + (etIP.getText().toString().equals("") ? defaultIP : etIP.getText()) + ":"
                    + (etPort.getText().toString().equals("") ? "8080" : etPort.getText()) + "/"
                    + (etCode.getText().toString().equals("") ? "c047" : etCode.getText()) + "/nsst/mobile/login.php");
            b.putString("title", "postURL");
            b.putString("titleString", "忘記密碼");
            intent.putExtras(b);
            intent.setClass(LoginActivityForAdd.this, DetailWebView.class);
            startActivity(intent);

        }
    };


    OnClickListener clickToQuickLogin = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // When the camera permission is missing, this click only asks for it with request code
            // 1; scanning starts on a later click once the permission is granted.
            if (ContextCompat.checkSelfPermission(LoginActivityForAdd.this, android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(LoginActivityForAdd.this, new String[]{android.Manifest.permission.CAMERA}, 1);
            } else {
                intentIntegrator.initiateScan();
            }
        }
    };

    /**
     * Shows a success toast only when "status" is 1; any other status stays silent, and malformed
     * JSON or a missing "status" key shows the generic failure toast.
     */
    private Response.Listener<String> volleySettingSuccess = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            JSONObject jsonObj;
            Log.d("Volley", "onResponse = " + response);
            try {
                jsonObj = new JSONObject(response);
                if (jsonObj.getInt("status") == 1) {
                    Toast.makeText(LoginActivityForAdd.this, "設定成功", Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                Toast.makeText(LoginActivityForAdd.this, "登入失敗", Toast.LENGTH_SHORT).show();
            }
        }
    };


    OnClickListener clickToCancel = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Clears the code and port fields but not etIP.
            etAccount.setText("");
            etPasswd.setText("");
            etCode.setText("");
            etPort.setText("");
            // Removes only the saved encrypted account and password; "isChecked" and the platform
            // ip, port and path keys stay, so the next onCreate still restores the host fields.
            SharedPreferences.Editor editor = spfs.edit();
            editor.remove("platformacc");
            editor.remove("platformpw");
            editor.commit();
        }
    };
    boolean isDisplqy = false;

    OnClickListener clickToDisplyCode = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Each click swaps between plain and masked password display; isDisplqy records which
            // one is active.
            if (!isDisplqy)
                etPasswd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            else
                etPasswd.setTransformationMethod(PasswordTransformationMethod.getInstance());
            isDisplqy = !isDisplqy;
        }
    };
    boolean isMyself = false;
    OnClickListener clickToMyself = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Opening shows the IP row and the port toggle button; closing hides both and also
            // hides the port row if clickShowPort had opened it.
            if (!isMyself) {
                showPort.setVisibility(TextView.VISIBLE);
                lIP.setVisibility(View.VISIBLE);
            } else {
                showPort.setVisibility(TextView.GONE);
                lIP.setVisibility(View.GONE);
                if (isMyselfs) {
                    lPort.setVisibility(TextView.GONE);
                    isMyselfs = false;
                }
            }
            isMyself = !isMyself;
        }
    };

    OnClickListener clickShowPort = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!isMyselfs)
                lPort.setVisibility(TextView.VISIBLE);
            else
                lPort.setVisibility(TextView.GONE);
            isMyselfs = !isMyselfs;
        }
    };

    OnClickListener clickToLogin = new OnClickListener() {
        @Override
        public void onClick(View v) {
            spfs.edit();

            // Checks run in order (account, then password, then network), and only the first
            // failure is reported.
            if (etAccount.getText().toString().length() == 0) {
                Toast.makeText(LoginActivityForAdd.this, R.string.accountHint,
                        Toast.LENGTH_SHORT).show();
            } else if (etPasswd.getText().toString().length() == 0) {
                Toast.makeText(LoginActivityForAdd.this, R.string.passwdHint,
                        Toast.LENGTH_SHORT).show();
            } else if (!NetworkUtils.isNetworkOpen(LoginActivityForAdd.this)) {
                Toast.makeText(LoginActivityForAdd.this, "無網路服務", Toast.LENGTH_SHORT).show();
            } else {
                // Local IP and Port shadow the fields; an empty IP becomes defaultIP and an empty
                // port becomes "8080".
                String IP = etIP.getText().toString();
                IP = (etIP.getText().toString().equals(""))
                        ? defaultIP : IP;

                String Port = etPort.getText().toString();
                Port = (etPort.getText().toString().equals(""))
                        ? "8080" : Port;

                // The server path is the connection code plus "/nsst"; an empty code gives
                // "/nsst".
                String Path = etCode.getText().toString() + "/nsst";
                String account = etAccount.getText().toString();
                String password = etPasswd.getText().toString();

                // The progress dialog is created only when pd is still null; the response and
                // error listeners cancel it.
                if (pd == null) {
                    pd = ProgressDialog.show(LoginActivityForAdd.this, null,
                            getString(R.string.dataProcessing));
                }

                isQuikLogin = false;
                volleyNC.loginFirstServer(account, password, IP, Port, Path, spfs.getString(PROPERTY_REG_ID, ""),
                        volleyResponseString, volleyResponseError);
            }
        }
    };

    /**
     * Network or HTTP errors from loginFirstServer land here: a failure toast, and the progress
     * dialog is closed if it is showing.
     */
    private Response.ErrorListener volleyResponseError = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            Toast.makeText(LoginActivityForAdd.this, "登入失敗", Toast.LENGTH_SHORT).show();
            if (pd != null && pd.isShowing())
                pd.cancel();
        }
    };

    private Response.Listener<String> volleyResponseString = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            Logger.d("獲得資料", "login response : " + response);
            JSONObject jsonObj;
            try {
                jsonObj = new JSONObject(response);
                // Only status 1 counts as success; every other value goes to the else branch,
                // which shows the server's message.
                if (jsonObj.getInt("status") == 1) {
                    SharedPreferences.Editor editor = spfs.edit();
                    String COMID = jsonObj.getString("comid");
                    String USER = jsonObj.getString("userid");
                    String userName = jsonObj.getString("name");
                    String COMNAME = jsonObj.getString("comname");
                    new UserInfo(COMID, USER);

                    editor.putString("comid", COMID);
                    editor.putString("userid", USER);
                    editor.putString("username", userName);
                    editor.putString("comname", COMNAME);
                    // The host values are read again from the fields rather than taken from the
                    // request; Path here is the bare code without "/nsst", because platformurl
                    // below appends "/nsst/mobile/".
                    String IP = etIP.getText().toString();
                    String Port = etPort.getText().toString();
                    Port = (etPort.getText().toString().equals(""))
                            ? "8080" : Port;
                    String Path = etCode.getText().toString();
                    IP = (etIP.getText().toString().equals(""))
                            ? defaultIP : IP;
                    // "isChecked" is written only when the box is checked; when it is unchecked
                    // the key keeps whatever value it had before.
                    if (cbRemember.isChecked())
                        editor.putInt("isChecked", 1);
                    // Writes back the current value, or 0 when the key is absent, so the key
                    // exists after every successful login.
                    editor.putInt("advert_num", spfs.getInt("advert_num", 0));

                    String account, password;

                    // For a quick login the scanned values replace the field values; strPath, like
                    // the field code, carries no "/nsst".
                    if (isQuikLogin) {
                        IP = strIP;
                        Path = strPath;
                        Port = strPort;
                        account = strUID;
                        password = LoginActivityForAdd.this.password;
                    } else {
                        account = etAccount.getText().toString();
                        password = etPasswd.getText().toString();
                    }

                    editor.putString("platformip", IP);
                    editor.putString("platformport", Port);
                    editor.putString("platformpath", Path);
                    byte[] stringAccByte = account.getBytes();
                    byte[] stringPwByte = password.getBytes();
                    // Each value is AES-encrypted through AESUtil and then Base64-encoded for
                    // storage; onCreate reverses this with Base64.decode and AESUtil.DecryptAES.
                    String encryptionAcc = Base64.encodeToString(AESUtil.EncryptAES(stringAccByte), Base64.DEFAULT);
                    String encryptionPw = Base64.encodeToString(AESUtil.EncryptAES(stringPwByte), Base64.DEFAULT);

                    editor.putString("platformacc", encryptionAcc);
                    editor.putString("platformpw", encryptionPw);
                    String tempURL = "http://" + IP + ":" + Port + "/" + Path
                            + "/nsst/mobile/";
                    editor.putString("platformurl", tempURL);
                    // Per-account entries are keyed by COMNAME + "_" + account, and
                    // "cbOftenUsed_comname_acc" keeps a comma-terminated index of those prefixes.
                    if (cbOftenUsed.isChecked()) {
                        editor.putInt(IP + "_" + account, 1);
                        editor.putString(COMNAME + "_" + account + "_ip", IP);
                        editor.putString(COMNAME + "_" + account + "_port", Port);
                        editor.putString(COMNAME + "_" + account + "_path", Path);
                        editor.putString(COMNAME + "_" + account + "_acc", account);
                        editor.putString(COMNAME + "_" + account + "_pw", encryptionPw);
                        editor.putString(COMNAME + "_" + account + "_comname", COMNAME);

                        String tmpA = spfs.getString("cbOftenUsed_comname_acc", "");
                        // The index is appended to only when the pair is not already in it:
                        // starting empty, logging in as bob at company A gives "A_bob,", and then
                        // amy at company B gives "A_bob,B_amy,".
                        if (-1 == tmpA.indexOf(COMNAME + "_" + account)) {
                            tmpA += COMNAME + "_" + account + ",";
                            editor.putString("cbOftenUsed_comname_acc", tmpA);
                        }
                    }
                    // Saved only while the public toggle is still in its initial state or has been
                    // clicked an even number of times.
                    if (ifClickToLoginPublic) {
                        editor.putString("publicacc", account);
                        editor.putString("publicpw", encryptionPw);
                        editor.putString("publicip", IP);
                        editor.putString("publicport", Port);
                        editor.putString("publicpath", Path);
                    }
                    // Records the company and account pair of the most recent successful login.
                    editor.putString("comname_acc",COMNAME+"_"+ account);
                    // Without a "type" in the response the account's type is stored as "user".
                    if (jsonObj.has("type")) {
                        editor.putString(COMNAME + "_" + account + "_type", jsonObj.getString("type"));
                    } else
                        editor.putString(COMNAME + "_" + account + "_type", "user");
                    // commit writes synchronously, so every key is stored before mHandler starts
                    // HomePage, which may read them.
                    editor.commit();
                    // Inside this branch the status is always 1, so mHandler takes its success
                    // path.
                    mHandler.obtainMessage(jsonObj.getInt("status"), "").sendToTarget();
                } else {
                    if (pd != null && pd.isShowing())
                        pd.cancel();
                    // If the response has no "message" key, getString throws, and the catch below
                    // shows the generic failure toast instead.
                    Toast.makeText(LoginActivityForAdd.this, jsonObj.getString("message"), Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                Toast.makeText(LoginActivityForAdd.this, "登入失敗", Toast.LENGTH_SHORT).show();
                e.printStackTrace();
                if (pd != null && pd.isShowing())
                    pd.cancel();
            }
        }
    };

    /**
     * Created with the no-argument Handler constructor, so it is bound to the looper of the thread
     * that builds the activity; it closes the progress dialog before acting on msg.what.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (pd != null && pd.isShowing())
                pd.cancel();
            // On status 1 it opens HomePage with CLEAR_TOP and an empty bundle, then finishes this
            // screen so it leaves the back stack.
            if (msg.what == 1) {
                Intent intent = new Intent();
                Bundle b = new Bundle();
                intent.putExtras(b);
                intent.setClass(LoginActivityForAdd.this, HomePage.class);
                intent.setFlags(intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            } else {
                Toast.makeText(LoginActivityForAdd.this, "登入失敗", Toast.LENGTH_SHORT).show();
            }
        }
    };

    private ArrayList<BitmapInfo> bitmapInfoList;
    private ViewPager mViewPager;
    private List<View> views;
    private int currentIndex;
    private ImageView[] dots;
    private ViewPager vp;
    CodeScanner cs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Lays content out edge to edge, then pads the root content view by the system bar insets
        // so nothing sits under the status or navigation bar.
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });

        Window window = getWindow();
        // Dark status bar icons on a white status bar.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        window.setStatusBarColor(Color.WHITE);

        // The scan integrator is built once here; clickToQuickLogin reuses it to start each scan.
        intentIntegrator = new IntentIntegrator(this).setBeepEnabled(false);

        /*******************************
         * 抓手機寬長
         ********************************/

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        float density = dm.density;
        int densityDpi = dm.densityDpi;
        Logger.i("寬度", String.valueOf(width));
        Logger.i("高度", String.valueOf(height));
        Logger.i("密度", String.valueOf(density));
        Logger.i("DPI", String.valueOf(densityDpi));

        /*******************************
         * 預抓按鈕大小
         ********************************/
        String iconSize = "292×334";
        // Buckets the screen density: at most 1 gives 97×111, up to 1.5 gives 146×167, up to 2
        // gives 195×223, and anything higher keeps 292×334 (density 2.75 gives 292×334). The
        // result is stored under "iconsize".
        if (density <= 1)
            iconSize = "97×111";
        else if (density <= 1.5 && density > 1)
            iconSize = "146×167";
        else if (density <= 2 && density > 1.5)
            iconSize = "195×223";


        // Allows network and disk access on the main thread
        // that would normally trigger a StrictMode violation.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        // The token listener below, which the Firebase task API runs on the main thread by
        // default, ends in the blocking HTTP call in sendRegisterId.
        StrictMode.setThreadPolicy(policy);
        spfs = getSharedPreferences("com.ixnevan.prefs", MODE_PRIVATE);
        // The token arrives asynchronously after onCreate returns; a failed fetch is only logged,
        // and nothing is stored under PROPERTY_REG_ID.
        FirebaseMessaging.getInstance().getToken()
            .addOnCompleteListener(task -> {
                if (!task.isSuccessful()) {
                    Log.w("FCM", "Fetching token failed", task.getException());
                    return;
                }
                // 取得裝置專屬的 token，等同於從前的 registration_id
                String token = task.getResult();
                registerInBackground(token);
            });
        // initialize must run before setClickListen and before the restore below, because both use
        // the views it looks up.
        initialize();
        setClickListen();

        SharedPreferences.Editor editor = spfs.edit();
        editor.putString("iconsize", iconSize);
        editor.putFloat("density", density);
        editor.commit();
        byte[] encryptedAcc = Base64.decode(spfs.getString("platformacc", ""),
                Base64.DEFAULT);
        byte[] decryptedAcc = AESUtil.DecryptAES(encryptedAcc);
        try {
            // UTF-8 is always supported, so the RuntimeException is only there to satisfy the
            // checked exception.
            account = new String(decryptedAcc, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }

        int remember = spfs.getInt("isChecked", 0);
        byte[] encryptedPw = Base64.decode(spfs.getString("platformpw", ""),
                Base64.DEFAULT);

        byte[] decryptedPw = AESUtil.DecryptAES(encryptedPw);
        String decryptedPwString;
        try {
            decryptedPwString = new String(decryptedPw, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }

        // With "isChecked" set to 1 the form is refilled from preferences; this overrides the etIP
        // clearing done in initialize.
        if (remember == 1) {
            cbRemember.setChecked(true);
            etAccount.setText(account);
            etPasswd.setText(decryptedPwString);
            etCode.setText(spfs.getString("platformpath", ""));
            etIP.setText(spfs.getString("platformip", ""));
            etPort.setText(spfs.getString("platformport", ""));
        } else {
            // Otherwise the saved host and credentials are blanked, reusing the editor that was
            // committed above.
            editor.putString("platformip", "");
            editor.putString("platformport", "");
            editor.putString("platformpath", "");
            editor.putString("platformacc", "");
            editor.putString("platformpw", "");
            editor.commit();
        }

        // The consent dialog is shown last, over the restored form; declining it finishes the
        // activity.
        showSecurityMessageDialog();
    }

    private void initialize() {
        volleyNC = new VolleyNetworkController(this);

        btLogin = (Button) findViewById(R.id.btLogin);
        btnLoginPublic = (Button) findViewById(R.id.btnLoginPublic);
        btnLogin2WayAudio = (Button) findViewById(R.id.btnLogin2WayAudio);
        btnLoginRegister = (Button) findViewById(R.id.btnLoginRegister);
        btnLoginForgetPassword = (Button) findViewById(R.id.btnLoginForgetPassword);
        showPort = (Button) findViewById(R.id.showPort);
        btQuickLogin = (Button) findViewById(R.id.btQuickLogin);
        btnLoginDisplyCode = (Button) findViewById(R.id.btnLoginDisplyCode);
        btnLoginMyself = (Button) findViewById(R.id.btnLoginMyself);
        btCancel = (Button) findViewById(R.id.btCancel);

        // 連線碼最大字數 10
        etCode = (EditText) findViewById(R.id.etCode);
        // The length filter runs first, then the character filter; returning "" rejects the whole
        // inserted text and null accepts it, so pasting "ab#c" inserts nothing.
        etCode.setFilters(new InputFilter[]{new LengthFilter(10), new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end,
                                       Spanned dest, int dstart, int dend) {
                for (int i = start; i < end; i++) {
                    if (blockCharacterSet.indexOf(source.charAt(i)) >= 0) {
                        return "";
                    }
                }
                return null;
            }
        }});

        // 帳號最大字數 20
        etAccount = (EditText) findViewById(R.id.etAccount);
        // Same character filter as etCode, but with a 20-character limit.
        etAccount.setFilters(new InputFilter[]{new LengthFilter(20), new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end,
                                       Spanned dest, int dstart, int dend) {
                for (int i = start; i < end; i++) {
                    if (blockCharacterSet.indexOf(source.charAt(i)) >= 0) {
                        return "";
                    }
                }
                return null;
            }
        }});

        etPasswd = (EditText) findViewById(R.id.etPasswd);
        etIP = (EditText) findViewById(R.id.etIP);
        etPort = (EditText) findViewById(R.id.etPort);
        cbRemember = (CheckBox) findViewById(R.id.cbRemember);
        cbOftenUsed = (CheckBox) findViewById(R.id.cbOftenUsed);
        imageView1 = (ImageView) findViewById(R.id.imageView1);

        // Both boxes default to checked, so a first login both remembers the credentials and adds
        // the account to the often-used list.
        cbOftenUsed.setChecked(true);
        cbRemember.setChecked(true);

        lAccount = (LinearLayout) findViewById(R.id.lAccount);
        lIP = (LinearLayout) findViewById(R.id.lIP);
        lPassword = (LinearLayout) findViewById(R.id.lPasswd);

        lPort = (LinearLayout) findViewById(R.id.lPort);
        lPath = (LinearLayout) findViewById(R.id.lPath);

        // The IP row starts hidden and empty, so logins use defaultIP until clickToMyself reveals
        // the row.
        lIP.setVisibility(View.GONE);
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
        // The two-way audio button gets no listener and stays disabled.
        btnLogin2WayAudio.setEnabled(false);
    }

    /**
     * Shows the personal-data notice in a scrollable dialog whose buttons stay disabled until the
     * text has been scrolled to the end, or until it fits without scrolling.
     */
    private void showSecurityMessageDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("蒐集個人資料告知事項");
        // 創建 ScrollView 作為對話框的內容視圖

        final ScrollView scrollView = new ScrollView(this);


// 創建 TextView 作為文字內容
        TextView tv = new TextView(this);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT
        );
        tv.setText(R.string.securityMemo);
        tv.setLayoutParams(layoutParams);

// 將 TextView 添加到 ScrollView 中
        scrollView.addView(tv);

// 將 ScrollView 設置為對話框的內容視圖
        builder.setView(scrollView);

// 添加 "同意" 按钮
        builder.setPositiveButton("同意", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 點擊 "同意" 按钮后关闭对话框
                dialog.cancel();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 点击 "取消" 按钮后关闭对话框并结束页面
                dialog.cancel();
                finish();
            }
        });

// 創建對話框
        AlertDialog dialog = builder.create();
// 顯示對話框
        dialog.show();
        // getButton returns the buttons only after show() has run, so this lookup must come after
        // it.
        Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        Button negativeButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
// 初始設定為 disable
        positiveButton.setEnabled(false);
        negativeButton.setEnabled(false);

// 設置 ScrollViewScrollListener
        scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                // Enables both buttons once the text's bottom edge is within the visible area: a
                // text bottom of 2000 with a height of 800 and scrollY 1200 gives 2000 ≤ 2000. The
                // buttons are never disabled again.
                if (scrollView.getChildAt(0).getBottom() <= scrollView.getHeight() + scrollView.getScrollY()) {
                    // 已滾動到底部
                    positiveButton.setEnabled(true);
                    negativeButton.setEnabled(true);
                }
            }
        });

// GlobalLayoutListener 確保在初始載入和內容大小變更時進行檢查
        scrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Covers text short enough that no scroll event would ever fire; this check runs
                // again on every layout pass.
                if (scrollView.getChildAt(0).getHeight() <= scrollView.getHeight()) {
                    // 內容不足以滾動
                    positiveButton.setEnabled(true);
                    negativeButton.setEnabled(true);
                }

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Any OK result is treated as a scan, whatever the requestCode; the scanned text is read
        // straight from the "SCAN_RESULT" extra.
        if (resultCode == Activity.RESULT_OK) {
            // 取得解析結果
            IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
            String content = intent.getStringExtra("SCAN_RESULT");
            String[] accAndPw = content.split("&pwd=");

            // A result without "&pwd=" gives a single element and only shows the rescan toast.
            if (accAndPw.length != 1) {
                byte[] encryptedPw = Base64.decode(Uri.decode(accAndPw[1]), Base64.DEFAULT);

                String[] encAddress = accAndPw[0].split("&uid=");
                strUID = encAddress[1];
                String[] tmp1 = encAddress[0].split("/");
                strPath = tmp1[3];

                String[] url = tmp1[2].split(":");
                strIP = url[0];
                strPort = url[1];
                password = "";

                // The password goes through URL decoding, then Base64, then AESUtil.DecryptAES; if
                // the UTF-8 conversion fails it stays "".
                byte[] decryptedPw = AESUtil.DecryptAES(encryptedPw);
                try {
                    password = new String(decryptedPw, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                // Must be set before the request, because volleyResponseString reads it to store
                // the scanned values rather than the form fields.
                isQuikLogin = true;
                loginServer(strIP, strPort, strPath, strUID, password);
            } else {
                CusToast.showToast(this, "QRcode讀取錯誤，請重新掃描");
            }
        }
        // The super call is made for every result, including ones that were not OK.
        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * Shared by the QR path: it appends "/nsst" to the path just as clickToLogin does, but leaves
     * isQuikLogin for the caller to set.
     */
    void loginServer(String IP, String Port, String path, String account, String password) {
        if (!NetworkUtils.isNetworkOpen(this)) {
            Toast.makeText(this, "無網路服務", Toast.LENGTH_SHORT).show();
            return;
        }

        if (pd == null) {
            pd = ProgressDialog.show(this, null,
                    getString(R.string.dataProcessing));
        }

        volleyNC.loginFirstServer(account, password, IP, Port, path + "/nsst", spfs.getString(PROPERTY_REG_ID, ""),
                volleyResponseString, volleyResponseError);
    }


    /**
     * Returns the stored token, or "" when none has been saved.
     */
    private String getRegistrationId() {
        final SharedPreferences prefs = getSharedPreferences("com.ixnevan.prefs", MODE_PRIVATE);
        String registrationId = prefs.getString(PROPERTY_REG_ID, "");
        if (registrationId.isEmpty()) {
            return "";
        }
        return registrationId;
    }

    /**
     * Runs on the calling thread: it first sends the token to the push server, then stores it, and
     * the store happens even when the send fails.
     */
    private void registerInBackground(String id) {
        regid = id;
        sendRegisterId(regid);
        storeRegistrationId(regid);
    }

    /**
     * commit writes synchronously, so the next login read of PROPERTY_REG_ID sees the new token.
     */
    private void storeRegistrationId(String id) {
        final SharedPreferences prefs = getSharedPreferences("com.ixnevan.prefs", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PROPERTY_REG_ID, id);
        editor.commit();
    }

    /**
     * A GET with the token as the "add" query value; getResponseCode makes the request actually
     * complete, the response body is ignored, and any exception is printed and swallowed.
     */
    private void sendRegisterId(String id) {
        try {
            URL url = new URL("http://push.example:8080/Sample/AppList.php?add=" + id);
            HttpURLConnection con = (HttpURLConnection) url.openConnection();
            con.connect();
            con.getResponseCode();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
