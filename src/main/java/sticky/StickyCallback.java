package sticky;

import android.view.View;

/**
 * Which rows of a list stick to its top (StickyItemDecoration).
 */
public interface StickyCallback {

    boolean isStickyView(View view);

    int getStickyViewType();
}
