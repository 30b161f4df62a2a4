/*
 * Covers receive units of the outgoing flow: the read-only unit detail reached from a flow detail,
 * the modify screen reached from a re-apply form, and adding units through the recent list and the
 * unit library. Each test logs in first, then opens a form or detail with intents built as the app
 * builds them, and follows each tap to the child screen it queued. Child results are passed back
 * to their parents with receiveResult. The helpers loaded, row and choose wait for adapters and
 * idle the main looper, so rows can be read right after a load or a pick.
 */
package com.dorlavia.mobile.office.flowmg;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dorlavia.mobile.office.flowmg.activities.FlowApplyAddUnitActivity;
import com.dorlavia.mobile.office.flowmg.activities.FlowApplyDetailActivity;
import com.dorlavia.mobile.office.flowmg.activities.FlowApplyMgrUnitActivity;
import com.dorlavia.mobile.office.flowmg.activities.FlowDetailActivity;
import com.dorlavia.mobile.office.flowmg.activities.ReceiveUnitDetailActivity;
import com.dorlavia.mobile.office.flowmg.activities.ReceiveUnitModifyActivity;
import com.dorlavia.mobile.office.flowmg.model.FlowType;
import com.dorlavia.mobile.office.flowmg.model.ReceiveUnit;
import com.dorlavia.mobile.office.flowmg.utils.DataUtils;

import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Receive units: an outgoing flow's unit detail, modifying a unit of an application, adding and managing units. */
public class ReceiveUnitTest extends AppTest {

	@Before
	public void login() {
		// li (applicant of the outgoing flow 103, units 华东机械 and 南方设计院) logs in as SplashActivity's auto-login does
		login("li", "li123456");
	}

	@Test
	public void outgoingFlowDetailOpensUnitWithMacAddresses() {
		// Opened the way a tap in the current-apply list opens flow 103.
		FlowDetailActivity detail = openDetail("flowcurrentapply", FlowType.CURRENT_APPLY, "103").get();
		ListView units = loaded(detail, R.id.lv_receive_unit);
		// Tapping the first unit row opens that unit's read-only detail.
		row(units, 0).findViewById(R.id.ll_receive_unit).performClick();

		ReceiveUnitDetailActivity unit = next(detail, ReceiveUnitDetailActivity.class);
		// Every field here is shown as the server holds it for that unit.
		assertEquals("华东机械", text(unit, R.id.tv_unit_name));
		assertEquals("只读", text(unit, R.id.tv_out_power_model_lib));
		assertTrue(checked(unit, R.id.cb_use_count));
		assertEquals("10", text(unit, R.id.tv_use_count));
		assertEquals("2.0", text(unit, R.id.tv_use_time2));
		assertEquals("2025-12-31", text(unit, R.id.tv_use_expiry_date));
		assertEquals("公司水印", text(unit, R.id.tv_water_mark_lib));
		assertEquals("hd2024", text(unit, R.id.tv_password));
		assertTrue(checked(unit, R.id.cb_bind_mac));
		assertFalse(checked(unit, R.id.cb_bind_lock));
		// The unit's MAC list has two addresses, and only the bound one is ticked.
		ListView macs = loaded(unit, R.id.lv_mac_address);
		assertEquals(2, macs.getAdapter().getCount());
		// the unit's bound address (STATE1) is ticked, the other one not
		assertEquals("00-1A-2B-3C-4D-5E", ((TextView) row(macs, 0).findViewById(R.id.tv_mac_address)).getText().toString());
		assertTrue(((CheckBox) row(macs, 0).findViewById(R.id.cb_address_checked)).isChecked());
		assertFalse(((CheckBox) row(macs, 1).findViewById(R.id.cb_address_checked)).isChecked());
	}

