/*
 * Lists class beans, showing a name and a count in each row, and colors the name of one chosen row
 * apart from the rest. The chosen position is held in pos: changeSelectedPosition stores it and
 * asks the list to redraw, and getView compares each row's position with it.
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

public class ClassListAdapter extends BaseAdapter {

	List<ClassBeans> list;
	Context context;
	/**
	 * -1 matches no row, so nothing is highlighted until changeSelectedPosition is called.
	 */
	int pos = -1;

	public ClassListAdapter(Context context, List<ClassBeans> list) {
		super();
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	public void changeSelectedPosition(int pos) {
		this.pos = pos;
		notifyDataSetChanged();
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHold h = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_class, null);
			h = new ViewHold();
			h.item_count = (TextView) convertView.findViewById(R.id.item_count);
			h.item_name = (TextView) convertView.findViewById(R.id.item_name);
			convertView.setTag(h);
		} else
			h = (ViewHold) convertView.getTag();
		// A row whose bean is null keeps whatever the recycled view showed before.
		if (list != null) {
			if (list.get(position) != null) {
				// A null name or count clears the text from the recycled row.
				if (list.get(position).getName() != null) {
					h.item_name.setText(list.get(position).getName());
				} else {
					h.item_name.setText("");
				}
				if (list.get(position).getCount() != null) {
					h.item_count.setText(list.get(position).getCount());
				} else {
					h.item_count.setText("");
				}
				// Both branches set a color, because a recycled view may still carry the highlight
				// from another row. Each color resource is read as text and then parsed.
				if (pos == position) {
					h.item_name.setTextColor(Color.parseColor(context.getString(R.color.select_blue)));

				} else {
					h.item_name.setTextColor(Color.parseColor(context.getString(R.color.forget_textcolor)));
				}
			}
		}
		return convertView;
	}

	class ViewHold {
		TextView item_name;
		TextView item_count;

	}

}
