/*
 * Stand-in for the robot assistant "小万" (IM user 999996) behind the IM server and the IM file
 * server, with its knowledge table in stubs/data/robot-seed.json (system property im.robot):
 * - its details (the IM server's In0046 for 999996): its name, code and introduction;
 * - its knowledge menu (GET /robotmenu on the IM file server, which the app's MenuDownloader stores
 *   at login): the table's categories as a JSON array of {"name", "key"};
 * - its answers (a chat message to 999996, which the IM server hands to it): the app asks with
 *   <robotRequest><key><theme/><value/></key><question/></robotRequest> and the robot answers with
 *   a <robotResponse> message as the app's RobotMessage reads it: the greeting for the app's
 *   greeting request, the category's questions as <relatedQuestions> for "<category>相关知识" (a menu
 *   pick), else the answer whose question shares the most two-character pieces with the question
 *   asked (in the chosen category first, then in all), or the fallback text when none shares one;
 * - voice recognition (POST /robotvoice on the IM file server, the app's RobotRequest): speech can't
 *   be recognised here, so the robot knows the utterances it holds reference recordings of (template
 *   matching): an AMR recording whose voiced frames (AMR-NB speech frames that are not all zero)
 *   hold all of a reference's frames in a row is recognised as that reference's text; for any other
 *   recording it recognises nothing (null).
 */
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
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Robot {

	static final String SEED = "stubs/data/robot-seed.json";
	static final int ID = 999996;
	/** Bytes of speech after the header byte of an AMR-NB frame, by frame type (15: no data). */
	private static final int[] AMR_FRAME = { 12, 13, 15, 17, 19, 20, 26, 31, 5, 6, 5, 5, 0, 0, 0, 0 };

	private static Robot robot;

	private final JsonObject table;
	private final List<List<String>> recordings = new ArrayList<>();
	private final List<String> texts = new ArrayList<>();
	private long lastMessageId;

	private Robot(JsonObject table) throws IOException {
		this.table = table;
		for (JsonElement v : table.getAsJsonArray("voices")) {
			recordings.add(voiced(Files.readAllBytes(Paths.get(v.getAsJsonObject().get("recording").getAsString()))));
			texts.add(v.getAsJsonObject().get("text").getAsString());
		}
	}

	static synchronized Robot get() {
		if (robot == null) {
			try (Reader reader = Files.newBufferedReader(Paths.get(System.getProperty("im.robot", SEED)),
					StandardCharsets.UTF_8)) {
				robot = new Robot(JsonParser.parseReader(reader).getAsJsonObject());
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
		return robot;
	}

	/** The robot as an IM user, for its details (In0046): its name, code and introduction (the address). */
	ImStore.User user() {
		ImStore.User u = new ImStore.User();
		u.id = ID;
		u.username = table.get("code").getAsString();
		u.name = table.get("name").getAsString();
		u.title = "";
		u.address = table.get("introduction").getAsString();
		return u;
	}

	/** The knowledge menu, as MenuDownloader stores it. */
	String menu() {
		JsonArray menu = new JsonArray();
		for (JsonElement c : table.getAsJsonArray("menu")) {
			JsonObject item = new JsonObject();
			item.add("name", c.getAsJsonObject().get("name"));
			item.add("key", c.getAsJsonObject().get("key"));
			menu.add(item);
		}
		return menu.toString();
	}

	/** An id for the robot's next message: its user id and the time, one more than the last within a second. */
	synchronized long nextMessageId(int now) {
		lastMessageId = Math.max(((long) ID << 32) | (now & 0xFFFFFFFFL), lastMessageId + 1);
		return lastMessageId;
	}

	/** The robot's answer (a robotResponse) to the app's robotRequest. */
	String answer(String request) {
		String key = tag(request, "value");
		String question = tag(request, "question").trim();
		JsonObject greeting = table.getAsJsonObject("greeting");
		if (question.equals(greeting.get("request").getAsString())) {
			return response(greeting.get("text").getAsString(), Collections.emptyList());
		}
		for (JsonElement c : table.getAsJsonArray("menu")) {
			JsonObject category = c.getAsJsonObject();
			if (question.equals(category.get("name").getAsString() + "相关知识")) {
				List<String> questions = new ArrayList<>();
				for (JsonElement k : category.getAsJsonArray("knowledge")) {
					questions.add(k.getAsJsonObject().get("question").getAsString());
				}
				return response(category.get("name").getAsString() + "的常见问题：", questions);
			}
		}
		String best = null;
		int bestScore = 0;
		for (boolean inCategory : new boolean[] { true, false }) {
			for (JsonElement c : table.getAsJsonArray("menu")) {
				if (inCategory != c.getAsJsonObject().get("key").getAsString().equals(key)) {
					continue;
				}
				for (JsonElement k : c.getAsJsonObject().getAsJsonArray("knowledge")) {
					int score = shared(question, k.getAsJsonObject().get("question").getAsString());
					if (score > bestScore) {
						bestScore = score;
						best = k.getAsJsonObject().get("answer").getAsString();
					}
				}
			}
		}
		return response(best != null ? best : table.get("fallback").getAsString(), Collections.emptyList());
	}

	/** The text of the reference recording this recording holds; null if it holds none. */
	String recognise(byte[] recording) {
		List<String> heard = voiced(recording);
		for (int i = 0; i < recordings.size(); i++) {
			if (!recordings.get(i).isEmpty() && Collections.indexOfSubList(heard, recordings.get(i)) >= 0) {
				return texts.get(i);
			}
		}
		return null;
	}

	/** The speech frames of an AMR-NB file that are not silent (all zero), each as hex. */
	private static List<String> voiced(byte[] amr) {
		List<String> frames = new ArrayList<>();
		int at = 6; // "#!AMR\n"
		while (at < amr.length) {
			int size = AMR_FRAME[(amr[at] >> 3) & 0x0F];
			byte[] speech = Arrays.copyOfRange(amr, at + 1, Math.min(at + 1 + size, amr.length));
			at += 1 + size;
			StringBuilder hex = new StringBuilder();
			boolean silent = true;
			for (byte b : speech) {
				hex.append(String.format("%02x", b));
				silent &= b == 0;
			}
			if (!silent) {
				frames.add(hex.toString());
			}
		}
		return frames;
	}

	/** How many two-character pieces of the question the known question holds. */
	private static int shared(String asked, String known) {
		Set<String> pieces = new HashSet<>();
		for (int i = 0; i + 2 <= known.length(); i++) {
			pieces.add(known.substring(i, i + 2));
		}
		int n = 0;
		for (int i = 0; i + 2 <= asked.length(); i++) {
			if (pieces.remove(asked.substring(i, i + 2))) {
				n++;
			}
		}
		return n;
	}

	private static String tag(String xml, String name) {
		Matcher m = Pattern.compile("<" + name + ">(.*?)</" + name + ">", Pattern.DOTALL).matcher(xml);
		return m.find() ? m.group(1) : "";
	}

	private static String response(String content, List<String> related) {
		StringBuilder xml = new StringBuilder("<robotResponse><content>").append(escape(content)).append("</content>");
		for (String q : related) {
			xml.append("<relatedQuestions>").append(escape(q)).append("</relatedQuestions>");
		}
		return xml.append("</robotResponse>").toString();
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
