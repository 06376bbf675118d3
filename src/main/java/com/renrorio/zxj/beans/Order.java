/*
 * One class serves three shapes: a merchant order whose orderList holds its goods lines, one goods
 * line inside such an order, and a cart row. Utils.order fills the same text fields at both
 * levels, and Utils.orders attaches the nested lines. A parsed top-level order therefore always
 * gets a list, empty when the reply has none, while a line's own orderList stays null. Cart and
 * order replies are parsed identically.
 */
package com.renrorio.zxj.beans;

import java.util.List;

/**
 * A merchant's order (orderList holds its goods) or one goods item of it; also the cart rows of ShopcarSqliteHelper.
 */
public class Order {
	private String id;
	private String uid;
	private String name;
	private String totalPrice;
	private String e_uid;
	private String tel;
	private String time;
	private String freight;
	private String pay;
	private String orderNum;
	private String address;
	/**
	 * Only one level deep: Utils.orders reads orderList on top-level entries but not on their
	 * lines, so a nested line never has children.
	 */
	private List<Order> orderList;
	private String gid;
	private String comment;
	private String goodsName;
	/**
	 * count, price and totalPrice are text; a line total such as count "2" times price "3.50"
	 * gives 7.0 only after both are parsed.
	 */
	private String count;
	private String state;
	private String infoId;
	private String icon;
	private String price;
	private String nature;
	private String className;
	/**
	 * No parser in Utils sets this field; it starts false on every new Order and changes only
	 * through setIsselect.
	 */
	private boolean isselect;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTotalPrice() {
		return totalPrice;
	}

	public void setTotalPrice(String totalPrice) {
		this.totalPrice = totalPrice;
	}

	public String getE_uid() {
		return e_uid;
	}

	public void setE_uid(String e_uid) {
		this.e_uid = e_uid;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getFreight() {
		return freight;
	}

	public void setFreight(String freight) {
		this.freight = freight;
	}

	public String getPay() {
		return pay;
	}

	public void setPay(String pay) {
		this.pay = pay;
	}

	public String getOrderNum() {
		return orderNum;
	}

	public void setOrderNum(String orderNum) {
		this.orderNum = orderNum;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public List<Order> getOrderList() {
		return orderList;
	}

	public void setOrderList(List<Order> orderList) {
		this.orderList = orderList;
	}

	public String getGid() {
		return gid;
	}

	public void setGid(String gid) {
		this.gid = gid;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getGoodsName() {
		return goodsName;
	}

	public void setGoodsName(String goodsName) {
		this.goodsName = goodsName;
	}

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getInfoId() {
		return infoId;
	}

	public void setInfoId(String infoId) {
		this.infoId = infoId;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getNature() {
		return nature;
	}

	public void setNature(String nature) {
		this.nature = nature;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public boolean getIsselect() {
		return isselect;
	}

	public void setIsselect(boolean isselect) {
		this.isselect = isselect;
	}
}
