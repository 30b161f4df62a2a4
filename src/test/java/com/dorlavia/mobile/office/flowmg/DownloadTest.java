/*
 * Exercises attachment download and the downloaded files screen under Robolectric, with the
 * external storage state set by hand before each test. open starts a flow detail the way the list
 * does and brings up the DownloadManagerService that the detail requests, once per test. The other
 * helpers then read the result: zip entry names, the progress notification with id 10, and the
 * Option names in the file list. The server's sysVer setting chooses between a one-request zip
 * download and a path that first asks for DWG parameters through DWGTransfromActivity and feeds
 * its result back to the detail.
 */
package com.dorlavia.mobile.office.flowmg;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.dorlavia.mobile.office.flowmg.activities.DWGTransfromActivity;
import com.dorlavia.mobile.office.flowmg.activities.DownloadFileManagerActivity;
import com.dorlavia.mobile.office.flowmg.activities.FlowDetailActivity;
import com.dorlavia.mobile.office.flowmg.model.FlowType;
import com.dorlavia.mobile.office.flowmg.service.DownloadManagerService;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Attachment download through DownloadManagerService, DWG settings, the downloaded files screen. */
public class DownloadTest extends AppTest {

	/**
	 * JUnit makes a new test instance for each test method, so this flag starts false in every
	 * test and stops a second open from building a second service.
	 */
	private boolean serviceUp;

