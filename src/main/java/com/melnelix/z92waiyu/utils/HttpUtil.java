package com.melnelix.z92waiyu.utils;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.melnelix.z92waiyu.base.model.UploadFileInfo;
import com.melnelix.z92waiyu.utils.okhttp.OkHttpUtils;
import com.melnelix.z92waiyu.utils.okhttp.callback.MyFileCallBack;
import com.melnelix.z92waiyu.utils.okhttp.callback.StringCallback;
import com.melnelix.z92waiyu.utils.okhttp.request.GetRequest;
import com.melnelix.z92waiyu.utils.okhttp.request.PostFormRequest;
import com.melnelix.z92waiyu.utils.okhttp.request.RequestCall;
import com.tencent.cos.xml.transfer.TransferManager;

import java.io.File;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.List;

import cheung.aescheck.Check;
import okhttp3.Call;
import upload.UploadCallback;

/**
 * The app's requests to its server. This comment is the protocol; the server follows it.
 *
 * <h3>Address</h3>
 * The code writes every URL as https://&lt;some host&gt;/api/app/&lt;path&gt; (a few media and
 * page URLs have other paths). When the Java system property {@code z92.server} is set (for
 * example http://127.0.0.1:8089), toServerUrl replaces "https://&lt;host&gt;" by that base and
 * keeps the path and query; unset, URLs go out as written. OkHttpUtils (all requests and
 * downloads), the image loading (MyImageDownloader, GlobalUtil.getHttpBitmap), the media players
 * of this package and ApkDownloadService use toServerUrl.
 *
 * <h3>Request body</h3>
 * The content of a request is the JSON text of an api.ApiResponse, an object such as
 * {"token":"...","currentTime":1700000000000,"pageno":1,"pagerows":20}; a list put without a
 * name (putList, setList, putRuleList) is the field "list".
 * <ul>
 * <li>sendPostEncode*, sendPostEncodeNoResponse: POST application/x-www-form-urlencoded with two
 * fields: json = AESUtil.aesEncode(content), sign = MD5Util.getSign(content, Check.getKey()),
 * that is upper-case hex MD5 of (content + "&amp;key=" + Check.getKey()).</li>
 * <li>sendPost, sendPostNotResponse: POST form with one field json = content (plain).</li>
 * <li>sendGet, sendGetNotCache: GET; the caller puts the plain JSON in the query: ?json=&lt;URL-encoded
 * content&gt;.</li>
 * <li>sendFileEncode*: POST multipart/form-data: the fields json and sign as above, then each file
 * as a part named "file" with its file name (no file part when the file is null).</li>
 * <li>downLoadFile: GET, the body is saved to the given path.</li>
 * </ul>
 * AESUtil: AES/ECB/PKCS5Padding, key = the 16 bytes of MD5(UTF-8 of Check.getKey()), text UTF-8,
 * cipher text in Base64 (standard alphabet, no line breaks).
 *
 * <h3>Reply</h3>
 * HTTP 200 with the envelope (see api.ApiResponse):
 * {"code":"0000","message":"text for the user","data":{...fields..., "list":[...]}}; data may
 * also be an array (the list itself). The sendPostEncodeAndResultDecode* and
 * sendFileEncodeAndResultDecode calls get the whole reply text AES encoded as above.
 * Codes: "0000" success; "0001" needs login (not logged in, token invalid or expired);
 * "0002" failed (message shown); "0003" resource removed; "0004" not enough points;
 * "0005" login prompt.
 *
 * <h3>Delivery to the caller's Handler</h3>
 * Success: Message what = the caller's what, obj = the reply text (decoded), arg1 = the caller's
 * arg1 (0 when not given), getData() holds "param1"/"param2" for sendPostEncodeForParams.
 * Failure (no answer, or HTTP status other than 2xx): with the boolean argument true,
 * what = -1 and arg1 = 0 (no network), 404 (request failed) or 500 (time out), as
 * NetRequestFailManager reads it; otherwise what = 0 and obj = " error=" + the error text.
 * A cancelled request (OkHttpUtils.cancelTag(tag)) delivers nothing. The last argument of every
 * call is that tag.
 */
public class HttpUtil {

    public static final String SERVER_PROPERTY = "z92.server";
    private static final String HTTPS = "https://";
    private static final String JSON = "json";
    private static final String SIGN = "sign";
    private static final String FILE = "file";

