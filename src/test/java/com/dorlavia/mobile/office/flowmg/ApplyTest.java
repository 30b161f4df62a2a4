/*
 * Drives the flow application screens end to end under Robolectric against the test server that
 * AppTest supplies, then reads the stored flow back through DataUtils to check what was actually
 * submitted. The helpers follow the screens' own order of use. file puts a document on the mounted
 * card, choose runs FileChooser and hands its result to the form, and uploaded waits until the
 * form shows the uploaded name. addUnits runs the receive unit picker, and submitted confirms the
 * form. The tests rely on state kept by the test server between calls, such as the newest flow
 * coming first in the "flowcurrentapply" list.
 */
package com.dorlavia.mobile.office.flowmg;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;

import com.dorlavia.mobile.office.flowmg.activities.FileChooser;
import com.dorlavia.mobile.office.flowmg.activities.FlowApplyAddUnitActivity;
import com.dorlavia.mobile.office.flowmg.activities.FlowApplyDetailActivity;
import com.dorlavia.mobile.office.flowmg.activities.FlowContainerActivity;
import com.dorlavia.mobile.office.flowmg.activities.ReceiveUnitModifyActivity;
import com.dorlavia.mobile.office.flowmg.model.FlowDetailEntry;
import com.dorlavia.mobile.office.flowmg.model.ReceiveUnit;
import com.dorlavia.mobile.office.flowmg.utils.DataUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.CountDownLatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Apply for a flow: the apply tab, the form, FileChooser and the upload, receive units, submit. */
public class ApplyTest extends AppTest {

	/** A file on the mounted SD card, where FileChooser starts. */
	private static File file(String name, String content) throws IOException {
		// The storage state must read as mounted before the external directory is used, because
		// FileChooser begins browsing from that directory.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File f = new File(Environment.getExternalStorageDirectory(), name);
		// The parent may not exist yet in a fresh Robolectric sandbox, so it is created before the
		// stream opens.
		f.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(f);
		out.write(content.getBytes("UTF-8"));
		out.close();
		return f;
	}

	/** Opens FileChooser from the form as its button does, ticks the named files and hands them back; returns the chooser. */
	private static FileChooser choose(FlowApplyDetailActivity form, String... names) {
		form.findViewById(R.id.bt_choose_file).performClick();
		// Taking the next started-for-result intent also removes it from the shadow's queue, so a
		// later choose call sees only its own launch.
		Intent intent = shadowOf(form).getNextStartedActivityForResult().intent;
		FileChooser chooser = Robolectric.buildActivity(FileChooser.class, intent).setup().get();
		ListView files = (ListView) chooser.findViewById(R.id.lv_files);
		for (String name : names) {
			View row = rowOf(withText(files, name), files);
			// A list position is the child's index plus the first visible position; using the raw
			// child index would pick the wrong row once the list has scrolled.
			files.performItemClick(row, files.indexOfChild(row) + files.getFirstVisiblePosition(), 0);
		}
		chooser.findViewById(R.id.bt_edit).performClick();
		ShadowActivity shadow = shadowOf(chooser);
		// Robolectric does not send a finished activity's result back by itself, so the chooser's
		// result code and intent are handed to the form by hand.
		shadowOf(form).receiveResult(intent, shadow.getResultCode(), shadow.getResultIntent());
		return chooser;
	}

	private static void uploaded(final FlowApplyDetailActivity form, final String name) {
		waitFor("the upload of " + name, new Check() {
			public boolean ok() {
				// The upload runs in the background; the form puts the file name into
				// tv_apply_file only once it has finished, so the test polls for that text rather
				// than sleeping.
				return name.equals(text(form, R.id.tv_apply_file));
			}
		});
	}

	private static void submitted(FlowApplyDetailActivity form) {
		form.findViewById(R.id.tv_confirm).performClick();
		finished(form);
		// The confirmation toast is read only after the form finishes, so it is the toast raised
		// by the successful submit and not an earlier validation message.
		assertEquals("申请已提交", toast());
	}

