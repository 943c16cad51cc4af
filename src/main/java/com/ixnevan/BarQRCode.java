/*
 * Shows a resident's barcode, QR code and a quick-login QR code, picked from a three-item list. On
 * start it loads a banner from saved preferences and asks the server, through Volley, for the
 * barcode and QR image URLs, which the response listener stores in barUrl and qrUrl. A list tap
 * either downloads one of those images with getUrlPic or builds a login link from stored platform
 * settings and paints it with drawQRCode. The list panel and the card panel swap visibility, and
 * isShowCard records which one is showing so the page-up label can step back before closing.
 */
package com.ixnevan;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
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
import com.ixnevan.util.AESUtil;
import com.ixnevan.util.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.magiclen.magicqrcode.QRCodeEncoder;

public class BarQRCode extends Activity {


	/**
	 * Static because decodeBase64 is static; it is filled from preferences in initialize, so it
	 * must be read before any banner is decoded.
	 */
	static float density = 1.0f;
	ItemListAdapter listAdapter;
	/**
	 * True while the card panel is showing; the page-up handler reads it to decide between going
	 * back to the list and closing the activity.
	 */
	boolean isShowCard = false;
	VolleyNetworkController volleyNC;

	ListView listViewListing;
	ImageView iv;
	TextView tvPageUp;

	/**
	 * Filled only by volleyResponseAD, so it stays null until the server answers, even if a list
	 * item is tapped sooner.
	 */
	String barUrl;
	String qrUrl;

