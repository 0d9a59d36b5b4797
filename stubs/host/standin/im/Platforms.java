package standin.im;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The service accounts ("platforms") of the IM server stand-in, from stubs/data/platform-seed.json
 * (system property im.platforms): the list a user gets after logging in (In0098, XML as the app's
 * Platform.parse reads it) and an account's answer to a text the user sends it (Out0097, JSON):
 * In0185 answers the request, and In0101 (JSON as PlatformMessage.parseJson reads it) carries the
 * account's reply, a receipt that names the text it got. An account's news (its "news" articles in
 * the seed) goes out as an In0101 of type news when the account publishes it, and their pages are
 * what the file server stand-in serves at the articles' Url: a summary with a link that reads it all
 * (the page's script calls the app's Ecloud.readAllContext), and at Url/all the whole text.
 * An account's "groups" are its group chats
 * (an id of "g", the account's id in ten digits and a suffix; a name; the members), of which the
 * server tells each member when it logs in.
 */
final class Platforms {

	static final String SEED = "stubs/data/platform-seed.json";

	/** The accounts by their id (pid). */
	private final Map<Integer, JsonObject> accounts = new LinkedHashMap<>();

	static Platforms load() {
		try (Reader reader = Files.newBufferedReader(Paths.get(System.getProperty("im.platforms", SEED)),
				StandardCharsets.UTF_8)) {
			Platforms p = new Platforms();
			for (JsonElement e : JsonParser.parseReader(reader).getAsJsonObject().getAsJsonArray("platforms")) {
				JsonObject a = e.getAsJsonObject();
				p.accounts.put(a.get("pid").getAsInt(), a);
			}
			return p;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** In0098: the accounts' list. */
	byte[] list() {
		StringBuilder xml = new StringBuilder("<platforms>");
		for (JsonObject a : accounts.values()) {
			xml.append("<platform><pid>").append(a.get("pid").getAsInt()).append("</pid><title>")
					.append(escape(a.get("title").getAsString())).append("</title><desc>")
					.append(escape(a.get("desc").getAsString())).append("</desc></platform>");
		}
		xml.append("</platforms>");
		return new Wire.Out(98, 0).bytes(Wire.utf8(xml.toString())).packet();
	}

	/**
	 * Out0097 of a user: the request's answer (In0185, 0 when the account exists) and, for a text
	 * to an account, the account's reply (In0101), in that order.
	 */
	byte[][] answer(int userId, Wire.In req) {
		JsonObject up;
		try {
			up = JsonParser.parseString(new String(req.slice(Wire.HEADER, req.length - Wire.HEADER),
					StandardCharsets.UTF_8)).getAsJsonObject();
		} catch (RuntimeException e) {
			return new byte[][] { new Wire.Out(185, req.transactionId).u32(1).packet() };
		}
		int pid = up.has("toUser") ? up.get("toUser").getAsInt() : 0;
		if (!accounts.containsKey(pid)) {
			return new byte[][] { new Wire.Out(185, req.transactionId).u32(1).packet() };
		}
		byte[] ok = new Wire.Out(185, req.transactionId).u32(0).packet();
		JsonObject content = up.getAsJsonObject("content");
		if (content == null || !content.has("text")) {
			return new byte[][] { ok };
		}
		JsonObject reply = new JsonObject();
		reply.addProperty("FromUserName", String.valueOf(pid));
		reply.addProperty("ToUserName", String.valueOf(userId));
		reply.addProperty("CreateTime", (int) (System.currentTimeMillis() / 1000L));
		reply.addProperty("MsgType", "text");
		reply.addProperty("Content", "已收到：" + content.get("text").getAsString());
		return new byte[][] { ok, new Wire.Out(101, 0).bytes(Wire.utf8(reply.toString())).packet() };
	}

	/** In0101: the news of account pid to a user, its articles as PlatformMessage.parseJson reads them. */
	byte[] news(int pid, int userId) {
		JsonObject m = new JsonObject();
		m.addProperty("FromUserName", String.valueOf(pid));
		m.addProperty("ToUserName", String.valueOf(userId));
		m.addProperty("CreateTime", (int) (System.currentTimeMillis() / 1000L));
		m.addProperty("MsgType", "news");
		JsonArray articles = new JsonArray();
		for (JsonElement e : accounts.get(pid).getAsJsonArray("news")) {
			JsonObject article = e.getAsJsonObject().deepCopy();
			article.remove("Text");
			articles.add(article);
		}
		m.add("Articles", articles);
		return new Wire.Out(101, 0).bytes(Wire.utf8(m.toString())).packet();
	}

	/** The page of the article whose Url ends with path (or its whole text at Url/all); null if none. */
	String page(String path) {
		for (JsonObject account : accounts.values()) {
			for (JsonElement e : account.has("news") ? account.getAsJsonArray("news") : new JsonArray()) {
				JsonObject article = e.getAsJsonObject();
				String url = article.get("Url").getAsString();
				String head = "<html><head><meta charset=\"utf-8\"><title>" + escape(article.get("Title").getAsString())
						+ "</title></head><body><h1>" + escape(article.get("Title").getAsString()) + "</h1><p>";
				if (url.endsWith(path)) {
					return head + escape(article.get("Description").getAsString()) + "</p><a href=\"javascript:Ecloud.readAllContext('"
							+ url + "/all')\">阅读全文</a></body></html>";
				}
				if ((url + "/all").endsWith(path)) {
					return head + escape(article.get("Text").getAsString()) + "</p></body></html>";
				}
			}
		}
		return null;
	}

	/** The account groups that the user is a member of, as the server keeps groups. */
	List<ImStore.Group> groupsOf(int userId) {
		List<ImStore.Group> groups = new ArrayList<>();
		for (JsonObject a : accounts.values()) {
			for (JsonElement e : a.has("groups") ? a.getAsJsonArray("groups") : new JsonArray()) {
				JsonObject o = e.getAsJsonObject();
				ImStore.Group g = new ImStore.Group();
				g.id = o.get("id").getAsString();
				g.creator = a.get("pid").getAsInt();
				g.name = o.get("name").getAsString();
				g.time = (int) (System.currentTimeMillis() / 1000L);
				for (JsonElement m : o.getAsJsonArray("members")) {
					g.members.add(m.getAsInt());
				}
				if (g.members.contains(userId)) {
					groups.add(g);
				}
			}
		}
		return groups;
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
