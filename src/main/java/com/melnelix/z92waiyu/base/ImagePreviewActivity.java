/*
 * Full-screen pager previewing the image list from the serializable "data" extra, starting at the
 * "currentPosition" extra. onCreate sets the window flags and layout, then initView reads the
 * extras and builds one indicator dot per image before setupAdapter attaches the pages, since the
 * adapter needs both the list and the pager. Page changes move the highlighted dot, and tapping a
 * photo or pressing back both leave through exitPreview with the same transition.
 */
package com.melnelix.z92waiyu.base;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.view.ViewPagerFixed;
import com.mirageengine.mobile.parallaxback.BaseParallaxActivity;
import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.base.adapter.ImagePreviewPageAdapter;

import java.util.ArrayList;

public class ImagePreviewActivity extends BaseParallaxActivity {
    public ViewPagerFixed viewPager;
    public ImagePreviewPageAdapter adapter;
    public int currentPosition = 0;// 当前的位置
    public ArrayList<ImageItem> images;
    public ImageView[] indicators;

    /**
     * overridePendingTransition right after finish sets the animation used for this closing.
     */
    public final void exitPreview() {
        finish();
        overridePendingTransition(2130771987, 2130771998);
    }

    public final void setupAdapter() {
        adapter = new ImagePreviewPageAdapter(this, images);
        // A tap anywhere on a photo closes the preview.
        adapter.setOnPhotoTapListener((view, x, y) -> exitPreview());
        viewPager.setAdapter(adapter);
        // false jumps straight to the starting page with no scroll animation.
        viewPager.setCurrentItem(currentPosition, false);
    }

    public final void updateIndicators(int currentPosition){
        // Only the dot at currentPosition gets the highlighted background; all others get the
        // plain one.
        for (int i = 0; i < indicators.length; i++) {
            if(i == currentPosition){
                indicators[i].setBackgroundResource(2131558422);
            }else{
                indicators[i].setBackgroundResource(2131558423);
            }
        }
    }

    public final void initView() {
        viewPager = findViewById(R.id.vp_pager_pre);
        LinearLayout indicator = findViewById(R.id.ll_indicator);

        Intent intent = getIntent();
        currentPosition = intent.getIntExtra("currentPosition",0);
        images = (ArrayList<ImageItem>) getIntent().getSerializableExtra("data");
        viewPager.setPageMargin(20);

        indicators = new ImageView[images.size()];
        for (int i = 0; i < images.size(); i++) {
            ImageView imageView = new ImageView(this);
            // These params are replaced by lp in addView below, so each dot ends up 10 by 10 px
            // with 10 px on each side.
            imageView.setLayoutParams(new ViewGroup.LayoutParams(5,5));
            indicators[i] = imageView;
            if(i == 0){
                indicators[i].setBackgroundResource(2131558422);
            }else{
                indicators[i].setBackgroundResource(2131558423);
            }
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(10, 10));
            lp.leftMargin = 10;
            lp.rightMargin = 10;
            indicator.addView(imageView,lp);
        }

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the dot row in step with the page the user lands on.
                updateIndicators(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Window window = getWindow();
        // Set before super.onCreate and setContentView so the layout is first shown full screen
        // with the navigation bar hidden.
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        super.onCreate(savedInstanceState);
        setContentView(2131492973);
        initView();
        setupAdapter();
    }

    @Override
    public void onBackPressed() {
        exitPreview();
    }
}
