/*
 * Robolectric tests of a news article reached from a tapped push notification, and of its share
 * button.
 */
package com.melnelix.z92waiyu.jpush;

import android.content.Intent;

import com.melnelix.z92waiyu.AppTestCase;
import com.melnelix.z92waiyu.IndexActivity;
import com.melnelix.z92waiyu.show.activity.InformationDetailsActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import cn.jpush.android.api.NotificationMessage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NewsJobsTest extends AppTestCase {

    /** Tapping a news notification opens the article from the server; going back leads to the home screen. */
    @Test
    public void readNewsFromPush() throws Exception {
        NotificationMessage message = new NotificationMessage();
        // The extras are JSON naming the type and id, the shape the receiver reads when a
        // notification is opened.
        message.notificationExtras = "{\"type\":\"news\",\"id\":\"1\"}";
        new MyJPushReceiver().onNotifyMessageOpened(RuntimeEnvironment.getApplication(), message);
        // The receiver starts the article itself; the started intent is captured from the
        // application and then launched for real.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        InformationDetailsActivity news = open(InformationDetailsActivity.class, intent);
        String page = shadowOf(news.webView).getLastLoadedUrl();
        // The URL the web view was told to load is fetched, so the check reads the HTML actually
        // served rather than the view.
        try (InputStream in = new URL(page).openStream()) {
            String html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(html, html.contains("新功能上线 New features") && html.contains("合作配音上线啦"));
        }
        // Going back from an article opened by a push starts the home screen and closes the
        // article.
        news.onBackPressed();
        assertEquals(IndexActivity.class.getName(), shadowOf(news).getNextStartedActivity().getComponent().getClassName());
        assertTrue(news.isFinishing());
    }

    /** On an article the user taps share: the article's share sheet opens. */
    @Test
    public void shareNews() {
        InformationDetailsActivity news = open(InformationDetailsActivity.class,
                InformationDetailsActivity.newIntent(RuntimeEnvironment.getApplication(), 1, false));
        tap(news.container);
        assertTrue(texts(topDialog()), texts(topDialog()).contains("分享到\n微信"));
    }
}
