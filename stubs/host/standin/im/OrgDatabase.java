/*
 * Stand-in for the IM file server (the eCloud file server of com.mirero.ecloud): the organisation
 * database file it offers at /dbfile/ecloud_org.db, written from the IM users and departments
 * (the OA stand-in's seed) in the SQLite file format (https://www.sqlite.org/fileformat.html), as
 * the JDK has no SQLite library: a 4096-byte page per table, tables "dept" (deptid, parentid,
 * sequence, name) and "user" (userid, deptid, usercode, name, name_en, sex). The app's
 * DatabaseDownload only stores the file and removes it again, so no column is read by the app.
 */
package standin.im;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class OrgDatabase {

	private static final int PAGE = 4096;
	private static final int FILE_HEADER = 100;

	private OrgDatabase() {
	}

	/** The database file, or null when a table does not fit its one page. */
	static byte[] build(ImStore store) {
		String deptSql = "CREATE TABLE dept (deptid INTEGER PRIMARY KEY, parentid INTEGER, sequence INTEGER, name TEXT)";
		String userSql = "CREATE TABLE user (userid INTEGER PRIMARY KEY, deptid INTEGER, usercode TEXT, name TEXT, "
				+ "name_en TEXT, sex INTEGER)";
		List<long[]> deptKeys = new ArrayList<>();
		List<byte[]> deptRows = new ArrayList<>();
		for (Map.Entry<Integer, Integer> d : store.deptParents.entrySet()) {
			// the rowid is the INTEGER PRIMARY KEY, which the record holds as NULL
			deptKeys.add(new long[] { d.getKey() });
			deptRows.add(record(null, d.getValue(), store.deptOrder.get(d.getKey()), store.deptNames.get(d.getKey())));
		}
		List<long[]> userKeys = new ArrayList<>();
		List<byte[]> userRows = new ArrayList<>();
		for (ImStore.User u : store.users.values()) {
			userKeys.add(new long[] { u.id });
			userRows.add(record(null, u.deptId, u.username, u.name, u.username, u.sex));
		}
		List<long[]> masterKeys = new ArrayList<>();
		List<byte[]> masterRows = new ArrayList<>();
		masterKeys.add(new long[] { 1 });
		masterRows.add(record("table", "dept", "dept", 2, deptSql));
		masterKeys.add(new long[] { 2 });
		masterRows.add(record("table", "user", "user", 3, userSql));

		byte[] file = new byte[3 * PAGE];
		if (!leaf(file, 0, FILE_HEADER, masterKeys, masterRows) || !leaf(file, PAGE, 0, deptKeys, deptRows)
				|| !leaf(file, 2 * PAGE, 0, userKeys, userRows)) {
			return null;
		}
		byte[] magic = "SQLite format 3\0".getBytes(StandardCharsets.US_ASCII);
		System.arraycopy(magic, 0, file, 0, magic.length);
		put16(file, 16, PAGE);
		file[18] = 1; // legacy write version
		file[19] = 1; // legacy read version
		file[20] = 0; // reserved bytes per page
		file[21] = 64; // max embedded payload fraction
		file[22] = 32; // min embedded payload fraction
		file[23] = 32; // leaf payload fraction
		put32(file, 24, 1); // change counter
		put32(file, 28, 3); // pages
		put32(file, 40, 1); // schema cookie
		put32(file, 44, 4); // schema format
		put32(file, 56, 1); // text encoding: UTF-8
		put32(file, 92, 1); // version-valid-for
		put32(file, 96, 3045000); // SQLite version number that wrote the file format
		return file;
	}

	/** Writes a table leaf page; false when the rows do not fit. */
	private static boolean leaf(byte[] file, int pageStart, int headerAt, List<long[]> keys, List<byte[]> rows) {
		int h = pageStart + headerAt;
		int pointers = h + 8;
		int contentStart = pageStart + PAGE;
		for (int i = 0; i < rows.size(); i++) {
			ByteArrayOutputStream cell = new ByteArrayOutputStream();
			varint(cell, rows.get(i).length);
			varint(cell, keys.get(i)[0]);
			cell.write(rows.get(i), 0, rows.get(i).length);
			byte[] c = cell.toByteArray();
			contentStart -= c.length;
			if (contentStart < pointers + 2 * rows.size()) {
				return false;
			}
			System.arraycopy(c, 0, file, contentStart, c.length);
			put16(file, pointers + 2 * i, contentStart - pageStart);
		}
		file[h] = 0x0D; // leaf table b-tree page
		put16(file, h + 1, 0); // no freeblock
		put16(file, h + 3, rows.size());
		put16(file, h + 5, contentStart - pageStart == PAGE ? 0 : contentStart - pageStart);
		file[h + 7] = 0;
		return true;
	}

	/** A record: header (its size, then each value's serial type) and the values. */
	private static byte[] record(Object... values) {
		ByteArrayOutputStream types = new ByteArrayOutputStream();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		for (Object v : values) {
			if (v == null) {
				varint(types, 0);
			} else if (v instanceof Integer) {
				long n = (Integer) v;
				if (n == 0 || n == 1) {
					varint(types, 8 + n);
				} else if (n >= Byte.MIN_VALUE && n <= Byte.MAX_VALUE) {
					varint(types, 1);
					body.write((int) n);
				} else if (n >= Short.MIN_VALUE && n <= Short.MAX_VALUE) {
					varint(types, 2);
					body.write((int) (n >> 8));
					body.write((int) n);
				} else {
					varint(types, 4);
					for (int s = 24; s >= 0; s -= 8) {
						body.write((int) (n >> s));
					}
				}
			} else {
				byte[] text = v.toString().getBytes(StandardCharsets.UTF_8);
				varint(types, 13 + 2L * text.length);
				body.write(text, 0, text.length);
			}
		}
		byte[] t = types.toByteArray();
		ByteArrayOutputStream rec = new ByteArrayOutputStream();
		int headerSize = t.length + 1;
		if (headerSize > 127) {
			headerSize++;
		}
		varint(rec, headerSize);
		rec.write(t, 0, t.length);
		byte[] b = body.toByteArray();
		rec.write(b, 0, b.length);
		return rec.toByteArray();
	}

	/** SQLite's big-endian varint, 7 bits a byte (values below 2^56 here). */
	private static void varint(ByteArrayOutputStream out, long v) {
		int groups = 1;
		while (groups < 8 && (v >>> (7 * groups)) != 0) {
			groups++;
		}
		for (int g = groups - 1; g >= 0; g--) {
			int b = (int) ((v >>> (7 * g)) & 0x7F);
			out.write(g > 0 ? b | 0x80 : b);
		}
	}

	private static void put16(byte[] b, int off, int v) {
		b[off] = (byte) (v >> 8);
		b[off + 1] = (byte) v;
	}

	private static void put32(byte[] b, int off, int v) {
		b[off] = (byte) (v >> 24);
		b[off + 1] = (byte) (v >> 16);
		b[off + 2] = (byte) (v >> 8);
		b[off + 3] = (byte) v;
	}
}
