/*
 * Shows search results using a view holder. A row's two text views are looked up once, when it is
 * inflated, and cached in its tag. After that, each call only sets the name and a type label
 * chosen from the item's type string.
 */
package com.renrorio.zxj.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renrorio.zxj.R;
import com.renrorio.zxj.beans.SearchList;

import java.util.List;

/**
 * Search hits: the name and what it is (type "1" merchant, "2" goods, "3" information).
 */
public class SearchListAdapter extends BaseAdapter {

	List<SearchList> list;
	Context context;

	public SearchListAdapter(Context context, List<SearchList> list) {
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

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHold h;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.search_list_item, null);
			h = new ViewHold();
			h.name = (TextView) convertView.findViewById(R.id.search_item_name);
			h.type = (TextView) convertView.findViewById(R.id.search_item_type);
			convertView.setTag(h);
		} else {
			// A recycled row already carries its ViewHold, set when it was first inflated.
			h = (ViewHold) convertView.getTag();
		}
		SearchList item = list.get(position);
		h.name.setText(item.getName());
		// Types are compared as strings; any value other than "1" or "3", including null or "2",
		// is labelled as goods.
		if ("1".equals(item.getType())) {
			h.type.setText(R.string.search_type_merchant);
		} else if ("3".equals(item.getType())) {
			h.type.setText(R.string.search_type_information);
		} else {
			h.type.setText(R.string.search_type_goods);
		}
		return convertView;
	}

	/**
	 * Holds a row's views so getView skips findViewById for recycled rows.
	 */
	class ViewHold {
		TextView name;
		TextView type;
	}

}
