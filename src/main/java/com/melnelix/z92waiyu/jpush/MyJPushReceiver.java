/*
 * Handles JPush callbacks for this app. When a user taps a notification, the notification's extras
 * are parsed as JSON and the matching screen is opened. Tag and alias operation results are logged
 * and then handed to the shared TagAliasHelper singleton. Each screen started from here gets
 * CLEAR_TOP and NEW_TASK flags, because NEW_TASK is needed when starting an activity from a
 * context that is not an activity.
 */
package com.melnelix.z92waiyu.jpush;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import cn.jpush.android.api.JPushMessage;
import cn.jpush.android.api.NotificationMessage;
import cn.jpush.android.service.JPushMessageReceiver;

import com.melnelix.z92waiyu.IndexActivity;
import com.melnelix.z92waiyu.elective.activity.CourseIntroduceActivity;
import com.melnelix.z92waiyu.show.activity.InformationDetailsActivity;
import com.melnelix.z92waiyu.show.activity.UserDubVideoDetailActivity;
import com.melnelix.z92waiyu.utils.LogUtil;

import push.TagAliasHelper;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class MyJPushReceiver extends JPushMessageReceiver {

    //极光推送收到通知点击事件
    @Override
    public void onNotifyMessageOpened(Context context, NotificationMessage message) {
        // Extras arrive as a JSON string; a null or empty value means there is nothing to route,
        // so the tap is ignored and no screen opens.
        String msg = message.notificationExtras;
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        LogUtil.i("极光推送收到新推送:" + msg);
        try {
            JSONObject jsonObject = new JSONObject(msg);
            // Every key is scanned but only "type" and "id" are kept; either stays "" when absent,
            // e.g. {"type":"course","id":"12"} opens the course screen with id "12".
            Iterator<String> iterator = jsonObject.keys();
            String type = "";
            String id = "";
            while (iterator.hasNext()) {
                String jsonKey = iterator.next();
                if (jsonKey.equals("type")) {
                    type = jsonObject.optString(jsonKey);
                }
                if (jsonKey.equals("id")) {
                    id = jsonObject.optString("id");
                }
            }
            // Known types open their detail screens; any other value, including a missing type,
            // falls back to the main index screen.
            if (type.equals("course")) {
                Intent intent = CourseIntroduceActivity.createIntent(context, id, true);
                LogUtil.i("MyReceiver_tab", "type=course");
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } else if (type.equals("news")) {
                // The news screen takes a numeric id, so the string id is parsed to an int here.
                Intent intent = InformationDetailsActivity.newIntent(context, Integer.parseInt(id), true);
                LogUtil.i("MyReceiver_tab", "type=news");
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } else if (type.equals("userDub")) {
                Intent intent = UserDubVideoDetailActivity.createPushIntent(context, id, true);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                LogUtil.i("MyReceiver_tab", "type=userDub");
                context.startActivity(intent);
            } else {
                Intent intent = new Intent(context, IndexActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        } catch (JSONException e) {
            // Malformed extras only log an error and no screen is opened.
            LogUtil.e("JPush", "Get message extra JSON error!");
        }
    }

    /**
     * The three operator callbacks share one pattern: log the raw JPushMessage, then pass it to
     * the helper singleton for alias, tag or tag-check handling.
     */
    @Override
    public void onAliasOperatorResult(Context context, JPushMessage jPushMessage) {
        LogUtil.i("JPush", "[onAliasOperatorResult] " + jPushMessage);
        TagAliasHelper.getInstance().handleAliasResult(context, jPushMessage);
    }

    @Override
    public void onTagOperatorResult(Context context, JPushMessage jPushMessage) {
        LogUtil.i("JPush", "[onTagOperatorResult] " + jPushMessage);
        TagAliasHelper.getInstance().handleTagResult(context, jPushMessage);
    }

    @Override
    public void onCheckTagOperatorResult(Context context, JPushMessage jPushMessage) {
        LogUtil.i("JPush", "[onCheckTagOperatorResult] " + jPushMessage);
        TagAliasHelper.getInstance().handleCheckTagResult(context, jPushMessage);
    }

}
