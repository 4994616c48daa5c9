/*
 * Appends text pieces into one SpannableStringBuilder and remembers where the last piece began, so
 * each setter styles only that piece.
 */
package com.melnelix.z92waiyu.utils;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;

/**
 * Builds styled text: append(text) then the setters style that text; create() returns it all.
 */
public class SpanUtils {

    private final SpannableStringBuilder builder = new SpannableStringBuilder();
    /**
     * Offset where the most recent append began; before any append it is 0.
     */
    private int start;

    public SpanUtils append(CharSequence text) {
        start = builder.length();
        builder.append(text);
        return this;
    }

    private SpanUtils span(Object span) {
        // append("ab").append("cd").setForegroundColor(c) colours only 2..4; EXCLUSIVE_EXCLUSIVE
        // keeps later appended text from growing into the span.
        builder.setSpan(span, start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return this;
    }

    public SpanUtils setForegroundColor(int color) {
        return span(new ForegroundColorSpan(color));
    }

    public SpanUtils setClickSpan(ClickableSpan clickSpan) {
        return span(clickSpan);
    }

    public SpannableStringBuilder create() {
        return builder;
    }
}
