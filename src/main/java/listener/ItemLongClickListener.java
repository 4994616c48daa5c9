package listener;

import android.view.View;

/**
 * A long click on view in the row at position.
 */
public interface ItemLongClickListener {
    void onClick(View view, int position);
}
