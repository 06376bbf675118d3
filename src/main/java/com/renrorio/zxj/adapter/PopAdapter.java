/*
 * Backs the top-level category list. Each row shows a ClassBeans name, and the row whose position
 * equals selectedPosition gets the highlight colour. setSelectedPosition only stores the value, so
 * the caller must refresh the list to redraw it.
 */
package com.renrorio.zxj.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renrorio.zxj.R;
import com.renrorio.zxj.beans.ClassBeans;

import java.util.List;

/**
 * Top-level rows of the category picker; the selected row is drawn in the highlight colour.
 */
public class PopAdapter extends BaseAdapter {

	List<ClassBeans> list;
	Context context;
	/**
	 * -1 means no row is selected.
	 */
	int selectedPosition = -1;

	public PopAdapter(Context context, List<ClassBeans> list) {
		this.context = context;
		this.list = list;
	}

	public void setSelectedPosition(int position) {
		selectedPosition = position;
	}

	@Override
	public int getCount() {
		return list.size();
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
		TextView name = (TextView) convertView.findViewById(R.id.pop_item_name);
		name.setText(list.get(position).getName());
		// The colour is set on every row in both branches, so a recycled view never keeps a
		// highlight left over from another position.
		name.setTextColor(Color.parseColor(context.getString(
				position == selectedPosition ? R.color.select_blue : R.color.forget_textcolor)));
		return convertView;
	}

}
