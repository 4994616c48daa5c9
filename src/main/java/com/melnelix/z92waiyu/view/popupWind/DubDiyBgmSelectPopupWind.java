/*
 * A bottom popup lists background music tracks for dubbing, either fetched page by page from the
 * server or, while the checkbox is ticked, read from the mp3 files in the local download
 * directory. The constructor builds the views, sends the first request and registers on EventBus,
 * and the dismiss listener undoes the registration, drops queued handler messages and releases the
 * adapter's player. Server replies come back through the Handler and pass through setData and
 * dealWithDataForList, which tag each item with a download state by probing local files. Downloads
 * run on a thread pool and report progress as BgmDownLoadEvent posts, which the subscriber hands
 * to the adapter. Picking a track after the confirm dialog, or tapping the custom entry, dismisses
 * the popup and then calls the StringClickListener.
 */
package com.melnelix.z92waiyu.view.popupWind;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.base.event.BgmDownLoadEvent;
import com.melnelix.z92waiyu.show.adapter.DubDiyBgmRcvAdapter;
import com.melnelix.z92waiyu.utils.DensityUtil;
import com.melnelix.z92waiyu.utils.GeneralUtils;
import com.melnelix.z92waiyu.utils.GlobalUtil;
import com.melnelix.z92waiyu.utils.HttpUtil;
import com.melnelix.z92waiyu.utils.LogUtil;
import com.melnelix.z92waiyu.utils.MD5Util;
import com.melnelix.z92waiyu.utils.NetRequestFailManager;
import com.melnelix.z92waiyu.utils.PopUpWindowUtil;
import com.melnelix.z92waiyu.utils.SettingUtil;
import com.melnelix.z92waiyu.utils.ThreadManager;
import com.melnelix.z92waiyu.utils.ToastUtil;
import com.melnelix.z92waiyu.utils.okhttp.callback.MyFileCallBack;
import com.melnelix.z92waiyu.view.LinearSpacingItemDecoration;
import com.melnelix.z92waiyu.view.customView.PageLoadingView;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import okhttp3.Call;
import okhttp3.Request;

import org.greenrobot.eventbus.ThreadMode;

import api.ApiResponse;

import app.net.ArgsRunnable;

import listener.StringClickListener;
import listener.DubButtonClickListener;

/**
 * 配音使用用户自定义背景音PopWindow
 */
public class DubDiyBgmSelectPopupWind extends PopupWindow implements View.OnClickListener {
    /**
     * The message code passed to HttpUtil for a list reply; the handler treats code -1 as a failed
     * request.
     */
    private static final int SELECT_USER_DUB_BGM = 0x01;

    private RecyclerView rcv;
    private View contentView;
    private Context mContext;
    private TextView tv_cancel;
    private TextView tv_no_data;
    private LinearLayout ll_do_data;
    private CheckBox cb_check;
    private TwinklingRefreshLayout refresh;
    private DubDiyBgmRcvAdapter adapter;
    private PageLoadingView loadingView;
    private StringClickListener clickListener;
    /**
     * One-based page number: load-more increments it before the request, and refresh, reload and
     * unchecking reset it to 1.
     */
    private int page = 1;
    /**
     * A reply with fewer rows than this is taken as the last page and turns load-more off in
     * setData.
     */
    private static final int PAGE_ROWS = 15;
    /**
     * Controls only whether the tv_diy entry is shown and clickable.
     */
    private boolean isDiy;

    /**
     * The handler field is initialized before this body runs, so sendRequest can already hand it
     * to HttpUtil, and init must come first because the reply touches the views it binds.
     */
    public DubDiyBgmSelectPopupWind(Context mContext, boolean isDiy) {
        super(mContext);
        this.mContext = mContext;
        this.isDiy = isDiy;
        init();
        sendRequest();
        EventBus.getDefault().register(this);
    }

