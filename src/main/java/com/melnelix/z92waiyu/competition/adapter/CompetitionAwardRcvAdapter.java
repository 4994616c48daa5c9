/*
 * Binds editable award rows in which each row shows an AwardInfo's name, type, count and a locally
 * stored image or a placeholder. Edits are written straight back into the AwardInfo objects held
 * in mData, so the caller's list holds the edited values. Text fields write back through
 * TextWatchers that look up the holder's current adapter position when the text changes. The count
 * buttons keep the count between 1 and 99. The delete text asks for confirmation before removing
 * the row. A tap on the image area only passes the row position to deleteListener, and setItemText
 * later stores an image path for that row and rebinds it.
 */
package com.melnelix.z92waiyu.competition.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.joooonho.SelectableRoundedImageView;
import com.melnelix.z92waiyu.base.BaseViewHolder;
import com.melnelix.z92waiyu.base.adapter.RcvBaseAdapter;
import com.melnelix.z92waiyu.competition.modle.AwardInfo;
import com.melnelix.z92waiyu.utils.GeneralUtils;
import com.melnelix.z92waiyu.utils.GlobalUtil;
import com.melnelix.z92waiyu.utils.LayoutUtils;
import com.melnelix.z92waiyu.utils.ScreenUtils;
import com.melnelix.z92waiyu.utils.ToastUtil;

import java.util.List;

import listener.ItemClickListener;

public class CompetitionAwardRcvAdapter extends RcvBaseAdapter<AwardInfo> {

    /**
     * Called with the bound row position when the image area is tapped; while it is null those
     * taps do nothing.
     */
    public ItemClickListener deleteListener;

