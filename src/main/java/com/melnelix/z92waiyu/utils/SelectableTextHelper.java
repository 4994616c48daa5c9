/*
 * Makes the TextView selectable, colours the highlight and, from Android 10, the selection
 * handles, then adds a notes item to the text selection menu. When that item is tapped, the
 * selected range is cut from the text and passed to the listener, and the menu is closed. The
 * Builder holds the colours and handle size until build() applies them to the view.
 */
package com.melnelix.z92waiyu.utils;

import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

/**
 * Lets the user select part of a TextView; the selection menu gets a "笔记" (notes) item that
 * hands the selected text to the OnNotesClickListener.
 */
public class SelectableTextHelper {

    public interface OnNotesClickListener {
        void onNotesClick(CharSequence rangeText);
    }

    /**
     * Item id used both to add the notes entry and to recognise its clicks.
     */
    private static final int MENU_NOTES = 0x7f00_0001;

    private final TextView textView;
    private OnNotesClickListener onNotesClickListener;

    private SelectableTextHelper(Builder builder) {
        textView = builder.textView;
        textView.setTextIsSelectable(true);
        textView.setHighlightColor(builder.selectedColor);
        // The handle setters exist only from API 29; on older systems the default handles stay.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // handle() is called once per setter, so each handle gets its own drawable object.
            textView.setTextSelectHandleLeft(handle(builder));
            textView.setTextSelectHandleRight(handle(builder));
            textView.setTextSelectHandle(handle(builder));
        }
        textView.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                // The item is added next to the system entries such as copy; returning true lets
                // the menu appear.
                menu.add(Menu.NONE, MENU_NOTES, 0, "笔记");
                return true;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                // False reports that the menu was not changed when it is prepared again.
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                // Other items return false so the system handles copy, select all and the like.
                if (item.getItemId() != MENU_NOTES) return false;
                // Start and end can come in either order when the user drags backwards; min and
                // max normalise them, and max(0, …) keeps a start of -1 (no selection) from
                // reaching subSequence.
                int start = Math.max(0, Math.min(textView.getSelectionStart(), textView.getSelectionEnd()));
                int end = Math.max(textView.getSelectionStart(), textView.getSelectionEnd());
                // An empty selection or a missing listener skips the callback, but the menu is
                // still closed.
                if (onNotesClickListener != null && end > start) {
                    onNotesClickListener.onNotesClick(textView.getText().subSequence(start, end));
                }
                mode.finish();
                return true;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
            }
        });
    }

    private static GradientDrawable handle(Builder builder) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.OVAL);
        drawable.setColor(builder.cursorHandleColor);
        drawable.setSize(builder.cursorHandleSize, builder.cursorHandleSize);
        return drawable;
    }

    public void setOnNotesClickListener(OnNotesClickListener listener) {
        onNotesClickListener = listener;
    }

    public static class Builder {
        private final TextView textView;
        private int selectedColor = 0x4D2196F3;
        private int cursorHandleColor = 0xFF2196F3;
        private int cursorHandleSize;

        public Builder(TextView textView) {
            this.textView = textView;
            // The default handle is 24 dp, converted to pixels for this view's display.
            cursorHandleSize = DensityUtil.dip2px(textView.getContext(), 24);
        }

        public Builder setSelectedColor(int color) {
            selectedColor = color;
            return this;
        }

        public Builder setCursorHandleColor(int color) {
            cursorHandleColor = color;
            return this;
        }

        public Builder setCursorHandleSizeInDp(float dp) {
            cursorHandleSize = DensityUtil.dip2px(textView.getContext(), dp);
            return this;
        }

        public SelectableTextHelper build() {
            return new SelectableTextHelper(this);
        }
    }
}
