package com.melnelix.z92waiyu.show;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melnelix.z92waiyu.AppTestCase;
import com.melnelix.z92waiyu.IndexActivity;
import com.melnelix.z92waiyu.fragment.DubFragment;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** What the show-area job tests share: finding what a screen shows, tapping it, seeing where it leads. */
abstract class ShowTestCase extends AppTestCase {

    /** The dubbing page of the home screen's Show tab, which the home screen opens on. */
    static DubFragment feed(IndexActivity home) {
        return (DubFragment) home.showFragment.getChildFragmentManager().getFragments().get(0);
    }

    /** Clicks the view id of the screen and lets the app answer. */
    static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
        settle();
    }

    /** The first visible text view under root that shows text, or null. */
    static TextView shown(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return (TextView) root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            TextView found = shown(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Taps what shows text on the screen: the text itself or the nearest clickable view holding it. */
    static void press(Activity screen, String text) {
        View view = shown(screen.getWindow().getDecorView(), text);
        assertNotNull("nothing shows " + text + " in\n" + texts(screen), view);
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        settle();
    }

    /** The row of a list (RecyclerView or list view) under root whose texts include a line text, or null. */
    static View rowShowing(View root, String text) {
        if (root.getVisibility() != View.VISIBLE || !(root instanceof ViewGroup)) {
            return null;
        }
        ViewGroup group = (ViewGroup) root;
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            boolean isList = group instanceof RecyclerView || group instanceof AdapterView;
            if (isList && ("\n" + texts(child)).contains("\n" + text + "\n")) {
                return child;
            }
            View row = rowShowing(child, text);
            if (row != null) {
                return row;
            }
        }
        return null;
    }

    static View rowShowing(Activity screen, String text) {
        View row = rowShowing(screen.getWindow().getDecorView(), text);
        assertNotNull("no row shows " + text + " in\n" + texts(screen), row);
        return row;
    }

    /** Taps the list row of the screen that shows text, as the user's finger would. */
    static void tapRow(Activity screen, String text) {
        View row = rowShowing(screen, text);
        if (row.getParent() instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) row.getParent();
            int position = list.getPositionForView(row);
            list.performItemClick(row, position, list.getItemIdAtPosition(position));
        } else {
            row.performClick();
        }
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
