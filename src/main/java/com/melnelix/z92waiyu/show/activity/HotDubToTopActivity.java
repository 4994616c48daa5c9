/*
 * Screen for pinning a hot dub to the top, showing a card with a video player, cover, avatar,
 * level icon, and like and count texts. initData reads the dub id and list position from the
 * intent, and initView finds the views and sizes the card to the screen. initListeners then
 * registers this activity as the click handler for the back button and the like text.
 */
package com.melnelix.z92waiyu.show.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.xiao.nicevideoplayer.NiceVideoPlayer;
import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.base.BaseWhiteStatusActivity;
import com.melnelix.z92waiyu.utils.DensityUtil;
import com.melnelix.z92waiyu.utils.LayoutUtils;
import com.melnelix.z92waiyu.utils.ScreenUtils;
import com.melnelix.z92waiyu.utils.ToastUtil;
import com.melnelix.z92waiyu.view.customView.CircleImageView;
import com.melnelix.z92waiyu.view.rc_relativeLayout.RCRelativeLayout;

public class HotDubToTopActivity extends BaseWhiteStatusActivity implements View.OnClickListener {

    public NiceVideoPlayer videoPlayer;
    public TextView nameText, titleText, descText, likeText,countText;
    public ImageView backButton;
    public RCRelativeLayout cardLayout;
    public FrameLayout videoContainer,likesContainer;
    public ImageView coverImage, levelIcon;
    public CircleImageView avatarView;
    public String dubId;
    /**
     * Position from the intent, or -1 when the extra is absent.
     */
    public int position;

    /**
     * Built with the no-argument constructor, so it is bound to the looper of the thread that
     * creates the activity. A message with what 0 shows the top-failure toast; other codes are
     * ignored.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            if (message.what == 0) {
                ToastUtil.showToast(R.string.top_fail);
            }

        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.activity_hot_dub_to_top;
    }

    @Override
    public void initData() {
        loadIntentData();
    }

    public final void loadIntentData() {
        Intent i = getIntent();
        dubId = i.getStringExtra("dubId");
        position = i.getIntExtra("position", -1);
    }

    @Override
    public void initView() {
        videoPlayer = findViewById(R.id.videoPlayer);
        nameText = findViewById(R.id.dubTitleTextView);
        coverImage = findViewById(R.id.dubImageView);
        backButton = findViewById(R.id.dubBackButton);
        videoContainer = findViewById(R.id.dubRelativeLayout);
        cardLayout = findViewById(R.id.cardLayout);
        avatarView = findViewById(R.id.avatarView);
        levelIcon = findViewById(R.id.levelIcon);
        likesContainer = findViewById(R.id.likesContainer);
        titleText = findViewById(R.id.titleText);
        descText = findViewById(R.id.descText);
        likeText = findViewById(R.id.likeText);
        countText = findViewById(R.id.countText);
        TextView title = findViewById(R.id.tv_title_center);
        title.setText("置顶热门作品");

        // Card height is the screen width minus 38 dp, divided by 1.8 and truncated; on a 1080 px
        // screen where 38 dp is 114 px, that gives 966 / 1.8 = 536 px.
        int cardHeight = (int) ((ScreenUtils.getScreenWidth() - DensityUtil.dip2px(this, 38)) / 1.8);
        LayoutUtils.setLayoutHeight(cardLayout, cardHeight);

    }





    @Override
    public void initContent() {

    }

    @Override
    public void initListeners() {
        // The base class listeners are set up before this screen's own.
        super.initListeners();
        setListener();
    }

    public final void setListener() {

        backButton.setOnClickListener(this);
        likeText.setOnClickListener(this);


    }




    @Override
    public void onClick(View view) {
        view.getId();
    }
}
