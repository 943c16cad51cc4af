/*
 * Runs a booking screen that loads a facility list from PlantRequest.php, lets the user pick a
 * facility, a date and a time slot through three spinners, and sends the chosen slot back as an
 * order. The getFacilityInfo request sent from initialize is answered by volleyResponseString,
 * which builds the PlantInfo list and the first facility's spinners. Picking a facility or a date
 * sends confirmTime, whose reply in volleyResponseForTime replaces the time slots. The order
 * button sends orderFacility with the stored facility id, date and time. The arrays behind the
 * spinners are read by position in the selection listeners, so each must stay parallel to its
 * spinner's adapter.
 */
package com.ixnevan;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ixnevan.adapter.SpinnerAdapter;
import com.ixnevan.controller.VolleyNetworkController;
import com.ixnevan.module.PlantInfo;
import com.ixnevan.module.UserInfo;
import com.ixnevan.util.Logger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlantPage extends Activity {
    private Spinner spinnerFacility, spinnerDate, spinnerTime;
    private ArrayAdapter<String> lunchListFacility, lunchListDate, lunchListAmount, lunchListTime, lunchListType;
    Button btSendOrder;
    /**
     * Of these, only giftPoints, storePoints and pointKind are assigned here: the two point totals
     * come from the facility list reply, and pointKind is reset to 0 in initialize.
     */
    int facilityPoint, costPoint, sub_costPoint, giftPoints, storePoints, pointKind, pAmount;
    /**
     * srtA holds head-count choices from setChooseNum, srtArrayTime the time slots shown in
     * spinnerTime, and strArrayDate the dates shown in spinnerDate; the listeners index these with
     * the spinner position.
     */
    String strFacility, strFacilityID, strDate, strTime, strAmount, srtA[], srtArrayTime[], strArrayDate[];
    /**
     * The facility listener picks one of these six lists by the facility's getPointKind value 0 to
     * 5; any other value keeps the previous lunchListType.
     */
    String strArrayType[] = {"不限制", "大樓贈點", "儲值點數", "月卡-不限制", "月卡-大樓贈點", "月卡-儲值點數"},
            strArrayType1[] = {"大樓贈點", "月卡-大樓贈點"},
            strArrayType2[] = {"儲值點數", "月卡-儲值點數"},
            strArrayType3[] = {"月卡-不限制", "月卡-大樓贈點", "月卡-儲值點數"},
            strArrayType4[] = {"月卡-大樓贈點"},
            strArrayType5[] = {"月卡-儲值點數"};
    private ArrayList<PlantInfo> facilityInfoList;
    PlantInfo facilityInfo;
    UserInfo userInfo;
    VolleyNetworkController volleyNC;
    private SharedPreferences spfs = null;
    /**
     * Set to the facility spinner's last reported position.
     */
    int facilityPosition = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.plant_layout);
        // Drawing behind the system bars is enabled here, so the listener below pads the root view
        // by the bar insets to keep content out from under them.
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        View rootView = findViewById(android.R.id.content);
        ViewCompat.setOnApplyWindowInsetsListener(rootView, (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        getWindow().setStatusBarColor(Color.WHITE);
        spfs = getSharedPreferences("com.ixnevan.prefs", Context.MODE_PRIVATE);
        density = spfs.getFloat("density", 1.0f);
        // The banner bitmap is stored under a key built from the saved comid and comname plus
        // "top_bar", with "_bmp" appended on the next lookup.
        String keyName = spfs.getString("comid", "") + spfs.getString("comname", "") + "top_bar";
        ImageView bannerImg = findViewById(R.id.image_banner);
        String image_data = spfs.getString(keyName + "_bmp", "");
        // decodeBase64 returns null when the stored text does not decode to an image, leaving the
        // banner without a bitmap.
        bannerImg.setImageBitmap(decodeBase64(image_data));

        // initialize must run first because it finds the spinners and the button that
        // setClickListen attaches listeners to.
        initialize();
        setClickListen();
    }

    /**
     * Static so decodeBase64 can scale without an instance; onCreate reads it from preferences
     * before the banner is decoded, falling back to 1.0.
     */
    static float density = 1.0f;
    public static Bitmap decodeBase64(String input) {
        byte[] decodedByte = Base64.decode(input, Base64.DEFAULT);
        Bitmap bitmap = BitmapFactory.decodeByteArray(decodedByte, 0, decodedByte.length);
        if (bitmap == null) return null;
        // The output size is fixed at 360 by 49 scaled by density, so with density 2.0 the banner
        // becomes 720 by 98 pixels whatever the source size.
        return Bitmap.createScaledBitmap(bitmap, (int) (360 * density), (int) (49 * density), false);
    }

    private void initialize() {
        volleyNC = new VolleyNetworkController(this);
        userInfo = new UserInfo();
        facilityInfoList = new ArrayList<PlantInfo>();
        new BottomView(this);
        new HeadView(PlantPage.this, volleyNC, userInfo);

        // The facility list request is sent with the publicacc preference, and its reply goes to
        // volleyResponseString, which fills facilityInfoList and the spinners.
        pointKind = 0;

        String[] keyGroup1 = {"mode", "func", "faccount"}, valueGroup1 = {"PlantRequest",
                "getFacilityInfo", spfs.getString("publicacc","")};
        volleyNC.getPublicData(keyGroup1, valueGroup1, "PlantRequest.php", volleyResponseString, volleyResponseError);
        spinnerFacility = (Spinner)findViewById(R.id.spinner1);
        spinnerDate = (Spinner)findViewById(R.id.spinner2);
        spinnerTime = (Spinner)findViewById(R.id.spinner3);
        btSendOrder = (Button)findViewById(R.id.btSendOrder);
    }

    private void setClickListen() {
        spinnerFacility.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Spinner positions match facilityInfoList indexes because the facility adapter is
				// built from names collected in the same loop that fills the list.
				strFacility = facilityInfoList.get(position).getName();
				strFacilityID = facilityInfoList.get(position).get_id();
                setChooseNum(position);
                facilityPosition = position;
                // Built from srtA after setChooseNum has refilled it for this facility.
                lunchListAmount = new ArrayAdapter<String>(PlantPage.this, R.layout.spinnerrepair, srtA);
                if(facilityInfoList.get(position).getPointKind() == 0)
                {
                    lunchListType = new ArrayAdapter<String>(PlantPage.this, R.layout.spinnerrepair, strArrayType);
                }
                else if(facilityInfoList.get(position).getPointKind() == 1)
                {
                    lunchListType = new ArrayAdapter<String>(PlantPage.this, R.layout.spinnerrepair, strArrayType1);
                }
                else if(facilityInfoList.get(position).getPointKind() == 2)
                {
                    lunchListType = new ArrayAdapter<String>(PlantPage.this, R.layout.spinnerrepair, strArrayType2);
                }
                else if(facilityInfoList.get(position).getPointKind() == 3)
                {
                    lunchListType = new ArrayAdapter<String>(PlantPage.this, R.layout.spinnerrepair, strArrayType3);
                }
                else if(facilityInfoList.get(position).getPointKind() == 4)
                {
                    lunchListType = new ArrayAdapter<String>(PlantPage.this, R.layout.spinnerrepair, strArrayType4);
                }
                else if(facilityInfoList.get(position).getPointKind() == 5)
                {
                    lunchListType = new ArrayAdapter<String>(PlantPage.this, R.layout.spinnerrepair, strArrayType5);
                }

			    Logger.d("VolleyTime", "strDate: " + strDate);
                // This asks the server for the time slots of the chosen facility on its first date;
                // volleyResponseForTime replaces the time spinner with the reply.
                setValidDate(facilityInfoList.get(position).getDays());
                String[] keyGroup = {"mode", "func", "f_no", "resdate"}, valueGroup = {"PlantRequest", "confirmTime",
                        strFacilityID , strArrayDate[0]};
                volleyNC.getPublicData(keyGroup, valueGroup, "PlantRequest.php", volleyResponseForTime, volleyResponseError);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
        });

        spinnerDate.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // strDate is kept before the closed-day check, so the closed marker stays stored
                // while no new time request is sent.
                strDate = strArrayDate[position];
                if(strDate.equals("休館")){
                    Toast.makeText(PlantPage.this, "休館中，請重新選擇", Toast.LENGTH_SHORT).show();
                    return;
                }
                Logger.d("", "strDate: " + strDate);
                String[] keyGroup = {"mode", "func", "f_no", "resdate"}, valueGroup = {"PlantRequest", "confirmTime",
                        strFacilityID , strArrayDate[position]};
                // Each valid date choice fetches that day's time slots; volleyResponseForTime
                // replaces spinnerTime only when the reply's status is 1.
                volleyNC.getPublicData(keyGroup, valueGroup, "PlantRequest.php", volleyResponseForTime, volleyResponseError);
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        spinnerTime.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The slot is stored even when it is marked full, resting or booked as a box; the
                // toasts below only warn and do not clear strTime.
                strTime = srtArrayTime[position];
                if(strTime.indexOf("額滿") != -1) {
	            	Toast.makeText(PlantPage.this, "該時段已額滿", Toast.LENGTH_SHORT).show();
                }else if(strTime.indexOf("休息") != -1) {
                    Toast.makeText(PlantPage.this, "該時段休息中", Toast.LENGTH_SHORT).show();
                }else if(strTime.indexOf("包廂") != -1) {
                    Toast.makeText(PlantPage.this, "該時段已包廂", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        TextView textPageTitle = (TextView)findViewById(R.id.tvTitle);
        textPageTitle.setText("植栽維養");

        TextView textPageUp = (TextView)findViewById(R.id.tvPageUp);
        // The up arrow only closes this screen.
        textPageUp.setOnClickListener(clickToPageUp);

        btSendOrder.setOnClickListener(clickToOrder);
    }

    // Fills srtA with the selectable head counts; a box facility gets a leading "包廂" entry
    private void setChooseNum(int index) {
                int total = facilityInfoList.get(index).getMaxperson();
                int hasName = facilityInfoList.get(index).isBox();
                srtA = hasName == 1 ? new String[total + 1] : new String[total];
                if(hasName == 1){
                    srtA[0] = "包廂";
                    for(int i = 1; i < total + 1; i++)
                        srtA[i] = String.valueOf(i);
                }else{
                    for(int i = 1; i <= total; i++)
                        srtA[i - 1] = String.valueOf(i);
                }

    }

    /**
     * The days string is split on commas, so "X,休館,Y" gives three date entries, and the spinner
     * gets a SpinnerAdapter over that same array so positions match strArrayDate.
     */
    private void setValidDate(String datetime) {
        strArrayDate = datetime.split(",");
        lunchListDate = new ArrayAdapter<String>(PlantPage.this, R.layout.spinnerrepair, strArrayDate);
        lunchListDate.setDropDownViewResource(R.layout.spinner_dropdown);
        spinnerDate.setAdapter(new SpinnerAdapter(PlantPage.this, R.layout.custom_spinner, strArrayDate));
    }

    // 能消費的點數
    private void reSetPoint(int amount)
    {
        TextView textFacilityPoint = (TextView)findViewById(R.id.txtGiftPoints);
        textFacilityPoint.setText(String.valueOf(giftPoints));

        TextView textStorePoint = (TextView)findViewById(R.id.txtStorePoints);
        textStorePoint.setText(String.valueOf(storePoints));

        TextView textCostPoint = (TextView)findViewById(R.id.txtSumPoints);
        textCostPoint.setText(String.valueOf(costPoint));
    }

    @Override
    public void onResume()
    {
        // Makes sure a controller exists before any request made after the screen comes back to
        // the foreground.
        if(volleyNC == null) volleyNC = new VolleyNetworkController(this);
        super.onResume();
    }

    View.OnClickListener clickToPageUp = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            finish();
        }
    };

    View.OnClickListener clickToOrder = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // Clicks are blocked at once so repeated taps cannot send the order twice; each path
            // below that does not finish the screen, or the order reply or error listener, makes
            // the button clickable again.
            btSendOrder.setClickable(false);
                // With no date ever picked there is nothing to book, so the screen is closed
                // instead of sending an order.
                if(strDate == null) {
                    finish();
                    return;
                }
                // A slot must contain "-" to split into a start and an end; otherwise the tap is
                // ignored and the button is enabled again.
                if(strTime == null || !strTime.contains("-")) {
                    btSendOrder.setClickable(true);
                    return;
                }
                // Each half of the slot gets ":00" appended, so "08:30-09:30" is sent as begintime
                // "08:30:00" and endtime "09:30:00".
                String strBeginTime = strTime.split("-")[0] + ":00";
                String strEndTime = strTime.split("-")[1] + ":00";


                String[] keyGroup = {"mode", "func", "faccount", "f_no",
                        "resdate", "begintime",
                        "endtime"}, valueGroup = {"PlantRequest",
                        "orderFacility", spfs.getString("publicacc",null),
                        strFacilityID, strDate, strBeginTime,
                        strEndTime};
                // The reply goes to volleyResponse, which reports success or the server's message.
                volleyNC.getPublicData(keyGroup, valueGroup, "PlantRequest.php", volleyResponse,
                        volleyResponseError);
        }
    };

    private Response.Listener<String> volleyResponseString = new Response.Listener<String>()
    {
        @Override
        public void onResponse(String response)
        {
            Logger.d("Volley", "response12 : " + response);
            try {
                JSONObject rawObj = new JSONObject(response);
                // The point totals are read before the status check, so a reply missing either key
                // throws and skips the facility list.
                giftPoints = rawObj.getInt("gift_points");
                storePoints = rawObj.getInt("store_points");
                if(rawObj.getInt("status") == 1) {
	                JSONArray objJson = rawObj.getJSONArray("jasonarray");
	                String[] strArray = new String[objJson.length()];
                	for (int i = 0; i < objJson.length(); i++) {
                		// Each array element is read as text and parsed again as its own JSON
                		// object.
                		String item = objJson.getString(i);
	                    JSONObject jsonObject = new JSONObject(item);
	                    facilityInfo = new PlantInfo(jsonObject.getString("facility_time")
	                    		, jsonObject.getString("facility_no")
	                    		, jsonObject.getString("facility_name")
	                    		, jsonObject.getString("facility_days"));
	                    strArray[i] = jsonObject.getString("facility_name");
	                    // Entries are appended to the existing list, and strArray is filled at the
	                    // same index so spinner positions line up with list indexes.
	                    facilityInfoList.add(facilityInfo);
                	}
                	// With an empty list none of the spinners is filled, and the facility
                	// listener, which reads the list by position, has nothing to select.
                	if(facilityInfoList.size() != 0) {
                        // The first facility is prepared in the same order as in the facility
                        // listener: head counts, then dates, then the facility spinner itself.
                        setChooseNum(0);
                		setValidDate(facilityInfoList.get(0).getDays());
                        spinnerFacility.setAdapter(new SpinnerAdapter(PlantPage.this, R.layout.custom_spinner, strArray));
                        lunchListAmount = new ArrayAdapter<String>(PlantPage.this, R.layout.spinnerrepair, srtA);

                        lunchListAmount.setDropDownViewResource(R.layout.spinner_dropdown);
                        String datetime = facilityInfoList.get(0).get_time();
                        // The initial time slots come from the first facility's facility_time
                        // field in this reply rather than from a confirmTime request.
                        srtArrayTime = datetime.split(",");
                        lunchListTime = new ArrayAdapter<String>(PlantPage.this, R.layout.spinnerrepair, srtArrayTime);
                        lunchListTime.setDropDownViewResource(R.layout.spinner_dropdown);
                        spinnerTime.setAdapter(new SpinnerAdapter(PlantPage.this, R.layout.custom_spinner, srtArrayTime));
                        lunchListType = new ArrayAdapter<String>(PlantPage.this, R.layout.spinnerrepair, strArrayType);
                        lunchListType.setDropDownViewResource(R.layout.spinner_dropdown);
                	}
                }
            } catch (JSONException e) {
                // Parse failures are only printed, so the screen stays as it was with no message
                // to the user.
                e.printStackTrace();
            }
        }
    };

    private Response.Listener<String> volleyResponseForTime = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            Logger.d("VolleyForTime", "response : " + response);
            try {
                JSONObject rawObj = new JSONObject(response);
                if(rawObj.getInt("status") == 1) {
                    // The new slots replace srtArrayTime and the adapter together, keeping the
                    // time listener's indexes in step with what is shown.
                    String datetime = rawObj.getString("facility_time");
                    srtArrayTime = datetime.split(",");
                    lunchListTime = new ArrayAdapter<String>(PlantPage.this, R.layout.spinnerrepair, srtArrayTime);
                    lunchListTime.setDropDownViewResource(R.layout.spinner_dropdown);
                    spinnerTime.setAdapter(new SpinnerAdapter(PlantPage.this, R.layout.custom_spinner, srtArrayTime));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    private Response.Listener<String> volleyResponse = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            Logger.d("VolleyOrderPush", "response : " + response);
            try {
                JSONObject rawObj = new JSONObject(response);
                // On success the screen closes after the toast, and on any other status the
                // server's message field is shown and the user can try again.
                if(rawObj.getInt("status") == 1)
                {
                    Toast.makeText(PlantPage.this, "預約成功", Toast.LENGTH_SHORT).show();
                    btSendOrder.setClickable(true);
                    finish();
                } else {
                    btSendOrder.setClickable(true);
                    String strMsg = rawObj.getString("message");
                    Toast.makeText(PlantPage.this, strMsg, Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Shared by all three requests, so a failed facility or time request also re-enables the order
     * button.
     */
    private Response.ErrorListener volleyResponseError = new Response.ErrorListener()
    {
        @Override
        public void onErrorResponse(VolleyError error)
        {
            Logger.d("Volley", "VolleyError = " + error);
            // The null check covers a failure reported before initialize has found the button.
            if(btSendOrder != null) btSendOrder.setClickable(true);
            // Later requests go through a fresh controller; onResume only creates one when the
            // field is null.
            volleyNC = new VolleyNetworkController(PlantPage.this);
        }
    };
}
