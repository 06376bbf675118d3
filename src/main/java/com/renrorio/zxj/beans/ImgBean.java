/*
 * Holds one image row from Utils.analyImgBean; id and path come from the reply keys of the same
 * names.
 */
package com.renrorio.zxj.beans;

/**
 * An image of a merchant.
 */
public class ImgBean {
	private String id;
	private String path;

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
}
