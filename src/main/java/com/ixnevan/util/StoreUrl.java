package com.ixnevan.util;

/**
 * The store's settings: its server address (host:port/path, no scheme) and the store member id
 * that SuperMarket.php returns at login and every later store call sends as user_id.
 */
public class StoreUrl {

    // 商城伺服器位址
    public static String address = "203.0.113.10:8080/c143";

    // 商城用戶ID
    public static String new_user_id;
}
