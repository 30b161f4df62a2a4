/*
 * A horizontally scrolling row of equal-width tabs, one per ViewPager page, titled from the
 * adapter and given an icon when the adapter is an IconPagerAdapter. It registers itself as the
 * pager's page-change listener. Each page event first updates the selected tab, then goes to the
 * listener from setOnPageChangeListener, then to the flow-list listener. A tab click sets the
 * pager's current item, which comes back through onPageSelected. setViewPager must come before
 * setCurrentItem or notifyDataSetChanged, which both read mViewPager.
 */
package com.dorlavia.mobile.office.flowmg.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorlavia.mobile.office.flowmg.interfaces.IFlowListTabChangedInterface;

/**
 * ViewPager 的标签栏：每页一个标签（页标题），点击标签切换到该页。
 * 页面切换事件先更新选中的标签，再转给 setOnPageChangeListener 和 setFlowPageChangedListener 的监听。
 */
public class TabPageIndicator extends HorizontalScrollView implements PageIndicator {

	private final LinearLayout mTabLayout;

	private ViewPager mViewPager;
	private ViewPager.OnPageChangeListener mListener;
	private IFlowListTabChangedInterface mFlowListener;

	/**
	 * Index of the selected tab; it survives tab rebuilds and is clamped to the page count.
	 */
	private int mSelectedTabIndex;

	private final View.OnClickListener mTabClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// The tag holds the page index that addTab stored.
			int index = (Integer) view.getTag();
			mViewPager.setCurrentItem(index);
		}
	};

	public TabPageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		setFillViewport(true);

		mTabLayout = new LinearLayout(context);
		mTabLayout.setOrientation(LinearLayout.HORIZONTAL);
		addView(mTabLayout, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	private void addTab(int index, CharSequence text, int iconResId) {
		TextView tabView = new TextView(getContext(), null,
				android.R.attr.actionBarTabStyle);
		tabView.setTag(index);
		tabView.setFocusable(true);
		tabView.setGravity(Gravity.CENTER);
		tabView.setText(text);
		tabView.setOnClickListener(mTabClickListener);
		if (iconResId != 0) {
			tabView.setCompoundDrawablesWithIntrinsicBounds(iconResId, 0, 0, 0);
		}
		// Width 0 with weight 1 gives every tab an equal share; with fillViewport set in the
		// constructor, the row spans the whole width.
		mTabLayout.addView(tabView, new LinearLayout.LayoutParams(0,
				ViewGroup.LayoutParams.MATCH_PARENT, 1));
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (mListener != null) {
			mListener.onPageScrollStateChanged(state);
		}
		if (mFlowListener != null) {
			mFlowListener.onPageScrollStateChanged(state);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
		if (mListener != null) {
			mListener.onPageScrolled(position, positionOffset,
					positionOffsetPixels);
		}
		if (mFlowListener != null) {
			mFlowListener.onPageScrolled(position, positionOffset,
					positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		// Marks the tab and moves the pager to the page it already shows, before the listeners
		// hear of it.
		setCurrentItem(position);
		if (mListener != null) {
			mListener.onPageSelected(position);
		}
		if (mFlowListener != null) {
			mFlowListener.onPageSelected(position);
		}
	}

	@Override
	public void setViewPager(ViewPager view) {
		// Passing the same pager again does nothing, so the tabs are not rebuilt.
		if (mViewPager == view) {
			return;
		}
		if (mViewPager != null) {
			// Detaches from the old pager so that it no longer calls this indicator.
			mViewPager.setOnPageChangeListener(null);
		}
		mViewPager = view;
		view.setOnPageChangeListener(this);
		notifyDataSetChanged();
	}

	@Override
	public void setViewPager(ViewPager view, int initialPosition) {
		setViewPager(view);
		setCurrentItem(initialPosition);
	}

	@Override
	public void setCurrentItem(int item) {
		mSelectedTabIndex = item;
		// Besides marking the tab, this moves the pager; the selected flag drives each tab's look.
		mViewPager.setCurrentItem(item);
		int tabCount = mTabLayout.getChildCount();
		for (int i = 0; i < tabCount; i++) {
			mTabLayout.getChildAt(i).setSelected(i == item);
		}
	}

	@Override
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mListener = listener;
	}

	@Override
	public void notifyDataSetChanged() {
		mTabLayout.removeAllViews();
		PagerAdapter adapter = mViewPager.getAdapter();
		IconPagerAdapter iconAdapter = null;
		if (adapter instanceof IconPagerAdapter) {
			iconAdapter = (IconPagerAdapter) adapter;
		}
		int count = adapter.getCount();
		for (int i = 0; i < count; i++) {
			int iconResId = iconAdapter != null ? iconAdapter.getIconResId(i) : 0;
			addTab(i, adapter.getPageTitle(i), iconResId);
		}
		// With the selected index at 4 and 3 pages, it becomes 2. With 0 pages it becomes -1, and
		// the call below is skipped.
		if (mSelectedTabIndex > count - 1) {
			mSelectedTabIndex = count - 1;
		}
		if (count > 0) {
			setCurrentItem(mSelectedTabIndex);
		}
		requestLayout();
	}

	@Override
	public void setFlowPageChangedListener(IFlowListTabChangedInterface listener) {
		mFlowListener = listener;
	}
}
