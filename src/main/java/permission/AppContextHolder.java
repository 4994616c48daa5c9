package permission;

import android.content.Context;

import com.melnelix.z92waiyu.base.MyApplication;

/**
 * The application context, for checks made outside an activity.
 */
public class AppContextHolder {

    public static Context getContext() {
        return MyApplication.getContext();
    }
}
