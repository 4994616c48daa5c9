/*
 * Shows a two-page pager of album and video material lists, with image tabs above it and a
 * collapsing app bar. Launch extras choose the first page and are passed to both fragments. Tab
 * clicks and page swipes both go through selectTab, which keeps the tab images' selected state in
 * step with the pager and scrolls the chosen list to the top. An app-bar offset listener turns
 * pull-to-refresh on or off for the refresh layouts that fragments register through
 * setRefreshLayout. It also shows a mask that opens the search screen once the bar collapses.
 * setListener and setupViewPager use the views found in initView, so those must be assigned before
 * either runs.
 */
package com.melnelix.z92waiyu.show.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.base.BaseWhiteStatusActivity;
import com.melnelix.z92waiyu.base.adapter.ViewPagerFragmentStateAdapter;
import com.melnelix.z92waiyu.show.fragment.AlbumMaterialCenterFragment;
import com.melnelix.z92waiyu.show.fragment.VideoMaterialCenterFragment;
import com.melnelix.z92waiyu.utils.LayoutUtils;
import com.melnelix.z92waiyu.utils.ScreenUtils;

import java.util.ArrayList;

import appbar.OffsetChangedListener;

public class BaseVideoSearchActivity extends BaseWhiteStatusActivity implements View.OnClickListener {

    /**
     * Click target laid over the content while the app bar is collapsed; it starts hidden and is
     * shown or hidden only by the offset listener.
     */
    public RelativeLayout maskView;
    public AppBarLayout appBar;

    public ImageView albumTab;
    public ImageView videoTab;
    public LinearLayout tabContainer;
    /**
     * Kept as a field so onDestroy can detach the same instance from the app bar.
     */
    public OffsetChangedListener listener;

    public ViewPager viewPager;
    public ArrayList<Fragment> fragments;
    /**
     * Direct reference to the album page, so the offset listener can toggle its filter without
     * searching the fragment list.
     */
    public AlbumMaterialCenterFragment albumDubCenterFragment;

    /**
     * The "1" default lasts only until readIntentExtras runs, because getStringExtra returns null
     * for a missing extra and that null overwrites it.
     */
    public String typeId = "1";
    public String type;
    public String labelId;
    /**
     * Filled in by the fragments through setRefreshLayout; either may still be null when the
     * offset listener fires, which is why each use is null-checked.
     */
    public TwinklingRefreshLayout videoRefresh, albumRefresh;

    @Override
    public int getLayoutId() {
        return R.layout.activity_base_video;
    }

    @Override
    public void onInitComplete() {
        super.onInitComplete();
        setListener();
    }

    @Override
    public void initData() {
        readIntentExtras();
    }

    /**
     * Reads the three extras written by launch; any extra that was not supplied leaves its field
     * null.
     */
    public final void readIntentExtras() {
        Intent intent = getIntent();
        typeId = intent.getStringExtra("typeId");
        type = intent.getStringExtra("type");
        labelId = intent.getStringExtra("labelId");
    }

    @Override
    public void setupContent() {
        setupViewPager();
    }

    /**
     * Scrolls the page at position to the top; does nothing before setupViewPager has built the
     * list or when position is out of range.
     */
    public final void refreshFragment(int position) {
        if (fragments == null || position >= fragments.size()) {
            return;
        }
        Fragment fragment = fragments.get(position);
        if (fragment instanceof AlbumMaterialCenterFragment) {
            ((AlbumMaterialCenterFragment) fragment).scrollToTop();
        } else if (fragment instanceof VideoMaterialCenterFragment) {
            ((VideoMaterialCenterFragment) fragment).scrollToTop();
        }
    }

    /**
     * Page 0 is always the album list and page 1 the video list; setRefreshLayout, onClick and
     * onPageSelected all rely on that order.
     */
    public final void setupViewPager() {
        fragments = new ArrayList<>();
        albumDubCenterFragment = AlbumMaterialCenterFragment.newInstance(typeId, labelId);
        fragments.add(albumDubCenterFragment);
        fragments.add(VideoMaterialCenterFragment.newInstance(typeId, labelId));
        ViewPagerFragmentStateAdapter pagerAdapter = new ViewPagerFragmentStateAdapter(getSupportFragmentManager(), fragments, null);
        viewPager.setAdapter(pagerAdapter);

        // Only the exact type "video" opens on page 1; null or any other value falls back to the
        // album page.
        if ("video".equals(type)) {
            selectTab(false);
            viewPager.setCurrentItem(1);
        } else {
            selectTab(true);
            viewPager.setCurrentItem(0);
        }
    }

    /**
     * Position 1 stores the video layout; every other position, including 0 or a bad index, is
     * treated as album.
     */
    public void setRefreshLayout(int position, TwinklingRefreshLayout refreshLayout) {
        if (position == 1) {
            videoRefresh = refreshLayout;
        } else {
            albumRefresh = refreshLayout;
        }
    }

