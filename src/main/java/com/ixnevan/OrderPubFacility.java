/*
 * Books a shared facility for the user. It first loads the facility list together with the user's
 * gift and stored point balances. As choices change it chains requests: picking a date fetches
 * that day's slots, and picking a slot fetches the allowed head count. It recomputes the point
 * cost from the facility price, the head count and the number of slots. Response listeners refill
 * the spinners and update shared fields such as strDate, strTime, strAmount, costPoint,
 * timeSectionCnt and pointKind, and each cancels the shared progress dialog pd. In mode 0 (uiType)
 * one slot spinner sends a single order; mode 1 ticks several slots, has the server check them,
 * asks for confirmation, then sends every order in one JSON request and lists each result.
 */
package com.ixnevan;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.text.HtmlCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ixnevan.controller.VolleyNetworkController;
import com.ixnevan.module.FacilityInfo;
import com.ixnevan.module.MultiSelectionSpinner;
import com.ixnevan.module.MultiSpinnerItems;
import com.ixnevan.module.UserInfo;
import com.ixnevan.util.Logger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity for facility booking; all state lives in instance fields shared by the spinner
 * listeners, button handlers and the Volley response listeners below.
 */
public class OrderPubFacility extends Activity {
    /**
     * Progress dialog shown only while a mode 0 order is sent; the failure branch of
     * volleyResponse dismisses it.
     */
    private ProgressDialog dialog;
    VolleyNetworkController volleyNC;
    UserInfo userInfo;
    /**
     * Index of the chosen payment label in strArrayType order (0 to 5). It is set by the
     * spinnerType listener and read by the balance check and both order requests.
     */
    int pointKind = 0;
    /**
     * Filled by volleyResponseString in server order, so a spinnerFacility position is also an
     * index into this list.
     */
    private ArrayList<FacilityInfo> facilityInfoList;
    /**
     * Holds the entry most recently built by volleyResponseString while it parses the list.
     */
    FacilityInfo facilityInfo;
    int pAmount;
    Button btSendOrder;
    Button btnDesc;
    private RelativeLayout rlDesc;
    private TextView tvTerms,tvDesc;
    private int color_calendar;
    private int color_white;
    private int color_black;
    /**
     * Full set of payment labels. The spinnerType listener maps each label's text to pointKind by
     * its position here, e.g. "儲值點數" gives 2. The five arrays below are the subsets offered for
     * facility point kinds 1 to 5.
     */
    String strArrayType[] = {"不限制", "大樓贈點", "儲值點數", "月卡-不限制", "月卡-大樓贈點", "月卡-儲值點數"};
    String strArrayType1[] = {"大樓贈點", "月卡-大樓贈點"};
    String strArrayType2[] = {"儲值點數", "月卡-儲值點數"};
    String strArrayType3[] = {"月卡-不限制", "月卡-大樓贈點", "月卡-儲值點數"};
    String strArrayType4[] = {"月卡-大樓贈點"};
    String strArrayType5[] = {"月卡-儲值點數"};
    /**
     * Choices backing spinnerAmount: either head counts "1".."n" or one special label ("包廂" or
     * "此時段名額已滿"). Rebuilt by setChooseNum and volleyResponseStringPerson, and read by the amount
     * listener at the selected position.
     */
    String srtA[];
    /**
     * Slot labels from the last confirmTime answer, split on commas; backs spinnerTime in mode 0.
     */
    String srtArrayTime[];
    /**
     * Date labels of the selected facility; the date listener strips any "(" note before using
     * one.
     */
    String strArrayDate[];
    String strFacility;
    String strAmount;
    /**
     * Date sent with every slot, head count and order request; it stays null until a date is
     * picked, and clickToOrder closes the screen in that case.
     */
    String strDate;
    /**
     * Slot label used for the head count lookup and, in mode 0, split into the order's begin and
     * end times.
     */
    String strTime;
    /**
     * Screen density read from preferences in onCreate; decodeBase64 multiplies the banner size by
     * it.
     */
    static float density = 1.0f;
    String strFacilityID;
    /**
     * Per-head flag of the selected facility, taken from point_by_person: 0 charges a flat price
     * per slot, anything else multiplies by head count.
     */
    int person;
    /**
     * Index of the selected facility, used by the amount and head count listeners to reach its
     * FacilityInfo.
     */
    int facilityPosition = 0;
    /**
     * Unit price of the selected facility, the base of every costPoint formula.
     */
    int facilityPoint;
    /**
     * Balances from the facility list response, shown by reSetPoint and checked by clickToOrder
     * before sending.
     */
    int giftPoints;
    int storePoints;
    /**
     * Total points for the order, sent as usepoint. Facility selection resets it to one unit price
     * and amount selection recomputes it.
     */
    int costPoint;
    private Spinner spinnerFacility, spinnerAmount, spinnerDate, spinnerTime, spinnerType;
    private ArrayAdapter<String> lunchListFacility, lunchListAmount, lunchListDate, lunchListTime, lunchListType;
    /**
     * Multi-select slot picker used in mode 1; its selected items drive the check and order
     * requests.
     */
    private MultiSelectionSpinner spinnerTime1;
    private ArrayList<MultiSpinnerItems> lunchListTime1;
    private SharedPreferences spfs = null;
    int sub_costPoint;
    /**
     * Text from the input dialog, sent as both desc and meeting_event_name; stays empty unless the
     * user confirms that dialog.
     */
    private String orderDesc = "";
    private ImageButton ibCalendar;
    /**
     * Shared progress dialog, created on first use and reused by each request; the response and
     * error listeners cancel it.
     */
    private ProgressDialog pd = null;
    /**
     * Number of slots in the order: 1 after a spinnerTime pick, the tick count in mode 1. It
     * multiplies the cost, so it stays 0 until a slot is chosen.
     */
    private int timeSectionCnt = 0;

