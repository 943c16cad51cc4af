/*
 * Binds a list of Album objects to list rows. Each row shows the label, the photo count, the
 * create stamp and, when the album has photo URLs, a grid container whose height grows with the
 * URL count. Rows are inflated once and reused, with their child views cached in a ViewTag kept in
 * the row's tag. A tap on a row's grid is forwarded to the CallBackForViewComplete with both the
 * row position and the tapped cell position.
 */
package com.ixnevan.module;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnevan.R;

import java.util.List;

public class AlbumListAdapter extends BaseAdapter{
	private LayoutInflater myInflater;
	float nDensity;
	int nCallsAvaliable;
	private List<Album> albumlist;
	private List<?> contacts;
	private List<?> listCheckedContacts;
	private Context context;
	CallBackForViewComplete callBackForViewComplete;
	int albumCount;
	private int viewResouceId;
	private boolean[] itemChecked = new boolean[1000]; 
	public AlbumListAdapter(
			Context context, float nDensity,List<Album> albumlist,
			CallBackForViewComplete callBackForViewComplete)
		{
			 myInflater = LayoutInflater.from(context);
		    this.nDensity = nDensity;
		    this.context = context;
		    // The size is read once here, so getCount does not follow later additions to or
		    // removals from albumlist. Any removal still makes getView's albumlist.get throw for
		    // the last rows. A null albumlist throws NullPointerException at this line.
		    this.albumCount = albumlist.size();
		    this.albumlist = albumlist;
		    this.callBackForViewComplete = callBackForViewComplete;
		    
		}
	
	@Override
	public int getCount()
	{		
		return albumCount;
	}

	/**
	 * Always returns null with id 0. getView reads albums straight from albumlist instead of going
	 * through these methods.
	 */
	@Override
	public Object getItem(int arg0) 
	{
		Log.d("AlbumListAdapter","AlbumListAdapter_getItem");
		return null;
	}

	@Override
	public long getItemId(int arg0) 
	{
		Log.d("AlbumListAdapter","AlbumListAdapter_getItemId");
		return 0;
	}
	
	@Override
	public View getView(final int bigPosition, View convertView, ViewGroup parent) 
	{
		
		ViewTag viewTag;
		// On a fresh row the layout is inflated and its views are looked up once. On a recycled
		// row the cached ViewTag is reused, which avoids repeated findViewById calls.
		if(convertView==null) 
		{
			convertView = myInflater.inflate(R.layout.albumlistview,null);
			viewTag = new ViewTag(					
					(TextView) convertView.findViewById(R.id.textView1),
					(TextView) convertView.findViewById(R.id.textView2),
					(TextView) convertView.findViewById(R.id.textView1date),
					(GridView) convertView.findViewById(R.id.gridView),
					(LinearLayout)convertView.findViewById(R.id.LinearLayout4GridView)
					);
					convertView.setTag(viewTag);

		}
		else
		{
			viewTag = (ViewTag)convertView.getTag();
		}
		
		viewTag.text1.setText(albumlist.get(bigPosition).getLabel());

		// The count and the text are joined with no space, so 5 photos displays as "5photos".
		viewTag.text2.setText(albumlist.get(bigPosition).getPhotosCount()+"photos");
		viewTag.text3.setText(albumlist.get(bigPosition).getCreateStamp());

		Log.d("","getPhotosURL = " + albumlist.get(bigPosition).getPhotosURL());

		// The grid shows only when the count is non-zero and the URL array is set. An album with 3
		// as its count but a null URL array stays hidden.
		if(albumlist.get(bigPosition).getPhotosCount()==0 || albumlist.get(bigPosition).getPhotosURL()==null)
		{
			viewTag.LV.setVisibility(View.GONE);
		}
		else
		{
			Log.d("","lenth = " + albumlist.get(bigPosition).getPhotosURL().length);
			// Integer division rounds down: 25 URLs gives 25/10+1 = 3 rows, 3*40+10 = 130 dp, and
			// at density 2.0 that is 260 pixels.
			viewTag.LV.setVisibility(View.VISIBLE);

			// Grid height: one 40dp row per ten photos plus 10dp padding
			viewTag.LV.getLayoutParams().height=(int)(((albumlist.get(bigPosition).getPhotosURL().length/10+1)*40+10)*this.nDensity);

			// The listener is reattached on every bind, so a recycled row reports its current
			// bigPosition and not the position it was first inflated for.
			viewTag.GW.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			    @Override
			    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			    {
			    	callBackForViewComplete.ItemViewSuccess(bigPosition, position);
			    }
			   });
		
		}
		
		
		
		
		
	
		return convertView;
	}
		
	/**
	 * Caches a row's three text views, its grid and the grid's container, so recycled rows skip
	 * the lookups.
	 */
	public class ViewTag {
		TextView text1;
		TextView text2;
		TextView text3;
		GridView GW;
		LinearLayout LV;

		public ViewTag(TextView text1,TextView text2, TextView text3, 
									GridView GW,LinearLayout LV) {
			super();
			this.text1=text1;
			this.text2=text2;
			this.text3=text3;
			this.GW = GW;
			this.LV = LV;
		}
	}
}
