/*
 * Covers the app's start path: the first-run policy dialog of StartActivity, SplashActivity's
 * check of the configured server and where it leads, and the server settings dialog and screen.
 * Host, port and root path are written with PrefUtils.saveIpPortConfig and read back with
 * retriveIpPortConfig as an array of host, port and root, while Constrants.ROOT_URL is the base
 * URL the app builds from them. A server that cannot be reached is made by starting a FlowServer
 * with port 0 and stopping it, which leaves a port number with nothing listening. Tests that
 * switch servers check both the stored prefs and a request to the new server.
 */
package com.dorlavia.mobile.office.flowmg;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dorlavia.mobile.office.flowmg.activities.LoginActivity;
import com.dorlavia.mobile.office.flowmg.activities.MainActivityH5;
import com.dorlavia.mobile.office.flowmg.activities.Set_ServerSetActivity;
import com.dorlavia.mobile.office.flowmg.activities.SplashActivity;
import com.dorlavia.mobile.office.flowmg.activities.StartActivity;
import com.dorlavia.mobile.office.flowmg.activities.WebActivity;
import com.dorlavia.mobile.office.flowmg.model.SpVerify;
import com.dorlavia.mobile.office.flowmg.utils.Constrants;
import com.dorlavia.mobile.office.flowmg.utils.DataUtils;
import com.dorlavia.mobile.office.flowmg.utils.PrefUtils;

import flowmng.server.FlowServer;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** First run, splash and server settings. */
public class SplashTest extends AppTest {

	@Test
	public void policyLinksOpenPagesAndCancelCloses() {
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		// The policy dialog shows as soon as StartActivity starts; each of its two links opens
		// WebActivity with a local asset page and the link's own title.
		Dialog policy = dialog();
		policy.findViewById(R.id.fuwuxieyi).performClick();
		WebActivity web = next(start, WebActivity.class);
		assertEquals("file:///android_asset/flowmng_service.html", web.getIntent().getStringExtra("url"));
		assertEquals(app.getString(R.string.tv_fuwuxieyi), ((TextView) web.findViewById(R.id.tv_title)).getText().toString());
		policy.findViewById(R.id.yinsizhengce).performClick();
		web = next(start, WebActivity.class);
		assertEquals("file:///android_asset/flowmng_privatepolicy.html", web.getIntent().getStringExtra("url"));
		assertEquals(app.getString(R.string.tv_yinsizhengce), ((TextView) web.findViewById(R.id.tv_title)).getText().toString());

		// Cancel closes the app without starting anything and leaves isFirstRun unwritten, so the
		// default true is read back and the dialog will show again on the next start.
		policy.findViewById(R.id.cancel).performClick();
		assertTrue(start.isFinishing());
		assertNull(shadowOf(start).getNextStartedActivity());
		assertTrue(app.getSharedPreferences("share", Context.MODE_PRIVATE).getBoolean("isFirstRun", true));
	}

	@Test
	public void reachableServerOpensLogin() {
		SplashActivity splash = splash();
		started(splash);
		// peekNextStartedActivity leaves the intent queued so next() below can still take it.
		Intent intent = shadowOf(splash).peekNextStartedActivity();
		SpVerify verify = (SpVerify) intent.getSerializableExtra("SpVerify");
		// The SpVerify extra carries the server's software info: strcheck "0" and a list of two
		// domains.
		assertEquals("0", verify.strcheck);
		assertEquals(2, verify.strdomain.size());
		next(splash, LoginActivity.class);
	}

