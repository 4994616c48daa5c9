package com.melnelix.z92waiyu.show.adapter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView that asks for the next page by itself: when a scroll down reaches the last item,
 * auto load is on, no load is running and the data is not exhausted, the listener's onLoadMore
 * runs. Below the last item a footer line reads "正在加载..." while a page loads and
 * "没有更多数据了" once setIsNoData(true) says the data is exhausted.
 */
public class LoadMoreRecyclerView extends RecyclerView {
    private LoadMoreListener loadMoreListener;
    private boolean autoLoadMoreEnable;
    private boolean loadingMore;
    private boolean noData;

    public LoadMoreRecyclerView(@NonNull Context context) {
        this(context, null);
    }

    public LoadMoreRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        addItemDecoration(new FooterDecoration(context.getResources().getDisplayMetrics().density));
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                if (dy > 0 && autoLoadMoreEnable && !loadingMore && !noData && loadMoreListener != null && atLastItem()) {
                    setLoadingMore(true);
                    loadMoreListener.onLoadMore();
                }
            }
        });
    }

    private boolean atLastItem() {
        LayoutManager manager = getLayoutManager();
        Adapter<?> adapter = getAdapter();
        return manager instanceof LinearLayoutManager && adapter != null
                && ((LinearLayoutManager) manager).findLastVisibleItemPosition() >= adapter.getItemCount() - 1;
    }

    public void setLoadMoreListener(LoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    public void setAutoLoadMoreEnable(boolean enable) {
        this.autoLoadMoreEnable = enable;
    }

    public void setLoadingMore(boolean loadingMore) {
        this.loadingMore = loadingMore;
        invalidateItemDecorations();
    }

    public void setIsNoData(boolean noData) {
        this.noData = noData;
        invalidateItemDecorations();
    }

    /**
     * Ends the running load; with refresh true the adapter is told its data changed, so rows
     * appended to its list show.
     */
    public void finishLoadMore(boolean refresh) {
        loadingMore = false;
        Adapter<?> adapter = getAdapter();
        if (refresh && adapter != null) {
            adapter.notifyDataSetChanged();
        }
        invalidateItemDecorations();
    }

    public interface LoadMoreListener {
        void onLoadMore();
    }

    /** Leaves room under the last item and writes the footer text there. */
    private class FooterDecoration extends ItemDecoration {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final int height;

        FooterDecoration(float density) {
            height = Math.round(40 * density);
            paint.setColor(Color.parseColor("#999999"));
            paint.setTextSize(13 * density);
            paint.setTextAlign(Paint.Align.CENTER);
        }

        private String footerText() {
            return noData ? "没有更多数据了" : loadingMore ? "正在加载..." : null;
        }

        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull State state) {
            int position = parent.getChildAdapterPosition(view);
            if (footerText() != null && position != NO_POSITION && position == state.getItemCount() - 1) {
                outRect.bottom = height;
            }
        }

        @Override
        public void onDraw(@NonNull Canvas canvas, @NonNull RecyclerView parent, @NonNull State state) {
            String text = footerText();
            if (text == null) {
                return;
            }
            for (int i = 0; i < parent.getChildCount(); i++) {
                View child = parent.getChildAt(i);
                if (parent.getChildAdapterPosition(child) == state.getItemCount() - 1) {
                    Paint.FontMetrics metrics = paint.getFontMetrics();
                    float y = child.getBottom() + height / 2f - (metrics.ascent + metrics.descent) / 2;
                    canvas.drawText(text, parent.getWidth() / 2f, y, paint);
                }
            }
        }
    }
}
