package com.ixnevan;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebChromeClient.CustomViewCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ixnevan.controller.VolleyNetworkController;
import com.ixnevan.module.UserInfo;
import com.ixnevan.util.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.http.util.EncodingUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class DetailWebView extends Activity implements OnClickListener {
	private TextView tvPageUp = null, tvTitle = null;
	private WebView webView = null;
	private SharedPreferences spfs = null;
	/**
	 * urlpdf is overwritten with every URL that passes through shouldOverrideUrlLoading, so it
	 * holds the most recent navigation target.
	 */
	private String urlpdf="",fault_mode = "", is_business = "";
	Bundle bundle;
	Button btClose;
	private int _id;
	VolleyNetworkController volleyNC = null;
	String _content;

	/**
	 * Static, so the value read from preferences in initialize is shared by every instance; it
	 * stays 1 until then, and decodeBase64 scales by it.
	 */
	static float density = 1;
	UserInfo userInfo = null;
	WebView webViewImage;

	/**
	 * isImageWebView is set once an external link has been opened, so the next back press hides
	 * the image area instead of closing; isOnlywebView makes later non-PDF links load inside the
	 * WebView instead of leaving the app.
	 */
	boolean isImageWebView = false, isOnlywebView = false;
	String document ="";
	boolean isCharge=false;

	ProgressBar progressBar;
	protected FrameLayout mFullscreenContainer;
	/** 用來存放原系統 UI 顯示方式的變數 */
	private int mOriginalSystemUiVisibility;

	/** 用來存放原螢幕轉向方式的變數 */
	private int mOriginalOrientation;

	/** ChromeClient 回呼的 custom view */
	private View mCustomView;

	/** ChromeClient 回呼的 callback */
	private CustomViewCallback mCustomViewCallback;

	public static DetailWebView init(String content) {
		DetailWebView fragment = new DetailWebView();
		Bundle args = new Bundle();
		args.putString("title", content);
		return fragment;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.fragment_account_announce_detail);

		// Edge-to-edge layout: the window draws behind the system bars, and the listener pads the
		// content root by the bar insets. Returning the insets unconsumed lets child views still
		// receive them.
		WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
		ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content), (v, insets) -> {
			Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
			v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
			return insets;
		});
		// setSystemUiVisibility replaces the whole flag set. This asks for dark status-bar icons
		// so they stay visible on the white bar set next.
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
		getWindow().setStatusBarColor(Color.WHITE);
		// initialize must run first, because it assigns tvPageUp and btClose, which setClickListen
		// dereferences.
		initialize();
		setClickListen();
	}

	/**
	 * Decodes Base64 text to bytes, then to a bitmap, then scales it to a fixed 360x49 box
	 * multiplied by density (density 2 gives 720x98 px, no filtering). The input must be a valid
	 * encoded image, or decodeByteArray yields null and the scaling call fails.
	 */
	public static Bitmap decodeBase64(String input) {
		byte[] decodedByte = Base64.decode(input, Base64.DEFAULT);
		Bitmap mBitmap = BitmapFactory.decodeByteArray(decodedByte, 0, decodedByte.length);
		mBitmap = Bitmap.createScaledBitmap(mBitmap, (int) (360 * density), (int) (49 * density), false);
		return mBitmap;
	}

	/**
	 * Precondition: the intent carries extras with a non-null "title", because getExtras() and
	 * that string are dereferenced directly. Other extras such as "fault_mode" are also used with
	 * equals later.
	 */
	private void initialize() {

		Intent intent = getIntent();
		bundle = intent.getExtras();
		document = bundle.getString("_content");
		progressBar = (ProgressBar) findViewById(R.id.progressBar);

		volleyNC = new VolleyNetworkController(DetailWebView.this);
		fault_mode = bundle.getString("fault_mode");
		_id = bundle.getInt("_id");
		is_business = bundle.getString("is_business");
		spfs = getSharedPreferences("com.ixnevan.prefs", MODE_PRIVATE);
		density = spfs.getFloat("density", 1);
		// The banner key joins comid, comname and "top_bar", then "_bmp" is added (comid "12",
		// comname "A" gives "12Atop_bar_bmp"). The banner is replaced only when a non-empty value
		// is stored.
		String topbar = spfs.getString("comid", "") + spfs.getString("comname", "") + "top_bar";
		if (!spfs.getString(topbar + "_bmp", "").equals("")) {
			ImageView banner = (ImageView) findViewById(R.id.image_banner);
			banner.setImageBitmap(decodeBase64(spfs.getString(topbar + "_bmp", "")));
		}

		String userid = spfs.getString("userid", "");
		String comid = spfs.getString("comid", "");
		userInfo = new UserInfo(comid, userid);

		if (bundle.getString("title").equals("login")) {
			TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
			tvTitle.setText(bundle.getString(""));
		} else {

			BottomView bottomView = new BottomView(DetailWebView.this);
			HeadView headView = new HeadView(this, volleyNC, userInfo);
			TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
			tvTitle.setText(bundle.getString("title"));
		}
		tvPageUp = (TextView) findViewById(R.id.tvPageUp);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		webView = (WebView) findViewById(R.id.webView);
		webViewImage = (WebView) findViewById(R.id.WVImage);
		// Placeholder client; it is replaced by the routing client set further down.
		webView.setWebViewClient(new WebViewClient());
		btClose = (Button) findViewById(R.id.btCloseImage);

		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);         // 啟用 JavaScript，PDF.js 必須

		settings.setDomStorageEnabled(true);         // 開啟 DOM storage
		settings.setDatabaseEnabled(true);           // 開啟 Database storage

		settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);       // 優先使用快取
		settings.setPluginState(WebSettings.PluginState.ON_DEMAND); // 開啟 plugin 功能
		//設定可以存取本機檔案,read assets
		settings.setAllowFileAccessFromFileURLs(true);
		settings.setAllowUniversalAccessFromFileURLs(true);
		settings.setAllowFileAccess(true);

		// 設定 PDF.js worker 路徑
		webView.evaluateJavascript(
				"pdfjsLib.GlobalWorkerOptions.workerSrc = 'file:///android_asset/pdfjs/build/pdf.worker.min.js';",
				null
		);
		// The image WebView is zoomable, fits wide pages to the screen, plays media without a user
		// gesture, and mixes HTTP and HTTPS content.
		WebSettings settingsImage = webViewImage.getSettings();
		settingsImage.setJavaScriptCanOpenWindowsAutomatically(true);
		settingsImage.setJavaScriptEnabled(true);
		settingsImage.setSupportZoom(true);
		settingsImage.setBuiltInZoomControls(true);
		settingsImage.setUseWideViewPort(true);
		settingsImage.setLoadWithOverviewMode(true);
		settingsImage.setCacheMode(WebSettings.LOAD_DEFAULT);
		settingsImage.setDomStorageEnabled(true); // 開啟 localStorage
		settingsImage.setLoadsImagesAutomatically(true);
		settingsImage.setMediaPlaybackRequiresUserGesture(false); // 非使用者手勢也能播放
		settingsImage.setBlockNetworkImage(false);  // 允許載入圖片
		settingsImage.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW); // 支援 HTTP+HTTPS
		webView.getSettings().setSupportZoom(true);
		webViewImage.getSettings().setSupportZoom(true);
		webViewImage.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setLoadsImagesAutomatically(true);
		webViewImage.getSettings().setUseWideViewPort(true);
		webViewImage.getSettings().setLoadWithOverviewMode(true);
		bundle.containsKey("Im_document");

		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				Log.d("DetailWebView", "onPageFinished URL = " + url);
				String jsCode = "javascript:(function() {" +
						"var btn = document.getElementById('secondaryDownload');" +
						"if(btn) {" +
						"  btn.onclick = function() {" +
						"    var pdfUrl = PDFViewerApplication.url;" +
						"    window.location.href = 'downloadpdf://'+pdfUrl;" +
						"  };" +
						"}" +
						"})()";
				view.evaluateJavascript(jsCode, null);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				urlpdf = url;
				webView.getSettings().setSavePassword(false);
				if (url.startsWith("downloadpdf://")) {
					String realUrl = url.replace("downloadpdf://", "");
					startDownload(realUrl);
					return true; // 不讓 WebView 繼續處理
				}

				// Matches "admin" anywhere in the URL. Request code 1003 goes with fault_mode
				// "inside" and 1004 with anything else. The activity's own extras bundle is
				// modified and forwarded, and the activity then finishes.
				if (url.contains("admin")) {
					Logger.d("顯示123564", "admin");
					int f;

					if (fault_mode.equals("inside")) {
						f = 1003;
						bundle.putString("fault_mode", "inside");

					} else {
						f = 1004;
						bundle.putString("fault_mode", "outside");
					}

					bundle.putString("is_business", "" + is_business);
					bundle.putString("fault_id", "" + _id);
					bundle.putString("mod", "getRepairData_admin");
					bundle.putString("isClick", "web");
					DetailWebView.this.startActivityForResult(new Intent(DetailWebView.this, RepairReport.class).putExtras(bundle), f);

					finish();
					return false;
				}
				// Reached when the WebView is not in URL-only mode and the URL has no ".pdf".
				if (!isOnlywebView && url.indexOf(".pdf") == -1) {

					Logger.d("讀取", "不是PDF");
					if (!isImageWebView) {
						// Only ever moves the flag to true, so the next back or close press hides
						// the image area instead of finishing.
						isImageWebView = !isImageWebView;
					}


					Logger.d("YAYAYAYAYAY", "" + url.indexOf(".pdf"));
					if (url.indexOf(".pdf") != -1) {
						Logger.d("讀取", "PDF0");
						String pdfViewerUrl = "file:///android_asset/pdfjs/web/viewer.html?file=" + url;
						webView.loadUrl(pdfViewerUrl);
					} else {
						Logger.d("讀取", "不是PDF2");

						// The link is handed to whatever app handles ACTION_VIEW for the URI,
						// leaving this activity in place.
						Uri uri = Uri.parse(url);
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						startActivity(intent);
					}
				} else {

					if (url.indexOf(".pdf") != -1) {
						if(url.indexOf("docs")!=-1){
							Logger.d("讀取", "PDF2");

							String pdfViewerUrl = "file:///android_asset/pdfjs/web/viewer.html?file=" + url;
							webView.loadUrl(pdfViewerUrl);
						}else {
							Logger.d("讀取", "PDF3");
							Logger.d("讀取", "url = " + url);
							String pdfViewerUrl = "file:///android_asset/pdfjs/web/viewer.html?file=" + url;
							webView.loadUrl(pdfViewerUrl);
						}
					} else if (url.equals("") || url.equals("about:blank")) {
						if (bundle.getString("title").equals("postURL")) {
							webView.postUrl(bundle.getString("_url"), EncodingUtils.getBytes(bundle.getString("_content"), "BASE64"));
						}
					} else {

						// Only non-PDF URLs in URL-only mode reach this branch, and they load
						// inside the same WebView.
						view.loadUrl(url);
						Logger.d("讀取", "url22 = " + url);
						Logger.d("讀取", "PDF4");
					}

				}


				return true;
			}

		});

		// The title selects the content source. Any title other than "生活資訊", empty or "login" uses
		// the content-specific paths; those three treat "_content" as a plain URL.
		if (!bundle.getString("title").equals("生活資訊") && !bundle.getString("title").equals("") && !bundle.getString("title").equals("login")) {
			if (bundle.getString("title").equals("postURL")) {
				tvTitle.setText(bundle.getString("titleString"));
				// The POST body is the "_content" string turned into bytes by EncodingUtils with
				// the charset name "BASE64".
				webView.postUrl(bundle.getString("_url"), EncodingUtils.getBytes(bundle.getString("_content"), "BASE64"));
				// URL-only mode, so later non-PDF links stay in the WebView. The caller receives
				// result code 1.
				isOnlywebView = true;
				setResult(1);
				if (bundle.getString("titleString").equals("註冊") || bundle.getString("titleString").equals("忘記密碼")) {
					findViewById(R.id.LLTabContent).setVisibility(View.GONE);
				}
			} else {

				// Shows the button row. str and id are captured by the listeners below, so they
				// hold the values read at setup time.
				if (bundle.getString("title").equals("社區活動")) {
					String str = bundle.getString("_safe");
					String id = String.valueOf(bundle.getInt("_id"));
					findViewById(R.id.RLbutton).setVisibility(View.VISIBLE);
					Button btSafe = (Button) findViewById(R.id.btSafe);
					btSafe.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							AlertDialog.Builder builder = new AlertDialog.Builder(DetailWebView.this);
							// "_safe" holds Base64-encoded UTF-8 text. If UTF-8 is reported
							// unsupported, the dialog shows an empty message.
							byte[] dataSafe = Base64.decode(str, Base64.DEFAULT);
							try {
								builder.setMessage(new String(dataSafe, "UTF-8"));
							} catch (UnsupportedEncodingException e2) {
								builder.setMessage("");
								e2.printStackTrace();
							}
							builder.setTitle("安全事項");

							builder.setPositiveButton("確定", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									dialog.dismiss();
								}
							});
							AlertDialog dialog = builder.create();
							dialog.show();
						}
					});
					Button btSign = (Button) findViewById(R.id.btSign);
					btSign.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							// Each positive click inflates a fresh dialog view and reads the
							// entered text only when confirm is pressed.
							final View view = (View) getLayoutInflater().inflate(R.layout.dialog, (ViewGroup) findViewById(R.id.dialog));
							new AlertDialog.Builder(DetailWebView.this).setTitle("社區活動報名簽到").setView(view).setPositiveButton("确定", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									EditText etname = (EditText) view.findViewById(R.id.etname);
									// mode and param are paired by index, e.g. "amount" takes the
									// entered text and "activityid" takes the bundle's _id.
									String mode[] = {"mode", "func", "userid", "activityid", "amount"};
									String param[] = {"CommunityNews", "signedActivity", spfs.getString("userid", ""), id, etname.getText().toString()};
									volleyNC.getFeatureData(mode, param, "CommunityNews.php", new Response.Listener<String>() {

										@Override
										public void onResponse(String response) {
											try {
												// The reply must be JSON with a "message" field,
												// which is toasted. A parse failure is only printed,
												// and network errors go to volleyResponseError.
												JSONObject obj = new JSONObject(response);
												Toast.makeText(DetailWebView.this, obj.getString("message"), Toast.LENGTH_SHORT).show();
											} catch (JSONException e) {
												e.printStackTrace();
											}
										}
									}, volleyResponseError);
								}
							}).setNegativeButton("取消", null).show();
						}
					});
				}
				if (bundle.getString("title").equals("InterPhone")) {
					webView.loadUrl("http://203.0.113.10:8082/digital/assets/uploads/video/1280.mkv");

				} else {
					// "_content" is Base64 of UTF-8 HTML. A null base URL means relative links
					// inside it have no real origin to resolve against.
					byte[] dataDoc = Base64.decode(bundle.getString("_content"), Base64.DEFAULT);
					try {
						_content = new String(dataDoc, "UTF-8");
						webView.loadDataWithBaseURL(null, _content, "text/html; charset=UTF-8", "UTF-8", null);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
			}
		} else {
			// "_content" is treated as a URL here, and the WebView switches to URL-only mode.
			webView.loadUrl(bundle.getString("_content"));
			isOnlywebView = true;
		}

	}
	private void startDownload(String pdfUrl) {
		if (pdfUrl.startsWith("http//")) {
			// 替換無效的 "http//" 為 "http://"
			pdfUrl = pdfUrl.replace("http//", "http://");
		}

		DownloadManager.Request request = new DownloadManager.Request(Uri.parse(pdfUrl));
		request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
		request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, URLUtil.guessFileName(pdfUrl, null, null));
		DownloadManager manager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
		manager.enqueue(request);

		Toast.makeText(this, "開始下載: " + pdfUrl.substring(pdfUrl.lastIndexOf("/") + 1), Toast.LENGTH_LONG).show();
	}

	/**
	 * Intentionally empty: the buttons use the dedicated listener fields below.
	 */
	@Override
	public void onClick(View arg0) {

	}
	public class SafePDFInterface {
		private final Context context;
		private final WebView webView;

		public SafePDFInterface(Context context, WebView webView) {
			this.context = context;
			this.webView = webView;
		}

		@JavascriptInterface
		public void onDownloadBlob(String base64Data, String fileName) {
			new Handler(Looper.getMainLooper()).post(() -> {
				String url = webView.getUrl();

				// 判斷 WebView 當前網址是否屬於本地 PDF.js
				if (url != null && url.startsWith("file:///android_asset/pdfjs/")) {
					if (base64Data != null && base64Data.startsWith("data:application/pdf;base64,")) {
						// Keeps the text after the first comma, the Base64 payload that follows
						// the "data:application/pdf;base64," header.
						String base64 = base64Data.split(",")[1];
						byte[] decodedBytes = Base64.decode(base64, Base64.DEFAULT);

						try {
							File downloadDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
							// fileName comes straight from the page, and an existing file with
							// that name is overwritten.
							File file = new File(downloadDir, fileName);

							try (FileOutputStream fos = new FileOutputStream(file)) {
								fos.write(decodedBytes);
							}

							Toast.makeText(context, "PDF 已儲存: " + file.getAbsolutePath(), Toast.LENGTH_LONG).show();
						} catch (IOException e) {
							e.printStackTrace();
							Toast.makeText(context, "儲存失敗: " + e.getMessage(), Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(context, "格式不正確", Toast.LENGTH_SHORT).show();
					}
				}
			});
		}
	}
	/**
	 * Back, page-up and close all use this. The first call after an external link clears the flag
	 * and hides RLImgaeBig; otherwise the activity finishes.
	 */
	private void isShowImageView() {
		if (isImageWebView) {
			isImageWebView = !isImageWebView;
			findViewById(R.id.RLImgaeBig).setVisibility(View.GONE);
		} else {
			finish();
		}
	}

	private void setClickListen() {
		tvPageUp.setOnClickListener(clickToPageUp);
		btClose.setOnClickListener(clickToClose);
	}

	View.OnClickListener clickToPageUp = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			isShowImageView();
		}
	};

	View.OnClickListener clickToClose = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			isShowImageView();
		}
	};

	@Override
	public void onResume() {
		// Recreates the controller if it is missing before the activity becomes visible again.
		if (volleyNC == null) {
			volleyNC = new VolleyNetworkController(DetailWebView.this);
		}
		super.onResume();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed here, so WebView history is never walked back.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			isShowImageView();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private Response.ErrorListener volleyResponseError = new Response.ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) {
			// On any Volley error, the controller is replaced with a new instance and the error
			// itself is not shown.
			volleyNC = new VolleyNetworkController(DetailWebView.this);
		}
	};

	/**
	 * Enables fullscreen video: the player view is placed on the decor view, the bars are hidden
	 * and the screen is forced to landscape, then all of this is undone on hide.
	 */
	public void setChromeClient() {
		// 設置 WebChromeClient，處理影片全螢幕顯示
		webView.getSettings().setSavePassword(false);
		webView.setWebChromeClient(new WebChromeClient() {

			@Override
			public Bitmap getDefaultVideoPoster() {
				return BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.ic_launcher);
			}

			@Override
			public void onShowCustomView(View view, CustomViewCallback callback) {
				// A second show request while a view is already showing hides the current one and
				// returns, so the new view is not shown.
				if (mCustomView != null) {
					onHideCustomView();
					return;
				}
				mCustomView = view;
				// The current UI flags and orientation are saved before being changed, so
				// onHideCustomView can restore them.
				mOriginalSystemUiVisibility = getWindow().getDecorView().getSystemUiVisibility();
				mOriginalOrientation = getRequestedOrientation();

				mCustomViewCallback = callback;


				((FrameLayout) getWindow().getDecorView()).addView(mCustomView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
				// The decor view is cast to FrameLayout so the player can cover the whole window,
				// including the areas behind the system bars.
				getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
						View.SYSTEM_UI_FLAG_IMMERSIVE |
						View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
						View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
						View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

			}

			@Override
			public void onHideCustomView() {
				((FrameLayout) getWindow().getDecorView()).removeView(mCustomView);
				// Expects a custom view to be showing, because mCustomViewCallback is dereferenced
				// below. Clearing mCustomView lets the next show request go through.
				mCustomView = null;
				getWindow().getDecorView().setSystemUiVisibility(mOriginalSystemUiVisibility);
				setRequestedOrientation(mOriginalOrientation);
				mCustomViewCallback.onCustomViewHidden();
				mCustomViewCallback = null;
			}
		});
	}
}
