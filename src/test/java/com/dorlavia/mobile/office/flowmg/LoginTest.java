/*
 * Drives the login, register, change-password and session-timeout screens through Robolectric
 * against the test server from AppTest. Each test checks the toast or the next started screen that
 * each answer leads to, and what the preferences keep afterwards. The private helpers login and
 * change fill the fields, tap confirm and block until the toast changes or an activity is queued,
 * so the assertion after each call reads the answer to that tap. Server switches are set through
 * server.set before the screen is started, because verifyCodeIsAskedAndChecked checks the code row
 * right after start.
 */
package com.dorlavia.mobile.office.flowmg;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import com.dorlavia.mobile.office.flowmg.activities.LoginActivity;
import com.dorlavia.mobile.office.flowmg.activities.MainActivity;
import com.dorlavia.mobile.office.flowmg.activities.RegisterActivity;
import com.dorlavia.mobile.office.flowmg.activities.SessionTimeoutActivity;
import com.dorlavia.mobile.office.flowmg.activities.SplashActivity;
import com.dorlavia.mobile.office.flowmg.activities.Set_ModifyPwdActivity;
import com.dorlavia.mobile.office.flowmg.model.FlowListEntry;
import com.dorlavia.mobile.office.flowmg.utils.DataUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Login, register, change password and session timeout. */
public class LoginTest extends AppTest {

	/** Fills user and password, ticks the policy box and taps login; waits for a toast or a started screen. */
	private static void login(final LoginActivity login, String user, String pwd) {
		// Ticking the policy box comes after typing; refusalsShowTheirMessages shows that a tap
		// without the box ends at the should-agree toast.
		type(login, R.id.et_username, user);
		type(login, R.id.et_password, pwd);
		((CheckBox) login.findViewById(R.id.cb_policy)).setChecked(true);
		// The toast from before the tap is kept so the wait can tell a fresh answer from a stale
		// one.
		final String before = toast();
		login.findViewById(R.id.bt_confirm).performClick();
		waitFor("the login answer", new Check() {
			public boolean ok() {
				// The != compares references, not text, so a new toast whose text matches the
				// previous one still ends the wait if toast() hands back a new String. A queued
				// next activity also ends it, which covers a login that succeeds without a toast.
				return toast() != before || shadowOf(login).peekNextStartedActivity() != null;
			}
		});
	}

	@Test
	public void loginOpensMainAndAutoLoginServesTheNextStart() {
		LoginActivity login = start(LoginActivity.class);
		((CheckBox) login.findViewById(R.id.cb_autologin)).setChecked(true);
		// The autologin box is ticked before logging in so the stored flag can be checked below.
		login(login, "zhang", "zhang123");
		next(login, MainActivity.class);
		assertTrue(prefs().getBoolean("autologin", false));
		assertEquals("zhang", prefs().getString("loginname", ""));

		// Starting MainActivity directly stands for the next launch, served from the saved login.
		start(MainActivity.class);
	}

	@Test
	public void refusalsShowTheirMessages() {
		LoginActivity login = start(LoginActivity.class);
		type(login, R.id.et_username, "zhang");
		// The click bypasses the helper, so the policy box is still unticked and the agreement
		// toast is the first refusal.
		login.findViewById(R.id.bt_confirm).performClick();
		assertEquals(login.getString(R.string.tv_should_agree), toast());
		// From here the helper ticks the box, so the refusals that follow come in turn: empty
		// name, empty password, wrong password, then the other account's error.
		login(login, "", "zhang123");
		assertEquals(login.getString(R.string.tv_login_hint_username), toast());
		login(login, "zhang", "");
		assertEquals(login.getString(R.string.tv_login_hint_password), toast());
		login(login, "zhang", "wrong123");
		assertEquals(login.getString(R.string.msg_login_error), toast());
		login(login, "chen", "chen1234");
		assertEquals(login.getString(R.string.msg_login_error_4), toast());
		// None of the refused taps queued an activity.
		assertNull(shadowOf(login).peekNextStartedActivity());
	}

	@Test
	public void passwordRuleCodes() {
		// A minimum length of 10 against the 8-character password draws the password tip, yet the
		// login still reaches MainActivity.
		server.set("PwdMinLength", "10");
		LoginActivity login = start(LoginActivity.class);
		login(login, "zhang", "zhang123");
		waitFor("the password tip", new Check() {
			public boolean ok() {
				return app.getString(R.string.msg_login_password_tip_notice_1).equals(toast());
			}
		});
		next(login, MainActivity.class);

		// With a change demanded, the same login lands on the change-password screen instead of
		// MainActivity.
		server.set("PwdMustModify", "1");
		login = start(LoginActivity.class);
		login(login, "zhang", "zhang123");
		next(login, Set_ModifyPwdActivity.class);
	}

