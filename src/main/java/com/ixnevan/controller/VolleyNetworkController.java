/*
 * Wraps a Volley request queue to send form, JSON and GET requests to server endpoints whose base
 * URLs are assembled from stored preferences. The constructor must run first: it creates the
 * queue, reads the registration id and writes the three static base URLs, which all instances
 * share and each new instance overwrites. Most request methods append a route to one of those
 * bases, while a few take a full URL, and key/value array pairs become the parameters. The
 * caller's listeners are handed to Volley, which calls them later, asynchronously. Several methods
 * attach a retry policy that rethrows, so a failure reaches the error listener after a single
 * attempt.
 */
package com.ixnevan.controller;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.ixnevan.module.NetworkParameterDefine;
import com.ixnevan.module.NsstParam;
import com.ixnevan.module.VolleyCallbackResponse;
import com.ixnevan.util.Logger;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class VolleyNetworkController implements NetworkParameterDefine {


	/**
	 * Opened once in the constructor and read there for the registration id and all host settings.
	 */
	private SharedPreferences spfs;

	String strMembersProfileId;

	/**
	 * Read once at construction from "registration_id", or "" if it is absent. A later change to
	 * that preference is not seen by this instance.
	 */
	private String regid;// 註冊訊息

	public VolleyNetworkController( Context context) {
		// The queue is created per instance, and every request method below adds to it.
		mQueue = Volley.newRequestQueue(context);// Get the RequestQueue
		spfs = context.getSharedPreferences("com.ixnevan.prefs",
				Context.MODE_PRIVATE);
		regid = spfs.getString("registration_id", "");
		
		nsstURL = "http://" + spfs.getString("platformip", null) + ":"
				+ spfs.getString("platformport", null) + "/"
				+ spfs.getString("platformpath", null) + "/nsst/mobile/";
		
		// Built from the separate public host, port and path settings, and ends in /public/.
		nsstPublicURL = "http://" + spfs.getString("publicip", null) + ":"
				+ spfs.getString("publicport", null) + "/"
				+ spfs.getString("publicpath", null) + "/public/";

		// Uses the same host, port and path as nsstURL, but ends in /api/.
		nsstApiURL ="http://" + spfs.getString("platformip", null) + ":"
                + spfs.getString("platformport", null) + "/"
                + spfs.getString("platformpath", null) + "/api/";

	}

	RequestQueue mQueue;
	/**
	 * These are static, so a controller built later with different preferences changes the URLs
	 * used by every existing instance.
	 */
	static String nsstURL;
	static String nsstPublicURL;
	static String nsstApiURL ;
	public void loginSocialServer ( final String _textAccount,final String _textPassWord,Response.Listener<String> volleyResponseString,
			Response.ErrorListener volleyError) {
		// Posts a LOGIN form to the stored platform base and sends the registration id read at
		// construction as devtoken. The listeners receive the raw response text.
		String url = nsstURL + "login.php";

		StringRequest strQueue = new StringRequest( Request.Method.POST, url,
				volleyResponseString, volleyError) {

			@Override
			protected Map<String, String> getParams()
					throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("mode", "LOGIN");
				map.put("uid", _textAccount);
				map.put("pwd", _textPassWord);
				map.put("devtoken", regid);
				map.put("device", "Android");
				return map;
			}

			@Override
			public Map<String, String> getHeaders()
					throws AuthFailureError {
				// Returns an empty map, so no extra headers are added.
				Map<String, String> headers = new HashMap<String, String>();
				return headers;
			}
		};

		mQueue.add(strQueue);
	}

	//登入認證 前往取得JSON資料 loginFirstServer
	public void loginFirstServer( final String _textAccount,final String _textPassWord,String _ip,String _port,String _path,final String _devtoken,Response.Listener<String> volleyResponseString,
			Response.ErrorListener volleyError) {
		
		_ip.equals("203.0.113.10");
		// This local variable shadows the static nsstURL, so the stored base is left untouched.
		// This URL ends in /mobile/ without the /nsst segment.
		String nsstURL = "http://" + _ip + ":"
				+ _port + "/"
				+ _path + "/mobile/";

		String url = nsstURL + "login.php";

		// The token and URL are logged only when NsstParam.isLog is set.
		if (NsstParam.isLog) {
			Log.d("", "_devtoken: " + _devtoken);
			Log.d("", "url: " + url);
		}
		StringRequest strQueue = new StringRequest( Request.Method.POST, url,
				volleyResponseString, volleyError) {

			@Override
			protected Map<String, String> getParams()
					throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("mode", "LOGIN");
				map.put("uid", _textAccount);
				map.put("pwd", _textPassWord);
				// Here devtoken comes from the argument rather than from the stored registration
				// id.
				map.put("devtoken", _devtoken);
				map.put("device", "Android");

				return map;
			}

			@Override
			public Map<String, String> getHeaders()
					throws AuthFailureError {
				Map<String, String> headers = new HashMap<String, String>();
				return headers;
			}
		};

		mQueue.add(strQueue);
	}

	//帳號驗證
	public void loginFirstServerLogin( final String _textAccount,final String _textPassWord,String _ip,String _port,String _path,final String _devtoken,Response.Listener<String> volleyResponseString,
								  Response.ErrorListener volleyError) {

		// Unlike loginFirstServer, this URL includes /nsst/mobile/, which is the layout the
		// constructor uses for the stored base.
		String nsstURL = "http://" + _ip + ":"
				+ _port + "/"
				+ _path + "/nsst/mobile/";

		String url = nsstURL + "login.php";

		if (NsstParam.isLog) {
			Log.d("", "_devtoken: " + _devtoken);
			Log.d("", "url: " + url);
		}
		StringRequest strQueue = new StringRequest( Request.Method.POST, url,
				volleyResponseString, volleyError) {

			@Override
			protected Map<String, String> getParams()
					throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("mode", "LOGIN");
				map.put("uid", _textAccount);
				map.put("pwd", _textPassWord);
				map.put("devtoken", _devtoken);
				map.put("device", "Android");

				return map;
			}

			@Override
			public Map<String, String> getHeaders()
					throws AuthFailureError {
				Map<String, String> headers = new HashMap<String, String>();

				return headers;
			}
		};

		mQueue.add(strQueue);
	}

	//測試 gcm 推播
	public void testgcm( Response.Listener<String> volleyResponseString,
			Response.ErrorListener volleyError) {
		// Posts an empty parameter map to gcm/push.php under the stored platform base.
		String url = nsstURL
				+ "/gcm/push.php";

		StringRequest strQueue = new StringRequest( Request.Method.POST, url,
				volleyResponseString, volleyError) {

			@Override
			protected Map<String, String> getParams()
					throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();


				return map;
			}
		};

		mQueue.add(strQueue);
	}


	//以多筆參數來取得資料	getFeatureData
	public void getFeatureData( final String[] _key,
			final String[] _value,String _route,
			Response.Listener<String> volleyResponseString,
			Response.ErrorListener volleyError) {
		// The route is appended to the platform base, so a route "list.php" gives
		// .../nsst/mobile/list.php.
		String url = nsstURL
				+ _route;
		// Logged even when isLog is false. The block below logs the same URL again only when it is
		// true.
		Logger.d("獲得資料","getFeatureData url = "+url);
		if (NsstParam.isLog) {
			Logger.d("獲得資料","url : " + String.valueOf(url));
		}
		StringRequest strQueue = new StringRequest( Request.Method.POST, url,
				volleyResponseString, volleyError) {

			@Override
			protected Map<String, String> getParams()
					throws AuthFailureError {
				// getParams runs when Volley builds the body, not when this method runs. The
				// arrays are read at that point, so later changes to their elements are what gets
				// sent.
				Map<String, String> map = new HashMap<String, String>();

				for (int i = 0; i < _key.length; i++) {

					// _value must be at least as long as _key, or indexing throws. A repeated key
					// keeps its last value, because HashMap replaces it.
					map.put(_key[i], _value[i]);

					Logger.d("獲得資料","_key["+i+"] = "+_key[i]+" "+_value[i]);
					if (NsstParam.isLog) {
						Logger.d("獲得資料","_key[i] : " + String.valueOf(_key[i])
								+ "_value[i] : " + String.valueOf(_value[i]));
					}

				}

				return map;
			}
		};

		// The policy is set on the request returned by add. It reports a timeout of 0 and a retry
		// count of 0, and its retry rethrows, so Volley stops after the first failure and calls
		// the error listener.
		mQueue.add(strQueue).setRetryPolicy(new RetryPolicy() {
			
			@Override
			public void retry(VolleyError error) throws VolleyError {
				throw error;
			}
			
			@Override
			public int getCurrentTimeout() {
				return 0;
			}
			
			@Override
			public int getCurrentRetryCount() {
				return 0;
			}
		});
	}

	//登出
	public void logout(final String[] _key,final String[] _value,String _route,Response.Listener<String> volleyResponseString,Response.ErrorListener volleyError) {
		// _route is used as the full URL and is not appended to any base.
		String url = _route;

		StringRequest strQueue = new StringRequest( Request.Method.POST, url, volleyResponseString,volleyError) {

			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				for (int i = 0; i < _key.length; i++) {

					map.put(_key[i], _value[i]);

					if (NsstParam.isLog) {
						Log.d("",
								"_key[i] : " + String.valueOf(_key[i])
										+ "_value[i] : "
										+ String.valueOf(_value[i]));
					}
				}

				return map;
			}

		};
		mQueue.add(strQueue);
	}

	//post帶參數 getFeatureData2
	public void getFeatureData2( final String[] _key,
			final String[] _value,String _route,
			Response.Listener<String> volleyResponseString,
			Response.ErrorListener volleyError) {
		// Builds the same request as getFeatureData, including the single-attempt policy, but logs
		// only when isLog is set.
		String url = nsstURL
				+ _route;
		if (NsstParam.isLog) {
			Log.d("", "url : " + String.valueOf(url));
		}
		StringRequest strQueue = new StringRequest( Request.Method.POST, url,
				volleyResponseString, volleyError) {

			@Override
			protected Map<String, String> getParams()
					throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();

				for (int i = 0; i < _key.length; i++) {

					map.put(_key[i], _value[i]);

					if (NsstParam.isLog) {
						Log.d("", "_key[i] : " + String.valueOf(_key[i])
								+ "_value[i] : " + String.valueOf(_value[i]));
					}

				}

				return map;
			}
		};

		mQueue.add(strQueue).setRetryPolicy(new RetryPolicy() {
			
			@Override
			public void retry(VolleyError error) throws VolleyError {
				throw error;
			}
			
			@Override
			public int getCurrentTimeout() {
				return 0;
			}
			
			@Override
			public int getCurrentRetryCount() {
				return 0;
			}
		});
	}


	
	public void getDetailData( final String[] _key,
			final String[] _value,String _route,
			Response.Listener<String> volleyResponseString,
			Response.ErrorListener volleyError) {
		// Keeps Volley's default retry policy and logs nothing.
		String url = nsstURL+ _route;

		StringRequest strQueue = new StringRequest(
				Request.Method.POST, url, volleyResponseString, volleyError) {

			@Override
			protected Map<String, String> getParams()
					throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();

				for (int i = 0; i < _key.length; i++) {
					map.put(_key[i], _value[i]);
				}
				return map;
			}
		};
		mQueue.add(strQueue);
	}


	//前往取得資料 getPublicData
	public void getPublicData( final String[] _key,
			final String[] _value,String _route,
			Response.Listener<String> volleyResponseString,
			Response.ErrorListener volleyError) {
		// Uses the public base instead of the platform base.
		String url = nsstPublicURL
				+ _route;
		Log.d("送出LOG", url);
		StringRequest strQueue = new StringRequest( Request.Method.POST, url,
				volleyResponseString, volleyError) {
			@Override
			protected Map<String, String> getParams()
					throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();

				for (int i = 0; i < _key.length; i++) {
					Log.d("送出LOG", " _key = "+_key[i]+" _value = "+_value[i]);
					map.put(_key[i], _value[i]);

				}
				return map;
			}
		};
		// Only the PubFacility.php route gets the single-attempt policy. The return keeps that
		// request from being queued a second time below.
		if (_route.equals("PubFacility.php")) {
			mQueue.add(strQueue).setRetryPolicy(new RetryPolicy() {
				
				@Override
				public void retry(VolleyError error) throws VolleyError {
					throw error;
				}
				
				@Override
				public int getCurrentTimeout() {
					return 0;
				}
				
				@Override
				public int getCurrentRetryCount() {
					return 0;
				}
			});
			return;
		}
		// Every other public route keeps Volley's default retry policy.
		mQueue.add(strQueue);
	}


    //以GET多筆參數來取得資料	getApiData
    public void getApiData( final String[] _key,
                                final String[] _value,String _route,
                                Response.Listener<String> volleyResponseString,
                                Response.ErrorListener volleyError) {
        // Uses the api base, and the parameters travel in the query string instead of a form body.
        String url = nsstApiURL
                + _route;
        if (NsstParam.isLog) {
            Log.d("", "url : " + String.valueOf(url));
        }
		//將所有傳遞的參數組合成連接的字串
				   for (int i = 0; i < _key.length; i++) {
				   		// The first pair starts the query with ? and the rest are joined with &.
				   		// Keys {"a","b"} with values {"1","2"} give route?a=1&b=2, and empty
				   		// arrays leave the URL bare.
				   		if(i==0){
               			   url += "?";
						}else{
						   url += "&";
						}
                	   // Keys and values are inserted as given, so the caller must encode any that
                	   // need escaping.
                	   url += (_key[i]+"="+ _value[i]);

                }

        // No getParams override is needed, since everything is already in the URL. The default
        // retry policy applies.
        StringRequest strQueue = new StringRequest(
                Request.Method.GET, url, volleyResponseString, volleyError) {

        };

        mQueue.add(strQueue);
    }



	//以POST多筆參數來取得資料	postApiData
	public void postApiData( final String[] _key,
							final String[] _value,String _route,
							Response.Listener<String> volleyResponseString,
							Response.ErrorListener volleyError) {
		// Sends a form POST to the api base with the single-attempt policy.
		String url = nsstApiURL
				+ _route;

		StringRequest strQueue = new StringRequest(
				Request.Method.POST, url, volleyResponseString, volleyError) {
			@Override
			protected Map<String, String> getParams()
					throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();

				for (int i = 0; i < _key.length; i++) {
					// Each pair is logged whether or not isLog is set.
					Log.d("送出LOG", " _key = "+_key[i]+" _value = "+_value[i]);
					map.put(_key[i], _value[i]);

				}
				return map;
			}
		};
		mQueue.add(strQueue).setRetryPolicy(new RetryPolicy() {

			@Override
			public void retry(VolleyError error) throws VolleyError {
				throw error;
			}

			@Override
			public int getCurrentTimeout() {
				return 0;
			}

			@Override
			public int getCurrentRetryCount() {
				return 0;
			}
		});
	}



	//JSONObject getJSONPublicData
	public void getJSONPublicData(JSONObject parameter,String _route,final Response.Listener<String> volleyResponseString,Response.ErrorListener volleyError) {
		String url = nsstPublicURL + _route;
		if (NsstParam.isLog) {
			Log.d("獲得資料", "url : " + String.valueOf(url));
		}

		// The parameter object is sent as a JSON request body, not as form fields.
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
				Request.Method.POST,url,parameter,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						// Converts the reply to text so that callers can share one String
						// listener. A reply that is not a JSON object goes to the error listener
						// instead.
						volleyResponseString.onResponse(response.toString());
					}
				}, volleyError);

		mQueue.add(jsonObjectRequest).setRetryPolicy(new RetryPolicy() {
			@Override
			public int getCurrentTimeout() {
				return 0;
			}

			@Override
			public int getCurrentRetryCount() {
				return 0;
			}

			@Override
			public void retry(VolleyError error) throws VolleyError {
				throw error;
			}
		});

	}


	//JSONObject getJSONFeatureData
	public void getJSONFeatureData(JSONObject parameter,String _route,final Response.Listener<String> volleyResponseString,Response.ErrorListener volleyError) {
		// Same as getJSONPublicData, but posts to the platform base.
		String url = nsstURL + _route;
		if (NsstParam.isLog) {
			Log.d("獲得資料", "url : " + String.valueOf(url));
		}

		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
				Request.Method.POST,url,parameter,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						volleyResponseString.onResponse(response.toString());
					}
				}, volleyError);

		mQueue.add(jsonObjectRequest).setRetryPolicy(new RetryPolicy() {
			@Override
			public int getCurrentTimeout() {
				return 0;
			}

			@Override
			public int getCurrentRetryCount() {
				return 0;
			}

			@Override
			public void retry(VolleyError error) throws VolleyError {
				throw error;
			}
		});

	}

	//settingLogin
	public void settingLogin( final String[] _key,
			final String[] _value,String _url,
			Response.Listener<String> volleyResponseString,
			Response.ErrorListener volleyError) {
		// _url is used as given, with no base prefix.
		String url = _url;

		if (NsstParam.isLog) {
			Log.d("", "url : " + String.valueOf(url));
		}

		StringRequest postRequest = new StringRequest(
				Request.Method.POST, url, volleyResponseString, volleyError) {

			@Override
			protected Map<String, String> getParams()
					throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();

				for (int i = 0; i < _key.length; i++) {
					map.put(_key[i], _value[i]);

					if (NsstParam.isLog) {
						Log.d("",
								"_key[i] : " + String.valueOf(_key[i])
										+ "_value[i] : "
										+ String.valueOf(_value[i]));
					}

				}

				// These are added after the caller's pairs, so devtoken and device replace any
				// same-named keys passed in. devtoken is the id read at construction.
				map.put("devtoken", regid);

				map.put("device", "Android");
				return map;
			}
		};

		mQueue.add(postRequest);
	}

	/**
	 * Only logs the reply, and only when isLog is set.
	 */
	private Response.Listener<String> volleyResponseAddGroupMembers = new Response.Listener<String>() {
		@Override
		public void onResponse(String response) {
			if (NsstParam.isLog) {
				Log.d("Volley", "onResponse = " + response);
			}
		}
	};
	VolleyCallbackResponse _vcr;
	/**
	 * Logs the reply in chunks, then forwards it to _vcr only when the JSON field success equals
	 * 1. A non-JSON body or a missing field throws JSONException, which is printed, and nothing is
	 * forwarded. _vcr must be set before a success reply arrives.
	 */
	private Response.Listener<String> volleyBaseResponse = new Response.Listener<String>() {
		@Override
		public void onResponse(String response) {
			longInfo(response);
			if (NsstParam.isLog) {
				Log.d("Volley", "onResponse = " + response);
			}
			try {
				JSONObject json = new JSONObject(response);
				if (json.getInt("success") == 1) {
					_vcr.ResponseMessage(response);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Only logs the reply, and only when isLog is set.
	 */
	private Response.Listener<String> volleyNonCallbackResponse = new Response.Listener<String>() {
		@Override
		public void onResponse(String response) {
			if (NsstParam.isLog) {
				Log.d("Volley", "onResponse = " + response);
			}
		}
	};

	/**
	 * Logs the string in 4000-character chunks by recursing on the remainder, so 9000 characters
	 * log as 4000, 4000 and 1000. The split and recursion run even when isLog is false, and a null
	 * string throws.
	 */
	public void longInfo(String str) {
		if (str.length() > 4000) {
			if (NsstParam.isLog) {
				Logger.i("", str.substring(0, 4000));// 顯示前4000個字元
			}
			longInfo(str.substring(4000));// 如果長度大於4000 再呼叫自己繼續顯示4000
											// 直到最後小於4000

		} else {
			if (NsstParam.isLog) {
				Logger.i("", str);// 小於4000 直接顯示
			}
		}
	}

}
