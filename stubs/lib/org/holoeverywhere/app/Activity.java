/*
 * HoloEverywhere 的替代品（本项目拿不到该库）：按项目的调用写成，只含项目用到的成员。
 */
package org.holoeverywhere.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

import org.holoeverywhere.preference.PreferenceManager;

/**
 * support-v4 FragmentActivity 之上的 Holo Activity。
 * 布局里写的是普通标签（&lt;EditText&gt;、&lt;Spinner&gt;…），代码却把 findViewById 的结果转成
 * org.holoeverywhere.widget 的同名类，所以本界面的 LayoutInflater 把这些普通标签造成 Holo 的子类。
 * setContentView、Fragment（support-v4 的 Fragment 用 Activity 的 getLayoutInflater()）、
 * LayoutInflater.from(本界面) 以及以本界面为底的对话框用的都是这个 inflater（或它的克隆，克隆带着 factory）。
 */
public class Activity extends FragmentActivity {

	/**
	 * Only installs the view factory, while HoloEverywhere's Activity also applies its Holo theme
	 * through its ThemeManager.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 在 super.onCreate 之前装上，保证之后的每次 inflate 都经过它
		getLayoutInflater().setFactory2(new HoloViewFactory());
		super.onCreate(savedInstanceState);
	}

	/**
	 * 应用的默认配置（与 android.preference.PreferenceManager 的默认配置是同一个文件）
	 */
	public SharedPreferences getDefaultSharedPreferences() {
		return PreferenceManager.getDefaultSharedPreferences(this);
	}

	/**
	 * 普通标签名在 org.holoeverywhere.widget 中有同名的 View 类时，用 (Context, AttributeSet) 造出该类；
	 * 带包名的标签和没有同名类的标签交回 LayoutInflater 自己处理。
	 */
	private static final class HoloViewFactory implements LayoutInflater.Factory2 {
		private static final String WIDGET_PACKAGE = "org.holoeverywhere.widget.";
		/** 标签名 → 构造方法；值为 null 表示该名字没有 Holo 类 */
		private static final Map<String, Constructor<? extends View>> CONSTRUCTORS =
				new HashMap<String, Constructor<? extends View>>();

		@Override
		public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
			if (name.indexOf('.') >= 0) {
				return null;
			}
			Constructor<? extends View> constructor = constructorFor(name);
			if (constructor == null) {
				return null;
			}
			try {
				return constructor.newInstance(context, attrs);
			} catch (Exception e) {
				InflateException ie = new InflateException(attrs.getPositionDescription()
						+ ": Error inflating class " + WIDGET_PACKAGE + name);
				ie.initCause(e);
				throw ie;
			}
		}

		@Override
		public View onCreateView(String name, Context context, AttributeSet attrs) {
			return onCreateView(null, name, context, attrs);
		}

		private static synchronized Constructor<? extends View> constructorFor(String name) {
			if (CONSTRUCTORS.containsKey(name)) {
				return CONSTRUCTORS.get(name);
			}
			Constructor<? extends View> constructor = null;
			try {
				Class<?> clazz = Class.forName(WIDGET_PACKAGE + name, false,
						HoloViewFactory.class.getClassLoader());
				if (View.class.isAssignableFrom(clazz)) {
					constructor = clazz.asSubclass(View.class).getConstructor(Context.class, AttributeSet.class);
				}
			} catch (ClassNotFoundException e) {
				// 没有同名的 Holo 类
			} catch (NoSuchMethodException e) {
				// 不能从布局构造
			}
			CONSTRUCTORS.put(name, constructor);
			return constructor;
		}
	}
}
