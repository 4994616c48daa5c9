/*
 * Supplies image bytes to Universal Image Loader from the network. Each URI is first rewritten by
 * HttpUtil.toServerUrl and then opened with the loader's connect and read timeouts. HTTPS
 * connections get the default socket factory and the platform's default hostname check.
 */
package com.melnelix.z92waiyu.utils;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;

public class MyImageDownloader extends com.nostra13.universalimageloader.core.download.BaseImageDownloader {

    /**
     * Obtained once per downloader and reused for every HTTPS connection it opens.
     */
    private SSLSocketFactory mSSLSocketFactory = (SSLSocketFactory) SSLSocketFactory.getDefault();

    public MyImageDownloader(Context context) {
        super(context);
    }

    public MyImageDownloader(Context context, int connectTimeout, int readTimeout) {
        super(context, connectTimeout, readTimeout);
    }


    // 使用系统默认的主机名校验
    public final HostnameVerifier DEFAULT_VERIFIER = new HostnameVerifier() {
        @Override
        public boolean verify(String hostname, SSLSession session) {
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
        }
    };

    @Override
    public InputStream getStreamFromNetwork(String imageUri, Object extra) throws IOException {
        URL url = null;
        try {
            url = new URL(HttpUtil.toServerUrl(imageUri));
        } catch (MalformedURLException e) {
            LogUtil.e("imageLoader:" + e.toString());
            // The malformed URL is logged and rethrown, so the loader treats the image as failed.
            throw e;
        }
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setConnectTimeout(connectTimeout);
        conn.setReadTimeout(readTimeout);

        if (conn instanceof HttpsURLConnection) {

            ((HttpsURLConnection) conn).setSSLSocketFactory(mSSLSocketFactory);
            ((HttpsURLConnection) conn).setHostnameVerifier(DEFAULT_VERIFIER);
        }

        // The response is wrapped in a 32 * 1024 = 32768-byte buffer.
        return new BufferedInputStream(conn.getInputStream(), 32 * 1024);
    }

}
