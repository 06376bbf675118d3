/*
 * Result of Utils.analyLoginInfo. callback is always set from the reply's code, while id, name,
 * img and tel are set only when code is "1" and data is an object, so after a failure they stay
 * null.
 */
package com.renrorio.zxj.beans;

/**
 * The signed-in user; callback is the login reply code ("1" ok).
 */
public class LoginInfo {
	private String id;
	private String name;
	private String img;
	private String tel;
	private String callback;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getCallback() {
		return callback;
	}

	public void setCallback(String callback) {
		this.callback = callback;
	}
}
