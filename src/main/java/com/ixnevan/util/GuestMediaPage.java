/*
 * Gives VideoViewActivity a fixed title, an empty second entry and the _url extra, which is empty
 * when the extra is absent.
 */
package com.ixnevan.util;

import android.os.Bundle;

import com.ixnevan.VideoViewActivity;

/**
 * 對講紀錄：播放對講機留下的錄影（extras：_url 錄影網址）。
 */
public class GuestMediaPage extends VideoViewActivity {

    @Override
    protected String[] readMedia(Bundle bundle) {
        return new String[]{"對講紀錄", "", bundle.getString("_url", "")};
    }
}
