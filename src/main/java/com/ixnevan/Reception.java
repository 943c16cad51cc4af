/*
 * A screen where a visitor books an appointment with a host. onCreate reads the screen density and
 * a Base64 banner image from shared preferences, then initialize registers with EventBus and
 * requests the host list, which volleyResponseGuest stores in userList. The host picker dialog
 * shows and filters userList, and a ReceptionSelect event matches the chosen row back to a host
 * id. The date and hour pickers fill read-only fields, and the send button checks every field
 * before posting a JSON booking. Around each request, the shared progress dialog is shown and the
 * send button disabled; the response and error listeners undo both.
 */
package com.ixnevan;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ixnevan.adapter.ReceptionDialogAdapter;
import com.ixnevan.controller.VolleyNetworkController;
import com.ixnevan.module.ReceptionUser;
import com.ixnevan.module.UserInfo;
import com.ixnevan.util.FrontPageLayoutDivider;
import com.ixnevan.util.HourPickerDialog;
import com.ixnevan.util.ReceptionSelect;

import java.util.ArrayList;
import java.util.Calendar;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Reception extends AppCompatActivity {
    /**
     * Assigned in onCreate before initialize runs, because initialize reads the stored user id
     * from it to build the host-list request.
     */
    private SharedPreferences spfs = null;
    /**
     * Text saved from the input dialog; it is also that dialog's starting text, so the last
     * confirmed entry reappears when the dialog opens again.
     */
    private String orderDesc = "";
    /**
     * A single progress dialog, created on first use and then reused for the host-list request and
     * each booking request.
     */
    private ProgressDialog pd = null;
    /**
     * Rebuilt by the error listener after any failed request, and by onResume when it is null.
     */
    VolleyNetworkController volleyNC;
    UserInfo userInfo;

    /**
     * Filled by volleyResponseGuest and shared by reference with the host dialog's adapter and
     * with receiveMessage, which searches it.
     */
    private ArrayList<ReceptionUser> userList = new ArrayList<>();
    /**
     * Stays empty until receiveMessage selects a host; an empty value blocks submission in
     * clickToOrder.
     */
    private String userid = "";

    private EditText etDate, etTime, etName, etPhoneNo, etPersonCnt, etEmail;
    private TextView spUser;
    private Spinner spinnerUser;
    Button btSendOrder;

    View.OnClickListener clickToPageUp = new View.OnClickListener() {
        @Override
        public void onClick(View v) { finish(); }
    };

    //弹出输入对话框
    View.OnClickListener clickToShowInputDialog = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showInputDialog("請輸入會議名稱");
        }
    };

    //跳出选择日期对话框
    View.OnClickListener clickToSelectDate = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Calendar calendar = Calendar.getInstance();
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH);
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            DatePickerDialog dlg = new DatePickerDialog(Reception.this, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                    // DatePicker months start at zero, so month index 2 is shown as 3, and no
                    // field is zero-padded, giving text such as year-3-5.
                    int mn = month + 1;
                    etDate.setText(year + "-" + mn + "-" + dayOfMonth);
                }
            }, year, month, day);
            dlg.show();
        }
    };

    /**
     * -1 means "not yet picked"; clickToOrder treats any negative value as a missing visit time.
     */
    int startHour = -1, endHour = -1;

    //跳出选择时间区间对话框
    View.OnClickListener clickToSelectTime = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The first picker starts at the current hour, and the hours are stored only when
            // picked. The end picker starts at whatever start hour was chosen.
            Calendar calendar = Calendar.getInstance();
            int nowHour = calendar.get(Calendar.HOUR_OF_DAY);
            // The start picker opens at the current hour, and the end picker opens only after a
            // start hour is chosen.
            HourPickerDialog dlg1 = new HourPickerDialog(Reception.this,
                    new HourPickerDialog.OnHourSetListener() {
                        @Override
                        public void onHourSet(int hourOfDay) {
                            startHour = hourOfDay;
                            HourPickerDialog dlg2 = new HourPickerDialog(Reception.this,
                                    new HourPickerDialog.OnHourSetListener() {
                                        @Override
                                        public void onHourSet(int hourOfDay2) {
                                            endHour = hourOfDay2;
                                            // For example, start 9 and end 17 give the text "9:00
                                            // ~ 17:00"; the request itself uses the padded forms
                                            // built in clickToOrder.
                                            etTime.setText(startHour + ":00 ~ " + endHour + ":00");
                                        }
                                    }, "結束時間", startHour);
                            dlg2.show();
                        }
                    }, "起始時間", nowHour);
            dlg1.show();
        }
    };

    //訪客預約送出
    View.OnClickListener clickToOrder = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            //取得訪客資料
            String orderDate = etDate.getText().toString().trim();  //來訪日期
            // Prefixing "0" and later keeping the last two characters gives two-digit hours: 9
            // becomes "09" and 17 becomes "017", then "17".
            String etSHour = "0" + startHour;
            String etEHour = "0" + endHour;
            String visitName = etName.getText().toString().trim();  //訪客姓名
            String visitCellPhone = etPhoneNo.getText().toString().trim();  //訪客電話
            String visitEmail = etEmail.getText().toString().trim(); //電子郵件
            String visitCount = etPersonCnt.getText().toString().trim();  //來訪人數

            //訪客等待確認事項
            String checkStr = "";
            if (userid.length() == 0)
                checkStr = "受訪者";
            if (orderDate.length() == 0) {
                if (checkStr.length() > 0) checkStr += "、";
                checkStr += "來訪日期";
            }
            if (startHour < 0 || endHour < 0) {
                if (checkStr.length() > 0) checkStr += "、";
                checkStr += "來訪時間";
            }
            if (visitName.length() == 0) {
                if (checkStr.length() > 0) checkStr += "、";
                checkStr += "訪客姓名";
            }
            if (visitCellPhone.length() == 0) {
                if (checkStr.length() > 0) checkStr += "、";
                checkStr += "訪客電話";
            }
            if (visitCount.length() == 0) {
                if (checkStr.length() > 0) checkStr += "、";
                checkStr += "來訪人數";
            }
            if (visitEmail.length() == 0) {
                if (checkStr.length() > 0) checkStr += "、";
                checkStr += "電子信箱";
            }

            // If anything is missing, the message dialog is opened with endFunction false, so the
            // form stays open and no request is sent.
            if (checkStr.length() > 0) {
                checkStr = "請確認 " + checkStr + " 輸入資料正確!";
                showMessageDialog(checkStr, false);
                return;
            }

            if (pd == null) {
                pd = ProgressDialog.show(Reception.this, null, getString(R.string.dataProcessing));
            } else
                pd.show();

            // Blocks repeat submissions. The order listener, the error listener or the catch block
            // below makes the button clickable again.
            btSendOrder.setClickable(false);
            //訪客資料傳回
            try {
                //建立 JSONArray 物件
                JSONArray jarr = new JSONArray();
                // Sends the time range as a two-element array, for example ["09:00","17:00"].
                jarr.put(etSHour.subSequence(etSHour.length()-2, etSHour.length()) + ":00");
                jarr.put(etEHour.subSequence(etEHour.length()-2, etEHour.length()) + ":00");

                JSONObject json = new JSONObject();
                json.put("mode", "saveGuestApply");
                json.put("user_id", userid);
                json.put("reserve_date", orderDate);
                json.put("reserve_time", jarr);
                json.put("guest_name", visitName);
                json.put("guest_phone", visitCellPhone);
                json.put("email", visitEmail);
                json.put("amount", visitCount);

                // A reply goes to volleyResponseOrder; a network failure goes to
                // volleyResponseError.
                volleyNC.getJSONFeatureData(json, "AutoReception.php", volleyResponseOrder, volleyResponseError);
            } catch (Exception e) {
                btSendOrder.setClickable(true);
            }
        }
    };

    //受訪者清單接收
    private Response.Listener<String> volleyResponseGuest = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            try {
                // The reply must be JSON with an integer "status". If parsing fails, only a stack
                // trace is printed and userList keeps its previous contents.
                JSONObject rObj = new JSONObject(response);
                int code = rObj.getInt("status");
                if(code == 1) {
                    // Cleared before refilling, so a repeated fetch does not duplicate hosts.
                    userList.clear();
                    JSONArray jarr = rObj.getJSONArray("user_data");
                    // Index 0 holds a prompt entry, so host i from the reply is stored at i + 1.
                    String[] userdata = new String[jarr.length() + 1];
                    userdata[0] = "請選擇受訪者";
                    for (int i=0; i<jarr.length(); i++){
                        JSONObject j = jarr.getJSONObject(i);
                        ReceptionUser ru = new ReceptionUser();
                        ru.setId(j.getString("id"));
                        ru.setUserid(j.getString("username"));
                        ru.setUserName(j.getString("name"));
                        ru.setTel(j.getString("tel"));
                        ru.setDoorplate(j.getString("groupid"));
                        userList.add(ru);
                        // The label joins name, phone and the "groupid" value, with a line break
                        // before the last part.
                        userdata[i + 1] = ru.getUserName() + "*" + ru.getTel() + "\r\n  *" + ru.getDoorplate();
                    }
                } else {
                    // endFunction true: confirming this message closes the screen, since no
                    // booking is possible without hosts.
                    String errStr = "無法取得受訪者資料，請確認網路環境";
                    showMessageDialog(errStr, true);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Runs whether parsing worked or not, so the progress dialog is closed in every
            // outcome of this listener.
            if (pd != null && pd.isShowing())
                pd.cancel();
        }
    };

    //接收訪客預約結果，確認後關閉本功能介面
    private Response.Listener<String> volleyResponseOrder = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            Log.d("Volley", "response : " + response);
            // Re-enabled before parsing, so the button is usable again even if the reply is not
            // valid JSON.
            btSendOrder.setClickable(true);
            try {
                JSONObject jObj = new JSONObject(response);
                int code = jObj.getInt("status");
                String rtnMessage = jObj.getString("message");
                // Status 1 shows the server message and, on confirm, closes the screen with result
                // code 1. Any other status shows the message and leaves the form open for
                // correction.
                if (code == 1)
                    showMessageDialog(rtnMessage, true);
                else
                    showMessageDialog(rtnMessage, false);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (pd != null && pd.isShowing())
                pd.cancel();
        }
    };

    private Response.ErrorListener volleyResponseError = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            Log.d("Volley", "VolleyError = " + error.getMessage());
            // A fresh controller is built for later requests. The send button and progress dialog
            // are reset here because the order listener will not run for this request.
            volleyNC = new VolleyNetworkController(Reception.this);
            btSendOrder.setClickable(true);
            if (pd != null && pd.isShowing())
                pd.cancel();
        }
    };


    /**
     * Static so the static decodeBase64 can use it; onCreate loads it from preferences before the
     * banner is decoded.
     */
    static float density = 1f;
    /**
     * Decodes a Base64 image and stretches it to 360 by 49 units times density, without keeping
     * the aspect ratio; for example, density 2 gives 720 by 98 pixels. Returns null when the bytes
     * are not a decodable image.
     */
    public static Bitmap decodeBase64(String input) {

        byte[] decodedBytes = Base64.decode(input, Base64.DEFAULT);
        Bitmap orgMap = BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
        if (orgMap == null) return null;
        //縮放圖片大小
        // new size
        int bitmapNewWidth = (int)(360 * density );
        int bitmapNewHeight = (int)(49 * density);
        // The false filter flag selects nearest-neighbour scaling rather than bilinear.
        orgMap = Bitmap.createScaledBitmap ( orgMap, bitmapNewWidth, bitmapNewHeight, false);

        return orgMap;
    }

    /**
     * The host picker dialog from the most recent tap on spUser; receiveMessage cancels it once a
     * host is chosen.
     */
    private Dialog alert;

    /**
     * Runs on the main thread for each posted ReceptionSelect. The event text is compared with
     * name*tel*doorplate built from each entry in userList, and the first match supplies userid
     * and the name shown in spUser.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiveMessage(ReceptionSelect event) {
        String eventStr = event.getMessage();
        if (alert != null) {
            alert.cancel();
        }
        spUser.setTextColor(Color.BLACK);

        ReceptionUser ru = null;
        int i=0;
        // A linear search in list order, so when two hosts build the same text, the earlier entry
        // wins.
        while (i<userList.size()) {
            ru = userList.get(i);
            String rt = ru.getUserName() + "*" + ru.getTel() + "*" + ru.getDoorplate();
            if (rt.equals(eventStr)) {
                break;
            }
            i ++;
        }
        // When the loop ends without a break, i equals the list size, and the last entry examined
        // is discarded.
        if (i >= userList.size())
            ru = null;
        userid = ru.getId();
        spUser.setText(ru.getUserName());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reception);
        // The content is drawn edge to edge, and the root view is padded by the system bar insets
        // so nothing sits under the bars.
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });
        // Dark status-bar icons are requested so that they stay visible on the white status bar
        // set next.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        getWindow().setStatusBarColor(Color.WHITE);

        spfs = getSharedPreferences("com.ixnevan.prefs",
                Context.MODE_PRIVATE);
        // Must be read before decodeBase64 is called below, because the banner size is computed
        // from it.
        density = spfs.getFloat("density", 1f);
        // The banner's preference key is built from the stored company id and name, then "top_bar"
        // and "_bmp".
        String comid = spfs.getString("comid", "") + spfs.getString("comname", "");
        String topbarResName = comid + "top_bar";
        String bitmapStr = spfs.getString(topbarResName + "_bmp", "");
        Bitmap bm = decodeBase64(bitmapStr);
        ImageView ivTopBanner = (ImageView) findViewById(R.id.image_banner);
        ivTopBanner.setImageBitmap(bm);

        // Order matters: setClickListen uses the views that initialize looks up.
        initialize();
        setClickListen();
    }

    private void initialize() {
        volleyNC = new VolleyNetworkController(this);
        userInfo = new UserInfo();
        // Both views are built and not kept. Each receives this activity, and HeadView also
        // receives the shared network controller and user info.
        new BottomView(this);
        new HeadView(this, volleyNC, userInfo);
        // Needed for receiveMessage to get events; onDestroy unregisters.
        EventBus.getDefault().register(this);

        spinnerUser = (Spinner) findViewById(R.id.spinner1);
        spUser = (TextView) findViewById(R.id.spUser);
        etDate = (EditText) findViewById(R.id.etDate);
        etTime = (EditText) findViewById(R.id.etTime);
        etName = (EditText) findViewById(R.id.etName);
        etPhoneNo = (EditText) findViewById(R.id.etPhoneNo);
        etPersonCnt = (EditText) findViewById(R.id.etPersonCnt);
        etEmail = (EditText) findViewById(R.id.etEmail);
        btSendOrder = (Button) findViewById(R.id.btSendOrder);

        // The progress dialog stays up until the host-list reply or the error listener cancels it.
        if (pd == null) {
            pd = ProgressDialog.show(this, null, getString(R.string.dataProcessing));
        } else
            pd.show();
        // Request fields are given as parallel arrays of names and values, matched by index.
        String[] html_tag = new String[]{"mode", "user_id"};
        String[] html_tagData = {"guestApply", spfs.getString("userid", "")};
        volleyNC.getFeatureData(html_tag, html_tagData, "AutoReception.php", volleyResponseGuest, volleyResponseError);
    }

    private void setClickListen() {
        TextView tv = (TextView) findViewById(R.id.tvTitle);
        tv.setText("自助訪客系統");

        tv = (TextView) findViewById(R.id.tvPageUp);
        tv.setOnClickListener(clickToPageUp);

        btSendOrder.setOnClickListener(clickToOrder);

        // With focus disabled, a tap opens the picker instead of the soft keyboard, so the field
        // can only hold picker output.
        etDate.setFocusable(false);
        etDate.setFocusableInTouchMode(false);
        etDate.setOnClickListener(clickToSelectDate);

        etTime.setFocusable(false);
        etTime.setFocusableInTouchMode(false);
        etTime.setOnClickListener(clickToSelectTime);

        btSendOrder.setOnClickListener(clickToOrder);

        spUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new dialog is built on every tap and kept in alert so receiveMessage can close
                // it after a selection.
                alert = new Dialog(Reception.this);
                alert.setContentView(R.layout.reception_user_dialog);
                RecyclerView recyclerView = alert.findViewById(R.id.repairDataList);
                Button btnClose = alert.findViewById(R.id.close) ;
                SearchView searchView = alert.findViewById(R.id.search_view);
                searchView.setFocusable(false); //不跳出虛擬鍵盤
                // The adapter wraps the same userList instance, and each change to the search text
                // is passed to its filter.
                ReceptionDialogAdapter recordsDialogAdapter = new ReceptionDialogAdapter(Reception.this, userList);
                GridLayoutManager glmUsers = new GridLayoutManager(Reception.this, 1);
                glmUsers.setOrientation(GridLayoutManager.VERTICAL);
                recyclerView.addItemDecoration(new FrontPageLayoutDivider(Reception.this));
                recyclerView.setLayoutManager(glmUsers);
                recyclerView.setAdapter(recordsDialogAdapter);
                searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                    @Override
                    public boolean onQueryTextSubmit(String query) {
                        // Returning false leaves submit handling to the SearchView's default
                        // behaviour.
                        return false;
                    }

                    @Override
                    public boolean onQueryTextChange(String newText) {
                        recordsDialogAdapter.getFilter().filter(newText);
                        return false;
                    }
                });
                btnClose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alert.cancel();
                    }
                });
                alert.show();
            }
        });

    }

    /**
     * Shows an edit box prefilled with orderDesc. The positive button is rebound after the dialog
     * is shown, so that a tap saves the trimmed text to orderDesc, hides the keyboard and
     * dismisses the dialog. Cancel only hides the keyboard and closes, leaving orderDesc
     * unchanged.
     */
    private void showInputDialog(String dialogTitleString) {
        AlertDialog.Builder builder=new AlertDialog.Builder(this);

        builder.setTitle(dialogTitleString);
        final EditText input = new EditText(this);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);

        input.setText(orderDesc);
        input.setLayoutParams(lp);
        builder.setView(input);

        builder.setPositiveButton("確認", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {}
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
                dialog.cancel();
            }
        });

        final AlertDialog alertDialog = builder.create();
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(final DialogInterface dialog) {

                // AlertDialog buttons exist only once the dialog is shown, which is why this
                // lookup is done in onShow.
                Button button = ((AlertDialog) alertDialog).getButton(AlertDialog.BUTTON_POSITIVE);
                button.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        orderDesc = input.getText().toString().trim();
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
                        dialog.dismiss();
                    }
                });
            }
        });
        alertDialog.show();
    }

    /**
     * Shows the given text, read-only, under a fixed title; both buttons only close the dialog.
     */
    private void showContentDialog(String content) {
        AlertDialog.Builder builder=new AlertDialog.Builder(this);

        builder.setTitle("公設預約狀況");
        final TextView input = new TextView(this);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        input.setText(content);
        input.setLayoutParams(lp);
        builder.setView(input);

        builder.setPositiveButton("確認", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {}
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        final AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Shows a message with a single confirm button. When endFunction is true, confirming sets
     * result code 1 and finishes the activity; when false, it only closes the dialog.
     */
    private void showMessageDialog(String dialogTitleString, boolean endFunction) {
        AlertDialog.Builder builder=new AlertDialog.Builder(this);

        builder.setTitle("訪客預約");
        final TextView input = new TextView(this);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        input.setText(dialogTitleString);
        input.setLayoutParams(lp);
        builder.setView(input);

        builder.setPositiveButton("確認", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                if (endFunction) {
                    setResult(1);
                    finish();
                }
            }
        });

        final AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    @Override
    public void onResume() {
        // The controller is recreated if it was cleared, so later requests made from this screen
        // have one to use.
        if (volleyNC == null)
            volleyNC = new VolleyNetworkController(Reception.this);
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Pairs with the register call in initialize, so the bus no longer holds this activity
        // after it is destroyed.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
