/*
 * Drives the settings tab end to end under Robolectric: a login through the login screen reaches
 * MainActivity's "set" tab, and each test then clicks its rows and switches and checks the screens
 * they start, the preferences they write and the server's state. Server state is read by
 * reflection on the server object's private fields "db" and "sessions", with the bindings read
 * under the server's own lock. Push binding, unbinding and the end of a session show up at the
 * server after the click returns, so those checks go through waitFor with a Check. Each test keeps
 * an order: push must be seen bound before its switch is toggled, and a session must be seen
 * before logout is checked to end it.
 */
package com.dorlavia.mobile.office.flowmg;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.dorlavia.mobile.office.flowmg.activities.AboutActivity;
import com.dorlavia.mobile.office.flowmg.activities.DownloadFileManagerActivity;
import com.dorlavia.mobile.office.flowmg.activities.FlowMailSetActivity;
import com.dorlavia.mobile.office.flowmg.activities.LoginActivity;
import com.dorlavia.mobile.office.flowmg.activities.MainActivity;
import com.dorlavia.mobile.office.flowmg.activities.Set_DisplayNumActivity;
import com.dorlavia.mobile.office.flowmg.activities.Set_ModifyPwdActivity;
import com.dorlavia.mobile.office.flowmg.activities.Set_ServerSetActivity;
import com.dorlavia.mobile.office.flowmg.activities.WebActivity;
import com.dorlavia.mobile.office.flowmg.application.MobileApplication;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The settings tab, about, new version and logout (issue 11). */
public class SettingsTest extends AppTest {

	/** Logs in through LoginActivity's screen and returns the settings tab (as MainActivity's "set" tab). */
	private FragmentActivity loginAndSettings(boolean autoLogin) {
		// The four inputs are set before the confirm click so the login sends them; autoLogin is
		// the only input that varies between callers (false for the settings test, true for the
		// logout test).
		final LoginActivity login = start(LoginActivity.class);
		((EditText) login.findViewById(R.id.et_username)).setText("zhang");
		((EditText) login.findViewById(R.id.et_password)).setText("zhang123");
		((CheckBox) login.findViewById(R.id.cb_policy)).setChecked(true);
		((CheckBox) login.findViewById(R.id.cb_autologin)).setChecked(autoLogin);
		login.findViewById(R.id.bt_confirm).performClick();
		// The order matters: the login is first let run, then the MainActivity it started is
		// taken, and only then is the settings tab asked for.
		started(login);
		next(login, MainActivity.class);
		return tab("set");
	}

	/** The server's state: a field of the server replacement. */
	private Object serverState(String name) throws Exception {
		// getDeclaredField sees only fields declared on the server's own class, not inherited
		// ones; a wrong name throws NoSuchFieldException, which callers pass on or wrap.
		Field f = server.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(server);
	}

	/** The push bindings the server holds now. */
	private String bindings() throws Exception {
		// The server changes its state under its own lock.
		synchronized (server) {
			// The devices entry is turned to text so callers can search it for a channel key; if
			// the entry is missing, get gives null and String.valueOf turns it into the text
			// "null", which contains no key.
			return String.valueOf(((com.google.gson.JsonObject) serverState("db")).get("devices"));
		}
	}

