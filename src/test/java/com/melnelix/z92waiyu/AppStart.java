/*
 * Drives one launch from the welcome screen to the home screen inside a single test. After each
 * action, settle lets the main looper and the stub server catch up, and next swaps the current
 * activity for whichever one it launched. At every stage, say walks the visible view tree and
 * prints its texts, and save renders the last screen to a PNG. The server must be running, with
 * its address in the system property, before the first activity is built.
 */
package com.melnelix.z92waiyu;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.melnelix.z92waiyu.welcome.activity.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import server.StubServer;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start (README): the server stand-in, then the app under Robolectric from MyApplication and the
 * launcher activity, as a new user: agree to the terms, swipe through the guide, skip login, to the
 * home screen; prints what each screen shows and saves the home screen as target/start-screen.png.
 * Run: mvn -B test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        // The port StubServer returns, not the 0 passed in, goes into the address the app reads
        // from z92.server.
        int port = StubServer.start(0);
        System.setProperty("z92.server", "http://127.0.0.1:" + port);
        // setup creates, starts and resumes the activity, so its layout and the agreement dialog
        // exist before settle runs.
        Activity screen = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        settle();
        say("launcher", screen);
        // first run: the agreement dialog, which the new user accepts
        View agree = ((WelcomeActivity) screen).userAgreementDialog.getView().findViewById(R.id.tv_ok);
        agree.performClick();
        settle();
        // Accepting starts another activity, so the test follows the started intent rather than
        // staying on the welcome screen.
        screen = next(screen);
        say("after the agreement", screen);
        // the guide: swiped to its last page, which offers login, register or skip
        View content = screen.findViewById(android.R.id.content);
        // Only the first child of the content frame is checked for a pager; any other layout skips
        // the swiping.
        View pager = content instanceof ViewGroup ? ((ViewGroup) content).getChildAt(0) : null;
        if (pager instanceof ViewPager) {
            ViewPager guide = (ViewPager) pager;
            // The pager opens on page 0, so with three pages this moves to 1 and then 2, the last,
            // settling after each change.
            for (int page = 1; page < guide.getAdapter().getCount(); page++) {
                guide.setCurrentItem(page);
                settle();
            }
        }
        // With no skip view the test stays on the current screen.
        View skip = screen.findViewById(R.id.login_fragment_skip);
        if (skip != null) {
            skip.performClick();
            settle();
            screen = next(screen);
        }
        say("home", screen);
        save(screen, new File("target/start-screen.png"));
        StubServer.stop();
    }

    /**
     * Twenty rounds each advance the main looper's clock by 500 ms, ten seconds of app time in
     * all. Each round also sleeps 50 ms of real time, about a second in total, so work on other
     * threads can deliver its results.
     */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Thread.sleep(50);
        }
    }

    private static Activity next(Activity from) throws InterruptedException {
        // Takes a started intent off Robolectric's record; with none, the caller keeps its screen.
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            return from;
        }
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            // The activity is built with the intent itself, so it reads the same extras as it
            // would on a device.
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            settle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void say(String step, Activity screen) {
        System.out.println("== " + step + ": " + screen.getClass().getSimpleName());
        print(screen.getWindow().getDecorView(), "  ");
    }

    private static void print(View view, String indent) {
        // Invisible and gone views are skipped together with all their children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are not printed, so blank labels add no lines.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                // Children keep the same indent, so the output is a flat depth-first list, not a
                // tree.
                print(group.getChildAt(i), indent);
            }
        }
    }

    private static void save(Activity screen, File file) throws Exception {
        View root = screen.getWindow().getDecorView();
        // With a decor view filling the 360 by 640 dp screen at xhdpi, two pixels per dp, the
        // bitmap is 720 by 1280 pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // The native graphics mode set on the class makes this draw real pixels.
        root.draw(new Canvas(bitmap));
        // Creates target if needed; FileOutputStream then overwrites any earlier screenshot.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== screen saved to " + file.getPath());
    }
}