    /**
     * Every reply first stops the refresh and load-more spinners. On failure the page is stepped
     * back, so a load-more of page 3 that fails leaves page at 2 and the next load-more asks for
     * page 3 again.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (refresh != null) {
                refresh.finishRefreshing();
                refresh.finishLoadmore();
            }
            switch (msg.what) {
                case SELECT_USER_DUB_BGM:
                    setData(msg.obj.toString());
                    break;
                case -1:
                    if (page > 1) {
                        page--;
                    }
                    new NetRequestFailManager(loadingView, msg.arg1);
                    break;
            }
        }
    };

    private void init() {
        LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = layoutInflater.inflate(R.layout.dub_diy_bgm_select_pop_wind_layout, null);
        initView(contentView);
        setListener();

        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // Leaves a 44dp strip plus the status bar uncovered at the top; e.g. a 1920px display with
        // a 60px status bar at density 3 gives 1920 - 60 - 132 = 1728px.
        setHeight(DensityUtil.getDisplayHeight(mContext) - DensityUtil.getStatusBarHeight(mContext) - DensityUtil.dip2px(mContext, 44));
        setFocusable(true);
        setAnimationStyle(R.style.BottomAnimationPreview);
        setInputMethodMode(INPUT_METHOD_NEEDED);
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setFocusable(true);
        // A non-null background lets outside touches and the back key dismiss the popup on older
        // platform versions.
        setBackgroundDrawable(new ColorDrawable(0x00000000));

        //设置PoP离开的回调
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                // Restores the window alpha that show dimmed to 0.7.
                PopUpWindowUtil.setBackgroundAlpha(mContext, 1.0f);
                EventBus.getDefault().unregister(DubDiyBgmSelectPopupWind.this);
                if (handler != null) {
                    // Dropping queued messages keeps a reply that arrives just before dismissal
                    // from updating views of a closed popup.
                    handler.removeCallbacksAndMessages(null);
                    handler = null;
                }

                stopPageLoading();
                if (adapter != null) {
                    adapter.releasePlayer();
                }
            }
        });
    }

    private void initView(View view) {
        rcv = view.findViewById(R.id.rcv);
        refresh = view.findViewById(R.id.refresh);
        ll_do_data = view.findViewById(R.id.ll_do_data);
        tv_cancel = view.findViewById(R.id.tv_cancel);
        tv_no_data = view.findViewById(R.id.tv_no_data);
        cb_check = view.findViewById(R.id.cb_check);
        TextView tv_diy = view.findViewById(R.id.tv_diy);
        // The loading overlay sits in fl_layout until stopPageLoading removes it and nulls the
        // field, after which it is never recreated.
        loadingView = new PageLoadingView(mContext);
        loadingView.setContentBackground(GeneralUtils.getColors(com.just.agentweb.R.color.white));
        loadingView.startLoading();
        FrameLayout container = view.findViewById(R.id.fl_layout);
        container.addView(loadingView);

        if (isDiy) {
            tv_diy.setVisibility(View.VISIBLE);
            tv_diy.setOnClickListener(this);
        } else {
            tv_diy.setVisibility(View.GONE);
        }
        refresh.setFloatRefresh(true);
        refresh.setOverScrollTopShow(false);
        ((SimpleItemAnimator) rcv.getItemAnimator()).setSupportsChangeAnimations(false);
    }

    /**
     * 加载手机本地背景音数据
     */
    private void loadLocalData() {
        if (adapter != null) {
            adapter.releasePlayer();
        }

        File bgmDir = new File(GlobalUtil.MY_BGM_DOWNLOAD_PATH);
        if (!bgmDir.exists()) {
            ll_do_data.setVisibility(View.VISIBLE);
            refresh.setVisibility(View.GONE);
            tv_no_data.setText("暂无已下载背景音");
        } else {
            if (bgmDir.isDirectory()) {
                File[] files = bgmDir.listFiles(new FilenameFilter() {
                    @Override
                    public boolean accept(File dir, String name) {
                        return name.endsWith(".mp3");
                    }
                });

                // listFiles returns null on an I/O error, so null and an empty array both show the
                // empty state.
                if (files == null || files.length == 0) {
                    ll_do_data.setVisibility(View.VISIBLE);
                    refresh.setVisibility(View.GONE);
                    tv_no_data.setText("暂无已下载背景音");
                } else {
                    List<Map> maps = new ArrayList<>();
                    for (File file : files) {
                        Map map = new HashMap();
                        map.put("filePath", file.getAbsolutePath());
                        map.put("downState", 2);
                        map.put("bgmName", file.getName().replace(".mp3", ""));
                        maps.add(map);
                    }

                    setAdapter(maps);

                    // The local list is complete in one go, so pull-to-refresh and load-more are
                    // turned off; unchecking the box turns refresh back on.
                    refresh.setEnableLoadmore(false);
                    refresh.setEnableRefresh(false);
                    refresh.setAutoLoadMore(false);

                    ll_do_data.setVisibility(View.GONE);
                    refresh.setVisibility(View.VISIBLE);
                }

                stopPageLoading();
            }
        }
    }

