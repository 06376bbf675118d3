/*
 * One pop-up ad row parsed by Utils.analyPlatformAdBeanList; the text fields copy the reply keys
 * of the same names.
 */
package com.renrorio.zxj.beans;

/**
 * Pop-up platform ad; showonce "2" shows it, hour is the quiet time after closing.
 */
public class PlatformAdBean {
	private String id;
	private String path;
	private String jumpurl;
	private String showonce;
	/**
	 * An int, not text: Utils reads it with optInt, so a missing or non-numeric value becomes 0.
	 */
	private int hour;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getJumpurl() {
		return jumpurl;
	}

	public void setJumpurl(String jumpurl) {
		this.jumpurl = jumpurl;
	}

	public String getShowonce() {
		return showonce;
	}

	public void setShowonce(String showonce) {
		this.showonce = showonce;
	}

	public int getHour() {
		return hour;
	}

	public void setHour(int hour) {
		this.hour = hour;
	}
}
