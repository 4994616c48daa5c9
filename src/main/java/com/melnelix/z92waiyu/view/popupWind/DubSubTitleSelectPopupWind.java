/*
 * Shows a bottom-anchored, near-full-height popup listing custom subtitle entries for one video,
 * fetched ten rows per page by POST requests whose replies come back through the Handler. The
 * Handler routes each reply by its message code: list results go to setData, delete results go to
 * setDeleteResult, and failures go to the loading view. The page counter and the isLoadingMore
 * flag are shared by the refresh listener, setData and the Handler, so a failed load-more steps
 * page back and the same page is asked for again. Item taps open confirmation dialogs, and a
 * confirmed choice dismisses the popup and passes an id to the StringClickListener the caller set.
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
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.show.adapter.DubCustomSubRcvAdapter;
import com.melnelix.z92waiyu.utils.DensityUtil;
import com.melnelix.z92waiyu.utils.GeneralUtils;
import com.melnelix.z92waiyu.utils.GlobalUtil;
import com.melnelix.z92waiyu.utils.HttpUtil;
import com.melnelix.z92waiyu.utils.LogUtil;
import com.melnelix.z92waiyu.utils.NetRequestFailManager;
import com.melnelix.z92waiyu.utils.PopUpWindowUtil;
import com.melnelix.z92waiyu.utils.SettingUtil;
import com.melnelix.z92waiyu.utils.ToastUtil;
import com.melnelix.z92waiyu.view.LinearSpacingItemDecoration;
import com.melnelix.z92waiyu.view.customView.PageLoadingView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import api.ApiResponse;

import listener.StringClickListener;
import listener.DubButtonClickListener;

import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;

/**
 * 自定义字幕选择框
 */
public class DubSubTitleSelectPopupWind extends PopupWindow implements View.OnClickListener {
    //查询自定义字幕文件
    private static final int SELECT_INFOS = 1;
    //删除自定义字幕文件
    private static final int DEL_DIY_SUB_TITLE = 2;
    /**
     * Page size sent as pagerows; a reply with at least this many rows is taken to mean another
     * page may follow.
     */
    private static final int PAGE_ROWS = 10;
    private Context mContext;
    private View contentView;
    private StringClickListener clickListener;
    private RecyclerView rcv;
    private TwinklingRefreshLayout refresh;
    private LinearLayout ll_do_data;
    private String videoName;
    private DubCustomSubRcvAdapter adapter;
    private PageLoadingView loadingView;
    /**
     * 1-based page number sent as pageno; it is reset to 1 on pull-to-refresh and reload, and
     * incremented before each load-more request.
     */
    private int page = 1;
    // True while a load-more request for the current page is in flight.
    private boolean isLoadingMore;
    private String videoId;
    private FrameLayout fl_new_sub;
    private TextView tv_cancel;
    /**
     * Receives request replies on the looper of the thread that created it; both pull indicators
     * are finished first so the refresh state closes whatever the outcome.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (refresh != null) {
                refresh.finishRefreshing();
                refresh.finishLoadmore();
            }
            switch (msg.what) {
                case SELECT_INFOS:
                    setData(msg.obj.toString());
                    isLoadingMore = false;
                    break;
                case DEL_DIY_SUB_TITLE:
                    setDeleteResult(msg.obj.toString(), msg.arg1);
                    break;
                // Failure path: undoes the increment made by onLoadMore so the next load-more asks
                // for the same page, e.g. a failing page 3 puts page back to 2; arg1 is handed to
                // NetRequestFailManager with the loading view.
                case -1:
                    if (isLoadingMore) {
                        page--;
                        isLoadingMore = false;
                    }
                    new NetRequestFailManager(loadingView, msg.arg1);
                default:
                    break;
            }
        }
    };


    /**
     * Views are built first, then the first page is requested at once, so loading starts before
     * show is called.
     */
    public DubSubTitleSelectPopupWind(Context context, String videoId, String videoName) {
        super(context);
        this.mContext = context;
        this.videoId = videoId;
        this.videoName = videoName;
        init();
        sendRequest();
    }

    /**
     * Inserts an extra entry at index 0 whose infoId is the video's own id and whose name is the
     * video name or a fixed fallback label when null, so the first row maps back to the video
     * itself; the passed list is mutated and returned.
     */
    private List addOneData(List oldList) {
        Map map = new HashMap();
        map.put("headPicture", "");
        map.put("userName", "dubapp");
        map.put("subTitleName", videoName == null ? "默认" : videoName);
        map.put("infoId", videoId);
        oldList.add(0, map);
        return oldList;
    }

