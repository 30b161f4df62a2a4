/*
 * Checks StartActivity's accept path: OK in the first-run policy dialog must write isFirstRun as
 * false, finish StartActivity and open SplashActivity, the counterpart of the cancel path in
 * SplashTest.
 */
package com.dorlavia.mobile.office.flowmg;

import android.app.Dialog;
import android.content.Context;

import com.dorlavia.mobile.office.flowmg.activities.SplashActivity;
import com.dorlavia.mobile.office.flowmg.activities.StartActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** First run: the policy dialog's OK stores the first run and opens SplashActivity. */
public class StartTest extends AppTest {

	@Test
	public void policyOkOpensSplash() {
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		Dialog policy = dialog();
		assertTrue(policy.isShowing());
		policy.findViewById(R.id.ok).performClick();
		// The default true makes a missing key fail, so OK must actually write false.
		assertFalse(app.getSharedPreferences("share", Context.MODE_PRIVATE).getBoolean("isFirstRun", true));
		assertTrue(start.isFinishing());
		next(start, SplashActivity.class);
	}
}
