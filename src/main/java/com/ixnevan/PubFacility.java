/*
 * Shows the facility reservations for the account stored under "publicacc" as a paged, scrollable
 * list, and lets the user re-sort it, open a detail screen or start a new reservation. onResume
 * clears both lists and requests page 1. volleyResponseStringPage then appends each page's raw
 * rows to commonFormListAll and rebuilds commonFormList from all loaded rows: it merges
 * back-to-back time slots of the same facility and date, then sorts the result newest first.
 * Scrolling to the bottom while totalDataCount exceeds the loaded row count requests the next
 * page, and the shared error listener rolls page back on failure. The dialog method builds a
 * reservation summary with cancel and QR code buttons, and a cancel answered with status 1 reloads
 * from page 1 through volleyResponseReload.
 */
package com.ixnevan;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.journeyapps.barcodescanner.BarcodeEncoder;
import com.ixnevan.adapter.ItemListAdapter;
import com.ixnevan.controller.VolleyNetworkController;
import com.ixnevan.module.CommonForm;
import com.ixnevan.module.UserInfo;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PubFacility extends Activity {
	VolleyNetworkController volleyNC;
	UserInfo userInfo;
	ItemListAdapter listAdapter;
	/**
	 * Static so the static decodeBase64 can read it; it stays 1 until onCreate loads the saved
	 * value, which gives a banner of 360x49 pixels.
	 */
	static float density = 1f;
	Button btSort1, btSort2, btSort3, btSort4, btOrderService;
	TextView tvPageUp;
	ListView listViewListing;
	/**
	 * Starts true, and this class only ever assigns true, so the parsing branches in both list
	 * response listeners run on every status-1 response.
	 */
	boolean isList = true;
	/**
	 * One direction flag shared by every sort button, and each click flips it, so pressing a
	 * different button continues the alternation instead of starting fresh. True sorts ascending
	 * and false sorts descending.
	 */
	boolean isDateSort = false;

	/**
	 * commonFormListAll holds the raw rows from every page loaded so far, and commonFormList is
	 * the merged list handed to the adapter; the code only clears and refills commonFormList in
	 * place, then calls notifyDataSetChanged.
	 */
	private ArrayList<CommonForm> commonFormList, commonFormListAll;
	private SharedPreferences spfs = null;                        // 系統存檔目錄
	/**
	 * The last requested page, starting at 1; a scroll-triggered load raises it before the
	 * request, and volleyResponseError lowers it again.
	 */
	private int page = 1;
	/**
	 * The total row count the server reported in the last paged response; more pages are fetched
	 * only while this exceeds commonFormListAll's size.
	 */
	private int totalDataCount = 0;
	/**
	 * One progress dialog, created on first use and re-shown afterwards; each response handler and
	 * the error listener cancel it.
	 */
	private ProgressDialog pd = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.threeinfolist);

		// 設定 Layout 根據四周 WindowInsets 調整間距
		WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
		// Decor no longer fits system windows, so the content root is padded by the system bar
		// insets; without this the list would draw under the status and navigation bars.
		ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content), (v, windowInsets) -> {
			Insets sysBar = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
			v.setPadding(sysBar.left, sysBar.top, sysBar.right, sysBar.bottom);
			return windowInsets;
		});

		// 白色狀態列搭配深色圖示
		int uiOptions = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
		// The light-status-bar flag turns the status icons dark so they stay visible on the white
		// bar set next.
		getWindow().getDecorView().setSystemUiVisibility(uiOptions);
		getWindow().setStatusBarColor(Color.WHITE);

		spfs = getSharedPreferences("com.ixnevan.prefs", Context.MODE_PRIVATE);
		density = spfs.getFloat("density", 1f);

		// load top bar image
		String key = spfs.getString("comid", "") + spfs.getString("comname", "")
				+ "top_bar";
		// The banner is looked up under comid + comname + "top_bar_bmp"; with comid "A1" and
		// comname "B" the key is "A1Btop_bar_bmp". A missing entry yields "", which decodes to
		// zero bytes, so BitmapFactory returns null and the banner shows no image.
		Bitmap bmp = decodeBase64(spfs.getString(key+"_" + "bmp", ""));
		ImageView mainBanner = (ImageView)findViewById(R.id.image_banner);
		mainBanner.setImageBitmap(bmp);

		initialize();
		setClickListen();
	}

	/**
	 * Decodes the Base64 text to bytes, decodes the bytes as an image, and scales it to 360x49
	 * times the saved density without filtering; density 2.0 gives 720x98 pixels. It returns null
	 * when the bytes are not a decodable image, and text that is not valid Base64 makes
	 * Base64.decode throw IllegalArgumentException.
	 */
	public static Bitmap decodeBase64(String input) {
		byte[] decodeByte = Base64.decode(input, Base64.DEFAULT);
		Bitmap bmp = BitmapFactory.decodeByteArray(decodeByte, 0, decodeByte.length);
		if (bmp == null) return null;
		return Bitmap.createScaledBitmap(bmp, (int)(360*density), (int)(49*density), false);
	}

	/**
	 * Must run before setClickListen and onResume, which use btOrderService, listViewListing, the
	 * two lists and listAdapter. Button1 sorts by date, button3 by name and button4 by status, and
	 * button2 is hidden.
	 */
	private void initialize() {
		volleyNC = new VolleyNetworkController(this);
		userInfo = new UserInfo();

		btSort1 = findViewById(R.id.button1);
		btSort2 = findViewById(R.id.button2);
		btSort3 = findViewById(R.id.button3);
		btSort4 = findViewById(R.id.button4);

		btSort2.setVisibility(View.GONE);
		btSort4.setOnClickListener(clickToSortStatus);
		btSort3.setOnClickListener(clickToSortTitle);
		btSort1.setOnClickListener(clickToSortDate);

		btSort4.setText("狀態");
		btSort3.setText("名稱");
		btSort1.setText("使用日期");

		((TextView)findViewById(R.id.tvTitle)).setText("公設預約");
		((TextView)findViewById(R.id.tvPageUp)).setOnClickListener(clickToPageUp);
		tvPageUp = (TextView)findViewById(R.id.tvPageUp);
		listViewListing = (ListView)findViewById(R.id.listView1);

		btOrderService = findViewById(R.id.btOrderService);
		btOrderService.setVisibility(View.VISIBLE);

		((ImageView)findViewById(R.id.imagePlus)).setVisibility(View.VISIBLE);

		commonFormList = new ArrayList<>();
		commonFormListAll = new ArrayList<>();
		// The adapter is built over commonFormList, so row positions in the list view index that
		// same list.
		listAdapter = new ItemListAdapter(commonFormList, this, "PubFacility");
		listViewListing.setAdapter(listAdapter);
	}

	View.OnClickListener clickToPageUp = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};

	/**
	 * Attached to btOrderService in setClickListen; it opens the order screen, and returning here
	 * runs onResume, which reloads the list.
	 */
	View.OnClickListener clickToOrder = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// go to order page
			Intent intent = new Intent(PubFacility.this, OrderPubFacility.class);
			startActivity(intent);
		}
	};

	/**
	 * Flips the shared direction flag and sorts the displayed list by date, then by start hour,
	 * then by start minute. Dates compare as plain strings, so the order is chronological only
	 * when they share a zero-padded, year-first format.
	 */
	View.OnClickListener clickToSortDate = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			isDateSort = !isDateSort;
			// 排序條件再加入時間
			Collections.sort(commonFormList, new Comparator<Object>() {
				@Override
				public int compare(Object c1, Object c2) {
					CommonForm cf1 = (CommonForm)c1;
					CommonForm cf2 = (CommonForm)c2;

					// Ascending when true; when false it gives the same newest-first order the
					// load handlers produce.
					if(isDateSort) {
						// 先判斷日期大小，如果日期相同再依時間排序大小
						if (cf2.getDate().equals(cf1.getDate())) {
							String time_1 = cf1.getTime();
							String time_2 = cf2.getTime();
							// The time must look like "HH:mm-HH:mm": "18:30-19:30" trims to
							// "18:30", giving h1 18 and m1 30. A time without "-" or ":" makes
							// substring throw.
							time_1 = time_1.substring(0, time_1.indexOf("-"));
							time_2 = time_2.substring(0, time_2.indexOf("-"));
							String m1 = time_1.substring(time_1.indexOf(":")+1);
							String m2 = time_2.substring(time_2.indexOf(":")+1);
							String h1 = time_1.substring(0, time_1.indexOf(":"));
							String h2 = time_2.substring(0, time_2.indexOf(":"));
							if(Integer.parseInt(h1) == Integer.parseInt(h2)) {
								return Integer.compare(Integer.parseInt(m1), Integer.parseInt(m2));
							}else {
								return Integer.compare(Integer.parseInt(h1), Integer.parseInt(h2));
							}
						} else {
							String date1 = cf1.getDate(), date2 = cf2.getDate();
							return date1.compareTo(date2);
						}
					}else {
						// 先判斷日期大小，如果日期相同再依時間排序大小
						if (cf2.getDate().equals(cf1.getDate())) {
							String time_1 = cf1.getTime();
							String time_2 = cf2.getTime();
							time_1 = time_1.substring(0, time_1.indexOf("-"));
							time_2 = time_2.substring(0, time_2.indexOf("-"));
							String m1 = time_1.substring(time_1.indexOf(":")+1);
							String m2 = time_2.substring(time_2.indexOf(":")+1);
							String h1 = time_1.substring(0, time_1.indexOf(":"));
							String h2 = time_2.substring(0, time_2.indexOf(":"));
							if(Integer.parseInt(h1) == Integer.parseInt(h2)) {
								return Integer.compare(Integer.parseInt(m2), Integer.parseInt(m1));
							}else {
								return Integer.compare(Integer.parseInt(h2), Integer.parseInt(h1));
							}
						} else {
							String date1 = cf1.getDate(), date2 = cf2.getDate();
							return date2.compareTo(date1);
						}
					}
				}
			});
			listAdapter.notifyDataSetChanged();
		}
	};

	/**
	 * Orders by title with String.compareTo, which is UTF-16 code-unit order rather than locale
	 * order; the direction alternates with the shared flag.
	 */
	View.OnClickListener clickToSortTitle = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			isDateSort = !isDateSort;
			Collections.sort(commonFormList, new Comparator<Object>() {
				@Override
				public int compare(Object c1, Object c2) {
					CommonForm cf1 = (CommonForm)c1;
					CommonForm cf2 = (CommonForm)c2;
					String name1 = cf1.getTitle(), name2 = cf2.getTitle();
					if(isDateSort)
						return name1.compareTo(name2);
					else
						return name2.compareTo(name1);
				}
			});
			listAdapter.notifyDataSetChanged();
		}
	};

	/**
	 * Compares whole time strings character by character, so "9:00-10:00" sorts after
	 * "10:00-11:00" because '9' is greater than '1'; only zero-padded hours sort chronologically.
	 */
	View.OnClickListener clickToSortTime = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			isDateSort = !isDateSort;
			Collections.sort(commonFormList, new Comparator<Object>() {
				@Override
				public int compare(Object c1, Object c2) {
					CommonForm cf1 = (CommonForm)c1;
					CommonForm cf2 = (CommonForm)c2;
					String time1 = cf1.getTime(), time2 = cf2.getTime();
					if(isDateSort)
						return time1.compareTo(time2);
					else
						return time2.compareTo(time1);
				}
			});
			listAdapter.notifyDataSetChanged();
		}
	};

	/**
	 * Sorts by the status text as plain strings, which groups identical statuses together; the
	 * direction alternates with the shared flag.
	 */
	View.OnClickListener clickToSortStatus = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			isDateSort = !isDateSort;
			Collections.sort(commonFormList, new Comparator<Object>() {
				@Override
				public int compare(Object c1, Object c2) {
					CommonForm cf1 = (CommonForm)c1;
					CommonForm cf2 = (CommonForm)c2;
					String status1 = cf1.getStatus(), status2 = cf2.getStatus();
					if(isDateSort)
						return status1.compareTo(status2);
					else
						return status2.compareTo(status1);
				}
			});
			listAdapter.notifyDataSetChanged();
		}
	};

	private void setClickListen() {
		btOrderService.setOnClickListener(clickToOrder);

		// The tapped position indexes commonFormList, so the detail screen gets the merged entry
		// that was displayed there. The cast succeeds only if CommonForm implements Serializable.
		listViewListing.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position,
					long id) {
				Intent intent = new Intent(PubFacility.this, OrderPubFacilityDetail.class);
				intent.putExtra("form", (Serializable) commonFormList.get(position));
				startActivity(intent);
			}
		});

		listViewListing.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Loads more only once scrolling has stopped with the last row visible. The check
				// is against commonFormListAll, the raw rows, because merging makes the displayed
				// list shorter; with totalDataCount 25 and 20 rows loaded, page 2 is requested.
				if(scrollState == SCROLL_STATE_IDLE){
					//get last visible item id
					if (view.getLastVisiblePosition() == view.getCount()-1){
						if(totalDataCount > commonFormListAll.size()) {
							// end of the scroll view
							page++;
							if(pd == null)
								pd = ProgressDialog.show(PubFacility.this, null, getString(R.string.dataProcessing));
							else
								pd.show();

							String[] key = {"mode", "func", "faccount", "page"};
							String[] data = {"PubFacility", "getOrderList", spfs.getString("publicacc", null), page + ""};
							volleyNC.getPublicData(key, data, "PubFacility.php",
									volleyResponseStringPage, volleyResponseError);
						}
					}

					//get first visible item id
					int top = view.getFirstVisiblePosition();
				}
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		if(volleyNC == null) volleyNC = new VolleyNetworkController(this);

		if(pd == null)
			pd = ProgressDialog.show(this, null, getString(R.string.dataProcessing));
		else
			pd.show();

		commonFormList.clear();
		commonFormListAll.clear();
		listAdapter.notifyDataSetChanged();
		page = 1;
		String[] key = {"mode", "func", "faccount", "page"};
		String[] data = {"PubFacility", "getOrderList", spfs.getString("publicacc", null), page + ""};
		volleyNC.getPublicData(key, data, "PubFacility.php",
				volleyResponseStringPage, volleyResponseError);
	}

	// 預約查詢結果呈現
	protected void dialog(String title, final ArrayList<String> orderArray, String status,
				String[] time, String startDate, String startTime, String qrCode) {

		Calendar cal = Calendar.getInstance();
		SimpleDateFormat formatter1 = new SimpleDateFormat("HH:mm");
		String nowTime = formatter1.format(cal.getTime());
		SimpleDateFormat formatter2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String nowDateTime = formatter2.format(cal.getTime());

		final String finalQRCode = qrCode; // 將qrCode變數存為final變數

		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		// 解析日期時間字串
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		try {
			// 將字串轉換為Date对象
			Date createTime = dateFormat.parse(startTime);
			// Joins startDate, time[1] and ":00" into the same pattern, so time[1] "14:00" becomes
			// "<startDate> 14:00:00". If either parse fails, the catch skips every cancel and QR
			// button set inside this try.
			Date TodayDateAndTime = dateFormat.parse(startDate+" "+time[1]+":00");

			// 將Date對象轉換為Calendar對象，以便進行時間的調整和比較
			Calendar createTimeCalendar = Calendar.getInstance();
			Calendar todayTimeCalendar = Calendar.getInstance();
			Calendar todayAddMinutes = Calendar.getInstance();
			Calendar TodayDateAndTimeCalendar = Calendar.getInstance();

			// 設定 createTimeCalendar & todayTimeCalendar
			createTimeCalendar.setTime(createTime);
			todayTimeCalendar.setTime(new Date());

			todayAddMinutes.setTime(new Date());
			// Now plus 30 minutes: a single order can be cancelled only when its start is later
			// than that. At 13:45 the limit is 14:15, so a 14:00 start gets no cancel button.
			todayAddMinutes.add(Calendar.MINUTE, 30);

			TodayDateAndTimeCalendar.setTime(TodayDateAndTime);

			// 檢查時間是否在當前時間之後
			if (orderArray.size() > 1) {
				final String[] statusArray = status.split(",");
				if (todayTimeCalendar.before(TodayDateAndTimeCalendar)) {
					// One status that is not "已取消/退回" is enough; break stops after setting the
					// button once.
					for (int i = 0; i < statusArray.length; i++) {
						if (!statusArray[i].equals("已取消/退回")) {
							builder.setNegativeButton("取消預約",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											try {
												// The request body is
												// {"mode":"PubFacility","func":"cancelOrder","orders":[{"orderno":...},...]},
												// with one object per order number.
												JSONArray parameterArray = new JSONArray();
												for (int i = 0; i < orderArray.size(); i++) {
													JSONObject jsonObject = new JSONObject();
													jsonObject.put("orderno", orderArray.get(i));
													parameterArray.put(jsonObject);
												}
												JSONObject parameter = new JSONObject();
												parameter.put("mode", "PubFacility");
												parameter.put("func", "cancelOrder");
												parameter.put("orders", parameterArray);
												volleyNC.getJSONPublicData(parameter, "PubFacility.php",
														volleyResponseReload, volleyResponseError);
											} catch (Exception e) {
												//
											}
											// Dismissed whether or not building the request threw,
											// since the catch swallows every exception.
											dialog.dismiss();
										}
									});
							break;
						}
					}
				}
			} else {
				// Here the status is compared as one whole string against the cancelled value.
				if (todayAddMinutes.before(createTimeCalendar) && !status.equals("已取消/退回")) {
					builder.setNegativeButton("取消預約",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									try {
										// A single order is sent as form fields together with the
										// saved userid; any other count uses the JSON list body.
										if(orderArray.size() == 1) {
											String[] key = {"mode", "func", "orderno", "userid"};
											String[] data = {"PubFacility", "cancelOrder", orderArray.get(0),
													spfs.getString("userid", null)};
											volleyNC.getPublicData(key, data, "PubFacility.php",
													volleyResponseReload, volleyResponseError);
										}else {
											JSONArray parameterArray = new JSONArray();
											for (int i = 0; i < orderArray.size(); i++) {
												JSONObject jsonObject = new JSONObject();
												jsonObject.put("orderno", orderArray.get(i));
												parameterArray.put(jsonObject);
											}
											JSONObject parameter = new JSONObject();
											parameter.put("mode", "PubFacility");
											parameter.put("func", "cancelOrder");
											parameter.put("orders", parameterArray);
											volleyNC.getJSONPublicData(parameter, "PubFacility.php",
													volleyResponseReload, volleyResponseError);
										}
									} catch (Exception e) {
										//
									}
									dialog.dismiss();
								}
							});
				}
			}
			// Literal "null" QR values become "" when rows are parsed, so the QR button appears
			// only for real codes.
			if(finalQRCode.length() > 0) {
				builder.setNeutralButton("QR Code", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						showQRCodeDialog(finalQRCode);
						dialogInterface.dismiss();
					}
				});
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}


		// Order numbers are listed in reverse and joined by "、": [A, B, C] gives "C、B、A". Statuses
		// are listed in the order given.
		String msg = title + "\r\n預約單號：";
		for (int i = 0; i < orderArray.size(); i++) {
			msg += orderArray.get(orderArray.size() - 1 - i);
			if (i != orderArray.size() - 1)
				msg += "、";
		}
		msg += "\r\n預約單狀態：";
		// 顯示狀態文字
		String[] statusArray = status.split(",");
		for (int i = 0; i < statusArray.length; i++) {
			msg += statusArray[i];
			if (i != statusArray.length - 1)
				msg += "、";
		}

		builder.setMessage(msg);
		builder.setTitle("預約資訊");
		builder.setPositiveButton("返回", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		// Unreviewed orders can always be cancelled. This call replaces any negative button set
		// above, because the builder keeps only one. The whole status string must match, so a
		// comma list matches only if it is exactly one of these values.
		if (status.equals("未審") || status.equals("未審核")) {
			builder.setNegativeButton("取消預約",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							try {
								if(orderArray.size() == 1) {
									String[] key = {"mode", "func", "orderno", "userid"};
									String[] data = {"PubFacility", "cancelOrder", orderArray.get(0),
											spfs.getString("userid", null)};
									volleyNC.getPublicData(key, data, "PubFacility.php",
											volleyResponseReload, volleyResponseError);
								}else {
									JSONArray parameterArray = new JSONArray();
									for (int i = 0; i < orderArray.size(); i++) {
										JSONObject jsonObject = new JSONObject();
										jsonObject.put("orderno", orderArray.get(i));
										parameterArray.put(jsonObject);
									}
									JSONObject parameter = new JSONObject();
									parameter.put("mode", "PubFacility");
									parameter.put("func", "cancelOrder");
									parameter.put("orders", parameterArray);
									volleyNC.getJSONPublicData(parameter, "PubFacility.php",
											volleyResponseReload, volleyResponseError);
								}
							} catch (Exception e) {
								//
							}
							dialog.dismiss();
						}
					});
		}
		AlertDialog mAlertDialog = builder.create();
		mAlertDialog.show();
	}

	/**
	 * Not cancelable, so the user must tap the confirm button to close it.
	 */
	private void showMessageDialog(String message) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setCancelable(false);
		dialog.setTitle("公設預約");

		TextView tv = new TextView(this);
		LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT
		);
		tv.setText(message);
		tv.setLayoutParams(llParams);
		dialog.setView(tv);

		dialog.setPositiveButton("確認", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				dialogInterface.cancel();
			}
		});
		dialog.create().show();
	}

	/**
	 * Handles the non-paged list. It reads "jasonarray", replaces commonFormList with one entry
	 * per order without merging, and leaves commonFormListAll untouched. The result is sorted by
	 * date descending, then by start time descending. A status other than 1 leaves the list
	 * unchanged.
	 */
	private Response.Listener<String> volleyResponseString = new Response.Listener<String>() {
		@Override
		public void onResponse(String response) {
			// Process the JSON
			if (pd != null && pd.isShowing())
				pd.cancel();
			try {
				JSONObject dataJson = new JSONObject(response);
				if (dataJson.getInt("status") == 1) {
					commonFormList.clear();
					if (isList) {
						// add data set to list
						JSONArray data = dataJson.getJSONArray("jasonarray");
						int size = data.length();
						for (int i = 0; i < size; i++) {
							// getString returns the text of an element whether it is a JSON string
							// or an object, and re-parsing it gives a JSONObject in both cases.
							JSONObject row = new JSONObject(data.getString(i));

							CommonForm cf = new CommonForm();
							String qrCode = "";
							// rf_qrcode is optional: a missing key leaves "", and the literal text
							// "null" is turned into "".
							try {
								qrCode = row.getString("rf_qrcode");
							}catch (Exception e) {

							}
							if (qrCode.equals("null"))
								qrCode = "";
							cf.setPubFacility(row.getString("order_no"), row.getString("order_date"),
									row.getString("order_time"), row.getString("order_fname"),
									row.getString("order_status"), qrCode);

							// Each unmerged entry carries its own order number as its single-order
							// list.
							cf.addOrderNo(cf.getOrderno());
							commonFormList.add(cf);
						}
						Collections.sort(commonFormList, new Comparator<Object>() {
							@Override
							public int compare(Object o1, Object o2) {
								CommonForm cf1 = (CommonForm)o1;
								CommonForm cf2 = (CommonForm)o2;

								// 先判斷日期大小，如果日期相同再依時間排序大小
								if (cf2.getDate().equals(cf1.getDate())) {
									String time_1 = cf1.getTime();
									String time_2 = cf2.getTime();
									time_1 = time_1.substring(0, time_1.indexOf("-"));
									time_2 = time_2.substring(0, time_2.indexOf("-"));
									String m1 = time_1.substring(time_1.indexOf(":")+1);
									String m2 = time_2.substring(time_2.indexOf(":")+1);
									String h1 = time_1.substring(0, time_1.indexOf(":"));
									String h2 = time_2.substring(0, time_2.indexOf(":"));
									if(Integer.parseInt(h1) == Integer.parseInt(h2)) {
										return Integer.compare(Integer.parseInt(m2), Integer.parseInt(m1));
									}else {
										return Integer.compare(Integer.parseInt(h2), Integer.parseInt(h1));
									}
								} else {
									String date1 = cf1.getDate(), date2 = cf2.getDate();
									return date2.compareTo(date1);
								}
							}
						});
					}
					listAdapter.notifyDataSetChanged();
					isList = true;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Handles a paged response. An empty body retries without paging through volleyResponseString,
	 * and the progress dialog stays up until that handler cancels it. A JSONException, such as a
	 * missing "totalDataCount" key, hands the same text to volleyResponseString, which parses it
	 * with different keys.
	 */
	private Response.Listener<String> volleyResponseStringPage = new Response.Listener<String>() {
		@Override
		public void onResponse(String response) {
			if(response.trim().length() == 0) {
				// 空回應時改用不分頁的查詢
				String[] key = {"mode", "func", "faccount"};
				String[] data = {"PubFacility", "getOrderList", spfs.getString("publicacc", null)};
				volleyNC.getPublicData(key, data, "PubFacility.php",
						volleyResponseString, volleyResponseError);
			} else {
				// Process the JSON
				if (pd != null && pd.isShowing())
					pd.cancel();
				try {
					JSONObject dataJson = new JSONObject(response);
					int totalCount = dataJson.getInt("totalDataCount");
					// Updated before the status check, so the scroll trigger always compares
					// against the latest total.
					if (totalDataCount != totalCount) {
						totalDataCount = totalCount;
					}
					if (dataJson.getInt("status") == 1) {
						if (isList) {
							// 未填寫 eMail 時提示
							String notify = "";
							try {
								notify = dataJson.getString("email");
							} catch (Exception e) {

							}

							// Shown on every page response whose email flag is "0", not only on
							// the first page.
							if (notify.equals("0")) {
								showMessageDialog("未填寫eMail，預約RF樓層公設將無法收到QR Code通知信件！");
							}

							// add data set to list
							JSONArray data = dataJson.getJSONArray("data");
							int size = data.length();
							for (int i = 0; i < size; i++) {
								JSONObject row = new JSONObject(data.getString(i));

								CommonForm cf = new CommonForm();
								String qrCode = "";
								try {
									qrCode = row.getString("rf_qrcode");
								}catch (Exception e) {

								}
								if (qrCode.equals("null"))
									qrCode = "";
								cf.setPubFacility(row.getString("order_no"), row.getString("order_date"),
										row.getString("order_time"), row.getString("order_fname"),
										row.getString("order_status"), qrCode);

								// Rows accumulate across pages, so the rebuild below covers
								// everything loaded so far, not just this page.
								commonFormListAll.add(cf);
							}

							commonFormList.clear();
							// 複製一份並依單號由大到小排序
							ArrayList<CommonForm> tmpCFList = new ArrayList<>();
							for (int i = 0; i < commonFormListAll.size(); i++) {
								CommonForm cf = new CommonForm();
								cf.setTitle(commonFormListAll.get(i).getTitle());
								cf.setTime(commonFormListAll.get(i).getTime());
								cf.setOrderno(commonFormListAll.get(i).getOrderno());
								cf.setDate(commonFormListAll.get(i).getDate());
								cf.setStatus(commonFormListAll.get(i).getStatus());
								cf.setQRCode(commonFormListAll.get(i).getQRCode());
								tmpCFList.add(cf);
							}
							Collections.sort(tmpCFList, new Comparator<Object>() {
								@Override
								public int compare(Object c1, Object c2) {
									CommonForm cf1 = (CommonForm)c1;
									CommonForm cf2 = (CommonForm)c2;
									// Order numbers sort numerically in descending order; a number
									// that does not parse throws NumberFormatException, which the
									// JSONException catch does not handle.
									return Integer.compare(Integer.parseInt(cf2.getOrderno()), Integer.parseInt(cf1.getOrderno()));
								}
							});
							// 同名稱、同日期且時段相接的預約合併為一筆
							CommonForm cf = null;
							for (int i = 0; i < tmpCFList.size(); i++) {
								CommonForm cfLater = tmpCFList.get(i);
								if(cf == null) {
									cf = cfLater;
									cf.addAllInOneList(cf);
								} else if(cf.getTitle().equals(cfLater.getTitle())) {
									if(cf.getDate().equals(cfLater.getDate())) {
										String timeText_1 = cf.getTime();
										String timeText_2 = cfLater.getTime();
										String time1[] = timeText_1.split("-");
										String time2[] = timeText_2.split("-");
										if(time1[0].equals(time2[1])) {
											cf.setTime(time2[0]+"-"+time1[1]);
											cf.addAllInOneList(cfLater);
										}else {
											commonFormList.add(cf);
											cf = cfLater;
											cf.addAllInOneList(cf);
										}
									}else {
										commonFormList.add(cf);
										cf = cfLater;
										cf.addAllInOneList(cf);
									}
								}else {
									commonFormList.add(cf);
									cf = cfLater;
									cf.addAllInOneList(cf);
								}
							}
							// cf is null only when no rows were loaded, so the final open group is
							// added in every other case.
							if(cf != null)
								commonFormList.add(cf);
							// Final display order is date descending, then start hour descending.
							// Minutes are ignored, so "10:00" and "10:30" on one day tie, and the
							// stable sort keeps their merge order.
							Collections.sort(commonFormList, new Comparator<Object>() {
								@Override
								public int compare(Object o1, Object o2) {
									CommonForm cf1 = (CommonForm)o1;
									CommonForm cf2 = (CommonForm)o2;

									// 先判斷日期大小，如果日期相同再依時間排序大小
									if (cf2.getDate().equals(cf1.getDate())) {
										String time_1 = cf1.getTime();
										String time_2 = cf2.getTime();
										time_1 = time_1.substring(0, time_1.indexOf("-"));
										time_2 = time_2.substring(0, time_2.indexOf("-"));
										String h1 = time_1.substring(0, time_1.indexOf(":"));
										String h2 = time_2.substring(0, time_2.indexOf(":"));
										return Integer.compare(Integer.parseInt(h2), Integer.parseInt(h1));
									} else {
										String date1 = cf1.getDate(), date2 = cf2.getDate();
										return date2.compareTo(date1);
									}
								}
							});

						}
						listAdapter.notifyDataSetChanged();
						isList = true;
					}
				} catch (JSONException e) {
					e.printStackTrace();
					volleyResponseString.onResponse(response);
				}
			}
		}
	};

	// 預約刪除後重整
	private Response.Listener<String> volleyResponseReload = new Response.Listener<String>() {
		@Override
		public void onResponse(String response) {
			// Process the JSON
			if (pd != null && pd.isShowing())
				pd.cancel();
			try {
				JSONObject dataJson = new JSONObject(response);
				if (dataJson.getInt("status") == 1) {
					commonFormList.clear();
					commonFormListAll.clear();
					listAdapter.notifyDataSetChanged();
					page=1;
					String[] key = {"mode", "func", "faccount", "page"};
					String[] data = {"PubFacility", "getOrderList", spfs.getString("publicacc", null), page + ""};
					volleyNC.getPublicData(key, data, "PubFacility.php",
							volleyResponseStringPage, volleyResponseError);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Encodes the text into a 200x200 pixel QR image, not scaled by density; on a WriterException
	 * it returns without showing the dialog.
	 */
	private void showQRCodeDialog(String qrCodeData) {
		final Dialog qrCode = new Dialog(this);
		qrCode.requestWindowFeature(Window.FEATURE_NO_TITLE);
		qrCode.setContentView(R.layout.dialog_qr_code);  // 自定義對話框的裡面內容

		TextView tvTitle = qrCode.findViewById(R.id.tvTitle);
		ImageView ivQRCode = qrCode.findViewById(R.id.ivQRCode);
		Button btnClose = qrCode.findViewById(R.id.btnClose);

		// 生成QR code
		try {
			// 產生 200x200 的 QR code 圖
			Bitmap bitmap = new BarcodeEncoder().encodeBitmap(qrCodeData, BarcodeFormat.QR_CODE, 200, 200);
			ivQRCode.setImageBitmap(bitmap);  // 將QR code 顯示到Dialog
		} catch (WriterException e) {
			e.printStackTrace();
			return;
		}

		// 當 "關閉" 按鈕被點擊時 關閉對話框
		btnClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				qrCode.dismiss();
			}
		});
		// 顯示對話框
		qrCode.show();
	}

	/**
	 * Creates a new controller for later requests, makes the order button clickable, and lowers
	 * page so the failed page is requested again on the next scroll; page never goes below 1.
	 */
	private Response.ErrorListener volleyResponseError = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			volleyNC = new VolleyNetworkController(PubFacility.this);
			btOrderService.setClickable(true);
			if (page > 1)
				page--;
			if (pd != null && pd.isShowing())
				pd.cancel();

		}
	};
}
