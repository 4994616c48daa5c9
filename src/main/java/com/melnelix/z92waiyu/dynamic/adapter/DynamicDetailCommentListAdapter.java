/*
 * Binds comment records, each a map of string keys, into rows showing the author's avatar with
 * pendant, name, formatted time and text. A reply instead puts a fixed prefix before the text,
 * followed by a tappable blue name of the replied-to user. onBindBaseViewHolder reads every field
 * with a default for a missing key and fills the views that CommentViewHolder looks up once. It
 * also wires the taps: the row opens the hosting activity's comment entry for a logged-in user, or
 * a login popup otherwise. The avatar and the reply name open a profile page, and a long press
 * forwards the comment to an optional OnCommentLongClickListener.
 */
package com.melnelix.z92waiyu.dynamic.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tencent.qcloud.tuicore.R;
import com.melnelix.z92waiyu.base.BaseViewHolder;
import com.melnelix.z92waiyu.base.adapter.RcvBaseAdapter;
import com.melnelix.z92waiyu.dynamic.activity.DynamicDetailActivity;
import com.melnelix.z92waiyu.show.activity.OtherPeopleHomePageActivity;
import com.melnelix.z92waiyu.utils.DateUtil;
import com.melnelix.z92waiyu.utils.GeneralUtils;
import com.melnelix.z92waiyu.utils.GlobalUtil;
import com.melnelix.z92waiyu.utils.NoRefCopySpan;
import com.melnelix.z92waiyu.utils.SettingUtil;
import com.melnelix.z92waiyu.view.customView.PortraitPendantImageView;
import com.melnelix.z92waiyu.view.popupWind.LoginPopupWindow;

import java.util.List;
import java.util.Map;

public class DynamicDetailCommentListAdapter extends RcvBaseAdapter<Map<String, Object>> {

    /**
     * This field is read at bind time, so it must be set before rows are bound for the long press
     * to be attached. While it is null, rows get no long-press handler.
     */
    public OnCommentLongClickListener commentListener;

    public DynamicDetailCommentListAdapter(Context context, List<Map<String, Object>> list) {
        super(context, list);
    }

    /**
     * Static accessor that returns the adapter's listener field, which may be null.
     */
    public static OnCommentLongClickListener getCommentListener(DynamicDetailCommentListAdapter adapter) {
        return adapter.commentListener;
    }

