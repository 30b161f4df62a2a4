/*
 * Drives the flow screens end to end under Robolectric against the test server that AppTest
 * provides. Each test logs in, may add applications through DataUtils on a worker thread, and
 * opens a tab's activity. It then waits through waitFor until the list of the pager's current page
 * shows the expected titles or row count. Helpers find that list by walking the view tree, read
 * the titles between the header and footer rows, and fake touches for long presses and drags.
 * approveAs and post change server state with raw HTTP, outside the app. Constrants.limit is a
 * static shared by every test, so it is reset after each one.
 */
package com.dorlavia.mobile.office.flowmg;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.dorlavia.mobile.office.flowmg.activities.FlowContainerActivity;
import com.dorlavia.mobile.office.flowmg.activities.FlowDetailActivity;
import com.dorlavia.mobile.office.flowmg.activities.FlowSearchActivity;
import com.dorlavia.mobile.office.flowmg.activities.MainActivity;
import com.dorlavia.mobile.office.flowmg.activities.Set_DisplayNumActivity;
import com.dorlavia.mobile.office.flowmg.fragment.FlowApplyFragment;
import com.dorlavia.mobile.office.flowmg.fragment.FlowFragment;
import com.dorlavia.mobile.office.flowmg.fragment.FlowListFragment;
import com.dorlavia.mobile.office.flowmg.fragment.SystemSettingFragment;
import com.dorlavia.mobile.office.flowmg.model.FlowListEntry;
import com.dorlavia.mobile.office.flowmg.model.FlowType;
import com.dorlavia.mobile.office.flowmg.utils.Constrants;
import com.dorlavia.mobile.office.flowmg.utils.DataUtils;
import com.dorlavia.mobile.office.flowmg.view.RefreshableListView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main tabs, the flow lists, move to history and delete, search, page size (issue 5). */
public class FlowListTest extends AppTest {

	/** The page size is a static of the app; the next test starts with the default again. */
	@After
	public void defaultPageSize() {
		// 10 is the value the page-size screen shows first, and the showsCount calls in the other
		// tests expect pages of this size.
		Constrants.limit = 10;
	}

	/** The list of the page the pager shows now (pages are laid out in their order). */
	static RefreshableListView shownList(View root) {
		// Depth-first order, so index i is pager page i only while the pages' views are laid out
		// in page order.
		List<RefreshableListView> lists = new ArrayList<RefreshableListView>();
		lists(root, lists);
		View pager = root.findViewById(R.id.pager);
		// Without a pager the first list found is used. A current item past the lists found gives
		// null, which the waiting checks count as not shown yet.
		int i = pager == null ? 0 : ((android.support.v4.view.ViewPager) pager).getCurrentItem();
		return i < lists.size() ? lists.get(i) : null;
	}

