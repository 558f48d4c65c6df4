package com.welravio.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/**
 * Stand-in of the app's content server (the real one can't be had), written from the contract that
 * the client's requests (api/) and the screens reading the replies imply. One POST endpoint answers every mode of the feed and
 * account requests (form parameter "json", from the body or the query string), images are served by
 * name under the image bases, and uploads are stored and served the same way. Data comes from
 * stubserver/seed.json on the class path and lives in memory for the server's life. It listens on
 * 127.0.0.1 only. A greeting, a redirect or a failing config is served only when asked for through
 * the setters, never by default.
 */
public class ContentServer {
	/** Config name of the config URL that the app is given; redirects are sent with it only. */
	public static final String DEFAULT_CONFIG = "config";
	private static final String API_PATH = "/app/terminal/terminal";
	private static final Set<String> PLAIN_FIELDS = new HashSet<String>(Arrays.asList("terminal", "mode",
			"menuId", "categoryId", "pageSize", "currentPage", "lat", "lon", "id", "title", "memberId"));

	private final int requestedPort;
	private HttpServer server;
	private String base;
	private final Random random = new Random();

	// settings a test or the start asks for
	private String configStatus = "success";
	private boolean configDown;
	private JsonObject greeting;
	private final JsonArray redirectDevices = new JsonArray();
	private final JsonArray redirectVersions = new JsonArray();
	private final List<String> configNames = new ArrayList<String>();

	// state, rebuilt from the seed at each start
	private JsonObject seed;
	private final Map<String, JsonObject> users = new LinkedHashMap<String, JsonObject>();
	private final Map<String, List<JsonObject>> rows = new HashMap<String, List<JsonObject>>();
	private final Map<String, JsonObject> rowByTarget = new HashMap<String, JsonObject>();
	private final Map<String, String> menuOfCategory = new HashMap<String, String>();
	private final Set<String> postCategories = new HashSet<String>();
	private final Map<String, Integer> clicks = new HashMap<String, Integer>();
	private final Map<String, Set<String>> voters = new HashMap<String, Set<String>>();
	private final List<JsonObject> posts = new ArrayList<JsonObject>();
	private final List<JsonObject> follows = new ArrayList<JsonObject>();
	private final Map<String, LinkedHashMap<String, String>> favorites = new HashMap<String, LinkedHashMap<String, String>>();
	private final Map<String, String> smsCodes = new HashMap<String, String>();
	private final Set<String> checkedPhones = new HashSet<String>();
	private final List<String> feedback = new ArrayList<String>();
	private final Map<String, byte[]> uploads = new HashMap<String, byte[]>();
	private int nextId;
	private String lastMember;

	/** A request the server refuses: answered with status "failure" and this message. */
	private static class Refusal extends RuntimeException {
		Refusal(String message) {
			super(message);
		}
	}

	/** Port 0 takes a free port; see {@link #getPort()} after {@link #start()}. */
	public ContentServer(int port) {
		requestedPort = port;
	}

	/** Runs the server alone: {@code ContentServer [port]} (8080 by default) until killed. */
	public static void main(String[] args) throws IOException {
		ContentServer s = new ContentServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		s.start();
		System.out.println("Stand-in content server on " + s.getBaseUrl());
		System.out.println("Config URL: " + s.getConfigUrl());
	}

