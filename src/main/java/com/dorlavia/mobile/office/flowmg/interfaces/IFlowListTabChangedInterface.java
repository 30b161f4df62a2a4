package com.dorlavia.mobile.office.flowmg.interfaces;

public interface IFlowListTabChangedInterface {
	public void onPageScrollStateChanged(int index);
	public void onPageScrolled(int offset,float f1,int px);
	public void onPageSelected(int index);
}
