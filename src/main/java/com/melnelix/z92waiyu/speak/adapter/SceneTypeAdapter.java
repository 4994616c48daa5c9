/*
 * Binds a list of scene maps to rows that show a title and an image, loaded from a fixed media
 * host followed by the row's "file_path" value. Tapping a row checks the stored user token. With a
 * non-empty token it opens ThemeTypeActivity for the row's "scene_id"; otherwise it shows a toast
 * and a login popup anchored at the tapped view. Row height is set once per holder in
 * onInitializeView, not on every bind.
 */
package com.melnelix.z92waiyu.speak.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.joooonho.SelectableRoundedImageView;
import com.melnelix.z92waiyu.R;
import com.melnelix.z92waiyu.base.BaseViewHolder;
import com.melnelix.z92waiyu.base.adapter.RcvBaseAdapter;
import com.melnelix.z92waiyu.speak.activity.ThemeTypeActivity;
import com.melnelix.z92waiyu.utils.DensityUtil;
import com.melnelix.z92waiyu.utils.GlobalUtil;
import com.melnelix.z92waiyu.utils.LayoutUtils;
import com.melnelix.z92waiyu.utils.ScreenUtils;
import com.melnelix.z92waiyu.utils.SettingUtil;
import com.melnelix.z92waiyu.utils.ToastUtil;
import com.melnelix.z92waiyu.view.popupWind.LoginPopupWindow;

import java.util.List;
import java.util.Map;

public class SceneTypeAdapter extends RcvBaseAdapter<Map<String,Object>> {

    public SceneTypeAdapter(Context context, List<Map<String,Object>> data) {
        super(context, data);
    }

    @Override
    public BaseViewHolder onCreateBaseViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(parent, R.layout.item_view_speak_scene);
    }

    @Override
    public void onBindBaseViewHolder(BaseViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        Map<String,Object> data = mData.get(position);
        viewHolder.title.setText(data.get("scene_type").toString());
        String imgUrl = data.get("file_path").toString();
        // A missing "scene_id" becomes an empty string, so a logged-in tap still opens the theme
        // screen with "" as its id.
        String sceneId = data.get("scene_id") == null ? "" : data.get("scene_id").toString();
        GlobalUtil.imageLoad(viewHolder.image,"https://media.speakapp.example"+imgUrl);
        {
            // The lambda captures this row's sceneId, and each bind replaces the listener left on
            // a recycled holder.
            viewHolder.itemView.setOnClickListener(v -> {
                openThemeOrLogin(sceneId,v);
            });
        }
    }

    private void openThemeOrLogin(String sceneId,View clickView){
        String token = SettingUtil.getUserToken();
        // TextUtils.isEmpty treats both null and "" as logged out, so either sends the user to the
        // login popup.
        if (!TextUtils.isEmpty(token)){
            Intent themeTypeIntent = ThemeTypeActivity.createIntent(getContext(),sceneId);
            getContext().startActivity(themeTypeIntent);
        }else {
            ToastUtil.showToast("你还没有登录，请先登录~");
            LoginPopupWindow p = new LoginPopupWindow(getContext());
            p.show(clickView);
        }
    }

    public static class ViewHolder extends BaseViewHolder{
        public View itemView;
        public SelectableRoundedImageView image;
        public TextView title;

        public ViewHolder(ViewGroup parent, int layoutId) {
            super(parent, layoutId);
        }

        @Override
        public void onInitializeView(View itemView) {
            this.itemView = itemView;
            image = (SelectableRoundedImageView) this.itemView.findViewById(R.id.image);
            title = (TextView) this.itemView.findViewById(R.id.title);
            // The width is the screen width minus 28 dp of margins, and the row height keeps a
            // 3.11:1 ratio to it. For example, w = 996 px gives (int)(996 / 3.11) = 320 px.
            int w = ScreenUtils.getScreenWidth() - DensityUtil.dip2px(this.itemView.getContext(),28);
            LayoutUtils.setLayoutHeight(this.itemView,(int) (w / 3.11f));
        }
    }
}
