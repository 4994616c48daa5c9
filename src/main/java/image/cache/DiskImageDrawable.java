/*
 * Image drawable that forwards its destination directory, cache storage directory and source to
 * CacheImageDrawable unchanged and adds no behaviour.
 */
package image.cache;

import java.io.File;

import image.source.ImageSource;

public class DiskImageDrawable extends CacheImageDrawable {
    public DiskImageDrawable(File destDir, File cacheDirStorage, ImageSource origin) {
        super(destDir, cacheDirStorage, origin);
    }
}
