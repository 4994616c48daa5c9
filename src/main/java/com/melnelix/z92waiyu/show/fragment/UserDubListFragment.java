/*
 * Shows one user's dub works as a list paged eight rows at a time. When the listed user is the
 * logged-in user, a long-press popup lets them toggle a representative work, delete a work, toggle
 * comment visibility, or change or restore its cover. Every request is posted through HttpUtil
 * with the shared handler and its own what code, and the handler sends each reply to a result
 * method. Per-action state lives in fields (position, dubId, operationType, coverAction), which
 * must be set before a dialog or request so the reply handlers can read it back. A cover change
 * runs as a chain: ask the server (action 1), confirm, pick an image (request 200), upload it,
 * then send its cosPath with action 0.
 */
package com.melnelix.z92waiyu.show.fragment;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import api.ApiResponse;

import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.tencent.qcloud.tuicore.R;
import com.melnelix.z92waiyu.base.BaseFragment;
import com.melnelix.z92waiyu.base.event.DubSelectEvent;
import com.melnelix.z92waiyu.base.model.UploadFileInfo;
import com.melnelix.z92waiyu.personalCenter.activity.MyDubListActivity;
import com.melnelix.z92waiyu.show.activity.OtherPeopleHomePageActivity;
import com.melnelix.z92waiyu.show.adapter.OtherUserDubRcvAdapter;
import com.melnelix.z92waiyu.utils.DensityUtil;
import com.melnelix.z92waiyu.utils.FileUploadManager;
import com.melnelix.z92waiyu.utils.GeneralUtils;
import com.melnelix.z92waiyu.utils.GlobalUtil;
import com.melnelix.z92waiyu.utils.HttpUtil;
import com.melnelix.z92waiyu.utils.LogUtil;
import com.melnelix.z92waiyu.utils.NetRequestFailManager;
import com.melnelix.z92waiyu.utils.PopUpWindowUtil;
import com.melnelix.z92waiyu.utils.ScreenUtils;
import com.melnelix.z92waiyu.utils.SettingUtil;
import com.melnelix.z92waiyu.utils.ToastUtil;
import com.melnelix.z92waiyu.view.LinearSpacingItemDecoration;
import com.melnelix.z92waiyu.view.customView.PageLoadingView;
import com.melnelix.z92waiyu.view.dialog.DoubleChoiceDialog;
import com.melnelix.z92waiyu.view.dialog.LoadingMoreDialog;
import com.melnelix.z92waiyu.view.dialog.MultipleChoiceDialog;
import com.melnelix.z92waiyu.view.popupWind.LoginPopupWindow;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.net.ApiRequests;

import upload.UploadCallback;

/**
 * Reports counts to its host activity, but only when that host is a MyDubListActivity (tab 0) or
 * an OtherPeopleHomePageActivity.
 */
public class UserDubListFragment extends BaseFragment {
    /**点评-我的作品列表
     * 其他个人作品列表
     */
    private View contentView;
    private RecyclerView recyclerView;
    /**
     * Row maps from the first-page reply, handed to the adapter in setData; the
     * representative-toggle branch of the handler reads and writes the row at position here.
     */
    private List<Map<String,Object>> dataList;
    /**
     * Set from rowsall only when the first non-empty page arrives before an adapter exists,
     * lowered by one after each successful delete, and pushed to MyDubListActivity by
     * notifyParentCount.
     */
    private int totalCount = 0;
    private OtherUserDubRcvAdapter adapter;
    /**
     * hasMore gates scroll-triggered paging; loading blocks a second loadMoreDubs until a reply
     * arrives, and tells the failure branch to undo the pageNo increment.
     */
    private boolean hasMore, loading;
    /**
     * Page sent as pageno: loadFirstPage resets it to 1 and loadMoreDubs pre-increments it, so it
     * names the last page requested.
     */
    private int pageNo;

    //分类类型
    private int type = 0;
    //排序
    private int order = 0;
    /**
     * Empty until a type-1 DubSelectEvent supplies a value, but sent with every list request.
     */
    private String typeId = "";
    /**
     * Read from the userId argument, defaulting to empty; it filters DubSelectEvents and, compared
     * with the logged-in user's id, decides whether the long-press menu opens.
     */
    private String userId;

