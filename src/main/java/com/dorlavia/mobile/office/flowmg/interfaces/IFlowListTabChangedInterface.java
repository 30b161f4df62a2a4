/*
 * Callbacks with the same parameters as a pager's page-change listener: scroll state, scroll
 * offsets and the selected page index.
 */
package com.dorlavia.mobile.office.flowmg.interfaces;

public interface IFlowListTabChangedInterface {
	public void onPageScrollStateChanged(int state);
	public void onPageScrolled(int position,float positionOffset,int positionOffsetPixels);
	public void onPageSelected(int index);
}