    /**
     * Sets up the edge-to-edge layout and banner, then calls initialize before setClickListen,
     * because the listeners are attached to views that initialize looks up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.publicf);
        // 內容延伸至系統列下方，由程式自行處理系統 insets
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        // 設定根視圖的 insets 監聽器來處理內邊距
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content), (v, windowInsets) -> {
            // The root view is padded by the system bar insets so content drawn under the bars is
            // pushed clear of them.
            Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
            
            // 將內邊距套用到根視圖
            v.setPadding(insets.left, insets.top, insets.right, insets.bottom);
            
            return windowInsets;
        });
        // Dark status bar icons, so they stay visible on the white bar set on the next line.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        getWindow().setStatusBarColor(Color.WHITE);
        spfs = getSharedPreferences("com.ixnevan.prefs", Context.MODE_PRIVATE);
        density = this.getSharedPreferences("com.ixnevan.prefs", Context.MODE_PRIVATE).getFloat("density", 1f);
        // Banner key is comid followed by comname and "top_bar"; the stored image sits under that
        // key plus "_bmp".
        String strName = spfs
                .getString("comid", "")
                + spfs.getString("comname", "")
                + "top_bar";
        String bmp = spfs.getString(strName + "_bmp", "");
        ImageView banner = (ImageView) this.findViewById(R.id.image_banner);
        // When the stored text does not decode to an image, decodeBase64 returns null and the
        // banner is left without a picture.
        banner.setImageBitmap(decodeBase64(bmp));
        initialize();
        setClickListen();
    }

    /**
     * Turns stored Base64 text into a bitmap scaled to 360 by 49 units of density; with density
     * 2.0 the result is 720 by 98 pixels. Returns null when the bytes are not an image.
     */
    static public Bitmap decodeBase64(String input) {
        byte[] decodeByte = Base64.decode(input, Base64.DEFAULT);
        Bitmap bMap = BitmapFactory.decodeByteArray(decodeByte, 0,
                decodeByte.length);
        // BitmapFactory gives null for bytes it cannot decode; returning early avoids scaling a
        // null bitmap.
        if (bMap == null)
            return null;
        // The cast truncates, so density 1.5 gives 540 by 73 pixels (49 times 1.5 is 73.5).
        Bitmap bmp = Bitmap.createScaledBitmap(bMap, (int) (360 * density),
                (int) (49 * density), false);
        return bmp;
    }

    /**
     * Creates the network controller, starts the facility list request and looks up every view the
     * listeners need.
     */
    private void initialize() {

        // Single controller shared by all requests; the error listener and onResume replace it.
        volleyNC = new VolleyNetworkController(this);
        userInfo = new UserInfo();
        facilityInfoList = new ArrayList<FacilityInfo>();
        new BottomView(this);
        new HeadView(this, volleyNC, userInfo);
        pointKind = 0;
        // The progress dialog is created the first time and reshown afterwards; the list response
        // cancels it.
        if (pd == null) {
            pd = ProgressDialog.show(this, null,
                    getString(R.string.dataProcessing));
        } else
            pd.show();
        // Asks for the facilities bound to the stored public account; volleyResponseString handles
        // the answer and also reads the point balances.
        String params[] = new String[]{"mode", "func", "faccount"};
        String values[] = new String[]{"PubFacility", "getFacilityInfo",spfs.getString("publicacc", "")};
        volleyNC.getPublicData(params, values, "PubFacility.php", volleyResponseString,
                volleyResponseError);
        color_calendar = ContextCompat.getColor(getBaseContext(), R.color.calendarcolor);
        color_white = ContextCompat.getColor(getBaseContext(), R.color.colorWhite);
        color_black = ContextCompat.getColor(getBaseContext(), R.color.colorBlack);
        spinnerFacility = (Spinner) findViewById(R.id.spinner1);
        spinnerAmount = (Spinner) findViewById(R.id.spinner2);
        spinnerDate = (Spinner) findViewById(R.id.spinner3);
        spinnerTime = (Spinner) findViewById(R.id.spinner4);
        spinnerTime1 = (MultiSelectionSpinner) findViewById(R.id.spinner6);
        // Ticking slots in the multi-select picker reports back through clickToSelectTime.
        spinnerTime1.setClickToSelectTime(clickToSelectTime);
        spinnerType = (Spinner) findViewById(R.id.spinner5);
        btSendOrder = (Button) findViewById(R.id.btSendOrder);
        btnDesc = (Button) findViewById(R.id.btnDesc);
        rlDesc = (RelativeLayout) findViewById(R.id.RLDesc);
        tvTerms = (TextView) findViewById(R.id.tvTerms);
        tvDesc = (TextView) findViewById(R.id.tvDesc);
        ibCalendar = (ImageButton) findViewById(R.id.ibCalendar);
    }

