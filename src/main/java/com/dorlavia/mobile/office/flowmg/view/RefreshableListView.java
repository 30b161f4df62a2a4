/*
 * A ListView that runs one caller task when the user pulls down at the top and another when
 * scrolling stops on the last row. A fixed spinner header sits above the rows, hidden by a
 * negative top padding equal to its height. Pulling reveals the header, and releasing with it
 * fully shown starts the refresh. listState allows only one of pulling, refreshing or loading more
 * at a time. Each task runs as an AsyncTask whose last step returns the state to idle.
 */
package com.dorlavia.mobile.office.flowmg.view;

import android.content.Context;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorlavia.mobile.office.flowmg.R;

/**
 * 下拉刷新、滑到底部加载更多的 ListView。
 * 列表固定带一个头部视图（下拉时露出），所以数据项的位置是 position - 1。
 * 两种更新都是：UI 线程 onUpdateStart()，后台线程 updateBackground()，再回到 UI 线程 updateUI()。
 */
public class RefreshableListView extends ListView {

	/** 下拉刷新的任务 */
	public interface OnUpdateTask {
		void onUpdateStart();

		void updateBackground();

		void updateUI();
	}

	/** 滑到底部加载更多的任务 */
	public interface OnPullUpUpdateTask {
		void onUpdateStart();

		void updateBackground();

		void updateUI();
	}

	/** 空闲 */
	private static final int STATE_IDLE = 0;
	/** 正在下拉 */
	private static final int STATE_PULLING = 1;
	/** 正在刷新 */
	private static final int STATE_REFRESHING = 2;
	/** 正在加载更多 */
	private static final int STATE_LOADING_MORE = 3;

	/**
	 * New pulls and new loads start only from STATE_IDLE; refreshing is reached only from
	 * STATE_PULLING.
	 */
	private int listState = STATE_IDLE;

	private OnUpdateTask onUpdateTask;
	private OnPullUpUpdateTask onPullUpUpdateTask;
	/**
	 * The caller's listener; the internal listener passes every event on to it after its own
	 * check.
	 */
	private OnScrollListener onScrollListener;

	private LinearLayout header;
	private int headerHeight;
	private View footer;

	/**
	 * tracking turns true once a drag that began with the header row visible is being followed,
	 * and startY is where that drag began.
	 */
	private boolean tracking;
	private float startY;

	public RefreshableListView(Context context) {
		super(context);
		init(context);
	}

	public RefreshableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public RefreshableListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		header = buildProgressView(context);
		// Measured with UNSPECIFIED before any layout so that its natural height is known for
		// hiding it.
		header.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		headerHeight = header.getMeasuredHeight();
		// A top padding of minus the header height pushes the header fully out of view.
		setHeaderTop(-headerHeight);
		// The header is added with no data and as not selectable, so adapter positions shift by
		// one.
		addHeaderView(header, null, false);

		// The footer is built once and added to the list only while a load is running.
		footer = buildProgressView(context);

