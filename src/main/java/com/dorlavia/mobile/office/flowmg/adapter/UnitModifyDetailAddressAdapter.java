/*
 * Lists a unit's bound MAC addresses for editing: each row has a checkbox, and a remark that opens
 * a dialog when tapped. As in the detail list, the constructor pre-checks addresses named in
 * checkedAddresses. Checkbox changes, checkAll and unCheckAll update UnitMacAddress.isChecked, and
 * getCheckedAddress joins the checked ones. setCheckable stores a switch in isClickable that
 * getView applies to every checkbox, letting the screen lock the selection against taps.
 */
package com.dorlavia.mobile.office.flowmg.adapter;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.dorlavia.mobile.office.flowmg.R;
import com.dorlavia.mobile.office.flowmg.model.UnitMacAddress;
import com.dorlavia.mobile.office.flowmg.utils.AlertUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 修改绑定mac地址页面列表适配器
 */
public class UnitModifyDetailAddressAdapter extends BaseAdapter implements CompoundButton.OnCheckedChangeListener, View.OnClickListener  {
	
	List<UnitMacAddress> unitMacAddresses = new ArrayList<UnitMacAddress>();
	LayoutInflater inflater;
	/**
	 * Starts true; getView copies it into each checkbox's clickable state, and only setCheckable
	 * changes it.
	 */
	boolean isClickable = true;
	/**
	 * Must be a FragmentActivity, since onClick casts it to show the remark dialog.
	 */
	Context mContext;
	
	public UnitModifyDetailAddressAdapter(Context context, List<UnitMacAddress> unitMacAddresses, String checkedAddresses){
		this.mContext = context;
		this.unitMacAddresses = unitMacAddresses;
		this.inflater = LayoutInflater.from(context);
		
		if(checkedAddresses == null || "".equalsIgnoreCase(checkedAddresses.trim())){
			return;
		}
		
		// Entries are matched case-insensitively without trimming and only set flags to true, so
		// addresses already checked stay checked.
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
	
		notifyDataSetChanged();
	}
	
	public void unCheckAll(){
		
		for(int i=0;i<unitMacAddresses.size();i++){
			unitMacAddresses.get(i).isChecked = false;
		}
	
		notifyDataSetChanged();
	}
	
	/**
	 * notifyDataSetChanged is needed because the flag reaches the checkboxes only when getView
	 * rebinds them; with false, taps on a box no longer toggle it, though checkAll and unCheckAll
	 * still change the flags.
	 */
	public void setCheckable(boolean checked){
		this.isClickable =checked;
		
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
		
		// Drops the last comma, so checked AA and BB give "AA,BB"; with none checked the result is
		// "".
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
			v = inflater.inflate(R.layout.item_flow_detail_unit_modify_mac_address, null);
		}
		
		UnitMacAddress unit = unitMacAddresses.get(position);
		
		CheckBox cb_address_checked = (CheckBox)v.findViewById(R.id.cb_address_checked);
		cb_address_checked.setTag(position);
		cb_address_checked.setOnCheckedChangeListener(this);
		// Applied on each bind so recycled rows pick up the current setCheckable value.
		cb_address_checked.setClickable(isClickable);
		
		TextView tv_mac_address = (TextView)v.findViewById(R.id.tv_mac_address);
		TextView tv_mark = (TextView)v.findViewById(R.id.tv_mark);
		tv_mark.setOnClickListener(this);
		
		// setChecked comes after the tag and listener because it fires onCheckedChanged, which
		// uses the tag to pick the address to update.
		cb_address_checked.setChecked(unit.isChecked);
		tv_mac_address.setText(unit.macaddr);
		tv_mark.setText(unit.remark);
		// onClick reads this tag to find the remark; it is reset on every bind because recycled
		// rows carry an older position.
		tv_mark.setTag(position);
		
		return v;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		int position = (Integer)buttonView.getTag();
		UnitMacAddress address = unitMacAddresses.get(position);
		address.isChecked = isChecked;
	}

	@Override
	public void onClick(View v) {

		// getView sets this adapter as click listener only on tv_mark, and the dialog shows the
		// current remark of the tapped row's address.
		if(v instanceof TextView){
			
			int position = (Integer)v.getTag();
			
			AlertUtils.showMarkDialog((FragmentActivity)mContext, unitMacAddresses.get(position).remark);
		}
		
		
	}
	
}
