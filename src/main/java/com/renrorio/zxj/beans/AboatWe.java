/*
 * Plain mutable holder for the about-us details: contact person, phone, email, body text and a
 * path. Each is a String with a getter and setter, stays null until set and is never validated.
 */
package com.renrorio.zxj.beans;

/**
 * About-us record (regarding_url).
 */
public class AboatWe {
	private String contact;
	private String tel;
	private String email;
	private String content;
	private String path;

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

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}
}
