/*
 * Holds one bookable facility's settings as plain values: identifiers and text (name, days, terms,
 * description) plus integer counts and point amounts. Values are filled either through the
 * nine-argument constructor or field by field through setters. Nothing is validated or derived,
 * and every getter returns exactly what was last stored, or the Java default (null or 0) if
 * nothing was.
 */
package com.ixnevan.module;

public class FacilityInfo {

    private String _id;
    private String _name;
    private String _days;
    private int _maxperson;
    private int _validDays;
    private int _point;
    private int _boxPoint;
    private int _isBox;
    private int _pointByPerson;
    private int _pointkind;
    private String accessCode;
    private boolean favorite;
    private String _terms;
    private String _desc;

    public FacilityInfo(){
    }

    /**
     * Argument order differs from field order: point comes before maxperson and validdays, days
     * comes sixth, and isbox comes before boxpoint, so positional calls must follow this
     * signature. The point kind, terms and description are left at 0 or null here and need their
     * setters.
     */
    public FacilityInfo(String id, String name, int point, int maxperson, int validdays, String days, int isbox, int boxpoint, int pointByPerson){
        this._id = id;
        this._name = name;
        this._point = point;
        this._maxperson = maxperson;
        this._validDays = validdays;
        this._days = days;
        this._isBox = isbox;
        this._boxPoint = boxpoint;
        this._pointByPerson = pointByPerson;
    }

    public int get_pointByPerson() {
        return _pointByPerson;
    }

    public void set_pointByPerson(int _pointByPerson) {
        this._pointByPerson = _pointByPerson;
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
     * Returns the stored int unchanged, not a boolean, and the code gives no meaning to any
     * particular value.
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

    public int getPointKind() {
        return _pointkind;
    }

    public void setPointKind(int _pointkind) {
        this._pointkind = _pointkind;
    }

    public String getTerms() {
        return _terms;
    }

    public void setTerms(String _terms) {
        this._terms = _terms;
    }

    public String getDesc() {
        return _desc;
    }

    public void setDesc(String _desc) {
        this._desc = _desc;
    }
}
