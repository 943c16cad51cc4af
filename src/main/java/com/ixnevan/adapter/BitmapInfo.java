/*
 * Holds one advertisement's server id, image address and click link; all three are set only in the
 * constructor and afterwards just read.
 */
package com.ixnevan.adapter;

/**
 * 一則廣告：伺服器的廣告編號、圖片網址與點擊連結。
 */
public class BitmapInfo {

    private int id;
    private String url;
    private String link;

    public BitmapInfo(int id, String url, String link) {
        this.id = id;
        this.url = url;
        this.link = link;
    }

    public int getID() {
        return id;
    }

    public String getURL() {
        return url;
    }

    public String getLink() {
        return link;
    }
}
