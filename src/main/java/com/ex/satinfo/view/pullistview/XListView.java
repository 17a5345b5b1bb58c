/*
 * Adds a pull-down refresh header at position 0 and a load-more footer at the end of a ListView.
 * onTouchEvent grows the header as the user drags down at the top and counts upward drag at the
 * bottom, and on release starts a refresh or a load through IXListViewListener. refreshing and
 * loadingMore exclude each other, so only one request runs at a time. pageOne tells the caller
 * which kind of data is arriving. setAdapter, stopRefresh, stopLoadMore and
 * notifyDataSetChanged(BaseAdapter) return the header and footer to their idle state.
 */
package com.ex.satinfo.view.pullistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ex.satinfo.R;

/**
 * 下拉刷新、上拉（或点击底部）加载更多的 ListView。头部在位置 0，底部在最后。
 */
public class XListView extends ListView {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	/** 拉过这个距离（像素）的一半以上才算上拉加载 */
	private static final int PULL_LOAD_MORE_DELTA = 50;
	/** 下拉阻尼 */
	private static final float OFFSET_RADIO = 1.8f;

	private IXListViewListener listener;

	private LinearLayout headerContent;
	private TextView headerHint;
	private ProgressBar headerProgress;
	/**
	 * Header height in pixels while refreshing, and the threshold a drag must exceed to trigger a
	 * refresh.
	 */
	private int headerHeight;

	private TextView footerHint;

	/**
	 * Raw Y of the previous event, or -1 when no gesture is being tracked.
	 */
	private float lastY = -1;
	/**
	 * Upward drag accumulated at the list bottom in this gesture; reset on down and on release.
	 */
	private float footerPull = 0;
	private boolean refreshing = false;
	private boolean loadingMore = false;
	/**
	 * Set true by startRefresh and false by startLoadMore, so a caller can choose between
	 * replacing and appending data.
	 */
	private boolean pageOne = true;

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
		View header = LayoutInflater.from(context).inflate(R.layout.xlistview_header, null);
		headerContent = (LinearLayout) header.findViewById(R.id.xlistview_header_content);
		headerHint = (TextView) header.findViewById(R.id.xlistview_header_hint_textview);
		headerProgress = (ProgressBar) header.findViewById(R.id.xlistview_header_progressbar);
		// 刷新时头部露出的高度取提示行在布局中的高度
		headerHeight = header.findViewById(R.id.xlistview_header_text).getLayoutParams().height;
		// The header starts collapsed so nothing shows until the user pulls.
		setVisibleHeight(0);
		// Added as not selectable so taps on the header are not treated as item clicks.
		addHeaderView(header, null, false);

		View footer = LayoutInflater.from(context).inflate(R.layout.xlistview_footer, null);
		footerHint = (TextView) footer.findViewById(R.id.xlistview_footer_hint_textview);
		// Tapping the footer goes through the same guards as a pull-up, so it does nothing while
		// loading, refreshing or with an empty list.
		footer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		addFooterView(footer, null, false);
	}

	public void setXListViewListener(IXListViewListener listener) {
		this.listener = listener;
	}

	/**
	 * 调用方在第一页数据到达后会设置新的 adapter，这时收起刷新头部、复位底部。
	 */
	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
		// Both flags are cleared here, so a new adapter ends any pending refresh or load state.
		stopRefresh();
		stopLoadMore();
	}

	public void stopRefresh() {
		refreshing = false;
		headerProgress.setVisibility(View.GONE);
		headerHint.setText(R.string.xlistview_header_hint_normal);
		setVisibleHeight(0);
	}

	public void stopLoadMore() {
		loadingMore = false;
		footerHint.setText(R.string.xlistview_footer_hint_normal);
	}

	/**
	 * true：第一次加载或刷新，false：加载更多
	 */
	public boolean isPageOne() {
		return pageOne;
	}

	public void setPageOne() {
		pageOne = true;
	}

	/**
	 * 追加一页后刷新列表
	 */
	public void notifyDataSetChanged(BaseAdapter adapter) {
		adapter.notifyDataSetChanged();
		stopLoadMore();
	}

	private int getVisibleHeight() {
		return headerContent.getLayoutParams().height;
	}

	private void setVisibleHeight(int height) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) headerContent.getLayoutParams();
		// Negative heights from upward drags are raised to 0, so the header never gets an invalid
		// size.
		lp.height = Math.max(0, height);
		headerContent.setLayoutParams(lp);
	}

	private void startRefresh() {
		if (refreshing || loadingMore) {
			// During a refresh the header snaps back to its refresh height, and during a load-more
			// it closes, so a second refresh never starts.
			setVisibleHeight(refreshing ? headerHeight : 0);
			return;
		}
		refreshing = true;
		pageOne = true;
		setVisibleHeight(headerHeight);
		headerProgress.setVisibility(View.VISIBLE);
		headerHint.setText(R.string.xlistview_header_hint_loading);
		if (listener != null) {
			listener.onRefresh();
		}
	}

	private void startLoadMore() {
		// 列表为空或正在加载时不加载更多
		int items = getCount() - getHeaderViewsCount() - getFooterViewsCount();
		if (loadingMore || refreshing || items <= 0) {
			return;
		}
		loadingMore = true;
		pageOne = false;
		footerHint.setText(R.string.xlistview_header_hint_loading);
		if (listener != null) {
			listener.onLoadMore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// If no down event was seen since the last release, the first event starts tracking here
		// so the first delta is zero.
		if (lastY == -1) {
			lastY = ev.getRawY();
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getRawY();
			footerPull = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getRawY() - lastY;
			lastY = ev.getRawY();
			// The header follows the finger only at the top of the list and only when it is
			// already open or the finger moves down, so a normal upward scroll at the top still
			// scrolls.
			if (!refreshing && getFirstVisiblePosition() == 0
					&& (getVisibleHeight() > 0 || deltaY > 0)) {
				// 下拉头部
				setVisibleHeight((int) (getVisibleHeight() + deltaY / OFFSET_RADIO));
				headerHint.setText(getVisibleHeight() > headerHeight
						? R.string.xlistview_header_hint_ready
						: R.string.xlistview_header_hint_normal);
				// Keeps the list pinned at its first row while the header grows.
				setSelection(0);
				// 移动也交给 ListView，松手时它不会把这次下拉当成点击
				break;
			} else if (!loadingMore && getLastVisiblePosition() == getCount() - 1
					&& deltaY < 0) {
				// 在底部继续上拉
				footerPull -= deltaY;
				footerHint.setText(footerPull > PULL_LOAD_MORE_DELTA
						? R.string.xlistview_footer_hint_ready
						: R.string.xlistview_footer_hint_normal);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			lastY = -1;
			// On release the header either enters refresh, when pulled past headerHeight, or
			// collapses; a header already refreshing is left alone.
			if (!refreshing && getVisibleHeight() > 0) {
				if (getVisibleHeight() > headerHeight) {
					startRefresh();
				} else {
					setVisibleHeight(0);
				}
			}
			// Loading starts only if the upward pull passed the threshold during this gesture;
			// otherwise, unless a load is running, the footer text goes back to normal.
			if (footerPull > PULL_LOAD_MORE_DELTA) {
				startLoadMore();
			} else if (!loadingMore) {
				footerHint.setText(R.string.xlistview_footer_hint_normal);
			}
			footerPull = 0;
			break;
		}
		return super.onTouchEvent(ev);
	}

}
