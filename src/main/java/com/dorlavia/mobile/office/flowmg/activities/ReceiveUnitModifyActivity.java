/*
 * Shows the permission settings of one receiving unit, passed in as the serializable extra "unit",
 * and returns the edited unit to the caller as the result. onCreate fills the widgets from the
 * unit's fields, then LoadMacAddressTask fetches the unit's MAC addresses in the background.
 * onClick handles every clickable view: it toggles collapsible sections, opens popups listing
 * power and watermark templates, mirrors checkbox changes into the unit, and on confirm validates
 * and sends the unit back. Choosing a power template calls freshPowerTemplate, which fetches that
 * template's details and overwrites both the unit's fields and the read-only display. All of these
 * paths edit the same unit object in place, and the two template lists are shared between the
 * popup loaders and their item clicks.
 */
package com.dorlavia.mobile.office.flowmg.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.dorlavia.mobile.office.flowmg.R;
import com.dorlavia.mobile.office.flowmg.activities.base.HoloBaseActivity;
import com.dorlavia.mobile.office.flowmg.adapter.PopListAdapter;
import com.dorlavia.mobile.office.flowmg.adapter.UnitModifyDetailAddressAdapter;
import com.dorlavia.mobile.office.flowmg.application.MobileApplication;
import com.dorlavia.mobile.office.flowmg.model.ReceiveUnit;
import com.dorlavia.mobile.office.flowmg.model.UnitMacAddress;
import com.dorlavia.mobile.office.flowmg.utils.AlertUtils;
import com.dorlavia.mobile.office.flowmg.utils.DataUtils;
import com.dorlavia.mobile.office.flowmg.utils.PrefUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Registered as the click listener for the back and confirm buttons, the two template fields, the
 * three section headers and the password, lock, MAC and select-all checkboxes, so onClick's switch
 * is the single place these clicks are handled.
 */
public class ReceiveUnitModifyActivity extends HoloBaseActivity implements View.OnClickListener {

    private static final String TAG = ReceiveUnitModifyActivity.class.getSimpleName();

    /**
     * Read from the launching intent and edited in place by the click handlers and the background
     * tasks; the same object goes back in the result on confirm. The intent must carry a "unit"
     * extra, because initViews reads its fields straight away.
     */
    private ReceiveUnit unit;

    /**
     * The count, time, expiry and validation widgets only display values from the unit or from a
     * chosen power template; initViews makes them non-clickable.
     */
    private CheckBox cb_use_count;
    private TextView tv_use_count;

    /**
     * cb_use_time is only ever set to unchecked, and the day/hour/second fields are only cleared
     * in freshPowerTemplate; the open time that is actually shown goes through cb_use_time2 and
     * tv_use_time2.
     */
    private CheckBox cb_use_time;
    private TextView tv_use_time_day;
    private TextView tv_use_time_hour;
    private TextView tv_use_time_second;

    /**
     * Shows the open time in hours: one decimal place when read from the unit in initViews, or the
     * template's raw iHour string after freshPowerTemplate.
     */
    private CheckBox cb_use_time2;
    private TextView tv_use_time2;

    private CheckBox cb_use_expiry_date;
    private TextView tv_use_expiry_date;

    /**
     * Exactly one of this pair is checked: is_net_validate when netvalidate is "1", otherwise
     * not_local_validate.
     */
    private RadioButton not_local_validate;
    private RadioButton is_net_validate;

    private CheckBox cb_auto_delete;

    private CheckBox cb_permit_print;
    private CheckBox cb_permit_copy;

    /**
     * The password field is copied into the unit only while cb_pwd_check is checked; confirm
     * accepts 1 to 19 characters.
     */
    private CheckBox cb_pwd_check;
    private EditText tv_password;
    private CheckBox cb_bind_lock;
    private CheckBox cb_bind_mac;

