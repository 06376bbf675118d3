/*
 * One comment parsed by Utils.comments, both inside a merchant's details and from a comment-list
 * reply. Each field is text from the key of the same name, and a missing or null key leaves it
 * null.
 */
package com.renrorio.zxj.beans;

/**
 * A comment; create_time in epoch seconds.
 */
public class Comment {
	private String id;
	private String member_name;
	private String icon;
	private String content;
	/**
	 * Still a String: for millisecond-based Java time APIs, parse it to long and multiply by 1000.
	 */
	private String create_time;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getMember_name() {
		return member_name;
	}

	public void setMember_name(String member_name) {
		this.member_name = member_name;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCreate_time() {
		return create_time;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}
}
