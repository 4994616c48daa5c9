/*
 * Adds divider-sized offsets around items in a LinearLayoutManager list, using mOrientation (set
 * here, not read from the layout manager) to decide which item counts as first or last row and
 * column. Inner sides always get dividerHeight, while outer edges get it only when the matching
 * flag is enabled through the chainable setters. getItemOffsets reads all of this on each call, so
 * setter changes apply to later layout passes.
 */
package com.melnelix.z92waiyu.view;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melnelix.z92waiyu.base.MyApplication;
import com.melnelix.z92waiyu.utils.DensityUtil;

/**
 * 单行vertical的item Decoration
 */

public class LinearItemDecoration extends RecyclerView.ItemDecoration {
    /**
     * Any value other than LinearLayoutManager.VERTICAL is treated as horizontal by the four
     * position checks.
     */
    private int mOrientation = LinearLayoutManager.VERTICAL;// 期望的方向
    private int dividerHeight; //分割线的高度 默认两个宫格item 间的像素值
    private boolean mIsDrawFirstCol=false;//是否画出第一列item的左侧分割线，默认否
    private boolean mIsDrawFirstRow=false;//是否画出第一行item的上方分割线，默认否
    private boolean mIsDrawLastCol=false;//是否画出最后一列item的右侧分割线，默认否
    private boolean mIsDrawLastRow=false;//是否画出最后一行item的下方分割线，默认否

    public LinearItemDecoration() {
        // The default divider is DensityUtil.dip2px applied to 8 with the application context.
        dividerHeight = DensityUtil.dip2px(MyApplication.getContext(),8);
    }

    //指定分割线的高度，方向默认垂直
    public LinearItemDecoration(int values) {
        this.dividerHeight=values;
    }

    public LinearItemDecoration(int orientation, int values) {
        this.mOrientation = orientation;
        this.dividerHeight=values;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // Only the layout manager's type is checked; its orientation is never compared with
        // mOrientation.
        if (!(parent.getLayoutManager() instanceof LinearLayoutManager)) {
            throw new IllegalStateException("The RecyclerView.LayoutManager is not LinearLayoutManager.");
        }
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view.getLayoutParams();
        // Places the item by its layout position rather than its adapter position.
        int position = params.getViewLayoutPosition();//获取view的位置
        int count;
        // With no adapter the item count is unknown, so no offsets are set.
        if (parent.getAdapter() == null) {
            return;
        }
        count = parent.getAdapter().getItemCount();// 总数量
        boolean isFirstCol = isFirstCol(position);
        boolean isFirstRow = isFirstRow(position);
        boolean isLastCol = isLastCol(count, position);
        boolean isLastRow = isLastRow(count, position);

        // Each of these is 1 only when the item lies on that edge and drawing there is enabled.
        int firstColBefore = isFirstCol && mIsDrawFirstCol ? 1 : 0;
        int firstRowBefore = isFirstRow && mIsDrawFirstRow ? 1 : 0;
        int lastColAfter = isLastCol && mIsDrawLastCol ? 1 : 0;
        int lastRowAfter =isLastRow && mIsDrawLastRow ? 1 : 0;

        // Vertical example, 3 items, divider 8, no flags: items 0 and 1 are not on the last row
        // but are on the last column and get (0,0,0,8); item 2 is on both and gets (0,0,0,0).
        if (isLastRow) {
            // Horizontal example, 3 items, divider 8, no flags: every item is on the last row, so
            // items 0 and 1 get a right offset of 8 and item 2 gets (0,0,0,0).
            if (isLastCol) {
                //最后一行最后一列的item，四边都根据设置画出分割线或者不画出
                outRect.set(
                        firstColBefore == 0?0:dividerHeight,//左
                        firstRowBefore == 0?0:dividerHeight,//上
                        lastColAfter == 0?0:dividerHeight,//右
                        lastRowAfter == 0?0:dividerHeight//下
                );
            } else {
                //最后一行的item，右方总是画出，其余根据设置画出分割线或者不画出
                outRect.set(firstColBefore == 0?0:dividerHeight, firstRowBefore == 0?0:dividerHeight, dividerHeight, lastRowAfter == 0?0:dividerHeight);
            }
        } else {
            if (isLastCol) {
                //最后一列的item，下方总是画出，其余根据设置画出分割线或者不画出
                outRect.set(firstColBefore == 0?0:dividerHeight, firstRowBefore == 0?0:dividerHeight, lastColAfter == 0?0:dividerHeight, dividerHeight);
            } else {
                //普通情况下，画出右方和下方的分割线，左方和上方根据设置画出
                outRect.set(firstColBefore == 0?0:dividerHeight, firstRowBefore == 0?0:dividerHeight, dividerHeight, dividerHeight);
            }
        }
    }

    private boolean isFirstCol(int position) {
        if (mOrientation == LinearLayoutManager.VERTICAL) {
            //如果是垂直方向，任何时候都在第一列
            return true;
        }
        return position == 0;
    }

    private boolean isFirstRow(int position) {
        if (mOrientation == LinearLayoutManager.VERTICAL) {
            //如果是垂直方向，只有第一个item在第一行
            return position == 0;
        }
        return true;
    }

    private boolean isLastCol(int count, int position) {
        if (mOrientation == LinearLayoutManager.VERTICAL) {
            //如果是垂直方向，任何时候都在最后一列
            return true;
        }
        return position + 1 == count;
    }

    private boolean isLastRow(int count, int position) {
        if (mOrientation == LinearLayoutManager.VERTICAL) {
            //如果是垂直方向，最后一行只可能有一个
            return position + 1 == count;
        }
        return true;
    }

    /**
     * Setters return this so that flags can be chained after construction.
     */
    public LinearItemDecoration dividerHeight(int dividerHeight){
        this.dividerHeight = dividerHeight;
        return this;
    }

    public LinearItemDecoration drawFirstColBefore(boolean mIsDrawFirstCol){
        this.mIsDrawFirstCol = mIsDrawFirstCol;
        return this;
    }

    public LinearItemDecoration drawFirstRowBefore(boolean mIsDrawFirstRow){
        this.mIsDrawFirstRow = mIsDrawFirstRow;
        return this;
    }

    public LinearItemDecoration drawLastColAfter(boolean mIsDrawLastCol){
        this.mIsDrawLastCol = mIsDrawLastCol;
        return this;
    }

    public LinearItemDecoration drawLastRowAfter(boolean mIsDrawLastRow){
        this.mIsDrawLastRow = mIsDrawLastRow;
        return this;
    }

    /**
     * Unlike the other setters, this one returns nothing, so it can't be chained.
     */
    public void setOrientation(int orientation){
        this.mOrientation = orientation;
    }

}
