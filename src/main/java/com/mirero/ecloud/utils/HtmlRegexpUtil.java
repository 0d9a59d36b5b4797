/*
 * Regex helpers that convert between HTML and the chat's bracket markers. They strip opening tags
 * of a given name and list or extract img tags. replaceHtmlTag rewrites a tag attribute into a
 * [#...] or caller-chosen marker, and transformTohtml, findImages and findEmoticon turn [/...] and
 * [#...] markers back into img tags. transformTohtmlA deletes [#...] markers, and FilterHtml drops
 * every tag except br and img. The recursive transform methods replace one marker per call, and
 * because their first group is greedy, the last marker in the string is replaced first.
 */
package com.mirero.ecloud.utils;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 正则表达式转换
 */
public final class HtmlRegexpUtil {

    /**
     * 过滤HTML标签中的标签内容
     * @param str 字符串
     * @param tag 标签名称
     * @return 返回过滤后的字符串
     */
    public static String fiterHtmlTag(String str, String tag) {
        // The tag name is inserted as regex text, and whitespace must follow it, so only opening
        // tags with attributes match. For example, ("<font color=red>hi</font>", "font") gives
        // "hi</font>".
        String regxpForTag = "<\\s*" + tag + "\\s+([^>]*)\\s*" +
                ">"; 
        Pattern patternForTag = Pattern.compile(regxpForTag);
        Matcher matcherForTag = patternForTag.matcher(str);
        StringBuffer sb = new StringBuffer();
        boolean result = matcherForTag.find();
        while(result) {
            matcherForTag.appendReplacement(sb, "");
            // 继续查找下一个匹配对象
            result = matcherForTag.find();
        }
        matcherForTag.appendTail(sb);
        return sb.toString();
    }
    
        
   
    /**
     * 获取HTML标签中的图片Src内容
     * 
     * @param str HTML字符串
     * 
     * @return 标签中的Src 内容组成表
     */
    public static HashMap<Integer, String> getImageSrc(String str) {
        HashMap<Integer, String> hashMap = new HashMap<Integer, String>();
        String regxpForTag = "<\\s*img\\s+([^>]+)\\s*>"; // 定义HTML标签的正则表达式
        Pattern patternForTag = Pattern.compile(regxpForTag);
        Matcher matcherForTag = patternForTag.matcher(str);
        boolean result = matcherForTag.find();
        while(result) {
            // The map key is the match's start offset and the value is the whole img tag text, not
            // its src. For example, "a<img src=x>" gives {1="<img src=x>"}.
            String tagStr = matcherForTag.group();
            int start = matcherForTag.start();
            hashMap.put(start, tagStr);
            // 继续查找下一个匹配对象
            result = matcherForTag.find();
            
        }
        
        return hashMap;
    }
    
    /**
     * 获取HTML标签中的图片Src内容
     * 
     * @param str HTML片断
     * 
     * @return 标签中的Src 内容直接返回
     */
    public static String getImageSrcText(String str) {
        // Only a quoted src made of word characters, '/', '-' and '.' matches. So "/pic/a.png" is
        // returned, while a value containing ':' or '?' yields "".
        String imgSrcRegxp = "<img[^>]*src\\s*=\\s*['\"]([\\w/\\-\\.]*)['\"][^>]*";
        Pattern patternForImgSrc = Pattern.compile(imgSrcRegxp);
        Matcher matcherForImgSrc = patternForImgSrc.matcher(str);
        if (matcherForImgSrc.find()) {
            return matcherForImgSrc.group(1);
        }
        return "";
    }
    
    /**
     * 替换HTML标签中属性为<code>tagAttrib</code>的值
     * 
     * @param str 字符串
     * @param tag 标签名称
     * @param tagAttrib 要替换的标签属性值
     * @param startTag 新开始标记
     * @param endTag 新结束标记
     * 
     * @return 替换后的字符串
     */
    public static String replaceHtmlTag(String str, String tag, String tagAttrib,
        String startTag, String endTag) {
        String regxpForTag = "<\\s*" + tag + "\\s+([^>]*)\\s*>"; 
        // Only the first double-quoted occurrence of the attribute inside each tag is used.
        String regxpForTagAttrib = tagAttrib + "=\"([^\"]+)\""; 
        Pattern patternForTag = Pattern.compile(regxpForTag);
        Pattern patternForAttrib = Pattern.compile(regxpForTagAttrib);
        Matcher matcherForTag = patternForTag.matcher(str);
        StringBuffer sb = new StringBuffer();
        boolean result = matcherForTag.find();
        while(result) {
            StringBuffer sbreplace = new StringBuffer();
            Matcher matcherForAttrib = patternForAttrib.matcher(matcherForTag.group(1));
            if(matcherForAttrib.find()) {
                String replacetemp = matcherForAttrib.group(1);
                // The whole tag becomes the attribute text before the match plus marker, value and
                // endTag; anything after the attribute is dropped. A tag without the attribute
                // becomes "". Example: src="a.png" gives "[#a.png" + endTag, and src="smile" gives
                // startTag + "smile" + endTag.
                matcherForAttrib.appendReplacement(sbreplace, (replacetemp.contains(".") ? "[#" : startTag) + replacetemp + endTag);
            }
            matcherForTag.appendReplacement(sb, sbreplace.toString());
            result = matcherForTag.find();
        }
        matcherForTag.appendTail(sb);
        return sb.toString();
    }
         
