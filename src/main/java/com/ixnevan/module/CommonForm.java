/*
 * A serializable record reused for many kinds of list entry, such as mail, notices,
 * lost-and-found, bookings and deposit logs. Each setX form method writes only its own group of
 * fields into a shared pool, while the plain getters read from that pool whatever form filled
 * them. Two separate naming schemes sit side by side: id, type and time fill only through
 * setInterPhone, while _id, _type and _time fill through the other setters. Two lists collect
 * order numbers and copied booking summaries.
 */
package com.ixnevan.module;

import java.io.Serializable;
import java.util.ArrayList;

public class CommonForm implements Serializable{
	
	/**
	 * A string id, set only by setInterPhone and read by getId. It is separate from the int _id
	 * used by the other form setters.
	 */
	private String id;

	private String type;
	private String intercom_number;
	private String dev_id;
	private String url;
	/**
	 * Read by getTimes, whereas getTime and setTime use _time.
	 */
	private String time;
	private String created_at;
		
	/**
	 * Both lists start empty and grow only through addOrderNo and addAllInOneList. No method here
	 * removes entries, so they grow for the object's whole life. Both serialize with the object
	 * because ArrayList and CommonForm are Serializable.
	 */
	private ArrayList<String> orderNoList = new ArrayList<String>();
	private ArrayList<CommonForm> allInOne = new ArrayList<CommonForm>();

	/**
	 * An int that defaults to 0. setPubFacility, setDepositLog and setPointsLog never write it, so
	 * entries built by those keep 0 or an earlier value.
	 */
	private int _id;

	private String _pic;
	private String _title;
	private String _status;
	private String _orderno;
	private String _date;
	private String _time;
	private String _body;
	private String _endtime;
	private String _receivedate;
	private String _du;
	private String _sender;
	private String _article;
	private String _item;
	private String _name;
	private String _phone;
	private String _amount;
	private String _addr;
	private String _content;
	private String _permission;
	private String _department;
	private String _proposer;
	private String _num;
	private String _city;
	private String _safe;
	private String _password;
	private String _price;
	private String _type;
	private String _getdep;
	private String _anndep;
	private String _createTime;
	private String _qrcode;

	/**
	 * These hold a video stream's name, location and address. They are filled together by
	 * setVideoRtsp or one at a time by their own setters.
	 */
	private String rname;
	private String rlocation;
	private String rurl;

	
	public String getRname() {
		return rname;
	}
	public void setRname(String rname) {
		this.rname = rname;
	}
	public String getRlocation() {
		return rlocation;
	}
	public void setRlocation(String rlocation) {
		this.rlocation = rlocation;
	}
	public String getRurl() {
		return rurl;
	}
	public void setRurl(String rurl) {
		this.rurl = rurl;
	}
	
	
	public String getId() {
		return id;
	}
	public String getIntercom_number() {
		return intercom_number;
	}
	public String getDev_id() {
		return dev_id;
	}
	public String getUrl() {
		return url;
	}
	public String getCreated_at() {
		return created_at;
	}
	/**
	 * type is stored in the field type, not _type, so getType does not return it. time goes to
	 * time, which is read through getTimes. None of these fields has a setter of its own.
	 */
	public void setInterPhone(String id,String intercom_number,String type,String dev_id,String url,
		String time,String created_at) {
		this.id = id;
		this.intercom_number= intercom_number;
		this.type= type;
		this.dev_id= dev_id;
		this.url= url;
		this.time= time;
		this.created_at= created_at;
	}
	
