package listener;

import android.app.Activity;

import callback.AdapterCallback;

/**
 * The user-action handler of a dynamic list shown in activity.
 */
public class UserActionListener implements AdapterCallback {

    protected final Activity activity;

    public UserActionListener(Activity activity) {
        this.activity = activity;
    }
}
