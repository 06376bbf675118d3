/*
 * One merchant list row parsed by Utils.analyMerchantList. Every field is text from the reply key
 * of the same name, and null when that key is missing or null.
 */
package com.renrorio.zxj.beans;

/**
 * Merchant row, also cached by MerchantSqliteHelper.
 */
public class MerchantListBean {
	/**
	 * id, platform_id and business_id are separate text fields; the shown parser copies each from
	 * its own key and never derives one from another.
	 */
	private String id;
	private String platform_id;
	private String business_id;
	private String address;
	private String company;
	private String tel;
	private String intro;
	private String admin;
	private String icon;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPlatform_id() {
		return platform_id;
	}

	public void setPlatform_id(String platform_id) {
		this.platform_id = platform_id;
	}

	public String getBusiness_id() {
		return business_id;
	}

	public void setBusiness_id(String business_id) {
		this.business_id = business_id;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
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

	public String getIntro() {
		return intro;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public String getAdmin() {
		return admin;
	}

	public void setAdmin(String admin) {
		this.admin = admin;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}
}