    /** See the class comment: https://host/path goes to the z92.server base when it is set. */
    public static String toServerUrl(String url) {
        String base = System.getProperty(SERVER_PROPERTY);
        if (base == null || base.isEmpty() || url == null || !url.startsWith(HTTPS)) {
            return url;
        }
        int slash = url.indexOf('/', HTTPS.length());
        String path = slash < 0 ? "/" : url.substring(slash);
        return base.replaceAll("/+$", "") + path;
    }

    // ------------------------------------------------------------------ encrypted POST

    public static void sendPostEncode(String content, String url, Handler handler, int what, Object tag) {
        encoded(content, url, tag).build().execute(new HandlerCallback(handler, what, 0, false, false));
    }

    public static void sendPostEncode(String content, String url, Handler handler, int what, boolean showFail, Object tag) {
        encoded(content, url, tag).build().execute(new HandlerCallback(handler, what, 0, showFail, false));
    }

    public static void sendPostEncode(String content, String url, Handler handler, int what, int arg1, Object tag) {
        encoded(content, url, tag).build().execute(new HandlerCallback(handler, what, arg1, false, false));
    }

    public static void sendPostEncode(String content, String url, Handler handler, int what, int arg1, boolean showFail, Object tag) {
        encoded(content, url, tag).build().execute(new HandlerCallback(handler, what, arg1, showFail, false));
    }

    public static void sendPostEncode(String content, String url, Object tag, StringCallback callback) {
        encoded(content, url, tag).build().execute(callback);
    }

    /** As sendPostEncode; the reply comes back AES encoded and is decoded before delivery. */
    public static void sendPostEncodeAndResultDecode(String content, String url, Handler handler, int what, Object tag) {
        encoded(content, url, tag).build().execute(new HandlerCallback(handler, what, 0, false, true));
    }

    public static void sendPostEncodeAndResultDecode(String content, String url, Handler handler, int what, boolean showFail, Object tag) {
        encoded(content, url, tag).build().execute(new HandlerCallback(handler, what, 0, showFail, true));
    }

    public static void sendPostEncodeAndResultDecode(String content, String url, Handler handler, int what, int arg1, Object tag) {
        encoded(content, url, tag).build().execute(new HandlerCallback(handler, what, arg1, false, true));
    }

    /** As sendPostEncode with this time out (ms) for connect, read and write. */
    public static void sendPostEncodeNoCache(String content, String url, Handler handler, int what, int timeOut, Object tag) {
        encoded(content, url, tag).build().timeOut(timeOut).execute(new HandlerCallback(handler, what, 0, false, false));
    }

    /** As sendPostEncode; param1 and param2 come back in msg.getData(). */
    public static void sendPostEncodeForParams(String content, String url, Handler handler, int what, String param1, String param2, Object tag) {
        HandlerCallback callback = new HandlerCallback(handler, what, 0, false, false);
        callback.data = new Bundle();
        callback.data.putString("param1", param1);
        callback.data.putString("param2", param2);
        encoded(content, url, tag).build().execute(callback);
    }

    /** Encrypted POST whose reply is not used. */
    public static void sendPostEncodeNoResponse(String url, String content) {
        encoded(content, url, null).build().execute(new HandlerCallback(null, 0, 0, false, false));
    }

    // ------------------------------------------------------------------ plain POST

    public static void sendPost(String content, String url, Handler handler, int what, Object tag) {
        plain(content, url, tag).build().execute(new HandlerCallback(handler, what, 0, false, false));
    }

    public static void sendPost(String content, String url, Handler handler, int what, boolean showFail, Object tag) {
        plain(content, url, tag).build().execute(new HandlerCallback(handler, what, 0, showFail, false));
    }

    public static void sendPost(String content, String url, Handler handler, int what, int arg1, Object tag) {
        plain(content, url, tag).build().execute(new HandlerCallback(handler, what, arg1, false, false));
    }

    /** Plain POST whose reply is not used. */
    public static void sendPostNotResponse(String content, String url, Object tag) {
        plain(content, url, tag).build().execute(new HandlerCallback(null, 0, 0, false, false));
    }

    // ------------------------------------------------------------------ GET

    /** url already carries ?json=&lt;URL-encoded JSON&gt;. */
    public static void sendGet(String url, Handler handler, int what, Object tag) {
        new GetRequest(url, tag, null, null, 0, false).build().execute(new HandlerCallback(handler, what, 0, false, false));
    }

    /** As sendGet, never answered from a cache. */
    public static void sendGetNotCache(String url, Handler handler, int what, Object tag) {
        new GetRequest(url, tag, null, null, 0, true).build().execute(new HandlerCallback(handler, what, 0, false, false));
    }

