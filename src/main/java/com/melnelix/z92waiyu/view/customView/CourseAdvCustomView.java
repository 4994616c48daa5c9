/*
 * Shows an auto-advancing image banner in a pager with dot indicators. setFocusList stores a list
 * of maps and calls setData. setData turns each entry into a rounded image page that loads from a
 * fixed host prefix plus the entry's path and opens the entry's target when tapped. With more than
 * one entry, setData also adds one dot per page, keeps the dots in step with the selected page,
 * and starts a Handler loop that moves the pager forward every five seconds while isScroll is
 * true. onPause, onResume and onDestroy stop and restart that loop through isScroll and the
 * Handler's pending messages.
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
import com.melnelix.z92waiyu.utils.GeneralUtils;
import com.melnelix.z92waiyu.utils.GlobalUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CourseAdvCustomView  extends FrameLayout {
    private LinearLayout llPoint;
    private AdvCustomViewPager vpIndex;
    private ImageView[] pointArr;
    private ArrayList<View> imageViewList;
    private Context context;
    private List focusList;

    private int currentPage = 0;

    /**
     * Delay in milliseconds between automatic page changes, and before the first change.
     */
    private static final int PHOTO_CHANGE_TIME = 5000;
    @SuppressLint("HandlerLeak")
    private Handler guangGaoHandler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            if (vpIndex == null) {
                return;
            }
            if (imageViewList == null) {
                return;
            }
            if (!isScroll) {
                return;
            }
            currentPage = vpIndex.getCurrentItem();
            currentPage++;
            // With more than two pages, the incremented index is passed on as is. With two pages
            // it wraps: current item 1 becomes 2 % 2 = 0.
            if (imageViewList.size() > 2) {
                vpIndex.setCurrentItem(currentPage, true);
            } else {
                vpIndex.setCurrentItem(currentPage % imageViewList.size(), true);
            }
            guangGaoHandler.sendEmptyMessageDelayed(0, PHOTO_CHANGE_TIME);
        }
    };
    private boolean isScroll = true;
    private ViewPager.OnPageChangeListener pageChangeListener;

    public CourseAdvCustomView(@NonNull Context context) {
        this(context, null);
    }

    public CourseAdvCustomView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CourseAdvCustomView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public CourseAdvCustomView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;
        init();
    }

    private void init() {
        LayoutInflater.from(context).inflate(R.layout.custom_guanggao2, this);
        llPoint = (LinearLayout) findViewById(R.id.ll_point);
        vpIndex = (AdvCustomViewPager) findViewById(R.id.vp_index);
    }

    /**
     * Pages are rebuilt only for a non-empty list. A null or empty list leaves the current pages
     * and dots as they are. On a rebuild, the old pages and dots are cleared first so they do not
     * pile up.
     */
    private void setData() {
        if (focusList != null && !focusList.isEmpty()) {
            if (imageViewList == null) {
                imageViewList = new ArrayList<>();
            } else {
                imageViewList.clear();
                llPoint.removeAllViews();
                llPoint.setVisibility(VISIBLE);
            }
            View iv;
            for (int i = 0; i < focusList.size(); i++) {
                if (context == null){
                    return;
                }
                SelectableRoundedImageView sriv = new SelectableRoundedImageView(context);
                sriv.setCornerRadiiDP(10,10,10,10);
                // Each entry must be a Map whose AdIden, AdDesc and AdPath values are Strings. The
                // cast fails for any other type. The path is appended to the host prefix, and a
                // tap passes the id and description to GeneralUtils.advJumpEvent.
                Map map = (Map) focusList.get(i);
                String AdIden = (String) map.get("AdIden");
                String AdDesc = (String) map.get("AdDesc");
                String AdPath = (String) map.get("AdPath");
                GlobalUtil.imageLoad(sriv, "https://cdn.example" + AdPath);
                sriv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                sriv.setOnClickListener(v -> GeneralUtils.advJumpEvent(context, AdIden,AdDesc));
                // The image goes inside a LinearLayout, so addView gives it
                // LinearLayout.LayoutParams. The cast on the next lines depends on that, and the
                // params are then stretched to fill the page.
                iv = new LinearLayout(context);
                ((LinearLayout) iv).addView(sriv);
                LinearLayout.LayoutParams ll = (LinearLayout.LayoutParams) sriv.getLayoutParams();
                ll.width = LinearLayout.LayoutParams.MATCH_PARENT;
                ll.height = LinearLayout.LayoutParams.MATCH_PARENT;
                sriv.setLayoutParams(ll);
                imageViewList.add(iv);
            }
            // A single entry gets a pager but no dots (INVISIBLE keeps their space) and no
            // auto-advance loop.
            if (focusList.size() == 1) {
                GuangGaoPagerAdapter guangGaoPagerAdapter = new GuangGaoPagerAdapter(imageViewList);
                vpIndex.setAdapter(guangGaoPagerAdapter);
                llPoint.setVisibility(INVISIBLE);
            } else {
                // One dot per page, with the first marked selected. The sizes and margins are raw
                // pixel values, not dp.
                pointArr = new ImageView[imageViewList.size()];
                for (int i = 0; i < imageViewList.size(); i++) {
                    ImageView iv_point = new ImageView(context);
                    iv_point.setLayoutParams(new ViewGroup.LayoutParams(5, 5));
                    pointArr[i] = iv_point;
                    if (i == 0) {
                        pointArr[i].setBackgroundResource(R.mipmap.guanggao_point_yes);
                    } else {
                        pointArr[i].setBackgroundResource(R.mipmap.guanggao_point_no);
                    }
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(10, 10));
                    layoutParams.leftMargin = 10;
                    layoutParams.rightMargin = 10;
                    llPoint.addView(iv_point, layoutParams);
                }
                GuangGaoPagerAdapter guangGaoPagerAdapter = new GuangGaoPagerAdapter(imageViewList);
                vpIndex.setAdapter(guangGaoPagerAdapter);
                // currentPage carries over from earlier loads and is reduced by the new page
                // count. For example, currentPage 4 with 3 pages starts on page 1.
                vpIndex.setCurrentItem(currentPage % imageViewList.size());
                // The previous listener is removed so repeated setFocusList calls do not stack
                // listeners that update the dots.
                if (pageChangeListener != null) {
                    vpIndex.removeOnPageChangeListener(pageChangeListener);
                }
                pageChangeListener = new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                    }

                    @Override
                    public void onPageSelected(int position) {
                        // The position is mapped onto a dot index. For example, position 7 with 3
                        // pages selects dot 1, and that value is stored as currentPage.
                        position = position % imageViewList.size();
                        currentPage = position;
                        setImageBackground(position);
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {

                    }
                };
                vpIndex.addOnPageChangeListener(pageChangeListener);
                scrollPager();
            }
        }
    }

    /**
     * Pending messages are cleared before posting, so only one five-second chain runs at a time.
     */
    private void scrollPager() {
        isScroll = true;
        guangGaoHandler.removeCallbacksAndMessages(null);
        guangGaoHandler.sendEmptyMessageDelayed(0, PHOTO_CHANGE_TIME);
    }

    private void setImageBackground(int selectItems) {
        for (int i = 0; i < pointArr.length; i++) {
            if (i == selectItems) {
                pointArr[i].setBackgroundResource(R.mipmap.guanggao_point_yes);
            } else {
                pointArr[i].setBackgroundResource(R.mipmap.guanggao_point_no);
            }
        }
    }

    /**
     * The Handler is cleared and set to null. onResume checks for null, so it can no longer
     * restart the loop.
     */
    public void onDestroy() {
        isScroll = false;
        if (guangGaoHandler != null) {
            guangGaoHandler.removeCallbacksAndMessages(null);
            guangGaoHandler = null;
        }
    }

    /**
     * The loop restarts only if it was paused, the Handler still exists and there is more than one
     * entry, matching the case in which setData started it.
     */
    public void onResume() {
        if (!isScroll && guangGaoHandler!= null){
            if (focusList != null && focusList.size() > 1) {
                isScroll = true;
                guangGaoHandler.removeCallbacksAndMessages(null);
                guangGaoHandler.sendEmptyMessageDelayed(0, PHOTO_CHANGE_TIME);
            }
        }
    }

    /**
     * Only the flag is cleared here. The next pending message runs, sees isScroll false, and
     * returns without rescheduling, which ends the chain.
     */
    public void onPause() {
        isScroll = false;
    }

    public void setFocusList(List focusList) {
        this.focusList = focusList;
        setData();
    }
}
