/*
 * Text-only record of one collected entry, filled by Utils.analyCollectList from reply keys of the
 * same names; every field, type included, stays a String.
 */
package com.renrorio.zxj.beans;

/**
 * A collected merchant (type "1") or goods (type "2").
 */
public class CollectListBean {
	private String id;
	/**
	 * Kept as text, so a check must match the exact string the reply sends; Utils.s leaves it null
	 * when the key is missing or JSON null.
	 */
	private String type;
	private String name;
	private String path;
	private String tel_intro;
	private String addr_price;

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

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getTel_intro() {
		return tel_intro;
	}

	public void setTel_intro(String tel_intro) {
		this.tel_intro = tel_intro;
	}

	public String getAddr_price() {
		return addr_price;
	}

	public void setAddr_price(String addr_price) {
		this.addr_price = addr_price;
	}
}
