package com.melnelix.z92waiyu.utils;

import android.icu.text.Transliterator;

/**
 * Chinese to pinyin, by the system's ICU transliterator.
 */
public class PinyinUtils {

    private static Transliterator transliterator;

    private static synchronized String[] syllables(String text) {
        if (transliterator == null) {
            transliterator = Transliterator.getInstance("Han-Latin; Latin-ASCII");
        }
        String latin = transliterator.transliterate(text == null ? "" : text).trim();
        return latin.isEmpty() ? new String[0] : latin.split("\\s+");
    }

    /** Whole pinyin without spaces, lower case: 张三 -> zhangsan. */
    public static String getPingYin(String text) {
        return String.join("", syllables(text)).toLowerCase();
    }

    /** First letter of each syllable, upper case: 张三 -> ZS. */
    public static String getFirstSpell(String text) {
        StringBuilder spell = new StringBuilder();
        for (String syllable : syllables(text)) {
            spell.append(syllable.charAt(0));
        }
        return spell.toString().toUpperCase();
    }
}
