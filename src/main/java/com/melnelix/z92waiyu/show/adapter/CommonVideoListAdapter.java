/*
 * Binds a list of string-keyed maps into clickable cards that show a cover image and a title.
 * Tapping a card opens a detail screen chosen by the item's type field. Each view holder sizes its
 * cover from the display width once, when it is created, so binding only fills in text, image and
 * click handling for the map at the given position.
 */
package com.melnelix.z92waiyu.show.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.joooonho.SelectableRoundedImageView;
import com.melnelix.z92waiyu.base.BaseViewHolder;
import com.melnelix.z92waiyu.base.adapter.RcvBaseAdapter;
import com.melnelix.z92waiyu.show.activity.SpecialVideoActivity;
import com.melnelix.z92waiyu.show.activity.VideoDetailActivity;
import com.melnelix.z92waiyu.utils.DensityUtil;
import com.melnelix.z92waiyu.utils.GlobalUtil;
import com.melnelix.z92waiyu.utils.LayoutUtils;

import java.util.List;
import java.util.Map;

public class CommonVideoListAdapter extends RcvBaseAdapter<Map<String, Object>> {

	public CommonVideoListAdapter(Context context, List<Map<String, Object>> datas) {
		super(context, datas);
	}

	@Override
	public BaseViewHolder onCreateBaseViewHolder(ViewGroup viewGroup, int viewType) {
		return new ViewHolder(viewGroup, 2131493291);
	}

	@Override
	public void onBindBaseViewHolder(BaseViewHolder baseViewHolder, int position) {
		ViewHolder holder = (ViewHolder) baseViewHolder;

		Map<String, Object> data = mData.get(position);
		// Missing keys become empty strings, so setText and the image path never receive null;
		// non-string values are converted with toString.
		String name = (data.get("name") == null ? "" : data.get("name").toString());
		String id = (data.get("id") == null ? "" : data.get("id").toString());
		String coverPath = (data.get("coverPath") == null ? "" : data.get("coverPath").toString());
		String type = (data.get("type") == null ? "" : data.get("type").toString());

		holder.titleView.setText(name);

		// coverPath is appended to a fixed host, so an empty path requests the host root.
		GlobalUtil.imageLoad(holder.coverView, "https://media.dubbing-app.example" + coverPath);
		holder.itemView.setOnClickListener(v -> {
			openContentDetail(type, id, v);
		});
	}

	private void openContentDetail(String type, String id, View v) {
		// Only "video" and "set" open a screen; any other type, including an empty one, makes the
		// tap do nothing.
		if ("video".equals(type)) {
			VideoDetailActivity.startVideoDetail(getContext(), id);
		} else if ("set".equals(type)) {
			Intent i = SpecialVideoActivity.createIntent(getContext(), id);
			getContext().startActivity(i);
		}
	}


	public static class ViewHolder extends BaseViewHolder {
		public View itemView;
		public SelectableRoundedImageView coverView;
		public TextView titleView;

		public ViewHolder(ViewGroup v, int layout) {
			super(v, layout);
		}

		@Override
		public void onInitializeView(View v) {
			itemView = v;
			coverView = v.findViewById(2131297079);
			titleView = itemView.findViewById(2131298337);

			int width = DensityUtil.getDisplayWidth(itemView.getContext());
			int maxHeight = width / 2;
			int padding = DensityUtil.dip2px(itemView.getContext(), 21);
			// Example: a display 1080 px wide gives maxHeight 540; if 21 dp is 63 px, the height
			// is (540 - 63) / 1.8, which truncates to 265.
			int height = (int) ((maxHeight - padding) / 1.8);
			LayoutUtils.setLayoutHeight(coverView, height);
		}
	}
}