	/** Whether the server holds a session of the user. */
	private boolean session(String user) {
		try {
			// Any reflection failure becomes a RuntimeException so the method can be called inside
			// the Check in the logout test, whose ok() throws no checked exception.
			for (Object s : ((Map<?, ?>) serverState("sessions")).values()) {
				Field f = s.getClass().getDeclaredField("user");
				f.setAccessible(true);
				if (user.equals(f.get(s))) {
					return true;
				}
			}
			return false;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private void waitBound(final String channel, final boolean bound) {
		waitFor((bound ? "bind " : "unbind ") + channel, new Check() {
			public boolean ok() {
				try {
					// The check holds when the presence of the pair equals bound, so one method
					// waits for both cases: with channel "123" and bound false it succeeds once
					// the text no longer contains "key":"123".
					return bindings().contains("\"key\":\"" + channel + "\"") == bound;
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		});
	}

	@Test
	public void settingsShowStoreAndOpen() throws Exception {
		// Turning FlowPushNotification on at the server is what makes MainActivity start push and
		// bind this device, which the push steps below rely on.
		server.set("FlowPushNotification", "1");
		FragmentActivity set = loginAndSettings(false);
		// The header shows the logged-in account's display name, the server host the app points at
		// and the page size.
		assertEquals("张三", text(set, R.id.tv_username));
		assertEquals("127.0.0.1", text(set, R.id.tv_ip));
		assertEquals("10", text(set, R.id.tv_displaynum));

		// push: MainActivity's push start bound this device; the switch unbinds and binds it again
		String channel = prefs().getString("channelId", "");
		// Waiting for the first bind keeps the switch clicks below from racing it; the channel id
		// is the one stored in prefs under channelId.
		waitBound(channel, true);
		CompoundButton push = (CompoundButton) set.findViewById(R.id.sw_push);
		assertTrue(push.isChecked());
		// Each click flips the switch, off and then on, and each is followed by a wait because the
		// binding changes at the server after the click returns.
		push.performClick();
		waitBound(channel, false);
		push.performClick();
		waitBound(channel, true);

		// opens and rows are parallel arrays: row i must start activity i, so a new row must be
		// added to both at the same index.
		Class<?>[] opens = {Set_ServerSetActivity.class, Set_DisplayNumActivity.class, Set_ModifyPwdActivity.class,
				FlowMailSetActivity.class, DownloadFileManagerActivity.class, AboutActivity.class};
		int[] rows = {R.id.ll_serverset, R.id.ll_displaynum, R.id.ll_modifypwd, R.id.ll_mail_set, R.id.ll_download_set, R.id.ll_about};
		for (int i = 0; i < rows.length; i++) {
			set.findViewById(rows[i]).performClick();
			// getNextStartedActivity also removes the intent it returns, so each pass sees only
			// the activity its own click started.
			assertEquals(opens[i].getName(), shadowOf(set).getNextStartedActivity().getComponent().getClassName());
		}

		// remember password: the next start's login screen holds it
		set.findViewById(R.id.sw_rememberpwd).performClick();
		assertTrue(prefs().getBoolean("rememberpwd", false));
		// A new LoginActivity must come up with the password typed in loginAndSettings.
		LoginActivity login = start(LoginActivity.class);
		assertEquals("zhang123", ((EditText) login.findViewById(R.id.et_password)).getText().toString());
		// auto-login: the next start logs in by itself
		set.findViewById(R.id.sw_autologin).performClick();
		assertTrue(prefs().getBoolean("autologin", false));
		// With autologin now true, this start must run without error.
		start(MainActivity.class);
	}

	@Test
	public void displayNumRefusesANumberPastInt() {
		// Built on its own, without a login, since only the screen's own input check is tested.
		Set_DisplayNumActivity set = Robolectric.buildActivity(Set_DisplayNumActivity.class).setup().get();
		// 12345678901 has 11 digits and is above Integer.MAX_VALUE (2147483647), so it cannot be
		// taken as an int; the screen must show the page_num_big_10 toast and stay open.
		type(set, R.id.displaynum_set, "12345678901");
		set.findViewById(R.id.displynumsure).performClick();
		assertEquals(set.getString(R.string.page_num_big_10), toast());
		assertFalse(set.isFinishing());
	}

	@Test
	public void aboutShowsTheVersionAndPages() {
		FragmentActivity set = tab("set");
		set.findViewById(R.id.ll_about).performClick();
		AboutActivity about = next(set, AboutActivity.class);
		// A non-empty version name keeps the next assert from passing with an empty name formatted
		// into the string.
		assertFalse(MobileApplication.APP_VERSION_NAME.isEmpty());
		assertEquals(about.getString(R.string.tv_set_about_version, MobileApplication.APP_VERSION_NAME), text(about, R.id.tv_version));
		about.findViewById(R.id.fuwuxieyi).performClick();
		Intent page = shadowOf(about).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
		// Both the service terms and the privacy policy rows open WebActivity with a local asset
		// page; the second click checks only the URL.
		assertEquals("file:///android_asset/flowmng_service.html", page.getStringExtra("url"));
		assertEquals(about.getString(R.string.tv_fuwuxieyi), page.getStringExtra("title"));
		about.findViewById(R.id.yinsizhengce).performClick();
		assertEquals("file:///android_asset/flowmng_privatepolicy.html", shadowOf(about).getNextStartedActivity().getStringExtra("url"));
	}

	@Test
	public void newVersionOffersThePackage() throws Exception {
		FragmentActivity set = tab("set");
		set.findViewById(R.id.ll_new_version).performClick();
		// With the server unchanged the check ends in the dont_update toast, which shows after the
		// click returns, so it is polled.
		waitFor("no update", new Check() {
			public boolean ok() {
				return app.getString(R.string.dont_update).equals(toast());
			}
		});

		// With 9.9 set at the server, a tab opened after it must show the test_new_version mark.
		server.set("androidflowversion", "9.9");
		final FragmentActivity again = tab("set");
		waitFor("the new version mark", new Check() {
			public boolean ok() {
				return again.findViewById(R.id.test_new_version).getVisibility() == View.VISIBLE;
			}
		});
		again.findViewById(R.id.ll_new_version).performClick();
		waitDialog(app.getString(R.string.software_update));
		((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs the work the positive button posted before the started
		// activity is read.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// canDownloadState() is false as written: the package's address is handed to a browser
		Intent browser = shadowOf(again).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		// Only the end of the address is checked because host and port change with the server's
		// port.
		assertTrue(browser.getDataString().endsWith("/handler/DownLoad.ashx?operatetype=downloadandroidflow"));
	}

	@Test
	public void logoutEndsTheSessionUnbindsAndStopsAutoLogin() throws Exception {
		server.set("FlowPushNotification", "1");
		// true, so the test can show that logout turns auto-login off again.
		FragmentActivity set = loginAndSettings(true);
		String channel = prefs().getString("channelId", "");
		waitBound(channel, true);
		// A session must exist before logout, or the later wait for its end would pass at once.
		assertTrue(session("zhang"));

		set.findViewById(R.id.bt_logout).performClick();
		LoginActivity login = next(set, LoginActivity.class);
		assertTrue(set.isFinishing());
		assertFalse(((CheckBox) login.findViewById(R.id.cb_autologin)).isChecked());
		// The default true makes a missing key fail, so logout must write autologin as false.
		assertFalse(prefs().getBoolean("autologin", true));
		// The unbind and the session's end reach the server after the click, so both are polled.
		waitBound(channel, false);
		waitFor("the session's end", new Check() {
			public boolean ok() {
				return !session("zhang");
			}
		});
		// A start of LoginActivity after logout must run without error.
		start(LoginActivity.class);
	}
}
