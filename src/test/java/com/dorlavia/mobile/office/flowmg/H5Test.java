/*
 * Checks the H5 mode. SplashActivity, told by the test server that the app is H5, opens
 * MainActivityH5, and the tests call that screen's bridge handlers with dispatchToHandler, much as
 * the page's script does. call idles the main looper and keeps the handler's reply in answer, and
 * the next call overwrites it, so each answer is read right after its call. Handlers that work off
 * the main thread, such as login and downloads, are awaited with waitFor. Results are read from
 * toasts, started activities, evaluated JavaScript, preferences and the files in the user's
 * download folder.
 */
package com.dorlavia.mobile.office.flowmg;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;
import android.view.View;
import android.webkit.WebViewClient;

import com.dorlavia.mobile.office.flowmg.activities.DownloadFileManagerActivity;
import com.dorlavia.mobile.office.flowmg.activities.MainActivityH5;
import com.dorlavia.mobile.office.flowmg.activities.Set_ServerSetActivity;
import com.dorlavia.mobile.office.flowmg.activities.SplashActivity;
import com.dorlavia.mobile.office.flowmg.application.MobileApplication;
import com.dorlavia.mobile.office.flowmg.model.UserInfo;
import com.dorlavia.mobile.office.flowmg.utils.FileUtils;
import com.dorlavia.mobile.office.flowmg.utils.IntegratedHttpClient;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.CallBackFunction;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The H5 mode: MainActivityH5 opened by SplashActivity, its page calling the app's handlers through the bridge. */
public class H5Test extends AppTest {

	private MainActivityH5 h5;
	private BridgeWebView web;
	/**
	 * Set to null before each call, and stays null if the handler never replies.
	 */
	private String answer;

	/** Splash with the server's FlowAppIsH5 "1" opens MainActivityH5. */
	private void openH5() {
		server.set("FlowAppIsH5", "1");
		final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// The splash must finish and start MainActivityH5 for the rest of the tests to run.
		finished(splash);
		h5 = next(splash, MainActivityH5.class);
		web = (BridgeWebView) h5.findViewById(R.id.webView);
		// Intents recorded so far are dropped, so later next and peek calls see only what the
		// tests trigger.
		shadowOf(h5).clearNextStartedActivities();
	}

	/** Calls a handler the way the page does; the handler's answer (if any) goes to {@link #answer}. */
	private void call(String handler, String data) {
		answer = null;
		ShadowToast.reset(); // before the handler: a quick download may end within the idle below
		web.dispatchToHandler(handler, data, new CallBackFunction() {
			public void onCallBack(String data) {
				answer = data;
			}
		});
		// Idling runs the work the handler posts to the main thread. Replies that arrive later
		// from another thread need a waitFor, as in login.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private JSONObject login(String url, String user, String pwd) throws Exception {
		// params is a JSON string nested as a value inside the call's JSON.
		String params = new JSONObject().put("loginname", user).put("loginpwd", pwd).put("domaincheck", "0").toString();
		call("oc_login", new JSONObject().put("username", user).put("passwd", pwd).put("url", url).put("params", params).toString());
		waitFor("the login answer", new Check() {
			public boolean ok() {
				return answer != null;
			}
		});
		// An empty reply means the login failed, and it is returned as null.
		return answer.isEmpty() ? null : new JSONObject(answer);
	}

	/** Waits for the download to end: the downloaded-files screen opens, or the app says it failed. */
	private void waitForDownload() {
		waitFor("the download", new Check() {
			public boolean ok() {
				// Either outcome ends the wait. The caller then asserts which of the two happened.
				return shadowOf(h5).peekNextStartedActivity() != null || "下载失败".equals(toast());
			}
		});
	}

	private static boolean isZip(File f) throws Exception {
		FileInputStream in = new FileInputStream(f);
		try {
			// A zip file begins with the bytes 'P' and 'K'. The second byte is read only if the
			// first matches.
			return in.read() == 'P' && in.read() == 'K';
		} finally {
			in.close();
		}
	}