	@Test
	public void modifiedUnitTakesTemplateAndWatermarkAndComesBack() {
		// The re-apply form carries the flow's existing units, so the first row is 华东机械.
		FlowApplyDetailActivity apply = reapplyForm();
		ReceiveUnitModifyActivity modify = modify(apply);   // 华东机械: 只读, 公司水印, password, MAC
		assertEquals("只读", text(modify, R.id.tv_out_power_model_lib));
		assertTrue(checked(modify, R.id.cb_use_count));

		// Picking the template at position 1 fetches its detail; the wait ends once the shown name
		// changes, after which the limit boxes read as cleared.
		choose(modify, R.id.tv_out_power_model_lib, 1);   // 可打印: no limits, print allowed, net validation
		waitFor("the template's detail", () -> "可打印".equals(text(modify, R.id.tv_out_power_model_lib)));
		assertFalse(checked(modify, R.id.cb_use_count));
		assertFalse(checked(modify, R.id.cb_use_time2));
		assertFalse(checked(modify, R.id.cb_use_expiry_date));
		assertFalse(checked(modify, R.id.cb_auto_delete));
		assertTrue(checked(modify, R.id.cb_permit_print));
		assertTrue(checked(modify, R.id.is_net_validate));
		// Watermarks are picked from a popup list in the same way as templates.
		choose(modify, R.id.tv_water_mark_lib, 1);
		assertEquals("机密水印", text(modify, R.id.tv_water_mark_lib));
		modify.findViewById(R.id.cb_pwd_check).performClick();   // password off

		// Confirm finishes the screen with RESULT_OK and returns the unit as a serializable extra.
		modify.findViewById(R.id.tv_confirm).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(modify).getResultCode());
		ReceiveUnit unit = (ReceiveUnit) shadowOf(modify).getResultIntent().getSerializableExtra("unit");
		assertEquals("2", unit.powertemplateid);
		// Limits that are switched off come back as "-1".
		assertEquals("-1", unit.opencount);
		assertEquals("-1", unit.opentime);
		assertEquals("1", unit.permitprint);
		assertEquals("1", unit.netvalidate);
		assertEquals("2", unit.watermarkid);
		// With the password switched off, boundpwd is "0" and the password is empty.
		assertEquals("0", unit.boundpwd);
		assertEquals("", unit.password);
		assertEquals("2", unit.passtype);   // MAC only
		assertEquals("00-1A-2B-3C-4D-5E", unit.state1);
		assertTrue(modify.isFinishing());
		// Handed back to the form, the unit's row description becomes MAC, watermark and print,
		// each followed by a semicolon.
		shadowOf(apply).receiveResult(new Intent(apply, ReceiveUnitModifyActivity.class), shadowOf(modify).getResultCode(), shadowOf(modify).getResultIntent());
		View row = row((ListView) apply.findViewById(R.id.lv_receive_unit), 0);
		assertEquals("MAC;机密水印;" + app.getString(R.string.unit_print) + ";",
				((TextView) row.findViewById(R.id.tv_unit_decription)).getText().toString());
	}

	/** A template picked while its detail cannot be fetched leaves the unit as it was. */
	@Test
	public void templateWhoseDetailFailsChangesNothing() {
		ReceiveUnitModifyActivity modify = modify(reapplyForm());   // 华东机械: 只读
		modify.findViewById(R.id.tv_out_power_model_lib).performClick();
		// The list is reached through the latest popup window opened by the tap.
		ListView items = (ListView) shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.lv_items);
		waitFor("the popup list", () -> items.getAdapter() != null);
		// The server is stopped only after the list has loaded, so just the fetch of the
		// template's detail fails.
		server.stop();
		// The wait below needs a dialog other than this one, the detail's progress dialog, that
		// has already closed.
		Dialog before = dialog();
		shadowOf(items).performItemClick(1);
		waitFor("the detail's progress to close", () -> dialog() != before && !dialog().isShowing());
		assertEquals("只读", text(modify, R.id.tv_out_power_model_lib));
		assertTrue(checked(modify, R.id.cb_use_count));
	}

	@Test
	public void confirmNeedsAMacAddressAndAValidPassword() {
		ReceiveUnitModifyActivity modify = modify(reapplyForm());   // 华东机械: password, MAC bound to its first address
		modify.findViewById(R.id.cb_mac_all).performClick();
		modify.findViewById(R.id.cb_mac_all).performClick();   // all addresses unticked
		// With no address ticked, confirm is refused with the MAC error.
		modify.findViewById(R.id.tv_confirm).performClick();
		assertEquals(app.getString(R.string.tv_flow_apply_detail_confirm_mac_address_error), toast());

		ListView macs = loaded(modify, R.id.lv_mac_address);
		// Ticking the second address gets past the MAC check, so the password checks come next.
		row(macs, 1).findViewById(R.id.cb_address_checked).performClick();
		EditText password = (EditText) modify.findViewById(R.id.tv_password);
		password.setText("");
		modify.findViewById(R.id.tv_confirm).performClick();
		assertEquals(app.getString(R.string.tv_flow_apply_detail_confirm_check_pwd_error), toast());
		// 20 characters are refused as too long, while the 19 used below are accepted.
		password.setText("12345678901234567890");
		modify.findViewById(R.id.tv_confirm).performClick();
		assertEquals(app.getString(R.string.tv_flow_apply_detail_confirm_check_pwd_length_error), toast());
		assertFalse(modify.isFinishing());

		// Adding the hard lock on top of password and MAC gives passtype "7".
		password.setText("1234567890123456789");
		modify.findViewById(R.id.cb_bind_lock).performClick();
		modify.findViewById(R.id.tv_confirm).performClick();
		ReceiveUnit unit = (ReceiveUnit) shadowOf(modify).getResultIntent().getSerializableExtra("unit");
		assertEquals("7", unit.passtype);   // password + MAC + hard lock
		assertEquals("1", unit.boundlock);
		// state1 now holds the second address, the one ticked above.
		assertEquals("00-1A-2B-3C-4D-5F", unit.state1);
		assertEquals("1234567890123456789", unit.password);
	}

	@Test
	public void addedUnitsComeBackAndManagedUnitsJoinTheRecentList() {
		FlowApplyDetailActivity apply = applyForm();
		apply.findViewById(R.id.bt_add_unit).performClick();
		FlowApplyAddUnitActivity add = next(apply, FlowApplyAddUnitActivity.class);
		ListView recent = loaded(add, R.id.lv_receive_unit);
		// The recent list opens with the two units the account already has.
		assertEquals(2, recent.getAdapter().getCount());   // li's units: 华东机械, 南方设计院

		add.findViewById(R.id.tv_manager).performClick();
		FlowApplyMgrUnitActivity mgr = next(add, FlowApplyMgrUnitActivity.class);
		ListView library = loaded(mgr, R.id.lv_receive_unit);
		// The library holds three units: the first row is ticked and the third is not.
		assertEquals(3, library.getAdapter().getCount());
		assertTrue(((CheckBox) row(library, 0).findViewById(R.id.cb_checked)).isChecked());
		assertFalse(((CheckBox) row(library, 2).findViewById(R.id.cb_checked)).isChecked());
		row(library, 2).findViewById(R.id.ll_receive_unit).performClick();   // 北方客户
		// Confirm finishes the library with RESULT_OK; once the result is delivered, the recent
		// list reloads with three rows.
		mgr.findViewById(R.id.tv_confirm).performClick();
		finished(mgr);
		assertEquals(Activity.RESULT_OK, shadowOf(mgr).getResultCode());
		shadowOf(add).receiveResult(new Intent(add, FlowApplyMgrUnitActivity.class), shadowOf(mgr).getResultCode(), shadowOf(mgr).getResultIntent());
		waitFor("the reload", () -> recent.getAdapter().getCount() == 3);

		// Choosing the first and third rows returns two units, so the form names a group of 2.
		row(recent, 0).findViewById(R.id.ll_receive_unit).performClick();
		row(recent, 2).findViewById(R.id.ll_receive_unit).performClick();
		add.findViewById(R.id.tv_confirm).performClick();
		assertTrue(add.isFinishing());
		shadowOf(apply).receiveResult(new Intent(apply, FlowApplyAddUnitActivity.class), shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
		assertEquals(app.getString(R.string.msg_flow_detail_receive_unit_group_name, 2), text(apply, R.id.tv_receive_unit));
		ListView units = (ListView) apply.findViewById(R.id.lv_receive_unit);
		assertEquals("华东机械", ((TextView) row(units, 0).findViewById(R.id.tv_unit_name)).getText().toString());
		assertEquals("北方客户", ((TextView) row(units, 1).findViewById(R.id.tv_unit_name)).getText().toString());
	}

	/** The apply form of the outgoing policy, as FlowApplyFragment opens it. */
	private FlowApplyDetailActivity applyForm() {
		Intent intent = new Intent(app, FlowApplyDetailActivity.class);
		// The extras are the ones FlowApplyFragment sets for a fresh apply of this policy.
		intent.putExtra("flowpolicyId", "9");
		intent.putExtra("flowType", "图纸外发(外发流程)");
		return form(intent, R.id.ll_apply_receive_unit);
	}

	/** The apply form of a re-apply of the outgoing flow 103 (unit 华东机械), as FlowDetailActivity opens it. */
	private FlowApplyDetailActivity reapplyForm() {
		Intent intent = new Intent(app, FlowApplyDetailActivity.class);
		// taskInfo carries flow 103's detail, which is where the form's existing units come from.
		intent.putExtra("taskInfo", DataUtils.queryFlowDetailInfo("103", "0"));
		intent.putExtra("flowType", "图纸外发(外发流程)");
		return form(intent, R.id.ll_apply_receive_unit);
	}

	/** The modify screen of the form's first unit, opened by a tap on it. */
	private static ReceiveUnitModifyActivity modify(FlowApplyDetailActivity apply) {
		row((ListView) apply.findViewById(R.id.lv_receive_unit), 0).findViewById(R.id.ll_receive_unit).performClick();
		ReceiveUnitModifyActivity modify = next(apply, ReceiveUnitModifyActivity.class);
		// Waiting for the MAC list lets callers read or tick addresses right after this returns.
		loaded(modify, R.id.lv_mac_address);
		return modify;
	}

	/** Opens the popup list of the given field and picks an item once the list has loaded. */
	private void choose(Activity activity, int field, int position) {
		activity.findViewById(field).performClick();
		// The popup's list is reached through the most recent popup window, the one the tap
		// opened.
		PopupWindow popup = shadowOf(app).getLatestPopupWindow();
		ListView items = (ListView) popup.getContentView().findViewById(R.id.lv_items);
		waitFor("the popup list", () -> items.getAdapter() != null);
		shadowOf(items).performItemClick(position);
		// Idling lets the pick's effects reach the screen before the caller checks them.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static ListView loaded(Activity activity, int id) {
		ListView list = (ListView) activity.findViewById(id);
		// The failure message names the list by its resource entry name.
		waitFor("the list " + activity.getResources().getResourceEntryName(id), () -> list.getAdapter() != null);
		return list;
	}

	private static View row(ListView list, int position) {
		// Idling first lets a list whose adapter just arrived lay out its rows. getChildAt counts
		// visible children, so the position is the on-screen position.
		shadowOf(Looper.getMainLooper()).idle();
		View row = list.getChildAt(position);
		assertNotNull("no row " + position, row);
		return row;
	}

	private static boolean checked(Activity activity, int id) {
		// Reading through CompoundButton covers every checkable field, whatever its view class.
		return ((android.widget.CompoundButton) activity.findViewById(id)).isChecked();
	}
}
