/*
 * One information item, filled by Utils.information for both list rows and the detail reply, so a
 * list row also carries details when the reply includes it. Every field is text, and null when its
 * key is missing or null.
 */
package com.renrorio.zxj.beans;

/**
 * Information item; time in epoch seconds, isnew "1" for new.
 */
public class InformationBean {
	private String id;
	private String title;
	private String content;
	/**
	 * Seconds, not milliseconds: multiply by 1000 before building a java.util.Date.
	 */
	private String time;
	private String isnew;
	private String path;
	private String details;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getIsnew() {
		return isnew;
	}

	public void setIsnew(String isnew) {
		this.isnew = isnew;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getDetails() {
		return details;
	}

	public void setDetails(String details) {
		this.details = details;
	}
}
