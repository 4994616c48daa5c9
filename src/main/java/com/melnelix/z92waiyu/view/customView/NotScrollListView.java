/*
 * A ListView that always measures to the full height of its rows, for use inside a scrolling
 * parent.
 */
package com.melnelix.z92waiyu.view.customView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class NotScrollListView extends ListView {

    /**
     * The only constructor takes attributes, so the view is built by layout inflation or with an
     * explicit AttributeSet.
     */
    public NotScrollListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int mExpandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        //无限增大heightMeasureSpec
        //Integer.MAX_VALUE >> 2 意思一下就行了，但是不能太大了，
        // 不能让其与之前的高度相加后超出Integer.MAX_VALUE,  因为MeasureSpec内部会将其代表的模式和尺寸打包到一起
        //所以可以看到Integer.MAX_VALUE >> 2  右移两位，将一个 buff 32位的整数向右移了2位，最左边padding出了2个”0”，不再是符号位
        super.onMeasure(widthMeasureSpec, mExpandSpec);
    }
}
