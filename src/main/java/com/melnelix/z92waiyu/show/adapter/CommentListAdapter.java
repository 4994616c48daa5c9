/*
 * Shows a list of comments, each a Map of server fields, in a RecyclerView, with optional header
 * rows placed ahead of them. replaceComments rebuilds mData as headerData followed by the new
 * comments. getItemViewType sends rows whose "type" is TYPE_STAR_COMMENT or TYPE_NO_COMMENT to
 * view types 20 and 21, which wrap the caller-supplied starView and noCommentView; every other row
 * gets an inflated comment ViewHolder. onBindBaseViewHolder fills that holder from the map and
 * wires its clicks, and togglePraise later flips the praise fields in the same map. setStarView
 * and setNoCommentView must be called before rows of those types are created.
 */
package com.melnelix.z92waiyu.show.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.tencent.qcloud.tuicore.R;
import com.melnelix.z92waiyu.base.BasePromptActivity;
import com.melnelix.z92waiyu.base.BaseViewHolder;
import com.melnelix.z92waiyu.base.MyApplication;
import com.melnelix.z92waiyu.base.adapter.RcvBaseAdapter;
import com.melnelix.z92waiyu.base.model.UserInfo;
import com.melnelix.z92waiyu.show.activity.OtherPeopleHomePageActivity;
import com.melnelix.z92waiyu.show.activity.UserDubVideoDetailActivity;
import com.melnelix.z92waiyu.utils.DateUtil;
import com.melnelix.z92waiyu.utils.DensityUtil;
import com.melnelix.z92waiyu.utils.GeneralUtils;
import com.melnelix.z92waiyu.utils.NoRefCopySpan;
import com.melnelix.z92waiyu.utils.SettingUtil;
import com.melnelix.z92waiyu.view.customView.PortraitPendantImageView;
import com.melnelix.z92waiyu.view.popupWind.LoginPopupWindow;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieCompositionFactory;

import listener.DecorateClickListener;

public class CommentListAdapter extends RcvBaseAdapter<Map<String, Object>> {
	/**
	 * Callback for a tap on a comment's reply area, given the row position and comment_id; it
	 * fires only for comments whose status is 0.
	 */
	public interface CommentActionListener {
		void onCommentAction(int position, String commentId);
	}

	public CommentActionListener replyListener;
	/**
	 * Rows that replaceComments puts ahead of the comments in mData; getCommentCount subtracts
	 * their count.
	 */
	public List<Map<String, Object>> headerData;
	public DecorateClickListener longPressListener;
	/**
	 * Each of these two preset views is wrapped as-is by a NormalHolder for types 21 and 20, so
	 * they must be set before such rows appear.
	 */
	public View noCommentView;
	public View starView;

	public CommentListAdapter(Context context, List<Map<String, Object>> datas) {
		super(context, datas);
	}

	// 不计头部数据的评论数量
	public int getCommentCount() {
		if (mData == null) {
			return 0;
		}
		// This assumes the headerData rows still sit at the front of mData, as replaceComments put
		// them. If headerData is changed without calling replaceComments again, the count is off by
		// the size difference.
		return mData.size() - (headerData == null ? 0 : headerData.size());
	}

	/**
	 * Does nothing while mData is null, and data must be non-null for addAll. For example, 2
	 * header rows and 10 comments give 12 rows, and getCommentCount returns 10.
	 */
	public void replaceComments(List<Map<String, Object>> data) {
		if (mData != null) {
			mData.clear();
			if (headerData!=null)
				mData.addAll(headerData);
			mData.addAll(data);
			notifyDataSetChanged();
		}
	}

	public void setHeaderData(List<Map<String, Object>> headerData) {
		this.headerData = headerData;
	}

	public void setStarView(View starView) {
		this.starView = starView;
	}

	public void setNoCommentView(View noCommentView) {
		this.noCommentView = noCommentView;
	}

	public void setLongPressListener(DecorateClickListener longPressListener) {
		this.longPressListener = longPressListener;
	}

	public void setReplyListener(CommentActionListener replyListener) {
		this.replyListener = replyListener;
	}

	@Override
	public int getItemViewType(int position) {
		//处理Header
		if (getHeader() != null && position == 0) return HEADER_TYPE;
		//处理footer
		if (getFooter() != null && position == getItemCount() - 1) return FOOT_TYPE;

		//为了兼容Header
		int pos = position - (getHeader() == null ? 0 : 1);

		// pos drops the adapter header slot, so the "type" lookup reads the right mData row. A row
		// without a matching type falls back to the base adapter's type.
		Map<String, Object> commentMap = mData.get(pos);
		String viewType = "";
		if (commentMap.get("type") != null) {
			viewType = commentMap.get("type").toString();
		}
		if ("TYPE_STAR_COMMENT".equals(viewType)) {
			return 20;
		} else if ("TYPE_NO_COMMENT".equals(viewType)) {
			return 21;
		}
		return super.getItemViewType(position);
	}

