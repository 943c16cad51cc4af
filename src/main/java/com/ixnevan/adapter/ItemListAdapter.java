/*
 * Binds a list of CommonForm records to list rows, picking the row layout and which record fields
 * fill which text views from a mode string that is fixed at construction. Two list fields share
 * state. baseCommonFormList keeps the full data, while commonFormList is what getCount, getItem
 * and getView read, and the filter from getFilter replaces it with a title-matched subset of the
 * full list. Some modes attach row click handlers: one opens GuestMediaPage with the record's URL,
 * one shows a visitor dialog with a QR code and a cancel action reported through
 * OnCancelClickListener, and one shows a dialog of three CODE_39 barcodes for an unpaid deposit.
 */
package com.ixnevan.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.journeyapps.barcodescanner.BarcodeEncoder;
import com.ixnevan.R;
import com.ixnevan.module.CallBackForViewComplete;
import com.ixnevan.module.CommonForm;
import com.ixnevan.module.GasInfo;
import com.ixnevan.util.GuestMediaPage;

import java.util.ArrayList;

public class ItemListAdapter extends BaseAdapter implements Filterable{
	static String TAG = "ItemListAdapter";
	
	/**
	 * Stored only by the four-argument constructor; the other constructors leave it null.
	 */
	CallBackForViewComplete cbfc;
	
	private ArrayList<GasInfo> mList;
	/**
	 * Rebuilt from scratch on every filtering pass and then handed to publishResults, which makes
	 * it the displayed list.
	 */
	private ArrayList<CommonForm> mFilteredArrayList;
	
	/**
	 * Full, unfiltered data. Filtering always searches this list, so each new constraint is
	 * matched against every record rather than against the previous result.
	 */
	private ArrayList<CommonForm> baseCommonFormList;	
	/**
	 * Rows currently displayed. It starts as the same list object as baseCommonFormList and is
	 * replaced by each filter result. getCount, getItem and getView all index into it, so
	 * positions always refer to this list.
	 */
	private ArrayList<CommonForm> commonFormList;
	
	//處理模式
	private String mod;
	
	ImageView tt;
	/**
	 * Used to inflate rows, build dialogs and start GuestMediaPage. startActivity is called on it
	 * without FLAG_ACTIVITY_NEW_TASK, so it needs to be an Activity context for the InterPhone
	 * click to work.
	 */
	private Context mContext;
	Activity activity;
	
	/**
	 * Receives the record of an auto_reception row when its dialog's cancel button is pressed. It
	 * may stay null, in which case that button only dismisses the dialog.
	 */
	private OnCancelClickListener cancelClickListener;

	// 取消預約的按鈕
	public interface OnCancelClickListener {
		/**
		 * Called with the CommonForm captured when the row was bound, not one looked up by
		 * position at click time.
		 */
		void onCancel(CommonForm data);
	}
	
	public void setArrayList(String filterText) {
		
	}
	
	/**
	 * Both list fields get the same cast object, so until a filter runs the displayed and full
	 * lists are one list. The cast throws ClassCastException if comForm is not an ArrayList, but
	 * the element type is not checked here.
	 */
	public ItemListAdapter(Object comForm, Context context, String mod) {
		this.mod = mod;
		
		commonFormList = (ArrayList<CommonForm>)comForm;
		baseCommonFormList = (ArrayList<CommonForm>)comForm;
		mContext = context;
	}
	
    /**
     * Same setup as the three-argument constructor, and it also keeps cbfc.
     */
    public ItemListAdapter(Object comForm, Context context, String mod, CallBackForViewComplete cbfc){
        this.mod = mod;

        commonFormList = (ArrayList<CommonForm>)comForm;
        baseCommonFormList = (ArrayList<CommonForm>)comForm;

        this.cbfc = cbfc;
        mContext = context;
    }

	// 設定取消預約按鈕監聽器
	public void setOnCancelClickListener(OnCancelClickListener listener) {
		// Replaces any previous listener; passing null makes the cancel button act as a plain
		// close.
		this.cancelClickListener = listener;
	}
	
	/**
	 * Sets only the context; mod and both list fields keep their default null.
	 */
	public ItemListAdapter(Context context){
		mContext = context;
	}
	
	public void setActivity(Activity activity) {
		this.activity = activity;
	}
	// get how many keys
	@Override
	public int getCount() {
		// Counts the displayed, possibly filtered, list and not the full one.
		return commonFormList.size();
	}

