/*
 * Covers sending a flow's files by mail from its detail screen, and the screens that list, add,
 * modify and delete mail sender accounts, through Robolectric against the test server.
 * openMailFlow logs in and opens a flow whose detail shows the send-mail section. Each test then
 * chooses files, taps send, and waits for the dialog or toast that the server's answer leads to.
 * Child screens are built from the intents their parent queued, and their results are handed back
 * to the parent through the Robolectric shadows.
 */
package com.dorlavia.mobile.office.flowmg;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.dorlavia.mobile.office.flowmg.activities.FlowDetailActivity;
import com.dorlavia.mobile.office.flowmg.activities.FlowMailDetailActivity;
import com.dorlavia.mobile.office.flowmg.activities.FlowMailSetActivity;
import com.dorlavia.mobile.office.flowmg.model.FlowListEntry;
import com.dorlavia.mobile.office.flowmg.model.FlowType;
import com.dorlavia.mobile.office.flowmg.model.MailInfo;
import com.dorlavia.mobile.office.flowmg.utils.DataUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sending a flow's files by mail from its detail, and the mail accounts screens. */
public class MailTest extends AppTest {

	/** zhang's flow 105 (waiting to send mail), opened as FlowFragment.onItemClick opens it. */
	private FlowDetailActivity openMailFlow() {
		// Every mail test starts from this login and this flow, which carries the send-mail
		// section checked below.
		login("zhang", "zhang123");
		FlowDetailActivity detail = openDetail("flowcurrentapply", FlowType.CURRENT_APPLY, "105").get();
		assertEquals(View.VISIBLE, detail.findViewById(R.id.ll_send_mail).getVisibility());
		return detail;
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	@Test
	public void sendWithTypedPassword() {
		final FlowDetailActivity detail = openMailFlow();
		// Two sender accounts are offered; position 1 is the one with no stored password, so
		// sending has to ask for it.
		Spinner senders = (Spinner) detail.findViewById(R.id.sp_choose_mail_receiver);
		assertEquals(2, senders.getCount());
		senders.setSelection(1); // zhang.s@corp.example keeps no password
		// Idling lets the spinner's selection take effect before send is tapped.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		click(detail, R.id.bt_choose_all);
		click(detail, R.id.bt_send_mail);
		// The password dialog is told apart from other dialogs by its et_password field.
		waitFor("password dialog", new Check() {
			public boolean ok() {
				return dialog() instanceof AlertDialog && dialog().isShowing()
						&& dialog().findViewById(R.id.et_password) != null;
			}
		});
		AlertDialog pwd = (AlertDialog) dialog();
		// The dialog comes prefilled with the chosen sender's account.
		assertEquals("zhang.s@corp.example", ((EditText) pwd.findViewById(R.id.et_account)).getText().toString());
		((EditText) pwd.findViewById(R.id.et_password)).setText("secret");
		// Ticking the box is what the final check on the same account's remembered flag relies on.
		pwd.findViewById(R.id.cb_rememberpw).performClick();
		pwd.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitToast(R.string.msg_flow_detail_send_mail_success);
		// A successful send closes the detail with RESULT_OK.
		assertTrue(detail.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
		// the ticked box had the password remembered
		assertEquals("1", DataUtils.retrivelMailList().mailEntries.get(1).flowisrememberpwd);
	}

	/** No file chosen: asks for one. A send the server refuses offers to finish the flow, which finishes it. */
	@Test
	public void failedSendFinishesFlow() {
		final FlowDetailActivity detail = openMailFlow();
		click(detail, R.id.bt_send_mail);
		// Sending with no file chosen is refused with the choose-a-file toast and shows no dialog.
		assertEquals(app.getString(R.string.check_file_for_mail), toast());
		// the chosen sender account is deleted meanwhile (Settings → mail accounts)
		assertEquals("1", DataUtils.flowSetDeleteMail("1"));
		// Files are now chosen, but the sender account has been deleted, so the server refuses the
		// send.
		click(detail, R.id.bt_choose_all);
		click(detail, R.id.bt_send_mail);
		// The finish-flow dialog is the one without a password field.
		waitFor("finish dialog", new Check() {
			public boolean ok() {
				return dialog() instanceof AlertDialog && dialog().isShowing() && dialog().findViewById(R.id.et_password) == null;
			}
		});
		((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitToast(R.string.msg_flow_detail_finish_flow_success);
		assertTrue(detail.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
		// the flow left the current list
		for (FlowListEntry.Task t : DataUtils.retrievFlowList("flowcurrentapply", 0, 20, "", "", "").listEntries) {
			// A task 105 that is still listed must carry taskstate "1"; every other task passes.
			assertTrue(!"105".equals(t.taskId) || "1".equals(t.taskstate));
		}
	}

	/** Waits for the accounts list to show the given number of rows (its footer not counted). */
	private static void rows(FlowMailSetActivity set, final int n) {
		// The count leaves out footer views, so n = 2 means two accounts even though the list also
		// holds an empty footer row.
		final ListView list = (ListView) set.findViewById(R.id.lv_mails);
		waitFor(n + " mail rows", new Check() {
			public boolean ok() {
				return list.getAdapter() != null && list.getAdapter().getCount() - list.getFooterViewsCount() == n;
			}
		});
		// populateItems lays out the rows so that getChildAt can reach them.
		shadowOf(list).populateItems();
	}

	/** From the detail: list, add, modify, delete an account; back returns the list as mailInfo to the spinner. */
	@Test
	public void mailAccountsFromDetail() {
		FlowDetailActivity detail = openMailFlow();
		click(detail, R.id.bt_setmail);
		// The screen is taken from the for-result intent so that its request code can be returned
		// to the detail at the end.
		ShadowActivity.IntentForResult toSet = shadowOf(detail).getNextStartedActivityForResult();
		ActivityController<FlowMailSetActivity> setCtl = Robolectric.buildActivity(FlowMailSetActivity.class, toSet.intent).setup();
		FlowMailSetActivity set = setCtl.get();
		rows(set, 2);
		// the empty footer row below the last account opens nothing
		ListView list = (ListView) set.findViewById(R.id.lv_mails);
		// Queued starts are cleared first, so a null below proves that the tap on position 2 (the
		// footer while two accounts exist) started nothing.
		shadowOf(set).clearNextStartedActivities();
		list.performItemClick(list.getChildAt(2), 2, 2);
		assertNull(shadowOf(set).getNextStartedActivity());

		// add
		click(set, R.id.bt_add_mail);
		// The add screen closes on success; pause and resume then stand for coming back to the
		// list, which reloads with three rows.
		FlowMailDetailActivity add = next(set, FlowMailDetailActivity.class);
		type(add, R.id.et_email_address, "zhang@home.example");
		type(add, R.id.et_account_name, "zh");
		type(add, R.id.et_smtp_address, "smtp.home.example");
		type(add, R.id.et_email_port, "25");
		click(add, R.id.bt_add);
		waitToast(R.string.tv_mail_detail_add_success);
		assertTrue(add.isFinishing());
		setCtl.pause().resume();
		rows(set, 3);

		// modify the new one (third row)
		list.performItemClick(list.getChildAt(2), 2, 2);
		// With three accounts, position 2 is now the added account instead of the footer.
		FlowMailDetailActivity edit = next(set, FlowMailDetailActivity.class);
		assertEquals("zhang@home.example", ((EditText) edit.findViewById(R.id.et_email_address)).getText().toString());
		type(edit, R.id.et_smtp_address, "mail.home.example");
		click(edit, R.id.bt_modify);
		waitToast(R.string.tv_mail_detail_modify_success);
		setCtl.pause().resume();
		final ListView shown = list;
		// Each check repopulates the rows, since the row showing host and port joined by a colon
		// arrives only after the reload.
		waitFor("the modified row", new Check() {
			public boolean ok() {
				shadowOf(shown).populateItems();
				return withText(shown, "mail.home.example:25") != null;
			}
		});

		// delete it
		list.performItemClick(list.getChildAt(2), 2, 2);
		// Deleting asks for confirmation first; after it the list drops back to two rows.
		FlowMailDetailActivity del = next(set, FlowMailDetailActivity.class);
		click(del, R.id.bt_delete);
		((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitToast(R.string.tv_mail_detail_delete_success);
		setCtl.pause().resume();
		rows(set, 2);

		// back hands the list to the detail's sender spinner
		Spinner senders = (Spinner) detail.findViewById(R.id.sp_choose_mail_receiver);
		// The old adapter is kept to show that the result replaces it rather than updating it in
		// place.
		Object before = senders.getAdapter();
		click(set, R.id.iv_back);
		assertTrue(set.isFinishing());
		// Back returns the list of accounts as the mailInfo extra.
		MailInfo info = (MailInfo) shadowOf(set).getResultIntent().getSerializableExtra("mailInfo");
		assertEquals(2, info.mailEntries.size());
		// The result is delivered to the detail by hand, with the request code it was started
		// with.
		shadowOf(detail).callOnActivityResult(toSet.requestCode,
				shadowOf(set).getResultCode(), shadowOf(set).getResultIntent());
		assertTrue(before != senders.getAdapter());
		assertEquals(2, senders.getCount());
	}
}
