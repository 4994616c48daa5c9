/*
 * Drives the mixed elective-course list, in which one flat list of Course entries describes every
 * row and each entry's item type selects the row layout. getItemViewType maps item types to view
 * types, and onCreateViewHolder inflates a matching holder. onBindViewHolder then passes the row
 * to bindCountryViewHolder, bindCourseCard or bindLanguageTag. Header and placeholder rows share
 * PlaceholderViewHolder and are never bound. The header view must be supplied through
 * setHeaderView before the first header row is created, and setData swaps the list and rebinds
 * every row.
 */
package com.melnelix.z92waiyu.elective.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.elective.activity.CourseIntroduceActivity;
import com.melnelix.z92waiyu.elective.activity.CourseListActivity;
import com.melnelix.z92waiyu.elective.model.Course;
import com.melnelix.z92waiyu.utils.DensityUtil;
import com.melnelix.z92waiyu.utils.GlobalUtil;
import com.melnelix.z92waiyu.utils.LayoutUtils;

import java.text.DecimalFormat;
import java.util.List;

/**
 * 选修课页面的国家标识，课程展示RecyclerView Adapter
 */
public class ElectiveRecyclerViewAdapter extends RecyclerView.Adapter {

    /**
     * Each Course doubles as a row descriptor: depending on its item type, its name, tag, keywords
     * and language id hold a title, an icon resource or a course's own data.
     */
    public List<Course> courses;
    public Context context;
    public LayoutInflater inflater;
    //课程卡片封面图高度
    public int cardWidth;
    //国家标识item宽度
    public int columnWidth;
    public View headerView;

    public ElectiveRecyclerViewAdapter(Context context, List data) {
        this.context = context;
        this.courses = data;
        //获取手机屏幕宽度
        int width = DensityUtil.getDisplayWidth(context);
        int padding = DensityUtil.dip2px(context, 21f);
        // Half the screen width minus the padding, halved again; for example, on a 1080 px wide
        // screen where dip2px returns 63, the cover height is (540 - 63) / 2 = 238.
        cardWidth = (width / 2 - padding) / 2;

        // A quarter of the screen width, for example 270 px on a 1080 px screen.
        columnWidth = width / 4;
        if (context != null) {
            // Every inflated row type needs this inflater, so rows can only be created when the
            // adapter was given a non-null context.
            inflater = LayoutInflater.from(context);
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (courses == null) {
            return 7;
        }
        // Item types map as 0→0, 1→4, 3→2, 4→3, 5→8 and 6→9, and every other value, 2 included,
        // falls to the placeholder type 7.
        int itemType = courses.get(position).getItemType();

        // 0 头部，2/3 课程卡片，4 语言标识，7 占位，8 国家标识，9 更多语种
        switch (itemType) {
            case 0:
                return 0;
            case 1:
                return 4;
            case 3:
                return 2;
            case 4:
                return 3;
            case 5:
                return 8;
            case 6:
                return 9;
            default:
                return 7;
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        // Both course card layouts use CourseCardViewHolder sized with cardWidth, so the two
        // differ only in the layout that is inflated.
        switch (viewType) {
            case 8:
                view = inflater.inflate(R.layout.item_layout_elective_country, parent, false);
                return new CountryViewHolder(view, columnWidth);
            case 2:
                view = inflater.inflate(R.layout.item_layout_elective_subject, parent, false);
                return new CourseCardViewHolder(view, cardWidth);
            case 3:
                view = inflater.inflate(R.layout.item_layout_elective_vip, parent, false);
                return new CourseCardViewHolder(view, cardWidth);
            case 4:
                view = inflater.inflate(R.layout.item_layout_elective_language, parent, false);
                return new LanguageTagViewHolder(view);
            case 9:
                view = inflater.inflate(R.layout.item_layout_more_language, parent, false);
                return new MoreLanguageViewHolder(view);
            case 7:
                view = inflater.inflate(R.layout.item_layout_placeholder, parent, false);
                return new PlaceholderViewHolder(view);
            case 0:
                // The header row reuses the single view set through setHeaderView instead of
                // inflating one, and it is wrapped as a placeholder so that binding skips it.
                view = headerView;
                return new PlaceholderViewHolder(view);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        // Header and placeholder rows carry no data, so they return before the view type is looked
        // up again.
        if (holder instanceof PlaceholderViewHolder) {
            return;
        }
        int itemViewType = getItemViewType(i);
        switch (itemViewType) {
            case 8:
                bindCountryViewHolder(holder, i);
                break;
            case 2:
            case 3:
                bindCourseCard(holder, i);
                break;
            case 4:
                bindLanguageTag(holder, i);
                break;
            // View type 9 lands here: MoreLanguageViewHolder already set its fixed text when it
            // was constructed.
            default:
                break;
        }
    }

    /**
     * 绑定国家标识ViewHolder
     */
    public final void bindCountryViewHolder(RecyclerView.ViewHolder holder, int i) {
        if (holder instanceof CountryViewHolder) {
            CountryViewHolder country = (CountryViewHolder) holder;
            Course course = courses.get(i);
            String keywords = course.getKeywords();
            int languageId = course.getLanguageId();
            // For country rows the tag field holds a drawable resource id rather than a tag code.
            country.iconView.setImageResource(course.getTag());
            country.keywordsView.setText(keywords);
            country.titleView.setText(course.getCourseName());
            country.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A language id of -1 leaves the row visible but inert; any other id opens
                    // CourseListActivity with the id as a string and the keywords as the title.
                    if (languageId != -1) {
                        GlobalUtil.passAndJump(context, CourseListActivity.class, "languageId", languageId + "", "title", keywords);
                    }
                }
            });
        }
    }