	public void setVideoRtsp(String rname,String rlocation,String rurl) {
		this.rname = rname;
		this.rlocation= rlocation;
		this.rurl= rurl;
	}
	/**
	 * Each form setter overwrites only its named fields and leaves the rest as they were. Calling
	 * setGasForm and then setNoticeList on one object keeps the gas form's _endtime and _du next
	 * to the notice's values.
	 */
	public void setGasForm(int id,String title,String endtime,String status,String du) {
		this._id = id;
		this._title = title;
		this._endtime = endtime;
		this._status = status;
		this._du = du;
	}
	/**
	 * The body value is read back through getBody, and the date through getDate.
	 */
	public void setEailForm(int id,String date,String sender,String article,String status,String body) {
		this._id = id;
		this._date = date;
		this._sender = sender;
		this._article = article;
		this._status = status;
		this._body = body;
	}
	public void setHomeServiceForm(int id,String item,String date,
		String time,String name,String phone,String amount) {
		this._id = id;
		this._date = date;
		this._item = item;
		this._time = time;
		this._name = name;
		this._phone = phone;
		this._amount = amount;
	}
	public void setCommunityDiscount(int id,String date,String item,String title,String addr) {
		this._id = id;
		this._date = date;
		this._item = item;
		this._title = title;
		this._addr = addr;
	}
	public void setSpecilMerchant(int id,String city,String item,String title,String addr) {
		this._id = id;
		this._city = city;
		this._item = item;
		this._title = title;
		this._addr = addr;
	}
	public void setCalendar(int id,String title,String department,
		String date,String addr,String permission) {
		this._id = id;
		this._date = date;
		this._title = title;
		this._addr = addr;
		this._department = department;
		this._permission = permission;
	}
	
	/**
	 * The arguments arrive as receivedate before status, but each is assigned to its matching
	 * field. pic is read back with get_pic, and type with getType.
	 */
	public void setLostFound(int id,String num,String date,String addr,String type,
		String item,String getdep,String anndep,String receivedate,String status,String pic) {
		this._id = id;
		this._num = num;
		this._date = date;
		this._addr = addr;
		this._type = type;
		this._item = item;
		this._getdep = getdep;
		this._anndep = anndep;
		this._status = status;
		this._receivedate = receivedate;
		this._pic = pic;
	}
	public void setNoticeList(int id,String date,String title,String content) {
		this._id = id;
		this._date = date;
		this._title = title;
		this._content = content;
	}
	public void setComVote(int id,String date,String proposer,String title,String content) {
		this._id = id;
		this._date = date;
		this._title = title;
		this._proposer = proposer;
		this._content = content;
	}
	public void setComForumList(int id,String date,String num,String title,String content) {
		this._id = id;
		this._date = date;
		this._num = num;
		this._title = title;
		this._content = content;
	}
	public void setRentSale(int id,String date,String type,String title,String content) {
		this._id = id;
		this._date = date;
		this._type = type;
		this._title = title;
		this._content = content;
	}
	public void setSecondHand(int id,String date,String price,String title,String content) {
		this._id = id;
		this._date = date;
		this._price = price;
		this._title = title;
		this._content = content;
	}
	public void setRepairService(int id,String date,String status,String title,String content) {
		this._id = id;
		this._date = date;
		this._status = status;
		this._title = title;
		this._content = content;
	}
	/**
	 * Keyed by order number, not _id. These six fields match the ones addAllInOneList copies, so
	 * an entry built here can be copied whole into another object's summary list.
	 */
	public void setPubFacility(String orderno,String date,String time,
		String title,String status,String qrcode) {
		this._orderno = orderno;
		this._date = date;
		this._time = time;
		this._title = title;
		this._status = status;
		this._qrcode = qrcode;
	}
	public void setCommunity(int id,String date,String type,String title,String content) {
		this._id = id;
		this._date = date;
		this._type = type;
		this._title = title;
		this._content = content;
	}
	/**
	 * Neither log setter writes _id. createTime is read back through get_createTime.
	 */
	public void setDepositLog(String amount,String createTime,String status,String qrcode,
		String price,String type,String content) {
		this._amount = amount;
		this._createTime = createTime;
		this._status = status;
		this._qrcode = qrcode;
		this._price = price;
		this._type = type;
		this._content = content;
	}
	public void setPointsLog(String amount,String createTime,String endtime,String status,
		String du,String price,String type,String content) {
		this._amount = amount;
		this._createTime = createTime;
		this._endtime = endtime;
		this._status = status;
		this._du = du;
		this._price = price;
		this._type = type;
		this._content = content;
	}
	
	public int get_id() {
		return _id;
	}
	public void set_id(int id) {
		this._id = id;
	}
	
	public String getName() {
		return _name;
	}
	
	public String getPhone() {
		return _phone;
	}
	
	public String getGetdep() {
		return _getdep;
	}
	
