/*
 * Binds a RecyclerView list of dubbing assignment rows to a view holder and wires four tap
 * targets. Each row is a Map whose values are read with toString, with null read as "". A cover
 * tap hands the video path to a host-set DubCallback, and the dub button forwards the position to
 * an ItemClickListener. An avatar tap opens the row user's home page, and the join button goes
 * through RecordClickListener, which may call back into startDub. Both callbacks are optional
 * fields set after construction, and a missing DubCallback makes cover taps show a not-found
 * toast.
 */
package com.melnelix.z92waiyu.show.adapter;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.joooonho.SelectableRoundedImageView;
import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.base.BaseViewHolder;
import com.melnelix.z92waiyu.base.adapter.RcvBaseAdapter;
import com.melnelix.z92waiyu.show.activity.DubActivity;
import com.melnelix.z92waiyu.show.activity.OtherPeopleHomePageActivity;
import com.melnelix.z92waiyu.utils.DensityUtil;
import com.melnelix.z92waiyu.utils.GeneralUtils;
import com.melnelix.z92waiyu.utils.GlobalUtil;
import com.melnelix.z92waiyu.utils.LayoutUtils;
import com.melnelix.z92waiyu.utils.SettingUtil;
import com.melnelix.z92waiyu.utils.ToastUtil;
import com.melnelix.z92waiyu.view.customView.CircleImageView;
import com.melnelix.z92waiyu.view.customView.PortraitPendantImageView;

import java.util.List;
import java.util.Map;

import listener.ItemClickListener;

public class UserDubAssignListAdapter extends RcvBaseAdapter<Map<String, Object>> {

    public DubCallback dubCallback;

    public ItemClickListener itemClickListener;

