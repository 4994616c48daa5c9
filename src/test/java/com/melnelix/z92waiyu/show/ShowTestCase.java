package com.melnelix.z92waiyu.show;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.melnelix.z92waiyu.AppTestCase;

import static org.robolectric.Shadows.shadowOf;

/** What the show-area job tests share: clicking what a screen shows and seeing where it leads. */
abstract class ShowTestCase extends AppTestCase {

    /** Clicks the view id of the screen and lets the app answer. */
    static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
        settle();
    }

    /** Lays out every row of the list, so that they all show. */
    static RecyclerView showAll(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        list.layout(0, 0, list.getMeasuredWidth(), Math.max(list.getMeasuredHeight(), 20000));
        return list;
    }

    /** The class name of the screen that from started last (left for next to open). */
    static String started(Activity from) {
        Intent intent = shadowOf(from).peekNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }
}
