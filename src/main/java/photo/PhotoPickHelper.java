package photo;

import android.app.Activity;

import app.net.ApiRequests;

/**
 * Opens the picture picker (camera cell first, round crop) for one picture.
 */
public class PhotoPickHelper {

    public static void start(Activity activity, int requestCode) {
        ApiRequests.pickCircleImageFromActivity(activity, requestCode);
    }
}
