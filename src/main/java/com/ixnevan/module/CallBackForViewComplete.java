/*
 * Handles grid taps. AlbumListAdapter passes the row position as obj and the tapped cell position
 * as length.
 */
package com.ixnevan.module;

public interface CallBackForViewComplete {
	void ItemViewSuccess(Object obj,int length);
}
