package com.melnelix.z92waiyu.base;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.WindowManager;

import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.melnelix.z92waiyu.utils.EventBusUtils;
import com.melnelix.z92waiyu.utils.StatusBarUtil;
import com.melnelix.z92waiyu.view.MProgressRefreshView;
import com.mirageengine.mobile.parallaxback.BaseParallaxActivity;
import com.telriro.commonlib.view.dialog.LoadingNormalDialogFragment;


/**
 * Activity 基类：onCreate 按固定顺序调用下面的初始化方法，子类只覆写需要的那几个。
 * 顺序：窗口 → setContentView(getLayoutId) → 参数 → 控件 → 监听 → 加载数据 → 收尾。
 */
public abstract class BaseActivity extends BaseParallaxActivity {

    /**
     * onCreate 开始的时间，同时作为本页网络请求的 tag
     */
    private long createTime;

    private LoadingNormalDialogFragment loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        createTime = System.currentTimeMillis();
        super.onCreate(savedInstanceState);
        MyApplication.getInstance().addActivity(this);

        // 窗口设置，必须在 setContentView 之前
        initWindow();
        initWindowFeatures();
        setupStatusBar();
        initStatusBar();

        int layoutId = getLayoutId();
        if (layoutId != 0) {
            setContentView(layoutId);
        }

        // 读取参数
        initExtras();
        initParams();
        initData();

        // 初始化控件
        initView();
        initContent();
        setupContent();
        initFlow();
        initAudio();
        initOther();
        afterInitView();
        afterViewInit();
        afterViewCreated();
        onAfterViewCreated();

        // 设置监听
        initListener();
        initListeners();
        initEvents();
        initEvent();
        bindEvents();
        initLayoutAndListener();
        bindRetryListener();

        // 加载数据
        processLogic();
        loadData();
        loadContent();
        loadInitialData();
        requestData();
        initPageData();
        initRequest();
        onInitLoad();
        onFirstLoad();
        onLoadData();
        refreshData();
        startLoading();

        // 收尾
        onPostInit();
        onCreateAfter();
        onInitComplete();
        onAfterCreate();
        onPageReady();

        //注册EventBus
        EventBusUtils.registerSubscriber(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBusUtils.unregister(this);
        MyApplication.getInstance().removeActivity(this);
    }

    /*----------------------------------------布局----------------------------------------*/

    /**
     * 页面布局，返回 0 时不设置布局。其余几个名字依次作为默认值。
     */
    protected int getLayoutId() {
        return getLayoutResId();
    }

    protected int getLayoutResId() {
        return getContentViewId();
    }

    protected int getContentViewId() {
        return getContentLayoutId();
    }

    protected int getContentLayoutId() {
        return 0;
    }

    /*----------------------------------------窗口----------------------------------------*/

    protected void initWindow() {
    }

    protected void initWindowFeatures() {
    }

    protected void setupStatusBar() {
    }

    /**
     * 状态栏样式，白色/黑色状态栏的子类在这里设置
     */
    protected void initStatusBar() {
    }

    /*----------------------------------------参数----------------------------------------*/

    protected void initExtras() {
    }

    protected void initParams() {
    }

    protected void initData() {
    }

    /*----------------------------------------控件----------------------------------------*/

    protected void initView() {
    }

    protected void initContent() {
    }

    protected void setupContent() {
    }

    protected void initFlow() {
    }

    protected void initAudio() {
    }

    protected void initOther() {
    }

    protected void afterInitView() {
    }

    protected void afterViewInit() {
    }

    protected void afterViewCreated() {
    }

    protected void onAfterViewCreated() {
    }

    /*----------------------------------------监听----------------------------------------*/

    protected void initListener() {
    }

    protected void initListeners() {
    }

    protected void initEvents() {
    }

    protected void initEvent() {
    }

    protected void bindEvents() {
    }

    protected void initLayoutAndListener() {
    }

    protected void bindRetryListener() {
    }

    /*----------------------------------------数据----------------------------------------*/

    protected void processLogic() {
    }

    protected void loadData() {
    }

    protected void loadContent() {
    }

    protected void loadInitialData() {
    }

    protected void requestData() {
    }

    protected void initPageData() {
    }

    protected void initRequest() {
    }

    protected void onInitLoad() {
    }

    protected void onFirstLoad() {
    }

    protected void onLoadData() {
    }

    protected void refreshData() {
    }

    protected void startLoading() {
    }

    /*----------------------------------------收尾----------------------------------------*/

    protected void onPostInit() {
    }

    protected void onCreateAfter() {
    }

    protected void onInitComplete() {
    }

    protected void onAfterCreate() {
    }

    protected void onPageReady() {
    }

    /**
     * 标题栏右侧按钮的点击，由有右侧按钮的页面自己调用
     */
    protected void onRightActionClick() {
    }

    /*----------------------------------------工具方法----------------------------------------*/

    public long getCreateTime() {
        return createTime;
    }

    /**
     * 本页网络请求的 tag
     */
    public long getRequestTag() {
        return createTime;
    }

    /* 以下几个名字也是本页网络请求的 tag */
    public long getTaskCount() {
        return getRequestTag();
    }

    public long getHandler() {
        return getRequestTag();
    }

    public long getCallback() {
        return getRequestTag();
    }

    public long getActivityAttr() {
        return getRequestTag();
    }

    public long getTAG() {
        return getRequestTag();
    }

    /**
     * 页面使用的刷新控件，统一换成应用的刷新头
     */
    public void setRefreshLayout(TwinklingRefreshLayout refreshLayout) {
        refreshLayout.setHeaderView(new MProgressRefreshView(this));
    }

    /**
     * 状态栏透明，darkFont 为 true 时状态栏文字为深色
     */
    protected void applyStatusBar(boolean darkFont, int navigationBarColor) {
        StatusBarUtil.setTranslucentStatus(this, true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().setStatusBarColor(Color.TRANSPARENT);
            getWindow().setNavigationBarColor(navigationBarColor);
            setStatusBarDark(darkFont);
        }
    }

    /**
     * 设置状态栏文字颜色，true 为深色。依次尝试，前一种失败才用下一种
     */
    public void setStatusBarDark(boolean dark) {
        if (!StatusBarUtil.setStatusBarDarkMode(dark, this)) {
            if (!StatusBarUtil.FlymeSetStatusBarLightMode(getWindow(), dark)) {
                StatusBarUtil.setAndroidMStatusDarkMode(dark, this);
            }
        }
    }

    /**
     * 显示或隐藏状态栏（全屏）
     */
    public void setStatusBarVisibility(boolean visible) {
        if (visible) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /**
     * 界面加载等待
     */
    public void showDialog(boolean isShow, String title, boolean isCancel, boolean isNoContent) {
        if (!isShow) {
            if (loadingDialog != null && loadingDialog.isAdded()) {
                loadingDialog.dismissAllowingStateLoss();
            }
            return;
        }
        if (loadingDialog == null) {
            loadingDialog = new LoadingNormalDialogFragment(isCancel, isNoContent);
        }
        if (!loadingDialog.isAdded()) {
            loadingDialog.show(getSupportFragmentManager(), "BaseActivityLoadingDialog");
        }
        loadingDialog.setContent(title);
    }
}
