/*
 * Contract for a string-keyed bitmap store with lookup, removal, clearing and key listing.
 */
package image.cache2;

import android.graphics.Bitmap;

import java.util.Collection;

public interface BitmapCache {

    void clear();

    boolean put(String key, Bitmap bitmap);

    Bitmap get(String key);

    Bitmap remove(String key);

    Collection<String> keys();
}
