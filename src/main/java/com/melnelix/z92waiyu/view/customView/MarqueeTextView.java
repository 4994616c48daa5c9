/*
 * Shows a list of notices as a vertical ticker. Each notice becomes one child row of a
 * ViewFlipper, holding the notice's text and an avatar loaded from a fixed media host prefix plus
 * the notice's icon path. Construction inflates a container and finds the flipper. setTextArrays
 * stores the list, rebuilds the container if releaseResources dropped it, and then fills the
 * flipper. The flipper's displayed index also serves as an index into the stored list, so
 * getDisplayedData is correct only while both were built from the same list.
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
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.elective.model.Notice;
import com.melnelix.z92waiyu.utils.GlobalUtil;

import java.util.List;

public class MarqueeTextView extends LinearLayout {
    private Context mContext;

    private View marqueeTextView;
    private ViewFlipper viewFlipper;

    /**
     * Set only by setTextArrays; getDisplayedData reads it by the flipper's current child index.
     */
    private List<Notice> notices;

    public MarqueeTextView(Context context) {
        super(context);
        mContext = context;
        initBasicView();
    }

    public MarqueeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initBasicView();
    }

    public MarqueeTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        initBasicView();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public MarqueeTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        mContext = context;
        initBasicView();
    }

    /**
     * Returns -1 before the container is built, or after releaseResources has dropped the flipper.
     */
    public int getDisplayedChild() {
        if (viewFlipper != null) {
            return viewFlipper.getDisplayedChild();
        }
        return -1;
    }

    /**
     * Returns null when the flipper is gone, when the list is null or empty, or when the index is
     * past the list's end, for example index 3 with a list of three notices.
     */
    public Notice getDisplayedData() {
        if (viewFlipper != null) {
            int displayedChild = viewFlipper.getDisplayedChild();
            if (notices != null && !notices.isEmpty() && displayedChild < notices.size()) {
                return notices.get(displayedChild);
            }
        }
        return null;
    }

    public void initBasicView() {
        if (mContext == null) {
            return;
        }
        setGravity(Gravity.CENTER);
        // Inflating with a null parent drops the layout root's own layout params, so explicit
        // MATCH_PARENT params are given when the view is added.
        marqueeTextView = LayoutInflater.from(mContext).inflate(R.layout.layout_marquee, null);
        LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(marqueeTextView, layoutParams);

        viewFlipper = marqueeTextView.findViewById(R.id.vf_container);
    }

    /**
     * A null or empty list returns before removeAllViews, so the previous rows and any running
     * flip stay as they are. This method does not update notices, so callers who rely on
     * getDisplayedData should go through setTextArrays.
     */
    public void initMarqueeTextView(List<Notice> noticeList) {
        if (viewFlipper != null) {
            if (noticeList != null && !noticeList.isEmpty()) {
                viewFlipper.removeAllViews();
                for (int i = 0; i < noticeList.size(); i++) {
                    View hv = View.inflate(mContext, R.layout.marquee_child_item, null);
                    TextView textView = hv.findViewById(R.id.tv_content);
                    textView.setText(noticeList.get(i).getContent());

                    CircleImageView avatar = hv.findViewById(R.id.avatar);
                    GlobalUtil.imageLoadNoDefault(avatar, "https://media.app.example" + noticeList.get(i).getIcon());

                    LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                    viewFlipper.addView(hv, layoutParams);
                }

                // With one notice no animation or flipping is set up, so the single row stays
                // still. With two or more notices, rows slide in from the bottom every 3000 ms.
                if (noticeList.size() > 1) {
                    viewFlipper.setInAnimation(AnimationUtils.loadAnimation(mContext, R.anim.bottom_in));
                    viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(mContext, R.anim.bottom_out));
                    viewFlipper.setFlipInterval(3000);
                    viewFlipper.startFlipping();
                }
            }
        }
    }

    /**
     * After this, getDisplayedChild returns -1, and start and stop do nothing until setTextArrays
     * rebuilds the container.
     */
    public void releaseResources() {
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

    public void setTextArrays(List<Notice> textArrays) {
        notices = textArrays;
        // mContext is refreshed from getContext before rebuilding, because initBasicView returns
        // early on a null context.
        if (viewFlipper == null) {
            mContext = getContext();
            initBasicView();
        }
        initMarqueeTextView(textArrays);
    }

    public void start() {
        if (viewFlipper != null) {
            viewFlipper.startFlipping();
        }
    }

    public void stop() {
        if (viewFlipper != null) {
            viewFlipper.stopFlipping();
        }
    }
}
