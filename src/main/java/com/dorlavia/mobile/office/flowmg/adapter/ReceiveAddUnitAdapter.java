/*
 * Backs a selectable list of ReceiveUnit rows: each row shows the unit's corpname, a
 * semicolon-joined summary of its settings, and a checkbox that mirrors the unit's isChecked flag.
 * The flag lives on the ReceiveUnit objects of the list passed in, so selection survives row
 * recycling and is read back through getCheckedReceiveUnits or getAllUnits. A tap on the row's
 * LinearLayout goes through onClick and a tap on the checkbox through onCheckedChanged. Both find
 * the unit from the Integer position stored as the view tag in getView.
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

public class ReceiveAddUnitAdapter extends BaseAdapter implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	
	Context context;
	/**
	 * After construction this holds the caller's own list, not a copy, so changes to isChecked are
	 * visible to whoever supplied it; the initial empty list is replaced in the constructor.
	 */
	List<ReceiveUnit> result = new ArrayList<ReceiveUnit>();
	LayoutInflater inflater;
	
	public ReceiveAddUnitAdapter(Context context, List<ReceiveUnit> result) {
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
			v = inflater.inflate(R.layout.item_flow_detail_receive_add_unit, null);
		}
		
		ReceiveUnit unit = getItem(position);
		
		LinearLayout ll_receive_unit = (LinearLayout)v.findViewById(R.id.ll_receive_unit);
		ll_receive_unit.setOnClickListener(this);
		// onClick casts this tag back to Integer to find the unit; it is reset on every bind
		// because convertView may have shown another row.
		ll_receive_unit.setTag(position);
		
		TextView tv_unit_name = (TextView)v.findViewById(R.id.tv_unit_name);
		tv_unit_name.setText(unit.corpname);
		
		TextView tv_unit_decription = (TextView)v.findViewById(R.id.tv_unit_decription);
		tv_unit_decription.setText(combinDec(unit));
		
		CheckBox cb_checked = (CheckBox)v.findViewById(R.id.cb_checked);
		// The tag and listener are set before setChecked because setChecked fires
		// onCheckedChanged, which reads the tag; with the old tag still on a recycled view, that
		// callback would copy this row's state onto the row previously shown there.
		cb_checked.setTag(position);
		cb_checked.setOnCheckedChangeListener(this);
		cb_checked.setChecked(unit.isChecked);
		
		return v;
	}
	
	public List<ReceiveUnit> getAllUnits(){
		// Returns the live backing list, so edits made through it change what the adapter shows on
		// its next refresh.
		return result;
	}
	
	public List<ReceiveUnit> getCheckedReceiveUnits(){
		// Builds a new list, in source order, holding the same unit objects whose isChecked is
		// true; an empty source or no selection yields an empty list, never null.
		List<ReceiveUnit> receiveUnits = new ArrayList<ReceiveUnit>();
		for(int i=0;i<result.size();i++){
			ReceiveUnit unit = result.get(i);
			if(unit.isChecked){
				receiveUnits.add(unit);
			}
		}
		return receiveUnits;
	}
	
	/**
	 * Joins the enabled settings in a fixed order, each followed by ';': password and lock use
	 * string resources, MAC is literal, then templatename and watermarkname as given. For example
	 * boundpwd "1", boundmac "1", templatename "T" and an empty watermarkname give the
	 * unit_password text followed by ";MAC;T;".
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
		
		// The watermark name is skipped when it is empty or equal to 无, compared
		// case-insensitively like the other checks.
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
			
			CheckBox cb_checked = (CheckBox)v.findViewById(R.id.cb_checked);
			
			// The checkbox is found only if it sits inside the tapped layout; otherwise the tap
			// changes nothing.
			if(cb_checked != null){
				if(cb_checked.isChecked()){
					// setChecked also fires onCheckedChanged, which writes the same value into the
					// unit, so the direct assignment here and the callback agree.
					cb_checked.setChecked(false);
					unit.isChecked = false;
				}else{
					cb_checked.setChecked(true);
					unit.isChecked = true;
				}
			}
		}
		
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// The Integer tag set in getView identifies the unit; the change is written straight into
		// the shared ReceiveUnit so the state outlives the row view.
		int position = (Integer)buttonView.getTag();
		ReceiveUnit unit = getItem(position);
		unit.isChecked = isChecked;
	}
	
}