    /**
     * 请求用户已上传配音的背景音列表
     */
    private void sendRequest() {
        try {
            ApiResponse requestModel = new ApiResponse();
            requestModel.putParam("token", SettingUtil.getUserToken());
            requestModel.putParam("currentTime", GlobalUtil.getCurrentTime());
            requestModel.putIntParam("pageno", page);
            requestModel.putIntParam("pagerows", PAGE_ROWS);
            HttpUtil.sendPostEncode(requestModel.buildParams(), "https://api.app.example/api/app/vshow/v2/selectUserDubBgms", handler, SELECT_USER_DUB_BGM,
                    true, GeneralUtils.getTagByContext(mContext));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The first call creates the adapter and configures the RecyclerView once, so the spacing
     * decoration is not stacked again; later calls only swap the data and scroll to the top.
     */
    private void setAdapter(List datas) {
        if (adapter == null) {
            adapter = new DubDiyBgmRcvAdapter(mContext, datas);
            adapter.setUseBgmListener(new StringClickListener() {
                @Override
                public void onClick(String item) {
                    showDialog(item);
                }
            });
            adapter.setDownloadClickListener(new DubButtonClickListener() {
                @Override
                public void onClick(String bgmPath, int position) {
                    downLoadBgm(bgmPath, position);
                }
            });

            rcv.setHasFixedSize(true);
            rcv.setLayoutManager(new LinearLayoutManager(mContext));
            rcv.addItemDecoration(new LinearSpacingItemDecoration(DensityUtil.dip2px(mContext, 14), true, true));
            rcv.setAdapter(adapter);
        } else {
            adapter.setmData(datas);
            rcv.scrollToPosition(0);
        }
    }

    /**
     * 设置请求后的数据及状态
     *
     * @param result 返回结果
     */
    private void setData(String result) {
        if (cb_check != null && cb_check.isChecked()) {
            stopPageLoading();
            return;
        }
        ApiResponse response = new ApiResponse(result);
        String state = response.getState();
        if ("0000".equals(state)) {
            List<Map> datas = response.getList();
            if (page == 1) {
                if (adapter != null) {
                    adapter.releasePlayer();
                }

                if (datas != null && !datas.isEmpty()) {
                    setAdapter(dealWithDataForList(datas));

                    ll_do_data.setVisibility(View.GONE);
                    refresh.setVisibility(View.VISIBLE);
                } else {
                    ll_do_data.setVisibility(View.VISIBLE);
                    tv_no_data.setText("暂无用户上传背景音");
                    refresh.setVisibility(View.GONE);
                }
            } else {
                if (adapter != null && datas != null) {
                    adapter.addAll(dealWithDataForList(datas));
                }
            }

            if (refresh != null) {
                // Load-more stays on only for a full page: 15 rows enables it, 9 rows or a null
                // list disables it.
                boolean eanbleLoadMore = datas != null && datas.size() >= PAGE_ROWS;
                refresh.setEnableLoadmore(eanbleLoadMore);
                refresh.setAutoLoadMore(eanbleLoadMore);
            }
        } else {
            ToastUtil.showToast(R.string.error);
        }
        // Runs for both success and error states, so the overlay goes away even when only a toast
        // is shown.
        stopPageLoading();
    }

    /**
     * Mutates each map in place and returns the same list. If the directory is missing it is
     * created and the items get no downState key. Otherwise downState becomes -1 for an item
     * without bgmPath, 2 with filePath when a local file is found, and 0 when none is found.
     */
    private List dealWithDataForList(List<Map> datas) {
        File bgmDir = new File(GlobalUtil.MY_BGM_DOWNLOAD_PATH);
        if (!bgmDir.exists()) {
            bgmDir.mkdirs();
            return datas;
        }

        for (Map data : datas) {
            String bgmPath = data.get("bgmPath") == null ? "" : data.get("bgmPath").toString();
            String bgmName = data.get("bgmName") == null ? "" : data.get("bgmName").toString();
            if (TextUtils.isEmpty(bgmPath)) {
                data.put("downState", -1);
            } else {
                String bgmMd5Name = MD5Util.getStringMD5(bgmPath);
                File oldBgmFile = new File(bgmDir.getAbsolutePath() + "/" + bgmName + ".mp3");
                File bgmFile = new File(bgmDir.getAbsolutePath() + "/" + bgmMd5Name + ".mp3");
                // A file named after bgmName, e.g. "song" giving "<dir>/song.mp3", is used only if
                // it resolves directly inside the download directory; otherwise the MD5 of bgmPath
                // is tried as the file name, the same order downLoadBgm uses when saving.
                if (isInBgmDir(oldBgmFile) && oldBgmFile.exists()) {
                    //用户下载的背景音原命名
                    data.put("filePath", oldBgmFile.getAbsolutePath());
                    data.put("downState", 2);
                } else {
                    data.put("downState", 0);
                    if (bgmFile.exists()) {
                        //用户下载的背景音为md5命名
                        data.put("filePath", bgmFile.getAbsolutePath());
                        data.put("downState", 2);
                    } else {
                        data.put("downState", 0);
                    }
                }
            }
        }
        return datas;
    }


    /**
     * Load-more asks for the next page, while refresh and the overlay's reload button restart at
     * page 1.
     */
    private void setListener() {
        tv_cancel.setOnClickListener(this);
        refresh.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                page++;
                sendRequest();
            }

            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                page = 1;
                sendRequest();
            }
        });

        loadingView.setOnReLoadClickListener(new PageLoadingView.OnReLoadClickListener() {
            @Override
            public void click() {
                page = 1;
                sendRequest();
            }
        });

        cb_check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    loadLocalData();
                } else {
                    // Refresh is turned back on here because loadLocalData turned it off;
                    // load-more is decided again by setData from the size of the reply.
                    refresh.setEnableRefresh(true);
                    page = 1;
                    sendRequest();
                    refresh.setVisibility(View.VISIBLE);
                }
            }
        });

    }

    @SuppressLint("WrongConstant")
    private void stopPageLoading() {
        // Idempotent: after the first call loadingView is null, so later calls do nothing and
        // NetRequestFailManager then receives null.
        if (loadingView != null) {
            if (contentView == null) {
                return;
            }
            loadingView.stopLoading();
            loadingView.setVisibility(View.GONE);
            FrameLayout content = contentView.findViewById(R.id.fl_layout);
            content.removeView(loadingView);
            loadingView = null;
        }
    }

    /**
     * The track name comes from the adapter item at the clicked position and is empty when there
     * is no adapter.
     */
    private void downLoadBgm(String bgmPath, int position) {
        String bgmName = "";
        if (adapter != null) {
            Map data = (Map) adapter.getData().get(position);
            bgmName = data.get("bgmName") == null ? "" : data.get("bgmName").toString();
        }

        // A separate variable is needed because bgmName is reassigned above and the anonymous
        // runnable can only capture an effectively final value.
        String finalBgmName = bgmName;
        ThreadManager.downloadPool.execute(new ArgsRunnable(bgmPath, bgmName) {
            @Override
            public void run(String... args) {
                String url_download = bgmPath;
                String savePath = GlobalUtil.MY_BGM_DOWNLOAD_PATH + finalBgmName + ".mp3";
                // Falls back to the MD5 of the URL path when the name is empty or would place the
                // file outside the download directory, so dealWithDataForList can still find the
                // file later.
                if (TextUtils.isEmpty(finalBgmName) || !isInBgmDir(new File(savePath))) {
                    savePath = GlobalUtil.MY_BGM_DOWNLOAD_PATH + MD5Util.getStringMD5(url_download) + ".mp3";
                }
                // The stored bgmPath is appended to the media host to form the URL. Events carry
                // state 1 on start, 0 on error and 2 on success together with the saved file's
                // absolute path.
                HttpUtil.downLoadFile("https://media.app.example" + url_download, savePath, new MyFileCallBack() {
                    @Override
                    public void onBefore(Request request, int id) {
                        ToastUtil.showToast("背景音正在后台下载...");
                        EventBus.getDefault().post(new BgmDownLoadEvent(1, bgmPath, position));
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        ToastUtil.showToast("背景音下载失败!");
                        LogUtil.e("背景音下载失败:" + e.getMessage());
                        EventBus.getDefault().post(new BgmDownLoadEvent(0, bgmPath, position));
                    }

                    @Override
                    public void onResponse(File response, int id) {
                        ToastUtil.showLongToast("背景音下载成功");
                        EventBus.getDefault().post(new BgmDownLoadEvent(2, bgmPath, response.getAbsolutePath(), position));
                    }
                });
            }
        });
    }

    /**
     * Canonical paths resolve "..", "." and symbolic links before the parent is compared, so a
     * name such as "x/y" gives parent "<dir>/x" and returns false; an IOException also returns
     * false.
     */
    private static boolean isInBgmDir(File file) {
        try {
            File parent = file.getCanonicalFile().getParentFile();
            return parent != null && parent.equals(new File(GlobalUtil.MY_BGM_DOWNLOAD_PATH).getCanonicalFile());
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Posts can come from download callbacks on other threads; MAIN mode runs this on the UI
     * thread. Events arriving before any list exists are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBgmDownLoadEvent(BgmDownLoadEvent downLoadEvent) {
        if (adapter != null) {
            adapter.updateDownloadState(downLoadEvent);
        }
    }


    /**
     * Dims the host window to 0.7 alpha; the dismiss listener restores 1.0.
     */
    public void show(View parent) {
        PopUpWindowUtil.setBackgroundAlpha(mContext, 0.7f);
        showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cancel:
                dismiss();
                break;
            case R.id.tv_diy:
                // Without a listener the tap does nothing, not even dismiss. With one, the popup
                // closes and the listener is called with no path.
                if (clickListener != null) {
                    dismiss();
                    clickListener.onClick("");
                }
                break;
            default:
        }
    }

    /**
     * Confirms before replacing the current track. The popup is dismissed, which runs the cleanup
     * in the dismiss listener, before the listener receives the chosen path.
     */
    private void showDialog(String bgmPath) {
        GeneralUtils.showToastDialog(mContext, "", "确定替换当前背景音？",
                "取消", "确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (clickListener != null) {
                            dismiss();
                            clickListener.onClick(bgmPath);
                        }
                    }
                });
    }

    /**
     * Until a listener is set, confirming a track or tapping the custom entry leaves the popup
     * open and reports nothing.
     */
    public void setClickListener(StringClickListener changeListener) {
        this.clickListener = changeListener;
    }
}
