/*
 * Builds the sectioned show index list, where each data item is a map whose "itemType" picks the
 * row kind and the optional header sits at position 0. Title rows link to ranking screens, content
 * rows each hold a nested two-column grid of DubIndexItemRcvAdapter items, and "newAndLike" and
 * "master" rows reuse views handed in by the host. The host must call setRecycledViewPool before
 * any content row binds, because the first bind of each content holder configures that pool. The
 * setters for the injected views must also run before the adapter creates those rows, or the rows
 * fall back to plain content holders.
 */
package com.melnelix.z92waiyu.show.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.base.BaseViewHolder;
import com.melnelix.z92waiyu.base.MyApplication;
import com.melnelix.z92waiyu.base.adapter.RcvBaseAdapter;
import com.melnelix.z92waiyu.elective.activity.CourseListActivity;
import com.melnelix.z92waiyu.show.activity.BaseVideoSearchActivity;
import com.melnelix.z92waiyu.show.activity.DubRankActivity;
import com.melnelix.z92waiyu.show.activity.MasterShowTimeActivity;
import com.melnelix.z92waiyu.show.activity.UserDubListActivity;
import com.melnelix.z92waiyu.utils.DensityUtil;
import com.melnelix.z92waiyu.utils.GeneralUtils;
import com.melnelix.z92waiyu.view.GridItemDecoration;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import listener.StringClickListener;

@SuppressLint("WrongConstant")
public class ShowIndexAdapter extends RcvBaseAdapter {

    /**
     * A single prebuilt view shown for the "newAndLike" row; because there is only one view
     * object, it can back only one holder.
     */
    public View newAndLikeView;
    /**
     * Optional animation that showHeaderView resumes when the header at position 0 becomes
     * visible.
     */
    public LottieAnimationView lottieView;
    public View masterView;
    /**
     * Receives an empty string when the "works" action button is tapped while liked or selected;
     * it may stay null, and then that tap does nothing.
     */
    public StringClickListener stringClickListener;
    /**
     * One pool shared by every nested grid, so inner item views can move between content rows; it
     * is dereferenced without a null check on a content row's first bind.
     */
    public RecyclerView.RecycledViewPool recycledViewPool;

    public ShowIndexAdapter(Context context) {
        super(context);
    }

    public void setLottieView(LottieAnimationView lottieView) {
        this.lottieView = lottieView;
    }

    public void setListener(StringClickListener listener) {
        this.stringClickListener = listener;
    }

    public void setNewAndLikeView(View newAndLikeView) {
        this.newAndLikeView = newAndLikeView;
    }

    public void setMasterView(View masterView) {
        this.masterView = masterView;
    }

    public void setRecycledViewPool(RecyclerView.RecycledViewPool recycledViewPool) {
        this.recycledViewPool = recycledViewPool;
    }

    /**
     * Maps the row's "itemType" string to a view type: content 2, title 1, newAndLike 8, master 3,
     * bottom 4, and anything else, including a missing key, 5. With a header, position 3 reads
     * mData index 2.
     */
    @Override
    public int getItemViewType(int position) {
        if (getHeader() != null) {
            if (position == 0) {
                return HEADER_TYPE;
            }
        }
        if (getHeader() != null) {
            position = position - 1;
        }
        Map<String, Object> bean = (Map<String, Object>) mData.get(position);
        String itemType = bean.get("itemType") == null ? "" : bean.get("itemType").toString();
        if (TextUtils.equals(itemType, "content")) {
            return 2;
        } else if (TextUtils.equals(itemType, "title")) {
            return 1;
        } else if (TextUtils.equals(itemType, "newAndLike")) {
            return 8;
        } else if (TextUtils.equals(itemType, "master")) {
            return 3;
        } else if (TextUtils.equals(itemType, "bottom")) {
            return 4;
        }
        return 5;
    }

    /**
     * Routes binding by holder class. Static and newAndLike rows carry no per-position data, so
     * they are left as built. Title, content and works rows index mData with the position exactly
     * as received. Any other holder goes to the base class binding.
     */
    @Override
    public void onBindBaseViewHolder(BaseViewHolder holder, int position) {
        if (holder instanceof StaticViewHolder) {
            return;
        }
        if (holder instanceof NewAndLikeViewHolder) {
            return;
        }
        if (holder instanceof TitleViewHolder) {
            bindTitleItem((TitleViewHolder) holder, position);
            return;
        }
        if (holder instanceof NormalItemHolder) {
            bindNormalItem((NormalItemHolder) holder, position);
            return;
        }
        if (holder instanceof DubIndexItemRcvAdapter.WorksViewHolder) {
            bindWorksItem((DubIndexItemRcvAdapter.WorksViewHolder) holder, position);
            return;
        }
        super.onBindViewHolder(holder, position);
    }

