// Stand-in for the office-workflow server that FlowMng talks to (the real one cannot be had here).
// It answers every handler the app calls from its own in-memory state, seeded from data.json beside
// this file: sessions by cookie, users, flow policies, flows with their nodes and files, mail
// accounts, receive units, templates. Start it in-process with FlowServer.start(port) or alone with
// `java flowmng.server.FlowServer [port]`.
package flowmng.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class FlowServer implements HttpHandler {
	private static final Charset UTF8 = Charset.forName("UTF-8");
	private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
	private static final String DATA = "flowmng/server/data.json";
	private static final String COOKIE = "ASP.NET_SessionId";
	private static final String WF_STEP = "2147483646";
	private static final String[] TASK_KEYS = {"TASKID", "TASKTYPE", "TITLE", "APPLICANT", "APPCONTENT", "ISHISTORY",
			"APPTIME", "TASKSTATE", "CURSTEP", "CURSETPCONTENT", "POLICYID", "POLICYNAME", "DOWNLOADCNT", "REMARK",
			"MAIL_ADDRESS", "MAIL_TITLE", "MAIL_CONTENT", "MJ_TOFILELEVEL", "MY_TOKEY", "OUT_OPENTIMES", "OUT_DEADLINE",
			"OUT_SAFEOPTION", "OUT_RECIVEID", "OUT_RECIVECORP", "TRAN_RECVERIDs"};
	// 节点类型 curStepValue 0-3 与处理结果 checkResultValue 0-9 的文字
	private static final String[] KINDS = {"审批", "发送邮件", "下载文件", "离线"};
	private static final String[] RESULTS = {"等待审批", "等待发送邮件", "等待下载文件", "恢复策略", "离线",
			"审批通过", "审批拒绝", "下载文件完成", "离线完成", "邮件已发送"};
	// H5 模式加载的首页（{Url}/FlowMngH5/index.html）：服务器自己的 H5 页面拿不到，这里只是一张能显示的替代页
	private static final String H5_PAGE = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>流程管理</title></head>"
			+ "<body><h1>流程管理</h1><p>H5 页面</p></body></html>";
	private static final String[] ICONS = {"flowtreenodedecryption", "flowtreenodeconversion", "flowtreenodeprint",
			"flowtreenodetransmission", "flowtreenodeoutgoing", "flowtreenodeoffline"};

	private final HttpServer http;
	private final ExecutorService pool;
	private final JsonObject db;
	private final Map<String, String> settings = new ConcurrentHashMap<String, String>();
	/**
	 * Sessions here last until a GET to GetDomainParm.ashx removes them or the server stops, with
	 * no idle time limit. An ASP.NET session, whose cookie name this copies, also ends after a
	 * spell of inactivity. So the app's sessiontimeout path is reached here only in three cases: a
	 * request with no cookie, a request with a cookie this map does not hold, or a request on a
	 * session that has no user yet (one made only by VerifyCode.aspx).
	 */
	private final Map<String, Session> sessions = new ConcurrentHashMap<String, Session>();
	private final Map<String, byte[]> store = new HashMap<String, byte[]>();        // file bytes by NFILENAME
	private final Map<String, String> uploads = new HashMap<String, String>();      // temp name -> original name
	private final Map<String, Bin> prepared = new HashMap<String, Bin>();           // v10 second-step downloads
	private final SecureRandom random = new SecureRandom();
	private volatile String lastVerifyCode;
	private int seq = 1000;

	private static class Session {
		String id, user, code, lastTask;
	}

	private static class Bin {
		String name, type, taskId;
		byte[] data;

		Bin(String name, String type, byte[] data) {
			this.name = name;
			this.type = type;
			this.data = data;
		}
	}

	// ---------------------------------------------------------------- public API

	/** Binds 127.0.0.1 on the given port (0 = a free one) and starts answering. */
	public static FlowServer start(int port) throws IOException {
		return new FlowServer(port);
	}

	public static void main(String[] args) throws IOException {
		FlowServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		System.out.println(s.rootUrl());
	}

	public int port() {
		return http.getAddress().getPort();
	}

	/** http://127.0.0.1:port — the app's IP/PORT; any VIR_DIR below it is accepted. */
	public String rootUrl() {
		return "http://127.0.0.1:" + port();
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
	}

	/** The server's settings (sysVer, FlowAppIsH5, LoginVerifyCodeForMobile, strcheck, androidflowversion …), live. */
	public Map<String, String> settings() {
		return settings;
	}

	public void set(String key, String value) {
		settings.put(key, value);
	}

	/** The verify code last drawn for a session (VerifyCode.aspx), or null. */
	public String verifyCodeOf(String sessionId) {
		Session s = sessions.get(sessionId);
		return s == null ? null : s.code;
	}

	public String lastVerifyCode() {
		return lastVerifyCode;
	}

	private FlowServer(int port) throws IOException {
		System.setProperty("java.awt.headless", "true");
		File f = new File("stubs/server/" + DATA);
		InputStream in = f.exists() ? new FileInputStream(f) : FlowServer.class.getClassLoader().getResourceAsStream(DATA);
		if (in == null) throw new IOException("seed data not found: " + f.getAbsolutePath());
		try {
			db = JsonParser.parseReader(new InputStreamReader(in, UTF8)).getAsJsonObject();
		} finally {
			in.close();
		}
		for (Map.Entry<String, JsonElement> e : db.remove("settings").getAsJsonObject().entrySet())
			settings.put(e.getKey(), e.getValue().getAsString());
		for (JsonObject fl : objs(db, "flows")) {
			for (String k : new String[]{"TASKSTATE", "CURSETPCONTENT", "DOWNLOADCNT"}) if (!fl.has(k)) fl.addProperty(k, "0");
			if (!fl.has("CURSTEP")) fl.addProperty("CURSTEP", "1");
			for (JsonObject file : objs(fl, "files")) {
				String name = UUID.randomUUID() + ext(s(file, "OFILENAME"));
				file.addProperty("NFILENAME", name);
				store.put(name, s(file, "content").getBytes(UTF8));
				file.remove("content");
			}
			JsonArray units = arr(fl, "units");
			for (JsonElement id : arr(fl, "unitIds")) units.add(find(db, "units", "CORPID", id.getAsString()).deepCopy());
			fl.remove("unitIds");
		}
		pool = Executors.newCachedThreadPool(new ThreadFactory() {
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "FlowServer");
				t.setDaemon(true);
				return t;
			}
		});
		// Listens on the loopback address only, so just a client on the same machine can reach it:
		// the in-process Robolectric app or a local tool. The app's real server is reached over
		// the network.
		http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		http.createContext("/", this);
		http.setExecutor(pool);
		http.start();
	}

	// ---------------------------------------------------------------- HTTP plumbing

	private class Req {
		final HttpExchange ex;
		final String name, base;
		final Map<String, String> p = new HashMap<String, String>();
		Session ses;
		String user, fileName;
		byte[] fileData;

		Req(HttpExchange ex) throws IOException {
			this.ex = ex;
			String path = ex.getRequestURI().getRawPath().replaceAll("/+", "/");
			name = path.substring(path.lastIndexOf('/') + 1).toLowerCase(Locale.ROOT);
			int h = path.toLowerCase(Locale.ROOT).lastIndexOf("/handler/");
			base = "http://" + ex.getRequestHeaders().getFirst("Host") + (h >= 0 ? path.substring(0, h) : "");
			form(ex.getRequestURI().getRawQuery());
			byte[] body = readAll(ex.getRequestBody());
			String ct = ex.getRequestHeaders().getFirst("Content-Type");
			if (ct != null && ct.toLowerCase(Locale.ROOT).startsWith("multipart/")) multipart(body, ct);
			else form(new String(body, UTF8));
			String cookies = ex.getRequestHeaders().getFirst("Cookie");
			if (cookies != null) for (String c : cookies.split(";")) {
				String[] kv = c.trim().split("=", 2);
				if (kv.length == 2 && COOKIE.equals(kv[0]) && sessions.containsKey(kv[1])) ses = sessions.get(kv[1]);
			}
			user = ses == null ? null : ses.user;
		}

		String p(String k) {
			String v = p.get(k);
			return v == null ? "" : v;
		}

		void form(String s) throws IOException {
			if (s == null || s.isEmpty()) return;
			for (String pair : s.split("&")) {
				if (pair.isEmpty()) continue;
				int i = pair.indexOf('=');
				p.put(URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), "UTF-8"),
						i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
			}
		}

		void multipart(byte[] body, String ct) {
			String b = ct.substring(ct.indexOf("boundary=") + 9).split(";")[0].replace("\"", "").trim();
			byte[] delim = ("--" + b).getBytes(UTF8);
			int at = indexOf(body, delim, 0);
			while (at >= 0) {
				int start = at + delim.length + 2, next = indexOf(body, delim, start);
				int headEnd = indexOf(body, "\r\n\r\n".getBytes(UTF8), start);
				if (next < 0 || headEnd < 0 || headEnd > next) break;
				String head = new String(body, start, headEnd - start, UTF8);
				byte[] data = Arrays.copyOfRange(body, headEnd + 4, next - 2);
				String field = attr(head, "name"), file = attr(head, "filename");
				if (file != null) {
					if ("Filedata".equals(field) || fileData == null) {
						fileName = file.substring(Math.max(file.lastIndexOf('/'), file.lastIndexOf('\\')) + 1);
						fileData = data;
					}
				} else if (field != null) p.put(field, new String(data, UTF8));
				at = next;
			}
		}

		Session session() {
			if (ses == null) {
				ses = new Session();
				byte[] b = new byte[12];
				random.nextBytes(b);
				ses.id = hex(b);
				sessions.put(ses.id, ses);
			}
			ex.getResponseHeaders().add("Set-Cookie", COOKIE + "=" + ses.id + "; path=/; HttpOnly");
			return ses;
		}
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		Object out;
		try {
			Req r = new Req(ex);
			synchronized (this) {
				out = dispatch(r);
			}
		} catch (Exception e) {
			e.printStackTrace();
			out = e;
		}
		byte[] data;
		String type = "application/json; charset=utf-8";
		int code = 200;
		if (out instanceof Bin) {
			Bin b = (Bin) out;
			data = b.data;
			type = b.type;
			// 文件名以 UTF-8 原始字节发出（客户端按 ISO-8859-1 取回再以 UTF-8 解码）
			if (b.name != null) ex.getResponseHeaders().add("Content-Disposition",
					"attachment; filename=\"" + new String(b.name.getBytes(UTF8), "ISO-8859-1") + "\"");
		} else if (out instanceof JsonElement) {
			data = GSON.toJson((JsonElement) out).getBytes(UTF8);
		} else {
			code = out == null ? 404 : 500;
			type = "text/plain; charset=utf-8";
			data = (out == null ? "not found" : "server error").getBytes(UTF8);
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
		OutputStream os = ex.getResponseBody();
		os.write(data);
		os.close();
	}

	private Object dispatch(Req r) throws Exception {
		String op = r.p("operatetype").toLowerCase(Locale.ROOT);
		if ("getdomainparm.ashx".equals(r.name)) {
			// GET 注销当前会话
			if ("GET".equalsIgnoreCase(r.ex.getRequestMethod()) && r.ses != null) {
				sessions.remove(r.ses.id);
				r.user = null;
			}
			return domainParm(r);
		}
		if ("login.ashx".equals(r.name)) return login(r);
		if ("verifycode.aspx".equals(r.name)) return verifyCode(r);
		if ("download.ashx".equals(r.name)) return "downloadandroidflow".equals(op) ? updatePackage() : fail("");
		if ("uploadfile.ashx".equals(r.name)) return upload(r);
		if ("mobileinterface.ashx".equals(r.name) && (op.startsWith("baidupush") || "adddeviceinfo".equals(op))) return device(r, op);
		if ("index.html".equals(r.name) && r.ex.getRequestURI().toString().toLowerCase(Locale.ROOT).contains("flowmngh5/"))
			return new Bin(null, "text/html; charset=utf-8", H5_PAGE.getBytes(UTF8));
		if (!r.name.endsWith(".ashx")) return null;
		if (r.user == null) return o("success", "sessiontimeout");
		if ("flowmanager.ashx".equals(r.name)) return flowManager(r, op);
		if ("mobileinterface.ashx".equals(r.name)) {
			if ("gettaskallinfobyid".equals(op)) return detail(r);
			if ("getflowpolicyinfobyid".equals(op)) return policyDetail(r);
		}
		if ("flowstrategy.ashx".equals(r.name) && "approvaluserinfo".equals(op)) return nextCheckers(r);
		if ("emailmanager.ashx".equals(r.name)) return mail(r, op);
		if ("wfmanager.ashx".equals(r.name)) return wf(r, op);
		if ("operateuser.ashx".equals(r.name) && "userpwdmodify".equals(op)) return changePassword(r);
		return fail("unknown operatetype");
	}

	// ---------------------------------------------------------------- GetDomainParm, Login, VerifyCode, DownLoad, UploadFile

	private JsonObject domainParm(Req r) {
		boolean v10 = v10();
		StringBuilder dom = new StringBuilder();
		for (JsonObject d : objs(db, "domains")) {
			if (dom.length() > 0) dom.append(';');
			dom.append(v10 ? s(d, "display") + "|" + s(d, "address") + "|" + s(d, "name") : s(d, "name") + "(" + s(d, "address") + ")");
		}
		JsonObject o = o("strdomain", dom.toString(), "username", r.user == null ? "" : r.user);
		for (String k : new String[]{"strcheck", "sysVer", "showdownloadclient", "showdownloadandroidflow", "androidflowversion",
				"FlowAppIsH5", "LoginVerifyCodeForMobile", "IsUpdateMobileApiUrl", "NewMobileApiUrl"})
			o.addProperty(k, setting(k));
		return o;
	}

	private JsonObject login(Req r) {
		JsonObject u = user(r.p("loginname").trim());
		String pwd = v10() ? aes(r.p("loginpwd")) : r.p("loginpwd");
		int code = 1;
		if ("1".equals(setting("LoginVerifyCodeForMobile"))) {
			String typed = "1".equals(r.p("loginVerifyCode")) ? aes(r.p("verifycode")) : null;
			if (r.ses == null || r.ses.code == null || !r.ses.code.equalsIgnoreCase(typed)) code = -100;
			if (r.ses != null) r.ses.code = null;   // 一个验证码只用一次
		}
		if (code == 1 && (u == null || pwd == null || !pwd.equals(s(u, "password")))) code = -1;
		else if (code == 1 && bool(u, "disabled")) code = -2;
		else if (code == 1 && !domainOk(r, u)) code = 0;
		// PwdMustModify "1": a password that breaks the rules must be changed before use (-4, with a session for the change)
		else if (code == 1 && "1".equals(setting("PwdMustModify")) && !"0".equals(pwdRule(s(u, "password"), null))) code = -4;
		JsonObject o = o("success", code);
		if (code == -4) r.session().user = s(u, "loginname");
		if (code != 1) return o;
		r.session().user = s(u, "loginname");
		o.addProperty("UserName", s(u, "name"));
		o.addProperty("userName", s(u, "name"));
		o.addProperty("UserPower", s(u, "power"));
		o.addProperty("userPower", s(u, "power"));
		o.addProperty("PasswordTip", pwdRule(s(u, "password"), null));
		o.addProperty("Trial", s(u, "trial"));
		o.addProperty("uploadServerUrl", r.base + "/handler/UploadFile.ashx");
		o.addProperty("AllowLogin", "1");
		o.addProperty("LoginMessage", "");
		for (String k : new String[]{"message", "FlowPushNotification", "FlowAllowEDSUFFIX", "NeedDeptKey", "NeedFileLevel", "TotalFreeSpace", "ApiKey"})
			o.addProperty(k, setting(k));
		return o;
	}

	private boolean domainOk(Req r, JsonObject u) {
		if (!"1".equals(r.p("domaincheck")))
			return !"1".equals(setting("strcheck")) || "sa".equalsIgnoreCase(s(u, "loginname"));
		for (JsonObject d : objs(db, "domains"))
			if (s(d, "name").equalsIgnoreCase(r.p("domainname")) || s(d, "address").equalsIgnoreCase(r.p("domainname")))
				return s(d, "name").equalsIgnoreCase(s(u, "domain"));
		return false;
	}

	private Bin verifyCode(Req r) throws IOException {
		String chars = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
		StringBuilder code = new StringBuilder();
		for (int i = 0; i < 4; i++) code.append(chars.charAt(random.nextInt(chars.length())));
		r.session().code = lastVerifyCode = code.toString();
		BufferedImage img = new BufferedImage(80, 30, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, 80, 30);
		for (int i = 0; i < 6; i++) {
			g.setColor(new Color(random.nextInt(200), random.nextInt(200), random.nextInt(200)));
			g.drawLine(random.nextInt(80), random.nextInt(30), random.nextInt(80), random.nextInt(30));
		}
		g.setFont(new Font(Font.MONOSPACED, Font.BOLD, 20));
		for (int i = 0; i < 4; i++) {
			g.setColor(new Color(random.nextInt(120), random.nextInt(120), random.nextInt(120)));
			g.drawString(String.valueOf(code.charAt(i)), 8 + i * 17, 22 + random.nextInt(5) - 2);
		}
		g.dispose();
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ImageIO.write(img, "png", bos);
		return new Bin(null, "image/png", bos.toByteArray());
	}

	/**
	 * Answers the update download with a small zip holding one version.txt line. It is sent under
	 * the Android package content type and the name in the androidflowpackage setting. An app
	 * update package would be the installable app itself, so what is served here cannot be
	 * installed.
	 */
	private Bin updatePackage() throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ZipOutputStream z = new ZipOutputStream(bos);
		z.putNextEntry(new ZipEntry("version.txt"));
		z.write(("androidflowversion=" + setting("androidflowversion") + "\n").getBytes(UTF8));
		z.close();
		return new Bin(setting("androidflowpackage"), "application/vnd.android.package-archive", bos.toByteArray());
	}

	private JsonObject upload(Req r) {
		if (r.fileData == null) return o("success", "0", "newfilename", "");
		String name = UUID.randomUUID() + ext(r.fileName);
		store.put(name, r.fileData);
		uploads.put(name, r.fileName);
		return o("success", "1", "newfilename", name);
	}

	private JsonObject device(Req r, String op) {
		JsonArray binds = arr(db, "devices");
		String key = "adddeviceinfo".equals(op) ? r.p("DEVICEID") : r.p("channelid");
		for (int i = binds.size() - 1; i >= 0; i--)
			if (s(binds.get(i).getAsJsonObject(), "key").equals(key)) binds.remove(i);
		if ("baidupushunbind".equals(op)) return o("success", true);
		JsonObject b = o("key", key);
		for (Map.Entry<String, String> e : r.p.entrySet()) b.addProperty(e.getKey(), e.getValue());
		binds.add(b);
		return "adddeviceinfo".equals(op) ? o("success", "1") : o("success", true);
	}

	// ---------------------------------------------------------------- FlowManager.ashx

	private Object flowManager(Req r, String op) throws IOException {
		String u = r.user;
		if (op.matches("flow(current|history)(apply|deal)")) return list(r, op);
		if ("flowgotohistory".equals(op)) {
			int moved = 0, asked = 0;
			for (String id : r.p("taskid").split("\\|")) {
				if (id.trim().isEmpty()) continue;
				asked++;
				JsonObject f = flow(id);
				if (f != null && mine(u, f) && !"0".equals(s(f, "TASKSTATE"))) {
					f.addProperty("history", true);
					moved++;
				}
			}
			return o("success", asked > 0 && moved == asked ? "1" : "0");
		}
		if ("flowlistdelete".equals(op)) return delete(r);
		if ("flowlistnodeinfo".equals(op)) return nodeList(r);
		if ("flowapprovehandler".equals(op)) return approve(r);
		if ("flowtypetreeinfo".equals(op)) return tree(u);
		if ("getflowinfobyid".equals(op)) {
			JsonObject pol = find(db, "policies", "id", r.p("flowid"));
			return o("success", pol != null && enabled(pol) ? num(s(pol, "id"), 0) : 0);
		}
		if ("checkwffileexist".equals(op)) {
			JsonObject f = flow(r.p("taskid"));
			boolean wf = f != null && visible(u, f) && WF_STEP.equals(s(f, "CURSTEP")) && arr(f, "units").size() > 0;
			return o("success", wf ? "1" : "0", "flowisout", f != null && hasDwg(f, null) ? "TRUE" : "FALSE");
		}
		if ("deleteuploadtempfile".equals(op)) {
			String name = r.p("fileguidname");
			boolean had = uploads.remove(name) != null;
			store.remove(name);
			return o("success", had ? "1" : "0");
		}
		if ("flowapplyhandler".equals(op)) return apply(r);
		if ("flowlistfiledownload".equals(op)) {
			JsonObject f = flow(r.p("taskid"));
			if ("downloadAuthAuthFile".equalsIgnoreCase(r.p("fileids"))) return authFile(u, f);
			if (!v10()) {
				Bin b = zip(u, f, r.p("fileids"));
				if (b != null) downloaded(f, u);
				return b != null ? b : fail("没有可下载的文件");
			}
			// v10 第一步：打包，回答第二步的地址与参数
			if (f != null && type(f) == 4 && r.p("isdwgparam").isEmpty() && hasDwg(f, r.p("fileids"))) return o("success", "-1");
			Bin b = zip(u, f, r.p("fileids"));
			if (b == null) return fail("没有可下载的文件");
			String id = UUID.randomUUID().toString();
			prepared.put(id, b);
			return o("success", "1", "url", r.base + "/handler/FlowManager.ashx", "fileId", id, "zipFileName", b.name,
					"covertFlag", r.p("isdwgparam").isEmpty() ? "0" : "1", "callBackUrl", "", "callBackParam", "",
					"covertPara", r.p("isdwgparam"), "taskType", String.valueOf(type(f)), "langType", "CH");
		}
		if ("downloadfile".equals(op)) {
			Bin b = prepared.remove(r.p("FileID"));
			if (b == null) return fail("文件不存在");
			if (!r.p("FileName").isEmpty()) b.name = r.p("FileName");
			downloaded(flow(b.taskId), u);
			return b;
		}
		if ("flowfiledownloadencordec".equals(op)) return authFile(u, flow(r.p("taskId")));
		return fail("unknown operatetype");
	}

	private JsonObject list(Req r, String op) {
		String u = r.user, cond = r.p("conditions").trim().toLowerCase(Locale.ROOT);
		String from = day(r.p("applystartdate").trim()), to = day(r.p("applyenddate").trim());
		boolean hist = op.contains("history");
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (JsonObject f : objs(db, "flows")) {
			boolean in = op.endsWith("apply") ? mine(u, f) && bool(f, "history") == hist : hist ? dealt(u, f) : checker(u, f);
			String d = day(s(f, "APPTIME"));
			if (in && s(f, "TITLE").toLowerCase(Locale.ROOT).contains(cond)
					&& (from.isEmpty() || d.compareTo(from) >= 0) && (to.isEmpty() || d.compareTo(to) <= 0)) {
				JsonObject row = row(f);
				row.addProperty("ISHISTORY", hist ? "1" : "0");
				rows.add(row);
			}
		}
		final int dir = r.p("sortParam").toUpperCase(Locale.ROOT).endsWith("#ASC") ? 1 : -1;
		Collections.sort(rows, new Comparator<JsonObject>() {
			public int compare(JsonObject a, JsonObject b) {
				return dir * Integer.compare(num(s(a, "TASKID"), 0), num(s(b, "TASKID"), 0));
			}
		});
		int start = Math.max(0, num(r.p("start"), 0)), limit = num(r.p("limit"), 0);
		int end = limit > 0 ? Math.min(rows.size(), start + limit) : rows.size();
		JsonArray data = new JsonArray();
		for (int i = start; i < end; i++) data.add(rows.get(i));
		return o("success", true, "totalCount", rows.size(), "error", "", "singleInfo", "", "data", data);
	}

	private JsonObject delete(Req r) {
		String u = r.user;
		boolean ok = true, applying = false;
		for (String id : r.p("taskid").split("\\|")) {
			if (id.trim().isEmpty()) continue;
			JsonObject f = flow(id);
			String applicant = f == null ? "" : s(f, "applicant");
			boolean mgr = f != null && "1".equals(r.p("ismanagerdel")) && (power(u, "223") || power(u, "250")
					|| power(u, "222") && s(user(u), "dept").equals(s(user(applicant), "dept")) || power(u, "224") && mine(u, f));
			if (f == null || !mine(u, f) && !mgr) {
				ok = false;
			} else if (!mgr && !"1".equals(s(f, "TASKSTATE")) && ("2".equals(s(f, "TASKSTATE")) || arr(f, "nodes").size() > 0)) {
				ok = false;
				applying = true;   // 已进入审批
			} else {
				for (JsonObject file : objs(f, "files")) store.remove(s(file, "NFILENAME"));
				arr(db, "flows").remove(f);
			}
		}
		return o("success", ok ? "1" : "0", "isapply", applying ? "1" : "0");
	}

	private JsonObject nodeList(Req r) {
		JsonObject f = flow(r.p("taskid"));
		JsonArray nodes = f != null && visible(r.user, f) ? nodeRows(f) : new JsonArray();
		return o("success", true, "totalCount", nodes.size(), "error", "", "singleInfo", "", "data", nodes);
	}

	private JsonObject approve(Req r) {
		String u = r.user, result = r.p("result");
		JsonObject f = flow(r.p("taskid"));
		if (f == null || !checker(u, f) || !"1".equals(result) && !"2".equals(result)) return o("success", "0");
		int step = num(s(f, "CURSTEP"), 1);
		boolean agree = "1".equals(result);
		addNode(f, "0", String.valueOf(step), u, agree ? "5" : "6", r.p("checkreason"));
		if (!agree) {
			f.addProperty("TASKSTATE", "1");
			f.add("checkers", new JsonArray());
			return o("success", "1");
		}
		int t = type(f);
		if (t == 5 && !r.p("basicpower").isEmpty()) {
			f.addProperty("OUT_SAFEOPTION", r.p("basicpower"));
			offline(f, r.p("basicdelocktype"), r.p("basicdevalidtime"), r.p("basicdetxtvalidtime"));
		} else if (t == 6 && !r.p("basicclientlocktype").isEmpty()) {
			offline(f, r.p("basicclientlocktype"), r.p("basicclientvalidtime"), r.p("basicclienttxtvalidtime"));
		}
		boolean self = "1".equals(r.p("bisselfcompleted"));
		if (!self && !stepDone(f)) {
			f.addProperty("CURSETPCONTENT", "1");   // 会签：等待其余审批人
			return o("success", "1");
		}
		JsonObject next = step(f, step + 1);
		if (self || next == null) finishApproval(f);
		else {
			f.addProperty("CURSTEP", String.valueOf(step + 1));
			f.addProperty("CURSETPCONTENT", "0");
			f.add("checkers", chosen(r.p("bischeckeridvalid"), next));
		}
		return o("success", "1");
	}

	private void offline(JsonObject f, String lock, String valid, String date) {
		f.addProperty("MJ_TOFILELEVEL", lock);
		f.addProperty("MY_TOKEY", valid);
		if ("0".equals(valid)) f.addProperty("OUT_DEADLINE", date);
	}

	private JsonArray tree(String u) {
		JsonArray out = new JsonArray();
		if (!power(u, "220") && !power(u, "250")) return out;
		Map<String, JsonArray> groups = new LinkedHashMap<String, JsonArray>();
		for (JsonObject p : objs(db, "policies")) {
			if (!enabled(p)) continue;
			if (!groups.containsKey(s(p, "group"))) groups.put(s(p, "group"), new JsonArray());
			groups.get(s(p, "group")).add(o("id", s(p, "id"), "text", s(p, "name"), "qtitle", s(p, "name"),
					"iconCls", ICONS[Math.min(num(s(p, "type"), 0), 5)], "leaf", true));
		}
		for (Map.Entry<String, JsonArray> e : groups.entrySet())
			out.add(o("text", e.getKey() + "(" + e.getValue().size() + ")", "cls", "folder", "expanded", true,
					"leaf", false, "children", e.getValue()));
		return out;
	}

	private JsonObject apply(Req r) {
		String u = r.user;
		JsonObject pol = find(db, "policies", "id", r.p("policyid"));
		if (pol == null || !enabled(pol) || !power(u, "220") && !power(u, "250")) return o("success", "0", "message", "没有可用的流程策略");
		String[] guids = r.p("fileguidname").split("\\|"), names = r.p("filename").split("\\|");
		JsonArray files = new JsonArray();
		for (int i = 0; i < guids.length; i++) {
			if (guids[i].trim().isEmpty()) continue;
			if (!uploads.containsKey(guids[i])) return o("success", "0", "message", "上传文件不存在");
			String name = i < names.length && !names[i].trim().isEmpty() ? names[i] : uploads.get(guids[i]);
			files.add(o("FILEID", newId(), "NFILENAME", guids[i], "OFILENAME", name));
		}
		// 重新申请沿用原申请的附件：newfileid 为原附件的 FILEID
		for (String id : r.p("newfileid").split("\\|")) {
			if (id.trim().isEmpty()) continue;
			JsonObject old = null;
			for (JsonObject fl : objs(db, "flows")) if (mine(u, fl) && find(fl, "files", "FILEID", id.trim()) != null) old = find(fl, "files", "FILEID", id.trim());
			if (old == null) return o("success", "0", "message", "原文件不存在");
			String name = UUID.randomUUID() + ext(s(old, "OFILENAME"));
			store.put(name, bytes(old));
			files.add(o("FILEID", newId(), "NFILENAME", name, "OFILENAME", s(old, "OFILENAME")));
		}
		for (String g : guids) uploads.remove(g);
		String title = r.p("txt_FlowTitle").trim();
		JsonObject f = o("TASKID", newId(), "POLICYID", s(pol, "id"), "TITLE", title.isEmpty() && files.size() > 0 ? s(files.get(0).getAsJsonObject(), "OFILENAME") : title,
				"applicant", u, "APPTIME", now(), "APPCONTENT", r.p("txt_FlowDescription"), "TASKSTATE", "0", "CURSTEP", "1",
				"CURSETPCONTENT", "0", "DOWNLOADCNT", "0", "REMARK", "", "MAIL_ADDRESS", r.p("txt_FlowReceiveMail"),
				"MAIL_TITLE", r.p("txt_FlowTheTheme"), "MAIL_CONTENT", r.p("txt_TheTheContent"),
				"TRAN_RECVERIDs", r.p("receivevalue").isEmpty() ? r.p("txt_FlowTheCCMail") : r.p("receivevalue"),
				"MJ_TOFILELEVEL", r.p("levelvalue").isEmpty() ? "-1" : r.p("levelvalue"),
				"MY_TOKEY", r.p("keyvalue").isEmpty() ? "-1" : r.p("keyvalue"), "files", files);
		if (num(s(pol, "type"), 0) == 4) {
			JsonArray units = arr(f, "units");
			StringBuilder ids = new StringBuilder(), corps = new StringBuilder();
			// 多个接收单位的同一参数以"|"连接，按位置对应
			String[] corpGuids = r.p("corpguid").split("\\|");
			for (int i = 0; i < corpGuids.length; i++) {
				JsonObject unit = find(db, "units", "CORPGUID", corpGuids[i].trim());
				if (unit == null) continue;
				unit = unit.deepCopy();
				String[][] set = {{"WATERMARKID", "watermarkid"}, {"TEMPLATENAME", "powertemplatename"}, {"PERMITPRINT", "permitprint"},
						{"PERMITCOPY", "permitcopy"}, {"AUTODEL", "autodel"}, {"OPENTIME", "opentime"}, {"OPENCOUNT", "opencount"},
						{"STATE1", "macaddr"}, {"PASSWORD", "password"}, {"PASSTYPE", "passtype"}, {"CHECKOPENCOUNT", "checkopencount"},
						{"CHECKOPENTIME", "checkopentime"}, {"CHECKEXPIRATIONDATE", "checkexpirationdate"},
						{"NETVALIDATE", "netvalidate"}, {"EXPIRATIONDATE", "expirationdate"}};
				for (String[] kv : set) {
					String[] vs = r.p(kv[1]).split("\\|", -1);
					if (r.p.containsKey(kv[1]) && i < vs.length) unit.addProperty(kv[0], vs[i]);
				}
				// 验证方式 PASSTYPE：1 密码、2 MAC、4 硬件锁；水印名随水印 id
				int pt = num(s(unit, "PASSTYPE"), 0);
				unit.addProperty("BOUNDPWD", (pt & 1) != 0 ? "1" : "0");
				unit.addProperty("BOUNDMAC", (pt & 2) != 0 ? "1" : "0");
				unit.addProperty("BOUNDLOCK", (pt & 4) != 0 ? "1" : "0");
				unit.addProperty("WATERMARKNAME", "无");
				for (JsonElement w : arr(db, "watermarks"))
					if (w.getAsJsonArray().get(0).getAsString().equals(s(unit, "WATERMARKID"))) unit.addProperty("WATERMARKNAME", w.getAsJsonArray().get(1).getAsString());
				units.add(unit);
				ids.append(ids.length() > 0 ? "," : "").append(s(unit, "CORPID"));
				corps.append(corps.length() > 0 ? "," : "").append(s(unit, "CORPNAME"));
			}
			String merge = r.p("cbox_mergeallfiles");
			f.addProperty("MJ_TOFILELEVEL", "1".equals(merge) || "on".equalsIgnoreCase(merge) || "true".equalsIgnoreCase(merge) ? "1" : "0");
			f.addProperty("OUT_RECIVEID", ids.toString());
			f.addProperty("OUT_RECIVECORP", corps.toString());
			f.addProperty("OUT_OPENTIMES", r.p("opencount"));
			f.addProperty("OUT_DEADLINE", r.p("expirationdate"));
		}
		arr(db, "flows").add(f);
		JsonObject first = step(f, 1);
		if (first == null) finishApproval(f);
		else f.add("checkers", chosen(r.p("bischeckeridvalid"), first));
		return o("success", "1", "message", "申请已提交");
	}

	private Object authFile(String u, JsonObject f) {
		if (f == null || type(f) < 5 || !downloadable(u, f)) return fail("没有可下载的授权文件");
		String text = "TaskId=" + s(f, "TASKID") + "\r\nUser=" + s(f, "applicant") + "\r\nType=" + type(f)
				+ "\r\nSafeOption=" + s(f, "OUT_SAFEOPTION") + "\r\nLockType=" + s(f, "MJ_TOFILELEVEL")
				+ "\r\nValidType=" + s(f, "MY_TOKEY") + "\r\nDeadline=" + s(f, "OUT_DEADLINE") + "\r\n";
		f.addProperty("DOWNLOADCNT", String.valueOf(num(s(f, "DOWNLOADCNT"), 0) + 1));
		if ("6".equals(s(f, "CURSETPCONTENT"))) {
			f.addProperty("CURSETPCONTENT", "7");
			f.addProperty("TASKSTATE", "1");
			addNode(f, "3", "", u, "8", "");
		}
		return new Bin("OfflineUserConfig.dat", "application/octet-stream", text.getBytes(UTF8));
	}

	private Bin zip(String u, JsonObject f, String fileids) throws IOException {
		if (f == null || !downloadable(u, f)) return null;
		List<String> ids = Arrays.asList(fileids.split(","));
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ZipOutputStream z = new ZipOutputStream(bos);
		int n = 0;
		for (JsonObject file : objs(f, "files")) {
			if (!ids.contains(s(file, "FILEID"))) continue;
			z.putNextEntry(new ZipEntry(s(file, "OFILENAME")));
			z.write(bytes(file));
			z.closeEntry();
			n++;
		}
		z.close();
		if (n == 0) return null;
		Bin b = new Bin(s(f, "TITLE").replaceAll("[\\\\/:*?\"<>|]", "_") + ".zip", "application/zip", bos.toByteArray());
		b.taskId = s(f, "TASKID");
		return b;
	}

	private void downloaded(JsonObject f, String u) {
		if (f == null) return;
		f.addProperty("DOWNLOADCNT", String.valueOf(num(s(f, "DOWNLOADCNT"), 0) + 1));
		if ("2".equals(s(f, "CURSETPCONTENT"))) {
			f.addProperty("CURSETPCONTENT", "4");
			f.addProperty("TASKSTATE", "1");
			addNode(f, "2", "", u, "7", "");
		}
	}

	// ---------------------------------------------------------------- MobileInterface.ashx, FlowStrategy.ashx

	private JsonObject detail(Req r) {
		String u = r.user, os = r.p("operateState");
		JsonObject f = flow(r.p("taskid"));
		if (f == null || !visible(u, f)) return o("success", "0", "message", "任务不存在");
		r.ses.lastTask = s(f, "TASKID");
		boolean deal = "1".equals(os) && checker(u, f), open = !"1".equals(s(f, "TASKSTATE")), mine = mine(u, f);
		JsonObject after = step(f, num(s(f, "CURSTEP"), 0) + 1);
		JsonArray next = deal && after != null && stepDone(f, u) ? userRows(strs(after, "checkers")) : new JsonArray();
		JsonObject row = row(f);
		row.addProperty("ISHISTORY", "2".equals(os) || "3".equals(os) ? "1" : "0");
		JsonArray info = new JsonArray(), files = new JsonArray(), senders = new JsonArray();
		info.add(row);
		for (JsonObject file : objs(f, "files"))
			files.add(o("FILEID", s(file, "FILEID"), "NFILENAME", s(file, "NFILENAME"), "OFILENAME", s(file, "OFILENAME"),
					"TRUEFILESIZE", String.valueOf(bytes(file).length)));
		for (JsonObject m : objs(db, "mailAccounts"))
			if (s(m, "user").equals(u)) senders.add(o("ID", s(m, "ID"), "NAME", s(m, "FLOWEMAILADDRESS")));
		JsonArray nodes = nodeRows(f);
		return o("success", "1",
				"showAgainApply", mine && !open && type(f) <= 4,
				"showAgreeAndReject", deal,
				"showDownLoadFile", downloadable(u, f) && (files.size() > 0 || type(f) >= 5),
				"showNextApplyUser", next.size() > 0,
				"showSendEmail", mine && open && "3".equals(s(f, "CURSETPCONTENT")),
				"showTaskCanCompleted", deal && after != null && bool(policy(f), "selfComplete"),
				"taskinfoCount", "1", "taskinfo", info,
				"taskfileCount", String.valueOf(files.size()), "taskfileinfo", files,
				"tasknodeCount", String.valueOf(nodes.size()), "tasknodeinfo", nodes,
				"sendemailusercount", String.valueOf(senders.size()), "sendemailuserinfo", senders,
				"nextapplyusercount", String.valueOf(next.size()), "nextapplyuserinfo", next,
				"wfCorpinfo", arr(f, "units"));
	}

	private JsonObject policyDetail(Req r) {
		JsonObject p = find(db, "policies", "id", r.p("flowpolicyId"));
		if (p == null || !enabled(p)) return o("success", "0");
		int t = num(s(p, "type"), 0);
		JsonArray steps = arr(p, "steps");
		JsonArray next = steps.size() > 0 ? userRows(strs(steps.get(0).getAsJsonObject(), "checkers")) : new JsonArray();
		JsonArray levels = new JsonArray(), keys = new JsonArray();
		for (JsonElement e : arr(db, "fileLevels"))
			levels.add(o("FILELEVELID", e.getAsJsonArray().get(0).getAsString(), "FILELEVELNAME", e.getAsJsonArray().get(1).getAsString()));
		for (JsonElement e : arr(db, "deptKeys"))
			keys.add(o("KEYID", e.getAsJsonArray().get(0).getAsString(), "KEYNAME", e.getAsJsonArray().get(1).getAsString()));
		return o("success", "1", "policyType", String.valueOf(t), "allowEDSuffix", setting("FlowAllowEDSUFFIX"),
				"flowAllowEDSUFFIX", !setting("FlowAllowEDSUFFIX").isEmpty(), "isNeedUserDefChecker", next.size() > 1,
				"isSendMail", bool(p, "sendMail"), "showFileLevel", t == 1, "showKey", t == 1, "showWFCorp", t == 4,
				"filelevelinfo", levels, "keyinfo", keys, "nextapplyusercount", String.valueOf(next.size()), "nextapplyuserinfo", next);
	}

	/** deptid -1: every approver; otherwise the next step's approvers of the task last opened in this session (else my department's approvers). */
	private JsonObject nextCheckers(Req r) {
		List<String> logins = new ArrayList<String>();
		JsonObject f = r.ses.lastTask == null ? null : flow(r.ses.lastTask);
		JsonObject next = f == null ? null : step(f, num(s(f, "CURSTEP"), 0) + 1);
		if (!"-1".equals(r.p("deptid")) && next != null) logins = strs(next, "checkers");
		else for (JsonObject u : objs(db, "users"))
			if (!bool(u, "disabled") && (power(s(u, "loginname"), "221") || power(s(u, "loginname"), "250") || power(s(u, "loginname"), "262"))
					&& ("-1".equals(r.p("deptid")) || s(u, "dept").equals(s(user(r.user), "dept"))))
				logins.add(s(u, "loginname"));
		JsonArray data = userRows(logins);
		return o("success", true, "totalCount", data.size(), "data", data);
	}

	// ---------------------------------------------------------------- EmailManager.ashx

	private JsonObject mail(Req r, String op) {
		String u = r.user;
		JsonObject acc = find(db, "mailAccounts", "ID", r.p("id"));
		if (acc != null && !s(acc, "user").equals(u)) acc = null;
		if ("flowlistsendmail".equals(op) || "inputflowsendemail".equals(op)) {
			JsonObject f = flow(r.p("taskid"));
			boolean typed = "inputflowsendemail".equals(op);
			if (f == null || acc == null || !mine(u, f) || !"3".equals(s(f, "CURSETPCONTENT")) || "1".equals(s(f, "TASKSTATE")))
				return o("success", "0", "fromaddressname", "");
			String pwd = typed ? r.p("txt_inputAccountPwd") : "1".equals(s(acc, "FLOWISREMEMBERPWD")) ? s(acc, "FLOWACCOUNTPWD") : "";
			if (pwd.isEmpty()) return o("success", typed ? "0" : "-1", "fromaddressname", s(acc, "FLOWEMAILADDRESS"));
			if (typed && "on".equalsIgnoreCase(r.p("cb_iputRememberPwd"))) {
				acc.addProperty("FLOWACCOUNTPWD", pwd);
				acc.addProperty("FLOWISREMEMBERPWD", "1");
			}
			String to = r.p(typed ? "emailreceive" : "txt_FlowBasicReceiveMail").trim();
			JsonArray attach = new JsonArray();
			List<String> ids = Arrays.asList(r.p("fileids").split(","));
			for (JsonObject file : objs(f, "files")) if (ids.contains(s(file, "FILEID"))) attach.add(s(file, "OFILENAME"));
			if (!to.contains("@") || attach.size() == 0 || s(acc, "FLOWSMTPSERVER").isEmpty())
				return o("success", "0", "fromaddressname", s(acc, "FLOWEMAILADDRESS"));
			// 发件箱记录（此替身不连外部邮件服务器）
			arr(db, "outbox").add(o("from", s(acc, "FLOWEMAILADDRESS"), "to", to, "cc", r.p(typed ? "emailcc" : "txt_FlowBasicTheCCMail"),
					"subject", r.p(typed ? "emailsubject" : "txt_FlowBasicTheTheme"), "body", r.p(typed ? "emailbody" : "txt_TheBasicTheContent"),
					"files", attach, "time", now()));
			f.addProperty("CURSETPCONTENT", "5");
			f.addProperty("TASKSTATE", "1");
			addNode(f, "1", "", u, "9", "");
			return o("success", "1", "fromaddressname", s(acc, "FLOWEMAILADDRESS"));
		}
		if ("emailsendfailedandover".equals(op)) {
			JsonObject f = flow(r.p("taskid"));
			if (f == null || !mine(u, f) || "1".equals(s(f, "TASKSTATE"))) return o("success", "-1");
			f.addProperty("TASKSTATE", "1");
			f.add("checkers", new JsonArray());
			return o("success", "0");
		}
		if ("flowemaillist".equals(op)) {
			JsonArray data = new JsonArray();
			for (JsonObject m : objs(db, "mailAccounts")) {
				if (!s(m, "user").equals(u)) continue;
				JsonObject row = m.deepCopy();
				row.remove("user");
				row.addProperty("USERID", s(user(u), "USERID"));
				if (!"1".equals(s(m, "FLOWISREMEMBERPWD"))) row.addProperty("FLOWACCOUNTPWD", "");
				data.add(row);
			}
			return o("success", "1", "error", "", "singleInfo", "", "totalCount", String.valueOf(data.size()), "data", data);
		}
		if ("flowemaildelete".equals(op)) {
			if (acc == null) return o("success", "0");
			arr(db, "mailAccounts").remove(acc);
			return o("success", "1");
		}
		if ("flowemailadd".equals(op) || "flowemailmodify".equals(op)) {
			boolean add = "flowemailadd".equals(op);
			String address = r.p("txt_FlowEmailAddress").trim(), port = r.p("txt_FlowEmailServerPort").trim();
			if (!add && acc == null || !address.contains("@") || r.p("txt_FlowEmailAccount").trim().isEmpty()
					|| r.p("txt_FlowEmailSMTPServer").trim().isEmpty() || !port.matches("[1-9][0-9]{0,4}") || num(port, 0) > 65535)
				return o("success", "0");
			for (JsonObject m : objs(db, "mailAccounts"))
				if (m != acc && s(m, "user").equals(u) && s(m, "FLOWEMAILADDRESS").equalsIgnoreCase(address)) return o("success", "0");
			if (add) arr(db, "mailAccounts").add(acc = o("ID", newId(), "user", u));
			boolean remember = "on".equalsIgnoreCase(r.p("cb_FlowEmailRememberPwd"));
			acc.addProperty("FLOWEMAILADDRESS", address);
			acc.addProperty("FLOWACCOUNTNAME", r.p("txt_FlowEmailAccount").trim());
			acc.addProperty("FLOWSMTPSERVER", r.p("txt_FlowEmailSMTPServer").trim());
			acc.addProperty("FLOWSERVERPORT", port);
			acc.addProperty("FLOWISREMEMBERPWD", remember ? "1" : "0");
			acc.addProperty("FLOWACCOUNTPWD", remember ? r.p("txt_FlowEmailAddressPwd") : "");
			acc.addProperty("ISSSL", "on".equalsIgnoreCase(r.p("cb_ssl")) ? "1" : "0");
			return o("success", "1");
		}
		return fail("unknown operatetype");
	}

	// ---------------------------------------------------------------- WFManager.ashx

	private JsonElement wf(Req r, String op) {
		String u = r.user;
		JsonObject my = db.has("myUnits") ? db.getAsJsonObject("myUnits") : new JsonObject();
		if ("flowmyreceivingunitlist".equals(op) || "receivingunitlist".equals(op)) {
			boolean mine = "flowmyreceivingunitlist".equals(op);
			List<String> ids = strs(my, u);
			String where = r.p("strwhere").trim();
			JsonArray data = new JsonArray();
			for (JsonObject unit : objs(db, "units"))
				if (mine ? ids.contains(s(unit, "CORPID")) : s(unit, "CORPNAME").contains(where)) data.add(unit);
			return o("success", true, "totalCount", data.size(), "data", data);
		}
		if ("editmyunit".equals(op)) {
			JsonArray ids = new JsonArray();
			for (String id : r.p("newcorpid").split(","))
				if (find(db, "units", "CORPID", id.trim()) != null) ids.add(id.trim());
			my.add(u, ids);
			db.add("myUnits", my);
			return o("success", "1");
		}
		if ("unitmaclist".equals(op)) {
			JsonObject unit = r.p("corpguid").isEmpty() ? find(db, "units", "CORPID", r.p("corpid")) : find(db, "units", "CORPGUID", r.p("corpguid"));
			JsonArray data = new JsonArray();
			if (unit != null) for (JsonObject m : objs(db, "macs"))
				if (s(m, "CORPID").equals(s(unit, "CORPID"))) {
					JsonObject row = m.deepCopy();
					row.addProperty("CORPNAME", s(unit, "CORPNAME"));
					data.add(row);
				}
			return o("success", true, "totalCount", data.size(), "data", data);
		}
		if ("getwatermarkcombo".equals(op)) return arr(db, "watermarks");
		if ("getwfpowertempcombo".equals(op)) {
			JsonArray out = new JsonArray();
			for (JsonObject t : objs(db, "powerTemplates")) {
				JsonArray pair = new JsonArray();
				pair.add(s(t, "ID"));
				pair.add(s(t, "TEMPLATENAME"));
				out.add(pair);
			}
			return out;
		}
		if ("getwfpowertempinfobyid".equals(op)) {
			JsonObject t = find(db, "powerTemplates", "ID", r.p("powertemplateid"));
			if (t == null) return o("success", "0");
			JsonObject o = t.deepCopy();
			int secs = num(s(t, "OPENTIME"), -1);
			o.addProperty("success", "1");
			o.addProperty("iHour", String.valueOf(secs > 0 ? Math.round(secs / 360.0) / 10.0 : 0.0));
			return o;
		}
		return fail("unknown operatetype");
	}

	// ---------------------------------------------------------------- OperateUser.ashx

	private JsonObject changePassword(Req r) {
		JsonObject u = user(r.user);
		boolean v10 = v10();
		String old = v10 ? aes(r.p("txt_oldpwd")) : r.p("txt_oldpwd");
		String nw = v10 ? aes(r.p("txt_newpwd")) : r.p("txt_newpwd"), again = v10 ? aes(r.p("txt_confirmpwd")) : r.p("txt_confirmpwd");
		if (old == null || !old.equals(s(u, "password"))) return o("success", -1, "error", "");
		if (nw == null || !nw.equals(again)) return o("success", -40, "error", "两次输入的新密码不一致");
		String rule = pwdRule(nw, old);
		if (!"0".equals(rule)) return o("success", num(rule, 0), "error", "");
		u.addProperty("password", nw);
		return o("success", 1, "error", "");
	}

	/** Password rules: -10 shorter than PwdMinLength, -20 not letters and digits, -30 same as the old one, else "0". */
	private String pwdRule(String pwd, String old) {
		if (pwd.length() < num(setting("PwdMinLength"), 6)) return "-10";
		if (!pwd.matches(".*[A-Za-z].*") || !pwd.matches(".*[0-9].*")) return "-20";
		return pwd.equals(old) ? "-30" : "0";
	}

	// ---------------------------------------------------------------- flow state

	private boolean mine(String u, JsonObject f) {
		return s(f, "applicant").equalsIgnoreCase(u);
	}

	/** u may approve f now: the flow is at an approval step, u is one of its checkers and has not approved it yet. */
	private boolean checker(String u, JsonObject f) {
		String st = s(f, "CURSETPCONTENT");
		return "0".equals(s(f, "TASKSTATE")) && ("0".equals(st) || "1".equals(st)) && strs(f, "checkers").contains(u) && !approved(f, u);
	}

	private boolean approved(JsonObject f, String u) {
		for (JsonObject n : objs(f, "nodes"))
			if ("0".equals(s(n, "kind")) && s(n, "CURSTEP").equals(s(f, "CURSTEP")) && s(n, "checker").equals(u) && "5".equals(s(n, "result")))
				return true;
		return false;
	}

	private boolean dealt(String u, JsonObject f) {
		for (JsonObject n : objs(f, "nodes")) if ("0".equals(s(n, "kind")) && s(n, "checker").equals(u)) return true;
		return false;
	}

	private boolean visible(String u, JsonObject f) {
		return mine(u, f) || strs(f, "checkers").contains(u) || dealt(u, f) || receiver(u, f);
	}

	private boolean receiver(String u, JsonObject f) {
		return type(f) == 3 && Arrays.asList(s(f, "TRAN_RECVERIDs").split("[,;|]")).contains(u);
	}

	private boolean downloadable(String u, JsonObject f) {
		return Arrays.asList("2", "4", "6", "7").contains(s(f, "CURSETPCONTENT")) && (mine(u, f) || receiver(u, f));
	}

	/** Whether the current step is done once the approvals given so far (plus u's, if u is given) are counted. */
	private boolean stepDone(JsonObject f, String... also) {
		if (!"1".equals(s(step(f, num(s(f, "CURSTEP"), 0)), "checkType"))) return true;
		for (String c : strs(f, "checkers")) if (!approved(f, c) && !Arrays.asList(also).contains(c)) return false;
		return true;
	}

	private void finishApproval(JsonObject f) {
		int t = type(f);
		f.add("checkers", new JsonArray());
		f.addProperty("TASKSTATE", "2");
		f.addProperty("CURSETPCONTENT", t >= 5 ? "6" : s(f, "MAIL_ADDRESS").trim().isEmpty() ? "2" : "3");
		if (t == 4) f.addProperty("CURSTEP", WF_STEP);
	}

	private JsonArray chosen(String userId, JsonObject step) {
		JsonObject picked = find(db, "users", "USERID", userId);
		if (picked == null) return arr(step, "checkers").deepCopy();
		JsonArray a = new JsonArray();
		a.add(s(picked, "loginname"));
		return a;
	}

	private void addNode(JsonObject f, String kind, String step, String who, String result, String reason) {
		JsonArray nodes = arr(f, "nodes");
		nodes.add(o("NODEID", String.valueOf(nodes.size() + 1), "kind", kind, "CURSTEP", step, "checker", who, "result", result,
				"CHECKREASON", reason, "CHECKTIME", now(), "checkType", "0".equals(kind) ? s(step(f, num(step, 0)), "checkType") : "0"));
	}

	private JsonArray nodeRows(JsonObject f) {
		JsonArray a = new JsonArray();
		for (JsonObject n : objs(f, "nodes")) a.add(nodeRow(n));
		if ("1".equals(s(f, "TASKSTATE"))) return a;
		String st = s(f, "CURSETPCONTENT");
		if ("0".equals(st) || "1".equals(st)) {
			for (String c : strs(f, "checkers"))
				if (!approved(f, c)) a.add(nodeRow(o("kind", "0", "CURSTEP", s(f, "CURSTEP"), "checker", c, "result", "0",
						"checkType", s(step(f, num(s(f, "CURSTEP"), 0)), "checkType"))));
		} else if ("2".equals(st) || "3".equals(st) || "6".equals(st)) {
			String kind = "2".equals(st) ? "2" : "3".equals(st) ? "1" : "3";
			a.add(nodeRow(o("kind", kind, "checker", s(f, "applicant"), "result", "2".equals(st) ? "2" : "3".equals(st) ? "1" : "4")));
		}
		return a;
	}

	private JsonObject nodeRow(JsonObject n) {
		int kind = num(s(n, "kind"), 0), res = num(s(n, "result"), 0);
		boolean all = "1".equals(s(n, "checkType"));
		return o("NODEID", s(n, "NODEID"), "CURSTEP", kind == 0 ? s(n, "CURSTEP") : KINDS[kind], "CHECKER", name(s(n, "checker")),
				"CHECKTYPE", all ? "全部通过" : "单人通过", "CHECKRESULT", RESULTS[res], "CHECKREASON", s(n, "CHECKREASON"),
				"CHECKTIME", s(n, "CHECKTIME"), "curStepValue", String.valueOf(kind), "checkTypeValue", all ? "1" : "0",
				"checkResultValue", String.valueOf(res));
	}

	private JsonObject row(JsonObject f) {
		JsonObject o = new JsonObject();
		for (String k : TASK_KEYS) o.addProperty(k, s(f, k));
		o.addProperty("TASKTYPE", String.valueOf(type(f)));
		o.addProperty("POLICYNAME", s(policy(f), "name"));
		o.addProperty("APPLICANT", name(s(f, "applicant")));
		return o;
	}

	private boolean hasDwg(JsonObject f, String fileids) {
		List<String> ids = fileids == null ? null : Arrays.asList(fileids.split(","));
		for (JsonObject file : objs(f, "files")) {
			String n = s(file, "OFILENAME").toUpperCase(Locale.ROOT);
			if ((ids == null || ids.contains(s(file, "FILEID"))) && (n.endsWith(".DWG") || n.endsWith(".DXF"))) return true;
		}
		return false;
	}

	private JsonObject flow(String id) {
		return id == null ? null : find(db, "flows", "TASKID", id.replace("|", "").trim());
	}

	private JsonObject policy(JsonObject f) {
		return find(db, "policies", "id", s(f, "POLICYID"));
	}

	private int type(JsonObject f) {
		return num(s(policy(f), "type"), 0);
	}

	private JsonObject step(JsonObject f, int n) {
		JsonArray steps = arr(policy(f), "steps");
		return n >= 1 && n <= steps.size() ? steps.get(n - 1).getAsJsonObject() : null;
	}

	private boolean enabled(JsonObject p) {
		return !p.has("enabled") || p.get("enabled").getAsBoolean();
	}

	private byte[] bytes(JsonObject file) {
		byte[] b = store.get(s(file, "NFILENAME"));
		return b == null ? new byte[0] : b;
	}

	// ---------------------------------------------------------------- users

	private JsonObject user(String login) {
		for (JsonObject u : objs(db, "users")) if (s(u, "loginname").equalsIgnoreCase(login)) return u;
		return null;
	}

	private String name(String login) {
		JsonObject u = user(login);
		return u == null ? login : s(u, "name");
	}

	private boolean power(String login, String code) {
		return Arrays.asList(s(user(login), "power").split(",")).contains(code);
	}

	private JsonArray userRows(List<String> logins) {
		JsonArray a = new JsonArray();
		for (String l : logins) {
			JsonObject u = user(l);
			if (u != null && !bool(u, "disabled"))
				a.add(o("DEPTNAME", s(u, "dept"), "LOGINNAME", s(u, "loginname"), "REMARK", "", "ROLENAME", s(u, "role"),
						"USERID", s(u, "USERID"), "USERNAME", s(u, "name")));
		}
		return a;
	}

	// ---------------------------------------------------------------- small helpers

	private String setting(String k) {
		String v = settings.get(k);
		return v == null ? "" : v;
	}

	private boolean v10() {
		return "10".equalsIgnoreCase(setting("sysVer"));
	}

	private String newId() {
		return String.valueOf(++seq);
	}

	private static JsonObject fail(String message) {
		return o("success", "0", "message", message);
	}

	/** Hex of AES/ECB/PKCS5 with the app's key, decrypted to text; null if it isn't such a cipher text. */
	private static String aes(String hex) {
		try {
			byte[] b = new byte[hex.length() / 2];
			for (int i = 0; i < b.length; i++) b[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
			Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
			c.init(Cipher.DECRYPT_MODE, new SecretKeySpec("FldhDheBtiMro536".getBytes(UTF8), "AES"));
			return new String(c.doFinal(b), UTF8);
		} catch (Exception e) {
			return null;
		}
	}

	private static String hex(byte[] b) {
		StringBuilder sb = new StringBuilder();
		for (byte x : b) sb.append(String.format("%02x", x));
		return sb.toString();
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
	}

	private static String day(String s) {
		return s.length() > 10 ? s.substring(0, 10) : s;
	}

	private static String ext(String name) {
		int i = name == null ? -1 : name.lastIndexOf('.');
		return i < 0 ? "" : name.substring(i);
	}

	private static int num(String s, int def) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return def;
		}
	}

	private static String attr(String head, String key) {
		int i = head.indexOf(key + "=\"");
		if (i > 0 && Character.isLetter(head.charAt(i - 1))) i = head.indexOf(key + "=\"", i + 1);
		return i < 0 ? null : head.substring(i + key.length() + 2, head.indexOf('"', i + key.length() + 2));
	}

	private static int indexOf(byte[] hay, byte[] needle, int from) {
		outer:
		for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
			for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
			return i;
		}
		return -1;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0; ) bos.write(buf, 0, n);
		return bos.toByteArray();
	}

	private static String s(JsonObject o, String k) {
		JsonElement e = o == null ? null : o.get(k);
		return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
	}

	private static boolean bool(JsonObject o, String k) {
		return "true".equals(s(o, k));
	}

	private static JsonArray arr(JsonObject o, String k) {
		if (o == null) return new JsonArray();
		if (!o.has(k)) o.add(k, new JsonArray());
		return o.getAsJsonArray(k);
	}

	private static List<JsonObject> objs(JsonObject o, String k) {
		List<JsonObject> l = new ArrayList<JsonObject>();
		for (JsonElement e : arr(o, k)) l.add(e.getAsJsonObject());
		return l;
	}

	private static List<String> strs(JsonObject o, String k) {
		List<String> l = new ArrayList<String>();
		for (JsonElement e : arr(o, k)) l.add(e.getAsString());
		return l;
	}

	private static JsonObject find(JsonObject o, String list, String key, String value) {
		for (JsonObject x : objs(o, list)) if (s(x, key).equals(value)) return x;
		return null;
	}

	private static JsonObject o(Object... kv) {
		JsonObject o = new JsonObject();
		for (int i = 0; i < kv.length; i += 2) {
			String k = (String) kv[i];
			Object v = kv[i + 1];
			if (v instanceof JsonElement) o.add(k, (JsonElement) v);
			else if (v instanceof Boolean) o.addProperty(k, (Boolean) v);
			else if (v instanceof Number) o.addProperty(k, (Number) v);
			else o.addProperty(k, v == null ? "" : v.toString());
		}
		return o;
	}
}
