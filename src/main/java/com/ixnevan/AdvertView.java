/*
 * Fetches advert entries from the server and shows them in a ViewPager with dot indicators that
 * advances on a timer. The constructor sends a getAdvert request. The response handler fills
 * bitmapInfoList and inflates one adview page per entry, taken from the JSON on success or from
 * cached preferences otherwise, and then viewAD wires the adapter, the listeners and the timer.
 * Timer ticks run on the Timer thread and post a message to the handler, which changes the page
 * and the dot. A tap with few move events opens the advert's link in DetailWebView.
 */
package com.ixnevan;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.VolleyError;
import com.ixnevan.adapter.BitmapInfo;
import com.ixnevan.adapter.ViewPagerAdapter;
import com.ixnevan.controller.VolleyNetworkController;
import com.ixnevan.module.NsstParam;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ClickableViewAccessibility")
public class AdvertView {

    Activity activity;
    private ViewPager vp;
    private List<View> views;
    private ViewPagerAdapter vpAdapter;
    /**
     * Set true on ACTION_DOWN and cleared once more than 10 ACTION_MOVE events arrive, so a swipe
     * is not treated as a tap.
     */
    boolean isClick = false;
    /**
     * Index of the page last reported by onPageScrolled; it picks which entry's link a tap opens.
     */
    int _position = 0;

    private ImageView[] dots;
    private int currentIndex;

    private SharedPreferences spfs = null;

    private ErrorListener volleyResponseError = new ErrorListener() {
        public void onErrorResponse(VolleyError error) {
            if (NsstParam.isLog) Log.d("Volley", "VolleyError = " + error);

        }
    };

