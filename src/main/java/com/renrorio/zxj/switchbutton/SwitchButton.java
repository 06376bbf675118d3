/*
 * CheckBox subclass that adds only the constructor used by layout inflation; all checked-state
 * behaviour is CheckBox's own.
 */
package com.renrorio.zxj.switchbutton;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

/**
 * 开关按钮：开、关两种状态，状态改变时通知OnCheckedChangeListener
 */
public class SwitchButton extends CheckBox {
	public SwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
