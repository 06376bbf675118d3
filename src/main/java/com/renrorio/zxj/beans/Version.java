/*
 * Latest-version record built by Utils.analyversion, which returns one only for a non-empty reply
 * with code "1" and a data object. UpdateUtil shows version and content in its dialog and
 * downloads from path.
 */
package com.renrorio.zxj.beans;

/**
 * Latest app version; path is the download URL of its file.
 */
public class Version {
	private String id;
	private String name;
	private String version;
	private String path;
	private String content;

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

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
