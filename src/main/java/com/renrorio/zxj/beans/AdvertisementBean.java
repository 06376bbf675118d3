/*
 * Mutable holder for one carousel entry: the id that type refers to, a name and a path. All are
 * Strings that stay null until set.
 */
package com.renrorio.zxj.beans;

/**
 * Carousel ad; type "1" opens goods id, "2" information id.
 */
public class AdvertisementBean {
	private String id;
	private String type;
	private String name;
	private String path;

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
}
