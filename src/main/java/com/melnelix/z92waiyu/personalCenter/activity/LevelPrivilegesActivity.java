/*
 * Shows the user's level screen: a title, two count labels with progress bars and numbers, and a
 * three-column grid of privileges. Launch values arrive through startLevelPrivileges and are read
 * in initData. loadData then posts the token to the level endpoint, and messageHandler passes the
 * reply to parseLevelInfo, which fills the counts and builds the grid adapter. Tapping a privilege
 * posts to the group qualification endpoint, and parseGroupInfo either opens group creation or
 * shows the server's message. One lazily built loading dialog covers the level request and is
 * closed by the handler's failure and reply paths.
 */
package com.melnelix.z92waiyu.personalCenter.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.base.BaseWhiteStatusActivity;
import com.melnelix.z92waiyu.personalCenter.adapter.LevelPrivilegesAdapter;
import com.melnelix.z92waiyu.show.activity.HowToUpLevelActivity;
import com.melnelix.z92waiyu.txIM.activity.GroupCreateActivity;
import com.melnelix.z92waiyu.utils.DensityUtil;
import com.melnelix.z92waiyu.utils.GlobalUtil;
import com.melnelix.z92waiyu.utils.HttpUtil;
import com.melnelix.z92waiyu.utils.LayoutUtils;
import com.melnelix.z92waiyu.utils.ScreenUtils;
import com.melnelix.z92waiyu.utils.SettingUtil;
import com.melnelix.z92waiyu.utils.ToastUtil;
import com.melnelix.z92waiyu.view.dialog.LoadingMoreDialog;
import com.melnelix.z92waiyu.view.dialog.MultipleChoiceDialog;
import com.melnelix.z92waiyu.view.popupWind.LoginPopupWindow;

import java.util.List;

import api.ApiResponse;

public class LevelPrivilegesActivity extends BaseWhiteStatusActivity implements View.OnClickListener {
    private ImageView imgBack;
    private TextView tvTitle, tvDubContent, tvPraiseContent, tvDubData, tvPraiseData, tvHowToUpLevel;
    private ProgressBar pbDub, pbPraise;
    private RecyclerView rvPrivilege;
    private Context context;
    private LevelPrivilegesAdapter adapter;
    /**
     * Set from the launch intent in initData. dubCount and dubPraise feed the two labels and are
     * passed as the total to updateProgress, while the counts parsed from the server go to the
     * data views.
     */
    String levelName;
    int dubCount;
    int dubPraise;
    private LoadingMoreDialog dialog;

    /**
     * These keys must match the ones initData reads; the praise count travels as "praiseCount" but
     * is stored in the dubPraise field.
     */
    public static void startLevelPrivileges(Context context, int num, int praise, String levelName) {
        Intent intent = new Intent(context, LevelPrivilegesActivity.class);
        intent.putExtra("dubCount", num);
        intent.putExtra("praiseCount", praise);
        intent.putExtra("levelName", levelName);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_level_privileges;
    }

    @SuppressLint("WrongConstant")
    @Override
    public void initView() {
        // This method reads levelName and context, and both are set in initData, so initData must
        // run before it.
        imgBack = (ImageView) findViewById(R.id.im_back);

        tvTitle = (TextView) findViewById(R.id.tv_level_name);
        tvDubContent = (TextView) findViewById(R.id.tv_dub_content);
        pbDub = (ProgressBar) findViewById(R.id.pb_dub);
        tvPraiseContent = (TextView) findViewById(R.id.tv_praise_content);
        pbPraise = (ProgressBar) findViewById(R.id.pb_praise);

        rvPrivilege = (RecyclerView) findViewById(R.id.rv_privilege);
        View topBar = findViewById(R.id.tb_top);
        View viewLine = findViewById(R.id.view_line);
        tvDubData = ((TextView) findViewById(R.id.tv_dub_data));
        tvPraiseData = ((TextView) findViewById(R.id.tv_praise_data));
        tvHowToUpLevel = ((TextView) findViewById(R.id.tv_how_to_upgrade));

        if (!TextUtils.isEmpty(levelName)) {
            tvTitle.setText(levelName);
        }

        //状态栏
        int statusBarHeight = DensityUtil.getStatusBarHeight(context);
        // The line view becomes a visible spacer exactly as tall as the status bar.
        LayoutUtils.setLayoutHeight(viewLine, statusBarHeight);
        viewLine.setVisibility(View.VISIBLE);
        int screenWidth = ScreenUtils.getScreenWidth();
        // The top bar is made as tall as the screen is wide, so a 1080 px wide screen gives a 1080
        // px high header.
        LayoutUtils.setLayoutHeight(topBar, screenWidth);

        //等级特权
        rvPrivilege.setLayoutManager(new GridLayoutManager(context, 3));
    }

