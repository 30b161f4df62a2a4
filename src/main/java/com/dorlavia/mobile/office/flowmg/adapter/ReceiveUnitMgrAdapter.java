/*
 * Backs a second selectable list of ReceiveUnit rows with the same row layout and summary as the
 * add-unit list, but records selection in each unit's mgrChecked flag rather than isChecked.
 * Because the flag lives on the ReceiveUnit objects, the same units can hold two independent
 * selections when both lists share them. Row taps through onClick and checkbox changes through
 * onCheckedChanged both find the unit from the Integer position tag set in getView. The result is
 * read with getCheckedReceiveUnits or getCheckedReceiveUnitIds.
 */
package com.dorlavia.mobile.office.flowmg.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorlavia.mobile.office.flowmg.R;
import com.dorlavia.mobile.office.flowmg.model.ReceiveUnit;

import java.util.ArrayList;
import java.util.List;

public class ReceiveUnitMgrAdapter extends BaseAdapter implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	
	Context context;
	/**
	 * The caller's list is kept as is, so mgrChecked changes are written into the caller's
	 * objects.
	 */
	List<ReceiveUnit> result;
	LayoutInflater inflater;
	
	public ReceiveUnitMgrAdapter(Context context, List<ReceiveUnit> result) {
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
			// Reuses the add-unit row layout, so ll_receive_unit, tv_unit_name, tv_unit_decription
			// and cb_checked are expected in it.
			v = inflater.inflate(R.layout.item_flow_detail_receive_add_unit, null);
		}
		
		ReceiveUnit unit = getItem(position);
		
		LinearLayout ll_receive_unit = (LinearLayout)v.findViewById(R.id.ll_receive_unit);
		ll_receive_unit.setOnClickListener(this);
		ll_receive_unit.setTag(position);
		
		TextView tv_unit_name = (TextView)v.findViewById(R.id.tv_unit_name);
		tv_unit_name.setText(unit.corpname);
		
		TextView tv_unit_decription = (TextView)v.findViewById(R.id.tv_unit_decription);
		tv_unit_decription.setText(combinDec(unit));
		
		CheckBox cb_checked = (CheckBox)v.findViewById(R.id.cb_checked);
		// Tag and listener come before setChecked because setChecked fires onCheckedChanged, which
		// uses the tag to pick the unit to update; a stale tag on a recycled view would write this
		// row's state into another unit.
		cb_checked.setTag(position);
		cb_checked.setOnCheckedChangeListener(this);
		cb_checked.setChecked(unit.mgrChecked);
		
		return v;
	}
	
	/**
	 * Returns a fresh list, in list order, of the same unit objects whose mgrChecked is true; it
	 * is empty when none are checked.
	 */
	public List<ReceiveUnit> getCheckedReceiveUnits(){
		List<ReceiveUnit> receiveUnits = new ArrayList<ReceiveUnit>();
		for(int i=0;i<result.size();i++){
			ReceiveUnit unit = result.get(i);
			if(unit.mgrChecked){
				receiveUnits.add(unit);
			}
		}
		return receiveUnits;
	}
	
	/**
	 * Puts a comma after the corpid of each checked unit, so ids 12 and 15 give "12,15," and no
	 * selection gives ""; the result keeps the trailing comma.
	 */
	public String getCheckedReceiveUnitIds(){
		StringBuffer unitIds = new StringBuffer();
		for(int i=0;i<result.size();i++){
			ReceiveUnit unit = result.get(i);
			if(unit.mgrChecked){
				unitIds.append(unit.corpid).append(",");
			}
		}
		return unitIds.toString();
	}
	
	/**
	 * Builds the same summary as the add-unit list: password, lock, MAC, template name and
	 * watermark name, each followed by ';', skipping flags not equal to "1", empty names and a
	 * watermark of 无.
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
		
		if(!"".equalsIgnoreCase(receiveUnit.templatename)){
			desBuffer.append(receiveUnit.templatename);
			desBuffer.append(";");
		}
		
		if(!"".equalsIgnoreCase(receiveUnit.watermarkname) && !"无".equalsIgnoreCase(receiveUnit.watermarkname)){
			desBuffer.append(receiveUnit.watermarkname);
			desBuffer.append(";");
		}
		
		return desBuffer.toString();
	}

	@Override
	public void onClick(View v) {
		
		if(v instanceof LinearLayout){
			
			int position = (Integer)v.getTag();
			
			ReceiveUnit unit = getItem(position);
			
			// The checkbox is looked up inside the tapped layout; if it is not there the tap is
			// ignored.
			CheckBox cb_checked = (CheckBox)v.findViewById(R.id.cb_checked);
			
			if(cb_checked != null){
				if(cb_checked.isChecked()){
					// setChecked triggers onCheckedChanged, which sets mgrChecked to the same
					// value as the direct assignment here.
					cb_checked.setChecked(false);
					unit.mgrChecked = false;
				}else{
					cb_checked.setChecked(true);
					unit.mgrChecked = true;
				}
			}
		}
		
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// The position tag set in getView selects the unit whose mgrChecked follows the checkbox.
		int position = (Integer)buttonView.getTag();
		ReceiveUnit unit = getItem(position);
		unit.mgrChecked = isChecked;
	}
	
}
