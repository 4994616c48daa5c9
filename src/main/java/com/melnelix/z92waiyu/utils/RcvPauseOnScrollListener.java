/*
 * Pauses the ImageLoader while the list moves and resumes it when the list stops, deciding on each
 * scroll-state change. The two flags pick which kind of movement counts: with pauseOnScroll false,
 * a finger drag keeps loading, and with pauseOnFling false, a fling keeps loading.
 */
package com.melnelix.z92waiyu.utils;

import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Pauses image loading while a RecyclerView is dragged (pauseOnScroll) or flung (pauseOnFling).
 */
public class RcvPauseOnScrollListener extends RecyclerView.OnScrollListener {

    private final ImageLoader imageLoader;
    private final boolean pauseOnScroll;
    private final boolean pauseOnFling;

    public RcvPauseOnScrollListener(ImageLoader imageLoader, boolean pauseOnScroll, boolean pauseOnFling) {
        this.imageLoader = imageLoader;
        this.pauseOnScroll = pauseOnScroll;
        this.pauseOnFling = pauseOnFling;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        // Idle always resumes; dragging or settling resumes only when its flag is off, so any
        // other state change ends in pause().
        if (newState == RecyclerView.SCROLL_STATE_IDLE
                || (newState == RecyclerView.SCROLL_STATE_DRAGGING && !pauseOnScroll)
                || (newState == RecyclerView.SCROLL_STATE_SETTLING && !pauseOnFling)) {
            imageLoader.resume();
        } else {
            imageLoader.pause();
        }
    }
}
