package com.melnelix.z92waiyu.show;

import android.app.Activity;
import android.content.Intent;

import com.melnelix.z92waiyu.AppTestCase;
import com.melnelix.z92waiyu.IndexActivity;
import com.melnelix.z92waiyu.fragment.DubFragment;

import static org.robolectric.Shadows.shadowOf;

/** What the show-area job tests share: the home feed, and where a tap led. */
abstract class ShowTestCase extends AppTestCase {

    /** The dubbing page of the home screen's Show tab, which the home screen opens on. */
    static DubFragment feed(IndexActivity home) {
        return (DubFragment) home.showFragment.getChildFragmentManager().getFragments().get(0);
    }

    /** The class name of the screen that from started last (left for next to open). */
    static String started(Activity from) {
        Intent intent = shadowOf(from).peekNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }
}
