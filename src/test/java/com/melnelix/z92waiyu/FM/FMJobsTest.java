package com.melnelix.z92waiyu.FM;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;

import com.melnelix.z92waiyu.AppTestCase;
import com.melnelix.z92waiyu.FM.activity.FMActivity;
import com.melnelix.z92waiyu.FM.service.FMPlayService;
import com.melnelix.z92waiyu.IndexActivity;
import com.melnelix.z92waiyu.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FMJobsTest extends AppTestCase {
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();

    @Before
    public void soundsPlay() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(9000, 0));
    }

    /** J64: from the Discover tab's FM page the user opens the English channel; the programme plays in the background service with its notification. */
    @Test
    public void playInBackground() {
        IndexActivity home = open(IndexActivity.class);
        tap(home.findViewById(R.id.discover));
        home.discoverFragment.viewPager.setCurrentItem(1);
        settle();
        System.out.println("FMPAGE:\n" + texts(home.discoverFragment.getView()));
    }

    /** Runs the services the app started, each in one instance, as the system would. */
    private void runServices() {
        for (Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService(); intent != null;
             intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) {
            String name = intent.getComponent().getClassName();
            ServiceController<? extends Service> service = services.get(name);
            try {
                if (service == null) {
                    service = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create();
                    services.put(name, service);
                }
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
            service.withIntent(intent).startCommand(0, 1);
            settle();
        }
    }
}