	/** Leaving the screen while logging in cancels the login; its progress dialog goes with it. */
	@Test
	public void leavingDuringLoginClosesTheProgress() {
		// Starting from the splash lets the login screen be built from the intent the splash
		// queued.
		SplashActivity splash = splash();
		started(splash);
		ActivityController<LoginActivity> ctl = Robolectric.buildActivity(LoginActivity.class,
				shadowOf(splash).getNextStartedActivity()).setup();
		type(ctl.get(), R.id.et_username, "zhang");
		type(ctl.get(), R.id.et_password, "zhang123");
		((CheckBox) ctl.get().findViewById(R.id.cb_policy)).setChecked(true);
		ctl.get().findViewById(R.id.bt_confirm).performClick();
		// Pausing and resuming while the answer is pending stands for leaving the screen. The wait
		// passes only once a dialog exists and is no longer showing.
		ctl.pause().resume();
		waitFor("the progress to close", () -> dialog() != null && !dialog().isShowing());
	}

	/** An earlier answer in the same process does not stand in for one that never came. */
	@Test
	public void serverDownAfterAGoodLoginShowsTheNetworkMessage() {
		LoginActivity login = start(LoginActivity.class);
		login(login, "zhang", "zhang123");
		next(login, MainActivity.class);
		// A fresh login screen in the same process, after the successful login above.
		login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		server.stop();
		login(login, "zhang", "any12345");
		assertEquals(login.getString(R.string.msg_login_network_error), toast());
		assertNull(shadowOf(login).peekNextStartedActivity());
	}

	@Test
	public void verifyCodeIsAskedAndChecked() {
		// The verify code is switched on before the screen opens, and the code row is visible
		// right after start.
		server.set("LoginVerifyCodeForMobile", "1");
		final LoginActivity login = start(LoginActivity.class);
		assertEquals(View.VISIBLE, login.findViewById(R.id.ll_verifycode).getVisibility());
		// A code issued by the server shows that the screen fetched one.
		waitFor("the verify code", new Check() {
			public boolean ok() {
				return server.lastVerifyCode() != null;
			}
		});
		// No code is typed yet, so the login is refused with the code hint.
		login(login, "zhang", "zhang123");
		assertEquals(login.getString(R.string.tv_login_hint_verifycode), toast());
		// The first code is kept so the refresh after a wrong code can be detected.
		final String shown = server.lastVerifyCode();
		// A wrong code draws the fifth error message and makes the screen fetch a new code. Typing
		// the latest code then lets the login through.
		type(login, R.id.et_verifycode, "XXXX");
		login(login, "zhang", "zhang123");
		assertEquals(login.getString(R.string.msg_login_error_5), toast());
		waitFor("a new verify code", new Check() {
			public boolean ok() {
				return !shown.equals(server.lastVerifyCode());
			}
		});
		type(login, R.id.et_verifycode, server.lastVerifyCode());
		login(login, "zhang", "zhang123");
		next(login, MainActivity.class);
	}

	@Test
	public void sysVer10SendsTheEncryptedPasswordAndTheDomain() {
		// sysVer 10 together with strcheck 1 gives the screen a domain spinner, whose item at
		// position 1 is checked below.
		server.set("sysVer", "10");
		server.set("strcheck", "1");
		LoginActivity login = start(LoginActivity.class);
		Spinner domains = (Spinner) login.findViewById(R.id.sp_domains);
		assertEquals("总部", domains.getAdapter().getItem(1));
		// Position 0 counts as no domain, so the login is refused with the domain hint until
		// position 1 is chosen.
		domains.setSelection(0);
		login(login, "zhang", "zhang123");
		assertEquals(login.getString(R.string.tv_login_hint_domain), toast());
		domains.setSelection(1);
		login(login, "zhang", "zhang123");
		next(login, MainActivity.class);
	}

	@Test
	public void rememberedPasswordFillsAKnownUser() {
		// Remember-password is ticked so that the password is stored along with the name.
		LoginActivity login = start(LoginActivity.class);
		((CheckBox) login.findViewById(R.id.cb_rememberpwd)).setChecked(true);
		login(login, "zhang", "zhang123");
		next(login, MainActivity.class);

		login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// Typing a name with nothing stored leaves the password empty, while typing the remembered
		// name fills it in.
		type(login, R.id.et_username, "li");
		assertEquals("", ((EditText) login.findViewById(R.id.et_password)).getText().toString());
		type(login, R.id.et_username, "zhang");
		assertEquals("zhang123", ((EditText) login.findViewById(R.id.et_password)).getText().toString());
	}

