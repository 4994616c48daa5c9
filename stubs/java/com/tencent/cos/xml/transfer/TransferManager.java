// Stand-in for Tencent COS SDK (com.tencent.cos.xml), not served: uploads go to the app's server replacement, only the members this app calls.
package com.tencent.cos.xml.transfer;

import com.tencent.cos.xml.model.object.PutObjectRequest;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Uploads each file by HTTP to the server named by the system property z92.server (see
 * COSXMLUploadTask). Build it with the no-argument constructor: there is no COS account to configure.
 */
public class TransferManager {
    private static final ExecutorService UPLOADS = Executors.newCachedThreadPool(task -> {
        Thread thread = new Thread(task, "cos-upload");
        thread.setDaemon(true);
        return thread;
    });

    /** Starts at once; the upload id (multipart resume) has no use here. */
    public COSXMLUploadTask upload(PutObjectRequest request, String uploadId) {
        COSXMLUploadTask task = new COSXMLUploadTask(request);
        UPLOADS.execute(task::run);
        return task;
    }
}
