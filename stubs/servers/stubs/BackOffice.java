/*
 * The constructor loads backoffice.json once. It fills each asset with the defaults, a poster path
 * and its class, indexes episodes and channels, and hashes each user's password with MD5. After
 * that, all state lives in memory and changes only through requests or the test hooks (markPaid,
 * takeOffline, holdDownloadHalfway, setServiceVersion, setVerCode). handle answers /img/ and /apk/
 * with fixed bodies and sends everything else through reply. reply serves the portal, login and
 * reset without a session and requires the JSESSIONID cookie for the rest. Any other runtime
 * exception while answering becomes error 20001, still with status 200.
 */
package stubs;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * 替身：运营商的业务后台(BO)与公共门户。
 * Stands in for the operator's back office (every {@code url_*} of SuperVodApplication under
 * /rs/phone/v1/, and ResetPsd's user/reset) and its public portal (/asset/getversion.jsp,
 * /asset/getcity.jsp), plus one placeholder PNG for every poster path (/img/…). One JDK HTTP
 * server on loopback (127.0.0.1, and 127.0.0.2/.3 as the city list's other carriers' addresses);
 * its data is backoffice.json beside this file. Replies are computed from the
 * request, the data and the session (cookie JSESSIONID, opened by login); errors are
 * {"error":code,"errorMsg":text} with status 200.
 * Billing (asset/auth, asset/pay) answers unpaid: auth gives the price and no state code (an id it
 * doesn't have gets its own state code), pay refuses with a state code; only a test's own
 * {@link #markPaid} makes an id free with its play URL.
 */
public class BackOffice {

	private static final String BASE = "/rs/phone/v1/";
	private static final byte[] PNG = Base64.getDecoder().decode(
			"iVBORw0KGgoAAAANSUhEUgAAAAgAAAAICAIAAABLbSncAAAAD0lEQVR42mOYiQMwDC0JANZccsHYDSvGAAAAAElFTkSuQmCC");
	private static final Gson GSON = new Gson();

	/** 出错应答：error为错误码，errorMsg为显示给用户的文字 */
	private static class Fault extends RuntimeException {
		final String code;

		Fault(String code, String msg) {
			super(msg);
			this.code = code;
		}
	}

	private final JsonObject data;
	private final JsonObject defaults;
	private final Map<String, JsonObject> assets = new LinkedHashMap<>();
	/** 剧集/曲目：集id -> 集，集id -> 所属媒资，媒资id -> 集列表 */
	private final Map<String, JsonObject> episodes = new HashMap<>();
	private final Map<String, JsonObject> parents = new HashMap<>();
	private final Map<String, JsonArray> episodeLists = new HashMap<>();
	private final Map<String, JsonObject> channels = new LinkedHashMap<>();
	private final Map<String, JsonObject> users = new HashMap<>();
	private final Map<String, JsonObject> sessions = new HashMap<>();
	private final Set<String> paid = ConcurrentHashMap.newKeySet();
	private final Set<String> offline = ConcurrentHashMap.newKeySet();
	/** 非空时安装包先只发出一半，等它放行 */
	private volatile CountDownLatch download;
	private volatile String serviceVersion = "v1";
	/** 城市列表中各运营商的业务后台地址 */
	private static final Map<String, String> CARRIER_ADDRESSES = Map.of("cu", "127.0.0.1", "ct",
			"127.0.0.2", "cm", "127.0.0.3");
	private final List<HttpServer> servers = new ArrayList<>();
	private int port;

	public BackOffice() {
		data = JsonParser.parseReader(new InputStreamReader(
				BackOffice.class.getResourceAsStream("backoffice.json"), UTF_8)).getAsJsonObject();
		defaults = data.getAsJsonObject("defaults");
		for (JsonElement c : data.getAsJsonArray("classes")) {
			JsonObject cls = c.getAsJsonObject();
			for (JsonElement e : cls.getAsJsonArray("assets")) {
				JsonObject a = e.getAsJsonObject();
				String id = a.get("assetId").getAsString();
				defaults.entrySet().forEach(d -> {
					if (!a.has(d.getKey())) {
						a.add(d.getKey(), d.getValue().deepCopy());
					}
				});
				a.addProperty("poster", "/img/" + id + ".png");
				a.addProperty("className", cls.get("name").getAsString());
				a.add("classId", GSON.toJsonTree(List.of(cls.get("classId").getAsString())));
				if (a.has("episodes")) {
					indexEpisodes(a);
				}
				assets.put(id, a);
			}
		}
		for (String kind : new String[] { "live", "ott" }) {
			for (JsonElement g : data.getAsJsonArray(kind)) {
				for (JsonElement ch : g.getAsJsonObject().getAsJsonArray("listchannel")) {
					JsonObject c = ch.getAsJsonObject();
					c.add("type", g.getAsJsonObject().get("type"));
					c.addProperty("poster", "/img/" + c.get("channelId").getAsString() + ".png");
					channels.put(c.get("channelId").getAsString(), c);
				}
			}
		}
		for (JsonElement u : data.getAsJsonArray("users")) {
			JsonObject user = u.getAsJsonObject();
			user.addProperty("psd", md5(user.get("password").getAsString()));
			user.add("votes", new JsonObject());
			user.add("feedback", new JsonArray());
			users.put(user.get("user").getAsString(), user);
		}
	}

	/** 第n集的id为"媒资id-n"；集名为null的是缺的一集；phoneless里的集手机和平板不能播 */
	private void indexEpisodes(JsonObject a) {
		String id = a.get("assetId").getAsString();
		JsonArray names = a.getAsJsonArray("episodes"), list = new JsonArray();
		List<JsonElement> phoneless = a.has("phoneless") ? a.getAsJsonArray("phoneless").asList() : List.of();
		for (int n = 1; n <= names.size(); n++) {
			if (names.get(n - 1).isJsonNull()) {
				continue;
			}
			JsonObject types = a.getAsJsonObject("videoTypes").deepCopy();
			if (phoneless.contains(new JsonPrimitive(n))) {
				types.addProperty("hasPhone", 0);
				types.addProperty("hasPad", 0);
			}
			JsonObject ep = obj("episodeIndex", n, "name", names.get(n - 1), "runTime", a.get("runTime"),
					"assetId", id + "-" + n, "videoTypes", types);
			list.add(ep);
			episodes.put(id + "-" + n, ep);
			parents.put(id + "-" + n, a);
		}
		a.addProperty("totalEpisodes", names.size());
		a.addProperty("volumes", names.size());
		episodeLists.put(id, list);
	}

	/** 在port端口启动；每个运营商(cu/ct/cm)一个回环地址，都是这一个后台 */
	public void start(int port) throws IOException {
		this.port = port;
		for (String address : CARRIER_ADDRESSES.values()) {
			HttpServer server = HttpServer.create(new InetSocketAddress(address, port), 0);
			server.createContext("/", this::handle);
			server.start();
			servers.add(server);
		}
	}

	public void stop() {
		for (HttpServer server : servers) {
			server.stop(0);
		}
		servers.clear();
	}

	/** 测试自己的调用：此后计费对该id(媒资、剧集或频道)答免费并给出播放地址 */
	public void markPaid(String id) {
		paid.add(id);
	}

	/** 该卡收到的意见反馈：[{type,content,telephone,email}] */
	public JsonArray feedback(String card) {
		return user(card).getAsJsonArray("feedback");
	}

	/** 测试的准备：频道下线，此后不在直播频道列表里 */
	public void takeOffline(String channelId) {
		offline.add(channelId);
	}

	/** 测试自己的调用：此后安装包下载到一半停住，直到releaseDownload */
	public void holdDownloadHalfway() {
		download = new CountDownLatch(1);
	}

	public void releaseDownload() {
		download.countDown();
	}

	/** 登录应答的接口版本(默认"v1"，与客户端一致) */
	public void setServiceVersion(String version) {
		serviceVersion = version;
	}

	/** 门户版本应答的版本号 */
	public void setVerCode(String verCode) {
		data.getAsJsonObject("version").addProperty("verCode", verCode);
	}

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		byte[] body;
		String type = "application/json; charset=UTF-8";
		if (path.startsWith("/img/")) {
			body = PNG;
			type = "image/png";
		} else if (path.startsWith("/apk/")) {
			// Every /apk/ path gets the same short text body, not an installable package, whatever
			// file is asked for.
			body = "placeholder package".getBytes(UTF_8);
			type = "application/vnd.android.package-archive";
		} else {
			JsonElement reply;
			try {
				reply = reply(path, params(ex), ex);
			} catch (Fault f) {
				reply = obj("error", f.code, "errorMsg", f.getMessage());
			} catch (RuntimeException e) {
				reply = obj("error", "20001", "errorMsg", "Bad request parameters");
			}
			body = reply.toString().getBytes(UTF_8);
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(200, body.length);
		CountDownLatch hold = path.startsWith("/apk/") ? download : null;
		int half = hold != null ? body.length / 2 : body.length;
		ex.getResponseBody().write(body, 0, half);
		if (hold != null) {
			ex.getResponseBody().flush();
			try {
				hold.await(10, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			ex.getResponseBody().write(body, half, body.length - half);
		}
		ex.close();
	}

	private JsonElement reply(String path, Map<String, String> p, HttpExchange ex) {
		String host = "http://" + ex.getRequestHeaders().getFirst("Host");
		switch (path) {
		case "/asset/getversion.jsp":
			JsonObject version = data.getAsJsonObject("version").deepCopy();
			version.addProperty("url", host + version.get("url").getAsString());
			return version;
		case "/asset/getcity.jsp":
			return cities();
		case BASE + "user/login":
			return login(p, ex);
		case BASE + "user/reset":
			return reset(p);
		}
		if (!path.startsWith(BASE)) {
			throw new Fault("20404", "The resource was not found");
		}
		JsonObject user = sessionUser(ex);
		String op = path.substring(BASE.length());
		if (op.startsWith("asset/list/")) {
			return list(op.substring("asset/list/".length()), p);
		}
		return switch (op) {
		case "asset/class" -> classes();
		case "asset/home" -> home();
		case "asset/search" -> search(p);
		case "asset/keyword" -> keywords(p);
		case "asset/detail" -> detail(p.get("assetId"));
		case "asset/control" -> control(p.get("assetId"), user);
		case "asset/auth" -> auth(p, host);
		case "asset/pay" -> pay(p, host);
		case "asset/playtypes" -> playTypes(p);
		case "asset/coment" -> vote(p, user);
		case "back/channels" -> channelGroups(strings(data.getAsJsonArray("back")));
		case "livetv/channels" -> channelGroups(channelIds("live"));
		case "ottlive/channels" -> channelGroups(channelIds("ott"));
		case "livetv/programs", "ottlive/programs" -> programmes(p);
		case "user/fav/get" -> favourites(p, user);
		case "user/fav/add" -> addFavourite(p, user);
		case "user/fav/del" -> removeAll(user, "fav", p, null);
		case "user/playrecord/add" -> addRecord(p, user);
		case "user/playrecord/get" -> records(user);
		case "user/playrecord/del" -> removeAll(user, "records", p, "assetId");
		case "user/help" -> feedback(p, user);
		default -> throw new Fault("20404", "The resource was not found");
		};
	}

	/** 每个城市按运营商(cu/ct/cm)给出本机的业务后台(各自的回环地址)和遥控服务器地址 */
	private JsonObject cities() {
		JsonArray cityList = new JsonArray();
		for (JsonElement name : data.getAsJsonArray("cities")) {
			JsonArray ips = new JsonArray();
			for (String net : new String[] { "cu", "ct", "cm" }) {
				ips.add(obj("nettype", net, "boip", CARRIER_ADDRESSES.get(net), "boport", String.valueOf(port),
						"rcip", "127.0.0.1", "rcport", data.get("rcPort")));
			}
			JsonArray iplist = new JsonArray();
			iplist.add(obj("ip", ips));
			cityList.add(obj("city", name, "iplist", iplist));
		}
		return obj("cityList", cityList);
	}

	/** 核对卡号和MD5密码，开会话 */
	private JsonObject login(Map<String, String> p, HttpExchange ex) {
		JsonObject user = user(p.get("user"));
		if (!user.get("psd").getAsString().equals(p.get("psd"))) {
			throw new Fault("20102", "The password is wrong");
		}
		String session = UUID.randomUUID().toString();
		sessions.put(session, user);
		user.addProperty("terminal", Integer.parseInt(p.getOrDefault("terminalType", "2")));
		ex.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + session + "; Path=/");
		return obj("state", user.get("state"), "stbType", user.get("stbType"), "livechange", "0",
				"kVersion", data.get("kVersion"), "seviceVersion", serviceVersion);
	}

	/** 卡号与证件号相符时改密码(psd为MD5) */
	private JsonObject reset(Map<String, String> p) {
		JsonObject user = user(p.get("user"));
		if (!user.get("identity").getAsString().equals(p.get("identity"))) {
			throw new Fault("20004", "The identity number does not match the card");
		}
		if (p.getOrDefault("psd", "").isEmpty()) {
			throw new Fault("20002", "Missing request parameters");
		}
		user.addProperty("psd", p.get("psd"));
		return new JsonObject();
	}

	private JsonObject user(String card) {
		JsonObject user = users.get(card);
		if (user == null) {
			throw new Fault("20101", "The card number does not exist");
		}
		return user;
	}

	private JsonObject sessionUser(HttpExchange ex) {
		String cookie = ex.getRequestHeaders().getFirst("Cookie");
		for (String c : cookie == null ? new String[0] : cookie.split(";\\s*")) {
			JsonObject user = sessions.get(c.substring(c.indexOf('=') + 1));
			if (c.startsWith("JSESSIONID=") && user != null) {
				return user;
			}
		}
		throw new Fault("20003", "The session has expired, please sign in again");
	}

	/** [{"分类id":{name,image,imageSelected,categoryList}}] */
	private JsonArray classes() {
		JsonArray reply = new JsonArray();
		for (JsonElement c : data.getAsJsonArray("classes")) {
			JsonObject cls = c.getAsJsonObject().deepCopy();
			String id = cls.remove("classId").getAsString();
			cls.remove("assets");
			reply.add(obj(id, cls));
		}
		return reply;
	}

	private JsonArray home() {
		JsonArray reply = new JsonArray();
		for (JsonElement g : data.getAsJsonArray("home")) {
			JsonArray list = new JsonArray();
			for (String id : strings(g.getAsJsonObject().getAsJsonArray("assets"))) {
				list.add(asset(id));
			}
			reply.add(obj("name", g.getAsJsonObject().get("name"), "assets", list));
		}
		return reply;
	}

	/**
	 * 分类列表：category为各行所选取值(逗号分隔，空值不筛)，videoType为HD/SD/空；
	 * sortKey 01默认 02最新 03最热 04评分 05名称，sortType 1降序 0升序；ps每页条数，p页码(从1起)
	 */
	private JsonObject list(String classId, Map<String, String> p) {
		List<JsonElement> all = findClass(classId).getAsJsonArray("assets").asList();
		List<String> wanted = new ArrayList<>(Arrays.asList(p.getOrDefault("category", "").split(",")));
		wanted.remove("");
		String videoType = p.getOrDefault("videoType", "");
		List<JsonObject> found = new ArrayList<>();
		for (JsonElement e : all) {
			JsonObject a = e.getAsJsonObject();
			if (strings(a.getAsJsonArray("categories")).containsAll(wanted) && (videoType.isEmpty()
					|| a.getAsJsonObject("videoTypes").get("has" + videoType).getAsInt() == 1)) {
				found.add(a);
			}
		}
		Comparator<JsonObject> order = switch (p.getOrDefault("sortKey", "01")) {
		case "02" -> Comparator.comparing(a -> a.get("date").getAsString());
		case "03" -> Comparator.comparingInt(a -> a.get("hits").getAsInt());
		case "04" -> Comparator.comparingDouble(a -> a.get("grade").getAsDouble());
		case "05" -> Comparator.comparing(a -> a.get("name").getAsString());
		default -> Comparator.comparingInt(a -> -all.indexOf(a));
		};
		found.sort("0".equals(p.get("sortType")) ? order : order.reversed());
		int ps = Integer.parseInt(p.getOrDefault("ps", "20"));
		int page = Integer.parseInt(p.getOrDefault("p", "1"));
		JsonArray list = new JsonArray();
		found.stream().skip((long) (page - 1) * ps).limit(ps).forEach(list::add);
		return obj("totalNum", found.size(), "assets", list);
	}

	private JsonObject findClass(String classId) {
		for (JsonElement c : data.getAsJsonArray("classes")) {
			if (c.getAsJsonObject().get("classId").getAsString().equals(classId)) {
				return c.getAsJsonObject();
			}
		}
		throw new Fault("20203", "The category does not exist");
	}

	/** 名称或简介含关键字(不分大小写)，classId为空时不限分类 */
	private JsonObject search(Map<String, String> p) {
		String keyword = p.getOrDefault("keyword", "").toLowerCase();
		String classId = p.getOrDefault("classId", "");
		JsonArray found = new JsonArray();
		for (JsonObject a : assets.values()) {
			String text = (a.get("name").getAsString() + ";" + a.get("info").getAsString()).toLowerCase();
			if (text.contains(keyword) && (classId.isEmpty() || strings(a.getAsJsonArray("classId")).contains(classId))) {
				found.add(a);
			}
		}
		return obj("success", 1, "totalNum", found.size(), "assets", found);
	}

	/** 搜索提示：前classSize个分类，各给最热的keywordSize个名称 */
	private JsonArray keywords(Map<String, String> p) {
		JsonArray reply = new JsonArray();
		data.getAsJsonArray("classes").asList().stream().limit(Integer.parseInt(p.get("classSize"))).forEach(c -> {
			List<JsonElement> hot = new ArrayList<>(c.getAsJsonObject().getAsJsonArray("assets").asList());
			hot.sort(Comparator.comparingInt(a -> -a.getAsJsonObject().get("hits").getAsInt()));
			JsonArray names = new JsonArray();
			hot.stream().limit(Integer.parseInt(p.get("keywordSize"))).forEach(a -> names.add(a.getAsJsonObject().get("name")));
			reply.add(obj(c.getAsJsonObject().get("classId").getAsString(), names));
		});
		return reply;
	}

	private JsonObject asset(String id) {
		JsonObject a = assets.get(id);
		if (a == null) {
			throw new Fault("20201", "The content does not exist");
		}
		return a;
	}

	/** 一集所属的媒资，或媒资本身 */
	private JsonObject owner(String id) {
		return parents.containsKey(id) ? parents.get(id) : asset(id);
	}

	/** 详情：template 0电影，1电视剧、2音乐带集列表 */
	private JsonObject detail(String id) {
		JsonObject a = asset(id).deepCopy();
		if (episodeLists.containsKey(id)) {
			a.add("episode", episodeLists.get(id));
		}
		return a;
	}

	/** 播放控制：所属媒资、它的集列表(电影为自身一集)、本用户的顶踩(0未评，1踩，2顶) */
	private JsonObject control(String id, JsonObject user) {
		JsonObject a = owner(id);
		String assetId = a.get("assetId").getAsString();
		JsonArray list = episodeLists.get(assetId);
		if (list == null) {
			list = new JsonArray();
			list.add(obj("episodeIndex", 1, "name", a.get("name"), "runTime", a.get("runTime"), "assetId", assetId,
					"videoTypes", a.get("videoTypes")));
		}
		JsonElement vote = user.getAsJsonObject("votes").get(assetId);
		return obj("assetId", assetId, "name", a.get("name"), "collectable", 1, "isComent", vote == null ? 0 : vote,
				"episode", list);
	}

	/** 价格(分)：媒资、剧集(按所属媒资)或频道 */
	private int price(String id) {
		JsonObject o = parents.containsKey(id) ? parents.get(id) : assets.containsKey(id) ? assets.get(id) : channels.get(id);
		if (o == null) {
			throw new Fault("20201", "The content does not exist");
		}
		return (o.has("price") ? o : defaults).get("price").getAsInt();
	}

	private boolean paid(String id) {
		return paid.contains(id) || parents.containsKey(id) && paid.contains(parents.get(id).get("assetId").getAsString());
	}

	/** 鉴权：每个id一条，按请求顺序；未付费的给价格，已付费的免费并给播放地址，不存在的(已下线)给状态码 */
	private JsonArray auth(Map<String, String> p, String host) {
		JsonArray reply = new JsonArray();
		for (String id : p.get("assetId").split(",")) {
			int price;
			try {
				price = price(id);
			} catch (Fault f) {
				reply.add(obj("stateCode", f.code, "stateMsg", f.getMessage()));
				continue;
			}
			reply.add(paid(id) ? obj("price", 0, "hls", host + "/media/" + id + ".m3u8") : obj("price", price));
		}
		return reply;
	}

	/** 付费：已付费的给播放地址；价格不符或余额不足时拒绝 */
	private JsonArray pay(Map<String, String> p, String host) {
		String[] ids = p.get("assetId").split(","), prices = p.get("price").split(",");
		JsonArray reply = new JsonArray();
		for (int i = 0; i < ids.length; i++) {
			if (paid(ids[i])) {
				reply.add(obj("hls", host + "/media/" + ids[i] + ".m3u8"));
			} else if (Integer.parseInt(prices[i]) != price(ids[i])) {
				reply.add(obj("stateCode", "20304", "stateMsg", "The price has changed"));
			} else {
				reply.add(obj("stateCode", "20302", "stateMsg", "The balance is not enough"));
			}
		}
		return reply;
	}

	/** 播放类型：有的媒资或剧集每个一条，不存在的(已下线)不答 */
	private JsonArray playTypes(Map<String, String> p) {
		JsonArray reply = new JsonArray();
		for (String id : p.get("assetIds").split(",")) {
			JsonObject o = episodes.containsKey(id) ? episodes.get(id) : assets.get(id);
			if (o != null) {
				reply.add(obj("assetId", id, "videoTypes", o.get("videoTypes")));
			}
		}
		return reply;
	}

	/** 顶踩：coment为"10"顶、其余踩，每个用户对一个媒资只能一次 */
	private JsonObject vote(Map<String, String> p, JsonObject user) {
		String id = p.get("assetId");
		JsonObject a = asset(id), votes = user.getAsJsonObject("votes");
		if (votes.has(id)) {
			throw new Fault("20004", "The request is not allowed");
		}
		String key = "10".equals(p.get("coment")) ? "up" : "down";
		votes.addProperty(id, key.equals("up") ? 2 : 1);
		a.addProperty(key, a.get(key).getAsInt() + 1);
		return new JsonObject();
	}

	private List<String> channelIds(String kind) {
		List<String> ids = new ArrayList<>();
		for (JsonElement g : data.getAsJsonArray(kind)) {
			for (JsonElement c : g.getAsJsonObject().getAsJsonArray("listchannel")) {
				String id = c.getAsJsonObject().get("channelId").getAsString();
				if (!offline.contains(id)) {
					ids.add(id);
				}
			}
		}
		return ids;
	}

	/** 频道按类别分组：[{type,listchannel:[{channelId,name,poster}]}] */
	private JsonArray channelGroups(List<String> ids) {
		Map<String, JsonArray> groups = new LinkedHashMap<>();
		for (String id : ids) {
			JsonObject c = channels.get(id);
			groups.computeIfAbsent(c.get("type").getAsString(), t -> new JsonArray())
					.add(obj("channelId", id, "name", c.get("name"), "poster", c.get("poster")));
		}
		JsonArray reply = new JsonArray();
		groups.forEach((type, list) -> reply.add(obj("type", type, "listchannel", list)));
		return reply;
	}

	/**
	 * 节目单：每个频道一条，按请求顺序；date(yyyy-MM-dd)当天按频道的日程排出节目，
	 * 时间为本机时区的秒，正在播的节目为curAsset(别的日子为"")
	 */
	private JsonArray programmes(Map<String, String> p) {
		LocalDate date = LocalDate.parse(p.get("date"));
		long now = System.currentTimeMillis() / 1000;
		JsonArray reply = new JsonArray();
		for (String id : p.get("channelId").split(",")) {
			JsonObject c = channels.get(id);
			if (c == null) {
				throw new Fault("20401", "The channel does not exist");
			}
			List<JsonElement> schedule = c.getAsJsonArray("schedule").asList();
			JsonArray list = new JsonArray();
			String current = "";
			for (int i = 0; i < schedule.size(); i++) {
				long start = startOf(date, schedule.get(i));
				long end = i + 1 < schedule.size() ? startOf(date, schedule.get(i + 1))
						: date.plusDays(1).atStartOfDay(ZoneId.systemDefault()).toEpochSecond();
				String programme = id + "-" + date + "-" + i;
				list.add(obj("assetId", programme, "title", schedule.get(i).getAsJsonArray().get(1), "startTime", start,
						"runTime", end - start));
				if (start <= now && now < end) {
					current = programme;
				}
			}
			reply.add(obj("curAsset", current, "programs", list));
		}
		return reply;
	}

	private static long startOf(LocalDate date, JsonElement item) {
		return date.atTime(LocalTime.parse(item.getAsJsonArray().get(0).getAsString()))
				.atZone(ZoneId.systemDefault()).toEpochSecond();
	}

	/** 收藏：不带assetId时全部，带时只查这一个 */
	private JsonArray favourites(Map<String, String> p, JsonObject user) {
		JsonArray reply = new JsonArray();
		for (String id : strings(user.getAsJsonArray("fav"))) {
			if (!p.containsKey("assetId") || id.equals(p.get("assetId"))) {
				JsonObject a = asset(id);
				reply.add(obj("assetId", id, "name", a.get("name"), "info", a.get("info"), "poster", a.get("poster")));
			}
		}
		return reply;
	}

	private JsonObject addFavourite(Map<String, String> p, JsonObject user) {
		JsonPrimitive id = new JsonPrimitive(asset(p.get("assetId")).get("assetId").getAsString());
		if (!user.getAsJsonArray("fav").contains(id)) {
			user.getAsJsonArray("fav").add(id);
		}
		return new JsonObject();
	}

	/** 从用户的收藏或播放记录里删去assetIds(逗号分隔)；key为记录里id的键，收藏为null */
	private JsonObject removeAll(JsonObject user, String list, Map<String, String> p, String key) {
		List<String> ids = Arrays.asList(p.get("assetIds").split(",", -1));
		if (ids.contains("")) { // 如"f101,"：空的id不是媒资
			throw new Fault("20201", "The content does not exist");
		}
		JsonArray kept = new JsonArray();
		for (JsonElement e : user.getAsJsonArray(list)) {
			if (!ids.contains((key == null ? e : e.getAsJsonObject().get(key)).getAsString())) {
				kept.add(e);
			}
		}
		user.add(list, kept);
		return new JsonObject();
	}

	/** 播放记录：time为秒，终端类型取登录时的terminalType；同一媒资(剧)只留最新一条，排在最前 */
	private JsonObject addRecord(Map<String, String> p, JsonObject user) {
		String id = p.get("assetId");
		JsonObject a = owner(id);
		JsonArray records = new JsonArray();
		records.add(obj("assetId", id, "time", Integer.parseInt(p.get("time")), "clientType", user.get("terminal")));
		for (JsonElement r : user.getAsJsonArray("records")) {
			if (owner(r.getAsJsonObject().get("assetId").getAsString()) != a) {
				records.add(r);
			}
		}
		user.add("records", records);
		return new JsonObject();
	}

	/** 播放记录列表，带第几集/共几集与下一集(没有时为"") */
	private JsonArray records(JsonObject user) {
		JsonArray reply = new JsonArray();
		for (JsonElement e : user.getAsJsonArray("records")) {
			JsonObject r = e.getAsJsonObject(), ep = episodes.get(r.get("assetId").getAsString());
			JsonObject a = owner(r.get("assetId").getAsString()), next = null;
			int volume = ep == null ? 1 : ep.get("episodeIndex").getAsInt();
			if (ep != null) {
				for (JsonElement n : episodeLists.get(a.get("assetId").getAsString())) {
					if (next == null && n.getAsJsonObject().get("episodeIndex").getAsInt() > volume) {
						next = n.getAsJsonObject();
					}
				}
			}
			String name = a.get("name").getAsString();
			reply.add(obj("assetId", r.get("assetId"), "title", ep == null ? name : name + " " + ep.get("name").getAsString(),
					"poster", a.get("poster"), "info", a.get("info"), "time", r.get("time"), "totalTime", a.get("runTime"),
					"volume", volume, "totalVolume", a.has("totalEpisodes") ? a.get("totalEpisodes") : new JsonPrimitive(1),
					"nextAsset", next == null ? "" : next.get("assetId").getAsString(),
					"netxtTitle", next == null ? "" : name + " " + next.get("name").getAsString(),
					"clientType", r.get("clientType")));
		}
		return reply;
	}

	/** 意见反馈：内容必填 */
	private JsonObject feedback(Map<String, String> p, JsonObject user) {
		if (p.getOrDefault("content", "").isEmpty()) {
			throw new Fault("20002", "Missing request parameters");
		}
		user.getAsJsonArray("feedback").add(obj("type", p.get("type"), "content", p.get("content"),
				"telephone", p.get("telephone"), "email", p.get("email")));
		return new JsonObject();
	}

	/** 查询串与表单体的参数(UTF-8) */
	private static Map<String, String> params(HttpExchange ex) throws IOException {
		String query = ex.getRequestURI().getRawQuery();
		String body = new String(ex.getRequestBody().readAllBytes(), UTF_8);
		Map<String, String> params = new HashMap<>();
		for (String pair : ((query == null ? "" : query) + "&" + body).split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				params.put(URLDecoder.decode(pair.substring(0, eq), UTF_8), URLDecoder.decode(pair.substring(eq + 1), UTF_8));
			}
		}
		return params;
	}

	private static List<String> strings(JsonArray array) {
		List<String> list = new ArrayList<>();
		array.forEach(e -> list.add(e.getAsString()));
		return list;
	}

	/** 由键值对组成JSON对象 */
	private static JsonObject obj(Object... keyValues) {
		JsonObject o = new JsonObject();
		for (int i = 0; i < keyValues.length; i += 2) {
			Object value = keyValues[i + 1];
			o.add((String) keyValues[i], value instanceof JsonElement ? (JsonElement) value : GSON.toJsonTree(value));
		}
		return o;
	}

	private static String md5(String text) {
		try {
			return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(text.getBytes(UTF_8)));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
