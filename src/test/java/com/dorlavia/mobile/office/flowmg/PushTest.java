/*
 * Checks push handling: the bind result is registered with the server or unregistered from it, an
 * arrival raises the launcher badge that MainActivity clears, and a notification click starts the
 * splash in a new task. Each test begins logged in, as a stored login followed by the splash's
 * auto-login would leave things. Outcomes are read from the receiver's log lines, the stored ids,
 * the badge count and the started intent.
 */
package com.dorlavia.mobile.office.flowmg;

import android.content.Intent;
import android.os.Looper;

import com.baidu.android.pushservice.PushConstants;
import com.dorlavia.mobile.office.flowmg.activities.MainActivity;
import com.dorlavia.mobile.office.flowmg.activities.SplashActivity;
import com.dorlavia.mobile.office.flowmg.application.MobileApplication;
import com.dorlavia.mobile.office.flowmg.receiver.MyPushMessageReceiver;
import com.dorlavia.mobile.office.flowmg.utils.PrefUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Push: the bind result registered with the server, arrivals setting the launcher badge, clicks opening the app. */
public class PushTest extends AppTest {

	@Before
	public void login() {
		// as an earlier login left it (LoginActivity.saveLoginStatu), then SplashActivity's auto-login
		PrefUtils.saveLoginStatu(app, "li", "li123456", "0", "", false, false, "李四");
		// Runs after the stored login status above, the order in which the splash's auto-login
		// finds it.
		login("li", "li123456");
	}

	@Test
	public void bindResultIsRegisteredOrUnregisteredWithTheServer() {
		Robolectric.buildActivity(MainActivity.class).setup();
		// The bind with the server is seen only through this exact log message under the
		// receiver's tag.
		waitFor("the bind with the server", () -> logged("baidu push bind middle serve success"));
		// Both the user id and the channel id are stored once the bind is done.
		String[] ids = PrefUtils.getUseridAndChannelId(app);
		assertFalse(ids[0].isEmpty());
		assertFalse(ids[1].isEmpty());

		// push turned off in the settings: the next start unregisters the same ids
		PrefUtils.saveBaiduBindStatu(app, false);
		// With push switched off, initialising again unregisters; the stored channel id is the one
		// from the bind.
		MobileApplication.InitBaiduPush();
		waitFor("the unbind with the server", () -> logged("unbind success"));
		assertEquals(ids[1], PrefUtils.getUseridAndChannelId(app)[1]);
	}

	@Test
	public void arrivalSetsTheBadgeAndMainActivityClearsIt() {
		// The badge checks below depend on a launcher that accepts badges.
		launcherTakesBadges();

		// An arrival sets the badge to 1, and starting MainActivity clears it to 0.
		push(PushConstants.ACTION_NOTIFICATION_ARRIVED);
		assertEquals(1, badge());
		Robolectric.buildActivity(MainActivity.class).setup();
		assertEquals(0, badge());
	}

	@Test
	public void clickOpensTheAppAtSplash() {
		push(PushConstants.ACTION_RECEIVER_NOTIFICATION_CLICK);
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(SplashActivity.class.getName(), intent.getComponent().getClassName());
		// The click starts the splash from outside an activity, with FLAG_ACTIVITY_NEW_TASK set.
		assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
		started(splash);
	}

	/** The push service's broadcast to the app's package. */
	private void push(String action) {
		// Addressed to the app's own package, so the broadcast reaches this app's receiver.
		Intent intent = new Intent(action).setPackage(app.getPackageName());
		intent.putExtra(PushConstants.EXTRA_NOTIFICATION_TITLE, "流程审批");
		intent.putExtra(PushConstants.EXTRA_NOTIFICATION_CONTENT, "您有新的待审批流程");
		app.sendBroadcast(intent);
		// Idling runs the receiver before the caller reads the badge or the started intent.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static boolean logged(String message) {
		// Only exact matches among the messages logged under the receiver's tag count.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(MyPushMessageReceiver.TAG)) {
			if (message.equals(item.msg)) {
				return true;
			}
		}
		return false;
	}
}
