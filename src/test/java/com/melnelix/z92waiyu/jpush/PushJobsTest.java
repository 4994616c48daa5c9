package com.melnelix.z92waiyu.jpush;

import android.app.Application;
import android.content.Intent;

import com.melnelix.z92waiyu.AppTestCase;
import com.melnelix.z92waiyu.IndexActivity;
import com.melnelix.z92waiyu.elective.activity.CourseIntroduceActivity;
import com.melnelix.z92waiyu.show.activity.InformationDetailsActivity;
import com.melnelix.z92waiyu.show.activity.UserDubVideoDetailActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import cn.jpush.android.api.NotificationMessage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PushJobsTest extends AppTestCase {

    /** Tapping a push about a dub opens that dub's page, in a new task, marked as opened from a push. */
    @Test
    public void tappingADubPushOpensTheDub() {
        Intent opened = tapPush("{\"type\":\"userDub\",\"id\":\"1\"}");
        assertEquals(UserDubVideoDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("1", opened.getStringExtra("DUB_ID"));
        assertTrue(opened.getBooleanExtra("isPush", false));
        assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    /** A course push opens the course, a news push the article, any other type the home screen. */
    @Test
    public void pushTypesOpenTheirScreens() {
        Intent course = tapPush("{\"type\":\"course\",\"id\":\"7\"}");
        assertEquals(CourseIntroduceActivity.class.getName(), course.getComponent().getClassName());
        assertEquals("7", course.getStringExtra("courseid"));
        Intent news = tapPush("{\"type\":\"news\",\"id\":\"12\"}");
        assertEquals(InformationDetailsActivity.class.getName(), news.getComponent().getClassName());
        assertEquals(12, news.getIntExtra("newsId", 0));
        assertEquals(IndexActivity.class.getName(), tapPush("{\"type\":\"sale\"}").getComponent().getClassName());
        assertEquals(IndexActivity.class.getName(), tapPush("{\"id\":\"3\"}").getComponent().getClassName());
    }

    /** A push without extras, or whose extras are not JSON, opens nothing. */
    @Test
    public void pushWithoutUsableExtrasOpensNothing() {
        assertNull(tapPush(""));
        assertNull(tapPush("type=course"));
    }

    /** The receiver's tap handling with the given extras; the screen it started, or null. */
    private static Intent tapPush(String extras) {
        Application app = RuntimeEnvironment.getApplication();
        NotificationMessage message = new NotificationMessage();
        message.notificationExtras = extras;
        new MyJPushReceiver().onNotifyMessageOpened(app, message);
        return shadowOf(app).getNextStartedActivity();
    }
}
