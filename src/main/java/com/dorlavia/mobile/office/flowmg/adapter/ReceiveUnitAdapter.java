/*
 * Shows a read-only list of ReceiveUnit rows, each with the unit's corpname and a longer settings
 * summary than the selectable lists, and opens a detail screen when a row is tapped. getView
 * stores the ReceiveUnit object itself as the row layout's tag. onClick reads that tag back and
 * passes it as the "unit" extra to ReceiveUnitDetailActivity. The Context given to the constructor
 * serves both for string resources and for starting the activity, so it must be an Activity.
 */
package com.dorlavia.mobile.office.flowmg.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorlavia.mobile.office.flowmg.R;
import com.dorlavia.mobile.office.flowmg.activities.ReceiveUnitDetailActivity;
import com.dorlavia.mobile.office.flowmg.model.ReceiveUnit;
import com.dorlavia.mobile.office.flowmg.utils.StringUtils;

import java.util.List;

public class ReceiveUnitAdapter extends BaseAdapter implements View.OnClickListener {
	
	Context context;
	List<ReceiveUnit> result;
	LayoutInflater inflater;
	
	public ReceiveUnitAdapter(Context context, List<ReceiveUnit> result) {
		this.context = context;
		this.result = result;
		this.inflater = (LayoutInflater) context.getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return result.size();
	}

	@Override
	public ReceiveUnit getItem(int position) {
		return result.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		View v = convertView;
		
		if(v == null){
			v = inflater.inflate(R.layout.item_flow_detail_receive_unit, null);
		}
		
		ReceiveUnit unit = getItem(position);
		
		LinearLayout ll_receive_unit = (LinearLayout)v.findViewById(R.id.ll_receive_unit);
		ll_receive_unit.setOnClickListener(this);
		// Unlike the selectable adapters, the tag here is the unit object, which onClick casts to
		// ReceiveUnit; it is rebound on each call because recycled views carry the previous row's
		// tag.
		ll_receive_unit.setTag(unit);
		
		TextView tv_unit_name = (TextView)v.findViewById(R.id.tv_unit_name);
		tv_unit_name.setText(unit.corpname);
		
		TextView tv_unit_decription = (TextView)v.findViewById(R.id.tv_unit_decription);
		tv_unit_decription.setText(combinDec(unit));
		
		return v;
	}

	/**
	 * Appends each enabled setting followed by ';' in a fixed order: password, lock, MAC,
	 * watermark, open count, open time, auto-delete, print, copy, expiration date. A unit with no
	 * flag set to "1", both counters at "-1", an empty watermark and no expiration date yields "";
	 * any match leaves a trailing ';'.
	 */
	private String combinDec(ReceiveUnit receiveUnit){
		
		if(receiveUnit == null)	return "";
		
		StringBuffer desBuffer = new StringBuffer();
		
		if("1".equalsIgnoreCase(receiveUnit.boundpwd)){
			desBuffer.append(context.getString(R.string.unit_password));
			desBuffer.append(";");
		}
		
		if("1".equalsIgnoreCase(receiveUnit.boundlock)){
			desBuffer.append(context.getString(R.string.unit_lock));
			desBuffer.append(";");
		}
		
		if("1".equalsIgnoreCase(receiveUnit.boundmac)){
			desBuffer.append("MAC");
			desBuffer.append(";");
		}
		
		if(!"".equalsIgnoreCase(receiveUnit.watermarkname) && !"无".equalsIgnoreCase(receiveUnit.watermarkname)){
			desBuffer.append(receiveUnit.watermarkname);
			desBuffer.append(";");
		}
		
		// "-1" means unlimited
		if(!"-1".equalsIgnoreCase(receiveUnit.opencount)){
			// The count is printed before the unit_times text, so opencount "3" yields "3"
			// followed by that resource string and ';'.
			desBuffer.append( receiveUnit.opencount + context.getString(R.string.unit_times));
			desBuffer.append(";");
		}
		
		if(!"-1".equalsIgnoreCase(receiveUnit.opentime)){
			// Any opentime other than "-1" is passed raw to StringUtils.formatDayHourMinutes and
			// its result is shown.
			desBuffer.append(StringUtils.formatDayHourMinutes(receiveUnit.opentime));
			desBuffer.append(";");
		}
		
		if("1".equalsIgnoreCase(receiveUnit.autodel)){
			desBuffer.append(context.getString(R.string.unit_delete));
			desBuffer.append(";");
		}
		
		if("1".equalsIgnoreCase(receiveUnit.permitprint)){
			desBuffer.append(context.getString(R.string.unit_print));
			desBuffer.append(";");
		}
		
		if("1".equalsIgnoreCase(receiveUnit.permitcopy)){
			desBuffer.append(context.getString(R.string.unit_copy));
			desBuffer.append(";");
		}
		
		// The expiration date is appended unchanged when it is neither null nor empty.
		if(receiveUnit.expirationdate != null 
				&& !"".equalsIgnoreCase(receiveUnit.expirationdate)){
			desBuffer.append(receiveUnit.expirationdate);
			desBuffer.append(";");
		}
		
		return desBuffer.toString();
	}

	@Override
	public void onClick(View v) {

		ReceiveUnit unit = (ReceiveUnit)v.getTag();
		
		Intent intent = new Intent(context, ReceiveUnitDetailActivity.class);
		
		// The whole unit is passed as an Intent extra under the key "unit".
		intent.putExtra("unit", unit);
		
		// The cast requires the adapter's Context to be an Activity, and overridePendingTransition
		// must follow startActivity directly for the slide animations to apply to this transition.
		context.startActivity(intent);
		((Activity)context).overridePendingTransition(R.anim.fragment_slide_right_enter, R.anim.fragment_slide_left_exit);
	}

}
