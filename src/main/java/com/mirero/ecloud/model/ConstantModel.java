package com.mirero.ecloud.model;

import java.util.HashMap;
import java.util.Map;

import com.mirero.ecloud.ECloudApp;
import com.mirero.ecloud.R;

/**
 * Constants of the IM screens: the emoticons (their pictures and the names written into a message as
 * "[/name]"), the reminder kinds of schedules, new group ids, and checks on typed text.
 */
public class ConstantModel {

	/** The pictures of the common emoticons, in panel order. */
	public static final int[] common_face_array = new int[] {
			R.drawable.im_face_01,
			R.drawable.im_face_02,
			R.drawable.im_face_03,
			R.drawable.im_face_04,
			R.drawable.im_face_05,
			R.drawable.im_face_06,
			R.drawable.im_face_07,
			R.drawable.im_face_08,
			R.drawable.im_face_09,
			R.drawable.im_face_10,
			R.drawable.im_face_11,
			R.drawable.im_face_12,
			R.drawable.im_face_13,
			R.drawable.im_face_14,
			R.drawable.im_face_15,
			R.drawable.im_face_16,
			R.drawable.im_face_17,
			R.drawable.im_face_18,
			R.drawable.im_face_19,
			R.drawable.im_face_20 };

	/** The pictures of the "niu" emoticons, in panel order. */
	public static final int[] niu_face_array = new int[] {
			R.drawable.im_niu_01,
			R.drawable.im_niu_02,
			R.drawable.im_niu_03,
			R.drawable.im_niu_04,
			R.drawable.im_niu_05,
			R.drawable.im_niu_06,
			R.drawable.im_niu_07,
			R.drawable.im_niu_08 };

	/** Picture of an emoticon to the name written into a message. */
	public static final HashMap<Integer, String> face_name_mapping = new HashMap<Integer, String>();

	/** Name written into a message to the picture of the emoticon. */
	public static final HashMap<String, Integer> name_face_mapping = new HashMap<String, Integer>();

	static {
		put(R.drawable.im_face_01, "微笑");
		put(R.drawable.im_face_02, "撇嘴");
		put(R.drawable.im_face_03, "色");
		put(R.drawable.im_face_04, "发呆");
		put(R.drawable.im_face_05, "得意");
		put(R.drawable.im_face_06, "流泪");
		put(R.drawable.im_face_07, "害羞");
		put(R.drawable.im_face_08, "闭嘴");
		put(R.drawable.im_face_09, "睡");
		put(R.drawable.im_face_10, "大哭");
		put(R.drawable.im_face_11, "尴尬");
		put(R.drawable.im_face_12, "发怒");
		put(R.drawable.im_face_13, "调皮");
		put(R.drawable.im_face_14, "呲牙");
		put(R.drawable.im_face_15, "惊讶");
		put(R.drawable.im_face_16, "难过");
		put(R.drawable.im_face_17, "酷");
		put(R.drawable.im_face_18, "冷汗");
		put(R.drawable.im_face_19, "抓狂");
		put(R.drawable.im_face_20, "吐");
		put(R.drawable.im_niu_01, "牛赞");
		put(R.drawable.im_niu_02, "牛哭");
		put(R.drawable.im_niu_03, "牛笑");
		put(R.drawable.im_niu_04, "牛怒");
		put(R.drawable.im_niu_05, "牛晕");
		put(R.drawable.im_niu_06, "牛睡");
		put(R.drawable.im_niu_07, "牛汗");
		put(R.drawable.im_niu_08, "牛拜");
		for (Map.Entry<Integer, String> e : face_name_mapping.entrySet()) {
			name_face_mapping.put(e.getValue(), e.getKey());
		}
	}

	private static void put(int resId, String name) {
		face_name_mapping.put(resId, name);
	}

	private static int groupSeq = 0;

	/**
	 * A new group (or schedule) id made by a user: the user id in ten digits, then the time in
	 * milliseconds cut to its last nine digits, so each call of the same user gives another id.
	 */
	public static synchronized String getGroupId(int userid) {
		long time = System.currentTimeMillis() + (groupSeq++ % 1000);
		return String.format("%010d%09d", userid, time % 1000000000L);
	}

	/** The text of a schedule's reminder kind (the index into the array R.array.schedule_type). */
	public static String getScheduleType(int type) {
		String[] types = ECloudApp.i().getResources().getStringArray(R.array.schedule_type);
		if (type < 0 || type >= types.length) {
			return "";
		}
		return types[type];
	}

	/** Whether the text is one or more Chinese characters. */
	public static boolean isChinese(String str) {
		if (str == null || str.length() == 0) {
			return false;
		}
		for (int i = 0; i < str.length(); i++) {
			Character.UnicodeBlock block = Character.UnicodeBlock.of(str.charAt(i));
			if (block != Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
					&& block != Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
					&& block != Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Whether typed search text may stay: letters (Chinese included), digits and white space
	 * (the Enter key) pass; any other sign makes it false.
	 */
	public static boolean isSymbol(String str) {
		if (str == null) {
			return true;
		}
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			if (!Character.isLetterOrDigit(c) && !Character.isWhitespace(c)) {
				return false;
			}
		}
		return true;
	}
}
