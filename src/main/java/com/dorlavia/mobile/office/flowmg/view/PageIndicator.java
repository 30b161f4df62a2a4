package com.dorlavia.mobile.office.flowmg.view;

import android.support.v4.view.ViewPager;

import com.dorlavia.mobile.office.flowmg.interfaces.IFlowListTabChangedInterface;

/**
 * Also listens to the bound ViewPager's page changes itself, forwarding them to the listener given
 * through setOnPageChangeListener.
 */
public interface PageIndicator extends ViewPager.OnPageChangeListener {
	
	/**
	 * <p>
	 * Bind the indicator to a ViewPager.
	 * </p>
	 * 
	 * @param view
	 */
	public void setViewPager(ViewPager view);

	/**
	 * <p>
	 * Bind the indicator to a ViewPager.
	 * </p>
	 * 
	 * @param view
	 * @param initialPosition
	 */
	public void setViewPager(ViewPager view, int initialPosition);

	/**
	 * <p>
	 * Set the current page of both the ViewPager and indicator.
	 * </p>
	 * 
	 * <p>
	 * This <strong>must</strong> be used if you need to set the page before the views are drawn on screen (e.g., default start page).
	 * </p>
	 * 
	 * @param item
	 */
	public void setCurrentItem(int item);

	/**
	 * <p>
	 * Set a page change listener which will receive forwarded events.
	 * </p>
	 * 
	 * @param listener
	 */
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

	/**
	 * <p>
	 * Notify the indicator that the fragment list has changed.
	 * </p>
	 */
	public void notifyDataSetChanged();
	
	/**
	 * Registers a flow list tab change listener, kept apart from the forwarded page listener.
	 */
	public void setFlowPageChangedListener(IFlowListTabChangedInterface listener);
}
