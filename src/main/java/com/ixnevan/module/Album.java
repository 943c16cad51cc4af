/*
 * Holds one album's metadata (id, label, photo count, creation stamp, favorite flag) and,
 * separately, the URLs and ids of its photos. The five-argument constructor fills only the
 * metadata, and the two-array constructor fills only the photo arrays. Any field a constructor
 * leaves out must be set through its setter. AlbumListAdapter reads the label, count, stamp and
 * URL array to build one list row.
 */
package com.ixnevan.module;

import android.util.Log;


public class Album {

	private String _id;
	private String label;
	/**
	 * Defaults to 0. The adapter hides the photo grid when this is 0, so an album built from the
	 * two arrays shows no grid until the count is set.
	 */
	private int photosCount = 0;
	private String createStamp;
	private boolean favorite;
	private String[] photosURL;
	private int[] photosId;	
	
    public Album() {
	}
	public Album(String _id, String label, int photosCount, String createStamp, boolean favorite) {
		this._id = _id;
		this.label = label;
		this.photosCount = photosCount;
		this.createStamp = createStamp;
		this.favorite = favorite;
	}
	
	/**
	 * Leaves _id, label and createStamp null and favorite false. Passing a null label to a
	 * TextView in the adapter shows an empty field.
	 */
	public Album(String[] photosURL, int[] photosId) {
		this.photosURL = photosURL;
		this.photosId = photosId;
	}

    public String get_id() {
		return _id;
	}

	public void set_id(String _id) {
		this._id = _id;
	}

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public int getPhotosCount() {
        return photosCount;
    }

    public void setPhotosCount(int photosCount) {
        this.photosCount = photosCount;
    }

    public String getCreateStamp() {
        return createStamp;
    }

    public void setCreateStamp(String createStamp) {
        this.createStamp = createStamp;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }
    
    public String[] getPhotosURL() {
        return photosURL;
    }

    /**
     * Stores the caller's array itself, so later writes to that array show through getPhotosURL. A
     * null urlTable throws NullPointerException when its length is read. Concatenating an array
     * logs its type and hash, not its elements.
     */
    public void setPhotosURL(String[] urlTable) {
        String[] histories = new String[urlTable.length];
        photosURL = urlTable;
        Log.d("", "photosURL = " + urlTable);
    }
    
    public int[] getPhotosId() {
        return photosId;
    }

    /**
     * Like setPhotosURL, this keeps the caller's array and throws NullPointerException on null
     * input.
     */
    public void setPhotosId(int[] intTable) {
        int[] histories = new int[intTable.length];
        photosId = intTable;
        Log.d("", "photosId = " + intTable);
    }
}
