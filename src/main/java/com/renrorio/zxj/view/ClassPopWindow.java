/*
 * Shows a list of ClassBeans in a focusable popup that spans the screen width and is two-fifths
 * shorter than the screen, passing the row at index to the adapter as the selected one. A row tap
 * broadcasts whatever pick builds and then runs setHidePop, while the pop_hide view runs
 * setHidePop alone and closes without a broadcast. pick is package-private, so a subclass can
 * change only the broadcast and keep the layout, animations and delayed dismissal defined here.
 */
package com.renrorio.zxj.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.renrorio.zxj.R;
import com.renrorio.zxj.adapter.ClassListAdapter;
import com.renrorio.zxj.beans.ClassBeans;

import java.util.List;

/**
 * One-level picker (areas). A pick broadcasts the entry like SubClassPopWindow does, plays the
 * closing animation and dismisses; the caller's dismiss listener sends "dis_classpop".
 */
public class ClassPopWindow extends PopupWindow {

	private View mMenuView;
	List<ClassBeans> list;
	String type;
	private Context mContext;
	/**
	 * Created with the popup; setHidePop posts the delayed dismiss on it.
	 */
	private Handler handler = new Handler();

	public ClassPopWindow(Context context, List<ClassBeans> list, String type,
			int index) {
		super(context);
		this.mContext = context;
		this.list = list;
		this.type = type;
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		int hight = wm.getDefaultDisplay().getHeight();
		mMenuView = LayoutInflater.from(context).inflate(
				R.layout.class_popwindow, null);
		mMenuView.startAnimation(AnimationUtils.loadAnimation(context,
				R.anim.select_down));
		ListView listView = (ListView) mMenuView.findViewById(R.id.pop_list);
		ClassListAdapter adapter = new ClassListAdapter(context, list);
		adapter.changeSelectedPosition(index);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(listener);
		mMenuView.findViewById(R.id.pop_hide).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						setHidePop();
					}
				});
		this.setContentView(mMenuView);
		this.setWidth(wm.getDefaultDisplay().getWidth());
		// Integer arithmetic: on a 1920 px tall display, 1920 * 2 / 5 = 768, so the popup is 1152
		// px high.
		this.setHeight(hight - hight * 2 / 5);
		this.setFocusable(true);
		this.setBackgroundDrawable(new ColorDrawable());
	}

	/**
	 * As a field initializer it is assigned before the constructor body runs, so
	 * setOnItemClickListener in the constructor never receives null.
	 */
	private AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int pos,
				long id) {
			// The broadcast goes out at once, about 400 ms before the popup is actually dismissed.
			mContext.sendBroadcast(pick(pos));
			setHidePop();
		}
	};

	/**
	 * The broadcast a pick of row pos sends.
	 */
	Intent pick(int pos) {
		Intent it = new Intent();
		// "1" gives classical, "4" or "5" give classical_merchant, and anything else, null
		// included, gives classical_goods; calling equals on the literal keeps a null type from
		// throwing.
		if ("1".equals(type)) {
			it.setAction("classical");
		} else if ("4".equals(type) || "5".equals(type)) {
			it.setAction("classical_merchant");
		} else {
			it.setAction("classical_goods");
		}
		it.putExtra("type", type);
		it.putExtra("id", list.get(pos).getId());
		it.putExtra("name", list.get(pos).getName());
		it.putExtra("index", pos);
		return it;
	}

	/**
	 * Plays select_up, then dismisses once it has had time to run (400 ms).
	 */
	private void setHidePop() {
		mMenuView.startAnimation(AnimationUtils.loadAnimation(mContext,
				R.anim.select_up));
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				dismiss();
			}
		}, 400);
	}
}
