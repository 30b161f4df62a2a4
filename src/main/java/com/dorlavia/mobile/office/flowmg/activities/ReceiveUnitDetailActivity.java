/*
 * Shows a read-only detail screen for the ReceiveUnit passed in the "unit" intent extra. initViews
 * maps each of the unit's string fields onto checkboxes, radio buttons and text views, and makes
 * the input widgets non-clickable, so the screen only displays data. Three group headers expand
 * and collapse their child sections. After the views exist, LoadMacAddressTask fetches the unit's
 * MAC address list on a background thread and fills the list, showing a progress row while it
 * loads. The order in onCreate matters: unit must be read before initViews, and initViews must
 * assign ll_progress and lv_mac_address before the task's callbacks use them.
 */
package com.dorlavia.mobile.office.flowmg.activities;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.dorlavia.mobile.office.flowmg.R;
import com.dorlavia.mobile.office.flowmg.activities.base.HoloBaseActivity;
import com.dorlavia.mobile.office.flowmg.adapter.UnitDetailAddressAdapter;
import com.dorlavia.mobile.office.flowmg.model.ReceiveUnit;
import com.dorlavia.mobile.office.flowmg.model.UnitMacAddress;
import com.dorlavia.mobile.office.flowmg.utils.DataUtils;
import com.dorlavia.mobile.office.flowmg.utils.StringUtils;

import java.util.List;

