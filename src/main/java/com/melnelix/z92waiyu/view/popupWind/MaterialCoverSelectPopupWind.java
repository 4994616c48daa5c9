/*
 * Bottom sheet for choosing a material cover, either from a four-column grid of candidate URLs or
 * from the device gallery. Both paths configure the shared ImagePicker singleton and start an
 * activity with REQUEST_CODE_PREVIEW, so the result arrives in the hosting Activity's
 * onActivityResult, and the context must be an Activity for the casts to work. Showing dims the
 * host window to 0.7 alpha, and the dismiss listener sets it back to 1.
 */
package com.melnelix.z92waiyu.view.popupWind;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.net.PickerImageLoader;

import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageCropActivity;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.material.adapter.MaterialCoverSelectedAdapter;
import com.melnelix.z92waiyu.utils.DensityUtil;
import com.melnelix.z92waiyu.utils.GeneralUtils;
import com.melnelix.z92waiyu.utils.PopUpWindowUtil;
import com.melnelix.z92waiyu.utils.ScreenUtils;
import com.melnelix.z92waiyu.utils.ToastUtil;
import com.melnelix.z92waiyu.view.GridItemDecoration;

import com.lzy.imagepicker.ImagePicker;

import java.util.ArrayList;
import java.util.List;

public class MaterialCoverSelectPopupWind extends PopupWindow implements View.OnClickListener {

    private Context context;
    private View contentView;
    private List<String> list;
    private RecyclerView rcv_cover;
    private TextView tv_upload_from_local,tv_cancel,tv_ok;
    private MaterialCoverSelectedAdapter adapter;
    /**
     * Used for both the crop screen and the gallery picker, so the host must handle either result
     * under this one code.
     */
    public static final int REQUEST_CODE_PREVIEW = 200;

    public MaterialCoverSelectPopupWind(Context context, List<String> list) {
        super(context);
        this.context = context;
        this.list = list;
        init();
    }

    private void init() {
        LayoutInflater mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Without an inflater, init stops here and the popup is left with no content view and
        // default settings.
        if (mLayoutInflater == null) return;
        contentView = mLayoutInflater.inflate(R.layout.popup_material_show_cover_select, null);
        initView(contentView);
        setListener();
        setAdapter();
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // Leaves room for a 44 dp bar and the status bar, e.g. 2340 - 132 - 72 = 2136 px on a 3x
        // density screen with a 72 px status bar.
        setHeight(ScreenUtils.getScreenHeight() - DensityUtil.dip2px(context,44) - DensityUtil.getStatusBarHeight(context));
        setOutsideTouchable(true);
        setFocusable(true);
        setTouchable(true);
        setAnimationStyle(R.style.AnimationPreview);
        // A transparent background is set together with outside-touchable so that a tap outside
        // the popup dismisses it.
        setBackgroundDrawable(new ColorDrawable(0));
        // Undoes the dimming from show() however the popup is closed.
        setOnDismissListener(() -> PopUpWindowUtil.setBackgroundAlpha(context, 1f));
    }

    private void initView(View rootView) {
        rcv_cover = rootView.findViewById(R.id.rcv_cover);
        tv_upload_from_local = rootView.findViewById(R.id.tv_upload_from_local);
        tv_cancel = rootView.findViewById(R.id.tv_cancel);
        tv_ok = rootView.findViewById(R.id.tv_ok);
        GeneralUtils.setRcvDefaultAnim(rcv_cover,false);
    }

    private void setAdapter() {
        // Only the first call builds the grid and its decoration; later calls swap data into the
        // existing adapter, so decorations are not stacked.
        if (adapter == null) {
            adapter = new MaterialCoverSelectedAdapter(context,list);
            rcv_cover.setHasFixedSize(true);
            rcv_cover.setLayoutManager(new GridLayoutManager(context,4));
            rcv_cover.addItemDecoration(new GridItemDecoration(DensityUtil.dip2px(context,4)).drawAll(true));
            rcv_cover.setAdapter(adapter);
        } else {
            adapter.setmData(list);
        }
    }

    private void setListener() {
        tv_cancel.setOnClickListener(this);
        tv_ok.setOnClickListener(this);
        tv_upload_from_local.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.tv_upload_from_local: //从设备上传
                toChoosePic();
                break;
            case R.id.tv_ok: //完成选择
                // The URL at the adapter's selected position; TextUtils.isEmpty also catches null,
                // and in that case the popup stays open with a toast.
                String showCoverUrl = adapter.getDataForPosition(adapter.getSelectedPosition());
                if (TextUtils.isEmpty(showCoverUrl)) {
                    ToastUtil.showToast("没有选择封面!");
                    return;
                }
                // The crop screen takes its input from the ImagePicker singleton, so the chosen
                // URL must be stored there before the activity starts.
                initCropImagePicker(showCoverUrl);
                Intent intent = new Intent(context, ImageCropActivity.class);
                ((Activity)context).startActivityForResult(intent, REQUEST_CODE_PREVIEW);
                break;
            case R.id.tv_cancel: //取消
                dismiss();
                break;
        }
    }

    //裁剪图片设置
    private void initCropImagePicker(String filePath) {
        ImagePicker imagePicker = ImagePicker.getInstance();
        imagePicker.setImageLoader(new PickerImageLoader());
        imagePicker.setMultiMode(false);
        imagePicker.setShowCamera(false);
        imagePicker.setCrop(true);
        imagePicker.setSaveRectangle(true);
        imagePicker.setSelectLimit(1);
        int screenWidth = ScreenUtils.getScreenWidth();
        imagePicker.setFocusWidth(screenWidth);
        // The crop frame height is 0.5621 of its width, e.g. 1080 px wide gives (int) 607.068 =
        // 607 px, matching the 416/740 ratio of the output size.
        imagePicker.setFocusHeight((int) (screenWidth * 0.5621f));
        // Output size is a fixed 740 x 416 px whatever the screen size.
        imagePicker.setOutPutX(740);
        imagePicker.setOutPutY(416);
        // A one-item list holding just the chosen path, replacing any earlier selection kept in
        // the singleton.
        ArrayList<ImageItem> imageItems = new ArrayList<>();
        ImageItem imageItem = new ImageItem();
        imageItem.path = filePath;
        imageItems.add(imageItem);
        imagePicker.setSelectedImages(imageItems);
    }

    /**
     * Sets up single selection with cropping and opens the gallery grid; the cropped result
     * returns under the same request code as the cover crop.
     */
    private void toChoosePic() {
        initImagePicker();
        ImagePicker.getInstance().setSelectLimit(1);
        Intent intent = new Intent(context,ImageGridActivity.class);
        ((Activity)context).startActivityForResult(intent,REQUEST_CODE_PREVIEW);
    }

    //选择图片设置
    private void initImagePicker() {
        ImagePicker imagePicker = ImagePicker.getInstance();
        imagePicker.setImageLoader(new PickerImageLoader());
        imagePicker.setMultiMode(false);
        imagePicker.setShowCamera(false);
        imagePicker.setCrop(true);
        imagePicker.setSaveRectangle(true);
        imagePicker.setSelectLimit(1);
        int screenWidth = ScreenUtils.getScreenWidth();
        imagePicker.setFocusWidth(screenWidth);
        imagePicker.setFocusHeight((int) (screenWidth * 0.5621f));
        imagePicker.setOutPutX(740);
        imagePicker.setOutPutY(416);
    }

    public void show(View parentView) {
        // Dims first, then anchors the popup to the bottom of the parent's window.
        PopUpWindowUtil.setBackgroundAlpha(context, 0.7f);
        showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
    }

}
