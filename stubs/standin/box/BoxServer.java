/*
 * A stand-in for the set-top box: on 127.0.0.1 it answers ApHelper's requests and serves the box's
 * setting pages over HTTP from the data in box.json beside it, and sends the JSON beacon that
 * UdpBroadcastService reads.
 */
package standin.box;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class BoxServer implements HttpHandler {
	private final JsonObject data;
	private final JsonObject identity;
	private final JsonObject status;
	private final HttpServer http;
	private final DatagramSocket socket = new DatagramSocket();
	private final ExecutorService pool = Executors.newCachedThreadPool();
	private final ScheduledExecutorService beacon = Executors.newSingleThreadScheduledExecutor();
	private String tunedFreq;
	private int flag;
	private long downUntil;
	private boolean beaconOn = true;
	private final int beaconPort;

	public static BoxServer start(int httpPort, int beaconPort) throws IOException {
		return new BoxServer(httpPort, beaconPort);
	}

	public static void main(String[] args) throws IOException {
		start(80, 12345);
	}

	private BoxServer(int httpPort, int beaconPort) throws IOException {
		this.beaconPort = beaconPort;
		data = JsonParser.parseReader(new InputStreamReader(
				BoxServer.class.getResourceAsStream("box.json"), "UTF-8")).getAsJsonObject();
		identity = data.getAsJsonObject("identity");
		status = data.getAsJsonObject("status");
		flag = data.get("upgrade_flag").getAsInt();
		tunedFreq = text(data.getAsJsonArray("freqs").get(0), "freqValue");
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 0);
		http.createContext("/", this);
		http.setExecutor(pool);
		http.start();
		identity.addProperty("address", "127.0.0.1:" + http.getAddress().getPort());
		beacon.scheduleAtFixedRate(new Runnable() {
			public void run() {
				sendBeacon();
			}
		}, 0, 2, TimeUnit.SECONDS);
	}

	public void stop() {
		beacon.shutdownNow();
		http.stop(0);
		pool.shutdownNow();
		socket.close();
	}

	/** A new status is announced by a beacon at once (it carries the mode). */
	public synchronized void setStatus(String field, Object value) {
		status.add(field, new Gson().toJsonTree(value));
		sendBeacon();
	}

	public synchronized void setBeacon(boolean on) {
		beaconOn = on;
	}

	public synchronized void setIdentity(String field, Object value) {
		identity.add(field, new Gson().toJsonTree(value));
	}

	public synchronized void setUpgradeFlag(int flag) {
		this.flag = flag;
	}

	/** A channel renamed on the box (by its remote control): the program list gets a new create time. */
	public synchronized void renameProgram(String programId, String name) {
		for (JsonElement f : data.getAsJsonArray("freqs")) {
			for (JsonElement program : f.getAsJsonObject().getAsJsonArray("programs")) {
				if (text(program, "programId").equals(programId)) {
					program.getAsJsonObject().addProperty("name", name);
				}
			}
		}
		data.addProperty("epg_create_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
	}

	private synchronized void sendBeacon() {
		if (beaconOn && System.currentTimeMillis() >= downUntil) {
			JsonObject message = identity.deepCopy();
			message.add("mode", status.get("mode"));
			byte[] bytes = message.toString().getBytes();
			try {
				socket.send(new DatagramPacket(bytes, bytes.length, InetAddress.getByName("127.0.0.1"), beaconPort));
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public synchronized void handle(HttpExchange ex) throws IOException {
		Map<String, String> q = new HashMap<String, String>();
		Scanner form = new Scanner(ex.getRequestBody(), "UTF-8").useDelimiter("\\A");
		params(ex.getRequestURI().getRawQuery(), q);
		params(form.hasNext() ? form.next() : null, q);
		String path = ex.getRequestURI().getPath();
		JsonObject json = new JsonObject();
		String html = null;
		int code = 503;
		if (System.currentTimeMillis() >= downUntil) {
			html = page(path, q);
			code = html != null ? 200 : path.startsWith("/api/") ? api(path, q, json) : 404;
		}
		json.addProperty("result", code == 200);
		byte[] bytes = (html != null ? html : json.toString()).getBytes("UTF-8");
		ex.getResponseHeaders().set("Content-Type", (html != null ? "text/html" : "application/json") + "; charset=utf-8");
		ex.sendResponseHeaders(code, bytes.length);
		ex.getResponseBody().write(bytes);
		ex.close();
	}

	private int api(String path, Map<String, String> q, JsonObject json) {
		switch (path) {
		case "/api/status":
			for (Map.Entry<String, JsonElement> e : status.entrySet()) {
				json.add(e.getKey(), e.getValue());
			}
			json.addProperty("data", status.get("signal").getAsInt() > 0);
			json.addProperty("freq", tunedFreq);
			json.addProperty("channels", String.valueOf(programs(tunedFreq).size()));
			json.add("epgUpdateTime", data.get("epg_create_time"));
			return 200;
		case "/api/programs":
			json.add("epg_create_time", data.get("epg_create_time"));
			json.addProperty("guide_url", "/api/guide?week=" + day(monday()));
			JsonArray freqs = data.getAsJsonArray("freqs").deepCopy();
			for (JsonElement f : freqs) {
				for (JsonElement program : f.getAsJsonObject().getAsJsonArray("programs")) {
					program.getAsJsonObject().add("guides", schedule(text(program, "programId"), Calendar.getInstance()));
				}
			}
			json.add("freqs", freqs);
			return 200;
		case "/api/guide":
			json.add("epg_guide_create_time", data.get("epg_create_time"));
			json.add("guides", guides());
			return 200;
		case "/api/playurl":
			return playUrl(q.get("freq"), q.get("sid"), json);
		case "/api/upgrade/flag":
			json.addProperty("flag", String.valueOf(flag));
			return 200;
		case "/api/upgrade/request":
			if (flag == -1 || flag == -2 || flag == 3) {
				flag = 2;
				return 200;
			}
			return 409;
		case "/api/mobiledata":
			if (text(identity, "type").startsWith("M")) {
				identity.addProperty("wan", "1".equals(q.get("on")) ? 2 : 3);
				return 200;
			}
			return 409;
		case "/api/shutdown":
			downUntil = Long.MAX_VALUE;
			return 200;
		default:
			return 404;
		}
	}

	private int playUrl(String freq, String sid, JsonObject json) {
		for (JsonElement program : programs(freq)) {
			if (text(program, "serviceId").equals(sid)) {
				if (status.get("lock").getAsBoolean() || status.get("signal").getAsInt() == 0
						|| status.get("limit").getAsBoolean() && !freq.equals(tunedFreq)) {
					return 403;
				}
				tunedFreq = freq;
				json.addProperty("url", "http://127.0.0.1:" + http.getAddress().getPort() + "/live/" + freq + "/" + sid);
				return 200;
			}
		}
		return 404;
	}

	private JsonArray programs(String freq) {
		for (JsonElement f : data.getAsJsonArray("freqs")) {
			if (text(f, "freqValue").equals(freq)) {
				return f.getAsJsonObject().getAsJsonArray("programs");
			}
		}
		return new JsonArray();
	}

	/** Every program's daily schedule, laid on the seven days (1 = Monday) of this week. */
	private JsonArray guides() {
		JsonArray guides = new JsonArray();
		for (Map.Entry<String, JsonElement> schedule : data.getAsJsonObject("daily_guide").entrySet()) {
			JsonObject days = new JsonObject();
			Calendar date = monday();
			for (int d = 1; d <= 7; d++, date.add(Calendar.DATE, 1)) {
				days.add(String.valueOf(d), schedule(schedule.getKey(), date));
			}
			JsonObject program = new JsonObject();
			program.addProperty("program_id", schedule.getKey());
			program.add("guides", days);
			guides.add(program);
		}
		return guides;
	}

	/** A program's daily schedule on the given date (empty for a program without one). */
	private JsonArray schedule(String programId, Calendar date) {
		JsonArray day = new JsonArray();
		JsonElement items = data.getAsJsonObject("daily_guide").get(programId);
		for (JsonElement item : items == null ? new JsonArray() : items.getAsJsonArray()) {
			JsonObject guide = new JsonObject();
			guide.addProperty("start", day(date) + " " + text(item, "start") + ":00");
			guide.add("name", item.getAsJsonObject().get("name"));
			day.add(guide);
		}
		return day;
	}

	private String page(String path, Map<String, String> q) {
		String info;
		String fields = "";
		String button = "Reboot";
		switch (path) {
		case "/phone/tvset/phone_tv_set.asp":
			info = "Mode " + text(status, "mode") + ", signal " + status.get("signal") + ", frequency " + tunedFreq
					+ " MHz. <a href=\"/phone/netset/netset.asp\">Network</a>";
			break;
		case "/phone/netset/netset.asp":
			info = "Wi-Fi " + text(identity, "ssid");
			fields = "<input name=ssid value=\"" + text(identity, "ssid") + "\"><input name=password type=password>";
			button = "Save and reboot";
			break;
		case "/phone/dialog/ap_upgrade2.asp":
			info = "Version " + text(identity, "version") + ", upgrade flag " + flag;
			button = flag == 2 ? "Upgrade and reboot" : "Reboot";
			break;
		case "/goform/reboot":
			if (q.containsKey("ssid")) {
				identity.addProperty("ssid", q.get("ssid"));
			}
			if (flag == 2) {
				flag = 4;
			}
			downUntil = System.currentTimeMillis() + data.get("reboot_seconds").getAsInt() * 1000L;
			return "<html><body><p>Rebooting</p></body></html>";
		default:
			return null;
		}
		return "<html><head><meta charset=utf-8></head><body><p>" + info
				+ "</p><form method=post action=\"/goform/reboot\">" + fields
				+ "<input type=submit value=\"" + button + "\"></form></body></html>";
	}

	private static void params(String query, Map<String, String> into) throws IOException {
		for (String pair : query == null ? new String[0] : query.split("&")) {
			int i = pair.indexOf('=');
			if (i > 0) {
				into.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
			}
		}
	}

	private static Calendar monday() {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, -((c.get(Calendar.DAY_OF_WEEK) + 5) % 7));
		return c;
	}

	private static String day(Calendar c) {
		return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(c.getTime());
	}

	private static String text(JsonElement e, String key) {
		return e.getAsJsonObject().get(key).getAsString();
	}
}
