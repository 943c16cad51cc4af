/*
 * Builds a settings screen whose lists are filled from stored preferences and lets the user submit
 * a new password, email and mobile number to the server. onCreate sets up the window and the
 * shared controllers. initialize then reads SharedPreferences, decrypts the stored platform
 * account and password with AESUtil, and fills the ListViews through CommonListAdapter.
 * setClickListen wires the buttons and must run after initialize, because the listeners use the
 * views and spfs found there. The click handlers copy list rows into shared String fields, check
 * the password against its confirmation, and post JSON; on success they store the re-encrypted
 * password. The Volley listeners parse a server status and, using flagF, write the chosen list's
 * rows back to preferences.
 */
package com.ixnevan;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;

import com.android.volley.VolleyError;
import com.ixnevan.adapter.CommonListAdapter;
import com.ixnevan.controller.VolleyNetworkController;
import com.ixnevan.module.UserInfo;
import com.ixnevan.module.decodeBase64ForImage;
import com.ixnevan.util.AESUtil;
import com.ixnevan.util.CusToast;
import com.ixnevan.util.DataRetriever;
import com.ixnevan.util.Logger;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingView extends Activity {

	TextView advancedSetting;
	ListView listViewTransceiver, listViewPublic, listViewPlatform, listViewOrder, listViewAdvanced;
	CommonListAdapter commonListAdapter;
	private ArrayList<String> settingListT, settingListP, settingListA;
    /**
     * Selects the account group: 0 transceiver, 1 public, 2 platform, 3 order. clickToLogin sets
     * it and volleySettingSuccess switches on it to choose which list and which preference keys to
     * write; initialize resets it to 0.
     */
    int flagF;
	/**
	 * Holds the view id of the last public or platform button pressed; volleySettingSuccess copies
	 * comid and userid into userInfo only when it equals the platform button id.
	 */
	int intBT;
	Button btTransceiverAcc;
	Button btPublicAcc;
	Button btPlatformAcc;
	Button btOrderAcc;
	Button btnOtherSetting;
	/**
	 * Stays null until initialize runs; every listener that reads preferences depends on onCreate
	 * having called initialize first.
	 */
	private SharedPreferences spfs = null;
	VolleyNetworkController volleyNC;
	UserInfo userInfo;
	/**
	 * clickToLogin fills these from list rows, and they keep their values between clicks, so a
	 * case that does not assign a field reuses the value from an earlier click; strPWAgain, for
	 * example, is set only in the platform case.
	 */
	String strId, strAcc, strPW, strPWAgain, strMail, strPhone;
	String strIP, strPort, strPath, pathURL;
	String nsstURL, nsstPublicURL;

	/**
	 * Static scale factor for banner bitmaps; it starts at 1, initialize replaces it with the
	 * stored "density" value, and decodeBase64 reads it.
	 */
	static float density = 1;
	
	/**
	 * 0 while the advanced list is visible, 1 while it is hidden.
	 */
	int turn = 0;
	/**
	 * The first tap hides the advanced list and reattaches commonListAdapter, which after
	 * initialize is the adapter built last, the advanced one; the next tap shows the list again.
	 */
	View.OnClickListener clickHideAdvanced = new View.OnClickListener() {
		public void onClick(View v) {
			if (turn == 0) {
				listViewAdvanced.setVisibility(View.GONE);
				listViewAdvanced.setAdapter(commonListAdapter);
				turn = 1;
			} else if (turn == 1) {
				listViewAdvanced.setVisibility(View.VISIBLE);
				turn = 0;
			}
		}
	};
	View.OnClickListener clickToOtherSetting = new View.OnClickListener() {
		public void onClick(View v) {
			Bundle loginBundle = new Bundle();
			// Form-encoded body with the stored user id; if no id is stored, the value after
			// "user_id=" is empty.
			String _content = "func=" + "getSetting" + "&user_id=" + spfs.getString("userid", "");
			String _indexheader = spfs.getString("platformurl", "");
			// With no stored "platformurl", this becomes just "Setting.php".
			String _url = _indexheader + "Setting.php";
			loginBundle.clear();
			loginBundle.putString("_content", _content);
			loginBundle.putString("_url", _url);// 連結URL
			loginBundle.putString("title", "postURL");// postURL
			loginBundle.putString("titleString", "其他進階設定");// 標題字串
			Intent intent = new Intent();
			// DetailWebView receives the body, the URL, the mode key "postURL" and the page title
			// through the bundle.
			intent.setClass(SettingView.this, DetailWebView.class);
			intent.putExtras(loginBundle);
			startActivity(intent);
		}
	};

	/**
	 * Handles all four account buttons. The switch first copies list rows at fixed positions into
	 * the shared fields; password validation and the update request follow for every button.
	 */
	View.OnClickListener clickToLogin = new View.OnClickListener() {
		public void onClick(View v) {
			spfs.edit();
			switch (v.getId()) {
			case R.id.btTransceiverAcc:
				flagF = 0;
				break;
			case R.id.btPublicAcc:
				intBT = R.id.btPublicAcc;
				flagF = 1;
				// AdapterView.getItemAtPosition returns null when there is no adapter, and the
				// toString calls below would then throw. initialize sets no adapter on this list,
				// so this case returns here.
				if (listViewPublic.getAdapter() == null) {
					return;
				}
				strAcc = listViewPublic.getItemAtPosition(0).toString();
				strPW = listViewPublic.getItemAtPosition(1).toString();
				strIP = listViewPublic.getItemAtPosition(2).toString();
				strPort = listViewPublic.getItemAtPosition(3).toString();
				strPath = listViewPublic.getItemAtPosition(4).toString();
				pathURL = "http://" + strIP + ":" + strPort + "/" + strPath + "/public/";
				break;
			case R.id.btPlatformAcc:
				intBT = R.id.btPlatformAcc;
				flagF = 2;
				// Platform rows 0 to 2 are the account, the new password and the confirmation;
				// email and mobile come from rows 0 and 1 of the advanced list.
				strAcc = listViewPlatform.getItemAtPosition(0).toString();
				strPW = listViewPlatform.getItemAtPosition(1).toString();
				strPWAgain = listViewPlatform.getItemAtPosition(2).toString();
				strPort = listViewPlatform.getItemAtPosition(3).toString();
				strPath = listViewPlatform.getItemAtPosition(4).toString();
				strMail = listViewAdvanced.getItemAtPosition(0).toString();
				strPhone = listViewAdvanced.getItemAtPosition(1).toString();
				// strIP is not assigned in this case, so the URL uses the IP from an earlier
				// click, or the text "null" if there was none.
				pathURL = "http://" + strIP + ":" + strPort + "/" + strPath + "/nsst/mobile/";
				break;
			case R.id.btOrderAcc:
				flagF = 3;
				// Reads from the platform list's rows, not from listViewOrder.
				strAcc = listViewPlatform.getItemAtPosition(0).toString();
				strPW = listViewPlatform.getItemAtPosition(1).toString();
				strIP = listViewPlatform.getItemAtPosition(2).toString();
				strPort = listViewPlatform.getItemAtPosition(3).toString();
				strPath = listViewPlatform.getItemAtPosition(4).toString();
				break;
			default:
				break;
			}
			// The null check comes first, so the equals calls below cannot throw on strPW. A null
			// strPWAgain makes equals false and shows the mismatch message. The last check is
			// reached only when both passwords are equal, e.g. "" and "" give the empty-password
			// message.
			if (strPW == null) {
				CusToast.showToast(SettingView.this, "密碼不可為空值");
			} else if (!strPW.equals(strPWAgain)) {
				CusToast.showToast(SettingView.this, "「密碼」與「密碼確認」不一致，請重新輸入");
			} else if (strPW.equals("") && strPWAgain.equals("")) {
				CusToast.showToast(SettingView.this, "密碼不可為空值");
			} else {
				// org.json removes a key whose value is null, so a null email or mobile is left
				// out of the body.
				JSONObject settingjsonObj = new JSONObject();
				String setting_url = spfs.getString("platformurl", "") + "Setting.php";
				try {
					settingjsonObj.put("func", "updateUser");
					settingjsonObj.put("id", userInfo.get_userid());
					settingjsonObj.put("password", strPW);
					settingjsonObj.put("email", strMail);
					settingjsonObj.put("mobile", strPhone);
				} catch (Exception e) {
					e.getStackTrace();
				}
				// OkHttp runs the request asynchronously and calls back on a background thread,
				// which is why every toast below goes through runOnUiThread.
				DataRetriever.getDataByPost(setting_url, settingjsonObj).enqueue(new Callback() {

					@Override
					public void onFailure(Call call, IOException e) {
						runOnUiThread(new Runnable() {
							public void run() {
								CusToast.showToast(SettingView.this, "網際網路發生錯誤");
							}
						});
					}

					@Override
					public void onResponse(Call call, Response response) throws IOException {
						// The "TEST" prefix makes an empty body show up as length 5, which shows a
						// failure toast. Parsing still continues, and the empty string then makes
						// JSONObject throw, which the catch below absorbs.
						String outputStr = "TEST";
						if (response.isSuccessful()) {
							try {
								outputStr += response.body().string();
								if (outputStr.length() == 5) {
									runOnUiThread(new Runnable() {
										public void run() {
											CusToast.showToast(SettingView.this, "更新密碼失敗，請與服務人員確認");
										}
									});
								}
								JSONObject jsonObj = new JSONObject(outputStr.replace("TEST", ""));
								// Only a true "success" field stores the new password; a missing
								// field throws into the catch below.
								if (Boolean.valueOf(jsonObj.getBoolean("success"))) {
									SharedPreferences.Editor editor = spfs.edit();
									// The new password is AES-encrypted and Base64-encoded, then
									// the same value is written under publicpw, platformpw and
									// "<comname_acc>_pw". initialize reverses this for platformpw
									// on the next start. commit writes synchronously on this
									// background thread.
									String encPW = Base64.encodeToString(AESUtil.EncryptAES(strPW.getBytes()), Base64.DEFAULT);
									editor.putString("publicpw", encPW);
									editor.putString("platformpw", encPW);
									editor.putString(spfs.getString("comname_acc", "") + "_pw", encPW);
									editor.commit();
									runOnUiThread(new Runnable() {
										public void run() {
											CusToast.showToast(SettingView.this, "更新完成");
										}
									});
								} else {
									runOnUiThread(new Runnable() {
										public void run() {
											CusToast.showToast(SettingView.this, "更新密碼失敗，請與服務人員確認");
										}
									});
								}
							} catch (Exception e) {
								// Parse and key errors end here; getStackTrace only returns the
								// trace, so nothing is logged or shown.
								e.getStackTrace();
							}
						} else {
							// Any non-2xx status gets the failure toast without reading the body.
							runOnUiThread(new Runnable() {
								public void run() {
									CusToast.showToast(SettingView.this, "更新密碼失敗，請與服務人員確認");
								}
							});
						}
					}
				});
			}
		}
	};

	/**
	 * Expects JSON with a boolean "success". Volley delivers on the main thread, so the toasts are
	 * shown directly.
	 */
	private com.android.volley.Response.Listener<String> volleySettingSuccessNew = new com.android.volley.Response.Listener<String>() {

		@Override
		public void onResponse(String response) {
			Log.d("Volley", "onResponse = " + response);
			try {
				JSONObject jsObject = new JSONObject(response);
				if (jsObject.getBoolean("success")) {
					Toast.makeText(SettingView.this, "設定成功", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(SettingView.this, "設定失敗", Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Logs the Volley error and shows the failure toast.
	 */
	private com.android.volley.Response.ErrorListener volleySettngError = new com.android.volley.Response.ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) {
			Log.d("Volley", "VolleyError = " + error);
			Toast.makeText(SettingView.this, "設定失敗", Toast.LENGTH_SHORT).show();
		}
	};

	/**
	 * Expects JSON with an integer "status"; only 1 counts as success, and then the rows of the
	 * group chosen by flagF are persisted.
	 */
	private com.android.volley.Response.Listener<String> volleySettingSuccess = new com.android.volley.Response.Listener<String>() {

		@Override
		public void onResponse(String response) {
			Log.d("Volley", "onResponse = " + response);
			try {
				JSONObject jsObject = new JSONObject(response);
				if (jsObject.getInt("status") == 1) {
					Toast.makeText(SettingView.this, "設定成功", Toast.LENGTH_SHORT).show();
					SharedPreferences.Editor editor = spfs.edit();
					switch (flagF) {
					case 0:
						// Each row is stored as text when present and its key is removed when
						// null, so a cleared row does not leave an old value behind. Every case
						// commits its own edits.
						if (listViewTransceiver.getItemAtPosition(0) != null) {
							editor.putString("transceiver0", listViewTransceiver.getItemAtPosition(0).toString());
						} else {
							editor.remove("transceiver0");
						}
						if (listViewTransceiver.getItemAtPosition(1) != null) {
							editor.putString("transceiver1", listViewTransceiver.getItemAtPosition(1).toString());
						} else {
							editor.remove("transceiver1");
						}
						if (listViewTransceiver.getItemAtPosition(2) != null) {
							editor.putString("transceiver2", listViewTransceiver.getItemAtPosition(2).toString());
						} else {
							editor.remove("transceiver2");
						}
						if (listViewTransceiver.getItemAtPosition(3) != null) {
							editor.putString("transceiver3", listViewTransceiver.getItemAtPosition(3).toString());
						} else {
							editor.remove("transceiver3");
						}
						if (listViewTransceiver.getItemAtPosition(4) != null) {
							editor.putString("transceiver4", listViewTransceiver.getItemAtPosition(4).toString());
						} else {
							editor.remove("transceiver4");
						}
						if (listViewTransceiver.getItemAtPosition(5) != null) {
							editor.putString("transceiver5", listViewTransceiver.getItemAtPosition(5).toString());
						} else {
							editor.remove("transceiver5");
						}
						if (listViewTransceiver.getItemAtPosition(6) != null) {
							editor.putString("transceiver6", listViewTransceiver.getItemAtPosition(6).toString());
						} else {
							editor.remove("transceiver6");
						}
						if (listViewTransceiver.getItemAtPosition(7) != null) {
							editor.putString("transceiver7", listViewTransceiver.getItemAtPosition(7).toString());
						} else {
							editor.remove("transceiver7");
						}
						editor.commit();
						break;
					case 1:
						if (listViewPublic.getItemAtPosition(0) != null) {
							editor.putString("publicacc", listViewPublic.getItemAtPosition(0).toString());
						} else {
							editor.remove("publicacc");
						}
						if (listViewPublic.getItemAtPosition(1) != null) {
							editor.putString("publicpw", listViewPublic.getItemAtPosition(1).toString());
						} else {
							editor.remove("publicpw");
						}
						if (listViewPublic.getItemAtPosition(2) != null) {
							editor.putString("publicip", listViewPublic.getItemAtPosition(2).toString());
						} else {
							editor.remove("publicip");
						}
						if (listViewPublic.getItemAtPosition(3) != null) {
							editor.putString("publicport", listViewPublic.getItemAtPosition(3).toString());
						} else {
							editor.remove("publicport");
						}
						if (listViewPublic.getItemAtPosition(4) != null) {
							editor.putString("publicpath", listViewPublic.getItemAtPosition(4).toString());
						} else {
							editor.remove("publicpath");
						}
						editor.commit();
						break;
					case 2:
						// Forces the comid/userid step after the switch to run for the platform
						// group whatever intBT held before.
						intBT = R.id.btPlatformAcc;
						if (listViewPlatform.getItemAtPosition(0) != null) {
							editor.putString("platformacc", listViewPlatform.getItemAtPosition(0).toString());
						} else {
							editor.remove("platformacc");
						}
						if (listViewPlatform.getItemAtPosition(1) != null) {
							editor.putString("platformpw", listViewPlatform.getItemAtPosition(1).toString());
						} else {
							editor.remove("platformpw");
						}
						if (listViewPlatform.getItemAtPosition(2) != null) {
							editor.putString("platformip", listViewPlatform.getItemAtPosition(2).toString());
						} else {
							editor.remove("platformip");
						}
						if (listViewPlatform.getItemAtPosition(3) != null) {
							editor.putString("platformport", listViewPlatform.getItemAtPosition(3).toString());
						} else {
							editor.remove("platformport");
						}
						if (listViewPlatform.getItemAtPosition(4) != null) {
							editor.putString("platformpath", listViewPlatform.getItemAtPosition(4).toString());
						} else {
							editor.remove("platformpath");
						}
						editor.commit();
						break;
					case 3:
						if (listViewOrder.getItemAtPosition(0) != null) {
							editor.putString("orderacc", listViewOrder.getItemAtPosition(0).toString());
						} else {
							editor.remove("orderacc");
						}
						if (listViewOrder.getItemAtPosition(1) != null) {
							editor.putString("orderpw", listViewOrder.getItemAtPosition(1).toString());
						} else {
							editor.remove("orderpw");
						}
						if (listViewOrder.getItemAtPosition(2) != null) {
							editor.putString("orderip", listViewOrder.getItemAtPosition(2).toString());
						} else {
							editor.remove("orderip");
						}
						if (listViewOrder.getItemAtPosition(3) != null) {
							editor.putString("orderport", listViewOrder.getItemAtPosition(3).toString());
						} else {
							editor.remove("orderport");
						}
						if (listViewOrder.getItemAtPosition(4) != null) {
							editor.putString("orderpath", listViewOrder.getItemAtPosition(4).toString());
						} else {
							editor.remove("orderpath");
						}
						editor.commit();
						break;
					default:
						break;
					}
					// A missing "comid" or "userid" throws into the catch below; the preference
					// edits above have already been committed by then.
					if (intBT == R.id.btPlatformAcc) {
						userInfo.set_comid(jsObject.getString("comid"));
						userInfo.set_userid(jsObject.getString("userid"));
					}
				} else {
					Toast.makeText(SettingView.this, "設定失敗", Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting);
		
		// Edge-to-Edge
		WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
		ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content), (v, insets) -> {
			Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
			v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
			return insets;
		});

		@SuppressWarnings("deprecation")
		View decorView = getWindow().getDecorView();
		@SuppressWarnings("deprecation")
		int options = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
		// The light-status-bar flag gives dark icons, which stay readable on the white status bar
		// set below.
		decorView.setSystemUiVisibility(options);

		@SuppressWarnings("deprecation")
		Window window = this.getWindow();
		@SuppressWarnings("deprecation")
		int color = Color.WHITE;
		window.setStatusBarColor(color);

		// Both are created before HeadView, which receives them. initialize must precede
		// setClickListen because the listeners attach to views it looks up.
		volleyNC = new VolleyNetworkController(this);
		userInfo = new UserInfo();

		BottomView bv = new BottomView(this);
		HeadView hv = new HeadView(this, volleyNC, userInfo);
		initialize();
		setClickListen();
	}

	/**
	 * Base64 text is decoded to a bitmap and scaled to 360 by 49 times density; for density 2 that
	 * gives 720 by 98, without filtering. If the bytes are not an image, decodeByteArray returns
	 * null and the scaling call throws.
	 */
	public static Bitmap decodeBase64(String input) {
		byte[] decodedByte = Base64.decode(input, Base64.DEFAULT);
		Bitmap bitmap = BitmapFactory.decodeByteArray(decodedByte, 0, decodedByte.length);
		return Bitmap.createScaledBitmap(bitmap, (int) (360 * density), (int) (49 * density), false);
	}

	// 宣告
	private void initialize() {
		spfs = getSharedPreferences("com.ixnevan.prefs", Activity.MODE_PRIVATE);
		density = spfs.getFloat("density", (float) 1);
		// The banner key is comid + comname + "top_bar", and the image is read from that key plus
		// "_bmp"; missing values give empty strings.
		String strBanner = spfs.getString("comid", "") + spfs.getString("comname", "") + "top_bar";

		ImageView imageBanner = (ImageView) findViewById(R.id.image_banner);
		imageBanner.setImageBitmap(decodeBase64ForImage.decodeForTopBar(spfs.getString(strBanner + "_bmp", ""), density));
		flagF = 0;

		// The eight transceiver labels match the eight stored values transceiver0 to transceiver7
		// read below.
		final String[] stringsTransceiverAcc = { "使用者名稱", "密碼", "網域或IP", "Transport", "路徑", "顯示名稱",
				"proxy", "outbound proxy" };
		final String[] stringsPlatformAcc = { "帳號", "新密碼", "再次確認" };
		final String[] stringsAdvancedAcc = { "電子信箱", "手機號碼" };
		// Missing keys give null entries rather than empty strings.
		final String[] reuseTransceiver = { spfs.getString("transceiver0", null),
				spfs.getString("transceiver1", null), spfs.getString("transceiver2", null),
				spfs.getString("transceiver3", null), spfs.getString("transceiver4", null),
				spfs.getString("transceiver5", null), spfs.getString("transceiver6", null),
				spfs.getString("transceiver7", null) };

		// The stored platform password is Base64 text of AES ciphertext; it is decoded, decrypted
		// and read as UTF-8, the reverse of the save step in clickToLogin.
		String encodedPlatformpw = spfs.getString("platformpw", "");
		byte[] encryptedPw = Base64.decode(encodedPlatformpw, Base64.DEFAULT);
		byte[] decryptedPw = AESUtil.DecryptAES(encryptedPw);
		String platformPW = "";
		try {
			platformPW = new String(decryptedPw, "UTF-8");
		} catch (UnsupportedEncodingException e2) {
			e2.printStackTrace();
		}

		// The account is decrypted the same way, but a charset failure here is rethrown instead of
		// printed; UTF-8 is always supported, so neither catch runs in practice.
		byte[] ppDe = AESUtil.DecryptAES(Base64.decode(spfs.getString("platformacc", ""), Base64.DEFAULT));
		String strAcc = "";
		try {
			strAcc = new String(ppDe,"UTF-8");
		} catch (UnsupportedEncodingException e1) {
			throw new RuntimeException(e1);
		}
		// The stored password fills both the new-password row and the confirmation row, so
		// pressing the platform button without edits passes the mismatch check.
		String[] reusePlatform = { strAcc, platformPW, platformPW };
		// Order values are stored as plain text and are null when absent.
		String[] reuseOrder = { spfs.getString("orderacc", null), spfs.getString("orderpw", null),
				spfs.getString("orderip", null), spfs.getString("orderport", null),
				spfs.getString("orderpath", null) };
		Logger.d("Setting", "orderacc = " + spfs.getString("orderacc", null));
		String[] reuseAdvanced = { "", "" };
		listViewTransceiver = (ListView) findViewById(R.id.listTransceiverAcc);
		listViewPublic = (ListView) findViewById(R.id.listPublicAcc);
		listViewPlatform = (ListView) findViewById(R.id.listPlatformAcc);
		listViewOrder = (ListView) findViewById(R.id.listOrderAcc);
		listViewAdvanced = (ListView) findViewById(R.id.listAdvancedAcc);

		// Each list gets its labels and then its adapter. commonListAdapter is reassigned every
		// time, so it ends up holding the advanced adapter that clickHideAdvanced reattaches.
		settingListT = new ArrayList<String>();
		setSettingList(stringsTransceiverAcc, 0);
		commonListAdapter = new CommonListAdapter(settingListT, reuseTransceiver, this, "Community");
		listViewTransceiver.setAdapter(commonListAdapter);

		settingListP = new ArrayList<String>();
		setSettingList(stringsPlatformAcc, 1);
		commonListAdapter = new CommonListAdapter(settingListP, reusePlatform, this, "Community");
		listViewPlatform.setAdapter(commonListAdapter);

		// The order list reuses the platform labels (three entries) with five stored order values.
		commonListAdapter = new CommonListAdapter(settingListP, reuseOrder, this, "Community");
		listViewOrder.setAdapter(commonListAdapter);

		settingListA = new ArrayList<String>();
		setSettingList(stringsAdvancedAcc, 2);
		commonListAdapter = new CommonListAdapter(settingListA, reuseAdvanced, this, "Advanced");
		listViewAdvanced.setAdapter(commonListAdapter);

		btTransceiverAcc = (Button) findViewById(R.id.btTransceiverAcc);
		btPublicAcc = (Button) findViewById(R.id.btPublicAcc);
		btPlatformAcc = (Button) findViewById(R.id.btPlatformAcc);
		btOrderAcc = (Button) findViewById(R.id.btOrderAcc);
		btnOtherSetting = (Button) findViewById(R.id.btnOtherSetting);
		advancedSetting = (TextView) findViewById(R.id.advancedSetting);
	}

	// Listen
	private void setClickListen() {
		btTransceiverAcc.setOnClickListener(clickToLogin);
		btPublicAcc.setOnClickListener(clickToLogin);
		btPlatformAcc.setOnClickListener(clickToLogin);
		btOrderAcc.setOnClickListener(clickToLogin);
		btnOtherSetting.setOnClickListener(clickToOtherSetting);
		advancedSetting.setOnClickListener(clickHideAdvanced);
	}

	@Override
	public void onResume() {
		// Recreates the network controller if it is missing, before the base class resumes.
		if (volleyNC == null)
			volleyNC = new VolleyNetworkController(this);
		super.onResume();
	}

	// 0: settingListT, 1: settingListP, 2: settingListA
	private void setSettingList(String[] list, int intValue) {

		for (int i = 0; i < list.length; i++) {
			if (intValue == 0) {
				settingListT.add(list[i]);
			} else if (intValue == 1) {
				settingListP.add(list[i]);
			} else if (intValue == 2) {
				settingListA.add(list[i]);
			}
		}
	}
}
