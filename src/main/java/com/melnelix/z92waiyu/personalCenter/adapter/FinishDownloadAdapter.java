/*
 * Manages the list of finished downloads in two modes. Outside edit mode, a tap plays the file in
 * the media player and a long press asks for confirmation before deleting that one item. In edit
 * mode, a tap toggles the item's select flag and the row shows its checkbox image. setEditMode
 * clears every selection when edit mode is turned on. The select-all, count and bulk-delete
 * methods all work from the select flags stored in the DownFile objects themselves. A delete
 * removes the item's path from disk with FileUtil.deleteDirs and then drops its row.
 */
package com.melnelix.z92waiyu.personalCenter.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melnelix.z92waiyu.base.BaseViewHolder;
import com.melnelix.z92waiyu.base.MediaPlayerActivity;
import com.melnelix.z92waiyu.base.adapter.RcvBaseAdapter;
import com.melnelix.z92waiyu.personalCenter.model.DownFile;
import com.melnelix.z92waiyu.utils.DateUtil;
import com.melnelix.z92waiyu.utils.FileUtil;
import com.melnelix.z92waiyu.utils.GeneralUtils;
import com.melnelix.z92waiyu.utils.LayoutUtils;
import com.melnelix.z92waiyu.utils.ScreenUtils;
import com.melnelix.z92waiyu.view.dialog.DoubleChoiceDialog;

import java.io.File;
import java.util.ArrayList;

public class FinishDownloadAdapter extends RcvBaseAdapter<DownFile> {

    public FinishDownloadAdapter(Context context, ArrayList<DownFile> list) {
        super(context, list);
    }

    /**
     * The branch reads editMode at tap time, so switching modes changes what a tap does without
     * rebinding.
     */
    private void onItemClick(DownFile downFile, int position, View v) {
        if (!editMode) {
            // 非编辑状态，播放
            getContext().startActivity(MediaPlayerActivity.newIntentWithName(
                    getContext(),
                    downFile.getPath(),
                    "LOCAL_VIDEO",
                    downFile.getName(),
                    -1));
        } else {
            // 编辑状态，选中/取消选中
            downFile.setSelect(!downFile.isSelect());
            // Only this row is rebound, which redraws its checkbox from the flipped flag.
            notifyItemChanged(position);
        }
    }

    /**
     * Runs from the dialog's delete button: the dialog is dismissed first, then the item's path is
     * deleted from disk and its row removed.
     */
    private void deleteItem(DownFile downFile, int position, DialogInterface dialog, int which) {
        dialog.dismiss();
        String path = downFile.getPath();
        FileUtil.deleteDirs(new File(path));
        remove(position);
    }

    /**
     * Returning true marks the long press as consumed, so no tap is delivered after it.
     */
    private boolean showDeleteConfirm(DownFile downFile, int position, View v) {
        if (!editMode) {
            // 非编辑状态，弹框确认删除
            showDoubleChoiceDialog(
                    "提示",
                    "是否删除所选课程？",
                    "删除",
                    "取消",
                    (arg0, arg1) -> deleteItem(downFile, position, arg0, arg1),
                    (arg0, arg1) -> dismissDialog(arg0, arg1)
            );
            return true;
        }
        // Returns false in edit mode, so the long click is reported as not consumed there.
        return false;
    }

    /**
     * Public and read during binding and clicks; assigning it directly skips the selection reset
     * and redraw that setEditMode performs.
     */
    public boolean editMode = false;

    public void deselectAll() {
        for (int i = 0; i < mData.size(); i++) {
            DownFile item = mData.get(i);
            item.setSelect(false);
        }
        notifyDataSetChanged();
    }

    public void selectAll() {
        for (int i = 0; i < mData.size(); i++) {
            DownFile item = mData.get(i);
            item.setSelect(true);
        }
        notifyDataSetChanged();
    }

    public void deleteSelected() {
        // Walks from the end so removing index i does not shift the items still to visit; with
        // rows 1 and 3 of five selected, row 3 goes first and row 1 is still at index 1.
        for (int i = mData.size() - 1; i >= 0; i--) {
            DownFile item = mData.get(i);
            if (item.isSelect()) {
                // 删除被选中项的文件并移出列表
                String path = item.getPath();
                FileUtil.deleteDirs(new File(path));
                remove(i);
            }
        }
    }

