/*
 * Draws a header for an Activity. The header lists saved community accounts, and tapping one logs
 * into that account's server. The list is held in SharedPreferences as one comma-separated string
 * of "comname_acc" entries under "cbOftenUsed_comname_acc", and each entry's server settings sit
 * under keys built from that entry plus "_ip", "_port", "_path", "_acc" and "_pw". The constructor
 * reads this list and builds one row per entry, and each row's touch listener either shows a
 * delete label or starts a login through VolleyNetworkController. The login listener saves the
 * session and then hands off to a Handler that opens HomePage. The chosen entry's settings wait in
 * fields between the request and the reply, so the listener reads whatever was tapped last.
 */
package com.ixnevan;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ixnevan.controller.VolleyNetworkController;
import com.ixnevan.module.UserInfo;
import com.ixnevan.util.AESUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HeadView {
	/**
	 * True after the about button has shown R.id.linearLayout; every handler that shows or hides
	 * that panel flips it.
	 */
	boolean isClick = false;

	Activity activity;
	private Matrix mMatrix = new Matrix();
	// 为了缩放比例
	private Matrix mChangeMatrix = new Matrix();
	// 开始滑动的X坐标
	int startX = 0;
	// 结束滑动的X坐标
	int endX = 0;
	// 用于实现双指焦点缩放算法
	// 记录第一个触点坐标
	private PointF mFirstPointF = new PointF();
	// 记录第二个触点坐标
	private PointF mSecondPointF = new PointF();
	// 用于记录开始时候的坐标点
	private float mCenterX, mCenterY;
	// 用于记录双指上一次的距离 变焦是用
	private float mDistance = 1.0f;
	/**
	 * ACTION_UP is acted on only while this is false.
	 */
	private boolean ifCanSlide = false;
	
	/**
	 * Row container, button and label ids form three parallel arrays of ten, and entry i uses slot
	 * i % 10, so the eleventh entry (i = 10) reuses row 0.
	 */
	int []llNum = { R.id.llAboutCommunity01, R.id.llAboutCommunity02, R.id.llAboutCommunity03, R.id.llAboutCommunity04,
			R.id.llAboutCommunity05, R.id.llAboutCommunity06, R.id.llAboutCommunity07, R.id.llAboutCommunity08,
			R.id.llAboutCommunity09, R.id.llAboutCommunity10};
	int []btnNum = { R.id.btAboutCommunity01, R.id.btAboutCommunity02, R.id.btAboutCommunity03, R.id.btAboutCommunity04,
		R.id.btAboutCommunity05, R.id.btAboutCommunity06, R.id.btAboutCommunity07, R.id.btAboutCommunity08,
		R.id.btAboutCommunity09, R.id.btAboutCommunity10};
	int []txtNum = { R.id.txAboutCommunity01, R.id.txAboutCommunity02, R.id.txAboutCommunity03, R.id.txAboutCommunity04,
		R.id.txAboutCommunity05, R.id.txAboutCommunity06, R.id.txAboutCommunity07, R.id.txAboutCommunity08,
		R.id.txAboutCommunity09, R.id.txAboutCommunity10};
	
	/**
	 * Saved entries in list order; an entry's index is also its row slot, and the entry text is
	 * the key prefix for its stored settings.
	 */
	String[] communitys;
	/**
	 * Index of the row that matches the current "comname_acc"; setDeleteFunction refuses this row,
	 * and it stays 0 when nothing matches.
	 */
	int uesdNum;
	int num;

	/**
	 * Settings of the entry last tapped, filled just before the login request and saved by
	 * volleyResponseLogin when the reply arrives.
	 */
	String strIp;
	String strPort;
	String strPath;
	String strACC;
	String strPW;
	VolleyNetworkController _volleyNC;
	UserInfo _userInfo;
	String []strName = new String[10];

	String nsstURL;
	String nsstURLLogout;
	private SharedPreferences spfs;

	/**
	 * Reads and normalizes the saved list, shows one row per entry, attaches the tap and swipe
	 * handlers, and then wires the fixed buttons.
	 */
	public HeadView(Activity act, VolleyNetworkController volleyNC, UserInfo ui) {
		activity = act;
		_volleyNC = volleyNC;
		_userInfo = ui;
		spfs = act.getSharedPreferences("com.ixnevan.prefs", Context.MODE_PRIVATE);

		nsstURL = "http://" + spfs.getString("platformip", null) + ":" +
				spfs.getString("platformport", null) + "/" + spfs.getString("platformpath", null) + "/nsst/mobile/";
		nsstURLLogout = nsstURL + "login.php";

		// With no stored "comname" it returns here, so no rows are shown and setButton is not
		// called.
		if(spfs.getString("comname","").isEmpty())
			return;

		communitys = spfs.getString("cbOftenUsed_comname_acc", "").split(",");

		// Converts a one-entry list that ends in '.' (the form seeded below) to ',' form when
		// "comname_acc" has no '.', so "A_u1." becomes "A_u1,", and split drops the trailing empty
		// piece to give ["A_u1"].
		if (communitys.length <= 1) {
			if (spfs.getString("cbOftenUsed_comname_acc","").contains(".")&&!spfs.getString("cbOftenUsed_comname_acc","").contains(",")
					&&!spfs.getString("comname_acc","").contains(".")){
				SharedPreferences.Editor et = spfs.edit();
				et.putString("cbOftenUsed_comname_acc", spfs.getString("cbOftenUsed_comname_acc", "").replace(".", ","));
				et.commit();
			}
			communitys = spfs.getString("cbOftenUsed_comname_acc", "").split(",");
		}

		// Seeds an empty list from the current login: it sets the current entry and a one-entry
		// list, stores a counter under "ip_acc", and copies the connection settings under the new
		// entry's key prefix.
		if(spfs.getString("cbOftenUsed_comname_acc","").isEmpty()){
			SharedPreferences.Editor et = spfs.edit();
			String finalPlatforminfo = spfs.getString("comname", "") + "_" + spfs.getString("platformacc","");
			et.putString("comname_acc",finalPlatforminfo);
			et.putString("cbOftenUsed_comname_acc",
					(spfs.getString("comname", "") + "_" + spfs.getString("platformacc","") + "."));
			et.putInt(spfs.getString("platformip","") + "_" + spfs.getString("platformacc",""), 1);
			et.putString(finalPlatforminfo + "_ip", spfs.getString("platformip",""));
			et.putString(finalPlatforminfo + "_port", spfs.getString("platformport",""));
			et.putString(finalPlatforminfo + "_path", spfs.getString("platformpath",""));
			et.putString(finalPlatforminfo + "_acc", spfs.getString("platformacc",""));
			et.putString(finalPlatforminfo + "_pw", spfs.getString("platformpw",""));
			et.putString(finalPlatforminfo + "_comname", spfs.getString("comname",""));
			et.commit();

			communitys = null;
			final String s = !spfs.getString("comname", "").equals("") ?
					(spfs.getString("comname", "") + "_" + spfs.getString("platformacc","") + ".") : "";

			// Splitting "A_u1." on a literal dot gives the single entry "A_u1" for this first
			// build.
			communitys = s.split("\\.");
		}

		// Each entry must contain '_'; its first two pieces are compared with "comname_acc" and
		// shown on the button as name over account.
		for(int i = 0; i < communitys.length; i++){
			num = i;
            String[] tempArrayName = communitys[i].split("_");
			if (spfs.getString("comname_acc","").equals(tempArrayName[0] + "_" + tempArrayName[1])){
				activity.findViewById(txtNum[i%btnNum.length]).setVisibility(View.VISIBLE);
				uesdNum = i;
			}
			activity.findViewById(llNum[i%llNum.length]).setVisibility(View.VISIBLE);
			((Button)activity.findViewById(btnNum[i%btnNum.length])).setText(tempArrayName[0] + "\n" + tempArrayName[1]);
			// Setting a listener makes the row container clickable, so taps on it are consumed
			// without any action.
			activity.findViewById(llNum[i%llNum.length]).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

				}
			});
			final int index = i;
			// ACTION_DOWN stores startX, and on release dx = endX - startX: below -20 shows the
			// delete label, -20 to 20 counts as a tap and logs in, and above 20 does nothing. Down
			// at 200 and up at 150 gives -50 (delete); up at 210 gives 10 (login). Returning true
			// consumes every event, so the button's own click handling does not run.
			activity.findViewById(btnNum[i%btnNum.length]).setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction() & MotionEvent.ACTION_MASK) {
						case MotionEvent.ACTION_DOWN:
							mFirstPointF.set(event.getX(), event.getY());
							startX = (int) event.getX();  //把螢幕X轴座標賦值給startx
							break;
						case MotionEvent.ACTION_POINTER_DOWN:
							// A second finger records the spacing between pointers and moves
							// startX to pointer 0's current x.
							mDistance = Spacing(event);
							startX = (int) event.getX();  //把螢幕X轴座標賦值給startx
							break;
						case MotionEvent.ACTION_UP:
							if (ifCanSlide == false) {
								endX = (int) event.getX();

								if (endX - startX <= 20) {
									//show Delete function
									if (endX - startX < -20) {
										setDeleteFunction(index);
									}else {
										strIp = spfs.getString(communitys[index] + "_ip", "");
										strPort = spfs.getString(communitys[index] + "_port", "");
										strPath = spfs.getString(communitys[index] + "_path", "");
										strACC = spfs.getString(communitys[index] + "_acc", "");
										strPW = spfs.getString(communitys[index] + "_pw", "");
										try {
											// strPW is replaced only if both the Base64 decode and
											// the AES decrypt succeed.
											strPW = new String(AESUtil.DecryptAES(Base64.decode(strPW, Base64.DEFAULT)), "UTF-8");
										} catch (Exception e) {
											// kept as typed by an earlier version, before it was stored encrypted
										}
										// "/nsst" is appended to the stored path, and the reply
										// goes to volleyResponseLogin.
										_volleyNC.loginFirstServer(strACC, strPW, strIp, strPort, strPath + "/nsst",
												spfs.getString("registration_id", ""),
												volleyResponseLogin, volleyResponseError);
									}
								}
							}
							break;
						// 當移動事件
						case MotionEvent.ACTION_MOVE:
							break;
						default:
							break;
					}
					return true;
				}
			});
		}
		setButton();
	}

	/**
	 * Distance between pointers 0 and 1, so the event must carry at least two pointers; points
	 * (0,0) and (3,4) give 5.
	 */
	private float Spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	/**
	 * Writes the halfway point of pointers 0 and 1 into point; (0,0) and (4,2) give (2,1).
	 */
	private void MidPoint(PointF point, MotionEvent event) {
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}

	/**
	 * Turns the row's label into a red delete button. Pressing it hides the row and removes
	 * "entry," from the stored list, while communitys keeps its old contents so the other rows'
	 * indices still match.
	 */
	void setDeleteFunction(int index){
		if(uesdNum == index)
			return;
		activity.findViewById(txtNum[index%btnNum.length]).setVisibility(View.VISIBLE);
		activity.findViewById(txtNum[index%btnNum.length]).setBackgroundColor(Color.RED);
		((TextView)activity.findViewById(txtNum[index%btnNum.length])).setText("刪除");
		activity.findViewById(txtNum[index%btnNum.length]).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.findViewById(llNum[index%llNum.length]).setVisibility(View.GONE);
				String finalPlatforminfo = communitys[index] + ",";
				finalPlatforminfo = spfs.getString("cbOftenUsed_comname_acc", "").replace(finalPlatforminfo, "");
				SharedPreferences.Editor edt = spfs.edit();
				edt.putString("cbOftenUsed_comname_acc", finalPlatforminfo);
				edt.commit();
			}
		});
	}

	/**
	 * Wires the home, about, add-community and logout controls.
	 */
	public void setButton(){
		activity.findViewById(R.id.imHome).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(activity, HomePage.class);
				// If HomePage is already in the task, the activities above it are finished and
				// that instance is brought to the front.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);  //結束上個頁面
				activity.startActivity(intent);
			}
		});
		activity.findViewById(R.id.imAbout).setOnClickListener(new View.OnClickListener() {
		
			@Override
			public void onClick(View v) {
				// Toggles the panel: a first press shows it and a second hides it.
				if(!isClick){
					activity.findViewById(R.id.linearLayout).setVisibility(View.VISIBLE);
				}else{
					activity.findViewById(R.id.linearLayout).setVisibility(View.GONE);
				}
				isClick =!isClick;
			}
		});
		activity.findViewById(R.id.btAddCommunity).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(activity, LoginActivityForAdd.class);
				// Hides the panel before opening LoginActivityForAdd, and flips isClick to match.
				activity.findViewById(R.id.linearLayout).setVisibility(View.GONE);
				isClick =!isClick;
				activity.startActivity(intent);

			}
		});

		activity.findViewById(R.id.btLogout).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Logout sends the request and does not wait for its reply. It then removes the
				// current entry, clears the stored credentials, resets the badge and returns to
				// LoginActivity.
				ProgressDialog.show(activity, null, activity.getString(R.string.dataProcessing));
				String [] strNames = {"mode", "comid", "userid", "devtoken"};
				String [] values = {"LOGOUT", spfs.getString("comid", ""), spfs.getString("userid", ""),
						spfs.getString("registration_id", "")};
				_volleyNC.logout(strNames, values, nsstURLLogout, volleyResponseLogot, volleyResponseError);

				// Removes "comname_acc," from the saved list; the entry's own prefixed settings
				// keys are kept.
				String finalPlatforminfo = spfs.getString("comname_acc", "") + ",";
				finalPlatforminfo = spfs.getString("cbOftenUsed_comname_acc", "").replace(finalPlatforminfo, "");
				SharedPreferences.Editor edt = spfs.edit();
				edt.putString("cbOftenUsed_comname_acc", finalPlatforminfo);
				edt.commit();
				communitys = spfs.getString("cbOftenUsed_comname_acc", "").split(",");

				// Uses the same editor after its first commit, so the second commit applies only
				// these removals.
				edt.remove("platformpath");
				edt.remove("platformip");
				edt.remove("platformacc");
				edt.remove("platformpw");
				edt.remove("publicacc");
				edt.remove("publicpw");
				edt.remove("publicip");
				edt.remove("publicport");
				edt.remove("publicpath");
				edt.commit();
				// A count of 0 clears the launcher badge, where the launcher listens for this
				// broadcast.
				setBadge(activity, 0);
				Intent intent = new Intent();
				intent.setClass(activity, LoginActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				activity.startActivity(intent);
				activity.finish();
			}
		});
	}

	// 登出後
	private Response.Listener<String> volleyResponseLogot = new Response.Listener<String>() {
		@Override
		public void onResponse(String response) {
		}
	};

	/**
	 * Parses the reply and posts its "_content" to mHandler with the "status" value as the message
	 * code; a parse failure is only printed.
	 */
	private Response.Listener<String> volleyResponseString = new Response.Listener<String>() {
		@Override
		public void onResponse(String response) {
			try {
				JSONObject jsonObj = new JSONObject(response);
				mHandler.obtainMessage(jsonObj.getInt("status"), jsonObj.getString("_content")).sendToTarget();

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

	Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Only status 1 opens DetailWebView with the content, hiding the about panel and
			// flipping isClick.
			if (msg.what != 1) {
				return;
			}
			Bundle extras = new Bundle();
			extras.putString("_content", msg.obj.toString());
			extras.putString("title", "社區介紹");
			Intent intent = new Intent(activity, DetailWebView.class);
			intent.putExtras(extras);
			activity.findViewById(R.id.linearLayout).setVisibility(View.GONE);
			isClick =!isClick;
			activity.startActivity(intent);
		}
	};

	private Response.ErrorListener volleyResponseError = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {

		}
	};

	// 登入
	private Response.Listener<String> volleyResponseLogin = new Response.Listener<String>() {
		@Override
		public void onResponse(String response) {

			try {
				JSONObject jsonObj = new JSONObject(response);
				// Only status 1 saves anything; other statuses return without any message.
				if (jsonObj.getInt("status") == 1) {
					//save login info
					SharedPreferences.Editor editor = spfs.edit();
					String comId = jsonObj.getString("comid");
					String userId = jsonObj.getString("userid");
					String name = jsonObj.getString("name");
					String comName = jsonObj.getString("comname");

					new UserInfo(comId, userId);
					editor.putString("comid", comId);
					editor.putString("userid", userId);
					editor.putString("username", name);
					editor.putString("comname", comName);
					editor.putString("platformip", strIp);
					editor.putString("platformport", strPort);
					editor.putString("platformpath", strPath);

					// Account and password are AES-encrypted and then Base64-encoded before being
					// stored as platformacc and platformpw, while publicacc keeps the plain
					// account.
					byte [] arrayACC = strACC.getBytes();
					byte [] arrayPW = strPW.getBytes();
					String encodeStringACC = Base64.encodeToString(AESUtil.EncryptAES(arrayACC), Base64.DEFAULT);
					String encodeStringPW = Base64.encodeToString(AESUtil.EncryptAES(arrayPW), Base64.DEFAULT);

					editor.putString("platformacc", encodeStringACC);
					editor.putString("platformpw", encodeStringPW);

					editor.putString("publicacc", strACC);
					editor.putString("publicpw", encodeStringPW);
					editor.putString("publicip", strIp);
					editor.putString("publicport", strPort);
					editor.putString("publicpath", strPath);
					// Rows are matched against this value on the next build, which marks this
					// entry as current.
					editor.putString("comname_acc", comName+"_"+strACC);

					// Same URL form as nsstURL, built from the tapped entry's settings.
					editor.putString("platformurl", "http://" + strIp + ":" + strPort + "/" + strPath + "/nsst/mobile/");

					editor.commit();

					// Moves to the Handler's thread to start the next activity.
					mHandlerlogin.obtainMessage(jsonObj.getInt("status"), "").sendToTarget();

				}
			} catch (JSONException e) {
				// Shown when the reply is not valid JSON or lacks a required field.
				Toast.makeText(activity,"登入失敗",Toast.LENGTH_SHORT).show();
				e.printStackTrace();
			}
		}
	};

	Handler mHandlerlogin= new Handler () {
		@Override
		public void handleMessage(Message msg) {
			// Code 1 opens HomePage above a cleared stack and finishes this activity.
			if (msg.what == 1) {
				//goto HomePage

				Intent intent = new Intent();
				Bundle extras = new Bundle();
				intent.putExtras(extras);
				intent.setClass(activity, HomePage.class);
				//活動相關功能
				//1.除去其上的活動
				//2.重新開啟一個home活動
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);  //結束上個頁面
				activity.startActivity(intent);
				activity.finish();
			} else{
				Toast.makeText(activity,"登入失敗",Toast.LENGTH_SHORT).show();
			}
		}
	};


	/**
	 * Walks every installed package looking for an exact name match; a null or empty name returns
	 * false without querying.
	 */
	private boolean checkAppInstalled(Context context, String packageName) {
		if (packageName == null || packageName.isEmpty()) {
			return false;
		}

		PackageManager pManager = context.getPackageManager();
		List<PackageInfo> paklist = pManager.getInstalledPackages(0);

		if (paklist == null || paklist.isEmpty()) {
			return false;
		}

		for (int i = 0; i < paklist.size(); i++) {
			PackageInfo pakInfo = paklist.get(i);

			if (packageName.equals(pakInfo.packageName)) { // install package
				return true;
			}
		}

		return false;
	}

	/**
	 * Sends a BADGE_COUNT_UPDATE broadcast that names this package and its launcher activity; if
	 * no launcher activity is found, nothing is sent.
	 */
	public void setBadge(Context context, int count) {
		String launcherClassName = getLauncherClassName(context);
		if (launcherClassName == null) {
			return;
		}
		Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
		intent.putExtra("badge_count", count);
		intent.putExtra("badge_count_package_name", context.getPackageName());
		intent.putExtra("badge_count_class_name", launcherClassName);
		context.sendBroadcast(intent);
	}

	/**
	 * Queries MAIN/LAUNCHER activities and returns the first one whose package matches this app
	 * (ignoring case), or null if none match.
	 */
	public String getLauncherClassName(Context context) {

		PackageManager pm = context.getPackageManager();
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);

		List<ResolveInfo> resolveInfos = pm.queryIntentActivities(intent, 0);
		for (ResolveInfo resolveInfo : resolveInfos) {
			if (resolveInfo.activityInfo.applicationInfo.packageName.equalsIgnoreCase(context.getPackageName())) {
				return resolveInfo.activityInfo.name;
			}
		}
		return null;
	}


}