	@Override
	public BaseViewHolder onCreateBaseViewHolder(ViewGroup viewGroup, int viewType) {
		// Types 20 and 21 reuse the preset views, and any other type inflates the comment row
		// layout.
		switch (viewType) {
			default:
				return new ViewHolder(viewGroup, 2131493478);
			case 20:
				return new NormalHolder(starView);
			case 21:
				return new NormalHolder(noCommentView);
		}
	}

	/**
	 * position indexes mData, and one is added for the adapter position when a header exists. The
	 * map is toggled even for an off-screen row; the views only while that row is bound to a
	 * comment ViewHolder.
	 */
	public void togglePraise(RecyclerView recyclerView, int position) {
		Map<String, Object> map = mData.get(position);
		if (map == null) {
			return;
		}

		// The (int) casts expect praise_count to be stored as an Integer; any other boxed type
		// throws ClassCastException.
		int praiseCount = (map.get("praise_count") == null ? 0 : (int) map.get("praise_count"));
		String isPraise = (map.get("isPraise") == null ? "0" : map.get("isPraise").toString());

		// Worked case: isPraise "1" with a count of 5 gives 4 and stores "0"; isPraise "0" with a
		// count of 5 gives 6 and stores "1".
		int newCount = "1".equals(isPraise) ? praiseCount - 1 : praiseCount + 1;
		map.put("isPraise", "1".equals(isPraise) ? "0" : "1");
		map.put("praise_count", newCount);

		// Returns null when the row isn't laid out; then only the map changes, and the next bind
		// shows the new state.
		RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(position + (getHeader() == null ? 0 : 1));
		if (viewHolder instanceof ViewHolder) {
			ViewHolder holder = (ViewHolder) viewHolder;
			LottieAnimationView mLottieAnimationView = holder.praiseIcon;
			if (mLottieAnimationView == null) {
				return;
			}

			// This branch tests the old value read before the map was flipped, so "1" means the
			// praise is being removed.
			if ("1".equals(isPraise)) { //已点赞，取消点赞
				holder.praiseIcon.setImageResource(2131558708);
				holder.praiseCountView.setTextColor(GeneralUtils.getColors(2131099949));

				//重置动画
				mLottieAnimationView.setProgress(0f);
				mLottieAnimationView.cancelAnimation();
			} else { //未点赞，点赞
				//播放动画
				try {
					// The asset loads asynchronously; the listener plays it only once the
					// composition arrives, while the image and colour below change at once.
					LottieCompositionFactory.fromAsset(getContext(),  "comment_praise_blue.json")
							.addListener(composition -> CommentListAdapter.playLottieAnimation(mLottieAnimationView, composition));
				} catch (Exception e) {
					e.printStackTrace();
				}

				holder.praiseIcon.setImageResource(2131558709);
				holder.praiseCountView.setTextColor(GeneralUtils.getColors(R.color.mainBlue));
			}

			// Zero hides the count, matching what the bind shows.
			if (newCount == 0) {
				holder.praiseCountView.setVisibility(View.GONE);
			} else {
				holder.praiseCountView.setText(String.valueOf(newCount));
				holder.praiseCountView.setVisibility(View.VISIBLE);
			}
		}
	}

	public static void playLottieAnimation(LottieAnimationView animationView, LottieComposition composition) {
		if (composition != null) {
			// Cancelling first stops a running animation before the new composition replaces it.
			animationView.cancelAnimation();
			animationView.setComposition(composition);
			animationView.playAnimation();
		}
	}

