/*
 * Shows collected goods in a list. Each row gets an image, loaded through the loader and display
 * options the caller passes in, plus a name, intro text and price from a CollectListBean. The
 * list, loader and options are shared with the caller, and rows reuse inflated views through a
 * ViewHolder tag.
 */
package com.renrorio.zxj.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrorio.zxj.R;
import com.renrorio.zxj.beans.CollectListBean;
import com.renrorio.zxj.utils.AnimateFirstDisplayListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class CollectListAdapter extends BaseAdapter {

	private List<CollectListBean> goodsList;
	private Context mContext;
	private ImageLoader imageloader;
	private DisplayImageOptions options;

	public CollectListAdapter(Context context, List<CollectListBean> goodsList,
			ImageLoader imageloader, DisplayImageOptions options) {
		this.mContext = context;
		this.goodsList = goodsList;
		this.imageloader = imageloader;
		this.options = options;
	}

	@Override
	public int getCount() {
		return goodsList.size();
	}

	@Override
	public Object getItem(int position) {
		// No bean is returned for any position, so row data is read only from goodsList.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	class ViewHolder {
		private ImageView icon;

		private TextView name;
		private TextView content;
		private TextView netPrice;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			// Inflating against parent without attaching gives the row the parent's layout
			// parameters.
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.goods_list_item, parent, false);

			viewHolder.icon = (ImageView) convertView
					.findViewById(R.id.goods_image_view_id);
			viewHolder.name = (TextView) convertView
					.findViewById(R.id.goods_name_id);
			viewHolder.content = (TextView) convertView
					.findViewById(R.id.goods_content);
			viewHolder.netPrice = (TextView) convertView
					.findViewById(R.id.goods_price1);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// The image is requested on every bind, so a recycled row is given the picture for its new
		// position.
		String imageUrl = goodsList.get(position).getPath();
		imageloader.displayImage(imageUrl, viewHolder.icon, options,
				new AnimateFirstDisplayListener());

		viewHolder.name.setText(goodsList.get(position).getName().toString());
		// An empty intro clears what the recycled row held before.
		if (!TextUtils.isEmpty(goodsList.get(position).getTel_intro()
				.toString())) {
			viewHolder.content.setText(goodsList.get(position).getTel_intro()
					.toString().trim());
		} else {
			viewHolder.content.setText("");
		}
		// The price text is shown exactly as the bean gives it, with no formatting.
		viewHolder.netPrice.setText(goodsList.get(position).getAddr_price()
				.toString());
		return convertView;
	}
}
