/*
 * Node of a category or area tree filled by Utils.classList. subclass nests further nodes of the
 * same type, and citylist gives per-area counts; all values are kept as text.
 */
package com.renrorio.zxj.beans;

import java.util.ArrayList;
import java.util.List;

/**
 * Category or area; subclass is null when there is none.
 */
public class ClassBeans {
	private String id;
	private String name;
	private String icon;
	private String count;
	private List<ClassBeans> subclass;
	/**
	 * Utils.classList always sets this list, to an empty one when the reply has none, so it is
	 * non-null after parsing.
	 */
	private ArrayList<CityArea> citylist;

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

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public List<ClassBeans> getSubclass() {
		return subclass;
	}

	public void setSubclass(List<ClassBeans> subclass) {
		this.subclass = subclass;
	}

	public ArrayList<CityArea> getCitylist() {
		return citylist;
	}

	public void setCitylist(ArrayList<CityArea> citylist) {
		this.citylist = citylist;
	}
}