	private ArrayList<CommonForm> commonFormList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.barqrcode);

		// Lays the content out edge to edge; the insets listener then pads the root view by the
		// system-bar sizes so nothing sits under the bars.
		WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
		ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content), (v, insets) -> {
			Insets padding = insets.getInsets(WindowInsetsCompat.Type.systemBars());
			v.setPadding(padding.left, padding.top, padding.right, padding.bottom);
			return insets;
		});

		// Dark status-bar icons are needed because the status bar is set to white on the next
		// line.
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
		getWindow().setStatusBarColor(Color.WHITE);
		initialize();
		setClickListen();
	}
	/**
	 * Returns null when the bytes are not an image; otherwise scales to a 360 by 49 unit strip,
	 * e.g. density 2.0 gives 720 by 98 pixels.
	 */
	public static Bitmap decodeBase64(String input) {
		byte[] decodedBytes = Base64.decode(input, Base64.DEFAULT);
		Bitmap bitmap = BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
		if (bitmap == null) return null;
		return Bitmap.createScaledBitmap(bitmap, (int)(360*BarQRCode.density), (int)(49*BarQRCode.density), false);
	}
	private void  initialize(){
		volleyNC = new VolleyNetworkController(BarQRCode.this);
		UserInfo ui = new UserInfo();
		new BottomView(this);
		new HeadView(this, volleyNC, ui);

		listViewListing = (ListView) findViewById(R.id.listView1);
		tvPageUp = (TextView) findViewById(R.id.tvPageUp);
		TextView tvTitle = (TextView) findViewById(R.id.tvTitle);

		tvTitle.setText("住戶條碼");

		commonFormList = new ArrayList<>();
		CommonForm item1 = new CommonForm();
		item1.setItem("BarCode 條碼");
		commonFormList.add(item1);
		CommonForm item2 = new CommonForm();
		item2.setItem("QRCode 條碼");
		commonFormList.add(item2);
		CommonForm item3 = new CommonForm();
		item3.setItem("帳號快速登入");
		commonFormList.add(item3);


		listAdapter = new ItemListAdapter(commonFormList, BarQRCode.this, "BarQRCode");
		listViewListing.setAdapter(listAdapter);


		SharedPreferences prefs = this.getSharedPreferences("com.ixnevan.prefs", Context.MODE_PRIVATE);
		// Must run before decodeBase64 below, which scales by this density.
		BarQRCode.density = prefs.getFloat("density", 1.0f);
		// The banner is stored under a key built from the community id and name, so each community
		// keeps its own banner.
		String prekey = prefs.getString("comid", "")+prefs.getString("comname", "")+"top_bar";
		ImageView image_banner = (ImageView) findViewById(R.id.image_banner);
		Bitmap bmp = BarQRCode.decodeBase64(prefs.getString(prekey+"_bmp", ""));
		image_banner.setImageBitmap(bmp);


		String[] names =    new String[]{"mode", "func", "comid", "userid"};
		String[] values =   new String[]{"InhabitantBarCode",        "",     prefs.getString("comid", ""),  prefs.getString("userid", "") };
		// The answer arrives later on volleyResponseAD; errors are only logged.
		volleyNC.getFeatureData(names, values, "CommonList.php", volleyResponseAD, volleyResponseError);
	}


	private Response.ErrorListener volleyResponseError = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			Logger.d("Volley", "VolleyError = " + error);
		}
	};

	private Response.Listener<String> volleyResponseAD = new Response.Listener<String>() {
		public void onResponse(String response) {
			Logger.d("Volley", "response : " + response);
			try {
				JSONObject jsonObject = new JSONObject(response);
				// Only status 1 is used; any other status leaves both URLs unset.
				if (jsonObject.getInt("status") == 1) {
					JSONArray jArr = jsonObject.getJSONArray("jasonarray");
					for (int i = 0, count = jArr.length(); i < count; i++) {
						// Each array element is a string that is parsed again as its own JSON
						// object.
						jsonObject = new JSONObject(jArr.getString(i));
						// The first element gives the barcode URL and the second the QR URL;
						// further elements are ignored.
						if(i==0){
							barUrl = jsonObject.getString("url");
							Logger.d("Volley", "barUrl : " + barUrl);
						}else if(i==1){
							qrUrl = jsonObject.getString("url");
							Logger.d("Volley", "qrUrl : " + qrUrl);
						}

					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};
	@Override
	public void onResume() {
		// Rebuilds the controller if it has been cleared, before the base class resumes.
		if (volleyNC == null) {
			volleyNC = new VolleyNetworkController(this);
		}
		super.onResume();
	}
	public Bitmap LoadImageFromWebOperations(String url, int bound) throws IOException {
		URL argumentURL = new URL(url);

		URLConnection connection = argumentURL.openConnection();
		InputStream picstream = connection.getInputStream();
		Bitmap pic = BitmapFactory.decodeStream(picstream);
		return pic;
	}
	/**
	 * Synchronized on the activity, so only one download runs at a time. Any IOException is logged
	 * and gives null.
	 */
	public synchronized Bitmap getUrlPic(String url) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(
					url).openConnection();
			connection.connect();
			InputStream is = connection.getInputStream();
			// Used both to size the buffer and to check the read; e.g. 1300 bytes might come in as
			// 512, 512 and 276.
			int realLength = connection.getContentLength();
			// content length is -1 when the server does not send it
			byte[] resultByte = new byte[Math.max(realLength, 0)];
			byte plen[] = new byte[512];
			int state;
			int index = 0;
			// With no declared length nothing is read, index stays 0, and the check below throws,
			// so the result is null.
			if (realLength != -1) {
				while ((state = is.read(plen)) > 0) {
					System.arraycopy(plen, 0, resultByte, index, state);
					index += state;
				}
			}
			Bitmap bmptmp = BitmapFactory.decodeByteArray(resultByte, 0,resultByte.length);
			// The bitmap is decoded first but dropped whenever the bytes read differ from the
			// declared length.
			if (index != realLength) {
				throw new IOException("Only read" + index+ "bytes");
			}
			connection.disconnect();
			return bmptmp;
		} catch (IOException e) {
			Log.e("IOException", e.toString());
		}
		return null;
	}
	View.OnClickListener clickToPageUp = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// On the card, the first tap returns to the list; on the list, it closes the activity.
			if(isShowCard){
				findViewById(R.id.RLCodeList).setVisibility(View.VISIBLE);
				findViewById(R.id.RLCard).setVisibility(View.GONE);
				isShowCard=!isShowCard;

			}else
				finish();
		}
	};

	private void setClickListen() {

		tvPageUp.setOnClickListener(clickToPageUp);

		listViewListing
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						isShowCard=true;
						((ImageView)findViewById(R.id.imageCode)).setVisibility(View.VISIBLE);
						((ImageView)findViewById(R.id.imageQuickCode)).setVisibility(View.GONE);
						InputStream is;
						String url;
						// Position 0 shows the barcode, 1 the QR code and 2 the quick-login code;
						// the first two reuse imageCode, the third uses imageQuickCode.
						if(position == 0 ){
							is = getResources().openRawResource(R.drawable.sample_barcode);
							url = barUrl;
							((ImageView)findViewById(R.id.imageCode)).setImageBitmap(getUrlPic(url));

						}else if(position == 1 ){
							is = getResources().openRawResource(R.drawable.sample_qrcode);
							url = qrUrl;
							((ImageView)findViewById(R.id.imageCode)).setImageBitmap(getUrlPic(url));
						}else{
							SharedPreferences prefs = getSharedPreferences("com.ixnevan.prefs", Context.MODE_PRIVATE);
							((ImageView)findViewById(R.id.imageCode)).setVisibility(View.GONE);
							((ImageView)findViewById(R.id.imageQuickCode)).setVisibility(View.VISIBLE);
							String enc = "";
							String uid = "";
							try {
								// Decoding then encoding with DEFAULT flags re-wraps the stored
								// Base64, which can add line breaks.
								enc = new String(Base64.encode(Base64.decode(prefs.getString("platformpw", ""), Base64.DEFAULT), Base64.DEFAULT),"UTF-8");
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
							// Built from the stored platform host, port and path; all later paths
							// hang off this mobile folder.
							String ip = "http://"+prefs.getString("platformip", null)+":"+prefs.getString("platformport", null)+"/"+prefs.getString("platformpath", null)+"/nsst/mobile/";
							try {
								// The account is stored Base64-encoded and AES-encrypted, so it is
								// decoded and decrypted back to text.
								uid = new String(AESUtil.DecryptAES(Base64.decode(prefs.getString("platformacc", ""), Base64.DEFAULT)), "UTF-8");
							} catch (UnsupportedEncodingException e) {
								throw new RuntimeException(e);
							}
							// Passing CR and LF as allowed characters keeps them unescaped, so the
							// next line can strip them from the link.
							String hostLink = ip+"login.php?mode=LOGIN&uid="+uid+"&pwd="+Uri.encode(enc, "\r\n");
							hostLink = hostLink.replaceAll("\r|\n", "");
							QRCodeEncoder qrCodeEncoder = new QRCodeEncoder(hostLink);
							// Maximum error correction makes the code bigger but lets it scan when
							// partly damaged.
							qrCodeEncoder.setErrorCorrect(QRCodeEncoder.ErrorCorrect.MAX);
							Bitmap barcode_bitmap =  Bitmap.createBitmap(500, 500, Bitmap.Config.ARGB_8888);
							boolean[][] pixels = qrCodeEncoder.encode();
							Canvas canvas = new Canvas(barcode_bitmap);
							drawQRCode(canvas, pixels);
							((ImageView)findViewById(R.id.imageQuickCode)).setImageBitmap(barcode_bitmap);
						}


						findViewById(R.id.RLCodeList).setVisibility(View.GONE);
						findViewById(R.id.RLCard).setVisibility(View.VISIBLE);
						tvPageUp.setVisibility(View.VISIBLE);

					}
				});

	}
	/**
	 * Paints the module grid centred on a white canvas; pixels[x][y] is read as column x, row y,
	 * and the grid is treated as square.
	 */
	public static void drawQRCode(Canvas canvas, boolean[][] pixels) {
		// 创建画笔
		Paint paint = new Paint();
		// 设置背景色为白色
		int canvasWidth = canvas.getWidth();
		int canvasHeight = canvas.getHeight();
		paint.setColor(Color.WHITE);
		canvas.drawRect(new Rect(0, 0, canvasWidth, canvasHeight), paint);
		// 设置二维码颜色为黑色
		int codeWidth = pixels.length;
		// Integer cell size, e.g. a 500-pixel canvas and a 33-module code give 15, a 495-pixel
		// grid and a 2-pixel margin each side; a code wider than the canvas gives 0 and draws
		// nothing.
		int cellSize = Math.min(canvasWidth, canvasHeight) / codeWidth;
		int startX = (canvasWidth - cellSize * codeWidth) / 2;
		int startY = (canvasHeight - cellSize * codeWidth) / 2;
		paint.setColor(Color.BLACK);
		for (int x = 0; x < codeWidth; x++) {
			for (int y = 0; y < codeWidth; y++) {
				if (pixels[x][y]) {
					int cellX = startX + x * cellSize;
					int cellY = startY + y * cellSize;
					canvas.drawRect(new Rect(cellX, cellY, cellX + cellSize, cellY + cellSize), paint);
				}
			}
		}
	}
	/**
	 * Returns fresh options with the purgeable and input-shareable flags set.
	 */
	public BitmapFactory.Options getBitmapOptions() {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPurgeable = true;
		options.inInputShareable = true;
		return options;
	}

}
