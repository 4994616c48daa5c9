/*
 * Shows one user's posts as a paged list on a pager page, and lets the viewer like a post, share
 * it or open its menu. The first time the page becomes visible, it puts a loading overlay over the
 * view and requests page 1. Later pages are requested from the scroll listener when the last row
 * comes into view. Every reply comes back through the fragment's handler: page replies go to
 * handleListResponse, which builds the adapter once and then appends, and like replies toggle the
 * row's like flag and count. pageNo, hasMore and loading are shared by the scroll listener, the
 * handler and the request code.
 */
package com.melnelix.z92waiyu.show.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.google.gson.Gson;
import com.melnelix.z92waiyu.IndexActivity;
import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.base.MyApplication;
import com.melnelix.z92waiyu.base.adapter.OperateRcvAdapter;
import com.melnelix.z92waiyu.base.model.OperateItem;
import com.melnelix.z92waiyu.show.activity.FansSelectActivity;
import com.melnelix.z92waiyu.show.adapter.OtherPeopleHomePageRVAdapter;
import com.melnelix.z92waiyu.txIM.activity.ShareChooseListActivity;
import com.melnelix.z92waiyu.txIM.utils.TIMSendMessageUtils;
import com.melnelix.z92waiyu.utils.GlobalUtil;
import com.melnelix.z92waiyu.utils.HttpUtil;
import com.melnelix.z92waiyu.utils.LogUtil;
import com.melnelix.z92waiyu.utils.NetRequestFailManager;
import com.melnelix.z92waiyu.utils.SettingUtil;
import com.melnelix.z92waiyu.utils.ToastUtil;
import com.melnelix.z92waiyu.view.ViewPagerFragment;
import com.melnelix.z92waiyu.view.customView.PageLoadingView;
import com.melnelix.z92waiyu.view.popupWind.LoginPopupWindow;
import com.melnelix.z92waiyu.view.popupWind.OperatePopupWindow;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.net.ApiRequests;

import listener.ItemClickListener;

import api.ApiResponse;

import callback.AdapterCallback;

public class OtherUserDynamicListFragment extends ViewPagerFragment implements View.OnClickListener{

    private RecyclerView recyclerView;
    private OtherPeopleHomePageRVAdapter adapter;
    private Context context;
    private LinearLayout emptyLayout;
    private TextView emptyButton,emptyText;
    /**
     * Rows of the list. Set once by setupAdapter from the first page reply, handed to the adapter,
     * and read by position for likes and sharing.
     */
    private List<Map<String, Object>> dynamicList;

    /**
     * pageNo is the 1-based page last requested, selectedPosition is the row whose menu was
     * opened, and itemPosition is the row of the latest like tap or like reply.
     */
    private int pageNo = 1,selectedPosition,itemPosition;
    /**
     * hasMore starts false, so the scroll listener asks for nothing until a first page of 15 or
     * more rows arrives; loading is true while a page request started by scrolling is pending.
     */
    private boolean hasMore, loading;

    /**
     * Replaced in onCreate by the userId argument; an empty id makes onCreateView return no view.
     */
    private String userId = "37194";
    /**
     * Cleared after the first visible load, so later visibility changes don't request again.
     */
    private boolean needLoad = true;

    private PageLoadingView loadingView;

