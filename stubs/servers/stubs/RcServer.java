/*
 * Listens on the loopback port given to start, with one accept thread that starts a daemon reader
 * thread for each connection; each reader decodes a packet, passes it to the synchronized answer
 * method and writes any reply back under the request's message id. All connections share one box
 * state (content list, index, position, pause, volume), which play and stopBox change and which
 * report, playing and box read; a test sets it up with boxPlays or boxPlaysList. A body that makes
 * answer throw a RuntimeException gets a SYSTEM_ERROR reply and the connection stays open.
 */
package stubs;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 替身：遥控服务器(GS与RCM)和它控制的一台机顶盒。
 * Stands in for the operator's remote-control servers: the GS (APPLY_RCMIP, OBTAINGROUP,
 * MODIFYGROUP) and the RCM that commands the set-top box. It commands set-top boxes, so it is a
 * plain stand-in, not a rebuild: one simulated box and a little state. TCP on 127.0.0.1, GS and RCM
 * on one port (default 9300). Packets: 6-byte header (0x01, 0x00, 2-byte message id,
 * 2-byte big-endian body length) and a UTF-8 JSON body; a reply carries its request's message id.
 * APPLY_RCMIP answers with this server's RCM address and a fresh authorization code, which
 * START_SERVICE must present (once) before the box takes commands on that connection.
 * SYSTEM_MSG is pushed only by a test's own call of {@link #pushSystemMsg}.
 */
public class RcServer {

	public static final int DEFAULT_PORT = 9300;

	private static final int APPLY_RCMIP = 0x0402, OBTAINGROUP = 0x0404, MODIFYGROUP = 0x0405,
			START_SERVICE = 0x0501, ADJUST_VOLUME = 0x0503, SYSTEM_MSG = 0x0504, PLAY_SINGLE = 0x0507,
			PLAY_LIST = 0x0508,
			PLAY_CONTROL = 0x050A, STOP_PLAY = 0x050B, PLAY_TVLIVE = 0x050C;

	/** 操作码(与客户端MessageCode相同的值) */
	private static final int SUCCESS = 0x10, IG_SYSTEM_ERROR = 0x13, IG_USER_INVALID = 0x15,
			SYSTEM_ERROR = 0x20, AUTHORIZATION_INVALID = 0x30, VOLUME_OUTOFRANGE = 0x33,
			RESOURCE_NOEXIST = 0x34, SESSION_INVALID = 0x37, CHANNEL_NOEXIT = 0x39, PLAY_FINISH = 0x62,
			LIST_ALL_PLAY_FINISH = 0x66;

	/** 机顶盒状态：1 未播放，2 播放中；listType 0 单片，1 列表 */
	private static final int IDLE = 1, PLAYING = 2, NON_LIST = 0, LIST = 1;

	private final Gson gson = new Gson();
	private final SecureRandom random = new SecureRandom();
	private final List<ServerSocket> listeners = new ArrayList<>();
	/** 各端口的accept线程：关闭的端口在它退出时才真正释放 */
	private final List<Thread> acceptors = new ArrayList<>();
	private final List<Connection> connections = new CopyOnWriteArrayList<>();
	/** 已发出未使用的授权码(十六进制) */
	private final Set<String> authorizations = new HashSet<>();
	/** 智能卡号 -> 集团户信息 */
	private final Map<String, JsonObject> groups = new HashMap<>();
	private int rcmPort;

	// 机顶盒
	private int state = IDLE;
	private JsonArray contentList = new JsonArray();
	private int playingIndex;
	private String listID = "";
	private int listType = NON_LIST;
	private int npt;
	private boolean paused;
	private int volume = 50;

	/** GS与RCM同在127.0.0.1的port端口 */
	public void start(int port) throws IOException {
		rcmPort = listen(port);
	}

