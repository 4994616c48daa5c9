/*
 * Shows the signed-in user's course list with paging, single and batch deletion, and an empty
 * state whose text depends on whether the user identity is "vip". Requests go out through HttpUtil
 * and every reply comes back to the shared handler, which tells replies apart by message code: 1
 * for a first page, 2 for the next page, 3 for a batch delete, 4 for a single delete.
 * handleCourseResponse parses list replies, builds the adapter on the first one and then replaces
 * or appends rows. pageNo, totalPages and totalRows are shared between the refresh listener, the
 * request method and the handler. Each deletion or renewal choice goes through a two-button dialog
 * first.
 */
package com.melnelix.z92waiyu.personalCenter.fragment;

import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.melnelix.z92waiyu.IndexActivity;
import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.base.BaseFragment;
import com.melnelix.z92waiyu.base.MyApplication;
import com.melnelix.z92waiyu.pay.activity.ComparisonActivity;
import com.melnelix.z92waiyu.personalCenter.activity.MyCourseActivity;
import com.melnelix.z92waiyu.personalCenter.activity.MyCourseDetailActivity;
import com.melnelix.z92waiyu.personalCenter.adapter.MyCourseListAdapter;
import com.melnelix.z92waiyu.personalCenter.model.MyCourse;
import com.melnelix.z92waiyu.utils.DensityUtil;
import com.melnelix.z92waiyu.utils.GlobalUtil;
import com.melnelix.z92waiyu.utils.HttpUtil;
import com.melnelix.z92waiyu.utils.NetRequestFailManager;
import com.melnelix.z92waiyu.utils.SettingUtil;
import com.melnelix.z92waiyu.utils.ToastUtil;
import com.melnelix.z92waiyu.view.LinearSpacingItemDecoration;
import com.melnelix.z92waiyu.view.customView.PageLoadingView;
import com.melnelix.z92waiyu.view.dialog.DoubleChoiceDialog;
import com.melnelix.z92waiyu.view.popupWind.LoginPopupWindow;
import com.melnelix.z92waiyu.wxapi.WXPayEntryActivity;

import java.util.ArrayList;
import java.util.List;

import api.ApiResponse;
import json.JsonUtils;

