/*
 * Supplies an icon resource ID per page index and the page count.
 */
package com.dorlavia.mobile.office.flowmg.view;

public interface IconPagerAdapter {
	int getIconResId(int index);

	int getCount();
}
