/*
 * Merchant detail record built by Utils.analyMerchantInfo from the data object of a successful
 * reply. The merchant's comments are parsed with the same mapper as the comment list.
 */
package com.renrorio.zxj.beans;

import java.util.List;

/**
 * Merchant details; collect "1" when the user collected it; coordinates "lon,lat".
 */
public class MerchantInfoBean {
	private String id;
	private String company;
	private String note;
	private String address;
	private String tel;
	private String details;
	private String collect;
	/**
	 * Longitude comes first, so splitting on the comma gives lon at index 0 and lat at index 1;
	 * for example "104.06,30.67" yields lon 104.06 and lat 30.67.
	 */
	private String coordinates;
	/**
	 * Never null after parsing: a reply without commentList gets an empty list.
	 */
	private List<Comment> commentList;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getDetails() {
		return details;
	}

	public void setDetails(String details) {
		this.details = details;
	}

	public String getCollect() {
		return collect;
	}

	public void setCollect(String collect) {
		this.collect = collect;
	}

	public String getCoordinates() {
		return coordinates;
	}

	public void setCoordinates(String coordinates) {
		this.coordinates = coordinates;
	}

	public List<Comment> getCommentList() {
		return commentList;
	}

	public void setCommentList(List<Comment> commentList) {
		this.commentList = commentList;
	}
}
