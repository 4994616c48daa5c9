// Stand-in for Tencent IM SDK V2TIM (com.tencent.imsdk.v2), not served: a client of the IM service of the app's server replacement, only the members this app calls.
package com.tencent.imsdk.v2;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Entry of the SDK. The IM service is the server named by the system property z92.server: each
 * call is a POST of {"userID": the signed-in user, ...} to {z92.server}/im/{action}, one at a time
 * in call order, its callback run on the main thread. Login accepts any user id (the signature is
 * not checked). While a user is signed in, the SDK asks the server every second (and after each
 * change of its own) for what others changed: new and revoked messages go to the advanced message
 * listeners, changed conversations to the conversation listeners, on the main thread.
 */
public class V2TIMManager {
    public static final int V2TIM_STATUS_LOGINED = 1;
    public static final int V2TIM_STATUS_LOGOUT = 3;

    static final int ERR_INVALID_PARAMETERS = 6017;
    static final int ERR_SDK_NOT_LOGGED_IN = 6014;
    static final int ERR_NETWORK = 6012;
    private static final long POLL_MS = 1000;

    private static final V2TIMManager INSTANCE = new V2TIMManager();
    private static final V2TIMMessageManager MESSAGE_MANAGER = new V2TIMMessageManager();
    private static final V2TIMConversationManager CONVERSATION_MANAGER = new V2TIMConversationManager();
    private static final V2TIMGroupManager GROUP_MANAGER = new V2TIMGroupManager();
    private static final ExecutorService NETWORK = Executors.newSingleThreadExecutor(task -> {
        Thread thread = new Thread(task, "V2TIM");
        thread.setDaemon(true);
        return thread;
    });
    private static Handler mainHandler;

    private volatile String loginUser;
    /** The server's change number up to which the signed-in user has been told. */
    private long since;
    /** The conversations as last told to the listeners, by id. */
    private final Map<String, String> told = new HashMap<>();
    private final Runnable poll = this::poll;

    /** What a call does with the data of the server's reply, on the main thread. */
    interface Reply {
        void on(Object data) throws JSONException;
    }

    /** Where a call reports failure. */
    interface Failure {
        void on(int code, String desc);
    }

    public static V2TIMManager getInstance() {
        return INSTANCE;
    }

    public static V2TIMMessageManager getMessageManager() {
        return MESSAGE_MANAGER;
    }

    public static V2TIMConversationManager getConversationManager() {
        return CONVERSATION_MANAGER;
    }

    public static V2TIMGroupManager getGroupManager() {
        return GROUP_MANAGER;
    }

    public void login(String userID, String userSig, V2TIMCallback callback) {
        if (TextUtils.isEmpty(userID)) {
            error(callback, ERR_INVALID_PARAMETERS, "userID is empty");
            return;
        }
        loginUser = userID;
        ask("login", new JSONObject(), (code, desc) -> {
            if (userID.equals(loginUser)) loginUser = null;
            if (callback != null) callback.onError(code, desc);
        }, data -> {
            if (userID.equals(loginUser)) {
                since = ((JSONObject) data).getLong("seq");
                told.clear();
                pollSoon();
            }
            if (callback != null) callback.onSuccess();
        });
    }

    public void logout(V2TIMCallback callback) {
        loginUser = null;
        main().removeCallbacks(poll);
        success(callback);
    }

    public int getLoginStatus() {
        return loginUser == null ? V2TIM_STATUS_LOGOUT : V2TIM_STATUS_LOGINED;
    }

    public String getLoginUser() {
        return loginUser;
    }

    public void getUsersInfo(List<String> userIDList, V2TIMValueCallback<List<V2TIMUserFullInfo>> callback) {
        ask("usersInfo", params("userIDList", new JSONArray(userIDList)), callback, data -> {
            List<V2TIMUserFullInfo> users = new ArrayList<>();
            for (int i = 0; i < ((JSONArray) data).length(); i++) users.add(new V2TIMUserFullInfo(((JSONArray) data).getJSONObject(i)));
            if (callback != null) callback.onSuccess(users);
        });
    }

    /** Sets the fields of the signed-in user's profile that info has. */
    public void setSelfInfo(V2TIMUserFullInfo info, V2TIMCallback callback) {
        if (requireLogin(callback) == null) return;
        ask("setSelfInfo", info.toJson(), callback, data -> changed(callback));
    }

    /** The signed-in user, or null after reporting "not logged in" through the callback. */
    static String requireLogin(V2TIMCallback callback) {
        String user = INSTANCE.loginUser;
        if (user == null) error(callback, ERR_SDK_NOT_LOGGED_IN, "not logged in");
        return user;
    }

    static String requireLogin(V2TIMValueCallback<?> callback) {
        String user = INSTANCE.loginUser;
        if (user == null) error(callback, ERR_SDK_NOT_LOGGED_IN, "not logged in");
        return user;
    }

