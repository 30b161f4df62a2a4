/*
 * HoloEverywhere 的替代品（本项目拿不到该库）：按项目的调用写成，只含项目用到的成员。
 */
package org.holoeverywhere.widget;

import android.view.View;
import android.widget.Adapter;

/**
 * Holo 的 AdapterView 类型（Holo 的 Spinner 实现它），以及它的选中监听器。
 */
public interface AdapterView<T extends Adapter> {

	T getAdapter();

	interface OnItemSelectedListener {
		void onItemSelected(AdapterView<?> parent, View view, int position, long id);

		void onNothingSelected(AdapterView<?> parent);
	}
}
