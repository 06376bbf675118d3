/*
 * Shows goods rows with an image, name, intro and price, an optional discount with the old price,
 * and the distance unless the adapter was built for the home screen. setMoreMerchantInfo appends
 * to the same list the adapter reads, and getMerchantInfoList hands out that same list, so paging
 * and the list view share one list. getView rebinds each part of a recycled row for its position,
 * setting the views both when data is present and when it is missing.
 */
package com.renrorio.zxj.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrorio.zxj.R;
import com.renrorio.zxj.beans.GoodsListBean;
import com.renrorio.zxj.utils.AnimateFirstDisplayListener;
import com.renrorio.zxj.utils.StringUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.math.BigDecimal;
import java.util.Iterator;
import java.util.List;

public class GoodsListAdapter extends BaseAdapter {
	
	private List<GoodsListBean> goodsList;
	private Context mContext;
	private ImageLoader imageloader;
	private DisplayImageOptions options;
	/**
	 * When true, getView never touches the distance label, so it keeps the visibility set in the
	 * row layout.
	 */
	private boolean fromeHome;
	
	public GoodsListAdapter(Context context,List<GoodsListBean> goodsList,ImageLoader imageloader,DisplayImageOptions options,boolean fromHome){
		this.mContext=context;
		this.goodsList=goodsList;
		this.imageloader=imageloader;
		this.options=options;
		this.fromeHome=fromHome;
	}
	/**
	 * Appends in order without redrawing. The new rows appear once notifyDataSetChanged is called
	 * on this adapter.
	 */
	public void setMoreMerchantInfo(List<GoodsListBean> list)
	  {
	    Iterator<GoodsListBean> iterator = list.iterator();
	    while (iterator.hasNext())
	    {
	      this.goodsList.add(iterator.next());
	    }
	  }
	public List<GoodsListBean> getMerchantInfoList()
	  {
	// Returns the list itself rather than a copy, so changes made through it change what the
	// adapter shows.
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
	class ViewHolder {
		private ImageView icon;
		
		private TextView name;
		private TextView content;
		private TextView netPrice;
		private TextView goods_list_discount;
		private FrameLayout frame_show_oldPrice;
		private TextView goods_list_oldPrice;
		private TextView goods_juli_tvid;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			if(convertView==null){
				viewHolder = new ViewHolder();
				convertView = View.inflate(mContext, R.layout.goods_list_item, null);
				viewHolder.icon = (ImageView) convertView.findViewById(R.id.goods_image_view_id);
				viewHolder.name = (TextView) convertView.findViewById(R.id.goods_name_id);
				viewHolder.content = (TextView) convertView.findViewById(R.id.goods_content);
				viewHolder.netPrice = (TextView) convertView.findViewById(R.id.goods_price1);
				viewHolder.goods_list_discount=(TextView) convertView.findViewById(R.id.goods_list_discount);
				viewHolder.frame_show_oldPrice=(FrameLayout) convertView.findViewById(R.id.frame_show_oldPrice);
				viewHolder.goods_list_oldPrice=(TextView) convertView.findViewById(R.id.goods_list_oldPrice);
				viewHolder.goods_juli_tvid=(TextView) convertView.findViewById(R.id.goods_juli_tvid);
				convertView.setTag(viewHolder);
			}else{
				viewHolder=(ViewHolder) convertView.getTag();
			}
			if(!"".equals(goodsList)||goodsList!=null){
				String imageUrl = goodsList.get(position).getIcon();
				imageloader.displayImage(imageUrl, viewHolder.icon, options, new AnimateFirstDisplayListener());
				// An empty name clears the recycled name.
				if(!"".equals(goodsList.get(position).getName().toString())){
					viewHolder.name.setText(goodsList.get(position).getName().toString());
				}else{
					viewHolder.name.setText("");
				}
				// An empty intro, or the text "null", shows 暂无 instead.
				if(!TextUtils.isEmpty(goodsList.get(position).getIntro())&&!"null".equals(goodsList.get(position).getIntro())){
					viewHolder.content.setText(goodsList.get(position).getIntro().toString().trim());
				}else{
					viewHolder.content.setText("暂无");
				}
				
				// StringUtil.hasDiscount decides whether the discount tag and old price appear.
				// When it says yes but the discount is an empty string, only the tag is hidden and
				// the old price stays visible.
				if(!StringUtil.hasDiscount(goodsList.get(position).getDiscount())){
					viewHolder.goods_list_discount.setVisibility(View.GONE);// 右边折扣标签
					viewHolder.frame_show_oldPrice.setVisibility(View.GONE);// 底部显示原来的价格
				}else{
					
					if("".equals(goodsList.get(position).getDiscount())){
						viewHolder.goods_list_discount.setVisibility(View.GONE);
					}else{
						viewHolder.goods_list_discount.setVisibility(View.VISIBLE);
					}
					viewHolder.frame_show_oldPrice.setVisibility(View.VISIBLE);
					// The tag text is set even while the tag is hidden; for example, a discount of
					// "8.5" gives "8.5折".
					viewHolder.goods_list_discount.setText(goodsList.get(position).getDiscount()+"折");
					viewHolder.goods_list_oldPrice.setText(StringUtil.dealWithPrice(goodsList.get(position).getOriginalPrice().toString())+"元");
				}
				// A null or empty price shows 面议 in place of a number. Any other price goes
				// through StringUtil.dealWithPrice.
				if(!"".equals(goodsList.get(position).getPrice())&&goodsList.get(position).getPrice()!=null){
					viewHolder.netPrice.setText(StringUtil.dealWithPrice(goodsList.get(position).getPrice().toString()));
				}else{
					viewHolder.netPrice.setText("面议");
				}
				
				// 设置距离
				if(!fromeHome){
					// A distance of zero or less hides the label.
					if(goodsList.get(position).getJuli()>0){
						viewHolder.goods_juli_tvid.setVisibility(View.VISIBLE);// 距离标签
						  try {
							double juli_m=goodsList.get(position).getJuli();
							// Values are meters. Above 1000 they are shown in km, rounded half-up
							// to two places, so 2345.6 gives 2.35km and 1500 gives 1.5km. A value
							// of 1000 or less stays in meters, and because juli_m is a double, 850
							// shows as 850.0m.
							if(juli_m>1000){
								double juli_km = new BigDecimal(juli_m / 1000).setScale(2,
								          BigDecimal.ROUND_HALF_UP).doubleValue();
								viewHolder.goods_juli_tvid.setText(juli_km+"km");
							}else{
								viewHolder.goods_juli_tvid.setText(juli_m+"m");
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}else{
						viewHolder.goods_juli_tvid.setVisibility(View.GONE);// 距离标签
					}
				}
			}
		return convertView;
	}

}