    static JSONObject params(Object... namesAndValues) {
        JSONObject json = new JSONObject();
        try {
            for (int i = 0; i < namesAndValues.length; i += 2) json.put((String) namesAndValues[i], namesAndValues[i + 1]);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return json;
    }

    static void ask(String action, JSONObject params, V2TIMCallback callback, Reply reply) {
        ask(action, params, (code, desc) -> {
            if (callback != null) callback.onError(code, desc);
        }, reply);
    }

    static void ask(String action, JSONObject params, V2TIMValueCallback<?> callback, Reply reply) {
        ask(action, params, (code, desc) -> {
            if (callback != null) callback.onError(code, desc);
        }, reply);
    }

    /** Sends params (with the signed-in user, as of now) to the server's action; failure or reply follow on the main thread. */
    static void ask(String action, JSONObject params, Failure failure, Reply reply) {
        String body;
        try {
            if (!params.has("userID")) params.put("userID", INSTANCE.loginUser);
            body = "json=" + URLEncoder.encode(params.toString(), "UTF-8");
        } catch (JSONException | IOException e) {
            post(() -> failure.on(ERR_INVALID_PARAMETERS, e.toString()));
            return;
        }
        String base = System.getProperty("z92.server");
        NETWORK.execute(() -> {
            JSONObject answer;
            try {
                if (TextUtils.isEmpty(base)) throw new IOException("system property z92.server is not set");
                answer = new JSONObject(exchange(base.replaceAll("/+$", "") + "/im/" + action, body));
            } catch (IOException | JSONException e) {
                post(() -> failure.on(ERR_NETWORK, "IM service: " + e));
                return;
            }
            post(() -> {
                int code = answer.optInt("code", ERR_NETWORK);
                if (code != 0) {
                    failure.on(code, answer.optString("desc"));
                    return;
                }
                try {
                    reply.on(answer.opt("data"));
                } catch (JSONException e) {
                    failure.on(ERR_NETWORK, "IM service: " + e);
                }
            });
        });
    }

    private static String exchange(String url, String body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) throw new IOException("HTTP " + connection.getResponseCode());
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) bytes.write(buffer, 0, n);
                return bytes.toString("UTF-8");
            }
        } finally {
            connection.disconnect();
        }
    }

    /** A change of the signed-in user's own went through: the callback hears it, and the listeners soon. */
    static void changed(V2TIMCallback callback) {
        if (callback != null) callback.onSuccess();
        INSTANCE.pollSoon();
    }

    private void pollSoon() {
        main().removeCallbacks(poll);
        main().post(poll);
    }

    private void poll() {
        String me = loginUser;
        if (me == null) return;
        ask("poll", params("since", since), (code, desc) -> {
            if (me.equals(loginUser)) main().postDelayed(poll, POLL_MS);
        }, data -> {
            if (!me.equals(loginUser)) return;
            main().removeCallbacks(poll);
            main().postDelayed(poll, POLL_MS);
            JSONObject changes = (JSONObject) data;
            long from = since;
            since = Math.max(since, changes.getLong("seq"));
            JSONArray messages = changes.getJSONArray("messages");
            for (int i = 0; i < messages.length(); i++) {
                V2TIMMessage message = new V2TIMMessage(messages.getJSONObject(i));
                if (message.changeSeq > from) MESSAGE_MANAGER.received(message);
            }
            List<V2TIMConversation> changed = new ArrayList<>();
            JSONArray conversations = changes.getJSONArray("conversations");
            for (int i = 0; i < conversations.length(); i++) {
                JSONObject conversation = conversations.getJSONObject(i);
                String id = conversation.getString("conversationID");
                if (!conversation.toString().equals(told.put(id, conversation.toString()))) changed.add(new V2TIMConversation(conversation));
            }
            if (!changed.isEmpty()) CONVERSATION_MANAGER.changed(changed);
        });
    }

    private static synchronized Handler main() {
        if (mainHandler == null) mainHandler = new Handler(Looper.getMainLooper());
        return mainHandler;
    }

    static void post(Runnable task) {
        main().post(task);
    }

    static void success(V2TIMCallback callback) {
        if (callback != null) post(callback::onSuccess);
    }

    static <T> void success(V2TIMValueCallback<T> callback, T value) {
        if (callback != null) post(() -> callback.onSuccess(value));
    }

    static void error(V2TIMCallback callback, int code, String desc) {
        if (callback != null) post(() -> callback.onError(code, desc));
    }

    static void error(V2TIMValueCallback<?> callback, int code, String desc) {
        if (callback != null) post(() -> callback.onError(code, desc));
    }

    /** A text member of json, null when it is missing or null. */
    static String text(JSONObject json, String name) {
        return json.isNull(name) ? null : json.optString(name);
    }
}
