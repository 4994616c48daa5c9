// Stand-in for Tencent COS SDK (com.tencent.cos.xml), not served: uploads go to the app's server replacement, only the members this app calls.
package com.tencent.cos.xml.listener;

/** Bytes of the file sent so far and in all; called on the upload thread. */
public interface CosXmlProgressListener {
    void onProgress(long complete, long target);
}
