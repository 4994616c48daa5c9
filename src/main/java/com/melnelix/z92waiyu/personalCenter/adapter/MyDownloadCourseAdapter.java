/*
 * Lists downloaded course folders with a name, a downloaded count, a size and a cover loaded from
 * local storage, and lets the user open, delete or multi-select them. Selection flags live on each
 * DirInfo in mData and are shared by the tap toggle, the select and deselect methods, the count
 * and deleteSelected. Outside edit mode, a tap opens FinishDownloadActivity for the folder and a
 * long press asks for confirmation before deleting it. The confirm handler casts the context to
 * MyCourseActivity and calls into its download page, so this adapter must be built with that
 * activity as its context.
 */
package com.melnelix.z92waiyu.personalCenter.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.joooonho.SelectableRoundedImageView;
import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.base.BaseViewHolder;
import com.melnelix.z92waiyu.base.adapter.RcvBaseAdapter;
import com.melnelix.z92waiyu.personalCenter.activity.FinishDownloadActivity;
import com.melnelix.z92waiyu.personalCenter.activity.MyCourseActivity;
import com.melnelix.z92waiyu.personalCenter.model.DirInfo;
import com.melnelix.z92waiyu.utils.BitmapUtil;
import com.melnelix.z92waiyu.utils.FileUtil;
import com.melnelix.z92waiyu.utils.LayoutUtils;
import com.melnelix.z92waiyu.utils.ScreenUtils;
import com.melnelix.z92waiyu.view.dialog.DoubleChoiceDialog;

import java.io.File;
import java.util.List;

/**
 * 下载过的教材适配器
 */
public class MyDownloadCourseAdapter extends RcvBaseAdapter<DirInfo> {

    /**
     * Checked when rows bind and inside the tap and long-press handlers; set it through
     * setSelectMode so rows redraw.
     */
    public boolean selectMode; // 是否是编辑模式，默认不是

    /**
     * Both hold only the most recent confirmation dialog; each showConfirmDialog call replaces
     * them.
     */
    public DoubleChoiceDialog.Builder dialogBuilder;
    public DoubleChoiceDialog dialog;

