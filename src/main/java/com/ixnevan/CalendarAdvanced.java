/*
 * Lets the user pick how an event repeats, either by weeks on chosen weekdays or by days, and
 * returns that choice to the screen that started it. Listeners on the seven weekday boxes and the
 * two-button toggle group keep the shared fields weekArray and checkUnit up to date as the user
 * taps. The submit listener reads those fields with the typed value, validates them, wraps them in
 * a CalendarSetting and finishes with result code 2. The back label instead finishes with result
 * code 23 and an empty intent.
 */
package com.ixnevan;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.ixnevan.module.CalendarSetting;
import com.ixnevan.util.CusToast;

public class CalendarAdvanced extends Activity {

    private TextView tvPageUp;
    private MaterialButtonToggleGroup toggleButton;
    private MaterialButton button1;
    private MaterialButton button2;
    private EditText value;
    private Button sub;
    private LinearLayout week_choise;
    private TextView weekhint;
    private CheckBox week1,week2,week3,week4,week5,week6,week0;

    /**
     * True means weekly repetition and false means daily. It starts true to match button1, which
     * is checked in onCreate before the toggle listener is attached, so the listener never fires
     * for that first state.
     */
    private Boolean checkUnit = true ;
    private String checkUnits  ="" ;
    // 各星期是否勾選，index 0 為星期日
    private int[] weekArray = {0,0,0,0,0,0,0};




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.calendar_advanced);

        // Lets the layout draw under the system bars; the insets listener below then gives the
        // content the padding needed to stay clear of them.
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);

        // Pads the root content view by the status and navigation bar insets, so no view is hidden
        // behind a bar once the decor no longer fits system windows.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });

        // The light status bar flag turns the bar icons dark so they stay readable on the white
        // bar colour set next.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        getWindow().setStatusBarColor(Color.WHITE);

        tvPageUp = (TextView)findViewById(R.id.tvPageUp);
        tvPageUp.setOnClickListener(clickToPageUp);

        toggleButton = (MaterialButtonToggleGroup)findViewById(R.id.unit);
        week_choise = (LinearLayout)findViewById(R.id.week_choise);
        weekhint = (TextView)findViewById(R.id.weekhint);

        week1 = (CheckBox)findViewById(R.id.week1);
        week2 = (CheckBox)findViewById(R.id.week2);
        week3 = (CheckBox)findViewById(R.id.week3);
        week4 = (CheckBox)findViewById(R.id.week4);
        week5 = (CheckBox)findViewById(R.id.week5);
        week6 = (CheckBox)findViewById(R.id.week6);
        week0 = (CheckBox)findViewById(R.id.week0);
        sub = (Button)findViewById(R.id.submit);

        value = (EditText)findViewById(R.id.value) ;

        // Each box writes only its own slot in weekArray: when checked it stores that slot's
        // weekday number (Monday 1 through Saturday 6), and when unchecked it stores 0, so a 0 in
        // any slot means that day is not chosen.
        week1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(b==true){
                    weekArray[1]=1;
                }else{
                    weekArray[1]=0 ;
                }
            }
        });

        week2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                Log.d("\u986f\u793aLOG",b+"");
                if(b==true){
                    weekArray[2]=2;
                }else{
                    weekArray[2]=0 ;
                }
            }
        });
        week3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                Log.d("\u986f\u793aLOG",b+"");
                if(b==true){
                    weekArray[3]=3;
                }else{
                    weekArray[3]=0 ;
                }
            }
        });
        week4.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                Log.d("\u986f\u793aLOG",b+"");
                if(b==true){
                    weekArray[4]=4;
                }else{
                    weekArray[4]=0 ;
                }
            }
        });
        week5.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                Log.d("\u986f\u793aLOG",b+"");
                if(b==true){
                    weekArray[5]=5;
                }else{
                    weekArray[5]=0 ;
                }
            }
        });
        week6.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                Log.d("\u986f\u793aLOG",b+"");
                if(b==true){
                    weekArray[6]=6;
                }else{
                    weekArray[6]=0 ;
                }
            }
        });
        // Sunday uses slot 0 but stores 7 when checked, because 0 already means unchecked; ticking
        // Sunday and Tuesday gives {7,0,2,0,0,0,0}.
        week0.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                Log.d("\u986f\u793aLOG",b+"");
                if(b==true){
                    weekArray[0]=7;
                }else{
                    weekArray[0]=0 ;
                }
            }
        });


        button1 = (MaterialButton)toggleButton.findViewById(R.id.button1);
        button2 = (MaterialButton) toggleButton.findViewById(R.id.button2);
        button1.setChecked(true);
        toggleButton.addOnButtonCheckedListener(new MaterialButtonToggleGroup.OnButtonCheckedListener() {
            @Override
            public void onButtonChecked(MaterialButtonToggleGroup materialButtonToggleGroup, int i, boolean b) {
                // The group reports both checking and unchecking; only the button that became
                // checked decides the mode, so unchecking events change nothing.
                if(b){
                    if(i==R.id.button1){
                        checkUnit = true ;
                        checkUnits = "weeks" ;
                        week_choise.setVisibility(View.VISIBLE);
                        weekhint.setVisibility(View.VISIBLE);
                    }else if(i==R.id.button2){
                        checkUnit = false;
                        checkUnits = "days" ;
                        // INVISIBLE keeps the row's space in the layout. weekArray is not cleared
                        // here, so any boxes ticked earlier are still passed to CalendarSetting in
                        // days mode.
                        week_choise.setVisibility(View.INVISIBLE);
                        weekhint.setVisibility(View.INVISIBLE);
                    }
                }
                Log.d("\u986f\u793aLOG",checkUnit+"");
            }
        });

        sub.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Turned off while the tap is handled; every branch below turns it back on,
                // including the one that finishes the activity.
                sub.setClickable(false);

                // 計算未勾選的星期數
                int count  = 0 ;
                // Counts unchecked slots; with Monday and Wednesday ticked the array is
                // {0,1,0,3,0,0,0} and count is 5, while 7 means no weekday is chosen.
                for(int i : weekArray) {
                    if (i == 0) {
                        count++;
                    }
                }
                // Only emptiness is checked; the text is passed on exactly as typed, with no
                // number parsing.
                if(value.getText().toString().equals("")){
                    CusToast.showToast(CalendarAdvanced.this,"\u8acb\u8f38\u5165\u9031\u671f");
                    sub.setClickable(true);
                }else if(checkUnit == true && count ==7){
                    CusToast.showToast(CalendarAdvanced.this,"\u8acb\u8f38\u5165\u9031");
                    sub.setClickable(true);
                }
                else{
                    String unit = value.getText().toString();
                    // putExtra only compiles for this object if CalendarSetting is Parcelable or
                    // Serializable, and the caller reads it back under the key MESSAGE.
                    CalendarSetting calendarSetting = new CalendarSetting(checkUnit,unit,weekArray);
                    Intent intent_data = new Intent();

                    intent_data.putExtra("MESSAGE", calendarSetting);
                    // Code 2 carries the setting; the back label uses 23, so the caller can tell a
                    // saved choice from a plain exit.
                    setResult(2, intent_data);
                    sub.setClickable(true);
                    finish();

                }



            }
        });

    }

      View.OnClickListener clickToPageUp = new View.OnClickListener(){
        public void onClick(View v){
            Intent intent = new Intent();
            // Returns code 23 with an intent that has no extras.
            setResult(23,intent);
            finish();
        }
    };


}
