// Stand-in for AndroidVideoCache (com.danikula.videocache), not served: only the members this app calls.
package com.danikula.videocache;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

/**
 * A file cache for media URLs, without the local proxy server of the real library: a URL that is
 * not cached yet is handed back as it is (so it plays from the network) while a background
 * download fills the cache; once the file is complete, the file URI is handed back instead.
 */
public class HttpProxyCacheServer {
    private final File cacheDir;
    private final Set<String> downloading = Collections.synchronizedSet(new HashSet<>());

    public HttpProxyCacheServer(Context context) {
        File base = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
        cacheDir = new File(base, "video-cache");
    }

    public String getProxyUrl(String url) {
        return getProxyUrl(url, true);
    }

    public String getProxyUrl(String url, boolean allowCachedFileUri) {
        File file = cacheFile(url);
        if (file.exists()) {
            return allowCachedFileUri ? Uri.fromFile(file).toString() : url;
        }
        startDownload(url, file);
        return url;
    }

    public boolean isCached(String url) {
        return cacheFile(url).exists();
    }

    private File cacheFile(String url) {
        String path = Uri.parse(url).getLastPathSegment();
        int dot = path == null ? -1 : path.lastIndexOf('.');
        String extension = dot >= 0 && path.length() - dot <= 5 ? path.substring(dot) : "";
        return new File(cacheDir, UUID.nameUUIDFromBytes(url.getBytes(StandardCharsets.UTF_8)) + extension);
    }

    private void startDownload(String url, File file) {
        if (!url.startsWith("http") || !downloading.add(url)) {
            return;
        }
        new Thread(() -> {
            File partial = new File(file.getPath() + ".download");
            try {
                download(url, partial);
                if (!partial.renameTo(file)) {
                    partial.delete();
                }
            } catch (IOException e) {
                partial.delete();
            } finally {
                downloading.remove(url);
            }
        }, "video-cache").start();
    }

    private void download(String url, File target) throws IOException {
        cacheDir.mkdirs();
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        try {
            if (connection.getResponseCode() / 100 != 2) {
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
            }
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(target)) {
                byte[] buffer = new byte[64 * 1024];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                }
            }
        } finally {
            connection.disconnect();
        }
    }
}
