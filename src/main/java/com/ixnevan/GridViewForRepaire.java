/*
 * Shows the device's MediaStore images in a grid, lets the user toggle a selection of up to a
 * caller-given number of them, and returns the chosen content URIs as a result. onCreate loads
 * three parallel lists from one cursor, so a grid position indexes the same image in each. The
 * item click listener keeps the selected positions in isTouch, and the choice button turns them
 * into URI strings. setImageView swaps the grid for a full image, and tapping that image swaps
 * back.
 */
package com.ixnevan;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;

import com.ixnevan.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class GridViewForRepaire extends Activity{

	private List<String> tempPaths;

	private GridView gridView;
	private ImageView imageView;
	/**
	 * Grid positions selected so far, in tap order, each present at most once.
	 */
	private List<Integer> isTouch;

	private List<String> thumbs;

	private List<String> imagePaths;

	/**
	 * Filled in step with thumbs and imagePaths, one entry per cursor row.
	 */
	private List<Uri> imageUris;

	private ImageAdapter imageAdapter;

	Button btnchoice;

	/**
	 * Overwritten in onCreate by the "_picamount" extra, which reads as 0 when that key is absent.
	 */
	int amount = 5;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.gridviewforrepair);

		// allow the edge(浮面圖片) to draw behind status bar area
		WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
		// With decor fitting turned off, this pads the content view by the system bar insets so
		// the layout is not drawn under the bars.
		ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content), (v, insets) -> {
			Insets statusBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
			v.setPadding(statusBars.left, statusBars.top, statusBars.right, statusBars.bottom);
			return insets;
		});
		// Asks for dark status bar icons so they stay visible on the white bar set next.
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR/*light color icon*/);
		getWindow().setStatusBarColor(getResources().getColor(android.R.color.white));

		gridView = (GridView) findViewById(R.id.gridView1);
		imageView = (ImageView) findViewById(R.id.imageView1);
		btnchoice = (Button)findViewById(R.id.btnchoice);

		Bundle bd = getIntent().getExtras();
		amount = bd.getInt("_picamount");

		Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

		ContentResolver cr = this.getContentResolver();

		String []projections ={MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA};

		// No sort direction is given, so rows come oldest first by DATE_ADDED, and that order
		// becomes the grid order.
		Cursor cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projections,
														 null, null, MediaStore.Images.Media.DATE_ADDED);

		thumbs = new ArrayList<String>();
		imagePaths = new ArrayList<String>();
		imageUris = new ArrayList<Uri>();

		isTouch = new ArrayList<Integer>();

		for (int i=0; i<cursor.getCount(); i++)
		{
			cursor.moveToPosition(i);
			int imageID = cursor.getInt( cursor.getColumnIndex(MediaStore.Images.Media._ID));
			// The image ID as a string is what ImageAdapter receives for each cell.
			thumbs.add(""+imageID);
			Uri path = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, imageID);
			imageUris.add(path);
			String imagePath = cursor.getString( cursor.getColumnIndex(MediaStore.Images.Media.DATA));
			imagePaths.add(imagePath);
		}

		cursor.close();

		imageAdapter = new ImageAdapter(this, thumbs);
		gridView.setAdapter(imageAdapter);
		imageAdapter.notifyDataSetChanged();

		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				imageView.setVisibility(View.GONE);
				gridView.setVisibility(View.VISIBLE);
			}
		});
		imageView.setVisibility(View.GONE);

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				boolean isIn = false;
				int n = isTouch.size();
				Logger.d("","n = " +String.valueOf(n));

				// If the tapped position is already selected, it is removed by index and its cell
				// overlay is hidden. isIn then stops it from being added again below.
				for (int i=0; i<n; i++){
					if (isTouch.get(i) == arg2){
						isIn = true;
						isTouch.remove(i);
						View view = arg1.findViewById(R.id.imageView2);
						view.setVisibility(View.GONE);
						break;
					}
				}

				// This runs after any removal, so a deselect still works at the limit. With amount
				// 5 and five selected, tapping a selected cell leaves four. Tapping an unselected
				// cell shows the toast and adds nothing.
				if (isTouch.size() == amount){
					Toast.makeText(GridViewForRepaire.this, "最多僅能"+ String.valueOf(amount) + "張", Toast.LENGTH_SHORT).show();
					return;
				}

				if (isIn == false) {
					isTouch.add(arg2);
					View view = arg1.findViewById(R.id.imageView2);
					view.setVisibility(View.VISIBLE);
				}

				Logger.d("", "arg1 = " + arg1);
				Logger.d("", "arg2 = "  + String.valueOf(arg2));
				Logger.d("", "arg3 = "  + String.valueOf(arg3));
			}
		});
		
		btnchoice.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The URIs come out in the order the cells were selected and are returned under
				// "tempPaths" with RESULT_OK.
				String [] paths =  new String [isTouch.size()];
				for (int i=0; i<isTouch.size(); i++){
					paths[i] = imageUris.get(isTouch.get(i)).toString();
				}
				
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putStringArray("tempPaths", paths);
				intent.putExtras(bundle);
				GridViewForRepaire.this.setResult(Activity.RESULT_OK, intent);
				GridViewForRepaire.this.finish();
			}
		});

	}

	/**
	 * position must be a valid index into imagePaths. The file is decoded at full size.
	 */
	public void setImageView(int position) {
		Bitmap bm = BitmapFactory.decodeFile(imagePaths.get(position));
		imageView.setImageBitmap(bm);
		imageView.setVisibility(View.VISIBLE);
		gridView.setVisibility(View.GONE);
	}

}
