/*
 * Shows the result screen after a dub is finished. It sets the title, the action button text and
 * the visible share layout from the dubType of the DubDetailEntity passed in the intent.
 * loadIntentData must fill dubDetail and dubId before initView, because deleteDubFiles and
 * bindViews read dubDetail and return early when it is null. Clicks then send the user home, to
 * the detail or list screen that matches the dub type, to the share sheet, or to the comment
 * invitation.
 */
package com.melnelix.z92waiyu.show.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.melnelix.z92waiyu.IndexActivity;
import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.base.BaseWhiteStatusActivity;
import com.melnelix.z92waiyu.base.MyApplication;
import com.melnelix.z92waiyu.base.event.RefreshCombineListEvent;
import com.melnelix.z92waiyu.base.model.UserInfo;
import com.melnelix.z92waiyu.personalCenter.activity.MyDubListActivity;
import com.melnelix.z92waiyu.show.model.DubDetailEntity;
import com.melnelix.z92waiyu.show.model.DubShareModel;
import com.melnelix.z92waiyu.utils.FileUtil;
import com.melnelix.z92waiyu.utils.GeneralUtils;
import com.melnelix.z92waiyu.utils.GlobalUtil;
import com.melnelix.z92waiyu.utils.LayoutUtils;
import com.melnelix.z92waiyu.utils.SPUtils;
import com.melnelix.z92waiyu.utils.ScreenUtils;
import com.melnelix.z92waiyu.utils.SettingUtil;
import com.melnelix.z92waiyu.utils.ShareSdkUtil;
import com.melnelix.z92waiyu.utils.ToastUtil;

import java.io.File;

import org.greenrobot.eventbus.EventBus;

/**
 * 分享界面
 */

public class DubShareActivity extends BaseWhiteStatusActivity implements View.OnClickListener {
    public TextView shareButton;
    public TextView actionButton;
    public String dubId;
    public DubDetailEntity dubDetail;

    /**
     * The empty body swallows the system back key, so the user leaves through btn_back or the
     * action buttons.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_share;
    }

    @Override
    public void initContent() {

    }

    @Override
    public void initData() {
        // Passes false to the base class's swipe-back switch, alongside the empty onBackPressed.
        setSwipeBackEnable(false);
        loadIntentData();
    }

    /**
     * Local files are deleted before the views are bound; both steps read the dubDetail set by
     * loadIntentData.
     */
    @Override
    public void initView() {
        //根据类型删除相关文件
        deleteDubFiles();
        //绑定视图
        bindViews();
        //设置监听器
        setListener();
    }

    public final void setListener() {
        actionButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        findViewById(R.id.btn_back).setOnClickListener(this);
    }

    @SuppressLint("WrongConstant")
    public final void bindViews() {
        TextView image = findViewById(R.id.iv_end_back);
        TextView invitation = findViewById(R.id.tv_invitation);
        shareButton = findViewById(R.id.tv_share);
        actionButton = findViewById(R.id.tv_view_detail);
        TextView title = findViewById(R.id.tv_share_title);

        // These sizes do not depend on dubDetail: on a 1080 px wide screen the two bottom buttons
        // get 540 px each and the square view named max gets 360 by 360.
        int screenWidth = ScreenUtils.getScreenWidth();
        LayoutUtils.setLayoutWidth(image, screenWidth / 2);
        LayoutUtils.setLayoutWidth(invitation, screenWidth / 2);
        View max = findViewById(R.id.max);
        int width = screenWidth / 3;
        LayoutUtils.setLayoutParams(max, width, width);

        // With no detail, the title and action text keep their layout defaults and neither share
        // container is made visible.
        if (dubDetail == null) {
            return;
        }

        // Type 0, the user's own dub, is the only type that shows ll_share_container and wires the
        // share and invite buttons. Types 1 to 4 show ll_share_container1, and any other value
        // changes nothing.
        switch (dubDetail.getDubType()) {

            case 0: //我的配音
                title.setText(getResources().getString(R.string.share_str));
                image.setVisibility(View.VISIBLE);
                image.setOnClickListener(this);
                invitation.setOnClickListener(this);
                actionButton.setText("查看配音");
                findViewById(R.id.ll_share_container).setVisibility(View.VISIBLE);
                break;

            case 1://合配发起( 去合配广场 )
                title.setText(getResources().getString(R.string.combin_start));
                actionButton.setText("去合配广场");
                findViewById(R.id.ll_share_container1).setVisibility(View.VISIBLE);
                break;

            case 2://接受合配 ( 查看我的合配 )
                title.setText(getResources().getString(R.string.combin_accept));
                actionButton.setText("查看我的合配");
                findViewById(R.id.ll_share_container1).setVisibility(View.VISIBLE);
                break;

            case 3://发起生成(去生成作品)
                title.setText(getResources().getString(R.string.combin_start_create));
                actionButton.setText("去生成作品");
                findViewById(R.id.ll_share_container1).setVisibility(View.VISIBLE);
                // Posts a refresh event with argument 1 on the default EventBus, so
                // RefreshCombineListEvent subscribers can reload as soon as this screen binds.
                EventBus.getDefault().post(new RefreshCombineListEvent(1));
                break;

            case 4://点击收藏（查看详情）
                title.setText(getResources().getString(R.string.combin_click_collect));
                actionButton.setText("查看详情");
                findViewById(R.id.ll_share_container1).setVisibility(View.VISIBLE);
                break;
        }
    }

