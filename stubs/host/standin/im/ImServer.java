/*
 * Stand-in for the IM server (the eCloud server of com.mirero.ecloud), on loopback at the app's
 * master_ip/master_port (127.0.0.1:18600). One port serves both steps the app takes:
 * - the access step: a plain connection that sends a bare Out0009 packet (no frame) and reads a
 *   bare In0010 packet: the address and port of the IM service (this server) and "no upgrade" (the
 *   client's own version as the latest, in the d.dd.ddd shape the client compares), or the newer
 *   version and its package's address that a run set (setForcedVersion, with the release notes
 *   that ImFileServer serves);
 * - the IM session: frames [type 1][total length 4][payload] (communication.net.SocketSession).
 *   The client's login (Out0021) comes in an 'e' frame: four RSA-wrapped parts of the client's
 *   AES session key, then the AES-encrypted packet; the server unwraps the key with its private
 *   key (stubs/im-server/rsa_private.key) and from then on decrypts the client's 'g' frames and
 *   encrypts its own frames with it, through the app-side cipher class com.sxit.lib.DataProvider
 *   (the stand-in of the vendor's native library, which both sides share). Out0182 comes plain in
 *   an 'i' frame; the login answer goes out in an 'f' frame, the kick of a replaced session
 *   (In0107) plain in a 'k' frame, everything else in 'g' frames.
 * What it serves: login and logout (Out0023 has no answer; the client closes the connection),
 * keep-alive and time check, chat relay with acknowledgements (a message stays queued for its
 * receiver until the receiver's Out0064, and what is still queued is delivered as offline messages
 * when the client asks with Out0085), read receipts, recall (a chat message of type 50, relayed as
 * any other), user details (Out0045, with the person's title), groups, broadcasts, presence,
 * schedules, the service accounts (Platforms) and the robot assistant (Robot), chat collections
 * (Out0206/0208) and the roaming lists of frequent contacts, departments and followed users
 * (Out0175/0177), kept in memory. The user ids, names, titles and the login check come from ImStore
 * (the OA stand-in's seed). The organisation download (Out0037/0043/0211) is served from the seed's
 * departments and people (with each person's rank, profession and region), the company's ranks,
 * professions and regions (Out0117/0119/0121) from the seed's; profile edits (Out0029) are kept in
 * memory, told to the user's contacts (Out0093 -> In0095) and advance the users' time, so a client
 * that logs in later asks for the changed users (Out0041 -> In0042). Requests of other functions
 * (fixed and virtual groups Out0081/0190, a group's push flag Out0113, the special and album lists
 * Out0130/0133/0159, read notices Out0186, the full update Out0193) are not served and get no answer.
 */
package standin.im;

import com.sxit.lib.DataProvider;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.lang.reflect.Field;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.function.BiConsumer;

import standin.im.ImStore.Group;
import standin.im.ImStore.Pending;
import standin.im.ImStore.Schedule;
import standin.im.ImStore.User;

public final class ImServer {

	static final String SEED = "stubs/data/oa-seed.json";
	static final String PRIVATE_KEY = "stubs/im-server/rsa_private.key";

	/* frame types (SocketSession) */
	private static final int FRAME_LOGIN = 'e';
	private static final int FRAME_LOGIN_REPLY = 'f';
	private static final int FRAME_AES = 'g';
	private static final int FRAME_PLAIN = 'i';
	private static final int FRAME_KICK = 'k';
	/** The client reads at most this many payload bytes of one frame. */
	private static final int CLIENT_MAX_PAYLOAD = 2500;
	private static final int AES_BLOCK = 16;
	private static final int WRAPPED_PART = 5;
	private static final int KEY_PARTS = 4;

	/* result codes (communication.Result and the handlers of the service) */
	private static final int OK = 0;
	private static final int FAILED = 1;
	private static final int REPEAT_LOGIN = 2;
	private static final int WRONG_PASSWORD = 3;
	private static final int NO_USER = 4;
	private static final int NOT_MEMBER = 6;
	private static final int NO_GROUP = 9;
	private static final int GROUP_EXISTS = 10;
	private static final int DISABLED = 12;

	/* configuration sent at login (In0022) */
	private static final int GROUP_MAX_MEMBERS = 200;
	private static final int PC_MAX_FILE_MB = 100;
	private static final int MOBILE_MAX_FILE_MB = 100;
	private static final int STATUS_INTERVAL = 60;
	private static final int STATUS_MAX = 100;
	private static final int ALIVE_INTERVAL = 60;
	private static final int UPLOAD_RECENT = 50;
	/** The functions granted to every user (LoginInfo.containsPurview): receipt messages and recall. */
	private static final int PURVIEW_RECEIPT = 10;
	private static final int PURVIEW_RECALL = 11;

	private static final Field SESSION_KEY;

	static {
		try {
			SESSION_KEY = DataProvider.class.getDeclaredField("sessionKey");
			SESSION_KEY.setAccessible(true);
		} catch (NoSuchFieldException e) {
			throw new IllegalStateException("com.sxit.lib.DataProvider has no session key field", e);
		}
	}

	private static ImServer server;
	/** The newer client version the access step offers, where its package is and its release notes; null: no upgrade. */
	private static volatile String[] forcedVersion;

	private final ServerSocket listener;
	/** Accepts connections; a closed listener is released only once this thread has left accept(). */
	private final Thread accept;
	private final ImStore store;
	private final BigInteger modulus;
	private final BigInteger privateExponent;
	private final Object lock = new Object();
	private final Map<Integer, Conn> online = new LinkedHashMap<>();
	/** The service accounts (Out0097, In0098, In0101). */
	private final Platforms platforms = Platforms.load();
	private final Set<Conn> connections = Collections.synchronizedSet(new LinkedHashSet<>());
	private final SecureRandom random = new SecureRandom();
	private int nextSessionId = 1;
	private volatile boolean running = true;

	private ImServer(int port, ImStore store, BigInteger modulus, BigInteger privateExponent)
			throws IOException {
		this.store = store;
		this.modulus = modulus;
		this.privateExponent = privateExponent;
		listener = new ServerSocket();
		listener.setReuseAddress(true);
		listener.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
		accept = new Thread(this::acceptLoop, "im-server");
		accept.setDaemon(true);
		accept.start();
	}

