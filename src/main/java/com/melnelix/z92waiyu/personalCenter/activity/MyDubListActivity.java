/*
 * Shows the signed-in user's dubbing works as a four-page ViewPager (published, listening,
 * combined, drafts) tied to an XTabLayout, with count labels above the tabs and a VIP badge shown
 * for user levels above 1. Launch extras give the combined count and the starting page. The draft
 * count comes from scanning the drafts folder and checking each entry against DraftDao. Tapping
 * the published tab again, or its label while on page 0, opens a type-filter popup. The first open
 * requests the type list through the handler; later opens reuse the popup built then, and a choice
 * is posted as a DubSelectEvent.
 */
package com.melnelix.z92waiyu.personalCenter.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.androidkun.xtablayout.XTabLayout;
import com.lzy.imagepicker.view.GridSpacingItemDecoration;
import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.base.BaseWhiteStatusActivity;
import com.melnelix.z92waiyu.base.event.DubSelectEvent;
import com.melnelix.z92waiyu.show.activity.ShareToMakeMoneyDetailActivity;
import com.melnelix.z92waiyu.show.adapter.DubSelectRcvAdapter;
import com.melnelix.z92waiyu.show.adapter.UserDubViewPagerAdapter;
import com.melnelix.z92waiyu.show.fragment.DraftsBoxFragment;
import com.melnelix.z92waiyu.show.fragment.ListenFragment;
import com.melnelix.z92waiyu.show.fragment.UserDubCombinListFragment;
import com.melnelix.z92waiyu.show.fragment.UserDubListFragment;
import com.melnelix.z92waiyu.utils.CacheUtils;
import com.melnelix.z92waiyu.utils.DensityUtil;
import com.melnelix.z92waiyu.utils.GlobalUtil;
import com.melnelix.z92waiyu.utils.LogUtil;
import com.melnelix.z92waiyu.utils.MD5Util;
import com.melnelix.z92waiyu.utils.PopUpWindowUtil;
import com.melnelix.z92waiyu.utils.SPUtils;
import com.melnelix.z92waiyu.utils.SettingUtil;
import com.melnelix.z92waiyu.utils.ToastUtil;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import api.ApiResponse;

import app.net.ApiRequests;

import dao.DraftDao;

import pl.droidsonroids.gif.GifImageView;

import listener.DubButtonClickListener;

/**
 * 我的配音列表
 */
@SuppressLint("WrongConstant")
public class MyDubListActivity extends BaseWhiteStatusActivity implements View.OnClickListener {

    /**
     * Count labels placed above the tabs; setTabCount picks which one to write, and their clicks
     * go through switchTab.
     */
    private TextView combinedTabText, publishedTabText, listenTabText, draftsTabText;
    private ImageView backIcon;
    private TextView backText;

    private ViewPager viewPager;
    /**
     * Page to open on entry, read from the "toPosition" extra and applied at the end of
     * initViewPager; it defaults to 0.
     */
    private int toPosition;
    private XTabLayout tabLayout;

    private ArrayList<Fragment> fragments;
    private GifImageView vipGif;
    /**
     * Read from the "dubJoinCount" extra; initViewPager writes it into the label at setTabCount
     * index 1, which is combinedTabText.
     */
    private int dubJoinCount;

    /**
     * Rebuilt by countDraftDirs each time it runs; starts at 0, so a missing drafts folder shows
     * 0.
     */
    private int draftCount;//草稿箱草稿数量
    private RelativeLayout popupAnchor;
    /**
     * Built lazily by the first successful type-list load and then reused, so the type lists are
     * fetched only while this is null.
     */
    private PopupWindow dubTypePopup;
    /**
     * Receives the network reply: what 0 shows a network error toast, and what 9 hands msg.obj's
     * text to parseDubTypes; other values are ignored.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    ToastUtil.show(R.string.net_error);
                    break;
                case 9:
                    parseDubTypes(msg.obj.toString());
                    break;
            }
        }
    };

    /**
     * The extra keys written here must match the ones readIntentExtras reads; a missing key falls
     * back to 0 there.
     */
    public static void start(Context context, int dubJoinCount, int toPosition) {
        Intent intent = new Intent(context, MyDubListActivity.class);
        intent.putExtra("dubJoinCount", dubJoinCount);
        intent.putExtra("toPosition", toPosition);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_my_dub_list;
    }