    @Override
    public void initData() {
        // context is assigned here because initView, the click handler and both requests all read
        // it.
        context = this;
        Intent intent = getIntent();
        dubCount = intent.getIntExtra("dubCount", 0);
        dubPraise = intent.getIntExtra("praiseCount", 0);
        levelName = intent.getStringExtra("levelName");
    }

    @Override
    public void onCreateAfter() {
        super.onCreateAfter();
        setListener();
    }

    @Override
    public void loadData() {
        // Only the level request runs on open; the group request is made only when a privilege is
        // tapped.
        requestUserLevel();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.im_back:
                finish();
                break;
            case R.id.tv_how_to_upgrade:
                startActivity(HowToUpLevelActivity.createIntent(context));
                break;
            default:
                break;
        }
    }

    private void setListener() {
        imgBack.setOnClickListener(this);
        tvHowToUpLevel.setOnClickListener(this);
    }

    private void requestUserLevel() {
        // With no stored token the method returns before showing the dialog, so nothing loads and
        // the views keep their layout defaults.
        String userToken = SettingUtil.getUserInfo(context).getUserToken();
        if (TextUtils.isEmpty(userToken)) {
            return;
        }

        showLoadingDialog();
        try {
            ApiResponse httpBody = new ApiResponse();
            httpBody.put("token", userToken);
            httpBody.put("currentTime", GlobalUtil.getCurrentTime());
            // Request code 1 routes the reply to messageHandler case 1, which dismisses the dialog
            // and calls parseLevelInfo.
            HttpUtil.sendPostEncodeAndResultDecode(httpBody.build(), "https://api.service.example/api/app/v2/user/selectUserLevel", messageHandler, 1, this.getRequestTag());
        } catch (Exception e) {
            e.printStackTrace();
            // If building or sending throws, no reply will come, so the dialog is closed here
            // instead of in the handler.
            dismissLoadingDialog();
        }
    }

    private void requestGroupInfo() {
        String userToken = SettingUtil.getUserInfo(context).getUserToken();
        // Unlike requestUserLevel, a missing token here prompts login, with the popup anchored on
        // the privilege list.
        if (userToken == null || "".equals(userToken)) {
            ToastUtil.show(context, "你还没有登录,请先登录~");
            new LoginPopupWindow(this).show(rvPrivilege);
            return;
        }
        try {
            ApiResponse httpBody = new ApiResponse();
            httpBody.put("currentTime", GlobalUtil.getCurrentTime());
            httpBody.put("token", SettingUtil.getUserInfo(context).getUserToken());
            // No loading dialog is shown for this call; its reply comes back as what 2 and goes to
            // parseGroupInfo.
            HttpUtil.sendPostEncode(httpBody.build(), "https://api.service.example/api/app/group/insertQualified", messageHandler, 2, this.getRequestTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 分析解析到的用户等级信息
     */
    private void parseLevelInfo(String userLevelInfo) {
        ApiResponse response = new ApiResponse(userLevelInfo);
        // There are three outcomes: success fills the counts and the list, the not-logged-in code
        // opens the login popup, and any other code shows a failure toast.
        if (ApiResponse.SUCCESS_CODE.equals(response.getCode())) {
            String levelIcon = "";
            if (response.get("levelIcon") != null) {
                levelIcon = response.get("levelIcon").toString();
            }
            String levelName = "";
            if (response.get("levelName") != null) {
                levelName = response.get("levelName").toString();
            }
            int dubCount = 0;
            int dubPraise = 0;
            // A missing field leaves its count at 0; a value that is not an integer makes
            // Integer.parseInt throw NumberFormatException.
            if (response.get("dubCount") != null) {
                dubCount = Integer.parseInt(response.get("dubCount").toString());
            }
            if (response.get("dubPraise") != null) {
                dubPraise = Integer.parseInt(response.get("dubPraise").toString());
            }
            //配音作品内容
            tvDubContent.setText("配音作品：" + this.dubCount);
            //配音点赞内容
            tvPraiseContent.setText("配音点赞：" + this.dubPraise);
            //刷新进度条
            updateProgress(pbDub, dubCount, this.dubCount);
            // Each bar gets the server count as progress and the intent count as total; see
            // updateProgress for how these combine.
            updateProgress(pbPraise, dubPraise, this.dubPraise);
            //刷新配音作品数据
            tvDubData.setText(String.valueOf(dubCount));
            //刷新点赞数据
            tvPraiseData.setText(String.valueOf(dubPraise));

            // A null list stops here after the counts are shown, so the grid stays empty.
            List list = response.getList();
            if (list == null) {
                return;
            }
            setupPrivilegesList(list);
        } else if (ApiResponse.NOT_LOGIN_CODE.equals(response.getCode())) {
            ToastUtil.show(context, R.string.not_login_in);
            new LoginPopupWindow(this, true).show(rvPrivilege);
        } else {
            ToastUtil.show(context, "用户信息获取失败");
        }
    }

    private void setupPrivilegesList(List list) {
        // A new manager and adapter are built on every successful load, replacing any earlier
        // ones.
        rvPrivilege.setHasFixedSize(true);
        GridLayoutManager manager = new GridLayoutManager(this, 3) {
            @Override
            public boolean isAutoMeasureEnabled() {
                return true;
            }
        };
        rvPrivilege.setLayoutManager(manager);
        //创建等级特权适配器
        adapter = new LevelPrivilegesAdapter(context, list);
        rvPrivilege.setAdapter(adapter);
        // Taps on privilege items come back through onPrivilegeClicked.
        adapter.setCreateGroupListener(this::onPrivilegeClicked);
    }

    /**
     * The tapped position is not used. Whether a group may be created is decided by the server's
     * reply to requestGroupInfo.
     */
    private void onPrivilegeClicked(int position) {
        //式样直接相应点击事件，无论当前是否符合条件
        requestGroupInfo();
    }

    /**
     * 分析建群消息
     */
    private void parseGroupInfo(String data) {
        ApiResponse response = new ApiResponse(data);
        if (ApiResponse.SUCCESS_CODE.equals(response.getCode())) {
            // Success opens the group creation screen, and this activity stays open beneath it.
            context.startActivity(GroupCreateActivity.newIntent(context));
        } else {
            // Any other code shows the server message in a dialog whose only button closes it.
            MultipleChoiceDialog.Builder builder = new MultipleChoiceDialog.Builder(context);
            builder.setMessage(response.getMessage());
            builder.setNegativeButton("我知道了", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            MultipleChoiceDialog ccd = builder.create();
            ccd.show();
        }
    }

    private void updateProgress(ProgressBar progressBar, int progress, int total) {
        // The maximum is the larger of the two values and the bar is filled to total. For example,
        // progress 5 with total 20 gives max 20 and a full bar, while progress 30 with total 20
        // gives max 30 and two thirds.
        progressBar.setMax(progress < total ? total : progress);
        progressBar.setProgress(total);
    }

    private void showLoadingDialog() {
        // The dialog is built once and reused; the isShowing check stops a second call from
        // showing it again.
        if (dialog == null) {
            dialog = new LoadingMoreDialog(this, R.style.Dialog);
            dialog.setTitle("加载数据...");
            dialog.setCancelable(true);
        }
        if (!dialog.isShowing()) {
            dialog.setDarkTheme(true);
            dialog.show();
        }
    }

    private void dismissLoadingDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /*
    消息处理器
     */
    private Handler messageHandler = new Handler() {
        // Handler() with no Looper binds to the thread that builds the activity, the main thread,
        // so this callback can update views.
        @Override
        public void handleMessage(Message msg) {
            // Codes: 0 is a network failure from either request, 1 is the level reply and 2 is the
            // group reply.
            switch (msg.what) {
                case 0:
                    // dismissLoadingDialog checks for null, so case 0 works whichever request
                    // failed.
                    dismissLoadingDialog();
                    ToastUtil.show(LevelPrivilegesActivity.this, R.string.net_connect_error);
                    break;
                case 1:
                    String data = msg.obj.toString();
                    dismissLoadingDialog();
                    parseLevelInfo(data);
                    break;
                case 2:
                    String groupInfo = msg.obj.toString();
                    // There is no dismiss here, matching requestGroupInfo, which shows no dialog.
                    parseGroupInfo(groupInfo);
                    break;
                default:
                    break;
            }
        }
    };
}
