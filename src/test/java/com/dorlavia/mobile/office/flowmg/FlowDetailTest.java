/*
 * Walks a flow's detail screen through approval, rejection, completion and offline authorisation
 * under Robolectric, switching logins to see each user's lists on the shared test server. Each
 * test opens a detail as the list would, acts on it, waits through finished, and then checks the
 * server's state through ids and DataUtils. It checks which flows are in a user's
 * "flowcurrentdeal" or "flowcurrentapply" list and what the detail or the re-apply form shows.
 * Several tests depend on another user having approved or rejected flow 103 first, which changes
 * what its applicant's detail offers.
 */
package com.dorlavia.mobile.office.flowmg;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;

import com.dorlavia.mobile.office.flowmg.activities.DWGTransfromActivity;
import com.dorlavia.mobile.office.flowmg.activities.FlowApplyDetailActivity;
import com.dorlavia.mobile.office.flowmg.activities.FlowDetailActivity;
import com.dorlavia.mobile.office.flowmg.model.FlowDetailEntry;
import com.dorlavia.mobile.office.flowmg.model.FlowType;
import com.dorlavia.mobile.office.flowmg.service.DownloadManagerService;
import com.dorlavia.mobile.office.flowmg.utils.DataUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Flow detail: approve with a next checker, reject, complete, offline parameters, re-apply, the WF check. */
public class FlowDetailTest extends AppTest {

