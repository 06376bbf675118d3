/*
 * Shows product comments. Each row holds the commenter's avatar, loaded through the shared image
 * loader, plus a name, a formatted creation time and the comment text. Views are inflated once and
 * found again on recycled rows through a ViewHolder tag.
 */
package com.renrorio.zxj.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrorio.zxj.R;
import com.renrorio.zxj.beans.Comment;
import com.renrorio.zxj.utils.AnimateFirstDisplayListener;
import com.renrorio.zxj.utils.StringUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class CommentListAdapter extends BaseAdapter {

	private List<Comment> comments;
	private Context mContext;
	private ImageLoader imageloader;
	private DisplayImageOptions options;

	class ViewHolder {
		private TextView userName;
		private TextView time;
		private TextView content;
		private ImageView comment_head_icon;
	}

	public CommentListAdapter(Context context, List<Comment> comments,
			ImageLoader imageloader, DisplayImageOptions options) {
		this.mContext = context;
		this.comments = comments;
		this.imageloader = imageloader;
		this.options = options;
	}

	@Override
	public int getCount() {
		return comments.size();
	}

	@Override
	public Object getItem(int position) {
		// Every position returns null here and id 0 below, so item lookups through the list view
		// give no comment.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = View.inflate(mContext,
					R.layout.goods_comment_list_item, null);
			viewHolder.content = (TextView) convertView
					.findViewById(R.id.textView_comment_content);
			viewHolder.time = (TextView) convertView
					.findViewById(R.id.textView_comment_time);
			viewHolder.userName = (TextView) convertView
					.findViewById(R.id.textView_comment_username);
			convertView.setTag(viewHolder);
			// Found after setTag, which still works because the tag holds this same holder object.
			viewHolder.comment_head_icon = (ImageView) convertView
					.findViewById(R.id.comment_head_icon);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		if (comments.size() > 0) {
			String name = comments.get(position).getMember_name();
			String imageUrl = comments.get(position).getIcon();
			imageloader.displayImage(imageUrl, viewHolder.comment_head_icon,
					options, new AnimateFirstDisplayListener());
			// An empty name, null or the text "null" all show as an anonymous user. The equals
			// calls are made on the literals, so checking them before the null test is still safe
			// from a null name.
			if ("".equals(name) || name == null || "null".equals(name)) {
				viewHolder.userName.setText("匿名用户");
			} else {
				viewHolder.userName.setText(comments.get(position)
						.getMember_name().toString());
			}
			// The raw creation time goes through StringUtil.pareData, and its result is shown as
			// it is.
			viewHolder.time.setText(StringUtil.pareData(comments.get(position).getCreate_time()));
			// An empty comment clears the previous text on a recycled row.
			if (!TextUtils.isEmpty(comments.get(position).getContent())) {
				viewHolder.content.setText(comments.get(position).getContent()
						.trim());
			} else {
				viewHolder.content.setText("");
			}
		}
		return convertView;
	}
}
