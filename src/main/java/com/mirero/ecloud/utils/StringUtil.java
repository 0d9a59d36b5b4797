package com.mirero.ecloud.utils;

/**
 * Lengths and cuts of texts as shown: a Chinese (wide) character counts as two, any other as one.
 */
public class StringUtil {

	/** The shown length of the text: 2 for each wide (CJK) character, 1 for any other. */
	public static int count(String text) {
		if (text == null) {
			return 0;
		}
		int n = 0;
		for (int i = 0; i < text.length(); i++) {
			n += isWide(text.charAt(i)) ? 2 : 1;
		}
		return n;
	}

	/**
	 * The text cut to at most max characters, with "..." in place of the rest; a shorter text (or
	 * null, as "") is returned whole.
	 */
	public static String getStrSub(int max, String text) {
		if (text == null) {
			return "";
		}
		if (text.length() <= max) {
			return text;
		}
		return text.substring(0, max) + "...";
	}

	private static boolean isWide(char c) {
		Character.UnicodeBlock block = Character.UnicodeBlock.of(c);
		return block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
				|| block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
				|| block == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS
				|| block == Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION
				|| block == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS
				|| block == Character.UnicodeBlock.GENERAL_PUNCTUATION && c > 0x2000;
	}
}
