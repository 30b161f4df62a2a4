/*
 * Binds mail account entries to item_mail_info rows, one per entry in list order, reusing
 * convertView when the list offers one. The list is kept by reference, so the caller edits it and
 * calls notifyDataSetChanged to refresh.
 */
package com.dorlavia.mobile.office.flowmg.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorlavia.mobile.office.flowmg.R;
import com.dorlavia.mobile.office.flowmg.model.MailEntry;

import java.util.List;

/**
 * 邮箱账户列表：每行显示邮箱地址和 SMTP 服务器:端口。行的位置与 mailEntries 的下标一致。
 */
public class MailInfoAdapter extends BaseAdapter {

	List<MailEntry> mailEntries;

	public MailInfoAdapter(List<MailEntry> mailEntries) {
		this.mailEntries = mailEntries;
	}

	@Override
	public int getCount() {
		return mailEntries.size();
	}

	@Override
	public MailEntry getItem(int position) {
		return mailEntries.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_mail_info, parent, false);
		}
		// The second line joins server and port with a colon: server "host" and port 25 show as
		// "host:25". String concatenation prints a null field as "null".
		MailEntry mailEntry = getItem(position);

		((TextView) v.findViewById(R.id.tv_mail_address)).setText(mailEntry.flowemailaddress);
		((TextView) v.findViewById(R.id.tv_mail_smtp)).setText(mailEntry.flowsmtpserver + ":"
				+ mailEntry.flowserverport);
		return v;
	}
}