    private Response.Listener<String> volleyResponseAD = new Response.Listener<String>() {
        public void onResponse(String response) {
            if (NsstParam.isLog) Log.d("Volley", "volleyResponseAD : " + response);
            LayoutInflater inflater = LayoutInflater.from(activity);
            views = new ArrayList<View>();

            JSONObject json;

            try {
                json = new JSONObject(response);
                spfs.edit();
                String platform = spfs.getString("platformpath", "");
                // Status 1 uses the server list; any other status rebuilds the list from
                // preference keys suffixed with platform and index, e.g. platform "p" and i = 0
                // read "advert_url_p_0", with "advert_num" defaulting to one entry.
                if (json.getInt("status") == 1) {// 伺服器回應成功
                    JSONArray jsonArray = json.getJSONArray("advertarray");
                    int amount = jsonArray.length();
                    Log.d("", "amount = " + String.valueOf(amount));

                    for (int i = 0; i < amount; i++) {
                        JSONObject jsonAdvert = new JSONObject(jsonArray.getString(i));

                        BitmapInfo bmpInfo = new BitmapInfo(jsonAdvert.getInt("_id"), jsonAdvert.getString("_url"), jsonAdvert.getString("_link"));

                        bitmapInfoList.add(bmpInfo);
                        views.add(inflater.inflate(R.layout.adview, null));
                    }
                } else {
                    int amount = spfs.getInt("advert_num", 1);
                    for (int i = 0; i < amount; i++) {
                        BitmapInfo bmpInfo = new BitmapInfo(spfs.getInt("advert_id_" + platform + "_" + String.valueOf(i), 0),
                                spfs.getString("advert_url_" + platform + "_" + String.valueOf(i), ""),
                                spfs.getString("advert_link_" + platform + "_" + String.valueOf(i), ""));
                        bitmapInfoList.add(bmpInfo);
                        views.add(inflater.inflate(R.layout.adview, null));
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
            viewAD();
        }

    };

    /**
     * Created on the thread that builds this object, so page and dot changes sent from the Timer
     * thread run on that thread's looper; message 1 carries the target page in arg1.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    vp.setCurrentItem(msg.arg1);
                    setCurrentDot(msg.arg1);
                    break;
            }
        }

    };

    private ArrayList<BitmapInfo> bitmapInfoList;

    boolean autoflag = false;

    int index = 0;

    /**
     * The first tick after autoflag is cleared only re-arms it, and any onPageScrolled callback
     * clears it again, so a scroll delays the next automatic advance by one period. The index
     * wraps, e.g. with 3 pages 2 becomes 3 and then 0.
     */
    private TimerTask task = new TimerTask() {
        public void run() {
            if (autoflag) {
                Message msg = new Message();
                msg.what = 1;

                index++;

                if (index >= views.size()) index = 0;

                msg.arg1 = index;

                handler.sendMessage(msg);
            } else {
                autoflag = true;
            }

        }
    };

    public AdvertView(Activity context, VolleyNetworkController volleyNC) {
        activity = context;

        spfs = activity.getSharedPreferences("com.ixnevan.prefs", Activity.MODE_PRIVATE);
        bitmapInfoList = new ArrayList<BitmapInfo>();
        timer01 = new Timer();

        // The four keys are paired by position with the four values, so both arrays must stay the
        // same length and order.
        volleyNC.getFeatureData(new String[]{"mode", "func", "comid", "memid"}, new String[]{"getAdvert", "", "", "2"}, "login.php", volleyResponseAD, volleyResponseError);
    }

    Timer timer01;

    /**
     * A cancelled java.util.Timer cannot schedule tasks again.
     */
    public void cancelTimer() {
        timer01.cancel();
    }

    /**
     * The period is given in seconds and converted to milliseconds, e.g. 3 gives 3000 ms; the
     * first run is immediate.
     */
    public void startTimer(int sec) {
        timer01.schedule(task, 0, sec * 1000);

    }

    // 加载小圆点
    private void initDots() {
        // With no pages the dots array stays null.
        if (views.size() == 0) return;

        // The indicator layout must already hold at least one ImageView child per page; dot i is
        // child i.
        LinearLayout ll = (LinearLayout) activity.findViewById(R.id.indicator);

        dots = new ImageView[views.size()];

        // 循环取得小点图片
        for (int i = 0; i < views.size(); i++) {
            dots[i] = (ImageView) ll.getChildAt(i);
            dots[i].setVisibility(View.VISIBLE);
            dots[i].setEnabled(true);// 都设为灰色

        }

        currentIndex = 0;
        dots[currentIndex].setEnabled(false);
        dots[currentIndex].setImageResource(R.drawable.btn_progress_pressed);

    }

    // 设置当前的小点的位置
    private void setCurrentDot(int position) {
        // Out-of-range positions and the already-current dot are ignored; otherwise the two dots
        // swap enabled state and image, e.g. current 0 and position 2 highlight dot 2, reset dot 0
        // and set currentIndex to 2.
        if (position < 0 || position > views.size() - 1

                || currentIndex == position) {

            return;

        }

        dots[position].setEnabled(false);

        dots[currentIndex].setEnabled(true);

        dots[position].setImageResource(R.drawable.btn_progress_pressed);

        dots[currentIndex].setImageResource(R.drawable.btn_progress_normal);

        currentIndex = position;

    }

    /**
     * Runs once the page list and bitmapInfoList are filled, since the adapter and dots are sized
     * from them.
     */
    private void viewAD() {
        initDots();
        vpAdapter = new ViewPagerAdapter(views, activity, bitmapInfoList);

        vp = (ViewPager) activity.findViewById(R.id.pagerAd);

        vp.setAdapter(vpAdapter);

        vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageScrollStateChanged(int arg0) {
            }

            public void onPageScrolled(int arg0, float arg1, int arg2) {
                // arg0 is the index of the leftmost visible page, which is taken as the tapped
                // advert.
                _position = arg0;
                setCurrentDot(arg0);
                autoflag = false;
            }

            public void onPageSelected(int arg0) {
            }

        });

        vp.setOnTouchListener(new View.OnTouchListener() {
            int moveCount = 0;

            // Returning false leaves the events to the ViewPager, so swiping still works.
            public boolean onTouch(View arg0, MotionEvent arg1) {
                if (arg1.getAction() == MotionEvent.ACTION_MOVE) {
                    if (moveCount > 10) {
                        isClick = false;
                        moveCount = 0;
                    }
                    moveCount++;
                } else if (arg1.getAction() == MotionEvent.ACTION_DOWN) {
                    isClick = true;
                } else if (arg1.getAction() == MotionEvent.ACTION_UP) {
                    if (isClick) {
                        Bundle bundle = new Bundle();
                        Intent intent = new Intent();

                        // The link is split at each '?'; only a link with at least two of them
                        // navigates, e.g. "a?b?c" sends url "a" and content "b&userid=<stored
                        // id>".
                        String[] getWord = bitmapInfoList.get(_position).getLink().split("\\?");
                        Log.d("哈哈哈", "" + getWord.length);
                        if (getWord.length > 2) {
                            bundle.putString("_content", getWord[1] + "&userid=" + spfs.getString("userid", ""));
                            bundle.putString("_url", getWord[0]);

                            bundle.putString("title", "postURL");
                            bundle.putString("titleString", "");
                            intent.putExtras(bundle);
                            intent.setClass(activity, DetailWebView.class);
                            // The timer is stopped before leaving so pages no longer advance
                            // behind the opened screen.
                            timer01.cancel();
                            activity.startActivity(intent);
                        }
                    }
                }

                return false;
            }
        });
        // The advance period here is fixed at 2500 ms.
        timer01.schedule(task, 0, 2500);
    }

}
