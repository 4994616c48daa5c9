// Stand-in for Tencent COS SDK (com.tencent.cos.xml), not served: uploads go to the app's server replacement, only the members this app calls.
package com.tencent.cos.xml.transfer;

import com.tencent.cos.xml.exception.CosXmlClientException;
import com.tencent.cos.xml.exception.CosXmlServiceException;
import com.tencent.cos.xml.listener.CosXmlProgressListener;
import com.tencent.cos.xml.listener.CosXmlResultListener;
import com.tencent.cos.xml.model.CosXmlResult;
import com.tencent.cos.xml.model.object.PutObjectRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * One upload: a multipart POST of the file (part "file") to {z92.server}/cos/upload?path={cosPath}.
 * The server answers the file's URL as the body text. A result that comes before its listener is
 * set waits for it; a cancelled task reports nothing.
 */
public class COSXMLUploadTask {
    public static class COSXMLUploadTaskResult extends CosXmlResult {
        public String accessUrl;
    }

    private final PutObjectRequest request;
    private volatile CosXmlProgressListener progressListener;
    private volatile boolean cancelled;
    private volatile HttpURLConnection connection;
    private CosXmlResultListener resultListener;
    private boolean finished;
    private CosXmlResult result;
    private CosXmlClientException clientException;
    private CosXmlServiceException serviceException;

    COSXMLUploadTask(PutObjectRequest request) {
        this.request = request;
    }

    public void setCosXmlProgressListener(CosXmlProgressListener listener) {
        progressListener = listener;
    }

    public synchronized void setCosXmlResultListener(CosXmlResultListener listener) {
        resultListener = listener;
        if (finished) deliver();
    }

    public void cancel() {
        cancelled = true;
        HttpURLConnection open = connection;
        if (open != null) open.disconnect();
    }

    void run() {
        String base = System.getProperty("z92.server");
        if (base == null || base.isEmpty()) {
            finish(null, new CosXmlClientException("system property z92.server is not set", null), null);
            return;
        }
        File file = new File(request.getSrcPath());
        String boundary = "----cos" + UUID.randomUUID().toString().replace("-", "");
        byte[] head = ("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\""
                + file.getName().replace("\"", "") + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes(StandardCharsets.UTF_8);
        byte[] tail = ("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8);
        try (InputStream in = new FileInputStream(file)) {
            long target = file.length();
            HttpURLConnection conn = (HttpURLConnection) new URL(base.replaceAll("/+$", "") + "/cos/upload?path="
                    + URLEncoder.encode(request.getCosPath(), "UTF-8")).openConnection();
            connection = conn;
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setFixedLengthStreamingMode(head.length + target + tail.length);
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            try (OutputStream out = conn.getOutputStream()) {
                out.write(head);
                byte[] buffer = new byte[8192];
                long complete = 0;
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                    complete += n;
                    CosXmlProgressListener listener = progressListener;
                    if (listener != null) listener.onProgress(complete, target);
                }
                out.write(tail);
            }
            int code = conn.getResponseCode();
            InputStream body = code < 400 ? conn.getInputStream() : conn.getErrorStream();
            String text = readAll(body).trim();
            if (code / 100 != 2) {
                // Any status outside 2xx, including a redirect, ends up only in this message as
                // "HTTP code: body". The COS SDK's service exception also carries the status code
                // and the error code parsed from the server's error body.
                finish(null, null, new CosXmlServiceException("HTTP " + code + ": " + text));
            } else {
                COSXMLUploadTaskResult success = new COSXMLUploadTaskResult();
                // The access URL is whatever trimmed text the server returned, with no check; the
                // COS SDK instead reports the object's address on its bucket.
                success.accessUrl = text;
                finish(success, null, null);
            }
        } catch (IOException e) {
            finish(null, new CosXmlClientException("upload of " + file + " failed: " + e, e), null);
        } finally {
            HttpURLConnection open = connection;
            if (open != null) open.disconnect();
        }
    }

    private static String readAll(InputStream in) throws IOException {
        if (in == null) return "";
        try (InputStream stream = in) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = stream.read(buffer)) > 0; ) bytes.write(buffer, 0, n);
            return bytes.toString("UTF-8");
        }
    }

    private synchronized void finish(CosXmlResult success, CosXmlClientException client, CosXmlServiceException service) {
        if (cancelled) return;
        finished = true;
        result = success;
        clientException = client;
        serviceException = service;
        if (resultListener != null) deliver();
    }

    private void deliver() {
        if (result != null) {
            resultListener.onSuccess(request, result);
        } else {
            resultListener.onFail(request, clientException, serviceException);
        }
    }
}
