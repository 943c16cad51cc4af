/*
 * Collects one repair request as strings: company and user ids, location, type, status, subject,
 * handler, description, time, picture and signature paths, business flag and fault fields, plus a
 * list of image Uris. The only constructor takes no arguments, so each value is filled by its
 * setter, and getters return exactly what was stored or null.
 */
package com.ixnevan.module;

import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

public class RepairInfo {

    /**
     * Every string starts null; code that reads these before the matching setter must cope with
     * null.
     */
    private String _comid = null;
    private String _username = null;
    private String _userid = null;
    private String _floor = null;
    private String _area = null;
    private String _type = null;
    private String _status = null;
    private String _subject = null;
    private String _handler = null;
    private String _discription = null;
    private String _wtime = null;
    private String _picpath = null;
    /**
     * Kept as a string, so callers compare text rather than a boolean.
     */
    private String _is_business = null;
    private String _fault_mode = null;
    private String _fault_id = null;
    private String _signpath = null;

    /**
     * Public and mutable with no accessor: callers add and read Uris directly, and each instance
     * gets its own empty list. The string picture path in _picpath is stored separately and this
     * list does not touch it.
     */
    public List<Uri> tempPaths = new ArrayList<>();

    public RepairInfo(){
    }

    /**
     * Accessor names follow no single pattern: this one keeps the field's underscores while the
     * fault and sign accessors use camel case, so look each one up rather than guess.
     */
    public String get_is_business() {
        return _is_business;
    }

    public void set_is_business(String _is_business) {
        this._is_business = _is_business;
    }

    public String getFaultMode() {
        return _fault_mode;
    }

    public void setFaultMode(String _fault_mode) {
        this._fault_mode = _fault_mode;
    }

    public String getSignPath() {
        return _signpath;
    }

    public void setSignPath(String _signpath) {
        this._signpath = _signpath;
    }

    public String getFaultId() {
        return _fault_id;
    }

    public void setFaultId(String _fault_id) {
        this._fault_id = _fault_id;
    }

    public String getComid() {
        return _comid;
    }

    public void setComid(String _comid) {
        this._comid = _comid;
    }

    public String getUserName() {
        return _username;
    }

    public void setUserName(String _username) {
        this._username = _username;
    }

    public String getUserId() {
        return _userid;
    }

    public void setUserId(String _userid) {
        this._userid = _userid;
    }

    public String getFloor() {
        return _floor;
    }

    public void setFloor(String _floor) {
        this._floor = _floor;
    }

    public String getArea() {
        return _area;
    }

    public void setArea(String _area) {
        this._area = _area;
    }

    public String getStatus() {
        return _status;
    }

    public void setStatus(String _status) {
        this._status = _status;
    }

    public String getSubject() {
        return _subject;
    }

    public void setSubject(String _subject) {
        this._subject = _subject;
    }

    public String getHandler() {
        return _handler;
    }

    public void setHandler(String _handler) {
        this._handler = _handler;
    }

    public String getDiscription() {
        return _discription;
    }

    public void setDiscription(String _discription) {
        this._discription = _discription;
    }

    public String getWtime() {
        return _wtime;
    }

    public void setWtime(String _wtime) {
        this._wtime = _wtime;
    }

    public String getPicpath() {
        return _picpath;
    }

    public void setPicpath(String _picpath) {
        this._picpath = _picpath;
    }

    public String getType() {
        return _type;
    }

    public void setType(String _type) {
        this._type = _type;
    }

}