    /**
     * Checks or unchecks every address in macAddressAdapter. It is made clickable only once the
     * addresses have loaded and while cb_bind_mac is checked.
     */
    private CheckBox cb_mac_all;
    private ListView lv_mac_address;
    private TextView tv_out_power_model_lib;
    private TextView tv_water_mark_lib;
    private LinearLayout ll_progress;
    /**
     * Each of the three section headers toggles its child layout and arrow icon through
     * dealChildStatu.
     */
    private LinearLayout ll_flow_power_set_group;
    private ImageView iv_flow_power_set;
    private LinearLayout ll_power_set_child;
    private LinearLayout ll_water_mark_group;
    private ImageView iv_water_mark;
    private LinearLayout ll_water_mark_child;
    private LinearLayout ll_check_type_group;
    private ImageView iv_check_type;
    private LinearLayout ll_check_type_child;

    /**
     * Rows of {id, name}, replaced when a popup's list finishes loading. Popup item positions
     * index into these lists, so a row's position in the adapter has to match its position here.
     */
    List<String[]> powerTemplates = new ArrayList<String[]>();
    List<String[]> waterTemplates = new ArrayList<String[]>();
    /**
     * Null until LoadMacAddressTask finishes, so every use checks for null first.
     */
    UnitModifyDetailAddressAdapter macAddressAdapter = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_receive_unit_modify_detail);
        // The unit has to be set before initViews runs, because initViews reads it for every
        // widget.
        unit = (ReceiveUnit)getIntent().getSerializableExtra("unit");
        initBar();
        initViews();
        // Started after initViews, because its onPostExecute reads cb_bind_mac and fills
        // lv_mac_address, which must already be bound.
        new LoadMacAddressTask().execute();
    }

    /**
     * Shows the back and confirm buttons in the title bar; both send their clicks to onClick.
     */
    private void initBar() {
        TextView iv_back = (TextView)findViewById(R.id.iv_back);
        iv_back.setVisibility(View.VISIBLE);
        iv_back.setOnClickListener(this);

        TextView tv_title = (TextView)findViewById(R.id.tv_title);
        tv_title.setText(getString(R.string.tv_flow_apply_detail_unit_power_title));

        TextView tv_confirm = (TextView)findViewById(R.id.tv_confirm);
        tv_confirm.setOnClickListener(this);
        tv_confirm.setVisibility(View.VISIBLE);
    }

    /**
     * Binds the widgets and sets each one from the unit's string flags. A flag counts as on only
     * when it equals "1"; "0", empty or null all count as off, because equalsIgnoreCase called on
     * the literal returns false for null.
     */
    private void initViews() {
        TextView tv_unit_name = (TextView)findViewById(R.id.tv_unit_name);
        tv_unit_name.setText(unit.corpname);

        tv_out_power_model_lib = (TextView)findViewById(R.id.tv_out_power_model_lib);
        tv_out_power_model_lib.setOnClickListener(this);
        tv_out_power_model_lib.setText(unit.templatename);

        cb_use_count = (CheckBox)findViewById(R.id.cb_use_count);
        tv_use_count = (TextView)findViewById(R.id.tv_use_count);
        cb_use_count.setClickable(false);

        cb_use_time = (CheckBox)findViewById(R.id.cb_use_time);
        cb_use_time.setClickable(false);

        cb_use_time2 = (CheckBox)findViewById(R.id.cb_use_time2);
        cb_use_time2.setClickable(false);
        tv_use_time2 = (TextView)findViewById(R.id.tv_use_time2);

        cb_use_expiry_date = (CheckBox)findViewById(R.id.cb_use_expiry_date);
        cb_use_expiry_date.setClickable(false);
        tv_use_expiry_date = (TextView)findViewById(R.id.tv_use_expiry_date);

        not_local_validate = (RadioButton)findViewById(R.id.not_local_validate);
        not_local_validate.setClickable(false);
        is_net_validate = (RadioButton)findViewById(R.id.is_net_validate);
        is_net_validate.setClickable(false);

        // -1 means no limit: a null or unparseable opencount throws inside the try and leaves -1,
        // as does a stored "-1". In those cases the box stays unchecked and the text empty.
        int useCount = -1;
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

        // useTime is only compared with -1 to choose a branch. The hours shown are parsed again
        // from the same string as a float.
        long useTime = -1;
        try {
            useTime = Long.parseLong(unit.opentime);
        } catch (Exception e) {
            e.printStackTrace();
        }
        tv_use_time_hour = (TextView)findViewById(R.id.tv_use_time_hour);
        tv_use_time_day = (TextView)findViewById(R.id.tv_use_time_day);
        tv_use_time_second = (TextView)findViewById(R.id.tv_use_time_second);
        // There are two modes. With no datevalidatetype, the time comes from opentime and the
        // expiry from checkexpirationdate. Otherwise the type alone decides: "0" shows neither,
        // "2" expiry only, "3" time and expiry, and any other value, such as "1", time only.
        if (null == unit.datevalidatetype || "".equalsIgnoreCase(unit.datevalidatetype)) {
            if (useTime == -1) {
                cb_use_time.setChecked(false);
                cb_use_time2.setChecked(false);
                tv_use_time2.setText("");
            } else {
                float uTimes = 0;
                try {
                    // Converts seconds to hours rounded to one decimal. For example, "5400" gives
                    // 1.5. "4000" gives 1.111…, times 10 is 11.11, which rounds to 11, which is
                    // shown as 1.1.
                    uTimes = Float.parseFloat(unit.opentime)/3600.0f;
                    float uHour = Math.round(uTimes * 10) / 10f;
                    cb_use_time2.setChecked(true);
                    tv_use_time2.setText(String.valueOf(uHour));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // The expiry date is shown as the stored string, with no parsing or formatting.
            if ("1".equalsIgnoreCase(unit.checkexpirationdate)) {
                cb_use_expiry_date.setChecked(true);
                tv_use_expiry_date.setText(unit.expirationdate);
            } else {
                cb_use_expiry_date.setChecked(false);
                tv_use_expiry_date.setText("");
            }
        } else {
            if ("0".equalsIgnoreCase(unit.datevalidatetype) ||
                    "2".equalsIgnoreCase(unit.datevalidatetype)) {
                cb_use_time.setChecked(false);
                cb_use_time2.setChecked(false);
                tv_use_time2.setText("");
            } else {
                // Same conversion as in the empty-type branch. A parse failure leaves both time
                // widgets as they are.
                float uTimes = 0;
                try {
                    uTimes = Float.parseFloat(unit.opentime)/3600.0f;
                    float uHour = Math.round(uTimes * 10) / 10f;
                    cb_use_time2.setChecked(true);
                    tv_use_time2.setText(String.valueOf(uHour));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // This check is separate from the time check above, so type "2" reaches both the
            // no-time branch and this expiry branch.
            if ("2".equalsIgnoreCase(unit.datevalidatetype) ||
                    "3".equalsIgnoreCase(unit.datevalidatetype)) {
                cb_use_expiry_date.setChecked(true);
                tv_use_expiry_date.setText(unit.expirationdate);
            } else {
                cb_use_expiry_date.setChecked(false);
                tv_use_expiry_date.setText("");
            }
        }

        if ("1".equalsIgnoreCase(unit.netvalidate)) {
            not_local_validate.setChecked(false);
            is_net_validate.setChecked(true);
        } else {
            not_local_validate.setChecked(true);
            is_net_validate.setChecked(false);
        }

        cb_auto_delete = (CheckBox)findViewById(R.id.cb_auto_delete);
        cb_auto_delete.setClickable(false);
        if ("1".equalsIgnoreCase(unit.autodel)) {
            cb_auto_delete.setChecked(true);
        } else {
            cb_auto_delete.setChecked(false);
        }

        cb_permit_print = (CheckBox)findViewById(R.id.cb_permit_print);
        cb_permit_print.setClickable(false);
        if ("1".equalsIgnoreCase(unit.permitprint)) {
            cb_permit_print.setChecked(true);
        } else {
            cb_permit_print.setChecked(false);
        }


        cb_permit_copy = (CheckBox)findViewById(R.id.cb_permit_copy);
        cb_permit_copy.setClickable(false);
        if ("1".equalsIgnoreCase(unit.permitcopy)) {
            cb_permit_copy.setChecked(true);
        } else {
            cb_permit_copy.setChecked(false);
        }

        tv_water_mark_lib = (TextView)findViewById(R.id.tv_water_mark_lib);
        tv_water_mark_lib.setOnClickListener(this);
        // An empty watermark id, or "-1", shows the choose-a-watermark prompt in place of a name.
        if (TextUtils.isEmpty(unit.watermarkid) || "-1".equalsIgnoreCase(unit.watermarkid)) {
            tv_water_mark_lib.setText(getString(R.string.tv_flow_apply_detail_unit_choose_watermodel_title));
        } else {
            tv_water_mark_lib.setText(unit.watermarkname);
        }

        cb_pwd_check = (CheckBox)findViewById(R.id.cb_pwd_check);
        cb_pwd_check.setOnClickListener(this);
        tv_password = (EditText)findViewById(R.id.tv_password);
        // The stored password is filled in only when password binding is on; otherwise the field
        // keeps whatever the layout gives it.
        if ("1".equalsIgnoreCase(unit.boundpwd)) {
            cb_pwd_check.setChecked(true);
            tv_password.setText(unit.password);
        } else {
            cb_pwd_check.setChecked(false);
        }

        cb_bind_lock = (CheckBox)findViewById(R.id.cb_bind_lock);
        cb_bind_lock.setOnClickListener(this);
        if ("1".equalsIgnoreCase(unit.boundlock)) {
            cb_bind_lock.setChecked(true);
        } else {
            cb_bind_lock.setChecked(false);
        }

        cb_bind_mac = (CheckBox)findViewById(R.id.cb_bind_mac);
        cb_bind_mac.setOnClickListener(this);
        cb_mac_all = (CheckBox)findViewById(R.id.cb_mac_all);
        cb_mac_all.setOnClickListener(this);
        // Select-all always starts unchecked, whatever addresses are already saved in the unit.
        cb_mac_all.setChecked(false);

        if ("1".equalsIgnoreCase(unit.boundmac)) {
            cb_bind_mac.setChecked(true);
        } else {
            cb_bind_mac.setChecked(false);
        }

        lv_mac_address = (ListView)findViewById(R.id.lv_mac_address);
        ll_progress = (LinearLayout)findViewById(R.id.ll_progress);

        // Three collapsible sections; see dealChildStatu for how each header toggles its child.
        ll_flow_power_set_group = (LinearLayout)findViewById(R.id.ll_flow_power_set_group);
        ll_flow_power_set_group.setOnClickListener(this);
        iv_flow_power_set = (ImageView)findViewById(R.id.iv_flow_power_set);
        ll_power_set_child = (LinearLayout)findViewById(R.id.ll_power_set_child);

        ll_water_mark_group = (LinearLayout)findViewById(R.id.ll_water_mark_group);
        ll_water_mark_group.setOnClickListener(this);
        iv_water_mark = (ImageView)findViewById(R.id.iv_water_mark);
        ll_water_mark_child = (LinearLayout)findViewById(R.id.ll_water_mark_child);

        ll_check_type_group = (LinearLayout)findViewById(R.id.ll_check_type_group);
        ll_check_type_group.setOnClickListener(this);
        iv_check_type = (ImageView)findViewById(R.id.iv_check_type);
        ll_check_type_child = (LinearLayout)findViewById(R.id.ll_check_type_child);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.tv_confirm:
                // passType flags: 1 = password, 2 = MAC binding, 4 = lock binding
                int passType = 0;
                // MAC binding needs at least one checked address. Until LoadMacAddressTask has
                // finished, the adapter is null, addresses stays "", and confirm is refused.
                if (cb_bind_mac.isChecked()) {
                    // Bits add up. For example, password plus lock gives 1 + 4 = 5, and all three
                    // give 7. Note that unit.boundmac is already "1" even if the check below
                    // refuses and returns.
                    passType +=2;
                    unit.boundmac = "1";
                    String addresses = "";
                    if (null != macAddressAdapter) {
                        addresses = macAddressAdapter.getCheckedAddress();
                    }
                    if ("".equalsIgnoreCase(addresses.toString())) {
                        Toast.makeText(mContext, getString(R.string.tv_flow_apply_detail_confirm_mac_address_error),
                                Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The checked addresses go into state1 in whatever form the adapter's
                    // getCheckedAddress returns; LoadMacAddressTask hands state1 back to the
                    // adapter to restore the checks.
                    unit.state1 = addresses;
                } else {
                    unit.boundmac = "0";
                    unit.state1 = "";
                }
                // Password rules: empty is refused and more than 19 characters is refused, so only
                // 1 to 19 characters pass. When the box is unchecked, unit.password keeps what the
                // cb_pwd_check handler last set.
                if (cb_pwd_check.isChecked()) {
                    passType++;
                    if ("".equalsIgnoreCase(tv_password.getText().toString())) {
                        Toast.makeText(mContext, getString(R.string.tv_flow_apply_detail_confirm_check_pwd_error),
                                Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (tv_password.getText().toString().length() > 19) {
                        Toast.makeText(mContext, getString(R.string.tv_flow_apply_detail_confirm_check_pwd_length_error),
                                Toast.LENGTH_SHORT).show();
                        return;
                    }
                    unit.password = tv_password.getText().toString();
                }
                // The lock needs no extra input; unit.boundlock itself is kept up to date by the
                // cb_bind_lock click handler.
                if (cb_bind_lock.isChecked()) {
                    passType +=4;
                }
                // Stored as a decimal string, for example "5" for password plus lock.
                unit.passtype = String.valueOf(passType);
                Intent mIntent = new Intent();
                mIntent.putExtra("unit", unit);
                // The result is set before onBackPressed leaves the activity, so the caller
                // receives the edited unit.
                setResult(Activity.RESULT_OK, mIntent);
                onBackPressed();
                break;
            case R.id.ll_flow_power_set_group:
                dealChildStatu(ll_power_set_child, iv_flow_power_set);
                break;
            case R.id.tv_out_power_model_lib:
                // The popup is anchored under the template field and given the field's width.
                // Passing true makes it focusable, so it takes touches until it is dismissed.
                View menuView = getLayoutInflater().inflate(R.layout.layout_flow_add_modify_dialog, null, true);
                final PopupWindow pw = new PopupWindow(menuView, tv_out_power_model_lib.getWidth(),
                        ViewGroup.LayoutParams.WRAP_CONTENT, true);
                final LinearLayout ll_item_progress = (LinearLayout)menuView.findViewById(R.id.ll_item_progress);
                final ListView lv_items = (ListView)menuView.findViewById(R.id.lv_items);
                lv_items.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                        if (pw != null && pw.isShowing()) {
                            pw.dismiss();
                        }
                        // position indexes powerTemplates, which onPostExecute fills before it
                        // sets the adapter, so every clickable row has a matching entry.
                        freshPowerTemplate(position);
                    }
                });
                pw.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                pw.setOutsideTouchable(false);
                pw.showAsDropDown(tv_out_power_model_lib, 0, 0);
                // The list loads after the popup is shown. If the popup has been dismissed or the
                // activity is finishing by the time it arrives, or the result is null, the result
                // is dropped, powerTemplates is left unchanged, and the progress row stays
                // visible.
                new AsyncTask<Void, Void, List<String[]>>() {
                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                    }

                    @Override
                    protected void onPostExecute(List<String[]> result) {
                        super.onPostExecute(result);
                        if (!isFinishing() && pw != null && pw.isShowing() && result != null) {
                            ll_item_progress.setVisibility(View.GONE);
                            powerTemplates = result;
                            // The adapter receives the unit's current template id along with the
                            // rows.
                            lv_items.setAdapter(new PopListAdapter(mContext, result, unit.powertemplateid));
                        }
                    }

                    @Override
                    protected List<String[]> doInBackground(Void... params) {
                        return DataUtils.flowSearchOutPowerModelList();
                    }
                }.execute();
                break;
            case R.id.ll_water_mark_group:
                dealChildStatu(ll_water_mark_child, iv_water_mark);
                break;
            case R.id.tv_water_mark_lib:
                View waterView = getLayoutInflater().inflate(R.layout.layout_flow_add_modify_dialog, null, true);
                final PopupWindow waterPw = new PopupWindow(waterView, tv_water_mark_lib.getWidth(),
                        ViewGroup.LayoutParams.WRAP_CONTENT, true);
                final LinearLayout water_progress = (LinearLayout)waterView.findViewById(R.id.ll_item_progress);
                final ListView water_lv_items = (ListView)waterView.findViewById(R.id.lv_items);
                water_lv_items.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        if (waterPw != null && waterPw.isShowing()) {
                            waterPw.dismiss();
                        }
                        // Unlike a power template, a watermark choice is applied at once from the
                        // row itself, {id, name}, with no further server call.
                        String[] s = waterTemplates.get(position);
                        unit.watermarkid = s[0];
                        unit.watermarkname = s[1];
                        tv_water_mark_lib.setText(unit.watermarkname);
                    }
                });
                waterPw.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                waterPw.setOutsideTouchable(false);
                waterPw.showAsDropDown(tv_water_mark_lib, 0, 0);
                // Same loading pattern as the power template popup, filling waterTemplates from
                // the watermark list.
                new AsyncTask<Void, Void, List<String[]>>() {
                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                    }

                    @Override
                    protected void onPostExecute(List<String[]> result) {
                        super.onPostExecute(result);
                        if (!isFinishing() && waterPw != null && waterPw.isShowing() && result != null) {
                            water_progress.setVisibility(View.GONE);
                            waterTemplates = result;
                            water_lv_items.setAdapter(new PopListAdapter(mContext, result, unit.watermarkid));
                        }
                    }

                    @Override
                    protected List<String[]> doInBackground(Void... params) {
                        return DataUtils.flowSearchWaterTemplates();
                    }
                }.execute();
                break;
            case R.id.ll_check_type_group:
                dealChildStatu(ll_check_type_child, iv_check_type);
                break;
            // Mirrors the checkbox into the unit at once. The password text copied here is read
            // again on confirm, so later edits to the field still count.
            case R.id.cb_pwd_check:
                if (cb_pwd_check.isChecked()) {
                    unit.boundpwd = "1";
                    unit.password = tv_password.getText().toString();
                } else {
                    unit.boundpwd = "0";
                    unit.password = "";
                }
                break;
            case R.id.cb_bind_lock:
                if (cb_bind_lock.isChecked()) {
                    unit.boundlock = "1";
                } else {
                    unit.boundlock = "0";
                }
                break;
            // If the addresses have not loaded yet, the adapter is null here; LoadMacAddressTask
            // then applies the checkbox's current state when it finishes.
            case R.id.cb_bind_mac:
                if (cb_bind_mac.isChecked()) {
                    unit.boundmac = "1";
                    if (null != macAddressAdapter) {
                        macAddressAdapter.setCheckable(true);
                    }
                    cb_mac_all.setClickable(true);
                } else {
                    unit.boundmac = "0";
                    if (null != macAddressAdapter) {
                        macAddressAdapter.setCheckable(false);
                    }
                    cb_mac_all.setClickable(false);
                }
                break;
            // Does nothing until the address adapter exists.
            case R.id.cb_mac_all:
                if (cb_mac_all.isChecked()) {
                    if (null != macAddressAdapter) {
                        macAddressAdapter.checkAll();
                    }
                } else {
                    if (null != macAddressAdapter) {
                        macAddressAdapter.unCheckAll();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Fetches the details of the template at position in powerTemplates, then copies them into the
     * unit and refreshes every read-only widget. doInBackground reads powerTemplates.get(position)
     * on the worker thread, so the list must still hold that row when the task runs.
     */
    public void freshPowerTemplate(final int position) {
        new AsyncTask<Void, Void, ReceiveUnit>() {

            private DialogFragment overlayProgress;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // A wait dialog, given this task, stays up while the request runs; onPostExecute
                // dismisses it.
                overlayProgress = AlertUtils.showDialog((FragmentActivity) mContext, getString(R.string.msg_wait), this, true);
            }

            @Override
            protected void onPostExecute(ReceiveUnit result) {
                super.onPostExecute(result);
                // If the activity is finishing, nothing is copied into the unit and the progress
                // dialog is not dismissed here. A failed request (null) leaves the unit as it was.
                if (!isFinishing()) {
                    if (overlayProgress != null) {
                        overlayProgress.dismiss();
                    }
                    if (result == null) {
                        return;
                    }
                    // The template id and name are copied only after a non-null result, so a
                    // failed fetch keeps the previous template name on screen.
                    String[] s = powerTemplates.get(position);
                    unit.powertemplateid = s[0];
                    unit.templatename = s[1];

                    unit.autodel = result.autodel;
                    unit.opencount = result.opencount;
                    unit.permitcopy = result.permitcopy;
                    unit.permitprint = result.permitprint;
                    unit.checkopencount = result.checkopencount;
                    unit.checkopentime = result.checkopentime;
                    unit.checkexpirationdate = result.checkexpirationdate;
                    unit.expirationdate = result.expirationdate;
                    unit.netvalidate = result.netvalidate;
                    unit.iHour = result.iHour;
                    // When the system version pref is "10", opentime is taken from the result as
                    // it is. Otherwise it is computed from iHour as truncated seconds: for
                    // example, "1.5" gives 5400, and "0.0001" gives 0.36, which truncates to 0.
                    final String SysVer = PrefUtils.getSysVer(MobileApplication.mContext);
                    if ("10".equalsIgnoreCase(SysVer)) {
                        unit.opentime = result.opentime;
                    } else {
                        unit.opentime = String.valueOf((int)(Float.parseFloat(result .iHour)*3600.0f));
                    }
                    // A zero open time is stored as the -1 no-limit value that initViews checks
                    // for.
                    if ("0".equalsIgnoreCase(unit.opentime)) {
                        unit.opentime = "-1";
                    }

                    // Clearing the type puts the returned unit in the mode that initViews reads
                    // from opentime and checkexpirationdate.
                    unit.datevalidatetype = "";
                    tv_out_power_model_lib.setText(unit.templatename);

                    // Unlike initViews, this defaults to 0 and tests for a value above zero, so
                    // "0", negative values and unparseable counts all show as unchecked.
                    int useCount = 0;
                    try {
                        useCount = Integer.parseInt(unit.opencount);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (useCount > 0) {
                        cb_use_count.setChecked(true);
                        tv_use_count.setText(String.valueOf(useCount));
                    } else {
                        cb_use_count.setChecked(false);
                        tv_use_count.setText("");
                    }
                    // checkopentime "0" forces opentime to -1 whatever the branch above computed.
                    // Otherwise the hours are shown as the raw iHour string, without initViews'
                    // rounding.
                    if ("0".equalsIgnoreCase(unit.checkopentime)) {
                        unit.opentime = "-1";
                        cb_use_time.setChecked(false);
                        tv_use_time_day.setText("");
                        tv_use_time_hour.setText("");
                        tv_use_time_second.setText("");
                        cb_use_time2.setChecked(false);
                        tv_use_time2.setText("");
                    } else {
                        cb_use_time2.setChecked(true);
                        tv_use_time2.setText(result.iHour);
                    }

                    // The date shown is the result's expirationdate, which was just copied into
                    // the unit as well.
                    if ("1".equalsIgnoreCase(unit.checkexpirationdate)) {
                        cb_use_expiry_date.setChecked(true);
                        tv_use_expiry_date.setText(result.expirationdate);
                    } else {
                        cb_use_expiry_date.setChecked(false);
                        tv_use_expiry_date.setText("");
                    }

                    if ("1".equalsIgnoreCase(unit.netvalidate)) {
                        not_local_validate.setChecked(false);
                        is_net_validate.setChecked(true);
                    } else {
                        not_local_validate.setChecked(true);
                        is_net_validate.setChecked(false);
                    }

                    if ("1".equalsIgnoreCase(unit.autodel)) {
                        cb_auto_delete.setChecked(true);
                    } else {
                        cb_auto_delete.setChecked(false);
                    }

                    if ("1".equalsIgnoreCase(unit.permitprint)) {
                        cb_permit_print.setChecked(true);
                    } else {
                        cb_permit_print.setChecked(false);
                    }

                    if ("1".equalsIgnoreCase(unit.permitcopy)) {
                        cb_permit_copy.setChecked(true);
                    } else {
                        cb_permit_copy.setChecked(false);
                    }


                }
            }

            @Override
            protected ReceiveUnit doInBackground(Void... params) {
                // Element 0 of each template row is its id.
                return DataUtils.flowSearchPowerTemplateDetail(powerTemplates.get(position)[0]);
            }
        }.execute();
    }

    /**
     * Toggles a section's child between VISIBLE and GONE: the arrow is ic_arrow_up when collapsed
     * and ic_arrow_down when expanded.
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

    /**
     * Loads the MAC addresses for the unit's corpid and corpguid, then builds macAddressAdapter
     * with the unit's saved state1 so earlier choices can be shown as checked.
     */
    private class LoadMacAddressTask extends AsyncTask<String, Void, List<UnitMacAddress>> {

        private DialogFragment overlayProgress;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shows a wait dialog with an empty message; onPostExecute dismisses it unless the
            // activity is finishing.
            overlayProgress = AlertUtils.showDialog((FragmentActivity) mContext, "", this, true);
        }

        @Override
        protected void onPostExecute(List<UnitMacAddress> result) {
            super.onPostExecute(result);
            if (!isFinishing()) {
                if (overlayProgress != null) {
                    overlayProgress.dismiss();
                }
                // With a null or empty result, an empty adapter is still created but never
                // attached to the list. This makes macAddressAdapter non-null, so later clicks
                // reach it instead of the null guards.
                if (result != null && result.size() > 0) {
                    lv_mac_address.setAdapter(macAddressAdapter = new UnitModifyDetailAddressAdapter(mContext, result, unit.state1));
                    setListViewHeightBasedOnChildren(lv_mac_address);
                    // Checkability follows cb_bind_mac as it is when the load finishes; after
                    // that, the cb_bind_mac click handler keeps the two in step.
                    macAddressAdapter.setCheckable(cb_bind_mac.isChecked());
                    cb_mac_all.setClickable(cb_bind_mac.isChecked());
                } else {
                    macAddressAdapter = new UnitModifyDetailAddressAdapter(mContext, new ArrayList<UnitMacAddress>(), unit.state1);
                }
            }
        }

        @Override
        protected List<UnitMacAddress> doInBackground(String... params) {
            return DataUtils.flowSearchUnitMacAddress(unit.corpid, unit.corpguid);
        }
    }
}
