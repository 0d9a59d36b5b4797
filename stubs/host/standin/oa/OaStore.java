/*
 * Stand-in for the OA backend: the data it holds in memory (departments, people and their
 * passwords, sessions, desktop modules, messages, mails, frequent contacts, favourites, settings,
 * attendance locations, records and config, app config, ads), seeded from stubs/data/oa-seed.json.
 * OaServer answers the app's requests from it; every change a request makes stays here until the
 * server stops.
 */
package standin.oa;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class OaStore {

	/** The app's date parameters, e.g. "20200515040041". */
	static final DateTimeFormatter SERVER = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");
	/** Times the app stores and shows. */
	static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	/** Token and cookie expiry, as the app's splash screen reads it. */
	static final DateTimeFormatter MINUTE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");

	static final long SESSION_DAYS = 7;

	/* ---------------- what the seed file holds ---------------- */

	static final class Seed {
		String version;
		LevelAuth level_auth;
		int personal_module;
		List<Dept> depts;
		List<Person> persons;
		List<Module> desktop;
		List<SeedMessage> messages;
		List<SeedMail> mails;
		List<SeedMeeting> meetings;
		List<Location> locations;
		JsonObject attendance_config;
		List<ConfigItem> app_config;
		List<Ad> ads;
	}

	static final class LevelAuth {
		int min;
		int max;
	}

	static final class Dept {
		int id;
		String descript;
		int parent_id;
		int orderly;
		int is_delete;
		/** Departments a person of this department may see; null: all. */
		List<Integer> scope;
		transient long updated;
	}

	static final class Person {
		int id;
		int zx_id;
		String username;
		String password;
		String first_name;
		String last_name;
		int dept_id;
		String dept_id_mdm;
		String title;
		String title_id;
		String sign;
		String mobile;
		String tel;
		String email;
		String addr;
		String birthday;
		String hire_date;
		int gender;
		int job_level;
		int status;
		int is_delete;
		int unavailable;
		int orderby;
		String person_code_mdm;
		String person_id_mdm;
		transient long updated;
		transient long deleted;
		/* per-user state the requests change */
		transient int isOpenHx = 1;
		transient String gestureKey;
		transient int[] gestureModules;
		transient int[] disabledModules = new int[0];
		transient String deviceToken;
		transient Session lastSession;
		transient Map<String, Long> badgeCleared = new LinkedHashMap<>();
		transient Set<String> phoneSigns = new HashSet<>();

		String avatar() {
			return "/avatar/" + id + ".png";
		}
	}

	static final class Module {
		String module_id;
		String name;
		String name_en;
		String group_module_id;
		String group_name;
		String group_name_en;
		int type;
		String parameter;
		String biz_module_url;
		String description;
		String desktop_icon;
		String list_icon;
		String message_icon;
		String lowest_version;
		String picurl;
		int is_show_in_desktop;
		int is_show_setting;
		int orderIndex;
		/** Usernames that get this module; null: everyone. */
		List<String> users;
	}

	static final class SeedMessage {
		int module;
		String from;
		String to;
		int todo_type;
		String title;
		String content;
		int goto_mode;
		int urgent_type;
		int is_read;
		long minutes_ago;
	}

	static final class SeedMail {
		String to;
		String from;
		String title;
		String content;
		long minutes_ago;
		boolean read;
	}

	static final class SeedMeeting {
		List<String> attendees;
		String name;
		String start;
		String end;
		String place;
		String is_allday;
	}

	static final class Location {
		int id;
		String lng;
		String lat;
		String scope;
		String address_name;
		int status;
		int is_delete;
		transient long updated;
	}

	static final class ConfigItem {
		String config;
		String value;
	}

	static final class Ad {
		int id;
		int type;
		String ad_img_src;
		String ad_url;
		int stand_time;
		int skip;
		int days_before;
		int days_after;
		int shownum;
		int time_lag;
		int sort;
		int[] deptid;
		int[] personid;
		String isall;
		String islogin;
		transient int shows;
		transient int clicks;
	}

	/* ---------------- what the requests make ---------------- */

	static final class Session {
		String token;
		String cookie;
		int userId;
		long expires;
		String clientId;
		String device;
		String clientVersion;
		String osVersion;
		String company;
	}

	static final class Message {
		int id;
		int biz_module_id;
		String sender_person_id;
		int receiver_person_id;
		int todo_type;
		int typeID;
		int is_read;
		String is_delete = "0";
		String title;
		String content;
		int goto_mode;
		String goto_url;
		int urgent_type;
		long sent;
		long pushed;
		long updated;
	}

	static final class Mail {
		int to;
		int from;
		String title;
		String content;
		long sent;
		boolean read;
	}

	static final class Frequent {
		int id;
		int owner;
		int contact_person_id;
		int is_delete;
		long updated;
	}

	static final class Favorite {
		int id;
		int owner;
		String content;
		int is_delete;
		long updated;
	}

	static final class Record {
		int id;
		int userId;
		LocalDate day;
		int sign;
		int status;
		int locationId;
		String location;
		long time;
		String phoneType;
		String phoneSign;
		String mark;
	}

	/* ---------------- the held data ---------------- */

	final long started = System.currentTimeMillis();
	final String base;
	final String version;
	final LevelAuth levelAuth;
	final int personalModule;
	final Map<Integer, Dept> depts = new LinkedHashMap<>();
	final Map<Integer, Person> persons = new LinkedHashMap<>();
	final List<Module> desktop = new ArrayList<>();
	final Map<Integer, Message> messages = new LinkedHashMap<>();
	/** Message ids removed, with the time they went. */
	final Map<Integer, Long> droppedMessages = new LinkedHashMap<>();
	final List<Mail> mails = new ArrayList<>();
	final List<SeedMeeting> meetings = new ArrayList<>();
	final Map<Integer, Location> locations = new LinkedHashMap<>();
	final JsonObject attendanceConfig;
	final List<ConfigItem> appConfig = new ArrayList<>();
	final Map<Integer, Ad> ads = new LinkedHashMap<>();
	final Map<String, Session> sessionsByToken = new LinkedHashMap<>();
	final Map<String, Session> sessionsByCookie = new LinkedHashMap<>();
	final Map<Integer, Frequent> frequents = new LinkedHashMap<>();
	final Map<Integer, Favorite> favorites = new LinkedHashMap<>();
	final Map<Integer, Record> records = new LinkedHashMap<>();
	final List<String> feedbacks = new ArrayList<>();
	final Map<String, Integer> clicks = new LinkedHashMap<>();
	final List<String> uploadedLogs = new ArrayList<>();
	int scans;

	private int nextMessageId = 1;
	private int nextFrequentId = 1;
	private int nextFavoriteId = 1;
	private int nextRecordId = 1;
	private final SecureRandom random = new SecureRandom();

	OaStore(Path seedFile, String base) throws IOException {
		this.base = base;
		Seed seed;
		try (Reader reader = Files.newBufferedReader(seedFile, StandardCharsets.UTF_8)) {
			seed = new Gson().fromJson(reader, Seed.class);
		}
		version = seed.version == null ? "1.0" : seed.version;
		levelAuth = seed.level_auth == null ? new LevelAuth() : seed.level_auth;
		personalModule = seed.personal_module;
		for (Dept d : list(seed.depts)) {
			d.updated = started;
			depts.put(d.id, d);
		}
		for (Person p : list(seed.persons)) {
			p.updated = started;
			persons.put(p.id, p);
		}
		desktop.addAll(list(seed.desktop));
		for (SeedMessage m : list(seed.messages)) {
			Person from = byUsername(m.from);
			Person to = byUsername(m.to);
			if (to == null) {
				continue;
			}
			Message msg = addMessage(m.module, from == null ? 0 : from.id, to.id, m.todo_type, m.title,
					m.content, started - m.minutes_ago * 60_000L);
			msg.is_read = m.is_read;
			msg.goto_mode = m.goto_mode;
			msg.urgent_type = m.urgent_type;
		}
		for (SeedMail m : list(seed.mails)) {
			Person to = byUsername(m.to);
			Person from = byUsername(m.from);
			if (to == null) {
				continue;
			}
			Mail mail = new Mail();
			mail.to = to.id;
			mail.from = from == null ? 0 : from.id;
			mail.title = m.title;
			mail.content = m.content;
			mail.sent = started - m.minutes_ago * 60_000L;
			mail.read = m.read;
			mails.add(mail);
		}
		meetings.addAll(list(seed.meetings));
		for (Location l : list(seed.locations)) {
			l.updated = started;
			locations.put(l.id, l);
		}
		attendanceConfig = seed.attendance_config == null ? new JsonObject() : seed.attendance_config;
		for (ConfigItem c : list(seed.app_config)) {
			c.value = withBase(c.value);
			appConfig.add(c);
		}
		for (Ad a : list(seed.ads)) {
			a.ad_img_src = absolute(a.ad_img_src);
			a.ad_url = withBase(a.ad_url);
			ads.put(a.id, a);
		}
	}

	private static <T> List<T> list(List<T> list) {
		return list == null ? new ArrayList<T>() : list;
	}

	String withBase(String s) {
		return s == null ? null : s.replace("${base}", base);
	}

	/** A path the server serves as a full URL. */
	String absolute(String path) {
		if (path == null || path.isEmpty() || path.startsWith("http")) {
			return withBase(path);
		}
		return base + (path.startsWith("/") ? path : "/" + path);
	}

	/* ---------------- times ---------------- */

	static String server(long millis) {
		return SERVER.format(local(millis));
	}

	static String time(long millis) {
		return TIME.format(local(millis));
	}

	static String minute(long millis) {
		return MINUTE.format(local(millis));
	}

	static LocalDateTime local(long millis) {
		return LocalDateTime.ofInstant(Instant.ofEpochMilli(millis), ZoneId.systemDefault());
	}

	/** A date parameter ("yyyyMMddHHmmss") as milliseconds; 0 when it is missing or unreadable. */
	static long parseServer(String s) {
		if (s == null || s.trim().isEmpty()) {
			return 0;
		}
		try {
			return LocalDateTime.parse(s.trim(), SERVER).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
		} catch (RuntimeException e) {
			return 0;
		}
	}

	/* ---------------- people and sessions ---------------- */

	Person byUsername(String username) {
		if (username == null) {
			return null;
		}
		for (Person p : persons.values()) {
			if (username.equals(p.username)) {
				return p;
			}
		}
		return null;
	}

	String deptName(int deptId) {
		Dept d = depts.get(deptId);
		return d == null ? "" : d.descript;
	}

	String newSecret() {
		byte[] b = new byte[16];
		random.nextBytes(b);
		StringBuilder sb = new StringBuilder();
		for (byte x : b) {
			sb.append(String.format("%02x", x & 0xff));
		}
		return sb.toString();
	}

	Session openSession(Person p, String clientId, String device, String clientVersion, String osVersion,
			String company) {
		Session s = new Session();
		s.token = newSecret();
		s.cookie = newSecret();
		s.userId = p.id;
		s.expires = System.currentTimeMillis() + SESSION_DAYS * 24 * 3600_000L;
		s.clientId = clientId;
		s.device = device;
		s.clientVersion = clientVersion;
		s.osVersion = osVersion;
		s.company = company;
		sessionsByToken.put(s.token, s);
		sessionsByCookie.put(s.cookie, s);
		p.lastSession = s;
		return s;
	}

	void closeSession(Session s) {
		sessionsByToken.remove(s.token);
		sessionsByCookie.remove(s.cookie);
	}

	/** Gives the session a new cookie value (the old one ends). */
	void renewCookie(Session s) {
		sessionsByCookie.remove(s.cookie);
		s.cookie = newSecret();
		sessionsByCookie.put(s.cookie, s);
	}

	Session live(Session s) {
		if (s == null) {
			return null;
		}
		if (s.expires < System.currentTimeMillis()) {
			closeSession(s);
			return null;
		}
		return s;
	}

	/* ---------------- contacts and departments ---------------- */

	JsonObject contactJson(Person p) {
		JsonObject o = new JsonObject();
		o.addProperty("id", p.id);
		o.addProperty("zx_id", p.zx_id);
		o.addProperty("first_name", p.first_name);
		o.addProperty("last_name", p.last_name);
		o.addProperty("dept_id", p.dept_id);
		o.addProperty("dept_name", deptName(p.dept_id));
		o.addProperty("dept_id_mdm", p.dept_id_mdm);
		o.addProperty("title", p.title);
		o.addProperty("title_id", p.title_id);
		o.addProperty("sign", p.sign);
		o.addProperty("mobile", p.mobile);
		o.addProperty("tel", p.tel);
		o.addProperty("email", p.email);
		o.addProperty("addr", p.addr);
		o.addProperty("avatar", p.avatar());
		o.addProperty("avatar_big", p.avatar());
		o.addProperty("birthday", p.birthday);
		o.addProperty("gender", p.gender);
		o.addProperty("job_level", p.job_level);
		o.addProperty("status", p.status);
		o.addProperty("is_delete", p.is_delete);
		o.addProperty("delete_time", p.deleted == 0 ? "" : time(p.deleted));
		o.addProperty("update_time", time(p.updated));
		o.addProperty("unavailable", p.unavailable);
		o.addProperty("orderby", p.orderby);
		o.addProperty("person_code_mdm", p.person_code_mdm);
		o.addProperty("person_id_mdm", p.person_id_mdm);
		return o;
	}

	JsonObject deptJson(Dept d) {
		JsonObject o = new JsonObject();
		o.addProperty("id", d.id);
		o.addProperty("descript", d.descript);
		o.addProperty("parent_id", d.parent_id);
		o.addProperty("is_delete", d.is_delete);
		o.addProperty("orderly", d.orderly);
		return o;
	}

	/** The whole address book, as the full download's JSON file holds it. */
	JsonObject allContacts(long now) {
		JsonArray ps = new JsonArray();
		for (Person p : persons.values()) {
			if (p.is_delete == 0) {
				ps.add(contactJson(p));
			}
		}
		JsonArray ds = new JsonArray();
		for (Dept d : depts.values()) {
			if (d.is_delete == 0) {
				ds.add(deptJson(d));
			}
		}
		JsonObject o = new JsonObject();
		o.add("persons", ps);
		o.add("depts", ds);
		o.addProperty("time", server(now));
		return o;
	}

	/** Changes of people and departments at or after since. */
	JsonObject contactChanges(long since, long now) {
		JsonArray upPersons = new JsonArray();
		JsonArray dlPersons = new JsonArray();
		for (Person p : persons.values()) {
			if (p.is_delete != 0) {
				if (p.deleted >= since) {
					dlPersons.add(contactJson(p));
				}
			} else if (p.updated >= since) {
				upPersons.add(contactJson(p));
			}
		}
		JsonArray upDepts = new JsonArray();
		JsonArray dlDepts = new JsonArray();
		for (Dept d : depts.values()) {
			if (d.updated >= since) {
				(d.is_delete != 0 ? dlDepts : upDepts).add(deptJson(d));
			}
		}
		JsonObject updates = new JsonObject();
		updates.add("persons", upPersons);
		updates.add("depts", upDepts);
		JsonObject deletes = new JsonObject();
		deletes.add("persons", dlPersons);
		deletes.add("depts", dlDepts);
		JsonObject o = new JsonObject();
		o.add("updates", updates);
		o.add("deletes", deletes);
		o.addProperty("time", server(now));
		return o;
	}

	int changeCount(long since) {
		JsonObject c = contactChanges(since, System.currentTimeMillis());
		return c.getAsJsonObject("updates").getAsJsonArray("persons").size()
				+ c.getAsJsonObject("updates").getAsJsonArray("depts").size()
				+ c.getAsJsonObject("deletes").getAsJsonArray("persons").size()
				+ c.getAsJsonObject("deletes").getAsJsonArray("depts").size();
	}

	/** Name of the full address-book archive: it changes when the held book is rebuilt. */
	String archiveName() {
		return "contacts_" + server(started) + ".zip";
	}

	/* ---------------- desktop and messages ---------------- */

	List<Module> modulesOf(Person p) {
		List<Module> modules = new ArrayList<>();
		for (Module m : desktop) {
			if (m.users == null || m.users.contains(p.username)) {
				modules.add(m);
			}
		}
		return modules;
	}

	Module module(int moduleId) {
		for (Module m : desktop) {
			if (String.valueOf(moduleId).equals(m.module_id)) {
				return m;
			}
		}
		return null;
	}

	/** The mail module (the app's UnreadMessageOperateDao.MAIL_MODULE_ID): its badge counts unread mails too. */
	static final String MAIL_MODULE = "1";

	/** Badge of a module: its unread messages since the badge was last cleared, "-1" for none. */
	String badge(Person p, Module m) {
		long cleared = p.badgeCleared.getOrDefault(m.module_id, 0L);
		int n = 0;
		for (Message msg : messages.values()) {
			if (msg.receiver_person_id == p.id && m.module_id.equals(String.valueOf(msg.biz_module_id))
					&& msg.is_read == 0 && "0".equals(msg.is_delete) && msg.updated > cleared) {
				n++;
			}
		}
		if (MAIL_MODULE.equals(m.module_id)) {
			for (Mail mail : mails) {
				if (mail.to == p.id && !mail.read && mail.sent > cleared) {
					n++;
				}
			}
		}
		return n == 0 ? "-1" : String.valueOf(n);
	}

	JsonObject moduleJson(Person p, Module m) {
		JsonObject o = new Gson().toJsonTree(m).getAsJsonObject();
		o.remove("users");
		o.addProperty("redid", m.module_id);
		o.addProperty("num", badge(p, m));
		return o;
	}

	Message addMessage(int moduleId, int fromId, int toId, int todoType, String title, String content, long when) {
		Message m = new Message();
		m.id = nextMessageId++;
		m.biz_module_id = moduleId;
		Module module = module(moduleId);
		m.typeID = module == null ? 0 : module.type;
		m.sender_person_id = String.valueOf(fromId);
		m.receiver_person_id = toId;
		m.todo_type = todoType;
		m.title = title;
		m.content = content;
		m.goto_url = base + "/web/message/" + m.id;
		m.sent = when;
		m.pushed = when;
		m.updated = when;
		messages.put(m.id, m);
		return m;
	}

	JsonObject messageJson(Message m) {
		JsonObject o = new JsonObject();
		o.addProperty("id", m.id);
		o.addProperty("biz_module_id", m.biz_module_id);
		o.addProperty("sender_person_id", m.sender_person_id);
		o.addProperty("receiver_person_id", m.receiver_person_id);
		o.addProperty("todo_type", m.todo_type);
		o.addProperty("typeID", m.typeID);
		o.addProperty("msg_time", time(m.sent));
		o.addProperty("is_read", m.is_read);
		o.addProperty("is_delete", m.is_delete);
		o.addProperty("title", m.title);
		o.addProperty("content", m.content);
		o.addProperty("goto_mode", m.goto_mode);
		o.addProperty("goto_url", m.goto_url);
		o.addProperty("urgent_type", m.urgent_type);
		o.addProperty("push_time", time(m.pushed));
		o.addProperty("update_time", time(m.updated));
		return o;
	}

	/** A MessagesResult: the messages given, the dropped ids given, the time of this answer. */
	JsonObject messagesResult(List<Message> list, List<Integer> dropped, long now) {
		JsonArray arr = new JsonArray();
		for (Message m : list) {
			arr.add(messageJson(m));
		}
		JsonArray drop = new JsonArray();
		for (Integer id : dropped) {
			drop.add(id);
		}
		JsonObject o = new JsonObject();
		o.addProperty("msg", "ok");
		o.addProperty("time", server(now));
		o.add("message", arr);
		o.add("dropid", drop);
		return o;
	}

	List<Message> messagesOf(Person p, long since) {
		List<Message> inbox = new ArrayList<>();
		for (Message m : messages.values()) {
			if (m.receiver_person_id == p.id && m.updated >= since) {
				inbox.add(m);
			}
		}
		inbox.sort((a, b) -> Long.compare(a.sent, b.sent));
		return inbox;
	}

	List<Integer> droppedSince(long since) {
		List<Integer> dropped = new ArrayList<>();
		for (Map.Entry<Integer, Long> e : droppedMessages.entrySet()) {
			if (e.getValue() >= since) {
				dropped.add(e.getKey());
			}
		}
		return dropped;
	}

	/* ---------------- frequent contacts and favourites ---------------- */

	Frequent addFrequent(Person owner, int contactId) {
		for (Frequent f : frequents.values()) {
			if (f.owner == owner.id && f.contact_person_id == contactId && f.is_delete == 0) {
				return f;
			}
		}
		Frequent f = new Frequent();
		f.id = nextFrequentId++;
		f.owner = owner.id;
		f.contact_person_id = contactId;
		f.updated = System.currentTimeMillis();
		frequents.put(f.id, f);
		return f;
	}

	Favorite addFavorite(Person owner, String content) {
		Favorite f = new Favorite();
		f.id = nextFavoriteId++;
		f.owner = owner.id;
		f.content = content;
		f.updated = System.currentTimeMillis();
		favorites.put(f.id, f);
		return f;
	}

	/* ---------------- attendance ---------------- */

	Record newRecord(Person p) {
		Record r = new Record();
		r.id = nextRecordId++;
		r.userId = p.id;
		r.day = LocalDate.now();
		records.put(r.id, r);
		return r;
	}

	/** Today's record of one sign (1 first, 2 last) of a person, null when there is none. */
	Record todaysRecord(Person p, int sign) {
		Record found = null;
		for (Record r : records.values()) {
			if (r.userId == p.id && r.sign == sign && LocalDate.now().equals(r.day)) {
				found = r;
			}
		}
		return found;
	}

	JsonObject recordJson(Record r) {
		JsonObject o = new JsonObject();
		o.addProperty("id", r == null ? 0 : r.id);
		o.addProperty("record_time", r == null || r.time == 0 ? "" : time(r.time));
		o.addProperty("location", r == null || r.location == null ? "" : r.location);
		o.addProperty("location_bus", "");
		o.addProperty("mark", r == null || r.mark == null ? "" : r.mark);
		o.addProperty("sign", r == null ? 0 : r.sign);
		o.addProperty("status", r == null ? 0 : r.status);
		return o;
	}

	int deviceMaxLimit() {
		try {
			return Integer.parseInt(attendanceConfig.get("device_max_limit").getAsString());
		} catch (RuntimeException e) {
			return 3;
		}
	}

	JsonObject locationJson(Location l) {
		return new Gson().toJsonTree(l).getAsJsonObject();
	}

	/* ---------------- anniversaries ---------------- */

	/** Years since the person's hire date when today is its anniversary, else 0. */
	int anniversaryYears(Person p) {
		if (p.hire_date == null || p.hire_date.isEmpty()) {
			return 0;
		}
		try {
			LocalDate hire = LocalDate.parse(p.hire_date);
			LocalDate today = LocalDate.now();
			if (hire.getMonth() == today.getMonth() && hire.getDayOfMonth() == today.getDayOfMonth()) {
				return Math.max(0, today.getYear() - hire.getYear());
			}
		} catch (RuntimeException e) {
			return 0;
		}
		return 0;
	}

	static JsonElement ints(int[] values) {
		JsonArray a = new JsonArray();
		if (values != null) {
			for (int v : values) {
				a.add(v);
			}
		}
		return a;
	}
}