    public MyDownloadCourseAdapter(Context context, List<DirInfo> list) {
        super(context, list);
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(parent, R.layout.item_my_download_course_layout);
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        DirInfo info = mData.get(position);

        viewHolder.nameText.setText(info.getName());
        viewHolder.downloadedText.setText("已下载:" + info.getDownload());
        // The size is shown as given with an "MB" suffix; no unit conversion happens here.
        viewHolder.sizeText.setText("大小:" + info.getSize() + "MB");

        // The cover is decoded from its local file path on every bind; nothing here caches it.
        Bitmap bitmap = BitmapUtil.getLocalBitmap(info.getPicPath());
        viewHolder.coverImage.setImageBitmap(bitmap);

        if (selectMode) {
            viewHolder.checkBox.setVisibility(View.VISIBLE);
        } else {
            viewHolder.checkBox.setVisibility(View.GONE);
        }
        // Set on every bind, even while hidden, so a recycled row shows this folder's flag.
        viewHolder.checkBox.setSelected(info.isSelect());

        viewHolder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Outside edit mode a tap opens the folder's detail screen; in edit mode it
                // toggles this folder's flag and refreshes the whole list.
                if (!selectMode) {
                    getContext().startActivity(FinishDownloadActivity
                            .newIntent(getContext(), info));
                } else {
                    info.setSelect(!info.isSelect());
                    notifyDataSetChanged();
                }
            }
        });

        viewHolder.rootView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Only outside edit mode does a long press open the delete dialog and get
                // consumed; in edit mode false is returned.
                if (!selectMode){
                    showConfirmDialog("提示", "您确定要删除该课程吗？", "删除", "取消", position,
                            (dialog, which) -> {
                                dialog.dismiss();
                                // The pressed row's folder is deleted from disk first. The
                                // activity's download page then clears its selection and rescans
                                // the folders (which also updates tab 1's count), and the edit
                                // button is refreshed.
                                File filedir = new File(mData.get(position).getPath());
                                FileUtil.deleteDirs(filedir);
                                ((MyCourseActivity) getContext()).updateTabCount(1, mData.size());
                                ((MyCourseActivity) getContext()).downloadCourseFragment.adapter.deselectAll();
                                ((MyCourseActivity) getContext()).downloadCourseFragment.loadDownloadDirs();
                                ((MyCourseActivity) getContext()).updateEditButtonVisibility(1);
                            }, new DialogInterface.OnClickListener() {
                                // Cancel only closes the dialog; nothing on disk or in the list
                                // changes.
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                    return true;
                }
                return false;
            }
        });

    }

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
     * An empty list counts as all selected, since no unselected folder is found.
     */
    public boolean isAllSelected() {
        for (int i = 0; i < mData.size(); i++) {
            if (!mData.get(i).isSelect()) {
                return false;
            }
        }
        return true;
    }

    public int getSelectedCount() {
        int count = 0;
        // The walk direction does not affect the count; an empty list gives 0.
        for (int i = mData.size() - 1; i >= 0; i--) {
            if (mData.get(i).isSelect()) {
                count++;
            }
        }
        return count;
    }

    public void deleteSelected() {
        // Walks from the last index down so that removing entry i does not shift the indexes still
        // to be visited. For example, with entries 1 and 3 selected, removing 3 first leaves entry
        // 1 where it was.
        for (int i = mData.size() - 1; i >= 0; i--) {
            DirInfo info = mData.get(i);
            if (info.isSelect()) {
                // 删除文件夹
                String savePath = info.getPath();
                File zhangFile = new File(savePath);
                // Each selected folder is removed from disk before its entry leaves the list.
                FileUtil.deleteDirs(zhangFile);
                mData.remove(i);
            }
        }
        // A single full refresh runs after all removals, since several rows may have gone at once.
        notifyDataSetChanged();
    }

    /**
     * Builds and shows a new two-button dialog on each call and stores the builder and dialog in
     * the fields. The passed-in listeners decide what each button does, and the handlers the long
     * press supplies dismiss the dialog themselves.
     */
    public final void showConfirmDialog(String title, String msg, String okStr,
                                   String cancelStr, int position,
                                   DialogInterface.OnClickListener onConfirmListener,
                                   DialogInterface.OnClickListener onCancelListener) {
        dialogBuilder = new DoubleChoiceDialog.Builder(getContext());
        dialogBuilder.setTitle(title);
        dialogBuilder.setMessage(msg);
        dialogBuilder.setPositiveButton(okStr, onConfirmListener);
        dialogBuilder.setNegativeButton(cancelStr, onCancelListener);
        dialog = dialogBuilder.create();
        dialog.show();
    }

    public static class ViewHolder extends BaseViewHolder {
        public View rootView;
        public ImageView checkBox;
        public SelectableRoundedImageView coverImage;
        public LinearLayout contentLayout;
        public TextView nameText;
        public TextView downloadedText;
        public TextView sizeText;


        public ViewHolder(ViewGroup parent, int layoutId) {
            super(parent, layoutId);
        }

        @Override
        public void onInitializeView(View layout) {
            rootView = layout;
            checkBox = rootView.findViewById(R.id.checkBox);
            coverImage = rootView.findViewById(R.id.coverImage);
            nameText = rootView.findViewById(R.id.courseNameText);
            downloadedText = rootView.findViewById(R.id.downloadedText);
            sizeText = rootView.findViewById(R.id.sizeText);
            contentLayout = rootView.findViewById(R.id.contentLayout);
            // Forces the content area to the full screen width, regardless of what the layout
            // declares.
            LayoutUtils.setLayoutWidth(contentLayout, ScreenUtils.getScreenWidth());
        }
    }

}
