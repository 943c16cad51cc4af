/*
 * Shows the live state of two barriers and sends open and close commands for each. onCreate loads
 * a scaled banner from shared preferences, then initialize finds the views and builds the helper
 * bars, and setClickListen attaches the listeners. While the activity is resumed, a Handler loop
 * polls both barriers every 3000 ms through one shared response listener, which routes each reply
 * by its tag field. Per-barrier error listeners switch that barrier's row to a no-signal label.
 * Command buttons post to the settings endpoint and raise a dialog only when the server's result
 * is not 1.
 */
package com.ixnevan;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ixnevan.controller.VolleyNetworkController;
import com.ixnevan.module.UserInfo;
import com.ixnevan.util.ReceptionSelect;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class BarrierControl extends AppCompatActivity {
    UserInfo userInfo;
    /**
     * Opened in onCreate on the same preferences file that BottomView reads; it supplies the
     * density and the parts of the banner key.
     */
    private SharedPreferences spfs = null;


    private Dialog alert;

    /**
     * Each command response, the status response and the general error listener cancel this dialog
     * only when it is non-null and showing, so they work whether or not one was shown.
     */
    private ProgressDialog pd = null;
    private TextView tvBarrier1Open, tvBarrier1Close, tvBarrier1Out;
    private TextView tvBarrier2Open, tvBarrier2Close, tvBarrier2Out;
    private Button btnControl1Open, btnControl1Close;
    private Button btnControl2Open, btnControl2Close;
    private Button btnRefresh;

    VolleyNetworkController volleyNC;

    /**
     * Static so decodeBase64 can use it without an instance; onCreate overwrites it from the
     * "density" preference (default 1) before decoding the banner, and a call made before that
     * would scale with 1.0.
     */
    static float density = 1.0f;

    /**
     * Created once in onResume and reused; it drives the polling loop, and onPause clears every
     * callback and message on it to stop that loop.
     */
    Handler handler;


    /**
     * Wired to tvPageUp; closes this activity and returns to whatever is below it on the back
     * stack.
     */
    View.OnClickListener clickToPageUp = new View.OnClickListener() {
        public void onClick(View v) {
            BarrierControl.this.finish();
        }
    };

    /**
     * Decodes a Base64 banner and scales it to 360x49 dp using density. At density 2.0 the bitmap
     * is 720x98 px. If the bytes are not an image, decodeByteArray returns null and so does
     * this method.
     */
    public static Bitmap decodeBase64(String input) {
        byte[] decodedByte = Base64.decode(input, Base64.DEFAULT);

        Bitmap decoded_banner = BitmapFactory.decodeByteArray(decodedByte, 0, decodedByte.length);
        if (decoded_banner == null)
            return null;
        // The (int) casts truncate, so at density 1.5 the size is 540x73 px (49 * 1.5 = 73.5); the
        // false flag turns off bilinear filtering.
        Bitmap scaled = Bitmap.createScaledBitmap(decoded_banner, (int) (360 * density), (int) (49 * density), false);
        return scaled;
    }

    View.OnClickListener clickToShowInputDialog = new View.OnClickListener() {
        public void onClick(View v) {
            showInputDialog("請輸入會議名稱");
        }
    };

    /**
     * One listener serves all four command buttons, telling them apart by identity. Each click
     * posts an ID/Value pair to barrier/postBarrierSetting.php, with Value always "1" and the ID
     * choosing barrier and action. Each action has its own success listener, and all share
     * volleyResponseError.
     */
    View.OnClickListener clickToControl = new View.OnClickListener() {
        // These arrays are fields of the listener and are rebuilt on every click, so only the last
        // request's arrays remain.
        String[] key;
        String[] value;

        public void onClick(View v) {
            if (v.equals(btnControl1Open)) {
                key = new String[]{"ID", "Value"};
                value = new String[]{"JSON1001", "1"};
                volleyNC.postApiData(key, value, "barrier/postBarrierSetting.php", volleyResponseBarrier1Open, volleyResponseError);
            } else if (v.equals(btnControl1Close)) {
                key = new String[]{"ID", "Value"};
                value = new String[]{"JSON1002", "1"};
                volleyNC.postApiData(key, value, "barrier/postBarrierSetting.php", volleyResponseBarrier1Close, volleyResponseError);
            } else if (v.equals(btnControl2Open)) {
                key = new String[]{"ID", "Value"};
                value = new String[]{"JSON1003", "1"};
                volleyNC.postApiData(key, value, "barrier/postBarrierSetting.php", volleyResponseBarrier2Open, volleyResponseError);
            } else {
                key = new String[]{"ID", "Value"};
                value = new String[]{"JSON1004", "1"};
                volleyNC.postApiData(key, value, "barrier/postBarrierSetting.php", volleyResponseBarrier2Close, volleyResponseError);
            }
        }
    };

    /**
     * Requests both barriers once, outside the timed loop; setClickListen hides btnRefresh with
     * GONE, so a user can reach this only if that visibility changes.
     */
    View.OnClickListener clickToRefresh = new View.OnClickListener() {
        public void onClick(View v) {
            getBarrierStatus(1);
            getBarrierStatus(2);
        }
    };


    // 訂閱者方法，用於接收 目標Activity 選擇的會議 message
    // threadMode 可以選擇 PostThread、MainThread、BackgroundThread、Async
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiveMessage(ReceptionSelect msg) {
        Integer.parseInt(msg.getMessage());
        // Cancels only the dialog held in the alert field; showInputDialog keeps its dialog in a
        // local variable of the same name, so it does not set this field.
        if (alert != null)
            alert.cancel();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.barrier_control);

        // Lets content draw behind the system bars. The insets listener below then pads the root
        // content view by the bar sizes so nothing sits under them, and it returns the insets
        // unchanged so child views still receive them.
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });


        // dark status bar icons
        this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

        // status bar with color of white
        this.getWindow().setStatusBarColor(Color.WHITE);

        // The density read here drives decodeBase64's scaling, so it must be set before the banner
        // is decoded below.
        spfs = this.getSharedPreferences("com.ixnevan.prefs", Context.MODE_PRIVATE);
        density = spfs.getFloat("density", 1F);

        // Joins company id, company name and "top_bar", and the decode call appends "_bmp"; for
        // comid "7" and comname "X" the preference key is "7Xtop_bar_bmp".
        String tag = spfs.getString("comid", "") + spfs.getString("comname", "") + "top_bar";
        ImageView banner = (ImageView) this.findViewById(R.id.image_banner);
        Bitmap bmp = decodeBase64(spfs.getString(tag + "_bmp", ""));
        // If decoding gave null, setImageBitmap(null) leaves the banner empty rather than failing.
        banner.setImageBitmap(bmp);

        // initialize must run before setClickListen, which uses the button fields it fills; in the
        // other order the listener calls would hit null fields.
        initialize();
        setClickListen();

    }


    private void initialize() {
        // The controller is created here, again in onResume if null, and anew in every error
        // listener, so requests always go through whichever instance volleyNC holds at that
        // moment.
        volleyNC = new VolleyNetworkController(BarrierControl.this);
        userInfo = new UserInfo();

        // BottomView wires the bottom tab buttons in its constructor; neither it nor the HeadView
        // below is kept in a field.
        BottomView bottomView = new BottomView(BarrierControl.this);

        HeadView headView = new HeadView(BarrierControl.this, volleyNC, userInfo);

        tvBarrier1Open = (TextView) findViewById(R.id.tvBarrier1Open);
        tvBarrier1Close = (TextView) findViewById(R.id.tvBarrier1Close);
        tvBarrier1Out = (TextView) findViewById(R.id.tvBarrier1Out);

        tvBarrier2Open = (TextView) findViewById(R.id.tvBarrier2Open);
        tvBarrier2Close = (TextView) findViewById(R.id.tvBarrier2Close);
        tvBarrier2Out = (TextView) findViewById(R.id.tvBarrier2Out);

        btnControl1Open = (Button) findViewById(R.id.btnControl1Open);
        btnControl1Close = (Button) findViewById(R.id.btnControl1Close);

        btnControl2Open = (Button) findViewById(R.id.btnControl2Open);
        btnControl2Close = (Button) findViewById(R.id.btnControl2Close);

        btnRefresh = (Button) findViewById(R.id.btnRefresh);
        TextView tvTitle = (TextView) findViewById(R.id.tvTitle);

        tvTitle.setText("車道監控");
        tvTitle.setVisibility(View.VISIBLE);
    }

    private void setClickListen() {
        TextView button_page_up = (TextView) findViewById(R.id.tvPageUp);
        button_page_up.setOnClickListener(clickToPageUp);

        btnControl1Open.setOnClickListener(clickToControl);
        btnControl1Close.setOnClickListener(clickToControl);
        btnControl2Open.setOnClickListener(clickToControl);
        btnControl2Close.setOnClickListener(clickToControl);
        btnRefresh.setOnClickListener(clickToRefresh);
        // The listener is attached even though GONE removes the button from the layout, so showing
        // it again needs only a visibility change.
        btnRefresh.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        // Covers volleyNC being null before polling starts; in the normal flow onCreate has
        // already set it.
        if (volleyNC == null) {
            volleyNC = new VolleyNetworkController(BarrierControl.this);
        }

        super.onResume();

        // start polling the barrier status while the screen is in front
        if (handler == null) {
            handler = new Handler();
        }
        // Starts polling at once; because onPause removes all callbacks, each resume begins one
        // fresh loop rather than stacking a second one.
        getBarrierStatusAll();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (handler != null) {
            // Passing null removes every pending Runnable and message, which breaks the
            // self-rescheduling chain in getBarrierStatusAll.
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Queries both barriers, then reschedules itself every 3000 ms. onPause removes the
     * callback and onResume starts the loop again.
     */
    private void getBarrierStatusAll() {
        getBarrierStatus(1);
        getBarrierStatus(2);
        // Each run posts the next one, so the handler must exist before the first call, as
        // onResume ensures. Replies are not awaited, so a slow server can have requests from
        // several cycles in flight at once.
        handler.postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        getBarrierStatusAll();
                    }
                }, 3000);
    }

    /**
     * Maps tag 1 to "JSON147" and any other int to "JSON149", sends it as the "tag" query value,
     * and picks that barrier's error listener. Success for both goes to volleyResponseBarrier,
     * which reads the tag back from the reply.
     */
    private void getBarrierStatus(int tag) {
        String[] key;
        String[] value;

        key = new String[]{"tag"};
        value = new String[]{"JSON147"};

        if (tag == 1) {
            // Overwrites the initial value with the same string; the other branch replaces it with
            // "JSON149".
            value[0] = "JSON147";
            volleyNC.getApiData(key, value, "barrier/getBarrierStatus.php", volleyResponseBarrier,
                    volleyResponseError1);
        } else {
            value[0] = "JSON149";
            volleyNC.getApiData(key, value, "barrier/getBarrierStatus.php", volleyResponseBarrier,
                    volleyResponseError2);
        }
    }

    /**
     * Shared success listener expecting JSON with a string "tag" and an int "status". A reply with
     * an unknown tag changes no view, and bad JSON or a missing field is logged and skipped.
     */
    private Response.Listener<String> volleyResponseBarrier = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            try {
                JSONObject jObject = new JSONObject(response);
                String tag = jObject.getString("tag");
                int value = jObject.getInt("status");

                if (tag.equals("JSON147")) {
                    tvBarrier1Out.setVisibility(View.GONE);
                    // Status 0 shows the closed label; any other status, such as 1 or 2, shows the
                    // open label. INVISIBLE keeps the hidden label's space so the row does not
                    // shift, while the no-signal label is removed with GONE.
                    if (value == 0) {
                        tvBarrier1Open.setVisibility(View.INVISIBLE);
                        tvBarrier1Close.setVisibility(View.VISIBLE);
                    }
                    else {
                        tvBarrier1Open.setVisibility(View.VISIBLE);
                        tvBarrier1Close.setVisibility(View.INVISIBLE);
                    }
                }
                else if (tag.equals("JSON149")) {
                    tvBarrier2Out.setVisibility(View.GONE);
                    if (value == 0) {
                        tvBarrier2Open.setVisibility(View.INVISIBLE);
                        tvBarrier2Close.setVisibility(View.VISIBLE);
                    }
                    else {
                        tvBarrier2Open.setVisibility(View.VISIBLE);
                        tvBarrier2Close.setVisibility(View.INVISIBLE);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (pd != null && pd.isShowing())
                pd.cancel();
        }
    };

    /**
     * Handles the reply to the barrier 1 open command. The result field is read as a string and
     * parsed, so "1" counts as success and any other number, such as "0", opens the failure dialog
     * with pageFinish false, which keeps the page open. The three listeners below apply the same
     * rule.
     */
    private Response.Listener<String> volleyResponseBarrier1Open = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            try {
                JSONObject jObject = new JSONObject(response);
                int value = Integer.parseInt(jObject.getString("result"));
                if (value != 1)
                    showMessageDialog("操作失敗，請稍後再試!", false);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (pd != null && pd.isShowing())
                pd.cancel();
        }
    };

    private Response.Listener<String> volleyResponseBarrier1Close = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            try {
                JSONObject jObject = new JSONObject(response);
                int value = Integer.parseInt(jObject.getString("result"));
                if (value != 1)
                    showMessageDialog("操作失敗，請稍後再試!", false);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (pd != null && pd.isShowing())
                pd.cancel();
        }
    };

    private Response.Listener<String> volleyResponseBarrier2Open = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            try {
                JSONObject jObject = new JSONObject(response);
                int value = Integer.parseInt(jObject.getString("result"));
                if (value != 1)
                    showMessageDialog("操作失敗，請稍後再試!", false);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (pd != null && pd.isShowing())
                pd.cancel();
        }
    };

    private Response.Listener<String> volleyResponseBarrier2Close = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            try {
                JSONObject jObject = new JSONObject(response);
                int value = Integer.parseInt(jObject.getString("result"));
                if (value != 1)
                    showMessageDialog("操作失敗，請稍後再試!", false);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (pd != null && pd.isShowing())
                pd.cancel();
        }
    };

    /**
     * Shared by all four commands. It logs the message and replaces the controller so the next
     * request uses a new instance; no dialog is shown, so a failed command gives the user no
     * notice.
     */
    private Response.ErrorListener volleyResponseError = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            String volleyError = error.getMessage();
            Log.d("Volley", "VolleyError = " + volleyError);
            volleyNC = new VolleyNetworkController(BarrierControl.this);
            if (pd != null && pd.isShowing())
                pd.cancel();
        }
    };

    /**
     * Status error for barrier 1: hides both state labels with GONE and shows the no-signal label
     * in their place. The next successful poll hides that label again.
     */
    private Response.ErrorListener volleyResponseError1 = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            String volleyError = error.getMessage();
            Log.d("Volley", "VolleyError = " + volleyError);
            volleyNC = new VolleyNetworkController(BarrierControl.this);
            tvBarrier1Open.setVisibility(View.GONE);
            tvBarrier1Close.setVisibility(View.GONE);
            tvBarrier1Out.setVisibility(View.VISIBLE);
            tvBarrier1Out.setText("無訊號");
        }
    };

    /**
     * Same handling as volleyResponseError1, applied to barrier 2's labels.
     */
    private Response.ErrorListener volleyResponseError2 = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            String volleyError = error.getMessage();
            Log.d("Volley", "VolleyError = " + volleyError);
            volleyNC = new VolleyNetworkController(BarrierControl.this);
            tvBarrier2Open.setVisibility(View.GONE);
            tvBarrier2Close.setVisibility(View.GONE);
            tvBarrier2Out.setVisibility(View.VISIBLE);
            tvBarrier2Out.setText("無訊號");
        }
    };

    private void showInputDialog(String title) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        alertDialogBuilder.setTitle(title);

        final EditText edittext = new EditText(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        edittext.setLayoutParams(params);

        alertDialogBuilder.setView(edittext);

        // The empty listener is still needed so the dialog creates a positive button; the
        // OnShowListener below replaces its click handling.
        alertDialogBuilder.setPositiveButton("確認", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
            }
        });

        alertDialogBuilder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                InputMethodManager keyboard = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // Hides the keyboard using the EditText's window token before cancelling, so it
                // does not stay up after the dialog closes.
                keyboard.hideSoftInputFromWindow(edittext.getWindowToken(), 0);
                dialog.cancel();
            }
        });

        AlertDialog alert = alertDialogBuilder.create();
        // The positive button can only be fetched once the dialog is shown, so its handler is set
        // in onShow. Setting it directly on the Button replaces the builder's auto-dismiss, so
        // this handler hides the keyboard first and then dismisses.
        alert.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(final DialogInterface dialog) {
                Button b = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);
                b.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        InputMethodManager keyboard = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        keyboard.hideSoftInputFromWindow(edittext.getWindowToken(), 0);
                        dialog.dismiss();
                    }
                });
            }
        });

        // show alert dialog
        alert.show();
    }

    /**
     * Shows read-only text under a fixed title; both buttons only close the dialog.
     */
    private void showContentDialog(String content) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        alertDialogBuilder.setTitle("公設預約狀況");

        final TextView edittext = new TextView(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        edittext.setLayoutParams(params);
        edittext.setText(content);

        alertDialogBuilder.setView(edittext);

        alertDialogBuilder.setPositiveButton("確認", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
            }
        });

        alertDialogBuilder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        AlertDialog alert = alertDialogBuilder.create();
        // show alert dialog
        alert.show();
    }

    /**
     * Shows a message with one button. When pageFinish is true, that button also sets result code
     * 1 for the activity that started this one and finishes this screen.
     */
    private void showMessageDialog(String content, final boolean pageFinish) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        alertDialogBuilder.setTitle("柵欄控制");

        final TextView edittext = new TextView(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        edittext.setLayoutParams(params);
        edittext.setText(content);

        alertDialogBuilder.setView(edittext);

        alertDialogBuilder.setPositiveButton("確認", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                // Closes the dialog first, so it is not left attached when the activity finishes.
                arg0.cancel();
                if (pageFinish == true) {
                    setResult(1);
                    BarrierControl.this.finish();
                }
            }
        });

        AlertDialog alert = alertDialogBuilder.create();
        // show alert dialog
        alert.show();
    }
}
