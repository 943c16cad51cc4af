/*
 * Shows the repair-service menu as a full-screen page whose root view is padded by the system-bar
 * insets. It draws a top banner decoded from a Base64 string kept in shared preferences, sized by
 * a density value also read from there. It sends one CommonList.php request whose reply fills
 * barUrl and qrUrl. Two buttons open ThreeInfoList with "key" and "func" extras, and the key
 * depends on whether the stored account type is "admin". Both button listeners reuse the intent
 * and bundle fields.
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
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ixnevan.adapter.ItemListAdapter;
import com.ixnevan.controller.VolleyNetworkController;
import com.ixnevan.module.CommonForm;
import com.ixnevan.module.UserInfo;
import com.ixnevan.util.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RepairItem extends Activity
{

	/**
	 * Scale factor for decodeBase64, 1.0 until initialize reads the stored "density" value;
	 * static, so every instance and the static decoder share it.
	 */
	static float density = 1.0F;

	ImageView iv;
	TextView tvPageUp;		// 回上頁
	String barUrl, qrUrl;	// 橫幅廣告, qrcode網址
	ItemListAdapter listAdapter;
	boolean isShowCard = false;


	SharedPreferences spfs;
	VolleyNetworkController volleyNC;
	private ArrayList<CommonForm> commonFormList;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.repairpage);

		// 告知系統要不要進行 inset 處理
		WindowCompat.setDecorFitsSystemWindows(getWindow(), false);

		// With the decor no longer fitting system windows, this pads the content root by the
		// status and navigation bar sizes so views are not drawn under them; returning the insets
		// unconsumed lets child views receive them too.
		ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content), (v, insets) -> {
			Insets systemBarInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars());
			v.setPadding(
					systemBarInsets.left,
					systemBarInsets.top,
					systemBarInsets.right,
					systemBarInsets.bottom
			);
			return insets;
		});

		// The light-status-bar flag gives dark status icons, which stay readable on the white bar
		// colour set next.
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
		getWindow().setStatusBarColor(Color.WHITE);


		initialize();            // 物件設定
		setClickListen();        // 設定監聽按鈕動作
	}

	public static Bitmap decodeBase64(String input) {
		byte[] decodedBytes = Base64.decode(input, Base64.DEFAULT);
		Bitmap bitmap = BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
		// An empty or undecodable string makes decodeByteArray return null, and the method then
		// returns null.
		if (bitmap == null) return null;
		// Stretches to a fixed 360 x 49 box times density, ignoring the source aspect ratio, e.g.
		// density 2.0 gives 720 x 98 pixels, and (int) truncates fractions.
		bitmap = Bitmap.createScaledBitmap(bitmap, (int)(360*density), (int)(49*density), false);
		return bitmap;
	}

	private void initialize() {
		volleyNC = new VolleyNetworkController(this);
		UserInfo muserinfo = new UserInfo();
		tvPageUp = (TextView) findViewById(R.id.tvPageUp);
		spfs = getSharedPreferences("com.ixnevan.prefs", MODE_PRIVATE);

		new BottomView(this);
		new HeadView(this, volleyNC, muserinfo);

		View btRepairInside = findViewById(R.id.btRepairInside);
		btRepairInside.setOnClickListener(clickToRepairInside);
		View btRepairOutside = findViewById(R.id.btRepairOutside); // 外部 - 室外
		btRepairOutside.setOnClickListener(clickToRepairOutside);

		// Same preferences file as spfs, and density must be loaded here before decodeBase64 runs
		// below, or the banner is scaled at the old value.
		SharedPreferences preferences = getSharedPreferences("com.ixnevan.prefs", MODE_PRIVATE);
		density = preferences.getFloat("density", 1f);

		String comId = preferences.getString("comid", "");
		String comName = preferences.getString("comname", "");
		// The banner key joins company id, company name and a suffix, e.g. comid "7" and comname
		// "b" read the entry "7btop_bar_bmp".
		String topBarName = comId + comName + "top_bar";
		ImageView imageBanner = (ImageView) findViewById(R.id.image_banner);
		imageBanner.setImageBitmap(decodeBase64(preferences.getString(topBarName + "_bmp", "")));


		// Names and values pair by index, so both arrays must keep the same order and length; the
		// reply goes to volleyResponseAD, failures to volleyResponseError.
		String[] parameName = { "mode", "func", "comid", "userid" };
		String[] parameValue = { "InhabitantBarCode", "", spfs.getString("comid", ""), spfs.getString("userid", "") };
		volleyNC.getFeatureData(parameName, parameValue, "CommonList.php", volleyResponseAD, volleyResponseError);

	}


	public void onResume() {
		// Rebuilds the controller only when the field is null, keeping the one made in initialize
		// otherwise.
		if (volleyNC == null)
			volleyNC = new VolleyNetworkController(this);
		super.onResume();
	}


	/**
	 * Opens the URL and decodes the stream on the calling thread, so it blocks; an IOException
	 * reaches the caller, and data that is not an image yields null.
	 */
	public Bitmap LoadImageFromWebOperations(String url, int ImageIndex) throws IOException {

		URL imgUrl = null;
		InputStream imgIs = null;
		Bitmap img = null;

		imgUrl = new URL(url);
		imgIs = imgUrl.openConnection().getInputStream();
		img = BitmapFactory.decodeStream(imgIs);

		return img;
	}


	/**
	 * Synchronized on the activity, so concurrent calls run one at a time; a reply without a
	 * Content-Length (-1) is never read and null is returned.
	 */
	public synchronized Bitmap getUrlPic(String urls) {
		Bitmap bitmap = null;
		try {
			URL url = new URL(urls);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.connect();
			InputStream is = conn.getInputStream();
			int length = conn.getContentLength();
			int tmpLength = 512;
			int readLen = 0, desPos = 0;
			byte[] tmp = new byte[tmpLength];

			if (length != -1) {
				byte[] img = new byte[length];
				while ((readLen = is.read(tmp)) > 0) {
					System.arraycopy(tmp, 0, img, desPos, readLen);
					desPos += readLen;
				}
				// Decoding happens before the byte-count check, and the IOException thrown on a
				// mismatch is caught below and only logged, so the decoded bitmap is still
				// returned.
				bitmap = BitmapFactory.decodeByteArray(img, 0, img.length);
				if (desPos != length)
					throw new IOException("Only read" + desPos + "bytes");
			}
			conn.disconnect();
		} catch (IOException e) {
			Log.e("IOException", e.toString());
		}
		return bitmap;
	}


	private void setClickListen() {
		tvPageUp.setOnClickListener(clickToPageUp);
	}

	View.OnClickListener clickToPageUp = new View.OnClickListener() {
		public void onClick(View v) {
			finish();
		}
	};

	/**
	 * Shared by both repair listeners; each click clears the bundle first so keys from the
	 * previous click are not carried into the next launch.
	 */
	Intent intent = new Intent();
	Bundle bundle = new Bundle();

	// 室外修繕
	View.OnClickListener clickToRepairOutside = new View.OnClickListener() {
		public void onClick(View v) {

			Logger.d("顯示2", "室外修繕");
			bundle.clear();
			bundle.putString("key", "RepairService_outside");

			// The role is read from a key built from another stored value, e.g. comname_acc "b12"
			// reads "b12_type"; only an exact "admin" switches to the admin list.
			if (spfs.getString(spfs.getString("comname_acc", "") + "_type", "").equals("admin")) {
				bundle.putString("key", "RepairService_admin_outside");
			}
			bundle.putString("func", "getRepairList_outside");
			intent.putExtras(bundle);
			intent.setClass(RepairItem.this, ThreeInfoList.class);
			startActivity(intent);
		}
	};

	// 室內修繕
	View.OnClickListener clickToRepairInside = new View.OnClickListener() {
		public void onClick(View v) {
			bundle.clear();
			Logger.d("顯示2", "室內修繕");
			Logger.d("顯示2", spfs.getString("comname_acc", ""));
			if (spfs.getString(spfs.getString("comname_acc", "") + "_type", "")
					.equals("admin")) {
				bundle.putString("key", "RepairService_admin");
			} else {
				bundle.putString("key", "RepairService");
			}
			bundle.putString("func", "getRepairList");
			intent.putExtras(bundle);
			intent.setClass(RepairItem.this, ThreeInfoList.class);
			startActivity(intent);
		}
	};

	/**
	 * Failures are only logged, so barUrl and qrUrl keep their previous values.
	 */
	private Response.ErrorListener volleyResponseError = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			Logger.d("Volley", "VolleyError = " + error);
		}
	};

	private Response.Listener<String> volleyResponseAD = new Response.Listener<String>() {
		@Override
		public void onResponse(String response) {
			Logger.d("Volley", "response : " + response);
			try {
				JSONObject rs = new JSONObject(response);
				int status = rs.getInt("status");
				// 讀取內容資訊
				if (status == 1) {
					// Each array entry is a JSON string parsed again as an object; index 0 sets
					// barUrl, index 1 sets qrUrl, later entries are skipped, and a short array
					// leaves the missing field unchanged.
					JSONArray jasonarray = rs.getJSONArray("jasonarray");
					int len = jasonarray.length();
					for (int i = 0; i < len; i++) {
						JSONObject jobj = new JSONObject(jasonarray.getString(i));
						if (i == 0) { // 頂端廣告
							barUrl = jobj.getString("url");
							Logger.d("Volley", "barUrl : " + barUrl);
						} else if (i == 1) {
							qrUrl = jobj.getString("url");
							Logger.d("Volley", "qrUrl : " + qrUrl);
						}
					}

				}
			} catch (JSONException e) {
				// A malformed reply is only printed, leaving any URL already set in place.
				e.printStackTrace();
			}
		}
	};


	/**
	 * Returns fresh decode options with the purgeable and input-shareable flags set, for callers
	 * to pass to BitmapFactory.
	 */
	public BitmapFactory.Options getBitmapOptions() {
		BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();
		bmpFactoryOptions.inPurgeable = true;
		bmpFactoryOptions.inInputShareable = true;
		return bmpFactoryOptions;

	}

}
