/*
 * Sends a repair or matter report to a server in two blocking HTTP POSTs: an optional photo upload
 * whose JSON reply yields a picture name, then a multipart form carrying the report's text fields
 * plus that name. upLoadPhoto builds both requests and runs each through executeRequest, which
 * returns the response body as text, or an empty string when anything goes wrong. The mode
 * argument picks the second script and the names of its form fields. ShrinkBitmap is separate: it
 * decodes an image file using a sample size derived from a width value.
 */
package com.ixnevan.controller;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.ixnevan.module.RepairInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class NetworkUpLoad_ {

	public NetworkUpLoad_() {
	}

	// 綁定post需要的參數物件
	public String upLoadPhoto(RepairInfo repairInfo, String uploadUrl_,
			String mode) {
		/* 建立HTTP Post連線 */
		HttpPost httpRequest = new HttpPost(uploadUrl_ + "uploadMultipleImage.php");
		/* 先上傳圖片, 取得伺服器回傳的圖片名稱 */
		MultipartEntity reqEntity = new MultipartEntity();

		// A null picPath means no "repairpic" part is added, but the first POST still goes out
		// with an empty multipart body, and its reply still decides multiPic.
		String picPath = repairInfo.getPicpath();
		String multiPic = "";

		if (picPath != null) {
			File file = new File(repairInfo.getPicpath());
			// Logs the size in whole kilobytes by integer division, so 2500 bytes logs as 2.
			Log.d("", " filesize = " + Long.valueOf(file.length() / 1024));
			reqEntity.addPart("repairpic", new FileBody(file, "image/jpeg"));
		}
		httpRequest.setEntity(reqEntity);
		Log.d("", "postRequest = " + httpRequest.getURI());
		try {
			// A fresh entity is started here so that the photo part is not sent again with the
			// report fields.
			reqEntity = new MultipartEntity();
			try {
				// executeRequest returns "" on any failure, and parsing "" throws JSONException.
				// That exception is caught below, multiPic stays "", and the report is still sent
				// with an empty picsarray.
				JSONObject mJsonObject = new JSONObject(
						executeRequest(httpRequest));

				// Only a status of 1 counts. Any other value, or a missing field, leaves multiPic
				// empty.
				if (mJsonObject.getInt("status") == 1) {
					multiPic = mJsonObject.getString("pic");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// mode must not be null here. Any value other than "informMatter" goes to
			// RepairService.php.
			if (mode.equals("informMatter")) {
				httpRequest = new HttpPost(uploadUrl_ + "MatterAssigned.php");

				// In this mode the same getters fill differently named fields: floor goes as item,
				// area as important, type as subject, status as situation and subject as title.
				reqEntity.addPart("item", new StringBody(repairInfo.getFloor(),
						"text/plain", Charset.forName("UTF-8")));

				reqEntity.addPart("important", new StringBody(repairInfo
						.getArea(), "text/plain", Charset.forName("UTF-8")));
				reqEntity.addPart("subject", new StringBody(repairInfo.getType(),
						"text/plain", Charset.forName("UTF-8")));

				reqEntity.addPart("situation", new StringBody(repairInfo
						.getStatus(), "text/plain", Charset.forName("UTF-8")));
				reqEntity.addPart("title", new StringBody(repairInfo
						.getSubject(), "text/plain", Charset.forName("UTF-8")));

			} else {
				httpRequest = new HttpPost(uploadUrl_ + "RepairService.php");

				reqEntity.addPart("floor", new StringBody(
						repairInfo.getFloor(), "text/plain", Charset
								.forName("UTF-8")));
				reqEntity.addPart("area", new StringBody(repairInfo.getArea(),
						"text/plain", Charset.forName("UTF-8")));
				reqEntity.addPart("type", new StringBody(repairInfo.getType(),
						"text/plain", Charset.forName("UTF-8")));
				reqEntity.addPart("status", new StringBody(repairInfo
						.getStatus(), "text/plain", Charset.forName("UTF-8")));
				reqEntity.addPart("subject", new StringBody(repairInfo
						.getSubject(), "text/plain", Charset.forName("UTF-8")));

			}

			// mode, date, comid and userid use StringBody without an explicit charset, unlike the
			// other text parts, which are UTF-8.
			reqEntity.addPart("mode", new StringBody(mode));
			reqEntity.addPart("date", new StringBody(repairInfo.getWtime()));
			reqEntity.addPart("handler", new StringBody(repairInfo.getHandler(),
					"text/plain", Charset.forName("UTF-8")));
			reqEntity.addPart("description", new StringBody(repairInfo
					.getDiscription(), "text/plain", Charset.forName("UTF-8")));

			reqEntity.addPart("comid", new StringBody(repairInfo.getComid()));
			reqEntity.addPart("userid", new StringBody(repairInfo.getUserId()));
			reqEntity.addPart("username", new StringBody(repairInfo
					.getUserName(), "text/plain", Charset.forName("UTF-8")));
			// Holds the picture name from the first reply, or "" when the upload failed or
			// reported a status other than 1.
			reqEntity.addPart("picsarray", new StringBody(multiPic,
					"text/plain", Charset.forName("UTF-8")));

			httpRequest.setEntity(reqEntity);

		} catch (UnsupportedEncodingException e) {
			// If building a part throws, the error is only printed, and the request below is still
			// executed in whatever state it had reached.
			e.printStackTrace();
		}
		// Returns the second reply's body with a line separator after each line, or "" on failure.
		return executeRequest(httpRequest);
	}

	/**
	 * Blocks the calling thread for the whole exchange. It creates a new DefaultHttpClient for
	 * each call and shuts down that client's connection manager before returning.
	 */
	private static String executeRequest(HttpRequestBase httpRequest) {
		String result = "";
		HttpClient myClient = new DefaultHttpClient();
		InputStream inputStream = null;

		try {
			HttpResponse myResponse = myClient.execute(httpRequest);

			if (null != myResponse) {
				HttpEntity entity = myResponse.getEntity();
				if (null != entity) {
					inputStream = entity.getContent();
					if (null != inputStream) {
						// InputStreamReader decodes the body with the platform default charset.
						BufferedReader reader = new BufferedReader(
								new InputStreamReader(inputStream));
						String line = reader.readLine();
						String tempStr = "";
						while (null != line) {
							// A separator is appended after every line, including the last, so a
							// two-line body "a","b" comes back as a+sep+b+sep.
							tempStr += line
									+ System.getProperty("line.separator");
							line = reader.readLine();
						}
						reader.close();
						// An empty body leaves result as "", the same value a failure produces.
						if (0 < tempStr.length()) {
							result = tempStr;
						}
					}
				}
			}
		} catch (UnsupportedEncodingException e) {
			// Each caught exception is only printed, and result then stays "".
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				// The stream is closed even when reading threw.
				if (null != inputStream) {
					inputStream.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		myClient.getConnectionManager().shutdown();
		return result;
	}
	void photoCompress() {

	}

	/**
	 * The first decode only fills the image bounds into the options. The sample size is then
	 * computed from the width argument alone.
	 */
	Bitmap ShrinkBitmap(String file, int width) {
		BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();
		// 先只讀取圖片尺寸
		bmpFactoryOptions.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file, bmpFactoryOptions);

		// Integer division happens before the multiply. Width 3000 gives 1*0.5, ceil 1; width 6000
		// gives 1.5, ceil 2; any width below 2000 gives 0, which BitmapFactory treats as 1.
		int ratio = (int) Math.ceil(width / 2000 * 0.5);
		Log.d("", "retio = " + String.valueOf(ratio));
		bmpFactoryOptions.inSampleSize = ratio;
		bmpFactoryOptions.inJustDecodeBounds = false;
		// The second decode returns the subsampled bitmap, or null if the file cannot be decoded.
		return BitmapFactory.decodeFile(file, bmpFactoryOptions);
	}

}