    private void init() {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(2131493712, null);
        initView(contentView);
        setListener();
        // 设置弹出窗体的View
        setContentView(contentView);
        // 设置弹出窗体的宽
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // 设置弹出窗体的高
        int height = DensityUtil.getDisplayHeight(mContext) - DensityUtil.getStatusBarHeight(mContext) - DensityUtil.dip2px(mContext, 44);
        setHeight(height);
        setFocusable(true);
        setAnimationStyle(2131821342);

        // Lets the soft keyboard appear while the popup has focus, and resizes the content when it
        // does.
        setInputMethodMode(DubSubTitleSelectPopupWind.INPUT_METHOD_NEEDED);
        //设置软键盘弹出时界面元素向上滑动
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setFocusable(true);
        // 实例化一个透明的ColorDrawable
        ColorDrawable dw = new ColorDrawable(0);
        // 设置弹出窗体的背景
        setBackgroundDrawable(dw);

        // Restores the full window alpha that show dimmed, and removes the loading view if it is
        // still attached.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                PopUpWindowUtil.setBackgroundAlpha(mContext, 1f);
                stopPageLoading();
            }
        });
    }

    private void initView(View view) {
        rcv = view.findViewById(R.id.rfv);
        refresh = view.findViewById(R.id.refresh);
        ll_do_data = view.findViewById(R.id.ll_do_data);
        fl_new_sub = view.findViewById(R.id.fl_new_sub);
        tv_cancel = view.findViewById(R.id.tv_cancel);
        // The loading view is added in code and starts spinning at once; stopPageLoading removes
        // it and nulls the field after the first reply.
        loadingView = new PageLoadingView(mContext);
        loadingView.startLoading();
        ((FrameLayout) view.findViewById(R.id.fl_loading)).addView(loadingView);
        refresh.setFloatRefresh(true);
        refresh.setOverScrollTopShow(false);

    }

    /**
     * 发送删除请求
     */
    private void sendDeleteRequest(String infoId, int position) {
        ToastUtil.showToast("后台正在请求删除...");
        try {
            ApiResponse apiResponse = new ApiResponse();
            apiResponse.put("token", SettingUtil.getUserToken());
            apiResponse.put("currentTime", GlobalUtil.getCurrentTime());
            apiResponse.put("infoId", infoId);
            // position travels as the reply's arg1, so setDeleteResult can remove the row that was
            // tapped.
            HttpUtil.sendPostEncode(apiResponse.build(), "https://api.dubapp.example/api/app/vshow/v2/delDiySubTitle", handler, DEL_DIY_SUB_TITLE, position, GeneralUtils.getTagByContext(mContext));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 发起请求
     */
    private void sendRequest() {
        try {
            ApiResponse apiResponse = new ApiResponse();
            apiResponse.put("token", SettingUtil.getUserToken());
            apiResponse.put("currentTime", GlobalUtil.getCurrentTime());
            apiResponse.put("videoId", videoId);
            apiResponse.putInt("pageno", page);
            apiResponse.putInt("pagerows", PAGE_ROWS);
            // Sends the current page and the page size; the reply reaches the Handler tagged
            // SELECT_INFOS.
            HttpUtil.sendPostEncode(apiResponse.build(), "https://api.dubapp.example/api/app/vshow/v2/selectDiySubTitleInfos", handler, SELECT_INFOS, true, GeneralUtils.getTagByContext(mContext));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置数据
     */
    private void setData(String result) {
        ApiResponse apiResponse = new ApiResponse(result);
        if ("0000".equals(apiResponse.getCode())) {
            List oldList = apiResponse.getDataList();
            if (refresh != null) {
                // Load-more stays on only while a full page arrives: with PAGE_ROWS at 10, a reply
                // of 10 rows enables it, while 7 rows, an empty list or null turns it off.
                boolean isAutoLoad = oldList != null && oldList.size() >= PAGE_ROWS;
                refresh.setEnableLoadmore(isAutoLoad);
                refresh.setAutoLoadMore(isAutoLoad);
            }
            // Page 1 replaces the whole list, creating the adapter and the RecyclerView setup only
            // once; later pages are appended.
            if (page == 1) {
                if (oldList != null && !oldList.isEmpty()) {
                    List finalDatalList = addOneData(oldList);
                    if (adapter == null) {
                        adapter = new DubCustomSubRcvAdapter(mContext, finalDatalList);
                        // The row action button asks to delete that entry, while card taps with a
                        // non-empty id ask to switch to that subtitle.
                        adapter.setOwnItemClickListener(new DubButtonClickListener() {
                            @Override
                            public void onClick(String infoId, int position) {
                                showDeleteDialog(infoId,position);
                            }
                        });
                        adapter.setCardClickListener(new StringClickListener() {
                            @Override
                            public void onClick(String infoId) {
                                if (!TextUtils.isEmpty(infoId)) {
                                    showDialog(infoId);
                                }
                            }
                        });
                        rcv.setHasFixedSize(true);
                        rcv.setLayoutManager(new LinearLayoutManager(mContext));
                        rcv.addItemDecoration(new LinearSpacingItemDecoration(DensityUtil.dip2px(mContext, 14), true, true));
                        rcv.setAdapter(adapter);
                    } else {
                        adapter.setmData(finalDatalList);
                    }
                    ll_do_data.setVisibility(View.GONE);
                    refresh.setVisibility(View.VISIBLE);
                } else {
                    // An empty first page swaps the list for the empty-state layout.
                    ll_do_data.setVisibility(View.VISIBLE);
                    refresh.setVisibility(View.GONE);
                }
            } else {
                if (adapter != null) {
                    // Appended rows are the server list as received, without the extra entry added
                    // on page 1.
                    adapter.addAll(oldList);
                }
            }
        } else {
            // A non-success code during load-more also steps page back, as the network failure
            // path does; the Handler clears isLoadingMore after this returns.
            if (isLoadingMore) {
                page--;
            }
            ToastUtil.showToast(2131755510);
        }

        // Runs for both success and error codes, so the spinner goes away after the first reply
        // either way.
        stopPageLoading();
    }

    /**
     * 展示删除结果
     */
    private void setDeleteResult(String result, int position) {

        ApiResponse apiResponse = new ApiResponse(result);
        // On success the row is removed at the position captured when delete was tapped, and the
        // listener receives videoId; an expired login opens the login popup anchored to the list
        // instead.
        if (ApiResponse.CODE_SUCCESS.equals(apiResponse.getCode())) {
            if (adapter != null) {
                adapter.remove(position);
                if (clickListener != null) {
                    clickListener.onClick(videoId);
                }
            }
            ToastUtil.showToast("自定义字幕删除成功!");
        } else if (ApiResponse.CODE_LOGIN_EXPIRED.equals(apiResponse.getCode())) {
            new LoginPopupWindow(mContext).show(rcv);
        } else {
            ToastUtil.showLongToast(apiResponse.getMessage());
        }
    }

    private void setListener() {
        fl_new_sub.setOnClickListener(this);
        tv_cancel.setOnClickListener(this);
        refresh.setOnRefreshListener(new RefreshListenerAdapter() {

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                // The flag is set before the request so that both the failure path and setData
                // know to roll page back.
                isLoadingMore = true;
                page++;
                sendRequest();
            }

            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                // Pull-to-refresh restarts at page 1 and clears the load-more flag, so a failed
                // refresh does not decrement page.
                page = 1;
                isLoadingMore = false;
                sendRequest();
            }
        });
        loadingView.setOnReLoadClickListener(new PageLoadingView.OnReLoadClickListener() {
            @Override
            public void click() {
                // Retrying after a failed load starts again from the first page; isLoadingMore is
                // left unchanged.
                page = 1;
                sendRequest();
            }
        });
    }

    /**
     * 显示删除dialog
     */
    private void showDeleteDialog(String id,int position) {

        // Entries with an empty or null id are ignored, so no delete request is sent for them.
        if (TextUtils.isEmpty(id)) {
            return;
        }
        GeneralUtils.showToastDialog(mContext, "操作提示", "确定删除当前自定义字幕?",
                "取消", "确定",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.dismiss();
                        sendDeleteRequest(id, position);
                    }
                });
    }

    /**
     * 显示弹框
     */
    private void showDialog(String infoId) {
        LogUtil.i("点击infoId:" + infoId);
        GeneralUtils.showToastDialog(mContext, "",
                "当前配音正在进行中，选择字幕将会重新加载，确定放弃当前配音？",
                "取消", "确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (clickListener != null) {
                            // Dismisses before notifying, and only when a listener exists; without
                            // one, the dialog closes but the popup stays open.
                            dismiss();
                            clickListener.onClick(infoId);
                        }
                    }
                });
    }

    /**
     * 停止页面加载
     */
    @SuppressLint("WrongConstant")
    private void stopPageLoading() {
        if (loadingView != null) {
            // If content was never inflated the view is left in place; otherwise it is removed and
            // nulled, so later calls do nothing.
            if (contentView == null) {
                return;
            }
            loadingView.stopLoading();
            loadingView.setVisibility(View.GONE);
            ((FrameLayout) contentView.findViewById(R.id.fl_loading)).removeView(loadingView);
            loadingView = null;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // New subtitle passes an empty string to the listener, which tells it apart from
            // choosing an existing entry by id.
            case R.id.fl_new_sub:
                if (clickListener != null) {
                    dismiss();
                    clickListener.onClick("");
                }
                break;
            case R.id.tv_cancel:
                dismiss();
                break;
            default:
                break;
        }
    }

    public void setClickListener(StringClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * The new id is used by later requests, by the prepended row and by the delete callback; the
     * list already shown is not reloaded.
     */
    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public void show(View view) {
        // Dims the host window to 70% alpha; the dismiss listener restores it.
        PopUpWindowUtil.setBackgroundAlpha(mContext, 0.7f);
        showAtLocation(view, Gravity.BOTTOM, 0, 0);
    }
}