	@Test
	public void applyFromTheApplyTab() throws Exception {
		login("zhang", "zhang123");
		file("manual.doc", "user manual v2");
		// The my-applications tab is opened before the apply tab so that it is alive to reload
		// when the submit is announced, which the wait below depends on.
		final FragmentActivity lists = tab("flowlist");
		final FragmentActivity tab = tab("flowapply");
		waitFor("the policies", new Check() {
			public boolean ok() {
				// The policies load asynchronously, so the test waits for one known policy name
				// before checking the group headers.
				return withText(tab.getWindow().getDecorView(), "图纸解密") != null;
			}
		});
		View root = tab.getWindow().getDecorView();
		assertNotNull(withText(root, "转换流程(1)"));
		assertNotNull(withText(root, "外发流程(1)"));
		// The groups with no policies for this user are not listed at all, rather than being shown
		// with a zero count.
		assertNull(withText(root, "传送流程(1)"));
		assertNull(withText(root, "离线流程(1)"));
		// 展开转换流程，点它的策略
		ExpandableListView groups = (ExpandableListView) tab.findViewById(R.id.elv_apply);
		View group = rowOf(withText(groups, "转换流程(1)"), groups);
		groups.performItemClick(group, groups.indexOfChild(group) + groups.getFirstVisiblePosition(), 0);
		// Expanding a group only queues the child rows; idling the main looper lays them out so
		// the policy text can be found.
		shadowOf(Looper.getMainLooper()).idle();
		((View) withText(tab.getWindow().getDecorView(), "文档格式转换").getParent()).performClick();
		Intent intent = shadowOf(tab).getNextStartedActivity();
		assertEquals("8", intent.getStringExtra("flowpolicyId"));

		FlowApplyDetailActivity form = form(intent, R.id.ll_apply_key);
		assertEquals("文档格式转换(转换流程)", text(form, R.id.tv_title));
		// A conversion flow shows the file level choice and hides the receive units; an outgoing
		// flow is the reverse.
		assertEquals(View.VISIBLE, form.findViewById(R.id.ll_apply_file_level).getVisibility());
		assertEquals(View.GONE, form.findViewById(R.id.ll_apply_receive_unit).getVisibility());
		choose(form, "manual.doc");
		uploaded(form, "manual.doc");
		((Spinner) form.findViewById(R.id.sp_apply_key)).setSelection(1);
		((Spinner) form.findViewById(R.id.sp_apply_file_level)).setSelection(2);
		type(form, R.id.et_apply_title, "手册转换");
		type(form, R.id.et_apply_reason, "新版");
		// The spinner positions 1 and 2 come back from the server below as "2" and "3". In these
		// spinners, therefore, the stored value is the position plus one.
		submitted(form);

		// 我的申请收到 applysuccess 后重新加载
		waitFor("the new flow in my applications", new Check() {
			public boolean ok() {
				return withText(lists.getWindow().getDecorView(), "手册转换") != null;
			}
		});
		// Index 0 is taken because the newest application is listed first.
		FlowDetailEntry flow = DataUtils.queryFlowDetailInfo(ids("flowcurrentapply").get(0), "0");
		assertEquals("新版", flow.taskInfo.appcontent);
		assertEquals("2", flow.taskInfo.my_tokey);
		assertEquals("3", flow.taskInfo.mj_tofilelevel);
		assertEquals("manual.doc", flow.attachements.get(0).ofilename);
		// "14" is the byte length of "user manual v2" in UTF-8: 4 + 1 + 6 + 1 + 2.
		assertEquals("14", flow.attachements.get(0).filesize);
	}

