/*
 * Stand-in for the publisher's server, which can't be had: a small working replacement that the
 * tests and the start command run on this machine. An HTTP forward proxy on 127.0.0.1 (ephemeral
 * port, ForwardProxy) in front of an HTTP and an HTTPS server: start() points the JVM's proxy and
 * trust store properties at it, so the app keeps its own URLs (http and https) and each request is
 * routed by its path only. It serves the settings, the
 * IAP gift offer, promo codes, the payment check, the words API, the province lookup and downloadable files from the data
 * files in stubs/server/data, records every request body, and starts the MQTT payment broker
 * (PaymentBroker). A payment is unpaid unless a test's own markPaid call sets it paid. It also
 * stands in for the app-store SDK's report collector (w.cgi): it records each report and answers 200.
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

public final class PublisherServer {

	private static final String[] DATA_FILES = {"settings", "iapgift", "promocodes", "words", "iplookup"};
	private static final List<String> RECEIPT_KEYS = Arrays.asList("receipt", "order_id", "orderID");

	private static HttpServer http;
	private static HttpsServer https;
	private static ForwardProxy proxy;
	private static ExecutorService executor;
	private static PaymentBroker broker;
	private static final Map<String, JsonObject> data = new HashMap<String, JsonObject>();
	private static final Map<String, List<String>> received = new HashMap<String, List<String>>();
	private static final Set<String> paidReceipts = new HashSet<String>();
	private static final String[] PROPERTIES = {"http.proxyHost", "http.proxyPort", "https.proxyHost", "https.proxyPort",
			"javax.net.ssl.trustStore", "javax.net.ssl.trustStorePassword", "javax.net.ssl.trustStoreType"};
	private static final Map<String, String> before = new HashMap<String, String>();
	private static SSLSocketFactory defaultTls;

	private PublisherServer() {
	}

	/** Starts the server and the broker, and routes the JVM's HTTP traffic through the server. */
	public static synchronized void start() throws IOException {
		if (http != null) {
			return;
		}
		reload();
		broker = new PaymentBroker();
		broker.start();
		TlsCertificate.make();
		executor = Executors.newCachedThreadPool();
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(TlsCertificate.serverContext()));
		for (HttpServer server : new HttpServer[] {http, https}) {
			server.setExecutor(executor);
			server.createContext("/", PublisherServer::handle);
			server.start();
		}
		proxy = new ForwardProxy(executor, http.getAddress().getPort(), https.getAddress().getPort());
		for (String property : PROPERTIES) {
			before.put(property, System.getProperty(property));
		}
		for (String scheme : new String[] {"http", "https"}) {
			System.setProperty(scheme + ".proxyHost", "127.0.0.1");
			System.setProperty(scheme + ".proxyPort", String.valueOf(port()));
		}
		System.setProperty("javax.net.ssl.trustStore", TlsCertificate.FILE.getPath());
		System.setProperty("javax.net.ssl.trustStorePassword", TlsCertificate.PASSWORD);
		System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
		// URL connections get the JVM's default socket factory once; an https call made before start() has fixed it.
		defaultTls = HttpsURLConnection.getDefaultSSLSocketFactory();
		HttpsURLConnection.setDefaultSSLSocketFactory(TlsCertificate.serverContext().getSocketFactory());
	}

	/** Stops it all, and gives the JVM back the proxy and trust store settings it had before start(). */
	public static synchronized void stop() {
		for (Map.Entry<String, String> property : before.entrySet()) {
			if (property.getValue() == null) {
				System.clearProperty(property.getKey());
			} else {
				System.setProperty(property.getKey(), property.getValue());
			}
		}
		before.clear();
		if (defaultTls != null) {
			HttpsURLConnection.setDefaultSSLSocketFactory(defaultTls);
			defaultTls = null;
		}
		if (http != null) {
			proxy.stop();
			http.stop(0);
			https.stop(0);
			executor.shutdownNow();
			http = null;
		}
		if (broker != null) {
			broker.stop();
			broker = null;
		}
	}

	/** The port of the proxy, the one door the app's requests come through. */
	public static int port() {
		return proxy.port();
	}

	/** The broker's address as the settings reply gives it, e.g. "tcp://127.0.0.1". */
	public static String brokerUrl() {
		return broker.url();
	}

	/** A test's own call: the payment with this receipt (order id) counts as paid from now on. */
	public static void markPaid(String receipt) {
		synchronized (paidReceipts) {
			paidReceipts.add(receipt);
		}
	}

	static boolean isPaid(String receipt) {
		synchronized (paidReceipts) {
			return receipt != null && paidReceipts.contains(receipt);
		}
	}

	/** The bodies received so far on a path ("event/billingresult", ...) or MQTT topic ("billings"). */
	public static List<String> received(String path) {
		synchronized (received) {
			List<String> list = received.get(path);
			return list == null ? new ArrayList<String>() : new ArrayList<String>(list);
		}
	}

	static void record(String path, String body) {
		synchronized (received) {
			List<String> list = received.get(path);
			if (list == null) {
				list = new ArrayList<String>();
				received.put(path, list);
			}
			list.add(body);
		}
	}

	/** The live data of one file ("settings", "iapgift", "promocodes", "words"); a test may change it. */
	public static JsonObject data(String name) {
		synchronized (data) {
			return data.get(name);
		}
	}

	/** Reads the data files again and forgets received bodies, paid receipts and promo code uses. */
	public static void reload() throws IOException {
		synchronized (data) {
			for (String name : DATA_FILES) {
				InputStream in = PublisherServer.class.getResourceAsStream("/publisher-server/" + name + ".json");
				if (in == null) {
					throw new IOException("Missing data file " + name + ".json");
				}
				try {
					data.put(name, JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject());
				} finally {
					in.close();
				}
			}
		}
		synchronized (received) {
			received.clear();
		}
		synchronized (paidReceipts) {
			paidReceipts.clear();
		}
	}

	private static void handle(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath().replaceFirst("^/+", "");
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			record(path, body);
			if (path.equals("event/settings")) {
				reply(exchange, 200, settings(JsonParser.parseString(body).getAsJsonObject().getAsJsonObject("update")));
			} else if (path.equals("event/iapgift")) {
				reply(exchange, 200, iapGift());
			} else if (path.equals("event/promocode")) {
				reply(exchange, 200, promoCode(JsonParser.parseString(body).getAsJsonObject().getAsJsonObject("code")));
			} else if (path.startsWith("event/check")) {
				// POST carries the receipt in its JSON; the GET form appends the order id to the URL.
				String receipt = "GET".equals(exchange.getRequestMethod())
						? path.substring("event/check".length()).replaceFirst("^/+", "")
						: findReceipt(JsonParser.parseString(body));
				JsonObject result = new JsonObject();
				result.addProperty("success", isPaid(receipt));
				reply(exchange, 200, result);
			} else if (path.endsWith("billingresult") || path.endsWith("sdkerror") || path.endsWith("buttonpress")
					|| path.endsWith("apklaunchlog")) {
				reply(exchange, 200, new JsonObject());
			} else if (path.equals("w.cgi")) {
				exchange.sendResponseHeaders(200, -1);
			} else if (path.equals("v1/checkword")) {
				reply(exchange, 200, checkWord(JsonParser.parseString(body).getAsJsonObject().get("word").getAsString()));
			} else if (path.equals("iplookup/iplookup.php")) {
				// The province lookup: the caller's address in the iplookup data, as tab-separated fields.
				JsonElement where = data("iplookup").get(exchange.getRemoteAddress().getAddress().getHostAddress());
				byte[] text = (where == null ? "-2" : String.join("\t", new com.google.gson.Gson().fromJson(where, String[].class)))
						.getBytes(StandardCharsets.UTF_8);
				exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
				exchange.sendResponseHeaders(200, text.length);
				exchange.getResponseBody().write(text);
			} else if (path.startsWith("files/")) {
				byte[] file = file(path.substring("files/".length()));
				exchange.sendResponseHeaders(file == null ? 404 : 200, file == null ? -1 : file.length);
				if (file != null) {
					exchange.getResponseBody().write(file);
				}
			} else {
				exchange.sendResponseHeaders(404, -1);
			}
		} catch (RuntimeException e) {
			exchange.sendResponseHeaders(400, -1);
		} finally {
			exchange.close();
		}
	}

	private static void reply(HttpExchange exchange, int code, JsonElement json) throws IOException {
		byte[] bytes = json.toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(code, bytes.length);
		exchange.getResponseBody().write(bytes);
	}

	/**
	 * The settings file with the server's own values: its clock, the broker's address,
	 * activation and evaluation refused (a licence check this replacement never passes), and a
	 * new version available only when the client checks for updates with an older current_version
	 * than the data's latest_version.
	 */
	private static JsonObject settings(JsonObject update) {
		JsonObject reply = data("settings").deepCopy();
		JsonObject settings = reply.getAsJsonObject("settings");
		String latest = settings.remove("latest_version").getAsString();
		settings.addProperty("new_version_available", update != null && "true".equals(text(update, "check_update"))
				&& isOlder(text(update, "current_version"), latest));
		settings.addProperty("current_server_time_in_milliseconds", System.currentTimeMillis());
		settings.addProperty("wechat_mqtt_broker", brokerUrl());
		settings.addProperty("is_activated", false);
		settings.addProperty("evaluation_expired", true);
		return reply;
	}

	private static String text(JsonObject json, String key) {
		JsonElement value = json.get(key);
		return value == null || value.isJsonNull() ? "" : value.getAsString();
	}

	/** Whether the dotted version a is before b, comparing their numbers in turn (a missing one counts 0). */
	private static boolean isOlder(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int c = Long.compare(number(x, i), number(y, i));
			if (c != 0) {
				return c < 0;
			}
		}
		return false;
	}

	private static long number(String[] parts, int i) {
		return i < parts.length && parts[i].matches("\\d+") ? Long.parseLong(parts[i]) : 0;
	}

	/** Each offer with the seconds left until its "ends_at" instant. */
	private static JsonObject iapGift() {
		JsonObject reply = new JsonObject();
		for (Map.Entry<String, JsonElement> entry : data("iapgift").entrySet()) {
			JsonObject offer = entry.getValue().getAsJsonObject();
			long left = Instant.parse(offer.get("ends_at").getAsString()).getEpochSecond() - Instant.now().getEpochSecond();
			JsonObject gift = new JsonObject();
			gift.add("amount", offer.get("amount"));
			gift.add("enabled", offer.get("enabled"));
			gift.addProperty("remaining_time", String.valueOf(Math.max(0, left)));
			gift.add("gift_text", offer.get("gift_text"));
			reply.add(entry.getKey(), gift);
		}
		return reply;
	}

	/**
	 * Checks a code: unknown "invalid", past its "valid_until" day "over", a single-use code
	 * already used "used", a code at its "max_uses" "maxreached". A confirmation
	 * ("activation_confirm" "true") of a valid code counts one use.
	 */
	private static JsonObject promoCode(JsonObject request) {
		String code = request.get("promo_code").getAsString();
		JsonObject reply = new JsonObject();
		reply.addProperty("promo_code", code);
		reply.add("rewards", new JsonArray());
		synchronized (data) {
			JsonObject entry = data("promocodes").getAsJsonObject(code);
			String error = "";
			if (entry == null) {
				error = "invalid";
			} else {
				int uses = entry.get("uses").getAsInt();
				int maxUses = entry.get("max_uses").getAsInt();
				if (LocalDate.now().isAfter(LocalDate.parse(entry.get("valid_until").getAsString()))) {
					error = "over";
				} else if (uses >= maxUses) {
					error = maxUses == 1 ? "used" : "maxreached";
				} else {
					reply.add("rewards", entry.get("rewards").deepCopy());
					if ("true".equals(request.get("activation_confirm").getAsString())) {
						entry.addProperty("uses", uses + 1);
					}
				}
			}
			reply.addProperty("error_message", error);
		}
		return reply;
	}

	private static JsonObject checkWord(String word) {
		boolean valid = false;
		for (JsonElement w : data("words").getAsJsonArray("words")) {
			valid |= w.getAsString().equalsIgnoreCase(word.trim());
		}
		JsonObject reply = new JsonObject();
		reply.addProperty("word", word);
		reply.addProperty("valid", valid);
		return reply;
	}

	/** The receipt (order id) named anywhere in a payment check's JSON, or null. */
	private static String findReceipt(JsonElement json) {
		if (json.isJsonObject()) {
			for (Map.Entry<String, JsonElement> entry : json.getAsJsonObject().entrySet()) {
				if (RECEIPT_KEYS.contains(entry.getKey()) && entry.getValue().isJsonPrimitive()) {
					return entry.getValue().getAsString();
				}
				String inner = findReceipt(entry.getValue());
				if (inner != null) {
					return inner;
				}
			}
		}
		return null;
	}

	/** Downloads: an image (.png) in one solid colour told by its name, or a new version (.apk). */
	private static byte[] file(String name) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		if (name.endsWith(".png")) {
			BufferedImage image = new BufferedImage(320, 180, BufferedImage.TYPE_INT_RGB);
			int rgb = 0x404040 | (name.hashCode() & 0xBFBFBF);
			for (int y = 0; y < image.getHeight(); y++) {
				for (int x = 0; x < image.getWidth(); x++) {
					image.setRGB(x, y, rgb);
				}
			}
			ImageIO.write(image, "png", out);
		} else if (name.endsWith(".apk")) {
			ZipOutputStream zip = new ZipOutputStream(out);
			zip.putNextEntry(new ZipEntry("stand-in.txt"));
			zip.write(("New version " + name + " from the publisher's server stand-in.\n").getBytes(StandardCharsets.UTF_8));
			zip.closeEntry();
			zip.close();
		} else {
			return null;
		}
		return out.toByteArray();
	}
}
