/*
 * The same back-toolbar behaviour as TitleBackView, using a separate layout and its own tbwv_title
 * attribute. The attribute text, when non-empty, becomes the title, and tapping the back area
 * calls onBackPressed on the hosting Activity.
 */
package com.melnelix.z92waiyu.view.customView;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melnelix.z92waiyu.R;

public class TitleBackWhiteView extends FrameLayout {
    /**
     * attrs may be null; the title then stays as the inflated layout defines it.
     */
    public TitleBackWhiteView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.layout_toolbar_back_white, this);

        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.TitleBackWhiteView);
            // index of the title text attribute
            String title = typedArray.getString(R.styleable.TitleBackWhiteView_tbwv_title);
            // The title string is read out before recycling, since the TypedArray must not be used
            // afterwards.
            typedArray.recycle();
            // An empty or missing attribute leaves the layout's own title untouched.
            if (!TextUtils.isEmpty(title)) {
                TextView tv_tool_bar_title = findViewById(R.id.tv_tool_bar_title);
                if (tv_tool_bar_title != null) {
                    tv_tool_bar_title.setText(title);
                }
            }
        }
        RelativeLayout tool_bar_back = findViewById(R.id.tool_bar_back);
        tool_bar_back.setOnClickListener(v -> {
            // The view's context must be an Activity itself; any other Context type makes this
            // cast throw when the back area is tapped.
            Activity activity = (Activity) getContext();
            activity.onBackPressed();
        });
    }
}
