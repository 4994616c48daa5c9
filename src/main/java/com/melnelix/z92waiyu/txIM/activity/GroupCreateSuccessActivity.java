/*
 * Confirmation screen shown after a group is created: it reads the group id and name passed by
 * buildIntent, announces the creation with a CreateGroupEvent, and offers two half-width buttons
 * that lead either to inviting members or to the group chat, each closing this screen.
 */
package com.melnelix.z92waiyu.txIM.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.base.BaseWhiteStatusActivity;
import com.melnelix.z92waiyu.base.event.CreateGroupEvent;
import com.melnelix.z92waiyu.utils.EventBusUtils;
import com.melnelix.z92waiyu.utils.LayoutUtils;
import com.melnelix.z92waiyu.utils.ScreenUtils;

public class GroupCreateSuccessActivity extends BaseWhiteStatusActivity  {
    public TextView inviteButton;
    public TextView chatButton;

    public String groupId;
    public String groupName;
    @Override
    public int getLayoutResId() {
        return R.layout.activity_group_create_success;
    }

    /**
     * Either extra may be an empty string when the create reply lacked that field.
     */
    public static Intent buildIntent(Context context,String groupId,String groupName){
        Intent intent = new Intent(context,GroupCreateSuccessActivity.class);
        intent.putExtra("groupId",groupId);
        intent.putExtra("groupName",groupName);
        return intent;
    }

    @Override
    public void initData() {
        readExtras();
    }

    @Override
    public void onPostInit() {
    }

    @Override
    public void initView() {
        initViews();
        setListener();
    }

    public final void readExtras(){
        Intent intent = getIntent();
        groupId = intent.getStringExtra("groupId");
        groupName = intent.getStringExtra("groupName");
    }

    public final void setListener() {
        // Posted each time setListener runs, which initView triggers.
        EventBusUtils.sendEvent(new CreateGroupEvent());
        inviteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(GroupInviteMemberListActivity.createIntent(GroupCreateSuccessActivity.this,groupId));
                // Finishing here means back from the invite screen skips this confirmation.
                finish();
            }
        });

        chatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GroupConversationActivity.start(GroupCreateSuccessActivity.this,groupId,groupName);
                finish();
            }
        });
    }

    public final void initViews() {
        inviteButton=(TextView) findViewById(R.id.btn_invite);
        chatButton=(TextView) findViewById(R.id.btn_chat);

        TextView textView_title = (TextView) findViewById(R.id.tv_title);
        textView_title.setText("创建成功");

        // Integer division gives each button half the screen width, e.g. 1080 px gives 540 px
        // each.
        int inviteButtonWidth = ScreenUtils.getScreenWidth()/2;
        LayoutUtils.setLayoutWidth(inviteButton,inviteButtonWidth);
        LayoutUtils.setLayoutWidth(chatButton,inviteButtonWidth);
    }
}
