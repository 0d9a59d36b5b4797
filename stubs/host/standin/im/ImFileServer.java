/*
 * Stand-in for the IM file server (the eCloud file server of com.mirero.ecloud): HTTPS on loopback
 * at the port of the app's file URLs (fileupload_url, imagedownload_url, ... = 127.0.0.1:18610),
 * with a self-signed key pair made at start (SelfSignedCert) and the files kept in memory.
 *
 * The app's HTTPS clients use the platform's default trust (SSLSocketFactory.getDefault() in
 * FileUploader/AlbumUpLoad, HttpsURLConnection in the downloaders) and check no certificate of
 * their own, so the server's certificate is made trusted the way a device is told to trust one:
 * start() adds it to the JVM's default SSL context, beside the JDK's own CAs, and stop() puts the
 * previous default back.
 *
 * Requests, as the app's classes send them:
 * - GET {fileupload_post|imageupload_post}/token/?userid&filemd5&filename&filesize&type&t&guid&mdkey
 *   (FileUploader): the upload token of that file and how many bytes the server has of it, as
 *   {"result":"success","token":..,"uploadsize":".."}; a file already complete (same MD5 and size)
 *   is not sent again.
 * - POST {..}/upload/?userid&token&type&.. with Content-Offset and the rest of the file: the file
 *   is complete when its size and MD5 match what the token request gave; the answer carries the
 *   token that messages then name as the file's url.
 * - GET /filedownload/?token=..[&act=q] and /imagedownload/?token=..&type=1|2 (2: a thumbnail), or
 *   ?key=.. (FileDownloader): the file as application/octet-stream with its name in
 *   Content-Disposition; act=q only asks whether it is there.
 * - POST /albumupload?userid&t&rc with the picture; GET /albumdownload?srcid&dstid&rc&type (type 1:
 *   small).
 * - /mmtf/gettoken, getoffset, upload, verifyimages (MmtfHttpUtil): the flight-image upload, see
 *   FlightImages.
 * - GET /news/..: the service accounts' article pages (Platforms.page).
 * - GET /dbfile/ecloud_org.db (DatabaseDownload): the organisation database file, built from the
 *   OA stand-in's seed (OrgDatabase).
 * - GET /robotmenu/?.. (MenuDownloader) and POST /robotvoice?.. with a recording (RobotRequest): the
 *   robot assistant's knowledge menu and what it recognises in the recording (Robot).
 * - GET /android.txt (UpgradeActivity, LoginActivity: upgrade_notes_url): the release notes of the
 *   upgrade that a run offers (ImServer.setForcedVersion); 404 when none were set.
 * The upload clients read the answer byte by byte (one byte after the status line is skipped, lines
 * are read up to 50 or 100 bytes and headers are matched as "Content-Length"), so the answers are
 * written by hand with short header lines, a first header that can lose its first byte, and the
 * header names in that spelling; requests may end their lines with "\n" (PrintStream.println).
 * The URL signature (mdkey) is made with a salt that the sources hide, so it is not checked.
 */
