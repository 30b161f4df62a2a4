/*
 * HoloEverywhere 的替代品（本项目拿不到该库）：按项目的调用写成，只含项目用到的成员。
 */
package org.holoeverywhere.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 框架 RadioButton 之上的 Holo RadioButton；Holo Activity 的 inflater 把布局里的 &lt;RadioButton&gt; 造成这个类。
 */
public class RadioButton extends android.widget.RadioButton {

	public RadioButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