	@Override
	public void onBindBaseViewHolder(BaseViewHolder baseViewHolder, int position) {
		if (baseViewHolder instanceof ViewHolder) {
			ViewHolder holder = (ViewHolder) baseViewHolder;
			Map<String, Object> data = mData.get(position);
			String avatar = (data.get("headPicture") == null ? "" : data.get("headPicture").toString());
			// A missing create_time becomes epoch 0; a non-numeric value throws
			// NumberFormatException.
			long time = Long.parseLong(data.get("create_time") == null ? "0" : data.get("create_time").toString());
			String content = (data.get("comment_text") == null ? "" : data.get("comment_text").toString());
			String nickname = (data.get("userName") == null ? "" : data.get("userName").toString());
			String replyNickname = (data.get("reply_user_name") == null ? "" : data.get("reply_user_name").toString());
			String replyId = (data.get("reply_user_id") == null ? "" : data.get("reply_user_id").toString());
			String userId = (data.get("user_id") == null ? "" : data.get("user_id").toString());
			String commentId = (data.get("comment_id") == null ? "" : data.get("comment_id").toString());
			String isPraise = (data.get("isPraise") == null ? "0" : data.get("isPraise").toString());
			// The comment_status and topIden casts expect Integer values, as with praise_count.
			int praiseCount = (data.get("praise_count") == null ? 0 : (int) data.get("praise_count"));
			int commentStatus = (data.get("comment_status") == null ? 0 : (int) data.get("comment_status"));
			int topFlag = data.get("topIden") == null ? 0 : (int) data.get("topIden");
			String vipPath = (data.get("levelIcon") == null ? "" : data.get("levelIcon").toString());
			String sex = (data.get("sex") == null ? "1" : data.get("sex").toString());
			String pendant = (data.get("faceSurround") == null ? "" : data.get("faceSurround").toString());

			holder.nameView.setText(nickname);
			holder.timeView.setText(DateUtil.format(new Date(time)));
			// Only sex "1" (also the default when missing) picks the first end drawable; any other
			// value picks the second.
			if (sex.equals("1")){
				GeneralUtils.drawableRight(holder.nameView, 2131558739);
			}else{
				GeneralUtils.drawableRight(holder.nameView, 2131558737);
			}

			// INVISIBLE rather than GONE keeps the badge's space, so the row layout doesn't shift.
			if (topFlag == 1) holder.topBadgeView.setVisibility(View.VISIBLE);
			else
				holder.topBadgeView.setVisibility(View.INVISIBLE);

			// 处理评论违规的情况
			if (commentStatus == 2) {
				// Status 2 draws the text in a padded box of 8dp sides and 5dp top and bottom,
				// with an end icon and an appended rules link.
				int padding = DensityUtil.dip2px(getContext(), 8f);
				int vPadding = DensityUtil.dip2px(getContext(), 5f);
				holder.contentView.setPadding(padding, vPadding, padding, vPadding);
				holder.contentView.setBackgroundResource(2131231016);
				GeneralUtils.drawableRight(holder.contentView, 2131558601);

				String text = content + " 了解规则";
				SpannableString builder = new SpannableString(text);
				// Every occurrence of the phrase gets the link, including any that appear in the
				// comment text itself.
				Matcher matcher = Pattern.compile("了解规则").matcher(builder);
				while (matcher.find()) {
					int start = matcher.start();
					int end = matcher.end();

					builder.setSpan(new NoRefCopySpan() {
						@Override
						public void onClick(View view) {
							BasePromptActivity.start(getContext(), 2131493501, "违规评论规则说明");
						}

						@Override
						public void updateDrawState(TextPaint textPaint) {
							super.updateDrawState(textPaint);
							textPaint.setColor(GeneralUtils.getColors(R.color.mainBlue));
							textPaint.setUnderlineText(false);
						}
					}, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}

				// Without LinkMovementMethod the ClickableSpan would receive no taps.
				holder.contentView.setMovementMethod(LinkMovementMethod.getInstance());
				holder.contentView.setText(builder);
			} else {
				// Holders are reused, so padding, background and drawables left by a status-2 row
				// are cleared here.
				holder.contentView.setPadding(0, 0, 0, 0);
				holder.contentView.setBackgroundColor(Color.TRANSPARENT);
				holder.contentView.setCompoundDrawables(null, null, null, null);
				// A reply shows as "回复", then the replied user's nickname as a link to their home
				// page via replyId, then ":" and the content.
				if (!"".equals(replyNickname)) {
					SpannableString nicknameBuilder = new SpannableString(replyNickname);
					nicknameBuilder.setSpan(new NoRefCopySpan() {
						@Override
						public void onClick(View widget) {
							getContext().startActivity(OtherPeopleHomePageActivity.buildIntent(getContext(), replyId,
									SettingUtil.getUserId()));
						}

						@Override
						public void updateDrawState(TextPaint ds) {
							super.updateDrawState(ds);
							ds.setColor(GeneralUtils.getColors(R.color.mainBlue));
						}
					}, 0, replyNickname.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					// The text is cleared first because append would otherwise add to what a
					// reused holder already shows.
					holder.contentView.setText("");
					holder.contentView.append("回复");
					holder.contentView.append(nicknameBuilder);
					holder.contentView.append(":" + content);
					holder.contentView.setMovementMethod(LinkMovementMethod.getInstance());
					holder.contentView.setOnClickListener(v -> onReplyTextClick(commentStatus, position, v));
				} else {
					holder.contentView.setText(content);
					holder.contentView.setOnClickListener(v -> onReplyTextClick(commentStatus, position, v));
				}
			}
			// The avatar view gets the head picture, the level icon and the pendant frame in one
			// call.
			ViewHolder.getAvatarView(holder).loadAllImagesNoScheme(avatar, vipPath, pendant);
			if (praiseCount == 0) {
				holder.praiseCountView.setVisibility(View.GONE);
			} else {
				holder.praiseCountView.setText(String.valueOf(praiseCount));
				holder.praiseCountView.setVisibility(View.VISIBLE);
			}
			if ("1".equals(isPraise)) {
				holder.praiseIcon.setImageResource(2131558709);
				holder.praiseCountView.setTextColor(GeneralUtils.getColors(R.color.mainBlue));
			} else {
				holder.praiseIcon.setImageResource(2131558708);
				holder.praiseCountView.setTextColor(GeneralUtils.getColors(2131099949));
			}
			// Listeners are rebound on every bind because holders are reused. Each lambda captures
			// this row's status and position.
			if (replyListener != null) {
				// replyListener is read at bind time, so it must be set before rows bind for reply
				// taps to work.
				holder.replyContainer.setOnClickListener(v -> onReplyAreaClick(commentStatus, position, commentId, v));
			}
			holder.itemView.setOnClickListener(v -> onItemClick(commentStatus, position, v));
			ViewHolder.getAvatarView(holder).setOnClickListener(v -> openUserHomePage(userId, v));
			if (longPressListener != null) {
				holder.itemView.setOnLongClickListener(v -> onItemLongClick(commentStatus, userId, commentId, position, v));
			}
		}
	}

	private void onReplyTextClick(int commentStatus, int position, View v) {
		handleCommentReply(commentStatus, position, v);
	}

	private void onReplyAreaClick(int commentStatus, int position, String commentId, View v) {
		if (commentStatus == 0) {
			replyListener.onCommentAction(position, commentId);
		}
	}

	private void onItemClick(int commentStatus, int position, View v) {
		handleCommentReply(commentStatus, position, v);
	}

	/**
	 * Returns true so the long press is consumed for every status, even when the listener isn't
	 * called.
	 */
	private boolean onItemLongClick(int commentStatus, String userId, String commentId, int position, View v) {
		if (commentStatus == 0) {
			longPressListener.onClick(userId, commentId, position);
		}
		return true;
	}

	public final void handleCommentReply(int commentStatus, int position, View v) {
		// Guards against a stale position captured by a click lambda after mData has shrunk.
		if (position >= mData.size()) return;

		if (commentStatus == 0) {
			UserInfo userinfo = SettingUtil.getUserInfo(MyApplication.getContext());
			// An empty or null user id counts as logged out and shows the login popup anchored at
			// the tapped view.
			if (userinfo.getUserid() != null && !"".equals(userinfo.getUserid())) {

				Map<String, Object> item = mData.get(position);

				String replyUserId = (item.get("user_id") == null ? "" : item.get("user_id").toString());
				String replyUserName = (item.get("userName") == null ? "" : item.get("userName").toString());

				((UserDubVideoDetailActivity) getContext()).showCommentDialog(replyUserId, replyUserName);
			} else {
				new LoginPopupWindow(getContext()).show(v);
			}
		}
	}

	private void openUserHomePage(String userId, View v) {
		String loginUserID = SettingUtil.getUserId();
		// The page is built from the row's user id and the logged-in user's id.
		Intent i = OtherPeopleHomePageActivity.buildIntent(getContext(), userId, loginUserID);
		getContext().startActivity(i);
	}

	/**
	 * Holds a ready-made view and looks up no children.
	 */
	public static class NormalHolder extends BaseViewHolder {

		public NormalHolder(View itemView) {
			super(itemView);
		}

		@Override
		public void onInitializeView(View itemView) {

		}
	}


	public static class ViewHolder extends BaseViewHolder {
		public View itemView;
		public PortraitPendantImageView avatarView;
		public TextView nameView;
		public TextView topBadgeView;
		public TextView contentView;
		public TextView timeView;
		public TextView praiseCountView;
		public LottieAnimationView praiseIcon;
		public LinearLayout replyContainer;

		public ViewHolder(ViewGroup v, int layout) {
			super(v, layout);
		}

		/**
		 * Child views are found once per holder, so each bind only sets values.
		 */
		@Override
		public void onInitializeView(View v) {
			itemView = v;
			avatarView = v.findViewById(2131297707);
			nameView = v.findViewById(2131298337);
			timeView = v.findViewById(2131298526);
			praiseCountView = v.findViewById(2131298518);
			praiseIcon = v.findViewById(2131297145);
			replyContainer = v.findViewById(2131297416);
			contentView = v.findViewById(2131298150);
			topBadgeView = v.findViewById(2131298488);
		}

		public static PortraitPendantImageView getAvatarView(ViewHolder holder) {
			return holder.avatarView;
		}
	}

}