    public UserDubAssignListAdapter(Context context, List<Map<String, Object>> data) {
        super(context, data);
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(parent, R.layout.adapter_user_dub_assign_list);
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder baseViewHolder, int position) {


        ViewHolder holder = (ViewHolder)baseViewHolder;

        Map<String, Object> objectMap = mData.get(position);

        String videoId = (objectMap.get("videoId") == null ? "" : objectMap.get("videoId").toString());//用于跳转到配音页面。
        String sponsorId = (objectMap.get("sponsorId") == null ? "" : objectMap.get("sponsorId").toString());//用于跳转到配音页面。

        String userId = (objectMap.get("userId") == null ? "" : objectMap.get("userId").toString());//用于获取别人的主页。

        String videoFilePath = (objectMap.get("videoFilePath") == null ? "" : objectMap.get("videoFilePath").toString());

        String joinId = (objectMap.get("joinId") == null ? "" : objectMap.get("joinId").toString());//当值为空时去配音，否则跳转到配音合成页面。

        String name = (objectMap.get("videoName") == null ? "" : objectMap.get("videoName").toString());

        String subTitleType = (objectMap.get("subTitleType") == null ? "" : objectMap.get("subTitleType").toString());


        // Text and images are filled first; click listeners are then set on every bind because
        // holders are reused and each lambda captures this row's values and position.
        holder.bindData(objectMap,position);

        // dispatchItemClick ignores the view and passes only the position to the listener.
        holder.dubButton.setOnClickListener(view ->dispatchItemClick(position,view));
        holder.avatar.setOnClickListener(view ->openUserHomePage(userId,view));
        // The row's userId acts as the owner id, so when it matches the logged-in user the join
        // button opens the combination detail instead of dubbing.
        holder.joinButton.setOnClickListener(new RecordClickListener(this, userId, joinId, videoId,sponsorId));
        holder.coverImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A callback and a non-empty path are both required. If either is missing the same
                // toast appears, so a host that never sets DubCallback gets the not-found message
                // on every cover tap.
                if (dubCallback != null && !TextUtils.isEmpty(videoFilePath)){

                    dubCallback.onDubClick(videoFilePath,name,position);
                }else {
                    ToastUtil.showToast("配音视频资源没找到!");
                }
            }
        });

    }

    /**
     * Bound click handlers read these fields at click time, so setting a callback after rows are
     * bound still takes effect without a rebind.
     */
    public void setDubCallback (DubCallback dubCallback){
        this.dubCallback = dubCallback;
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    private void dispatchItemClick(int position,View view){
        if (itemClickListener!=null) itemClickListener.onClick(position);
    }

    /**
     * No comparison with the current user is made here, so tapping one's own avatar also opens the
     * home page; the stored user id is passed along as the viewer.
     */
    private void openUserHomePage(String userId,View view){
        String currentUserId = SettingUtil.getUserId();
        getContext().startActivity(OtherPeopleHomePageActivity.buildIntent(getContext(), userId, currentUserId));
    }

    /**
     * Kept public so RecordClickListener and PermissionCallback can start dubbing. It packs both
     * ids and a dubType of 3 into a Bundle and launches DubActivity from the adapter's context.
     */
    public final void startDub(String videoId, String sponsorId) {

        Bundle bundle = new Bundle();

        bundle.putString("videoId",videoId);
        bundle.putString("sponsorId",sponsorId);
        bundle.putInt("dubType", 3);

        getContext().startActivity(DubActivity.createIntent(getContext(),bundle));

    }

    /**
     * Views are looked up once in onInitializeView. avatarPendant is null when the layout has no
     * R.id.rl_head, and bindData then falls back to the plain avatar and level icon.
     */
    public static class ViewHolder extends BaseViewHolder{

    public View rootView;
    public PortraitPendantImageView avatarPendant;
    public CircleImageView avatar;//头像
    public ImageView levelIcon;//等级
    public TextView nameText;//昵称
    public TextView signatureText;//签名
    public ImageView dubButton;//配音按钮
    public SelectableRoundedImageView coverImage;//封面

    public TextView ruleText;//缺某角色
    public TextView hiddenTag;
    public TextView videoNameText;//影片名字
    public TextView remarkText;
    public ImageView joinButton;


        public ViewHolder(ViewGroup parent, int layoutId) {
        super(parent, layoutId);
    }

    public void bindData(Map<String,Object> objectMap,int position){

    String signature = (objectMap.get("signature") == null ? "" : objectMap.get("signature").toString());
    String userName = (objectMap.get("userName") == null ? "" : objectMap.get("userName").toString());
    String headPicture = (objectMap.get("headPicture") == null ? "" : objectMap.get("headPicture").toString());

    String coverPath = (objectMap.get("coverPath") == null ? "" : objectMap.get("coverPath").toString());
    String videoName = (objectMap.get("videoName") == null ? "" : objectMap.get("videoName").toString());
    String remark = (objectMap.get("remark") == null ? "" : objectMap.get("remark").toString());
    // sex defaults to "1" when missing, so such rows get the man icon; any value other than "1"
    // gets the woman icon.
    String sex = (objectMap.get("sex") == null ? "1" : objectMap.get("sex").toString());
    String ruleSex = (objectMap.get("ruleSex") == null ? "" : objectMap.get("ruleSex").toString());
    String ruleName = (objectMap.get("ruleName") == null ? "" : objectMap.get("ruleName").toString());

        String levelImage = (objectMap.get("levelIcon") == null ? "" : objectMap.get("levelIcon").toString());

        String faceSurround = (objectMap.get("faceSurround") == null ? "" : objectMap.get("faceSurround").toString());
        // The pendant view receives all three images as raw paths. Otherwise the avatar and level
        // icon are loaded separately, with the media host put in front of each path.
        if (avatarPendant != null) {
            avatarPendant.loadAllImagesNoScheme(headPicture, levelImage, faceSurround);
        } else {
            GlobalUtil.imageLoadNoDisplay(avatar, "https://media.example" + headPicture);
            GlobalUtil.imageLoadNoDefault(levelIcon,"https://media.example" + levelImage);
        }
        // The path is appended to a fixed host, so an empty coverPath yields a request for the
        // host alone.
        GlobalUtil.imageLoadNoDisplay(coverImage,"https://media.example"+coverPath);
        nameText.setText(userName);
        videoNameText.setText(videoName);
        remarkText.setText(remark);

        // Visibility is set in both branches because a reused holder may still be hidden from an
        // earlier row with no signature.
        if (TextUtils.isEmpty(signature)){
            signatureText.setVisibility(View.GONE);
        }else {
            signatureText.setText(signature);
            signatureText.setVisibility(View.VISIBLE);
        }

        if (sex.equals("1")){
            GeneralUtils.drawableRight(nameText,R.drawable.detail_man_icon);
        }else {
            GeneralUtils.drawableRight(nameText,R.drawable.detail_woman_icon);
        }
        // ruleSex "0" gives 女, and any other value, including empty, gives 男; ruleName goes in
        // full-width parentheses. For example, ruleSex "0" with ruleName "A" yields 缺女（A）. The
        // icon below uses the same "0" test so that text and icon agree.
        ruleText.setText("缺"+(ruleSex.equals("0")?"女":"男")+"（"+ruleName+"）");
        hiddenTag.setVisibility(View.GONE);

        if ("0".equals(ruleSex)){
            GeneralUtils.drawableRight(ruleText,R.drawable.user_woman_icon);
        }else {
            GeneralUtils.drawableRight(ruleText,R.drawable.user_man_icon);
        }
    }

    @Override
    public void onInitializeView(View itemView) {
        rootView = itemView;
        avatarPendant = rootView.findViewById(R.id.rl_head);
        avatar = (CircleImageView) rootView.findViewById(R.id.head_icon);
        levelIcon = (ImageView) rootView.findViewById(R.id.level_icon);
        nameText = (TextView) rootView.findViewById(R.id.name_text);
        signatureText = (TextView) rootView.findViewById(R.id.signature_text);
        dubButton = (ImageView) rootView.findViewById(R.id.dub_button);
        coverImage = (SelectableRoundedImageView) rootView.findViewById(R.id.cover_image);

        ruleText = (TextView) rootView.findViewById(R.id.rule_text);
        hiddenTag = (TextView) rootView.findViewById(R.id.hidden_tag);
        videoNameText = (TextView) rootView.findViewById(R.id.video_name_text);
        remarkText= (TextView) rootView.findViewById(R.id.remark_text);
        joinButton = (ImageView) rootView.findViewById(R.id.join_button);

        // The width is the pixel size of 75dp multiplied by 1.8 and truncated to int, about 135dp.
        // It is set once per holder, not on each bind.
        int coverWith= (int) (DensityUtil.dip2px(rootView.getContext(), 75)*1.8);

        LayoutUtils.setLayoutWidth(coverImage,coverWith);

    }
}

    /**
     * Implemented by the host to play a row's video: it receives videoFilePath, videoName and the
     * row position, and is only called when the path is non-empty.
     */
    public interface DubCallback{

        void onDubClick(String url,String name,int position);

    }
}