    public void setCommentListener(OnCommentLongClickListener listener) {
        commentListener = listener;
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        return new CommentViewHolder(parent, com.melnelix.z92waiyu.R.layout.item_dynamic_detail_comment_view_rcv);
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder holder, final int position) {
        if (holder instanceof CommentViewHolder) {
            final CommentViewHolder commentHolder = (CommentViewHolder) holder;
            Map map = mData.get(position);
            String headPicture = map.get("headPicture") == null ? "" : map.get("headPicture").toString();
            // A missing createTime becomes "0" and so time 0. A value that is not a whole number
            // makes Long.parseLong throw NumberFormatException and aborts the bind.
            long createTime = Long.parseLong(map.get("createTime") == null ? "0" : map.get("createTime").toString());
            String commentContent = map.get("content") == null ? "" : map.get("content").toString();
            String userName = map.get("userName") == null ? "" : map.get("userName").toString();
            String replyUserName = map.get("replyUserName") == null ? "" : map.get("replyUserName").toString();
            final String replyUserId = map.get("replyUserId") == null ? "" : map.get("replyUserId").toString();

            // The record's createId is the comment author's id, used for the profile link, the
            // reply entry and the long-press callback.
            final String authorId = map.get("createId") == null ? "" : map.get("createId").toString();
            final String commentId = map.get("commentId") == null ? "" : map.get("commentId").toString();
            String faceSurround = map.get("faceSurround") == null ? "" : map.get("faceSurround").toString();
            final String authorName = userName;
            CommentViewHolder.getNameView(commentHolder).setText(userName);
            CommentViewHolder.getTimeView(commentHolder).setText(DateUtil.formatToEn(createTime));

            // Only a non-empty replyUserName switches to the styled reply form; a missing key
            // yields "" and takes the plain branch.
            if (!"".equals(replyUserName)) {
                SpannableString spannableString = new SpannableString(replyUserName);
                // The span covers the whole name, from index 0 to its length. EXCLUSIVE_EXCLUSIVE
                // keeps the text appended right after it from taking on the color or the tap.
                spannableString.setSpan(new NoRefCopySpan() {
                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setColor(GeneralUtils.getColors(R.color.mainBlue));
                    }

                    @Override
                    public void onClick(View widget) {
                        // Opens the replied-to user's profile, passing the logged-in user's id as
                        // the second argument.
                        getContext().startActivity(OtherPeopleHomePageActivity.buildIntent(getContext(),
                                replyUserId, SettingUtil.getUserId()));
                    }
                }, 0, replyUserName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                // The text is cleared first because the holder is recycled and the following calls
                // append to whatever text it already holds. For replyUserName "Ann" and content
                // "hi", the result is the fixed prefix, then "Ann" in mainBlue, then ":hi".
                CommentViewHolder.getContentView(commentHolder).setText("");
                CommentViewHolder.getContentView(commentHolder).append("回复");
                CommentViewHolder.getContentView(commentHolder).append(spannableString);
                CommentViewHolder.getContentView(commentHolder).append(":" + commentContent);
                // Without LinkMovementMethod the TextView does not pass taps to the span, so the
                // name would be colored but not clickable.
                CommentViewHolder.getContentView(commentHolder).setMovementMethod(LinkMovementMethod.getInstance());
            } else {
                CommentViewHolder.getContentView(commentHolder).setText(commentContent);
            }

            // The stored headPicture is a path appended to a fixed media host; an empty value
            // loads the bare host.
            GlobalUtil.imageLoad(CommentViewHolder.getAvatarView(commentHolder).getIvHeadPic(), "https://media.example" + headPicture);
            CommentViewHolder.getAvatarView(commentHolder).loadPortraitPendantImg(faceSurround);

            CommentViewHolder.getRootView(commentHolder).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A non-empty token marks a logged-in user. getContext() must be a
                    // DynamicDetailActivity for this cast, and that activity receives true along
                    // with the comment author's id and name.
                    if (!TextUtils.isEmpty(SettingUtil.getUserToken())) {
                        ((DynamicDetailActivity) getContext()).onCommentEntryClick(true, authorId, authorName);
                    } else {
                        new LoginPopupWindow(getContext()).show(v);
                    }
                }
            });

            CommentViewHolder.getAvatarView(commentHolder).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getContext().startActivity(OtherPeopleHomePageActivity.buildIntent(getContext(),
                            authorId, SettingUtil.getUserId()));
                }
            });

            // The listener is attached only when one exists at bind time. Returning true consumes
            // the press, so the row's ordinary click does not also fire.
            if (commentListener != null) {
                CommentViewHolder.getRootView(commentHolder).setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        commentListener.onCommentLongClick(position, commentId, authorId);
                        return true;
                    }
                });
            }
        }
    }

    /**
     * Caches the row's child views once per inflated item so that binding does not repeat
     * findViewById; the static getters just return those fields.
     */
    public static class CommentViewHolder extends BaseViewHolder {
        public View rootView;
        public PortraitPendantImageView avatarView;
        public TextView nameView;
        public TextView timeView;
        public TextView contentView;

        public CommentViewHolder(ViewGroup parent, int layoutId) {
            super(parent, layoutId);
        }

        @Override
        public void onInitializeView(View itemView) {
            rootView = itemView;
            avatarView = (PortraitPendantImageView) itemView.findViewById(com.melnelix.z92waiyu.R.id.avatar_item_dynamic_detail_comment_view);
            nameView = (TextView) itemView.findViewById(com.melnelix.z92waiyu.R.id.name_item_dynamic_detail_comment_view);
            timeView = (TextView) itemView.findViewById(com.melnelix.z92waiyu.R.id.time_item_dynamic_detail_comment_view);
            contentView = (TextView) itemView.findViewById(com.melnelix.z92waiyu.R.id.content_item_dynamic_detail_comment_view);
        }

        public static PortraitPendantImageView getAvatarView(CommentViewHolder holder) {
            return holder.avatarView;
        }

        public static View getRootView(CommentViewHolder holder) {
            return holder.rootView;
        }

        public static TextView getContentView(CommentViewHolder holder) {
            return holder.contentView;
        }

        public static TextView getNameView(CommentViewHolder holder) {
            return holder.nameView;
        }

        public static TextView getTimeView(CommentViewHolder holder) {
            return holder.timeView;
        }
    }

    /**
     * Receives the bound adapter position, the comment's commentId and its author's createId; each
     * id is "" when missing from the record.
     */
    public interface OnCommentLongClickListener {
        void onCommentLongClick(int position, String commentId, String userId);
    }

}
