/*
 * Pages a fixed list of prebuilt views. Each page's key object is the view itself: it is added to
 * the container when instantiated and removed when destroyed, so isViewFromObject only compares
 * identity.
 */
package com.renrorio.zxj.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 轮播图的页面适配器，每页一个View
 */
public class MypageAdapter extends PagerAdapter {
	private List<View> viewlist;

	public MypageAdapter(List<View> viewlist) {
		this.viewlist = viewlist;
	}

	@Override
	public int getCount() {
		return viewlist.size();
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		return arg0 == arg1;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		container.addView(viewlist.get(position));
		return viewlist.get(position);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
