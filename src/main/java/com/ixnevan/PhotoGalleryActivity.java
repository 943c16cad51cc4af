/*
 * Shows a grid of album pictures, or of videos, documents or other files, fetched from a server
 * through VolleyNetworkController. onCreate reads the intent extras "key" and "type" and sends
 * either a Document.php or an Album.php request. The response listener then parses the JSON array
 * that matches strType and installs a grid adapter. Picture cells use PhotoGalleryAdapter, which
 * hands each loaded image back through CBFC so it can be shown in a full-screen WebView overlay.
 * Other cells list names only, and a tap opens DetailWebView or an external viewer, using strUrl
 * positions that must match grid positions.
 */
package com.ixnevan;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ixnevan.adapter.PhotoGalleryAdapter;
import com.ixnevan.controller.VolleyNetworkController;
import com.ixnevan.module.CallBackForViewComplete;
import com.ixnevan.module.UserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PhotoGalleryActivity extends Activity  {
    /**
     * picUrl feeds PhotoGalleryAdapter for the "pic" type. strUrl holds the links of every other
     * type and is indexed by grid position in the item click listener.
     */
    List<String> strUrl,picUrl;
    

    private static final String[] IMAGES = new String[] {
            "http://203.0.113.10:8080//nsst/uploads//2015-02/02/_1422887111_23umg2.jpg",
            "http://203.0.113.10:8080//nsst/uploads//2015-02/02/_1422887113_rfmyga.jpg" };
    private ImageView imageView;
    private RecyclerView photoGalleryR;
    private ListView photoGalleryList;
    private GridView photoGallery;
    private PhotoGalleryAdapter adapter;
    WebView webView;
    TextView txtBackView,tvPageUp;
    /**
     * Prefix plus id, such as "album_" or "document_", passed to PhotoGalleryAdapter.
     */
    String strAlbumid;
    /**
     * Value of the "type" extra. It picks the JSON array key and the adapter in onResponse, and
     * decides in onDestroy whether tasks are cancelled.
     */
    String strType;
    VolleyNetworkController volleyNC;
    UserInfo userInfo;
	// Callback function, called after a picture has been loaded
	CallBackForViewComplete CBFC = new CallBackForViewComplete() {

		// Receives image data from PhotoGalleryAdapter, wraps it in a one-image HTML page and
		// reveals the RLWebBigView overlay; flag is not read.
		@Override
		public void ItemViewSuccess(Object viewFrom, int flag) {
			// A null payload leaves the overlay hidden.
			if (viewFrom == null) {
				return;
			}
			String html = "<html><head><meta name=\"viewport\" content=\"width=device-width\">"
					+ "<meta charset=\"UTF-8\"><title></title></head><body>"
					+"<img src='{IMAGE_URL}'  style=\"display:block; margin:auto;\" /></body></html>";
			// viewFrom's string form is embedded as base64 PNG data. For example, a payload "abc"
			// gives src='data:image/png;base64,abc'.
			html = html.replace("{IMAGE_URL}", "data:image/png;base64,"+viewFrom);
			webView.clearAnimation();
			webView.getSettings().setSavePassword(false);
			// The asset base URL lets relative references in the page resolve against the app's
			// assets folder.
			webView.loadDataWithBaseURL("file:///android_asset/", html, "text/html", "utf-8", "");
			try {
				// Pauses the calling thread for one second before the overlay is made visible.
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			findViewById(R.id.RLWebBigView).setVisibility(View.VISIBLE);
		}
	};
	
	/**
	 * Bound to tvPageUp; closes this screen.
	 */
	View.OnClickListener clickToPageUp = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			finish();
		}
	};
	
	/**
	 * Photo Gallery Download
	 */
	
	private Response.Listener<String> volleyResponseString = new Response.Listener<String>() {

		// Parses the server reply. Any status other than 1, or a JSONException, leaves the grid
		// unchanged.
		@Override
		public void onResponse(String response) {
			JSONObject jsonObject = null;
			try {
				jsonObject = new JSONObject(response);
				if (jsonObject.getInt("status")==1) {
					// Each branch reads a differently named array and fields, but all fill the
					// same GridView.
					if(strType.equals("pic")){
						/* grab from within the JSon JSONArray: */
						JSONArray array = jsonObject.getJSONArray("picarray");
						int lenth = array.length();
						/* Now we can the JSONObjects from each element in the Array: */
						for(int i=0;i < lenth;i++){
							// Each array element is read as a string and parsed again, so it must
							// be a JSON object or its text form.
							String itemJson = array.getString(i);
							JSONObject item = new JSONObject(itemJson);
							picUrl.add(item.getString("pic_src"));
						}
						// PhotoGalleryAdapter is the only adapter kept in the field, which
						// onDestroy relies on when cancelling tasks.
						adapter = new PhotoGalleryAdapter(PhotoGalleryActivity.this, 
								picUrl, photoGallery, CBFC,strAlbumid);
						photoGallery.setAdapter(adapter);
						adapter.notifyDataSetChanged();
					}else if(strType.equals("video")){
						/* grab from within the JSon JSONArray: */
						JSONArray array = jsonObject.getJSONArray("videoarray");
						int lenth = array.length();
						// Names are kept in a parallel array sized to this response, index-aligned
						// with the URLs appended to strUrl.
						String[] strName = new String[lenth];
						/* Now we can the JSONObjects from each element in the Array: */
						for(int i=0;i < lenth;i++){
							String itemJson = array.getString(i);
							JSONObject item = new JSONObject(itemJson);
							strUrl.add(item.getString("video_src"));
							strName[i] = item.getString("video_name");
						}
						  
					    List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();  
					    // The bound is strUrl.size(), so it matches strName only while strUrl
					    // holds just the entries added by this response.
					    for (int i = 0; i < strUrl.size(); i++) {  
					        Map<String, Object> map = new HashMap<String, Object>();  
					        map.put("image", R.drawable.aboutapp_logo);  
					        map.put("text", strName[i]);  
					        data.add(map);  
					    }  
					    // Maps the "image" and "text" keys of each row onto the image and text
					    // views of grid_item.
					    String [] from ={"image","text"};  
					    int [] to ={R.id.image,R.id.text};  
					    SimpleAdapter adapter=new SimpleAdapter(PhotoGalleryActivity.this,data,R.layout.grid_item, from,to);  
					    photoGallery.setAdapter(adapter);
					}else if(strType.equals("file")){
						/* grab from within the JSon JSONArray: */
						JSONArray array = jsonObject.getJSONArray("docarray");
						int lenth = array.length();
						String[] strName = new String[lenth];
						/* Now we can the JSONObjects from each element in the Array: */
						for(int i=0;i < lenth;i++){
							String itemJson = array.getString(i);
							JSONObject item = new JSONObject(itemJson);
							strUrl.add(item.getString("doc_src"));
							strName[i] = item.getString("doc_name");
						}
						 
					    List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();  
					    for (int i = 0; i < strUrl.size(); i++) {  
					        Map<String, Object> map = new HashMap<String, Object>();  
					        map.put("image", R.drawable.doc_web);  
					        map.put("text", strName[i]);  
					        data.add(map);  
					    }  
					    String [] from ={"image","text"};  
					    int [] to ={R.id.image,R.id.text};  
					    SimpleAdapter adapter=new SimpleAdapter(PhotoGalleryActivity.this,data,R.layout.grid_item, from,to);  
					    photoGallery.setAdapter(adapter);
					    
					}else{
						/* grab from within the JSon JSONArray: */
						JSONArray array = jsonObject.getJSONArray("filearray");
						int lenth = array.length();
						String[] strName = new String[lenth];
						/* Now we can the JSONObjects from each element in the Array: */
						for(int i=0;i < lenth;i++){
							String itemJson = array.getString(i);
							JSONObject item = new JSONObject(itemJson);
							strUrl.add(item.getString("file_src"));
							strName[i] = item.getString("file_name");
						}
						  
					    List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();  
					    for (int i = 0; i < strUrl.size(); i++) {  
					        Map<String, Object> map = new HashMap<String, Object>();  
					        map.put("image", R.drawable.aboutapp_logo);  
					        map.put("text", strName[i]);  
					        data.add(map);  
					    }  
					    String [] from ={"image","text"};  
					    int [] to ={R.id.image,R.id.text};  
					    SimpleAdapter adapter=new SimpleAdapter(PhotoGalleryActivity.this,data,R.layout.grid_item, from,to);  
					    photoGallery.setAdapter(adapter);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	};
	
	/**
	 * Photo Gallery Download Failed
	 */
	private Response.ErrorListener volleyResponseError = new Response.ErrorListener() {

		// Only replaces the network controller; the grid stays empty and no message is shown.
		@Override
		public void onErrorResponse(VolleyError error) {
			volleyNC = new VolleyNetworkController(PhotoGalleryActivity.this);
			
		}
	};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);
        // Draws behind the system bars. The inset listener then pads the content view by the bar
        // sizes so nothing sits under them.
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content),(v, insets) -> {Insets statusBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());v.setPadding(statusBars.left,statusBars.top,statusBars.right,statusBars.bottom);return insets;
        });
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR); // dark icons
        getWindow().setStatusBarColor(Color.WHITE);
        photoGallery = (GridView) findViewById(R.id.gridPhoto);
        txtBackView = (TextView) findViewById(R.id.txtBackView);
        
        
        picUrl = new ArrayList<String>();
        strUrl = new ArrayList<String>();
        tvPageUp = (TextView) findViewById(R.id.tvPageUp);
		tvPageUp.setOnClickListener(clickToPageUp);
		
		// Created before the request below, which needs it.
		volleyNC = new VolleyNetworkController(this);
		userInfo = new UserInfo();
		
		Bundle extras = getIntent().getExtras();
        String key = extras.getString("key");
        strType = extras.getString("type");
        // A key of "getFile" requests a document by "documentid". Any other key requests an album
        // by "albumid". For example, documentid "7" gives strAlbumid "document_7".
        if(key.equals("getFile")){
        	String extra1[] = {"mode", "func", "comid", "document_id"};
    		String data[] = { "getFile", "123", userInfo.get_comid(),
    				extras.getString("documentid")};
    		
    		strAlbumid = "document_"+extras.getString("documentid");
    		volleyNC.getFeatureData(extra1, data, "Document.php",
    				volleyResponseString, volleyResponseError);
    		
    		TextView title = findViewById(R.id. tvTitle); 
    		title.setText("文件與手冊");
        }else{
        	String extra1[] = {"mode", "func", "comid", "albumid"};
    		String data[] = { "getPicture", "getPicture", userInfo.get_comid(),
    				extras.getString("albumid")};
    		
    		strAlbumid = "album_"+extras.getString("albumid");
    		volleyNC.getFeatureData(extra1, data, "Album.php",
    				volleyResponseString, volleyResponseError);
    		
    		TextView title = findViewById(R.id. tvTitle); 
    		title.setText("相本");
        }
        
		
        imageView = (ImageView) findViewById(R.id.imageView1);
        

		// Both header and footer helpers are built only for their effect on this activity's views.
		new BottomView(this);
		new HeadView(this, volleyNC, userInfo);
        
        webView = (WebView) findViewById(R.id.webBigView);

		WebSettings settings = webView.getSettings();
		// JavaScript, zoom without on-screen buttons and file access apply to the image page
		// loaded by CBFC.
		settings.setJavaScriptEnabled(true);
		settings.setSupportZoom(true);
		settings.setBuiltInZoomControls(true);
		settings.setDisplayZoomControls(false);
		settings.setAllowFileAccess(true);
		settings.setLoadsImagesAutomatically(true);
		// The layout behind the WebView shows through.
		webView.setBackgroundColor(Color.TRANSPARENT);
               
        // The position is used directly as an index into strUrl.
        photoGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent it = new Intent(Intent.ACTION_VIEW);   
				// Suffix tests are literal. "report.pdf" opens DetailWebView, "notes.txt" matches
				// "txt", but "report.docx" matches none and goes to the video intent.
				if(strUrl.get(position).endsWith("txt") || strUrl.get(position).endsWith(".pdf")
						|| strUrl.get(position).endsWith("doc") || strUrl.get(position).endsWith("xls")){
					Bundle bd = new Bundle();
	         		bd.putString("_content", ""+strUrl.get(position));
	         		bd.putString("title", "");
	         				
	         		Intent intent = new Intent(PhotoGalleryActivity.this, DetailWebView.class);
	         		intent.putExtras(bd);
	         		startActivity(intent);
				}else{
					it.setDataAndType(Uri.parse(strUrl.get(position).toString()), "video/*");   
					startActivity(it);
				}
			}
        });
        
        // Hides the full-screen image overlay that CBFC shows.
        txtBackView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				findViewById(R.id.RLWebBigView).setVisibility(View.GONE);
			}
        });
        
    }
    
    @Override
    public void onResume(){
    	// Rebuilds the controller if it was cleared, before the superclass resumes.
    	if(volleyNC==null)
    		volleyNC = new VolleyNetworkController(this);
    	
    	super.onResume();
    }
    
    
    @Override
    protected void onDestroy(){
        super.onDestroy();
        // Only the "pic" branch creates a PhotoGalleryAdapter, so loading tasks are cancelled only
        // for that type.
        if(strType.equals("pic") && adapter != null){
        	adapter.cancelAllTasks();
        }
        
    }

    /**
     * Shows the given bitmap in the single ImageView and hides the grid in its place.
     */
    public void setImageView(Bitmap pic) {
        imageView.setImageBitmap(pic);
        imageView.setVisibility(View.VISIBLE);
        photoGallery.setVisibility(View.GONE);
        
    }
}
