/*
 * Shows a post's images either as one sized picture or as a grid. A single image goes into
 * img_photo, scaled to fit half the screen width; two or more go into a RecyclerView grid of
 * spanCount columns. itemType records which mode is active, so the first data call builds
 * everything through setDataOrAdapter and later calls go through notifyDataSetChange to switch
 * mode or refresh. mDataList is the very list the grid adapter holds, so later updates copy into
 * it rather than replacing it. notifyDataForMap turns maps with url and size entries into
 * ImageItems, prefixing each url with a fixed media host.
 */
package com.melnelix.z92waiyu.view.customView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.joooonho.SelectableRoundedImageView;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.view.GridSpacingItemDecoration;
import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.base.adapter.NineGridRcvAdapter;
import com.melnelix.z92waiyu.utils.DensityUtil;
import com.melnelix.z92waiyu.utils.GlobalUtil;
import com.melnelix.z92waiyu.utils.LayoutUtils;
import com.melnelix.z92waiyu.view.popupWind.ImagePreviewPopupWindow;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class NineGridImageView extends RelativeLayout {
    private ArrayList<ImageItem> mDataList;
    /**
     * -1 until data first arrives, then 0 for the single-image view or 1 for the grid.
     */
    private int itemType = -1;
    private SelectableRoundedImageView img_photo;
    private RecyclerView rcv_photo;
    private NineGridRcvAdapter adapter;
    /**
     * A third of the display width; two of these plus 8 dp give the grid's fixed width.
     */
    private int smallWidth;
    /**
     * Largest side allowed for the single image.
     */
    private int halfWidth;
    /**
     * Read only when the grid is first built, so setSpanCount must come before the first
     * multi-image data.
     */
    private int spanCount = 2;

    public NineGridImageView(Context context) {
        this(context, null);
    }

    public NineGridImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NineGridImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_nine_grid_img, this);
        img_photo = findViewById(R.id.img_photo);
        rcv_photo = findViewById(R.id.rcv_photo);
        halfWidth = DensityUtil.getDisplayWidth(getContext()) / 2;
        smallWidth = DensityUtil.getDisplayWidth(getContext()) / 3;
        // For a 1080 px display at 3x density the grid is 360 * 2 + 24 = 744 px wide.
        LayoutUtils.setLayoutWidth(rcv_photo, smallWidth * 2 + DensityUtil.dip2px(getContext(), 8));
        rcv_photo.setNestedScrollingEnabled(false);
        rcv_photo.setFocusableInTouchMode(false);
        rcv_photo.requestFocus();

        img_photo.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the preview at index 0 on the current list, which stays null until data
                // has arrived.
                if (mDataList != null) {
                    new ImagePreviewPopupWindow(getContext(), mDataList, 0, true).show(v);
                }
            }
        });
    }

    /**
     * Runs only after the first build. Single-image data switches back from the grid if needed and
     * clears the adapter. Multi-image data either builds the grid (when the first build was
     * single-image) or refreshes the existing one.
     */
    private void notifyDataSetChange(ArrayList<ImageItem> images, RecyclerView.RecycledViewPool recycledViewPool) {
        boolean isOne = images.size() == 1;
        if (isOne) {
            if (itemType != 0) {
                itemType = 0;
                img_photo.setVisibility(VISIBLE);
                rcv_photo.setVisibility(GONE);
                if (adapter != null) {
                    adapter.clear();
                }
            }

            // The first list is copied and handed to the adapter. Later lists are
            // copied into it, so the adapter's list stays current for notifyDataSetChanged.
            if (mDataList == null) {
                mDataList = new ArrayList<>(images);
            } else {
                mDataList.clear();
                mDataList.addAll(images);
            }

            ImageItem item = images.get(0);
            String url = item.path;
            // A null path is loaded as an empty string.
            if (url == null) {
                url = "";
            }
            GlobalUtil.imageLoad(img_photo, url);
            setImageViewSize(item.width, item.height);
        } else {
            if (mDataList == null) {
                mDataList = new ArrayList<>(images);
            } else {
                mDataList.clear();
                mDataList.addAll(images);
            }

            if (mDataList != null) {
                if (adapter == null) {
                    // No adapter yet means every earlier build was single-image; setDataOrAdapter
                    // then builds the grid on a fresh copy of images.
                    setDataOrAdapter(images, recycledViewPool);
                } else {
                    if (itemType != 1) {
                        itemType = 1;
                        // Both branches refresh the adapter; the type only needs recording when
                        // switching from single to grid.
                        adapter.notifyDataSetChanged();
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                    img_photo.setVisibility(GONE);
                    rcv_photo.setVisibility(VISIBLE);
                }
            }
        }
    }

    private void setDataOrAdapter(ArrayList<ImageItem> images, RecyclerView.RecycledViewPool recycledViewPool) {
        // A new list replaces mDataList. In grid mode the adapter takes this same list, which
        // notifyDataSetChange later refills in place.
        mDataList = new ArrayList<>(images);
        boolean isOne = mDataList.size() == 1;

        if (isOne) {
            itemType = 0;
            ImageItem item = mDataList.get(0);
            String url = item.path;
            if (url == null) {
                url = "";
            }
            setImageViewSize(item.width, item.height);

            GlobalUtil.imageLoad(img_photo, url);
            rcv_photo.setVisibility(GONE);
            img_photo.setVisibility(VISIBLE);
        } else {
            itemType = 1;
            // A pool supplied by the caller lets several grids share recycled item views.
            rcv_photo.setRecycledViewPool(recycledViewPool);
            adapter = new NineGridRcvAdapter(getContext(), mDataList);
            final GridLayoutManager manager = new GridLayoutManager(getContext(), spanCount);
            manager.setRecycleChildrenOnDetach(true);
            manager.setAutoMeasureEnabled(true);
            manager.getSpanSizeLookup().setSpanIndexCacheEnabled(true);
            rcv_photo.setLayoutManager(manager);
            // This branch runs only while no adapter exists, so each grid gets its spacing
            // decoration once.
            rcv_photo.addItemDecoration(new GridSpacingItemDecoration(spanCount,
                    DensityUtil.dip2px(getContext(), 8), false));
            rcv_photo.setAdapter(adapter);

            img_photo.setVisibility(GONE);
            rcv_photo.setVisibility(VISIBLE);
        }
    }

    /**
     * Fits the image inside a halfWidth square while keeping its aspect ratio. With halfWidth 540,
     * 1200x800 scales by 0.45 to 540x360, 600x900 scales by 0.6 to 360x540, 700x700 becomes
     * 540x540, and 300x200 stays as is. A 0x0 size takes the square branch and stays 0x0.
     */
    private void setImageViewSize(int width, int height) {
        if (width > height) {
            if (width > halfWidth) {
                float scale = halfWidth * 1f / width;
                LayoutUtils.setLayoutParams(img_photo, halfWidth, (int) (height * scale));
            } else {
                LayoutUtils.setLayoutParams(img_photo, width, height);
            }
        } else if (width < height) {
            if (height > halfWidth) {
                float scale = halfWidth * 1f / height;
                LayoutUtils.setLayoutParams(img_photo, (int) (width * scale), halfWidth);
            } else {
                LayoutUtils.setLayoutParams(img_photo, width, height);
            }
        } else {
            if (width > halfWidth) {
                LayoutUtils.setLayoutParams(img_photo, halfWidth, halfWidth);
            } else {
                LayoutUtils.setLayoutParams(img_photo, width, height);
            }
        }
    }

    public void notifyDataForImageItem(ArrayList<ImageItem> images, RecyclerView.RecycledViewPool recycledViewPool) {
        // Null or empty input is ignored, leaving the current images shown.
        if (images == null || images.isEmpty()) {
            return;
        }
        if (itemType == -1) {
            setDataOrAdapter(images, recycledViewPool);
        } else {
            notifyDataSetChange(images, recycledViewPool);
        }
    }

    public void notifyDataForMap(List<? extends Map<?, ?>> mapList, RecyclerView.RecycledViewPool recycledViewPool) {
        if (mapList == null || mapList.isEmpty()) {
            return;
        }
        try {
            ArrayList<ImageItem> images = new ArrayList<>();
            for (Map<?, ?> innerMap : mapList) {
                // A missing smallUrl or bigUrl becomes an empty string, so only the host prefix is
                // stored.
                String smallUrl = innerMap.get("smallUrl") == null ? "" : innerMap.get("smallUrl").toString();
                String bigUrl = innerMap.get("bigUrl") == null ? "" : innerMap.get("bigUrl").toString();
                // height and width must be Double values. A missing or differently typed entry
                // throws, the catch logs it, and no image from the batch is applied.
                double height = (Double) innerMap.get("height");
                double width = (Double) innerMap.get("width");

                ImageItem item = new ImageItem();
                item.path = "https://media.app.example" + smallUrl;
                item.bigUrl = "https://media.app.example" + bigUrl;
                // Sizes are truncated, so 799.9 becomes 799.
                item.height = (int) height;
                item.width = (int) width;
                images.add(item);
            }
            notifyDataForImageItem(images, recycledViewPool);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int getSpanCount() {
        return spanCount;
    }

    public void setSpanCount(int spanCount) {
        this.spanCount = spanCount;
    }
}
