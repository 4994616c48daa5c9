/*
 * Shows the comments on a piece of music, with one string-keyed map from mData behind each row,
 * and shows a single placeholder row when that list is empty. Binding copies each map's fields
 * into the row and builds a reply prefix with a clickable name. It also wires taps to the two
 * optional listeners, the login check and the user home page, and the listeners are attached only
 * if they are set before a row is bound. togglePraise flips the stored praise flag and count in
 * the same map that binding reads, then repaints the row only when it is on screen, playing a
 * Lottie animation when a praise is added.
 */
package com.melnelix.z92waiyu.music.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.just.agentweb.R;
import com.melnelix.z92waiyu.base.BaseViewHolder;
import com.melnelix.z92waiyu.base.adapter.RcvBaseAdapter;
import com.melnelix.z92waiyu.base.model.UserInfo;
import com.melnelix.z92waiyu.music.activity.MusicMainActivity;
import com.melnelix.z92waiyu.show.activity.OtherPeopleHomePageActivity;
import com.melnelix.z92waiyu.utils.DateUtil;
import com.melnelix.z92waiyu.utils.GeneralUtils;
import com.melnelix.z92waiyu.utils.NoRefCopySpan;
import com.melnelix.z92waiyu.utils.SettingUtil;
import com.melnelix.z92waiyu.view.customView.PortraitPendantImageView;
import com.melnelix.z92waiyu.view.popupWind.LoginPopupWindow;

import java.util.Date;
import java.util.Map;

import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieCompositionFactory;

public class MusicCommentRcvAdapter extends RcvBaseAdapter<Map<String, Object>> {
    /**
     * Used to start activities and read resources. replyToComment also casts it to
     * MusicMainActivity, so it must be that activity whenever a logged-in user taps a row.
     */
    public Context context;
    /**
     * Optional and checked at bind time, so rows bound while it is null get no reply-area handler
     * until they are bound again.
     */
    public CommentClickListener clickListener;
    /**
     * Same rule as clickListener, for long presses on the whole row.
     */
    public CommentLongClickListener longClickListener;

