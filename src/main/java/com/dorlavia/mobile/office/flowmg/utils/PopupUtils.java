/*
 * Shows a drop-down list popup directly under a given view, as wide as that view. Rows are filled
 * by SquarePopListAdapter with pressedId passed on to it, and taps go to the caller's listener.
 * The popup is already on screen when returned, so the caller can dismiss it.
 */
package com.dorlavia.mobile.office.flowmg.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.dorlavia.mobile.office.flowmg.R;
import com.dorlavia.mobile.office.flowmg.adapter.SquarePopListAdapter;

/**
 * Pop工具类
 * 
 */
public class PopupUtils {

	/**
	 * 在dependView下方展示列表弹窗
	 * 
	 * @param mContext
	 * @param datas
	 * @param dependView
	 * @param onitemClickListener
	 * @param pressedId
	 * @return
	 */
	public static PopupWindow showSquarePopWindowList(Context mContext, String[] datas, View dependView, AdapterView.OnItemClickListener onitemClickListener, int pressedId) {
        // dependView.getWidth() is 0 until the view has been laid out, so this should run after
        // layout.
        View menuView = ((LayoutInflater) mContext.getSystemService("layout_inflater")).inflate(R.layout.layout_pop_window_square, null, true);
        // 设置弹出窗体的宽与dependView一致
        PopupWindow pw = new PopupWindow(menuView,  
                                                            dependView.getWidth(),  
                                                            WindowManager.LayoutParams.WRAP_CONTENT, true);  
        
        ListView lv_items = (ListView)menuView.findViewById(R.id.lv_items);
        lv_items.setAdapter(new SquarePopListAdapter(mContext, datas, pressedId));
        lv_items.setOnItemClickListener(onitemClickListener);
        
        //点击空白消失
        pw.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));  // 要为popWindow设置一个背景才有效  
          
        // 设置PopupWindow可触摸，并且不影响其它控件的触摸事件  
        pw.setOutsideTouchable(true);
        
        // 在dependView下方弹出
        pw.showAsDropDown(dependView, 0, 0);
        
        // The popup is focusable and outside-touchable with a transparent background, so a tap
        // outside closes it.
        return pw;
	}
}
