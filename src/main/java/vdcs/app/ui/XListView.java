/*
 * A ListView with a pull-down header and a load-more footer. Touch moves resize the header through
 * setHeaderHeight, which also chooses the arrow, spinner and hint. Releasing with the header past
 * its full height starts a refresh. Pulling up past that same height at the end of the list, or
 * tapping the footer, starts loading more. The refreshing and loading flags block a second
 * listener call until setRefreshComplete clears both.
 */
package vdcs.app.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import vdcs.app.R;

/**
 * 下拉刷新、上拉（或点底部）加载更多的列表。头部固定在 position 0，数据行从 1 开始
 */
public class XListView extends ListView {
	public interface IXListViewListener {
		void onRefresh();
		void onLoadMore();
	}

	IXListViewListener listener;
	View header, headerArrow, headerProgress, footer, footerContent, footerProgress;
	TextView headerHint, headerTime, footerHint;
	boolean pullRefresh = true, pullLoad = false, refreshing = false, loading = false, footerAdded = false;
	int headerHeight, visibleHeight = 0, footerPull = 0;
	float lastY = -1;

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

	void init(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		header = inflater.inflate(R.layout.ui_xlistview_header, null);
		header.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
		// headerHeight is the content's layout height. It is the threshold for a refresh and for a
		// footer pull, while the header view itself starts at height 0.
		headerHeight = header.findViewById(R.id.xlistview_header_content).getLayoutParams().height;
		headerArrow = header.findViewById(R.id.xlistview_header_arrow);
		headerProgress = header.findViewById(R.id.xlistview_header_progressbar);
		headerHint = (TextView) header.findViewById(R.id.xlistview_header_hint_textview);
		headerTime = (TextView) header.findViewById(R.id.xlistview_header_time);
		addHeaderView(header, null, false);

		footer = inflater.inflate(R.layout.ui_xlistview_footer, null);
		footerContent = footer.findViewById(R.id.xlistview_footer_content);
		footerProgress = footer.findViewById(R.id.xlistview_footer_progressbar);
		footerHint = (TextView) footer.findViewById(R.id.xlistview_footer_hint_textview);
		footerContent.setVisibility(View.GONE);
		footerContent.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startLoadMore();
			}
		});
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (!footerAdded) {
			// The footer is added only once, before the first adapter, so later setAdapter calls
			// don't stack extra footers.
			addFooterView(footer, null, false);
			footerAdded = true;
		}
		super.setAdapter(adapter);
	}

	public void setXListViewListener(IXListViewListener listener) {
		this.listener = listener;
	}

	public void setPullRefreshEnable(boolean enable) {
		pullRefresh = enable;
		// While a refresh runs, the header stays open until setRefreshComplete closes it.
		if (!enable && !refreshing) setHeaderHeight(0);
	}

	public void setPullLoadEnable(boolean enable) {
		pullLoad = enable;
		loading = false;
		footerState(false);
		footerContent.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	/** 刷新或加载更多结束：收起头部，底部恢复常态，记下更新时间 */
	public void setRefreshComplete(Context context) {
		refreshing = false;
		loading = false;
		setHeaderHeight(0);
		footerState(false);
		headerTime.setText(new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault()).format(new Date()));
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// lastY is -1 when no DOWN was seen, for example when a gesture began in a child; the
			// first move then counts as zero distance.
			if (lastY == -1) lastY = ev.getRawY();
			float dy = ev.getRawY() - lastY;
			lastY = ev.getRawY();
			if (pullRefresh && !refreshing && getFirstVisiblePosition() == 0 && (visibleHeight > 0 || dy > 0)) {
				// Dividing by 1.8 damps the pull: a 90 px finger move grows the header by 50 px.
				setHeaderHeight((int) (visibleHeight + dy / 1.8f));
				setSelection(0);
				// Returning here skips super.onTouchEvent, so the list doesn't scroll while the
				// header is being pulled.
				return true;
			}
			if (pullLoad && !loading && getLastVisiblePosition() == getCount() - 1 && dy < 0) {
				// dy is negative when pulling up, so subtracting it adds the distance; three moves
				// of -40 give footerPull 120.
				footerPull -= dy;
				footerHint.setText(footerPull > headerHeight ? R.string.ui_xlistview_footer_hint_ready : R.string.ui_xlistview_footer_hint_normal);
			}
			break;
		default:
			// Every other action, such as UP or CANCEL, ends the gesture and resets the pull
			// state.
			lastY = -1;
			if (pullRefresh && !refreshing && visibleHeight > headerHeight) {
				refreshing = true;
				// The header snaps to its full height and stays there until the refresh completes.
				setHeaderHeight(headerHeight);
				if (listener != null) listener.onRefresh();
			} else if (!refreshing) {
				setHeaderHeight(0);
			}
			if (footerPull > headerHeight) startLoadMore();
			footerPull = 0;
			break;
		}
		return super.onTouchEvent(ev);
	}

	void startLoadMore() {
		// This guard stops a second load when both a release and a footer tap arrive.
		if (!pullLoad || loading) return;
		loading = true;
		footerState(true);
		if (listener != null) listener.onLoadMore();
	}

	void setHeaderHeight(int height) {
		visibleHeight = Math.max(0, height);
		ViewGroup.LayoutParams lp = header.getLayoutParams();
		lp.height = visibleHeight;
		header.setLayoutParams(lp);
		headerArrow.setVisibility(refreshing ? View.GONE : View.VISIBLE);
		headerProgress.setVisibility(refreshing ? View.VISIBLE : View.GONE);
		headerHint.setText(refreshing ? R.string.ui_xlistview_header_hint_loading
				: visibleHeight > headerHeight ? R.string.ui_xlistview_header_hint_ready : R.string.ui_xlistview_header_hint_normal);
	}

	void footerState(boolean isLoading) {
		footerProgress.setVisibility(isLoading ? View.VISIBLE : View.GONE);
		footerHint.setVisibility(isLoading ? View.GONE : View.VISIBLE);
		// Resets the hint to normal, undoing any ready text set during a pull.
		footerHint.setText(R.string.ui_xlistview_footer_hint_normal);
	}
}
