/*
 * Shows the user's courses as rows with a name, an expiry date, a cover and an expiry notice, and
 * supports a multi-select edit mode. Selection state lives on each MyCourse object, so the tap
 * toggle, select-all, deselect-all, the all-selected check and id collection all read and write
 * the same flags in mData. setSelectMode clears those flags when edit mode starts and redraws
 * every row. Outside edit mode, taps and long presses are forwarded to the ItemActionListener.
 */
package com.melnelix.z92waiyu.personalCenter.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.joooonho.SelectableRoundedImageView;
import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.base.BaseViewHolder;
import com.melnelix.z92waiyu.base.adapter.RcvBaseAdapter;
import com.melnelix.z92waiyu.personalCenter.model.MyCourse;
import com.melnelix.z92waiyu.utils.GlobalUtil;
import com.melnelix.z92waiyu.utils.LayoutUtils;
import com.melnelix.z92waiyu.utils.ScreenUtils;
import com.melnelix.z92waiyu.utils.SettingUtil;

import java.util.ArrayList;
import java.util.List;

public class MyCourseListAdapter extends RcvBaseAdapter<MyCourse> {

    /**
     * Read both when rows bind and when they are clicked; change it through setSelectMode so the
     * visible checkboxes are redrawn to match.
     */
    public boolean selectMode; // 是否是编辑模式，默认不是
    public ItemActionListener itemListener;

    public MyCourseListAdapter(Context context, List<MyCourse> list) {
        super(context, list);
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(parent, R.layout.item_my_course_list_layout);
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        MyCourse course = mData.get(position);

        // The expiry line that follows keeps only the text before the first space of
        // getExpiryTime, so a value with a date part and a time part shows just the date; the
        // value must contain a space, because indexOf returns -1 otherwise.
        viewHolder.courseNameText.setText(course.getCourseName());
        //只显示有效期
        viewHolder.expiryText.setText("有效期至: " + course.getExpiryTime().substring(0,course.getExpiryTime().indexOf(" ")));

        // The expiry notice shows only for an unexpired course ("0") when the user is not "vip";
        // an expired course ("1") hides it, and any other flag leaves whatever visibility the
        // recycled row last had.
        String flag = course.getExpiryStatus();
        if ("0".equals(flag)) {// 未过期
            String identity = SettingUtil.getUserInfo(getContext()).getIdentity();
            if ("vip".equals(identity)) {
                viewHolder.expiryLayout.setVisibility(View.GONE);
            } else {
                viewHolder.expiryLayout.setVisibility(View.VISIBLE);
            }
        } else if ("1".equals(flag)) {
            viewHolder.expiryLayout.setVisibility(View.GONE);
        }

        if (selectMode) {
            viewHolder.checkBox.setVisibility(View.VISIBLE);
        } else {
            viewHolder.checkBox.setVisibility(View.GONE);
        }
        // Set on every bind, even while hidden, so a recycled row shows this course's flag rather
        // than the previous one.
        viewHolder.checkBox.setSelected(course.isSelect());

        // The course's picture name is appended to a fixed cover-image path prefix.
        String url = "https://media.learning-app.example/Image/course/middle/" + course.getPicture();
        GlobalUtil.imageLoadNoDefault(viewHolder.coverImage, url);
        viewHolder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In edit mode a tap flips the course's own flag and redraws only this row, using
                // the position captured at bind time.
                if (selectMode) {
                    course.setSelect(!course.isSelect());
                    notifyItemChanged(position);
                } else {
                    if (itemListener != null) {
                        itemListener.onItemClick(position, course);
                    }
                }
            }
        });

        viewHolder.rootView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Outside edit mode the long press is consumed even when no listener is set; in
                // edit mode false is returned so it is not consumed.
                if (!selectMode) {
                    if (itemListener != null) {
                        itemListener.onItemLongClick(position, course);
                    }
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Entering edit mode always starts with nothing selected; leaving it keeps the flags but hides
     * the checkboxes.
     */
    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
        if (this.selectMode) {
            for (int i = 0; i < mData.size(); i++) {
                mData.get(i).setSelect(false);
            }
        }
        notifyDataSetChanged();
    }

    public void selectAll() {
        for (int i = 0; i < mData.size(); i++) {
            mData.get(i).setSelect(true);
        }
        notifyDataSetChanged();
    }

    public void deselectAll() {
        for (int i = 0; i < mData.size(); i++) {
            mData.get(i).setSelect(false);
        }
        notifyDataSetChanged();
    }

    /**
     * An empty list counts as all selected, since the loop finds no unselected course.
     */
    public boolean isAllSelected() {
        for (int i = 0; i < mData.size(); i++) {
            if (!mData.get(i).isSelect()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Ids come back in list order, one per selected course, so two selected courses with the same
     * id give that id twice.
     */
    public List<String> getSelectedCourseIds() {
        List<String> courseIds = new ArrayList<>();
        for (int i = 0; i < mData.size(); i++) {
            if (mData.get(i).isSelect()) {
                courseIds.add(mData.get(i).getCourseId());
            }
        }
        return courseIds;
    }

    public void setItemListener(ItemActionListener listener) {
        this.itemListener = listener;
    }

    public static class ViewHolder extends BaseViewHolder {
        public View rootView;
        public ImageView checkBox;
        public SelectableRoundedImageView coverImage;
        public LinearLayout contentLayout, expiryLayout;
        public TextView courseNameText;
        public TextView expiryText;
        public ViewHolder(ViewGroup parent, int layoutId) {
            super(parent, layoutId);
        }
        @Override
        public void onInitializeView(View layout) {
            rootView = layout;
            checkBox = rootView.findViewById(R.id.checkBox);
            coverImage = rootView.findViewById(R.id.iconImage);
            contentLayout = rootView.findViewById(R.id.contentLayout);
            expiryLayout = rootView.findViewById(R.id.expiryLayout);
            courseNameText = rootView.findViewById(R.id.courseNameText);
            expiryText = rootView.findViewById(R.id.expiryText);
            // Forces the content area to the full screen width, regardless of what the layout
            // declares.
            LayoutUtils.setLayoutWidth(contentLayout, ScreenUtils.getScreenWidth());
        }
    }

    /**
     * Implemented by the host screen; receives the bound position and course for taps and long
     * presses made outside edit mode.
     */
    public interface ItemActionListener {
        void onItemClick(int position, MyCourse course);
        void onItemLongClick(int position, MyCourse course);
    }

}
