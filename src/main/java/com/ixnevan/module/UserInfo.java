/*
 * Holds company and user ids in static fields, so every instance reads and writes one shared pair.
 */
package com.ixnevan.module;

public class UserInfo {

    private static String _comid;
    private static String _userid;
    private long _id;
    private String accessCode;
    private boolean favorite;

    public UserInfo(){
    }

    /**
     * Overwrites the shared pair for all existing instances, not just this one.
     */
    public UserInfo(String comid, String userid){
        _comid = comid;
        _userid = userid;
    }

    public String get_comid() {
        return _comid;
    }

    public void set_comid(String comid) {
        _comid = comid;
    }

    public String get_userid() {
        return _userid;
    }

    public void set_userid(String userid) {
        _userid = userid;
    }

}
