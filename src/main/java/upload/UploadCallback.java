package upload;

import com.melnelix.z92waiyu.base.model.UploadFileInfo;

import java.util.List;

/**
 * Result of a COS upload (FileUploadManager, HttpUtil.sendFileBy*ToQCloud), on the main thread.
 */
public interface UploadCallback {

    /** Several files: each UploadFileInfo now has its cosPath and accessUrl. */
    void onSuccess(List<UploadFileInfo> list);

    /** One file: its COS path and URL. */
    void onSuccess(String cosPath, String accessUrl);

    /** progress 1..100, bytes sent, total bytes. */
    void onProgress(int progress, long current, long total);

    void onFail();
}
