/*
 * Builds a circular head picture, a pendant image and a level icon from one inflated layout. At
 * construction, sizes come from the optional headWh, levelWh and bolderWidth attributes,
 * defaulting to 40 dp, 14 dp and 1 dp. The load methods pass each non-empty address to the
 * GlobalUtil loaders and clear the image when the address is empty. The NoScheme variant and
 * loadPortraitPendantImg first put a fixed host prefix in front of each path. Getters expose the
 * three child views so callers can adjust them directly.
 */
package com.melnelix.z92waiyu.view.customView;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.utils.DensityUtil;
import com.melnelix.z92waiyu.utils.GeneralUtils;
import com.melnelix.z92waiyu.utils.GlobalUtil;
import com.melnelix.z92waiyu.utils.LayoutUtils;

/**
 * 头像、头像挂件、等级图标View
 */
public class PortraitPendantImageView extends FrameLayout {
    private CircleImageView iv_head_pic;
    private ImageView iv_portrait_pendant;
    private ImageView iv_level;
    /**
     * Border width in dp; it stays 1 when the view is built without attributes.
     */
    private float bolderWidth = 1;

    public PortraitPendantImageView(@NonNull Context context) {
        this(context, null);
    }

    public PortraitPendantImageView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PortraitPendantImageView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public PortraitPendantImageView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    private void init(Context context, @Nullable AttributeSet attrs) {
        LayoutInflater.from(context).inflate(R.layout.layout_portrait_pendant_imageview, this);
        iv_head_pic = (CircleImageView) findViewById(R.id.iv_head_pic);
        iv_portrait_pendant = (ImageView) findViewById(R.id.iv_portrait_pendant);
        iv_level = (ImageView) findViewById(R.id.iv_level);
        FrameLayout fl_head_pic = (FrameLayout) findViewById(R.id.fl_head_pic);

        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.PortraitPendantImageView);
            // The head size is applied to both the circle image and its surrounding frame, so the
            // two stay the same square size.
            int headWh = typedArray.getDimensionPixelSize(R.styleable.PortraitPendantImageView_headWh, DensityUtil.dip2px(40));
            int levelIconWh = typedArray.getDimensionPixelSize(R.styleable.PortraitPendantImageView_levelWh, DensityUtil.dip2px(14));

            float density = context.getResources().getDisplayMetrics().density;
            // getDimension returns pixels, so dividing by density gives dp, and the default of
            // density itself gives 1 dp. For example, 2dp on a density-3 screen reads as 6 px, and
            // 6 / 3 = 2.
            bolderWidth = typedArray.getDimension(R.styleable.PortraitPendantImageView_bolderWidth, density) / density;

            // All needed values are already in locals, so the array can be recycled before the
            // sizes are applied.
            typedArray.recycle();

            LayoutUtils.setLayoutParams(iv_head_pic, headWh, headWh);
            LayoutUtils.setLayoutParams(fl_head_pic, headWh, headWh);
            LayoutUtils.setLayoutParams(iv_level, levelIconWh, levelIconWh);
        }

        // This runs even without attrs, so every instance gets a white border of bolderWidth dp.
        iv_head_pic.setBorderWidthDP(bolderWidth);
        iv_head_pic.setBorderColor(GeneralUtils.getColors(R.color.white));
    }

    public void loadAllImages(String headPic, String levelPic, String pendantPic) {
        // An empty or null address clears the image, so a reused view shows nothing instead of the
        // last loaded picture.
        if (TextUtils.isEmpty(headPic)) {
            iv_head_pic.setImageDrawable(null);
        } else {
            GlobalUtil.imageLoad(iv_head_pic, headPic);
        }

        if (TextUtils.isEmpty(levelPic)) {
            iv_level.setImageDrawable(null);
        } else {
            GlobalUtil.imageLoadNoDefault(iv_level, levelPic);
        }

        if (TextUtils.isEmpty(pendantPic)) {
            iv_portrait_pendant.setImageDrawable(null);
        } else {
            GlobalUtil.imageLoadNoDefault(iv_portrait_pendant, pendantPic);
        }
    }

    /**
     * Same as loadAllImages, except each non-empty path is appended to a fixed host prefix, so
     * callers pass only the part after that prefix.
     */
    public void loadAllImagesNoScheme(String headPic, String levelPic, String pendantPic) {
        if (TextUtils.isEmpty(headPic)) {
            iv_head_pic.setImageDrawable(null);
        } else {
            GlobalUtil.imageLoad(iv_head_pic, "https://media.example"  + headPic);
        }

        if (TextUtils.isEmpty(levelPic)) {
            iv_level.setImageDrawable(null);
        } else {
            GlobalUtil.imageLoadNoDefault(iv_level, "https://media.example"  + levelPic);
        }

        if (TextUtils.isEmpty(pendantPic)) {
            iv_portrait_pendant.setImageDrawable(null);
        } else {
            GlobalUtil.imageLoadNoDefault(iv_portrait_pendant, "https://media.example"  + pendantPic);
        }
    }

    public CircleImageView getIvHeadPic() {
        return iv_head_pic;
    }

    public ImageView getIvPortraitPendant() {
        return iv_portrait_pendant;
    }

    public ImageView getIvLevel() {
        return iv_level;
    }

    /**
     * 加载头像挂件，地址为空时隐藏挂件
     */
    public void loadPortraitPendantImg(String pendantPic) {
        // Unlike the load methods above, an empty address hides the pendant with GONE instead of
        // clearing it. Those methods never change visibility, so the pendant stays hidden until
        // this method is called again with an address.
        if (TextUtils.isEmpty(pendantPic)) {
            iv_portrait_pendant.setVisibility(GONE);
        } else {
            iv_portrait_pendant.setVisibility(VISIBLE);
            GlobalUtil.imageLoadNoDefault(iv_portrait_pendant, "https://media.example"  + pendantPic);
        }
    }
}
