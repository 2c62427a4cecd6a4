/*
 * Stand-in for the app-store SDK's backend (login check, real-name and anti-addiction servers),
 * which can't be had: one HTTP server on 127.0.0.1 (ephemeral port) that the tests and the start
 * command run, with the SDK pointed at it by the setting ysdkconf.YSDK_URL. Sign-in is not
 * rebuilt: a guest gets an account, a QQ token or WeChat code is taken as given. Real name and
 * anti-addiction stay in force: a QQ or WeChat account without a registered real name is refused
 * (flag 1200) until /auth/ysdk_set_realname accepts a name and a valid 18-digit ID number (check
 * digit, birth date); guests and minors get the anti-addiction instructions of the rules below.
 * The game assistant's menu (floating icon) holds the entries a caller added. WeChat's QR login
 * (no WeChat here): each scan-for-login nonce gets a small generated PNG, and the code is scanned
 * and confirmed only by a test's own scanQrCode, which gives WeChat's auth code. Share pictures
 * that the SDK uploads are kept and served back under the URL of the reply. The message box lists
 * the messages that a test added, less the ids that the SDK asks to leave out.
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

public final class YsdkBackend {
	private static HttpServer http;
	private static final Map<String, LocalDate> realNames = new HashMap<String, LocalDate>();
	private static final List<String> reports = new ArrayList<String>();
	private static final AtomicInteger guests = new AtomicInteger();
	private static volatile LocalDateTime now;
	private static final JsonArray menu = new JsonArray();
	private static final Map<String, String> qrScans = new HashMap<String, String>();
	private static final Map<String, Integer> playedSeconds = new HashMap<String, Integer>();
	private static String lastQr;
	private static final List<byte[]> pictures = new ArrayList<byte[]>();
	private static final List<JsonObject> messages = new ArrayList<JsonObject>();

	private YsdkBackend() {
	}

	/** Starts the backend and points the SDK at it (system property ysdkconf.YSDK_URL). */
	public static synchronized String start() throws IOException {
		if (http == null) {
			http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
			http.createContext("/", YsdkBackend::handle);
			http.start();
		}
		String url = "http://127.0.0.1:" + http.getAddress().getPort();
		System.setProperty("ysdkconf.YSDK_URL", url);
		return url;
	}

	/** Stops the backend; the messages that tests added go with it. */
	public static synchronized void stop() {
		if (http != null) {
			http.stop(0);
			http = null;
		}
		synchronized (messages) {
			messages.clear();
		}
	}

	/** Adds an entry to the game assistant's menu (the floating icon shows only with entries). */
	public static void addMenuItem(String id, String title, String url) {
		JsonObject item = new JsonObject();
		item.addProperty("uniq_id", id);
		item.addProperty("title", title);
		item.addProperty("jmp_url", url);
		synchronized (menu) {
			menu.add(item);
		}
	}

	/** A test's own call: a message for the message box, shown once, for a day. */
	public static void addMessage(String id, String title, String text) {
		JsonObject message = new JsonObject();
		message.addProperty("message_id", id);
		message.addProperty("title", title);
		message.addProperty("text", text);
		message.addProperty("show_frequency", 1);
		message.addProperty("end_time", System.currentTimeMillis() / 1000 + 86400);
		synchronized (messages) {
			messages.add(message);
		}
	}

	/** The time the rules see (null: the clock). */
	public static void setNow(LocalDateTime time) {
		now = time;
	}

	/** A test's own call: the account has a real name on record with this birth date. */
	public static void registerRealName(String openid, LocalDate birth) {
		synchronized (realNames) {
			realNames.put(openid, birth);
		}
	}

	/**
	 * A test's own call for the player's phone: the QR code shown last is scanned, and with a
	 * non-empty code confirmed, that code being WeChat's auth code.
	 */
	public static void scanQrCode(String code) {
		synchronized (qrScans) {
			qrScans.put(lastQr, code);
		}
	}

	/** Query strings of the instruction execution reports received. */
	public static List<String> reports() {
		synchronized (reports) {
			return new ArrayList<String>(reports);
		}
	}

	private static void handle(HttpExchange ex) throws IOException {
		Map<String, String> q = query(ex.getRequestURI().getRawQuery());
		JsonObject reply;
		switch (ex.getRequestURI().getPath()) {
			case "/auth/guest_verify_login":
				String guest = !q.getOrDefault("openid", "").isEmpty() ? q.get("openid") : "guest" + guests.incrementAndGet();
				reply = login(guest, true);
				reply.addProperty("pay_token", "pt-" + guest);
				break;
			case "/auth/qq_check_token":
				reply = q.getOrDefault("atk", "").isEmpty() ? fail(1, 100101, "token missing") : login(q.get("openid"), false);
				break;
			case "/auth/wx_verify_code":
				reply = q.getOrDefault("code", "").isEmpty() ? fail(1, 100101, "code missing") : login("wx-" + q.get("code"), false);
				break;
			case "/auth/wx_scan_code_login":
				reply = q.getOrDefault("noncestr", "").isEmpty() ? fail(1, 100101, "noncestr missing") : scanCode(q.get("noncestr"));
				break;
			case "/auth/wx_verify_login":
				reply = login(q.get("openid"), false);
				break;
			case "/auth/ysdk_set_realname":
				reply = setRealName(q);
				break;
			case "/hope/reportExecute":
				synchronized (reports) {
					reports.add(ex.getRequestURI().getRawQuery());
				}
				reply = fail(0, 0, "");
				break;
			case "/hope/judgeTiming":
				String player = q.getOrDefault("openid", "");
				int played = Integer.parseInt(q.getOrDefault("duration", "0"));
				synchronized (playedSeconds) {
					played = playedSeconds.merge(player, played, Integer::sum); // each report covers the time since the last
				}
				reply = judge(player, false);
				if (player.startsWith("guest") && played >= 3600)
					reply.getAsJsonArray("instructions").add(instruction(1, 1, "xg_guset", "游客模式",
							"游客模式下每次只能游戏1小时，本次游戏时间已用完", ""));
				reply.addProperty("duration", played);
				break;
			case "/icon/myapp_game_assist_menu":
				reply = fail(0, 0, "");
				synchronized (menu) {
					reply.addProperty("icon_show", menu.size() > 0 ? 1 : 0);
					reply.add("menu", menu.deepCopy());
				}
				break;
			case "/share/upload_pic":
				reply = fail(0, 0, "");
				synchronized (pictures) {
					pictures.add(ex.getRequestBody().readAllBytes());
					reply.addProperty("img_url", "http://127.0.0.1:" + http.getAddress().getPort() + "/share/pic/" + (pictures.size() - 1) + ".png");
				}
				break;
			case "/msgbox/get_msg_list":
				reply = fail(0, 0, "");
				List<String> exclude = List.of(q.getOrDefault("exclude", "").split("_"));
				JsonArray list = new JsonArray();
				synchronized (messages) {
					for (JsonObject message : messages)
						if (!exclude.contains(message.get("message_id").getAsString()))
							list.add(message);
				}
				reply.add("msg_list", list);
				reply.addProperty("pay_enable", 1);
				break;
			case "/page/antiaddiction":
				byte[] page = "<html><body>今日可游戏至21:00</body></html>".getBytes(StandardCharsets.UTF_8);
				ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
				ex.sendResponseHeaders(200, page.length);
				ex.getResponseBody().write(page);
				ex.close();
				return;
			default:
				byte[] picture = picture(ex.getRequestURI().getPath());
				ex.sendResponseHeaders(picture == null ? 404 : 200, picture == null ? -1 : picture.length);
				if (picture != null)
					ex.getResponseBody().write(picture);
				ex.close();
				return;
		}
		byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json");
		ex.sendResponseHeaders(200, body.length);
		ex.getResponseBody().write(body);
		ex.close();
	}

	/** An uploaded share picture by its path, "/share/pic/<n>.png"; null for any other path. */
	private static byte[] picture(String path) {
		if (!path.matches("/share/pic/\\d+\\.png"))
			return null;
		int n = Integer.parseInt(path.replaceAll("\\D", ""));
		synchronized (pictures) {
			return n < pictures.size() ? pictures.get(n) : null;
		}
	}

	private static JsonObject fail(int ret, int flag, String msg) {
		JsonObject o = new JsonObject();
		o.addProperty("ret", ret);
		o.addProperty("flag", flag);
		o.addProperty("msg", msg);
		return o;
	}

	/** The QR image is a 21x21 grid drawn from the nonce: a picture to show, not a readable QR code. */
	private static JsonObject scanCode(String nonce) throws IOException {
		BufferedImage image = new BufferedImage(21, 21, BufferedImage.TYPE_INT_RGB);
		Random bits = new Random(nonce.hashCode());
		for (int y = 0; y < 21; y++)
			for (int x = 0; x < 21; x++)
				image.setRGB(x, y, bits.nextBoolean() ? 0x000000 : 0xFFFFFF);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		JsonObject reply = fail(0, 0, "");
		reply.addProperty("qrcode", Base64.getEncoder().encodeToString(png.toByteArray()));
		synchronized (qrScans) {
			lastQr = nonce;
			String code = qrScans.get(nonce);
			reply.addProperty("scanned", code != null ? 1 : 0);
			reply.addProperty("code", code != null ? code : "");
		}
		return reply;
	}

	/**
	 * A QQ or WeChat account must have a real name: without one it is refused (flag 1200), with its
	 * account for the real-name form. A guest plays under the guest rules.
	 */
	private static JsonObject login(String openid, boolean guest) {
		boolean refused = !guest && !hasRealName(openid);
		JsonObject o = refused ? fail(1, 1200, "real name not registered") : fail(0, 0, "");
		long nowSec = System.currentTimeMillis() / 1000;
		o.addProperty("openid", openid);
		o.addProperty("access_token", "at-" + openid);
		o.addProperty("access_token_expire", nowSec + 7200);
		o.addProperty("refresh_token", "rt-" + openid);
		o.addProperty("refresh_token_expire", nowSec + 30 * 86400);
		o.addProperty("pf", guest ? "desktop_m_guest" : "desktop_m_qq");
		o.addProperty("pf_key", "pfkey-" + openid);
		if (refused)
			return o;
		o.add("loginJudge", judge(openid, guest));
		JsonObject visitor = new JsonObject();
		visitor.addProperty("visitorSwitch", 0);
		o.add("visitorLogin", visitor);
		return o;
	}

	/**
	 * Guests: a one-hour notice (dialog), and a notice that stops play once the hour is played (judgeTiming). Minors: play only Friday to Sunday 20:00-21:00; outside it
	 * a notice that stops play (modal dialog), inside it a reminder page (web popup).
	 */
	static JsonObject judge(String openid, boolean guest) {
		JsonObject judge = fail(0, 0, "");
		judge.addProperty("traceId", "trace-" + openid);
		JsonArray list = new JsonArray();
		LocalDateTime time = now != null ? now : LocalDateTime.now();
		LocalDate birth;
		synchronized (realNames) {
			birth = realNames.get(openid);
		}
		if (guest) {
			list.add(instruction(1, 0, "xg_guset", "游客模式", "游客模式下每次只能游戏1小时，实名认证后可解除限制", ""));
		} else if (birth != null && birth.plusYears(18).isAfter(time.toLocalDate())) {
			boolean allowed = time.getDayOfWeek().compareTo(DayOfWeek.FRIDAY) >= 0 && time.getHour() == 20;
			if (allowed)
				list.add(instruction(3, 0, "xg_holiday_tip", "游戏时间提醒", "今日可游戏至21:00",
						"http://127.0.0.1:" + http.getAddress().getPort() + "/page/antiaddiction"));
			else
				list.add(instruction(1, 1, "xg_work_noplay", "健康游戏提示", "未成年人仅可在周五、六、日20:00至21:00游戏", ""));
		}
		judge.add("instructions", list);
		return judge;
	}

	private static JsonObject instruction(int type, int modal, String family, String title, String msg, String url) {
		JsonObject o = new JsonObject();
		o.addProperty("type", type);
		o.addProperty("modal", modal);
		o.addProperty("ruleFamily", family);
		o.addProperty("ruleName", family + "_rule");
		o.addProperty("title", title);
		o.addProperty("msg", msg);
		o.addProperty("url", url);
		return o;
	}

	private static boolean hasRealName(String openid) {
		synchronized (realNames) {
			return realNames.containsKey(openid);
		}
	}

	/** Server flags: 5 already registered, 101 invalid ID number, 102 invalid birth date, 103 invalid name. */
	private static JsonObject setRealName(Map<String, String> q) {
		String openid = q.get("openid");
		String name = q.getOrDefault("real_name", "");
		String id = q.getOrDefault("cert_id", "").toUpperCase();
		if (hasRealName(openid))
			return fail(1, 5, "already registered");
		if (!name.matches("[\\u4e00-\\u9fa5·]{2,20}"))
			return fail(1, 103, "invalid name");
		if (!id.matches("\\d{17}[0-9X]") || id.charAt(17) != checkDigit(id))
			return fail(1, 101, "invalid id");
		LocalDate birth;
		try {
			birth = LocalDate.parse(id.substring(6, 14), DateTimeFormatter.BASIC_ISO_DATE);
		} catch (Exception e) {
			return fail(1, 102, "invalid birth");
		}
		if (birth.isAfter(LocalDate.now()))
			return fail(1, 102, "invalid birth");
		synchronized (realNames) {
			realNames.put(openid, birth);
		}
		return fail(0, 0, "");
	}

	/** The ID number's check digit (ISO 7064 MOD 11-2). */
	public static char checkDigit(String id) {
		int sum = 0;
		for (int i = 0; i < 17; i++)
			sum += (id.charAt(i) - '0') * ((1 << (17 - i)) % 11);
		return "10X98765432".charAt(sum % 11);
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> map = new HashMap<String, String>();
		if (raw == null)
			return map;
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
		return map;
	}
}
