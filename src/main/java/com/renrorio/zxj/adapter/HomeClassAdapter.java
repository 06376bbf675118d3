/*
 * Supplies a grid or list of category cells, each an icon with a name, from a list of ClassBeans,
 * showing at most the first eight entries. Each row is inflated once and its views are cached in a
 * ViewHolder kept as the row's tag, so recycled rows skip the lookups. Icons load asynchronously
 * through the shared ImageLoader with the given display options, except the entry whose name
 * matches the category_other string, which shows a bundled drawable instead.
 */
package com.renrorio.zxj.adapter;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrorio.zxj.R;
import com.renrorio.zxj.beans.ClassBeans;
import com.renrorio.zxj.utils.AnimateFirstDisplayListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class HomeClassAdapter extends BaseAdapter {

	private List<ClassBeans> menuList;
	private Context mContext;
	WindowManager wm;
	private ImageLoader imageloader;
	private DisplayImageOptions options;
	public HomeClassAdapter(Context context,
			List<ClassBeans> menuList, WindowManager wm, ImageLoader imageloader, DisplayImageOptions options) {
		mContext = context;
		this.menuList = menuList;
		this.wm= wm;
		this.imageloader=imageloader;
		this.options=options;
	}
	@Override
	public int getCount() {
		int count=0;
		Log.i("wowo", menuList.size()+"aa");
		// Caps the row count at eight, so a list of 12 entries shows rows 0 to 7 and a list of 5
		// shows all five; entries past the eighth are never bound.
		if(menuList.size()>8){
			count=8;
		}else{
			count=menuList.size();
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		ViewHolder viewHolder = null;
		
		// A new row is inflated and its views are looked up only when no recycled view is offered;
		// otherwise the cached holder is reused.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.home_class_item, null);
			viewHolder.name = (TextView) convertView.findViewById(R.id.class_name);
			viewHolder.icon = (ImageView) convertView.findViewById(R.id.class_icon);
			convertView.setTag(viewHolder);
		}
		else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// A name matching the localized category_other string gets the bundled all-categories
		// drawable; every other name goes to the image loader by its icon URL.
		if(mContext.getString(R.string.category_other).equals(menuList.get(position).getName())){
			viewHolder.icon.setImageResource(R.drawable.category_all);
		}else{
			imageloader.displayImage(menuList.get(position).getIcon(), viewHolder.icon, options, new AnimateFirstDisplayListener());
		}
		
		Log.v("Message", menuList.get(position).getName()+"   "+menuList.get(position).getIcon());
		viewHolder.name.setText(menuList.get(position).getName()+"");
		return convertView;
	}
	class ViewHolder {
		private TextView name;
		private ImageView icon;
	}

}