	/** Opens the add screen from the form, ticks the given rows of the recent units and hands them back. */
	private static void addUnits(FlowApplyDetailActivity form, int... rows) {
		form.findViewById(R.id.bt_add_unit).performClick();
		Intent addIntent = shadowOf(form).getNextStartedActivityForResult().intent;
		FlowApplyAddUnitActivity add = Robolectric.buildActivity(FlowApplyAddUnitActivity.class, addIntent).setup().get();
		final ListView recent = (ListView) add.findViewById(R.id.lv_receive_unit);
		// Exactly two recent units are expected from the server, so the row indexes passed in must
		// be 0 or 1.
		waitFor("the recent units", () -> recent.getChildCount() == 2);
		for (int row : rows) {
			// The click goes to the row's inner ll_receive_unit view, which is the view that
			// toggles the tick, and not to the list item.
			recent.getChildAt(row).findViewById(R.id.ll_receive_unit).performClick();
		}
		add.findViewById(R.id.tv_confirm).performClick();
		shadowOf(form).receiveResult(addIntent, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
	}

	/** A unit added and changed in the modify screen, then both added: the form keeps the change, the server each unit's own values. */
	@Test
	public void outgoingWithModifiedUnits() throws Exception {
		login("li", "li123456");
		file("part2.dwg", "part outline v2");
		FlowApplyDetailActivity form = form(new Intent(app, FlowApplyDetailActivity.class)
				.putExtra("flowpolicyId", "9").putExtra("flowType", "图纸外发(外发流程)"), R.id.ll_apply_receive_unit);
		choose(form, "part2.dwg");
		uploaded(form, "part2.dwg");
		form.findViewById(R.id.tv_confirm).performClick();
		// A submit with a file but no receive unit is refused, and the form stays open.
		assertEquals("请添加接收单位", toast());

		addUnits(form, 0);
		assertEquals("接收单位（1）", text(form, R.id.tv_receive_unit));

		// 修改华东机械：不绑定 MAC，换水印
		ListView units = (ListView) form.findViewById(R.id.lv_receive_unit);
		// The unit list is laid out only after the looper runs, and until then getChildAt(0) would
		// return null.
		shadowOf(Looper.getMainLooper()).idle();
		units.getChildAt(0).findViewById(R.id.ll_receive_unit).performClick();
		Intent modifyIntent = shadowOf(form).getNextStartedActivityForResult().intent;
		assertEquals("华东机械", ((ReceiveUnit) modifyIntent.getSerializableExtra("unit")).corpname);
		ReceiveUnitModifyActivity modify = Robolectric.buildActivity(ReceiveUnitModifyActivity.class, modifyIntent).setup().get();
		final ListView macs = (ListView) modify.findViewById(R.id.lv_mac_address);
		// The MAC list arrives from the server, so the bind checkbox is toggled only after its
		// adapter exists.
		waitFor("the MAC addresses", new Check() {
			public boolean ok() {
				return macs.getAdapter() != null;
			}
		});
		modify.findViewById(R.id.cb_bind_mac).performClick();
		modify.findViewById(R.id.tv_water_mark_lib).performClick();
		// The watermark library opens as a popup window, not an activity, so it is reached through
		// the application's shadow.
		PopupWindow popup = shadowOf(app).getLatestPopupWindow();
		final ListView marks = (ListView) popup.getContentView().findViewById(R.id.lv_items);
		waitFor("the watermarks", new Check() {
			public boolean ok() {
				return marks.getAdapter() != null;
			}
		});
		// A null view is accepted here because only the position, the second watermark, matters to
		// the selection handler.
		marks.performItemClick(null, 1, 1);
		modify.findViewById(R.id.tv_confirm).performClick();
		shadowOf(form).receiveResult(modifyIntent, shadowOf(modify).getResultCode(), shadowOf(modify).getResultIntent());
		// Both recent rows are added after the first unit was already on the form, yet the count
		// is 2: adding a unit that is already present does not duplicate it.
		addUnits(form, 0, 1);
		assertEquals("接收单位（2）", text(form, R.id.tv_receive_unit));
		((CheckBox) form.findViewById(R.id.cb_merge_all_files)).setChecked(true);
		submitted(form);

		FlowDetailEntry flow = DataUtils.queryFlowDetailInfo(ids("flowcurrentapply").get(0), "0");
		// The file level spinner was never touched, so "1" is the value stored for its default
		// position.
		assertEquals("1", flow.taskInfo.mj_tofilelevel);
		assertEquals(2, flow.receiveUnits.size());
		ReceiveUnit first = flow.receiveUnits.get(0), second = flow.receiveUnits.get(1);
		assertEquals("华东机械", first.corpname);
		// The unticked MAC binding and the watermark picked in the modify screen are what the
		// server stores for the modified unit.
		assertEquals("0", first.boundmac);
		assertEquals("", first.state1);
		assertEquals("1", first.boundpwd);
		assertEquals("机密水印", first.watermarkname);
		assertEquals("南方设计院", second.corpname);
		assertEquals("可打印", second.templatename);
		assertEquals("1", second.permitprint);
		assertEquals("无", second.watermarkname);
	}

	/** The policy's suffixes filter FileChooser; a new upload removes the temp file it replaces; no file, no submit. */
	@Test
	public void suffixFilterAndReplacedUpload() throws Exception {
		// The allowed suffixes mix a bare "dwg" with a dotted ".pdf". The test shows that both
		// forms are accepted and that the match ignores case, because "b.PDF" is listed.
		server.set("FlowAllowEDSUFFIX", "dwg,.pdf");
		login("zhang", "zhang123");
		file("a.dwg", "drawing a");
		file("b.PDF", "document b");
		file("c.txt", "text c");
		FlowApplyDetailActivity form = form(new Intent(app, FlowApplyDetailActivity.class)
				.putExtra("flowpolicyId", "7").putExtra("flowType", "图纸解密(解密流程)"), R.id.ll_apply_mail);
		form.findViewById(R.id.tv_confirm).performClick();
		// The check for a file runs before any other field check, so an empty form gets this
		// message first.
		assertEquals("请选择申请文件", toast());

		FileChooser chooser = choose(form, "a.dwg");
		View files = chooser.findViewById(R.id.lv_files);
		assertNotNull(withText(files, "b.PDF"));
		assertNull(withText(files, "c.txt"));
		uploaded(form, "a.dwg");
		// The temporary name of the first upload is kept so that, after the replacement, the test
		// can check that it no longer exists on the server.
		String first = guidOf(form);
		choose(form, "b.PDF");
		uploaded(form, "b.PDF");
		// 被替换的临时文件已删除，新的还在
		assertEquals("0", DataUtils.deleteUploadFile(first));
		type(form, R.id.et_mail_receive, "buyer@client.example");
		submitted(form);
		FlowDetailEntry flow = DataUtils.queryFlowDetailInfo(ids("flowcurrentapply").get(0), "0");
		// No title was typed, so the server stores the uploaded file's name as the title.
		assertEquals("b.PDF", flow.taskInfo.title);
		assertEquals("buyer@client.example", flow.taskInfo.mail_address);
		// Only the second file remains attached, because the replacement does not add to the first
		// upload.
		assertEquals(1, flow.attachements.size());
	}

	@Test
	public void applyTabWithoutPower() {
		login("wang", "wang1234");
		FragmentActivity tab = tab("flowapply");
		assertEquals("您没有申请流程的权限", toast());
		// Without the apply permission the tab shows a toast and loads no policies.
		assertFalse(withText(tab.getWindow().getDecorView(), "图纸解密") != null);
	}

	@Test
	public void leavingTheApplyTabWhileItsListLoads() {
		login("zhang", "zhang123");
		// the list task waits in AsyncTask's queue until the tab is closed
		final CountDownLatch left = new CountDownLatch(1);
		// AsyncTask's serial executor runs one task at a time, so this blocker keeps the tab's
		// list task waiting in the queue until the latch opens.
		AsyncTask.SERIAL_EXECUTOR.execute(() -> { try { left.await(); } catch (InterruptedException e) { } });
		Robolectric.buildActivity(FlowContainerActivity.class,
				new Intent(app, FlowContainerActivity.class).putExtra("type", "flowapply")).setup().pause().stop().destroy();
		left.countDown();
		final boolean[] done = {false};
		// A second marker task runs only after every task queued before it, so its flag proves the
		// list task has finished.
		AsyncTask.SERIAL_EXECUTOR.execute(() -> done[0] = true);
		waitFor("the list task", () -> done[0]);
		// Idling the main looper lets the finished task's main-thread callback run before the
		// check that no toast appeared.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(toast());
	}

	private static String guidOf(Activity form) throws Exception {
		// The private field is read by reflection, and the non-empty check ensures that a
		// completed upload has set it.
		java.lang.reflect.Field f = FlowApplyDetailActivity.class.getDeclaredField("fileguidname");
		f.setAccessible(true);
		String guid = (String) f.get(form);
		assertTrue(guid.length() > 0);
		return guid;
	}
}
