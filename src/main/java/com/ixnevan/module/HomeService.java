/*
 * Pairs a display name with a clicked flag; only these two have accessors, and the two-argument
 * constructor sets just them.
 */
package com.ixnevan.module;

public class HomeService {

    private String _name;
    private boolean isClick;
    private String _id;
    private int _point;
    private int _maxperson;
    private int _validDays;

    public HomeService(){
    }

    public HomeService(String _name, boolean isClick){
        this._name = _name;
        this.isClick = isClick;
    }

    public String getName() {
        return _name;
    }

    public void setName(String _name) {
        this._name = _name;
    }

    /**
     * Returns the flag as last set, which is false after the no-argument constructor.
     */
    public boolean isClick() {
        return isClick;
    }

    public void setIsClick(boolean isClick) {
        this.isClick = isClick;
    }

}
