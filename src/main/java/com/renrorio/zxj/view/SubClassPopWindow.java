/*
 * A two-level category picker shown as a popup. The left list holds the top-level ClassBeans;
 * choosing one that has subclasses fills the right list with them. Choosing a top-level item
 * without subclasses, or any right-hand item, broadcasts the selection under an action picked by
 * type. setHidePop then plays a slide-up animation, waits 400 ms on a pool thread and sends
 * message 211. The handler broadcasts dis_classpop and dismisses the popup. The constructor must
 * inflate the layout and find the views before init sizes the window and setEvent binds the
 * adapters.
 */
package com.renrorio.zxj.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.renrorio.zxj.R;
import com.renrorio.zxj.adapter.PopAdapter;
import com.renrorio.zxj.adapter.SubAdapter;
import com.renrorio.zxj.beans.ClassBeans;
import com.renrorio.zxj.constant.Constant;
import com.renrorio.zxj.utils.ThreadPoolManager;

import java.util.List;

public class SubClassPopWindow extends PopupWindow {

	private int width;
	private int hight;
	private View mMenuView;
	private ListView listView;
	private PopAdapter popAdapter;
	private SubAdapter subAdapter;
	private RelativeLayout hidePop;
	private ListView listItemView;
	/**
	 * -1 means nothing is selected. A value passed to the constructor preselects that top-level
	 * row, and each top-level tap updates it and Constant.chooseindex.
	 */
	int chooseindex = -1;
	private List<ClassBeans> list;
	String type;