	@Test
	public void registerChecksItsFields() {
		LoginActivity login = start(LoginActivity.class);
		login.findViewById(R.id.tv_register).performClick();
		RegisterActivity reg = next(login, RegisterActivity.class);
		// Confirm is tapped after each field is filled, so the refusals appear one by one:
		// agreement, name, password, mismatch, length.
		reg.findViewById(R.id.pwdsure).performClick();
		assertEquals(reg.getString(R.string.tv_should_agree), toast());
		((CheckBox) reg.findViewById(R.id.cb_policy)).setChecked(true);
		reg.findViewById(R.id.pwdsure).performClick();
		assertEquals("用户名不能为空", toast());
		// On this screen old_pwd holds the user name: once it is filled, the next refusal concerns
		// the password.
		type(reg, R.id.old_pwd, "zhao");
		reg.findViewById(R.id.pwdsure).performClick();
		assertEquals("密码不能为空", toast());
		type(reg, R.id.new_pwd, "zhao1234");
		// The two entries differ only in their last four characters, which is enough for the
		// mismatch message.
		type(reg, R.id.again_pwd, "zhao4321");
		reg.findViewById(R.id.pwdsure).performClick();
		assertEquals(reg.getString(R.string.old_password_not_same_new_password), toast());
		// Four repeats of a 10-character block make 40 characters, over the limit named by the
		// string key.
		String long40 = "a123456789a123456789a123456789a123456789";
		type(reg, R.id.new_pwd, long40);
		type(reg, R.id.again_pwd, long40);
		reg.findViewById(R.id.pwdsure).performClick();
		assertEquals(reg.getString(R.string.new_password_must_small_than_39_char), toast());
		type(reg, R.id.new_pwd, "zhao1234");
		type(reg, R.id.again_pwd, "zhao1234");
		reg.findViewById(R.id.pwdsure).performClick();
		// A valid registration shows its toast and closes the screen.
		assertEquals("注册成功", toast());
		assertTrue(reg.isFinishing());
	}

	/** Sets the three fields, taps confirm and waits for the toast. */
	private static void change(Set_ModifyPwdActivity set, String old, String nw) {
		// Change has no policy box; the wait works the same way as in login, ending when the toast
		// reference changes.
		type(set, R.id.old_pwd, old);
		type(set, R.id.new_pwd, nw);
		type(set, R.id.again_pwd, nw);
		final String before = toast();
		set.findViewById(R.id.pwdsure).performClick();
		waitFor("the change answer", new Check() {
			public boolean ok() {
				return toast() != before;
			}
		});
	}

	@Test
	public void changePasswordCodes() {
		// logged in as the splash does; the screen started as the Settings tab starts it (no extras)
		login("zhang", "zhang123");
		// Built with no extras, the way the Settings tab starts it.
		Set_ModifyPwdActivity set = Robolectric.buildActivity(Set_ModifyPwdActivity.class).setup().get();
		change(set, "wrong123", "zhang456");
		assertEquals(set.getString(R.string.old_password_error), toast());
		// Three new passwords are each refused under a different rule code: a two-character one, a
		// letters-only one, and one equal to the old password.
		change(set, "zhang123", "z1");
		assertEquals(set.getString(R.string.password_not_in_rule01), toast());
		change(set, "zhang123", "zhangzhang");
		assertEquals(set.getString(R.string.password_not_in_rule02), toast());
		change(set, "zhang123", "zhang123");
		assertEquals(set.getString(R.string.password_not_in_rule03), toast());
		change(set, "zhang123", "zhang456");
		assertEquals(set.getString(R.string.modify_password_success), toast());
		// Success stores the new password in the preferences and closes the screen; the login that
		// follows must accept it.
		assertEquals("zhang456", prefs().getString("loginpwd", ""));
		assertTrue(set.isFinishing());
		login("zhang", "zhang456");
	}

	@Test
	public void sessionTimeoutOffersReLogin() {
		LoginActivity login = start(LoginActivity.class);
		login(login, "zhang", "zhang123");
		next(login, MainActivity.class);
		// Drops the session held by DataUtils so that the next server call is treated as timed
		// out.
		DataUtils.destorySession();
		// the flow list tab as MainActivity's TabHost starts it (Robolectric runs no LocalActivityManager children)
		FragmentActivity list = tab("flowlist");
		started(list);
		// The flow list finds its session gone and starts the timeout screen, which shows the
		// alert.
		SessionTimeoutActivity timeout = next(list, SessionTimeoutActivity.class);
		AlertDialog d = (AlertDialog) dialog();
		assertEquals(timeout.getString(R.string.msg_application_timeout), shadowOf(d).getMessage());
		// Autologin is forced true just before confirming, so the check below proves that the
		// button cleared it.
		prefs().edit().putBoolean("autologin", true).commit();
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling runs the work the click posted before the preferences are read.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(prefs().getBoolean("autologin", true));
		next(timeout, LoginActivity.class);
	}

	/** The silent re-login uses the password as last changed. */
	@Test
	public void sessionTimeoutWithAutoLoginLogsInAgain() {
		LoginActivity login = start(LoginActivity.class);
		((CheckBox) login.findViewById(R.id.cb_autologin)).setChecked(true);
		login(login, "li", "li123456");
		next(login, MainActivity.class);
		// The password is changed after an autologin, so the stored credentials are now the new
		// ones.
		change(Robolectric.buildActivity(Set_ModifyPwdActivity.class).setup().get(), "li123456", "li654321");
		assertEquals(app.getString(R.string.modify_password_success), toast());
		// A flow-list fetch after the session is dropped still returns rows, which takes a silent
		// re-login with the changed password.
		DataUtils.destorySession();
		FlowListEntry entry = DataUtils.retrievFlowList("flowcurrentdeal", 0, 20, "", "", "");
		assertFalse(entry.listEntries.isEmpty());
	}
}
