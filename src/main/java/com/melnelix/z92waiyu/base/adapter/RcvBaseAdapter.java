/*
 * Generic RecyclerView adapter that keeps items in mData and can add three kinds of extra row: a
 * header at adapter position 0, a footer at the last position, and an empty row shown while mData
 * is null or empty. Subclasses supply only onCreateBaseViewHolder and onBindBaseViewHolder.
 * getItemViewType picks a special type first, onCreateViewHolder builds a HeaderViewHolder for it,
 * and onBindViewHolder subtracts one when a header exists so subclasses receive data indices. The
 * add, insert, remove, replace and update methods translate between data index and adapter
 * position and call the matching notify methods, while setHeader and setFoot change the flags
 * without notifying, so a refresh is needed after them once rows are shown.
 */
package com.melnelix.z92waiyu.base.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.base.BaseViewHolder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * RecyclerView的封装
 */
public abstract class RcvBaseAdapter<T> extends RecyclerView.Adapter<BaseViewHolder> {

    private Context mContext;

    public List<T> getData() {
        return mData;
    }

    /**
     * The list-taking constructor and setmData(List) keep the caller's list object itself, so
     * changes made to it elsewhere show up in the adapter once a notify call runs.
     */
    public List<T> mData = new ArrayList<>();


    public boolean isHasEmpty() {
        return hasEmpty;
    }

    public boolean isHasFoot() {
        return hasFoot;
    }


    public RcvBaseAdapter(Context context) {
        mContext = context;
    }

    public RcvBaseAdapter(Context context, List<T> list) {
        mContext = context;
        mData = list;
        notifyDataSetChanged();


    }

    /**
     * The array is copied into a list of its own, so add, insert, remove and clear work on it.
     */
    public RcvBaseAdapter(Context context, T[] list) {
        this(context, new ArrayList<>(Arrays.asList(list)));
    }


    /** 判断是否存在头部 */
    private boolean hasHeader = false;
    /** 判断是否存在底部 */
    private boolean hasFoot = false;
    /** 头部view */
    private View headerView;
    /** 底部view */
    private View footView;
    /** 头部类型标记 */
    public static final int HEADER_TYPE = 111;
    /** 尾部类型标记 */
    public static final int FOOT_TYPE = 222;
    /** 空view类型标记 */
    public static final int EMPTY_TYPE = 333;
    /** 判断是否存在空视图 */
    private boolean hasEmpty = false;
    /** 空布局 */
    @LayoutRes
    private int emptyResId;

    /**
     * 获取item的数量，考虑到头部底部
     *
     * @return -
     */
    private int getCount() {
        // Counts data rows plus one slot each for header and footer; the empty row is added in
        // getItemCount. For example, 5 items with both header and footer give 7.
        int count = mData == null ? 0 : mData.size();
        if (hasHeader && hasFoot) {
            count += 2;
        } else if (hasHeader || hasFoot) {
            count += 1;
        }
        return count;
    }

    public static int getHeaderType() {
        return HEADER_TYPE;
    }

    @Override
    public int getItemViewType(int position) {
        // The order of checks matters: header, then footer, then empty. With a header, hasEmpty
        // set and no data, getItemCount is 2, position 0 is HEADER_TYPE and position 1 is
        // EMPTY_TYPE.
        if (hasHeader && position == 0) {
            return HEADER_TYPE;
        }
        if (hasFoot && position == getItemCount() - 1) {
            return FOOT_TYPE;
        }
        if (hasEmpty && (mData == null || mData.isEmpty())) {
            return EMPTY_TYPE;
        }
        // Data rows fall through to RecyclerView.Adapter's default type 0, so unless a subclass
        // overrides this method, onCreateBaseViewHolder always receives viewType 0.
        return super.getItemViewType(position);
    }