public class MyCourseFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Inflated in onCreateView and searched by initViews and hideLoading, so it must be set before
     * onActivityCreated runs, which the fragment lifecycle guarantees.
     */
    public View rootView;


    /**
     * Hidden at start and shown when a reply reports zero pages or when a single delete leaves the
     * adapter empty.
     */
    public LinearLayout emptyLayout;

    /**
     * Created once in initViews and set to null by hideLoading, so the full-page loader only
     * covers the first load; every later use checks for null.
     */
    public PageLoadingView loadingView;
    /**
     * Stays null until the first successful non-paging reply, so code that touches it before then
     * must expect null.
     */
    public MyCourseListAdapter adapter;
    public RecyclerView recyclerView;
    public TwinklingRefreshLayout refreshLayout;

    public LinearLayout bottomBar;
    public TextView selectAllButton;
    public TextView deleteButton;

    public TextView actionButton;
    public TextView emptyTitle;
    public TextView emptySubtitle;

    /**
     * One-based page index sent as "pageno"; raised by load-more and reset to 1 on refresh or
     * after a batch delete.
     */
    public int pageNo = 1;
    /**
     * Page count reported by the last successful reply; load-more only requests another page while
     * pageNo is below it.
     */
    public int totalPages;
    /**
     * Row total reported by the server, shown as the count of tab 0 and decremented locally after
     * each single delete.
     */
    public int totalRows;

    /**
     * Replaced on every showDoubleChoiceDialog call, so these fields only point to the most recent
     * dialog.
     */
    public DoubleChoiceDialog.Builder dialogBuilder;
    public DoubleChoiceDialog dialog;

    /**
     * Gives 0 until the adapter exists, then the number of rows it currently holds, including rows
     * added by load-more.
     */
    public int getCourseCount() {
        return adapter == null ? 0 : adapter.getData().size();
    }



    /**
     * Order matters: initListeners uses views found by initViews, and the first request expects
     * loadingView to exist so a failure can be shown on it.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
        initListeners();
        requestCourses(false);
    }

    /**
     * 初始化view
     */
    public final void initViews() {
        // The loader starts spinning right away and is put into the fl_loading container until the
        // first reply arrives.
        loadingView = new PageLoadingView(getActivity());
        loadingView.startLoading();
        ((FrameLayout) rootView.findViewById(R.id.fl_loading)).addView(loadingView);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.rv);
        refreshLayout = (TwinklingRefreshLayout) rootView.findViewById(R.id.refreshlayout);
        // Pull-down refresh is switched off, so fresh first pages come only from the first
        // request, the reload click and a batch delete.
        refreshLayout.setFloatRefresh(true);
        refreshLayout.setEnableRefresh(false);

        actionButton = (TextView) rootView.findViewById(R.id.tv_action);
        emptyTitle = (TextView) rootView.findViewById(R.id.tv_title);
        emptySubtitle = (TextView) rootView.findViewById(R.id.tv_subtitle);

        selectAllButton = (TextView) rootView.findViewById(R.id.tv_select_all);
        deleteButton = (TextView) rootView.findViewById(R.id.tv_delete);
        bottomBar = (LinearLayout) rootView.findViewById(R.id.rl_bottom_bar);
        bottomBar.setVisibility(View.GONE);

        emptyLayout = (LinearLayout) rootView.findViewById(R.id.ll_empty);
        // The empty view stays hidden until handleCourseResponse decides from the page count
        // whether the list has anything.
        emptyLayout.setVisibility(View.GONE);
        //根据用户身份判断显示
        if ("vip".equals(SettingUtil.getUserInfo(getActivity().getApplicationContext()).getIdentity())) {
            // A VIP user gets a prompt to pick courses, with no subtitle; anyone else gets a
            // promotion subtitle and an activity-details button. gotoElective makes the same
            // split.
            emptyTitle.setText("您还未添加课程哦~");
            emptySubtitle.setVisibility(View.GONE);
            actionButton.setVisibility(View.VISIBLE);
            actionButton.setText("去选课吧");
        } else {
            emptyTitle.setText("您还没有课程哦~");
            emptySubtitle.setText("本月超值活动！特惠成为VIP任学所有！");
            emptySubtitle.setVisibility(View.VISIBLE);
            actionButton.setVisibility(View.VISIBLE);
            actionButton.setText("活动详情");
        }

        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_my_course, container, false);
        return rootView;
    }

    /**
     * 设置监听
     */
    public final void initListeners() {
        // The action, select-all and delete buttons all go to this fragment's onClick, which tells
        // them apart by view id.
        actionButton.setOnClickListener(this);
        selectAllButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                // Example: with totalPages 3, pageNo 2 becomes 3 and page 3 is requested; at
                // pageNo 3 nothing is requested and the no-more toast shows.
                if (pageNo < totalPages) {
                    pageNo++;
                    requestCourses(true);
                } else {
                    // The spinner has to be stopped here by hand, because no request will reach
                    // the handler to stop it.
                    refreshLayout.finishLoadmore(); //结束
                    ToastUtil.show(getActivity(), R.string.refresh_load_no_more);
                }
            }

            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                // A refresh always starts again from page 1, and handleCourseResponse then
                // replaces the adapter data rather than appending to it.
                pageNo = 1;
                requestCourses(false);
            }
        });

        loadingView.setOnReLoadClickListener(new PageLoadingView.OnReLoadClickListener() {
            @Override
            public void click() {
                // Retry after a failed load asks for page pageNo again without resetting it.
                requestCourses(false);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_action:
                gotoElective();
                break;
            case R.id.tv_select_all:
                // Toggles every row and flips the button label, so the label always names the
                // action the next tap will take. It expects the adapter to exist already.
                if(adapter.isAllSelected()){
                    adapter.deselectAll();
                    selectAllButton.setText("全部选择");
                }
                else{
                    adapter.selectAll();;
                    selectAllButton.setText("全部取消");
                }
                break;
            case R.id.tv_delete:
                confirmBatchDelete();
                break;
            case R.id.iv_back:
                getActivity().finish();
                break;
            default:
                break;
        }
    }

    /**
     * VIP users are taken to course selection; others go to the comparison screen.
     */
    public final void gotoElective() {
        //根据用户身份判断显示
        if ("vip".equals(SettingUtil.getUserInfo(getActivity().getApplicationContext()).getIdentity())) {
            ((IndexActivity) MyApplication.getInstance().getIndexActivity()).selectFragmentByName("ElectiveFragment");
            // The index activity's tab is switched first, and then IndexActivity is brought up
            // with the same fragment name, so the user lands on that tab.
            startActivity(IndexActivity.newIntent(getActivity().getApplicationContext(), "ElectiveFragment", false));
        } else {
            startActivity(ComparisonActivity.newIntent(getActivity()));
        }
    }

    /**
     * 设置成编辑模式
     *
     * @param editable 是否可以编辑
     */
    public void setEditMode(boolean editable) {
        // Both branches pass the flag on to the adapter; only the visibility of the select-all and
        // delete bar differs.
        if (editable) {
            adapter.setSelectMode(editable);
            bottomBar.setVisibility(View.VISIBLE);
        } else {
            adapter.setSelectMode(editable);
            bottomBar.setVisibility(View.GONE);
        }
    }

    /**
     * 确认批量删除
     */
    public final void confirmBatchDelete() {
        // Ids come from the adapter's current selection; a null or empty list only shows a toast
        // and sends no request.
        final List<String> selectedIds = adapter.getSelectedCourseIds();
        if (selectedIds == null || selectedIds.size() == 0) {
            ToastUtil.show(getActivity(), "请选择要删除的课程");
        } else {
            // The prompt includes the count, for example three selected ids give "是否删除3个课程？".
            showDoubleChoiceDialog("提示", "是否删除" + selectedIds.size() + "个课程？", "删除", "取消",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            try {
                                ApiResponse or = new ApiResponse();
                                or.putParam("token", SettingUtil.getUserInfo(getActivity().getApplicationContext()).getUserToken());
                                or.putParam("currentTime", System.currentTimeMillis());
                                or.putPageParam("pagerows", "14");

                                // Every selected id goes into one request, so a batch delete is a
                                // single call answered under handler code 3.
                                or.putList(selectedIds);

                                HttpUtil.sendPostEncode(or.buildParams(), "https://api.courses.example/api/app/course/batchDelUserCourse", handler, 3, getCurrTag());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // The dialog closes even if building or sending the request threw,
                            // because the exception is caught above this line.
                            dialogInterface.dismiss();
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    });
        }
    }

    /**
     * 请求数据
     *
     * @param isLoad 是加载更多还是刷新
     */
    public final void requestCourses(boolean isLoad) {
        try {
            ApiResponse or = new ApiResponse();
            or.putParam("token", SettingUtil.getUserToken());
            or.putParam("currentTime", GlobalUtil.getCurrentTime());
            // The page size of 14 set below must match the check in handleCourseResponse that
            // decides whether load-more stays on.
            or.putPageParam("pageno", pageNo);
            or.putPageParam("pagerows", 14);

            // A refresh or retry is answered under code 1 and passes an extra true flag; load-more
            // is answered under code 2, which is how the handler knows whether to replace or
            // append.
            if (!isLoad) {
                HttpUtil.sendPostEncodeAndResultDecode(or.buildParams(), "https://api.courses.example/api/app/course/myCourses", handler, 1, true, getCurrTag());
            } else {
                HttpUtil.sendPostEncodeAndResultDecode(or.buildParams(), "https://api.courses.example/api/app/course/myCourses", handler, 2, getCurrTag());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Built with the no-argument constructor, so it is bound to the looper of the thread that
     * creates the fragment, and all replies update views there.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // A failed request could have been either a refresh or a load-more, so both
                // spinners are stopped.
                case 0:
                    //请求失败
                    if (refreshLayout != null) {
                        refreshLayout.finishRefreshing();
                        refreshLayout.finishLoadmore();
                    }
                    ToastUtil.show(getActivity(), R.string.net_request_fail);
                    break;
                // msg.arg1 is handed to NetRequestFailManager together with loadingView, which may
                // already be null after the first success.
                case -1://请求失败，交给加载页处理
                    new NetRequestFailManager(loadingView, msg.arg1);
                    break;
                case 1:
                    handleCourseResponse(msg.obj.toString(), false);
                    if (refreshLayout != null) {
                        refreshLayout.finishRefreshing();
                    }
                    break;
                // A load-more reply is appended to the adapter instead of replacing its rows.
                case 2:
                    handleCourseResponse(msg.obj.toString(), true);
                    if (refreshLayout != null) {
                        refreshLayout.finishLoadmore();
                    }
                    break;
                // The batch-delete reply is parsed as a fresh first page, and edit mode is then
                // switched off through the hosting activity.
                case 3://批量删除后刷新
                    if (refreshLayout != null) {
                        refreshLayout.finishRefreshing();
                    }
                    // pageNo goes back to 1 before parsing, so the next load-more asks for page 2.
                    pageNo = 1;
                    handleCourseResponse(msg.obj.toString(), false);
                    // The cast assumes the fragment is hosted by MyCourseActivity; a null activity
                    // after detaching skips the toggle.
                    MyCourseActivity activity = (MyCourseActivity) getActivity();
                    if (activity != null) {
                        activity.toggleEditMode();
                    }
                    break;
                // The result of a single delete; msg.arg1 holds the list position that
                // deleteCourse passed to HttpUtil.
                case 4:
                    ApiResponse or = new ApiResponse(msg.obj.toString());
                    if ("0000".equals(or.getCode())) {
                        ToastUtil.showToast("删除成功");
                        if (adapter != null) {
                            // Removes the row by the position captured when the delete was sent,
                            // so the position must still point at the same course when the reply
                            // arrives.
                            adapter.remove(msg.arg1);
                            MyCourseActivity courseActivity = (MyCourseActivity) getActivity();
                            // When the last row goes, the empty view is shown through the
                            // activity's own myCourseFragment field.
                            if (adapter.getData().size() == 0) {
                                courseActivity.myCourseFragment.emptyLayout.setVisibility(View.VISIBLE);
                                courseActivity.updateEditButtonVisibility(View.VISIBLE);
                            }
                            // The tab count here is the server's total, reduced by the removed
                            // row.
                            totalRows--;
                            // Example: with totalRows 20, one delete sets it to 19 and tab 0 shows
                            // 19, without another request to the server.
                            courseActivity.updateTabCount(0, totalRows);
                        }
                    } else if (ApiResponse.CODE_NEED_LOGIN.equals(or.getCode())) {
                        ToastUtil.showToast(R.string.login_already_exit);
                        new LoginPopupWindow(getActivity(), true).show(recyclerView);
                    } else {
                        ToastUtil.showToast(or.getMessage());
                    }
                    break;
            }
        }
    };


    /**
     * 处理课程信息的返回
     *
     * @param response 返回数据
     * @param isLoad   是否是加载更多
     */
    @SuppressLint("WrongConstant")
    public final void handleCourseResponse(String response, boolean isLoad) {
        // A reply can arrive after the fragment has left its activity; nothing is parsed or
        // touched then.
        if (getActivity() == null) {
            return;
        }
        try {
            ApiResponse or = new ApiResponse(response);
            // Only the code "0000" takes the success path; the need-login code and every other
            // code are handled further down.
            if ("0000".equals(or.getCode())) {
                // The first success removes the full-page loader for good; later replies only
                // drive the refresh layout's spinners.
                hideLoading();
                //获取总页数
                totalPages = (Integer) or.getValue("pagenoall");
                // Both totals are cast to Integer; a value of any other type throws, which is
                // caught below and reported as a parse failure.
                totalRows = (Integer) or.getValue("rowsall");

                MyCourseActivity activity = (MyCourseActivity) getActivity();
                activity.updateTabCount(0, totalRows);

                // Example: a reply with pagenoall 0 shows the empty view and hides the list; any
                // positive page count does the reverse.
                if(totalPages == 0){
                    emptyLayout.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                }
                else{
                    emptyLayout.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                }
                //获取到数据数组
                Object obj = or.getData();
                // A missing data field is turned into an empty list, so the code below still runs
                // and the adapter ends up with no rows.
                if (obj == null) {
                    obj = new ArrayList<MyCourse>();
                }
                // The data field is written back to JSON and read again with Gson, which turns it
                // into typed MyCourse objects.
                String arrayJson = JsonUtils.toJson(obj);
                ArrayList<MyCourse> courses = new Gson().fromJson(arrayJson, new TypeToken<List<MyCourse>>() {
                }.getType());
                if (courses != null) {
                    if (!isLoad) {
                        // The first non-paging success sets up the layout manager, the 8dp spacing
                        // decoration and the adapter once; later refreshes only swap the data, so
                        // the decoration is not added twice.
                        if (adapter == null) {
                            adapter = new MyCourseListAdapter(getActivity(), courses);
                            // A long press leads to the delete flow and a tap to the detail flow,
                            // both handled by methods of this fragment.
                            adapter.setItemListener(new MyCourseListAdapter.ItemActionListener() {
                                @Override
                                public void onItemLongClick(int position, MyCourse course) {
                                    onItemDelete(position, course);
                                }

                                @Override
                                public void onItemClick(int position, MyCourse course) {
                                    MyCourseFragment.this.onItemClick(position, course);
                                }
                            });
                            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
                            recyclerView.setHasFixedSize(true);
                            recyclerView.addItemDecoration(new LinearSpacingItemDecoration(DensityUtil.dip2px(getContext(), 8), true, false));
                            recyclerView.setAdapter(adapter);
                        } else {
                            adapter.setmData(courses);
                        }
                    } else {
                        // A load-more reply that arrives before any adapter exists is dropped.
                        if (adapter != null) {
                            adapter.addAll(courses);
                        }
                    }
                    // Example: a page of 14 rows keeps load-more and auto-load on; a page of 9
                    // turns both off, since it must be the last page.
                    refreshLayout.setEnableLoadmore(courses.size() >= 14);
                    refreshLayout.setAutoLoadMore(courses.size() >= 14);
                }
                // Shows the activity's edit button after every successful reply, even when the
                // list is empty.
                activity.updateEditButtonVisibility(View.VISIBLE);
            } else if (ApiResponse.CODE_NEED_LOGIN.equals(or.getCode())) {
                ToastUtil.show(getActivity(), R.string.login_already_exit);
                new LoginPopupWindow(getActivity()).show(recyclerView);
                hideLoading();
            } else {
                // Any other code leaves the loader on its error page, whose reload click calls
                // requestCourses again.
                ToastUtil.show(getActivity(), R.string.json_parse_fail);
                if (loadingView != null)
                    loadingView.setNetLoadError();
            }
        } catch (Exception e) {
            // A parse or cast failure removes the loader instead of showing its error page, so no
            // retry button appears.
            e.printStackTrace();
            ToastUtil.show(getActivity(), R.string.json_parse_fail);
            hideLoading();
        }
    }

    /**
     * 列表中选择某项课程时
     *
     * @param pos    选择的index
     * @param course 选择的课程
     */
    public final void onItemClick(int pos, MyCourse course) {
        // Any status other than "0" or "1" makes the tap do nothing.
        String expiryStatus = course.getExpiryStatus();
        //过期状态 0：过期 1：生效中
        if ("0".equals(expiryStatus)) {
            // A VIP user opens even an expired course; a non-VIP user is offered renewal as the
            // positive button and deletion as the negative one.
            String identity = SettingUtil.getUserInfo(getActivity()).getIdentity();
            //是否是vip，如果是vip不提示，直接进入详情
            if ("vip".equals(identity)) {
                startActivity(MyCourseDetailActivity.newIntent(getActivity(), course.getUserId(), course.getCourseId()));
            } else {
                showDoubleChoiceDialog("提示", "该课程已过有效期，是否删除？", "VIP特价续费", "删除", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        //充值
                        startActivity(WXPayEntryActivity.createIntent(getActivity()));
                        dialogInterface.dismiss();
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        deleteCourse(pos, course.getCourseId());
                    }
                });
            }
        } else if ("1".equals(expiryStatus)) {
            // An active course opens its detail screen for every user identity.
            startActivity(MyCourseDetailActivity.newIntent(getActivity(), course.getUserId(), course.getCourseId()));
        }
    }

    /**
     * 列表中请求删除某项课程时
     *
     * @param pos    位置
     * @param course 课程信息
     */
    public final void onItemDelete(final int pos, final MyCourse course) {
        // With a null or empty identity a long press does nothing at all.
        final String identity = SettingUtil.getUserInfo(getContext()).getIdentity();

        if (identity == null || "".equals(identity)) {
            return;
        }
        // A VIP user may delete any course after one confirmation.
        if ("vip".equals(identity)) {
            showDoubleChoiceDialog("提示", "您确定要删除该课程吗？", "删除", "取消",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                            deleteCourse(pos, course.getCourseId());
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    });
        } else {
            if ("0".equals(course.getExpiryStatus())) {

                // Here deletion is the positive button and renewal the negative one, the reverse
                // of the expired-course dialog in onItemClick.
                showDoubleChoiceDialog("提示", "该课程已过有效期，是否删除？", "删除", "VIP特价续费",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                                deleteCourse(pos, course.getCourseId());
                            }
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                                //充值
                                startActivity(WXPayEntryActivity.createIntent(getActivity()));
                            }
                        });
            } else {
                // A non-VIP user cannot delete an active course; the dialog only dismisses or
                // opens the payment screen.
                showDoubleChoiceDialog("提示", "非VIP用户删除课程后不能恢复，故禁止删除！", "我知道了", "成为VIP",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                //充值
                                startActivity(WXPayEntryActivity.createIntent(getActivity()));
                                dialogInterface.dismiss();
                            }
                        });
            }
        }
    }

    /**
     * 删除课程
     *
     * @param pos      位置
     * @param courseId 课程id
     */
    public final void deleteCourse(int pos, String courseId) {
        // Sends one course id; the reply comes back under code 4, with pos as msg.arg1 so the
        // handler knows which row to remove.
        try {
            ApiResponse or = new ApiResponse();
            or.putParam("courseId", courseId);
            or.putParam("token", SettingUtil.getUserToken());
            or.putParam("currentTime", System.currentTimeMillis());
            HttpUtil.sendPostEncode(or.buildParams(), "https://api.courses.example/api/app/course/delUserCourse", handler, 4, pos, getCurrTag());
            // The progress toast is shown right after the send call returns, before any reply has
            // arrived.
            ToastUtil.showLongToast("正在请求删除该课程...");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Both button listeners are passed on unchanged, so each caller must dismiss the dialog in its
     * own listener.
     */
    public final void showDoubleChoiceDialog(String title, String msg, String positiveText, String negativeText,
                                        DialogInterface.OnClickListener positiveListener,
                                        DialogInterface.OnClickListener negativeListener) {
        dialogBuilder = new DoubleChoiceDialog.Builder(getActivity());
        dialogBuilder.setTitle(title);
        dialogBuilder.setMessage(msg);
        dialogBuilder.setPositiveButton(positiveText, positiveListener);
        dialogBuilder.setNegativeButton(negativeText, negativeListener);
        dialog = dialogBuilder.create();
        dialog.show();
    }

    /**
     * The null check makes repeated calls do nothing; after the first call the loader is gone from
     * the fl_loading container for good.
     */
    public final void hideLoading() {
        if (loadingView != null) {
            loadingView.stopLoading();
            loadingView.setVisibility(View.GONE);
            ((FrameLayout) rootView.findViewById(R.id.fl_loading)).removeView(loadingView);
            loadingView.stopLoading();
            loadingView = null;
        }
    }
}
