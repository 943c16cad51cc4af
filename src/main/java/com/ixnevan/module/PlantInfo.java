/*
 * Holds a timed entry with id, name and days plus the same numeric point and capacity fields as
 * FacilityInfo, stored as given with no checks. Only time, id, name and days come from the
 * constructor. Point, box point, box flag, max person, valid days and point kind stay 0 until
 * their setters run.
 */
package com.ixnevan.module;

public class PlantInfo {

    private String _time;
    private String _id;
    private String _name;
    private String _days;
    private int _maxperson;
    private int _validDays;
    private int _point;
    private int _boxPoint;
    private int _isBox;
    private int _pointkind;
    private String accessCode;
    private boolean favorite;

    /**
     * All four arguments are strings, so a swapped pair still compiles; keep the order time, id,
     * name, days.
     */
    public PlantInfo(String time, String id, String name, String days){
        this._time = time;
        this._id = id;
        this._name = name;
        this._days = days;
    }

    public String get_time() {
        return _time;
    }

    public void set_time(String _time) {
        this._time = _time;
    }

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public String getName() {
        return _name;
    }

    public void setName(String _name) {
        this._name = _name;
    }

    public String getDays() {
        return _days;
    }

    public void setDays(String _days) {
        this._days = _days;
    }

    public int getPoint() {
        return _point;
    }

    public void setPoint(int _point) {
        this._point = _point;
    }

    public int getBoxPoint() {
        return _boxPoint;
    }

    public void setBoxPoint(int _boxPoint) {
        this._boxPoint = _boxPoint;
    }

    /**
     * Returns the stored int as it is, which is 0 unless setIsBox ran.
     */
    public int isBox() {
        return _isBox;
    }

    public void setIsBox(int _isbox) {
        this._isBox = _isbox;
    }

    public int getMaxperson() {
        return _maxperson;
    }

    public void setMaxperson(int _maxperson) {
        this._maxperson = _maxperson;
    }

    public int getValidDays() {
        return _validDays;
    }

    public void setValidDays(int _validdays) {
        this._validDays = _validdays;
    }

    /**
     * Defaults to 0 because the constructor of this class does not set it.
     */
    public int getPointKind() {
        return _pointkind;
    }

    public void setPointKind(int _pointkind) {
        this._pointkind = _pointkind;
    }

}
