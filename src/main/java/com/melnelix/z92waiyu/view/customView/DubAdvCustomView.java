/*
 * Shows a swipeable ad carousel built from a list of maps, with a row of dots marking the current
 * page. setFocusList stores the list and calls setData, which builds one rounded image per entry
 * and one dot per image. setData then installs the pager adapter and a page listener that moves
 * the selected dot, and finally calls scrollPager. scrollPager starts a Handler loop that advances
 * the pager every five seconds while isScroll is true. The hosting screen is expected to call
 * onPause, onResume and onDestroy, which clear or set that flag and clear or drop the handler.
 */
package com.melnelix.z92waiyu.view.customView;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.viewpager.widget.ViewPager;

import com.joooonho.SelectableRoundedImageView;
import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.elective.adapter.GuangGaoPagerAdapter;
import com.melnelix.z92waiyu.utils.DensityUtil;
import com.melnelix.z92waiyu.utils.GeneralUtils;
import com.melnelix.z92waiyu.utils.GlobalUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DubAdvCustomView extends FrameLayout {
    /**
     * Delay in milliseconds before the first automatic advance and between every later one.
     */
    private static final int PHOTO_CHANGE_TIME = 5 * 1000;

    private ArrayList<View> focusImageList;

    private ImageView[] pointArr;
    private int currentPage = 0;
    @SuppressLint("HandlerLeak")
    private Handler guangGaoHandler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);

            if(msg.what == 0){
                // focusImageList stays null until setData gets a non-empty list, so any tick
                // before that does nothing.
                if (focusImageList == null) {
                    return;
                }
                currentPage = vpAdv.getCurrentItem() + 1;
                // With more than two pages the next index is passed unwrapped. With one or two
                // pages it wraps, e.g. two pages showing item 1 gives 2 % 2 = 0, back to the first
                // page.
                if (focusImageList.size() > 2) {
                    vpAdv.setCurrentItem(currentPage, true);

                } else if (focusImageList.size() != 0) {
                    vpAdv.setCurrentItem(currentPage % focusImageList.size(), true);
                }
                // Once isScroll is false the loop ends after this tick; after onPause one pending
                // tick still advances a page, then no more are posted.
                if (isScroll) {
                    guangGaoHandler.sendEmptyMessageDelayed(0, PHOTO_CHANGE_TIME);
                }
            }
        }
    };

    /**
     * Gates rescheduling in the handler; scrollPager and onResume set it, and setData, onPause and
     * onDestroy clear it.
     */
    private boolean isScroll = true;
    private Context context;
    /**
     * Raw list whose elements must each be a Map; any other element makes the cast in setData
     * throw ClassCastException.
     */
    private List focusList;

    private LinearLayout llPoint;
    private AdvCustomViewPager vpAdv;


    public DubAdvCustomView(@NonNull Context context) {
        this(context, null);
    }

    public DubAdvCustomView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DubAdvCustomView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public DubAdvCustomView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;
        init();
    }

    private void init() {
        LayoutInflater.from(context).inflate(R.layout.dub_adv_custom_view, this);
        llPoint = findViewById(R.id.ll_point);
        vpAdv = findViewById(R.id.vp_adv);
    }

    @SuppressLint("HandlerLeak")
    private void scrollPager() {
        isScroll = true;
        if (guangGaoHandler != null) {
            // Dropping pending messages first keeps a single loop running; otherwise each queued
            // message would post its own successor and pages would advance more often.
            guangGaoHandler.removeCallbacksAndMessages(null);
            guangGaoHandler.sendEmptyMessageDelayed(0, PHOTO_CHANGE_TIME);
        }
    }

    /**
     * 加载图片轮播需要的数据
     */
    private void setData() {
        // A null or empty list returns early, so the pages and dots already shown stay in place.
        if (focusList == null || focusList.isEmpty()) {
            return;
        }
        // If the build stops early at the null-context check, the flag stays false and
        // auto-advance stays off until scrollPager or onResume runs.
        isScroll = false;

        llPoint.removeAllViews();
        if (focusImageList == null) {
            focusImageList = new ArrayList<>();
        } else {
            focusImageList.clear();
        }
        for (int i = 0; i < focusList.size(); i++) {
            if (context == null) {
                return;
            }
            SelectableRoundedImageView mImageView = new SelectableRoundedImageView(context);
            mImageView.setCornerRadiiDP(10, 10, 10, 10);
            mImageView.setBorderWidthDP(0f);
            mImageView.setOval(false);
            mImageView.setScaleType(ImageView.ScaleType.FIT_XY);

            mImageView.setScaleType(ImageView.ScaleType.FIT_XY);
            Map map = (Map) focusList.get(i);
            // Missing keys fall back to "-1" for AdDesc and to empty strings for AdIden and
            // AdPath; the first two are passed to the click handler.
            Object descObject = map.get("AdDesc");
            String advDesc = descObject == null ? "-1" : descObject.toString();
            Object advIdenObject = map.get("AdIden");
            String advIden = advIdenObject == null ? "" : advIdenObject.toString();
            Object path = map.get("AdPath");
            String advPath = path == null ? "" : path.toString();
            mImageView.setTransitionName(getResources().getString(R.string.app_name1));
            mImageView.setOnClickListener(view -> GeneralUtils.advJumpEvent(context, advIden, advDesc));
            // AdPath is appended to a fixed host prefix, so an entry without AdPath loads the bare
            // prefix.
            String adImageUrl = "https://media.app.example" + advPath;
            GlobalUtil.imageLoad(mImageView, adImageUrl, false);

            LinearLayout view = new LinearLayout(context);
            int padding = DensityUtil.dip2px(context, 14);
            view.setPadding(padding, padding, padding, padding);
            view.addView(mImageView);

            // The image has layout params only after addView has run, so this step must follow
            // adding it to the padded wrapper.
            ViewGroup.LayoutParams layoutParams = mImageView.getLayoutParams();
            layoutParams.width = LayoutParams.MATCH_PARENT;
            layoutParams.height = LayoutParams.MATCH_PARENT;
            mImageView.setLayoutParams(layoutParams);

            focusImageList.add(view);
        }

        // 将点点加入到ViewGroup中
        pointArr = new ImageView[focusImageList.size()];
        for (int i = 0; i < focusImageList.size(); i++) {
            ImageView imageView = new ImageView(context);
            imageView.setLayoutParams(new ViewGroup.LayoutParams(10, 10));
            pointArr[i] = imageView;
            if (i == 0) {
                //默认选中第一张图片
                pointArr[i].setBackgroundResource(R.drawable.dot_guangguang);
            } else {
                pointArr[i].setBackgroundResource(R.drawable.dot_guangguang_not);
            }
            // 新建一个布局参数
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(15, 15));
            layoutParams.leftMargin = 10;
            layoutParams.rightMargin = 10;
            // 将小圆点布局参数添加到线性布局中
            llPoint.addView(imageView, layoutParams);
        }

        // 初始化图片资源
        GuangGaoPagerAdapter myAdapter = new GuangGaoPagerAdapter(focusImageList);
        vpAdv.setAdapter(myAdapter);
        // Keeps the previous position when a new list arrives, e.g. currentPage 4 with three new
        // pages opens page 1.
        vpAdv.setCurrentItem(currentPage % focusImageList.size());

        vpAdv.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {


            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int arg0) {
                // 设置图片滚动指示器背景
                currentPage = arg0 % focusImageList.size();
                setImageBackground(arg0 % focusImageList.size());
            }
        });
        scrollPager();
    }


    private void setImageBackground(int selectItems) {
        for (int i = 0; i < pointArr.length; i++) {
            if (i == selectItems) {
                pointArr[i].setBackgroundResource(R.drawable.dot_guangguang);
            } else {
                pointArr[i].setBackgroundResource(R.drawable.dot_guangguang_not);
            }
        }
    }

    /**
     * Drops the handler itself, so afterwards scrollPager and onResume skip their null-checked
     * branches and auto-advance cannot restart.
     */
    public void onDestroy() {
        isScroll = false;
        if (null != guangGaoHandler) {
            guangGaoHandler.removeCallbacksAndMessages(null);
            guangGaoHandler = null;
        }
    }

    /**
     * Leaves pending messages queued; the handler stops rescheduling when it sees the flag.
     */
    public void onPause() {
        isScroll = false;
    }

    public void onResume() {
        // Restarts only when paused and not destroyed; if the loop is already running, this does
        // nothing.
        if (isScroll == false && null != guangGaoHandler) {
            isScroll = true;
            guangGaoHandler.removeCallbacksAndMessages(null);
            guangGaoHandler.sendEmptyMessageDelayed(0, PHOTO_CHANGE_TIME);
        }
    }

    public void setFocusList(List focusList) {
        this.focusList = focusList;
        setData();
    }


}
