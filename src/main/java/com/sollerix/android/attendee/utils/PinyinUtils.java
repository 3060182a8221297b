/*
 * Converts a string to uppercase, toneless pinyin by joining the first reading of each
 * non-whitespace character. For example, "张 三" gives "ZHANGSAN".
 */
package com.sollerix.android.attendee.utils;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;

public class PinyinUtils {

    public static String toPinyin(String chinesesString) {

        char[] srcStrs = chinesesString.toCharArray();
        StringBuilder pinyin = new StringBuilder();
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        format.setCaseType(HanyuPinyinCaseType.UPPERCASE);

        for (char character : srcStrs) {
            // Whitespace is skipped, so empty or all-whitespace input returns "".
            if (Character.isWhitespace(character)) continue;

            // characters in the ASCII range have no pinyin and fall under "#"
            if (character <= '\u0080' && character >= -127) return "#";

            // Any exception, such as a character with no reading, makes the whole result "#", not
            // just that character.
            try {
                pinyin.append(PinyinHelper.toHanyuPinyinStringArray(character, format)[0]);
            } catch (Exception e) {
                e.getMessage();
                return "#";
            }
        }

        return pinyin.toString();
    }
}