    /**
     * 绑定课程卡片ViewHolder
     */
    public final void bindCourseCard(RecyclerView.ViewHolder viewHolder, int i) {
        if (viewHolder instanceof CourseCardViewHolder) {
            CourseCardViewHolder holder = (CourseCardViewHolder) viewHolder;
            final Course course = courses.get(i);

            GlobalUtil.imageLoadWithDisplayer(CourseCardViewHolder.getCoverView(holder), "https://media.app.example/Image/course/middle/" + course.getPicture());

            // Prices are cast to int, so the fraction is dropped; for example, 99.9 shows as ¥99.
            CourseCardViewHolder.getPriceView(holder).setText("¥" + (int) course.getPrice());
            CourseCardViewHolder.getOriginalPriceView(holder).setText("¥" + (int) course.getOriginalPrice());
            CourseCardViewHolder.getOriginalPriceView(holder).getPaint().setAntiAlias(true);
            // As in the course list rows, setFlags resets the paint, so anti-aliasing is set again
            // next to strike-through.
            CourseCardViewHolder.getOriginalPriceView(holder).getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
            int auditionCount = course.getAuditionCount();
            // Counts above 10000 are shown in units of ten thousand with at most one decimal, so
            // 12345 becomes 1.2345 and shows as "1.2万"; exactly 10000 still shows as plain digits.
            if (auditionCount > 10000) {
                String countInWan = new DecimalFormat(".#").format(auditionCount / 10000d);
                CourseCardViewHolder.getAuditionCountView(holder).setText(countInWan + "万");
            } else {
                CourseCardViewHolder.getAuditionCountView(holder).setText(auditionCount + "");
            }

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The course is captured when the row is bound, so the click opens the course
                    // that the card was showing at that time.
                    context.startActivity(CourseIntroduceActivity.createIntent(context, course.getCourseId() + "", false));
                }
            });
        }

    }

    /**
     * 绑定语言标识的ViewHolder
     */
    @SuppressLint("WrongConstant")
    public final void bindLanguageTag(RecyclerView.ViewHolder holder, int i) {
        if (holder instanceof LanguageTagViewHolder) {
            LanguageTagViewHolder tagHolder = (LanguageTagViewHolder) holder;
            String title = courses.get(i).getCourseName();
            final int languageId = courses.get(i).getLanguageId();
            // Rows with language id -1 hide the tappable layout, so its click listener cannot fire
            // for them.
            if (languageId == -1) {
                LanguageTagViewHolder.getLanguageLayout(tagHolder).setVisibility(View.GONE);
            } else {
                LanguageTagViewHolder.getLanguageLayout(tagHolder).setVisibility(View.VISIBLE);
            }
            LanguageTagViewHolder.getTitleView(tagHolder).setText(title);
            LanguageTagViewHolder.getLanguageLayout(tagHolder).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    context.startActivity(CourseListActivity.createIntent(context, String.valueOf(languageId), title));

                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so nothing is created or bound until setData supplies data.
        return courses == null ? 0 : courses.size();
    }

    /**
     * Replaces the list reference and rebinds every row; the list passed in is the one the adapter
     * reads from afterwards.
     */
    public void setData(List courseInfoEntities) {
        this.courses = courseInfoEntities;
        notifyDataSetChanged();
    }

    /**
     * Only stores the view; it has to be set before a header row is created, because
     * onCreateViewHolder wraps whatever view is stored here at that moment.
     */
    public void setHeaderView(View headView) {
        headerView = headView;
    }

    public static class MoreLanguageViewHolder extends RecyclerView.ViewHolder {

        public TextView moreLanguageText;

        public MoreLanguageViewHolder(View parent) {
            super(parent);
            moreLanguageText = parent.findViewById(R.id.more_language_text_view);
            // The more-languages row is styled entirely in code: fixed text, grey on white, 15 sp
            // text, a 60 dp height and 14 dp of bottom padding.
            moreLanguageText.setText("更多语种 敬请期待~");
            moreLanguageText.setTextColor(Color.parseColor("#9294A0"));
            moreLanguageText.setBackgroundColor(Color.parseColor("#ffffff"));
            moreLanguageText.setTextSize(15);
            LayoutUtils.setLayoutHeight(moreLanguageText, DensityUtil.dip2px(parent.getContext(), 60f));
            moreLanguageText.setPadding(0, 0, 0, DensityUtil.dip2px(parent.getContext(), 14f));
        }
    }

    public static class LanguageTagViewHolder extends RecyclerView.ViewHolder {
        public final TextView titleView;
        public final LinearLayout languageLayout;

        public static TextView getTitleView(LanguageTagViewHolder holder) {
            return holder.titleView;
        }

        public static LinearLayout getLanguageLayout(LanguageTagViewHolder holder) {
            return holder.languageLayout;
        }

        public LanguageTagViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.languageTagView);
            languageLayout = itemView.findViewById(R.id.languageLayout);
        }


    }

    public static class CourseCardViewHolder extends RecyclerView.ViewHolder {

        public final TextView priceView;
        public final TextView originalPriceView;
        public final TextView auditionCountView;
        public final ImageView coverView;

        public static TextView getPriceView(CourseCardViewHolder holder) {
            return holder.priceView;
        }

        public static TextView getOriginalPriceView(CourseCardViewHolder holder) {
            return holder.originalPriceView;
        }

        public static TextView getAuditionCountView(CourseCardViewHolder holder) {
            return holder.auditionCountView;
        }

        public static ImageView getCoverView(CourseCardViewHolder holder) {
            return holder.coverView;
        }

        public CourseCardViewHolder(View itemView, int w) {
            super(itemView);
            coverView = itemView.findViewById(R.id.courseCoverView);
            // The cover's height is forced to the computed cardWidth, so every card cover has the
            // same height whatever the layout file says.
            ViewGroup.LayoutParams lp = coverView.getLayoutParams();
            lp.height = w;
            coverView.setLayoutParams(lp);
            auditionCountView = itemView.findViewById(R.id.auditionCountView);
            originalPriceView = itemView.findViewById(R.id.originalPriceView);
            priceView = itemView.findViewById(R.id.priceView);
        }


    }

    public static class CountryViewHolder extends RecyclerView.ViewHolder {
        public TextView keywordsView;
        public TextView titleView;
        public ImageView iconView;
        public View rootView;

        public CountryViewHolder(View itemView, int columnWidth) {
            super(itemView);
            rootView = itemView;
            iconView = itemView.findViewById(R.id.languageIcon);
            keywordsView = itemView.findViewById(R.id.tv_title);
            titleView = itemView.findViewById(R.id.countryTitle);
        }
    }

    public static class PlaceholderViewHolder extends RecyclerView.ViewHolder {
        public PlaceholderViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Static access to the context the adapter was built with.
     */
    public static Context contextOf(ElectiveRecyclerViewAdapter adapter) {

        return adapter.context;
    }
}