	private static void lists(View v, List<RefreshableListView> out) {
		// A RefreshableListView's own children are not searched, so a list nested inside one is
		// not collected.
		if (v instanceof RefreshableListView) {
			out.add((RefreshableListView) v);
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				lists(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}

	static List<String> titles(ListView lv) {
		List<String> titles = new ArrayList<String>();
		// Header rows at the start and footer rows at the end are skipped, so only entries are
		// read. Each entry must be a FlowListEntry.Task or the cast fails.
		for (int i = lv.getHeaderViewsCount(); i < lv.getCount() - lv.getFooterViewsCount(); i++) {
			titles.add(((FlowListEntry.Task) lv.getItemAtPosition(i)).title);
		}
		return titles;
	}

	/** Waits until the shown page lists the given titles. */
	static RefreshableListView shows(final Activity a, final String... expected) {
		waitFor("the list " + Arrays.toString(expected), new Check() {
			public boolean ok() {
				RefreshableListView lv = shownList(a.getWindow().getDecorView());
				// List equality compares position by position, so the titles must also come in the
				// expected order. A hidden list counts as not shown.
				return lv != null && lv.getVisibility() == View.VISIBLE && titles(lv).equals(Arrays.asList(expected));
			}
		});
		// The list is looked up again after the wait, so the caller gets the one that passed the
		// check.
		return shownList(a.getWindow().getDecorView());
	}

	static RefreshableListView showsCount(final Activity a, final int count) {
		waitFor(count + " rows", new Check() {
			public boolean ok() {
				RefreshableListView lv = shownList(a.getWindow().getDecorView());
				// Only the number of entries is checked here, not which entries they are.
				return lv != null && lv.getVisibility() == View.VISIBLE && titles(lv).size() == count;
			}
		});
		return shownList(a.getWindow().getDecorView());
	}

	/** A finger held on the row of the given title and lifted, then the menu item, then the confirm dialog's OK. */
	static void longPress(ListView lv, String title, int item) {
		// The touch point is the vertical middle of the row holding the title, at a fixed x of
		// 100.
		View row = rowOf(withText(lv, title), lv);
		float y = row.getTop() + row.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y, 0));
		// Holding the finger for one second of main-looper time passes the long-press timeout, so
		// the up event ends a long press and not a click.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		lv.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 100, y, 0));
		// The menu is the ListView inside the dialog now showing. The tests pass item 0 or 1, for
		// example 0 to move a current flow to history and 1 to delete it.
		ListView menu = find(dialog().getWindow().getDecorView(), ListView.class);
		menu.performItemClick(menu.getChildAt(item), item, item);
		((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/** A finger drag from y0 to y1 on the view. */
	static void drag(View v, float y0, float y1) {
		long t = SystemClock.uptimeMillis();
		// All events share the down time t, so they form one gesture.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y0, 0));
		for (int k = 1; k <= 10; k++) {
			// Ten moves, 100 ms apart, cover the distance in equal steps. From 300 to 100 the
			// finger goes to 280, 260, … 100, and it lifts at t+2000.
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + k * 100, MotionEvent.ACTION_MOVE, 100, y0 + (y1 - y0) * k / 10, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, 100, y1, 0));
	}

	/** n more applications of the logged-in user, through the app's own submit call. */
	static void apply(final int n) {
		// A one-element array lets the worker thread report the end to the check, because the
		// anonymous classes can only capture final locals.
		final boolean[] done = {false};
		// The submits run on their own thread while the main thread polls in waitFor until all n
		// are done.
		new Thread() {
			public void run() {
				for (int i = 0; i < n; i++) {
					// Only the first field ("7") and index 8, the title, are filled, so the
					// applications are titled 申请0 to 申请(n-1). The later ones come first in the
					// lists.
					DataUtils.submitFlowApply(new String[]{"7", "", "", "", "", "", "", "", "申请" + i, "", "", "", "", "", "", ""},
							new String[20]);
				}
				done[0] = true;
			}
		}.start();
		waitFor("applications", new Check() {
			public boolean ok() {
				return done[0];
			}
		});
	}

	/** Another user approves the flow in a session of their own (the server's protocol, outside the app). */
	private void approveAs(String user, String pwd, String taskId) {
		try {
			// The login form post returns the session cookie, which the approve call then sends.
			String cookie = post("/handler/Login.ashx", "loginname=" + user + "&loginpwd=" + pwd + "&domaincheck=0", null);
			// %7C is a URL-encoded '|' that follows the task id.
			post("/handler/FlowManager.ashx", "operatetype=flowapprovehandler&result=1&taskid=" + taskId + "%7C", cookie);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private String post(String path, String form, String cookie) throws Exception {
		// Each request goes to the test server's root URL and is a POST, because setDoOutput is
		// true.
		java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(server.rootUrl() + path).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		if (cookie != null) {
			c.setRequestProperty("Cookie", cookie);
		}
		c.getOutputStream().write(form.getBytes("UTF-8"));
		// With the \A delimiter, Scanner returns the whole body as one token.
		String body = new java.util.Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next();
		// The server's success flag is accepted as either a number or a string. On failure the
		// body becomes the assertion message.
		assertTrue(body, body.contains("\"success\":1") || body.contains("\"success\":\"1\""));
		String set = c.getHeaderField("Set-Cookie");
		// Only the name=value part before the first ';' is kept. Without a Set-Cookie header, the
		// cookie passed in is returned unchanged.
		return set == null ? cookie : set.split(";")[0];
	}

	@Test
	public void mainShowsThreeTabsAndOffersTheUpdate() {
		login("zhang", "zhang123");
		// With the server reporting version 9.9, MainActivity shows the update dialog that the
		// next line waits for.
		server.set("androidflowversion", "9.9");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitDialog(app.getString(R.string.software_update));
		TabHost tabs = (TabHost) main.findViewById(R.id.tabhost);
		String[] types = {"flowlist", "flowapply", "set"};
		int[] labels = {R.string.tv_main_tab_flow_list_main, R.string.tv_main_tab_flow_apply, R.string.tv_main_tab_flow_set};
		Class<?>[] shown = {FlowListFragment.class, FlowApplyFragment.class, SystemSettingFragment.class};
		// The list tab is the one shown at start.
		assertEquals("flowlist", tabs.getCurrentTabTag());
		// Robolectric's TabHost runs no child activity of an ActivityGroup: each tab's intent is started here.
		for (int i = 0; i < 3; i++) {
			TabHost.TabSpec spec = shadowOf(tabs).getSpecByTag(types[i]);
			assertNotNull(withText(shadowOf(spec).getIndicatorAsView(), main.getString(labels[i])));
			Intent content = shadowOf(spec).getContentAsIntent();
			// Each tab's intent is started by hand in a FlowContainerActivity, which must host the
			// fragment matching that tag at android.R.id.content.
			FragmentActivity tab = Robolectric.buildActivity(FlowContainerActivity.class, content).setup().get();
			assertEquals(shown[i], tab.getSupportFragmentManager().findFragmentById(android.R.id.content).getClass());
		}
	}

	@Test
	public void listPagesReloadsAndOpensTheDetail() {
		login("zhang", "zhang123");
		// The nine new applications plus this user's three existing flows make 12 entries. The
		// first page of 10 is therefore full, with 申请8 at its top.
		apply(9);
		FragmentActivity a = tab("flowlist");
		RefreshableListView lv = showsCount(a, Constrants.limit);
		assertEquals("申请8", titles(lv).get(0));
		// scrolled to the end: the next page
		lv.setSelection(lv.getCount() - 1);
		// Idling lets the list settle at its last row before the drag starts.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// Dragging up from 300 to 100 at the end of the list starts loading the next page.
		drag(lv, 300, 100);
		// 12 rows means the second page added the last two entries, and the oldest, 设计图纸解密, is
		// last.
		lv = showsCount(a, 12);
		assertEquals("设计图纸解密", titles(lv).get(11));
		// pulled down: the first page again
		lv.setSelection(0);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// Dragging down from 50 to 450 at the top is the pull-to-refresh, which loads only the
		// first page again.
		drag(lv, 50, 450);
		lv = showsCount(a, Constrants.limit);

		// Position 1 is the first entry, because position 0 is the header row. That is why 申请8 is
		// expected in the detail intent.
		lv.performItemClick(lv.getChildAt(1), 1, 1);
		Intent detail = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(FlowDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("申请8", ((FlowListEntry.Task) detail.getSerializableExtra("taskEntry")).title);
		assertEquals("CURRENT_APPLY", detail.getStringExtra("flowType"));
		// the flow changed meanwhile; the detail returns RESULT_OK and the list reloads
		final boolean[] done = {false};
		new Thread() {
			public void run() {
				// The server-side data is changed directly, so the reload triggered by the
				// detail's result has something different to show.
				DataUtils.deleteFlowItem("0", "1001", "申请0");
				done[0] = true;
			}
		}.start();
		waitFor("the change", new Check() {
			public boolean ok() {
				return done[0];
			}
		});
		// RESULT_OK from the detail is what makes the list reload.
		shadowOf(a).receiveResult(detail, Activity.RESULT_OK, new Intent());
		lv = showsCount(a, Constrants.limit);
		// The reloaded first page has lost 申请0 and still contains 报价图纸外寄.
		assertTrue(!titles(lv).contains("申请0") && titles(lv).contains("报价图纸外寄"));
	}

	@Test
	public void scrollEndLoadsTheWholeNextPage() {
		login("zhang", "zhang123");
		apply(9);
		FragmentActivity a = tab("flowlist");
		showsCount(a, Constrants.limit);
		for (Fragment f : a.getSupportFragmentManager().getFragments()) {
			// scrollEnd is called only on the fragment of the current-apply page, the page this
			// tab shows.
			if (f instanceof FlowFragment && ((FlowFragment) f).getFlowType() == FlowType.CURRENT_APPLY) {
				((FlowFragment) f).scrollEnd();
			}
		}
		// The order is 申请8…申请0 (0–8), then 报价图纸外寄, 说明书转换 and 设计图纸解密, so index 10 is 说明书转换.
		assertEquals("说明书转换", titles(showsCount(a, 12)).get(10));
	}

	@Test
	public void pagesFollowThePowerAndTrialTitle() {
		login("li", "li123456");
		FragmentActivity a = tab("flowlist");
		// li's first page lists one flow.
		shows(a, "样件图纸外发");
		for (String t : new String[]{"我的申请", "待我审批", "申请历史", "审批历史"}) {
			// li has all four pages: current applications, pending approvals, application history
			// and approval history.
			assertNotNull(t, withText(a.findViewById(R.id.indicator), t));
		}
		withText(a.findViewById(R.id.indicator), "待我审批").performClick();
		shows(a, "设计图纸解密");
		withText(a.findViewById(R.id.indicator), "审批历史").performClick();
		shows(a, "报价图纸外寄", "旧图纸解密", "说明书转换");
		assertEquals(View.VISIBLE, a.findViewById(R.id.iv_search).getVisibility());
		// The search icon and the plain list title are what li sees. admin, checked next, gets the
		// trial title instead.
		assertEquals(a.getString(R.string.tv_main_tab_flow_list), ((TextView) a.findViewById(R.id.tv_title)).getText().toString());

		login("admin", "admin123");
		a = tab("flowlist");
		assertEquals(a.getString(R.string.tv_main_tab_flow_list_trial), ((TextView) a.findViewById(R.id.tv_title)).getText().toString());

		login("wang", "wang1234");
		a = tab("flowlist");
		shows(a, "样件图纸外发");
		assertNotNull(withText(a.findViewById(R.id.indicator), "审批历史"));
		// withText gives null when no indicator has the text, so wang has the approval history
		// page but no application page.
		assertEquals(null, withText(a.findViewById(R.id.indicator), "我的申请"));
	}

	@Test
	public void longPressMovesToHistoryOrDeletes() {
		login("zhang", "zhang123");
		FragmentActivity a = tab("flowlist");
		RefreshableListView lv = shows(a, "报价图纸外寄", "说明书转换", "设计图纸解密");
		// still in approval: the server refuses the move
		longPress(lv, "设计图纸解密", 0);
		waitToast(R.string.msg_foward_flow_error);
		longPress(lv, "说明书转换", 0);
		waitToast(R.string.msg_foward_flow_success);
		// After the successful move, 说明书转换 leaves the current list.
		lv = shows(a, "报价图纸外寄", "设计图纸解密");
		// finished: deleting from the current list is refused by the app
		longPress(lv, "报价图纸外寄", 1);
		waitToast(R.string.msg_delete_flow_error2);
		// approved meanwhile by li: the server refuses the delete
		approveAs("li", "li123456", "101");
		longPress(lv, "设计图纸解密", 1);
		waitToast(R.string.msg_delete_flow_error_2);
		// Both refused actions leave the current list as it was.
		shows(a, "报价图纸外寄", "设计图纸解密");

		withText(a.findViewById(R.id.indicator), "申请历史").performClick();
		lv = shows(a, "旧图纸解密", "说明书转换");
		// In the history list, item 0 deletes.
		longPress(lv, "旧图纸解密", 0);
		waitToast(R.string.msg_delete_flow_success);
		shows(a, "说明书转换");
	}

	@Test
	public void searchFindsAndDeletes() {
		login("zhang", "zhang123");
		FragmentActivity a = tab("flowlist");
		shows(a, "报价图纸外寄", "说明书转换", "设计图纸解密");
		withText(a.findViewById(R.id.indicator), "申请历史").performClick();
		shows(a, "旧图纸解密");
		a.findViewById(R.id.iv_search).performClick();
		FlowSearchActivity search = next(a, FlowSearchActivity.class);
		// Searching with an empty field only shows the alert toast.
		search.findViewById(R.id.iv_search).performClick();
		assertEquals(search.getString(R.string.msg_flow_search_alert), toast());
		((EditText) search.findViewById(R.id.et_search)).setText("图纸");
		search.findViewById(R.id.iv_search).performClick();
		RefreshableListView lv = shows(search, "旧图纸解密");
		longPress(lv, "旧图纸解密", 0);
		// The long press must not also count as a click that opens the detail.
		assertNull(shadowOf(search).peekNextStartedActivity()); // the press opened no detail under the menu
		waitToast(R.string.msg_delete_flow_success);
		// With no titles given, shows waits for a visible list with no entries.
		shows(search);
	}

	/** A pull-up whose page fails to come is asked again by the next pull-up: no page is skipped. */
	@Test
	public void searchPullUpAfterAFailureSkipsNoPage() {
		login("zhang", "zhang123");
		// Eleven applications all match "申请", so the search gives a full first page of 10 and one
		// more on the second page.
		apply(11);
		FlowSearchActivity search = Robolectric.buildActivity(FlowSearchActivity.class,
				new Intent(app, FlowSearchActivity.class).putExtra("flowType", "CURRENT_APPLY")).setup().get();
		((EditText) search.findViewById(R.id.et_search)).setText("申请");
		search.findViewById(R.id.iv_search).performClick();
		RefreshableListView lv = showsCount(search, Constrants.limit);
		String root = Constrants.ROOT_URL;
		// Port 1 on the local host is unreachable, so the next page request fails.
		Constrants.ROOT_URL = "http://127.0.0.1:1"; // the server can't be reached
		lv.setSelection(lv.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		drag(lv, 300, 100); // the pull-up starts within the drag
		// The list state returning to 0 is taken as the failed load being over.
		waitFor("the failed pull-up", () -> lv.getListState() == 0);
		Constrants.ROOT_URL = root;
		drag(lv, 300, 100);
		// The second pull-up must ask for page two again, whose only row is the oldest
		// application, 申请0. If it asked for page three, the list would stay at 10 rows.
		assertEquals("申请0", titles(showsCount(search, 11)).get(10));
	}

	@Test
	public void pageSizeIsCheckedStoredAndUsed() {
		login("zhang", "zhang123");
		apply(9);
		FragmentActivity set = tab("set");
		set.findViewById(R.id.ll_displaynum).performClick();
		Set_DisplayNumActivity num = next(set, Set_DisplayNumActivity.class);
		EditText field = (EditText) num.findViewById(R.id.displaynum_set);
		assertEquals("10", field.getText().toString());
		// Each value is refused with the same toast: one below 10, a non-number, a leading zero,
		// and an empty field.
		for (String bad : new String[]{"9", "1a", "012", ""}) {
			field.setText(bad);
			num.findViewById(R.id.displynumsure).performClick();
			assertEquals(bad, num.getString(R.string.page_num_big_10), toast());
		}
		field.setText("20");
		num.findViewById(R.id.displynumsure).performClick();
		// Valid input gives the success toast and closes the screen.
		assertEquals(num.getString(R.string.success_show) + 20 + num.getString(R.string.items), toast());
		assertTrue(num.isFinishing());
		assertEquals(20, Constrants.limit);
		// The new size is both set in the static and saved in the preferences under flowpagelimit.
		assertEquals(20, prefs().getInt("flowpagelimit", 0));
		FragmentActivity list = tab("flowlist");
		// With 20 per page, all 12 of the user's entries come in the first load.
		showsCount(list, 12);
	}
}