	public synchronized void start() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", requestedPort), 0);
		base = "http://127.0.0.1:" + server.getAddress().getPort();
		loadSeed();
		server.createContext(API_PATH, new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				handleApi(ex);
			}
		});
		server.createContext("/app/upload", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				handleUpload(ex);
			}
		});
		server.createContext("/images/", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				handleImage(ex);
			}
		});
		server.start();
	}

	public void stop() {
		// Stopped outside the lock: stop waits for the dispatcher, whose handlers take the lock.
		HttpServer running;
		synchronized (this) {
			running = server;
			server = null;
		}
		if (running != null) {
			running.stop(0);
		}
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	/** "http://127.0.0.1:port", the start of every URL the config names. */
	public String getBaseUrl() {
		return base;
	}

	/** The URL to hand to ConfigManager.setCofnigUrl before StartActivity starts. */
	public String getConfigUrl() {
		return getConfigUrl(DEFAULT_CONFIG);
	}

	/** A config URL of this server under another config name, e.g. a redirect target. */
	public String getConfigUrl(String configName) {
		return base + API_PATH + "?json={\"terminal\":\"android\",\"mode\":\"config\",\"config_name\":\""
				+ configName + "\"}";
	}

	// ---- settings: served only when asked for ----

	/** Any status other than "success" makes the config reply carry that status and no base. */
	public synchronized void setConfigStatus(String status) {
		configStatus = status;
	}

	/** While down, config requests get HTTP 503. */
	public synchronized void setConfigDown(boolean down) {
		configDown = down;
	}

	/** Adds the th.jx.greeting entry to every config reply. */
	public synchronized void setGreeting(String title, String message, String upgradeUrl, boolean forceUpgrade) {
		JsonObject params = new JsonObject();
		params.addProperty("title", title);
		params.addProperty("message", message);
		params.addProperty("upgradeUrl", upgradeUrl);
		params.addProperty("forceUpgrade", String.valueOf(forceUpgrade));
		greeting = new JsonObject();
		greeting.addProperty("id", "th.jx.greeting");
		greeting.add("params", params);
	}

	public synchronized void clearGreeting() {
		greeting = null;
	}

	/** The default config then redirects a device with this id to configUrl. */
	public synchronized void redirectDevice(String deviceId, String configUrl) {
		JsonObject ids = new JsonObject();
		ids.addProperty("imei", deviceId);
		JsonObject entry = new JsonObject();
		entry.add("deviceId", ids);
		entry.addProperty("configUrl", configUrl);
		redirectDevices.add(entry);
	}

	/** The default config then redirects an app of this version name to configUrl. */
	public synchronized void redirectVersion(String versionName, String configUrl) {
		JsonArray numbers = new JsonArray();
		numbers.add(versionName);
		JsonObject entry = new JsonObject();
		entry.add("numbers", numbers);
		entry.addProperty("configUrl", configUrl);
		redirectVersions.add(entry);
	}

	/** The config_name of every config request served, in order. */
	public synchronized List<String> getConfigNames() {
		return new ArrayList<String>(configNames);
	}

	/** The last code the SMS stand-in sent to this phone, or null. */
	public synchronized String getSmsCode(String phone) {
		return smsCodes.get(phone);
	}

	/** Feedback received, one line each. */
	public synchronized List<String> getFeedback() {
		return new ArrayList<String>(feedback);
	}

	// ---- seed ----

	private void loadSeed() throws IOException {
		InputStream in = ContentServer.class.getResourceAsStream("/stubserver/seed.json");
		String text = new String(readAll(in), StandardCharsets.UTF_8).replace("{server}", base);
		in.close();
		seed = JsonParser.parseString(text).getAsJsonObject();
		for (JsonElement e : seed.getAsJsonArray("users")) {
			users.put(str(e.getAsJsonObject(), "id"), e.getAsJsonObject());
		}
		JsonObject menu = seed.getAsJsonObject("menu");
		// content pages of the left menu are their own category
		for (JsonElement e : menu.getAsJsonArray("left")) {
			JsonObject params = e.getAsJsonObject().getAsJsonObject("targetView").getAsJsonObject("params");
			if (params != null && params.has("flavor")) {
				menuOfCategory.put(str(params, "id"), str(params, "id"));
				if ("postListContent".equals(str(params, "flavor"))) {
					postCategories.add(str(params, "id"));
				}
			}
		}
		for (Map.Entry<String, JsonElement> m : seed.getAsJsonObject("categories").entrySet()) {
			for (JsonElement e : m.getValue().getAsJsonArray()) {
				JsonObject params = e.getAsJsonObject().getAsJsonObject("params");
				menuOfCategory.put(str(params, "id"), m.getKey());
				if ("postListContent".equals(str(params, "flavor"))) {
					postCategories.add(str(params, "id"));
				}
			}
		}
		for (Map.Entry<String, JsonElement> c : seed.getAsJsonObject("contents").entrySet()) {
			List<JsonObject> list = new ArrayList<JsonObject>();
			for (JsonElement e : c.getValue().getAsJsonArray()) {
				JsonObject row = e.getAsJsonObject();
				list.add(row);
				String target = str(row.getAsJsonObject("targetView"), "id");
				if (!rowByTarget.containsKey(target)) {
					rowByTarget.put(target, row);
					row.addProperty("menuId", menuOfCategory.get(c.getKey()));
				}
				if (row.has("clickCount")) {
					clicks.put(target, row.get("clickCount").getAsInt());
				}
			}
			rows.put(c.getKey(), list);
		}
		for (JsonElement e : seed.getAsJsonArray("posts")) {
			posts.add(e.getAsJsonObject());
		}
		for (JsonElement e : seed.getAsJsonArray("follows")) {
			follows.add(e.getAsJsonObject());
		}
		for (Map.Entry<String, JsonElement> f : seed.getAsJsonObject("favorites").entrySet()) {
			LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
			for (JsonElement e : f.getValue().getAsJsonArray()) {
				map.put(e.getAsJsonArray().get(0).getAsString(), e.getAsJsonArray().get(1).getAsString());
			}
			favorites.put(f.getKey(), map);
		}
		// ids the server makes start above the seed's
		nextId = 100;
	}

	// ---- HTTP ----

	private void handleApi(HttpExchange ex) throws IOException {
		JsonObject reply;
		int code = 200;
		synchronized (this) {
			try {
				JsonObject req = parseRequest(ex);
				String mode = need(req, "mode");
				if (mode.equals("config") && configDown) {
					configNames.add(str(req, "config_name"));
					code = 503;
					reply = failure("配置服务不可用");
				} else {
					reply = dispatch(mode, req);
					if (!reply.has("status")) {
						reply.addProperty("status", "success");
					}
				}
			} catch (Refusal r) {
				reply = failure(r.getMessage());
			}
		}
		send(ex, code, "application/json; charset=UTF-8", reply.toString().getBytes(StandardCharsets.UTF_8));
	}

	private JsonObject parseRequest(HttpExchange ex) throws IOException {
		String json = formParam(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8));
		if (json == null) {
			json = formParam(ex.getRequestURI().getRawQuery());
		}
		if (json == null) {
			throw new Refusal("缺少参数 json");
		}
		// the filter request of a list with no filter values ends in ",null}" or ",}"
		json = json.trim().replaceAll(",\\s*(null\\s*)?}$", "}");
		try {
			return JsonParser.parseString(json).getAsJsonObject();
		} catch (RuntimeException e) {
			throw new Refusal("json 格式错误：" + e.getMessage());
		}
	}

	private static String formParam(String form) throws UnsupportedEncodingException {
		if (form == null) {
			return null;
		}
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0 && URLDecoder.decode(pair.substring(0, eq), "UTF-8").equals("json")) {
				return URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
			}
		}
		return null;
	}

	private void handleUpload(HttpExchange ex) throws IOException {
		byte[] body = readAll(ex.getRequestBody());
		JsonObject reply;
		String ext = body.length < 4 ? null
				: (body[0] & 0xff) == 0x89 && body[1] == 'P' ? "png"
				: (body[0] & 0xff) == 0xff && (body[1] & 0xff) == 0xd8 ? "jpg"
				: body[0] == 'G' && body[1] == 'I' ? "gif" : null;
		if (!"POST".equals(ex.getRequestMethod()) || ext == null) {
			reply = failure("不是图片");
		} else {
			synchronized (this) {
				String name = "up" + (++nextId) + "." + ext;
				uploads.put(name, body);
				reply = new JsonObject();
				reply.addProperty("status", "success");
				reply.addProperty("message", name);
			}
		}
		send(ex, 200, "application/json; charset=UTF-8", reply.toString().getBytes(StandardCharsets.UTF_8));
	}

	private void handleImage(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		String name = path.substring(path.lastIndexOf('/') + 1);
		byte[] data = image(name);
		if (data == null) {
			send(ex, 404, "text/plain", ("no image " + name).getBytes(StandardCharsets.UTF_8));
		} else {
			String type = name.endsWith(".png") ? "image/png" : name.endsWith(".gif") ? "image/gif" : "image/jpeg";
			send(ex, 200, type, data);
		}
	}

	private synchronized byte[] image(String name) throws IOException {
		if (uploads.containsKey(name)) {
			return uploads.get(name);
		}
		if (!name.matches("[A-Za-z0-9_-]+\\.(png|jpg|gif)")) {
			return null;
		}
		InputStream in = ContentServer.class.getResourceAsStream("/stubserver/" + name);
		if (in == null) {
			return null;
		}
		try {
			return readAll(in);
		} finally {
			in.close();
		}
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	// ---- modes ----

	private JsonObject dispatch(String mode, JsonObject req) {
		switch (mode) {
		case "config":
			return config(req);
		case "mainmenu":
			return wrap(seed.getAsJsonObject("menu").deepCopy());
		case "launcher":
			return launcher();
		case "category":
			return category(need(req, "id"));
		case "content":
			need(req, "menuId");
			return page(categoryRows(need(req, "categoryId")), req, gallery(need(req, "categoryId"), req));
		case "filtercontent":
			return filterContent(req);
		case "search":
			return search(req);
		case "summary":
			return summary(need(req, "id"));
		case "follow":
			return page(followsOf(need(req, "id")), req, null);
		case "myfollows":
			return page(myFollows(member(req)), req, null);
		case "myfavorites":
			return page(myFavorites(member(req)), req, null);
		case "mymoments":
			return page(postRows(null, member(req)), req, null);
		case "sendfavorites":
			return sendFavorite(req);
		case "deletefavorites":
			return deleteFavorite(req);
		case "sendfollow":
			return sendFollow(req);
		case "deletefollow":
			return deleteFollow(need(req, "id"));
		case "sendvote":
			return sendVote(req);
		case "sendlike":
			return sendLike(req);
		case "addmoments":
			return addMoment(req);
		case "deletemoments":
			return deleteMoment(need(req, "id"));
		case "feedback":
			return keepFeedback(str(req, "name"), need(req, "content"), str(req, "email"));
		case "signin":
			return signIn(req);
		case "signup":
			return signUp(req);
		case "fetchsmscode":
			return fetchSmsCode(need(req, "phone"));
		case "checksmscode":
			return checkSmsCode(need(req, "phone"), need(req, "verifcode"));
		case "forgotpassword":
			return forgotPassword(req);
		case "update":
			return update(req, true);
		case "updateAll":
			return update(req, false);
		default:
			throw new Refusal("未知模式 " + mode);
		}
	}

	private JsonObject config(JsonObject req) {
		String name = str(req, "config_name");
		configNames.add(name);
		if (!"success".equals(configStatus)) {
			JsonObject r = failure("配置暂不可用");
			r.addProperty("status", configStatus);
			return r;
		}
		JsonObject baseObj = new JsonObject();
		baseObj.add("dataSource", seed.getAsJsonArray("config").deepCopy());
		JsonArray services = new JsonArray();
		if (greeting != null) {
			services.add(greeting.deepCopy());
		}
		baseObj.add("services", services);
		JsonObject r = new JsonObject();
		r.addProperty("status", "success");
		r.add("base", baseObj);
		if (DEFAULT_CONFIG.equals(name) && (redirectDevices.size() > 0 || redirectVersions.size() > 0)) {
			JsonObject redirect = new JsonObject();
			redirect.add("devices", redirectDevices.deepCopy());
			redirect.add("versions", redirectVersions.deepCopy());
			r.add("redirect", redirect);
		}
		return r;
	}

	private JsonObject launcher() {
		JsonArray items = new JsonArray();
		for (JsonElement e : seed.getAsJsonArray("launcher")) {
			JsonObject item = new JsonObject();
			item.add("imageUrl", e);
			items.add(item);
		}
		JsonObject content = new JsonObject();
		content.add("items", items);
		JsonObject r = new JsonObject();
		r.add("content", content);
		return r;
	}

	private JsonObject category(String menuId) {
		JsonArray items = seed.getAsJsonObject("categories").getAsJsonArray(menuId);
		if (items == null) {
			throw new Refusal("未知菜单 " + menuId);
		}
		JsonObject content = new JsonObject();
		content.addProperty("type", "slide");
		content.add("items", items.deepCopy());
		JsonObject r = new JsonObject();
		r.add("content", content);
		return r;
	}

	private List<JsonObject> categoryRows(String categoryId) {
		if (postCategories.contains(categoryId)) {
			return postRows(categoryId, null);
		}
		List<JsonObject> list = rows.get(categoryId);
		if (list == null) {
			throw new Refusal("未知栏目 " + categoryId);
		}
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonObject row : list) {
			out.add(rowOut(row));
		}
		return out;
	}

	private JsonArray gallery(String categoryId, JsonObject req) {
		JsonArray g = seed.getAsJsonObject("galleries").getAsJsonArray(categoryId);
		return g != null && number(req, "currentPage") == 0 ? g.deepCopy() : null;
	}

	/** A list row as sent: live counts, no server-only fields, thumbUrls never missing. */
	private JsonObject rowOut(JsonObject row) {
		JsonObject out = row.deepCopy();
		out.remove("tags");
		out.remove("menuId");
		String target = str(row.getAsJsonObject("targetView"), "id");
		if (!out.has("thumbUrls")) {
			JsonArray none = new JsonArray();
			none.add("");
			out.add("thumbUrls", none);
		}
		out.addProperty("followCount", followsOn(target).size());
		if (clicks.containsKey(target)) {
			out.addProperty("clickCount", clicks.get(target));
		}
		JsonObject vote = summaryVote(target);
		if (vote != null) {
			out.addProperty("totalVote", vote.get("totalVote").getAsInt());
		}
		return out;
	}

	private JsonObject filterContent(JsonObject req) {
		String categoryId = need(req, "menuId");
		if (!rows.containsKey(categoryId)) {
			throw new Refusal("未知栏目 " + categoryId);
		}
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonObject row : rows.get(categoryId)) {
			if (matches(row, req)) {
				list.add(row);
			}
		}
		final double lat = coordinate(str(req, "lat"));
		final double lon = coordinate(str(req, "lon"));
		if (!Double.isNaN(lat) && !Double.isNaN(lon)) {
			Collections.sort(list, (a, b) -> Double.compare(distance(a, lat, lon), distance(b, lat, lon)));
		}
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonObject row : list) {
			out.add(rowOut(row));
		}
		return page(out, req, null);
	}

	/** Each field of the request that is not a plain one filters on the row's tag of that name. */
	private static boolean matches(JsonObject row, JsonObject req) {
		JsonObject tags = row.has("tags") ? row.getAsJsonObject("tags") : new JsonObject();
		for (Map.Entry<String, JsonElement> f : req.entrySet()) {
			if (PLAIN_FIELDS.contains(f.getKey()) || f.getValue().isJsonNull()) {
				continue;
			}
			String want = f.getValue().isJsonPrimitive() ? f.getValue().getAsString() : f.getValue().toString();
			if (!want.isEmpty() && !want.equals(str(tags, f.getKey()))) {
				return false;
			}
		}
		return true;
	}

	private static double coordinate(String s) {
		try {
			return s == null ? Double.NaN : Double.parseDouble(s);
		} catch (NumberFormatException e) {
			return Double.NaN;
		}
	}

	/** Metres from (lat, lon) to the row's commodity, by the equirectangular approximation. */
	private static double distance(JsonObject row, double lat, double lon) {
		JsonObject c = row.getAsJsonObject("commodity");
		double rl = c == null ? Double.NaN : coordinate(str(c, "latitude"));
		double ro = c == null ? Double.NaN : coordinate(str(c, "longitude"));
		if (Double.isNaN(rl) || Double.isNaN(ro)) {
			return Double.MAX_VALUE;
		}
		double x = Math.toRadians(ro - lon) * Math.cos(Math.toRadians((rl + lat) / 2));
		double y = Math.toRadians(rl - lat);
		return Math.sqrt(x * x + y * y) * 6371000;
	}

	private JsonObject search(JsonObject req) {
		String menuId = need(req, "menuId");
		String text = need(req, "title").toLowerCase(Locale.ROOT);
		List<JsonObject> out = new ArrayList<JsonObject>();
		if (menuId.equals("traffic")) {
			for (JsonElement e : seed.getAsJsonArray("lines")) {
				JsonObject line = e.getAsJsonObject();
				if (str(line, "title").toLowerCase(Locale.ROOT).contains(text)) {
					JsonObject item = line.deepCopy();
					item.addProperty("type", "text");
					out.add(item);
				}
			}
			return page(out, req, null);
		}
		List<String> categories = new ArrayList<String>();
		for (Map.Entry<String, String> c : menuOfCategory.entrySet()) {
			if (c.getValue().equals(menuId) && rows.containsKey(c.getKey())) {
				categories.add(c.getKey());
			}
		}
		if (categories.isEmpty()) {
			throw new Refusal("未知菜单 " + menuId);
		}
		Collections.sort(categories);
		Set<String> seen = new HashSet<String>();
		for (String c : categories) {
			for (JsonObject row : rows.get(c)) {
				if (str(row, "title").toLowerCase(Locale.ROOT).contains(text) && seen.add(str(row, "id"))) {
					// one list page: every match is a plain image-and-text row, whatever its category
					JsonObject item = rowOut(row);
					item.addProperty("type", "imageAndtext");
					out.add(item);
				}
			}
		}
		return page(out, req, null);
	}

	/** One page of items: totalPage, currentPage (the page served) and content.items. */
	private JsonObject page(List<JsonObject> items, JsonObject req, JsonArray galleryItems) {
		int size = number(req, "pageSize");
		int current = number(req, "currentPage");
		if (size <= 0 || current < 0) {
			throw new Refusal("分页参数错误");
		}
		JsonArray array = new JsonArray();
		for (int i = current * size; i < items.size() && i < (current + 1) * size; i++) {
			array.add(items.get(i));
		}
		JsonObject content = new JsonObject();
		if (galleryItems != null) {
			content.add("galleryItems", galleryItems);
		}
		content.add("items", array);
		JsonObject r = new JsonObject();
		r.addProperty("totalPage", Math.max(1, (items.size() + size - 1) / size));
		r.addProperty("currentPage", current);
		r.add("content", content);
		return r;
	}

	// ---- summaries, comments, votes ----

	private JsonObject summary(String id) {
		JsonObject row = rowByTarget.get(id);
		JsonObject extra = seed.getAsJsonObject("summaries").getAsJsonObject(id);
		if (row == null) {
			throw new Refusal("内容不存在 " + id);
		}
		String kind = str(row.getAsJsonObject("targetView"), "type");
		JsonObject c = new JsonObject();
		for (String k : new String[] { "title", "date", "author" }) {
			if (row.has(k)) {
				c.add(k, row.get(k));
			}
		}
		c.addProperty("type", kind.equals("news") ? "text" : kind.equals("photo") ? "gallery"
				: kind.equals("player") ? "video" : kind);
		if (kind.equals("photo")) {
			JsonArray gallery = new JsonArray();
			for (JsonElement name : row.getAsJsonArray("thumbUrls")) {
				JsonObject g = new JsonObject();
				g.add("imageUrl", name);
				g.addProperty("title", str(row, "title"));
				gallery.add(g);
			}
			c.add("galleryItems", gallery);
		} else if (kind.equals("player") && (extra == null || !extra.has("videoUrl"))) {
			JsonObject ep = new JsonObject();
			ep.addProperty("videoUrl", id + ".mp4");
			ep.addProperty("subtitle", str(row, "title"));
			JsonArray eps = new JsonArray();
			eps.add(ep);
			c.add("episodes", eps);
		} else if (kind.equals("commodity")) {
			c.add("commodity", row.getAsJsonObject("commodity").deepCopy());
		}
		if (extra != null) {
			for (Map.Entry<String, JsonElement> e : extra.entrySet()) {
				if (!e.getKey().equals("html") && !e.getKey().equals("vote")) {
					c.add(e.getKey(), e.getValue().deepCopy());
				}
			}
		}
		if (kind.equals("news")) {
			String html = extra != null && extra.has("html") ? str(extra, "html")
					: "<h3>" + str(row, "title") + "</h3><p>" + str(row, "date") + "</p>";
			// in lines of 76, as MIME Base64 wraps them
			c.addProperty("summary", Base64.getMimeEncoder().encodeToString(html.getBytes(StandardCharsets.UTF_8)));
		} else if (!c.has("summary")) {
			c.addProperty("summary", str(row, "title"));
		}
		Integer n = clicks.get(id);
		clicks.put(id, n == null ? 1 : n + 1);
		c.addProperty("clickCount", clicks.get(id));
		addFollowState(c, id);
		JsonObject vote = summaryVote(id);
		if (vote != null) {
			c.add("vote", voteOut(id, vote));
		}
		return wrap(c);
	}

	/** followCount, the five newest comments as hotFollows and, for a commodity, its rating. */
	private void addFollowState(JsonObject c, String id) {
		List<JsonObject> list = followsOn(id);
		JsonArray hot = new JsonArray();
		for (int i = 0; i < list.size() && i < 5; i++) {
			hot.add(followOut(list.get(i), false));
		}
		c.addProperty("followCount", list.size());
		c.add("hotFollows", hot);
		JsonObject row = rowByTarget.get(id);
		if (row != null && row.has("commodity")) {
			double sum = 0;
			int count = 0;
			for (JsonObject f : list) {
				if (f.has("star")) {
					sum += f.get("star").getAsDouble();
					count++;
				}
			}
			double star = count > 0 ? Math.round(sum * 2 / count) / 2.0 : row.getAsJsonObject("commodity").get("star").getAsDouble();
			c.addProperty("star", star);
			if (c.has("commodity")) {
				c.getAsJsonObject("commodity").addProperty("star", star);
			}
		}
	}

	private JsonObject summaryVote(String id) {
		JsonObject extra = seed.getAsJsonObject("summaries").getAsJsonObject(id);
		return extra == null ? null : extra.getAsJsonObject("vote");
	}

	private JsonObject voteOut(String id, JsonObject vote) {
		int total = vote.get("totalVote").getAsInt();
		JsonObject out = new JsonObject();
		out.add("type", vote.get("type"));
		out.add("flag", vote.get("flag"));
		out.addProperty("totalVote", total);
		JsonArray items = new JsonArray();
		for (JsonElement e : vote.getAsJsonArray("items")) {
			JsonObject item = e.getAsJsonObject();
			JsonObject o = new JsonObject();
			o.add("id", item.get("id"));
			o.add("title", item.get("title"));
			o.addProperty("percent", total == 0 ? 0 : Math.round(item.get("count").getAsInt() * 100f / total));
			items.add(o);
		}
		out.add("items", items);
		return out;
	}

	/** Comments on one content, newest first (follows is kept oldest first). */
	private List<JsonObject> followsOn(String contentId) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (int i = follows.size() - 1; i >= 0; i--) {
			if (str(follows.get(i), "contentId").equals(contentId)) {
				out.add(follows.get(i));
			}
		}
		return out;
	}

	/** The comments of a content, or of every content listed in a category (then with their origin). */
	private List<JsonObject> followsOf(String id) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		if (rows.containsKey(id) && !rowByTarget.containsKey(id)) {
			Set<String> targets = new HashSet<String>();
			for (JsonObject row : rows.get(id)) {
				targets.add(str(row.getAsJsonObject("targetView"), "id"));
			}
			for (int i = follows.size() - 1; i >= 0; i--) {
				if (targets.contains(str(follows.get(i), "contentId"))) {
					out.add(followOut(follows.get(i), true));
				}
			}
			return out;
		}
		if (!rowByTarget.containsKey(id) && post(id) == null) {
			throw new Refusal("内容不存在 " + id);
		}
		for (JsonObject f : followsOn(id)) {
			out.add(followOut(f, false));
		}
		return out;
	}

	private List<JsonObject> myFollows(String member) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (int i = follows.size() - 1; i >= 0; i--) {
			if (str(follows.get(i), "memberId").equals(member)) {
				out.add(followOut(follows.get(i), true));
			}
		}
		return out;
	}

	/**
	 * A comment as sent. With origin it also names what it is on (original, targetView), and has a
	 * type and title so that a content list can show it as a text row.
	 */
	private JsonObject followOut(JsonObject f, boolean origin) {
		JsonObject o = new JsonObject();
		o.add("id", f.get("id"));
		o.add("user", userOut(str(f, "memberId")));
		if (f.has("toMemberId")) {
			o.add("toUser", userOut(str(f, "toMemberId")));
		}
		o.add("date", f.get("date"));
		o.addProperty("star", f.has("star") ? f.get("star").getAsInt() : -1);
		o.add("content", f.get("content"));
		if (origin) {
			String target = str(f, "contentId");
			JsonObject row = rowByTarget.get(target);
			JsonObject tv = new JsonObject();
			tv.addProperty("id", target);
			if (row != null) {
				tv.addProperty("type", str(row.getAsJsonObject("targetView"), "type"));
				tv.addProperty("menuId", str(row, "menuId"));
				o.addProperty("original", str(row, "title"));
			} else {
				tv.addProperty("type", "post");
				tv.addProperty("menuId", "moments");
				JsonObject p = post(target);
				o.addProperty("original", p == null ? "" : str(p, "content"));
			}
			o.add("targetView", tv);
			o.addProperty("type", "text");
			o.add("title", f.get("content"));
		}
		return o;
	}

	private JsonObject sendFollow(JsonObject req) {
		String id = need(req, "id");
		String member = member(req);
		String text = need(req, "content");
		JsonObject post = post(id);
		if (post == null && !rowByTarget.containsKey(id)) {
			throw new Refusal("内容不存在 " + id);
		}
		JsonObject f = new JsonObject();
		f.addProperty("id", "f" + (++nextId));
		f.addProperty("contentId", id);
		f.addProperty("memberId", member);
		if (str(req, "memberParentId") != null) {
			f.addProperty("toMemberId", knownUser(str(req, "memberParentId")));
		}
		f.addProperty("date", now());
		if (str(req, "star") != null) {
			double star = coordinate(str(req, "star"));
			if (Double.isNaN(star) || star < 0 || star > 5) {
				throw new Refusal("评分无效");
			}
			f.addProperty("star", (int) star);
		}
		f.addProperty("content", text);
		follows.add(f);
		JsonObject c = new JsonObject();
		if (post != null) {
			JsonObject row = postOut(post);
			c.add("followCount", row.get("followCount"));
			c.add("hotFollows", row.get("hotFollows"));
		} else {
			addFollowState(c, id);
		}
		return wrap(c);
	}

	private JsonObject deleteFollow(String id) {
		for (JsonObject f : follows) {
			if (str(f, "id").equals(id)) {
				follows.remove(f);
				return new JsonObject();
			}
		}
		throw new Refusal("评论不存在 " + id);
	}

	private JsonObject sendVote(JsonObject req) {
		String id = str(req, "id");
		JsonObject vote = id == null ? null : summaryVote(id);
		if (vote == null) {
			throw new Refusal("没有投票：" + need(req, "id"));
		}
		String member = member(req);
		List<String> chosen = Arrays.asList(need(req, "content").split("\\|"));
		if (!vote.get("flag").getAsBoolean()) {
			throw new Refusal("投票已结束");
		}
		if ("radio".equals(str(vote, "type")) && chosen.size() != 1) {
			throw new Refusal("请只选择一项");
		}
		Set<String> done = voters.get(id);
		if (done == null) {
			voters.put(id, done = new HashSet<String>());
		}
		if (done.contains(member)) {
			throw new Refusal("您已经投过票了");
		}
		List<JsonObject> items = new ArrayList<JsonObject>();
		for (String c : new HashSet<String>(chosen)) {
			JsonObject item = null;
			for (JsonElement e : vote.getAsJsonArray("items")) {
				if (str(e.getAsJsonObject(), "id").equals(c)) {
					item = e.getAsJsonObject();
				}
			}
			if (item == null) {
				throw new Refusal("没有此选项 " + c);
			}
			items.add(item);
		}
		for (JsonObject item : items) {
			item.addProperty("count", item.get("count").getAsInt() + 1);
		}
		vote.addProperty("totalVote", vote.get("totalVote").getAsInt() + 1);
		done.add(member);
		JsonObject c = new JsonObject();
		c.add("vote", voteOut(id, vote));
		return wrap(c);
	}

	private JsonObject keepFeedback(String name, String text, String email) {
		if (text == null || text.isEmpty()) {
			throw new Refusal("内容不能为空");
		}
		String line = "name=" + name + " email=" + email + " text=" + text;
		feedback.add(line);
		System.out.println("[feedback] " + line);
		return new JsonObject();
	}

	// ---- favorites ----

	private JsonObject sendFavorite(JsonObject req) {
		String member = member(req);
		String id = need(req, "id");
		String menuId = need(req, "menuId");
		if (!rowByTarget.containsKey(id)) {
			throw new Refusal("内容不存在 " + id);
		}
		LinkedHashMap<String, String> map = favorites.get(member);
		if (map == null) {
			favorites.put(member, map = new LinkedHashMap<String, String>());
		}
		if (map.containsKey(id)) {
			throw new Refusal("已经收藏过了");
		}
		map.put(id, menuId);
		return new JsonObject();
	}

	/** The request names no member: the member of the last request that named one is meant. */
	private JsonObject deleteFavorite(JsonObject req) {
		String id = need(req, "id");
		String member = str(req, "memberId") != null ? member(req) : lastMember;
		LinkedHashMap<String, String> map = member == null ? null : favorites.get(member);
		if (map == null || map.remove(id) == null) {
			throw new Refusal("尚未收藏：" + id);
		}
		return new JsonObject();
	}

	private List<JsonObject> myFavorites(String member) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		LinkedHashMap<String, String> map = favorites.get(member);
		if (map == null) {
			return out;
		}
		for (Map.Entry<String, String> f : map.entrySet()) {
			JsonObject row = rowOut(rowByTarget.get(f.getKey()));
			JsonObject item = new JsonObject();
			item.addProperty("id", f.getKey());
			item.addProperty("type", "imageAndtext");
			for (String k : new String[] { "title", "author", "date", "thumbUrls", "clickCount", "followCount" }) {
				if (row.has(k)) {
					item.add(k, row.get(k));
				}
			}
			JsonObject tv = row.getAsJsonObject("targetView");
			tv.addProperty("menuId", f.getValue());
			item.add("targetView", tv);
			out.add(0, item);
		}
		return out;
	}

	// ---- moments ----

	private JsonObject post(String id) {
		for (JsonObject p : posts) {
			if (str(p, "id").equals(id)) {
				return p;
			}
		}
		return null;
	}

	/** Posts of one category or of one member, newest first (posts is kept newest first). */
	private List<JsonObject> postRows(String categoryId, String member) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonObject p : posts) {
			if (categoryId != null ? str(p, "categoryId").equals(categoryId) : str(p, "memberId").equals(member)) {
				out.add(postOut(p));
			}
		}
		return out;
	}

	private JsonObject postOut(JsonObject p) {
		JsonObject o = new JsonObject();
		o.add("id", p.get("id"));
		o.addProperty("type", "post");
		o.add("description", p.get("content"));
		o.add("thumbUrls", p.get("images").deepCopy());
		o.add("date", p.get("date"));
		o.add("user", userOut(str(p, "memberId")));
		JsonArray likers = new JsonArray();
		for (JsonElement e : p.getAsJsonArray("likes")) {
			likers.add(userOut(e.getAsString()));
		}
		o.addProperty("likeCount", likers.size());
		o.add("likeUser", likers);
		List<JsonObject> list = followsOn(str(p, "id"));
		JsonArray hot = new JsonArray();
		for (JsonObject f : list) {
			hot.add(followOut(f, false));
		}
		o.addProperty("followCount", list.size());
		o.add("hotFollows", hot);
		return o;
	}

	private JsonObject sendLike(JsonObject req) {
		JsonObject p = post(need(req, "id"));
		String member = member(req);
		if (p == null) {
			throw new Refusal("动态不存在 " + str(req, "id"));
		}
		JsonArray likes = p.getAsJsonArray("likes");
		if (likes.contains(new JsonPrimitive(member))) {
			throw new Refusal("已经赞过了");
		}
		likes.add(member);
		JsonObject row = postOut(p);
		JsonObject c = new JsonObject();
		c.add("likeCount", row.get("likeCount"));
		c.add("likeUser", row.get("likeUser"));
		return wrap(c);
	}

	private JsonObject addMoment(JsonObject req) {
		String category = need(req, "categoryId");
		String member = member(req);
		String text = str(req, "content");
		JsonArray images = req.has("images") && req.get("images").isJsonArray() ? req.getAsJsonArray("images") : new JsonArray();
		if (!postCategories.contains(category)) {
			throw new Refusal("未知栏目 " + category);
		}
		if ((text == null || text.isEmpty()) && images.size() == 0) {
			throw new Refusal("内容不能为空");
		}
		if (images.size() > 9) {
			throw new Refusal("图片不能超过9张");
		}
		try {
			for (JsonElement e : images) {
				if (image(e.getAsString()) == null) {
					throw new Refusal("图片不存在 " + e.getAsString());
				}
			}
		} catch (IOException e) {
			throw new Refusal(e.toString());
		}
		JsonObject p = new JsonObject();
		p.addProperty("id", "p" + (++nextId));
		p.addProperty("categoryId", category);
		p.addProperty("memberId", member);
		p.addProperty("content", text == null ? "" : text);
		p.add("images", images.deepCopy());
		p.addProperty("date", now());
		p.add("likes", new JsonArray());
		posts.add(0, p);
		JsonObject r = new JsonObject();
		r.addProperty("status", "success");
		r.addProperty("message", str(p, "id"));
		return r;
	}

	private JsonObject deleteMoment(String id) {
		JsonObject p = post(id);
		if (p == null) {
			throw new Refusal("动态不存在 " + id);
		}
		posts.remove(p);
		follows.removeAll(followsOn(id));
		return new JsonObject();
	}

	// ---- accounts ----

	private JsonObject signIn(JsonObject req) {
		String name = need(req, "name");
		String password = need(req, "password");
		JsonObject u = userBy("name", name);
		if (u == null || !str(u, "password").equals(password)) {
			throw new Refusal("用户名或密码错误");
		}
		return account(u);
	}

	private JsonObject fetchSmsCode(String phone) {
		if (!phone.matches("\\d{5,15}")) {
			throw new Refusal("手机号码无效");
		}
		String code = String.format("%06d", random.nextInt(1000000));
		smsCodes.put(phone, code);
		checkedPhones.remove(phone);
		System.out.println("[sms] to " + phone + ": code " + code);
		return new JsonObject();
	}

	private JsonObject checkSmsCode(String phone, String code) {
		if (!code.equals(smsCodes.get(phone))) {
			throw new Refusal("验证码错误");
		}
		checkedPhones.add(phone);
		return new JsonObject();
	}

	/** A phone passes once its last code was checked (and matches verifcode when one is sent). */
	private void needCheckedPhone(JsonObject req, String phone) {
		String code = str(req, "verifcode");
		if (!checkedPhones.contains(phone) || code != null && !code.equals(smsCodes.get(phone))) {
			throw new Refusal("手机号码未验证");
		}
		checkedPhones.remove(phone);
		smsCodes.remove(phone);
	}

	private JsonObject signUp(JsonObject req) {
		String name = need(req, "name");
		String password = need(req, "password");
		String phone = need(req, "phone");
		if (userBy("name", name) != null) {
			throw new Refusal("用户名已被使用");
		}
		if (userBy("phone", phone) != null) {
			throw new Refusal("手机号码已被注册");
		}
		needCheckedPhone(req, phone);
		JsonObject u = new JsonObject();
		u.addProperty("id", "u" + (++nextId));
		u.addProperty("name", name);
		u.addProperty("password", password);
		u.addProperty("email", str(req, "email") == null ? "" : str(req, "email"));
		u.addProperty("phone", phone);
		u.addProperty("avatar", str(req, "avatar") == null ? "" : str(req, "avatar"));
		users.put(str(u, "id"), u);
		return account(u);
	}

	private JsonObject forgotPassword(JsonObject req) {
		String phone = need(req, "phone");
		String password = need(req, "password");
		JsonObject u = userBy("phone", phone);
		if (u == null) {
			throw new Refusal("手机号码未注册");
		}
		needCheckedPhone(req, phone);
		u.addProperty("password", password);
		return new JsonObject();
	}

	/** update sets the one field its type names; updateAll sets every field it carries. */
	private JsonObject update(JsonObject req, boolean one) {
		JsonObject u = users.get(need(req, "id"));
		if (u == null) {
			throw new Refusal("用户不存在 " + str(req, "id"));
		}
		List<String> keys = Arrays.asList("name", "password", "email", "phone", "avatar");
		List<String> change = new ArrayList<String>();
		if (one) {
			String type = need(req, "type");
			if (!keys.contains(type)) {
				throw new Refusal("未知类型 " + type);
			}
			need(req, type);
			change.add(type);
		} else {
			for (String k : keys) {
				if (str(req, k) != null && !str(req, k).isEmpty()) {
					change.add(k);
				}
			}
		}
		for (String k : change) {
			JsonObject other = k.equals("name") || k.equals("phone") ? userBy(k, str(req, k)) : null;
			if (other != null && other != u) {
				throw new Refusal(k.equals("name") ? "用户名已被使用" : "手机号码已被注册");
			}
			if (k.equals("phone") && !str(req, k).equals(str(u, "phone"))) {
				needCheckedPhone(req, str(req, k));
			}
		}
		for (String k : change) {
			u.addProperty(k, str(req, k));
		}
		return account(u);
	}

	private JsonObject userBy(String key, String value) {
		for (JsonObject u : users.values()) {
			if (str(u, key).equals(value)) {
				return u;
			}
		}
		return null;
	}

	private JsonObject account(JsonObject u) {
		JsonObject c = new JsonObject();
		for (String k : new String[] { "id", "name", "email", "phone", "avatar" }) {
			c.add(k, u.get(k));
		}
		return wrap(c);
	}

	private JsonObject userOut(String id) {
		JsonObject u = users.get(id);
		JsonObject o = new JsonObject();
		o.addProperty("uid", id);
		if (u != null) {
			o.add("uName", u.get("name"));
			o.add("uHead", u.get("avatar"));
		}
		return o;
	}

	// ---- helpers ----

	/** The request's memberId, which must name a user; remembered for deletefavorites. */
	private String member(JsonObject req) {
		lastMember = knownUser(need(req, "memberId"));
		return lastMember;
	}

	private String knownUser(String id) {
		if (!users.containsKey(id)) {
			throw new Refusal("用户不存在 " + id);
		}
		return id;
	}

	private static String need(JsonObject req, String key) {
		String v = str(req, key);
		if (v == null || v.isEmpty()) {
			throw new Refusal("缺少参数 " + key);
		}
		return v;
	}

	private static int number(JsonObject req, String key) {
		try {
			return Integer.parseInt(need(req, key));
		} catch (NumberFormatException e) {
			throw new Refusal("参数错误 " + key);
		}
	}

	private static String str(JsonObject o, String key) {
		JsonElement e = o == null ? null : o.get(key);
		return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
	}

	private static JsonObject wrap(JsonObject content) {
		JsonObject r = new JsonObject();
		r.addProperty("status", "success");
		r.add("content", content);
		return r;
	}

	private static JsonObject failure(String message) {
		JsonObject r = new JsonObject();
		r.addProperty("status", "failure");
		r.addProperty("message", message);
		return r;
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date());
	}
}
