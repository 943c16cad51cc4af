/*
 * Shows either a photo album or a grid of documents, videos or files fetched from the server,
 * chosen by the "key" and "type" intent extras. onCreate sends one Volley request, and its
 * listener fills picUrl for the photo grid (through PhotoGalleryAdapter) or strUrl for the
 * document grid (through a SimpleAdapter of names). Tapping a document item either loads a bundled
 * pdf.js viewer into the shared WebView, shows a picture inline, or hands the address to another
 * app. setImageView shows a cached bitmap in the ScaleImage, where drags, pinches and horizontal
 * swipes share the matrix and photoPosition fields with onTouchEvent. The page-up control backs
 * out one layer at a time.
 */
package com.ixnevan;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ixnevan.adapter.PhotoGalleryAdapter;
import com.ixnevan.controller.VolleyNetworkController;
import com.ixnevan.module.CallBackForViewComplete;
import com.ixnevan.module.ScaleImage;
import com.ixnevan.module.UserInfo;
import com.ixnevan.util.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 檢視圖像
 * 
 * 
 */
public class GalleryActivity extends Activity {
	/**
	 * Built in onCreate, rebuilt by the error listener, and recreated in onResume if it is null.
	 */
	VolleyNetworkController volleyNC;
	private GridView photoGallery, docGallery;
	private PhotoGalleryAdapter adapter;
	TextView txtBackView;
	static String TAG = "GalleryActivity";
	TextView tvPageUp;