    private LinearLayout emptyView;
    /**
     * Full-page spinner; dismissLoadingView removes it and sets the field to null, which is why
     * later code null-checks it.
     */
    private PageLoadingView loadingView;
    /**
     * Created lazily by toggleLoading and reused for every later show and hide.
     */
    private LoadingMoreDialog loadingDialog;

    /**
     * Action of the last setDubCover request, so handleCoverResult can tell an applied or restored
     * cover (0) from the prompt before choosing one (1).
     */
    private int coverAction;
    //  当前操作 是 0：设置或取消代表作,
    //          1：删除作品
    //          2：点评可见设置
    private int operationType;
    /**
     * Dub targeted by cover requests; set by onItemClick and showPopupMenu and read by
     * requestDubCover, which takes no id parameter.
     */
    private String dubId;
    /**
     * Adapter index of the item being acted on; the result handlers update or remove the row at
     * this index.
     */
    private int position;

    /**
     * Reacts only to image-picker results for request 200, which onCoverConfirm launches; only the
     * first picked image's path is uploaded, and an empty or missing selection is ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == ImagePicker.RESULT_CODE_ITEMS){
            if (data != null && requestCode == 200) {
                ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
                if (images == null || images.isEmpty()) {
                    return;
                }
                uploadCover(images.get(0).path);
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so the subscription covers the fragment's
        // whole life, not just its view's.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is cached, so setup and the first load run only on the first call; a
        // recreated view reuses the same list and state.
        if (contentView == null){
            // Calls getArguments() without a null check, so the fragment must be created with an
            // arguments bundle or this line throws.
            userId = getArguments().getString("userId","");
            contentView = View.inflate(getActivity(), R.layout.fra_sience, null);
            initViews();
            initListeners();
            loadFirstPage();
        }
        return contentView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops and detaches the page spinner if it is still showing.
        dismissLoadingView();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Runs on the main thread and ignores events for other users. Event type 0 sets type, 1 sets
     * typeId and 2 sets order; each reloads page one with all three current filters. Any event for
     * this user scrolls to the top, even one of another type that triggers no reload.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDubSelectEvent(DubSelectEvent event) {
        if (userId.equals(event.getUserId())) {
            if (event.getEventType() == 0) {
                //  选择筛选条件
                type = event.getPosition();
                pageNo = 1;
                loadFirstPage();
            } else if (event.getEventType() == 1) {
                //  选择点评类型
                typeId = event.getTypeId();
                pageNo = 1;
                loadFirstPage();
            } else if (event.getEventType() == 2) {
                //  选择排序方式
                order = event.getPosition();
                pageNo = 1;
                loadFirstPage();
            }
            recyclerView.scrollToPosition(0);
        }
    }

    /**
     * Adds a started PageLoadingView to the fl_loding_layout frame; the RecyclerView has no
     * adapter until setData runs after the first successful reply.
     */
    private void initViews(){
        loadingView = new PageLoadingView(getActivity());
        loadingView.startLoading();
        emptyView = contentView.findViewById(R.id.ly_empty_layout);
        FrameLayout layout = contentView.findViewById(R.id.fl_loding_layout);
        layout.addView(loadingView);
        recyclerView = contentView.findViewById(R.id.fsSceince_rlv);

    }

