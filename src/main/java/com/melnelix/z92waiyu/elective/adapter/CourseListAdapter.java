/*
 * Binds Course objects into course list rows and opens the course introduction when a row is
 * tapped. onCreateBaseViewHolder inflates item_layout_course_list, and ViewHolder resolves its
 * views once. onBindBaseViewHolder then fills in the name, lecturer, hours, prices, tag and cover
 * for each position from mData. A Lottie animation view passed in through setLottieView is resumed
 * whenever header 0 is shown, which ties that animation to the header's visibility.
 */
package com.melnelix.z92waiyu.elective.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.joooonho.SelectableRoundedImageView;
import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.base.BaseViewHolder;
import com.melnelix.z92waiyu.base.adapter.RcvBaseAdapter;
import com.melnelix.z92waiyu.elective.activity.CourseIntroduceActivity;
import com.melnelix.z92waiyu.elective.model.Course;
import com.melnelix.z92waiyu.utils.GeneralUtils;
import com.melnelix.z92waiyu.utils.GlobalUtil;

import java.util.List;

public class CourseListAdapter extends RcvBaseAdapter<Course> {
    /**
     * Optional: it stays null until setLottieView is called, and showHeaderView checks for that.
     */
    public LottieAnimationView lottieView;

    public CourseListAdapter(Context context, List<Course> datas) {
        super(context, datas);
    }

    @Override
    public void showHeaderView(int headerNum, boolean show) {
        super.showHeaderView(headerNum, show);
        // Only showing header 0 drives the animation; hiding it, or showing any other header,
        // leaves the animation as it is.
        if (headerNum == 0 && show && lottieView != null) {
            lottieView.resumeAnimation();
        }
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder vh, int position) {
        ViewHolder holder = (ViewHolder) vh;
        Course course = mData.get(position);
        holder.courseNameView.setText(course.getCourseName());
        holder.originalPriceView.setText("¥" + course.getOriginalPrice());
        holder.originalPriceView.getPaint().setAntiAlias(true);
        // setFlags replaces all of the paint's flags, so anti-aliasing is set again here next to
        // strike-through, which marks this as the former price.
        holder.originalPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        holder.lecturerView.setText("主讲: " + course.getLecturer());
        holder.classHoursView.setText("课时:   " + course.getClassHours());
        holder.priceView.setText("¥" + course.getPrice());


        // Tag 1 and tag 2 each pick their own label, badge background and price color: blue for
        // tag 1 and orange for tag 2.
        if (course.getTag() == 1) {
            holder.tagView.setText("主题");
            holder.tagView.setBackgroundResource(R.drawable.shape_course_tag_subject);
            holder.priceView.setTextColor(GeneralUtils.getColors(R.color.mainBlue));
        } else if (course.getTag() == 2) {
            holder.tagView.setBackgroundResource(R.drawable.shape_course_tag_set);
            holder.tagView.setText("全套");
            holder.priceView.setTextColor(GeneralUtils.getColors(R.color.tagTextOrange));
        }

        // The stored picture name is resolved against the medium-size course image folder on the
        // media host.
        String pictureUrl = "https://media.app.example/Image/course/middle/" + course.getPicture();
        GlobalUtil.imageLoad(holder.coverView, pictureUrl);
        // The id is read at bind time and captured by the click lambda; rebinding the holder
        // installs a new listener with the new row's id.
        final int courseId = course.getCourseId();
        holder.rootView.setOnClickListener(view -> openCourseIntro(courseId, view));
    }

    private void openCourseIntro(int courseId, View view) {
        // The course id goes into the intent as a string, and the false flag is passed to
        // CourseIntroduceActivity.createIntent as it is.
        getContext().startActivity(CourseIntroduceActivity.createIntent(getContext(), courseId + "", false));
    }


    public static class ViewHolder extends BaseViewHolder {

        public SelectableRoundedImageView coverView;
        public TextView courseNameView;
        public TextView tagView;
        public TextView lecturerView;
        public TextView classHoursView;
        public TextView priceView;
        public TextView originalPriceView;
        public View rootView;

        @Override
        public void onInitializeView(View itemView) {
            rootView = itemView;
            coverView = rootView.findViewById(R.id.courseCoverView);
            courseNameView = rootView.findViewById(R.id.courseNameView);
            tagView = rootView.findViewById(R.id.tagView);
            lecturerView = rootView.findViewById(R.id.lecturerView);
            classHoursView = rootView.findViewById(R.id.classHoursView);
            originalPriceView = rootView.findViewById(R.id.originalPriceView);
            priceView = rootView.findViewById(R.id.priceView);
        }

        public ViewHolder(ViewGroup parent, int layoutId) {
            super(parent, layoutId);
        }

    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(parent, R.layout.item_layout_course_list);
    }

    public void setLottieView(LottieAnimationView lottieView) {
        this.lottieView = lottieView;
    }
}