package standin.im;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public final class ImFileServer {

	private static final String DBFILE = "/dbfile/";
	private static final String TOKEN_CHARS = "0123456789abcdefghijklmnopqrstuvwxyz";
	/**
	 * Tokens are 6 characters: a chat message carries the url in 41 bytes, a broadcast (Out0069)
	 * copies exactly 6 bytes of it.
	 */
	private static final int TOKEN_LENGTH = 6;
	private static final int THUMBNAIL_SIZE = 200;
	private static final int MAX_BODY = 200 * 1024 * 1024;

	private static ImFileServer server;
	private static SSLContext previousDefault;
	private static SSLSocketFactory previousHttpsFactory;

	private final SSLServerSocket listener;
	private final SecureRandom random = new SecureRandom();
	private final Set<Socket> sockets = Collections.synchronizedSet(new LinkedHashSet<>());
	private volatile boolean running = true;

	/* the files, by token; guarded by this */
	private final Map<String, StoredFile> files = new LinkedHashMap<>();
	private final Map<Integer, Album> albums = new LinkedHashMap<>();
	private final Map<String, byte[]> dbFiles = new LinkedHashMap<>();
	private final FlightImages flightImages = new FlightImages();
	private final Platforms platforms = Platforms.load();

	private static final class StoredFile {
		String token;
		String name;
		String md5;
		long size;
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		boolean complete;
	}

	private static final class Album {
		byte[] picture;
		long time;
	}

	private ImFileServer(int port, SSLContext context) throws IOException {
		listener = (SSLServerSocket) context.getServerSocketFactory().createServerSocket();
		listener.setReuseAddress(true);
		listener.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
		Thread accept = new Thread(this::acceptLoop, "im-file-server");
		accept.setDaemon(true);
		accept.start();
	}

	/** Starts the server on 127.0.0.1:port and makes its certificate trusted in this JVM. */
	public static synchronized void start(int port) throws IOException, GeneralSecurityException {
		if (server != null) {
			return;
		}
		SelfSignedCert cert = SelfSignedCert.create("127.0.0.1", new byte[] { 127, 0, 0, 1 }, "localhost");
		char[] password = new char[0];
		KeyStore keys = KeyStore.getInstance("PKCS12");
		keys.load(null, null);
		keys.setKeyEntry("im-file-server", cert.keyPair.getPrivate(), password,
				new X509Certificate[] { cert.certificate });
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keys, password);
		SSLContext serverContext = SSLContext.getInstance("TLS");
		serverContext.init(kmf.getKeyManagers(), null, null);

		SSLContext clientContext = SSLContext.getInstance("TLS");
		clientContext.init(null, new TrustManager[] { trusting(cert.certificate) }, null);
		previousDefault = SSLContext.getDefault();
		previousHttpsFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
		SSLContext.setDefault(clientContext);
		HttpsURLConnection.setDefaultSSLSocketFactory(clientContext.getSocketFactory());

		ImFileServer s = new ImFileServer(port, serverContext);
		s.dbFiles.put("ecloud_org.db",
				OrgDatabase.build(new ImStore(Paths.get(System.getProperty("oa.seed", ImServer.SEED)))));
		server = s;
	}

	public static synchronized void stop() {
		if (server == null) {
			return;
		}
		server.running = false;
		try {
			server.listener.close();
		} catch (IOException e) {
			// closing anyway
		}
		List<Socket> open;
		synchronized (server.sockets) {
			open = new ArrayList<>(server.sockets);
		}
		for (Socket s : open) {
			try {
				s.close();
			} catch (IOException e) {
				// closing anyway
			}
		}
		server = null;
		if (previousDefault != null) {
			SSLContext.setDefault(previousDefault);
			HttpsURLConnection.setDefaultSSLSocketFactory(previousHttpsFactory);
		}
	}

	/** The JDK's default trust, with the server's certificate added. */
	private static X509TrustManager trusting(X509Certificate own) throws GeneralSecurityException {
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		tmf.init((KeyStore) null);
		X509TrustManager system = null;
		for (TrustManager tm : tmf.getTrustManagers()) {
			if (tm instanceof X509TrustManager) {
				system = (X509TrustManager) tm;
			}
		}
		final X509TrustManager jdk = system;
		return new X509TrustManager() {
			@Override
			public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
				jdk.checkClientTrusted(chain, authType);
			}

			@Override
			public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
				if (chain != null && chain.length > 0 && chain[0].equals(own)) {
					return;
				}
				jdk.checkServerTrusted(chain, authType);
			}

			@Override
			public X509Certificate[] getAcceptedIssuers() {
				X509Certificate[] issuers = jdk.getAcceptedIssuers();
				X509Certificate[] all = new X509Certificate[issuers.length + 1];
				System.arraycopy(issuers, 0, all, 0, issuers.length);
				all[issuers.length] = own;
				return all;
			}
		};
	}

	private void acceptLoop() {
		while (running) {
			Socket socket;
			try {
				socket = listener.accept();
			} catch (IOException e) {
				return;
			}
			sockets.add(socket);
			Thread t = new Thread(() -> serve(socket), "im-file-server-conn");
			t.setDaemon(true);
			t.start();
		}
	}

	/* ---------------- HTTP/1.1 ---------------- */

	private static final class Request {
		String method;
		String path;
		Map<String, String> query = new LinkedHashMap<>();
		Map<String, String> headers = new LinkedHashMap<>();
		byte[] body;

		String param(String name) {
			return query.get(name);
		}

		String header(String name) {
			return headers.get(name.toLowerCase(Locale.ROOT));
		}
	}

	private static final class Response {
		int status = 200;
		String reason = "OK";
		String contentType;
		String disposition;
		byte[] body = new byte[0];

		static Response status(int status, String reason) {
			Response r = new Response();
			r.status = status;
			r.reason = reason;
			return r;
		}
	}

	private void serve(Socket socket) {
		try {
			socket.setSoTimeout(60000);
			InputStream in = new BufferedInputStream(socket.getInputStream());
			OutputStream out = socket.getOutputStream();
			while (running) {
				Request req = read(in);
				if (req == null) {
					return;
				}
				Response resp;
				try {
					resp = handle(req);
				} catch (RuntimeException e) {
					resp = Response.status(400, "Bad Request");
				}
				write(out, resp);
				if ("close".equalsIgnoreCase(req.header("Connection"))) {
					return;
				}
			}
		} catch (IOException e) {
			// the connection ends
		} finally {
			try {
				socket.close();
			} catch (IOException e) {
				// closed anyway
			}
			sockets.remove(socket);
		}
	}

	private static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		int c;
		while ((c = in.read()) != -1) {
			if (c == '\n') {
				break;
			}
			line.write(c);
			if (line.size() > 16384) {
				throw new IOException("line too long");
			}
		}
		if (c == -1 && line.size() == 0) {
			return null;
		}
		String s = line.toString(StandardCharsets.UTF_8.name());
		return s.endsWith("\r") ? s.substring(0, s.length() - 1) : s;
	}

	private static Request read(InputStream in) throws IOException {
		String first = readLine(in);
		while (first != null && first.isEmpty()) {
			first = readLine(in);
		}
		if (first == null) {
			return null;
		}
		String[] parts = first.split(" ");
		if (parts.length < 2) {
			throw new IOException("bad request line");
		}
		Request req = new Request();
		req.method = parts[0];
		String target = parts[1];
		int q = target.indexOf('?');
		req.path = q < 0 ? target : target.substring(0, q);
		if (q >= 0) {
			for (String pair : target.substring(q + 1).split("&")) {
				if (pair.isEmpty()) {
					continue;
				}
				int eq = pair.indexOf('=');
				String k = eq < 0 ? pair : pair.substring(0, eq);
				String v = eq < 0 ? "" : pair.substring(eq + 1);
				req.query.put(decode(k), decode(v));
			}
		}
		String line;
		while ((line = readLine(in)) != null && !line.isEmpty()) {
			int colon = line.indexOf(':');
			if (colon > 0) {
				req.headers.put(line.substring(0, colon).trim().toLowerCase(Locale.ROOT),
						line.substring(colon + 1).trim());
			}
		}
		String length = req.header("Content-Length");
		int n = length == null ? 0 : Integer.parseInt(length);
		if (n < 0 || n > MAX_BODY) {
			throw new IOException("bad content length");
		}
		req.body = new byte[n];
		int off = 0;
		while (off < n) {
			int r = in.read(req.body, off, n - off);
			if (r < 0) {
				throw new IOException("body cut short");
			}
			off += r;
		}
		return req;
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, StandardCharsets.UTF_8.name());
		} catch (IllegalArgumentException | IOException e) {
			return s;
		}
	}

	private static void write(OutputStream out, Response r) throws IOException {
		StringBuilder h = new StringBuilder();
		h.append("HTTP/1.1 ").append(r.status).append(' ').append(r.reason).append("\r\n");
		// the upload clients skip the byte after the status line: this line can lose it
		h.append("Server: ecloud-file\r\n");
		h.append("Content-Length: ").append(r.body.length).append("\r\n");
		if (r.contentType != null) {
			h.append("Content-Type: ").append(r.contentType).append("\r\n");
		}
		if (r.disposition != null) {
			h.append("Content-Disposition: ").append(r.disposition).append("\r\n");
		}
		h.append("\r\n");
		out.write(h.toString().getBytes(StandardCharsets.UTF_8));
		out.write(r.body);
		out.flush();
	}

	private static Response json(String result, String token, Long uploadSize) {
		StringBuilder b = new StringBuilder("{\"result\":\"").append(result).append("\",\"token\":\"")
				.append(token == null ? "" : token).append('"');
		if (uploadSize != null) {
			b.append(",\"uploadsize\":\"").append(uploadSize).append('"');
		}
		b.append('}');
		Response r = new Response();
		r.contentType = "application/json";
		r.body = b.toString().getBytes(StandardCharsets.UTF_8);
		return r;
	}

	private static Response text(String s) {
		Response r = new Response();
		r.contentType = "text/plain";
		r.body = s.getBytes(StandardCharsets.UTF_8);
		return r;
	}

	/* ---------------- routes ---------------- */

	private synchronized Response handle(Request req) {
		String path = req.path;
		if (path.endsWith("/") && path.length() > 1) {
			path = path.substring(0, path.length() - 1);
		}
		boolean get = "GET".equals(req.method);
		boolean post = "POST".equals(req.method);
		if (get && (path.equals("/fileupload/token") || path.equals("/imageupload/token"))) {
			return uploadToken(req);
		}
		if (post && (path.equals("/fileupload/upload") || path.equals("/imageupload/upload"))) {
			return upload(req);
		}
		if (get && (path.equals("/filedownload") || path.equals("/imagedownload"))) {
			return download(req, path.equals("/imagedownload"));
		}
		if (post && path.equals("/albumupload")) {
			return albumUpload(req);
		}
		if (get && path.equals("/albumdownload")) {
			return albumDownload(req);
		}
		if (path.startsWith("/mmtf/")) {
			String answer = flightImages.handle(req.method, path.substring(5), req.query, req.body);
			if (answer != null) {
				Response r = text(answer);
				r.contentType = "application/json";
				return r;
			}
		}
		String page = get && path.startsWith("/news/") ? platforms.page(path) : null;
		if (page != null) {
			Response r = text(page);
			r.contentType = "text/html; charset=utf-8";
			return r;
		}
		if (get && path.equals("/robotmenu")) {
			return text(Robot.get().menu());
		}
		if (post && path.equals("/robotvoice")) {
			String said = Robot.get().recognise(req.body);
			return said == null ? Response.status(404, "Not Found") : text(said);
		}
		if (get && path.equals("/android.txt")) {
			String notes = ImServer.upgradeNotes();
			return notes == null ? Response.status(404, "Not Found") : text(notes);
		}
		if (get && path.startsWith(DBFILE)) {
			byte[] db = dbFiles.get(path.substring(DBFILE.length()));
			if (db == null) {
				return Response.status(404, "Not Found");
			}
			Response r = new Response();
			r.contentType = "application/octet-stream";
			r.body = db;
			return r;
		}
		return Response.status(404, "Not Found");
	}

	/** The token of an upload: a complete file with this MD5 and size, a started one, or a new one. */
	private Response uploadToken(Request req) {
		String md5 = req.param("filemd5");
		String name = req.param("filename");
		long size;
		try {
			size = Long.parseLong(req.param("filesize"));
		} catch (RuntimeException e) {
			return Response.status(400, "Bad Request");
		}
		if (md5 == null || md5.isEmpty() || name == null || size < 0 || size > MAX_BODY) {
			return Response.status(400, "Bad Request");
		}
		md5 = md5.toLowerCase(Locale.ROOT);
		for (StoredFile f : files.values()) {
			if (f.md5.equals(md5) && f.size == size && f.name.equals(name)) {
				return json("success", f.token, (long) f.data.size());
			}
		}
		StoredFile f = new StoredFile();
		f.token = newToken();
		f.name = name;
		f.md5 = md5;
		f.size = size;
		f.complete = size == 0 && md5.equals(md5(new byte[0]));
		files.put(f.token, f);
		return json("success", f.token, 0L);
	}

	/** The bytes of an upload from Content-Offset on; done when size and MD5 match. */
	private Response upload(Request req) {
		StoredFile f = files.get(req.param("token"));
		if (f == null) {
			return json("fail", req.param("token"), null);
		}
		long offset;
		try {
			String o = req.header("Content-Offset");
			offset = o == null ? 0 : Long.parseLong(o);
		} catch (NumberFormatException e) {
			return json("fail", f.token, null);
		}
		if (f.complete) {
			return json("success", f.token, null);
		}
		if (offset != f.data.size() || offset + req.body.length > f.size) {
			return json("fail", f.token, null);
		}
		f.data.write(req.body, 0, req.body.length);
		if (f.data.size() < f.size) {
			return json("fail", f.token, null);
		}
		if (!md5(f.data.toByteArray()).equals(f.md5)) {
			// the bytes are not the file the token was asked for: start again
			f.data.reset();
			return json("fail", f.token, null);
		}
		f.complete = true;
		return json("success", f.token, null);
	}

	private Response download(Request req, boolean image) {
		String token = req.param("token");
		if (token == null) {
			token = req.param("key");
		}
		StoredFile f = token == null ? null : files.get(token);
		if (f == null || !f.complete) {
			return Response.status(404, "Not Found");
		}
		if ("q".equals(req.param("act"))) {
			return text("");
		}
		Response r = new Response();
		r.contentType = "application/octet-stream";
		r.disposition = "attachment; filename=" + encode(f.name);
		byte[] data = f.data.toByteArray();
		r.body = image && "2".equals(req.param("type")) ? thumbnail(data, f.name) : data;
		return r;
	}

	private Response albumUpload(Request req) {
		int userId;
		try {
			userId = Integer.parseInt(req.param("userid"));
		} catch (RuntimeException e) {
			return Response.status(400, "Bad Request");
		}
		if (req.body.length == 0) {
			return Response.status(400, "Bad Request");
		}
		Album a = new Album();
		a.picture = req.body;
		try {
			a.time = Long.parseLong(req.param("t"));
		} catch (RuntimeException e) {
			a.time = System.currentTimeMillis() / 1000L;
		}
		albums.put(userId, a);
		return text("success");
	}

	private Response albumDownload(Request req) {
		Album a;
		try {
			a = albums.get(Integer.parseInt(req.param("dstid")));
		} catch (RuntimeException e) {
			return Response.status(400, "Bad Request");
		}
		if (a == null) {
			return Response.status(404, "Not Found");
		}
		Response r = new Response();
		r.contentType = "application/octet-stream";
		r.body = "1".equals(req.param("type")) ? thumbnail(a.picture, "album.jpg") : a.picture;
		return r;
	}

	/** A picture scaled down to fit THUMBNAIL_SIZE, or the bytes as they are when not a picture. */
	private static byte[] thumbnail(byte[] data, String name) {
		try {
			BufferedImage image = ImageIO.read(new ByteArrayInputStream(data));
			if (image == null) {
				return data;
			}
			int w = image.getWidth();
			int h = image.getHeight();
			double scale = Math.min(1.0, (double) THUMBNAIL_SIZE / Math.max(w, h));
			if (scale >= 1.0) {
				return data;
			}
			int tw = Math.max(1, (int) Math.round(w * scale));
			int th = Math.max(1, (int) Math.round(h * scale));
			boolean png = name.toLowerCase(Locale.ROOT).endsWith(".png");
			BufferedImage small = new BufferedImage(tw, th, png ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB);
			Graphics2D g = small.createGraphics();
			g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
			g.drawImage(image, 0, 0, tw, th, null);
			g.dispose();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(small, png ? "png" : "jpg", out);
			return out.size() > 0 ? out.toByteArray() : data;
		} catch (IOException | RuntimeException e) {
			return data;
		}
	}

	private String newToken() {
		String token;
		do {
			StringBuilder b = new StringBuilder();
			for (int i = 0; i < TOKEN_LENGTH; i++) {
				b.append(TOKEN_CHARS.charAt(random.nextInt(TOKEN_CHARS.length())));
			}
			token = b.toString();
		} while (files.containsKey(token));
		return token;
	}

	static String md5(byte[] data) {
		try {
			StringBuilder b = new StringBuilder();
			for (byte x : MessageDigest.getInstance("MD5").digest(data)) {
				b.append(String.format("%02x", x & 0xFF));
			}
			return b.toString();
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String encode(String s) {
		try {
			return URLEncoder.encode(s, StandardCharsets.UTF_8.name());
		} catch (IOException e) {
			return s;
		}
	}
}
