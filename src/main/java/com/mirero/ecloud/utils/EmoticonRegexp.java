/*
 * Turns emoticon codes written as "[/name]" in message text into either an HTML img tag or a
 * plain-text placeholder, and strips anchor tags from HTML. Both finders gather every bracketed
 * match whose name is a key of ConstantModel.name_face_mapping, then replace each distinct code
 * throughout the text, so unknown codes stay unchanged.
 */
package com.mirero.ecloud.utils;

import com.mirero.ecloud.model.ConstantModel;

import java.util.HashMap;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class EmoticonRegexp {

	/**
	 * "hi [/smile]" with "smile" mapped becomes "hi <img src=\"smile\"/>". The map keys remove
	 * repeated codes, and String.replace swaps every occurrence of a code at once.
	 */
	public static String findEmoticon(String text) {
		HashMap<String, String> emoticonHashMap = new HashMap<String, String>();
		Pattern pattern = Pattern.compile("\\[/[^\\]]+]");
		Matcher matcher = pattern.matcher(text);
		boolean found = matcher.find();
		while (found) {
			String group = matcher.group();
			String emoticonContent = getEmoticonContent(group);
			if (ConstantModel.name_face_mapping.containsKey(emoticonContent)) {
				emoticonHashMap.put(group, "<img src=\"" + emoticonContent + "\"/>");
			}
			found = matcher.find();
		}
		Iterator<?> iterator = emoticonHashMap.keySet().iterator();
		while (iterator.hasNext()) {
			String key = (String) iterator.next();
			text = text.replace(key, emoticonHashMap.get(key));
		}
		return text;
	}

	/**
	 * Extracts the name between "[/" and "]". A group containing whitespace, such as "[/a b]",
	 * fails this pattern, so the whole group is returned instead.
	 */
	private static String getEmoticonContent(String group) {
		Pattern p = Pattern.compile("\\[/(\\S*?)]");
		Matcher m = p.matcher(group);
		if (m.find()) {
			return m.group(1);
		} else {
			return group;
		}
	}

	/**
	 * Removes opening tags starting with "<a href" and all "</a>" tags but keeps the link text, so
	 * "<a href=\"x\">go</a>" becomes "go".
	 */
	public static String atoNormal(String msghtml) {
		msghtml = msghtml.replaceAll("<a href[^>]*>",""); // 替换<a href>标签
		msghtml = msghtml.replaceAll("</a>", ""); // 替换</a>标签
		return msghtml;
	}

	/**
	 * Uses the same matching as findEmoticon, but each known code becomes the text "[表情]" instead
	 * of an img tag.
	 */
	public static String findNotifictionEmoticon(String text) {
		HashMap<String, String> emoticonHashMap = new HashMap<String, String>();
		Pattern pattern = Pattern.compile("\\[/[^\\]]+]");
		Matcher matcher = pattern.matcher(text);
		boolean found = matcher.find();
		while (found) {
			String group = matcher.group();
			String emoticonContent = getEmoticonContent(group);
			if (ConstantModel.name_face_mapping.containsKey(emoticonContent)) {
				emoticonHashMap.put(group, "[表情]");
			}
			found = matcher.find();
		}
		Iterator<?> iterator = emoticonHashMap.keySet().iterator();
		while (iterator.hasNext()) {
			String key = (String) iterator.next();
			text = text.replace(key, emoticonHashMap.get(key));
		}
		return text;
	}

}