	@Test
	public void h5ServerOpensMainActivityH5() {
		// With FlowAppIsH5 set to "1" the splash opens MainActivityH5 instead of LoginActivity.
		server.set("FlowAppIsH5", "1");
		SplashActivity splash = splash();
		started(splash);
		assertEquals(MainActivityH5.class.getName(),
				shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void unreachableServerAsksForAnother() throws Exception {
		// Stopping the server at once leaves its port number with nothing listening, so the
		// splash's connection fails.
		FlowServer gone = FlowServer.start(0);
		gone.stop();
		PrefUtils.saveIpPortConfig(app, "127.0.0.1", String.valueOf(gone.port()), "");
		SplashActivity splash = splash();
		waitFor("the server dialog", new Check() {
			public boolean ok() {
				// The dialog is recognised by its ip field, which tells it apart from other
				// dialogs.
				return dialog() != null && dialog().isShowing() && dialog().findViewById(R.id.ip) != null;
			}
		});
		assertEquals(app.getString(R.string.msg_connect_server_error), toast());
		Dialog config = dialog();
		// The dialog comes filled with the stored port, here the stopped one; it is changed to the
		// running server with root "flow".
		assertEquals(String.valueOf(gone.port()), ((EditText) config.findViewById(R.id.port)).getText().toString());
		((EditText) config.findViewById(R.id.port)).setText(String.valueOf(server.port()));
		((EditText) config.findViewById(R.id.root)).setText("flow");
		config.findViewById(R.id.ok).performClick();
		// OK stores the new values before the splash tries again.
		assertEquals(String.valueOf(server.port()), PrefUtils.retriveIpPortConfig(app)[1]);
		assertEquals("flow", PrefUtils.retriveIpPortConfig(app)[2]);
		started(splash);
		assertEquals("http://127.0.0.1:" + server.port() + "/flow", Constrants.ROOT_URL);
		next(splash, LoginActivity.class);
	}

	@Test
	public void badPortOrRootIsRefused() {
		// 70000 is above the highest TCP port, 65535, so the splash refuses it with port_is_error,
		// keeps the dialog open and does not finish.
		PrefUtils.saveIpPortConfig(app, "127.0.0.1", "70000", "");
		SplashActivity splash = splash();
		waitFor("the port toast", new Check() {
			public boolean ok() {
				return toast() != null;
			}
		});
		assertEquals(app.getString(R.string.port_is_error), toast());
		assertTrue(dialog().isShowing());
		assertFalse(splash.isFinishing());

		// The port is valid this time, so only the space in the root "a b" is refused, with
		// contain_space.
		PrefUtils.saveIpPortConfig(app, "127.0.0.1", String.valueOf(server.port()), "a b");
		splash();
		waitFor("the root toast", new Check() {
			public boolean ok() {
				return app.getString(R.string.contain_space).equals(toast());
			}
		});
	}

	@Test
	public void serverSettingStoresANewServer() throws Exception {
		// A second server gives a different port to switch to; finally stops it even when an
		// assert fails.
		FlowServer other = FlowServer.start(0);
		try {
			SplashActivity splash = splash();
			started(splash);
			LoginActivity login = next(splash, LoginActivity.class);
			login.findViewById(R.id.set_server_ip).performClick();
			Set_ServerSetActivity set = next(login, Set_ServerSetActivity.class);
			assertEquals(String.valueOf(server.port()), ((EditText) set.findViewById(R.id.port)).getText().toString());
			((EditText) set.findViewById(R.id.port)).setText(String.valueOf(other.port()));
			set.findViewById(R.id.ok).performClick();
			finished(set);
			assertEquals(String.valueOf(other.port()), PrefUtils.retriveIpPortConfig(app)[1]);
			assertEquals("http://127.0.0.1:" + other.port() + "/", Constrants.ROOT_URL);
			other.set("strcheck", "2");
			// Reading strcheck through DataUtils after setting it on the other server shows the
			// app now talks to that server, not only that the prefs changed.
			assertEquals("2", DataUtils.retrieveSoftwareInfo().strcheck);

			// from the H5 screen (canGoBack false): no way back; saving restarts from the splash
			final Set_ServerSetActivity h5 = Robolectric.buildActivity(Set_ServerSetActivity.class,
					new Intent(app, Set_ServerSetActivity.class).putExtra("canGoBack", Boolean.FALSE)).setup().get();
			// With canGoBack false the cancel button is hidden and back is ignored, so saving is
			// the only way off this screen.
			assertEquals(View.GONE, h5.findViewById(R.id.cancel).getVisibility());
			h5.onBackPressed();
			assertFalse(h5.isFinishing());
			((EditText) h5.findViewById(R.id.port)).setText(String.valueOf(server.port()));
			h5.findViewById(R.id.ok).performClick();
			finished(h5);
			assertEquals(String.valueOf(server.port()), PrefUtils.retriveIpPortConfig(app)[1]);
			// Saving here starts over at SplashActivity, so the new server is checked from the
			// beginning.
			next(h5, SplashActivity.class);
		} finally {
			other.stop();
		}
	}
}