    /**
     * Greedy groups: group 1 runs to the last "[/" that still has a ']' after it, and group 2 runs
     * to the last ']'.
     */
    private static final String regxp = "(.*)\\[/(.*)\\](.*)"; 
    
      /**
      * 将文字中的表情符号[/...]转换为img标签
      * @param str
      */
     public static String transformTohtml(String str) {
        Pattern pattern = Pattern.compile(regxp);
        Matcher matcher = pattern.matcher(str);
        if(matcher.find()) {
            // Example: "a[/smile]b" becomes "a<img src=\"smile\"/>b"; recursion stops once no
            // marker is left.
            String html = matcher.group(1) + "<img src=\"" + matcher.group(2) + "\"/>" + matcher.group(3);
            return transformTohtml(html, pattern);
        }
        return str;
     }
     
     /**
      * The caller's pattern must have three groups, which are read as the text before, the src,
      * and the text after.
      */
     public static String transformTohtml(String str, String reg) {
         Pattern pattern = Pattern.compile(reg);
         Matcher matcher = pattern.matcher(str);
         if(matcher.find()) {
             String html = matcher.group(1) + "<img src=\"" + matcher.group(2) + "\"/>" + matcher.group(3);
             return transformTohtml(html, pattern);
         }
         return str;
      }
     
     private static String transformTohtml(String str, Pattern pattern) {
         Matcher matcher = pattern.matcher(str);
         if(matcher.find()) {
             String html = matcher.group(1) + "<img src=\"" + matcher.group(2) + "\"/>" + matcher.group(3);
             return transformTohtml(html, pattern);
         }
         return str;
      }
     
     /**
      * 过滤除br和img以外的HTML标签
      * @param html
      * @return
      */
     public static String FilterHtml(String html) {
         // The lookahead tests only the characters right after '<', so closing tags such as </br>
         // are removed, and any tag name starting with br or img is kept.
         return html.replaceAll("<(?!br|img)[^>]+>","").trim();  
     }
     
     
     
     private static final String regxp_a = "(.*)\\[#(.*)\\](.*)"; 
     public static String transformTohtmlA(String str) {
         Pattern pattern = Pattern.compile(regxp_a);
         Matcher matcher = pattern.matcher(str);
         if(matcher.find()) {
             // Drops the marker and keeps the text around it; for example, "x[#a]y" becomes "xy".
             String html = matcher.group(1) + matcher.group(3);
             return transformTohtmlA(html, pattern);
         }
         return str;
      }
      
      private static String transformTohtmlA(String str, Pattern pattern) {
          Matcher matcher = pattern.matcher(str);
          if(matcher.find()) {
              String html = matcher.group(1) + matcher.group(3);
              return transformTohtmlA(html, pattern);
          }
          return str;
       }
      /**
       * 将图片标记[#...]转换为img标签
       * @param html
       * @return
       */
      public static String findImages(String html) {
          HashMap<String, String> map = new HashMap<String, String>();
          // Each marker stops at its first ']'. The map collapses repeated markers, and replace
          // then rewrites every copy; for example, "[#a.png]" becomes "<img src=\"a.png\"/>".
          Pattern pattern = Pattern.compile("\\[#[^\\]]+]");
          Matcher matcher = pattern.matcher(html);
          boolean found = matcher.find();
          while(found) {
              String tagStr = matcher.group();
              String result = transformTohtml(tagStr, regxp_a);
              map.put(tagStr, result);
              // 继续查找下一个匹配对象
              found = matcher.find();
          }
          
          for(String str : map.keySet()) {
              html = html.replace(str, map.get(str));
          }
          return html;
      }
      
      public static String findEmoticon(String html) {
          HashMap<String, String> map = new HashMap<String, String>();
          Pattern pattern = Pattern.compile("\\[/[^\\]]+]");
          Matcher matcher = pattern.matcher(html);
          boolean found = matcher.find();
          while(found) {
              map.put(matcher.group(), transformTohtml(matcher.group(), regxp));
              found = matcher.find();
          }
          
          for(String str : map.keySet()) {
              html = html.replace(str, map.get(str));
          }
          return html;
      }
}
