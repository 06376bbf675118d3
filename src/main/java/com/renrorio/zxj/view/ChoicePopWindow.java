package com.renrorio.zxj.view;

import android.content.Context;
import android.content.Intent;

import com.renrorio.zxj.beans.ClassBeans;

import java.util.List;

/**
 * Sort picker. A pick broadcasts "Choice" with the row as both id (the sort order) and index, then
 * dismisses; the caller's dismiss listener sends "dis_choicepop".
 */
public class ChoicePopWindow extends ClassPopWindow {

	public ChoicePopWindow(Context context, List<ClassBeans> list, String type,
			int index) {
		super(context, list, type, index);
	}

	/**
	 * Unlike the parent, id carries the row position rather than the entry's own id, and no type
	 * extra is sent.
	 */
	@Override
	Intent pick(int pos) {
		Intent it = new Intent();
		it.setAction("Choice");
		it.putExtra("id", pos);
		it.putExtra("name", list.get(pos).getName());
		it.putExtra("index", pos);
		return it;
	}
}