    public final void loadIntentData() {
        Intent intent = getIntent();
        // These keys must match the ones written by createIntent.
        dubDetail = (DubDetailEntity) intent.getSerializableExtra("DUB_DETAIL_ENTITY");
        dubId = intent.getStringExtra("DUB_ID");
        // When the detail is missing, a toast shows and the user is sent to the index screen's dub
        // tab; the running index activity's fragment is switched first when one exists. dubId is
        // still read.
        if (dubDetail == null) {
            //数据加载异常
            ToastUtil.show("数据加载异常,返回首页!");
            Activity ac = MyApplication.getInstance().getIndexActivity();
            if (ac != null) {
                IndexActivity indexActivity = (IndexActivity) ac;
                indexActivity.selectFragmentByName("DUB_FRAGMENT");
            }
            startActivity(IndexActivity.newIntent(getApplicationContext(), "DUB_FRAGMENT",
                    false));
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Back and share fall through to the same branch: both select the dub tab on the
            // running index activity if there is one, then start the index screen on that tab.
            case R.id.btn_back:
            case R.id.tv_share:
                Activity ac = MyApplication.getInstance().getIndexActivity();
                if (ac != null) {
                    IndexActivity indexActivity = (IndexActivity) ac;
                    indexActivity.selectFragmentByName("DUB_FRAGMENT");
                }
                startActivity(IndexActivity.newIntent(getApplicationContext(), "DUB_FRAGMENT",
                        false));
                break;
            case R.id.tv_view_detail:

                if (dubDetail == null) {
                    break;
                }
                // Each type opens the screen its button text names; for example, type 3 opens the
                // combined-dub detail with the sponsor id and false, and type 4 opens the same
                // screen with true.
                int dubType = dubDetail.getDubType();

                switch (dubType) {
                    case 0: //我的配音
                        startActivity(UserDubVideoDetailActivity.createIntent(this, dubId));
                        break;
                    case 1: //合配发起( 去合配广场 )
                        startActivity(UserDubListActivity.newIntent(this, 2));
                        break;
                    case 2: //接受合配 ( 查看我的合配 )
                        MyDubListActivity.start(this,0,2);
                        break;
                    case 3: //发起生成(去生成作品)
                        UserDubCombinDetailActivity.start(this, dubDetail.getSponsorId(), false);
                        break;
                    case 4: //点击收藏（查看详情）
                        UserDubCombinDetailActivity.start(this, dubDetail.getSponsorId(), true);
                        break;
                }
                // Called after every branch, including an unlisted type, once the target screen
                // has been started.
                MyApplication.getInstance().finishShowActivities();

                break;
            case R.id.iv_end_back:
                UserInfo userInfo = SettingUtil.getUserInfo(this);

                DubShareModel shareModel = new DubShareModel();
                shareModel.setMyName("我");
                shareModel.setUserName(userInfo.getUsername());
                shareModel.setCoverPath(dubDetail.getCoverPath());
                shareModel.setVideoName(dubDetail.getVideoName());
                shareModel.setDubId(dubId);
                shareModel.setHeadPicture(userInfo.getPortrait());
                // Prefers videoPath and falls back to resultVideoPath when videoPath is null or
                // empty.
                shareModel.setVideoPath(TextUtils.isEmpty(dubDetail.getVideoPath()) ? dubDetail.getResultVideoPath() : dubDetail.getVideoPath());

                ShareSdkUtil.showShare(this, shareModel,v);
                break;

            case R.id.tv_invitation:
                // The tip dialog appears only on the first click, because the flag is stored
                // before the dialog shows. Later clicks go straight to the invitation screen, and
                // confirming the dialog opens it too.
                if (!SPUtils.getInstance().getBoolean("commentTips",false)) {
                    SPUtils.getInstance().put("commentTips",true);
                    GeneralUtils.showSingleDialog(
                            this,
                            GeneralUtils.getString(R.string.invite_comment_tips),
                            "我知道了",
                            this::onCommentTipConfirmed
                    );
                } else {
                    InvitationToCommentActivity.start(this, dubId);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Dialog callback that closes the tip and then opens the comment invitation screen for this
     * dubId.
     */
    private void onCommentTipConfirmed(DialogInterface dialog, int which) {
        dialog.dismiss();
        InvitationToCommentActivity.start(this, dubId);
    }

    /**
     * 删除配音文件夹
     * 合配类型(3、4)时同时删除草稿箱中的合配文件夹
     */
    public final void deleteDubFiles() {
        if (dubDetail == null) {
            return;
        }
        String videoId = dubDetail.getVideoId();
        // Removes the folder named by the video id under the dub file path.
        FileUtil.deleteDir(new File(GlobalUtil.DUB_FILE_PATH + videoId));
        //合配字段 需删除文件夹
        if (dubDetail.getDubType() == 3 || dubDetail.getDubType() == 4) {
            // For example, sponsor id 12 and user id 34 delete the drafts-box entry ending in
            // 12_34.
            FileUtil.deleteDirs(GlobalUtil.CACHE_DRAFTS_BOX + dubDetail.getSponsorId()
                    + "_" + SettingUtil.getUserId());
        }
    }

    /**
     * Packs the serializable detail and the dub id under the keys that loadIntentData reads.
     */
    public static Intent createIntent(Context context, DubDetailEntity dubDetailEntity, String dubId) {
        Intent intent = new Intent(context, DubShareActivity.class);
        intent.putExtra("DUB_DETAIL_ENTITY", dubDetailEntity);//传对象
        intent.putExtra("DUB_ID", dubId);
        return intent;
    }
}
