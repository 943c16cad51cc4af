/*
 * Pairs a string com id with an int function id. Only these two values have accessors.
 */
package com.ixnevan.module;

public class ButtonInfo {
	private long _id;
	private String _comid;
	private int _funcId;
	private boolean favorite;
	private String accessCode; 
	
	public ButtonInfo(){
	}
	
	/**
	 * The id argument is not stored, so _id stays 0.
	 */
	public ButtonInfo(int id,String comid, int funcId){
		this._comid = comid;
		this._funcId = funcId;
	}
	
	public String get_comid() {
		return _comid;
	}
	public void set_comid(String _comid) {
		this._comid = _comid;
	}
	public int getFuncId() {
		return _funcId;
	}
	public void setFuncId(int _funcId) {
		this._funcId = _funcId;
	}
}
