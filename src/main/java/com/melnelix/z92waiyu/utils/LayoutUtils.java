/*
 * Static helpers for Android views: two checks that tell a RecyclerView scroll listener when the
 * list has come to rest on its last item, three EditText input filters, and setters that resize a
 * view through its existing layout params. Some setters express the size as a share of the screen
 * width from ScreenUtils. Every size setter does nothing when the view or its layout params are
 * null, changes the field, and then assigns the params back so the view is laid out again. Each
 * filter setter replaces whatever filters the EditText already had, so only the last one applied
 * stays active.
 */
package com.melnelix.z92waiyu.utils;

import android.text.InputFilter;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LayoutUtils {
    /**
     * 线性布局RecycleView加载更多
     */
    public static boolean getLinerRcvIsLoadMore(RecyclerView recyclerView, int newState) {
        // The layout manager must be a LinearLayoutManager or a subclass, or this cast throws. The
        // adapter must be set, or the item count call below fails.
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        int lastVisibleItemPosition = 0;
        int visibleItemCount = 0;
        int totalItemCount = 0;
        visibleItemCount = recyclerView.getChildCount();
        totalItemCount = recyclerView.getAdapter().getItemCount();
        lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
        // True only when scrolling has stopped, the last item is on screen and at least one child
        // is laid out. For example, with 20 items and item 19 visible while idle, it returns true.
        // It returns false while dragging or settling, and for an empty list.
        if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItemPosition == totalItemCount - 1 && visibleItemCount > 0) {
            return true;
        }
        return false;
    }

    /**
     * 网格布局RecycleView加载更多
     */
    public static boolean getGridRcvIsLoadMore(RecyclerView recyclerView, int newState) {
        // Needs a GridLayoutManager. GridLayoutManager extends LinearLayoutManager, so the linear
        // check above also works for grids.
        GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
        int lastVisibleItemPosition = 0;
        int visibleItemCount = 0;
        int totalItemCount = 0;
        visibleItemCount = recyclerView.getChildCount();
        totalItemCount = recyclerView.getAdapter().getItemCount();
        lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
        if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItemPosition == totalItemCount - 1 && visibleItemCount > 0) {
            return true;
        }
        return false;
    }



    /**
     * 设置禁止输入表情
     */
    public static void setEditTextEmojiInputSpeChat(EditText editText) {
        // Any filters already on the EditText, such as a length limit, are replaced by this single
        // one.
        editText.setFilters(new InputFilter[]{(source, start, end, dest, dstart, dend) -> {
            for (int index = start; index < end; index++) {
                int type = Character.getType(source.charAt(index));
                // A surrogate char is half of a pair encoding a code point above U+FFFF, which
                // covers most emoji. A single such char makes the whole inserted chunk be dropped.
                if (type == Character.SURROGATE) {
                    return "";
                }
            }
            // Returning null accepts the inserted text unchanged.
            return null;
        }});
    }

    /**
     * 设置禁止输入空格
     */
    public static void setEditTextInhibitInputSpace(EditText editText) {
        // Replaces existing filters, so it cannot be combined with the other filter setters here.
        editText.setFilters(new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                String text = source.subSequence(start, end).toString();
                // Only the ASCII space is removed; the rest of the chunk is kept. Pasting "a b c"
                // inserts "abc".
                if (text.contains(" ")) {
                    return text.replace(" ", "");
                }
                return null;
            }
        }});
    }

    /**
     * 设置禁止输入特殊字符
     */
    public static void setEditTextInhibitInputSpeChat(EditText editText) {
        editText.setFilters(new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end,
                                       Spanned dest, int dstart, int dend) {
                // Character class of ASCII and full-width punctuation. A match on any one of these
                // characters rejects the whole insertion.
                String speChat = "[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]";
                Pattern pattern = Pattern.compile(speChat);
                Matcher matcher = pattern.matcher(source.toString());
                // The match runs on the whole source sequence rather than just start..end, and the
                // pattern is compiled again on every keystroke.
                if (matcher.find()) {
                    return "";
                }
                return null;
            }
        }});
    }

    /**
     * 调整View高度
     *
     * @param height 高度，单位px
     */
    public static void setLayoutHeight(View view, int height) {
        // A null view, or a view whose layout params are not set yet, is skipped silently.
        if (view == null) {
            return;
        }
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        if (layoutParams == null) {
            return;
        }
        layoutParams.height = height;
        // Assigning the params back is what makes the view request a new layout; changing the
        // field alone would not redraw it.
        view.setLayoutParams(layoutParams);
    }

    /**
     * 调整View宽高
     *
     * @param width  宽度
     * @param height 高度
     */
    public static void setLayoutParams(View view, int width, int height) {
        if (view == null) {
            return;
        }
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        if (layoutParams == null) {
            return;
        }
        layoutParams.width = width;
        layoutParams.height = height;
        view.setLayoutParams(layoutParams);
    }

    /**
     * 调整View宽度
     *
     * @param width 宽度，单位px
     */
    public static void setLayoutWidth(View view, int width) {
        if (view == null) {
            return;
        }
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        if (layoutParams == null) {
            return;
        }
        layoutParams.width = width;
        view.setLayoutParams(layoutParams);
    }

    /**
     * 设置高度为当前屏幕宽度的一定倍数
     *
     * @param view     View
     * @param multiple 倍数
     */
    public static void setLayoutHeightForMultiple(View view, float multiple) {
        if (view == null) {
            return;
        }
        // The height is based on the screen width, not the height, so the ratio is kept across
        // devices. A multiple of 0.5 on a screen 1080 px wide gives 540; the cast drops any
        // fraction.
        setLayoutHeight(view, (int) (multiple * ScreenUtils.getScreenWidth()));
    }

    /**
     * 设置宽度为当前屏幕宽度的一定倍数
     *
     * @param view     View
     * @param multiple 倍数
     */
    public static void setLayoutWidthForMultiple(View view, float multiple) {
        if (view == null) {
            return;
        }
        setLayoutWidth(view, (int) (multiple * ScreenUtils.getScreenWidth()));
    }

    /**
     * 设置宽度为一半屏幕宽度
     */
    public static void setLayoutWidthForScreenHalfWidth(View view) {
        // Integer division rounds down, so 1081 px gives 540.
        setLayoutWidth(view, ScreenUtils.getScreenWidth() / 2);
    }

    /**
     * 设置宽度为屏幕宽度
     */
    public static void setLayoutWidthForScreenWidth(View view) {
        setLayoutWidth(view, ScreenUtils.getScreenWidth());
    }

}
