package com.melnelix.z92waiyu.show;

import com.melnelix.z92waiyu.show.activity.MasterShowTimeActivity;
import com.melnelix.z92waiyu.show.activity.UserDubListActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class PlazaJobsTest extends ShowTestCase {

    @Test
    public void probe() {
        login();
        MasterShowTimeActivity m = open(MasterShowTimeActivity.class);
        System.out.println("PROBE>>\n" + texts(m) + "<<PROBE");
        m.viewPager.setCurrentItem(1);
        settle();
        System.out.println("PROBE>>\n" + texts(m) + "<<PROBE");
        for (int t : new int[]{0, 2}) {
            UserDubListActivity u = open(UserDubListActivity.class, UserDubListActivity.newIntent(RuntimeEnvironment.getApplication(), t));
            System.out.println("PROBE>>\n" + texts(u) + "<<PROBE");
        }
    }
}
