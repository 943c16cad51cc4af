/*
 * Holds one mail entry: an id, a receive date, a sender, an article and a status. The
 * five-argument constructor fills every field at once. The empty constructor leaves _id at 0 and
 * the strings null, for the setters to fill.
 */
package com.ixnevan.module;

public class EmailInfo {
	private int _id;
	private String _receivedate;
	private String _sender;
	private String _article;
	private String _status;
	
	public EmailInfo(){
	}
	
	/**
	 * The receiveDate argument goes into _receivedate, which is read back through getReceiveDate.
	 */
	public EmailInfo(int id,String receiveDate,String sender, String article, String status){
		this._id = id;
		this._receivedate = receiveDate;
		this._sender = sender;
		this._article = article;
		this._status = status;
	}
	
	public int get_id() {
		return _id;
	}
	public void set_id(int _id) {
		this._id = _id;
	}

	public String getReceiveDate() {
		return _receivedate;
	}
	public void setReceiveDate(String receiveDate){
		this._receivedate = receiveDate;
	}
	
	public String getSender() {
		return _sender;
	}
	public void setSender(String sender) {
		this._sender = sender;
	}
	
	public String getArticle() {
		return _article;
	}
	public void setArticle(String article) {
		this._article = article;
	}
	
	public String getStatus() {
		return _status;
	}
	public void setStatus(String status) {
		this._status = status;
	}

}
