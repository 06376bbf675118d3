/*
 * Binds a growable list of InformationBean items to rows showing an image, title, content,
 * formatted time and a new-item marker. The adapter reads and appends to the very list passed in:
 * setMoreMerchantInfo adds a page of items to it and getMerchantInfoList returns that same list.
 * Nothing here calls notifyDataSetChanged after appending, so the caller must do so for the view
 * to redraw. Rows reuse a ViewHolder stored as the view tag.
 */
package com.renrorio.zxj.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrorio.zxj.R;
import com.renrorio.zxj.beans.InformationBean;
import com.renrorio.zxj.utils.AnimateFirstDisplayListener;
import com.renrorio.zxj.utils.StringUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class InformationListAdapter extends BaseAdapter {

	private List<InformationBean> goodsList;
	private Context mContext;
	private ImageLoader imageloader;
	private DisplayImageOptions options;

	public InformationListAdapter(Context context,
			List<InformationBean> goodsList,
			ImageLoader imageloader,
			DisplayImageOptions options) {
		mContext = context;
		this.goodsList = goodsList;
		this.imageloader = imageloader;
		this.options = options;
	}

	/**
	 * Appends in order to the list the adapter reads, keeping duplicates; a null argument throws
	 * NullPointerException from the for-each loop.
	 */
	public void setMoreMerchantInfo(List<InformationBean> list) {
		for (InformationBean bean : list) {
			goodsList.add(bean);
		}
	}

	public List<InformationBean> getMerchantInfoList() {
		return goodsList;
	}

	@Override
	public int getCount() {
		return goodsList.size();
	}

	@Override
	public Object getItem(int position) {
		return goodsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// Views are looked up once per inflated row and cached in the holder, so recycled rows
		// skip findViewById.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = View.inflate(mContext,
					R.layout.activity_information_item, null);

			viewHolder.icon = (ImageView) convertView
					.findViewById(R.id.information_image_view_id);
			viewHolder.name = (TextView) convertView.findViewById(R.id.information_name);
			viewHolder.content = (TextView) convertView
					.findViewById(R.id.information_content);
			viewHolder.time = (TextView) convertView
					.findViewById(R.id.information_time);
			viewHolder.isnew = (ImageView) convertView
					.findViewById(R.id.information_isnew);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		if (!"".equals(goodsList) || goodsList != null) {
			String imageUrl = goodsList.get(position).getPath();
			imageloader.displayImage(imageUrl, viewHolder.icon, options,
					new AnimateFirstDisplayListener());
			if (!"".equals(goodsList.get(position).getTitle().toString())
					&& goodsList.get(position).getTitle().toString() != null) {
				// An empty title, content or time clears what a recycled row last showed.
				viewHolder.name.setText(goodsList.get(position).getTitle().toString());
			} else {
				viewHolder.name.setText("");
			}
			if (!"".equals(goodsList.get(position).getContent().toString())
					&& goodsList.get(position).getContent().toString() != null) {
				// Content is trimmed before display, so leading or trailing whitespace from the
				// data does not shift the row text.
				viewHolder.content.setText(goodsList.get(position).getContent()
						.toString().trim());
			} else {
				viewHolder.content.setText("");
			}
			// The time is formatted by StringUtil.pareData only when it is neither empty nor the
			// literal text "null"; both of those cases blank the row's time.
			if (!"".equals(goodsList.get(position).getTime().toString()) && !"null".equals(goodsList.get(position).getTime().toString())) {
				viewHolder.time.setText(StringUtil.pareData(goodsList.get(position).getTime()
						.toString()));
			} else {
				viewHolder.time.setText("");
			}
			// The marker shows only when isnew equals "1"; any other value, including an empty
			// one, hides it with INVISIBLE, which keeps its layout space so rows stay aligned.
			if(!"".equals(goodsList.get(position).getIsnew().toString())){
				if("1".equals(goodsList.get(position).getIsnew())){
					viewHolder.isnew.setVisibility(View.VISIBLE);
				}else{
					viewHolder.isnew.setVisibility(View.INVISIBLE);
				}
			} else {
				viewHolder.isnew.setVisibility(View.INVISIBLE);
			}

		}

		return convertView;
	}

	class ViewHolder {
		private ImageView icon;
		private TextView name;
		private TextView content;
		private TextView time;
		private ImageView isnew;
	}

}