    // ------------------------------------------------------------------ multipart

    public static void sendFileEncode(String content, String url, File file, Handler handler, int what, Object tag) {
        withFile(content, url, file, tag).build().execute(new HandlerCallback(handler, what, 0, false, false));
    }

    public static void sendFileEncode(String content, String url, File file, Object tag, StringCallback callback) {
        withFile(content, url, file, tag).build().execute(callback);
    }

    public static void sendFileEncodeAndResultDecode(String content, String url, File file, Handler handler, int what, Object tag) {
        withFile(content, url, file, tag).build().execute(new HandlerCallback(handler, what, 0, false, true));
    }

    public static void sendFileEncodeByMore(String content, String url, List<UploadFileInfo> files, Handler handler, int what, Object tag) {
        PostFormRequest.Builder builder = encoded(content, url, tag);
        for (UploadFileInfo info : files) {
            builder.addFile(FILE, info.getFileName(), new File(info.getFilePath()));
        }
        builder.build().execute(new HandlerCallback(handler, what, 0, false, false));
    }

    // ------------------------------------------------------------------ download

    /** GET url into the file destPath. */
    public static RequestCall downLoadFile(String url, String destPath, MyFileCallBack callback) {
        return downLoadFile(url, destPath, callback, null);
    }

    public static RequestCall downLoadFile(String url, String destPath, MyFileCallBack callback, Object tag) {
        File dest = new File(destPath);
        callback.setDestFile(dest.getParent(), dest.getName());
        RequestCall call = new GetRequest(url, tag, null, null, 0, false).build();
        call.execute(callback);
        return call;
    }

    // ------------------------------------------------------------------ COS uploads

    /** The COS client (the stand-in uploads to the server; it has no accelerated domain). */
    public static TransferManager getTransferManager(boolean isSpeedUp) {
        return new TransferManager();
    }

    public static void sendFileByOneToQCloud(File file, UploadCallback callback) {
        new FileUploadManager(file, callback).upload();
    }

    public static void sendFileByMoreToQCloud(List<UploadFileInfo> files, UploadCallback callback) {
        new FileUploadManager(files, callback).upload();
    }

    // ------------------------------------------------------------------ internals

    private static PostFormRequest.Builder encoded(String content, String url, Object tag) {
        return OkHttpUtils.post().url(url).tag(tag)
                .addParams(JSON, AESUtil.aesEncode(content))
                .addParams(SIGN, MD5Util.getSign(content, Check.getKey()));
    }

    private static PostFormRequest.Builder plain(String content, String url, Object tag) {
        return OkHttpUtils.post().url(url).tag(tag).addParams(JSON, content);
    }

    private static PostFormRequest.Builder withFile(String content, String url, File file, Object tag) {
        PostFormRequest.Builder builder = encoded(content, url, tag);
        if (file != null) {
            builder.addFile(FILE, file.getName(), file);
        }
        return builder;
    }

    /** 0 = no network, 500 = time out, 404 = any other failure. */
    private static int failKind(Exception e) {
        if (e instanceof SocketTimeoutException) return 500;
        if (e instanceof UnknownHostException || e instanceof ConnectException) return 0;
        return 404;
    }

    /** Hands the reply to the caller's Handler as the class comment describes. */
    private static class HandlerCallback extends StringCallback {
        private final Handler handler;
        private final int what;
        private final int arg1;
        private final boolean showFail;
        private final boolean decode;
        Bundle data;

        HandlerCallback(Handler handler, int what, int arg1, boolean showFail, boolean decode) {
            this.handler = handler;
            this.what = what;
            this.arg1 = arg1;
            this.showFail = showFail;
            this.decode = decode;
        }

        @Override
        public void onResponse(String response, int id) {
            if (handler == null) return;
            String text = decode ? AESUtil.aesDecode(response) : response;
            LogUtil.i(text);
            Message msg = Message.obtain(handler, what, text);
            msg.arg1 = arg1;
            if (data != null) msg.setData(data);
            msg.sendToTarget();
        }

        @Override
        public void onError(Call call, Exception e, int id) {
            LogUtil.e("request failed: " + call.request().url() + " " + e);
            if (handler == null) return;
            if (showFail) {
                Message msg = Message.obtain(handler, -1);
                msg.arg1 = failKind(e);
                msg.sendToTarget();
            } else {
                Message.obtain(handler, 0, " error=" + e.getMessage()).sendToTarget();
            }
        }
    }
}