    private void initListeners() {
        // The spinner's reload button repeats the first-page request with the current filters.
        loadingView.setOnReLoadClickListener(this::loadFirstPage);
        //滚动监听，加载更多
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // Fetches the next page when more pages exist, none is loading and the last item is
            // visible. Example: 8 items with last visible position 7, which equals 8 - 1, so
            // loading is set and page 2 is requested.
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView rv, int newState) {
                if (hasMore && !loading) {
                    LinearLayoutManager layoutManager = (LinearLayoutManager) rv.getLayoutManager();
                    int totalItemCount = rv.getAdapter().getItemCount();
                    int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                    int childCount = rv.getChildCount();
                    // The childCount check covers an empty list: with 0 items, 0 - 1 = -1 would
                    // match the -1 returned when nothing is visible.
                    if (lastVisibleItem == totalItemCount - 1 && childCount > 0) {
                        loading = true;
                        loadMoreDubs();
                    }
                }
            }
        });
    }

    /**
     * Builds the adapter, layout manager and spacing decoration once, on the first reply; later
     * replies only change data. If the fragment is detached it returns early and leaves adapter
     * null, so the next reply tries again.
     */
    private void setData(){
        if (getContext() == null){
            return;
        }
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        pageNo = 1;
        adapter = new OtherUserDubRcvAdapter(getActivity(),dataList);
        // The adapter's button callback passes a string code, which onItemClick treats as the dub
        // id.
        adapter.setButtonClickListener((code, position) -> onItemClick(code,position));
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new LinearSpacingItemDecoration(DensityUtil.dip2px(getContext(), 4), true));
        recyclerView.setAdapter(adapter);
        adapter.setLongClickListener((view, position) -> showItemMenu(view, position));
    }

    /**
     * 作品点击
     */
    private void onItemClick(String dubId, int pos) {
        position = pos;
        this.dubId = dubId;
        requestDubCover(null, 1);
    }

    /**
     * The menu opens only on the listed user's own works. Missing fields default to exhibition 0
     * and empty strings, and an empty score later hides the visibility row.
     */
    private void showItemMenu(View view, int pos) {
        //获取个人id
        String userid = SettingUtil.getUserInfo(getActivity()).getUserid();
        //判断以当前个人的id请求到的userId是否等于当前登录的个人的id
        if (userId.equals(userid)){
            Map itemData = (Map) adapter.getItemData(pos);
            if (itemData == null)
                return;
            position = pos;
            String exhibition = itemData.get("exhibition") ==null? "0":itemData.get("exhibition").toString();
            String representIden = itemData.get("representIden") == null?"":itemData.get("representIden").toString();
            String dubId = itemData.get("dubId") == null?"":itemData.get("dubId").toString();
            String score = itemData.get("score") != null?itemData.get("score").toString():"";
            showPopupMenu(view, dubId, representIden,exhibition,score);
        }
    }

    /**
     * Only representIden 1 gives the cancel wording; anything else offers to set. The visibility
     * row appears only when there is a score, and its icon is selected when exhibition is not 0.
     */
    private void showPopupMenu(View anchor, String dubId, String representIden,String exhibition,String score) {
        //设置弹出的菜单的layout布局
        View contentView = View.inflate(getContext(), R.layout.lauout_pop_othes_dub_list, null);
        //设置弹出的菜单的宽度
        int width = ScreenUtils.getScreenWidth() * 2 / 3;
        // Focusable; with the transparent background set below, a touch outside the window
        // dismisses it.
        final PopupWindow popupWindow = new PopupWindow(contentView, width, ViewGroup.LayoutParams.WRAP_CONTENT, true);

        LinearLayout dubRepresentLayout = contentView.findViewById(R.id.item_represent);
        LinearLayout dubDeleteLayout = contentView.findViewById(R.id.item_delete);
        LinearLayout dubCoverLayout = contentView.findViewById(R.id.item_cover);
        LinearLayout dubRestoreCoverLayout = contentView.findViewById(R.id.item_restore_cover);
        TextView menuTitleText = contentView.findViewById(R.id.tv_menu_title);
        if ("0".equals(representIden)) {
            menuTitleText.setText("设为代表作");
        } else if ("1".equals(representIden)) {
            menuTitleText.setText("取消代表作");
        }else{
            menuTitleText.setText("设为代表作");
        }

        // Stored in the field because the cover actions read dubId from there rather than taking
        // it as a parameter.
        this.dubId = dubId;
        if (!TextUtils.isEmpty(score)) {
            LinearLayout dubSettingLayout = contentView.findViewById(R.id.item_setting);
            ImageView settingIcon = contentView.findViewById(R.id.icon_setting);
            TextView settingTxt = contentView.findViewById(R.id.tv_exhibition_txt);
            settingIcon.setSelected(!"0".equals(exhibition));
            if ("0".equals(exhibition)) {
                settingTxt.setText("设置点评仅自己可见");
            } else {
                settingTxt.setText("设置点评所有人可见");
            }
            dubSettingLayout.setOnClickListener(v -> onSetExhibitionClick(popupWindow, exhibition, dubId, v));
            dubSettingLayout.setVisibility(View.VISIBLE);
        }

        dubRepresentLayout.setOnClickListener(v -> onSetRepresentClick(popupWindow, representIden, dubId, v));
        dubDeleteLayout.setOnClickListener(v -> onDeleteClick(popupWindow, dubId, v));
        dubCoverLayout.setOnClickListener(v -> onSetCoverClick(popupWindow, v));
        dubRestoreCoverLayout.setOnClickListener(v -> onRestoreCoverClick(popupWindow, v));

        //设置弹出窗体可点击
        popupWindow.setTouchable(true);
        popupWindow.setTouchInterceptor(UserDubListFragment::onTouchPass);
        // Dims the window to 0.7 alpha while the menu is up; the dismiss listener sets it back to
        // 1.
        PopUpWindowUtil.setBackgroundAlpha(getContext(), 0.7f);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                PopUpWindowUtil.setBackgroundAlpha(getContext(), 1f);
            }
        });
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        // When less than 110dp of screen lies below the anchor's top, the menu is pinned to the
        // bottom edge. Otherwise it drops below the anchor, shifted left. Example: width 720px and
        // a non-TextView anchor, where 20dp converts to 60px, gives an x offset of -720 + 60 =
        // -660.
        if (ScreenUtils.getScreenHeight() - location[1] < DensityUtil.dip2px(getContext(), 110)) {
            popupWindow.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
        } else {
            if (anchor instanceof TextView) {
                popupWindow.showAsDropDown(anchor, -(width / 4) - DensityUtil.dip2px(getContext(), 20), (-DensityUtil.dip2px(getContext(), 22)));
            } else {
                popupWindow.showAsDropDown(anchor, -width + DensityUtil.dip2px(getContext(), 20), 10);
            }
        }
    }

    /**
     * Sets operationType 0 so onChoiceConfirm sends the representative request. A representIden
     * other than 0 or 1 only dismisses the popup and shows no dialog.
     */
    private void onSetRepresentClick(PopupWindow window, String representIden, String dubId, View v) {
        window.dismiss();
        operationType = 0;
        if ("0".equals(representIden)) {
            //  后台设置代表作
            showConfirmDialog("提示", "是否将该视频设为代表作？", "确认", "取消", dubId);
        } else if ("1".equals(representIden)) {
            //  后台取消代表作
            showConfirmDialog("提示", "是否取消该代表作？", "确认", "取消", dubId);
        }
    }

    /**
     * operationType 1 makes the confirmed dialog call requestDeleteDub.
     */
    private void onDeleteClick(PopupWindow window, String dubId, View v) {
        window.dismiss();
        operationType = 1;
        showConfirmDialog("提示", "删除作品会影响晋级，确认删除吗？", "删除", "取消", dubId);
    }

    /**
     * Uses the dubId field set by showPopupMenu; the reply's confirm dialog then opens the picker.
     */
    private void onSetCoverClick(PopupWindow window, View v) {
        window.dismiss();
        requestDubCover(null, 1);
    }

    /**
     * The popup stays open behind the confirm dialog; onRestoreCoverConfirm dismisses both.
     */
    private void onRestoreCoverClick(PopupWindow window, View v) {
        GeneralUtils.showToastDialog(getContext(), "温馨提示", "即将恢复当前作品的默认封面，请确认是否继续操作?", "取消", "恢复", (dialog, which) -> onRestoreCoverConfirm(window, dialog, which));
    }

    private void onRestoreCoverConfirm(PopupWindow window, DialogInterface dialog, int which) {
        dialog.dismiss();
        window.dismiss();
        // Action 0 with no cosPath is the restore request; handleCoverResult changes the row only
        // if the reply carries a coverPath.
        requestDubCover(null, 0);
    }

    private void onCoverConfirm(DialogInterface dialog, int which) {
        dialog.dismiss();
        // Request code 200 is the one onActivityResult checks before uploading the picked image.
        ApiRequests.pickRectImageFromFragment(UserDubListFragment.this, 200);
    }

    /**
     * 作品：取消、删除、设置代表作，确认监听处理
     */
    private void onChoiceConfirm(String dubId, DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
        if (operationType == 0) {
            try {
                ApiResponse res = new ApiResponse();
                res.put("token", SettingUtil.getUserInfo(getActivity().getApplicationContext()).getUserToken());
                res.put("currentTime", System.currentTimeMillis());
                res.put("dubId", dubId);
                res.putInt("pagerows", 8);
                HttpUtil.sendPostEncode(res.build(), "https://api.dubapp.example/api/app/vshow/userDubrepresent", handler, 3, getCurrTag());
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (operationType == 1) {
            requestDeleteDub(dubId);
        } else if (operationType == 2) {
            //  大众点评设置
            requestExhibitionComment(dubId);
        }
    }

    /**
     * 点评可见设置
     */
    private void onSetExhibitionClick(PopupWindow window, String exhibition, String dubId, View v) {
        operationType = 2;
        window.dismiss();
        if ("0".equals(exhibition)) {
            showConfirmDialog("提示", "是否设置点评仅自己可见？", "确认", "取消", dubId);
        } else if ("1".equals(exhibition)) {
            showConfirmDialog("提示", "是否设置点评所有人可见？", "确认", "取消", dubId);
        }
    }

    /**
     * Adds the token only when one is stored, and shows a progress toast before sending; the reply
     * goes to handleDeleteResult via what 4.
     */
    private void requestDeleteDub(String dubId) {
        try {
            ApiResponse res = new ApiResponse();
            if (!TextUtils.isEmpty(SettingUtil.getUserToken()))
                res.put("token", SettingUtil.getUserToken());
            res.put("currentTime", GlobalUtil.getCurrentTime());
            res.put("dubId", dubId);
            ToastUtil.show(getContext(), "正在请求删除操作...");
            HttpUtil.sendPostEncode(res.build(), "https://api.dubapp.example/api/app/vshow/delUserDub", handler, 4, getCurrTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Updates tab 0's count with totalCount, but only when hosted by MyDubListActivity.
     */
    private void notifyParentCount() {
        if (getActivity() instanceof MyDubListActivity)
            ((MyDubListActivity) getActivity()).setTabCount(0, totalCount);
    }

    /**
     * Stores action in coverAction before sending so handleCoverResult can branch. cosPath is sent
     * only with action 0 and a non-empty url: after an upload it names the new cover, and with
     * null the request is the restore.
     */
    private void requestDubCover(String coverUrl, int action) {
        coverAction = action;
        try {
            ApiResponse res = new ApiResponse();
            res.put("token", SettingUtil.getUserToken());
            res.put("currentTime", GlobalUtil.getCurrentTime());
            if (action == 0 && !TextUtils.isEmpty(coverUrl)) {
                res.put("cosPath", coverUrl);
            }
            res.put("dubId", dubId);
            res.put("action", action);
            HttpUtil.sendPostEncode(res.build(), "https://api.dubapp.example/api/app/vshow/dub/setDubCover", handler, 9, getCurrTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends only the dub id, with no visibility value; on success handleExhibitionResult flips the
     * row's local exhibition.
     */
    private void requestExhibitionComment(String dubId) {
        try {
            ApiResponse res = new ApiResponse();
            res.put("token", SettingUtil.getUserToken());
            res.put("currentTime", GlobalUtil.getCurrentTime());
            res.put("dubId", dubId);
            HttpUtil.sendPostEncode(res.build(), "https://api.dubapp.example/api/app/vshow/v2/exhibitionDubComment", handler, 5, getCurrTag());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * A Handler built with no looper argument binds to the creating thread's looper, here the main
     * thread, so all reply handling touches views safely. Codes: 1 first page, 2 next page, 3
     * representative, 4 delete, 5 visibility, 9 cover; 0 and -1 are handled generically.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Undoes the page increment if a page fetch was in flight, re-enables paging and
                // hides the dialog. Example: page 3 fails, pageNo goes back to 2, and the next
                // scroll asks for 3 again.
                case 0:
                    if (msg.obj != null) {
                        ToastUtil.show(getActivity(), R.string.prompt_loading_failed);
                    }
                    if (loading)
                        pageNo--;
                    hasMore = true;
                    loading = false;
                    toggleLoading(false, null);
                    break;
                case 1:
                    handleListResult(msg.obj.toString());
                    break;
                case 2:
                    handleLoadMoreResult(msg.obj.toString());
                    break;
                case -1:
                    new NetRequestFailManager(loadingView, msg.arg1);
                    break;
                // On the success code, flips representIden of the row at position (1 to 0, 0 to 1,
                // any other value unchanged) and redraws it. An invalid token opens the login
                // popup.
                case 3:
                    //  代表作设置
                    ApiResponse apiResponse = new ApiResponse(msg.obj.toString());
                    if ("0000".equals(apiResponse.getCode())) {
                        //  设置代表作状态
                        Map map = dataList.get(position);
                        String representIden = map.get("representIden") == null ? "" : map.get("representIden").toString();
                        //  更新显示状态
                        if ("1".equals(representIden)) {
                            dataList.get(position).put("representIden", 0);
                        } else if ("0".equals(representIden)) {
                            dataList.get(position).put("representIden", 1);
                        }
                        adapter.notifyItemChanged(position);
                        ToastUtil.show(getActivity(), "设置成功~");
                    } else if (ApiResponse.TOKEN_INVALID_CODE.equals(apiResponse.getCode())) {
                        //创建登录弹窗
                        new LoginPopupWindow(getActivity(), true).show(recyclerView);
                    } else {
                        ToastUtil.show(getActivity(), apiResponse.getMessage());
                    }
                    break;
                case 4:
                    handleDeleteResult(msg.obj.toString());
                    break;
                case 5:
                    handleExhibitionResult(msg.obj.toString());
                    break;
                case 9:
                    handleCoverResult(msg.obj.toString());
                    break;
            }
        }
    };

    /**
     * 删除作品返回结果
     */
    private void handleDeleteResult(String result) {
        ApiResponse apiResponse = new ApiResponse(result);
        LogUtil.e(apiResponse.getMessage());
        if (ApiResponse.SUCCESS_CODE.equals(apiResponse.getCode())) {
            if (adapter != null)
                adapter.remove(position);
            totalCount -= 1;
            notifyParentCount();
            showErrorDialog(apiResponse.getMessage());
        } else if (ApiResponse.TOKEN_INVALID_CODE.equals(apiResponse.getCode())) {
            ToastUtil.show(getActivity(), R.string.prompt_login_failed);
            new LoginPopupWindow(getActivity()).show(recyclerView);
        } else {
            showErrorDialog(apiResponse.getMessage());
        }
    }

    /**
     * Hides the loading dialog first, whichever branch follows. With coverAction 0, a returned
     * coverPath replaces the row's coverFile. Otherwise the reply's content text, or a built-in
     * prompt about the points cost, is shown with a confirm that opens the picker.
     */
    private void handleCoverResult(String result) {
        toggleLoading(false, null);
        ApiResponse response = new ApiResponse(result);
        if (ApiResponse.SUCCESS_CODE.equals(response.getCode())) {
            //  请求成功
            if (coverAction == 0) {
                ToastUtil.showToast("操作成功!");
                //  封面更换成功
                String coverPath = response.getString("coverPath", "");
                if (!TextUtils.isEmpty(coverPath)) {
                    Map map = (Map) adapter.getItemData(position);
                    map.put("coverFile", coverPath);
                    adapter.notifyItemChanged(position);
                }
            } else {
                String msg = response.getString("content", "更换封面需要消耗一定的积分，是否继续？");
                GeneralUtils.showToastDialog(getContext(), "温馨提示", msg, "取消", "确定更换", (dialog, which) -> onCoverConfirm(dialog, which));
            }
        } else if (ApiResponse.TOKEN_INVALID_CODE.equals(response.getCode())) {
            new LoginPopupWindow(getContext()).show(recyclerView);
        } else {
            ToastUtil.showLongToast(response.getMessage());
        }
    }

    /**
     * 大众点评处理结果
     */
    private void handleExhibitionResult(String result) {
        ApiResponse response = new ApiResponse(result);
        if (ApiResponse.SUCCESS_CODE.equals(response.getCode())) {
            ToastUtil.showToast("设置成功");
            Map itemData = (Map) adapter.getItemData(position);
            if (itemData != null) {
                String exhibition = itemData.get("exhibition") == null ? "0" : itemData.get("exhibition").toString();
                if ("0".equals(exhibition))
                    itemData.put("exhibition", "1");
                else
                    itemData.put("exhibition", "0");
            }
        } else if (ApiResponse.TOKEN_INVALID_CODE.equals(response.getCode())) {
            new LoginPopupWindow(getContext()).show(recyclerView);
        } else {
            ToastUtil.showLongToast(response.getMessage());
        }
    }

    /**
     * Always asks for page 1 with the current filters and resets pageNo. It uses what 1, so
     * handleListResult replaces the list rather than appending.
     */
    private void loadFirstPage(){
        try {
            ApiResponse params = new ApiResponse();
            params.put("userId", userId);
            params.put("currentTime", GlobalUtil.getCurrentTime());
            params.put("type", type);
            params.put("typeId", typeId);
            params.put("order", order);
            if (!TextUtils.isEmpty(SettingUtil.getUserToken()))
                params.put("token", SettingUtil.getUserToken());
            pageNo = 1;
            params.putInt("pageno", pageNo);
            params.putInt("pagerows", 8);
            HttpUtil.sendPostEncodeAndResultDecode(params.build(), "https://api.dubapp.example/api/app/vshow/userDubList", handler, 1, true, getCurrTag());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Pre-increments pageNo, so the field holds the page being fetched (after page 1 the next call
     * sends pageno 2); the failure branch decrements it back.
     */
    private void loadMoreDubs(){
        try {
            ApiResponse params = new ApiResponse();
            params.put("userId", userId);
            params.put("type", type);
            params.put("order", order);
            params.put("typeId", typeId);
            params.put("token", SettingUtil.getUserToken());
            params.putInt("pageno", ++pageNo);
            params.putInt("pagerows", 8);
            HttpUtil.sendPostEncodeAndResultDecode(params.build(), "https://api.dubapp.example/api/app/vshow/userDubList", handler, 2, getCurrTag());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles first-page replies and removes the spinner on success. An empty reply swaps in an
     * empty list and shows the empty layout. A non-empty reply builds the adapter the first time,
     * taking totalCount from rowsall, or replaces the list contents on later calls. On failure the
     * spinner, if still present, shows its error state.
     */
    private void handleListResult(String result) {
        loading = false;
        ApiResponse response = new ApiResponse(result);
        if ("0000".equals(response.getCode())) {
            List<Map<String, Object>> list = response.getList();
            dismissLoadingView();
            if (list == null || list.size() == 0) {
                dataList = list == null ? new ArrayList<>() : list;
                if (adapter != null)
                    adapter.setmData(dataList);
                else
                    setData();
                if (pageNo == 1){
                    emptyView.setVisibility(View.VISIBLE);
                }
            } else {
                dismissLoadingView();
                if (adapter == null) {
                    totalCount = (int) response.getValue("rowsall");
                    notifyParentCount();
                    dataList = list;
                    setData();
                } else {
                    dataList.clear();
                    dataList.addAll(list);
                    if (recyclerView.getAdapter() != null)
                        recyclerView.getAdapter().notifyDataSetChanged();
                }
                // A full page of 8 rows means another page may exist, so the bottom view is
                // hidden; e.g. 5 rows set hasMore false and show the bottom view.
                if (list.size() >= 8) {
                    hasMore = true;
                    if (adapter != null)
                        adapter.showBottomView(false);
                } else {
                    hasMore = false;
                    if (adapter != null)
                        adapter.showBottomView(true);
                }
                emptyView.setVisibility(View.GONE);
            }
            // The home page count falls back to 0 when rowsall is missing.
            notifyHomePageCount(response.getValue("rowsall") != null ? (int) response.getValue("rowsall") : 0);
        } else {
            if (loadingView != null)
                loadingView.setNetLoadError();
        }
    }

    /**
     * Appends the next page. hasMore is decided by the closing size check, so a short page such as
     * 3 rows is appended but ends paging and shows the bottom view. On failure paging stops until
     * a page-one reload returns 8 rows or the failure branch sets hasMore true again.
     */
    private void handleLoadMoreResult(String result) {
        loading = false;
        ApiResponse response = new ApiResponse(result);
        if ("0000".equals(response.getCode())) {
            List<Map<String, Object>> list = response.getList();
            if (list == null || list.size() == 0) {
                hasMore = false;
            }
            else {
                hasMore = true;
                adapter.addAll(list);
            }
            if (list != null && list.size() >= 8) {
                hasMore = true;
                if (adapter != null)
                    adapter.showBottomView(false);
            } else {
                hasMore = false;
                if (adapter != null)
                    adapter.showBottomView(true);
            }
        } else {
            ToastUtil.show(getActivity(), R.string.prompt_net_error);
            hasMore = false;
        }
    }

    /**
     * Hiding before any dialog exists does nothing. Showing creates the dialog once with a default
     * title, replaces the title only when msg is non-empty, and skips show() if it is already
     * visible.
     */
    private void toggleLoading(boolean show, String msg) {
        if (!show && loadingDialog == null)
            return;
        if (loadingDialog == null) {
            loadingDialog = new LoadingMoreDialog(getContext(), R.style.Theme_dialog);
            loadingDialog.setTitle("  处理中~  ");
        }
        if (show) {
            if (!TextUtils.isEmpty(msg))
                loadingDialog.setTitle(msg);
            if (!loadingDialog.isShowing())
                loadingDialog.show();
        } else {
            loadingDialog.dismiss();
        }
    }

    /**
     * 隐藏正在加载view
     */
    @SuppressLint("WrongConstant")
    private void dismissLoadingView() {
        if (loadingView != null) {
            loadingView.stopLoading();
            loadingView.setVisibility(View.GONE);
            ((FrameLayout) contentView.findViewById(R.id.fl_loding_layout)).removeView(loadingView);
            loadingView = null;
        }
    }

    /**
     * Also used for delete success messages; it falls back to a toast when the activity is gone or
     * destroyed.
     */
    private void showErrorDialog(String msg) {
        if (getActivity() == null || getActivity().isDestroyed()) {
            ToastUtil.show(msg);
            return;
        }
        MultipleChoiceDialog.Builder builder = new MultipleChoiceDialog.Builder(getActivity());
        builder.setMessage(msg);
        builder.setNegativeButton("知道了", (dialogInterface, i) -> onDismissClick(dialogInterface, i));
        builder.setIconSource(R.drawable.pattern_ok);
        builder.setColorId(R.color.mainBlue);
        builder.create().show();
    }

    private static void onDismissClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }

    /**
     * Returning false lets the popup handle every touch normally.
     */
    private static boolean onTouchPass(View v, MotionEvent event) {
        return false;
    }

    /**
     * 显示确认对话框
     */
    private void showConfirmDialog(String title, String content, String positive, String negative, String dubId) {
        DoubleChoiceDialog.Builder builder = new DoubleChoiceDialog.Builder(getActivity());
        builder.setTitle(title);
        builder.setMessage(content);
        builder.setPositiveButton(positive, (dialogInterface, i) -> onChoiceConfirm(dubId, dialogInterface, i));
        builder.setNegativeButton(negative, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * 更新主页的作品数量
     */
    private void notifyHomePageCount(int count){
        if (getActivity() == null){
            return;
        }
        if (getActivity() instanceof OtherPeopleHomePageActivity){
            ((OtherPeopleHomePageActivity) getActivity()).updateWorkCount(count);
        }
    }

    /**
     * Shows the dialog during the upload. On success the returned cosPath is sent with action 0,
     * and handleCoverResult hides the dialog when that reply arrives; on failure the dialog is
     * hidden at once. The progress and list callbacks do nothing.
     */
    private void uploadCover(String filePath) {
        toggleLoading(true, "正在上传封面...");
        FileUploadManager fileUploadManager = new FileUploadManager(new File(filePath), new UploadCallback() {
            @Override
            public void onProgress(int curr, long total, long cameraTime) {

            }

            @Override
            public void onSuccess(List<UploadFileInfo> fileList) {

            }

            @Override
            public void onSuccess(String path, String cosPath) {
                requestDubCover(cosPath, 0);
            }

            @Override
            public void onFail() {
                toggleLoading(false, null);
            }
        });
        fileUploadManager.upload();
    }
}
