/*
 * Adds nothing to ViewPager; it only provides the two-argument constructor that layout inflation
 * calls.
 */
package com.renrorio.zxj.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 布局中使用的轮播ViewPager
 */
public class MyViewPager extends ViewPager {
	public MyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