	/**
	 * Starts the server on 127.0.0.1:port with the users of the seed file (system property
	 * oa.seed, as the OA stand-in) and the private key (system property im.rsa.key).
	 */
	public static synchronized void start(int port) throws IOException {
		if (server != null) {
			return;
		}
		ImStore store = new ImStore(Paths.get(System.getProperty("oa.seed", SEED)));
		Properties key = new Properties();
		try (Reader reader = Files.newBufferedReader(
				Paths.get(System.getProperty("im.rsa.key", PRIVATE_KEY)), StandardCharsets.US_ASCII)) {
			key.load(reader);
		}
		server = new ImServer(port, store, new BigInteger(key.getProperty("n").trim()),
				new BigInteger(key.getProperty("d").trim()));
	}

	public static synchronized void stop() {
		if (server == null) {
			return;
		}
		server.running = false;
		try {
			server.listener.close();
			server.accept.join(5000);
		} catch (IOException | InterruptedException e) {
			// closing anyway
		}
		List<Conn> all;
		synchronized (server.connections) {
			all = new ArrayList<>(server.connections);
		}
		for (Conn c : all) {
			c.close();
		}
		server = null;
	}

	/** Service account pid publishes its news (platform-seed.json) to every user: now, or at the user's next login. */
	public static void publishNews(int pid) {
		ImServer s = server;
		synchronized (s.lock) {
			for (int userId : s.store.users.keySet()) {
				s.notice(userId, s.platforms.news(pid, userId));
			}
		}
	}

	/**
	 * Makes the access step offer an upgrade to this version, its package at url, with these release
	 * notes (served by ImFileServer; null: none); null goes back to "no upgrade".
	 */
	public static void setForcedVersion(String version, String url, String notes) {
		forcedVersion = version == null ? null : new String[] { version, url, notes };
	}

	/** The release notes of the upgrade offered; null when none is offered or it has none. */
	static String upgradeNotes() {
		String[] forced = forcedVersion;
		return forced == null ? null : forced[2];
	}

	private void acceptLoop() {
		while (running) {
			Socket socket;
			try {
				socket = listener.accept();
			} catch (IOException e) {
				return;
			}
			Conn conn = new Conn(socket);
			connections.add(conn);
			Thread t = new Thread(() -> serve(conn), "im-server-conn");
			t.setDaemon(true);
			t.start();
		}
	}

	/* ---------------- connection ---------------- */

	private static final class Conn {
		final Socket socket;
		DataInputStream in;
		OutputStream out;
		/** The client's session key, held in the shared cipher class; null before the login frame. */
		DataProvider cipher;
		User user;
		int terminal;
		volatile boolean closed;

		Conn(Socket socket) {
			this.socket = socket;
		}

		void write(byte[] bytes) {
			if (closed) {
				return;
			}
			try {
				synchronized (this) {
					out.write(bytes);
					out.flush();
				}
			} catch (IOException e) {
				close();
			}
		}

		void close() {
			closed = true;
			try {
				socket.close();
			} catch (IOException e) {
				// closed anyway
			}
		}
	}

	private void serve(Conn conn) {
		try {
			conn.socket.setTcpNoDelay(true);
			conn.in = new DataInputStream(new BufferedInputStream(conn.socket.getInputStream()));
			conn.out = conn.socket.getOutputStream();
			int first = conn.in.read();
			if (first < 0) {
				return;
			}
			if (first == FRAME_LOGIN || first == FRAME_AES || first == FRAME_PLAIN) {
				session(conn, first);
			} else {
				access(conn, first);
			}
		} catch (IOException | RuntimeException e) {
			// the connection ends
		} finally {
			conn.close();
			connections.remove(conn);
			ended(conn);
		}
	}

	/* ---------------- access step (Out0009 -> In0010) ---------------- */

	private void access(Conn conn, int first) throws IOException {
		int length = (first << 8) | conn.in.readUnsignedByte();
		if (length < Wire.HEADER || length > 4096) {
			return;
		}
		byte[] packet = new byte[length];
		packet[0] = (byte) first;
		packet[1] = (byte) length;
		conn.in.readFully(packet, 2, length - 2);
		Wire.In req = new Wire.In(packet);
		if (req.function != 9) {
			return;
		}
		String clientVersion = req.str(8, 20);
		String[] forced = forcedVersion;
		InetSocketAddress self = (InetSocketAddress) listener.getLocalSocketAddress();
		Wire.Out a = new Wire.Out(10, req.transactionId)
				.u8(OK)
				.u8(0)
				.u16(0) // retry time
				.lp(self.getAddress().getHostAddress())
				.u16(self.getPort())
				.u8(forced == null ? 0 : 1) // upgrade type: none, or an upgrade offered
				.u16(0) // upgrade wait time
				.u8(0) // delta upgrade
				.fixed(forced == null ? versionShape(clientVersion) : forced[0], 20) // latest version: without an upgrade, the one the client has
				.lp(forced == null ? "" : forced[1]) // upgrade URL
				.u8(0); // no upgrade description
		conn.write(a.packet());
	}

	/** A version in the shape the client compares (d.dd.ddd, as R.string.version): "1.0" is 1.00.000. */
	private static String versionShape(String version) {
		int[] n = new int[3];
		String[] parts = version.split("\\.");
		for (int i = 0; i < 3 && i < parts.length; i++) {
			n[i] = parts[i].matches("\\d+") ? Integer.parseInt(parts[i]) : 0;
		}
		return String.format(Locale.ROOT, "%d.%02d.%03d", n[0], n[1], n[2]);
	}

	/* ---------------- IM session ---------------- */

	private void session(Conn conn, int firstType) throws IOException {
		int type = firstType;
		while (running && !conn.closed) {
			int total = conn.in.readInt();
			int payloadLength = total - 5;
			if (payloadLength <= 0 || payloadLength > 1 << 20) {
				return;
			}
			byte[] payload = new byte[payloadLength];
			conn.in.readFully(payload);
			byte[] packet;
			if (type == FRAME_LOGIN) {
				packet = unwrapLogin(conn, payload);
			} else if (type == FRAME_AES) {
				if (conn.cipher == null) {
					return;
				}
				packet = decrypt(conn, payload);
			} else if (type == FRAME_PLAIN) {
				packet = payload;
			} else {
				return;
			}
			if (packet.length >= Wire.HEADER) {
				Wire.In req = new Wire.In(packet);
				synchronized (lock) {
					handle(conn, req);
				}
			}
			int next = conn.in.read();
			if (next < 0) {
				return;
			}
			type = next;
		}
	}

