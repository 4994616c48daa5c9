/*
 * Streams the body into the destination file in 8 KB chunks on the network thread, posting a
 * progress callback to the main thread each time the whole percent changes, and returns the
 * finished file.
 */
package com.melnelix.z92waiyu.utils.okhttp.callback;

import com.melnelix.z92waiyu.utils.okhttp.OkHttpUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Saves the reply body to destFileDir/destFileName and delivers the file. HttpUtil.downLoadFile
 * sets the destination from its path argument. Progress is reported at most once per percent.
 */
public abstract class MyFileCallBack extends Callback<File> {

    private String destFileDir;
    private String destFileName;

    public MyFileCallBack() {
    }

    public MyFileCallBack(String destFileDir, String destFileName) {
        this.destFileDir = destFileDir;
        this.destFileName = destFileName;
    }

    public void setDestFile(String destFileDir, String destFileName) {
        this.destFileDir = destFileDir;
        this.destFileName = destFileName;
    }

    @Override
    public File parseNetworkResponse(Response response, final int id) throws Exception {
        File dir = new File(destFileDir);
        // Missing parent folders are created; an existing file with the same name is overwritten.
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file = new File(dir, destFileName);
        // contentLength() is -1 when the server sends no length.
        final long total = response.body().contentLength();
        long sum = 0;
        int lastPercent = -1;
        byte[] buf = new byte[8192];
        // try-with-resources closes both streams even when a read or write fails.
        try (InputStream is = response.body().byteStream(); OutputStream fos = new FileOutputStream(file)) {
            int len;
            while ((len = is.read(buf)) != -1) {
                fos.write(buf, 0, len);
                sum += len;
                // With a total of 200000 bytes, the first 8192-byte chunk gives 4; with an unknown
                // total, percent stays -1, equal to the starting lastPercent, so no progress is
                // posted.
                int percent = total > 0 ? (int) (sum * 100 / total) : -1;
                if (percent != lastPercent) {
                    lastPercent = percent;
                    // Copied into a final local because sum keeps changing before the posted
                    // lambda runs.
                    final long current = sum;
                    OkHttpUtils.getInstance().getPostMainThread().post(
                            () -> inProgress(current * 1.0f / total, current, total, id));
                }
            }
            fos.flush();
        }
        return file;
    }

    @Override
    public void onError(Call call, Exception e, int id) {
    }

    @Override
    public void onResponse(File response, int id) {
    }
}