	@Test
	public void approveWithNextChecker() {
		login("li", "li123456");
		final FlowDetailActivity detail = openDetail("flowcurrentdeal", FlowType.CURRENT_DEAL, "101").get();
		View root = detail.getWindow().getDecorView();
		assertEquals("设计图纸解密", text(detail, R.id.tv_base_info_title));
		assertEquals("等待第1步审批", text(detail, R.id.tv_base_info_step));
		assertNotNull(withText(root, "plan.dwg"));
		assertNotNull(withText(root, "spec.doc"));
		// 处理状态的一项打开节点对话框
		ListView deals = (ListView) detail.findViewById(R.id.lv_deals);
		// The first processing record opens a node dialog, which is shown only after the main
		// looper runs.
		deals.performItemClick(deals.getChildAt(0), 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull(withText(dialog().getWindow().getDecorView(), "李四"));
		dialog().dismiss();

		type(detail, R.id.et_apply, "同意解密");
		detail.findViewById(R.id.et_search_next_user).performClick();
		final ListView checkers = (ListView) dialog().findViewById(R.id.listview);
		// The next-checker dialog loads its users from the server; the test waits until both of
		// them are laid out as rows.
		waitFor("the next checkers", new Check() {
			public boolean ok() {
				return checkers.getAdapter() != null && checkers.getChildCount() == 2;
			}
		});
		assertNotNull(withText(checkers, "王五"));
		assertNotNull(withText(checkers, "管理员"));
		rowOf(withText(checkers, "王五"), checkers).performClick();
		dialog().findViewById(R.id.ok).performClick();
		// Picking a checker and confirming writes that user's name into the search field.
		assertEquals("王五", text(detail, R.id.et_search_next_user));

		detail.findViewById(R.id.bt_aggree).performClick();
		finished(detail);
		assertEquals("提交成功", toast());
		// RESULT_OK tells the opening list that something changed and it should reload.
		assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
		assertFalse(ids("flowcurrentdeal").contains("101"));
		login("wang", "wang1234");
		assertTrue(ids("flowcurrentdeal").contains("101"));
		login("admin", "admin123");
		// After the approval, flow 101 is in the chosen checker's pending list and not in the
		// other candidate's list, so only the chosen user receives it.
		assertFalse(ids("flowcurrentdeal").contains("101"));
	}

	/** The opinion's forbidden characters, a missing next checker, then 完成流程 which needs none. */
	@Test
	public void approvalRefusalsAndComplete() {
		login("li", "li123456");
		final FlowDetailActivity detail = openDetail("flowcurrentdeal", FlowType.CURRENT_DEAL, "101").get();
		type(detail, R.id.et_apply, "a<b");
		detail.findViewById(R.id.bt_aggree).performClick();
		// The opinion is checked for forbidden characters before any other rule, so "a<b" fails
		// here and not on the missing checker.
		assertEquals("审批意见不能包含以下字符：'<>%\"\\", toast());
		type(detail, R.id.et_apply, "可以");
		detail.findViewById(R.id.bt_aggree).performClick();
		assertEquals("请选择下一审批人", toast());
		// A refused approval keeps the detail open so that the user can correct it.
		assertFalse(detail.isFinishing());

		// Completing the flow skips the next-checker rule and moves the applicant's flow straight
		// to the download step.
		detail.findViewById(R.id.bt_task_can_completed).performClick();
		finished(detail);
		assertEquals("提交成功", toast());
		login("zhang", "zhang123");
		assertEquals("等待下载文件", text(openDetail("flowcurrentapply", FlowType.CURRENT_APPLY, "101").get(), R.id.tv_base_info_step));
	}

	/** An offline authorisation (type 5): the parameters, the date picker, the approval, the auth file. */
	@Test
	public void offlineAuthParameters() throws Exception {
		login("zhang", "zhang123");
		// 申请离线授权并指定管理员审批（应用自己的提交调用）
		String[] args = { "11", "-1", "-1", "", "4", "", "", "", "离线授权申请", "出差", "", "", "", "", "", "" };
		// An offline application has no receive unit, so all 18 unit parameters are empty strings.
		String[] unitParams = new String[18];
		Arrays.fill(unitParams, "");
		// A "1" from the app's own submit call means the server accepted the application, which
		// then becomes the newest entry in the apply list.
		assertEquals("1", DataUtils.submitFlowApply(args, unitParams));
		String id = ids("flowcurrentapply").get(0);

		login("admin", "admin123");
		final FlowDetailActivity detail = openDetail("flowcurrentdeal", FlowType.CURRENT_DEAL, id).get();
		assertEquals(View.VISIBLE, detail.findViewById(R.id.ll_offline_auth_param).getVisibility());
		// Encrypt is ticked and decrypt is left alone, which the applicant's view checks later.
		detail.findViewById(R.id.cb_offline_encrypt).performClick();
		((RadioButton) detail.findViewById(R.id.rb_offline_auth_time)).setChecked(true);
		detail.findViewById(R.id.bt_aggree).performClick();
		// Choosing a time-limited authorisation without a date is refused on approval.
		assertEquals("请选择有效期", toast());

		EditText date = (EditText) detail.findViewById(R.id.et_offline_auth_time);
		// The date field opens its picker on a touch-down event, not on a click, so a raw
		// MotionEvent is dispatched.
		date.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		AlertDialog picker = (AlertDialog) dialog();
		// DatePicker months start at 0, so month 0 appears as "01" in the formatted date.
		find(picker.getWindow().getDecorView(), DatePicker.class).updateDate(2030, 0, 5);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("2030-01-05", date.getText().toString());
		detail.findViewById(R.id.bt_aggree).performClick();
		finished(detail);
		assertEquals("提交成功", toast());

		login("zhang", "zhang123");
		FlowDetailActivity mine = openDetail("flowcurrentapply", FlowType.CURRENT_APPLY, id).get();
		assertEquals("等待离线授权", text(mine, R.id.tv_base_info_step));
		assertTrue(((android.widget.CheckBox) mine.findViewById(R.id.cb_offline_encrypt)).isChecked());
		assertFalse(((android.widget.CheckBox) mine.findViewById(R.id.cb_offline_decrypt)).isChecked());
		assertEquals("2030-01-05", text(mine, R.id.et_offline_auth_time));
		assertEquals(View.VISIBLE, mine.findViewById(R.id.bt_download_offline_auth_file).getVisibility());

		// 下载授权文件: the service the detail started saves the server's file in zhang's download folder
		Robolectric.buildService(DownloadManagerService.class, shadowOf(app).getNextStartedService()).create();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		mine.findViewById(R.id.bt_download_offline_auth_file).performClick();
		waitToast(R.string.downloadsuccess);
		// The expected file has one CRLF-terminated key=value line for each setting made during
		// the approval.
		String auth = "TaskId=" + id + "\r\nUser=zhang\r\nType=5\r\nSafeOption=1\r\nLockType=1\r\nValidType=0\r\nDeadline=2030-01-05\r\n";
		assertEquals(auth, read(new File(monthDir("zhang"), "OfflineUserConfig.dat")));
		// sysVer 10 asks for it with its own call; the second file takes the next free name
		server.set("sysVer", "10");
		DataUtils.retrieveSoftwareInfo();
		// Old toasts are cleared so that waitToast can only match the second download's success
		// message.
		ShadowToast.reset();
		mine.findViewById(R.id.bt_download_offline_auth_file).performClick();
		waitToast(R.string.downloadsuccess);
		// The first file already exists, so the second download is saved under the name with "(2)"
		// added before the extension.
		assertEquals(auth, read(new File(monthDir("zhang"), "OfflineUserConfig(2).dat")));
	}

	private static String read(File f) throws Exception {
		// The whole file is read as UTF-8 so that it can be compared exactly, line endings
		// included.
		return new String(java.nio.file.Files.readAllBytes(f.toPath()), "UTF-8");
	}

	/** A rejected outgoing flow applied for again: the form takes its task information, units and file. */
	@Test
	public void rejectThenApplyAgain() {
		login("wang", "wang1234");
		FlowDetailActivity dealt = openDetail("flowcurrentdeal", FlowType.CURRENT_DEAL, "103").get();
		type(dealt, R.id.et_apply, "单位不对");
		dealt.findViewById(R.id.bt_reject).performClick();
		finished(dealt);
		// Rejecting removes flow 103 from the approver's pending list.
		assertFalse(ids("flowcurrentdeal").contains("103"));

		login("li", "li123456");
		final FlowDetailActivity detail = openDetail("flowcurrentapply", FlowType.CURRENT_APPLY, "103").get();
		assertNotNull(withText(detail.findViewById(R.id.lv_receive_unit), "华东机械"));
		assertNotNull(withText(detail.findViewById(R.id.lv_deals), "审批拒绝"));
		detail.findViewById(R.id.bt_apply_again).performClick();
		finished(detail);
		// Apply again closes the detail and starts the form for the same policy, filled from the
		// rejected flow.
		final FlowApplyDetailActivity form = next(detail, FlowApplyDetailActivity.class);
		waitFor("the apply form", new Check() {
			// The form fills itself in asynchronously, so the test waits until the receive unit
			// section becomes visible.
			public boolean ok() {
				return form.findViewById(R.id.ll_apply_receive_unit).getVisibility() == View.VISIBLE;
			}
		});
		assertEquals("图纸外发(外发)", text(form, R.id.tv_title));
		assertEquals("样件图纸外发", text(form, R.id.et_apply_title));
		assertEquals("发给供应商", text(form, R.id.et_apply_reason));
		assertEquals("part.dxf", text(form, R.id.tv_apply_file));
		assertTrue(((android.widget.CheckBox) form.findViewById(R.id.cb_merge_all_files)).isChecked());
		form.findViewById(R.id.tv_confirm).performClick();
		finished(form);
		assertEquals("申请已提交", toast());

		List<String> mine = ids("flowcurrentapply");
		// The new application is listed first and the rejected flow 103 second, so the list is
		// newest first.
		assertEquals("103", mine.get(1));
		FlowDetailEntry again = DataUtils.queryFlowDetailInfo(mine.get(0), "0");
		assertEquals("样件图纸外发", again.taskInfo.title);
		assertEquals("part.dxf", again.attachements.get(0).ofilename);
		// The re-applied attachment keeps the file's server record, name and size, without a new
		// upload.
		assertEquals("12", again.attachements.get(0).filesize);
		assertEquals(1, again.receiveUnits.size());
		assertEquals("华东机械", again.receiveUnits.get(0).corpname);
		assertEquals("1", again.taskInfo.mj_tofilelevel);
	}

	/** An approved outgoing flow's download asks the server for its WF files; with a DWG it offers the DWG settings. */
	@Test
	public void wfCheckOffersDwgSettings() {
		login("wang", "wang1234");
		FlowDetailActivity dealt = openDetail("flowcurrentdeal", FlowType.CURRENT_DEAL, "103").get();
		dealt.findViewById(R.id.bt_aggree).performClick();
		finished(dealt);

		login("li", "li123456");
		final FlowDetailActivity detail = openDetail("flowcurrentapply", FlowType.CURRENT_APPLY, "103").get();
		detail.findViewById(R.id.bt_download_attachement).performClick();
		// The download button refuses to act until at least one attachment is ticked.
		assertEquals("请选择要下载的文件", toast());
		ListView files = (ListView) detail.findViewById(R.id.lv_attachements);
		files.performItemClick(files.getChildAt(0), 0, 0);
		detail.findViewById(R.id.bt_download_attachement).performClick();
		waitFor("the DWG question", new Check() {
			public boolean ok() {
				// The DWG question is shown with the holoeverywhere dialog class, so the test
				// waits for that type to tell it apart from other dialogs.
				return dialog() instanceof org.holoeverywhere.app.AlertDialog;
			}
		});
		assertNotNull(withText(dialog().getWindow().getDecorView(), "附件中含有DWG文件，是否先转换后再下载？"));
		((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent dwg = shadowOf(detail).getNextStartedActivityForResult().intent;
		assertEquals(DWGTransfromActivity.class.getName(), dwg.getComponent().getClassName());
		// The DWG settings screen receives the list returned by the server's WF check as a string
		// extra.
		assertEquals("14,", dwg.getStringExtra("asb"));
	}
}
