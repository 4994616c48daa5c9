package api;

import com.melnelix.z92waiyu.utils.GeneralUtils;
import com.melnelix.z92waiyu.utils.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import json.JsonUtils;

/**
 * One JSON object used both ways with the server (the protocol is described at the top of
 * com.melnelix.z92waiyu.utils.HttpUtil).
 * <p>
 * Request: new ApiResponse(), put the fields, then pass its JSON text (build(), toJson(), ... all
 * give the same text) to HttpUtil. putList/setList/putRuleList put a list under the key "list".
 * <p>
 * Reply: new ApiResponse(replyText) reads the envelope
 * {"code":"0000","message":"...","data":{... fields ..., "list":[...]}}.
 * getCode() (= getStatus/getState/getStatusCode) is "code"; getMessage() is "message"; getData()
 * is "data"; getList() is data.list, or data itself when data is an array; get(key) and the other
 * field readers read data[key], or the top level when data is not an object. A reader with a
 * default returns the default when the field is missing and converts the value to the default's
 * type (GeneralUtils.getV).
 */
@SuppressWarnings({"unchecked", "unused", "rawtypes"})
public class ApiResponse {

    /** Envelope codes: every name below is one of these six values. */
    private static final String OK = "0000";
    private static final String LOGIN = "0001";
    private static final String FAILED = "0002";
    private static final String GONE = "0003";
    private static final String NO_POINTS = "0004";
    private static final String PROMPT = "0005";

    // 成功
    public static final String SUCCESS = OK, SUCCESS_CODE = OK, CODE_SUCCESS = OK, CODE_OK = OK,
            STATUS_SUCCESS = OK, RESULT_OK = OK, RESULT_CODE_NORMAL = OK, successCode = OK;
    // 未登录、token 失效或登录过期：需要重新登录
    public static final String NEED_LOGIN = LOGIN, CODE_NOT_LOGIN = LOGIN, NOT_LOGIN_CODE = LOGIN,
            CODE_NEED_LOGIN = LOGIN, LOGIN_REQUIRED_CODE = LOGIN, NOT_LOGIN = LOGIN,
            CODE_NOT_LOGGED_IN = LOGIN, LOGIN_REQUIRED = LOGIN, CODE_LOGIN = LOGIN,
            STATUS_NOT_LOGIN = LOGIN, RESULT_LOGIN_REQUIRED = LOGIN, NOT_LOGGED_IN = LOGIN,
            NO_LOGIN_CODE = LOGIN, LOGIN_CODE = LOGIN, CODE_RELOGIN = LOGIN,
            CODE_LOGIN_REQUIRED = LOGIN, CODE_WARNING = LOGIN,
            TOKEN_INVALID = LOGIN, LOGIN_EXPIRED_CODE = LOGIN, TOKEN_INVALID_CODE = LOGIN,
            TOKEN_EXPIRED = LOGIN, CODE_LOGIN_EXPIRED = LOGIN, TOKEN_EXPIRED_CODE = LOGIN,
            STATUS_TOKEN_EXPIRED = LOGIN, RESULT_CODE_SESSION_TIMEOUT = LOGIN, LOGIN_EXPIRED = LOGIN,
            STATUS_LOGIN_INVALID = LOGIN, STATUS_LOGIN_EXPIRED = LOGIN, LOGIN_INVALID_CODE = LOGIN,
            EXPIRED_CODE = LOGIN, CODE_TOKEN_INVALID = LOGIN, CODE_EXPIRED = LOGIN,
            CODE_LOGIN_OUT = LOGIN, TOKEN_ERROR = LOGIN;
    // 请求失败（服务器错误），message 为提示文字
    public static final String ERROR_CODE = FAILED, CODE_FAILED = FAILED;
    // 资源不存在或已下架
    public static final String CODE_NO_RESOURCES = GONE, CODE_INVALID = GONE;
    // 积分不足
    public static final String CODE_NO_INTEGRAL = NO_POINTS, STATUS_NO_INTEGRAL = NO_POINTS,
            CODE_REWARD = NO_POINTS;
    // 登录时的提示（显示固定提示文字）
    public static final String PROMPT_CODE = PROMPT;

    private static final String KEY_CODE = "code";
    private static final String KEY_MESSAGE = "message";
    private static final String KEY_DATA = "data";
    private static final String KEY_LIST = "list";

    private final Map<String, Object> root;

    public ApiResponse() {
        root = new LinkedHashMap<>();
    }

    public ApiResponse(String json) {
        Map<String, Object> map = JsonUtils.toMap(json);
        root = map == null ? new LinkedHashMap<>() : map;
    }

    public ApiResponse(Object json) {
        this(json == null ? null : json.toString());
    }

    // ---------------------------------------------------------------- request side

    public ApiResponse put(String key, Object value) {
        root.put(key, value);
        return this;
    }

