/*
 * Holds a text selection's start and end offsets plus its selected content, and returns the
 * offsets clamped to a given TextView or CharSequence length so callers can use them as in-range
 * indices.
 */
package com.melnelix.z92waiyu.base.model;

import android.widget.TextView;

public class SelectionInfo {

    private int mStart;

    public int getStart(TextView textView) {
        if (textView == null) {
            return 0;
        }
        // For example, a stored start of 12 on 5 characters returns 5, a stored -3 returns 0
        // through the max below, and null text returns 0.
        if (mStart > textView.length()) {
            return textView.length();
        }
        return Math.max(mStart, 0);
    }

    public void setStart(int mStart) {
        this.mStart = mStart;
    }

    private int mEnd;

    public int getEnd(TextView textView) {
        if (textView == null) {
            return 0;
        }
        if (mEnd > textView.length()) {
            return textView.length();
        }
        return Math.max(mEnd, 0);
    }

    public void setEnd(int mEnd) {
        this.mEnd = mEnd;
    }


    public int getStart(CharSequence text) {
        if (text == null) {
            return 0;
        }
        if (mStart > text.length()) {
            return text.length();
        }
        return Math.max(mStart, 0);
    }

    /**
     * 获取选区的结束位置
     * 保证不超出文本范围
     * @return 选区结束位置
     */
    public int getEnd(CharSequence text) {
        if (text == null) {
            return 0;
        }
        if (mEnd > text.length()) {
            return text.length();
        }
        return Math.max(mEnd, 0);
    }

    /**
     * 选中的内容
     */
    public String mSelectionContent;
}
