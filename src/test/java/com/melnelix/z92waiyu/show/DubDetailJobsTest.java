package com.melnelix.z92waiyu.show;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.melnelix.z92waiyu.AppTestCase;
import com.melnelix.z92waiyu.IndexActivity;
import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.show.activity.UserDubVideoDetailActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;

import static org.robolectric.Shadows.shadowOf;

public class DubDetailJobsTest extends AppTestCase {

    private static Activity dub(String dubId) {
        return open(UserDubVideoDetailActivity.class, UserDubVideoDetailActivity.createIntent(RuntimeEnvironment.getApplication(), dubId));
    }

    @Test
    public void comment() {
        login();
        Activity dub = dub("1");
        dub.findViewById(R.id.commentBar).performClick();
        settle();
        ((EditText) topDialog().findViewById(R.id.et_content)).setText("配得真好!");
        topDialog().findViewById(R.id.tv_send).performClick();
        settle();
        System.out.println("DUB " + texts(dub) + ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void download() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_AUDIO);
        login();
        Activity dub = dub("1");
        tapText(dub.getWindow().getDecorView(), "下载");
        System.out.println("DIALOG " + texts(topDialog()));
        topDialog().findViewById(R.id.btn_right).performClick();
        settle();
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        System.out.println("SERVICE " + service + " " + (service == null ? "" : service.getExtras()) + ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void recommend() {
        StubServer.store().rows("privileges").get(0).put("isQualified", "0");
        login();
        open(IndexActivity.class);
        Activity dub = dub("1");
        System.out.println("DUB " + texts(dub));
        tapText(dub.getWindow().getDecorView(), "推荐");
        System.out.println("DIALOG " + texts(topDialog()));
        topDialog().findViewById(R.id.btn_right).performClick();
        settle();
        System.out.println("ROWS " + StubServer.store().rows("hotDubAudits") + ShadowToast.getTextOfLatestToast());
    }
}
