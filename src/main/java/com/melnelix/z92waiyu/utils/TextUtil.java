/*
 * Formats counts in units of ten thousand and marks keyword matches in a SpannableString, sharing
 * one matching loop between colour and click spans.
 */
package com.melnelix.z92waiyu.utils;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;

import java.util.Locale;

/**
 * Count texts and keyword highlighting.
 */
public class TextUtil {

    /** 12345 -> "1.2w"; below 10000 the number itself. */
    public static String intFormatFloat(int count) {
        // The int widens to double; both int entry points format the same way.
        return formatCount(count);
    }

    public static String intFormatFloat2(int count) {
        return formatCount(count);
    }

    public static String formatCount(double count) {
        if (count >= 10000) {
            // Truncated to one decimal, not rounded: 12345 gives floor(12.345)/10 = 1.2, so
            // "1.2w"; 19999 gives "1.9w".
            return String.format(Locale.CHINA, "%.1fw", Math.floor(count / 1000) / 10);
        }
        // Below 10000 the fraction is dropped, so 9999.7 gives "9999".
        return String.valueOf((long) count);
    }

    /** text with every occurrence of keyword (ignoring case) in color. */
    public static SpannableString matcherSearchTitle(int color, String text, String keyword) {
        return matcher(text, keyword, () -> new ForegroundColorSpan(color));
    }

    /** text with the first occurrence of keyword clickable through span. */
    public static SpannableString matcherSearchClickTitle(String text, String keyword, ClickableSpan span) {
        return matcher(text, keyword, () -> span);
    }

    private interface SpanFactory {
        Object create();
    }

    private static SpannableString matcher(String text, String keyword, SpanFactory factory) {
        SpannableString spannable = new SpannableString(text == null ? "" : text);
        // A null text returns an empty spannable, and a null or empty keyword returns the text
        // unmarked.
        if (text == null || keyword == null || keyword.isEmpty()) return spannable;
        String lower = text.toLowerCase(Locale.ROOT);
        String key = keyword.toLowerCase(Locale.ROOT);
        // Matching runs on lower-cased copies, and each search restarts after the previous match,
        // so matches never overlap: "aaa" with "aa" marks only 0..2.
        for (int i = lower.indexOf(key); i >= 0; i = lower.indexOf(key, i + key.length())) {
            Object span = factory.create();
            // A reused span object is already attached after its first match; stopping here keeps
            // one click span on the first occurrence, while the colour factory makes a new span
            // each time.
            if (spannable.getSpanStart(span) >= 0) break;
            spannable.setSpan(span, i, i + key.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannable;
    }

    /** Whether the text holds a Chinese character. */
    public static boolean checkNameChinese(String text) {
        // The range is the common CJK unified ideographs block.
        return text != null && text.matches(".*[\\u4e00-\\u9fa5].*");
    }
}
