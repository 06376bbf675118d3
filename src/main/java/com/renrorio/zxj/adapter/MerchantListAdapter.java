/*
 * Binds merchant entries to rows with an icon, company name, phone and address, and hides part of
 * the contact data from users who are not logged in. Login state is read on each bind from the
 * user info returned by SharePerfenceUtil: a null or empty id masks phone and address and reveals
 * a to-login label that opens the login dialog from SysUtils. As in the information list,
 * setMoreMerchantInfo appends to the caller's list in place and getMerchantInfoList returns it.
 */
package com.renrorio.zxj.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrorio.zxj.R;
import com.renrorio.zxj.beans.MerchantListBean;
import com.renrorio.zxj.utils.AnimateFirstDisplayListener;
import com.renrorio.zxj.utils.SharePerfenceUtil;
import com.renrorio.zxj.utils.SysUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class MerchantListAdapter extends BaseAdapter {

	private List<MerchantListBean> goodsList;
	/**
	 * Used for inflating rows, reading the stored user info and as the argument to
	 * SysUtils.loginAlertDialog.
	 */
	private Activity mContext;
	private ImageLoader imageloader;
	private DisplayImageOptions options;

	public MerchantListAdapter(Activity context,
			List<MerchantListBean> goodsList,
			ImageLoader imageloader,
			DisplayImageOptions options) {
		mContext = context;
		this.goodsList = goodsList;
		this.imageloader = imageloader;
		this.options = options;
	}

	/**
	 * Appends in order to the list the adapter reads, keeping duplicates; the caller must notify
	 * the adapter afterwards for the list to redraw.
	 */
	public void setMoreMerchantInfo(List<MerchantListBean> list) {
		for (MerchantListBean bean : list) {
			goodsList.add(bean);
		}
	}

	public List<MerchantListBean> getMerchantInfoList() {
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
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = View.inflate(mContext,
					R.layout.merchant_list_item, null);

			viewHolder.icon = (ImageView) convertView
					.findViewById(R.id.merchant_image_view_id);
			viewHolder.name = (TextView) convertView.findViewById(R.id.merchant_name_id);
			viewHolder.merchant_tel = (TextView) convertView
					.findViewById(R.id.merchant_tel);
			viewHolder.address = (TextView) convertView.findViewById(R.id.merchant_address);
			viewHolder.to_login_tv = (TextView) convertView.findViewById(R.id.to_login_tv);
			// Newly inflated rows start with the label hidden; each bind then sets its visibility
			// explicitly for the current login state.
			viewHolder.to_login_tv.setVisibility(View.GONE);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		if (!"".equals(goodsList) || goodsList != null) {
			String imageUrl = goodsList.get(position).getIcon();
			imageloader.displayImage(imageUrl,
					viewHolder.icon, options, new AnimateFirstDisplayListener());
			
			// Name, phone and address are each set only when non-empty, so an empty value leaves
			// whatever a recycled row last showed in that view.
			if(!"".equals(goodsList.get(position).getCompany()))
				viewHolder.name.setText(goodsList.get(position).getCompany()
						.toString());
			
			if(SharePerfenceUtil.getUserInfo(mContext).getId() == null || "".equals(SharePerfenceUtil.getUserInfo(mContext).getId())){
				
				// not logged in: show only the first characters of tel and address
				if(!TextUtils.isEmpty(goodsList.get(position).getTel()))
					viewHolder.merchant_tel.setText(goodsList.get(position).getTel().substring(0, Math.min(3, goodsList.get(position).getTel().length()))+"***");
				
				// Math.min keeps the substring in range for short values: "12" becomes "12***",
				// while "13800001111" becomes "138***"; the address is masked the same way.
				if(!TextUtils.isEmpty(goodsList.get(position).getAddress()))
					viewHolder.address.setText(goodsList.get(position).getAddress().substring(0, Math.min(3, goodsList.get(position).getAddress().length()))+"***");
				
				viewHolder.to_login_tv.setVisibility(View.VISIBLE);
			}else{
				
				if(!"".equals(goodsList.get(position).getTel()))
					viewHolder.merchant_tel.setText(goodsList.get(position).getTel());
				
				if(!"".equals(goodsList.get(position).getAddress()))
					viewHolder.address.setText(""+goodsList.get(position).getAddress().toString());
				
				viewHolder.to_login_tv.setVisibility(View.GONE);
			}
			
			// A listener is attached on every bind, but it only matters while the label is
			// visible, since a GONE view receives no clicks.
			viewHolder.to_login_tv.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					SysUtils.loginAlertDialog(mContext);
				}
			});
		
			Log.d("msg", goodsList.get(position).getCompany());
		}

		return convertView;
	}


	
	class ViewHolder {
		private ImageView icon;
		private TextView name;
		private TextView merchant_tel;
		private TextView address;
		private TextView to_login_tv;

	}

}