    public CompetitionAwardRcvAdapter(Context context, List<AwardInfo> list) {
        super(context, list);
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(parent, 2131493292);
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        AwardInfo item = mData.get(position);

        // Each bind adds new watchers, so the ones from the previous bind of this recycled holder
        // are detached first. This keeps one watcher per field, and it stops the setText calls
        // below from firing an old watcher.
        if (viewHolder.nameWatcher != null) {
            viewHolder.nameEdit.removeTextChangedListener(viewHolder.nameWatcher);
        }
        if (viewHolder.prizeWatcher != null) {
            viewHolder.prizeEdit.removeTextChangedListener(viewHolder.prizeWatcher);
        }
        // With the watchers detached, filling the fields here does not write anything back into
        // the model.
        viewHolder.nameEdit.setText(item.getName());
        viewHolder.prizeEdit.setText(item.getType());
        viewHolder.countText.setText(String.valueOf(item.getCount()));

        // TextUtils.isEmpty treats null and "" alike, so a row without a path shows the
        // placeholder text and hides the image view.
        if (!TextUtils.isEmpty(item.getImageUrl())) {
            GlobalUtil.displayFromSDCard(viewHolder.coverImage, item.getImageUrl());
            viewHolder.coverImage.setVisibility(View.VISIBLE);
            viewHolder.placeholderText.setVisibility(View.GONE);
        } else {
            viewHolder.coverImage.setVisibility(View.GONE);
            viewHolder.placeholderText.setVisibility(View.VISIBLE);
        }

        // The position is captured at bind time and is the one removed if the user confirms.
        viewHolder.deleteText.setOnClickListener(v -> confirmDelete(position, v));

        // The watcher is stored on the holder so the next bind can detach it.
        viewHolder.nameEdit.addTextChangedListener(viewHolder.nameWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Skips the write when the holder's position is unknown or past the end of the
                // data, for example while rows are being removed.
                if (viewHolder.getAdapterPosition() < 0
                        || viewHolder.getAdapterPosition() >= getDataForTitle().size()) {
                    return;
                }
                // getAdapterPosition is read at edit time rather than using the bound position, so
                // typing after rows above were removed still updates the row's current item.
                AwardInfo info = getDataForTitleEdit().get(viewHolder.getAdapterPosition());
                info.setName(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        viewHolder.prizeEdit.addTextChangedListener(viewHolder.prizeWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Same guard as the name watcher, checked against the same backing list.
                if (viewHolder.getAdapterPosition() < 0
                        || viewHolder.getAdapterPosition() >= getDataForCount().size()) {
                    return;
                }
                AwardInfo info = getDataForCountEdit().get(viewHolder.getAdapterPosition());
                // The second text field fills the award's type, not its name.
                info.setType(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        viewHolder.decreaseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The count is read from the item bound to this row, and 1 is the floor. At 1 a
                // toast is shown and nothing changes; at 3 a tap writes 2 to the model and shows
                // 2.
                int stock = item.getCount();
                if (stock == 1) {
                    ToastUtil.showToast("奖品数量至少为1!");
                    return;
                }
                stock--;
                AwardInfo info = getDataForDecrement().get(position);
                info.setCount(stock);
                viewHolder.countText.setText(String.valueOf(stock));
            }
        });

        viewHolder.increaseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int stock = item.getCount();
                // 99 is the ceiling. At 98 a tap gives 99, and the next tap only shows a toast.
                if (stock == 99) {
                    ToastUtil.showToast("奖品数量最大99!");
                    return;
                }
                stock++;
                AwardInfo info = getDataForIncrement().get(position);
                info.setCount(stock);
                viewHolder.countText.setText(String.valueOf(stock));
            }
        });

        viewHolder.imageContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != deleteListener) {
                    // Only the position is passed on; what the tap means is left to the listener.
                    deleteListener.onClick(position);
                }
            }
        });
    }

    /**
     * Delegates to the base adapter's remove.
     */
    public final void removeAward(int position) {
        remove(position);
    }

    /**
     * Stores the text as the row's image path, then notifyItemChanged reruns onBindBaseViewHolder
     * so the image replaces the placeholder. Positions at or past the end are ignored.
     */
    public void setItemText(int position, String text) {
        if (position >= mData.size()) {
            return;
        }
        mData.get(position).setImageUrl(text);
        notifyItemChanged(position);
    }

    /**
     * This accessor and the five after it all return mData, so reads and writes through any of
     * them act on the list the adapter binds from.
     */
    private List<AwardInfo> getDataForTitle() {
        return mData;
    }

    private List<AwardInfo> getDataForTitleEdit() {
        return mData;
    }

    private List<AwardInfo> getDataForCount() {
        return mData;
    }

    private List<AwardInfo> getDataForCountEdit() {
        return mData;
    }

    private List<AwardInfo> getDataForDecrement() {
        return mData;
    }

    private List<AwardInfo> getDataForIncrement() {
        return mData;
    }

    public void setDeleteListener(ItemClickListener deleteListener) {
        this.deleteListener = deleteListener;
    }

    private void confirmDelete(int position, View v) {
        // Only the confirm button has a listener here. It dismisses the dialog and then removes
        // the row at the position captured when the row was bound.
        GeneralUtils.showToastDialog(getContext(), "删除提示", "确定删除当前奖项?", "取消",
                "确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        removeItemAt(position);
                    }
                });
    }

    private void removeItemAt(int position) {removeAward(position);
    }

    /**
     * Holds the row's views plus the watchers currently attached to the two text fields.
     */
    public static class ViewHolder extends BaseViewHolder {

        public View itemView;
        public EditText nameEdit;
        public ImageView decreaseButton;
        public TextView countText;
        public ImageView increaseButton;
        public EditText prizeEdit;
        public SelectableRoundedImageView coverImage;
        public TextView placeholderText;
        public TextView deleteText;
        public FrameLayout imageContainer;
        /**
         * Null until the first bind attaches a watcher.
         */
        public TextWatcher nameWatcher;
        public TextWatcher prizeWatcher;

        public ViewHolder(ViewGroup parent, int layoutId) {
            super(parent, layoutId);
        }

        @Override
        public void onInitializeView(View view) {
            itemView = view;
            nameEdit = itemView.findViewById(2131296661);
            decreaseButton = itemView.findViewById(2131297011);
            countText = itemView.findViewById(2131298154);
            increaseButton = itemView.findViewById(2131297008);
            prizeEdit = itemView.findViewById(2131296660);
            coverImage = itemView.findViewById(2131297084);
            placeholderText = itemView.findViewById(2131298559);
            deleteText = itemView.findViewById(2131298174);
            imageContainer = itemView.findViewById(2131296767);

            // The name field width and the square image area both use half the screen width; for
            // example, a 1080 px screen gives 540 px.
            int width = ScreenUtils.getScreenWidth() / 2;
            LayoutUtils.setLayoutWidth(nameEdit, width);
            LayoutUtils.setLayoutParams(imageContainer, width, width);
        }
    }
}
