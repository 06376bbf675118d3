/*
 * Lists sub-category names in the same row layout as the top-level picker, with no highlight.
 * getCount treats a null list as zero rows instead of failing.
 */
package com.renrorio.zxj.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renrorio.zxj.R;
import com.renrorio.zxj.beans.ClassBeans;

import java.util.List;

/**
 * Sub-category rows of the category picker.
 */
public class SubAdapter extends BaseAdapter {

	List<ClassBeans> list;
	Context context;

	public SubAdapter(Context context, List<ClassBeans> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_pop, null);
		}
		((TextView) convertView.findViewById(R.id.pop_item_name)).setText(list.get(position).getName());
		return convertView;
	}

}
