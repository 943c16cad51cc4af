/*
 * A mutable holder for one visitee, with a no-argument constructor and a getter and setter for
 * each field. A caller creates it empty and then fills each field in turn; no setter checks or
 * converts its value.
 */
package com.ixnevan.module;

/**
 * 受訪者（自助訪客系統 AutoReception.php guestApply 的 user_data 一筆）。
 */
public class ReceptionUser {
    private String id;          // 受訪者 id
    private String userid;      // 帳號 username
    private String userName;    // 姓名 name
    private String tel;         // 電話
    private String doorplate;   // 門牌 groupid

    /**
     * Every field stays null until its setter runs, so readers must allow for an unset value.
     */
    public ReceptionUser() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getDoorplate() {
        return doorplate;
    }

    public void setDoorplate(String doorplate) {
        this.doorplate = doorplate;
    }
}
