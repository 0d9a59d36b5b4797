/*
 * Stand-in for the IM's bundled pinyin helper (opensource.jpinyin.PinyinHelper), whose source is
 * not part of this project. Only the members the app calls. It hands the conversion on to the
 * served library jpinyin 1.0 (com.github.stuxuhai.jpinyin).
 */
package opensource.jpinyin;

import com.github.stuxuhai.jpinyin.PinyinFormat;

public class PinyinHelper {

    public PinyinHelper() {
    }

    /**
     * The pinyin of every Chinese character of text, without tones or separators ("张三" gives
     * "zhangsan"); other characters stay as they are.
     */
    public String getPinYin(String text) {
        if (text == null) {
            return "";
        }
        return com.github.stuxuhai.jpinyin.PinyinHelper.convertToPinyinString(text, "",
                PinyinFormat.WITHOUT_TONE);
    }
}
