/*
 * Replaces the height spec with AT_MOST of Integer.MAX_VALUE >> 2, the largest size a MeasureSpec
 * can carry, so ListView measures every row and takes their full height.
 */
package com.renrorio.zxj.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 嵌在ScrollView中的ListView，按全部内容的高度测量
 */
public class CusGroupListView extends ListView {
	public CusGroupListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
				MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
