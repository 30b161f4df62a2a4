/*
 * HoloEverywhere 的替代品（本项目拿不到该库）：按项目的调用写成，只含项目用到的成员。
 */
package org.holoeverywhere.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 框架 EditText 之上的 Holo EditText；Holo Activity 的 inflater 把布局里的 &lt;EditText&gt; 造成这个类。
 */
public class EditText extends android.widget.EditText {

	public EditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
