/*
 * Lists a unit's bound MAC addresses with a checkbox per row and turns the selection into a
 * comma-separated string. The constructor pre-checks entries found in checkedAddresses, and the
 * checkbox callback and checkAll then update each UnitMacAddress.isChecked. getCheckedAddress
 * reads those flags back. Selection state is kept on the caller's UnitMacAddress objects, not in
 * the views, so it survives row recycling.
 */
package com.dorlavia.mobile.office.flowmg.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.dorlavia.mobile.office.flowmg.R;
import com.dorlavia.mobile.office.flowmg.model.UnitMacAddress;

import java.util.ArrayList;
import java.util.List;

/**
 * 单位绑定mac地址列表适配器
 */
public class UnitDetailAddressAdapter extends BaseAdapter implements CompoundButton.OnCheckedChangeListener  {
	
	List<UnitMacAddress> unitMacAddresses = new ArrayList<UnitMacAddress>();
	LayoutInflater inflater;
	
	public UnitDetailAddressAdapter(Context context, List<UnitMacAddress> unitMacAddresses, String checkedAddresses){
		this.unitMacAddresses = unitMacAddresses;
		this.inflater = LayoutInflater.from(context);
		
		// Fields are assigned before this early return, so a null or blank selection string still
		// yields a working adapter with the flags left as they came in.
		if(checkedAddresses == null || "".equalsIgnoreCase(checkedAddresses.trim())){
			return;
		}
		
		// Each comma-separated entry is compared case-insensitively but untrimmed, so " cc:dd"
		// does not match "cc:dd"; a match only sets a flag to true and never clears one.
		String[] checkedAddress = checkedAddresses.split(",");
		for(int i=0;i<unitMacAddresses.size();i++){
			UnitMacAddress unitMacAddress = unitMacAddresses.get(i);
			for(String address : checkedAddress){
				if(address.equalsIgnoreCase(unitMacAddress.macaddr)){
					unitMacAddress.isChecked = true;
				}
			}
		}
	}
	
	public void checkAll(){
		
		for(int i=0;i<unitMacAddresses.size();i++){
			unitMacAddresses.get(i).isChecked = true;
		}
	
		// notifyDataSetChanged makes visible rows rebind so their checkboxes show the new flags.
		notifyDataSetChanged();
	}
	
	public String getCheckedAddress(){
		
		StringBuffer sb = new StringBuffer();
		
		for(int i=0;i<unitMacAddresses.size();i++){
			if(unitMacAddresses.get(i).isChecked){
				sb.append(unitMacAddresses.get(i).macaddr);
				sb.append(",");
			}
		}
		
		// The trailing comma from the loop is cut at its last index, so checked AA and BB give
		// "AA,BB"; with nothing checked the empty string is returned.
		if(!"".equalsIgnoreCase(sb.toString())){
			return sb.substring(0,sb.lastIndexOf(","));
		}else {
			return sb.toString();
		}
	}

	@Override
	public int getCount() {
		return unitMacAddresses.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		View v = convertView;
		
		if(v == null){
			v = inflater.inflate(R.layout.item_flow_detail_unit_mac_address, null);
		}
		
		UnitMacAddress unit = unitMacAddresses.get(position);
		
		CheckBox cb_address_checked = (CheckBox)v.findViewById(R.id.cb_address_checked);
		// The position tag is set before setChecked below because setChecked fires
		// onCheckedChanged, which uses the tag to choose the address to update.
		cb_address_checked.setTag(position);
		cb_address_checked.setOnCheckedChangeListener(this);
		
		TextView tv_mac_address = (TextView)v.findViewById(R.id.tv_mac_address);
		TextView tv_mark = (TextView)v.findViewById(R.id.tv_mark);
		
		cb_address_checked.setChecked(unit.isChecked);
		tv_mac_address.setText(unit.macaddr);
		tv_mark.setText(unit.remark);
		
		return v;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		int position = (Integer)buttonView.getTag();
		UnitMacAddress address = unitMacAddresses.get(position);
		address.isChecked = isChecked;
	}
	
}
