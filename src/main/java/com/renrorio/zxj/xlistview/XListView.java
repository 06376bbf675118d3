/*
 * Builds the header and footer once in init, which all three constructors share, and reaches the
 * listener only through startRefresh and startLoadMore. Their flags block repeats until the caller
 * calls stopRefresh or stopLoadMore. dispatchTouchEvent measures the vertical pull before the list
 * sees each event and always passes the event on, so scrolling and clicks still work.
 */
package com.renrorio.zxj.xlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.renrorio.zxj.R;

/**
 * ListView with a refresh header (always row 0) and a load-more footer. The header refreshes when
 * tapped or pulled down while the list is at its top; the footer loads more when tapped.
 */
public class XListView extends ListView {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	/** Pull distance (px) past which releasing refreshes. */
	private static final int PULL_DISTANCE = 120;

	private IXListViewListener mListener;
	private TextView headerHint, headerTime, footerHint;
	private boolean refreshing, loading, pullLoadEnable;
	private float downY = -1;

	public XListView(Context context) {
		super(context);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View header = inflater.inflate(R.layout.xlistview_header, null);
		headerHint = (TextView) header.findViewById(R.id.xlistview_header_hint);
		headerTime = (TextView) header.findViewById(R.id.xlistview_header_time);
		header.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startRefresh();
			}
		});
		// The false argument makes the header row unselectable; adding it in the constructor
		// places it before any adapter can be set.
		addHeaderView(header, null, false);

		View footer = inflater.inflate(R.layout.xlistview_footer, null);
		footerHint = (TextView) footer.findViewById(R.id.xlistview_footer_hint);
		footerHint.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		addFooterView(footer, null, false);
		setPullLoadEnable(false);
	}

	public void setXListViewListener(IXListViewListener l) {
		mListener = l;
	}

	/** Shows or hides the load-more footer. */
	public void setPullLoadEnable(boolean enable) {
		pullLoadEnable = enable;
		footerHint.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	public void setRefreshTime(String time) {
		headerTime.setText(getContext().getString(R.string.xlistview_header_last_time, time));
	}

	public void stopRefresh() {
		refreshing = false;
		headerHint.setText(R.string.xlistview_header_hint_normal);
	}

	public void stopLoadMore() {
		loading = false;
		footerHint.setText(R.string.xlistview_footer_hint_normal);
	}

	private void startRefresh() {
		// With no listener it returns before setting refreshing, so the flag stays clear and a
		// later pull or tap can refresh once a listener is set.
		if (refreshing || mListener == null) {
			return;
		}
		refreshing = true;
		headerHint.setText(R.string.xlistview_loading);
		mListener.onRefresh();
	}

	private void startLoadMore() {
		if (loading || !pullLoadEnable || mListener == null) {
			return;
		}
		loading = true;
		footerHint.setText(R.string.xlistview_loading);
		mListener.onLoadMore();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Raw screen coordinates measure the pull from where the finger went down, unaffected
			// by the list scrolling under it.
			downY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (!refreshing && getFirstVisiblePosition() == 0) {
				// Example: a down at y 300 and a move to y 430 is a 130 px pull, above 120, so the
				// ready hint shows; moving back to 400 (100 px) restores the normal hint.
				headerHint.setText(ev.getRawY() - downY > PULL_DISTANCE ? R.string.xlistview_header_hint_ready
						: R.string.xlistview_header_hint_normal);
			}
			break;
		case MotionEvent.ACTION_UP:
			// Unlike the move case, this does not test refreshing; startRefresh ignores a release
			// that comes during a refresh.
			if (getFirstVisiblePosition() == 0 && ev.getRawY() - downY > PULL_DISTANCE) {
				startRefresh();
			}
			break;
		}
		return super.dispatchTouchEvent(ev);
	}
}
