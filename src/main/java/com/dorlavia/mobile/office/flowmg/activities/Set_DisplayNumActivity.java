/*
 * Lets the user set how many items a list page shows. The field starts at Constrants.limit, and a
 * text watcher keeps displaynum in step with it while toggling the clear icon. The confirm button
 * checks displaynum with isInvalidPageSize. A valid value goes to Constrants.limit and the
 * "flowpagelimit" int in the inherited sp preferences before the screen closes; anything else only
 * shows a toast.
 */
package com.dorlavia.mobile.office.flowmg.activities;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorlavia.mobile.office.flowmg.R;
import com.dorlavia.mobile.office.flowmg.activities.base.HoloBaseActivity;
import com.dorlavia.mobile.office.flowmg.utils.Constrants;

import org.holoeverywhere.widget.Button;
import org.holoeverywhere.widget.EditText;
import org.holoeverywhere.widget.Toast;

/**
 * 设置每页显示条数页面
 * */
public class Set_DisplayNumActivity extends HoloBaseActivity {

	String displaynum = "";
	int pageLimit = 0;

	private EditText et_displaynum;
	private TextView go_back;
	private TextView title;
	private Button displaynumsure;
	private ImageView iv_displaynumdelete;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.displaynum);
		
		findViewById();
		
		// findViewById has just filled the field with Constrants.limit, so confirming without
		// edits saves the current limit again.
		displaynum = et_displaynum.getText().toString().trim();

		go_back.setVisibility(View.VISIBLE);
		title.setText(R.string.tv_set_displaynum);

		editTextListener();
		sureButtonListener();

		go_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.fragment_slide_left_enter,
						R.anim.fragment_slide_right_exit);
			}
		});
	}

	/**
	 * find the viewID
	 * */
	public void findViewById() {
		et_displaynum = (EditText) findViewById(R.id.displaynum_set);
		// Set before editTextListener attaches the watcher, so this text does not trigger it.
		et_displaynum.setText(Constrants.limit + "");
		title = (TextView) findViewById(R.id.tv_title);
		iv_displaynumdelete = (ImageView) findViewById(R.id.iv_displynum_delete);
		go_back = (TextView) findViewById(R.id.iv_back);
		displaynumsure = (Button) findViewById(R.id.displynumsure);

	}

	/**
	 * 设置文字更改事件
	 * */
	private void editTextListener() {
		et_displaynum.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Kept trimmed, so " 25 " is stored as "25" and passes validation.
				displaynum = et_displaynum.getText().toString().trim();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The clear icon shows only while the field holds text.
				if (s.length() > 0) {
					iv_displaynumdelete.setVisibility(View.VISIBLE);
				} else {
					iv_displaynumdelete.setVisibility(View.GONE);
				}
			}
		});
		iv_displaynumdelete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clearing fires the watcher, which empties displaynum and hides the icon.
				et_displaynum.setText("");
			}
		});
	}

	/**
	 * the sure button on click event
	 */
	public void sureButtonListener() {
		displaynumsure.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The length check comes first because isInvalidPageSize("") would reach
				// Integer.parseInt("") and throw.
				if (displaynum.length() != 0 && !isInvalidPageSize(displaynum)) {//输入合法
					pageLimit = Integer.parseInt(displaynum);

					// Updating the shared constant makes the new size take effect in memory, and
					// the commit below persists it for the next start.
					Constrants.limit = pageLimit;

					SharedPreferences.Editor editor = sp.edit();
					editor.putInt("flowpagelimit", Constrants.limit);
					editor.commit();
					Toast.makeText(
							getApplicationContext(),
							getString(R.string.success_show) + pageLimit
									+ getString(R.string.items),
							Toast.LENGTH_SHORT).show();
					finish();
					overridePendingTransition(R.anim.fragment_slide_left_enter,
							R.anim.fragment_slide_right_exit);
				} else {
					Toast.makeText(getApplicationContext(),getString(R.string.page_num_big_10),
							Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	//判断数字是否小于10
	protected boolean isInvalidPageSize(String strNum) {
		// Returns false only for a digit string with no leading zero and a value from 10 up to
		// Integer.MAX_VALUE. "25" passes, while "05", "9", "1a" and "99999999999" do not.
		boolean flag = true;
		// Rejects at the first non-digit, or at once if the first character is '0'; an all-digit
		// string such as "9" goes on to the numeric check.
		for (int j = 0; j != strNum.length(); ++j) {
			if (!Character.isDigit(strNum.charAt(j))
					|| strNum.charAt(0) == '0') {
				return flag;
			}
		}
		try {
			if(Integer.parseInt(strNum)>=10) {
				flag = false;
			}
		} catch (NumberFormatException e) {
			// above Integer.MAX_VALUE
			return flag;
		}
		return flag;
	}
}