		// Calling super keeps the override below from replacing this internal listener.
		super.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// The count includes the header. With 10 rows the count is 11, so stopping with
				// position 10 visible starts a load.
				if (scrollState == SCROLL_STATE_IDLE && listState == STATE_IDLE
						&& onPullUpUpdateTask != null
						&& getLastVisiblePosition() == getCount() - 1) {
					loadMore();
				}
				if (onScrollListener != null) {
					onScrollListener.onScrollStateChanged(view, scrollState);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				if (onScrollListener != null) {
					onScrollListener.onScroll(view, firstVisibleItem,
							visibleItemCount, totalItemCount);
				}
			}
		});
	}

	/** 一个转圈的进度条加“请稍候”文字 */
	private LinearLayout buildProgressView(Context context) {
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setGravity(Gravity.CENTER);
		// 10 dp converted to pixels; at density 2 this is 20 px.
		int padding = (int) (10 * getResources().getDisplayMetrics().density);
		ProgressBar progress = new ProgressBar(context, null,
				android.R.attr.progressBarStyleSmall);
		layout.addView(progress);
		TextView text = new TextView(context);
		text.setText(R.string.msg_wait);
		text.setPadding(padding, padding, padding, padding);
		layout.addView(text);
		layout.setLayoutParams(new AbsListView.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		return layout;
	}

	private void setHeaderTop(int top) {
		header.setPadding(0, top, 0, 0);
	}

	public void setOnUpdateTask(OnUpdateTask onUpdateTask) {
		this.onUpdateTask = onUpdateTask;
	}

	public void setOnPullUpUpdateTask(OnPullUpUpdateTask onPullUpUpdateTask) {
		this.onPullUpUpdateTask = onPullUpUpdateTask;
	}

	/**
	 * 调用者的滚动监听；底部加载更多的监听仍然保留。
	 */
	@Override
	public void setOnScrollListener(OnScrollListener l) {
		this.onScrollListener = l;
	}

	/**
	 * 列表状态，0 表示空闲（没有下拉、刷新或加载更多）。
	 */
	public int getListState() {
		return listState;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			tracking = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// Tracking starts on the first move event when the list is idle, a refresh task is
			// set, and position 0 (the header) is the first one visible.
			if (!tracking && listState == STATE_IDLE && onUpdateTask != null
					&& getFirstVisiblePosition() == 0) {
				tracking = true;
				startY = ev.getY();
			}
			if (tracking) {
				// The header follows half the finger distance. With a 60 px header, a drag of 80
				// px gives pull 40 and a top padding of -20, so the header is still partly hidden.
				int pull = (int) ((ev.getY() - startY) / 2);
				if (pull > 0) {
					listState = STATE_PULLING;
					setHeaderTop(pull - headerHeight);
				} else if (listState == STATE_PULLING) {
					listState = STATE_IDLE;
					setHeaderTop(-headerHeight);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			tracking = false;
			if (listState == STATE_PULLING) {
				// A refresh needs the header fully shown (padding 0 or more, so a drag of at least
				// twice its height) and a gesture that ended with UP; CANCEL always springs back.
				if (header.getPaddingTop() >= 0
						&& ev.getAction() == MotionEvent.ACTION_UP) {
					refresh();
				} else {
					listState = STATE_IDLE;
					setHeaderTop(-headerHeight);
				}
			}
			break;
		}
		// The event always reaches super, so normal scrolling still works during a pull.
		return super.onTouchEvent(ev);
	}

	/** 下拉松开后的刷新 */
	private void refresh() {
		listState = STATE_REFRESHING;
		// The header stays at its natural position while the refresh runs.
		setHeaderTop(0);
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected void onPreExecute() {
				// onPreExecute and onPostExecute run on the UI thread, while doInBackground runs
				// on a worker thread, so updateBackground must not touch views.
				onUpdateTask.onUpdateStart();
			}

			@Override
			protected Void doInBackground(Void... params) {
				onUpdateTask.updateBackground();
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				onUpdateTask.updateUI();
				// The header is hidden and the state reset only after updateUI, so a new pull
				// cannot start while the results are being shown.
				setHeaderTop(-headerHeight);
				listState = STATE_IDLE;
			}
		}.execute();
	}

	/** 滑到最后一项后的加载更多 */
	private void loadMore() {
		listState = STATE_LOADING_MORE;
		// The footer spinner appears after the last row for the duration of the load.
		addFooterView(footer, null, false);
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected void onPreExecute() {
				onPullUpUpdateTask.onUpdateStart();
			}

			@Override
			protected Void doInBackground(Void... params) {
				onPullUpUpdateTask.updateBackground();
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				onPullUpUpdateTask.updateUI();
				// Removing the footer and returning to idle allows the next stop at the end to
				// load again.
				removeFooterView(footer);
				listState = STATE_IDLE;
			}
		}.execute();
	}
}
