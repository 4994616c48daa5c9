/*
 * Shows online FM entries with a remote cover, a title and a play-state indicator, and routes taps
 * two ways. Tapping the row sends FMPlayService an intent carrying the listen id, the adapter's
 * language and the row position. Tapping the play button first asks for storage permission, then
 * calls the registered OnItemPlayListener with the listen id. Rows are recycled through an
 * OnlineViewHolder kept in the view's tag, and setItems swaps the list and redraws.
 */
package fm.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.qcloud.tuikit.tuichat.R;
import com.melnelix.z92waiyu.FM.modle.OnLineEntity;
import com.melnelix.z92waiyu.FM.service.FMPlayService;
import com.melnelix.z92waiyu.utils.GeneralUtils;
import com.melnelix.z92waiyu.utils.GlobalUtil;
import com.melnelix.z92waiyu.utils.PermissionUtils;

import java.util.List;

public class OnlineListAdapter extends BaseAdapter{

    public OnItemPlayListener listener;
    /**
     * Public and read on each inflation, so a new value only affects rows created after the
     * change.
     */
    public int layoutId = 2131493349;
    public Context context;
    public List<OnLineEntity> items;
    /**
     * Fixed at construction and sent with every row tap as the play service's language extra.
     */
    public final int language;

    public OnlineListAdapter(Context context, List<OnLineEntity> items, int language){
        this.context = context;
        this.items = items;
        this.language = language;
    }

    public void setItems(List<OnLineEntity> items){
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {

        OnlineViewHolder holder = null;
        if(view == null) {
            holder = new OnlineViewHolder();
            view = View.inflate(context, layoutId, null);
            holder.playingIndicator = view.findViewById(R.id.container_playing_indicator);
            holder.cover = (ImageView) view.findViewById(R.id.iv_cover);
            holder.playButton = (ImageView) view.findViewById(2131297024);
            holder.title = (TextView) view.findViewById(R.id.tv_title);
            view.setTag(holder);
        } else {
            holder = (OnlineViewHolder) view.getTag();
        }

        final OnLineEntity entity = items.get(position);
        // Cover paths from the entry are relative and are appended to the media host prefix.
        GlobalUtil.imageLoadNoLoadingPic(holder.cover, "https://media.fmapp.example" + entity.getCover_path(), true);
        holder.title.setText(entity.getListen_title());

        // Calling equals on the literal means a null play state simply falls through to the
        // hidden-indicator branch.
        if("states_play".equals(entity.getPlayState())) {
            holder.playingIndicator.setVisibility(View.VISIBLE);
            holder.playingIndicator.setBackgroundResource(2131231019);
            holder.title.setTextColor(context.getResources().getColor(com.tencent.qcloud.tuicore.R.color.mainBlue));
        } else if ("states_pause".equals(entity.getPlayState())) {
            holder.playingIndicator.setVisibility(View.VISIBLE);
            holder.playingIndicator.setBackgroundResource(2131231021);
            holder.title.setTextColor(context.getResources().getColor(2131100169));
        } else {
            holder.playingIndicator.setVisibility(View.INVISIBLE);
            holder.title.setTextColor(context.getResources().getColor(2131099690));
        }

        // The whole row is the click target here. The position and entry are captured at bind time
        // and replaced on the next bind.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, FMPlayService.class);
                intent.setAction("FMPlayService.GET_NEW_FM");
                intent.putExtra("FMPlayService.FM_ID", entity.getListen_id());
                intent.putExtra("FMPlayService.LANGUAGE", language);
                intent.putExtra("FMPlayService.ON_LINE_PLAY_LIST_POSITION", position);
                GeneralUtils.startService(context, intent);
            }
        });

        holder.playButton.setOnClickListener(v -> checkPermissionAndPlay(entity, v));
        return view;
    }

    /**
     * onPlay is reached in one of two ways: directly when the permission helper returns true, or
     * later through onGranted in the callback. A denial shows the permission dialog with the same
     * message and never plays. Both paths skip the call when no listener is set.
     */
    private void checkPermissionAndPlay(OnLineEntity entity, View v) {
        if(GeneralUtils.applyExternalStoragePower(context,"\u9700\u8981\u6388\u6743\u5b58\u50a8\u7a7a\u95f4\u6743\u9650\uff0c\u4ee5\u5b58\u653e\u4e0b\u8f7d\u7684FM\u97f3\u9891\u6587\u4ef6\u3002"
                , new PermissionUtils.SimpleCallback() {
            @Override
            public void onGranted() {
                if (listener != null) {
                    listener.onPlay(entity.getListen_id());
                }
            }

            @Override
            public void onDenied() {
                GeneralUtils.showPermissionDialog(context,"\u9700\u8981\u6388\u6743\u5b58\u50a8\u7a7a\u95f4\u6743\u9650\uff0c\u4ee5\u5b58\u653e\u4e0b\u8f7d\u7684FM\u97f3\u9891\u6587\u4ef6\u3002");
            }
        })) {
            if (listener != null) {
                listener.onPlay(entity.getListen_id());
            }
        }
    }

    public class OnlineViewHolder {

         public View playingIndicator;
         public ImageView cover;
         public ImageView playButton;
         public TextView title;

    }


    public interface OnItemPlayListener {
        void onPlay(int id);
    }

    public void setListener(OnItemPlayListener listener){
        this.listener = listener;
    }
}