    /**
     * If the row is not liked and the tapped view is not selected, this opens the user dub list
     * with argument 0; in every other case it only notifies stringClickListener.
     */
    private void onWorksClick(boolean isDubLike, View v) {
        if (!isDubLike && !v.isSelected()) {
            Context context = getContext();
            context.startActivity(UserDubListActivity.newIntent(context, 0));
        } else {
            if (stringClickListener != null) {
                stringClickListener.onClick("");
            }
        }
    }

    /**
     * 绑定节点信息
     */
    public final void bindTitleItem(TitleViewHolder holder, int position) {
        // Reads "name", "search" and "id" from the row map, using "" for missing keys, and
        // restyles the subtitle on every bind so recycled holders never keep the previous row's
        // colour.
        Map<String, Object> bean = (Map<String, Object>) mData.get(position);
        String subtitle = bean.get("search") == null ? "" : bean.get("search").toString();
        String title = bean.get("name") == null ? "" : bean.get("name").toString();
        String id = bean.get("id") == null ? "" : bean.get("id").toString();
        holder.titleView.setText(title);
        holder.subtitleView.setText(subtitle);

        // setCompoundDrawables draws with the drawable's own bounds, so the bounds are set to its
        // minimum size first; without them the arrow would have no size and would not appear.
        if ("-2".equals(id)) {
            holder.subtitleView.setTextColor(getContext().getResources().getColor(R.color.blue_4c9cfc));
            Drawable drawable = MyApplication.getContext().getResources().getDrawable(R.mipmap.three_triangle_arrow_blue);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            holder.subtitleView.setCompoundDrawables(null, null, drawable, null);
        } else {
            holder.subtitleView.setTextColor(getContext().getResources().getColor(R.color.gray_9d9d9d));
            Drawable drawable = MyApplication.getContext().getResources().getDrawable(R.mipmap.three_triangle_arrow_gray);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            holder.subtitleView.setCompoundDrawables(null, null, drawable, null);
        }
        // The listener is replaced on each bind so that it captures this row's id. "-2" opens the
        // dub ranking, "-4" opens the master show time screen, and any other id ignores the tap.
        holder.rankView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ("-2".equals(id)) {
                    Context context = getContext();
                    DubRankActivity.start(context, 1);
                } else if ("-4".equals(id)) {
                    Context context = getContext();
                    MasterShowTimeActivity.start(context, 1);
                }
            }
        });

    }

    /**
     * 绑定内容
     */
    @SuppressLint("WrongConstant")
    public final void bindNormalItem(NormalItemHolder holder, int position) {
        // Styles the section header in one of three ways chosen by "search": "joinIden" shows the
        // partner button plus "more", "works" shows only the action button labelled with the name,
        // and any other value shows only "more". It then binds or creates the nested grid with the
        // "value" list, which is empty when the key is missing.
        Map<String, Object> bean = (Map<String, Object>) mData.get(position);
        String id = bean.get("id") == null ? "" : bean.get("id").toString();
        String search = bean.get("search") == null ? "" : bean.get("search").toString();
        String name = bean.get("name") == null ? "" : bean.get("name").toString();
        List<Object> list = bean.get("value") == null ? new ArrayList<>() : (List<Object>) bean.get("value");
        holder.titleView.setText(name);
        if ("joinIden".equals(search)) {
            holder.moreContainer.setVisibility(View.VISIBLE);
            holder.actionView.setText("寻找合配伙伴");
            holder.actionView.setTextColor(getContext().getResources().getColor(R.color.blue_4c9cfc));
            holder.actionView.setBackgroundResource(R.drawable.btn_stroke_solid_blue_4c9cfc_round);
            holder.actionView.setVisibility(View.VISIBLE);
            holder.moreView.setText("更多");
            holder.moreView.setTextColor(getContext().getResources().getColor(R.color.gray_9d9d9d));
            GeneralUtils.drawableRight(holder.moreView, R.mipmap.three_triangle_arrow_gray);
            holder.actionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Context context = getContext();
                    context.startActivity(UserDubListActivity.newIntent(context, 2));
                }
            });
        } else if ("works".equals(search)) {
            holder.moreContainer.setVisibility(View.GONE);
            holder.actionView.setText(name);
            holder.actionView.setTextColor(getContext().getResources().getColor(R.color.blue_4c9cfc));
            holder.actionView.setBackgroundResource(R.drawable.btn_stroke_solid_blue_4c9cfc_round);
            holder.actionView.setVisibility(View.VISIBLE);
            // The flag counts as true only when present and true; a missing key gives false, which
            // sends the tap in onWorksClick to the user dub list.
            boolean isLike  = bean.get("isDubLike") != null && (boolean) bean.get("isDubLike");
            holder.actionView.setOnClickListener(v -> onWorksClick(isLike, v));
        } else {
            holder.moreContainer.setVisibility(View.VISIBLE);
            holder.actionView.setVisibility(View.GONE);
            // Id "9" gets a distinct "more" label, which matches its separate course-list route in
            // the click handler below.
            if ("9".equals(id)) {
                holder.moreView.setText("更多教材");
            } else {
                holder.moreView.setText("更多");
            }
            holder.moreView.setTextColor(getContext().getResources().getColor(R.color.gray_9d9d9d));
            GeneralUtils.drawableRight(holder.moreView, R.mipmap.three_triangle_arrow_gray);
        }
        // The nested adapter is built once per holder; later binds only swap its view type and
        // data. The item type is 5 for id "-1", otherwise 7 when search is "video", and otherwise
        // 6. For example, id "3" with search "set" gives 6.
        androidx.recyclerview.widget.RecyclerView.Adapter adapter = holder.itemsRecyclerView.getAdapter();
        if (adapter == null) {
            // Raises the shared pool's capacity for inner view type 6 to 30 so the many grid cards
            // of that type can be reused across sections; it runs again for each new holder,
            // always with the same value.
            recycledViewPool.setMaxRecycledViews(6, 30);
            Context context = getContext();
            DubIndexItemRcvAdapter itemAdapter = new DubIndexItemRcvAdapter(context, list, "-1".equals(id) ? 5 : ("video".equals(search) ? 7 : 6));
            // Two-column grid. Auto-measure lets the inner list take the height of its content
            // inside the outer list.
            GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 2) {
                @Override
                public boolean isAutoMeasureEnabled() {
                    return true;
                }
            };
            GridLayoutManager.SpanSizeLookup spanSizeLookup = layoutManager.getSpanSizeLookup();
            spanSizeLookup.setSpanIndexCacheEnabled(true);
            // When the grid is detached, its children go back to the shared pool, where other
            // content rows can pick them up.
            layoutManager.setRecycleChildrenOnDetach(true);
            holder.itemsRecyclerView.setRecycledViewPool(recycledViewPool);
            holder.itemsRecyclerView.setHasFixedSize(true);
            holder.itemsRecyclerView.setLayoutManager(layoutManager);
            // The decoration is added only in this creation branch; adding it on every bind would
            // stack spacing each time a holder is reused. It puts 14dp gaps before the first
            // column, after the last column and after the last row.
            holder.itemsRecyclerView.addItemDecoration(new GridItemDecoration(DensityUtil.dip2px(getContext(), 14)).
                    drawFirstColBefore(true).drawLastColAfter(true).drawLastRowAfter(true));
            holder.itemsRecyclerView.setAdapter(itemAdapter);
        } else if (adapter instanceof DubIndexItemRcvAdapter) {
            ((DubIndexItemRcvAdapter) adapter).setViewType("-1".equals(id) ? 5 : ("video".equals(search) ? 7 : 6));
            ((DubIndexItemRcvAdapter) adapter).setmData(list);
        }
        // "more" routing: "video" opens the video search for this id. "set" opens the course list
        // with "28" when the id is "9", and otherwise opens the set search. "works" opens the
        // master show time screen with 0. Other search values, "joinIden" included, ignore the
        // tap.
        holder.moreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Context context = getContext();
                if ("video".equals(search)) {
                    BaseVideoSearchActivity.launch(context, "video", id, null);
                } else if ("set".equals(search)) {
                    if ("9".equals(id)) {
                        context.startActivity(CourseListActivity.createIntent(context, "28", "课程列表"));
                    } else {
                        BaseVideoSearchActivity.launch(context, "set", id, null);
                    }
                } else if ("works".equals(search)) {
                    MasterShowTimeActivity.start(context, 0);
                }
            }
        });
    }

    /**
     * Beyond the base behaviour, this resumes the header animation only when position 0 is being
     * shown; hiding the header does not pause it here.
     */
    @Override
    public void showHeaderView(int position, boolean bool) {
        super.showHeaderView(position, bool);
        if (position == 0) {
            if (bool) {
                if (this.lottieView != null) {
                    lottieView.resumeAnimation();
                }
            }
        }
    }

    /**
     * Passes the whole row map to the holder, which binds its own fields.
     */
    public final void bindWorksItem(DubIndexItemRcvAdapter.WorksViewHolder holder, int parentPosition) {
        Map<String, Object> bean = (Map<String, Object>) mData.get(parentPosition);
        holder.bindWorks(bean);
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 1) {
            return new TitleViewHolder(parent, R.layout.show_item_video_recycler_title);
        } else if (this.newAndLikeView != null && viewType == 8) {
            return new NewAndLikeViewHolder(newAndLikeView);
        } else if (this.masterView != null && viewType == 3) {
            return new StaticViewHolder(masterView);
        } else if (viewType == 4) {
            // The layout is inflated against the parent for its layout params but not attached,
            // because the RecyclerView attaches item views itself.
            View moreView = (View) LayoutInflater.from(parent.getContext()).inflate(R.layout.three_layout_horizontal_arrow, parent, false);
            return new StaticViewHolder(moreView);
        } else if (viewType == 2) {
            return new NormalItemHolder(parent, R.layout.show_item_video_recycler);
        } else if (viewType == 5) {
            return new DubIndexItemRcvAdapter.WorksViewHolder(parent, R.layout.show_item_dub_recycler_item);
        } else {
            return new NormalItemHolder(parent, R.layout.show_item_video_recycler);
        }
    }

    /**
     * Wraps a prebuilt or freshly inflated view that needs no lookups and no per-position binding.
     */
    public static class StaticViewHolder extends BaseViewHolder {

        public StaticViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void onInitializeView(View itemView) {

        }

    }

    /**
     * Wraps the injected newAndLike view; binding leaves it untouched.
     */
    public static class NewAndLikeViewHolder extends BaseViewHolder {

        public NewAndLikeViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void onInitializeView(View itemView) {

        }

    }

    /**
     * Holds the title row's views; rankView is the whole item view, so a tap anywhere on the row
     * goes to the id-based click handler.
     */
    public static class TitleViewHolder extends BaseViewHolder {

        public View rankView;
        public TextView titleView;
        public TextView subtitleView;

        public TitleViewHolder(ViewGroup parent, int layoutId) {
            super(parent, layoutId);
        }

        @Override
        public void onInitializeView(View view) {
            this.rankView = view;
            this.titleView = (TextView) itemView.findViewById(R.id.text_view_of_title);
            this.subtitleView = (TextView) itemView.findViewById(R.id.action_text_view);
        }
    }

    /**
     * Holds a content row. The "more" text is the view with id action_text_view and the action
     * button is the view with id text_view_of_rank_list.
     */
    public static class NormalItemHolder extends BaseViewHolder {

        public View rootView;
        public TextView titleView;
        public TextView actionView;
        public TextView moreView;
        public RecyclerView itemsRecyclerView;
        public FrameLayout moreContainer;

        public NormalItemHolder(ViewGroup parent, int layoutId) {
            super(parent, layoutId);
        }

        @Override
        public void onInitializeView(View itemView) {
            this.rootView = itemView;
            this.titleView = (TextView) this.rootView.findViewById(R.id.text_view_of_title);
            this.moreView = (TextView) this.rootView.findViewById(R.id.action_text_view);
            this.itemsRecyclerView = (RecyclerView) this.rootView.findViewById(R.id.recycler_view);
            this.actionView = (TextView) this.rootView.findViewById(R.id.text_view_of_rank_list);
            this.moreContainer = (FrameLayout) this.rootView.findViewById(R.id.more_container);
            // Turning off nested scrolling leaves vertical scrolling to the outer list, so the
            // inner grid only lays out its cards.
            this.itemsRecyclerView.setNestedScrollingEnabled(false);
            this.itemsRecyclerView.setHasFixedSize(true);
            this.itemsRecyclerView.setFocusableInTouchMode(false);
            this.itemsRecyclerView.requestFocus();
        }
    }
}
