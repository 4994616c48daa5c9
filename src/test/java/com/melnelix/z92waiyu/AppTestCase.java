package com.melnelix.z92waiyu;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melnelix.z92waiyu.txIM.activity.UserConversationActivity;
import com.melnelix.z92waiyu.txIM.fragment.ConversationListFragment;
import com.melnelix.z92waiyu.utils.GlobalUtil;
import com.melnelix.z92waiyu.utils.LoginUtil;
import com.melnelix.z92waiyu.utils.TaskSelectVideoUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import api.ApiResponse;
import server.StubServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the job tests share: the server stand-in for each test (z92.server points the app at it),
 * starting screens as the app does, letting the main looper and the server answer, reading what a
 * screen shows, and the seeded account signed in through the app's own login code.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public abstract class AppTestCase {

    /** The account seeded in stubs/server/seed.json. */
    protected static final String DEMO_PHONE = "13800000000";
    protected static final String DEMO_PASSWORD = "123456";
    /** The name of the account that the server's notices come from (57107 in seed.json). */
    protected static final String NOTICES_NAME = "系统通知 Notices";
    private static final Map<String, ServiceController<? extends Service>> SERVICES = new HashMap<>();

    @Before
    public void startServer() throws Exception {
        int port = StubServer.start(0);
        System.setProperty("z92.server", "http://127.0.0.1:" + port);
        // utilcode follows the activities of the application it was given: this test's, as its provider does at start
        com.blankj.utilcode.util.Utils.init(RuntimeEnvironment.getApplication());
        // a fresh start of the app: the video selection that the selection screens share starts empty
        TaskSelectVideoUtil.removeList();
    }

    @After
    public void stopServer() {
        SERVICES.clear();
        StubServer.stop();
    }

    /** Runs the main looper, with its clock, while the server answers: about two seconds of app time. */
    protected static void settle() {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** Settles until condition holds, for at most a minute, so that the app's background work can end on a slow machine; false if it never did. */
    protected static boolean waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 60_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            settle();
        }
        return condition.getAsBoolean();
    }

    /** Creates, starts and resumes the screen with the intent, as the app would, and lets it load. */
    protected static <T extends Activity> T open(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        settle();
        return activity;
    }

    protected static <T extends Activity> T open(Class<T> type) {
        return open(type, new Intent(RuntimeEnvironment.getApplication(), type));
    }

    /** The screen that from started last, opened; from itself when it started none. */
    protected static Activity next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            return from;
        }
        try {
            return open(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Every text shown under view, one a line. */
    protected static String texts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    protected static String texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    /** A user's tap, then settles: GlobalUtil's fast-click guard counts from the last accepted tap of any test. */
    protected static void tap(View view) {
        ReflectionHelpers.setStaticField(GlobalUtil.class, "lastClickTime", 0L);
        view.performClick();
        settle();
    }

    /** Clicks the visible text view under root that shows exactly text, then settles. */
    protected static void tapText(View root, String text) {
        View view = shown(root, "\n" + text + "\n");
        assertTrue("no " + text + " in " + texts(root), view != null);
        view.performClick();
        settle();
    }

    /** The row view of the list's adapter position, scrolled into view. */
    protected static View rowOf(RecyclerView list, int position) {
        list.scrollToPosition(position);
        settle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** A finger drawn up across view from its lower edge, as to see what lies past the end; then settles. */
    protected static void swipeUp(View view) {
        long time = SystemClock.uptimeMillis();
        for (int step = 0; step <= 7; step++) {
            int action = step == 0 ? MotionEvent.ACTION_DOWN : step == 7 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent event = MotionEvent.obtain(time, time + step * 50L, action, view.getWidth() / 2f,
                    view.getHeight() - 1 - 100 * Math.min(step, 6), 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
        settle();
    }

    /** The window content of the dialog shown last. */
    protected static View topDialog() {
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    /** Test code only: the seeded account becomes a VIP for a day (the server never grants it). */
    protected static void makeVip() {
        Map<String, Object> me = StubServer.store().rows("users").get(3);
        me.put("identity", "vip");
        me.put("vipExpire", System.currentTimeMillis() + 86_400_000L);
    }

    /** Taps the shown view whose text is text, else the first whose text contains it: its nearest clickable self or parent, or its list row. */
    protected static void press(View root, String text) {
        View view = shown(root, "\n" + text + "\n");
        view = view != null ? view : shown(root, text);
        assertTrue("nothing shows " + text + " in\n" + texts(root), view != null);
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v.hasOnClickListeners()) {
                tap(v);
                return;
            }
            if (v.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) v.getParent();
                int position = list.getPositionForView(v);
                list.performItemClick(v, position, list.getItemIdAtPosition(position));
                settle();
                return;
            }
        }
        throw new AssertionError(text + " can't be tapped");
    }

    private static View shown(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && ("\n" + ((TextView) view).getText() + "\n").contains(text)) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = shown(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /** The first list under view. */
    protected static RecyclerView list(View view) {
        if (view instanceof RecyclerView) return (RecyclerView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            RecyclerView found = list(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    protected static RecyclerView list(Activity activity) {
        return list(activity.getWindow().getDecorView());
    }

    /** The texts of every row of the list, as each shows when scrolled to, rows ended by "--". */
    protected static String rows(RecyclerView list) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getItemCount(); i++) {
            View row = bind(list, i);
            out.append(row == null ? "" : texts(row)).append("--\n");
        }
        return out.toString();
    }

    /** The first row of the list that shows text, bound as it shows when scrolled to. */
    protected static View row(RecyclerView list, String text) {
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getItemCount(); i++) {
            View row = bind(list, i);
            if (row != null && shown(row, text) != null) return row;
        }
        throw new AssertionError("no row shows " + text + " in\n" + rows(list));
    }

    /** The first row of the list view that shows text, as its adapter makes it when scrolled to. */
    protected static View row(AdapterView<?> list, String text) {
        StringBuilder all = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (shown(row, text) != null) return row;
            all.append(texts(row)).append("--\n");
        }
        throw new AssertionError("no row shows " + text + " in\n" + all);
    }

    /** The row at position, bound; null for a header or footer that the list shows as one fixed view. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static View bind(RecyclerView list, int position) {
        RecyclerView.Adapter adapter = list.getAdapter();
        try {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
            adapter.bindViewHolder(holder, position);
            return holder.itemView;
        } catch (IllegalStateException fixedView) {
            return null;
        }
    }

    /** Runs the services that the app started, one instance of each for the test, as the system would. */
    protected static void runServices() {
        for (Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService(); intent != null;
             intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) {
            String name = intent.getComponent().getClassName();
            if (!SERVICES.containsKey(name)) {
                try {
                    SERVICES.put(name, Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create());
                } catch (ClassNotFoundException e) {
                    throw new AssertionError(e);
                }
            }
            SERVICES.get(name).withIntent(intent).startCommand(0, 1);
            settle();
        }
    }

    /** The content of the popup window shown last. */
    protected static View popup() {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue("no popup", popup != null);
        return popup.getContentView();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** Test code only: the seeded account's phone and password move to user userId, who then signs in as login() does. */
    protected static void loginAs(int userId) {
        Map<String, Object> user = StubServer.store().byKey("users", userId);
        for (Map<String, Object> other : StubServer.store().rows("users")) {
            if (other != user && DEMO_PHONE.equals(other.get("phone"))) {
                user.put("phone", other.remove("phone"));
                user.put("password", other.remove("password"));
            }
        }
        login();
    }

    /** The message list, opened on the 我的 tab of the home screen. */
    protected static ConversationListFragment messageList(IndexActivity index) {
        tap(index.findViewById(R.id.homepage));
        press(index.homepageFragment.getView(), "消息");
        return (ConversationListFragment) index.homepageFragment.getChildFragmentManager().getFragments().stream()
                .filter(f -> f instanceof ConversationListFragment).findFirst().orElseThrow();
    }

    /** The signed-in user's chat with the notices account, opened from the message list once a notice came in. */
    protected static UserConversationActivity openNotices() {
        IndexActivity index = open(IndexActivity.class);
        ConversationListFragment list = messageList(index);
        assertTrue(waitFor(() -> texts(list.conversationLayout).contains(NOTICES_NAME)));
        press(list.conversationLayout, NOTICES_NAME);
        return (UserConversationActivity) next(index);
    }

    /** The JSON of the last card that the notices account sent to user, in the server stand-in's IM; "" when none. */
    protected static String lastNotice(int userId) {
        String card = "";
        for (Map<String, Object> m : StubServer.store().rows("imMessages")) {
            if ("57107".equals(m.get("sender")) && String.valueOf(userId).equals(m.get("receiver"))) card = String.valueOf(m.get("data"));
        }
        return card;
    }

    /** Signs the seeded account in with the login request and the user storage of LoginUtil. */
    @SuppressWarnings("rawtypes")
    protected static void login() {
        Message[] reply = new Message[1];
        LoginUtil.Login(DEMO_PHONE, DEMO_PASSWORD, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                reply[0] = Message.obtain(msg);
            }
        }, 1);
        waitFor(() -> reply[0] != null);
        Map user = (Map) new ApiResponse((String) reply[0].obj).getData("userInfo");
        assertTrue(LoginUtil.saveUserInfo(RuntimeEnvironment.getApplication(), user, false));
    }
}