    @Override
    public void initListener() {
        super.initListener();
        setListener();
    }

    @Override
    public void initData() {
        readIntentExtras();
    }

    /**
     * 获取传递过来的配音参加数
     */
    private void readIntentExtras() {
        dubJoinCount = getIntent().getIntExtra("dubJoinCount", 0);
        toPosition = getIntent().getIntExtra("toPosition", 0);
    }

    @Override
    public void processLogic() {

    }

    /**
     * Guards with isFinishing because it runs after an asynchronous reply, when the activity may
     * already be closing. Once built, the popup is only shown again, so the lists reflect the
     * first load. It lays out three 3-column grids with 19dp spacing. Each item click posts a
     * DubSelectEvent carrying the user id, the type name, the clicked position and a source flag
     * (0 for the local type array, 1 for the server list passed in as noLive, 2 for the no-live
     * array), then dismisses the popup.
     */
    private void showDubTypePopup(List noLive) {
        if (isFinishing()) {
            return;
        }
        if (dubTypePopup != null) {
            dubTypePopup.showAsDropDown(popupAnchor, 0, 0);
            return;
        }

        View popupView = View.inflate(this, R.layout.layout_popup_dub_select, null);
        dubTypePopup = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        RecyclerView selectRv = (RecyclerView) popupView.findViewById(R.id.popup_dub_select_rv);
        RecyclerView liveRv = (RecyclerView) popupView.findViewById(R.id.rv_dub_live_select);
        RecyclerView noLiveRv = (RecyclerView) popupView.findViewById(R.id.rv_dub_no_live_select);


        GridLayoutManager selectManager = new GridLayoutManager(this, 3);
        selectManager.setRecycleChildrenOnDetach(true);
        selectManager.setAutoMeasureEnabled(true);
        selectManager.getSpanSizeLookup().setSpanIndexCacheEnabled(true);

        GridLayoutManager liveManager = new GridLayoutManager(this, 3);
        liveManager.setRecycleChildrenOnDetach(true);
        liveManager.setAutoMeasureEnabled(true);
        liveManager.getSpanSizeLookup().setSpanIndexCacheEnabled(true);

        GridLayoutManager noLiveManager = new GridLayoutManager(this, 3);
        noLiveManager.setRecycleChildrenOnDetach(true);
        noLiveManager.setAutoMeasureEnabled(true);
        noLiveManager.getSpanSizeLookup().setSpanIndexCacheEnabled(true);

        selectRv.addItemDecoration(new GridSpacingItemDecoration(3, DensityUtil.dip2px(this, 19), true, false));
        liveRv.addItemDecoration(new GridSpacingItemDecoration(3, DensityUtil.dip2px(this, 19), true, false));
        noLiveRv.addItemDecoration(new GridSpacingItemDecoration(3, DensityUtil.dip2px(this, 19), true, false));

        selectRv.setLayoutManager(selectManager);
        liveRv.setLayoutManager(liveManager);
        noLiveRv.setLayoutManager(noLiveManager);

        // The array index becomes typeId, so a type's id depends on its order in the resource.
        // Only indices 1 to 3 get an icon; index 0 and any later entries have no "icon" key.
        String[] arrays = getResources().getStringArray(R.array.dub_type_select);
        List<Map<String, Object>> result = new ArrayList<>();
        for (int index = 0; index < arrays.length; index++) {
            Map<String, Object> map = new HashMap<>();
            map.put("typeName", arrays[index]);
            map.put("typeId", String.valueOf(index));
            if (index == 1) {
                map.put("icon", R.drawable.all_challenge_5seconds_icon);
            } else if (index == 2) {
                map.put("icon", R.drawable.all_talkshow_icon);
            } else if (index == 3) {
                map.put("icon", R.drawable.all_ciwuya_icon);
            }

            result.add(map);
        }

        DubSelectRcvAdapter selectAdapter = new DubSelectRcvAdapter(MyDubListActivity.this, result);
        selectAdapter.setListener(new DubButtonClickListener() {
            @Override
            public void onClick(String typeName, int position) {
                EventBus.getDefault().post(new DubSelectEvent(SettingUtil.getUserId(), typeName, position, 0));
                getPopupWindow(MyDubListActivity.this).dismiss();
            }
        });

        // The list from parseDubTypes already has the "全部" entry with an empty typeId at position
        // 0, so the positions here are offset by one from the server's own order.
        DubSelectRcvAdapter liveAdapter = new DubSelectRcvAdapter(MyDubListActivity.this, noLive);
        liveAdapter.setListener(new DubButtonClickListener() {
            @Override
            public void onClick(String typeName, int position) {
                EventBus.getDefault().post(new DubSelectEvent(SettingUtil.getUserId(), typeName, position, 1));
                getPopupWindow(MyDubListActivity.this).dismiss();
            }
        });
        String[] noLiveArray = getResources().getStringArray(R.array.dub_type_no_live_select);
        List<Map<String, Object>> noLiveResult = new ArrayList<>();
        for (int i = 0; i < noLiveArray.length; i++) {
            Map<String, Object> map = new HashMap<>();
            map.put("typeName", noLiveArray[i]);
            map.put("typeId", String.valueOf(i));
            noLiveResult.add(map);
        }

        DubSelectRcvAdapter noLiveAdapter = new DubSelectRcvAdapter(MyDubListActivity.this, noLiveResult);
        noLiveAdapter.setListener(new DubButtonClickListener() {
            @Override
            public void onClick(String typeName, int position) {
                EventBus.getDefault().post(new DubSelectEvent(SettingUtil.getUserId(), typeName, position, 2));
                getPopupWindow(MyDubListActivity.this).dismiss();
            }
        });

        selectRv.setAdapter(selectAdapter);
        liveRv.setAdapter(liveAdapter);
        noLiveRv.setAdapter(noLiveAdapter);

        popupView.findViewById(R.id.popup_dub_select_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getPopupWindow(MyDubListActivity.this).dismiss();
            }
        });
        dubTypePopup.setFocusable(true);
        dubTypePopup.setFocusable(true);
        // A transparent background drawable lets the popup close on an outside touch. The dismiss
        // listener sets the window alpha back to 1 so the screen does not stay dimmed.
        dubTypePopup.setBackgroundDrawable(new ColorDrawable(0x00000000));
        dubTypePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                PopUpWindowUtil.setBackgroundAlpha(MyDubListActivity.this, 1f);
            }
        });
        dubTypePopup.showAsDropDown(popupAnchor, 0, 0);
    }

    /**
     * Static access to the popup for code holding the activity. The item listeners above use it to
     * dismiss, which returns null before the first build.
     */
    public static PopupWindow getPopupWindow(MyDubListActivity activity) {
        return activity.dubTypePopup;
    }

    public static ViewPager getViewPager(MyDubListActivity activity) {
        return activity.viewPager;
    }


    /**
     * Reads "level" from the "userInfo" preferences with a default of 1, so a user with no stored
     * level never sees the badge; initView hides it first.
     */
    private void showVipBadge() {
        int level = SPUtils.getInstance("userInfo").getInt("level", 1);
        if (level > 1) {
            vipGif.setImageResource(R.drawable.renew_vip_gif_picture);
            vipGif.setVisibility(View.VISIBLE);
        }
    }


    /**
     * The order of the fragments fixes each page index: 0 published (given the user id as an
     * argument), 1 listening, 2 combined, 3 drafts. The titles must follow the same order.
     * setupWithViewPager runs before getTabAt(0), so the tab already exists when its custom view
     * is set. That view holds the badge toggled by setTabBadgeVisible.
     */
    private void initViewPager() {
        fragments = new ArrayList<>();

        ArrayList<String> titles = new ArrayList<>();
        String userId = SettingUtil.getUserId();
        UserDubListFragment allUsersFragment = new UserDubListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("userId", userId);
        allUsersFragment.setArguments(bundle);
        fragments.add(allUsersFragment);
        ListenFragment listenFragment = new ListenFragment();
        fragments.add(listenFragment);
        fragments.add(new UserDubCombinListFragment());
        fragments.add(new DraftsBoxFragment());
        titles.add("已发布");
        titles.add("我的听力");
        titles.add("我的合配");
        titles.add("草稿箱");
        UserDubViewPagerAdapter adapter = new UserDubViewPagerAdapter(getSupportFragmentManager(), fragments, titles);
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);

        // The count labels are written here, so initView must have found the TextViews before
        // calling this method.
        countDraftDirs();
        setTabCount(2, draftCount);
        setTabCount(1, dubJoinCount);
        final XTabLayout.Tab dubListTab = tabLayout.getTabAt(0);
        if (dubListTab != null) {
            dubListTab.setCustomView(createTabView());
        }

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @SuppressLint("WrongConstant")
            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });


        // Selecting a tab shows or hides the badge and moves the pager; a position of -1 means the
        // tab is detached, so nothing is moved. Reselecting tab 0 opens the type popup.
        tabLayout.setOnTabSelectedListener(new XTabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(XTabLayout.Tab tab) {
                setTabBadgeVisible(tab, true);
                int position = tab.getPosition();
                if (position == -1) {
                    return;
                }
                viewPager.setCurrentItem(position);

            }

            @Override
            public void onTabReselected(XTabLayout.Tab tab) {
                int position = tab.getPosition();
                if (position == 0) {
                    showPopup();
                }
            }

            @Override
            public void onTabUnselected(XTabLayout.Tab tab) {
                setTabBadgeVisible(tab, false);
            }
        });

        // Applied last, after the listener is in place, so an out-of-range extra is handled by
        // ViewPager's own clamping.
        viewPager.setCurrentItem(toPosition);
    }

    /**
     * Opens the popup only when page 0 is showing and 0 is asked for again. Example: on page 0,
     * switchTab(0) shows the popup, while switchTab(3) just turns to the drafts page.
     */
    private void switchTab(int select) {
        int currentSelected = viewPager.getCurrentItem();
        if (currentSelected == 0 && select == currentSelected) {
            showPopup();
        } else {
            viewPager.setCurrentItem(select);
        }
    }

    /**
     * All the views are looked up before initViewPager, because it writes to the count labels and
     * the tab layout. setListener, called from initListener, also depends on these fields being
     * set.
     */
    @Override
    public void initView() {
        backIcon = (ImageView) findViewById(R.id.top_bar_back_btn);
        backText = (TextView) findViewById(R.id.top_bar_back_text);
        vipGif = (GifImageView) findViewById(R.id.top_bar_vip_action_gif);

        publishedTabText = (TextView) findViewById(R.id.my_dub_list_published_tab_text);
        listenTabText = (TextView) findViewById(R.id.my_dub_list_listen_tab_text);
        combinedTabText = (TextView) findViewById(R.id.my_dub_list_combined_tab_text);
        draftsTabText = (TextView) findViewById(R.id.my_dub_list_drafts_tab_text);
        popupAnchor = (RelativeLayout) findViewById(R.id.popup_anchor);

        tabLayout = (XTabLayout) findViewById(R.id.tabLayout);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        vipGif.setVisibility(View.INVISIBLE);
        initViewPager();
        showVipBadge();
    }

    /**
     * A code of "0000" means success. The raw reply is then cached for 86400 seconds, one day,
     * keyed by the MD5 of the request address, unless a cached value already exists. Any other
     * code shows a data error toast. A null or empty list opens no popup, so the user sees nothing
     * and the next tap requests the list again.
     */
    private void parseDubTypes(String reStr) {
        ApiResponse response = new ApiResponse(reStr);
        if ("0000".equals(response.getCode())) {
            if (!TextUtils.isEmpty(CacheUtils.getInstance().getString(MD5Util.MD5("https://api.app.example/api/app/vshow/v2/selectDubTypeList")))) {
            } else {
                // 缓存一天
                CacheUtils.getInstance().put(MD5Util.MD5("https://api.app.example/api/app/vshow/v2/selectDubTypeList"), reStr, 86400);
            }
            List liveList = response.getList();
            if (liveList != null && !liveList.isEmpty()) {
                Map<String, String> map = new HashMap<>();
                map.put("typeId", "");
                map.put("typeName", "全部");
                liveList.add(0, map);
                showDubTypePopup(liveList);
            }
        } else {
            ToastUtil.showToast(R.string.data_wrong_because_password);
        }
    }

    /**
     * The first open starts a request and the popup appears only after parseDubTypes succeeds;
     * later opens show the popup already built.
     */
    private void showPopup() {
        if (dubTypePopup == null) {
            requestDubTypes();
        } else {
            dubTypePopup.showAsDropDown(popupAnchor, 0, 0);
        }
    }

    /**
     * Maps an index to a label: 0 published, 1 combined, 2 drafts, 3 listening. This mapping
     * differs from the page order, so callers must use these indices, not page indices. Other
     * values are ignored.
     */
    public void setTabCount(int currentTab, int count) {
        if (currentTab == 0) {
            LogUtil.e("设置作品条数");
            publishedTabText.setText(String.valueOf(count));
        } else if (currentTab == 1) {
            combinedTabText.setText(String.valueOf(count));
        } else if (currentTab == 2) {
            draftsTabText.setText(String.valueOf(count));
        } else if (currentTab == 3) {
            listenTabText.setText(String.valueOf(count));
        }

    }

    /**
     * Only tab 0 has the custom view with a badge, so other tabs return at once. A missing view or
     * badge is skipped rather than failing, and hiding uses INVISIBLE, so the tab keeps its space.
     */
    private void setTabBadgeVisible(XTabLayout.Tab tab, boolean visible) {
        if (tab.getPosition() == 0) {
            View tabView = tab.getCustomView();
            if (tabView != null) {
                View badgeView = tabView.findViewById(R.id.tab_item_badge_view);
                if (badgeView != null) {
                    if (visible) {
                        badgeView.setVisibility(View.VISIBLE);
                    } else {
                        badgeView.setVisibility(View.INVISIBLE);
                    }
                }
            }
        }
    }


    private View createTabView() {
        View tabView = LayoutInflater.from(this).inflate(R.layout.tab_item_view, null);
        return tabView;
    }

    /**
     * The 9 is the what value handleMessage routes to parseDubTypes.
     */
    private void requestDubTypes() {
        ApiRequests.loadDubTypeList(handler, 9);
    }

    /**
     * Counts draft folders as a side effect inside the filter, and ignores the array listFiles
     * returns. If the drafts folder is missing, all DraftDao records are deleted. A subfolder name
     * without "_" is looked up with flag 0; otherwise its first part is looked up with flag 1. For
     * example, "abc_2" gives hasDraft("abc", 1). A folder counts only when the record exists and
     * the folder holds at least one entry. Plain files and folders that can't be listed are
     * skipped.
     */
    private void countDraftDirs() {
        File draftsImageBox = new File(GlobalUtil.DRAFTS_BOX_PATH);
        draftCount = 0;
        if (!draftsImageBox.exists()) {
            DraftDao.getInstance(getApplicationContext()).deleteAll();
        } else {
            draftsImageBox.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String name) {
                    File childPathFile = new File(dir, name);
                    if (!childPathFile.isDirectory()) {
                        return false;
                    }
                    String[] nameSplit = name.split("_");
                    boolean exist;
                    if (nameSplit.length == 1) {
                        exist = DraftDao.getInstance(getApplicationContext()).hasDraft(name, 0);
                    } else {
                        exist = DraftDao.getInstance(getApplicationContext()).hasDraft(nameSplit[0], 1);
                    }

                    String[] images = childPathFile.list();
                    if (images == null) {// null文件 直接 return false
                        return false;
                    }
                    int imageCount = images.length;
                    if (exist && imageCount > 0) {
                        draftCount++;
                    }
                    return dir.isDirectory();
                }
            });
        }
    }

    /**
     * The back button and its text both close the screen, and the VIP gif opens the share detail
     * screen. The four labels pass page indices 0 to 3 to switchTab.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_bar_back_btn:
            case R.id.top_bar_back_text:
                finish();
                break;
            case R.id.top_bar_vip_action_gif:
                ShareToMakeMoneyDetailActivity.launch(this);
                break;
            case R.id.my_dub_list_published_tab_text:
                switchTab(0);
                break;
            case R.id.my_dub_list_listen_tab_text:
                switchTab(1);
                break;
            case R.id.my_dub_list_combined_tab_text:
                switchTab(2);
                break;
            case R.id.my_dub_list_drafts_tab_text:
                switchTab(3);
                break;
        }
    }

    /**
     * Clears the list shared with the pager adapter so the fragments are no longer held through it
     * after the activity is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (fragments != null) {
            fragments.clear();
        }
    }

    private void setListener() {
        backIcon.setOnClickListener(this);
        backText.setOnClickListener(this);
        vipGif.setOnClickListener(this);
        publishedTabText.setOnClickListener(this);
        listenTabText.setOnClickListener(this);
        combinedTabText.setOnClickListener(this);
        draftsTabText.setOnClickListener(this);
    }
}
