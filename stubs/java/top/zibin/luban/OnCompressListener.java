// Stand-in for Luban (top.zibin.luban), not served: only the members this app calls.
package top.zibin.luban;

import java.io.File;

/**
 * Told, on the main thread, when compression of an image starts and its resulting file, or the error.
 */
public interface OnCompressListener {

    void onStart();

    void onSuccess(File file);

    void onError(Throwable e);
}