	private final static String[] IMAGES = {
			"http://203.0.113.10:8080//nsst/uploads//2015-02/02/_1422887111_23umg2.jpg",
			"http://203.0.113.10:8080//nsst/uploads//2015-02/02/_1422887113_rfmyga.jpg" };
	UserInfo userInfo;
	/**
	 * Photo addresses in server order; photoPosition indexes this list, and each entry is the key
	 * into the adapter's bitmap cache.
	 */
	List<String> picUrl;
	/**
	 * Addresses for video, document or file items, in the same order as the grid items built from
	 * them, so a grid position is also an index here.
	 */
	List<String> strUrl;
	String strAlbumid;
	/**
	 * Passed to PhotoGalleryAdapter; it is "document_" or "album_" followed by the id from the
	 * extras.
	 */
	String strType;
	/**
	 * Static; read from preferences in onCreate before decodeBase64 uses it to size the banner,
	 * and 1 when no value is stored.
	 */
	static float density = 1;
	/**
	 * 
	 * 以大圖顯示點選的圖片
	 */
	CallBackForViewComplete CBFC = new CallBackForViewComplete() {

		@Override
		public void ItemViewSuccess(Object o, int flag) {
			// The callback's object must be the base64 text of an image, since its string form is
			// placed after a PNG data-URL prefix.
			if (o == null) {
				return;
			}
			String htmlData = "<html>" + "<head>"
					+ "<meta name=\"viewport\" content=\"width=device-width\">"
					+ "<meta charset=\"UTF-8\">" + "<title></title>"
					+ "</head>" +"<body>"
					+ "<img src='{IMAGE_URL}'  style=\"display:block; margin:auto;\" />" 
					+ "</body>" + "</html>";
			htmlData = htmlData.replace("{IMAGE_URL}",
					"data:image/png;base64," + o);
			webView.clearAnimation();
			webView.getSettings().setSavePassword(false);
			// The asset folder is the base URL, so relative references in the page resolve against
			// the app's assets.
			webView.loadDataWithBaseURL("file:///android_asset/", htmlData,
					"text/html", "utf-8", "");
			
			
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// The overlay stays visible until txtBackView hides it, and it is shared with the
			// document viewer loaded below.
			findViewById(R.id.RLWebBigView).setVisibility(View.VISIBLE);
		}

	};
	/**
	 * Decodes base64 into a bitmap and returns null when the bytes are not an image. It stretches
	 * the result to 360 by 49 density units without keeping the aspect ratio; with density 2 that
	 * is 720 by 98 pixels. Filtering is off.
	 */
	public static Bitmap decodeBase64(String input) {
		byte[] decodedBytes = Base64.decode(input, Base64.DEFAULT);
		Bitmap bmp=BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
		if (bmp == null) return null;
		bmp = Bitmap.createScaledBitmap(bmp, (int)(360*density), (int)(49*density), false);
		return bmp;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gallery);
		// Content is drawn behind the system bars, so the listener below pads the root view by the
		// bar insets to keep views out from under them.
		WindowCompat.setDecorFitsSystemWindows(getWindow(), false);

		ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content), (v, insets) -> {
			Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
			v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
			return insets;
		});
		// Dark status-bar icons are requested so they stay visible on the white bar set next.
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
		getWindow().setStatusBarColor(Color.WHITE);
		photoGallery = (GridView) findViewById(R.id.gridPhoto);
		docGallery = (GridView) findViewById(R.id.gridDoc);

		SharedPreferences sp =getSharedPreferences("com.ixnevan.prefs", Context.MODE_PRIVATE);
		density = sp.getFloat("density", (float) 1.0);
		String comid = sp.getString("comid", "");
		String comname = sp.getString("comname","");
		// The banner key combines company id, name and suffixes: comid "A1" and comname "X" give
		// the key "A1Xtop_bar_bmp".
		String menu_top_bar = comid + comname + "top_bar";
		ImageView banner = (ImageView) findViewById(R.id.image_banner);
		String bmp = sp.getString(menu_top_bar + "_bmp", "");
		// A null result from decodeBase64 leaves the banner with no image.
		banner.setImageBitmap(decodeBase64(bmp));

		txtBackView = (TextView) findViewById(R.id.txtBackView);

		picUrl = new ArrayList<String>();
		strUrl = new ArrayList<String>();
		tvPageUp = (TextView) findViewById(R.id.tvPageUp);
		tvPageUp.setOnClickListener(clickToPageUp);

		volleyNC = new VolleyNetworkController(this);
		userInfo = new UserInfo();

		Bundle getBundle = this.getIntent().getExtras();

		// The extras must hold "key" and "type". "getFile" selects the document request; any other
		// key selects the album request. strType alone decides later how the response is parsed.
		String mod = getBundle.getString("key");
		strType = getBundle.getString("type");

		Logger.i(TAG, "strType: " + strType);
		Logger.i(TAG, "mod: " + mod);
		if (mod.equals("getFile")) {
			String key[] = { "mode", "func", "comid", "document_id" };
			String value[] = { "getFile", "123", userInfo.get_comid(),
					getBundle.getString("documentid") };
			
			strAlbumid = "document_" + getBundle.getString("documentid");
			
			Logger.i(TAG, "123333333333333333333333333333333333333: "+getBundle.getString("documentid"));
			volleyNC.getFeatureData(key, value, "Document.php",
					volleyResponseString, volleyResponseError);
			((TextView) findViewById(R.id.tvTitle)).setText("文件與手冊");
		} else {
			String key[] = { "mode", "func", "comid", "albumid" };
			String value[] = { "getPicture", "getPicture", userInfo.get_comid(),
					getBundle.getString("albumid") };
			strAlbumid = "album_" + getBundle.getString("albumid");
			volleyNC.getFeatureData(key, value, "Album.php",
					volleyResponseString, volleyResponseError);
			((TextView) findViewById(R.id.tvTitle)).setText("相本");
		}

		// Must be set before the touch listener below and before setImageView is called.
		imageView = (ScaleImage) this.findViewById(R.id.scale_image);
		
		new BottomView(this);
		new HeadView(this, volleyNC, userInfo);
		webView = (WebView) findViewById(R.id.webBigView);
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setAllowFileAccessFromFileURLs(true);
		webSettings.setAllowUniversalAccessFromFileURLs(true);
		webSettings.setAllowFileAccess(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setDatabaseEnabled(true);
		webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

		String script = "pdfjsLib.GlobalWorkerOptions.workerSrc = 'file:///android_asset/pdfjs/build/pdf.worker.min.js';";
		// Points pdf.js at the worker script bundled in the assets.
		webView.evaluateJavascript(script, null);

		// Exposed to pages as "AndroidInterface". A page passes a data URL and a file name, and
		// the decoded bytes are written into the public Downloads folder.
		webView.addJavascriptInterface(new Object() {
			@JavascriptInterface
			public void onDownloadBlob(String base64Data, String fileName) {
				// Keeps the text after the first comma: "data:application/pdf;base64,AAAA" yields
				// "AAAA".
				String pureBase64 = base64Data.split(",")[1];
				byte[] pdfBytes = Base64.decode(pureBase64, Base64.DEFAULT);

				try {
					File downloadDir = Environment
							.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
					File file = new File(downloadDir, fileName);
					// Compares canonical paths, so a name such as "../x.pdf" that resolves outside
					// Downloads raises IOException. The catch below then skips the write and the
					// toast.
					if (!file.getCanonicalPath().startsWith(
							downloadDir.getCanonicalPath() + File.separator)) {
						throw new IOException("Invalid file name: " + fileName);
					}

					// A file with the same name is overwritten.
					FileOutputStream fos = new FileOutputStream(file);
					fos.write(pdfBytes);
					fos.close();

					Toast.makeText(getBaseContext(), "PDF 已儲存: "+file.getAbsolutePath(),Toast.LENGTH_LONG).show();
				} catch (IOException e) {
					e.printStackTrace();
				}

			}
		}, "AndroidInterface");

		// 設置可以支援縮放
		webSettings.setSupportZoom(true);
		// 自動縮放
		webSettings.setBuiltInZoomControls(true);

		// Pinch zoom stays available, but the on-screen zoom buttons are hidden.
		webSettings.setDisplayZoomControls(false);
		webSettings.setAllowFileAccess(true);
		// 支援自動顯示圖像
		webSettings.setLoadsImagesAutomatically(true);
		
		webView.setBackgroundColor(Color.TRANSPARENT);
		docGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 判斷是否有包含http開頭字樣
				Logger.d("", "vedioUrl : " + String.valueOf(strUrl.get(position)));
				Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
				
				// The address suffix picks the handler. Text, PDF, Word and Excel suffixes open
				// the bundled pdf.js viewer, which receives the raw address as its file query
				// parameter.
				if (strUrl.get(position).endsWith("txt")
						|| strUrl.get(position).endsWith("pdf")
						|| strUrl.get(position).endsWith("doc")
						|| strUrl.get(position).endsWith("xls")) {
					Bundle _bundle = new Bundle();
					_bundle.putString("_content", "" + strUrl.get(position));
					_bundle.putString("Im_document", "Im_document");
					_bundle.putString("title", "");
					Intent webIntent = new Intent(GalleryActivity.this,
							DetailWebView.class);
					
					String encodeUrl = "file:///android_asset/pdfjs/web/viewer.html?file="+strUrl.get(position);
					webView.loadUrl(encodeUrl);
					findViewById(R.id.RLWebBigView).setVisibility(View.VISIBLE);
				} 
				else if (strUrl.get(position).endsWith("jpg") || strUrl.get(position).endsWith("png")) {
					URL url=null;
					try {
						url = new URL(strUrl.get(position));
					} catch (MalformedURLException e) {
						e.printStackTrace();
					}
					Bitmap bmp=null;
					// a malformed address leaves url null: the picture is then shown empty
					if (url != null) {
						try {
							bmp = BitmapFactory.decodeStream(url.openConnection().getInputStream());
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					
					// Setting 0 makes the next page-up tap hide this picture instead of closing
					// the activity.
					isFuncView = 0;
					ImageView image=(ImageView)findViewById(R.id.imageView1);
					image.setImageBitmap(bmp);
					image.setVisibility(View.VISIBLE);
				}
				else {
					if ((String.valueOf(strUrl.get(position))).substring(0, 5).equals(
							"https")) {
						Logger.i(TAG, "onItemClick: "+(String.valueOf(strUrl.get(position))).substring(0, 5).equals(
								"https"));
						intent.setAction(Intent.ACTION_VIEW);
						intent.setData(Uri.parse(String.valueOf(strUrl
								.get(position))));
						startActivity(intent);
					} else {
						Logger.i("TAG", "onItemClick: ");
						// 跳至影片撥放畫面
						intent.setDataAndType(Uri.parse(String.valueOf(strUrl
								.get(position))), "video/*");
						startActivity(intent);
					}
				}
			}
		});
		txtBackView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Hides the overlay shared by the photo preview and the document viewer.
				findViewById(R.id.RLWebBigView).setVisibility(View.GONE);
			}
		});

		// setImageView reads these metrics to compute its fit and limit scales.
		mDisplayMetrics = this.getBaseContext().getResources()
				.getDisplayMetrics();
		imageView.setScaleType(ImageView.ScaleType.MATRIX);

		imageView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Masking removes the pointer index, so a second finger arrives as
				// ACTION_POINTER_DOWN.
				switch (event.getAction() & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_DOWN:// 手指落下
					// 設定點和圖片原位置符合
					mChangeMatrix.set(mMatrix);
					// 設定第一個點
					mFirstPointF.set(event.getX(), event.getY());
					// Kept for swipe detection at ACTION_UP.
					startX = (int) event.getX();
					mState = STATE_DRAG;
					break;
				case MotionEvent.ACTION_POINTER_DOWN:// 手指放下
					// This distance is the divisor in the zoom step. Zoom starts only when the
					// fingers are more than 10 pixels apart, and the midpoint becomes the pivot.
					mDistance = Spacing(event);
					if (Spacing(event) > 10) {
						mChangeMatrix.set(mMatrix);
						MidPoint(mSecondPointF, event);
						mState = STATE_ZOOM;
					}
					break;
				case MotionEvent.ACTION_POINTER_UP:
					// Lifting one finger ends the zoom, and dragging needs a fresh ACTION_DOWN.
					mState = STATE_NONE;
					break;
				case MotionEvent.ACTION_UP:
					// Swipes page only while ifCanSlide is false. Moving right by more than 20
					// pixels goes back and moving left goes forward: startX 100 and endX 150 give
					// 50, the previous photo. The index is clamped to 0 and to the last index.
					if(!ifCanSlide){
						endX= (int) event.getX();
						if ( endX- startX> 20) {
							photoPosition--;
							if (photoPosition < 0) {
								photoPosition = 0;
							}
							imageView.setImageBitmap(adapter
									.getBitmapFromMemoryCache(picUrl
											.get(photoPosition)));
						} else if (endX
								- startX < -20) {
							photoPosition++;
							if (photoPosition > picUrl.size() - 1) {
								photoPosition--;
							}
							imageView.setImageBitmap(adapter
									.getBitmapFromMemoryCache(picUrl
											.get(photoPosition)));
						}
					}
					break;
				case MotionEvent.ACTION_MOVE:
					// Dragging works only after a pinch has set ifCanSlide. The offset is applied
					// to the matrix saved at touch-down, so it does not add up across events.
					if (mState == STATE_DRAG && ifCanSlide == true) {
						mMatrix.set(mChangeMatrix);
						// 移動的值=現在點-原位置的點
						mMatrix.postTranslate(
								event.getX() - mFirstPointF.x,
								event.getY() - mFirstPointF.y);
					} else if (mState == STATE_ZOOM) {
						// 目前兩指的距離
						float newDistance = Spacing(event);
						if (newDistance > 10) {
							ifCanSlide = true;
							mMatrix.set(mChangeMatrix);
							// The scale is relative to the saved matrix: fingers going from 100 to
							// 200 pixels apart give 2x around the midpoint.
							float tempScale = newDistance
									/ mDistance;
							// 設定縮放比例
							mMatrix.postScale(tempScale, tempScale,
									mSecondPointF.x, mSecondPointF.y);
						}
					}
					break;
				}
				// 刷新
				imageView.setImageMatrix(mMatrix);
				Scale();
				return true;
			}
		});
	}

	/**
	 * Touch states kept in mState: none, one-finger drag, two-finger zoom.
	 */
	private final static int STATE_NONE = 0;// 無狀態
	private final static int STATE_DRAG = 1;// 一指移動
	private final static int STATE_ZOOM = 2;// 二指移動
	private Matrix mMatrix = new Matrix();// 目前顯示的矩陣
	private Matrix mChangeMatrix = new Matrix();// 移動前矩陣
	private PointF mFirstPointF = new PointF();// 第一個點
	private PointF mSecondPointF = new PointF();// 第二個點
	private float mDistance = 1f;
	private DisplayMetrics mDisplayMetrics;
	private Bitmap mBitmap = null;
	private float mCenterX;// 中心點X值
	private float mCenterY;// 中心點Y值
	/**
	 * Both limits are replaced by setImageView for each shown bitmap.
	 */
	private float mMinScale = 1f;// 較小值
	private float mMaxScale = 5f;// 較大值
	private int mState = 0;
	/**
	 * Set true by a pinch, which enables dragging and turns off swipe paging. Scale() sets it
	 * false when the zoom drops below the minimum.
	 */
	private boolean ifCanSlide = false;// 是否可以滑動
	private ScaleImage imageView;
	private ScaleImage scale_image1;
	
	
	int startX = 0;
	int endX = 0;
	
	/**
	 * Acts only during a zoom and reads the horizontal scale entry. Below mMinScale, setScale
	 * resets the matrix to a plain scale and re-enables swiping. Above mMaxScale, it restores the
	 * matrix saved at gesture start.
	 */
	private void Scale() {// 縮放事件
		float[] values = new float[9];
		mMatrix.getValues(values);
		if (mState == STATE_ZOOM) {// 當縮放時
			if (values[Matrix.MSCALE_X] < mMinScale) {// 若小于較小值
				mMatrix.postTranslate(mCenterX, mCenterY);
				mMatrix.setScale(mMinScale, mMinScale);
				ifCanSlide = false;
			}
			if (values[Matrix.MSCALE_X] > mMaxScale) {// 若大于較大值
				ifCanSlide= true;
				mMatrix.set(mChangeMatrix);
			}
		}
	}

	/**
	 * Needs two pointers and returns their straight-line distance: (0,0) and (30,40) give 50.
	 */
	private float Spacing(MotionEvent event) {
		// 兩指距離公式
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	/**
	 * Stores the average of the two pointers: (0,0) and (30,40) give (15,20).
	 */
	private void MidPoint(PointF point, MotionEvent event) {
		// 兩指中點公式
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}

	WebView webView;
	/**
	 * Set by setImageView, then moved by swipes here and in the touch listener.
	 */
	int photoPosition = 0;

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Handles touches that reach the activity while the zoom view is shown, using the same
		// 20-pixel swipe rule and clamping as the view's own listener.
		if (imageView.isShown()) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				Logger.d("", "onTouchEvent = " + event);
				startX = (int) event.getX();
				return false;
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				endX = (int) event.getX();
				if (endX - startX > 20) {
					photoPosition--;
					if (photoPosition < 0) {
						photoPosition = 0;
					}
					imageView.setImageBitmap(adapter
							.getBitmapFromMemoryCache(picUrl.get(photoPosition)));
				} else if (endX
						- startX < -20) {
					photoPosition++;
					if (photoPosition > picUrl.size() - 1) {
						photoPosition--;
					}
					imageView.setImageBitmap(adapter
							.getBitmapFromMemoryCache(picUrl.get(photoPosition)));
				}
			}
		}
		return super.onTouchEvent(event);
	}

	/**
	 * 
	 * 點選移到上一頁
	 */
	View.OnClickListener clickToPageUp = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if(imageView.isShown()){
				imageView.setVisibility(View.GONE);
				photoGallery.setVisibility(View.VISIBLE);
			}else{
				if(isFuncView ==0){
					isFuncView = 1;
					ImageView image=(ImageView)findViewById(R.id.imageView1);
					image.setVisibility(View.GONE);
				}else{
					finish();
				}
				
				
			}
			
		}
	};

	/**
	 * 0 while the inline picture from the document grid is shown, otherwise 1; at 1, page-up
	 * finishes the activity.
	 */
	int isFuncView = 1;
	/**
	 * 
	 * 取得伺服器回傳的參數
	 */
	private Response.Listener<String> volleyResponseString = new Response.Listener<String>() {

		@Override
		public void onResponse(String response) {

			Logger.d("Volley", "response : " + response);
			JSONObject jsonobject;
			Logger.i(TAG, "strType: "+strType);
			try {
				jsonobject = new JSONObject(response);

				if (jsonobject.getInt("status") == 1) {
					if (strType.equals("pic")) {
						photoGallery.setVisibility(View.VISIBLE);
						JSONArray array = jsonobject.getJSONArray("picarray");
						int len = array.length();
						for (int i = 0; i < len; i++) {
							String value = array.getString(i);
							JSONObject object = new JSONObject(value);
							picUrl.add(object.getString("pic_src"));
						}
						// The adapter receives CBFC for showing a tapped photo and strAlbumid.
						adapter = new PhotoGalleryAdapter(GalleryActivity.this,
								picUrl, photoGallery, CBFC, strAlbumid);
						photoGallery.setAdapter(adapter);
						adapter.notifyDataSetChanged();
					} // end if
					else if (strType.equals("video")) {
						List<Map<String, Object>> items = null;
						docGallery.setVisibility(View.VISIBLE);
						JSONArray array = jsonobject.getJSONArray("videoarray");
						int len = array.length();
						String[] videoName = new String[len];
						for (int i = 0; i < len; i++) {
							String value = array.getString(i);
							JSONObject object = new JSONObject(value);
							strUrl.add(object.getString("video_src"));
							videoName[i] = object.getString("video_name");
						} // end for
						SimpleAdapter fileAdapter;
						items = new ArrayList<Map<String, Object>>();
						// Items are built in strUrl order, which keeps a grid position matching
						// its address for the click handler.
						for (int i = 0; i < strUrl.size(); i++) {
							Map<String, Object> item = new HashMap<String, Object>();
							item.put("image", R.drawable.aboutapp_logo);

							item.put("text", videoName[i]);

							items.add(item);
						} // end for
						String[] from = { "image", "text" };
						int[] to = { R.id.image, R.id.text };

						fileAdapter = new SimpleAdapter(GalleryActivity.this,
								items, R.layout.grid_item, from, to);
						docGallery.setAdapter(fileAdapter);
					} else if (strType.equals("file")) {
						List<Map<String, Object>> items = null;
						docGallery.setVisibility(View.VISIBLE);
						JSONArray array = jsonobject.getJSONArray("docarray");
						int len = array.length();
						String[] fileName = new String[len];
						for (int i = 0; i < len; i++) {
							String value = array.getString(i);
							JSONObject object = new JSONObject(value);
							strUrl.add(object.getString("doc_src"));
							fileName[i] = object.getString("doc_name");
						} // end for
						SimpleAdapter fileAdapter;
						items = new ArrayList<Map<String, Object>>();
						for (int i = 0; i < strUrl.size(); i++) {
							Map<String, Object> item = new HashMap<String, Object>();
							item.put("image", R.drawable.doc_web);

							item.put("text", fileName[i]);

							items.add(item);
						} // end for
						String[] from = { "image", "text" };
						int[] to = { R.id.image, R.id.text };

						fileAdapter = new SimpleAdapter(GalleryActivity.this,
								items, R.layout.grid_item, from, to);
						docGallery.setAdapter(fileAdapter);
					} else {

						docGallery.setVisibility(View.VISIBLE);
						// Same shape as the branches above, using "file_src" and "file_name".
						JSONArray array = jsonobject.getJSONArray("filearray");
						int len = array.length();
						String[] fileName = new String[len];
						for (int i = 0; i < len; i++) {
							String value = array.getString(i);
							JSONObject object = new JSONObject(value);
							strUrl.add(object.getString("file_src"));
							fileName[i] = object.getString("file_name");
						} // end for
						SimpleAdapter fileAdapter;
						List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
						for (int i = 0; i < strUrl.size(); i++) {
							Map<String, Object> item = new HashMap<String, Object>();
							item.put("image", R.drawable.aboutapp_logo);

							item.put("text", fileName[i]);

							items.add(item);
						} // end for
						String[] from = { "image", "text" };
						int[] to = { R.id.image, R.id.text };

						fileAdapter = new SimpleAdapter(GalleryActivity.this,
								items, R.layout.grid_item, from, to);
						docGallery.setAdapter(fileAdapter);

					} // end if
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};
	
	private com.android.volley.Response.ErrorListener volleyResponseError = new Response.ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) {
			// Only the controller is replaced. The request is not sent again, so the grid stays
			// empty.
			volleyNC = new VolleyNetworkController(GalleryActivity.this);
		}
	};
	
	@Override
	public void onResume() {
		// Restores the controller before the activity returns to the foreground.
		if(volleyNC == null) volleyNC = new VolleyNetworkController(this);
		super.onResume();
	}

	@Override
    protected void onDestroy() {
        super.onDestroy();
        // 停止背景图片加载任务；回應未到或失敗時 adapter 仍是 null
		if (strType.equals("pic") && adapter != null) {
			adapter.cancelAllTasks();
		}
    }
	
	/**
	 * 取得圖片
	 */
	public void setImageView(int photoPosition) {
		this.photoPosition = photoPosition;
		mBitmap = adapter.getBitmapFromMemoryCache(picUrl.get(photoPosition));
		float widthScale = (float) mDisplayMetrics.widthPixels
				/ mBitmap.getWidth();
		float heightScale = (float) mDisplayMetrics.heightPixels
				/ mBitmap.getHeight();
		mMinScale = Math.min(widthScale, heightScale);
		mMaxScale = Math.max((widthScale * 5), (heightScale * 5));
		// Integer division: the same example gives x 540-270=270 and y 640-240=400.
		mCenterX = mDisplayMetrics.widthPixels / 2 - mBitmap.getWidth() / 2;
		mCenterY = mDisplayMetrics.heightPixels / 3 - mBitmap.getHeight() / 2;
		mMatrix.postTranslate(mCenterX, mCenterY);
		mMatrix.setScale(mMinScale, mMinScale);
		imageView.setImageMatrix(mMatrix);
		imageView.setImageBitmap(mBitmap);
		
		imageView.setVisibility(View.VISIBLE);
		// The grid is hidden while the zoom view is shown; page-up reverses this.
		photoGallery.setVisibility(View.GONE);
	}
	
}