    /**
     * Bound to the looper of the thread that constructs the fragment; the what codes are the ones
     * passed to the request calls.
     */
    private Handler handler = new Handler(){
        /*
           0 分页失败
           2 分页成功
           6 点赞
         */
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what){
                // A failed page request clears loading and passes the overlay and arg1 to
                // NetRequestFailManager.
                case -1:
                    loading = false;
                    new NetRequestFailManager(loadingView,msg.arg1);
                    break;

                case 0:
                    ToastUtil.show("分页加载失败，请重试~");
                    // Rolls the page number back and re-arms paging; e.g. a failed page 3 sets
                    // pageNo back to 2, so reaching the bottom again asks for page 3 once more.
                    if (pageNo > 1) pageNo--;
                    hasMore = true;
                    loading = false;
                    break;

                case 2:
                    handleListResponse(msg.obj.toString());
                    break;

                case 6:
                    String result = msg.obj.toString();
                    ApiResponse response=new ApiResponse(result);
                    if ("0000".equals(response.getCode())){
                        int praiseCount = 0;
                        // arg1 holds the row that was tapped for this request, so each reply is
                        // applied to its own row.
                        itemPosition = msg.arg1;
                        Map dataMap = dynamicList.get(itemPosition);
                        if (dataMap.get("praiseCount") != null)
                            praiseCount = (int)dataMap.get("praiseCount");
                        // A missing flag counts as "1". "1" becomes "0" with the count raised by
                        // one, and anything else becomes "1" with the count lowered; e.g. flag "1"
                        // and count 4 give "0" and 5.
                        String praiseIden = dataMap.get("praiseIden") == null ? "1" : dataMap.get("praiseIden").toString();
                        if ("1".equals(praiseIden)){
                            updateItem("praiseIden","0","praiseCount",praiseCount+1);
                        }else{
                            updateItem("praiseIden","1","praiseCount",praiseCount-1);
                        }
                    }
                    else if (ApiResponse.NOT_LOGIN_CODE.equals(response.getCode())){
                        // Not logged in: shows the notice and the login popup anchored on the
                        // list.
                        ToastUtil.show(context,R.string.not_login);
                        new LoginPopupWindow(getActivity()).show(recyclerView);
                    }
                    else {
                        ToastUtil.showToast(response.getMessage());
                    }
                    break;


            }

        }

    };

    @Override
    public void onFragmentVisibleChange(boolean isVisible) {
        super.onFragmentVisibleChange(isVisible);

        // With no context nothing is loaded and needLoad stays set, so a later visible call can
        // still load.
        if (getContext() == null)
            return;

        if (needLoad && isVisible){
            // rootView is null if visibility is reported before onCreateView; the request is then
            // sent without an overlay.
            if (rootView != null){
                loadingView = new PageLoadingView(getContext());
                loadingView.startLoading();
                // Retry from the overlay re-requests the current pageNo.
                loadingView.setOnReLoadClickListener(() -> requestDynamicList());
                FrameLayout flContainer = rootView.findViewById(R.id.fl_container);
                flContainer.addView(loadingView);
            }

            requestDynamicList();

            needLoad = false;
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without an arguments Bundle this call throws NullPointerException, so the fragment must
        // be created with one carrying userId.
        userId = getArguments().getString("userId");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // With no user id no view is made, so initView and the listeners never run and later
        // replies find recyclerView null.
        if (TextUtils.isEmpty(userId)) return null;

        // The inflated view is kept when the view is created again, so views and listeners are
        // bound only once.
        if (rootView == null){
            rootView = inflater.inflate(R.layout.fragment_other_user_dynamic_list, container, false);
            initView(rootView);
            bindListeners();
        }

        return rootView;
    }

    private void requestDynamicList(){
        try {

            // Sends the token only when logged in and the viewed user as createId, and asks for 15
            // rows per page, the same size the hasMore check in handleListResponse uses. Any
            // exception is printed and swallowed, so no reply message arrives for that call.
            ApiResponse request = new ApiResponse();
            String token = SettingUtil.getUserInfo(context).getUserToken();
            if (!TextUtils.isEmpty(token)){
                request.put("token",token);
            }
            if (!TextUtils.isEmpty(userId))
                request.put("createId",userId);
            request.put("currentTime", GlobalUtil.getCurrentTime());
            request.putInt("pageno", pageNo);
            request.putInt("pagerows", 15);

            String url = "https://api.learning-app.example/api/app/v2/dynamic/dynamicList";

            // Page 1 uses the call with the extra true argument. Both calls deliver the reply to
            // the handler as message 2, tagged with getCurrTag().
            if (pageNo == 1)
                HttpUtil.sendPostEncode(request.encode(),url, handler, 2, true,getCurrTag());
            else
                HttpUtil.sendPostEncode(request.encode(),url, handler, 2,getCurrTag());

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void initView(View rootView){

        recyclerView = rootView.findViewById(R.id.recyclerView);
        emptyLayout = rootView.findViewById(R.id.empty_layout);
        emptyButton = rootView.findViewById(R.id.empty_button);
        emptyText = rootView.findViewById(R.id.empty_text);
    }

    private void bindListeners(){
        emptyButton.setOnClickListener(this);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                // Runs on every scroll state change; nothing is requested while no more pages are
                // expected or one is pending.
                if (!hasMore || loading)
                    return;

                LinearLayoutManager layoutManager = (LinearLayoutManager)recyclerView.getLayoutManager();
                int count = recyclerView.getAdapter().getItemCount();
                int lastPosition = layoutManager.findLastVisibleItemPosition();

                int lastVisibleItem = lastPosition;
                int childCount = recyclerView.getChildCount();

                // Fires when the last adapter row is visible and the list has child views; e.g.
                // with 15 rows, seeing row 14 requests page 2.
                if (lastVisibleItem == count - 1 && childCount > 0){
                    //正在加载中！
                    loading = true;
                    pageNo++;
                    requestDynamicList();
                }
            }
        });
    }

    private void setupAdapter(List<Map<String, Object>> dynamicList){

        // Runs only for the first page reply. The list kept here is the one the adapter is built
        // with and the one updateItem edits.
        if (this.dynamicList == null){
            this.dynamicList = dynamicList;

            ((SimpleItemAnimator)recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
            recyclerView.setHasFixedSize(true);
            adapter = new OtherPeopleHomePageRVAdapter(context,this.dynamicList);
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
            recyclerView.setAdapter(adapter);
            adapter.setViewType(2);
            // No callback methods are overridden here.
            adapter.setDynamicListener(new AdapterCallback() {});
            adapter.setActionListener(new OtherPeopleHomePageRVAdapter.OnItemActionListener() {
                @Override
                public void onItemAction(int position,String action) {

                    //动态点赞操作
                    if (!TextUtils.isEmpty(SettingUtil.getUserInfo(context).getUserid())){
                        Map map = OtherUserDynamicListFragment.this.dynamicList.get(position);
                        // sendPraise passes this row with the reply in message 6.
                        itemPosition = position;
                        sendPraise(map.get("dynamicId").toString(),action);
                    }
                    else {
                        new LoginPopupWindow(context).show(recyclerView);
                    }

                }
            });
            adapter.setClickListener(new ItemClickListener() {
                @Override
                public void onClick(int pos) {

                    // Remembered so handleOperateItem knows which row the chosen menu item applies
                    // to.
                    selectedPosition = pos;

                    OperatePopupWindow popupWindow = new OperatePopupWindow(getContext(), 0);
                    popupWindow.setOperateListener(new OperateRcvAdapter.OperateListener() {
                        @Override
                        public void onOperate(OperateItem item) {
                            handleOperateItem(item.getId());
                        }
                    });
                    popupWindow.show(recyclerView);
                }
            });
        }
    }

    /**
     * 动态item操作
     */
    private void handleOperateItem(int itemId){
        // Item 1 shares to chosen fans, item 2 to a chosen chat, and item 12 only logs.
        if (itemId == 1){
            //分享好友
            if (!TextUtils.isEmpty(SettingUtil.getUserInfo(context).getUserid())){
                String images = dynamicList.get(selectedPosition).get("images") == null ? "" : dynamicList.get(selectedPosition).get("images").toString();
                // images holds a JSON array string. Gson returns null for an empty string, so a
                // post without images is not shared and the tap does nothing.
                List<Map> pictures = new Gson().fromJson(images, List.class);
                if (pictures != null && !pictures.isEmpty()){
                    Map map = pictures.get(0);
                    // The share card uses the first picture's smallUrl, or an empty string when
                    // that is absent.
                    String imageUrl = map.get("smallUrl") == null ? "" : map.get("smallUrl").toString();
                    // dynamicId, content, userName and headPicture must all be present in the row,
                    // since each is read with toString.
                    String dynamicInfo = TIMSendMessageUtils.getShareDynamicMessage(dynamicList.get(selectedPosition).get("dynamicId").toString(),dynamicList.get(selectedPosition).get("content").toString(),dynamicList.get(selectedPosition).get("userName").toString(),dynamicList.get(selectedPosition).get("headPicture").toString(),imageUrl);
                    FansSelectActivity.startShare(context,"选择分享",true,dynamicInfo,false,"");
                }
            }
            else{
                new LoginPopupWindow(context).show(recyclerView);
            }
        }
        else if (itemId == 2){
            //从聊天列表选择分享
            if (!TextUtils.isEmpty(SettingUtil.getUserInfo(context).getUserid())){
                String images = dynamicList.get(selectedPosition).get("images") == null ? "" : dynamicList.get(selectedPosition).get("images").toString();
                List<Map> pictures = new Gson().fromJson(images, List.class);
                if (pictures != null && !pictures.isEmpty()){
                    Map map = pictures.get(0);
                    String imageUrl = map.get("smallUrl") == null ? "" : map.get("smallUrl").toString();
                    String dynamicInfo = TIMSendMessageUtils.getShareDynamicMessage(dynamicList.get(selectedPosition).get("dynamicId").toString(),dynamicList.get(selectedPosition).get("content").toString(),dynamicList.get(selectedPosition).get("userName").toString(),dynamicList.get(selectedPosition).get("headPicture").toString(),imageUrl);
                    // Builds the same share message as item 1, but the user picks the target from
                    // the chat list.
                    startActivity(ShareChooseListActivity.createShareIntent(context,true,dynamicInfo));
                }
            }
            else{
                new LoginPopupWindow(context).show(recyclerView);
            }
        }
        else if (itemId == 12){
            //删除
            LogUtil.e("删除操作");
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.empty_button){
            // The index screen is switched only when the application still holds one;
            // IndexActivity is started in either case.
            Activity indexActivity = MyApplication.getInstance().getIndexActivity();
            if (indexActivity != null)
                ((IndexActivity)indexActivity).selectFragmentByName("DynamicFragment");
            startActivity(IndexActivity.newIntent(context.getApplicationContext(), "DUB_FRAGMENT",false));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the overlay before the view goes away.
        hideLoading();

        if (adapter != null)
            adapter.stopPlaying();

        // Pending page and like replies are dropped. Setting the handler to null also makes the
        // wrapper in sendPraise discard any like reply that arrives later.
        if (handler != null){
            handler.removeMessages(2);
            handler.removeMessages(6);
            handler = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (adapter != null)
            adapter.stopPlaying();
    }

    @SuppressLint("WrongConstant")
    private void hideLoading(){
        // Acts only while the overlay exists. It is removed from fl_container and the field is set
        // to null, so later calls and the error path in handleListResponse skip it. rootView is
        // non-null here because the overlay is only created when it is.
        if (loadingView != null){
            loadingView.stopLoading();
            loadingView.setVisibility(View.GONE);
            FrameLayout flContainer = rootView.findViewById(R.id.fl_container);
            flContainer.removeView(loadingView);
            loadingView.stopLoading();
            loadingView = null;
        }
    }


    @SuppressLint("WrongConstant")
    private void handleListResponse(String result){
        // Cleared first, so paging can resume even when the reply is dropped below.
        loading = false;
        // Without a created view there is nothing to show the reply in.
        if (recyclerView == null)
            return;
        ApiResponse response = new ApiResponse(result);
        if ("0000".equals(response.getCode())){

            List<Map<String, Object>> tempList;
            // A missing data field counts as an empty page.
            if (response.getData() == null)
                tempList = new ArrayList<>();
            else
                tempList = response.getData();
            hideLoading();
            // The first successful reply creates the adapter with its rows; later replies append
            // through addItems.
            if (adapter == null){
                setupAdapter(tempList);
                if (pageNo == 1 && tempList.isEmpty()){
                    //这个人还没来得及发布动态呢~
                    emptyButton.setVisibility(View.VISIBLE);
                    emptyText.setText("TA还没来得及发布动态呢~");
                    emptyLayout.setVisibility(View.VISIBLE);
                }

            }else if (!tempList.isEmpty()){
                adapter.addItems(tempList);
                // Later non-empty pages also hide the overlay container.
                rootView.findViewById(R.id.fl_container).setVisibility(View.GONE);
            }
            else {
                if (pageNo == 1){
                    //这个人还没来得及发布动态呢~
                    emptyButton.setVisibility(View.VISIBLE);
                    emptyText.setText("TA还没来得及发布动态呢~");
                    emptyLayout.setVisibility(View.VISIBLE);
                }
            }

            // A full page of 15 means more may follow. E.g. a second page with 9 rows sets hasMore
            // false and shows the all-loaded toast, while a short first page stays silent.
            if (tempList.size() >= 15){
                hasMore = true;
            }
            else {
                hasMore = false;
                if (pageNo > 1)
                    ToastUtil.show("全部动态已加载完毕!");
            }
        }
        else {
            // On an error code, the overlay, if still shown, switches to its error state, and a
            // page after the first is rolled back so the same page is asked for again.
            if (loadingView != null)
                loadingView.setNetLoadError();
            if (pageNo > 1) pageNo--;
        }
    }

    /**
     * Writes the new flag and count into the row at itemPosition and redraws only that row;
     * dynamicList and adapter must already exist.
     */
    private void updateItem(String before,String after,String key,int count){
        dynamicList.get(itemPosition).put(before, after);
        dynamicList.get(itemPosition).put(key, count);
        adapter.notifyItemChanged(itemPosition);
    }

    private void sendPraise(String id, String action){

        // The reply arrives as message 6, with the row tapped for this request in arg1.
        final int position = itemPosition;
        // The temporary handler is bound to the calling thread's looper. It copies each message
        // because the original is recycled once this callback returns. It stamps like replies with
        // the captured row and forwards them to the fragment handler unless onDestroy has cleared
        // it.
        ApiRequests.praiseDynamic(new Handler(msg -> {
            if (handler != null){
                Message copy = Message.obtain(msg);
                if (copy.what == 6)
                    copy.arg1 = position;
                handler.sendMessage(copy);
            }
            return true;
        }),id,6);
    }

}