    public ApiResponse putInt(String key, Object value) { return put(key, value); }
    public ApiResponse putString(String key, Object value) { return put(key, value); }
    public ApiResponse putParam(String key, Object value) { return put(key, value); }
    public ApiResponse putIntParam(String key, Object value) { return put(key, value); }
    public ApiResponse putNumber(String key, Object value) { return put(key, value); }
    public ApiResponse putData(String key, Object value) { return put(key, value); }
    public ApiResponse putPaging(String key, Object value) { return put(key, value); }
    public ApiResponse putPageParam(String key, Object value) { return put(key, value); }
    public ApiResponse add(String key, Object value) { return put(key, value); }
    public ApiResponse addInt(String key, Object value) { return put(key, value); }
    public ApiResponse addField(String key, Object value) { return put(key, value); }
    public ApiResponse addParam(String key, Object value) { return put(key, value); }
    public ApiResponse addIntParam(String key, Object value) { return put(key, value); }

    public ApiResponse putList(List<?> list) { return put(KEY_LIST, list); }
    public ApiResponse setList(List<?> list) { return put(KEY_LIST, list); }
    public ApiResponse putRuleList(List<?> list) { return put(KEY_LIST, list); }

    /** The JSON text that HttpUtil sends (HttpUtil does the encryption). */
    public String toJsonString() {
        return JsonUtils.toJson(root);
    }

    public String build() { return toJsonString(); }
    public String buildParams() { return toJsonString(); }
    public String buildBody() { return toJsonString(); }
    public String buildRequest() { return toJsonString(); }
    public String toJson() { return toJsonString(); }
    public String toEncodedString() { return toJsonString(); }
    public String toEncodedParams() { return toJsonString(); }
    public String getEncodedBody() { return toJsonString(); }
    public String encode() { return toJsonString(); }
    public String serialize() { return toJsonString(); }
    public String toParams() { return toJsonString(); }
    public String getParams() { return toJsonString(); }
    public String toBody() { return toJsonString(); }
    public String toPostBody() { return toJsonString(); }
    public String toRequestBody() { return toJsonString(); }
    public String toRequestString() { return toJsonString(); }
    public String toRequestParams() { return toJsonString(); }
    public String toQueryString() { return toJsonString(); }
    public String toUrlParams() { return toJsonString(); }

    @Override
    public String toString() {
        return toJsonString();
    }

    // ---------------------------------------------------------------- reply side: envelope

    public String getCode() {
        Object code = root.get(KEY_CODE);
        return code == null ? null : code.toString();
    }

    public String getStatus() { return getCode(); }
    public String getState() { return getCode(); }
    public String getStatusCode() { return getCode(); }

    public String getMessage() {
        Object message = root.get(KEY_MESSAGE);
        return message == null ? "" : message.toString();
    }

    public String getMsg() { return getMessage(); }

    /** Logs the envelope (test screen). */
    public void handle() {
        LogUtil.i("code=" + getCode() + ", message=" + getMessage());
    }

    /** "data": an object (Map) or an array (List), null when absent. */
    public <T> T getData() {
        return (T) root.get(KEY_DATA);
    }

    public HashMap<String, Object> getDataMap() {
        Object data = root.get(KEY_DATA);
        return data instanceof HashMap ? (HashMap<String, Object>) data : null;
    }

    // ---------------------------------------------------------------- reply side: fields

    /** The object the field readers read: data when it is an object, else the top level. */
    private Map<String, Object> fields() {
        Object data = root.get(KEY_DATA);
        return data instanceof Map ? (Map<String, Object>) data : root;
    }

    public <T> T get(String key) {
        return (T) fields().get(key);
    }

    public <T> T get(String key, T def) {
        return GeneralUtils.getV(fields(), key, def);
    }

    public <T> T getValue(String key) { return get(key); }
    public <T> T getField(String key) { return get(key); }
    public <T> T getObject(String key) { return get(key); }
    public <T> T getInteger(String key) { return get(key); }
    public <T> T getRaw(String key) { return get(key); }
    public <T> T getTotalRows(String key) { return get(key); }
    public <T> T getData(String key) { return get(key); }

    public <T> T getValue(String key, T def) { return get(key, def); }
    public <T> T getField(String key, T def) { return get(key, def); }
    public <T> T getString(String key, T def) { return get(key, def); }
    public <T> T getInt(String key, T def) { return get(key, def); }
    public <T> T getOrDefault(String key, T def) { return get(key, def); }
    public <T> T getValueOrDefault(String key, T def) { return get(key, def); }
    public <T> T getTypedOrDefault(String key, T def) { return get(key, def); }
    public <T> T getObjectOrDefault(String key, T def) { return get(key, def); }

    // ---------------------------------------------------------------- reply side: lists

    /**
     * The default list: data.list, or data when data is an array; null when there is none. The
     * rows are maps (objects) or plain values; callers take the list as the type they need.
     */
    public ArrayList getList() {
        Object data = root.get(KEY_DATA);
        if (data instanceof List) return (ArrayList) data;
        return getList(KEY_LIST);
    }

    /** The list stored under key (see get). */
    public ArrayList getList(String key) {
        Object list = fields().get(key);
        if (list == null && fields() != root) list = root.get(key);
        return list instanceof List ? (ArrayList) list : null;
    }

    public ArrayList getDataList() { return getList(); }
    public ArrayList getItemList() { return getList(); }
    public ArrayList getPageList() { return getList(); }
    public ArrayList getMapList(String key) { return getList(key); }
}