	private Context mContext;
	View.OnClickListener hideListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			setHidePop();
		}
	};
	/**
	 * Created when the popup is constructed, so the handler is bound to that thread's looper and
	 * the broadcast and dismiss run there, not on the pool thread.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// 211 is the code setHidePop sends once the 400 ms delay ends.
			case 211:
				Intent it = new Intent();
				it.setAction("dis_classpop");
				it.putExtra("type", type);
				mContext.sendBroadcast(it);
				dismiss();
				break;
			default:
				break;
			}
		};
	};
	private ThreadPoolManager manager = ThreadPoolManager.getInstance();/*
																		 * 一：单例线程池模式.在任何需要使用地方调用
																		 * ThreadPoolManager
																		 * manager
																		 * =
																		 * ThreadPoolManager
																		 * .
																		 * getInstance
																		 * ();
																		 */

	/**
	 * 设置Adapter.
	 */
	private void init() {
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// The window takes three fifths of the screen height and the list 35 px less. For a 1920
		// px height: 1920 - 768 = 1152 for the window and 1152 - 35 = 1117 for the list.
		params.height = hight - hight * 2 / 5 - 35;
		listView.setLayoutParams(params);
		this.setContentView(mMenuView);
		this.setWidth(width);
		this.setHeight(hight - hight * 2 / 5);
		// With a background set, an outside touch can close the popup directly, which skips both
		// the slide-up animation and the dis_classpop broadcast.
		this.setOutsideTouchable(true);
		this.setFocusable(true);
		ColorDrawable dw = new ColorDrawable();
		this.setBackgroundDrawable(dw);
		setEvent();
	}

	private void setEvent() {
		popAdapter = new PopAdapter(mContext, list);
		listView.setAdapter(popAdapter);
		listView.setOnItemClickListener(listener);
		// Restores an earlier choice only when its index is in range, highlighting that row and
		// showing its subclasses on the right.
		if (chooseindex != -1 && chooseindex < list.size()) {
			popAdapter.setSelectedPosition(chooseindex);
			subAdapter = new SubAdapter(mContext, list.get(chooseindex)
					.getSubclass());
			listItemView.setAdapter(subAdapter);
		}
		listItemView.setOnItemClickListener(itemlistener);
	}

	/**
	 * listView监听
	 */
	private AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int pos,
				long id) {
			listItemView.setVisibility(View.VISIBLE);
			popAdapter.setSelectedPosition(pos);
			popAdapter.notifyDataSetInvalidated();
			chooseindex = pos;
			Constant.chooseindex = pos;
			// A null subclass list marks a leaf, which is broadcast at once instead of opening a
			// second level.
			if (list.get(pos).getSubclass() != null) {
				subAdapter = new SubAdapter(mContext,
						list.get(pos).getSubclass());
				listItemView.setAdapter(subAdapter);
			} else {
				Intent it = new Intent();
				// The action depends on type: "1" gives classical, "4" or "5" gives
				// classical_merchant, and anything else, null included, gives classical_goods.
				if ("1".equals(type)) {
					it.setAction("classical");
				} else if ("4".equals(type) || "5".equals(type)) {
					it.setAction("classical_merchant");
				} else {
					it.setAction("classical_goods");
				}
				it.putExtra("type", type);
				// A row named with the category_all string is reported under the category_other
				// name instead.
				if (mContext.getString(R.string.category_all).equals(
						list.get(pos).getName())) {
					it.putExtra("name",
							mContext.getString(R.string.category_other));
				} else {
					it.putExtra("name", list.get(pos).getName());
				}
				it.putExtra("id", list.get(pos).getId());
				it.putExtra("index", chooseindex);
				// index2 is -1 when no second-level item was chosen.
				it.putExtra("index2", -1);
				mContext.sendBroadcast(it);
				setHidePop();
			}
		}
	};

	private AdapterView.OnItemClickListener itemlistener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int pos,
				long id) {
			Intent it = new Intent();
			if ("1".equals(type)) {
				it.setAction("classical");
			} else if ("4".equals(type) || "5".equals(type)) {
				it.setAction("classical_merchant");
			} else {
				it.setAction("classical_goods");
			}
			it.putExtra("type", type);
			// Reads the subclass list at chooseindex, so the right list must have been filled for
			// the current chooseindex by setEvent or by a top-level tap.
			it.putExtra("name", list.get(chooseindex).getSubclass().get(pos)
					.getName());
			it.putExtra("id", list.get(chooseindex).getSubclass().get(pos)
					.getId());
			it.putExtra("index", chooseindex);
			// Position 0 is reported as -1, the same as choosing no subclass; position 3, for
			// example, is sent as 3.
			if (pos == 0) {
				it.putExtra("index2", -1);
			} else {
				it.putExtra("index2", (pos));
			}
			mContext.sendBroadcast(it);
			setHidePop();

		}
	};

	/**
	 * 设置隐藏.
	 */
	private void setHidePop() {
		mMenuView.startAnimation(AnimationUtils.loadAnimation(mContext,
				R.anim.select_up));
		// The 400 ms wait roughly matches the slide-up animation, so the popup is dismissed after
		// it has played.
		manager.addTask(new Runnable() {

			@Override
			public void run() {
				try {
					Thread.sleep(400);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				handler.sendEmptyMessage(211);

			}
		});
	}

	/**
	 * popWindow.
	 */
	public SubClassPopWindow(Context context, List<ClassBeans> list,
			String type, int chooseindex) {
		super(context);
		this.mContext = context;
		this.list = list;
		this.type = type;
		this.chooseindex = chooseindex;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		this.width = wm.getDefaultDisplay().getWidth();
		this.hight = wm.getDefaultDisplay().getHeight();
		mMenuView = inflater.inflate(R.layout.subclass_popwindow, null);

		// Slide-down entry animation, started as soon as the layout is inflated.
		mMenuView.startAnimation(AnimationUtils.loadAnimation(context,
				R.anim.select_down));
		listView = (ListView) mMenuView.findViewById(R.id.list_id);
		hidePop = (RelativeLayout) mMenuView.findViewById(R.id.hidePop);
		hidePop.setOnClickListener(hideListener);
		listItemView = (ListView) mMenuView.findViewById(R.id.item_list_id);
		init();

	}

}