	/** 停止：等accept线程退出(此时端口才真正释放)，再断开所有连接，包括关闭时刚接进来的 */
	public void stop() {
		for (ServerSocket listener : listeners) {
			close(listener);
		}
		for (Connection connection : connections) {
			close(connection.socket);
		}
		// 阻塞在accept中的线程退出后端口才释放
		for (Thread acceptor : acceptors) {
			try {
				acceptor.join(2000);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	/** 测试的准备：机顶盒已在播放这个单片(例如由别处开始) */
	public synchronized void boxPlays(String contentID, String name) {
		JsonArray list = new JsonArray();
		list.add(content(contentID, name));
		play(list, 0, "", NON_LIST, 0);
	}

	/** 测试的准备：机顶盒已在从playingIndex起播放这个列表(例如由同一张卡的另一部手机开始)，内容名即ID */
	public synchronized void boxPlaysList(String listID, int playingIndex, String... contentIDs) {
		JsonArray list = new JsonArray();
		for (String id : contentIDs) {
			list.add(content(id, id));
		}
		play(list, playingIndex, listID, LIST, 0);
	}

	/** 机顶盒当前状态的副本(state, volume, listID, listType, playingIndex, contentList, npt, paused) */
	public synchronized JsonObject box() {
		JsonObject box = report();
		box.remove("operationCode");
		box.addProperty("npt", npt);
		box.addProperty("paused", paused);
		return box;
	}

	/**
	 * 向每个已启动服务的连接推送SYSTEM_MSG(消息码operationCode)。播放结束(0x62、0x66)时机顶盒先停下；
	 * 异地登录、超时等(0x70-0x73、0x77)之后这些连接须重新启动服务
	 */
	public void pushSystemMsg(int operationCode) {
		JsonObject msg = new JsonObject();
		synchronized (this) {
			msg.addProperty("operationCode", operationCode);
			msg.addProperty("listID", listID);
			if (contentList.size() > 0) {
				msg.add("content", contentList.get(playingIndex).deepCopy());
			}
			if (operationCode == PLAY_FINISH || operationCode == LIST_ALL_PLAY_FINISH) {
				stopBox();
			}
			msg.addProperty("state", state);
		}
		boolean endsSession = (operationCode >= 0x70 && operationCode <= 0x73) || operationCode == 0x77;
		for (Connection connection : connections) {
			if (connection.started) {
				connection.write(SYSTEM_MSG, msg);
				if (endsSession) {
					connection.started = false;
				}
			}
		}
	}

	private int listen(int port) throws IOException {
		ServerSocket listener = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		listeners.add(listener);
		Thread thread = new Thread(() -> {
			try {
				while (true) {
					Connection connection = new Connection(listener.accept());
					connections.add(connection);
					Thread reader = new Thread(connection::run, "RcServer connection");
					reader.setDaemon(true);
					reader.start();
				}
			} catch (IOException e) {
				// 已停止
			}
		}, "RcServer " + port);
		thread.setDaemon(true);
		thread.start();
		acceptors.add(thread);
		return listener.getLocalPort();
	}

	private class Connection {
		final Socket socket;
		final OutputStream out;
		volatile boolean started;

		Connection(Socket socket) throws IOException {
			this.socket = socket;
			this.out = socket.getOutputStream();
		}

		void run() {
			try (DataInputStream in = new DataInputStream(socket.getInputStream())) {
				while (true) {
					byte[] header = new byte[6];
					in.readFully(header);
					int id = (header[2] & 0xff) << 8 | (header[3] & 0xff);
					byte[] body = new byte[(header[4] & 0xff) << 8 | (header[5] & 0xff)];
					in.readFully(body);
					JsonObject reply;
					try {
						reply = answer(this, id, JsonParser.parseString(new String(body, UTF_8)).getAsJsonObject());
					} catch (RuntimeException e) {
						reply = code(SYSTEM_ERROR);
					}
					if (reply != null) {
						write(id, reply);
					}
				}
			} catch (IOException e) {
				// 客户端断开
			} finally {
				connections.remove(this);
				close(socket);
			}
		}

		synchronized void write(int id, JsonObject body) {
			byte[] data = gson.toJson(body).getBytes(UTF_8);
			byte[] packet = new byte[6 + data.length];
			packet[0] = 0x01;
			packet[2] = (byte) (id >> 8);
			packet[3] = (byte) id;
			packet[4] = (byte) (data.length >> 8);
			packet[5] = (byte) data.length;
			System.arraycopy(data, 0, packet, 6, data.length);
			try {
				out.write(packet);
				out.flush();
			} catch (IOException e) {
				close(socket);
			}
		}
	}

	/** 一个请求的应答，未知的消息ID不应答 */
	private synchronized JsonObject answer(Connection connection, int id, JsonObject request) {
		switch (id) {
		case APPLY_RCMIP:
			return applyRcm(request);
		case OBTAINGROUP:
		case MODIFYGROUP:
			return group(id, request);
		case START_SERVICE:
			byte[] code = gson.fromJson(request.get("authorizationCode"), byte[].class);
			if (code == null || !authorizations.remove(HexFormat.of().formatHex(code))) {
				return code(AUTHORIZATION_INVALID);
			}
			connection.started = true;
			return report();
		case ADJUST_VOLUME:
		case PLAY_SINGLE:
		case PLAY_LIST:
		case PLAY_CONTROL:
		case STOP_PLAY:
		case PLAY_TVLIVE:
			return connection.started ? command(id, request) : code(SESSION_INVALID);
		default:
			return null;
		}
	}

	private JsonObject applyRcm(JsonObject request) {
		if (text(request, "user").isEmpty()) {
			return code(IG_USER_INVALID);
		}
		byte[] code = new byte[8];
		random.nextBytes(code);
		authorizations.add(HexFormat.of().formatHex(code));
		JsonObject reply = code(SUCCESS);
		reply.addProperty("rcmIP", "127.0.0.1");
		reply.addProperty("rcmPort", rcmPort);
		reply.add("authorizationCode", gson.toJsonTree(code));
		return reply;
	}

	/** 集团户：新卡为缺省的频点与集团号0 */
	private JsonObject group(int id, JsonObject request) {
		String user = text(request, "user");
		if (user.isEmpty()) {
			return code(IG_USER_INVALID);
		}
		JsonObject group = groups.computeIfAbsent(user, k -> {
			JsonObject g = new JsonObject();
			g.addProperty("frequence", 259000);
			g.addProperty("modulation", 3);
			g.addProperty("symbolrate", 6875);
			g.addProperty("serviceGroup", 0);
			return g;
		});
		if (id == OBTAINGROUP) {
			JsonObject reply = code(SUCCESS);
			for (Map.Entry<String, JsonElement> e : group.entrySet()) {
				reply.add(e.getKey(), e.getValue());
			}
			return reply;
		}
		int serviceGroup = request.get("serviceGroup").getAsInt();
		if (serviceGroup < 0 || serviceGroup > 65535) {
			return code(IG_SYSTEM_ERROR);
		}
		group.addProperty("serviceGroup", serviceGroup);
		return code(SUCCESS);
	}

	/** 已启动服务的连接上对机顶盒的命令 */
	private JsonObject command(int id, JsonObject request) {
		switch (id) {
		case ADJUST_VOLUME:
			int v = request.get("volume").getAsInt();
			if (v < 0 || v > 100) {
				return code(VOLUME_OUTOFRANGE);
			}
			volume = v;
			return code(SUCCESS);
		case PLAY_SINGLE:
			JsonObject single = request.has("content") ? request.getAsJsonObject("content") : null;
			if (single == null || text(single, "contentID").isEmpty()) {
				return code(RESOURCE_NOEXIST);
			}
			JsonArray one = new JsonArray();
			one.add(single);
			play(one, 0, "", NON_LIST, nptBegin(request));
			return playing();
		case PLAY_LIST:
			JsonArray list = request.has("contentList") ? request.getAsJsonArray("contentList") : new JsonArray();
			int index = request.get("playingIndex").getAsInt();
			if (index < 0 || index >= list.size()) {
				return code(RESOURCE_NOEXIST);
			}
			play(list, index, text(request, "listID"), request.get("listType").getAsInt(), nptBegin(request));
			return playing();
		case PLAY_TVLIVE:
			String channelId = text(request, "channelId");
			if (channelId.isEmpty()) {
				return code(CHANNEL_NOEXIT);
			}
			JsonArray channel = new JsonArray();
			channel.add(content(channelId, channelId));
			play(channel, 0, "", NON_LIST, 0);
			return code(SUCCESS);
		case PLAY_CONTROL:
			return control(request);
		case STOP_PLAY:
			stopBox();
			return code(SUCCESS);
		default:
			return code(SUCCESS);
		}
	}

	private JsonObject control(JsonObject request) {
		if (state != PLAYING) {
			return code(RESOURCE_NOEXIST);
		}
		switch (text(request, "controlType")) {
		case "Play":
			paused = false;
			break;
		case "Pause":
			paused = true;
			break;
		case "Seek":
			npt = Math.max(0, request.get("npt").getAsInt());
			break;
		case "Next":
		case "Previous":
			int index = playingIndex + ("Next".equals(text(request, "controlType")) ? 1 : -1);
			if (index < 0 || index >= contentList.size()) {
				return code(RESOURCE_NOEXIST);
			}
			playingIndex = index;
			npt = 0;
			paused = false;
			break;
		default:
			return code(SYSTEM_ERROR);
		}
		return playing();
	}

	private void play(JsonArray list, int index, String id, int type, int begin) {
		state = PLAYING;
		contentList = list.deepCopy();
		playingIndex = index;
		listID = id;
		listType = type;
		npt = begin;
		paused = false;
	}

	private void stopBox() {
		state = IDLE;
		contentList = new JsonArray();
		playingIndex = 0;
		listID = "";
		listType = NON_LIST;
		npt = 0;
		paused = false;
	}

	/** START_SERVICE的应答：播放中时带内容列表 */
	private JsonObject report() {
		JsonObject reply = code(SUCCESS);
		reply.addProperty("state", state);
		reply.addProperty("volume", volume);
		reply.addProperty("listID", listID);
		reply.addProperty("listType", listType);
		reply.addProperty("playingIndex", playingIndex);
		if (state == PLAYING) {
			reply.add("contentList", contentList.deepCopy());
		}
		return reply;
	}

	/** 播放命令的应答：正在播放的内容 */
	private JsonObject playing() {
		JsonObject reply = code(SUCCESS);
		reply.add("content", contentList.get(playingIndex).deepCopy());
		return reply;
	}

	/** validField的NptBegin位(0x01)置位时从nptBegin开始 */
	private static int nptBegin(JsonObject request) {
		boolean valid = request.has("validField") && (request.get("validField").getAsInt() & 0x01) != 0;
		return valid && request.has("nptBegin") ? request.get("nptBegin").getAsInt() : 0;
	}

	private static JsonObject content(String contentID, String name) {
		JsonObject content = new JsonObject();
		content.addProperty("contentID", contentID);
		content.addProperty("name", name);
		return content;
	}

	private static JsonObject code(int operationCode) {
		JsonObject reply = new JsonObject();
		reply.addProperty("operationCode", operationCode);
		return reply;
	}

	private static String text(JsonObject o, String key) {
		JsonElement e = o.get(key);
		return e == null || e.isJsonNull() ? "" : e.getAsString();
	}

	private static void close(java.io.Closeable c) {
		try {
			c.close();
		} catch (IOException e) {
			// 已关闭
		}
	}
}
