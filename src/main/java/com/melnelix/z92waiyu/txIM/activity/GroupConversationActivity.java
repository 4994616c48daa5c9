/*
 * Hosts a group's screen as a two-tab pager: a chat tab and a dubbing-task tab, both set up from
 * the groupId extra. start and startWithConversation build the launching intent; the second also
 * passes a conversation ID that is handed to the chat fragment. readIntentExtras loads the extras
 * and finishes the screen when there is no group ID. initTitleBar adds a menu icon that opens
 * group info, and initFragments builds the pager. When the screen is destroyed and no index
 * activity is registered, the app's home activity is started in a new task.
 */
package com.melnelix.z92waiyu.txIM.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.androidkun.xtablayout.XTabLayout;
import com.melnelix.z92waiyu.IndexActivity;
import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.base.BaseWhiteStatusActivity;
import com.melnelix.z92waiyu.base.MyApplication;
import com.melnelix.z92waiyu.fragment.GroupTaskFragment;
import com.melnelix.z92waiyu.show.adapter.UserDubViewPagerAdapter;
import com.melnelix.z92waiyu.txIM.fragment.GroupConversationFragment;
import com.melnelix.z92waiyu.txIM.utils.MessageNotification;
import com.melnelix.z92waiyu.utils.LogUtil;
import com.melnelix.z92waiyu.utils.ToastUtil;

import java.util.ArrayList;

public class GroupConversationActivity extends BaseWhiteStatusActivity implements View.OnClickListener {

    private String groupTitle;
    private String groupId;
    private String conversationId;
    private TextView titleView;
    private ViewPager viewPager;
    private XTabLayout tabLayout;
    private ArrayList<Fragment> fragments;
    /**
     * This is read from the "isFromNotification" extra. Neither start method here sets that extra,
     * so it is true only when another caller's intent includes it.
     */
    private boolean fromNotification;

    public static void start(Context context, String groupId, String groupTitle) {

        if (context == null) {
            return;
        }

        Intent intent = new Intent(context, GroupConversationActivity.class);
        intent.putExtra("groupId", groupId);
        intent.putExtra("title", groupTitle);
        context.startActivity(intent);
    }

    /**
     * This works like start, but also passes "conversationID", which initFragments hands to the
     * chat fragment. Without it that value is null.
     */
    public static void startWithConversation(Context context, String groupId, String groupTitle, String conversationId) {

        if (context == null) {
            return;
        }

        Intent intent = new Intent(context, GroupConversationActivity.class);
        intent.putExtra("groupId", groupId);
        intent.putExtra("title", groupTitle);
        intent.putExtra("conversationID", conversationId);
        context.startActivity(intent);
    }


    @Override
    public int getLayoutId() {
        return R.layout.activity_group_conversation;
    }

    @Override
    public void loadData() {
    }

    @Override
    public void initView() {
        initTitleBar();
        initFragments();
    }

    @Override
    public void initData() {
        readIntentExtras();
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        groupTitle = intent.getStringExtra("title");
        groupId = intent.getStringExtra("groupId");
        conversationId = intent.getStringExtra("conversationID");
        fromNotification = getIntent().getBooleanExtra("isFromNotification", false);

        // A null or empty group ID shows an error and finishes the screen, since both tabs are
        // keyed by it.
        if (TextUtils.isEmpty(groupId)) {
            ToastUtil.show("群组会话加载失败!");
            finish();
        }
    }

    private void initTitleBar() {
        titleView = findViewById(R.id.top_tv);
        viewPager = findViewById(R.id.conversation_viewpager);
        tabLayout = findViewById(R.id.tab_layout);
        fragments = new ArrayList<>();

        // An empty title leaves the layout's default text in place.
        if (!TextUtils.isEmpty(groupTitle)) titleView.setText(groupTitle);

        //添加右上角按钮的点击事件
        RelativeLayout selectImg = findViewById(R.id.top_setting);
        // The menu icon is created in code and added to the top_setting container. The container
        // is the registered click target, not the icon.
        ImageView imageView = new ImageView(this);
        imageView.setImageResource(R.mipmap.ic_more_vert_black);
        selectImg.addView(imageView);
        selectImg.setOnClickListener(this);

        //如果从通知点击进来，清除通知栏
        if (fromNotification) MessageNotification.getInstance().cancelAllNotify();
    }

    /**
     * 创建 聊天 配音任务 两个Fragment
     */
    private void initFragments() {

        // The tab titles must follow the fragment order below: index 0 is the chat tab, and index
        // 1 is the task tab that showTaskPage targets.
        ArrayList<String> titles = new ArrayList<>();
        titles.add("聊天");
        titles.add("配音任务");

        fragments.add(GroupConversationFragment.newInstance(groupId, groupTitle, conversationId));
        Fragment groupTaskFragment = new GroupTaskFragment();

        // The task fragment gets the group under the keys "groupId" and "groupName".
        Bundle bundle = new Bundle();
        bundle.putString("groupId", groupId);
        bundle.putString("groupName", groupTitle);
        groupTaskFragment.setArguments(bundle);

        fragments.add(groupTaskFragment);
        UserDubViewPagerAdapter adapter = new UserDubViewPagerAdapter(getSupportFragmentManager(), fragments, titles);
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.top_setting) {
            Intent intent = GroupInfoActivity.newIntent(this, groupId);
            startActivity(intent);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // If no index activity is registered with MyApplication, the user has no home screen to
        // return to, so IndexActivity is opened on the dubbing tab. FLAG_ACTIVITY_NEW_TASK is
        // required because it is started from the application context rather than an activity.
        if (MyApplication.getInstance().getIndexActivity() == null) {
            LogUtil.i("推送的消息，初始化应用首页");
            Intent openIntent = new Intent(MyApplication.getContext(), IndexActivity.class);
            openIntent.putExtra("fragmentName", "DUB_FRAGMENT");
            openIntent.putExtra("IS_LOGIN", false);
            openIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            MyApplication.getContext().startActivity(openIntent);
        }
    }

    /**
     * This scrolls to the task tab with animation. It does nothing if called before initView has
     * found the pager.
     */
    public void showTaskPage() {
        // Index 1 is the GroupTaskFragment added in initFragments.
        if (viewPager != null) viewPager.setCurrentItem(1, true);
    }
}