    /**
     * An empty list counts as all selected, because the loop finds no unselected item.
     */
    public boolean isAllSelected() {
        for (int i = 0; i < mData.size(); i++) {
            DownFile item = mData.get(i);
            if (!item.isSelect()) {
                return false;
            }
        }
        return true;
    }

    public int getSelectedCount() {
        int count = 0;
        for (int i = mData.size() - 1; i >= 0; i--) {
            DownFile item = mData.get(i);
            if (item.isSelect()) {
                // 统计被选中的项数
                count++;
            }
        }
        return count;
    }

    public void setEditMode(boolean open) {
        editMode = open;
        // Only entering edit mode clears the flags; leaving it keeps them but hides the
        // checkboxes.
        if (editMode) {
            for (int i = 0; i < mData.size(); i++) {
                DownFile item = mData.get(i);
                item.setSelect(false);
            }
        }
        notifyDataSetChanged();
    }


    /**
     * Builds and shows a two-button dialog; the left text and listener go to the positive button,
     * and the right ones go to the negative button.
     */
    public final void showDoubleChoiceDialog(
            String title,
            String message,
            String leftButton,
            String rightButton,
            DialogInterface.OnClickListener leftListener,
            DialogInterface.OnClickListener rightListener
    ) {
        DoubleChoiceDialog.Builder builder = new DoubleChoiceDialog.Builder(getContext());
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(leftButton, leftListener);
        builder.setNegativeButton(rightButton, rightListener);
        builder.create().show();
    }

    /**
     * Static so that it can serve as the cancel listener, closing the dialog with no other effect.
     */
    public static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder holder, int position) {
        final ViewHolder mHolder = (ViewHolder) holder;
        DownFile downFile = mData.get(position);
        if (!editMode) {
            // 非编辑状态，隐藏选择框
            mHolder.coverImage.setVisibility(View.GONE);
        } else {
            // 编辑状态，显示选择框
            mHolder.coverImage.setVisibility(View.VISIBLE);
        }
        mHolder.titleText.setText(downFile.getName());
        mHolder.sizeText.setText(FileUtil.getFormatSize(downFile.getSize()));
        // The checkbox's selected state mirrors the item's flag even while hidden, so it is
        // already correct when edit mode shows it.
        mHolder.coverImage.setSelected(downFile.isSelect());
        long progress = downFile.getProgress();
        // A negative progress means not yet watched; otherwise progress equal to duration means
        // finished, and anything else shows the last position.
        if (progress < 0) {
            // 未观看
            mHolder.progressText.setText("未观看");
            mHolder.progressText.setTextColor(GeneralUtils.getColors(2131099949));
        } else {
            long duration = downFile.getDuration();
            if (progress == duration) {
                // 已看完
                mHolder.progressText.setText("已看完");
                mHolder.progressText.setTextColor(GeneralUtils.getColors(2131099949));
            } else {
                // 上次观看
                mHolder.progressText.setText(
                        "上次观看" +
                                DateUtil.secondsformatTime(progress) +
                                (duration == 0 ? "" : "/" + DateUtil.secondsformatTime(duration))
                );
                mHolder.progressText.setTextColor(GeneralUtils.getColors(com.tencent.qcloud.tuicore.R.color.mainBlue));
            }
        }
        mHolder.rootView.setOnClickListener(v -> onItemClick(downFile, position, v));
        mHolder.rootView.setOnLongClickListener(v -> showDeleteConfirm(downFile, position, v));
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(parent, 2131493345);
    }

    public static class ViewHolder extends BaseViewHolder {

        public View rootView;
        public ImageView coverImage;
        public TextView sizeText;
        public TextView titleText;
        public TextView progressText;
        public LinearLayout containerLayout;

        public ViewHolder(ViewGroup viewGroup, int layoutResId) {
            super(viewGroup, layoutResId);
        }

        @Override
        public void onInitializeView(View itemView) {
            rootView = itemView;
            coverImage = itemView.findViewById(2131297122);
            titleText = rootView.findViewById(2131298337);
            sizeText = rootView.findViewById(2131298470);
            progressText = rootView.findViewById(2131298605);
            containerLayout = rootView.findViewById(2131297255);
            // Each row's container is stretched to the full screen width.
            LayoutUtils.setLayoutWidth(containerLayout, ScreenUtils.getScreenWidth());
        }

    }

}
