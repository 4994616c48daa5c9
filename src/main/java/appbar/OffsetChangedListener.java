package appbar;

import com.google.android.material.appbar.AppBarLayout;

/**
 * AppBarLayout scrolling as a state (fully expanded, fully collapsed, in between) and as an
 * offset. Every hook does nothing until overridden; onStateChanged and
 * onOffsetChanged(AppBarLayout, OffsetState, int) come only when the state changes. Offsets are
 * given as positive distances from the expanded position.
 */
public abstract class OffsetChangedListener implements AppBarLayout.OnOffsetChangedListener {

    public enum OffsetState {
        EXPANDED, COLLAPSED, IDLE
    }

    private OffsetState state;
    private int lastOffset;

    @Override
    public final void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        int range = appBarLayout.getTotalScrollRange();
        int offset = Math.abs(verticalOffset);
        onOffsetChanged(range, offset);
        onOffsetProgress(range, offset);
        onScroll(offset, range);
        onScrollRangeChanged(range, Integer.compare(offset, lastOffset));
        lastOffset = offset;
        OffsetState newState = offset == 0 ? OffsetState.EXPANDED
                : offset >= range ? OffsetState.COLLAPSED : OffsetState.IDLE;
        if (newState != state) {
            state = newState;
            onStateChanged(appBarLayout, newState, verticalOffset);
            onOffsetChanged(appBarLayout, newState, verticalOffset);
        }
    }

    public void onStateChanged(AppBarLayout appBarLayout, OffsetState state, int verticalOffset) {
    }

    public void onOffsetChanged(AppBarLayout appBarLayout, OffsetState state, int verticalOffset) {
    }

    /** scrollRange: the total scroll range; verticalOffset: how far it is collapsed. */
    public void onOffsetChanged(int scrollRange, int verticalOffset) {
    }

    public void onOffsetProgress(int totalScrollRange, int verticalOffset) {
    }

    public void onScroll(int scrollVerticalHeight, int totalVerticalScrollHeight) {
    }

    /** currentScrollDirection: 1 collapsing, -1 expanding, 0 still. */
    public void onScrollRangeChanged(int totalScrollRange, int currentScrollDirection) {
    }
}