    /**
     * Wires the five spinners and the buttons; spinner picks chain into server requests and cost
     * updates.
     */
    private void setClickListen() {
        // what to do when the item is selected
        spinnerFacility.setOnItemSelectedListener(new OnItemSelectedListener() {
            // On a facility change, resets everything tied to the facility: name, id, per-head
            // flag, mode, visible slot widget, head count choices, allowed payment labels, unit
            // price and dates.
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Logger.d("看LOG", "ITEM Change");
                strFacility = facilityInfoList.get(position).getName();
                strFacilityID = facilityInfoList.get(position).get_id();
                person = facilityInfoList.get(position).get_pointByPerson();
                // 畫面模式依所選公設：有 rule 與 info 者為多時段
                uiType = facilityInfoList.get(position).getTerms() != null ? 1 : 0;
                // Mode 0 shows the single slot spinner; mode 1 shows the multi-select picker and
                // the terms and description row.
                spinnerTime.setVisibility(uiType == 0 ? View.VISIBLE : View.GONE);
                spinnerTime1.setVisibility(uiType == 0 ? View.GONE : View.VISIBLE);
                rlDesc.setVisibility(uiType == 0 ? View.GONE : View.VISIBLE);

                // Rebuilds the head count choices from the facility's maximum before any slot is
                // known.
                setChooseNum(position);
                facilityPosition = position;
                // Payment labels follow the facility's point kind: 0 offers all six, 1 and 2 gift
                // or stored only, 3 the monthly card labels, 4 and 5 one label each. A kind
                // outside 0 to 5 keeps the previous adapter.
                if (facilityInfoList.get(position).getPointKind() == 0)
                    lunchListType = new ArrayAdapter<String>(
                            OrderPubFacility.this, R.layout.spinnerrepair, strArrayType);
                else if (facilityInfoList.get(position).getPointKind() == 1)
                    lunchListType = new ArrayAdapter<String>(
                            OrderPubFacility.this, R.layout.spinnerrepair, strArrayType1);
                else if (facilityInfoList.get(position).getPointKind() == 2)
                    lunchListType = new ArrayAdapter<String>(
                            OrderPubFacility.this, R.layout.spinnerrepair, strArrayType2);
                else if (facilityInfoList.get(position).getPointKind() == 3)
                    lunchListType = new ArrayAdapter<String>(
                            OrderPubFacility.this, R.layout.spinnerrepair, strArrayType3);
                else if (facilityInfoList.get(position).getPointKind() == 4)
                    lunchListType = new ArrayAdapter<String>(
                            OrderPubFacility.this, R.layout.spinnerrepair, strArrayType4);
                else if (facilityInfoList.get(position).getPointKind() == 5)
                    lunchListType = new ArrayAdapter<String>(
                            OrderPubFacility.this, R.layout.spinnerrepair, strArrayType5);

                spinnerType.setAdapter(lunchListType);
                facilityPoint = facilityInfoList.get(position).getPoint();
                // Cost falls back to one unit price until the amount listener recomputes it with
                // head count and slots.
                costPoint = facilityPoint;
                ((TextView) findViewById(R.id.txtCpsyPoint)).setText(String
                        .valueOf(facilityPoint));
                // New dates let the date listener fetch slots for the new facility once the
                // spinner reports a selection.
                setValidDate(facilityInfoList.get(position).getDays());
                // Refreshes the balance and cost displays for the new price.
                reSetPoint(pointKind);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        spinnerAmount.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Reads the chosen label from srtA, which must match the adapter shown, so both
                // are rebuilt together.
                strAmount = srtA[position];
                // Box pricing applies when the label is the box label or the facility is a box;
                // cost is the box price times slots, e.g. box price 50 over 3 slots gives 150.
                if (strAmount.equals("包廂") || facilityInfoList.get(facilityPosition).isBox() == 1) {
                    // 包廂以人數 999 送出
                    strAmount = "999";
                    costPoint = facilityInfoList.get(facilityPosition).getBoxPoint()*timeSectionCnt;
                }
                else {
                    // person == 0 means a flat price per section. Otherwise the price is per head.
                    // Example: price 10, 4 people, 2 sections gives 80. A full slot's
                    // "此時段名額已滿" entry has no head count and leaves the cost as it was.
                    if (person == 0)
                        costPoint = facilityPoint*timeSectionCnt;
                    else if (!strAmount.equals("此時段名額已滿"))
                        costPoint = facilityPoint * Integer.valueOf(strAmount)*timeSectionCnt;
                }
                // Shows the new cost next to the balances.
                reSetPoint(pointKind);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        spinnerDate.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Labels may carry a note in brackets; only text before the first "(" is kept, and
                // a label starting with "(" is kept whole because idx must be above 0.
                strDate = strArrayDate[position];
                int idx = strDate.indexOf("(");
                if (idx > 0)
                    strDate = strDate.substring(0, idx);
                // "休館" marks a closed day; no slot request is made and strDate keeps that value,
                // which clickToOrder also rejects.
                if (strDate.equals("休館")) {
                    Toast.makeText(OrderPubFacility.this, "休館中，請重新選擇", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (pd == null) {
                    pd = ProgressDialog.show(OrderPubFacility.this, null,
                            getString(R.string.dataProcessing));
                } else
                    pd.show();
                // Asks which slots are open on that date for the facility; volleyResponseForTime
                // fills the slot widgets and chains the head count lookup.
                String params[] = new String[]{"mode", "func", "f_no","resdate"};
                String values[] = new String[]{"PubFacility", "confirmTime", strFacilityID,strDate};
                volleyNC.getPublicData(params, values, "PubFacility.php", volleyResponseForTime,
                        volleyResponseError);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        spinnerTime.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Full, resting or boxed slots only raise a toast here; the head count is still
                // fetched, and clickToOrder rejects such a slot later.
                strTime = srtArrayTime[position];
                if (strTime.indexOf("額滿") != -1) {
                    Toast.makeText(OrderPubFacility.this, "該時段已額滿", Toast.LENGTH_SHORT).show();
                } else if (strTime.indexOf("休息") != -1) {
                    Toast.makeText(OrderPubFacility.this, "該時段休息中", Toast.LENGTH_SHORT).show();
                } else if (strTime.indexOf("包廂") != -1) {
                    Toast.makeText(OrderPubFacility.this, "該時段已包廂", Toast.LENGTH_SHORT).show();
                }
                // A single spinner pick is always one slot, so costs computed after this use a
                // factor of 1.
                timeSectionCnt = 1;
                if (pd == null) {
                    pd = ProgressDialog.show(OrderPubFacility.this, null,
                            getString(R.string.dataProcessing));
                } else
                    pd.show();
                // Head count lookup for the picked slot; volleyResponseStringPerson rebuilds the
                // amount choices.
                String params[] = new String[]{"mode", "func", "inst_id","resdate","time_section"};
                String values[] = new String[]{"PubFacility", "confirmperson", strFacilityID,strDate,(String)spinnerTime.getSelectedItem()};
                volleyNC.getPublicData(params, values, "PubFacility.php", volleyResponseStringPerson,
                        volleyResponseError);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        spinnerType.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Matches the label text against the six payment labels; text that matches none
                // leaves pointKind unchanged.
                if (parent.getItemAtPosition(position).toString()
                        .equals("不限制")) {
                    pointKind = 0;
                } else if (parent.getItemAtPosition(position).toString()
                        .equals("大樓贈點")) {
                    pointKind = 1;
                } else if (parent.getItemAtPosition(position).toString()
                        .equals("儲值點數")) {
                    pointKind = 2;
                } else if (parent.getItemAtPosition(position).toString()
                        .equals("月卡-不限制")) {
                    pointKind = 3;
                } else if (parent.getItemAtPosition(position).toString()
                        .equals("月卡-大樓贈點")) {
                    pointKind = 4;
                } else if (parent.getItemAtPosition(position).toString()
                        .equals("月卡-儲值點數")) {
                    pointKind = 5;
                }
                // The payment kind does not change the cost itself; the displays are refreshed and
                // clickToOrder checks the matching balance.
                reSetPoint(pointKind);

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        ((TextView) findViewById(R.id.tvTitle)).setText("公設預約");
        ((TextView) findViewById(R.id.tvPageUp)).setOnClickListener(clickToPageUp);
        // Sends the order, in one step for mode 0 or through a server check first for mode 1.
        btSendOrder.setOnClickListener(clickToOrder);
        btnDesc.setOnClickListener(clickToShowInputDialog);
        tvTerms.setOnClickListener(clickToShowTerms);
        tvDesc.setOnClickListener(clickToShowDesc);
        ibCalendar.setOnClickListener(clickToShowCalendar);
    }

    /**
     * Closes the screen from the title bar's back text.
     */
    View.OnClickListener clickToPageUp = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };

    /**
     * Opens the input dialog that sets orderDesc.
     */
    View.OnClickListener clickToShowInputDialog = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showInputDialog("請輸入會議名稱");
        }
    };
    /**
     * Terms are shown only in mode 1, the only mode whose facilities carry terms.
     */
    View.OnClickListener clickToShowTerms = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Reads the facility at the spinner's current position, which matches facilityPosition
            // after a selection.
            if (uiType==1) {
                String terms = facilityInfoList.get(spinnerFacility.getSelectedItemPosition()).getTerms();
                showTermsDialog(terms, "公設使用條款");
            }
        }
    };
    /**
     * Shows the selected facility's description as HTML in a dialog.
     */
    View.OnClickListener clickToShowDesc = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String desc = facilityInfoList.get(spinnerFacility.getSelectedItemPosition()).getDesc();
            showTermsDialog(desc, "公設描述");
        }
    };
    /**
     * Opens the facility calendar for the selected facility, passing its title, id and box flag.
     */
    View.OnClickListener clickToShowCalendar = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // 公設清單載入前沒有可看的行事曆
            if (facilityInfoList.isEmpty()) return;
            Intent intent = new Intent(OrderPubFacility.this, FacilityCalendar.class);
            intent.putExtra("title", strFacility);
            intent.putExtra("strFacilityID", strFacilityID);
            intent.putExtra("isBox", facilityInfoList.get(facilityPosition).isBox());
            startActivity(intent);
        }
    };
    /**
     * Called when the multi-select picker's dialog is confirmed; keeps the slot count in step with
     * the ticks and fetches the head count.
     */
    DialogInterface.OnClickListener clickToSelectTime = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            ArrayList<MultiSpinnerItems> items = spinnerTime1.getSelectedItems();
            // The count is stored before the empty check, so clearing every tick sets it to 0.
            timeSectionCnt = items.size();
            if (items.size() == 0) {
                Toast.makeText(OrderPubFacility.this, "請選擇至少一個時段", Toast.LENGTH_LONG).show();
                return;
            }else {
                // Head count is looked up with the first ticked slot.
                strTime = items.get(0).getName();
                if (pd == null) {
                    pd = ProgressDialog.show(OrderPubFacility.this, null,
                            getString(R.string.dataProcessing));
                } else
                    pd.show();
                String params[] = new String[]{"mode", "func", "inst_id", "resdate", "time_section"};
                String values[] = new String[]{"PubFacility", "confirmperson", strFacilityID, strDate, strTime};
                volleyNC.getPublicData(params, values, "PubFacility.php", volleyResponseStringPerson,
                        volleyResponseError);
            }
        }
    };
    /**
     * Checks the date and balance, then sends the order by the current mode.
     */
    View.OnClickListener clickToOrder = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // With no date ever chosen, the button closes the screen instead of ordering.
            if (strDate==null) {
                finish();
                return;
            }
            else if (strDate.equals("休館")) {
                Toast.makeText(OrderPubFacility.this, "休館中，請重新選擇", Toast.LENGTH_SHORT).show();
                return;
            }
            // Balance checks by payment kind: 0 uses both balances, e.g. gift 30 plus stored 20
            // against cost 60 leaves -10 and is refused; 1 uses gift only and 2 stored only. Kinds
            // 3 to 5 skip this check.
            if (pointKind == 0) {
                if (giftPoints + storePoints - costPoint < 0) {
                    Toast.makeText(OrderPubFacility.this, "點數不足", Toast.LENGTH_SHORT).show();
                    return;
                }
            } else if (pointKind == 1) {
                if (giftPoints - costPoint < 0) {
                    Toast.makeText(OrderPubFacility.this, "大樓贈點不足", Toast.LENGTH_SHORT).show();
                    return;
                }
            } else if (pointKind == 2) {
                if (storePoints - costPoint < 0) {
                    Toast.makeText(OrderPubFacility.this, "儲值點數不足", Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            // Mode 0: one slot from spinnerTime.
            if (uiType==0) {
                if (strTime == null) {
                    Toast.makeText(OrderPubFacility.this, "請選擇時段", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (strTime.indexOf("額滿") != -1) {
                    Toast.makeText(OrderPubFacility.this, "該時段已額滿", Toast.LENGTH_SHORT).show();
                    return;
                } else if (strTime.indexOf("休息") != -1) {
                    Toast.makeText(OrderPubFacility.this, "該時段休息中", Toast.LENGTH_SHORT).show();
                    return;
                } else if (strTime.indexOf("包廂") != -1) {
                    Toast.makeText(OrderPubFacility.this, "該時段已包廂", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The button stays unclickable until a response or error listener sets it back,
                // which blocks repeated sends.
                btSendOrder.setClickable(false);
                // Slot labels are expected as "start-end", any "(…)" note after them dropped.
                // Seconds ":00" are appended to each side. A label without "-" throws here.
                String Time[] = strTime.replaceAll("\\(.*", "").split("-");
                // Separate from pd; volleyResponse dismisses it when the order fails, while
                // success closes the screen.
                dialog = new ProgressDialog(OrderPubFacility.this);
                dialog.show();
                String params[] = new String[]{"mode", "func", "faccount",
                        "f_no", "resdate", "pointkind", "peoplenum",
                        "begintime", "endtime", "usepoint", "desc","meeting_event_name"};
                // For a box strAmount is "999"; usepoint is the cost already multiplied by head
                // count and slots.
                String values[] = new String[]{"PubFacility", "orderFacility",
                        spfs.getString("publicacc", null), strFacilityID,
                        strDate, String.valueOf(pointKind), strAmount, Time[0]+":00",
                        Time[1]+":00", String.valueOf(costPoint), orderDesc,orderDesc};
                // volleyResponse shows success and closes, or shows the server message.
                volleyNC.getPublicData(params, values, "PubFacility.php", volleyResponse,
                        volleyResponseError);


            }else {
                // Mode 1: checks every ticked slot with the server before any order is sent.
                btSendOrder.setClickable(false);
                JSONArray jsonArray = new JSONArray();
                ArrayList<MultiSpinnerItems> items = spinnerTime1.getSelectedItems();
                try {
                    // Any ticked label still marked full, resting or boxed stops the whole send,
                    // names that slot and re-enables the button.
                    if (items.size() > 0) {
                        for (int idx = 0; idx < items.size(); idx++) {
                            MultiSpinnerItems d = items.get(idx);
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("resdate",strDate);//date
                            String s = d.getName();
                            if (s.indexOf("額滿") != -1) {
                                int idx2 = s.indexOf("(");
                                if (idx2 > 0)
                                    s = s.substring(0, idx2);
                                Toast.makeText(OrderPubFacility.this,s + " 該時段已額滿，請重新選擇", Toast.LENGTH_SHORT).show();
                                btSendOrder.setClickable(true);
                                return;
                            } else if (s.indexOf("休息") != -1) {
                                int idx2 = s.indexOf("(");
                                if (idx2 > 0)
                                    s = s.substring(0, idx2);
                                Toast.makeText(OrderPubFacility.this,s + " 該時段休息中，請重新選擇", Toast.LENGTH_SHORT).show();
                                btSendOrder.setClickable(true);
                                return;
                            } else if (s.indexOf("包廂") != -1) {
                                int idx2 = s.indexOf("(");
                                if (idx2 > 0)
                                    s = s.substring(0, idx2);
                                Toast.makeText(OrderPubFacility.this,s + " 該時段已包廂，請重新選擇", Toast.LENGTH_SHORT).show();
                                btSendOrder.setClickable(true);
                                return;
                            }
                            // Example: "09:00-10:00(2)" becomes "09:00-10:00", sent as the time to
                            // check.
                            int idx2 = s.indexOf("(");
                            if (idx2 > 0)
                                s = s.substring(0, idx2);
                            String[] times = s.split("-");
                            jsonObject.put("time",times[0]+"-"+times[1]);
                            jsonArray.put(jsonObject);
                        }
                        // The check reuses confirmTime with check set to "1" and sends the ticked
                        // slots under datas as one JSON body.
                        JSONObject mainJson = new JSONObject();
                        mainJson.put("mode","PubFacility");
                        mainJson.put("func","confirmTime");
                        mainJson.put("check","1");
                        mainJson.put("f_no",strFacilityID);
                        mainJson.put("datas",jsonArray);
                        if (pd == null) {
                            pd = ProgressDialog.show(OrderPubFacility.this, null,
                                    getString(R.string.dataProcessing));
                        } else
                            pd.show();
                        // volleyResponseCheckOrder shows the server's answer per slot and asks for
                        // confirmation.
                        volleyNC.getJSONPublicData(mainJson, "PubFacility.php", volleyResponseCheckOrder,
                                volleyResponseError);

                    }else{
                        Toast.makeText(OrderPubFacility.this, "請選擇時段", Toast.LENGTH_LONG).show();
                        btSendOrder.setClickable(true);
                        return;
                    }
                }catch (Exception ex) {

                }

            }
        }
    };

    /**
     * Rebuilds the head count choices from the server's num and isbox for the chosen slot and the
     * facility's box flag.
     */
    private Response.Listener<String> volleyResponseStringPerson = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            Log.d("Volley", "Person response : " + response);
            // Text without "status" is not parsed; the spinner keeps its choices and only pd is
            // cancelled.
            if (response.contains("status")) {
                try {
                    JSONObject jsonObj = new JSONObject(response);
                    if (jsonObj.length() != 0 && jsonObj.getInt("status") == 1) {
                        // num is parsed up front but only used as the list length when it is a
                        // positive count.
                        int maxpersonNew = Integer.valueOf(jsonObj.getString("num"));
                        // For a box facility num "-1" yields the full label and any other value
                        // yields the single box label; the five box branches reduce to that.
                        if (facilityInfoList.get(facilityPosition).isBox()==1 && jsonObj.getString("num").equals("0") && jsonObj.getBoolean("isbox")) {
                            srtA = new String[1];
                            srtA[0] = "包廂";
                        }
                        else if (facilityInfoList.get(facilityPosition).isBox() == 1 && !jsonObj.getString("num").equals("-1") && !jsonObj.getString("num").equals("0") && jsonObj.getBoolean("isbox")) {
                            srtA = new String[1];
                            srtA[0] = "包廂";
                        }
                        else if (facilityInfoList.get(facilityPosition).isBox() == 1 && jsonObj.getString("num").equals("-1")) {
                            srtA = new String[1];
                            srtA[0] = "此時段名額已滿";
                        }
                        else if (facilityInfoList.get(facilityPosition).isBox() == 1 && !jsonObj.getString("num").equals("-1") && !jsonObj.getString("num").equals("0") && !jsonObj.getBoolean("isbox")) {
                            srtA = new String[1];
                            srtA[0] = "包廂";
                        }
                        else if (facilityInfoList.get(facilityPosition).isBox() == 1) {
                            srtA = new String[1];
                            srtA[0] = "包廂";
                        }
                        else if (facilityInfoList.get(facilityPosition).isBox()!=1 && jsonObj.getString("num").equals("0") && !jsonObj.getBoolean("isbox")){
                            // Non-box with num "0" and isbox false offers 1 to 20 people.
                            srtA = new String[20];
                            for (int idx = 1; idx <= 20; idx++)
                                srtA[idx - 1] = String.valueOf(idx);
                        }
                        else if (facilityInfoList.get(facilityPosition).isBox()!=1 && jsonObj.getString("num").equals("-1") && !jsonObj.getBoolean("isbox")){
                            srtA = new String[1];
                            srtA[0] = "此時段名額已滿";
                        }
                        else if (facilityInfoList.get(facilityPosition).isBox()!=1 && !jsonObj.getString("num").equals("-1") && !jsonObj.getString("num").equals("0")) {
                            // A positive num caps the choices, e.g. num "4" gives "1" to "4".
                            // Other non-box cases, such as num "-1" with isbox true, fall to the 1
                            // to 20 list below.
                            srtA = new String[maxpersonNew];
                            for (int idx = 1; idx <= maxpersonNew; idx++)
                                srtA[idx - 1] = String.valueOf(idx);
                        } else {
                            srtA = new String[20];
                            for (int idx = 1; idx <= 20; idx++)
                                srtA[idx - 1] = String.valueOf(idx);
                        }
                        // A fresh adapter on spinnerAmount lets the amount listener recompute cost
                        // for the new slot's choices.
                        lunchListAmount = new ArrayAdapter<String>(
                                OrderPubFacility.this, R.layout.spinnerrepair, srtA);
                        lunchListAmount.setDropDownViewResource(R.layout.spinner_dropdown);
                        spinnerAmount.setAdapter(lunchListAmount);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // pd is cancelled whatever the response held.
            if (pd != null && pd.isShowing()) {
                pd.cancel();
            }
        }

    };
    /**
     * 0 means a single time-slot spinner and single order. 1 means multi-select with a
     * check-then-order batch. Parsing the facilities leaves the last one's mode; selecting a
     * facility then sets it for that facility.
     */
    private int uiType = 0;

    /**
     * Parses the facility list: stores the balances, builds a FacilityInfo per entry, then fills
     * the facility, amount and payment spinners from the first entry.
     */
    private Response.Listener<String> volleyResponseString = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            Log.d("Volley", "response : " + response);
            Log.d("ResponseTest", "response : " + response);
            try {
                JSONObject jsonObj = new JSONObject(response);
                // Balances are read before status is checked, so a response lacking either key
                // goes straight to the catch and fills nothing.
                giftPoints = jsonObj.getInt("gift_points");
                storePoints = jsonObj.getInt("store_points");
                if (jsonObj.getInt("status") == 1) {
                    JSONArray jsonAry = jsonObj.getJSONArray("jasonarray");
                    Log.d("公設回傳", "" + jsonAry);
                    // Names for the facility spinner, in the same order as facilityInfoList.
                    String data[] = new String[jsonAry.length()];
                    for (int idx = 0; idx < jsonAry.length(); idx++) {
                        // Per-head flag defaults to 2 (per head) when point_by_person is absent;
                        // this local shadows the field.
                        int person = 2;
                        JSONObject jsonItem = new JSONObject(jsonAry.getString(idx));
                        Log.d("看LOG", "" + jsonItem);
                        if (jsonItem.has("point_by_person")) {
                            person = jsonItem.getInt("point_by_person");
                        }

                        facilityInfo = new FacilityInfo(jsonItem
                                .getString("facility_no"), jsonItem
                                .getString("facility_name"), jsonItem
                                .getInt("facility_point"), jsonItem
                                .getInt("facility_max_person"), jsonItem
                                .getInt("facility_valid_days"), jsonItem
                                .getString("facility_days"), jsonItem
                                .getInt("is_box"), jsonItem
                                .getInt("use_box_point"), person);
                        // Point kind picks which payment labels the facility offers.
                        facilityInfo.setPointKind(jsonItem.getInt("facility_point_kind"));
                        data[idx] = jsonItem.getString("facility_name");
                        // A facility gets terms, description and mode 1 only when both rule and
                        // info exist; a missing key throws into the catch and gives mode 0.
                        try {
                            String terms = jsonItem.getString("rule");
                            String desc = jsonItem.getString("info");
                            if (terms != null && desc != null) {
                                facilityInfo.setTerms(terms);
                                facilityInfo.setDesc(desc);
                                rlDesc.setVisibility(View.VISIBLE);
                                uiType = 1;
                            }else {
                                rlDesc.setVisibility(View.GONE);
                                uiType = 0;
                            }
                        } catch (Exception ex) {
                            rlDesc.setVisibility(View.GONE);
                            uiType = 0;
                        }
                        if (uiType == 0) {
                            spinnerTime.setVisibility(View.VISIBLE);
                            spinnerTime1.setVisibility(View.GONE);
                        } else {
                            spinnerTime.setVisibility(View.GONE);
                            spinnerTime1.setVisibility(View.VISIBLE);
                        }
                        // Items are appended, so a second list response would add to the entries
                        // already held.
                        facilityInfoList.add(facilityInfo);
                    }
                    // With an empty list nothing is filled and the spinners stay empty.
                    if (facilityInfoList.size() != 0) {
                        // Head count and date choices are prepared for the first facility, the one
                        // the spinner shows first.
                        setChooseNum(0);
                        setValidDate(facilityInfoList.get(0).getDays());
                        lunchListFacility = new ArrayAdapter<String>(OrderPubFacility.this,
                                R.layout.spinnerrepair, data);
                        lunchListFacility.setDropDownViewResource(R.layout.spinner_dropdown);
                        spinnerFacility.setAdapter(lunchListFacility);

                        // Rebinds the amount spinner to the srtA just built by setChooseNum(0).
                        lunchListAmount = new ArrayAdapter<String>(
                                OrderPubFacility.this, R.layout.spinnerrepair, srtA);
                        lunchListAmount.setDropDownViewResource(R.layout.spinner_dropdown);
                        spinnerAmount.setAdapter(lunchListAmount);

                        // Same kind-to-labels mapping as the facility listener, applied to the
                        // first facility.
                        if (facilityInfoList.get(0).getPointKind() == 0)
                            lunchListType = new ArrayAdapter<String>(
                                    OrderPubFacility.this, R.layout.spinnerrepair, strArrayType);
                        else if (facilityInfoList.get(0).getPointKind() == 1)
                            lunchListType = new ArrayAdapter<String>(
                                    OrderPubFacility.this, R.layout.spinnerrepair, strArrayType1);
                        else if (facilityInfoList.get(0).getPointKind() == 2)
                            lunchListType = new ArrayAdapter<String>(
                                    OrderPubFacility.this, R.layout.spinnerrepair, strArrayType2);
                        else if (facilityInfoList.get(0).getPointKind() == 3)
                            lunchListType = new ArrayAdapter<String>(
                                    OrderPubFacility.this, R.layout.spinnerrepair, strArrayType3);
                        else if (facilityInfoList.get(0).getPointKind() == 4)
                            lunchListType = new ArrayAdapter<String>(
                                    OrderPubFacility.this, R.layout.spinnerrepair, strArrayType4);
                        else if (facilityInfoList.get(0).getPointKind() == 5)
                            lunchListType = new ArrayAdapter<String>(
                                    OrderPubFacility.this, R.layout.spinnerrepair, strArrayType5);
                        lunchListType.setDropDownViewResource(R.layout.spinner_dropdown);
                        spinnerType.setAdapter(lunchListType);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // pd is cancelled even after a parse failure.
            if (pd != null && pd.isShowing()) {
                pd.cancel();
            }
        }

    };
    /**
     * Fills the slot widgets for the chosen date, then fetches the head count for the first slot.
     */
    private Response.Listener<String> volleyResponseForTime = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            System.out.println("volleyResponseForTime = " + response);
            try {
                JSONObject jsonObj = new JSONObject(response);
                // Any status other than 1 leaves the widgets as they were.
                if (jsonObj.getInt("status") == 1) {
                    String validtime = jsonObj.getString("facility_valid_time");
                    // No slots: both slot widgets are emptied and strTime cleared, so a mode 0
                    // order stops at the "請選擇時段" check.
                    if (validtime.length() == 0) {
                        Toast.makeText(OrderPubFacility.this, "本日已無時段可預約", Toast.LENGTH_LONG).show();
                        if (pd != null && pd.isShowing()) {
                            pd.cancel();
                        }
                        btSendOrder.setClickable(true);
                        lunchListTime1 = new ArrayList<MultiSpinnerItems>();
                        spinnerTime1.setItems(lunchListTime1);
                        strTime = null;
                        spinnerTime.setAdapter(new ArrayAdapter<String>(
                                OrderPubFacility.this, R.layout.spinnerrepair, new String[0]));
                        return;
                    }
                    // Example: "09:00-10:00,10:00-11:00(額滿)" gives two labels.
                    srtArrayTime = validtime.split(",");
                    // Mode 0 lists every label, full ones included, so they are visible; the
                    // selection listener and clickToOrder reject them.
                    if (uiType == 0) {
                        lunchListTime = new ArrayAdapter<String>(
                                OrderPubFacility.this, R.layout.spinnerrepair, srtArrayTime);
                        lunchListTime.setDropDownViewResource(R.layout.spinner_dropdown);
                        spinnerTime.setAdapter(lunchListTime);
                    }

                    // The multi-select list keeps only bookable labels; in the example above only
                    // "09:00-10:00" remains.
                    lunchListTime1 = new ArrayList<MultiSpinnerItems>();
                    ArrayList<String> timeList = new ArrayList<>();
                    for (int i=0;i<srtArrayTime.length;i++) {
                        String item = srtArrayTime[i];
                        if (!item.contains("額滿") && !item.contains("休息")&& !item.contains("包廂")&& !item.contains("預約已滿")) {
                            MultiSpinnerItems item1 = new MultiSpinnerItems();
                            item1.setName(srtArrayTime[i]);
                            lunchListTime1.add(item1);
                        }
                    }
                    // When every label is blocked the picker is emptied and the head count lookup
                    // is skipped.
                    if (lunchListTime1.size() == 0)
                    {
                        Toast.makeText(OrderPubFacility.this, "本日已無時段可預約", Toast.LENGTH_LONG).show();
                        if (pd != null && pd.isShowing()) {
                            pd.cancel();
                        }
                        btSendOrder.setClickable(true);
                        lunchListTime1 = new ArrayList<MultiSpinnerItems>();
                        spinnerTime1.setItems(lunchListTime1);
                        return;
                    }
                    spinnerTime1.setItems(lunchListTime1);

                    // Head count is looked up for the first label in either mode, even when that
                    // label is marked full.
                    strTime = srtArrayTime[0];
                    if (uiType == 0) {
                        if (strTime.indexOf("額滿") != -1) {
                            Toast.makeText(OrderPubFacility.this, "該時段已額滿", Toast.LENGTH_SHORT).show();
                        } else if (strTime.indexOf("休息") != -1) {
                            Toast.makeText(OrderPubFacility.this, "該時段休息中", Toast.LENGTH_SHORT).show();
                        } else if (strTime.indexOf("包廂") != -1) {
                            Toast.makeText(OrderPubFacility.this, "該時段已包廂", Toast.LENGTH_SHORT).show();
                        }
                    }
                    if (pd == null) {
                        pd = ProgressDialog.show(OrderPubFacility.this, null,
                                getString(R.string.dataProcessing));
                    } else
                        pd.show();
                    // volleyResponseStringPerson rebuilds the amount choices and cancels pd.
                    String params[] = new String[]{"mode", "func", "inst_id", "resdate", "time_section"};
                    String values[] = new String[]{"PubFacility", "confirmperson", strFacilityID, strDate, strTime};
                    volleyNC.getPublicData(params, values, "PubFacility.php", volleyResponseStringPerson,
                            volleyResponseError);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Shows the check result for each ticked slot and asks whether to book, or shows the server's
     * refusal.
     */
    private Response.Listener<String> volleyResponseCheckOrder = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            Log.d("Volley", "response : " + response);
            try {
                JSONObject jsonObj = new JSONObject(response);
                if (jsonObj.getInt("status") == 1) {
                    // out_array entries are paired with the ticked slots by index, so the server
                    // is expected to answer in the order they were sent.
                    JSONArray outArray = jsonObj.getJSONArray("out_array");
                    String str = "預約日期:"+spinnerDate.getSelectedItem()+"\r\n";
                    ArrayList<MultiSpinnerItems> items = spinnerTime1.getSelectedItems();
                    for(int i=0;i<outArray.length();i++) {
                        // Each line is "start-end result", with any "(" note removed from the slot
                        // label first.
                        String s = items.get(i).getName();
                        int idx2 = s.indexOf("(");
                        if (idx2 > 0)
                            s = s.substring(0, idx2);
                        String[] times = s.split("-");
                        str += times[0]+"-"+times[1]+" "+outArray.get(i).toString()+"\r\n";
                    }
                    str += "您確定要進行預約嗎?";
                    showContentDialog(str);
                }else{
                    // A refusal shows the server message; no orders are sent.
                    showMessageDialog(jsonObj.getString("message"));
                }
            } catch (JSONException e) {

                e.printStackTrace();
            }
            // The button is re-enabled after every outcome so the user can retry or change the
            // ticks.
            btSendOrder.setClickable(true);
            if (pd != null && pd.isShowing()) {
                pd.cancel();
            }
        }
    };
    /**
     * Lists the result of each order line by line and hands the success count to showResultDialog.
     */
    private Response.Listener<String> volleyResponseOrder = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            Log.d("Volley", "response : " + response);
            try {
                JSONArray mainJsonArray = null;
                // Accepts either an object holding multOrdersArray or a bare JSON array.
                try {
                    JSONObject mainJsonObj = new JSONObject(response);
                    mainJsonArray = mainJsonObj.getJSONArray("multOrdersArray");
                }catch (Exception ex){
                    mainJsonArray = new JSONArray(response);
                }
                // Sums the statuses: for three slots returning 1, 0 and 1 the count is 2, and any
                // count above 0 lets the result dialog close the screen.
                int resultCnt=0;
                String str = "預約日期:"+spinnerDate.getSelectedItem()+"\r\n";
                ArrayList<MultiSpinnerItems> items = spinnerTime1.getSelectedItems();
                for(int i=0;i<mainJsonArray.length();i++){
                    JSONObject jsonObj = mainJsonArray.getJSONObject(i);
                    int status = jsonObj.getInt("status");
                    resultCnt = resultCnt + status;
                    String msg = "";
                    if (status==1)
                        msg = "預約成功";
                    else
                        msg = jsonObj.getString("message");
                    // Results pair with the ticked slots by index, as in the check step.
                    String s = items.get(i).getName();
                    int idx2 = s.indexOf("(");
                    if (idx2 > 0)
                        s = s.substring(0, idx2);
                    String[] times = s.split("-");
                    str += times[0]+"-"+times[1]+" "+msg+"\r\n";
                }
                showResultDialog(str, resultCnt);
            } catch (JSONException e) {

                e.printStackTrace();
            }

            if (pd != null && pd.isShowing()) {
                pd.cancel();
            }
        }
    };
    /**
     * Result of a mode 0 order: success toasts and closes the screen; failure restores the button
     * and shows the server message.
     */
    private Response.Listener<String> volleyResponse = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            try {
                JSONObject jsonObj = new JSONObject(response);
                if (jsonObj.getInt("status") == 1) {
                    Toast.makeText(OrderPubFacility.this, "預約成功", Toast.LENGTH_SHORT).show();
                    btSendOrder.setClickable(true);
                    finish();

                }
                else{
                    // Only the failure path dismisses the order's progress dialog.
                    dialog.dismiss();
                    btSendOrder.setClickable(true);
                    showMessageDialog(jsonObj.getString("message"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Shared error handler: logs, makes a fresh controller for later requests, re-enables the
     * order button and cancels pd.
     */
    private Response.ErrorListener volleyResponseError = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            Log.d("Volley", "VolleyError = " + error.getMessage());
            volleyNC = new VolleyNetworkController(OrderPubFacility.this);
            btSendOrder.setClickable(true);
            if (pd != null && pd.isShowing()) {
                pd.cancel();
            }
        }
    };

    /**
     * Asks for the meeting name; confirming saves the trimmed text to orderDesc, cancelling keeps
     * the previous value.
     */
    private void showInputDialog(String title){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);

        final EditText input = new EditText(this);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        // Prefilled with the current orderDesc, so reopening edits the earlier text.
        input.setText(orderDesc);
        input.setLayoutParams(lp);
        builder.setView(input);

// Set up the buttons
        builder.setPositiveButton("確認", new DialogInterface.OnClickListener() {
            // Left empty on purpose of layout only: the real handler is installed on the button
            // once the dialog is shown.
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
                dialog.cancel();
            }
        });

        final AlertDialog dialog = builder.create();
        // Buttons exist only after show, so the positive button's click handler is replaced here;
        // it saves the text, hides the keyboard and dismisses.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface shownDialog) {
                Button b = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                b.setOnClickListener(new View.OnClickListener() {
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
        dialog.show();
    }
    /**
     * Shows HTML text (terms or description) in a scrollable dialog with one confirm button.
     */
    private void showTermsDialog(String msg,String title){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);


        final LinearLayout linearLayout1 = new LinearLayout(this);
        ScrollView svTxt = new ScrollView(this);
        final TextView tv = new TextView(this);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

        linearLayout1.setLayoutParams(lp);
        // Flag 0 is the legacy HTML mode.
        tv.setText(HtmlCompat.fromHtml(msg, 0));
        svTxt.addView(tv);
        linearLayout1.addView(svTxt);
        builder.setView(linearLayout1);
        builder.setPositiveButton("確認", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        final AlertDialog dialog = builder.create();
        dialog.show();
    }
    /**
     * Confirmation dialog for mode 1; confirming sends one order per ticked slot in a single JSON
     * request.
     */
    private void showContentDialog(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("公設預約狀況");

        final TextView tv = new TextView(this);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        tv.setText(msg);
        tv.setLayoutParams(lp);
        builder.setView(tv);
// Set up the buttons
        builder.setPositiveButton("確認", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Every order repeats the account, facility, payment kind, date, head count, cost
                // and orderDesc; only begin and end times differ per slot.
                JSONArray jsonArray = new JSONArray();
                ArrayList<MultiSpinnerItems> items = spinnerTime1.getSelectedItems();
                try {
                    for (int idx=0;idx<items.size();idx++) {
                        MultiSpinnerItems d = items.get(idx);
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("faccount",spfs.getString("publicacc", null));
                        jsonObject.put("f_no",strFacilityID);
                        jsonObject.put("pointkind",String.valueOf(pointKind));
                        jsonObject.put("resdate",strDate);//date
                        jsonObject.put("peoplenum",strAmount);
                        String s = d.getName();
                        int idx2 = s.indexOf("(");
                        if (idx2 > 0)
                            s = s.substring(0, idx2);
                        String[] times = s.split("-");
                        jsonObject.put("begintime",times[0]+":00");
                        jsonObject.put("endtime",times[1]+":00");
                        // End time is sent under both "endtime" and "endTime".
                        jsonObject.put("endTime",times[1]+":00");
                        // usepoint is the current costPoint total.
                        jsonObject.put("usepoint",String.valueOf(costPoint));
                        jsonObject.put("meeting_event_name",orderDesc);
                        jsonObject.put("desc",orderDesc);
                        jsonArray.put(jsonObject);
                    }
                    JSONObject mainJson = new JSONObject();
                    mainJson.put("mode","PubFacility");
                    mainJson.put("func","orderFacility");
                    mainJson.put("orders",jsonArray);
                    if (OrderPubFacility.this.pd == null) {
                        pd = ProgressDialog.show(OrderPubFacility.this, null,
                                getString(R.string.dataProcessing));
                    } else
                        pd.show();
                    // volleyResponseOrder reports each order's result.
                    volleyNC.getJSONPublicData(mainJson, "PubFacility.php", volleyResponseOrder,
                            volleyResponseError);
                } catch (Exception ex) {}

            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        final AlertDialog dialog = builder.create();
        dialog.show();
    }
    /**
     * Shows the per-slot order results; status is the count of successful orders.
     */
    private void showResultDialog(String msg, int status) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("公設預約結果");

        final TextView tv = new TextView(this);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        tv.setText(msg);
        tv.setLayoutParams(lp);
        builder.setView(tv);
// Set up the buttons
        builder.setPositiveButton("確認", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // With at least one success, confirming closes the booking screen; with none the
                // user stays to pick again.
                if (status>0)
                    finish();
                dialog.cancel();
            }
        });
        final AlertDialog dialog = builder.create();
        dialog.show();
    }
    /**
     * Plain dialog for server messages with a single confirm button.
     */
    private void showMessageDialog(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("公設預約");

        final TextView tv = new TextView(this);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        tv.setText(msg);
        tv.setLayoutParams(lp);
        builder.setView(tv);
// Set up the buttons
        builder.setPositiveButton("確認", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        final AlertDialog dialog = builder.create();
        dialog.show();
    }
    /**
     * Builds head count choices from the facility's maximum before the server limit for a slot is
     * known.
     */
    private void setChooseNum(int num) {

        int maxperson = facilityInfoList.get(num).getMaxperson();
        // A box facility offers only the box label, which the amount listener prices with the box
        // price.
        if (facilityInfoList.get(num).isBox() == 1) {
            srtA = new String[1];
            srtA[0] = "包廂";
        } else {
            // maxperson 3 gives "1", "2", "3"; a maximum of 0 leaves the spinner empty.
            srtA = new String[maxperson];
            for (int idx = 1; idx <= maxperson; idx++)
                srtA[idx - 1] = String.valueOf(idx);
        }
        lunchListAmount = new ArrayAdapter<String>(OrderPubFacility.this,
                R.layout.spinnerrepair, srtA);
        lunchListAmount.setDropDownViewResource(R.layout.spinner_dropdown);
        spinnerAmount.setAdapter(lunchListAmount);

    }

    /**
     * Fills the date spinner from a comma-separated list; three labels give three entries.
     */
    private void setValidDate(String days) {
        strArrayDate = days.split(",");

        lunchListDate = new ArrayAdapter<String>(OrderPubFacility.this,
                R.layout.spinnerrepair, strArrayDate);
        lunchListDate.setDropDownViewResource(R.layout.spinner_dropdown);
        spinnerDate.setAdapter(lunchListDate);
    }

    /**
     * Refreshes the displayed gift balance, stored balance and order cost from the fields.
     */
    private void reSetPoint(int kind) {
        ((TextView) findViewById(R.id.txtGiftPoints)).setText(String
                .valueOf(giftPoints));
        ((TextView) findViewById(R.id.txtStorePoints)).setText(String
                .valueOf(storePoints));
        ((TextView) findViewById(R.id.txtSumPoints)).setText(String
                .valueOf(costPoint));
    }
    /**
     * Restores the network controller if it is missing before resuming.
     */
    @Override
    public void onResume() {
        if (volleyNC == null)
            volleyNC = new VolleyNetworkController(this);
        super.onResume();
    }

}
