/*
 * Stand-in for the IM server (the eCloud server of com.mirero.ecloud): the data it holds in memory.
 * The users are the people of the OA stand-in's seed (stubs/data/oa-seed.json): a person's zx_id
 * is the IM user id and the OA username the IM login name. Groups, schedules, the messages waiting
 * for a user (until the user's client acknowledges them) and the notices waiting for an offline
 * user stay here until the server stops. The company's ranks, professions and regions (countries,
 * their provinces, their cities, by parent id) and each person's rank, profession and region come
 * from the same seed.
 */
package standin.im;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class ImStore {

	static final class User {
		int id;
		String username;
		String password;
		String name;
		int deptId;
		/** The person's rank, profession and region ids, from the seed (0: none). */
		int rank;
		int profession;
		int region;
		/** The IM keeps 1 for female and 0 for the rest (the seed's gender: 0 male, 1 female, 2 unknown). */
		int sex;
		boolean deleted;
		boolean disabled;
		/** The person's title (position), from the seed. */
		String title;
		/** The person's address, from the seed (the robot's: its introduction). */
		String address = "";
		/** When the user last edited the profile (Out0029); 0: not since the server started. */
		int changed;
		/** The profile fields by edit type: the seed's tel, mobile, email and sign, then the user's edits (Out0029). */
		final Map<Integer, String> profile = new LinkedHashMap<>();

		String profile(int type) {
			return profile.getOrDefault(type, "");
		}
	}

	static final class Group {
		String id;
		int creator;
		String name;
		int time;
		final Set<Integer> members = new LinkedHashSet<>();
	}

	/** A chat message for one receiver, kept until the receiver's client answers it with Out0064. */
	static final class Pending {
		int sender;
		int receiver;
		String groupId;
		long messageId;
		int groupFlag;
		int groupTime;
		int messageType;
		int receipt;
		int callreply;
		long srcMessageId;
		int sendTime;
		/** The message field's length as the sender gave it, and the field's bytes. */
		int fieldLength;
		byte[] field;
	}

	static final class Schedule {
		String id;
		int creator;
		String groupId;
		int[] users;
	}

	/** The company id the server gives every user: the root department of the seed. */
	final int companyId;
	/** The time of the organisation data (departments and their users): when the store was loaded. */
	final int orgTime = (int) (System.currentTimeMillis() / 1000L);
	/** The time of the users' data: the organisation's, then the latest profile edit (User.changed). */
	int userTime = orgTime;
	final Map<Integer, User> users = new LinkedHashMap<>();
	final Map<Integer, Integer> deptParents = new LinkedHashMap<>();
	final Map<Integer, String> deptNames = new LinkedHashMap<>();
	final Map<Integer, Integer> deptOrder = new LinkedHashMap<>();
	/** The company's ranks and professions (id to name), its regions (id to parent id, 0 for a country; id to name). */
	final Map<Integer, String> ranks = new LinkedHashMap<>();
	final Map<Integer, String> professions = new LinkedHashMap<>();
	final Map<Integer, Integer> regionParents = new LinkedHashMap<>();
	final Map<Integer, String> regionNames = new LinkedHashMap<>();
	final Map<String, Group> groups = new LinkedHashMap<>();
	final Map<String, Schedule> schedules = new LinkedHashMap<>();
	final Map<Integer, List<Pending>> inbox = new LinkedHashMap<>();
	final Map<Integer, List<byte[]>> notices = new LinkedHashMap<>();

	ImStore(Path seed) throws IOException {
		JsonObject root;
		try (Reader reader = Files.newBufferedReader(seed, StandardCharsets.UTF_8)) {
			root = JsonParser.parseReader(reader).getAsJsonObject();
		}
		int company = 0;
		for (JsonElement e : array(root, "depts")) {
			JsonObject d = e.getAsJsonObject();
			int id = integer(d, "id");
			int parent = integer(d, "parent_id");
			deptParents.put(id, parent);
			deptNames.put(id, string(d, "descript"));
			deptOrder.put(id, integer(d, "orderly"));
			if (parent == 0 && company == 0) {
				company = id;
			}
		}
		companyId = company;
		for (JsonElement e : array(root, "ranks")) {
			ranks.put(integer(e.getAsJsonObject(), "id"), string(e.getAsJsonObject(), "name"));
		}
		for (JsonElement e : array(root, "professions")) {
			professions.put(integer(e.getAsJsonObject(), "id"), string(e.getAsJsonObject(), "name"));
		}
		for (JsonElement e : array(root, "regions")) {
			JsonObject r = e.getAsJsonObject();
			regionParents.put(integer(r, "id"), integer(r, "parent_id"));
			regionNames.put(integer(r, "id"), string(r, "name"));
		}
		for (JsonElement e : array(root, "persons")) {
			JsonObject p = e.getAsJsonObject();
			User u = new User();
			u.id = integer(p, "zx_id");
			if (u.id == 0) {
				continue;
			}
			u.username = string(p, "username");
			u.password = string(p, "password");
			u.name = string(p, "last_name") + string(p, "first_name");
			u.deptId = integer(p, "dept_id");
			u.rank = integer(p, "rank_id");
			u.profession = integer(p, "profession_id");
			u.region = integer(p, "region_id");
			u.sex = integer(p, "gender") == 1 ? 1 : 0;
			u.title = string(p, "title");
			u.address = string(p, "addr");
			u.profile.put(4, string(p, "tel"));
			u.profile.put(5, string(p, "mobile"));
			u.profile.put(14, string(p, "email"));
			u.profile.put(8, string(p, "sign"));
			u.deleted = integer(p, "is_delete") != 0;
			u.disabled = integer(p, "unavailable") != 0;
			users.put(u.id, u);
		}
	}

	User byLoginName(String name) {
		for (User u : users.values()) {
			if (u.username != null && u.username.equals(name)) {
				return u;
			}
		}
		return null;
	}

	/** The users of a department and of the departments under it. */
	List<Integer> usersOfDept(int deptId) {
		List<Integer> ids = new ArrayList<>();
		for (User u : users.values()) {
			int d = u.deptId;
			for (int guard = 0; d != 0 && guard < 64; guard++) {
				if (d == deptId) {
					ids.add(u.id);
					break;
				}
				Integer parent = deptParents.get(d);
				d = parent == null ? 0 : parent;
			}
		}
		return ids;
	}

	List<Pending> inboxOf(int userId) {
		return inbox.computeIfAbsent(userId, k -> new ArrayList<>());
	}

	List<byte[]> noticesOf(int userId) {
		return notices.computeIfAbsent(userId, k -> new ArrayList<>());
	}

	private static JsonArray array(JsonObject o, String name) {
		JsonElement e = o.get(name);
		return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
	}

	private static int integer(JsonObject o, String name) {
		JsonElement e = o.get(name);
		return e != null && e.isJsonPrimitive() ? e.getAsInt() : 0;
	}

	private static String string(JsonObject o, String name) {
		JsonElement e = o.get(name);
		return e != null && e.isJsonPrimitive() ? e.getAsString() : "";
	}
}
