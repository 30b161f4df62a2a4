/*
 * Shows the out-of-office and leave mail settings fetched from the server, and opens
 * FlowMailDetailActivity to add one or to delete a chosen one. Each onResume runs
 * RetriverMailListTask, whose non-null result replaces mailInfo and rebuilds the adapter through
 * fillData, so the list reloads after returning from the detail screen. The add button and a row
 * click both pass the current mailInfo on as "mailList", and a row click also passes the chosen
 * entry. When the activity was started with the fromDetail extra, going back hands mailInfo to the
 * caller as the result.
 */
package com.dorlavia.mobile.office.flowmg.activities;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dorlavia.mobile.office.flowmg.R;
import com.dorlavia.mobile.office.flowmg.activities.base.HoloBaseActivity;
import com.dorlavia.mobile.office.flowmg.adapter.MailInfoAdapter;
import com.dorlavia.mobile.office.flowmg.model.MailEntry;
import com.dorlavia.mobile.office.flowmg.model.MailInfo;
import com.dorlavia.mobile.office.flowmg.utils.AlertUtils;
import com.dorlavia.mobile.office.flowmg.utils.DataUtils;

import java.util.ArrayList;

/**
 * 工作流外出请假设置界面
 */
public class FlowMailSetActivity extends HoloBaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	private ListView lv_mails;
	/**
	 * Read from the "fromDetail" intent extra; when true, onBackPressed returns mailInfo with
	 * RESULT_OK.
	 */
	private boolean fromDetailFlag = false; // 是否从详情页面过来的
	/**
	 * Replaced only by a non-null task result, so it stays null until the first successful fetch;
	 * the add, row-click and back paths all pass it on.
	 */
	private MailInfo mailInfo; //外出请假列表设置的情况

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_flow_mail);
		this.fromDetailFlag = getIntent().getBooleanExtra("fromDetail", false);
		
		initViews();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, not only on create, so changes made in FlowMailDetailActivity show
		// up after coming back.
		new RetriverMailListTask().execute();
	}

	/**
	 * 初始化组件
	 */
	private void initViews() {

		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(getString(R.string.tv_mail_title));

		TextView iv_back = (TextView) findViewById(R.id.iv_back);
		iv_back.setVisibility(View.VISIBLE);
		iv_back.setOnClickListener(this);

		lv_mails = (ListView) findViewById(R.id.lv_mails);
		// The empty footer view draws a divider below the last row; it still takes a list
		// position, which onItemClick skips.
		lv_mails.addFooterView(new View(mContext), null, true);
		lv_mails.setFooterDividersEnabled(true);
		lv_mails.setOnItemClickListener(this);

		LinearLayout ll_mail_add = (LinearLayout) findViewById(R.id.ll_mail_add);
		ll_mail_add.setOnClickListener(this);

		Button bt_add_mail = (Button) findViewById(R.id.bt_add_mail);
		bt_add_mail.setVisibility(View.VISIBLE);
		bt_add_mail.setOnClickListener(this);
	}

	/**
	 * 填充数据
	 */
	public void fillData() {
		// A null or empty entry list still gets an adapter over a new empty list, so rows from an
		// earlier load are cleared.
		if (mailInfo.mailEntries != null && mailInfo.mailEntries.size() > 0) {
			lv_mails.setAdapter(new MailInfoAdapter(mailInfo.mailEntries));
		} else {
			lv_mails.setAdapter(new MailInfoAdapter(
					new ArrayList<MailEntry>()));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:// 返回
			onBackPressed();
			break;
		case R.id.bt_add_mail:// 添加外出申请设置
			Intent intent = new Intent(mContext,FlowMailDetailActivity.class);
			intent.putExtra("addmailType", "flowmailadd");
			// "addmailType" tells the detail screen its mode: "flowmailadd" here, "flowmaildelete"
			// for a row click.
			intent.putExtra("mailList", mailInfo);
			startActivity(intent);
			overridePendingTransition(R.anim.fragment_slide_right_enter,R.anim.fragment_slide_left_exit);
			break;
		default:
			break;
		}
	}

	/**
	 * 返回键监听
	 */
	@Override
	public void onBackPressed() {
		// A result is set only when the caller asked for one; otherwise the activity just
		// finishes.
		if(fromDetailFlag)
		{
			Intent mIntent = new Intent();
			mIntent.putExtra("mailInfo", mailInfo);
			setResult(RESULT_OK,mIntent);
		}
		finish();
		// Runs after finish so the exit slides the opposite way to the slide used when opening the
		// detail screen.
		overridePendingTransition(R.anim.fragment_slide_left_enter,
				R.anim.fragment_slide_right_exit);
	}
	
	/**
	 * 后台工作，从服务端请求外出请假列表
	 */
	private class RetriverMailListTask extends AsyncTask<String, 
		Void, MailInfo>
	{
		private DialogFragment overlayProgress;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The wait dialog stays up until onPostExecute dismisses it.
			overlayProgress = AlertUtils.showDialog((FragmentActivity)mContext,
					mContext.getString(R.string.msg_wait),this,true);
		}

		@Override
		protected void onPostExecute(MailInfo result) {
			super.onPostExecute(result);
			if(overlayProgress!=null) {
				overlayProgress.dismiss();
			}
			
			// On a null result mailInfo keeps its earlier value while the shown list is emptied.
			if(result != null) {
				mailInfo = result;
				fillData();
			}else {
				lv_mails.setAdapter(new MailInfoAdapter(
						new ArrayList<MailEntry>()));
			}
		}

		@Override
		protected MailInfo doInBackground(String... params) {
			// Runs off the UI thread; a null return leads to the empty list in onPostExecute.
			return DataUtils.retrivelMailList();
		}
	}

	/**
	 * 条目点击事件监听
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Positions map straight onto mailEntries because this list has no header row.
		// The empty footer below the last row (or the whole list, when it was cleared) has no entry.
		if (position >= lv_mails.getCount() - lv_mails.getFooterViewsCount()) {
			return;
		}
		// Example: 3 entries plus the footer give a count of 4, so positions 0 to 2 reach this
		// line and position 3 returned above.
		final MailEntry mailEntry = mailInfo.mailEntries.get(position);
		//传递外出申请对象
		Intent  intent = new Intent(mContext,FlowMailDetailActivity.class);
		intent.putExtra("addmailType", "flowmaildelete");//删除外出申请设置
		intent.putExtra("mailEntry", mailEntry);
		intent.putExtra("mailList", mailInfo);
		startActivity(intent);
		overridePendingTransition(R.anim.fragment_slide_right_enter, R.anim.fragment_slide_left_exit);
		
	}
}
