package com.melnelix.z92waiyu.utils;

/**
 * Equal gaps between grid cells: the image picker's decoration under the name the app's lists use
 * (the two-argument form has no outer gaps).
 */
public class GridSpacingItemDecoration extends com.lzy.imagepicker.view.GridSpacingItemDecoration {

    public GridSpacingItemDecoration(int spanCount, int spacing) {
        super(spanCount, spacing, false);
    }

    public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge) {
        super(spanCount, spacing, includeEdge);
    }

    public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge, boolean includeTop) {
        super(spanCount, spacing, includeEdge, includeTop);
    }

    public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge, boolean includeTop,
                                     boolean includeBottom) {
        super(spanCount, spacing, includeEdge, includeTop, includeBottom);
    }
}
