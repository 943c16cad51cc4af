/*
 * Carries one record of five values, an int id and four strings, set together by the five-argument
 * constructor or one at a time through setters.
 */
package com.ixnevan.module;

public class GasInfo {

    /**
     * Unlike FacilityInfo and PlantInfo, whose ids are strings, this id is an int.
     */
    private int _id;
    private String _title;
    /**
     * Kept as text with no parsing or date check here, so its format is whatever the caller
     * stores.
     */
    private String _endtime;
    private String _status;
    private String _du;

    public GasInfo(){
    }

    public GasInfo(int _id, String _title, String _endtime, String _status, String _du){
        this._id = _id;
        this._title = _title;
        this._endtime = _endtime;
        this._status = _status;
        this._du = _du;
    }

    public int get_id() {
        return _id;
    }

    public void set_id(int _id) {
        this._id = _id;
    }

    public String getTitle() {
        return _title;
    }

    public void setTitle(String _title) {
        this._title = _title;
    }

    public String getEndtime() {
        return _endtime;
    }

    public void setEndtime(String _endtime) {
        this._endtime = _endtime;
    }

    public String getStatus() {
        return _status;
    }

    public void setStatus(String _status) {
        this._status = _status;
    }

    public String getDu() {
        return _du;
    }

    public void setDu(String _du) {
        this._du = _du;
    }
}
