package listener;

import android.app.Activity;

/**
 * A "more" or follow click of a dynamic list that needs no handling of its own: screens pass it
 * (or an empty subclass) where the adapter wants a listener.
 */
public class MoreListener implements ItemClickListener {

    protected Activity activity;

    public MoreListener() {
    }

    public MoreListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(int position) {
    }
}
