/*
 * Shows notice icons in a ViewFlipper that rotates automatically. Every constructor inflates a
 * layout holding the flipper and sets its height to 64 dp. setTextArrays stores the notice list
 * and fills the flipper with one image item per notice. It first re-inflates the layout if
 * releaseResources has cleared it. Only lists with more than one notice get slide animations and a
 * three-second auto flip. getDisplayedData maps the shown child back to its notice; start and stop
 * pause and resume the rotation.
 */
package com.melnelix.z92waiyu.view.customView;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import androidx.annotation.RequiresApi;

import com.joooonho.SelectableRoundedImageView;
import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.elective.model.Notice;
import com.melnelix.z92waiyu.utils.DensityUtil;
import com.melnelix.z92waiyu.utils.GlobalUtil;
import com.melnelix.z92waiyu.utils.LayoutUtils;

import java.util.List;

public class MarqueeAdvView extends LinearLayout {
    private Context mContext;
    private ViewFlipper viewFlipper;
    private View marqueeTextView;
    /**
     * Last list passed to setTextArrays; its indexes match the flipper's children, which
     * getDisplayedData relies on.
     */
    private List<Notice> notices;


    public MarqueeAdvView(Context context) {
        super(context);
        this.mContext = context;
        initBasicView();
    }

    public MarqueeAdvView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        initBasicView();
    }

    public MarqueeAdvView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        initBasicView();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public MarqueeAdvView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.mContext = context;
        initBasicView();
    }

    /**
     * 初始化控件
     */
    public void initBasicView() {
        if (mContext == null){
            return;
        }
        setGravity(Gravity.CENTER);
        // Inflated without a parent and then added with match-parent params, so it fills this
        // view.
        marqueeTextView = LayoutInflater.from(mContext).inflate(R.layout.new_marquee_view,null);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
        addView(marqueeTextView,layoutParams);

        viewFlipper = (ViewFlipper) marqueeTextView.findViewById(R.id.trueWordContent);
        LayoutUtils.setLayoutHeight(viewFlipper, DensityUtil.dip2px(mContext,64));
    }

    /**
     * 初始化ViewFlipper数据
     * @param noticeList 公告信息
     */
    public void initMarqueeTextView(List<Notice> noticeList) {

        // A null or empty list, or a released flipper, leaves the current items and flipping
        // untouched.
        if (viewFlipper == null || noticeList == null  || noticeList.isEmpty()){
            return;
        }

        // Clears the old items so the flipper children again match the new list one to one.
        viewFlipper.removeAllViews();
        //通过循环将视图加入到ViewFlipper中
        for (int count = 0; count < noticeList.size(); count++) {
            //加载数据
            View trueWordItemView = View.inflate(mContext, R.layout.trueword_item_view, null);
            SelectableRoundedImageView iconImg = trueWordItemView.findViewById(R.id.tv_noticeItem);

            LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            viewFlipper.addView(trueWordItemView, layoutParams);

            // The notice's icon path is appended to a fixed host prefix before loading.
            String urlPath = "https://media.app.example" + noticeList.get(count).getIcon();
            GlobalUtil.imageLoadNoDefault(iconImg,urlPath);
        }

        // With a single notice no animations or interval are set here, so one item just stays in
        // place.
        if (noticeList.size() > 1) {
            //设置动画
            viewFlipper.setInAnimation(AnimationUtils.loadAnimation(mContext, R.anim.bulletin_in_animation));
            viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(mContext, R.anim.bulletin_out_animation));
            //设置切换间隔
            viewFlipper.setFlipInterval(3000);
            //开启自动滚动
            viewFlipper.startFlipping();

        }

    }

    /**
     * 释放ViewFlipper资源
     */

    public void releaseResources() {
        // After release viewFlipper is null and the layout is removed. The next setTextArrays call
        // inflates and adds a fresh layout through initBasicView.
        if (marqueeTextView != null) {
            if (viewFlipper != null) {
                viewFlipper.stopFlipping();
                viewFlipper.removeAllViews();
                viewFlipper = null;
            }
            removeView(marqueeTextView);
            marqueeTextView = null;
        }
    }

    /**
     * 设置ViewFleipper数据
     * @param marqueeText 数据
     */
    public void setTextArrays(List<Notice> marqueeText) {
        this.notices = marqueeText;
        // After releaseResources the flipper is null; the context is read again from the view
        // before the layout is rebuilt.
        if (viewFlipper == null){
            mContext = getContext();
            initBasicView();
        }
        initMarqueeTextView(notices);
    }

    /**
     * Returns -1 when the flipper has been released or never created.
     */
    public int getDisplayedChild(){
        if (viewFlipper != null){
            return viewFlipper.getDisplayedChild();
        }
        return -1;
    }

    public Notice getDisplayedData(){
        if (viewFlipper != null){
            int position = viewFlipper.getDisplayedChild();
            // Returns null when the shown index falls outside the stored list, e.g. when no notice
            // has been set yet.
            if (notices != null && !notices.isEmpty() && position < notices.size()){
                return notices.get(position);
            }

        }
        return null;
    }

    /**
     * 开始滚动
     */
    public void start(){
        // start and stop do nothing after releaseResources until setTextArrays rebuilds the
        // flipper.
        if (viewFlipper != null){
            viewFlipper.startFlipping();
        }
    }
    /**
     * 暂停滚动
     */
    public void stop(){
        if (viewFlipper != null){
            viewFlipper.stopFlipping();
        }
    }

}