	@Test
	public void screenLoadsPageShowsErrorPageOpensSettingsAndExitsOnRootBack() throws Exception {
		openH5();
		String page = shadowOf(web).getLastLoadedUrl();
		assertEquals(MobileApplication.Url + "/FlowMngH5/index.html", page);
		HttpURLConnection c = (HttpURLConnection) new URL(page).openConnection();
		// The page is also fetched over HTTP, to show the server really serves HTML at that
		// address.
		assertEquals(200, c.getResponseCode());
		assertTrue(c.getContentType().startsWith("text/html"));

		View errorPage = h5.findViewById(R.id.rl_error_page);
		WebViewClient client = shadowOf(web).getWebViewClient();
		// The client's callbacks are called by hand to play a page load, first one that succeeds.
		client.onPageStarted(web, page, null);
		client.onPageFinished(web, page);
		assertEquals(View.GONE, errorPage.getVisibility());
		assertEquals(View.VISIBLE, web.getVisibility());

		// a later load fails: the error page shows, and server settings open (back allowed)
		client.onPageStarted(web, page, null);
		// An error between the start and the finish of a load is what makes the error page show.
		client.onReceivedError(web, -2, "net::ERR", page);
		client.onPageFinished(web, page);
		assertEquals(View.VISIBLE, errorPage.getVisibility());
		assertEquals(app.getString(R.string.st_server_error), toast());
		// The settings screen opened by the error allows going back.
		assertTrue(next(h5, Set_ServerSetActivity.class).getIntent().getBooleanExtra("canGoBack", false));
		errorPage.performClick();
		// Tapping the error page reloads the WebView once.
		assertEquals(1, shadowOf(web).getReloadInvocations());
		call("oc_setServerInfo", "{}");
		Intent settings = shadowOf(h5).getNextStartedActivity();
		assertEquals(Set_ServerSetActivity.class.getName(), settings.getComponent().getClassName());
		assertTrue(settings.getBooleanExtra("canGoBack", false));

		// back: inside the page goes back; on a root page twice exits
		shadowOf(web).setCanGoBack(true);
		web.loadUrl(page + "#/flowdetail");
		h5.onBackPressed();
		// When the WebView can go back and the route is not a root page, the back press goes back
		// inside the page.
		assertEquals(1, shadowOf(web).getGoBackInvocations());
		web.loadUrl(page + "#/tab/flow");
		h5.onBackPressed();
		// On the root route #/tab/flow the first back press only warns, and the second exits by
		// killing the process without a goBack.
		assertEquals("再按一次退出程序", toast());
		assertFalse(ShadowProcess.wasKilled(Process.myPid()));
		h5.onBackPressed();
		assertEquals(1, shadowOf(web).getGoBackInvocations());
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void loginAndStoredData() throws Exception {
		openH5();
		JSONObject reply = login(MobileApplication.Url + "/handler/Login.ashx", "zhang", "zhang123");
		assertEquals(1, reply.getInt("success"));
		assertEquals("张三", reply.getString("UserName"));
		assertEquals("zhang", app.getSharedPreferences("FlowMng", Context.MODE_PRIVATE).getString("username", ""));
		// A successful login saves the user name both in the FlowMng preferences and in UserInfo.
		assertEquals("zhang", UserInfo.getInstance().getLoginUserName());
		// no page there: the page gets an empty answer and the app says so
		assertNull(login(MobileApplication.Url + "/handler/Nope.aspx", "zhang", "zhang123"));
		waitToast("服务器错误");

		call("oc_setData", "{\"theme\":\"blue\",\"lang\":\"CH\"}");
		// oc_getData answers with the keys it is asked for: a stored key gets its value and an
		// unknown key gets an empty string.
		call("oc_getData", "{\"theme\":\"\",\"other\":\"\"}");
		JSONObject data = new JSONObject(answer);
		assertEquals("blue", data.getString("theme"));
		assertEquals("", data.getString("other"));

		call("oc_setUserInfo", "{\"username\":\"li\",\"passwd\":\"li123456\"}");
		call("oc_setAutoLoginFlag", "{\"autoLoginFlag\":\"false\"}");
		// This call both saves deleteTime and answers with the user info and auto-login flag set
		// by the two calls before it.
		call("oc_getHostName", "{\"version\":\"2.1\",\"deleteTime\":\"7\"}");
		JSONObject info = new JSONObject(answer);
		assertEquals("li", info.getString("username"));
		assertEquals("li123456", info.getString("passwd"));
		assertEquals("false", info.getString("autoLoginFlag"));
		assertEquals("Android", info.getString("deviceType"));
		assertEquals(MobileApplication.Url, info.getString("SERVER_IP"));
		assertEquals("7", app.getSharedPreferences("FlowMng", Context.MODE_PRIVATE).getString("deleteTime", ""));
	}

	@Test
	public void downloadsGoToTheUsersMonthFolder() throws Exception {
		openH5();
		String url = MobileApplication.Url;
		login(url + "/handler/Login.ashx", "zhang", "zhang123");
		// Downloads for zhang must land in this month folder of the user.
		File dir = monthDir("zhang");

		// The fileName is URL-encoded, and the file is saved under the decoded name 说明.zip.
		call("oc_downFile", new JSONObject().put("url", url + "/handler/FlowManager.ashx?operatetype=flowlistfiledownload&taskid=102&fileids=13")
				.put("loginName", "zhang").put("fileName", "%E8%AF%B4%E6%98%8E.zip").toString());
		waitForDownload();
		assertEquals(app.getString(R.string.downloadsuccess), toast());
		next(h5, DownloadFileManagerActivity.class);
		assertTrue(isZip(new File(dir, "说明.zip")));

		// sysVer 10: the page prepares the file, the app fetches it with oc_downFile10
		server.set("sysVer", "10");
		// The test does the page's part itself: it posts to the download handler with the app's
		// shared HTTP client, and passes the reply to oc_downFile10 as data.
		HttpPost prepare = new HttpPost(url + "/handler/FlowManager.ashx?operatetype=flowlistfiledownload&taskid=102&fileids=13");
		String prepared = EntityUtils.toString(IntegratedHttpClient.getHttpClient().execute(prepare).getEntity());
		call("oc_downFile10", new JSONObject().put("data", prepared).put("loginName", "zhang").put("fileName", "v10.zip").toString());
		waitForDownload();
		next(h5, DownloadFileManagerActivity.class);
		assertTrue(isZip(new File(dir, "v10.zip")));

		// a failed download leaves no file; a name leading out of the folder is not fetched
		call("oc_downFile", new JSONObject().put("url", url + "/handler/Nope.aspx?a=1").put("loginName", "zhang")
				.put("fileName", "bad.zip").toString());
		waitForDownload();
		assertEquals("下载失败", toast());
		// The failed download leaves no file behind under the requested name.
		assertFalse(new File(dir, "bad.zip").exists());
		call("oc_downFile", new JSONObject().put("url", url + "/handler/FlowManager.ashx?operatetype=flowlistfiledownload&taskid=102&fileids=13")
				.put("loginName", "zhang").put("fileName", "..%2F..%2Fout.zip").toString());
		// No toast or screen is awaited here. A short sleep and an idle give a download time to
		// start, then the tests check that nothing opened and that no out.zip exists in the user's
		// folder.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(h5).getNextStartedActivity());
		assertFalse(new File(FileUtils.getDownloadFileFodule("zhang"), "out.zip").exists());
	}

	@Test
	public void uploadAndFileHandlers() throws Exception {
		openH5();
		String page = shadowOf(web).getLastLoadedUrl();
		// The page is marked as loaded before the upload, so the app can send its result back to
		// the page as script.
		shadowOf(web).getWebViewClient().onPageFinished(web, page);
		call("oc_setUserInfo", "{\"username\":\"zhang\",\"passwd\":\"zhang123\"}");

		call("oc_chooieFile", "{}");
		// oc_chooieFile starts a picker for a result. The test answers it with a five-byte text
		// file.
		Intent chooser = shadowOf(h5).getNextStartedActivityForResult().intent;
		File picked = new File(app.getCacheDir(), "note.txt");
		FileOutputStream out = new FileOutputStream(picked);
		out.write("hello".getBytes("UTF-8"));
		out.close();
		shadowOf(h5).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		waitFor("js_showUploadFile", new Check() {
			public boolean ok() {
				String js = shadowOf(web).getLastEvaluatedJavascript();
				return js != null && js.contains("js_showUploadFile");
			}
		});
		String js = shadowOf(web).getLastEvaluatedJavascript();
		// The evaluated script carries a JSON object whose data field is itself a JSON string. So
		// the outer braces are cut out, and the result is parsed twice.
		JSONObject shown = new JSONObject(new JSONObject(js.substring(js.indexOf('{'), js.lastIndexOf('}') + 1)).getString("data"));
		assertEquals("1", shown.getString("success"));
		assertEquals("note.txt", shown.getString("filename"));
		// "hello" is 5 bytes, so the reported size is "5".
		assertEquals("5", shown.getString("filesize"));
		assertFalse(shown.getString("fileguidname").isEmpty());

		// deletes only inside the user's download folder
		File root = new File(FileUtils.getDownloadFileFodule("zhang"));
		File keep = new File(root, "keep");
		File old = new File(root, "202001");
		keep.mkdirs();
		old.mkdirs();
		// The file sits next to the user's download folder, outside it, so oc_deleteFile must
		// leave it.
		File outside = new File(root.getParentFile(), "outside.txt");
		new FileOutputStream(outside).close();
		call("oc_deleteFile", new JSONObject().put("filepath", outside.getPath()).toString());
		assertTrue(outside.exists());
		// Everything in the user's folder except the entries named in except_files is removed:
		// keep stays and 202001 goes.
		call("oc_deleteFileExceptFile", "{\"except_files\":\"keep\"}");
		assertTrue(keep.exists());
		assertFalse(old.exists());
		call("oc_deleteFile", new JSONObject().put("filepath", keep.getPath()).toString());
		assertFalse(keep.exists());

		call("oc_openFileManager", "{\"loginName\":\"zhang\"}");
		next(h5, DownloadFileManagerActivity.class);
		call("oc_openUrl", "{\"url\":\"http://example.invalid/help.html\"}");
		Intent view = shadowOf(h5).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		// oc_openUrl hands the address to a VIEW intent and does not load it in the WebView.
		assertEquals("http://example.invalid/help.html", view.getDataString());
	}

	@Test
	public void pageSetsTheUserAgent() {
		openH5();
		call("oc_setUserAgent", "FlowMngH5/2.1 (Android)");
		// The handler's data is the whole user-agent string, not JSON.
		assertEquals("FlowMngH5/2.1 (Android)", web.getSettings().getUserAgentString());
	}

	@Test
	public void fileSchemePagesGetNoCrossOriginAccess() {
		openH5();
		assertFalse(web.getSettings().getAllowFileAccessFromFileURLs());
		assertFalse(web.getSettings().getAllowUniversalAccessFromFileURLs());
	}

	/** Cancel on the progress dialog of a download still coming in stops it: the part is deleted, nothing is reported. */
	@Test
	public void cancelledDownloadStopsAndReportsNothing() throws Exception {
		openH5();
		final File part = new File(monthDir("zhang"), "slow.zip");
		// A server socket on a free port acts as a slow server that the test controls. accept
		// gives up after 15 s.
		try (ServerSocket slow = new ServerSocket(0)) {
			slow.setSoTimeout(15000);
			call("oc_downFile", new JSONObject().put("url", "http://127.0.0.1:" + slow.getLocalPort() + "/slow.zip")
					.put("loginName", "zhang").put("fileName", "slow.zip").toString());
			try (Socket s = slow.accept()) {
				// the dialog opens (and its progress is reset) before any data arrives
				waitFor("the progress dialog", () -> dialog() instanceof ProgressDialog && dialog().isShowing());
				// The headers announce 2048 bytes but only 1024 are sent, so the progress stops at
				// 50 percent and the download stays open for the cancel.
				s.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 2048\r\n\r\n".getBytes("UTF-8"));
				s.getOutputStream().write(new byte[1024]);
				waitFor("half the file", () -> dialog() instanceof ProgressDialog && ((ProgressDialog) dialog()).getProgress() == 50);
				((ProgressDialog) dialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
				// The cancel must delete the partly written file.
				waitFor("the part deleted", () -> !part.exists());
			}
		}
		// A cancelled download shows no toast and opens no file screen.
		assertNull(toast());
		assertNull(shadowOf(h5).getNextStartedActivity());
	}

	@Test
	public void badgeAndPushHandlers() {
		launcherTakesBadges();
		openH5();
		call("oc_toDoFlow", "{\"num\":\"3\"}");
		assertEquals(3, badge());
		// An empty num sets the badge to 0.
		call("oc_toDoFlow", "{\"num\":\"\"}");
		assertEquals(0, badge());
		// the unbind goes to the server; the app logs its answer
		call("oc_unBindBaiduPush", "{}");
		waitFor("the server's answer", () -> !ShadowLog.getLogsForTag("unBindBaiduPush").isEmpty());
		// The first log line under this tag is the server's reply to the unbind.
		assertEquals("{\"success\":true}", ShadowLog.getLogsForTag("unBindBaiduPush").get(0).msg);
	}
}