public class ReceiveUnitDetailActivity extends HoloBaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private static final String TAG = ReceiveUnitDetailActivity.class.getSimpleName();

    private ReceiveUnit unit;

    private CheckBox cb_use_time2;
    private TextView tv_use_time2;
    private CheckBox cb_use_expiry_date;
    private TextView tv_use_expiry_date;
    private ListView lv_mac_address;
    private LinearLayout ll_progress;
    private RadioButton not_local_validate;
    private RadioButton is_net_validate;

    private LinearLayout ll_power_set_child;
    private ImageView iv_flow_power_set;

    private LinearLayout ll_water_mark_child;
    private ImageView iv_water_mark;

    private LinearLayout ll_check_type_child;
    private ImageView iv_check_type;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_receive_unit_detail);
        // initViews and the task dereference this without a null check, so the extra must be
        // present.
        unit = (ReceiveUnit) getIntent().getSerializableExtra("unit");
        initBar();
        initViews();
        // The task reads the unit fields itself, so execute is called with no parameters.
        new LoadMacAddressTask() {
        }.execute();
    }

    private void initBar() {
        TextView iv_back = (TextView) findViewById(R.id.iv_back);
        iv_back.setVisibility(View.VISIBLE);
        iv_back.setOnClickListener(this);

        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText(getString(R.string.tv_flow_apply_detail_unit_power_title));
    }

    private void initViews() {
        TextView tv_unit_name = (TextView) findViewById(R.id.tv_unit_name);
        tv_unit_name.setText(unit.corpname);

        TextView tv_out_power_model_lib = (TextView) findViewById(R.id.tv_out_power_model_lib);
        tv_out_power_model_lib.setText(unit.templatename);

        CheckBox cb_use_count = (CheckBox) findViewById(R.id.cb_use_count);
        TextView tv_use_count = (TextView) findViewById(R.id.tv_use_count);
        // setClickable(false) blocks user taps, but setChecked still changes the state, so the box
        // only mirrors the data.
        cb_use_count.setClickable(false);

        cb_use_time2 = (CheckBox) findViewById(R.id.cb_use_time2);
        cb_use_time2.setClickable(false);
        tv_use_time2 = (TextView) findViewById(R.id.tv_use_time2);

        cb_use_expiry_date = (CheckBox) findViewById(R.id.cb_use_expiry_date);
        cb_use_expiry_date.setClickable(false);
        tv_use_expiry_date = (TextView) findViewById(R.id.tv_use_expiry_date);


        not_local_validate = (RadioButton) findViewById(R.id.not_local_validate);
        not_local_validate.setClickable(false);
        is_net_validate = (RadioButton) findViewById(R.id.is_net_validate);
        is_net_validate.setClickable(false);
        /**********************设置使用次数**********************/
        int useCount = -1;
        // useCount stays -1 when opencount is null or not numeric, because parseInt then throws
        // and the exception is caught. For example, "5" gives a checked box showing "5", while ""
        // or "x" gives an unchecked box with empty text. A literal "-1" also ends up unchecked.
        try {
            useCount = Integer.parseInt(unit.opencount);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (useCount == -1) {
            cb_use_count.setChecked(false);
            tv_use_count.setText("");
        } else {
            cb_use_count.setChecked(true);
            tv_use_count.setText(String.valueOf(useCount));
        }

        /**********************设置使用时间段**********************/
        CheckBox cb_use_time = (CheckBox) findViewById(R.id.cb_use_time);
        cb_use_time.setClickable(false);

        long useTime = -1;
        try {
            useTime = Long.parseLong(unit.opentime);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Only types 0 and 2 clear the period rows. Any other value, including null or an unknown
        // code, goes to the else branch and formats opentime.
        if ("0".equalsIgnoreCase(unit.datevalidatetype) || "2".equalsIgnoreCase(unit.datevalidatetype)) {
            cb_use_time.setChecked(false);
            cb_use_time2.setChecked(false);
            tv_use_time2.setText("");
        } else {
            cb_use_time.setChecked(true);
            // Indexes 0, 1 and 2 fill the day, hour and tv_use_time_second views in that order, so
            // the array needs at least three entries.
            String[] useTimes = StringUtils.formatDayHourMinutesArray(unit.opentime);
            TextView tv_use_time_day = (TextView) findViewById(R.id.tv_use_time_day);
            tv_use_time_day.setText(useTimes[0]);
            TextView tv_use_time_hour = (TextView) findViewById(R.id.tv_use_time_hour);
            tv_use_time_hour.setText(useTimes[1]);
            TextView tv_use_time_second = (TextView) findViewById(R.id.tv_use_time_second);
            tv_use_time_second.setText(useTimes[2]);
            //小时
            try{
                // opentime is divided by 3600 and rounded to one decimal place. For example, 5400
                // gives 1.5, and 4000 gives 1.111, which becomes 11.11 after multiplying by 10,
                // rounds to 11, and displays as 1.1. If parsing throws, cb_use_time2 and its text
                // keep whatever state the layout gave them.
                float uTimes = Float.parseFloat(unit.opentime)/(60f*60f);
                float uHour = Math.round(uTimes*10)/10f;
                cb_use_time2.setChecked(true);
                tv_use_time2.setText(String.valueOf(uHour));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**********************设置截止使用日期**********************/
        // datevalidatetype  0：无限期 1：时间段 2：截至日期 3：时间段和截止日期
        if ("2".equalsIgnoreCase(unit.datevalidatetype) || "3".equalsIgnoreCase(unit.datevalidatetype)) {
            cb_use_expiry_date.setChecked(true);
            tv_use_expiry_date.setText(unit.expirationdate);
        } else {
            cb_use_expiry_date.setChecked(false);
            tv_use_expiry_date.setText("");
        }

        /**********************是否本地验证**********************/
        if ("1".equalsIgnoreCase(unit.netvalidate)) {
            not_local_validate.setChecked(false);
            is_net_validate.setChecked(true);
        } else {
            not_local_validate.setChecked(true);
            is_net_validate.setChecked(false);
        }

        /**********************是否自销**********************/
        CheckBox cb_auto_delete = (CheckBox) findViewById(R.id.cb_auto_delete);
        cb_auto_delete.setClickable(false);
        // Calling equalsIgnoreCase on the constant means a null field compares false and leaves
        // the box unchecked. The same applies to each "1" flag below.
        if ("1".equalsIgnoreCase(unit.autodel)) {
            cb_auto_delete.setChecked(true);
        } else {
            cb_auto_delete.setChecked(false);
        }

        /**********************是否允许打印**********************/
        CheckBox cb_permit_print = (CheckBox) findViewById(R.id.cb_permit_print);
        cb_permit_print.setClickable(false);
        if ("1".equalsIgnoreCase(unit.permitprint)) {
            cb_permit_print.setChecked(true);
        } else {
            cb_permit_print.setChecked(false);
        }

        /**********************是否允许拷屏**********************/
        CheckBox cb_permit_copy = (CheckBox) findViewById(R.id.cb_permit_copy);
        cb_permit_copy.setClickable(false);
        if ("1".equalsIgnoreCase(unit.permitcopy)) {
            cb_permit_copy.setChecked(true);
        } else {
            cb_permit_copy.setChecked(false);
        }

        /**********************水印设置**********************/
        TextView tv_water_mark_lib = (TextView) findViewById(R.id.tv_water_mark_lib);
        tv_water_mark_lib.setText(unit.watermarkname);
        // An empty or "-1" watermark id shows the prompt string instead of a name.
        if (TextUtils.isEmpty(unit.watermarkid) || "-1".equalsIgnoreCase(unit.watermarkid)) {
            tv_water_mark_lib.setText(getString(R.string.tv_flow_apply_detail_unit_choose_watermodel_title));
        } else {
            tv_water_mark_lib.setText(unit.watermarkname);
        }


        /**********************验证方式**********************/
        CheckBox cb_pwd_check = (CheckBox) findViewById(R.id.cb_pwd_check);
        TextView tv_password = (TextView) findViewById(R.id.tv_password);
        cb_pwd_check.setClickable(false);
        // The password is written only when boundpwd is "1". Otherwise tv_password keeps its
        // layout text.
        if ("1".equalsIgnoreCase(unit.boundpwd)) {
            cb_pwd_check.setChecked(true);
            tv_password.setText(unit.password);
        } else {
            cb_pwd_check.setChecked(false);
        }


        CheckBox cb_bind_lock = (CheckBox) findViewById(R.id.cb_bind_lock);
        cb_bind_lock.setClickable(false);
        CheckBox cb_bind_mac = (CheckBox) findViewById(R.id.cb_bind_mac);
        cb_bind_mac.setClickable(false);
        if ("1".equalsIgnoreCase(unit.boundlock)) {
            cb_bind_lock.setChecked(true);
        } else {
            cb_bind_lock.setChecked(false);
        }

        if ("1".equalsIgnoreCase(unit.boundmac)) {
            cb_bind_mac.setChecked(true);
        } else {
            cb_bind_mac.setChecked(false);
        }


        CheckBox cb_mac_all = (CheckBox) findViewById(R.id.cb_mac_all);
        cb_mac_all.setClickable(false);
        // The select-all MAC box is always shown unchecked, whatever the loaded list holds.
        cb_mac_all.setChecked(false);

        lv_mac_address = (ListView) findViewById(R.id.lv_mac_address);

        ll_progress = (LinearLayout) findViewById(R.id.ll_progress);

        LinearLayout ll_flow_power_set_group = (LinearLayout) findViewById(R.id.ll_flow_power_set_group);
        // Clicks on each group header go to onClick, which toggles the matching child section and
        // arrow.
        ll_flow_power_set_group.setOnClickListener(this);
        iv_flow_power_set = (ImageView) findViewById(R.id.iv_flow_power_set);
        ll_power_set_child = (LinearLayout) findViewById(R.id.ll_power_set_child);

        LinearLayout ll_water_mark_group = (LinearLayout) findViewById(R.id.ll_water_mark_group);
        ll_water_mark_group.setOnClickListener(this);
        iv_water_mark = (ImageView) findViewById(R.id.iv_water_mark);
        ll_water_mark_child = (LinearLayout) findViewById(R.id.ll_water_mark_child);

        LinearLayout ll_check_type_group = (LinearLayout) findViewById(R.id.ll_check_type_group);
        ll_check_type_group.setOnClickListener(this);
        iv_check_type = (ImageView) findViewById(R.id.iv_check_type);
        ll_check_type_child = (LinearLayout) findViewById(R.id.ll_check_type_child);


    }

    @Override
    public void onClick(View v) {
        // iv_back was registered in initBar, and the three group layouts in initViews. Any other
        // view id is ignored.
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.ll_flow_power_set_group:
                dealChildStatu(ll_power_set_child, iv_flow_power_set);
                break;
            case R.id.ll_water_mark_group:
                dealChildStatu(ll_water_mark_child, iv_water_mark);
                break;
            case R.id.ll_check_type_group:
                dealChildStatu(ll_check_type_child, iv_check_type);
                break;
            default:
                break;
        }
    }

    /**
     * Anything not VISIBLE, either GONE or INVISIBLE, is made visible with the down arrow. A
     * visible child collapses to GONE with the up arrow.
     */
    private void dealChildStatu(LinearLayout child, ImageView v) {
        if (child.getVisibility() == View.VISIBLE) {
            child.setVisibility(View.GONE);
            v.setBackgroundResource(R.drawable.ic_arrow_up);
        } else {
            child.setVisibility(View.VISIBLE);
            v.setBackgroundResource(R.drawable.ic_arrow_down);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.cb_use_count:
                Toast.makeText(mContext, "test checkbox: cb_use_count" + "   " + isChecked, Toast.LENGTH_SHORT).show();
                break;
            case R.id.cb_mac_all:
                Toast.makeText(mContext, "test checkbox: cb_mac_all" + "  " + isChecked, Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
        }
    }

    /**
     * This is a non-static inner class, so it reaches the activity's views and unit field
     * directly.
     */
    private class LoadMacAddressTask extends AsyncTask<String, Void, List<UnitMacAddress>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ll_progress.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(List<UnitMacAddress> result) {
            super.onPostExecute(result);
            // If the activity is closing, the method returns before touching any views, including
            // the progress row.
            if (isFinishing()) {
                return;
            }
            ll_progress.setVisibility(View.GONE);
            // A null or empty result hides the progress row but sets no adapter, so the list stays
            // empty. The unit's state1 value is passed on to the adapter.
            if (result != null && result.size() > 0) {
                lv_mac_address.setAdapter(new UnitDetailAddressAdapter(mContext, result, unit.state1));
                setListViewHeightBasedOnChildren(lv_mac_address);
            }
        }

        @Override
        protected List<UnitMacAddress> doInBackground(String... params) {
            // Runs on the worker thread and looks the addresses up by the unit's corpid and
            // corpguid. Its result is delivered to onPostExecute on the main thread.
            return DataUtils.flowSearchUnitMacAddress(unit.corpid, unit.corpguid);
        }
    }
}