	public String getAnndep() {
		return _anndep;
	}
	
	public String getOrderno() {
		return _orderno;
	}
	public void setOrderno(String orderno) {
		this._orderno = orderno;
	}
	
	/**
	 * getTime returns _time from the form setters, while getTimes returns time from setInterPhone.
	 */
	public String getTime() {
		return _time;
	}
	public String getTimes() {
		return time;
	}
	public void setTime(String time) {
		this._time = time;
	}
	
	public String getTitle() {
		return _title;
	}
	public void setTitle(String title) {
		this._title = title;
	}

	public String getEndtime() {
		return _endtime;
	}
	public void setEndtime(String endtime) {
		this._endtime = endtime;
	}

	public String getStatus() {
		return _status;
	}
	public void setStatus(String status) {
		this._status = status;
	}
	
	public String getDu() {
		return _du;
	}
	public void setDu(String du) {
		this._du = du;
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

	public String getDate() {
		return _date;
	}
	public void setDate(String date) {
		this._date = date;
	}
	
	public String getItem() {
		return _item;
	}
	public void setItem(String item) {
		this._item = item;
	}

	public String getAmount() {
		return _amount;
	}
	public void setAmount(String amount) {
		this._amount = amount;
	}
	public String getAddr() {
		return _addr;
	}
	public void setAddr(String addr) {
		this._addr = addr;
	}
	public String getContent() {
		return _content;
	}
	public void setContent(String content) {
		this._content = content;
	}

	public String getPermission() {
		return _permission;
	}
	public void setPermission(String permission) {
		this._permission = permission;
	}

	public String getDepartment() {
		return _department;
	}
	public void setDepartment(String department) {
		this._department = department;
	}

	public String getProposer() {
		return _proposer;
	}
	public void setProposer(String proposer) {
		this._proposer = proposer;
	}

	public String getNum() {
		return _num;
	}
	public void setNum(String _num) {
		this._num = _num;
	}

	/**
	 * Returns _type, so it is empty for entries filled only by setInterPhone.
	 */
	public String getType() {
		return _type;
	}

	public String get_pic() {
		return _pic;
	}

	public void set_pic(String _pic) {
		this._pic = _pic;
	}

	public void setType(String type) {
		this._type = type;
	}

	public String getPrice() {
		return _price;
	}
	public void setPrice(String price) {
		this._price = price;
	}

	public String getCity() {
		return _city;
	}
	public void setCity(String city) {
		this._city = city;
	}

	/**
	 * No form setter fills _password or _safe. They change only through their own setters.
	 */
	public String getPassword() {
		return _password;
	}
	public void setPassword(String password) {
		this._password = password;
	}
	
	public String getSafe() {
		return _safe;
	}
	public void setSafe(String safe) {
		this._safe = safe;
	}

	public String getBody() {
		return _body;
	}
	public void setBody(String body) {
		this._body = body;
	}
	
	public String get_createTime() {
		return _createTime;
	}
	public void set_createTime(String _createTime) {
		this._createTime = _createTime;
	}
	/**
	 * Appends in call order and keeps duplicates. A null value is stored as it is.
	 */
	public void addOrderNo(String orderNo){
		orderNoList.add(orderNo);
	}
	public ArrayList<String> getOrderNoList(){
		return orderNoList;
	}
	public String getQRCode(){
		return _qrcode;
	}
	public void setQRCode(String qrcode){
		this._qrcode = qrcode;
	}
	/**
	 * Stores a new CommonForm holding only title, time, orderno, date, status and qrcode from
	 * data, and drops data's other fields. Later changes to data do not reach the stored copy, and
	 * a null data throws NullPointerException.
	 */
	public void addAllInOneList(CommonForm data){
		CommonForm temp = new CommonForm();
		temp.setTitle(data.getTitle());
		temp.setTime(data.getTime());
		temp.setOrderno(data.getOrderno());
		temp.setDate(data.getDate());
		temp.setStatus(data.getStatus());
		temp.setQRCode(data.getQRCode());
		allInOne.add(temp);
		}
	/**
	 * Returns the live list, so changes a caller makes to it change this object's contents.
	 */
	public ArrayList<CommonForm> getAllInOneList(){
		return allInOne;
	}
}