	@Override
	public Object getItem(int arg0) {
		// Reads the displayed list, so after filtering a position refers to the filtered subset.
		return commonFormList.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		
		// The position doubles as the id, so a record gets a different id whenever its index
		// changes after filtering.
		return arg0;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		final LayoutInflater inflater = LayoutInflater.from(mContext);
		// A recycled row is kept only for modes that do not re-inflate just below.
		if(view == null ){
			view = inflater.inflate(R.layout.listview_item, parent, false);
		}
		
		//判斷這個version處理的Module
		if(mod.equals("Community-news") || mod.equals("Community-meeting") || mod.equals("Community-activity") 
				|| mod.equals("Community-account") || mod.equals("Community-coupon") || mod.equals("NoticeList")){ 
			// For these modes, and for GasMeter, PointsLog and DepositLog below, a fresh view is
			// inflated on every call. This replaces both the recycled view and the one just
			// inflated above, so no text, visibility, listener or paint flag from an earlier row
			// carries over.
			view = inflater.inflate(R.layout.listview_item_vertical, parent, false);
		}else if(mod.equals("GasMeter")){
			view = inflater.inflate(R.layout.record_item_list, parent, false);
		}else if(mod.equals("PointsLog")){
			view = inflater.inflate(R.layout.listview_item_points_use, parent, false);
		}else if(mod.equals("DepositLog")){
			view = inflater.inflate(R.layout.listview_item_deposit, parent, false);
		}
		
	    //依照畫面每個資料行設定圖樣式 上下左右 (角度增加)
	   if(getCount() == 1){
	    	// Row corner style depends on position. A lone row gets the default shape; otherwise
	    	// the first row is top, the last is bottom and the rest are center. With three rows,
	    	// positions 0, 1 and 2 get top, center and bottom.
	    	view.setBackgroundResource(R.drawable.default_selector);
       }else if(position == 0){
   			view.setBackgroundResource(R.drawable.list_top_selector);
   		} else if(position == getCount()-1){
   			view.setBackgroundResource(R.drawable.list_bottom_selector);
   		}else{
   			view.setBackgroundResource(R.drawable.list_center_selector);
   		}
	   
	   	//設定每行內容
	   // set view text by each key value
	    	    
	    //Module | Community-news
		if(mod.equals("Community-news")){
			((TextView) view.findViewById(R.id.tvItem1)).setText(commonFormList.get(position).getDate());
			((TextView) view.findViewById(R.id.tvItem2)).setText(commonFormList.get(position).getTitle());
			((TextView) view.findViewById(R.id.tvItem3)).setVisibility(View.GONE);
			((TextView) view.findViewById(R.id.tvItem4)).setVisibility(View.GONE);
		//Module | Community-meeting
		}else if(mod.equals("Community-meeting")){
			((TextView) view.findViewById(R.id.tvItem1)).setText(commonFormList.get(position).getDate());
			((TextView) view.findViewById(R.id.tvItem2)).setText(commonFormList.get(position).getType());
			((TextView) view.findViewById(R.id.tvItem3)).setText(commonFormList.get(position).getTitle());
			((TextView) view.findViewById(R.id.tvItem4)).setVisibility(View.GONE);
		//Module | Community-activity
		}else if(mod.equals("Community-activity")){
			
			((TextView) view.findViewById(R.id.tvItem1)).setText(commonFormList.get(position).getDate());
			((TextView) view.findViewById(R.id.tvItem2)).setText(commonFormList.get(position).getTitle());
			((TextView) view.findViewById(R.id.tvItem3)).setText(commonFormList.get(position).getType());
			((TextView) view.findViewById(R.id.tvItem4)).setVisibility(View.GONE);
			((TextView) view.findViewById(R.id.tvItem3)).setVisibility(View.GONE);
		
		//Module | Community-account
		}else if(mod.equals("Community-account")){
			
			((TextView) view.findViewById(R.id.tvItem1)).setText(commonFormList.get(position).getDate());
			((TextView) view.findViewById(R.id.tvItem2)).setText(commonFormList.get(position).getTitle());
			((TextView) view.findViewById(R.id.tvItem3)).setText(commonFormList.get(position).getType());
			((TextView) view.findViewById(R.id.tvItem4)).setVisibility(View.GONE);
			
		//Module | Community-tender
		}else if(mod.equals("Community-tender")){
			
			((TextView) view.findViewById(R.id.tvItem1)).setText(commonFormList.get(position).getDate());
			((TextView) view.findViewById(R.id.tvItem2)).setVisibility(View.GONE);
			((TextView) view.findViewById(R.id.tvItem1)).setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 0.8f));
			((TextView) view.findViewById(R.id.tvItem3)).setText(commonFormList.get(position).getTitle());
			((TextView) view.findViewById(R.id.tvItem4)).setVisibility(View.GONE);
		//Module | Community-coupon
		}else if(mod.equals("Community-coupon")){
			
			((TextView) view.findViewById(R.id.tvItem1)).setText(commonFormList.get(position).getDate());
			((TextView) view.findViewById(R.id.tvItem2)).setVisibility(View.GONE);
			((TextView) view.findViewById(R.id.tvItem3)).setText(commonFormList.get(position).getTitle());
			((TextView) view.findViewById(R.id.tvItem4)).setVisibility(View.GONE);
		}
		else if(mod.equals("ComVote")){
			
			((TextView) view.findViewById(R.id.tvItem1)).setText(commonFormList.get(position).getDate());
			((TextView) view.findViewById(R.id.tvItem2)).setText(commonFormList.get(position).getProposer());
			((TextView) view.findViewById(R.id.tvItem3)).setText(commonFormList.get(position).getTitle());
			((TextView) view.findViewById(R.id.tvItem4)).setVisibility(View.GONE);

		}else if(mod.equals("ComForumList")){
			
			((TextView) view.findViewById(R.id.tvItem1)).setText(commonFormList.get(position).getDate());
			((TextView) view.findViewById(R.id.tvItem2)).setText(commonFormList.get(position).getNum());
			((TextView) view.findViewById(R.id.tvItem3)).setText(commonFormList.get(position).getTitle());
			((TextView) view.findViewById(R.id.tvItem4)).setVisibility(View.GONE);
			
			((TextView) view.findViewById(R.id.tvItem1)).setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 0.8f));
			((TextView) view.findViewById(R.id.tvItem2)).setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 0.3f));
			
		}else if(mod.equals("RentSale")){
			
			((TextView) view.findViewById(R.id.tvItem1)).setText(commonFormList.get(position).getDate());
			((TextView) view.findViewById(R.id.tvItem2)).setText(commonFormList.get(position).getType());
			((TextView) view.findViewById(R.id.tvItem3)).setText(commonFormList.get(position).getTitle());
			((TextView) view.findViewById(R.id.tvItem4)).setVisibility(View.GONE);
		}else if(mod.equals("SecondHand")){
			
			((TextView) view.findViewById(R.id.tvItem1)).setText(commonFormList.get(position).getDate());
			((TextView) view.findViewById(R.id.tvItem2)).setText(commonFormList.get(position).getTitle());
			((TextView) view.findViewById(R.id.tvItem3)).setText(commonFormList.get(position).getPrice());
			((TextView) view.findViewById(R.id.tvItem3)).setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 0.7f));
			((TextView) view.findViewById(R.id.tvItem4)).setVisibility(View.GONE);
		} 
		else if(mod.equals("Mail")){
			((TextView) view.findViewById(R.id.tvItem1)).setText(commonFormList.get(position).getDate());
			((TextView) view.findViewById(R.id.tvItem2)).setText(commonFormList.get(position).getSender());
			((TextView) view.findViewById(R.id.tvItem3)).setText(commonFormList.get(position).getArticle());
			((TextView) view.findViewById(R.id.tvItem4)).setText(commonFormList.get(position).getStatus());
			((TextView) view.findViewById(R.id.tvItem1)).setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 0.9f));
			((TextView) view.findViewById(R.id.tvItem2)).setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 0.6f));
			((TextView) view.findViewById(R.id.tvItem3)).setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 0.5f));
			((TextView) view.findViewById(R.id.tvItem4)).setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 0.5f));
		
			
		}else if(mod.equals("CommunityDiscount")){
			((TextView) view.findViewById(R.id.tvItem1)).setText(commonFormList.get(position).getDate());
			((TextView) view.findViewById(R.id.tvItem2)).setText(commonFormList.get(position).getItem());
			((TextView) view.findViewById(R.id.tvItem3)).setText(commonFormList.get(position).getTitle());
			((TextView) view.findViewById(R.id.tvItem4)).setVisibility(View.GONE);
		}
		else if(mod.equals("SMerchant")){
			
			((TextView) view.findViewById(R.id.tvItem1)).setText(commonFormList.get(position).getCity());
			((TextView) view.findViewById(R.id.tvItem2)).setText(commonFormList.get(position).getTitle());
			((TextView) view.findViewById(R.id.tvItem3)).setText(commonFormList.get(position).getItem());
			((TextView) view.findViewById(R.id.tvItem4)).setVisibility(View.GONE);
			
		}else if(mod.equals("HomeService")){
			
			((TextView) view.findViewById(R.id.tvItem1)).setText(commonFormList.get(position).getDate());
			((TextView) view.findViewById(R.id.tvItem2)).setText(commonFormList.get(position).getItem());
			((TextView) view.findViewById(R.id.tvItem3)).setText(commonFormList.get(position).getAmount());
			((TextView) view.findViewById(R.id.tvItem4)).setVisibility(View.GONE);
			
		//行事曆
		}else if(mod.equals("Calendars")){
			((TextView) view.findViewById(R.id.tvItem1)).setText(commonFormList.get(position).getTitle());
			((TextView) view.findViewById(R.id.tvItem2)).setText(commonFormList.get(position).getDepartment());
			((TextView) view.findViewById(R.id.tvItem3)).setVisibility(View.GONE);
			((TextView) view.findViewById(R.id.tvItem4)).setVisibility(View.GONE);
		//清單
		}else if(mod.equals("CalendarList")){
			((TextView) view.findViewById(R.id.tvItem1)).setText(commonFormList.get(position).getDate());
			((TextView) view.findViewById(R.id.tvItem2)).setText(commonFormList.get(position).getTitle());
			((TextView) view.findViewById(R.id.tvItem3)).setText(commonFormList.get(position).getAddr());
			((TextView) view.findViewById(R.id.tvItem4)).setVisibility(View.GONE);
		
		//遺失物通告
		}else if(mod.equals("LostFound")){

			((TextView) view.findViewById(R.id.tvItem1)).setText(commonFormList.get(position).getDate());
			((TextView) view.findViewById(R.id.tvItem2)).setText(commonFormList.get(position).getAddr());
			((TextView) view.findViewById(R.id.tvItem3)).setText(commonFormList.get(position).getItem());
			((TextView) view.findViewById(R.id.tvItem4)).setText(commonFormList.get(position).getStatus());
			
			((TextView) view.findViewById(R.id.tvItem2)).setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 0.5f));
			((TextView) view.findViewById(R.id.tvItem3)).setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 0.8f));
			((TextView) view.findViewById(R.id.tvItem4)).setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 0.5f));
		
		// 緊急通報訊息列表
		}else if(mod.equals("NoticeList")){
			
			((TextView) view.findViewById(R.id.tvItem1)).setText(commonFormList.get(position).getDate());
			((TextView) view.findViewById(R.id.tvItem2)).setText(commonFormList.get(position).getTitle()); 
			((TextView) view.findViewById(R.id.tvItem3)).setVisibility(View.GONE);
			((TextView) view.findViewById(R.id.tvItem4)).setVisibility(View.GONE);
		}
		else if(mod.equals("RepairService")){
			
			((TextView) view.findViewById(R.id.tvItem1)).setText(commonFormList.get(position).getDate()); //日期時間
			((TextView) view.findViewById(R.id.tvItem2)).setText(commonFormList.get(position).getStatus());
			((TextView) view.findViewById(R.id.tvItem3)).setText(commonFormList.get(position).getTitle());
			((TextView) view.findViewById(R.id.tvItem4)).setVisibility(View.GONE);
		}
		
		//公設租借
		else if(mod.equals("PubFacility")){
			// Starts empty so the loop below builds the joined status from nothing.
			String status = "";
			
			// Date and time are joined with a single space in the first column.
			String txtDate = commonFormList.get(position).getDate() + " " + commonFormList.get(position).getTime();
			((TextView) view.findViewById(R.id.tvItem1)).setText(txtDate);
			((TextView) view.findViewById(R.id.tvItem2)).setVisibility(View.GONE);
			((TextView) view.findViewById(R.id.tvItem3)).setText(commonFormList.get(position).getTitle());
			// The grouped list must not be null, because size() is called on it directly.
			ArrayList<CommonForm> list =  commonFormList.get(position).getAllInOneList();
			// With more than one grouped entry, all of their statuses are joined; with zero or
			// one, the row's own status is shown instead.
			if(list.size()>1){
				// 多筆狀態以 "," 串接
				for(int i=0; i<list.size(); i++){
					status+= list.get(i).getStatus();
					// A comma goes after every entry but the last, so statuses A, B and C become
					// A,B,C with no trailing comma.
					if(i!=list.size()-1){
						status+= ",";
					}					
				}
				((TextView) view.findViewById(R.id.tvItem4)).setText(status);
			}else{
				((TextView) view.findViewById(R.id.tvItem4)).setText(commonFormList.get(position).getStatus());
			}
			
		}
		else if(mod.equals("PlantRequest")){
			
			((TextView) view.findViewById(R.id.tvItem1)).setText(commonFormList.get(position).getDate());
			((TextView) view.findViewById(R.id.tvItem2)).setVisibility(View.GONE);
			((TextView) view.findViewById(R.id.tvItem3)).setText(commonFormList.get(position).getTitle());
			((TextView) view.findViewById(R.id.tvItem4)).setText(commonFormList.get(position).getStatus());
			
		}else if(mod.equals("LifeLinkInfo")){

			((TextView) view.findViewById(R.id.tvItem1)).setText(commonFormList.get(position).getTitle());
			((TextView) view.findViewById(R.id.tvItem2)).setVisibility(View.GONE);
			((TextView) view.findViewById(R.id.tvItem3)).setVisibility(View.GONE);
			((TextView) view.findViewById(R.id.tvItem4)).setVisibility(View.GONE);
			
		}else if(mod.equals("BarQRCode")){

			((TextView) view.findViewById(R.id.tvItem1)).setText(commonFormList.get(position).getItem());
			((TextView) view.findViewById(R.id.tvItem2)).setVisibility(View.GONE);
			((TextView) view.findViewById(R.id.tvItem3)).setVisibility(View.GONE);
			((TextView) view.findViewById(R.id.tvItem4)).setVisibility(View.GONE);
			
		}else if(mod.equals("GetAlbumForder")){
			
			((TextView) view.findViewById(R.id.tvItem1)).setText(commonFormList.get(position).getTitle());
			((TextView) view.findViewById(R.id.tvItem2)).setText(commonFormList.get(position).getAmount());
			((TextView) view.findViewById(R.id.tvItem3)).setVisibility(View.GONE);
			((TextView) view.findViewById(R.id.tvItem4)).setVisibility(View.GONE);
			
		}
		else if(mod.equals("GasMeter")){
			
			((TextView) view.findViewById(R.id.tvItem1)).setText(commonFormList.get(position).getTitle());
			((TextView) view.findViewById(R.id.tvItem2)).setText(commonFormList.get(position).getStatus());
			((TextView) view.findViewById(R.id.tvItem3)).setVisibility(View.GONE);
			((TextView) view.findViewById(R.id.tvItem4)).setVisibility(View.GONE);
			
			((TextView) view.findViewById(R.id.tvItem5)).setVisibility(View.VISIBLE);
			((TextView) view.findViewById(R.id.tvItem5)).setText(commonFormList.get(position).getDu());
			
		}else if(mod.equals("InterPhone")){
			((TextView) view.findViewById(R.id.tvItem3)).setVisibility(View.GONE);
			((TextView) view.findViewById(R.id.tvItem4)).setVisibility(View.GONE);
						
			((TextView) view.findViewById(R.id.tvItem1)).setVisibility(View.VISIBLE);
			((TextView) view.findViewById(R.id.tvItem2)).setVisibility(View.VISIBLE);
			
			((TextView) view.findViewById(R.id.tvItem1)).setText(commonFormList.get(position).getIntercom_number());
			((TextView) view.findViewById(R.id.tvItem2)).setText(commonFormList.get(position).getTimes());
			
			// Set on every bind in this mode, so a recycled row's listener is replaced by one for
			// its new position.
			view.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v){
					// position is the captured final parameter, so the URL is read from
					// commonFormList at tap time rather than at bind time.
					Intent i = new Intent(mContext, GuestMediaPage.class);
					Bundle bundle = new Bundle();
					// The page receives an empty content string, the record's URL and a fixed
					// title.
					bundle.putString("_content", "");
					bundle.putString("_url", commonFormList.get(position).getUrl());
					bundle.putString("title", "InterPhone");
					i.putExtras(bundle);
					mContext.startActivity(i);
				}
			});

		}
		else if(mod.equals("Video")){
			((TextView) view.findViewById(R.id.tvItem1)).setText(commonFormList.get(position).getRname());
			((TextView) view.findViewById(R.id.tvItem2)).setText(commonFormList.get(position).getRlocation());
			((TextView) view.findViewById(R.id.tvItem3)).setVisibility(View.GONE);
			((TextView) view.findViewById(R.id.tvItem4)).setVisibility(View.GONE);
			
		}
		//來訪預約
		else if(mod.equals("auto_reception")){
			
			((TextView) view.findViewById(R.id.tvItem1)).setText(commonFormList.get(position).getDate());
			((TextView) view.findViewById(R.id.tvItem2)).setText(commonFormList.get(position).getItem());
			((TextView) view.findViewById(R.id.tvItem3)).setText(commonFormList.get(position).getAddr());
			((TextView) view.findViewById(R.id.tvItem4)).setText("共 " +commonFormList.get(position).getNum()+ " 人");
			
			// Captured once at bind time so the dialog and the cancel callback refer to this
			// record even if the displayed list is later replaced. Status "4" drives the
			// strike-through just below. The else branch clears that flag because this mode reuses
			// recycled rows, which may still carry a strike-through from an earlier record.
			final CommonForm guestData = commonFormList.get(position);
			// 狀態為 4時 顯示删除線
			if(commonFormList.get(position).getStatus().equals("4")){
				((TextView) view.findViewById(R.id.tvItem1)).setPaintFlags(((TextView) view.findViewById(R.id.tvItem1)).getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
				((TextView) view.findViewById(R.id.tvItem2)).setPaintFlags(((TextView) view.findViewById(R.id.tvItem2)).getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
				((TextView) view.findViewById(R.id.tvItem3)).setPaintFlags(((TextView) view.findViewById(R.id.tvItem3)).getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
				((TextView) view.findViewById(R.id.tvItem4)).setPaintFlags(((TextView) view.findViewById(R.id.tvItem4)).getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			}
			else{
				((TextView) view.findViewById(R.id.tvItem1)).setPaintFlags(((TextView) view.findViewById(R.id.tvItem1)).getPaintFlags() &(~ Paint.STRIKE_THRU_TEXT_FLAG));
				((TextView) view.findViewById(R.id.tvItem2)).setPaintFlags(((TextView) view.findViewById(R.id.tvItem2)).getPaintFlags() &(~ Paint.STRIKE_THRU_TEXT_FLAG));
				((TextView) view.findViewById(R.id.tvItem3)).setPaintFlags(((TextView) view.findViewById(R.id.tvItem3)).getPaintFlags() &(~ Paint.STRIKE_THRU_TEXT_FLAG));
				((TextView) view.findViewById(R.id.tvItem4)).setPaintFlags(((TextView) view.findViewById(R.id.tvItem4)).getPaintFlags() &(~ Paint.STRIKE_THRU_TEXT_FLAG));
			}
			
			// 按下訪客資料會顯示對話框
			view.setOnClickListener(new OnClickListener() {
				
				// Each tap builds a new Dialog; nothing is cached between taps.
				@Override
				public void onClick(View v) {
						// 訪客資料
						final Dialog dialog = new Dialog(mContext);
						// Must come before setContentView, because Android requires window
						// features to be requested before content is added.
						dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

						dialog.setContentView(R.layout.dialog_qr_code);

						TextView tvTitle = (TextView) dialog.findViewById(R.id.tvTitle);
						LinearLayout ll = (LinearLayout) dialog.findViewById(R.id.llReceptionData);
						// Made visible here, so whatever visibility the layout gives this block
						// does not matter for this dialog.
						ll.setVisibility(View.VISIBLE);
						// 公司
						TextView tvCompany = (TextView) dialog.findViewById(R.id.tvCompany);
						//姓名
						TextView tvGuestName = (TextView) dialog.findViewById(R.id.tvGuestName);
						// 預約日期
						TextView tvReserveDate = (TextView) dialog.findViewById(R.id.tvReserveDate);
						// 預計到達時間
						TextView tvReserveTime = (TextView) dialog.findViewById(R.id.tvReserveTime);
						//預計聯絡
						TextView tvGuestPhone = (TextView) dialog.findViewById(R.id.tvGuestPhone);
						//快速登戴碼
						TextView tvQuickCode = (TextView) dialog.findViewById(R.id.tvQuickCode);
						
						ImageView ivQR = (ImageView) dialog.findViewById(R.id.ivQRCode);
						Button btnClose = (Button) dialog.findViewById(R.id.btnClose);
						// 取消預約的按鈕
						Button btnCancel = (Button) dialog.findViewById(R.id.btnCancel);
						
						tvTitle.setText("訪客預約資料");
						// 往來公司
						tvCompany.setText(guestData.getType());
						// 姓名
						tvGuestName.setText(guestData.getItem());
						tvReserveDate.setText(guestData.getDate());
						// 預計到達時間
						tvReserveTime.setText(guestData.getAddr());
						// 預計聯絡
						tvGuestPhone.setText(guestData.getGetdep());
						// 快速登戴碼
						tvQuickCode.setText(guestData.getAnndep());
						// The quick code shown as text is also the QR payload, so the two always
						// match.
						String QRString = guestData.getAnndep();
						
						// Status "4" hides the cancel action, matching the strike-through on the
						// row.
						if(guestData.getStatus().equals("4")){
							btnCancel.setVisibility(View.GONE);
						}
						// On WriterException the handler returns before wiring the buttons and
						// calling show, so the dialog never appears for that tap.
						try {
							BarcodeEncoder encoder = new BarcodeEncoder();
							// 200 by 200 is the requested bitmap size in pixels.
							Bitmap bitmap = encoder.encodeBitmap(QRString,
									BarcodeFormat.QR_CODE, 200, 200);
							ivQR.setImageBitmap(bitmap);

						} catch (WriterException e) {
							e.printStackTrace();
							return;
						}
						
						btnClose.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								dialog.dismiss();
							}
						});
						
						// Reports the captured record first and then dismisses. With no listener
						// set, the button just closes the dialog.
						btnCancel.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								
								if(cancelClickListener != null){
									cancelClickListener.onCancel(guestData);
								}
								
								dialog.dismiss();
							}
						});

						dialog.show();
						// The layout is set after show, so the shown window stretches to full
						// width while its height follows the content.
						dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT,
								LayoutParams.WRAP_CONTENT);
					}
			});	
			
		}//存摺
		else if(mod.equals("DepositLog")){
			
			((TextView) view.findViewById(R.id.tvItem1)).setText(commonFormList.get(position).get_createTime());
			// Status "0" picks the paid label and "1" the unpaid label. Any other value, including
			// an empty one, falls through to the overdue label.
			if(commonFormList.get(position).getStatus().equals("0")){//已繳
				((TextView) view.findViewById(R.id.tvItem2)).setBackgroundResource(R.drawable.label_paid);
			}else if(commonFormList.get(position).getStatus().equals("1")){//未繳
				((TextView) view.findViewById(R.id.tvItem2)).setBackgroundResource(R.drawable.label_unpaid);
			}else{//逾繳
				((TextView) view.findViewById(R.id.tvItem2)).setBackgroundResource(R.drawable.label_overdue);
			}
			
			// The amount string is inserted unparsed between a fixed purchase-points prefix and
			// the points unit.
			String txtAmount = "購買點數"+ commonFormList.get(position).getAmount() +"點";
			((TextView) view.findViewById(R.id.tvItem3)).setText(txtAmount);
			((TextView) view.findViewById(R.id.tvItem4)).setText(commonFormList.get(position).getContent());
			
			//判別是否為未繳 並且可點擊看條碼
			//繳款單號Barcode#1,繳款單號Barcode#2,繳款單號Barcode#3 用 ','隔開
			final String barCodeStr = commonFormList.get(position).getQRCode();
			// The barcode dialog is offered only when the code string is non-empty and the status
			// is unpaid ("1"). Every other row makes tvItem5 invisible, which keeps its space in
			// the layout. Because this mode inflates a fresh view, no earlier listener needs
			// clearing.
			if(barCodeStr.length()>0 && commonFormList.get(position).getStatus().equals("1")){
				
				//截止日
				final String deadline = commonFormList.get(position).getContent();
			((TextView) view.findViewById(R.id.tvItem5)).setOnClickListener(new OnClickListener() {
					// The dialog shows the row's content again, this time as the deadline.
					@Override
					public void onClick(View v) {
						// 跳出條碼的視窗
						final Dialog dialog = new Dialog(mContext);
						// Requested before setContentView, as Android requires for window
						// features.
						dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

						// A transparent window background replaces the default dialog frame, so
						// only the layout's own drawing shows.
						dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

						dialog.setContentView(R.layout.dialog_3_barcode);
						TextView tvBarCode1 = (TextView) dialog.findViewById(R.id.tvBarCode1);// 條碼文字
						TextView tvBarCode2 = (TextView) dialog.findViewById(R.id.tvBarCode2);// 條碼文字
						TextView tvBarCode3 = (TextView) dialog.findViewById(R.id.tvBarCode3);// 條碼文字
						TextView tvDeadLine = (TextView) dialog.findViewById(R.id.tvDeadLine);
						ImageView ivBarCode1 = (ImageView) dialog.findViewById(R.id.ivBarCode1);// 條碼
						ImageView ivBarCode2 = (ImageView) dialog.findViewById(R.id.ivBarCode2);// 條碼
						ImageView ivBarCode3 = (ImageView) dialog.findViewById(R.id.ivBarCode3);// 條碼
						ImageButton btnClose = (ImageButton) dialog.findViewById(R.id.btnClose);
						btnClose.setVisibility(View.VISIBLE);
						// The string must split into at least three parts, because indexes 0 to 2
						// are read directly. Fewer parts throw ArrayIndexOutOfBoundsException, and
						// split drops trailing empties, so A,B, also fails. Parts after the third
						// are ignored. For A,B,C the three text views show A, B and C.
						String temBarCodes[] = barCodeStr.split(",");
						
						tvBarCode1.setText(temBarCodes[0]);
						tvBarCode2.setText(temBarCodes[1]);
						tvBarCode3.setText(temBarCodes[2]);
						
						// Each code is encoded in its own try, so a WriterException for one code
						// leaves only that image empty while the other two still render.
						try {
							BarcodeEncoder encoder = new BarcodeEncoder();
							// 800 by 200 is the requested bitmap size, wide enough for a linear
							// code.
							Bitmap bitmap1 = encoder.encodeBitmap(temBarCodes[0],
									BarcodeFormat.CODE_39, 800, 200);
							ivBarCode1.setImageBitmap(bitmap1);
							
						} catch (WriterException e) {
							e.printStackTrace();
						}
						
						try {
							BarcodeEncoder encoder = new BarcodeEncoder();
							Bitmap bitmap2 = encoder.encodeBitmap(temBarCodes[1],
									BarcodeFormat.CODE_39, 800, 200);
							ivBarCode2.setImageBitmap(bitmap2);
							
						} catch (WriterException e) {
							e.printStackTrace();
						}
						
						try {
							BarcodeEncoder encoder = new BarcodeEncoder();
							Bitmap bitmap3 = encoder.encodeBitmap(temBarCodes[2],
									BarcodeFormat.CODE_39, 800, 200);
							ivBarCode3.setImageBitmap(bitmap3);
							
						} catch (WriterException e) {
							e.printStackTrace();
						}
						
						
						// Filled from the row's content captured at bind time, not read again when
						// the dialog opens.
						tvDeadLine.setText(deadline);
						
						btnClose.setOnClickListener(new OnClickListener() {


							@Override
							public void onClick(View v) {
								dialog.dismiss();
							}
						});

						dialog.show();
						// Sized after show, like the visitor dialog: full width, height from the
						// content.
						dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT,
								LayoutParams.WRAP_CONTENT);
						
					}
					
				});
			}
			else{
				((TextView) view.findViewById(R.id.tvItem5)).setVisibility(View.INVISIBLE);		
			}
			
			String amount ;
			// Type "0" shows amount plus price as an integer sum, so amount 100 and price 20 give
			// 120. Any other type shows the amount string unchanged. For type "0" both values must
			// parse as int, or Integer.parseInt throws NumberFormatException.
			if(commonFormList.get(position).getType().equals("0")){//收入
				amount = (Integer.parseInt(commonFormList.get(position).getAmount())+Integer.parseInt(commonFormList.get(position).getPrice()))+"元"; 
			}else{//支出
				amount = commonFormList.get(position).getAmount()+"元";			
			}
	
			((TextView) view.findViewById(R.id.tvItem6)).setText(amount);
		}
		//公設使用
		else if(mod.equals("PointsLog")){
			
			// Starts as the end time. Types "0" and "1" prefix it with the create time and a line
			// break, so create time T1 and end time T2 display as T1, then a new line reading ~
			// T2.
			String txtDate = commonFormList.get(position).getEndtime();
			//. getType(): 0:儲值, 1:點數使用
			//改變顯示欄位 (使用時間)
			if(commonFormList.get(position).getType().equals("0") || commonFormList.get(position).getType().equals("1")){
				txtDate = commonFormList.get(position).get_createTime() + "\r\n" + "~ " + txtDate; 
			}
			((TextView) view.findViewById(R.id.tvItem1)).setText(txtDate);
			
			
			// Types "0" and "2" get the deposit badge, and "1" and "3" get the free badge. Any
			// other type keeps the background from the freshly inflated layout.
			if(commonFormList.get(position).getType().equals("0") || commonFormList.get(position).getType().equals("2")){//儲值
				((TextView) view.findViewById(R.id.tvItem2)).setBackgroundResource(R.drawable.point_type_deposit);
			}else if(commonFormList.get(position).getType().equals("1") || commonFormList.get(position).getType().equals("3")){//使用 
				((TextView) view.findViewById(R.id.tvItem2)).setBackgroundResource(R.drawable.point_type_free);
			}
			
			// The amount is shown as given, followed by the points unit.
			String txtAmount = commonFormList.get(position).getAmount() + "點";
			((TextView) view.findViewById(R.id.tvItem3)).setText(txtAmount);
		
			
			
			//改變顯示欄位
			if(commonFormList.get(position).getType().equals("0") || commonFormList.get(position).getType().equals("1") ){//儲值或使用
				((TextView) view.findViewById(R.id.tvItem4)).setVisibility(View.GONE);
				((TextView) view.findViewById(R.id.tvItem5)).setText(commonFormList.get(position).getContent());//顯示內容
				// The literal text "null" is treated as empty, both here and for du below. du is
				// then shown with its unit suffix, so an empty du shows the bare unit.
				String statusStr = commonFormList.get(position).getStatus();
				if(statusStr.equals("null")){
					statusStr = "";
				}
				((TextView) view.findViewById(R.id.tvItem6)).setText(statusStr);
				String duStr = commonFormList.get(position).getDu();
				if(duStr.equals("null")){
					duStr = "";
				}
				((TextView) view.findViewById(R.id.tvItem7)).setText(duStr+"度");
				
				// A price of the form offpeak,peak becomes two lines, off-peak rate first and peak
				// rate second. For example, 1.5,3.2 gives 1.5 per unit off-peak and then 3.2 per
				// unit peak.
				String priceStr = commonFormList.get(position).getPrice();
				
				String tmpArrStr1 ="";
	    		// indexOf greater than 0 rules out both a missing comma (-1) and a leading one
	    		// (0). In either case the charge text stays empty.
	    		if(priceStr.indexOf(",")> 0){
	        		String [] temArrStr = priceStr.split(",");
	        		tmpArrStr1= temArrStr[0] + "元/度(離峰)\r\n";
					tmpArrStr1+=temArrStr[1] + "元/度(尖峰)";
	        	}
	       ((TextView) view.findViewById(R.id.tvItem8)).setText(tmpArrStr1);//電費
			}			
			else{
				// For type "2", content that contains the administrator word is shown as is.
				// Otherwise a sentence is built around the end time saying points were issued on
				// top-up. Types other than "2" show their content directly.
				if(commonFormList.get(position).getType().equals("2")){
					String tmpContent = commonFormList.get(position).getContent();
					if(tmpContent.contains("管理員")){
						((TextView) view.findViewById(R.id.tvItem4)).setText(tmpContent);
					}
					else{
						tmpContent = "於" + commonFormList.get(position).getEndtime()+ "儲值發放點數";
						((TextView) view.findViewById(R.id.tvItem4)).setText(tmpContent);
					}
				}
				else{
					((TextView) view.findViewById(R.id.tvItem4)).setText(commonFormList.get(position).getContent());//顯示內容
				}
				
				((TextView) view.findViewById(R.id.tvItem5)).setVisibility(View.GONE);//內容
				((LinearLayout) view.findViewById(R.id.llChargeData)).setVisibility(View.GONE);//度數
			}
		}
	    //交班日誌
		else if(mod.equals("WorkJournal")){
			
			// Start and end times are joined with ~ and no spaces.
			String txtDate = commonFormList.get(position).getTime() + "~" + commonFormList.get(position).getEndtime();
			((TextView) view.findViewById(R.id.tvItem1)).setText(txtDate);
			
			// Defaults to the pending label, so any status other than "2" (in progress) or "3"
			// (done), including an empty one, shows as pending.
			String status="未處理";
			if(commonFormList.get(position).getStatus().equals("2")){
				status="執行中";
			}else if(commonFormList.get(position).getStatus().equals("3")){
				status="已完成";
			}
			((TextView) view.findViewById(R.id.tvItem2)).setText(status);
			((TextView) view.findViewById(R.id.tvItem3)).setText(commonFormList.get(position).getTitle());
			((TextView) view.findViewById(R.id.tvItem4)).setVisibility(View.GONE);
			
	    //工作計劃
		}else if(mod.equals("WorkPlan")){
			
			String txtDate = commonFormList.get(position).getTime() + "~" + commonFormList.get(position).getEndtime();
			((TextView) view.findViewById(R.id.tvItem1)).setText(txtDate);
			((TextView) view.findViewById(R.id.tvItem2)).setVisibility(View.GONE);
			((TextView) view.findViewById(R.id.tvItem3)).setText(commonFormList.get(position).getTitle());
			((TextView) view.findViewById(R.id.tvItem4)).setVisibility(View.GONE);
	    
		//考勤管理
		}else if(mod.startsWith("Attendance")){
			
			// startsWith guarantees pos is 0. The substring starts one character past the prefix,
			// so Attendance_records gives records. mod must have at least one character after the
			// prefix, since exactly Attendance makes substring start past the end and throw
			// StringIndexOutOfBoundsException.
			int pos = mod.indexOf("Attendance");
			// skip the prefix and the one character that follows it
			String detail = mod.substring(pos+"Attendance".length()+1);
			
			((TextView) view.findViewById(R.id.tvItem1)).setText(commonFormList.get(position).getDate());
			((TextView) view.findViewById(R.id.tvItem2)).setText(commonFormList.get(position).getType());
			
			// In records mode the hours unit is added only to a non-empty title, so an empty title
			// stays blank instead of showing a bare unit.
			if(detail.equals("records")){
				String tmpUnit = "";
				if(commonFormList.get(position).getTitle().length()>0){
					tmpUnit = " 小時";
				}
				((TextView) view.findViewById(R.id.tvItem3)).setText(commonFormList.get(position).getTitle() + tmpUnit);
			}else{
				((TextView) view.findViewById(R.id.tvItem3)).setText(commonFormList.get(position).getTitle());	
			}
			
			// Only records mode shows content in the fourth column; other detail values hide it.
			if(detail.equals("records")){//获取记录
				((TextView) view.findViewById(R.id.tvItem4)).setText(commonFormList.get(position).getContent());
			}else{
				((TextView) view.findViewById(R.id.tvItem4)).setVisibility(View.GONE);
			}
			
			
		}else{
			((TextView) view.findViewById(R.id.tvItem1)).setText(commonFormList.get(position).getTitle());
			((TextView) view.findViewById(R.id.tvItem2)).setText(commonFormList.get(position).getStatus());
			((TextView) view.findViewById(R.id.tvItem3)).setVisibility(View.GONE);
			((TextView) view.findViewById(R.id.tvItem2)).setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 0.5f));
			((TextView) view.findViewById(R.id.tvItem5)).setVisibility(View.VISIBLE);
			((TextView) view.findViewById(R.id.tvItem5)).setText(commonFormList.get(position).getDu());
			((TextView) view.findViewById(R.id.tvItem4)).setVisibility(View.GONE);
		}
		
		// Modes with no branch of their own reach here through the final else, which shows title,
		// status and du.
		return view;
	}

	/**
	 * A new Filter is created on each call. It keeps no state of its own and writes into the
	 * adapter's list fields.
	 */
	@Override
	public Filter getFilter() {
		
		Filter filter = new Filter() {

			// 過濾資料後 顯示資料
			@Override
			@SuppressWarnings("unchecked")
			protected void publishResults(CharSequence constraint, FilterResults results) {
				// Logs the match count to standard output.
				System.out.println("---> publishResults c =" + results.count);
				// Android's Filter runs this on the UI thread after filtering. Swapping the
				// displayed list and then notifying makes the list view query getCount and getView
				// again, against the subset this time.
				commonFormList = (ArrayList<CommonForm>) results.values; // has the filtered values
				notifyDataSetChanged();
			}

			// Android's Filter runs this on a worker thread. It only reads baseCommonFormList and
			// builds a new list, leaving the displayed list untouched until publishResults.
			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				FilterResults results = new FilterResults();           

				// A fresh list on each pass, so matches from earlier constraints never leak into
				// this one.
				mFilteredArrayList = new ArrayList<CommonForm>();
				for(int i=0; baseCommonFormList.size() > i; i++){
					
					CommonForm cf = baseCommonFormList.get(i);					
					// Case-sensitive substring match on the title only. An empty constraint
					// matches every record, so clearing the filter restores the full list. For
					// example, ab keeps the title Tab but not AB.
					if (cf.getTitle().contains(constraint)) {                                       
						mFilteredArrayList.add(cf);
					}
				}
				results.count = mFilteredArrayList.size();
				// results.values carries the new list to publishResults, which casts it back to
				// ArrayList of CommonForm.
				results.values = mFilteredArrayList;

				return results;
			}
		};

		return filter;
	}
}