	@Before
	public void storage() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // as on a device with storage
	}

	/** The detail opened as the list opens it, and the service it starts: created once, as the system does. */
	private ActivityController<FlowDetailActivity> open(String operateType, FlowType type, String taskId) {
		ActivityController<FlowDetailActivity> ctl = openDetail(operateType, type, taskId);
		// Reading the next started service also consumes it, so every open must find one, even
		// when the service is already running.
		Intent service = shadowOf(app).getNextStartedService();
		assertNotNull(service);
		if (!serviceUp) {
			// Only create and one start command are run; the service is never destroyed within a
			// test, so later downloads reuse this instance.
			Robolectric.buildService(DownloadManagerService.class, service).create().startCommand(0, 1);
			serviceUp = true;
		}
		return ctl;
	}

	private static List<String> entries(File zip) throws IOException {
		List<String> names = new ArrayList<String>();
		ZipFile z = new ZipFile(zip);
		// Entry names are collected in archive order, so comparing them as a list string also
		// checks their order.
		for (ZipEntry e : java.util.Collections.list(z.entries())) {
			names.add(e.getName());
		}
		z.close();
		return names;
	}

	private Notification notification() {
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Only notification id 10 is read; a null result means the download notification was
		// cancelled or never posted.
		return shadowOf(nm).getNotification(10);
	}

	/** sysVer 9: the chosen attachments come in one request, saved as a zip; the finished notification opens the files screen. */
	@Test
	public void downloadChosenAttachments() throws Exception {
		login("zhang", "zhang123");
		FlowDetailActivity detail = open("flowcurrentapply", FlowType.CURRENT_APPLY, "102").get();
		detail.findViewById(R.id.bt_download_attachement).performClick();
		// Downloading with nothing chosen is refused with a toast before any request is made.
		assertEquals(app.getString(R.string.msg_flow_detail_download_choose_file), toast());
		detail.findViewById(R.id.bt_choose_all).performClick();
		detail.findViewById(R.id.bt_download_attachement).performClick();
		waitToast(R.string.downloadsuccess);
		// The zip is named after the flow's title and placed in the user's month folder returned
		// by monthDir.
		File zip = new File(monthDir("zhang"), "说明书转换.zip");
		assertEquals("[manual.doc]", entries(zip).toString());
		// The finished notification's content intent is unwrapped from its PendingIntent to check
		// which screen it opens.
		Intent open = shadowOf(notification().contentIntent).getSavedIntent();
		assertEquals(DownloadFileManagerActivity.class.getName(), open.getComponent().getClassName());
	}

	/** sysVer 10 and a 外发 flow with a DWG: the server asks for DWG parameters, the settings screen gives them, the two-step download follows. */
	@Test
	public void dwgSettingsThenTwoStepDownload() throws Exception {
		server.set("sysVer", "10");
		login("wang", "wang1234");
		// A different user first approves flow 103, because the applicant's download is only
		// offered for an approved flow.
		ActivityController<FlowDetailActivity> approveCtl = open("flowcurrentdeal", FlowType.CURRENT_DEAL, "103");
		final FlowDetailActivity approve = approveCtl.get();
		approve.findViewById(R.id.bt_aggree).performClick();
		finished(approve);
		// The approver's detail is destroyed before the login switches, so it cannot react to the
		// new session.
		approveCtl.destroy();
		login("li", "li123456");
		final FlowDetailActivity detail = open("flowcurrentapply", FlowType.CURRENT_APPLY, "103").get();
		detail.findViewById(R.id.bt_choose_all).performClick();
		detail.findViewById(R.id.bt_download_attachement).performClick();
		waitFor("DWG settings", new Check() {
			public boolean ok() {
				// The DWG screen is peeked without consuming it, so the next line can still take
				// the same launch together with its request code.
				return shadowOf(detail).peekNextStartedActivityForResult() != null;
			}
		});
		assertEquals(app.getString(R.string.msg_flow_detail_receive_dwg_trans_title1), toast());
		ShadowActivity.IntentForResult toDwg = shadowOf(detail).getNextStartedActivityForResult();
		assertEquals(DWGTransfromActivity.class.getName(), toDwg.intent.getComponent().getClassName());
		DWGTransfromActivity dwg = Robolectric.buildActivity(DWGTransfromActivity.class, toDwg.intent).setup().get();
		((EditText) dwg.findViewById(R.id.tv_transform_dpi)).setText("0");
		dwg.findViewById(R.id.tv_confirm).performClick();
		// A DPI of 0 is rejected and the settings screen stays open, so the second confirm below
		// runs on the same activity.
		assertEquals(app.getString(R.string.msg_dwg_config_et_dpi_error), toast());
		((EditText) dwg.findViewById(R.id.tv_transform_dpi)).setText("300");
		dwg.findViewById(R.id.tv_confirm).performClick();
		assertTrue(dwg.isFinishing());
		// The typed DPI, 300, appears as the fifth value in the comma-separated parameters.
		assertEquals("0,0,0,0,300,0,0,1,0,0", shadowOf(dwg).getResultIntent().getStringExtra("dwgParams"));
		// The original request code is passed back so that the detail recognises the result as its
		// DWG request and continues with the download.
		shadowOf(detail).callOnActivityResult(toDwg.requestCode, shadowOf(dwg).getResultCode(), shadowOf(dwg).getResultIntent());
		waitToast(R.string.downloadsuccess);
		assertEquals("[part.dxf]", entries(new File(monthDir("li"), "样件图纸外发.zip")).toString());
	}

	/** No storage: says so, nothing fetched. Server gone: the failure is told and the progress notification removed. */
	@Test
	public void failedDownloadSaysSo() {
		login("zhang", "zhang123");
		FlowDetailActivity detail = open("flowcurrentapply", FlowType.CURRENT_APPLY, "102").get();
		detail.findViewById(R.id.bt_choose_all).performClick();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		detail.findViewById(R.id.bt_download_attachement).performClick();
		// The missing-storage check reports on the main thread, so the looper is idled before the
		// toast is read.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(app.getString(R.string.sd), toast());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The server is stopped only after storage is restored, so that the second attempt gets
		// past the storage check and fails on the request.
		server.stop();
		detail.findViewById(R.id.bt_download_attachement).performClick();
		waitToast(R.string.downloadfailure);
		assertNull(notification());
		// A failed download leaves no partial zip behind.
		assertFalse(new File(monthDir("zhang"), "说明书转换.zip").exists());
	}

	private static File file(File dir, String name, long modified) throws IOException {
		dir.mkdirs();
		File f = new File(dir, name);
		FileOutputStream out = new FileOutputStream(f);
		// Each file's content is its own name, so files are never empty, and the explicit modified
		// time fixes their order in the list.
		out.write(name.getBytes("UTF-8"));
		out.close();
		f.setLastModified(modified);
		return f;
	}

	private static String name(ListView list, int row) {
		// The list adapter holds Option items for both folders and files, including the ".." entry
		// used to go up.
		return ((com.dorlavia.mobile.office.flowmg.model.Option) list.getAdapter().getItem(row)).getName();
	}

	/** Settings → downloaded files: folders, files newest first, open with a viewer through the FileProvider, edit mode and delete. */
	@Test
	public void downloadedFiles() throws Exception {
		login("zhang", "zhang123");
		File month = monthDir("zhang");
		file(month, "old.zip", 1700000000000L);
		File newer = file(month, "new.zip", 1710000000000L);
		ActivityController<DownloadFileManagerActivity> ctl = Robolectric.buildActivity(DownloadFileManagerActivity.class).setup();
		DownloadFileManagerActivity files = ctl.get();
		ListView list = (ListView) files.findViewById(R.id.lv_attachements);
		// The root level shows one row, the month folder, because only that folder exists.
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(month.getName(), name(list, 0));
		shadowOf(list).performItemClick(0);
		// Inside a folder, ".." comes first and the files follow newest first, so the later
		// modified time puts new.zip above old.zip.
		assertEquals("..", name(list, 0));
		assertEquals("new.zip", name(list, 1));
		assertEquals("old.zip", name(list, 2));

		// a tap opens the file with a viewer, through the FileProvider
		shadowOf(list).performItemClick(1);
		Intent view = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("content", view.getData().getScheme());
		assertEquals("com.dorlavia.mobile.office.flowmg.fileProvider", view.getData().getAuthority());
		assertEquals("application/zip", view.getType());
		// The viewer gets a content URI from the FileProvider plus a read grant, because it cannot
		// read the app's file path directly.
		assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

		// edit: select all, cancel, select one, delete after confirming
		files.findViewById(R.id.bt_edit).performClick();
		assertEquals(View.VISIBLE, files.findViewById(R.id.ll_edit_view).getVisibility());
		files.findViewById(R.id.bt_choose_all).performClick();
		files.findViewById(R.id.bt_cancel_all).performClick();
		files.findViewById(R.id.bt_delete).performClick();
		// Choosing all and then cancelling all leaves nothing selected, so delete only shows a
		// toast.
		assertEquals(app.getString(R.string.msg_choose_file_delete), toast());
		// The shadow populates the list's child views, so getChildAt(1) returns the row for
		// new.zip.
		shadowOf(list).populateItems();
		list.performItemClick(list.getChildAt(1), 1, 1);
		files.findViewById(R.id.bt_delete).performClick();
		((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The deletion's list refresh is posted to the main looper and runs only when it is idled.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertFalse(newer.exists());
		assertTrue(new File(month, "old.zip").exists());
		// After the deletion the list holds two rows, ".." and the remaining old.zip.
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("old.zip", name(list, 1));

		// back leaves edit mode, then goes up, then closes
		files.onBackPressed();
		assertEquals(View.GONE, files.findViewById(R.id.ll_edit_view).getVisibility());
		// The second back press leaves the folder and returns to the root level, which shows the
		// month folder again.
		files.onBackPressed();
		assertEquals(month.getName(), name(list, 0));
		files.onBackPressed();
		assertTrue(files.isFinishing());
	}

	/** Edit → 全部删除: cancel keeps every file, confirm removes every one from the folder and the list. */
	@Test
	public void deleteAll() throws Exception {
		login("zhang", "zhang123");
		File month = monthDir("zhang");
		file(month, "a.zip", 1700000000000L);
		file(month, "b.zip", 1710000000000L);
		DownloadFileManagerActivity files = Robolectric.buildActivity(DownloadFileManagerActivity.class).setup().get();
		ListView list = (ListView) files.findViewById(R.id.lv_attachements);
		shadowOf(list).performItemClick(0);
		files.findViewById(R.id.bt_edit).performClick();
		files.findViewById(R.id.bt_delete_all).performClick();
		((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Cancelling the confirmation deletes nothing from the folder.
		assertEquals(2, month.list().length);
		files.findViewById(R.id.bt_delete_all).performClick();
		((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(0, month.list().length);
		// After everything is deleted the folder view keeps only its ".." row.
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("..", name(list, 0));
	}
}