    /**
     * refreshFragment runs before the early return, so tapping the tab that is already selected
     * still scrolls its list to the top.
     */
    public final void selectTab(boolean isAlbum) {
        if (isAlbum) {
            refreshFragment(0);
            if (albumTab.isSelected())
                return;
            albumTab.setSelected(true);
            videoTab.setSelected(false);
        } else {
            refreshFragment(1);
            if (videoTab.isSelected())
                return;
            videoTab.setSelected(true);
            albumTab.setSelected(false);
        }
    }

    /**
     * Does nothing when context is null; a null extra reaches readIntentExtras as null.
     */
    public static void launch(Context context, String type, String typeId, String labelId) {
        if (context == null) return;
        Intent intent = new Intent(context, BaseVideoSearchActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("typeId", typeId);
        intent.putExtra("labelId", labelId);
        context.startActivity(intent);
    }


    @Override
    public void initView() {
        maskView = findViewById(R.id.layout_mask_video);
        appBar = findViewById(R.id.app_bar_video);
        TextView titleSearch = findViewById(R.id.tv_title_search);
        albumTab = findViewById(R.id.iv_tab_album);
        videoTab = findViewById(R.id.iv_tab_video);
        tabContainer = findViewById(R.id.ll_rb_container_music);
        viewPager = findViewById(R.id.view_pager);

        titleSearch.setOnClickListener(this);

        // Tab sizes follow the screen width; at 1080 px the album tab becomes 432×183 (1080×0.17 =
        // 183.6, cut to 183) and the video tab 529×207.
        int width = ScreenUtils.getScreenWidth();
        LayoutUtils.setLayoutParams(albumTab, (int) (width * 0.4F), (int) (width * 0.17F));
        LayoutUtils.setLayoutParams(videoTab, (int) (width * 0.49F), (int) (width * 0.192F));
        ImageView imageView = new ImageView(this);
        imageView.setImageResource(2131558723);
        maskView.addView(imageView);
        maskView.setOnClickListener(this);
        // Stays hidden until the offset listener reports a fully collapsed app bar.
        maskView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_tab_album:
                selectTab(true);
                if (fragments != null) {
                    viewPager.setCurrentItem(0, true);
                }
                break;
            case R.id.iv_tab_video:
                selectTab(false);
                if (fragments != null) {
                    viewPager.setCurrentItem(1, true);
                }
                break;
            // Tapping the tab strip background or the visible mask opens the search screen, not a
            // page switch.
            case R.id.ll_rb_container_music:
            case R.id.layout_mask_video:
                startActivity(SearchVideoActivity.newIntent(this, 0));
                break;
            // The title search view does not search here; it only scrolls the current page back to
            // the top.
            case R.id.tv_title_search:
                refreshFragment(viewPager.getCurrentItem());
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing the listener lets the app bar stop referencing this activity's views and fields
        // after destruction.
        if (listener != null) {
            appBar.removeOnOffsetChangedListener(listener);
            listener = null;
        }
    }

    public final void setListener() {
        tabContainer.setOnClickListener(this);
        albumTab.setOnClickListener(this);
        videoTab.setOnClickListener(this);
        listener = new OffsetChangedListener() {
            @Override
            public void onScroll(int scrollVerticalHeight, int totalVerticalScrollHeight) {
            }

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, OffsetState offsetState, int verticalOffset) {
                // Pull-to-refresh is only allowed while the app bar is fully expanded or collapsed
                if (offsetState == OffsetState.EXPANDED || offsetState == OffsetState.COLLAPSED) {
                    // Both refresh layouts are turned on together, whichever page is showing.
                    if (videoRefresh != null) {
                        videoRefresh.setEnableRefresh(true);
                        videoRefresh.setEnableOverScroll(true);
                        videoRefresh.setNestedScrollingEnabled(true);
                    }
                    if (albumRefresh != null) {
                        albumRefresh.setEnableRefresh(true);
                        albumRefresh.setEnableOverScroll(true);
                        albumRefresh.setNestedScrollingEnabled(true);
                    }
                    // Expanded hides the mask and turns the album filter off; collapsed shows the
                    // mask and turns it on.
                    if (offsetState == OffsetState.EXPANDED) {
                        maskView.setVisibility(View.INVISIBLE);
                        if (albumDubCenterFragment != null) {
                            albumDubCenterFragment.setFilterEnabled(false);
                        }
                    } else {
                        maskView.setVisibility(View.VISIBLE);
                        if (albumDubCenterFragment != null) {
                            albumDubCenterFragment.setFilterEnabled(true);
                        }
                    }
                } else {
                    // While the bar is between states, refresh, over-scroll and nested scrolling
                    // are all off, so a drag moves the app bar and does not start a refresh.
                    if (videoRefresh != null) {
                        videoRefresh.setEnableRefresh(false);
                        videoRefresh.setEnableOverScroll(false);
                        videoRefresh.setNestedScrollingEnabled(false);
                    }
                    if (albumRefresh != null) {
                        albumRefresh.setEnableRefresh(false);
                        albumRefresh.setEnableOverScroll(false);
                        albumRefresh.setNestedScrollingEnabled(false);
                    }
                }
            }
        };
        appBar.addOnOffsetChangedListener(listener);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Swipes reuse selectTab, so the tab images follow the pager and the new page is
                // scrolled to the top.
                selectTab(position == 0);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

}
