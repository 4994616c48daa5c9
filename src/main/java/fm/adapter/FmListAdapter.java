/*
 * Shows local FM entries with a cover, title, play state and an optional selection box, tracks a
 * multi-selection keyed by listen id, and fetches share content over HTTP. getView binds each row
 * from the entry at its position and wires the play button to the registered OnItemClickListener
 * and the select box to toggleSelection. The selection lives in the selected map, which survives
 * setItems and is shown only while selectionMode is on. requestShare posts a request whose reply
 * comes back to handler as message 1, and handler passes the body to shareContent.
 */
package fm.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.qcloud.tuikit.tuichat.R;
import com.melnelix.z92waiyu.FM.activity.FMDownloadActivity;
import com.melnelix.z92waiyu.FM.modle.FMEntity;
import com.melnelix.z92waiyu.utils.GeneralUtils;
import com.melnelix.z92waiyu.utils.GlobalUtil;
import com.melnelix.z92waiyu.utils.HttpUtil;
import com.melnelix.z92waiyu.utils.ShareSdkUtil;
import com.melnelix.z92waiyu.utils.ToastUtil;

import api.ApiResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class FmListAdapter extends BaseAdapter {

    public Context context;
    public ArrayList<FMEntity> items;
    /**
     * Created with the no-argument constructor, so it binds to the Looper of the thread that
     * builds the adapter, and its messages run on that thread.
     */
    public Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Code 1 is the reply tag passed by requestShare, and code 0 only shows a toast. Any
            // other code is ignored.
            switch (msg.what) {
                case 0:
                    ToastUtil.show(context, 2131755843);
                    break;
                case 1:
                    // A null body leaves nothing to share, so a toast is shown instead.
                    if(msg.obj != null){
                        shareContent(msg.obj.toString());
                    } else {
                        ToastUtil.show(context, 2131755510);
                    }
                    break;
            }
        }
    };
    /**
     * Keys are the listen id turned into a string, so id 42 becomes "42". The same id coming from
     * different entry objects therefore counts as one selection.
     */
    public Map<String,FMEntity> selected;
    public boolean selectionMode = false;
    public OnItemClickListener listener;

    public FmListAdapter(Context context, ArrayList<FMEntity> items){
        this.context = context;
        this.items = items;
        selected = new HashMap<>();
    }

    public void setItems(ArrayList<FMEntity> items) {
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

    /**
     * Returns the live map rather than a copy, so changes made by the caller alter which rows show
     * as selected.
     */
    public Map<String,FMEntity> getSelected(){
        return selected;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        FmViewHolder holder;
        if(view == null) {
            holder = new FmViewHolder();
            view = View.inflate(context, 2131493348, null);
            holder.playingIndicator = view.findViewById(R.id.container_playing_indicator);
            holder.cover = (ImageView) view.findViewById(R.id.iv_cover);
            holder.playButton = (ImageView) view.findViewById(R.id.iv_play);
            holder.selectIcon = (ImageView)view.findViewById(R.id.select_icon);
            holder.title = (TextView) view.findViewById(R.id.tv_title);
            holder.selectBox = (FrameLayout)view.findViewById(R.id.select_Box);
            view.setTag(holder);
        } else {
            holder = (FmViewHolder) view.getTag();
        }
        final FMEntity entity = items.get(i);
        // The cover comes from the entry's local file path, prefixed with the file scheme for the
        // image loader.
        GlobalUtil.imageLoad(holder.cover, "file://" + entity.getLocalCoverPath(), true);
        holder.title.setText(entity.getTitle());
        holder.playButton.setOnClickListener(v -> notifyItemClick(i, entity, v));
        // Play states 1 and 2 both show the indicator, each with its own background and title
        // colour. Any other value hides it with INVISIBLE, which keeps its space in the layout.
        if (entity.getPlayState() == 1) {
            holder.playingIndicator.setVisibility(View.VISIBLE);
            holder.playingIndicator.setBackgroundResource(2131231019);
            holder.title.setTextColor(context.getResources().getColor(com.tencent.qcloud.tuicore.R.color.mainBlue));
        } else if (entity.getPlayState() == 2) {
            holder.playingIndicator.setVisibility(View.VISIBLE);
            holder.playingIndicator.setBackgroundResource(2131231021);
            holder.title.setTextColor(context.getResources().getColor(2131100169));
        } else {
            holder.playingIndicator.setVisibility(View.INVISIBLE);
            holder.title.setTextColor(context.getResources().getColor(2131099690));
        }
        // The selected flag is set both ways on every bind, so a recycled row doesn't carry
        // another entry's selection.
        if (selected.containsKey(""+entity.getListen_id())){
            holder.selectIcon.setSelected(true);
        }else {
            holder.selectIcon.setSelected(false);
        }
        // In selection mode the select box replaces the play button, so only one of the two can be
        // tapped.
        if (selectionMode){
            holder.selectBox.setVisibility(View.VISIBLE);
            holder.playButton.setVisibility(View.GONE);
        }else {
            holder.selectBox.setVisibility(View.GONE);
            holder.playButton.setVisibility(View.VISIBLE);
        }
        holder.selectBox.setOnClickListener(v -> toggleSelection(entity, v));
        return view;
    }



    /**
     * Taps are dropped silently until setListener has been called.
     */
    private void notifyItemClick(int position, FMEntity entity, View v) {
        if (listener == null) {
            return;
        }
        listener.onItemClick(position, v , entity);
    }

    /**
     * Adds the entry if its key is absent and removes it otherwise, then redraws so the icon
     * follows.
     */
    private void toggleSelection(FMEntity entity, View v){
        if (selected.containsKey(""+entity.getListen_id())){
            selected.remove(""+entity.getListen_id());
        }else {
            selected.put(""+entity.getListen_id(), entity);
        }
        notifyDataSetChanged();
        // Only an FMDownloadActivity host is told the new count; any other context just gets the
        // redraw.
        if (context instanceof FMDownloadActivity){
            ((FMDownloadActivity)context).updateSelectCount(selected.size());
        }
    }

    public static class FmViewHolder {

         public View playingIndicator;
         public ImageView cover;
         public TextView title;
         public ImageView playButton;
         public ImageView selectIcon;
         public FrameLayout selectBox;

    }

    public interface OnItemClickListener {

        void onItemClick(int position, View v, FMEntity item);
    }

    /**
     * Doesn't redraw by itself; the caller must call notifyDataSetChanged for the boxes to appear
     * or hide.
     */
    public void setSelectionMode(boolean selectionMode) {
        this.selectionMode = selectionMode;
    }

    public boolean isSelectionMode() {
        return selectionMode;
    }

    /**
     * Empties the map without redrawing or updating any count shown by the host.
     */
    public void clearSelection(){
        selected.clear();
    }

    /**
     * An id of -1 only shows a toast. Any other id is sent as listenId, along with handler and
     * code 1 for the reply. Any exception raised while building or sending the request is printed
     * and swallowed.
     */
    public void requestShare(int id){
        try {
            ApiResponse params = new ApiResponse();
            if (id == -1){
                ToastUtil.show(context,"\u8bf7\u6536\u542c\u4f60\u559c\u6b22\u7684\u8282\u76ee");
            }else {
                params.put("listenId", id);
                HttpUtil.sendPost(params.toJsonString(), "https://api.fmapp.example/api/app/fm/listenShare", handler, 1, GeneralUtils.getTagByContext(context));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on the handler's thread with the raw reply body. Each of the five fields falls back to
     * an empty string when its key is missing, so the share call always gets non-null text for
     * them.
     */
    public final void shareContent(String result) {
        ApiResponse  jsonObject =new ApiResponse(result);
        String listen_content = "";
        String share_path = "";
        String voice_path = "";
        String listen_title = "";
        String cover_path = "";
        if(jsonObject.get("listen_content") != null) {
            listen_content = jsonObject.get("listen_content").toString();
        }
        if(jsonObject.get("share_path") != null) {
            share_path = jsonObject.get("share_path").toString();
        }
        if(jsonObject.get("voice_path") != null) {
            voice_path = jsonObject.get("voice_path").toString();
        }
        if(jsonObject.get("listen_title") != null) {
            listen_title = jsonObject.get("listen_title").toString();
        }
        if(jsonObject.get("cover_path") != null) {
            cover_path = jsonObject.get("cover_path").toString();
        }
        // Argument order matters here: content, title, share path and cover, then the voice path
        // last, with null and false filling the other slots.
        ShareSdkUtil.showShare(context,null, false, listen_content, listen_title, share_path, cover_path, null, voice_path);
    }

    public void setListener(OnItemClickListener listener){
        this.listener = listener;
    }
}
