/*
 * Mutable record of one delivery address. The region is split into province, city and area
 * alongside the street-level address text, the contact name and phone, an id and the def flag. All
 * fields are Strings that stay null until set, and nothing checks their format.
 */
package com.renrorio.zxj.beans;

/**
 * A delivery address of the user; def "1" marks the default one.
 */
public class Address {
	private String id;
	private String contact;
	private String tel;
	private String province;
	private String city;
	private String area;
	private String address;
	private String def;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getContact() {
		return contact;
	}

	public void setContact(String contact) {
		this.contact = contact;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getDef() {
		return def;
	}

	public void setDef(String def) {
		this.def = def;
	}
}
