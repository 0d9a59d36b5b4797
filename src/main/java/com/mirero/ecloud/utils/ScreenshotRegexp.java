/*
 * Pulls image tags of the form [#name.ext] out of message text. Both public methods find every
 * bracketed tag ending in a listed image extension and record in the caller's map each tag whose
 * name is plain letters and digits, tag mapped to name. They then rewrite the text: findImages
 * deletes the recorded tags and findCollectionImages replaces them with a label. Tags whose names
 * fail the check stay in the text unchanged.
 */
package com.mirero.ecloud.utils;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ScreenshotRegexp {
    public static String findImages(String content, HashMap<String, String> filenames) {
        if (TextUtils.isEmpty(content)) {
            return "";
        }

        // [^\]]+? keeps a match inside one bracket pair, so "[#a.png][#b.jpg]" yields two tags;
        // the extension must sit right before ']', and mixed case such as "Png" does not match.
        String regexp = "\\[#[^\\]]+?\\.(jpg|jpeg|gif|bmp|png|JPG|JPEG|GIF|BMP|PNG)]";
        Pattern pattern = Pattern.compile(regexp);
        Matcher matcher = pattern.matcher(content);
        if (matcher == null) {
            return content;
        }

        boolean found = matcher.find();
        while (found) {
            String data = matcher.group();
            String filename = getEscapeContent(data);
            // Names are checked after extraction, e.g. "[#a_b.png]" gives "a_b.png", which fails
            // on '_', so that tag is neither recorded nor removed.
            if (isValidImage(filename)) {
                filenames.put(data, filename);
            }
            // 继续查找下一个匹配对象
            found = matcher.find();
        }

        // Every key in the map is removed, including any the caller put in beforehand, so passing
        // an empty map limits the removal to this text's tags.
        for (String key : filenames.keySet()) {
            content = content.replace(key, "");
        }

        // trim drops the spaces left where a leading or trailing tag was removed.
        return content.trim();
    }

    public static String findCollectionImages(String content, HashMap<String, String> filenames) {
        if (TextUtils.isEmpty(content)) {
            return "";
        }

        String regexp = "\\[#[^\\]]+?\\.(jpg|jpeg|gif|bmp|png|JPG|JPEG|GIF|BMP|PNG)]";
        Pattern pattern = Pattern.compile(regexp);
        Matcher matcher = pattern.matcher(content);
        if (matcher == null) {
            return content;
        }

        boolean found = matcher.find();
        while (found) {
            String data = matcher.group();
            String filename = getEscapeContent(data);
            if (isValidImage(filename)) {
                filenames.put(data, filename);
            }
            // 继续查找下一个匹配对象
            found = matcher.find();
        }

        for (String key : filenames.keySet()) {
            // Each recorded tag becomes the [图片] label, so the reader still sees where an image
            // was.
            content = content.replace(key, "[图片]");
        }

        return content.trim();
    }

    /**
     * 获取需要转义的内容
     *
     * @param data 形如[#xxx]的文本
     * @return 方括号内#之后的内容, 不匹配时返回原文本
     */
    private static String getEscapeContent(String data) {
        // \S*? stops at the first ']' and returns the text between '#' and it; whitespace inside
        // the tag makes the match fail, so the whole tag comes back and isValidImage rejects it
        // because of the '['.
        String regexp = "\\[#(\\S*?)]";
        Pattern pattern = Pattern.compile(regexp);
        Matcher matcher = pattern.matcher(data);
        if (matcher.find()) {
            return matcher.group(1);
        }

        return data;
    }

    /**
     * 是否是有效文件名
     *
     * @param filename 文件名
     * @return true:文件名有效, false:无效
     */
    private static boolean isValidImage(String filename) {
        // There is no end anchor, so only the part from the start through the first image
        // extension must match: "ab.png" and "ab.png.png" pass, "a.b.png" fails.
        String regexp = "^[A-Za-z0-9]+?\\.(jpg|jpeg|gif|bmp|png|JPG|JPEG|GIF|BMP|PNG)";
        Pattern pattern = Pattern.compile(regexp);
        Matcher matcher = pattern.matcher(filename);
        return matcher.find();
    }
}
