/*
 * Builds an asset-info viewer: when opened, it asks the platform API for every asset, then
 * downloads each asset's detail page in its own background task and stores it as a private file
 * named after the asset id. A shared counter of unfinished downloads keeps the progress dialog
 * open until the last task ends. Scanning a QR code then takes the asset id from the scanned text
 * and shows the stored page in the WebView, reading the local file rather than the network.
 */
package com.ixnevan;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.ixnevan.controller.VolleyNetworkController;
import com.ixnevan.util.Logger;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QrcodeViwer extends Activity {
	private SharedPreferences spfs;
	private String nsstApiURL;
	private VolleyNetworkController volleyNC;
	private IntentIntegrator intentIntegrator;
	/**
	 * One dialog shared by all callbacks; it is closed by the error listener, by an empty list, by
	 * a parse failure or by the last finished download.
	 */
	private	ProgressDialog pd = null;
	private WebView wvAssetData;
	private TextView tvPageUp;
	private ImageButton ibScan;
	/**
	 * Downloads not yet finished; set to the list size in the response handler and lowered in each
	 * task's onPostExecute, which runs on the main thread.
	 */
	private int totalCnt = 0;
	
	@SuppressLint("MissingInflatedId")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qrcode_layout);

		// Content is drawn behind the system bars, so the listener below pads the root view by
		// their insets.
		WindowCompat.setDecorFitsSystemWindows(getWindow(), false);

		ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content), (v, insets) -> {
			Insets statusBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());

			// 依系統列大小留白
			v.setPadding(statusBars.left, statusBars.top, statusBars.right, statusBars.bottom);

			return insets;
		});

		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
		getWindow().setStatusBarColor(Color.WHITE);

		// Must be read before initialize(), which builds the API base URL from these preferences.
		spfs = getApplicationContext().getSharedPreferences("com.ixnevan.prefs",
				Context.MODE_PRIVATE);
		// 關閉掃描後的嗶聲
		intentIntegrator = new IntentIntegrator(this).setBeepEnabled(false);
		initialize();
		// Runs after initialize() because the listeners are set on views that initialize() looks
		// up.
		setClickListen();
	}
	
	private void initialize() {
		// 連線用
		volleyNC = new VolleyNetworkController(this);
		// 連結 BottomView.java
		new BottomView(this);
		// 找到對應ID
		tvPageUp = (TextView) findViewById(R.id.tvPageUp);
		ibScan = (ImageButton) findViewById(R.id.ibScan);
		wvAssetData = (WebView) findViewById(R.id.wvAssetData);
		wvAssetData.getSettings().setJavaScriptEnabled(true);
		wvAssetData.getSettings().setLoadWithOverviewMode(true);
		wvAssetData.getSettings().setUseWideViewPort(true);
		// 設定可以縮放
		wvAssetData.getSettings().setBuiltInZoomControls(true);
		// 設定不顯示縮放控制器
		wvAssetData.getSettings().setDisplayZoomControls(false);

        // 預先下載所有設備資訊
		nsstApiURL = "http://" + spfs.getString("platformip", null) + ":"
				+ spfs.getString("platformport", null) + "/"
				+ spfs.getString("platformpath", null) + "/api/";
		((TextView) findViewById(R.id.tvTitle)).setText("設備資訊");
		// The dialog object is reused if it already exists, so only one is ever created for this
		// activity.
		if (pd == null) {
			pd = ProgressDialog.show(this, null, getString(R.string.dataProcessing));
		} else {
			pd.show();
		}
		String[] sploc = {};
		String[] spval = {};
		// No query values are passed; success starts the per-asset downloads and failure only
		// closes the dialog.
		volleyNC.getApiData(sploc, spval, "asset/assets/showAll", volleyResponseAllData, volleyResponseError);
	}
	
	@Override
	public void onResume() {
		// Recreates the controller in case it is null when the activity comes back to the
		// foreground.
		if (volleyNC == null) {
			volleyNC = new VolleyNetworkController(this);
		}
		super.onResume();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		IntentResult scanResult;
		String temp = "";

		if (resultCode == RESULT_OK) { // 判斷resultCode是否等於ok，否則不執行
			scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
			// The text read by the scanner; it holds either the asset id alone or a URL that
			// carries it.
			String scanContent = scanResult.getContents();
			// QRcode內容可能為網址，取出 id= 之後的設備編號
			int index = scanContent.indexOf("id=");
			if(index > 0){
				temp = scanContent.substring((index + 3));
				temp = temp.trim();
			}else{
				temp = scanContent.trim();
			}
			String fileName = "webpage_" + temp + ".html";
			// If that asset's page was never saved, opening the file throws, the error is only
			// printed, and the WebView keeps its old page.
			try {
				// 重讀檔案並顯示設備資訊
				String htmlContent = readFromFile(getApplicationContext(), fileName);
				wvAssetData.loadDataWithBaseURL(null, htmlContent, "text/html", "UTF-8", null);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/****************************** On Click listen ************************************/
	private void setClickListen() {
		tvPageUp.setOnClickListener(clickToPageUp);
		ibScan.setOnClickListener(clickToScan);
	}
	// 返回上一頁
	OnClickListener clickToPageUp = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};

	// 啟動掃描

	OnClickListener clickToScan = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Without camera permission this tap only asks for it, with request code 1; the scan
			// starts on a later tap once permission is granted.
			if (ContextCompat.checkSelfPermission(QrcodeViwer.this, Manifest.permission.CAMERA)
					!= PackageManager.PERMISSION_GRANTED) {
				// 若沒有相機權限則要求授權
				ActivityCompat.requestPermissions(QrcodeViwer.this, new String[]{Manifest.permission.CAMERA}, 1);
				return;
			}
			intentIntegrator.initiateScan();
		}
	};


	/******************************** Volley ****************************************/
	/* 下載設備資訊異常 */
	private Response.ErrorListener volleyResponseError = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			// Closes the dialog if the asset list cannot be fetched, so nothing is downloaded.
			if(pd != null && pd.isShowing()){
				pd.cancel();
			}
		}
	};

	private Response.Listener<String> volleyResponseAllData = new Response.Listener<String>() {
		@Override
		public void onResponse(String response) {
			Logger.d("Volley", "response : " + response);
			JSONArray jsonResultArray = null;
			JSONObject jsonResultObject = null;
			try {
				// 解析所有的設備資訊，逐筆載入落地檔（提高掃描效能）
				jsonResultArray = new JSONArray(response);
				int size = jsonResultArray.length();
				// Set before any task starts, so the countdown in onPostExecute begins from the
				// full count.
				totalCnt = size;
				// 沒有設備時不會有下載完成的回呼，直接關閉進度視窗
				if (size == 0 && pd != null && pd.isShowing()) {
					pd.cancel();
				}
				for (int i = 0; i < size; i++) {
					// Each element must hold an integer "id"; otherwise a JSONException stops the
					// loop, and tasks already started keep running.
					jsonResultObject = new JSONObject(jsonResultArray.getString(i));
					int id = jsonResultObject.getInt("id");
					String url = nsstApiURL + "asset/assets/show?id=" + id;
					String fileName = "webpage_" + id + ".html";
					try {
						new DownloadTask(getApplicationContext(), fileName).execute(url);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(getApplicationContext(), "資料下載未完成", Toast.LENGTH_LONG).show();
				if (pd != null && pd.isShowing()) {
					pd.cancel();
				}
			}
		}
	};

	/**
	 * Fetches one page on a worker thread and, back on the main thread, updates the shared
	 * countdown and writes the page to the file it was given.
	 */
	public class DownloadTask extends AsyncTask<String, Void, String> {
		private Context context;
		private String fileName;

		public DownloadTask(Context context, String fileName) {
			this.context = context;
			this.fileName = fileName;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... urls) {
			try {
				// 下載網頁內容
				String webPageContent = downloadWebPage(urls[0]);
				return webPageContent;
			} catch (Exception e) {
				e.printStackTrace();
			}
			// A failed download returns null, which onPostExecute still counts but does not save.
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Counted before the null check, so failed downloads also bring the count down and the
			// dialog still closes once every task has ended.
			totalCnt--;
			if(totalCnt == 0){
				if(pd != null && pd.isShowing()){
					pd.cancel();
				}
				Toast.makeText(getApplicationContext(), "資料下載完成", Toast.LENGTH_LONG).show();
			}

			// A file is written only for a page that was downloaded; a failed download leaves any
			// file saved earlier unchanged.
			if (result != null) {
				try {
					// 儲存網頁內容到本地檔案
					saveToFile(getApplicationContext(), fileName, result);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		/**
		 * Reads the whole response line by line and adds "\n" after each line, so line endings
		 * become "\n" and the text ends with a newline; the platform default charset is used.
		 */
		private String downloadWebPage(String urlString) throws Exception {
			URL url = new URL(urlString);
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			connection.setRequestMethod("GET");

			StringBuilder content = new StringBuilder();
			try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()))) {
				String line;
				while ((line = reader.readLine()) != null) {
					content.append(line).append("\n");
				}
			}

			return content.toString();
		}

		/**
		 * Opens the file in private mode, which replaces any earlier copy for the same asset.
		 */
		public void saveToFile(Context context, String fileName, String content) throws Exception {
			try (FileOutputStream fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);
				 Writer writer = new OutputStreamWriter(fos)) {
				writer.write(content);
			}
		}
	}

	/**
	 * Reads a URL the same way as the task's downloader but on the caller's thread, so it must not
	 * be called on the main thread.
	 */
	public String downloadWebPage(String urlString) throws Exception {
		URL url = new URL(urlString);
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		connection.setRequestMethod("GET");

		StringBuilder content = new StringBuilder();
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()))) {
			String line;
			while ((line = reader.readLine()) != null) {
				content.append(line).append("\n");
			}
		}

		return content.toString();
	}

	public void saveToFile(Context context, String fileName, String content) throws Exception {
		try (FileOutputStream fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);
			 Writer writer = new OutputStreamWriter(fos)) {
			writer.write(content);
		}
	}

	/**
	 * Reads a file saved by saveToFile back as text, with "\n" after every line; it throws if no
	 * file has that name.
	 */
	public String readFromFile(Context context, String fileName) throws Exception {
		StringBuilder content = new StringBuilder();
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(context.openFileInput(fileName)))) {
			String line;
			while ((line = reader.readLine()) != null) {
				content.append(line).append("\n");
			}
		}
		return content.toString();
	}
}