    public MusicCommentRcvAdapter(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        // Type 1 gets the placeholder layout; type 2 and any other value get the comment-row
        // layout, so an unknown type still binds as a comment.
        BaseViewHolder baseViewHolder;
        //1：无数据提示，2：普通评论条目
        if (viewType == 1) {
            baseViewHolder = new NoViewHolder(parent, 2131493557);
        } else if (viewType == 2) {
            baseViewHolder = new ViewHolder(parent, 2131493405);
        } else {
            baseViewHolder = new ViewHolder(parent, 2131493405);
        }
        return baseViewHolder;
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder holder, int position) {
        // The placeholder row has no data to bind.
        if (holder instanceof NoViewHolder) {
        } else if (holder instanceof ViewHolder) {
            ViewHolder viewHolder = (ViewHolder) holder;
            // Reached only with non-empty data, because position 0 of an empty list gets type 1
            // and so a NoViewHolder.
            Map comment = mData.get(position);
            String content = comment.get("content") == null ? "" : comment.get("content").toString();
            String userName = comment.get("userName") == null ? "" : comment.get("userName").toString();
            // A missing isPraise counts as 1, the un-praised state. A present value must be an
            // Integer, since it is cast directly.
            int isPraise = comment.get("isPraise") == null ? 1 : (int) comment.get("isPraise");
            int praiseCount = comment.get("praiseCount") == null ? 0 : (int) comment.get("praiseCount");
            String avatarUrl = comment.get("headPicture") == null ? "" : comment.get("headPicture").toString();
            String levelIconUrl = comment.get("levelIcon") == null ? "" : comment.get("levelIcon").toString();
            // The value is parsed from its string form, so a number or a numeric string both work.
            // A missing value gives 0, the epoch, and a non-numeric string throws
            // NumberFormatException.
            long createTime = Long.parseLong(comment.get("createTime") == null ? "0" : comment.get("createTime").toString());
            String replyName = comment.get("replyUserName") == null ? "" : comment.get("replyUserName").toString();
            String replyId = comment.get("replyUserId") == null ? "" : comment.get("replyUserId").toString();
            String userId = comment.get("userId") == null ? "" : comment.get("userId").toString();
            String commentId = comment.get("commentId") == null ? "" : comment.get("commentId").toString();
            String topStyleUrl = comment.get("faceSurround") == null ? "" : comment.get("faceSurround").toString();
            viewHolder.commentUserNameText.setText(userName);
            viewHolder.timeText.setText(DateUtil.format(new Date(createTime)));
            String replayTip = "回复";
            // A reply shows the prefix, the replied user's name, a full-width colon and the
            // content. For example, name "Ann" and content "hi" give 回复Ann：hi, with only Ann
            // clickable and drawn in the main blue.
            if (!"".equals(replyName)) {
                SpannableString replyCollegeSpan = new SpannableString(replyName);
                // The span covers the whole name, from 0 to its length. Its click opens the
                // replied user's home page and passes the current user id read from the stored
                // user info.
                replyCollegeSpan.setSpan(new NoRefCopySpan() {
                    @Override
                    public void onClick(View widget) {
                        //点击用户名称进入个人主页
                        context.startActivity(OtherPeopleHomePageActivity.buildIntent(
                                context,
                                replyId,
                                SettingUtil.getUserInfo(context).getUserid())
                        );
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        // The parent's draw state is applied first, so only the colour is replaced
                        // afterwards.
                        super.updateDrawState(ds);
                        ds.setColor(GeneralUtils.getColors(com.tencent.qcloud.tuicore.R.color.mainBlue));
                    }
                }, 0, replyName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                // Rows are recycled, so the text is cleared before appending; without this, each
                // bind would add to the text of the row's previous binding.
                viewHolder.contentText.setText("");
                viewHolder.contentText.append(replayTip);
                viewHolder.contentText.append(replyCollegeSpan);
                viewHolder.contentText.append("：");
                viewHolder.contentText.append(content);
            } else {
                viewHolder.contentText.setText(content);
            }
            // Loads the portrait, its level icon and its surrounding frame in one call.
            viewHolder.getAvatar().loadAllImagesNoScheme(avatarUrl, levelIconUrl, topStyleUrl);

            // A zero count hides the number instead of showing 0.
            if (praiseCount == 0) {
                viewHolder.praiseCountText.setVisibility(View.GONE);
            } else {
                viewHolder.praiseCountText.setText(String.valueOf(praiseCount));
                viewHolder.praiseCountText.setVisibility(View.VISIBLE);
            }
            // 0 means praised and gives the praised icon with white count text. Any other value,
            // including the missing default, gives the un-praised icon and colour.
            if (isPraise == 0) {
                viewHolder.praiseAnimation.setImageResource(2131558632);
                viewHolder.praiseCountText.setTextColor(context.getResources().getColor(R.color.white));
            } else {
                viewHolder.praiseAnimation.setImageResource(2131558631);
                viewHolder.praiseCountText.setTextColor(context.getResources().getColor(2131099949));
            }
            if (clickListener != null) {
                // Passes the position and comment id captured at bind time to the listener.
                viewHolder.replyArea.setOnClickListener(v -> onReplyClick(position, commentId, v));
            }
            // Row taps always go to replyToComment, whether or not any listener is set.
            viewHolder.itemView.setOnClickListener(v -> replyToComment(comment, v));
            viewHolder.getAvatar().setOnClickListener(v -> openUserHomePage(userId, v));
            if (longClickListener != null) {
                viewHolder.itemView.setOnLongClickListener(v -> onOwnCommentLongClick(userId, position, commentId, v));
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Only an empty list gets the placeholder type. Because getItemCount returns 1 for empty
        // data, the list then shows exactly one placeholder row.
        if (getData().size() == 0 && position == 0) {
            return 1;
        } else {
            return 2;
        }
    }

    @Override
    public int getItemCount() {
        //无数据时保留一个条目用于显示提示
        return getData().size() == 0 ? 1 : getData().size();
    }

    /**
     * Here the viewer's id comes from SettingUtil.getUserId(), while the reply-name span reads it
     * from the stored user info.
     */
    private void openUserHomePage(String userId, View v) {
        //进入用户个人主页
        context.startActivity(OtherPeopleHomePageActivity.buildIntent(
                context,
                userId,
                SettingUtil.getUserId())
        );
    }

    private void onReplyClick(int position, String commentId, View v) {
        clickListener.onCommentClick(position, commentId);
    }

    /**
     * Always returns true, so the long press is consumed and no click follows it, even for other
     * users' comments, where the listener is not called.
     */
    private boolean onOwnCommentLongClick(String userId, int position, String commentId, View v) {
        //只有自己的评论才回调长按监听
        if (userId.equals(SettingUtil.getUserId())) {
            longClickListener.onCommentLongClick(position, commentId);
        }
        return true;
    }

    private void replyToComment(Map comment, View v) {
        UserInfo userInfo = SettingUtil.getUserInfo(context);
        // Logged in means the stored user id is non-null and non-empty. Otherwise the login popup
        // is shown, anchored at the tapped view, and no reply dialog opens.
        boolean isLogin = userInfo.getUserid() != null && !("".equals(userInfo.getUserid()));
        if (!isLogin) {
            new LoginPopupWindow(context).show(v);
            return;
        }
        // Reads the fields from the map again at tap time, so changes made to the map after
        // binding are picked up before they go to MusicMainActivity's reply dialog.
        String userId = comment.get("userId") == null ? "" : comment.get("userId").toString();
        String userName = comment.get("userName") == null ? "" : comment.get("userName").toString();
        ((MusicMainActivity) context).showReplyCommentDialog(true, userId, userName);
    }

    public void setClickListener(CommentClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setLongClickListener(CommentLongClickListener longClickListener) {
        this.longClickListener = longClickListener;
    }

    /**
     * Placeholder row for an empty list. Its layout carries all of its content, so no views are
     * looked up.
     */
    public static class NoViewHolder extends BaseViewHolder {

        public NoViewHolder(ViewGroup parent, int itemLayoutId) {
            super(parent, itemLayoutId);
        }

        @Override
        public void onInitializeView(View rootView) {
        }
    }


    /**
     * Holds the views of one comment row, looked up in onInitializeView from the given root view.
     */
    public static class ViewHolder extends BaseViewHolder {

        public View rootView;
        public PortraitPendantImageView avatar;
        public TextView commentUserNameText;
        public TextView timeText;
        public TextView dateText;
        public TextView contentText;
        public TextView praiseCountText;
        public LottieAnimationView praiseAnimation;
        public LinearLayout replyArea;

        public ViewHolder(ViewGroup parent, int itemLayoutId) {
            super(parent, itemLayoutId);
        }

        @Override
        public void onInitializeView(View rootView) {
            this.rootView = rootView;
            avatar = this.rootView.findViewById(2131297707);
            commentUserNameText = this.rootView.findViewById(2131298337);
            timeText = this.rootView.findViewById(2131298526);
            dateText = this.rootView.findViewById(2131298412);
            praiseCountText = this.rootView.findViewById(2131298518);
            praiseAnimation = this.rootView.findViewById(2131297145);
            replyArea = this.rootView.findViewById(2131297416);
            contentText = this.rootView.findViewById(2131298150);
        }

        public PortraitPendantImageView getAvatar() {
            return avatar;
        }
    }


    /**
     * Receives taps on a row's reply area, with the bound position and comment id.
     */
    public interface CommentClickListener {
        void onCommentClick(int position, String commentId);
    }

    /**
     * Receives long presses, but only on the current user's own comments.
     */
    public interface CommentLongClickListener {
        void onCommentLongClick(int position, String commentId);
    }

    /**
     * 切换点赞状态
     */
    public void togglePraise(RecyclerView recyclerView, int position) {
        // The position must be inside mData, because get runs before the null check; only a null
        // entry returns early.
        Map<String, Object> comment = mData.get(position);
        if (comment == null) {
            return;
        }
        // Uses the same defaults as binding: a missing count is 0 and a missing flag is 1, the
        // un-praised state.
        int praiseCount = comment.get("praiseCount") == null ? 0 : (int) comment.get("praiseCount");
        int isPraiseLocal = comment.get("isPraise") == null ? 1 : (int) comment.get("isPraise");
        // Already praised: un-praise and decrement, e.g. 0 and 5 become 1 and 4. Not yet
        // praised: praise and increment, e.g. 1 and 4 become 0 and 5. The stored state is
        // updated even when the row is not on screen.
        if (isPraiseLocal == 0) {
            isPraiseLocal = 1;
            praiseCount--;
        } else {
            isPraiseLocal = 0;
            praiseCount++;
        }
        // Writes the new values into the same map that onBindBaseViewHolder reads, so a later
        // rebind agrees with them.
        comment.put("isPraise", isPraiseLocal);
        comment.put("praiseCount", praiseCount);
        // Returns null for rows that are not laid out; null fails the instanceof check below and
        // skips all view work.
        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(position);
        //如果不是当前显示的itemView，不需要执行点赞动画
        if (holder instanceof ViewHolder) {
            ViewHolder viewHolder = (ViewHolder) holder;
            LottieAnimationView animView = viewHolder.praiseAnimation;
            // A row without the animation view stops here, and its count text is left unchanged as
            // well.
            if (animView == null) {
                return;
            }
            // Now un-praised: the static unpraised icon and colour are restored.
            if (isPraiseLocal == 1) {
                viewHolder.praiseAnimation.setImageResource(2131558631);
                viewHolder.praiseCountText.setTextColor(context.getResources().getColor(2131099949));
                // Resetting progress and cancelling stops any praise animation still running on
                // this view.
                animView.setProgress(0f);
                animView.cancelAnimation();
            } else {
                // Now praised: the animation file is loaded and played asynchronously.
                // A load failure is only printed. The static praised icon and colour below are
                // still applied.
                try {
                    // The composition arrives through a listener, possibly after this method has
                    // returned; playLottieComposition then puts it into this view.
                    LottieCompositionFactory.fromAsset(getContext(), "comment_praise_white.json")
                            .addListener(composition -> playLottieComposition(animView, composition));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                viewHolder.praiseAnimation.setImageResource(2131558632);
                viewHolder.praiseCountText.setTextColor(context.getResources().getColor(R.color.white));
            }
            // Same visibility rule as binding. For example, un-praising a count of 1 gives 0 and
            // hides the number.
            if (praiseCount == 0) {
                viewHolder.praiseCountText.setVisibility(View.GONE);
            } else {
                viewHolder.praiseCountText.setText(String.valueOf(praiseCount));
                viewHolder.praiseCountText.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Ignores a null composition. Otherwise it cancels any running animation before setting and
     * playing the new one, so repeated praises restart from the start.
     */
    public static void playLottieComposition(LottieAnimationView animView, LottieComposition composition) {
        if (composition != null) {
            animView.cancelAnimation();
            animView.setComposition(composition);
            animView.playAnimation();
        }
    }

}