	/** Takes the session key out of an 'e' frame and decrypts the login packet with it. */
	private byte[] unwrapLogin(Conn conn, byte[] payload) {
		int wrapped = KEY_PARTS * WRAPPED_PART;
		if (payload.length <= wrapped) {
			throw new IllegalArgumentException("login frame too short");
		}
		byte[] key = new byte[KEY_PARTS * 4];
		for (int i = 0; i < KEY_PARTS; i++) {
			byte[] c = new byte[WRAPPED_PART + 1];
			System.arraycopy(payload, i * WRAPPED_PART, c, 1, WRAPPED_PART);
			long m = new BigInteger(c).modPow(privateExponent, modulus).longValue();
			key[i * 4] = (byte) (m >> 24);
			key[i * 4 + 1] = (byte) (m >> 16);
			key[i * 4 + 2] = (byte) (m >> 8);
			key[i * 4 + 3] = (byte) m;
		}
		DataProvider cipher = new DataProvider();
		try {
			SESSION_KEY.set(cipher, key);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
		conn.cipher = cipher;
		byte[] rest = new byte[payload.length - wrapped];
		System.arraycopy(payload, wrapped, rest, 0, rest.length);
		return decrypt(conn, rest);
	}

	private static byte[] decrypt(Conn conn, byte[] payload) {
		byte[] plain = new byte[payload.length];
		int[] len = new int[1];
		conn.cipher.AesDecrypt(payload, payload.length, plain, len);
		byte[] packet = new byte[len[0]];
		System.arraycopy(plain, 0, packet, 0, len[0]);
		return packet;
	}

	/** Whether a packet of this size fits one encrypted frame that the client accepts. */
	private static boolean fits(int packetLength) {
		return AES_BLOCK + (packetLength / AES_BLOCK + 1) * AES_BLOCK <= CLIENT_MAX_PAYLOAD;
	}

	private static void send(Conn conn, byte[] packet) {
		sendFrame(conn, FRAME_AES, packet);
	}

	private static void sendFrame(Conn conn, int type, byte[] packet) {
		if (conn.cipher == null || conn.closed) {
			return;
		}
		byte[] payload;
		int length;
		if (type == FRAME_KICK) {
			payload = packet;
			length = packet.length;
		} else {
			payload = new byte[packet.length + 2 * AES_BLOCK];
			int[] len = new int[1];
			conn.cipher.AesEncrypt(packet, packet.length, payload, len);
			length = len[0];
		}
		byte[] frame = new byte[5 + length];
		int total = frame.length;
		frame[0] = (byte) type;
		frame[1] = (byte) (total >> 24);
		frame[2] = (byte) (total >> 16);
		frame[3] = (byte) (total >> 8);
		frame[4] = (byte) total;
		System.arraycopy(payload, 0, frame, 5, length);
		conn.write(frame);
	}

	/** Sends a notice to a user now, or keeps it until the user's client asks for offline data. */
	private void notice(int userId, byte[] packet) {
		Conn c = online.get(userId);
		if (c != null) {
			send(c, packet);
		} else if (store.users.containsKey(userId)) {
			store.noticesOf(userId).add(packet);
		}
	}

	private static int now() {
		return (int) (System.currentTimeMillis() / 1000L);
	}

	private void handle(Conn conn, Wire.In req) {
		if (req.function == 21) {
			login(conn, req);
			return;
		}
		if (conn.user == null || online.get(conn.user.id) != conn) {
			if (req.function == 27 && conn.user != null) {
				send(conn, new Wire.Out(28, req.transactionId).u32(REPEAT_LOGIN).packet());
			}
			return;
		}
		switch (req.function) {
		case 23:
			logout(conn);
			break;
		case 27:
			send(conn, new Wire.Out(28, req.transactionId).u32(conn.user.disabled ? DISABLED : OK).packet());
			break;
		case 83:
			send(conn, new Wire.Out(84, req.transactionId).u32(conn.user.id).u32(now()).packet());
			break;
		case 85:
			deliverOffline(conn, req);
			break;
		case 45:
			employeeInfo(conn, req);
			break;
		case 61:
			chat(conn, req);
			break;
		case 64:
			acknowledged(conn, req);
			break;
		case 73:
			readReceipt(conn, req);
			break;
		case 47:
			createGroup(conn, req);
			break;
		case 51:
			renameGroup(conn, req);
			break;
		case 55:
			groupInfo(conn, req);
			break;
		case 57:
			editMembers(conn, req);
			break;
		case 89:
			quitGroup(conn, req);
			break;
		case 69:
			broadcast(conn, req);
			break;
		case 182:
			pullStatus(conn, req);
			break;
		case 102:
			publishSchedule(conn, req);
			break;
		case 105:
			// the receiver's acknowledgement of a schedule notice: nothing is kept for it
			break;
		case 109:
			deleteSchedule(conn, req);
			break;
		case 97:
			for (byte[] packet : platforms.answer(conn.user.id, req)) {
				send(conn, packet);
			}
			break;
		case 206:
			collectionSync(conn, req);
			break;
		case 208:
			collectionEdit(conn, req);
			break;
		case 29:
			editProfile(conn, req);
			break;
		case 93:
			profileNotice(conn, req);
			break;
		case 37:
			deptDownload(conn, req);
			break;
		case 43:
			deptUserDownload(conn, req);
			break;
		case 41:
			changedUsers(conn, req);
			break;
		case 175:
			roamData(conn, req);
			break;
		case 177:
			roamDataEdit(conn, req);
			break;
		case 117:
			names(conn, req, 118, store.ranks, null);
			break;
		case 119:
			names(conn, req, 120, store.professions, null);
			break;
		case 121:
			names(conn, req, 122, store.regionNames, store.regionParents);
			break;
		case 211:
			// hidden departments: none; 2 is the shown default of every department
			send(conn, new Wire.Out(212, req.transactionId).u8(1).u32(2).u32(store.orgTime).u16(0).packet());
			break;
		default:
			// not served
			break;
		}
	}

	/* ---------------- login, presence, logout ---------------- */

	private void login(Conn conn, Wire.In req) {
		int terminal = req.u8(8);
		int userLen = req.u8(29);
		String name = new String(req.slice(30, userLen), StandardCharsets.UTF_8);
		String password = req.lp(30 + userLen);
		User user = store.byLoginName(name);
		int result;
		if (user == null || user.deleted) {
			result = NO_USER;
		} else if (user.disabled) {
			result = DISABLED;
		} else if (password.isEmpty() || password.equals(user.password)) {
			// An empty password is the host app's entry (IMManager.initIMManager passes "" for a
			// user that the OA login has already checked); a typed one must be the user's password.
			result = OK;
		} else {
			result = WRONG_PASSWORD;
		}
		if (result != OK) {
			String desc = result == NO_USER ? "用户不存在" : result == DISABLED ? "帐号已被停用" : "用户名或密码错误";
			sendFrame(conn, FRAME_LOGIN_REPLY, new Wire.Out(22, req.transactionId).u8(result).lp(desc).packet());
			return;
		}
		Conn previous = online.get(user.id);
		if (previous != null && previous != conn) {
			// the same user logs in again elsewhere: the old connection is told and closed
			sendFrame(previous, FRAME_KICK, new Wire.Out(107, 0).u32(user.id).u8(terminal).packet());
			online.remove(user.id);
			previous.close();
		}
		conn.user = user;
		conn.terminal = terminal;
		online.put(user.id, conn);

		byte[] token = new byte[16];
		random.nextBytes(token);
		Wire.Out r = new Wire.Out(22, req.transactionId)
				.u8(OK)
				.u8(0)
				.lp(hex(token))
				.lp(user.name)
				.lp(user.username)
				.u32(nextSessionId++)
				.u32(store.companyId)
				.u32(user.id)
				.u8(user.sex);
		// etime, dtime, utime, dutime, self info, frequent contacts/depts, followed users, default
		// frequent contacts, others' and own portraits, fixed groups, rank, profession, area,
		// special list, white list: 0 where the server keeps no such data
		for (int i = 0; i < 17; i++) {
			// dtime, dutime, rank, profession, area: the organisation's time (departments, their users and
			// the seed's ranks, professions and regions do not change while the server runs); utime: the
			// users' data's time, which a profile edit advances
			r.u32(i == 2 ? store.userTime : i >= 1 && i <= 3 || i >= 12 && i <= 14 ? store.orgTime
					: i >= 5 && i <= 7 ? roamTime(user.id, i - 4) : 0);
		}
		r.u32(now()) // server time
				.u16(0b11) // purview: bit i grants the i-th attribute pair
				.u32(PURVIEW_RECEIPT).u32(0)
				.u32(PURVIEW_RECALL).u32(0)
				.zeros(64) // the other 8 attribute pairs
				.u32(0) // self info display
				.u32(0) // self info edit
				.u8(0) // department/user language display
				.u16(GROUP_MAX_MEMBERS)
				.u16(PC_MAX_FILE_MB)
				.u8(MOBILE_MAX_FILE_MB)
				.u8(STATUS_INTERVAL)
				.u8(STATUS_INTERVAL)
				.u8(STATUS_INTERVAL)
				.u16(STATUS_MAX)
				.u16(STATUS_MAX)
				.u16(ALIVE_INTERVAL)
				.u16(ALIVE_INTERVAL)
				.u16(0) // SMS max length
				.u16(0) // SMS split length
				.u8(0) // service address validity
				.u16(UPLOAD_RECENT)
				.u16(UPLOAD_RECENT)
				.u8(0) // profile edit audit period
				.u8(0); // sync type
		sendFrame(conn, FRAME_LOGIN_REPLY, r.packet());
		send(conn, platforms.list());
		for (Group g : platforms.groupsOf(user.id)) { // the account groups the user is in (In0049 of a "g" group)
			store.groups.putIfAbsent(g.id, g);
			send(conn, groupNotice(store.groups.get(g.id)));
		}
		presenceChanged(user.id);
	}

	/** Out0023 has no answer: the user is offline now, and the client ends the connection itself. */
	private void logout(Conn conn) {
		online.remove(conn.user.id);
		presenceChanged(conn.user.id);
		conn.user = null;
	}

	/** Called when a connection has ended (logout, kick, network). */
	private void ended(Conn conn) {
		synchronized (lock) {
			if (conn.user != null && online.get(conn.user.id) == conn) {
				online.remove(conn.user.id);
				presenceChanged(conn.user.id);
			}
		}
	}

	/** Tells the other online users (In0025) that a user came online or went offline. */
	private void presenceChanged(int userId) {
		byte[] packet = statusPacket(0, Collections.singletonList(userId));
		for (Conn c : new ArrayList<>(online.values())) {
			if (c.user.id != userId) {
				send(c, packet);
			}
		}
	}

	/** Out0182: the status of the given users, answered with In0025. */
	private void pullStatus(Conn conn, Wire.In req) {
		int count = req.u16(18);
		List<Integer> ids = new ArrayList<>();
		for (int i = 0; i < count; i++) {
			int id = req.u32(20 + 4 * i);
			if (store.users.containsKey(id) && !ids.contains(id)) {
				ids.add(id);
			}
		}
		// 6 bytes a user: several packets for a long list
		for (int from = 0; from < ids.size(); from += 300) {
			List<Integer> part = ids.subList(from, Math.min(ids.size(), from + 300));
			send(conn, statusPacket(req.transactionId, part));
		}
	}

	private byte[] statusPacket(int transactionId, List<Integer> ids) {
		Wire.Out list = new Wire.Out(0, 0);
		for (int id : ids) {
			Conn c = online.get(id);
			list.u32(id)
					.u8(c != null ? '1' : '0')
					.u8('0' + (c != null ? Math.max(0, Math.min(9, c.terminal)) : 0));
		}
		return new Wire.Out(25, transactionId)
				.u16(ids.size())
				.bytes(String.format("%04d", list.bodyLength()).getBytes(StandardCharsets.US_ASCII))
				.bytes(list.packet(), Wire.HEADER, list.bodyLength())
				.packet();
	}

	/**
	 * Out0045: a user's details, answered with In0046 (the server keeps the user code, names, sex and
	 * address; the English name is the login name, as in the login answer; the robot's from Robot).
	 */
	private void employeeInfo(Conn conn, Wire.In req) {
		User u = req.u32(8) == Robot.ID ? Robot.get().user() : store.users.get(req.u32(8));
		Wire.Out r = new Wire.Out(46, req.transactionId).u32(u == null ? NO_USER : OK).u8(req.u8(12));
		if (u != null) {
			r.u32(u.id).u32(store.companyId).u8(u.sex)
					.u32(u.profile(15).matches("\\d+") ? Integer.parseInt(u.profile(15)) : 0) // album time as uploaded
					.fixed(u.username, 21).fixed(u.name, 51).fixed(u.username, 51)
					.fixed(u.title, 51).zeros(101) // position; department name: not kept
					.fixed(u.profile(4), 21).fixed(u.profile(5), 21).fixed(u.profile(10), 21).fixed(u.profile(11), 21)
					.zeros(21) // fax
					.fixed(u.profile(14), 51).fixed(u.address, 101).fixed(u.profile(8), 101)
					.zeros(101); // album url: the file server's own
		}
		send(conn, r.packet());
	}

	/**
	 * Out0029: the user edits a field of the profile (type 0 sex, 4 tel, 5 phone, 8 sign, 10 home
	 * tel, 11 emergency tel, 14 email, 15 album time), answered with In0030.
	 */
	private void editProfile(Conn conn, Wire.In req) {
		int type = req.u8(12);
		String value = new String(req.slice(14, req.u8(13)), StandardCharsets.UTF_8).trim();
		if (type == 0) {
			conn.user.sex = value.equals("1") ? 1 : 0;
		}
		conn.user.profile.put(type, value);
		conn.user.changed = store.userTime = Math.max(now(), store.userTime + 1);
		send(conn, new Wire.Out(30, req.transactionId).u32(OK).packet());
	}

	/**
	 * Out0093: the user's edited field (type and value, as Out0029 had them) for up to 10 contacts and
	 * the members of up to 10 groups, told to each of them (or kept for an offline one) with In0095.
	 */
	private void profileNotice(Conn conn, Wire.In req) {
		byte[] value = req.slice(14, Math.min(req.u8(13), 50));
		Set<Integer> to = new LinkedHashSet<>();
		for (int i = 0; i < Math.min(req.u8(64), 10); i++) {
			to.add(req.u32(65 + 4 * i));
		}
		for (int i = 0; i < Math.min(req.u8(105), 10); i++) {
			Group g = store.groups.get(req.str(106 + 20 * i, 20));
			if (g != null) {
				to.addAll(g.members);
			}
		}
		to.remove(conn.user.id);
		byte[] packet = new Wire.Out(95, 0).u32(conn.user.id).u8(req.u8(12)).u8(value.length).bytes(value).packet();
		for (int id : to) {
			notice(id, packet);
		}
	}

	/* ---------------- organisation ---------------- */

	/** Out0037: the departments, answered with In0038 pages (136 bytes a department). */
	private void deptDownload(Conn conn, Wire.In req) {
		sendPages(conn, req, 38, new ArrayList<>(store.deptParents.keySet()), 15,
				(r, id) -> r.u32(id).u32(store.deptParents.get(id)).u8(1).u32(store.deptOrder.get(id))
						.fixed(store.deptNames.get(id), 51).fixed(store.deptNames.get(id), 51) // no English names kept
						.fixed("", 21));
	}

	/** Out0043: the users of the departments, answered with In0044 pages (246 bytes a user). */
	private void deptUserDownload(Conn conn, Wire.In req) {
		List<User> all = new ArrayList<>();
		for (User u : store.users.values()) {
			if (!u.deleted) {
				all.add(u);
			}
		}
		sendPages(conn, req, 44, all, 8, (r, u) -> r.u32(u.id).u32(u.deptId).u8(1).u32(u.rank).u32(u.profession).u32(u.region).u8(u.sex)
				.fixed(u.username, 21).fixed(u.name, 51).fixed(u.username, 51).fixed("", 101));
	}

	/**
	 * Out0117/0119/0121: the company's ranks, professions or regions changed after the request's time
	 * (offset 17), all of them when it is older than the organisation's, answered with
	 * In0118/0120/0122 (56 bytes each; a region's 60, with its parent id before the update type).
	 */
	private void names(Conn conn, Wire.In req, int type, Map<Integer, String> names, Map<Integer, Integer> parents) {
		boolean changed = req.u32(17) < store.orgTime;
		Wire.Out r = new Wire.Out(type, req.transactionId).u32(OK).u16(changed ? names.size() : 0);
		for (int id : changed ? names.keySet() : Collections.<Integer>emptySet()) {
			r.u32(id);
			if (parents != null) {
				r.u32(parents.get(id));
			}
			r.u8(1).fixed(names.get(id), 51); // update type 1: add
		}
		send(conn, r.packet());
	}

	/** Out0041: the users whose data changed after the request's time (a profile edit: type 2), answered with In0042 pages (5 bytes a user). */
	private void changedUsers(Conn conn, Wire.In req) {
		int since = req.u32(17);
		List<User> changed = new ArrayList<>();
		for (User u : store.users.values()) {
			if (u.changed > since) {
				changed.add(u);
			}
		}
		sendPages(conn, req, 42, changed, 400, (r, u) -> r.u32(u.id).u8(2));
	}

	/** Answers with pages of the given type, at most page items each: OK, the last-page flag, the count, then each item's record (one page when there are none). */
	private <T> void sendPages(Conn conn, Wire.In req, int type, List<T> items, int page, BiConsumer<Wire.Out, T> record) {
		for (int from = 0; from == 0 || from < items.size(); from += page) {
			List<T> part = items.subList(from, Math.min(items.size(), from + page));
			Wire.Out r = new Wire.Out(type, req.transactionId).u32(OK).u8(from + page >= items.size() ? 1 : 0)
					.u16(part.size());
			for (T item : part) {
				record.accept(r, item);
			}
			send(conn, r.packet());
		}
	}

	/* ---------------- chat ---------------- */

	/** Out0061: a chat message to one user or a group; In0062 answers the sender. */
	private void chat(Conn conn, Wire.In req) {
		int sender = conn.user.id;
		int receiver = req.u32(12);
		String groupId = req.str(16, 20);
		long messageId = req.u64(36);
		int groupFlag = req.u8(44);
		int fieldLength = req.u16(62);
		byte[] field = req.slice(64, fieldLength);

		if (groupFlag == 0 && receiver == Robot.ID) {
			robotAnswers(conn, req, messageId, field);
			return;
		}
		List<Integer> receivers = new ArrayList<>();
		int groupTime = 0;
		int result = OK;
		if (groupFlag == 0) {
			if (!store.users.containsKey(receiver)) {
				result = NO_USER;
			} else {
				receivers.add(receiver);
			}
		} else {
			Group g = store.groups.get(groupId);
			if (g == null) {
				result = NO_GROUP;
			} else if (!g.members.contains(sender)) {
				result = NOT_MEMBER;
			} else {
				groupTime = g.time;
				for (int m : g.members) {
					if (m != sender) {
						receivers.add(m);
					}
				}
			}
		}
		// the delivered packet must fit the client's receive buffer
		if (result == OK && !fits(Wire.HEADER + 69 + field.length + 1)) {
			result = FAILED;
		}
		send(conn, new Wire.Out(62, req.transactionId).u32(result).u64(messageId).packet());
		if (result != OK) {
			return;
		}
		for (int to : receivers) {
			Pending p = new Pending();
			p.sender = sender;
			p.receiver = to;
			p.groupId = groupFlag == 0 ? "" : groupId;
			p.messageId = messageId;
			p.groupFlag = groupFlag;
			p.groupTime = groupTime;
			p.messageType = req.u8(45);
			p.receipt = req.u8(46);
			p.callreply = req.u8(47);
			p.srcMessageId = req.u64(48);
			p.sendTime = req.u32(56);
			p.fieldLength = fieldLength;
			p.field = field;
			store.inboxOf(to).add(p);
			Conn c = online.get(to);
			if (c != null) {
				send(c, deliveryPacket(p, false, 0, 0));
			}
		}
	}

	/** A text to the robot assistant (Robot): accepted, then the robot's answer to the sender. */
	private void robotAnswers(Conn conn, Wire.In req, long messageId, byte[] field) {
		send(conn, new Wire.Out(62, req.transactionId).u32(OK).u64(messageId).packet());
		if (req.u8(45) != 0 || field.length < 10) {
			return;
		}
		// a text's field: a 10-byte id slot, then the text
		String answer = Robot.get().answer(new String(field, 10, field.length - 10, StandardCharsets.UTF_8));
		byte[] text = Wire.utf8(answer);
		Pending p = new Pending();
		p.sender = Robot.ID;
		p.receiver = conn.user.id;
		p.groupId = "";
		p.sendTime = now();
		p.messageId = Robot.get().nextMessageId(p.sendTime);
		p.field = new byte[10 + text.length];
		System.arraycopy(text, 0, p.field, 10, text.length);
		p.fieldLength = p.field.length;
		store.inboxOf(p.receiver).add(p);
		send(conn, deliveryPacket(p, false, 0, 0));
	}

	/** In0063: one message for its receiver. */
	private static byte[] deliveryPacket(Pending p, boolean offline, int offlineTotal, int offlineSeq) {
		return new Wire.Out(63, 0)
				.u32(p.sender)
				.u32(p.receiver)
				.fixed(p.groupId, 20)
				.u64(p.messageId)
				.u8(p.groupFlag)
				.u32(p.groupTime)
				.u8(p.messageType)
				.u8(offline ? 1 : 0)
				.u8(p.receipt)
				.u8(p.callreply)
				.u64(p.srcMessageId)
				.u8(1) // message total: one packet
				.u8(1) // message sequence
				.u16(offlineTotal)
				.u16(offlineSeq)
				.u16(p.fieldLength)
				.u32(p.sendTime)
				.u32(0) // net id
				.bytes(p.field)
				// a NUL after the field ends the file name/url strings that the client scans for
				.u8(0)
				.packet();
	}

	/** Out0064: the receiver's client has stored the message; it leaves the receiver's queue. */
	private void acknowledged(Conn conn, Wire.In req) {
		long messageId = req.u64(12);
		store.inboxOf(conn.user.id).removeIf(p -> p.messageId == messageId);
	}

	/**
	 * Out0085: the messages still queued for the user (In0086 with their number, each as an
	 * offline In0063, In0086 with 0 at the end), then the notices kept while the user was offline.
	 */
	private void deliverOffline(Conn conn, Wire.In req) {
		int userId = conn.user.id;
		List<Pending> queued = new ArrayList<>(store.inboxOf(userId));
		int total = queued.size();
		if (total > 0) {
			send(conn, new Wire.Out(86, req.transactionId).u32(total).packet());
			for (int i = 0; i < total; i++) {
				send(conn, deliveryPacket(queued.get(i), true, total, i + 1));
			}
		}
		send(conn, new Wire.Out(86, req.transactionId).u32(0).packet());
		List<byte[]> kept = store.noticesOf(userId);
		for (byte[] packet : kept) {
			send(conn, packet);
		}
		kept.clear();
	}

	/** Out0073: a read receipt; In0074 answers the reader, In0075 tells the message's sender. */
	private void readReceipt(Conn conn, Wire.In req) {
		int reader = conn.user.id;
		int sender = req.u32(12);
		long messageId = req.u64(16);
		int result = store.users.containsKey(sender) ? OK : NO_USER;
		send(conn, new Wire.Out(74, req.transactionId).u32(result).u32(reader).u32(sender).u64(messageId)
				.packet());
		if (result == OK) {
			notice(sender, new Wire.Out(75, 0)
					.u32(reader)
					.u32(sender)
					.u64(messageId)
					.u8(req.u8(24))
					.u32(req.u32(25))
					.packet());
		}
	}

	/* ---------------- groups ---------------- */

	private static int[] ints(Wire.In req, int countOffset) {
		int count = req.u16(countOffset);
		int[] ids = new int[count];
		for (int i = 0; i < count; i++) {
			ids[i] = req.u32(countOffset + 2 + 4 * i);
		}
		return ids;
	}

	private static Wire.Out members(Wire.Out out, Iterable<Integer> ids, int count) {
		out.u16(count);
		for (int id : ids) {
			out.u32(id);
		}
		return out;
	}

	private static List<Integer> list(int[] ids) {
		List<Integer> boxed = new ArrayList<>();
		for (int id : ids) {
			boxed.add(id);
		}
		return boxed;
	}

	/** In0049: the whole group, for a member who has to learn of it. */
	private static byte[] groupNotice(Group g) {
		return members(new Wire.Out(49, 0).u32(g.creator).fixed(g.id, 20).fixed(g.name, 51).u32(g.time),
				g.members, g.members.size()).packet();
	}

	/** Out0047: creates a group with the id the client chose; In0048 answers, In0049 tells the others. */
	private void createGroup(Conn conn, Wire.In req) {
		int creator = conn.user.id;
		String id = req.str(12, 20);
		Group g = store.groups.get(id);
		if (id.isEmpty()) {
			send(conn, new Wire.Out(48, req.transactionId).u32(FAILED).fixed(id, 20).packet());
			return;
		}
		if (g != null) {
			send(conn, members(new Wire.Out(48, req.transactionId).u32(GROUP_EXISTS).fixed(g.id, 20)
					.fixed(g.name, 51).u32(g.time), g.members, g.members.size()).packet());
			return;
		}
		g = new Group();
		g.id = id;
		g.creator = creator;
		g.name = req.str(32, 51);
		g.time = now();
		g.members.add(creator);
		for (int m : ints(req, 87)) {
			if (store.users.containsKey(m)) {
				g.members.add(m);
			}
		}
		store.groups.put(id, g);
		send(conn, members(new Wire.Out(48, req.transactionId).u32(OK).fixed(g.id, 20).fixed(g.name, 51)
				.u32(g.time), g.members, g.members.size()).packet());
		byte[] notice = groupNotice(g);
		for (int m : g.members) {
			if (m != creator) {
				notice(m, notice);
			}
		}
	}

	/** Out0051: renames a group; In0052 answers, In0053 (type 0) tells the other members. */
	private void renameGroup(Conn conn, Wire.In req) {
		String id = req.str(12, 20);
		Group g = store.groups.get(id);
		int result = g == null ? NO_GROUP : !g.members.contains(conn.user.id) ? NOT_MEMBER : OK;
		if (result != OK) {
			send(conn, new Wire.Out(52, req.transactionId).u32(result).fixed(id, 20).packet());
			return;
		}
		g.name = req.str(33, 51);
		g.time = now();
		send(conn, new Wire.Out(52, req.transactionId).u32(OK).fixed(g.id, 20).u8(0).fixed(g.name, 51)
				.u32(g.time).packet());
		byte[] notice = new Wire.Out(53, 0).fixed(g.id, 20).u8(0).fixed(g.name, 51).u32(conn.user.id)
				.u32(g.time).packet();
		for (int m : g.members) {
			if (m != conn.user.id) {
				notice(m, notice);
			}
		}
	}

	/** Out0055: the group's name, creator, time and members (In0056), for a member. */
	private void groupInfo(Conn conn, Wire.In req) {
		String id = req.str(12, 20);
		Group g = store.groups.get(id);
		int result = g == null ? NO_GROUP : !g.members.contains(conn.user.id) ? NOT_MEMBER : OK;
		if (result != OK) {
			send(conn, new Wire.Out(56, req.transactionId).u32(result).packet());
			return;
		}
		send(conn, members(new Wire.Out(56, req.transactionId).u32(OK).u32(g.creator).fixed(g.id, 20)
				.fixed(g.name, 51).zeros(51).u32(g.time), g.members, g.members.size()).packet());
	}

	/**
	 * Out0057: adds (type 0) or removes (type 1) members. In0058 answers the editor; the new
	 * members get the whole group (In0049), the others and the removed ones In0059.
	 */
	private void editMembers(Conn conn, Wire.In req) {
		int editor = conn.user.id;
		String id = req.str(12, 20);
		int type = req.u8(32);
		Group g = store.groups.get(id);
		int result = g == null ? NO_GROUP : !g.members.contains(editor) ? NOT_MEMBER
				: type != 0 && type != 1 ? FAILED : OK;
		if (result != OK) {
			send(conn, new Wire.Out(58, req.transactionId).u32(result).fixed(id, 20).packet());
			return;
		}
		List<Integer> changed = new ArrayList<>();
		for (int m : ints(req, 37)) {
			if (changed.contains(m)) {
				continue;
			}
			if (type == 0 && store.users.containsKey(m) && !g.members.contains(m)) {
				changed.add(m);
			} else if (type == 1 && g.members.contains(m) && m != editor) {
				changed.add(m);
			}
		}
		Set<Integer> before = new LinkedHashSet<>(g.members);
		if (type == 0) {
			g.members.addAll(changed);
		} else {
			g.members.removeAll(changed);
		}
		g.time = now();
		send(conn, members(new Wire.Out(58, req.transactionId).u32(OK).fixed(g.id, 20).u8(type).u32(g.time),
				changed, changed.size()).packet());
		if (changed.isEmpty()) {
			return;
		}
		byte[] edit = members(new Wire.Out(59, 0).u32(editor).fixed(g.id, 20).u8(type).u32(g.time), changed,
				changed.size()).packet();
		for (int m : before) {
			if (m != editor) {
				notice(m, edit);
			}
		}
		if (type == 0) {
			byte[] whole = groupNotice(g);
			for (int m : changed) {
				notice(m, whole);
			}
		}
	}

	/**
	 * Out0089: a member leaves. In0090 answers, In0091 tells the others; when the creator leaves,
	 * the next member becomes the creator (In0053 type 2).
	 */
	private void quitGroup(Conn conn, Wire.In req) {
		int userId = conn.user.id;
		String id = req.str(12, 20);
		Group g = store.groups.get(id);
		int result = g == null ? NO_GROUP : !g.members.contains(userId) ? NOT_MEMBER : OK;
		send(conn, new Wire.Out(90, req.transactionId).u16(result).fixed(id, 20).packet());
		if (result != OK) {
			return;
		}
		g.members.remove(userId);
		g.time = now();
		if (g.members.isEmpty()) {
			store.groups.remove(id);
			return;
		}
		byte[] quit = new Wire.Out(91, 0).u32(userId).u32(g.time).fixed(g.id, 20).packet();
		for (int m : g.members) {
			notice(m, quit);
		}
		if (g.creator == userId) {
			g.creator = g.members.iterator().next();
			byte[] creator = new Wire.Out(53, 0).fixed(g.id, 20).u8(2).fixed(String.valueOf(g.creator), 51)
					.u32(userId).u32(g.time).packet();
			for (int m : g.members) {
				notice(m, creator);
			}
		}
	}

	/* ---------------- broadcast ---------------- */

	/**
	 * Out0069: a broadcast to users (receiver type 0) and departments (type 1, with the
	 * departments under them). In0070 answers the sender, In0071 goes to each receiver.
	 */
	private void broadcast(Conn conn, Wire.In req) {
		int sender = conn.user.id;
		int count = Math.min(req.u16(512), 100);
		long messageId = req.u64(514);
		Set<Integer> receivers = new LinkedHashSet<>();
		for (int i = 0; i < count; i++) {
			int rid = req.u32(12 + 5 * i);
			int rtype = req.u8(12 + 5 * i + 4);
			if (rtype == 1) {
				receivers.addAll(store.usersOfDept(rid));
			} else if (store.users.containsKey(rid)) {
				receivers.add(rid);
			}
		}
		receivers.remove(sender);
		int fieldLength = req.u16(636);
		byte[] field = req.slice(638, fieldLength);
		int fixedLength = Wire.HEADER + 4 + 4 + 8 + 4 + 1 + 1 + 8 + 300 + 2;
		int result = receivers.isEmpty() ? NO_USER : fits(fixedLength + field.length) ? OK : FAILED;
		send(conn, new Wire.Out(70, req.transactionId).u32(result).u64(messageId).packet());
		if (result != OK) {
			return;
		}
		for (int to : receivers) {
			Wire.Out delivery = new Wire.Out(71, 0)
					.u32(sender)
					.u32(to)
					.u64(messageId)
					.u32(req.u32(522)) // send time
					.u8(req.u8(526)) // content type
					.u8(req.u8(527)) // 1: a call for replies
					.u64(req.u64(528))
					.raw(req.slice(536, 100), 300) // title: the request's addon area
					.u16(fieldLength)
					.bytes(field);
			notice(to, delivery.packet());
		}
	}

	/* ---------------- schedules ---------------- */

	/**
	 * Out0102: creates or changes a schedule (the request's id; a new one when empty). In0103
	 * answers with the request's transaction id; In0104 (the request's body) goes to the invitees.
	 */
	private void publishSchedule(Conn conn, Wire.In req) {
		int creator = conn.user.id;
		String id = req.str(12, 20);
		int operType = req.u8(423);
		if (id.isEmpty()) {
			byte[] b = new byte[8];
			random.nextBytes(b);
			id = hex(b);
		}
		Schedule existing = store.schedules.get(id);
		if (existing != null && existing.creator != creator) {
			send(conn, new Wire.Out(103, req.transactionId).u32(FAILED).u8(operType).fixed(id, 20).packet());
			return;
		}
		int[] users = ints(req, 424);
		Schedule s = new Schedule();
		s.id = id;
		s.creator = creator;
		s.groupId = req.str(394, 20);
		s.users = users;
		store.schedules.put(id, s);
		send(conn, new Wire.Out(103, req.transactionId).u32(OK).u8(operType).fixed(id, 20).packet());
		Wire.Out body = new Wire.Out(104, 0)
				.u32(creator)
				.fixed(id, 20)
				.bytes(req.slice(32, 61 + 301 + 20 + 4 + 4 + 1 + 1));
		members(body, list(users), users.length);
		byte[] notice = body.packet();
		Set<Integer> told = new LinkedHashSet<>();
		for (int u : users) {
			if (u != creator && store.users.containsKey(u) && told.add(u)) {
				notice(u, notice);
			}
		}
	}

	/** Out0109: the creator deletes a schedule; In0110 answers, In0111 tells the invitees. */
	private void deleteSchedule(Conn conn, Wire.In req) {
		String id = req.str(12, 20);
		Schedule s = store.schedules.get(id);
		int result = s == null ? FAILED : s.creator != conn.user.id ? FAILED : OK;
		send(conn, new Wire.Out(110, req.transactionId).u32(result).fixed(id, 20).packet());
		if (result != OK) {
			return;
		}
		store.schedules.remove(id);
		byte[] notice = new Wire.Out(111, 0).u32(s.creator).fixed(s.id, 20).fixed(s.groupId, 20).packet();
		Set<Integer> told = new LinkedHashSet<>();
		for (int u : s.users) {
			if (u != s.creator && store.users.containsKey(u) && told.add(u)) {
				notice(u, notice);
			}
		}
	}

	private static String hex(byte[] b) {
		StringBuilder sb = new StringBuilder();
		for (byte x : b) {
			sb.append(String.format("%02x", x & 0xFF));
		}
		return sb.toString();
	}

	/* ---------------- chat collections ---------------- */

	/** Each user's collections by message id: the Out0208 packets as kept (collection id and time set). */
	private final Map<Integer, Map<Long, byte[]>> collections = new LinkedHashMap<>();
	private int lastCollectionId;

	/**
	 * Out0208: the user collects (type 1), changes (2) or deletes (3, a list of message ids)
	 * collections. In0209 answers with the result and the type; the user's client keeps its own copy.
	 */
	private void collectionEdit(Conn conn, Wire.In req) {
		int type = req.u8(17);
		Map<Long, byte[]> kept;
		synchronized (collections) {
			kept = collections.computeIfAbsent(conn.user.id, k -> new LinkedHashMap<>());
			if (type == 3) {
				int count = req.u16(22);
				for (int i = 0; i < count; i++) {
					kept.remove(req.u64(24 + 8 * i));
				}
			} else if (type == 1 || type == 2) {
				byte[] p = req.slice(0, req.length);
				if (Wire.u32(p, 22) == 0) {
					put32(p, 22, ++lastCollectionId);
				}
				put32(p, 30, now());
				kept.put(req.u64(60), p);
			}
		}
		int result = type >= 1 && type <= 3 ? OK : FAILED;
		send(conn, new Wire.Out(209, req.transactionId).u32(result).u8(type).packet());
	}

	private static void put32(byte[] b, int off, int v) {
		b[off] = (byte) (v >> 24);
		b[off + 1] = (byte) (v >> 16);
		b[off + 2] = (byte) (v >> 8);
		b[off + 3] = (byte) v;
	}

	/**
	 * Out0206: the user's client asks for the collections newer than its latest (offset 17).
	 * In0207 answers with the latest time; each newer collection follows as an In0210.
	 */
	private void collectionSync(Conn conn, Wire.In req) {
		int since = req.u32(17);
		List<byte[]> newer = new ArrayList<>();
		int last = since;
		synchronized (collections) {
			for (byte[] p : collections.getOrDefault(conn.user.id, Collections.emptyMap()).values()) {
				int time = Wire.u32(p, 30);
				if (time > since) {
					newer.add(p.clone());
					last = Math.max(last, time);
				}
			}
		}
		send(conn, new Wire.Out(207, req.transactionId).u32(OK).u32(last).packet());
		for (byte[] p : newer) {
			p[2] = (byte) (210 >> 8);
			p[3] = (byte) 210;
			put32(p, 4, 0);
			send(conn, p);
		}
	}

	/* ---------------- roaming data: frequent contacts (1), departments (2), followed users (3) ---------------- */

	/** The ids each user keeps of each type, and when the user last changed them (user << 8 | type). */
	private final Map<Long, Set<Integer>> roam = new LinkedHashMap<>();
	private final Map<Long, Integer> roamTimes = new LinkedHashMap<>();

	private int roamTime(int userId, int type) {
		Integer t = roamTimes.get(((long) userId << 8) | type);
		return t == null ? 0 : t;
	}

	/** Out0175: the ids the user keeps of a type, answered with In0176. */
	private void roamData(Conn conn, Wire.In req) {
		int type = req.u8(17);
		Set<Integer> ids = roam.getOrDefault(((long) conn.user.id << 8) | type, Collections.emptySet());
		Wire.Out r = new Wire.Out(176, req.transactionId).u8(type).u16(ids.size());
		for (int id : ids) {
			r.u32(id);
		}
		send(conn, r.packet());
	}

	/** Out0177: adds (edit type 1) or removes (2) ids of a type, answered with In0178. */
	private void roamDataEdit(Conn conn, Wire.In req) {
		int type = req.u8(17);
		int edit = req.u8(18);
		int count = req.u16(19);
		long key = ((long) conn.user.id << 8) | type;
		Set<Integer> ids = roam.computeIfAbsent(key, k -> new LinkedHashSet<>());
		for (int i = 0; i < count; i++) {
			int id = req.u32(21 + 4 * i);
			if (edit == 1) {
				ids.add(id);
			} else if (edit == 2) {
				ids.remove(id);
			}
		}
		int result = edit == 1 || edit == 2 ? OK : FAILED;
		if (result == OK) {
			roamTimes.put(key, now());
		}
		send(conn, new Wire.Out(178, req.transactionId).u32(result).packet());
	}
}
