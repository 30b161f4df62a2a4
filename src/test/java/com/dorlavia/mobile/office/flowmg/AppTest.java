package com.dorlavia.mobile.office.flowmg;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dorlavia.mobile.office.flowmg.activities.FlowApplyDetailActivity;
import com.dorlavia.mobile.office.flowmg.activities.FlowContainerActivity;
import com.dorlavia.mobile.office.flowmg.activities.FlowDetailActivity;
import com.dorlavia.mobile.office.flowmg.activities.SplashActivity;
import com.dorlavia.mobile.office.flowmg.activities.StartActivity;
import com.dorlavia.mobile.office.flowmg.model.FlowListEntry;
import com.dorlavia.mobile.office.flowmg.model.FlowType;
import com.dorlavia.mobile.office.flowmg.model.UserInfo;
import com.dorlavia.mobile.office.flowmg.utils.DataUtils;
import com.dorlavia.mobile.office.flowmg.utils.PrefUtils;
import com.dorlavia.mobile.office.flowmg.utils.StringUtils;

import flowmng.server.FlowServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Base of the jobs' tests: the server replacement on a free port, the app's server setting pointed at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	protected FlowServer server;
	protected Application app;

	@Before
	public void startServer() throws Exception {
		server = FlowServer.start(0);
		app = RuntimeEnvironment.getApplication();
		PrefUtils.setHttpOrHttps(app, "http");
		PrefUtils.saveIpPortConfig(app, "127.0.0.1", String.valueOf(server.port()), "");
		PrefUtils.initIPConfig(app);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Runs the main looper until the condition holds, letting background work finish. */
	protected static void waitFor(String what, Check check) {
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (check.ok()) {
				return;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		fail("timed out waiting for " + what);
	}

	protected interface Check {
		boolean ok();
	}

	/** Starts the activity that the given one started last, as the app would. */
	protected static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("no activity started", intent);
		if (!type.getName().equals(intent.getComponent().getClassName())) {
			fail("started " + intent.getComponent().getClassName() + ", not " + type.getName());
		}
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	protected static Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	/** The view of the given text in a view tree, or null. */
	protected static View withText(View root, String text) {
		if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
			return root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View found = withText(((ViewGroup) root).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The first view of the given type in a view tree, or null. */
	protected static <T> T find(View v, Class<T> type) {
		if (type.isInstance(v)) {
			return type.cast(v);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T t = find(((ViewGroup) v).getChildAt(i), type);
				if (t != null) {
					return t;
				}
			}
		}
		return null;
	}

	/** The list row holding a view. */
	protected static View rowOf(View v, ListView list) {
		while (v.getParent() != list) {
			v = (View) v.getParent();
		}
		return v;
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	protected static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	protected static void waitToast(final String text) {
		waitFor("toast " + text, () -> text.equals(toast()));
	}

	protected static void waitToast(int text) {
		waitToast(RuntimeEnvironment.getApplication().getString(text));
	}

	/** Waits for a shown dialog holding the given text. */
	protected static void waitDialog(final String text) {
		waitFor("a dialog with " + text,
				() -> dialog() != null && dialog().isShowing() && withText(dialog().getWindow().getDecorView(), text) != null);
	}

	protected static void finished(final Activity a) {
		waitFor("the screen to close", a::isFinishing);
	}

	/** Waits until the activity has started another one. */
	protected static void started(final Activity from) {
		waitFor("an activity started by " + from.getClass().getSimpleName(),
				() -> shadowOf(from).peekNextStartedActivity() != null);
	}

	protected SharedPreferences prefs() {
		return android.preference.PreferenceManager.getDefaultSharedPreferences(app);
	}

	/** A later start (first run done): StartActivity → SplashActivity. */
	protected SplashActivity splash() {
		app.getSharedPreferences("share", Context.MODE_PRIVATE).edit().putBoolean("isFirstRun", false).commit();
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		assertTrue(start.isFinishing());
		return next(start, SplashActivity.class);
	}

	/** A later start, and the screen Splash opens. */
	protected <T extends Activity> T start(Class<T> opens) {
		SplashActivity splash = splash();
		started(splash);
		return next(splash, opens);
	}

	/** Splash's server check and auto-login (SplashActivity.autoLoginTask), as the app does them before MainActivity. */
	protected static void login(String user, String pwd) {
		DataUtils.retrieveSoftwareInfo();
		UserInfo.getInstance().setLoginUserName(user);
		UserInfo.getInstance().setLoginPassword(pwd);
		UserInfo.getInstance().setDomainCheck("0");
		UserInfo.getInstance().setDomainName("");
		DataUtils.loginSystem(user, pwd, "0", "");
		assertEquals("1", UserInfo.getInstance().getSuccess());
	}

	/** A tab of MainActivity, started with the same intent MainActivity gives it. */
	protected static FragmentActivity tab(String type) {
		Application app = RuntimeEnvironment.getApplication();
		return Robolectric.buildActivity(FlowContainerActivity.class,
				new Intent(app, FlowContainerActivity.class).putExtra("type", type)).setup().get();
	}

	/** Ids of a flow list (operatetype as FlowFragment sends it). */
	protected static List<String> ids(String operateType) {
		List<String> ids = new ArrayList<String>();
		for (FlowListEntry.Task t : DataUtils.retrievFlowList(operateType, 0, 20, "", "", "").listEntries) {
			ids.add(t.taskId);
		}
		return ids;
	}

	/** Opens a flow's detail as FlowFragment.onItemClick does, with the task from the list, and waits for it to load. */
	protected static ActivityController<FlowDetailActivity> openDetail(String operateType, FlowType type, String taskId) {
		FlowListEntry.Task task = null;
		for (FlowListEntry.Task t : DataUtils.retrievFlowList(operateType, 0, 20, "", "", "").listEntries) {
			if (taskId.equals(t.taskId)) {
				task = t;
			}
		}
		assertNotNull("no task " + taskId + " in " + operateType, task);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FlowDetailActivity.class);
		intent.putExtra("taskEntry", task);
		intent.putExtra("flowType", type.name());
		ActivityController<FlowDetailActivity> ctl = Robolectric.buildActivity(FlowDetailActivity.class, intent).setup();
		final FlowDetailActivity detail = ctl.get();
		waitFor("the detail", () -> detail.findViewById(R.id.ll_base_info_child).getVisibility() == View.VISIBLE);
		return ctl;
	}

	/** The apply form of the given intent, once the policy has shown the given part. */
	protected static FlowApplyDetailActivity form(Intent intent, final int shownId) {
		final FlowApplyDetailActivity form = Robolectric.buildActivity(FlowApplyDetailActivity.class, intent).setup().get();
		waitFor("the apply form", () -> form.findViewById(shownId).getVisibility() == View.VISIBLE);
		return form;
	}

	/** The user's download folder of this month, where the app saves downloads. */
	protected static File monthDir(String user) {
		return new File(Environment.getExternalStorageDirectory(),
				"FlowMng/" + user + "/download/" + StringUtils.genalCurrentYearMonth());
	}

	/** A launcher that takes ShortcutBadger's default badge broadcast (the machine has none). */
	protected void launcherTakesBadges() {
		ComponentName launcher = new ComponentName("com.example.launcher", "com.example.launcher.BadgeReceiver");
		shadowOf(app.getPackageManager()).addReceiverIfNotPresent(launcher);
		shadowOf(app.getPackageManager()).addIntentFilterForReceiver(launcher, new IntentFilter(BADGE));
	}

	private static final String BADGE = "me.leolin.shortcutbadger.BADGE_COUNT_UPDATE";

	/** The count of the last badge broadcast sent to the launcher for this app. */
	protected int badge() {
		int count = -1;
		for (Intent sent : shadowOf(app).getBroadcastIntents()) {
			if (BADGE.equals(sent.getAction())
					&& app.getPackageName().equals(sent.getStringExtra("badge_count_package_name"))) {
				count = sent.getIntExtra("badge_count", -1);
			}
		}
		return count;
	}
}
