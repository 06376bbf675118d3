/*
 * Carries one goods item in two roles: a list row from Utils.analyGoodsList, also cached in the
 * goods table of home.db, and a full record from Utils.analyGoodsInfo. Both go through the same
 * Utils.goods mapper, so any field whose key is present gets filled. The home.db cache stores only
 * id, type, name, icon, intro, price, originalPrice, discount and juli, so beans read back from it
 * have the other fields null.
 */
package com.renrorio.zxj.beans;

/**
 * Goods row and goods details; juli is the distance in metres.
 */
public class GoodsListBean {
	private String id;
	private String type;
	private String name;
	private String icon;
	private String intro;
	/**
	 * Prices stay text as the reply sends them; any arithmetic needs an explicit parse first.
	 */
	private String price;
	private String originalPrice;
	private String discount;
	/**
	 * A primitive double, so a missing or non-numeric value reads as 0 rather than null:
	 * Utils.goods uses optDouble with a default of 0, and the cache column is declared double.
	 */
	private double juli;
	private String e_uid;
	private String company;
	private String tel;
	private String freight;
	private String nature;
	private String className;
	private String details;
	private String collect;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getIntro() {
		return intro;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getOriginalPrice() {
		return originalPrice;
	}

	public void setOriginalPrice(String originalPrice) {
		this.originalPrice = originalPrice;
	}

	public String getDiscount() {
		return discount;
	}

	public void setDiscount(String discount) {
		this.discount = discount;
	}

	public double getJuli() {
		return juli;
	}

	public void setJuli(double juli) {
		this.juli = juli;
	}

	public String getE_uid() {
		return e_uid;
	}

	public void setE_uid(String e_uid) {
		this.e_uid = e_uid;
	}

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getFreight() {
		return freight;
	}

	public void setFreight(String freight) {
		this.freight = freight;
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
}