    public T getItemData(int position) {
        // Takes a data index, not an adapter position. Only the upper bound is checked, so a
        // negative index reaches mData.get, which throws IndexOutOfBoundsException.
        if (mData == null || position >= mData.size()) {
            return null;
        }
        return mData.get(position);
    }

    @Override
    public int getItemCount() {
        // When data exists the empty row never appears. Otherwise one extra row is added if
        // hasEmpty is set, so an empty list with a header and an empty view gives 1 + 1 = 2.
        if (mData != null && !mData.isEmpty()) {
            return getCount();
        }
        return getCount() + (hasEmpty ? 1 : 0);
    }


    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == HEADER_TYPE) {
            // The header and footer rows wrap the stored views as they are; only the empty row is
            // inflated here, from emptyResId into parent.
            return new HeaderViewHolder(headerView);
        }
        if (viewType == FOOT_TYPE) {
            return new HeaderViewHolder(footView);
        }

        if (viewType == EMPTY_TYPE) {
            return new HeaderViewHolder(parent, emptyResId);
        }
        return onCreateBaseViewHolder(parent, viewType);
    }

    /**
     * Hook called for header, footer and empty rows in place of data binding; it does nothing
     * here, so subclasses can override it. It always receives hasHeader, even for footer and empty
     * rows.
     */
    public void showHeaderView(int position, boolean hasHeader) {
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        if (hasHeader && position == 0) {
            showHeaderView(position, hasHeader);
            return;
        }
        if (hasFoot && position == getItemCount() - 1) {
            showHeaderView(position, hasHeader);
            return;
        }
        if (hasEmpty && (mData == null || mData.isEmpty())) {
            showHeaderView(position, hasHeader);
            return;
        }
        // Only data rows reach this point. With a header, adapter position 3 becomes data index 2;
        // the footer and empty rows were handled above, so no other offset applies.
        if (hasHeader) {
            onBindBaseViewHolder(holder, position - 1);
            return;
        }
        onBindBaseViewHolder(holder, position);
    }

    public abstract void onBindBaseViewHolder(BaseViewHolder holder, int position);

    public abstract BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType);

    public Context getContext() {
        return mContext;
    }

    /**
     * Takes a data index, like getItemData.
     */
    public T getDataForPosition(int position) {
        if (mData != null && position < mData.size()) {
            return mData.get(position);
        }
        return null;
    }

    /**
     * 设置数据重新显示
     */
    public void setmData(List<T> mData) {
        // Replaces the reference, not the contents. Passing null leaves mData null; getItemCount
        // then counts only the header, footer and empty rows, add, insert and remove do nothing,
        // and addAll(List) installs a new list.
        this.mData = mData;

        notifyDataSetChanged();

    }

    /**
     * 设置数据到页面并刷新
     *
     * @param data -
     */
    public void setmData(T[] data) {
        // Unlike the List overload, this builds a new growable ArrayList from the array.
        mData = new ArrayList<>(Arrays.asList(data));
        notifyDataSetChanged();
    }

    /**
     * 添加数据
     *
     * @param data -
     */
    public void add(T data) {
        if (mData == null) {
            return;
        }
        mData.add(data);
        // The new item is last in mData, so its adapter position is size - 1, plus one when a
        // header sits at 0: with a header and 3 items after the add, it is position 3.
        notifyItemInserted(hasHeader ? mData.size() : mData.size() - 1);
    }

    /**
     * 添加数据
     *
     * @param data     -
     * @param position -
     */
    public void insert(T data, int position) {
        // position is an adapter position checked against getItemCount, which counts the header,
        // footer and empty rows, and is then turned into a data index. With a header and 4 items,
        // position 2 inserts at data index 1.
        if (mData == null || position >= getItemCount()) {
            return;
        }
        int adapterPosition = position;
        if (hasHeader) {
            position--;
        }
        mData.add(position, data);
        notifyItemInserted(adapterPosition);
        // Rows from the insert point to the end are rebound so they pick up their new positions;
        // subclasses capture position in click handlers at bind time.
        notifyItemRangeChanged(adapterPosition, getItemCount() - adapterPosition);
    }

    /**
     * 添加数据
     *
     * @param data     -
     * @param position -
     */
    public void insertDataAndRefresh(T data, int position) {
        // Same position conversion as insert, but the whole list is refreshed.
        if (mData == null || position >= getItemCount()) {
            return;
        }
        if (hasHeader) {
            position--;
        }
        mData.add(position, data);
        notifyDataSetChanged();
    }

    /**
     * 删除指定数据
     *
     * @param data -
     */
    public void remove(T data) {
        if (mData == null) {
            return;
        }
        // contains and indexOf both compare with equals, so only the first matching element is
        // removed.
        if (!mData.contains(data)) {
            return;
        }
        int position = mData.indexOf(data);
        removeData(position);
    }

    /**
     * 删除指定位置数据position
     *
     * @param postion -
     */
    @SuppressLint("WrongConstant")
    public void remove(int postion) {
        // postion is treated as a data index, exactly as in removeData.
        removeData(postion);
    }

    /**
     * 删除特定的位置，刷指定区间的数据
     *
     * @param position -
     */
    public void removeData(int position) {
        // Takes a data index. Removing the last remaining item also clears hasFoot and refreshes
        // everything, so the footer goes with the data. Otherwise the removed adapter position is
        // notified and the rows after it are rebound. With a header and 5 items, removing index 2
        // calls notifyItemRemoved(3) and then rebinds 2 rows starting at 3.
        if (mData == null || position >= mData.size()) {
            return;
        }
        int nextPosition = position;
        if (hasHeader) {
            nextPosition++;
        }
        if (mData.size() == 1) {
            mData.remove(position);
            hasFoot = false;
            notifyDataSetChanged();
        } else {
            mData.remove(position);
            notifyItemRemoved(nextPosition);
            notifyItemRangeChanged(nextPosition, mData.size() - position);
        }
    }

    /**
     * Takes a data index and refreshes the whole list; hasFoot is left as it is.
     */
    public void removeDataAndNotifyAll(int position) {
        if (mData == null || position >= mData.size()) {
            return;
        }
        mData.remove(position);
        notifyDataSetChanged();

    }

    public void removeItem(int position) {
        // Takes an adapter position. With a header the upper bound is one larger so the last row
        // can be reached; position 0 throws, because the header is only removed through
        // removeHeader.
        if (mData == null || position < 0 || position >= (hasHeader ? mData.size() + 1 : mData.size())) {
            return;
        }
        if (hasHeader) {
            int realPosition = position - 1;
            if (realPosition < 0) {
                throw new IndexOutOfBoundsException("RecyclerView has header,position is should more than 0 .if you want remove header , pleasure user removeHeader()");
            } else {
                mData.remove(position - 1);
                notifyItemRemoved(position);
                // With a footer shown, the rebind count leaves out one row.
                notifyItemRangeChanged(position, hasFoot?getItemCount() - 1:getItemCount());
            }
        } else {
            // Without a header, this follows the same rules as removeData, including dropping the
            // footer when the last item goes.
            if (mData.size() == 1) {
                mData.remove(position);
                hasFoot = false;
                notifyDataSetChanged();
            } else {
                mData.remove(position);
                notifyItemRemoved(position);
                notifyItemRangeChanged(position, mData.size() - position);
            }
        }
    }


    /**
     * 添加全部数据
     *
     * @param list -
     */
    public void addAll(List<T> list) {
        // When mData is null, the given list becomes mData itself. A null list is otherwise
        // ignored, and an empty one causes no notify call.
        if (mData == null) {
            mData = list;
            notifyDataSetChanged();
            return;
        }
        if (list == null) {
            return;
        }
        if (list.size() > 0) {
            // New rows start at the old item count, before the footer.
            int lastPosition = hasFoot ? getItemCount() - 1 : getItemCount();
            mData.addAll(list);
            notifyItemRangeInserted(lastPosition, list.size());
        }
    }

    public void addAll(T[] data) {
        // The array's elements go through addAll(List), so the same null and empty rules apply.
        addAll(Arrays.asList(data));
    }

    /**
     * 清空数据
     */
    public void clear() {
        // Does nothing on a null or already empty list, which avoids a needless refresh. The list
        // object is kept, so a list handed in through the constructor or setmData is emptied as
        // well.
        if (mData == null || mData.size() < 1) {
            return;
        }
        mData.clear();
        notifyDataSetChanged();
    }

    /**
     * 获取数据个数
     */
    public int getDataCount() {
        return mData == null ? 0 : mData.size();
    }

    /**
     * 替换数据
     */
    public void replace(T data, int position) {
        // Takes an adapter position, turns it into a data index when a header exists, and notifies
        // the original adapter position. Only the upper bound is checked after the conversion.
        if (mData != null) {
            if (hasHeader) {
                position--;
            }
            if (position < mData.size()) {
                mData.set(position, data);
                notifyItemChanged((hasHeader) ? position + 1 : position);
            }
        }
    }

    public void replaceAll(List<T> list) {
        if (mData == null) {
            return;
        }
        // The list is copied first, so replaceAll(getData()) still works; clearing mData would
        // otherwise also empty the list being added from. mData keeps its identity, so outside
        // references see the new contents.
        List<T> source = new ArrayList<>(list);
        mData.clear();
        mData.addAll(source);
        notifyDataSetChanged();
    }

    /**
     * 刷新单条数据
     *
     * @param data -
     * @param position -
     */
    public void replaceData(T data, int position) {
        // Takes a data index, unlike replace, which takes an adapter position.
        if (mData == null || position >= mData.size()) {
            return;
        }
        int nextPosition = position;
        if (hasHeader) {
            nextPosition++;
        }
        mData.set(position, data);//替换原有数据
        notifyItemChanged(nextPosition);//刷新当前位置数据
    }

    /**
     * 更新单条数据
     *
     * @param data -
     * @param itemPosition -
     */
    public void updateItem(T data, int itemPosition) {
        if (mData == null || itemPosition >= mData.size()) {
            return;
        }

        int nextPosition = itemPosition;
        if (hasHeader) {
            nextPosition++;
        }

        T itemdata = mData.get(itemPosition);

        // A Map item is merged in place: keys in data overwrite or add entries, keys missing from
        // data stay, and the same map object remains in mData. data must then also be a Map, or
        // the cast throws ClassCastException.
        if (itemdata instanceof Map) {
            //如果数据是map类型，则调用map的putAll方法设置值
            ((Map) itemdata).putAll(((Map) data));
        } else {
            mData.set(itemPosition, data);
        }

        notifyItemChanged(nextPosition);
    }


    public Object getItem(int position) {
        // Takes a data index and returns null past the end of the list or when mData is null.
        return mData == null || position >= mData.size() ? null : mData.get(position);
    }

    /************************************头部和底部布局方法**************************************/


    /**
     * 显示底部view，默认没有，不显示，如果需要展示则调用 hasFoot 设为true
     */
    public void showBottomView(boolean isShow) {
        // Without a context nothing can be inflated, so the call does nothing.
        if (mContext == null) {
            return;
        }
        if (isShow) {
            //要显示
            if (hasFoot) {
                return;
            }

            // A list with fewer than two items never gets the footer.
            if (mData == null || mData.size() < 2) {
                return;
            }

            if (footView == null) {
                // On the first show, setFoot inflates the default bottom layout and sets hasFoot;
                // after that the stored footView is reused.
                setFoot(LayoutInflater.from(mContext).inflate(R.layout.view_list_bottom, null));
            } else {
                //如果footView非空，则直接显示
                hasFoot = true;
            }
            try {
                // hasFoot is already true, so getItemCount() - 1 is the footer's new position. If
                // the notify throws, a full refresh is done instead.
                notifyItemInserted(getItemCount() - 1);
            } catch (Exception e) {
                e.printStackTrace();
                notifyDataSetChanged();
            }
        } else {
            //要隐藏
            if (!hasFoot) {
                return;
            }
            // hasFoot is cleared first, so getItemCount() already excludes the footer and equals
            // its old position: with 5 items and no header, the footer was at 5 and the count is
            // now 5.
            hasFoot = false;

            try {
                notifyItemRemoved(getItemCount());
            } catch (Exception e) {
                e.printStackTrace();
                notifyDataSetChanged();
            }
        }
    }

    /**
     * 添加头部布局
     *
     * @param headerView headerView
     */
    public void setHeader(View headerView) {
        // No notify call is made; set the header before the list is shown, or refresh afterwards.
        this.hasHeader = true;
        this.headerView = headerView;
    }


    /**
     * 添加头部布局
     *
     * @param resId resId布局文件的id
     */
    public void setHeader(@LayoutRes int resId) {
        // The layout is inflated with a null parent, so the root LayoutParams declared in that
        // layout are not applied.
        this.setHeader(LayoutInflater.from(mContext).inflate(resId, null));
    }

    /**
     * 删除头部布局
     */
    public void removeHeader() {
        if (hasHeader) {
            hasHeader = false;
            headerView = null;
            // Removal of position 0 is reported and the whole list is then refreshed, because
            // every data row moves up by one.
            notifyItemRemoved(0);
            notifyDataSetChanged();
        }
    }


    /**
     * 添加底部布局
     *
     * @param footView footView
     */
    public void setFoot(View footView) {
        this.hasFoot = true;
        this.footView = footView;
    }

    /**
     * 默认空布局布局，可通过此设整个列表主动隐藏
     * @param hasEmpty 是否生效
     */
    public void setEmptyView(boolean hasEmpty) {
        // Turning the empty view off keeps the old emptyResId; turning it on always switches to
        // the default empty layout.
        this.hasEmpty = hasEmpty;
        if (hasEmpty) {
            this.emptyResId = R.layout.rcv_base_empty_layout;
        }
    }

    /**
     * 默认空布局布局，可通过此设整个列表主动隐藏,如果需要其他侵入交互则需手动配置
     * @param hasEmpty 是否生效
     * @param resId 布局id
     */
    public void setEmptyResId(boolean hasEmpty, @LayoutRes int resId) {
        this.hasEmpty = hasEmpty;
        if (hasEmpty) {
            this.emptyResId = resId;
        }
    }

    /**
     * This overload always enables the empty view.
     */
    public void setEmptyResId(@LayoutRes int resId) {
        this.hasEmpty = true;
        this.emptyResId = resId;
    }

    /**
     * 获取底部view
     */
    public View getFooter() {
        return footView;
    }

    /**
     * 获取头部view
     */
    public View getHeader() {
        return headerView;
    }

    public boolean isAllRow(int position) {
        // True for header, footer and empty rows, so callers can treat them apart from data rows.
        if (getItemViewType(position) == HEADER_TYPE || getItemViewType(position) == FOOT_TYPE || getItemViewType(position) == EMPTY_TYPE) {
            return true;
        }
        return false;
    }

    public boolean isHasHeader() {
        return hasHeader;
    }

    /**
     * 头部/尾部view
     * 都使用此ViewHolder
     */
    public static class HeaderViewHolder extends BaseViewHolder {

        public HeaderViewHolder(View itemView) {
            super(itemView);
        }

        public HeaderViewHolder(ViewGroup parent, int layoutId) {
            super(parent, layoutId);
        }

        /**
         * These rows have no child views to look up; their content comes whole from the given view
         * or layout.
         */
        @Override
        public void onInitializeView(View itemView) {
        }
    }
}
