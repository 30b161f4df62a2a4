/*
 * The start (a stand-in for a device): starts the office-workflow server's replacement, points the app's server
 * setting at it the way the app's own setting code stores it, starts the manifest's launcher activity under
 * Robolectric and prints what the screen shows. Run by the README's start command; not one of the tests.
 */
package flowmng.device;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dorlavia.mobile.office.flowmg.utils.PrefUtils;

import flowmng.server.FlowServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LaunchApp {

	@Test
	public void launch() throws Exception {
		int port = Integer.parseInt(System.getProperty("flowmng.port", "0"));
		FlowServer server = FlowServer.start(port);
		try {
			Application app = RuntimeEnvironment.getApplication();
			PrefUtils.setHttpOrHttps(app, "http");
			PrefUtils.saveIpPortConfig(app, "127.0.0.1", String.valueOf(server.port()), "");
			System.out.println("server: http://127.0.0.1:" + server.port() + "/");

			Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
					.setPackage(app.getPackageName());
			List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(launcher, 0);
			String name = found.get(0).activityInfo.name;
			@SuppressWarnings("unchecked")
			Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(name);
			Activity activity = Robolectric.buildActivity(type, launcher).setup().get();
			shadowOf(android.os.Looper.getMainLooper()).idle();
			print(activity);
		} finally {
			server.stop();
		}
	}

	/** Prints the activity's screen and every dialog showing over it. */
	public static void print(Activity activity) {
		StringBuilder out = new StringBuilder("== screen: " + activity.getClass().getSimpleName() + "\n");
		dump(activity.getWindow().getDecorView(), "  ", out);
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.isShowing()) {
				out.append("== dialog\n");
				dump(dialog.getWindow().getDecorView(), "  ", out);
			}
		}
		System.out.print(out);
	}

	private static void dump(View view, String indent, StringBuilder out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			CharSequence shown = text.getText();
			if (shown.length() == 0 && view instanceof EditText && text.getHint() != null) {
				shown = "(" + text.getHint() + ")";
			}
			if (shown.length() > 0) {
				out.append(indent).append('[').append(view.getClass().getSimpleName()).append("] ")
						.append(shown).append('\n');
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				dump(group.getChildAt(i), indent, out);
			}
		}
	}
}
