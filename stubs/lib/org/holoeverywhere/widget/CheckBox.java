/*
 * HoloEverywhere 的替代品（本项目拿不到该库）：按项目的调用写成，只含项目用到的成员。
 */
package org.holoeverywhere.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 框架 CheckBox 之上的 Holo CheckBox；Holo Activity 的 inflater 把布局里的 &lt;CheckBox&gt; 造成这个类。
 */
public class CheckBox extends android.widget.CheckBox {

	public CheckBox(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
