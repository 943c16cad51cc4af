/*
 * Keeps album names, album ids and an album count in static fields, so every Albums instance reads
 * and writes the same values. Constructing a new instance or calling a setter on any instance
 * replaces what all the others see. Only the favorite flag belongs to each instance.
 */
package com.ixnevan.module;

import android.util.Log;


public class Albums {

	private static int albumCount = 0;
	private boolean favorite;
	private static String[] albumsName;
	private static int[] albumsId;	
	
    public Albums() {
	}
	public Albums(String[] albumsName, int[] albumsId, int albumCount) {
		// The two new arrays are replaced at once by the caller's arrays, so the stored arrays are
		// the caller's own objects.
		this.albumsName = new String[albumsName.length];
		this.albumsId = new int[albumsId.length];
		this.albumsName = albumsName;
		this.albumsId = albumsId;
		this.albumCount = albumCount;
	}

    public int getAlbumCount() {
        return albumCount;
    }

    /**
     * Despite its name, this sets the shared album count.
     */
    public void set_id(int albumCount) {
        this.albumCount = albumCount;
    }
    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }
    
    public String[] getAlbumsName() {
        return albumsName;
    }
    
    /**
     * Throws ArrayIndexOutOfBoundsException for num outside 0 to length-1, and
     * NullPointerException if no names were ever set.
     */
    public String getAlbumName(int num) {
        return albumsName[num];
    }

    public void setAlbumsName(String[] urlTable) {
        String[] histories = new String[urlTable.length];
        albumsName = urlTable;
        Log.d("", "photosURL = " + urlTable);
    }
    
    public int[] getAlbumsId() {
        return albumsId;
    }
    
    public int getAlbumId(int num) {
        return albumsId[num];
    }

    public void setAlbumsId(int[] intTable) {
        int[] histories = new int[intTable.length];
        albumsId = intTable;
        Log.d("", "photosId = " + intTable);
    }
}
